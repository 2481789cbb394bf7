/*
 * Lays out one session's files on disk and maps effect paths between absolute and relative forms.
 * The root directory comes from the session's input path, with effect packages in its "pro"
 * subfolder. A shared "segment_cache" folder sits under the app cache directory, so it is the same
 * for every session. All three folders are created on construction. Effect packages go into fresh
 * "id_n" folders, and segment cache files are named from a hash of the source file's path and
 * modification time.
 */
package com.ai.material.pro.session

import com.ai.material.pro.bean.EffectItem
import com.dralavo.commonutil.util.FileUtils
import com.dralavo.commonutil.util.HashUtils
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import tv.athena.util.RuntimeInfo

class SessionWorkSpace(inputResourcePath: String){

    companion object {
        const val DEFAULT_EFFECT = "default_effect.zip"
    }

    /** 当前会话根路径 **/
    val rootDir = File(inputResourcePath)
    /** 特效文件夹 */
    val effectRootDir = File(rootDir,"pro")
    /** 分割缓存目录 */
    val segmentCacheDir = File(ServiceLocator.getInstance().getPathProvider().getCacheDir(),"segment_cache")

    /**
     * Per-workspace counter behind effect folder names, so the first folder for item 12 is "12_1".
     */
    private val effectDirGenerator = AtomicInteger(0)

    init {
        if (!rootDir.exists()) {
            rootDir.mkdirs()
        }

        if (!effectRootDir.exists()) {
            effectRootDir.mkdirs()
        }

        if (!segmentCacheDir.exists()) {
            segmentCacheDir.mkdirs()
        }
    }

    /**
     * 获取自定义特效配置文件
     */
    fun getCustomEffectsConfigFile() : File = File(rootDir,"customeffects.conf")

    /**
     * 获取特效相对文件路径的绝对路径 */
    fun getEffectAbsolutePath(effectPath: String?) : File? {
        effectPath ?: return null

        // A leading slash is stripped so the path always resolves under effectRootDir, e.g.
        // "/12_1/a.json" becomes <root>/pro/12_1/a.json.
        val file = if (effectPath.startsWith("/")) {
            val relativePath = effectPath.substring(1)
            File(effectRootDir,relativePath)
        } else {
            File(effectRootDir,effectPath)
        }

        return file
    }

    fun getEffectRelativePath(filePath: String?) : String? {
        filePath ?:return null

        // Inverse of getEffectAbsolutePath: with effectRootDir "/x/pro", "/x/pro/12_1/a.json"
        // becomes "/12_1/a.json", which maps back to the same file.
        return filePath.replace(effectRootDir.absolutePath,"")
    }

    /**
     * 生成特效文件夹，id + "_" + 生成值
     */
    private fun generateEffectDir(item: EffectItem) : File {
        // The folder listing is taken once, and the counter is bumped until the name is not in it.
        val list = effectRootDir.list()
        var name: String
        do {
            name = item.id.toString() + "_" + effectDirGenerator.incrementAndGet()
        } while (list != null && list.contains(name))
        return File(effectRootDir,name)
    }

    /**
     * 添加特效资源包，调用成功返回资源文件夹对应的绝对路径
     */
    @Throws(IOException::class)
    fun addEffectPacket(effectItem: EffectItem) :File {
        val file = generateEffectDir(effectItem)
        file.mkdirs()

        // Item id 0 takes its package from the bundled default asset, while every other id unzips
        // its effectZipPath, which must be non-null.
        if (effectItem.id == 0) {
            FileUtils.unzipAsset(RuntimeInfo.sAppContext, DEFAULT_EFFECT, file.absolutePath)
        } else {
            val dir = File(effectItem.effectZipPath!!)
            val code = FileUtils.unzip(dir.path, file.absolutePath)
            if (code == 0) {
                if (dir.exists()) {
                    dir.delete()
                }
                throw IOException()
            }
        }
        return file
    }

    fun removeEffectPacket(relativePath: String?) {
        if (relativePath != null) {
            FileUtils.deleteFile(File(relativePath))
        }

    }

    fun removeAllEffect() {
        // The folder is recreated right after deletion so later addEffectPacket calls still have a
        // parent directory.
        effectRootDir.deleteRecursively()
        effectRootDir.mkdirs()
    }

    /**
     * 获取时间线文件（跟随工程存放）
     */
    fun getSkyTimelineJsonFile() : File = File(rootDir,"timeline0.sky")

    /**
     * 计算输入的素材路径
     */
    fun getImageAbsolutePath(assetPathDir: String?, list: List<InputBean>?) : String? {
        assetPathDir ?: return null
        val assetDir = File(assetPathDir)
        // With no input beans, the fallback is "default.png" in the asset folder.
        if (list.isNullOrEmpty()) {
            return File(assetDir,"default.png").absolutePath
        }
        // Only the first bean is read, and it yields a path only for the four image-like types.
        // Any other or null type returns null.
        with(list[0]) {
            type ?: return null
            when(type) {
                "headsegmentimage", "segmentimage", "image", "catdogsegment"-> {
                    return File(assetDir, path).absolutePath
                }
            }
        }
        return null
    }

    fun getSkyInputConfigFile() : File = File(rootDir,"skyinput0.conf")

    fun getSegmentCacheFile(type: String, inputFile: File) : File {
        // Path and lastModified both feed the hash, so editing the source yields a new name, e.g.
        // "segmentimage_<hash>.png", and stale entries are simply not matched.
        val fileName = "${type}_${HashUtils.hash("${inputFile.absolutePath}_${inputFile.lastModified()}")}.png"
        return File(segmentCacheDir,fileName)
    }

    fun removeAllSegmentCache() {
        // Unlike removeAllEffect, the folder is not recreated, and the folder is shared by all
        // workspaces.
        segmentCacheDir.deleteRecursively()
    }


}
