/*
 * Supplies the editor with a cache folder chosen by the host.
 */
package com.yy.bi.videoeditor.interfaces

import java.io.File

interface PathProvider {
    fun getCacheDir(): File
}
