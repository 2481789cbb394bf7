/*
 * Exports a video through an RxJava chain: sound IDs are loaded for the export parameters, the
 * filters with those IDs are removed from the player session, and a MediaProcessor then renders
 * the source video to the export path on an io thread. That io thread blocks on an
 * ExportVideoDisposable latch until the processor ends, fails or the run is disposed. Results
 * reach the caller on the main thread, and each running export's disposable sits in a shared
 * CompositeDisposable so cancelExport can stop all of them.
 */
package com.dralavo.templatemaker.export;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ai.fly.utils.MaskUtil;
import com.dralavo.log.Logger;
import com.ycloud.api.process.MediaProcessor;
import com.ycloud.api.videorecord.MediaExtraInfoCallback;
import com.ycloud.audio.AudioFileReader;
import com.ycloud.audio.FFTProcessor;
import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper;
import com.ycloud.mediaprocess.VideoEditConfig;
import com.ycloud.toolbox.common.CommonUtils;
import com.ycloud.ymrmodel.MediaSampleExtraInfo;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExportVideoHandler {

    private final Context context;
    /**
     * Set true when a run subscribes and set false only in its success and failure handlers.
     */
    private boolean exporting;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public ExportVideoHandler(Context context) {
        // The application context is kept instead of the one passed in, so the handler holds no
        // shorter-lived context.
        this.context = context.getApplicationContext();
    }

    public void startExport(PlayerFilterSessionWrapper playerFilterSessionWrapper,
                            final ExportParams exportParams, final ExportCallback<String> callback) {
        final ExportVideoDisposable exportVideoDisposable = new ExportVideoDisposable(callback);
        // Adapts the chain's events for this run: it toggles exporting, registers or drops the
        // run's disposable, and forwards to exportVideoDisposable, which in turn calls the
        // caller's callback.
        ExportCallback exportVideoObserver = new ExportCallback() {
            @Override
            public void onFailure(final Throwable e) {
                Logger.info("ExportVideoHandler", "failed");
                e.printStackTrace();
                exporting = false;
                exportVideoDisposable.onFailure(e);
                // delete only drops the entry from the composite; it does not dispose the run
                // again.
                removeDisposable(exportVideoDisposable);
            }

            @Override
            public void onProgressUpdate(int percent) {
                super.onProgressUpdate(percent);
                if (exportVideoDisposable != null) {
                    exportVideoDisposable.onProgressUpdate(percent);
                }
            }

            @Override
            public void onSuccess(Object filepath) {
                Logger.info("ExportVideoHandler", "success");
                exporting = false;
                // The caller receives exportParams.exportPath, not the value the chain emitted.
                exportVideoDisposable.onSuccess(exportParams.exportPath);
                removeDisposable(exportVideoDisposable);
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                exporting = true;
                exportVideoDisposable.setUpstream(d);
                addDisposable(exportVideoDisposable);
                // The caller gets the ExportVideoDisposable rather than the raw upstream, so
                // disposing it also unblocks the export thread and releases the processor.
                exportVideoDisposable.onSubscribe(exportVideoDisposable);
            }
        };

        // Sound IDs are loaded first, flatMap then starts the pipeline, and results cross back to
        // the main thread before reaching the observer; the subscription is tracked through
        // onSubscribe rather than the return value.
        loadSoundListAsync(playerFilterSessionWrapper, exportParams)
                .observeOn(Schedulers.io())
                .flatMap((exportParams1) -> exportPipeline(playerFilterSessionWrapper, exportParams, exportVideoDisposable))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(exportVideoObserver);
    }

    public final Observable<ExportParams> loadSoundListAsync(PlayerFilterSessionWrapper playerFilterSessionWrapper,
                                                             final ExportParams exportParams) {
        // The session is emitted on the main thread, while fillSoundList runs on an io thread
        // after observeOn.
        return Observable.just(playerFilterSessionWrapper)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .map(filterSession -> fillSoundList(exportParams, filterSession));
    }

    private ExportParams fillSoundList(ExportParams exportParams, PlayerFilterSessionWrapper filterSession) throws Exception {
        List<Integer> sounds = null;
        // Only material type 1 loads sound IDs; a materialId of 7 is passed as "7", while zero or
        // a negative ID passes an empty string.
        if (exportParams.materialType == 1) {
            sounds = MaskUtil.getInstance().loadSoundIds(filterSession, context, exportParams.materialId > 0 ? ("" + exportParams.materialId) : "", exportParams.materialInfo);
        }
        // A null or empty result leaves soundIds as it was.
        if (sounds != null && sounds.size() > 0) {
            exportParams.soundIds = new ArrayList<>(sounds);
        }

        return exportParams;
    }

    // 导出内部流程
    public final Observable<String> exportPipeline(PlayerFilterSessionWrapper playerFilterSessionWrapper,
                                                   final ExportParams exportParams,
                                                   @NonNull final ExportVideoDisposable exportVideoDisposable) {
        // Emits the single value "export"; the steps below run on io, check the inputs, capture
        // the session's filter config and strip the sound filters before doExport runs.
        return Observable.<String>create(emitter -> emitter.onNext("export"))
                .observeOn(Schedulers.io())
                .doOnNext(string -> {
                    if (playerFilterSessionWrapper == null) {
                        throw new Exception("playerFilterSessionWrapper is null");
                    }
                    if (exportParams == null) {
                        throw new Exception("videoExportBean is null");
                    }
                    // The filter config is captured before the sound filters below are removed
                    // from the session.
                    exportParams.filterConfig = playerFilterSessionWrapper.getFilterConfig();
                    if (exportParams.materialType == 1) {
                        if (!exportParams.soundIds.isEmpty()) {
                            List<Integer> sounds = exportParams.soundIds;
                            for (Integer clipId : sounds) {
                                playerFilterSessionWrapper.removeFilter(clipId);
                            }
                            // Replacing the list means a later pass over these params finds no IDs
                            // left to remove.
                            exportParams.soundIds = Collections.emptyList();
                        }
                    }
                }).observeOn(Schedulers.io()).doOnNext(exportPath -> {
                    doExport(exportParams, exportVideoDisposable, exportPath);
                }).map(exportPath -> getExportPath(exportParams, exportPath));
    }

    /**
     * Ignores the value emitted by the chain and returns exportParams.exportPath.
     */
    private static String getExportPath(ExportParams exportParams, String exportPath) throws Exception {
        return exportParams.exportPath;
    }

    /**
     * Configures and starts a MediaProcessor, then blocks the calling io thread on the latch until
     * the processor reports end or error or the run is disposed. It throws on bad inputs, and when
     * the run failed without being disposed.
     */
    private void doExport(final ExportParams exportParams, final ExportVideoDisposable exportVideoDisposable, String exportPath)
            throws Exception {
        if (context == null) {
            throw new Exception("mContext is null");
        }

        if (exportParams == null || exportParams.playbackParams == null) {
            throw new Exception("videoExportBean or videoEditBean is null");
        }

        String destPath = exportParams.exportPath;
        String srcPath = exportParams.playbackParams.videoSource;
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath)) {
            throw new Exception("srcPath or desPath is empty!");
        }
        if (!new File(srcPath).exists()) {
            throw new Exception("bg video is no find");
        }

        // 1. 播放倍速处理滤镜
        VideoEditConfig videoEdit = new VideoEditConfig(context);
        String audioPath = exportParams.playbackParams.musicPath;
        float speed = exportParams.playbackParams.speed;
        videoEdit.setVolume(exportParams.playbackParams.videoVolume);
        videoEdit.setSpeed(speed);
        // A non-empty audio list takes precedence; the single music path is used only when there
        // is no list.
        if (!CommonUtils.isEmpty(exportParams.audioList)) {
            videoEdit.setAudioList(exportParams.audioList);
        } else if (!TextUtils.isEmpty(audioPath)) {
            videoEdit.setAudioPath(audioPath);
        }

        int durationInMillis = exportParams.getDurationMillis();
        final MediaProcessor mediaProcessor =
                new MediaProcessor(this.context, srcPath, destPath, videoEdit, true, false, null);
        mediaProcessor.setOutputFormat(21);
        // The duration is given in seconds: 15000 ms becomes 15.0.
        mediaProcessor.setDuration((durationInMillis / 1000.0f));
        RhythmFrequencyCallback rhythmCallback = null;
        // When frequency data is requested, the callback reads the music track in step with
        // decoding and attaches spectrum bytes to samples.
        if (exportParams.frequencyRequired) {
            // 初始化声音数据获取的音量处理器
            rhythmCallback = new RhythmFrequencyCallback(exportParams.playbackParams.musicPath);
            mediaProcessor.setExtraInfoCallback(rhythmCallback);
        }
        // 添加滤镜
        if (!TextUtils.isEmpty(exportParams.filterConfig)) {
            mediaProcessor.setFilterConfig(exportParams.filterConfig);
            mediaProcessor.getFilterProcessor().applyFilterConfig(exportParams.filterConfig);
        }

        // The disposable is both the listener and the holder of the processor, so dispose can
        // cancel a running export.
        mediaProcessor.setMediaListener(exportVideoDisposable);
        exportVideoDisposable.setMediaProcessor(mediaProcessor);
        try {
            mediaProcessor.process();
        } catch (Exception e) {
            exportVideoDisposable.getLatch().countDown(); // unblock the await below
            e.printStackTrace();
        }

        try {
            // Returns after onEnd, onError or dispose counts the latch down.
            exportVideoDisposable.getLatch().await();
        } catch (InterruptedException e2) {
            exportVideoDisposable.getLatch().countDown();
            e2.printStackTrace();
        }
        if (rhythmCallback != null) {
            rhythmCallback.release();
        }
        exportVideoDisposable.releaseMediaProcessor();
        // A disposed run ends quietly; only an unsuccessful run that was not disposed throws the
        // recorded error, or a generic one if onError never ran.
        if (!exportVideoDisposable.isSuccess() && !exportVideoDisposable.isDisposed()) {
            Exception error = exportVideoDisposable.getError();
            throw (error == null ? new Exception("export end error") : error);
        }
    }

    /**
     * clear disposes every tracked run, which wakes its waiting export thread and frees its
     * processor.
     */
    public void cancelExport() {
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }

    public final void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    public final void removeDisposable(Disposable disposable) {
        if (disposable != null && compositeDisposable != null) {
            compositeDisposable.delete(disposable);
        }
    }

    /**
     * Feeds audio from the music file through an FFT in step with video decoding and writes 512
     * spectrum bytes into every other sample it is asked to fill.
     */
    public class RhythmFrequencyCallback implements MediaExtraInfoCallback {

        private FFTProcessor fftProcessor;
        private AudioFileReader audioReader;
        private int frameCount = 0;

        //~~~ read audio data
        private int readOffset = 0;

        public RhythmFrequencyCallback(String path) {
            fftProcessor = new FFTProcessor();
            fftProcessor.setFftSize(1024);
            fftProcessor.setNormalize(true);

            audioReader = new AudioFileReader(Integer.MAX_VALUE);
            audioReader.open(path, 0L, -1L, false);
            audioReader.seek(0L);
        }

        @Override
        public void fillExtraInfo(MediaSampleExtraInfo extraInfo) {
        }

        /**
         * 获取要写入的音量频谱信息
         *
         * @param extraInfo        要写入的容器
         * @param decodeTimeMillis 解码到的时间
         */
        @Override
        public void fillExtraInfoAt(MediaSampleExtraInfo extraInfo, long decodeTimeMillis) {
            frameCount++;
            // Only odd-numbered calls (the first, third and so on) do the work, so spectrum data
            // is written for every other frame.
            if (frameCount % 2 != 1) {
                return; //二进一
            }

            byte[] buffer = new byte[3528];
            // Reads until readOffset is within 20 of the decode time: at 100 ms from offset 0,
            // four full reads move it to 80 and the loop stops. A read of zero or fewer bytes ends
            // it early.
            while (readOffset + 20 < decodeTimeMillis) {
                int readLength = audioReader.read(buffer, buffer.length, readOffset);
                if (readLength > 0) {
                    fftProcessor.feed(buffer, 0, readLength, 2);
                    // The offset grows in proportion to the bytes read: a full 3528-byte buffer
                    // adds 20, a 1764-byte read adds 10.
                    readOffset += (readLength * 20) / buffer.length;
                } else {
                    break;
                }
            }
            writeRhythmFrequencies(extraInfo);
        }

        /**
         * Called by doExport after the latch is released and before the processor itself is freed.
         */
        public void release() {
            fftProcessor.release();
            audioReader.close();
        }

        public final void writeRhythmFrequencies(MediaSampleExtraInfo extraInfo) {
            if (extraInfo != null) {
                // Takes 512 frequency values and scales each by 255 into one byte, so 0.5 becomes
                // 127.
                float[] freq = new float[256 * 2];
                byte[] bytes = new byte[256 * 2];
                fftProcessor.getFrequencyData(freq, 256 * 2);
                for (int i = 0; i < 256 * 2; i++) {
                    byte b = (byte) (freq[i] * 255);
                    if (b >= Byte.MIN_VALUE && b <= Byte.MAX_VALUE) {
                        bytes[i] = b;
                    }
                }
                extraInfo.setRhythmFrequencyData(bytes);
            }
        }
    }

}
