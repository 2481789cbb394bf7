package com.dralavo.venus.bean

/**
 * The Venus model types the app knows (the same types as the keys of VenusUtils.modelVersions).
 */
object VenusTypeRegistry {

    /** Every registered type; model directories of any other name are deleted. */
    val allTypes: Array<String>
        get() = arrayOf(
            "vn2Hair", "vn2Sky", "vn2Portrait", "vn2Head", "vn2Animal",
            "vn2Clothes", "vn2Comic", "vn2Cartoon", "vn2Face", "venus"
        )

    fun allTypes(): Array<String> = allTypes

    /** The full model list, loaded at start when any of it is not yet on disk. */
    fun getModelList(): Array<String> = allTypes

    /**
     * Requested at start once the full list is on disk: the face and base models, which every
     * template needs whatever its inputs declare.
     */
    fun getPreloadModels(): Array<String> = arrayOf("vn2Face", "venus")
}
