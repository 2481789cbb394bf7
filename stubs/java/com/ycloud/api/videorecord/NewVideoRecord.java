// Stand-in for the ycloud video SDK's camera recorder (com.ycloud.api.videorecord.NewVideoRecord),
// which no registry serves. The SDK opens the camera, draws its frames with the effects into the
// surface and encodes them. Camera devices are not rebuilt here: the camera opens at once (the camera
// listener hears it opened with its facing, the preview listener that the preview started) and each
// of its frames is one solid colour; nothing is drawn. A snapshot writes such a frame as a JPEG of
// the asked size. A take tells that it started at 0 s; when it is stopped, the take is written at
// the output path as an empty file (no frame is encoded), and the record listener hears that it
// stopped; a take that cannot be written goes to the error listener and stops without success.
// Callbacks come on the main thread, after the call returns; release drops those not yet told. The
// settings the app makes are kept.
package com.ycloud.api.videorecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.ycloud.api.config.AspectRatioType;
import com.ycloud.api.config.ResolutionType;
import com.ycloud.facedetection.FaceDetectionListener;
import com.ycloud.mediarecord.VideoRecordException;
import com.ycloud.toolbox.camera.core.CameraEventListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class NewVideoRecord {

    /** The error a snapshot or a take reports when its file cannot be written. */
    public static final int ERROR_WRITE = -1;

    /** The colour of every frame the camera gives. */
    private static final int FRAME_COLOR = Color.rgb(40, 90, 140);

    private final Handler main = new Handler(Looper.getMainLooper());
    private final RecordFilterController filterController = new RecordFilterController();
    private final ResolutionType resolution;
    private RecordListener recordListener;
    private RecordErrorListener recordErrorListener;
    private ScreenSnapshotListener snapshotListener;
    private CameraEventListener cameraEventListener;
    private MediaInfoListener mediaInfoListener;
    private FaceDetectionListener faceDetectionListener;
    private CameraDataUtils.CameraFacing facing = CameraDataUtils.CameraFacing.FacingFront;
    private int outputWidth;
    private int outputHeight;
    private float recordSpeed = 1f;
    private boolean audioEnabled;
    private int audioVolume = 100;
    private String recordMusicPath;
    private String previewMusicPath;
    private boolean previewMusicEnabled;
    private String recordParameter;
    private String outputPath;
    private boolean recording;
    private boolean released;

    public NewVideoRecord(Context context, SurfaceView surfaceView, ResolutionType resolution) {
        this.resolution = resolution;
        resetOutputSize();
    }

    public void setRecordListener(RecordListener listener) { recordListener = listener; }

    public void setRecordErrorListener(RecordErrorListener listener) { recordErrorListener = listener; }

    public void setScreenSnapshotListener(ScreenSnapshotListener listener) { snapshotListener = listener; }

    public void setCameraEventListener(CameraEventListener listener) { cameraEventListener = listener; }

    public void setMediaInfoListener(MediaInfoListener listener) { mediaInfoListener = listener; }

    public void setFaceDetectionListener(FaceDetectionListener listener) { faceDetectionListener = listener; }

    public RecordFilterController getFilterController() { return filterController; }

    public void setCameraFacing(CameraDataUtils.CameraFacing facing) { this.facing = facing; }

    /** Opens the other camera. */
    public void switchCamera() {
        facing = facing == CameraDataUtils.CameraFacing.FacingFront
                ? CameraDataUtils.CameraFacing.FacingBack : CameraDataUtils.CameraFacing.FacingFront;
        reportOpened();
    }

    /** Opens the camera and starts the preview; listener hears when it started. */
    public void startPreview(PreviewStartListener listener) throws VideoRecordException {
        if (released) {
            throw new VideoRecordException("recorder released");
        }
        reportOpened();
        main.post(() -> {
            if (listener != null) {
                listener.onStart();
            }
        });
    }

    public void onPause() {
    }

    public void onResume() throws VideoRecordException {
        if (released) {
            throw new VideoRecordException("recorder released");
        }
        reportOpened();
    }

    /** The file the next take is written to. */
    public void setOutputPath(String path) { outputPath = path; }

    /** Starts a take: the record listener hears that it started, at 0 s. */
    public void startRecord() {
        recording = true;
        main.post(() -> {
            RecordListener records = recordListener;
            if (records != null) {
                records.onStart(true);
                records.onProgress(0f);
            }
        });
    }

    /** Ends a running take: it is written at the output path, with no frame encoded. */
    public void stopRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        final String path = outputPath;
        main.post(() -> {
            boolean written = false;
            if (path != null) {
                try {
                    new FileOutputStream(path).close();
                    written = true;
                } catch (IOException ignored) {
                }
            }
            RecordErrorListener errors = recordErrorListener;
            if (!written && errors != null) {
                errors.onVideoRecordError(ERROR_WRITE, "cannot write the take to " + path);
            }
            RecordListener records = recordListener;
            if (records != null) {
                records.onStop(written);
            }
        });
    }

    /** Writes the camera's frame, scaled to width by height, to path as a JPEG of quality. */
    public void takeScreenSnapshot(String path, int width, int height, int type, int quality, boolean flip) {
        main.post(() -> {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(FRAME_COLOR);
            boolean written = false;
            try (OutputStream out = new FileOutputStream(path)) {
                written = frame.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } catch (IOException ignored) {
            }
            frame.recycle();
            ScreenSnapshotListener listener = snapshotListener;
            if (listener != null) {
                listener.onScreenSnapshot(written ? 0 : ERROR_WRITE, path);
            }
        });
    }

    public void resetOutputSize() {
        outputWidth = resolution == null ? 540 : resolution.width;
        outputHeight = resolution == null ? 960 : resolution.height;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setAspectRatio(AspectRatioType type, int offsetX, int offsetY) {
    }

    public void setRecordSpeed(float speed) { recordSpeed = speed; }

    public void enableAudioRecord(boolean enabled) { audioEnabled = enabled; }

    public void setAudioVolume(int volume) { audioVolume = volume; }

    public void setRecordMusicPath(String path) { recordMusicPath = path; }

    public void setRecordParameter(String parameter) { recordParameter = parameter; }

    public void setPreviewMusic(String path, int start, int end, boolean loop, int offset) { previewMusicPath = path; }

    public void setPreviewMusicEnabled(boolean enabled) { previewMusicEnabled = enabled; }

    public void stopPreviewMusic() { previewMusicEnabled = false; }

    /** The camera's largest zoom; 0: it cannot zoom. */
    public int getMaxZoom() { return 0; }

    public void setZoom(int zoom) {
    }

    public void focusAt(float x, float y, boolean lock) {
    }

    public void release() {
        released = true;
        main.removeCallbacksAndMessages(null);
    }

    private void reportOpened() {
        final CameraDataUtils.CameraFacing opened = facing;
        main.post(() -> {
            CameraEventListener listener = cameraEventListener;
            if (listener != null) {
                listener.onCameraOpenSuccess(opened);
            }
        });
    }
}
