/*
 * Chain step for a multi-track video input. For each selected resource it fills the matching track
 * slot from the input bean in one of three ways: it copies H.264 MP4 files, transcodes other MP4
 * files, and turns images into videos sized and timed like the slot's current file. The tracks are
 * processed on a background thread that blocks on each asynchronous conversion through a
 * CountDownLatch. Once every track has been tried, the chain continues on the main thread. Track
 * errors go to the listener but do not break the loop, so proceed is still called after them.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dralavo.commonutil.thread.ThreadUtils;
import com.dralavo.commonutil.util.FileUtils;
import com.ycloud.api.config.ImageClip;
import com.ycloud.api.process.ImageVideoGenerator;
import com.ycloud.api.process.MediaInfo;
import com.ycloud.api.process.MediaListener;
import com.ycloud.api.process.MediaUtils;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.InputMultiBean;
import com.yy.bi.videoeditor.util.RxVideoUtils;
import com.yy.bi.videoeditor.utils.FileUtil2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.log2.LogFacade;

public class InputMultiVideoHandler extends ChainHandler<InputMultiVideoComponent> {

    public Context appContext;

    public String resDir;

    public InputMultiVideoHandler(Context context, String resDir) {
        appContext = context.getApplicationContext();
        this.resDir = resDir;
    }

    @Override
    public void handle(@NonNull InputMultiVideoComponent component, ComponentListener listener) {
        InputBean inputBean = component.getInputBean();
        List<UriResource> tracks = component.getSelectedResources();
        // A null selection skips the step. An empty list still shows the loading UI, and then
        // proceeds after the background pass finds nothing to do.
        if (tracks == null) {
            proceed(component, listener);
            return;
        }
        // The loading UI is shown only while the fragment's activity exists and is not finishing.
        if (component.getFragment() != null && component.getFragment().getActivity() != null && !component.getFragment().getActivity().isFinishing()) {
            component.showLoading(appContext.getString(R.string.video_editor_progress_wait), null);
        }

        long startTime = System.currentTimeMillis();
        ThreadUtils.runInBackground(() -> {
            // 处理多轨道信息
            for (int i = 0; i < inputBean.multiPath.size(); i++) {
                if (i < tracks.size()) {
                    processTrack(component, listener, i, tracks.get(i).getUri().getPath());
                }
            }
            // Hiding the loading UI and continuing the chain are posted back to the main thread
            // after all tracks have returned.
            ThreadUtils.runOnMainThread(() -> {
                onPrepareFinish(component, startTime);
                component.hideLoading();
                proceed(component, listener);
            });
        });
    }


    /**
     * 将静态图片转成视频
     */
    public final void convertImageToVideo(@NonNull InputMultiVideoComponent component,
            ComponentListener listener,
            InputBean inputBean, String imagePath, File target) {
        String tmpVideoPath = VideoEditOptions.getResAbsolutePath(resDir,
                "img_to_video_wtp_" + component.hashCode() + ".mp4");

        // The latch turns the generator's asynchronous callbacks into a blocking call; onEnd and
        // onError both release it, and onError also reports the failure to the listener.
        CountDownLatch latch = new CountDownLatch(1);
        final ImageVideoGenerator bundle = new ImageVideoGenerator(appContext);
        bundle.setFrameRate(30f);
        bundle.setMediaListener(new MediaListener() {

            @Override
            public void onProgress(float progress) {
                LogFacade.warnFormat("InputMultiVideoHandler", "图片转视频进度: %.2f", progress);
            }

            @Override
            public void onExtraInfo(int action, String extraInfo) {
                //  扩展消息的通知
            }

            @Override
            public void onEnd() {
                latch.countDown();
            }

            @Override
            public void onError(int i, String s) {
                // The failure is reported to the listener inside the callback, before the latch
                // releases the waiting background thread.
                listener.onError(component, new VideoEditException("image to video fail(" + i + ")", s));
                latch.countDown();
            }
        });

        // 合成视频的基础配置
        final MediaInfo mediaInfo = MediaUtils.getMediaInfo(target.getAbsolutePath(), false);
        // The file currently at the target path supplies the clip duration and output size. For a
        // 5-second 1280x720 slot, the image becomes a single 5-second 1280x720 clip written over
        // that same path, so the file must exist before conversion.
        List<ImageClip> inputList = new ArrayList<>();
        inputList.add(new ImageClip(imagePath, (float) mediaInfo.duration));

        bundle.setInputs(inputList);
        bundle.setOutputSize(mediaInfo.width, mediaInfo.height);
        bundle.setOutputPath(target.getAbsolutePath());

        bundle.start();
        try {
            // The wait has no timeout, so the background thread stays here until onEnd or onError
            // fires. An interrupt is printed and the method returns.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves slot trackIndex of the bean's multiPath to a path under resDir. It chooses the
     * handling by the selected file's name: a name ending in .mp4 gets a codec check, and anything
     * else is treated as an image.
     */
    public final void processTrack(InputMultiVideoComponent component, ComponentListener listener, int trackIndex,
            String path) {
        InputBean inputBean = component.getInputBean();
        List<UriResource> multiTracks = component.getSelectedResources();

        InputMultiBean multiBean = inputBean.getMultiPath().get(trackIndex);
        File target = new File(path);
        File desc = new File(VideoEditOptions.getResAbsolutePath(resDir, multiBean.path));

        if (isMp4Path(target.getAbsolutePath())) {
            if (needsTranscode(target)) {
                FileUtils.prepareFile(desc);
                boolean success = transcodeVideo(target, desc);
                if (!success) {
                    // A failed transcode is reported with an empty detail string, and processing
                    // moves on to the next track.
                    listener.onError(component, new VideoEditException("transcode video fail", ""));
                }
            } else {
                copyVideo(component, listener, inputBean, target.getAbsolutePath(), desc);
            }
        } else {
            convertImageToVideo(component, listener, inputBean, target.getAbsolutePath(), desc);
        }
    }

    /**
     * 复制视频文件
     *
     * @param component 输入框信息
     * @param listener 回调监听
     * @param inputBean 参数信息
     * @param inputVideoPath 源视频路径
     * @param target 最终输出的目标路径
     */
    public final void copyVideo(@NonNull InputMultiVideoComponent component, ComponentListener listener,
            InputBean inputBean, String inputVideoPath, File target) {
        // Unlike InputVideoExHandler this does not call proceed; handle continues the chain once
        // all tracks are done.
        try {
            // The suffix tells the error kinds apart: (1) for a missing file, (2) for other I/O
            // errors and (3) for anything else.
            FileUtil2.copyFile(new File(inputVideoPath), target);
        } catch (FileNotFoundException e) {
            listener.onError(component,
                    new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(1)", e));
        } catch (IOException e) {
            listener.onError(component,
                    new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(2)", e));
        } catch (Exception e) {
            listener.onError(component,
                    new VideoEditException(appContext.getString(R.string.video_editor_copy_video_fail) + "(3)", e));
        }
    }

    /**
     * 判定路径是否表示mp4后缀
     */
    public final boolean isMp4Path(String path) {
        // The check is by file name alone and ignores case: clip.MP4 counts, clip.mov does not.
        return path != null
                && path.toLowerCase().endsWith(".mp4");
    }

    /**
     * 检查视频 Codec 是否需要转码（非 H264 即要转码）
     */
    public final boolean needsTranscode(File file) {
        MediaInfo info = MediaUtils.getMediaInfo(file.getAbsolutePath(), false);
        // Any codec name other than exactly "h264" (hevc, for example) sends the file to
        // transcoding.
        return !info.videoCodec.equals("h264");
    }

    /**
     * 转码
     *
     * @param source 源文件
     * @param desc 目标文件
     */
    public final boolean transcodeVideo(File source, File desc) {
        // A one-element array lets the subscriber lambda hand its result to this blocking method.
        // The result stays false when the error path runs.
        boolean[] success = {false};
        CountDownLatch latch = new CountDownLatch(1);

        // The latch holds the calling background thread until the transcode emits a result or
        // fails.
        RxVideoUtils.TranscodeTask.newBuilder().setPaths(source.getAbsolutePath(), desc.getAbsolutePath()).build().toObservable()
                .subscribe(r -> setLatchResult(success, latch, r),
                        error -> {
                            onTranscodeError(error);
                            latch.countDown();
                        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return success[0];
    }

    /**
     * Stores the emitted flag first and then releases the waiting thread, so transcodeVideo reads
     * the value after it has been set.
     */
    public static void setLatchResult(boolean[] success, CountDownLatch latch, Boolean r) throws Exception {
        success[0] = r;
        latch.countDown();
    }

    public static void onTranscodeError(Throwable e) throws Exception {
    }

    public final void onPrepareFinish(InputMultiVideoComponent component, long startTime) {
    }
}
