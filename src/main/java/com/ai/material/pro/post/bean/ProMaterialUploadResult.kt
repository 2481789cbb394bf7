package com.ai.material.pro.post.bean

/**
 * Outcome of posting a pro-editor material: [resultCode] 1 on success, -1 when the server refused
 * it, or the step that failed (-11 zip, -33 video, -44 file upload); [serverCode] and
 * [tmpPostServerMsg] are the server's answer. Thrown as the error of a failed upload step.
 */
class ProMaterialUploadResult(
    val resultCode: Int,
    val serverCode: Int,
    val tmpPostServerMsg: String? = null
) : Exception(tmpPostServerMsg)
