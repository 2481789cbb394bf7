package com.dralavo.venus.bean

/**
 * One model (a zip of files) of a model type: where it comes from, its version and md5, the files
 * it unpacks to, and its load state and progress.
 */
class VenusModelBean(
    var fileList: List<String>,
    var md5: String,
    var version: String,
    var zipUrl: String,
    var type: String
) {
    var name: String? = null
    var altName: String? = null
    var state: Int = 0
    var progress: Float = 0f
}
