/*
 * Drives a multi-shot camera capture screen. It builds a NewVideoRecord on the layout's surface
 * view, loads an effect filter into it, and turns record-button taps into a permission check, an
 * optional countdown, and then either a video recording or a single still snapshot. The sequence
 * state lives in an EffectRecordModel scoped to the activity, and LiveData observers on that model
 * keep the buttons, thumbnail strip, camera facing, output size, speed and preview music in step
 * whenever the state or the current shot's camera info changes. Recorder callbacks are funnelled
 * through a main-looper Handler, which also carries the camera-open timeout and filter events.
 * onViewCreated must call initData, initRecord and initListener in that order.
 */
package com.yy.bi.videoeditor.record

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ycloud.api.config.AspectRatioType
import com.ycloud.api.config.ResolutionType
import com.ycloud.api.videorecord.CameraDataUtils
import com.ycloud.api.videorecord.MediaInfoListener
import com.ycloud.api.videorecord.NewVideoRecord
import com.ycloud.api.videorecord.PreviewStartListener
import com.ycloud.api.videorecord.RecordErrorListener
import com.ycloud.api.videorecord.RecordListener
import com.ycloud.api.videorecord.ScreenSnapshotListener
import com.ycloud.facedetection.FaceDetectionListener
import com.ycloud.gpuimagefilter.utils.FilterConstants
import com.ycloud.gpuimagefilter.utils.FilterKeys
import com.ycloud.mediarecord.VideoRecordException
import com.ycloud.toolbox.camera.core.CameraEventListener
import com.ycloud.toolbox.camera.core.CameraPreviewParams
import com.yy.bi.videoeditor.bean.EffectConfigBean
import com.yy.bi.videoeditor.bean.VideoEditBean
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.orangefilter.OrangeFilterEvent
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.bi.videoeditor.record.ui.EffectRecordButton
import com.yy.bi.videoeditor.record.ui.RecordSnapshotAdapter
import com.yy.bi.videoeditor.record.ui.RecordTips
import com.yy.bi.videoeditor.record.ui.ScaleVideoSurfaceView
import com.yy.bi.videoeditor.util.VePermissionUtils
import com.yy.bi.videoeditor.util.VideoConfigUtils
import com.yy.bi.videoeditor.utils.ClickThrottle
import com.yy.bi.videoeditor.widget.CameraFocusAnimatorView
import com.yy.bi.videoeditor.widget.VeCommonLoadingDialog
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.commonutil.util.PrefUtils
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.util.PermissionDeniedDialog
import com.yy.bi.videoeditor.utils.FileUtil2
import db.RecordEnvironment
import app.log2.LogFacade
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.util.RuntimeInfo
import tv.athena.util.common.FileUtils
import tv.athena.util.common.ScreenUtils
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToLong

/**
 * The fragment implements every recorder callback interface itself. initRecord registers it as
 * each listener, and onDestroy detaches each one before releasing the recorder.
 */
