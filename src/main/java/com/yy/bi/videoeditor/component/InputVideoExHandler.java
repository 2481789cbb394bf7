/*
 * Chain step for a single video input. A selected .mp4 file is copied over the bean's path under
 * cacheDir, and any other file is treated as an image and first converted into a temporary video
 * by a converter helper. The converter's end or error callback is posted to the main thread. There
 * the temporary video is copied, or the error reported, unless the listener was canceled, and the
 * converter is then released and cleared. The chain continues only from copyVideo after a
 * successful copy.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.dralavo.commonutil.util.FileUtils;
import com.ycloud.api.process.MediaListener;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.interfaces.ServiceLocator;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.util.FFmpegHelper;
import com.yy.bi.videoeditor.utils.FileUtil2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.log2.LogFacade;

public class InputVideoExHandler extends ChainHandler<InputVideoExComponent> {

    /**
     * 处理期间，切换线程用
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public Context appContext;

    public String cacheDir;
    /**
     * Created on the first conversion, then released and set to null when that conversion ends or
     * fails, so the next image gets a new converter.
     */
    public FFmpegHelper imageConverter;

    public InputVideoExHandler(Context context, String cacheDir) {
        appContext = context.getApplicationContext();
        this.cacheDir = cacheDir;
    }

    @Override
    public void handle(@NonNull InputVideoExComponent component, ComponentListener listener) {
        InputBean inputBean = component.getInputBean();
        String imagePath = component.getInputPath();
        if (imagePath == null) {
            proceed(component, listener);
            return;
        }
        // The destination is resolved against cacheDir and prepared before either branch writes to
        // it.
        File target = new File(VideoEditOptions.getResAbsolutePath(cacheDir, inputBean.path));
        FileUtils.prepareFile(target);

        // For example, picked.MP4 is copied directly, while photo.jpg goes through conversion
        // first.
        if (isMp4Path(imagePath)) {
            copyVideo(component, listener, inputBean, imagePath, target);
        } else {
            convertImageToVideo(component, listener, inputBean, imagePath, target);
        }
    }

    /**
     * 将静态图片转成视频
     */
    public final void convertImageToVideo(@NonNull InputVideoExComponent component,
            ComponentListener listener,
            InputBean inputBean, String imagePath, File target) {
        if (imageConverter == null) {
            imageConverter = new FFmpegHelper();
        }
        // The name includes the component's hash code, so different components use separate
        // temporary files. The converter writes here, and finishConvert copies the result to the
        // target.
        String tmpVideoPath = VideoEditOptions.getResAbsolutePath(cacheDir,
                "img_to_video_wtp_" + component.hashCode() + ".mp4");
        LogFacade.info("InputVideoExHandler",
                "imagePath=" + imagePath + ", target" + (target == null ? "" : target.getAbsolutePath()) +
                        ", tmpVideoPath=" + tmpVideoPath);

        imageConverter.setMediaListener(new MediaListener() {

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onExtraInfo(int action, String extraInfo) {
                //  扩展消息的通知
            }

            @Override
            public void onEnd() {
                // The follow-up is posted to the main looper, so the copy and the call to proceed
                // run on the main thread.
                getMainHandler(InputVideoExHandler.this).post(() -> finishConvert(listener, component, inputBean, tmpVideoPath, target));
            }

            @Override
            public void onError(int i, String s) {
                // The failure is reported at once inside the callback, before the main-thread
                // follow-up informs the listener.
                ServiceLocator.getInstance().getExceptionReporter().report(new Exception("imageToVideo failed. i=" + i + ",s=" + s));
                getMainHandler(InputVideoExHandler.this).post(() -> failConvert(listener, component, i, s));
            }

            /**
             * 完成处理
             *
             * @param listener 回调监听
             * @param component 输入框信息
             * @param inputBean 参数信息
             * @param tmpVideoPath 临时文件路径
             * @param target 最终生成的目标文件路径
             */
            private void finishConvert(ComponentListener listener, InputVideoExComponent component,
                    InputBean inputBean,
                    String tmpVideoPath, File target) {
                // When canceled, the copy is skipped and the chain neither proceeds nor reports,
                // but the converter is still released.
                if (!listener.isCanceled()) {
                    runCopyVideo(InputVideoExHandler.this, component, listener, inputBean, tmpVideoPath, target);
                }
                if (getImageConverter(InputVideoExHandler.this) != null) {
                    getImageConverter(InputVideoExHandler.this).release();
                    setImageConverter(InputVideoExHandler.this, null);
                }
            }

            /**
             * 转换失败处理
             *
             * @param listener 回调监听
             * @param component 输入框信息
             * @param i 错误码
             * @param s 错误描述
             */
            private void failConvert(ComponentListener listener, InputVideoExComponent component, int i, String s) {
                if (!listener.isCanceled()) {
                    // The converter's own error message is read here, before the release below
                    // clears the field. Swapping the two steps would lose that detail.
                    listener.onError(component,
                            new VideoEditException("handleImageType(" + i + ")," + s, "failed to convert image to video:" + (getImageConverter(InputVideoExHandler.this) != null ? getImageConverter(InputVideoExHandler.this).getErrorMessage() : "")));
                }
                if (getImageConverter(InputVideoExHandler.this) != null) {
                    getImageConverter(InputVideoExHandler.this).release();
                    setImageConverter(InputVideoExHandler.this, null);
                }
            }
        });
        // The input bean supplies the output width, height and maxLength. The outcome arrives
        // through the listener set above.
        imageConverter.imageToVideo(imagePath,
                inputBean.width,
                inputBean.height,
                inputBean.maxLength,
                tmpVideoPath);
    }

    /**
     * Static accessors let the anonymous listener read and replace this field on the enclosing
     * handler.
     */
    public static FFmpegHelper getImageConverter(InputVideoExHandler handler) {
        return handler.imageConverter;
    }

    public static FFmpegHelper setImageConverter(InputVideoExHandler handler, FFmpegHelper converter) {
        handler.imageConverter = converter;
        return converter;
    }

    /**
     * 复制视频文件，并继续处理器链
     *
     * @param component 输入框信息
     * @param listener 回调监听
     * @param inputBean 参数信息
     * @param inputVideoPath 源视频路径
     * @param target 最终输出的目标路径
     */
    public final void copyVideo(@NonNull InputVideoExComponent component, ComponentListener listener,
            InputBean inputBean, String inputVideoPath, File target) {
        try {
            FileUtil2.copyFile(new File(inputVideoPath), target);
            // proceed is inside the try block, so an exception thrown while later steps run from
            // here is also caught below and reported as a copy failure.
            proceed(component, listener);
        } catch (FileNotFoundException e) {
            ServiceLocator.getInstance().getExceptionReporter().report(e);
            listener.onError(component,
                    new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(1)", e));
        } catch (IOException e) {
            ServiceLocator.getInstance().getExceptionReporter().report(e);
            listener.onError(component,
                    new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(2)", e));
        } catch (Exception e) {
            ServiceLocator.getInstance().getExceptionReporter().report(e);
            listener.onError(component,
                    new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(3)", e));
        }
    }

    /**
     * 判定路径是否表示mp4后缀
     */
    public final boolean isMp4Path(String imagePath) {
        // Matching uses the lower-cased name, so a path ending in .MP4 is also treated as a video.
        return imagePath != null
                && imagePath.toLowerCase().endsWith(".mp4");
    }

    /**
     * Static bridge that lets finishConvert call copyVideo, which continues the chain on success.
     */
    public static void runCopyVideo(InputVideoExHandler handler, InputVideoExComponent component, ComponentListener listener, InputBean inputBean, String tmpVideoPath, File target) {
        handler.copyVideo(component, listener, inputBean, tmpVideoPath, target);
    }

    public static Handler getMainHandler(InputVideoExHandler handler) {
        return handler.mainHandler;
    }
}
