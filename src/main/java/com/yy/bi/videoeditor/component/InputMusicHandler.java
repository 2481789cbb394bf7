/*
 * Chain step for a background-music input. When lyrics are enabled, it writes the lyric file. It
 * then copies the chosen music over the input bean's path in resDir. When the bean asks for
 * automatic segmenting, it runs rhythm analysis and saves the beat times as JSON before passing
 * the component on. Without segmenting, the chain continues right after the copy. With it, the
 * chain continues only from the analyzer's success callback, and an analyzer or JSON failure goes
 * to the listener instead.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dralavo.audioanalyzer.AudioAnalyzer;
import com.dralavo.commonutil.util.FileUtils;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.interfaces.ServiceLocator;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.util.OrangeFilterUtil;
import com.yy.bi.videoeditor.utils.FileUtil2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log2.LogFacade;

/**
 * @description 背景音乐的处理
 */
public class InputMusicHandler extends ChainHandler<InputMusicComponent> {

    public Context appContext;

    public String resDir;

    public InputMusicHandler(Context context, String resDir) {
        appContext = context.getApplicationContext();
        this.resDir = resDir;
    }

    /**
     * Static bridge that lets the anonymous rhythm callback call writeJson on the enclosing
     * handler.
     */
    public static void runWriteJson(InputMusicHandler handler, JSONObject jsonObject, String musicSegmentFilePath) {
        handler.writeJson(jsonObject, musicSegmentFilePath);
    }

    @Override
    public void handle(@NonNull InputMusicComponent component, ComponentListener listener) {
        InputBean inputBean = component.getInputBean();
        String inputMusicPath = component.getMusicPath();
        String inputLyricPath = component.getLyricPath();
        // 空数据，则直接进行下一个流程
        if (inputMusicPath == null) {
            proceed(component, listener);
            return;
        }
        LogFacade.fatal("InputMusicHandler", "inputPath=" + inputMusicPath);

        File target = new File(VideoEditOptions.getResAbsolutePath(resDir, inputBean.path));

        // 歌词同步复制
        if (component.isLyricEnabled()) {
            // With lyrics on but no lyric path, the else branch resets an existing lyric file to
            // an empty JSON array and does not create a missing one.
            if (!TextUtils.isEmpty(inputLyricPath)) {
                try {
                    MusicBean musicBean = component.getMusicBean();
                    File desc = new File(inputBean.getMusicLyric(resDir));

                    File source = new File(inputLyricPath);

                    // Opening the stream creates or truncates the destination, so desc.exists()
                    // below normally holds after a successful open. The choice then rests mainly
                    // on whether the source lyric exists.
                    FileOutputStream outLyric = new FileOutputStream(desc);

                    if (source.exists() && desc.exists()) {
                        // Lyric times are shifted by the music clip's start: a clipStartTime of
                        // 3000 gives buildLyricJson an offset of 3000. With no music bean, the
                        // offset is 0.
                        int startOffset = musicBean != null ? musicBean.clipStartTime : 0;

                        String lrcContent = OrangeFilterUtil.buildLyricJson(source.getPath(), startOffset,
                                inputBean.autoWrapLength);
                        outLyric.write(lrcContent.getBytes());
                    } else {
                        // A missing source leaves the file holding an empty JSON array instead of
                        // its old content.
                        outLyric.write("[]".getBytes());
                    }

                    outLyric.flush();
                    outLyric.close();
                } catch (IOException e) {
                    // Lyric I/O errors are only logged, so they never stop the music copy below.
                    LogFacade.errorWithCause("InputMusicHandler", "copy lyric fail", e);
                }
            } else {
                File desc = new File(inputBean.getMusicLyric(resDir));
                if (desc.exists()) {
                    try {
                        FileOutputStream outLyric = new FileOutputStream(desc);
                        outLyric.write("[]".getBytes());

                        outLyric.flush();
                        outLyric.close();
                    } catch (IOException e) {
                        LogFacade.errorWithCause("InputMusicHandler", "copy lyric fail", e);
                    }
                }
            }

        }

        FileUtils.prepareFile(target);

        FileOutputStream out = null;
        FileInputStream in = null;

        // A copy error is reported and ends this step, so the rhythm step below does not run.
        try {
            out = new FileOutputStream(target);
            in = new FileInputStream(inputMusicPath);
            // Each catch reports the error and returns, so neither proceed nor the rhythm step
            // runs. The suffixes (1), (2) and (3) separate a missing file, other I/O errors and
            // anything else.
            FileUtil2.copyStream(in, out);
        } catch (FileNotFoundException e) {
            ServiceLocator.getInstance().getExceptionReporter().report(e);
            listener.onError(component,
                    new VideoEditException(appContext.getString(R.string.video_editor_copy_music_error) + "(1)", e));
            return;
        } catch (IOException e) {
            ServiceLocator.getInstance().getExceptionReporter().report(e);
            listener.onError(component,
                    new VideoEditException(appContext.getString(R.string.video_editor_copy_music_error) + "(2)", e));
            return;
        } catch (Exception e) {
            ServiceLocator.getInstance().getExceptionReporter().report(e);
            listener.onError(component,
                    new VideoEditException(appContext.getString(R.string.video_editor_copy_music_error) + "(3)", e));
            return;
        } finally {
            // One or both streams may still be null here if an open failed before it was assigned.
            FileUtils.closeQuietly(out);
            FileUtils.closeQuietly(in);
        }

        if (inputBean.autoSegmenting) {
            // 需要节奏分割
            String musicSegmentFilePath = inputBean.getMusicSegmentFilePath(resDir);
            // The result arrives through the callback, so in this branch proceed happens only
            // inside onSuccess.
            AudioAnalyzer.Companion.divideAudioByRhythm(component.getAnalyzeMusicPath(), new AudioAnalyzer.RhythmCallback() {
                @Override
                public void onFailed(@NotNull String message) {
                    // On failure the error is passed to the listener instead of going on.
                    LogFacade.errorFormat("InputMusicHandler", "divideAudioByRhythm fail", message);
                    listener.onError(component, new VideoEditException(message, new Exception(message)));
                }

                @Override
                public void onSuccess(@NotNull ArrayList<Float> list) {
                    JSONObject jsonObject = new JSONObject();

                    try {
                        // The beat list is wrapped as an object, so [0.5, 1.2] is saved as
                        // {"segments":[0.5,1.2]}. A write error inside writeJson is only printed,
                        // so proceed still runs.
                        jsonObject.put("segments", new JSONArray(list));
                        runWriteJson(InputMusicHandler.this, jsonObject, musicSegmentFilePath);
                        proceed(component, listener);
                    } catch (JSONException e) {
                        // A JSON error is passed to the listener as well.
                        e.printStackTrace();
                        listener.onError(component, new VideoEditException("auto segment fail(1)", e));
                    }
                }
            });
        } else {
            proceed(component, listener);
        }
    }

    /**
     * 输出到文件
     */
    public final void writeJson(JSONObject jsonObject, String musicSegmentFilePath) {
        File file = new File(musicSegmentFilePath);
        // FileWriter creates or overwrites the file, and try-with-resources closes the writer even
        // when write throws.
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file))) {
            bufferedWriter.write(jsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
