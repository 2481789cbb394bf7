/*
 * Validates VideoEditOptions and their resource directories before the editor fragment is built.
 * It also registers the editor factory class and sets how many hardware decoders may be used.
 * createFragment runs checkEditOptions before checkResourceDirs, so missing fields are reported
 * before the filesystem is touched. Every failure is a VideoEditException that pairs a localized
 * user message with an English detail message. checkEditOptions requires that a config is already
 * set in ServiceLocator.
 */
package com.ai.material.videoeditor3

import android.content.Context
import androidx.fragment.app.Fragment
import app.log2.LogFacade
import com.ai.material.videoeditor3.ui.VideoEditFragment
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.EditorFactory
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.skymedia.SkyApi
import java.io.File

/**
 * VideoEditor帮助类，提供创建VideoEditor所使用的VideoEditFragment和参数校验
 */
object VideoEditorHelper {

    /**
     * The input directory must exist, be a directory and contain at least one entry. The font
     * directory only has to exist and be a directory, and it may be empty. The suffixes (1) to (5)
     * on the shared localized message show which check failed.
     */
    @Throws(VideoEditException::class)
    fun checkResourceDirs(context: Context, options: VideoEditOptions) {
        val inputResDir = File(options.inputResourcePath)
        if (!inputResDir.exists()) {
            throw VideoEditException(context.getString(R.string.video_editor_file_error) + "(1)", "inputResourcePath:" + options.inputResourcePath + " is not exist.")
        }
        if (!inputResDir.isDirectory) {
            throw VideoEditException(context.getString(R.string.video_editor_file_error) + "(2)", "requires directory, but it's file." + options.inputResourcePath)
        }
        val list = inputResDir.list()
        // list() returns null when the directory cannot be read, and that case is reported the
        // same as an empty directory.
        if (list == null || list.isEmpty()) {
            throw VideoEditException(context.getString(R.string.video_editor_file_error) + "(3)", "inputResourcePath:" + options.inputResourcePath + " has no file.")
        }

        val fontResDir = File(options.fontResourcePath)
        if (!fontResDir.exists()) {
            throw VideoEditException(context.getString(R.string.video_editor_file_error) + "(4)", "fontResourcePath:" + options.fontResourcePath + " is not exist.")
        }
        if (!fontResDir.isDirectory) {
            throw VideoEditException(context.getString(R.string.video_editor_file_error) + "(5)", "requires directory, but it's file." + options.fontResourcePath)
        }
    }

    /**
     * Checks run in a fixed order and throw at the first failure. Each check has its own localized
     * message, error1 through error8.
     */
    @Throws(VideoEditException::class)
    fun checkEditOptions(context: Context, options: VideoEditOptions?) {
        //校验初始化状态，未初始化则抛出异常
        if (ServiceLocator.getInstance().getConfig() == null) {
            // This message is a fixed literal rather than a string resource, since it is raised
            // before any option is examined.
            throw VideoEditException("请先调用VideoEditorAPI.init()进行初始化", "请先调用VideoEditorAPI.init()进行初始化")
        }

        if (options == null) {
            val e = VideoEditException(context.getString(R.string.video_editor_params_error1), "VideoEditOptions can not be null!")
            throw e
        }
        if (options.inputResourcePath.isNullOrEmpty()) {
            val e = VideoEditException(context.getString(R.string.video_editor_params_error2), "VideoEditOptions.inputResourcePath can not be null!")
            throw e
        }
        if (options.outputVideoPath.isNullOrEmpty()) {
            val e = VideoEditException(context.getString(R.string.video_editor_params_error3), "VideoEditOptions.outputVideoPath can not be null!")
            throw e
        }
        if (options.inputBeanList == null) {
            val e = VideoEditException(context.getString(R.string.video_editor_params_error4), "VideoEditOptions.inputListBean can not be null!")
            throw e
        }

        val inputBean = options.videoInputBean
        if (inputBean == null) {
            val e = VideoEditException(context.getString(R.string.video_editor_params_error5), "VideoEditOptions.videoInputBean can not be null!")
            throw e
        }
        if (inputBean.videoPath == null) {
            throw VideoEditException(context.getString(R.string.video_editor_params_error6), "VideoEditOptions.videoInputBean.videoPath can not be null!")
        }
        // Either a single videoEffect or a multiVideoEffect is enough to pass this check.
        if (inputBean.videoEffect == null && inputBean.multiVideoEffect == null) {
            throw VideoEditException(context.getString(R.string.video_editor_params_error7), "VideoEditOptions.videoInputBean.videoEffect can not be null!")
        }
        if (options.videoOutputBean == null) {
            throw VideoEditException(context.getString(R.string.video_editor_params_error8), "VideoEditOptions.videoOutputBean can not be null!")
        }
    }

    fun registerFactory(factory: Class<out EditorFactory>) {
        // A class is stored, not an instance, so creating the factory is left to ServiceLocator.
        ServiceLocator.getInstance().setEditorFactory(factory)
    }

    @Throws(VideoEditException::class)
    fun createFragment(context : Context ,options: VideoEditOptions): Fragment {
        // 校验参数有效性, 校验UI相关资源是否存在
        checkEditOptions(context , options)
        // Runs second because it builds a File from inputResourcePath, which checkEditOptions has
        // already ensured is non-empty.
        checkResourceDirs(context  , options)

        // 创建视频编辑 Fragment
        return VideoEditFragment.newInstance(options)
    }

    /**
     * 是否使用软件解码
     */
    fun setSoftwareDecoder(isUseSoftwareDecoder : Boolean) {
        // Software decoding is forced by allowing zero hardware decoders, and false allows up to
        // three.
        if (isUseSoftwareDecoder) {
            SkyApi.setMaxNumberOfHardwareDecoder(0)
            LogFacade.info("VideoEditor3.0", "setIsUseSoftwareDecoder true")
        } else {
            SkyApi.setMaxNumberOfHardwareDecoder(3)
            LogFacade.info("VideoEditor3.0", "setIsUseSoftwareDecoder false")
        }
    }
}
