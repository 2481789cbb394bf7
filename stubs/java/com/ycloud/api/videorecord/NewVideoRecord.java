// Stand-in for the ycloud video SDK's camera recorder (com.ycloud.api.videorecord.NewVideoRecord),
// which no registry serves. The SDK opens the camera, draws its frames with the effects into the
// surface and encodes them. Camera devices are not rebuilt here: the camera never opens, so no frame
// is drawn. startPreview reports the failed open to the camera listener and the preview never
// starts; a snapshot waits for a frame that never comes; a recording fails at once through the error
// listener, then the record listener hears that it stopped without success. Callbacks come on the
// main thread, after the call returns. The settings the app makes are kept.
package com.ycloud.api.videorecord;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.ycloud.api.config.AspectRatioType;
import com.ycloud.api.config.ResolutionType;
import com.ycloud.facedetection.FaceDetectionListener;
import com.ycloud.mediarecord.VideoRecordException;
import com.ycloud.toolbox.camera.core.CameraEventListener;

public class NewVideoRecord {

    /** The error startRecord reports: no camera to record from. */
    public static final int ERROR_NO_CAMERA = -1;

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

    /** Opens the other camera; there is none to open, so the open fails again. */
    public void switchCamera() {
        facing = facing == CameraDataUtils.CameraFacing.FacingFront
                ? CameraDataUtils.CameraFacing.FacingBack : CameraDataUtils.CameraFacing.FacingFront;
        reportOpenFailure();
    }

    /** Opens the camera and starts drawing; the open fails, so the listener is never told. */
    public void startPreview(PreviewStartListener listener) throws VideoRecordException {
        if (released) {
            throw new VideoRecordException("recorder released");
        }
        reportOpenFailure();
    }

    public void onPause() {
    }

    public void onResume() throws VideoRecordException {
        if (released) {
            throw new VideoRecordException("recorder released");
        }
        reportOpenFailure();
    }

    /** Starts a take; with no camera it fails at once. */
    public void startRecord() {
        main.post(() -> {
            RecordErrorListener errors = recordErrorListener;
            if (errors != null) {
                errors.onVideoRecordError(ERROR_NO_CAMERA, "no camera to record from");
            }
            RecordListener records = recordListener;
            if (records != null) {
                records.onStop(false);
            }
        });
    }

    /** Ends a take; none is running, so nothing is told. */
    public void stopRecord() {
    }

    /** Writes the next drawn frame to path; no frame is drawn, so the snapshot never comes. */
    public void takeScreenSnapshot(String path, int width, int height, int type, int quality, boolean flip) {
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

    /** The camera's largest zoom; 0 when it cannot zoom, as with no camera. */
    public int getMaxZoom() { return 0; }

    public void setZoom(int zoom) {
    }

    public void focusAt(float x, float y, boolean lock) {
    }

    public void release() {
        released = true;
        main.removeCallbacksAndMessages(null);
    }

    private void reportOpenFailure() {
        final CameraDataUtils.CameraFacing failed = facing;
        main.post(() -> {
            CameraEventListener listener = cameraEventListener;
            if (listener != null && !released) {
                listener.onCameraOpenFail(failed, "no camera device");
            }
        });
    }
}
