/*
 * Gathers Modification records in one copy-on-write list: callers add them from files, paths or
 * ready objects, then read the live list back or look one up by source path.
 */
package com.ai.material.videoeditor3.ui.collector

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class ModificationCollector {
    val modificationList by lazy {
        CopyOnWriteArrayList<Modification>()
    }

    fun addFileModification(srcFile: File, dstFile: File) {
        modificationList.add(Modification(srcFile.absolutePath, dstFile.absolutePath))
    }

    fun addPathModification(srcPath: String, dstPath: String) {
        modificationList.add(Modification(srcPath, dstPath))
    }

    fun addModification(modification: Modification) {
        modificationList.add(modification)
    }

    fun getModifications(): List<Modification> {
        return modificationList
    }

    /**
     * Scans in insertion order and returns the first record whose srcPath matches, so with
     * duplicates the earliest added wins; returns null when none match.
     */
    fun findModification(srcPath: String): Modification? {
        for (m in modificationList) {
            if (m.srcPath == srcPath) {
                return m
            }
        }
        return null
    }
}
