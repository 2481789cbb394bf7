package com.yy.bi.videoeditor.utils

import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File

/**
 * A string input offers random texts when the template names a text file for them.
 */
val InputBean.isRandomAllowed: Boolean
    get() = !randomTextFromFile.isNullOrEmpty()

/**
 * The random texts of the input: the non-blank lines of its text file under resourceDir. Empty when
 * the input has no such file; throws when the file cannot be read.
 */
fun InputBean.loadTextList(resourceDir: String?): ArrayList<String> {
    val name = randomTextFromFile
    if (name.isNullOrEmpty()) return ArrayList()
    val path = VideoEditOptions.getResAbsolutePath(resourceDir, name) ?: return ArrayList()
    return File(path).readLines().map { it.trim() }.filterTo(ArrayList()) { it.isNotEmpty() }
}
