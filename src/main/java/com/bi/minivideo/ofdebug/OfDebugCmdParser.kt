/*
 * Turns one "name@param" command into either a name change or a file write inside effectDir. A
 * name command sets lastName, which later data commands use as the file name, so a name must be
 * sent before its data. A new name clears the whole directory. Every file path goes through
 * fileInEffectDir, which rejects names that resolve outside effectDir.
 */
package com.bi.minivideo.ofdebug

import com.bi.basesdk.util.FileUtils
import com.yy.mobile.util.Base64Utils
import com.yy.mobile.util.log.MLog
import java.io.File
import java.io.IOException
import java.nio.charset.Charset

class OfDebugCmdParser(var effectDir: String) {
    
    val tag = "OfDebugClient"
    /**
     * Shared between calls: set by effect_name or game_name and used as the base name of .ofeffect
     * and .ofgame files.
     */
    var lastName = ""
    
    private fun fileInEffectDir(name: String): File? {
        val file = File(effectDir, name)
        return try {
            val base = File(effectDir).canonicalPath
            // Compares canonical paths, so '..' or symlinks leading outside effectDir give null.
            // The separator suffix stops a sibling such as "debug2" from matching "debug", and
            // effectDir itself is also rejected.
            if (file.canonicalPath.startsWith(base + File.separator)) file else null
        } catch (e: IOException) {
            null
        }
    }
    
    /**
     * Format is "name@param". Text without '@' returns null. Returns null for unknown
     * commands or rejected paths.
     */
    fun parseCommand(cmd: String): OfDebugCmd? {
        MLog.info(tag, "receive [cmd:%s]", cmd)
        val dir = File(effectDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // limit = 2 splits on the first '@' only, so the param may itself contain '@'.
        val split = cmd.split("@", limit = 2)
        if (split.size < 2) {
            return null
        }
        val command = split[0]
        val param = split[1]
        when (command) {
            "effect_name", "game_name" -> {
                if (lastName != param) {
                    lastName = param
                    // 清空旧资源
                    val dir = File(effectDir)
                    if (dir.exists()) {
                        // Deletes effectDir itself, not only its contents; the same name sent
                        // again keeps existing files.
                        dir.deleteRecursively()
                    }
                }
                return OfDebugCmd(command, "text").apply {
                    content = param
                }
            }
            "effect_data" -> {
                // param is content of json format
                val filePath = fileInEffectDir("$lastName.ofeffect") ?: return null
                if (filePath.exists()) {
                    filePath.delete()
                }
                // The UTF-8 bytes of the param are written as they are to the file named after
                // lastName.
                FileUtils.writeFile(filePath, param.toByteArray(Charset.forName("UTF-8")), false, true)
                return OfDebugCmd(command, "json").apply {
                    path = filePath.absolutePath
                }
            }
            "effect_data_base64" -> {
                // param is content of base64 format
                val filePath = fileInEffectDir("$lastName.ofeffect") ?: return null
                if (filePath.exists()) {
                    filePath.delete()
                }
                FileUtils.writeFile(filePath, Base64Utils.decode(param, 0), false, true)
                return OfDebugCmd("effect_data_base64", "base64").apply {
                    path = filePath.absolutePath
                }
            }
            "game_data_base64" -> {
                // param is content of base64 format
                val filePath = fileInEffectDir("$lastName.ofgame") ?: return null
                if (filePath.exists()) {
                    filePath.delete()
                }
                FileUtils.writeFile(filePath, Base64Utils.decode(param, 0), false, true)
                return OfDebugCmd("game_data_base64", "base64").apply {
                    path = filePath.absolutePath
                }
            }
            else -> {
                if (command.contains("$")) {
                    // file named after the '$' in the command
                    val split = command.split("$")
                    val fileName = split[1]
                    val fileObject = fileInEffectDir(fileName) ?: return null
                    if (fileObject.exists()) {
                        fileObject.delete()
                    }
                    MLog.debug(tag, "parse [file:${fileObject.name}]")
                    FileUtils.writeFile(fileObject, Base64Utils.decode(param, 0), false, true)
                    return OfDebugCmd(command, "base64").apply {
                        path = fileObject.absolutePath
                    }
                }
                // Commands without '$' are unknown and give null.
                return null
            }
        }
    }
}
