package com.ai.material.pro.bean

/** What a pro edit session works on: the template's unzipped folder and its ids. */
class ProSessionConfig private constructor(
    val inputResourcePath: String,
    val materialId: String?,
    val patternId: String?,
) {
    class Builder {
        private var inputResourcePath: String? = null
        private var materialId: String? = null
        private var patternId: String? = null

        fun inputResourcePath(path: String) = apply { inputResourcePath = path }

        fun materialId(id: String?) = apply { materialId = id }

        fun patternId(id: String?) = apply { patternId = id }

        /** Throws when no resource folder was set. */
        fun build() = ProSessionConfig(
            inputResourcePath ?: throw IllegalStateException("ProSessionConfig needs inputResourcePath"),
            materialId, patternId
        )
    }
}
