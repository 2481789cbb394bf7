/*
 * Resolves font files inside an app-cache "font" folder and asks the server for font URLs by name
 * on the IO dispatcher. The init block needs RuntimeInfo.sAppContext to be set before the object
 * is first used.
 */
package com.ai.material.pro.ui.panel.download

import com.ai.material.pro.proServerAPI
import com.ai.material.pro.ui.panel.repo.FetchResult
import com.ai.material.pro.ui.panel.repo.IProEditorServerApi
import com.yy.bi.videoeditor.interfaces.ServiceLocator

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import tv.athena.util.RuntimeInfo

object FontManger {
    private val fontCacheDir: String

    suspend fun getFontUrlByName(fontNameList: List<String>): FetchResult<List<FontInfo>>? {
        return withContext(Dispatchers.IO) {
            // For example, ["A", "B"] is sent as "A|B".
            val fontNames = fontNameList.joinToString(separator = "|")
            // When serverAPI is null, the whole call returns null.
            serverAPI?.getFontByNamesList(fontNames)
        }
    }

    init {
        val cacheDir = File(RuntimeInfo.sAppContext.cacheDir, "font")
        cacheDir.mkdirs()
        fontCacheDir = cacheDir.absolutePath
    }

    internal var serverAPI: IProEditorServerApi? = ServiceLocator.getInstance().proServerAPI

    fun getFontFile(fontName: String): File {
        return File(fontCacheDir, "$fontName.ttf")
    }

    fun needDownloadFont(name: String?): Boolean {
        // A null or empty name never needs a download, and any other name needs one only while its
        // .ttf file is absent.
        return name != null && name.isNotEmpty() && !getFontFile(name).exists()
    }
}