class EffectRecordFragment : Fragment(), MediaInfoListener, RecordListener, RecordErrorListener, ScreenSnapshotListener,
        FaceDetectionListener, CameraEventListener, View.OnClickListener {

    /**
     * Main-thread message hub. Code 0 is the camera-open timeout posted by openCamera. Codes 1 and
     * 2 show and hide the face-detect hint. Code 3 carries progress in thousandths in arg1. Code 4
     * carries a filter event code in arg1.
     */
    private val handler: Handler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        when (msg.what) {
            // Reached only when the preview has not started within the 30 s delay armed in
            // openCamera. The preview's onStart removes this message, so a successful start never
            // gets here.
            0 -> {
                //摄像机开启失败
                loadingDialog.hide()
                recordReady = false
                ServiceLocator.getInstance().getToastService().showToast(R.string.video_editor_can_not_open_camera)
                activity?.finish()
            }
            1 -> {
                view?.findViewById<View>(R.id.effect_record_face_detect)?.visibility = View.VISIBLE
            }
            2 -> {
                view?.findViewById<View>(R.id.effect_record_face_detect)?.visibility = View.INVISIBLE
            }
            3 -> {
                // Example: arg1 750 gives 0.75. Real and fake ticks both arrive as code 3, and
                // taking the maximum keeps the bar moving forward. A real value of 0.40 after a
                // fake 0.45 leaves the bar at 0.45.
                val realProgress: Float = msg.arg1 / 1000f
                fakeProgress = if (fakeProgress < realProgress) {
                    realProgress
                } else {
                    fakeProgress
                }
                model.setProgress(fakeProgress)
                LogFacade.verbose(TAG, "current progress = $fakeProgress")
            }
            // Wraps the event code as OrangeFilterEvent JSON under KEY_FILTER_MESSAGE and sends it
            // as parameter key 8 to the filter that applyEffect added.
            4 -> {
                val filterMessage = HashMap<String, String>()
                filterMessage[FilterKeys.KEY_FILTER_MESSAGE] = OrangeFilterEvent(msg.arg1).json()
                val params = HashMap<Int, Any>()
                params[8] = filterMessage
                videoRecord.getFilterController()?.updateFilterParams(filterId, params)
            }
            else -> { }
        }
        // Returning true tells the Handler the message was consumed by this callback.
        true
    })

    /**
     * Created in initRecord. Every other method assumes it exists, so none may run before
     * onViewCreated.
     */
    private lateinit var videoRecord: NewVideoRecord               //短视频录制器
    private lateinit var model: EffectRecordModel
    private lateinit var loadingDialog: VeCommonLoadingDialog
    /**
     * Guards onDestroy so the recorder is released and its listeners detached only once.
     */
    private var destroyed = false                      //当前页面是否被销毁
    /**
     * Stays false through the first onResume, because initRecord has just started the preview. It
     * also stops the camera-info observer from re-applying the effect before that first resume.
     */
    private var resumed = false                        //onResume()是否触发过
    /**
     * Set true when the preview reports its start, and false when the open timeout fires.
     */
    private var recordReady = false                    //准备完成
    /**
     * When true at the moment the preview starts, the record button is clicked automatically and
     * the flag is cleared.
     */
    private var startPending = false                   //触发开始拍摄，但准备流程还没准备完毕
    /**
     * Holds the 3 s timer that hides whichever tip bubble is showing. A new tip disposes or
     * replaces it.
     */
    internal var tipDisposable: Disposable? = null
    /**
     * Shared by two tickers: the fake video progress and the photo capture animation.
     * createFakeProgressIfNeed starts a new ticker only when this is null or already disposed.
     */
    private var progressDisposable: Disposable? = null
    private lateinit var snapshotAdapter: RecordSnapshotAdapter
    /**
     * Receives onCaptureFinished on the main thread after each completed shot.
     */
    private var listener: SnapshotListener? = null

    companion object {
        private const val TAG = "EffectRecordFragment"
    }

    /**
     * Set true when a capture is requested. It is cleared when the countdown is cancelled, when
     * the capture finishes, or on resume once a capture has begun. While true, record clicks are
     * ignored and the back button asks for confirmation instead of exiting.
     */
    private val countingDown = AtomicBoolean()              //当前是否在倒计时

    /**
     * Recomputed from the current camera info in initRecord and on every camera-info change. It is
     * passed to every snapshot call.
     */
    private var outputWidth = 544   //默认的输出分辨率
    private var outputHeight = 960

    /**
     * Added lazily by the first successful applyEffect and reused for all later parameter updates
     * and events.
     */
    private var filterId = FilterConstants.NO_FILTER_ID
    /**
     * applyEffect resets this to 8, or sets 22 or 20 from the effect's video type. A value of 22
     * makes startRecord defer the recording into the filter's runOnFilter callback.
     */
    private var filterType = 8
    /**
     * Highest progress shown so far. It is reset to 0 each time a new fake-progress ticker starts.
     */
    private var fakeProgress: Float = 0.toFloat()

    /**
     * total is model.totalCount. bitmapFile is the video entry at the model's current index, and
     * is null when that list has no such entry.
     */
    interface SnapshotListener {
        fun onCaptureFinished(total: Int, bitmapFile: String?)
    }

    /**
     * Inflated with attachToRoot false because the FragmentManager attaches the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.video_editor_effect_record_fragment, container, false)
    }

    /**
     * initRecord reads the model that initData fetches, and initListener uses videoRecord from
     * initRecord. The observers in initData also use videoRecord. They rely on LiveData delivering
     * values only once the view lifecycle is started, which is after all three calls.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initRecord()
        initListener()
    }

    /**
     * All pending UI messages except filter events are dropped, including the camera-open timeout.
     * onResume does not re-arm that timeout.
     */
    override fun onPause() {
        super.onPause()
        view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.onPause()
        videoRecord.onPause()
        handler.removeMessages(0)
        handler.removeMessages(2)
        handler.removeMessages(1)
        handler.removeMessages(3)
    }

    /**
     * Hides the face hint and re-prepares RecordEnvironment on every resume. Only resumes after
     * the first one call videoRecord.onResume, since initRecord already started the preview.
     */
    override fun onResume() {
        super.onResume()
        handler.sendEmptyMessage(2)
        RecordEnvironment.prepare()
        if (resumed) {
            try {
                LogFacade.info(TAG, "onResume")
                videoRecord.onResume()
            } catch (e: VideoRecordException) {
                LogFacade.errorWithCause(TAG, "record onResume() error:", e)
            }
        } else {
            resumed = true
        }
        // A resume during or after a capture clears the countdown flag, so the record button
        // accepts clicks again. Preview music is re-enabled if the whole sequence is finished.
        if (model.state.value != RecordState.NONE) {
            countingDown.set(false)
            if (model.isFinished) {
                videoRecord.setPreviewMusicEnabled(true)
            }
        }
    }

    /**
     * Recorder stop callback, not a lifecycle method. It acts only when the model is in FINISH and
     * a capture was started here. Clearing countingDown first makes any repeated stop callback a
     * no-op.
     */
    override fun onStop(isFinishing: Boolean) {
        val counting = countingDown.get()
        if (model.state.value == RecordState.FINISH && counting) {
            countingDown.set(false)
            if (model.isFinished) {
                videoRecord.setPreviewMusicEnabled(true)
            } else if (model.isCurrentGif()) {        //转gif
                // Both outcomes of the GIF export hide the dialog and report the shot as finished,
                // so a failed conversion still advances the sequence.
                loadingDialog.showDialog(requireActivity(), "video to gif")
                model.exportGif(object : ExportCallback {
                    override fun onSuccess() {
                        loadingDialog.hide()
                        notifyCaptureFinished()
                    }

                    override fun onError(errCode: Int, errMsg: String) {
                        loadingDialog.hide()
                        //gif转换出错就算拍摄结束
                        notifyCaptureFinished()
                    }
                })
            } else {
                // A plain video shot is reported as finished as soon as recording stops.
                notifyCaptureFinished()
            }
        }
    }

    /**
     * Empty bodies are required by RecordListener and MediaInfoListener. No start result or media
     * info is used.
     */
    override fun onStart(isSuccess: Boolean) {
    }

    override fun onVideoInfo(what: Int, extra: Int) {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        LogFacade.verbose(TAG, "onHiddenChanged, hidden = $hidden")
    }

    /**
     * Message 4 is removed here because onPause leaves filter events queued. Listeners are
     * detached before release(), and the loading dialog and the tip and progress tickers are
     * stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!destroyed) {
            destroyed = true
            handler.removeMessages(4)
            tipDisposable?.dispose()
            progressDisposable?.dispose()
            loadingDialog.hide()
            videoRecord.stopPreviewMusic()
            videoRecord.enableAudioRecord(false)
            videoRecord.setScreenSnapshotListener(null)
            videoRecord.setRecordListener(null)
            videoRecord.setMediaInfoListener(null)
            videoRecord.setRecordErrorListener(null)
            videoRecord.setFaceDetectionListener(null)
            videoRecord.setCameraEventListener(null)
            videoRecord.release()
        }
    }

    fun initData() {
        // Scoped to the activity, so the shot index, state and captured lists survive view
        // recreation and are shared with other fragments of the same activity.
        model = ViewModelProvider(requireActivity()).get(EffectRecordModel::class.java)
        // The list entry at the current index is scaled to the button's range. A video of 1500
        // with recordDuration 3000 gives 0.5, and a missing duration falls back to 1000. Photos
        // always divide by 1000, and a missing entry counts as 0.
        model.durationList.observe(viewLifecycleOwner, Observer { list ->
            val progress = list?.getOrNull(model.index) ?: 0f
            LogFacade.verbose(TAG, "progress = $progress")
            if (model.isCurrentVideo()) {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.setProgress(progress / (model.currentCameraInfo?.recordDuration ?: 1000f))
            } else {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.setProgress(progress / 1000f)
            }
        })
        // Re-syncs visibility on every state change. Delete is offered only in NONE and only once
        // at least one shot exists (index not 0).
        model.state.observe(viewLifecycleOwner, Observer { list ->
            when (list) {
                RecordState.NONE -> {
                    if (model.currentCameraInfo?.switchCamera == true) {
                        view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = View.VISIBLE
                    }
                    if (model.index != 0) {
                        view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.visibility = View.VISIBLE
                    } else {
                        view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.visibility = View.INVISIBLE
                    }
                }
                else -> {
                    view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.visibility = View.INVISIBLE
                }
            }
            // Recording mutes the recorder's audio volume and hides the previous shot's shadow
            // overlay. Video shots also hide camera switching, back and the thumbnail strip.
            val isRecording = (list == RecordState.RECORDING)
            view!!.findViewById<EffectRecordButton>(R.id.effect_record_button).setRecording(isRecording)
            if (isRecording) {
                videoRecord.setAudioVolume(0)
                view!!.findViewById<ImageView>(R.id.effect_record_shadow_img).visibility = View.INVISIBLE
                if (model.inputBean?.type == "open_camera") {  //需要显示放弃录制按钮
                    if (model.isCurrentVideo()) {
                        view!!.findViewById<TextView>(R.id.effect_record_cancel_text).visibility = View.VISIBLE
                    }
                }
                if (model.isCurrentVideo()) {
                    view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = View.INVISIBLE
                    view?.findViewById<ImageView>(R.id.effect_record_back_button)?.visibility = View.INVISIBLE
                    view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = View.INVISIBLE
                    view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.visibility = View.INVISIBLE
                }
            } else {    //未录制，需要将shadow图像显示出来
                view?.findViewById<ImageView>(R.id.effect_record_shadow_img)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.effect_record_cancel_text)?.visibility = View.INVISIBLE
                if (model.inputBean?.type == "open_camera") {
                    view?.findViewById<ImageView>(R.id.effect_record_back_button)?.visibility = View.VISIBLE
                }
                val total = model.inputBean?.multiCameraInfo?.size ?: 1
                if (total > 1) {
                    view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.visibility = View.VISIBLE
                }
            }
            // Entering FINISH is what stops the recorder. The state observer, not the button,
            // calls stopRecord.
            if (list == RecordState.FINISH) {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.setRecordFinish(true)
                stopRecord()
            } else {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.setRecordFinish(false)
            }
        })

        // With shadows enabled, the last shadow path is drawn over the preview. The strip is then
        // rebuilt with one entry per configured shot, using "" where no first frame exists, so
        // adapter positions match shot indexes.
        model.shadowList.observe(viewLifecycleOwner, Observer { list ->
            if (model.currentCameraInfo?.enableShadow == true) {
                Glide.with(this).load(list?.lastOrNull()).fitCenter().into(requireView().findViewById<ImageView>(R.id.effect_record_shadow_img))
            }
            val bitmaps = ArrayList<String>()
            model.inputBean?.multiCameraInfo?.forEachIndexed { index, info ->
                val frame = model.firstFrameList.value?.getOrNull(index)
                if (frame == null) {
                    bitmaps.add("")
                } else {
                    bitmaps.add(frame)
                }
            }
            snapshotAdapter.setNewData(bitmaps)
            view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.scrollToPosition(snapshotAdapter.getCurrentPosition())

        })

        // Runs when the model moves to a new shot. It re-applies that shot's button mode, facing,
        // speed, music, output size and effect, without reopening the camera.
        model.cameraInfoLiveData.observe(viewLifecycleOwner, Observer { list ->
            if (model.isCurrentVideo()) {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.setMax(model.currentCameraInfo?.recordDuration ?: 1000f)
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.setTakeVideo(true)
            } else {    //拍照
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.setMax(1000f)
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.setTakeVideo(false)
            }
            // switchCamera toggles, so it is called only when the known facing differs from the
            // wanted one. Example: facing Back while frontCamera is true or null triggers one
            // switch. Before the first onCameraOpenSuccess the facing is Unknown, and nothing is
            // switched.
            if (model.currentCameraInfo?.frontCamera ?: true) {
                if (facing!= CameraDataUtils.CameraFacing.FacingUnknown && facing != CameraDataUtils.CameraFacing.FacingFront) {
                    videoRecord.switchCamera()
                }
            } else {
                if (facing!= CameraDataUtils.CameraFacing.FacingUnknown && facing != CameraDataUtils.CameraFacing.FacingBack) {
                    videoRecord.switchCamera()
                }
            }
            view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = if (model.currentCameraInfo?.switchCamera == true) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

            // Speed is inverted for the recorder. A speed of 2 gives setRecordSpeed(0.5f), and a
            // missing speed gives 1.
            videoRecord.setRecordSpeed(1f / (model.currentCameraInfo?.speed ?: 1f))
            // The preference flag is cleared when the tip shows, so this second-shot tip appears
            // at most once per preference store.
            if (PrefUtils.getBoolean("sharedpref_show_tips2", true)) {
                if (model.inputBean?.type == "open_camera") {  //只有第二个才显示提示
                    if (model.index == 1) {
                        PrefUtils.putBoolean("sharedpref_show_tips2",false)
                        view?.findViewById<RecordTips>(R.id.effect_record_tips2)?.visibility = View.VISIBLE
                        view?.findViewById<RecordTips>(R.id.effect_record_tips1)?.visibility = View.INVISIBLE
                        tipDisposable = io.reactivex.Flowable.timer(3, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                            view?.findViewById<RecordTips>(R.id.effect_record_tips2)?.visibility = View.INVISIBLE
                            tipDisposable?.dispose()
                        }
                    }
                }
            }

            // Music is stopped synchronously, but the next track's path is resolved on a
            // background thread. When the model has no music path, preview music is disabled there
            // instead.
            videoRecord.stopPreviewMusic()
            ThreadUtils.runInBackground {
                model.getBackgroundMusicPath()?.let {
                    videoRecord.setPreviewMusic(it, 0, -1, true, 0)
                    videoRecord.setPreviewMusicEnabled(true)
                } ?: videoRecord.setPreviewMusicEnabled(false)
            }
            // Falls back to screen size when there is no camera info, and to 540x960 when either
            // side is 0.
            outputWidth = model.currentCameraInfo?.outputWidth ?: ScreenUtils.getScreenWidth()
            outputHeight = model.currentCameraInfo?.outputHeight ?: ScreenUtils.getScreenHeight()
            if (outputWidth == 0 || outputHeight == 0) {
                outputWidth = 540
                outputHeight = 960
            }

            videoRecord.resetOutputSize()
            // Example: with no camera info, both sides compare null != 0, so the screen size is
            // applied. With an explicit 0 width, the recorder keeps its reset default and 540x960
            // is used only for snapshots.
            if (model.currentCameraInfo?.outputWidth != 0 && model.currentCameraInfo?.outputHeight != 0) {        //outputWidth,outputHeight不为0
                videoRecord.setOutputSize(outputWidth, outputHeight)
            }
            view?.findViewById<ScaleVideoSurfaceView>(R.id.effect_record_surfaceview)?.resetZoom()

            if (model.index != 0) {
                view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.visibility = View.INVISIBLE
            }
            // The effect is re-applied only after the first resume, because initRecord applies it
            // once itself.
            handler.sendEmptyMessage(2)
            if (resumed) {
                applyEffect()
            }

        })

        // The adapter starts with one empty slot per configured shot, and has no slots when
        // multiCameraInfo is null.
        val list = ArrayList<String>()
        model.inputBean?.multiCameraInfo?.forEach {
            list.add("")
        }
        view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.apply {
            setHasFixedSize(true)
            this@EffectRecordFragment.snapshotAdapter = RecordSnapshotAdapter(list)
            adapter = this@EffectRecordFragment.snapshotAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        // The strip's visibility is left as laid out when multiCameraInfo is null.
        val multiCameraInfo = model.inputBean?.multiCameraInfo
        if (multiCameraInfo != null) {
            if (multiCameraInfo.size > 1) {
                view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.visibility = View.INVISIBLE
            }
        }
    }

    fun initRecord() {
        view?.findViewById<SurfaceView>(R.id.effect_record_surfaceview)?.setZOrderOnTop(true)
        view?.findViewById<SurfaceView>(R.id.effect_record_surfaceview)?.setZOrderMediaOverlay(true)
        // The first-run tip shows once, for open_camera input only, and hides itself after 3 s.
        val preferences = PrefUtils.getBoolean("sharedpref_show_tips1", true)
        if (preferences) {
            if (model.inputBean?.type == "open_camera") { //只有开启
                PrefUtils.putBoolean("sharedpref_show_tips1",false)                                //相机的时候弹出提示
                view!!.findViewById<RecordTips>(R.id.effect_record_tips1).setText(getString(R.string.video_editor_click_to_shot))
                view!!.findViewById<RecordTips>(R.id.effect_record_tips1).visibility = View.VISIBLE
                tipDisposable?.dispose()
                tipDisposable = io.reactivex.Flowable.timer(3, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    view!!.findViewById<RecordTips>(R.id.effect_record_tips1).visibility = View.INVISIBLE
                    tipDisposable?.dispose()
                }
            }
        }

        // The dialog stays up until the preview starts, the camera opens or fails, or the open
        // times out.
        loadingDialog = VeCommonLoadingDialog()
        activity?.let {
            loadingDialog.showDialog(it, "EffectRecord Dialog")
        }
        // The recorder renders into the layout's ScaleVideoSurfaceView at the 540P resolution
        // preset.
        videoRecord = NewVideoRecord(context, view?.findViewById<ScaleVideoSurfaceView>(R.id.effect_record_surfaceview), ResolutionType.R540P)

        outputWidth = model.currentCameraInfo?.outputWidth ?: ScreenUtils.getScreenWidth()
        outputHeight = model.currentCameraInfo?.outputHeight ?: ScreenUtils.getScreenHeight()
        if (outputWidth == 0 || outputHeight == 0) {
            outputWidth = 540
            outputHeight = 960
        }

        videoRecord.resetOutputSize()
        if (model.currentCameraInfo?.outputWidth != 0 && model.currentCameraInfo?.outputHeight != 0) {
            videoRecord.setOutputSize(outputWidth, outputHeight)
        }
        videoRecord.setAspectRatio(AspectRatioType.ASPECT_RATIO_OTHER, 0, 0)

        videoRecord.setRecordListener(this)
        videoRecord.setScreenSnapshotListener(this)
        videoRecord.setFaceDetectionListener(this)
        videoRecord.setCameraEventListener(this)
        videoRecord.setMediaInfoListener(this)
        videoRecord.setRecordErrorListener(this)
        // Audio is captured only for video shots. Photos never request the microphone.
        videoRecord.enableAudioRecord(model.isCurrentVideo())
        videoRecord.setRecordParameter(ClickThrottle.getRecordParameter())
        if (model.isCurrentVideo()) {
            view?.findViewById<EffectRecordButton>(R.id.effect_record_button)
                    ?.setMax(model.currentCameraInfo?.recordDuration ?: 1000f)
        } else {    //拍照
            view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.setMax(1000f)
        }
        // With no camera info the front camera is used, matching the check in the camera-info
        // observer.
        if (model.currentCameraInfo?.frontCamera ?: true) {
            videoRecord.setCameraFacing(CameraDataUtils.CameraFacing.FacingFront)
        } else {
            videoRecord.setCameraFacing(CameraDataUtils.CameraFacing.FacingBack)
        }

        view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = if (model.currentCameraInfo?.switchCamera == true) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        videoRecord.setRecordSpeed(1f / (model.currentCameraInfo?.speed ?: 1f))
        // Needs videoRecord's filter controller, so it must follow construction.
        applyEffect()

        RecordEnvironment.prepare()
        RecordEnvironment.setEnabled(true)

        // Runs last so all listeners and settings are in place before the camera reports events.
        openCamera()
    }

    /**
     * Unzips the bundled template only when the directory is missing. An existing directory is
     * used as it is.
     */
    fun ensureTemplateFilter() {
        if (!FileUtils.isFileExists(getTemplateFilterDir())) {
            FileUtil2.unzipAsset(requireContext(), "template_filter.zip", getTemplateFilterDir())
        }
    }

    fun getTemplateFilterDir(): String {
        return RuntimeInfo.appContext.filesDir.path + "/template_filter"
    }

    fun getNormalEffectPath(): String {
        return getTemplateFilterDir() + "/effect0.ofeffect"
    }

    /**
     * The 30 s timeout is armed before startPreview and removed in onStart. If startPreview
     * throws, only the dialog is hidden, and message 0 still fires later and closes the screen.
     */
    fun openCamera() {
        handler.sendEmptyMessageDelayed(0, 30 * 1000L)
        try {
            videoRecord.startPreview(object : PreviewStartListener {
                override fun onStart() {
                    handler.removeMessages(0)
                    loadingDialog.hide()
                    recordReady = true
                    if (startPending) {
                        startPending = false
                        // The click is posted to the main thread, so the press listener runs as if
                        // the user had tapped.
                        ThreadUtils.runOnMainThread { view!!.findViewById<EffectRecordButton>(R.id.effect_record_button).performClick() }
                    }
                }
            })
        } catch (e: VideoRecordException) {
            LogFacade.error(TAG, e.message.toString())
            loadingDialog.hide()
            e.printStackTrace()
        }
    }

    /**
     * A null camera info counts as video, so the microphone is also requested. Once permission is
     * granted, the countdown or recording starts.
     */
    private fun checkPermissionAndRecord() {
        //申请权限
        val permissions = if (model.currentCameraInfo?.isTakeVideo() ?: true) {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        } else {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
        VePermissionUtils.permission(true, *permissions).callback(object : VePermissionUtils.PermissionCallback {
            override fun onGranted(permissionsGranted: List<String>?) {
                startCountdown()
            }

            override fun onDenied(permissionsDeniedForever: List<String>?, permissionsDenied: List<String>?) {
                // The denial dialog shows when the denied list is non-empty or null, but not when
                // only permanent denials are reported.
                if (permissionsDenied?.isNotEmpty() ?: true) {
                    PermissionDeniedDialog(activity as Activity).show()
                }
            }
        }).request()
    }

    /**
     * countingDown is set first, so taps during the countdown or the capture are ignored by
     * onRecordClick.
     */
    private fun startCountdown() {
        countingDown.set(true)
        view?.findViewById<RecordTips>(R.id.effect_record_tips1)?.visibility = View.INVISIBLE
        view?.findViewById<RecordTips>(R.id.effect_record_tips2)?.visibility = View.INVISIBLE
        // Elvis binds tighter than ==, so a null countDown counts as 0 and recording starts at
        // once.
        if (model.currentCameraInfo?.countDown ?: 0 == 0) {   //countDown为0，不需要显示倒计时界面
            startRecord()
        } else {
            // The countdown fragment is added into effect_record_count_down. A cancel removes it
            // and re-enables the button. On finish this code leaves it in place and starts
            // recording.
            val countdownFragment = CountdownFragment.newInstance(model.currentCameraInfo?.countDown ?: 1)
            countdownFragment.setCountdownListener(object : CountdownFragment.CountdownListener {
                override fun onCountdownFinish() {
                    startRecord()
                }

                override fun onCountdownCancel() {
                    countingDown.set(false)
                    fragmentManager?.beginTransaction()?.remove(countdownFragment)?.commitAllowingStateLoss()
                }
            })
            fragmentManager?.beginTransaction()?.add(R.id.effect_record_count_down, countdownFragment)?.commitAllowingStateLoss()
        }
    }

    /**
     * For video, the recording starts and a first-frame snapshot is taken. For photos, the
     * snapshot is the whole capture, and onScreenSnapshot drives the rest.
     */
    private fun startRecord() {
        if (model.isCurrentVideo()) {
            //视频录制，设置背景音乐
            videoRecord.setRecordMusicPath(model.getBackgroundMusicPath())
            // With a type-22 filter, the start is deferred into runOnFilter. The early return
            // stops a second first-frame snapshot, because startMergedVideoRecord takes its own.
            if (filterId != FilterConstants.NO_FILTER_ID && filterType == 22) {
                videoRecord.getFilterController().runOnFilter(filterId) {
                    startMergedVideoRecord()
                }
                return
            } else {
                videoRecord.setAudioVolume(0)
                videoRecord.setOutputPath(model.createVideoPath())
                videoRecord.startRecord()
                sendFilterEvent(OrangeFilterEvent.EVENT_RECORD_START)
            }
        }
        videoRecord.takeScreenSnapshot(model.createFirstFramePath(), outputWidth, outputHeight, 0, 100, false)
    }

    /**
     * Sent as parameter 128 and incremented on each merged start. The first start sends 0, the
     * second sends 1.
     */
    private var snapshotCount = 0
    private fun startMergedVideoRecord() {
        val params = hashMapOf<Int, Any?>()
        params[64] = 0
        params[32] = 1
        params[128] = snapshotCount++
        videoRecord.getFilterController().updateFilterParams(filterId, params)
        videoRecord.setAudioVolume(0)
        videoRecord.setOutputPath(model.createVideoPath())
        videoRecord.startRecord()
        videoRecord.takeScreenSnapshot(model.createFirstFramePath(), outputWidth, outputHeight, 0, 100, false)
        sendFilterEvent(OrangeFilterEvent.EVENT_RECORD_START)
    }

    /**
     * Face status changes are forwarded at most once per 200 ms. Status values other than 1 and 2
     * still use up the window.
     */
    private var lastTickMillis: Long = 0
    override fun onFaceDetectStatus(faceSt: Int) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis > lastTickMillis + 200) { // 每200ms通知一次
            lastTickMillis = currentTimeMillis
            when (faceSt) {
                1 -> {
                    handler.sendEmptyMessage(2)
                }
                2 -> handler.sendEmptyMessage(1)
            }
        }
    }

    /**
     * Called when the model enters FINISH. While more video shots remain, the current frame is
     * saved as the shadow overlay for the next shot. saveSnapshot files it as a shadow because the
     * state is no longer RECORDING.
     */
    fun stopRecord() {
        videoRecord.stopRecord()
        if (model.isCurrentVideo()) {
            if (!model.isFinished) {
                videoRecord.takeScreenSnapshot(model.createShadowPath(), outputWidth, outputHeight, 0, 100, false)
            }
        }
        progressDisposable?.dispose()
        handler.removeMessages(3)
    }

    /**
     * Re-posts itself until it runs on the handler's main looper. The finish event therefore
     * reaches the filter before the listener hears about the shot.
     */
    private fun notifyCaptureFinished() {
        if (Looper.myLooper() != handler.looper) {   //非主线程
            handler.post { notifyCaptureFinished() }
        } else {
            sendFilterEvent(OrangeFilterEvent.EVENT_RECORD_FINISH)
            listener
                    ?.let {
                        it.onCaptureFinished(model.totalCount, model.videoList.value?.getOrNull(model.index))
                    }
        }
    }

    fun setCurrentEffect(value: String) {
    }

    /**
     * Events are queued as message 4, so they reach the filter on the main thread in the order
     * they were sent.
     */
    fun sendFilterEvent(event: Int) {
        val msg = Message()
        msg.what = 4
        msg.arg1 = event
        handler.sendMessage(msg)
    }

    override fun onVideoRecordError(errno: Int, errorMsg: String?) {
        LogFacade.error(TAG, "record error, message = $errorMsg")
    }

    /**
     * errMsg is used as the snapshot file path here. For photos a 16 ms ticker maps each tick to
     * (tick + 1) × 16 / 1000 and crosses 1 at tick 62 (1.008), about one second. The one image is
     * then recorded as video, first frame and shadow.
     */
    override fun onScreenSnapshot(errCode: Int, errMsg: String?) {
        if (model.isCurrentVideo()) {
            ThreadUtils.runOnMainThread {
                saveSnapshot(errMsg)
            }
        } else {
            progressDisposable?.dispose()
            progressDisposable = io.reactivex.Flowable.interval(16L, TimeUnit.MILLISECONDS)
                    .map { tick: Long -> (tick + 1) * 16f / 1000f }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ progress: Float ->
                        model.setProgress(progress)
                        if (progress >= 1f) {
                            progressDisposable?.dispose()
                            countingDown.set(false)
                            model.addVideo(errMsg)
                            model.addFirstFrame(errMsg)
                            model.addShadow(errMsg)
                            notifyCaptureFinished()
                        }
                    }, { error: Throwable ->
                        error.printStackTrace()
                    })
        }
    }

    /**
     * FacingUnknown until the first successful open. The camera-info observer reads it to decide
     * whether to switch.
     */
    private var facing: CameraDataUtils.CameraFacing = CameraDataUtils.CameraFacing.FacingUnknown
    override fun onCameraOpenSuccess(cameraFace: CameraDataUtils.CameraFacing) {     //摄像头开启成功，隐藏loading
        loadingDialog.hide()
        LogFacade.verbose(TAG, "onCameraOpenSuccess, cameraId = $cameraFace")
        facing = cameraFace
        if (model.inputBean?.type == "open_camera") {
        }
    }

    override fun onCameraPreviewParameter(cameraFacing: CameraDataUtils.CameraFacing, params: CameraPreviewParams?) {
        LogFacade.verbose(TAG, "onCameraPreviewParameter, cameraId = $cameraFacing")
    }

    /**
     * A failed open only hides the dialog. The open timeout stays pending and closes the screen if
     * the preview never starts.
     */
    override fun onCameraOpenFail(cameraFacing: CameraDataUtils.CameraFacing, errorMsg: String?) {
        loadingDialog.hide()
        LogFacade.verbose(TAG, "onCameraOpenFail, cameraId = $cameraFacing")
    }

    override fun onCameraRelease(cameraFacing: CameraDataUtils.CameraFacing) {
        LogFacade.verbose(TAG, "onCameraRelease, cameraId = $cameraFacing")
    }

    /**
     * Real progress from the recorder is forwarded as thousandths, so 0.25 becomes 250. A fake
     * ticker is started first when none is running.
     */
    override fun onProgress(progress: Float) {
        createFakeProgressIfNeed(progress)
        LogFacade.verbose(TAG, "real progress = $progress")
        val message = Message()
        message.what = 3
        message.arg1 = (progress * 1000).toInt()
        message.obj = true
        handler.sendMessage(message)
    }

    /**
     * Ticks every 100 / speed ms, rounded: 100 at speed 1, 50 at speed 2, 200 at 0.5. Each tick
     * posts base × 1000 + (tick + 1) × 100, so a base of 0.2 gives 300 on the first tick. The
     * ticker disposes itself once the state leaves RECORDING.
     */
    fun createFakeProgressIfNeed(progress: Float) {
        if (progressDisposable?.isDisposed == false) {
            return
        }
        fakeProgress = 0f
        progressDisposable = io.reactivex.Flowable.interval((100f / (model.currentCameraInfo?.speed
                ?: 1f)).roundToLong(), TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({ tick: Long ->
                    if (model.state.value != RecordState.RECORDING) {
                        progressDisposable?.dispose()
                        handler.removeMessages(3)
                        return@subscribe
                    }
                    val message = Message()
                    message.what = 3
                    message.arg1 = ((tick + 1) * 100 + progress * 1000).toInt()
                    handler.sendMessage(message)
                    LogFacade.verbose(TAG, "fake progress = ${tick * 100}")
                }, { error: Throwable ->
                    error.printStackTrace()
                })
    }

    /**
     * NORMAL_EFFECT uses the bundled template, unzipped on demand. Any other value is resolved
     * against the input resource path. A missing file only logs.
     */
    fun applyEffect() {
        val filterController = videoRecord.getFilterController()
        var effectPath: String?
        if (model.currentCameraInfo?.effectPath == "NORMAL_EFFECT") {
            ensureTemplateFilter()
            effectPath = getNormalEffectPath()
        } else {
            effectPath = VideoEditOptions.getResAbsolutePath(model.inputResourcePath, model.currentCameraInfo?.effectPath)
        }
        if (effectPath != null && FileUtils.isFileExists(effectPath)) {
            LogFacade.debug(TAG, "record effect path is $effectPath")
            val effectDirectory = getEffectDirectory(effectPath)
            var dir: UIInfoConf? = null
            // A missing or unreadable uiinfo.conf yields null, which leaves the default filter
            // type 8.
            try {
                dir = UIInfoConf.fromFile(File("$effectDirectory/uiinfo.conf"))
            } catch (e: Exception) {

            }
            var videoTyep: VideoEditBean.VideoType? = if (dir == null) {
                null
            } else VideoConfigUtils.getVideoType(dir.videoConfig)
            val params: MutableMap<Int, Any?> = hashMapOf()
            filterType = 8
            if (videoTyep == VideoEditBean.VideoType.MERGED_VIDEO) {
                filterType = 22
            } else if (videoTyep == VideoEditBean.VideoType.VIDEO_LIST) {
                filterType = 20
                // Each sub-video path is made absolute under the effect directory before the list
                // is sent as JSON under key 64.
                val subVideoList = dir?.let {
                    VideoConfigUtils.getVideoEffectList(it.videoConfig)
                }
                if (subVideoList != null) {
                    subVideoList.forEach { videoEffectConfig ->
                        videoEffectConfig.videoPath = "$effectDirectory${File.separator}${videoEffectConfig.videoPath}"
                    }
                    params[64] = Gson().toJson(subVideoList)
                }
            }
            // addFilter runs only while filterId is unset. Later calls update the same filter's
            // parameters, whatever filterType they compute.
            if (filterId == FilterConstants.NO_FILTER_ID) {
                filterId = filterController.addFilter(filterType, "-1")
            }
            LogFacade.debug(TAG, "filterID is $filterId")
            if (params[1] == effectPath) {
                return
            }
            params[1] = effectPath
            filterController.updateFilterParams(filterId, params)
            // Voice change mode is read from the effect file's own directory. EVENT_EFFECT_LOADED
            // is queued after the parameters are sent.
            val effectConfigBean: EffectConfigBean = EffectConfigBean.beanWithDirectory(File(effectPath).parent)
            filterController.setVoiceChangeMode(effectConfigBean.voiceChangeMode)
            sendFilterEvent(OrangeFilterEvent.EVENT_EFFECT_LOADED)
        } else {
            LogFacade.verbose(TAG, "effect path is null or not exist, please check it.")
        }
    }

    fun getEffectDirectory(path: String): String {
        return File(path).parent
    }

    /**
     * Cancel is throttled to one reset per 500 ms. Back exits at once only with no shots taken and
     * no countdown running; otherwise it asks for confirmation, with a different message while
     * recording. Delete asks for confirmation and then undoes the last shot.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.effect_record_switch_camera -> {   //切换摄像头
                videoRecord.switchCamera()
            }
            R.id.effect_record_cancel_text -> {   //用户点击了放弃录制
                if (!ClickThrottle.isFastClick(500)) {
                    model.reset()
                }
            }
            R.id.effect_record_tips1 -> view?.findViewById<RecordTips>(R.id.effect_record_tips1)?.visibility = View.INVISIBLE
            R.id.effect_record_tips2 -> view?.findViewById<RecordTips>(R.id.effect_record_tips2)?.visibility = View.INVISIBLE
            R.id.effect_record_back_button -> {
                if (model.index == 0 && !countingDown.get()) {              //当前已经拍摄了0个，直接退出
                    activity?.finish()
                } else {
                    var message = context?.getString(R.string.video_editor_delete_last_video)
                    var cancel = context?.getString(R.string.video_editor_give_up_cancel)
                    var confirm = context?.getString(R.string.video_editor_give_up_sure)
                    if (model.state.value == RecordState.RECORDING) {    //正在录制状态提示
                        message = context?.getString(R.string.video_editor_request_give_up_record)
                        cancel = context?.getString(R.string.video_editor_give_up_cancel)
                        confirm = context?.getString(R.string.video_editor_give_up_sure)
                    }
                    activity?.let { activity ->
                        if (!activity.isFinishing && !activity.isDestroyed) {  //activity不是已经退出的状态
                            AlertDialog.Builder(activity).setMessage(message).setCancelable(false).setNegativeButton(cancel, null).setPositiveButton(confirm) { _, _ ->
                                activity.finish()
                            }.show()
                        }
                    }
                }
            }
            R.id.effect_record_delete_button -> {
                var message = context?.getString(R.string.video_editor_delete_last_video)
                var cancel = context?.getString(R.string.video_editor_give_up_cancel)
                var confirm = context?.getString(R.string.video_editor_give_up_sure)
                activity?.let { activity ->
                    if (!activity.isFinishing && !activity.isDestroyed) {  //activity不是已经退出的状态
                        AlertDialog.Builder(activity).setMessage(message).setCancelable(false).setNegativeButton(cancel, null).setPositiveButton(confirm) { _, _ ->
                            model.undoLast()
                        }.show()
                    }
                }
            }
        }
    }

    /**
     * Always returns false, after routing the press through the back button's click handling.
     */
    fun onBackPressed(): Boolean {
        view?.findViewById<ImageView>(R.id.effect_record_back_button)?.performClick()
        return false
    }

    /**
     * Relies on state at callback time. The snapshot taken when recording starts is filed as the
     * first frame, and the one taken in stopRecord as the shadow.
     */
    private fun saveSnapshot(path: String?) {
        if (model.state.value == RecordState.RECORDING) {
            model.addFirstFrame(path)
        } else {
            model.addShadow(path)
        }
    }

    /**
     * Clicks on the delete, cancel, tip, back and switch views all go through onClick.
     */
    fun initListener() {
        view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.effect_record_cancel_text)?.setOnClickListener(this)
        view!!.findViewById<RecordTips>(R.id.effect_record_tips1).setOnClickListener(this)
        view?.findViewById<RecordTips>(R.id.effect_record_tips2)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.effect_record_back_button)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.setOnClickListener(this)
        view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.setPressListener(object : EffectRecordButton.PressListener {
            override fun onRecordClick() {      //触发录制
                // Taps during a countdown or an unfinished capture are ignored.
                if (!countingDown.get()) {
                    checkPermissionAndRecord()
                }
            }

            override fun onRecordCancel() {      //退出录制
                model.reset()
            }

        })
        view?.findViewById<ScaleVideoSurfaceView>(R.id.effect_record_surfaceview)?.setVideoViewListener(object : ScaleVideoSurfaceView.VideoViewListener {
            override fun onScale(scale: Float) {
                // A max zoom of 0 means zoom is unsupported. Otherwise the gesture scale is a
                // fraction of the maximum, truncated: 0.5 × 60 gives 30.
                val maxZoomValue = videoRecord.getMaxZoom()
                if (maxZoomValue == 0) {    //不支持Zoom
                    return
                }
                val destValue = scale * maxZoomValue
                videoRecord.setZoom(destValue.toInt())
            }

            override fun onDoubleTap(e: MotionEvent?) {
                // Double-tap switching is allowed only for open_camera input whose shot permits
                // switching.
                if (model.currentCameraInfo?.switchCamera == true && model.inputBean?.type == "open_camera") {
                    videoRecord.switchCamera()
                }
            }

            override fun onSingleTapConfirmed(e: MotionEvent?) {
                e?.let {    //单击聚焦
                    videoRecord.focusAt(it.x, it.y, false)
                    view?.findViewById<CameraFocusAnimatorView>(R.id.effect_record_focus_view)?.let { focusView ->
                        val layoutParams = focusView.layoutParams as ViewGroup.MarginLayoutParams?
                        if (layoutParams != null) {
                            // Centres the focus ring on the tap. A tap at (300, 400) with a
                            // 100×100 view gives margins 250 and 350.
                            layoutParams.setMargins(it.x.toInt() - focusView.width / 2,
                                    it.y.toInt() - focusView.height / 2, 0, 0)
                            focusView.layoutParams = layoutParams
                            focusView.startFocusAnimation()
                        }
                    }
                }
            }

        })
    }

    /**
     * Replaces any earlier listener. Null stops capture notifications.
     */
    fun setSnapshotListener(listener: SnapshotListener?) {
        this.listener = listener
    }
}
