/*
 * Keeps an undo/redo history for a timeline, storing for each step the timeline's JSON and a copy
 * of its resource folder at matching indices. attachTimeline must be called first: it sets the
 * resource path, empties the snapshot folder and records the starting state. recordState discards
 * the steps after the cursor before appending a new one. undo, redo and setCursor move the cursor
 * and restore the chosen step from disk and JSON.
 */
package com.ai.material.videoeditor3.timeline

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.log2.LogFacade
import tv.athena.util.common.FileUtils
import java.io.File

class TimelineRebackList {

    lateinit var timeline: TimelineController
    private lateinit var resPath :String
    var timelineJsons : MutableList<String> = mutableListOf()
    var cacheFolders : MutableList<String> = mutableListOf()
    /**
     * Index of the current step; it stays at -1 until the first recordState moves it to 0.
     */
    var cursorLiveData = MutableLiveData<Int>(-1)
    private lateinit var cacheFolder :String

    fun attachTimeline(timelineController: TimelineController){
        timeline = timelineController
        resPath = timelineController.inputResPath
        // Snapshots live beside the resource folder, so /x/res becomes /x/res_rebackio.
        cacheFolder = "${File(resPath).absolutePath}_rebackio"
        // Clears snapshots left by an earlier session before the first state is recorded.
        deleteFolderContents(File(cacheFolder))
        recordState(timeline.timeline.saveToJson())
    }

    /**
     * Empties the folder recursively but keeps the folder itself; failed deletes are ignored.
     */
    private fun deleteFolderContents(folder: File) {

        val files = folder.listFiles()
        if (files != null) {
            for (file in files) {
                when {
                    file.isDirectory -> {
                        deleteFolderContents(file)
                        try {
                            file.delete()
                        }
                        catch (_ :Exception){}
                    }
                    file.exists() -> {
                        deleteFolderContents(file)
                        try {
                            file.delete()
                        }
                        catch (_ :Exception){}
                    }
                }
            }
        }
    }

    /**
     * Recursively copies files and creates destination folders as needed. It returns false only
     * for an empty name, a missing or non-directory source, or a destination that is not a
     * directory. A failed file copy is printed and skipped.
     */
    private fun copyFolder(srcDirName: String, destDirName: String): Boolean {
        if (TextUtils.isEmpty(srcDirName) || TextUtils.isEmpty(destDirName)) {
            return false
        }
        var srcDirName1 = srcDirName
        var destDirName1 = destDirName
        val separator = File.separator
        if (!srcDirName1.endsWith(separator)) {
            srcDirName1 += separator
        }
        if (!destDirName1.endsWith(separator)) {
            destDirName1 += separator
        }
        val srcDir = File(srcDirName1)
        if (!srcDir.exists() || !srcDir.isDirectory) {
            return false
        } else {
            val destDir = File(destDirName1)
            if (!destDir.exists()) destDir.mkdirs()
            if (!destDir.isDirectory) return false
            val fileList = srcDir.list()!!
            for (i in fileList.indices) {
                val file = File(srcDirName1 + fileList[i])
                if (file.isFile) {
                    try { FileUtils.copy(srcDirName1 + fileList[i], destDirName1 + fileList[i]) }
                    catch (e :Exception){ e.printStackTrace() }
                }
                if (file.isDirectory) { copyFolder(srcDirName1 + fileList[i], destDirName1 + fileList[i]) }
            }
        }
        return true
    }

    private fun restoreCursorState() {
        val cursor = cursorLiveData.value ?: return
        if (cursor < 0 || cursor >= cacheFolders.size){
            LogFacade.debugDefault("TimelineRebackList","cursorLiveData($cursor) is out of range(0, ${cacheFolders.size})")
            return
        }
        val cacheFolder = cacheFolders[cursor]
        // The folder is restored before the JSON is loaded, so the timeline reads the restored
        // files.
        copyFolder(cacheFolder, resPath)
        timeline.timeline.loadFromJson(timelineJsons[cursor])
    }

    fun recordState(v :String){
        // Named by the list size before trimming: with three steps and the cursor at 1, the new
        // folder is 3, while folder 2 is only emptied.
        val cacheFolder = "${this.cacheFolder}${File.separator}${timelineJsons.size}"
        // Drop every state after the cursor before recording the new one
        cursorLiveData.value?.let { curCursor ->
            if (curCursor >= 0) {
                // Empties every folder after the cursor; the folder at the cursor is kept.
                var k = curCursor + 1
                while (k < cacheFolders.size) {
                    deleteFolderContents(File(cacheFolders[k]))
                    k++
                }
                timelineJsons = timelineJsons.subList(0, curCursor + 1)
                cacheFolders = cacheFolders.subList(0, curCursor + 1)
            }
        }
        timelineJsons.add(v)
        cacheFolders.add(cacheFolder)
        // MutableLiveData.setValue must run on the main thread, so recordState, undo, redo and
        // setCursor are called there.
        cursorLiveData.value = cursorLiveData.value?.plus(1)
        copyFolder(resPath, cacheFolder)
    }

    fun setCursor(cursor :Int){
        // Restores only when the cursor actually changes.
        if (cursorLiveData.value == null || cursorLiveData.value != cursor){
            cursorLiveData.value = cursor
            restoreCursorState()
        }
    }

    fun canRedo() :Boolean = cursorLiveData.value!! < timelineJsons.size - 1

    /**
     * Step 0 is the state recorded by attachTimeline, so undo never goes before it.
     */
    fun canUndo() :Boolean = cursorLiveData.value!! > 0

    fun undo(){
        if (!canUndo())return
        cursorLiveData.value = cursorLiveData.value?.minus(1)
        restoreCursorState()
    }

    fun redo(){
        if (!canRedo())return
        cursorLiveData.value = cursorLiveData.value?.plus(1)
        restoreCursorState()
    }

    fun getCount() :Int = timelineJsons.size
}
