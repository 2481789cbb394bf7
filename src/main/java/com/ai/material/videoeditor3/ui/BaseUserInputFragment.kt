/*
 * Builds a set of input components from configured input beans, hosts them in a container view and
 * relays their processing results to a modification listener. Callers set the input list, video
 * input bean and resource path, and optionally preset data, layout mode and material info, before
 * calling init(). init() checks those inputs, has ComponentFactory create components bound to the
 * container and the shared handle listener, and then lets the subclass attach views. Components
 * report start, progress, success and error to that listener, which drives progress and retry
 * dialogs on the UI thread and forwards results to mOnChangedListener.
 */
package com.ai.material.videoeditor3.ui

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.log2.LogFacade
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.ai.material.videoeditor3.ui.component.ChainedComponentHandler
import com.ai.material.videoeditor3.ui.component.ComponentListener
import com.ai.material.videoeditor3.ui.component.InputImageComponent
import com.ai.material.videoeditor3.ui.component.InputMultiImageComponent
import com.ai.material.videoeditor3.ui.component.InputMultiVideoComponent
import com.ai.material.videoeditor3.ui.component.InputMusicComponent
import com.ai.material.videoeditor3.ui.component.InputVideoExComponent
import com.ai.material.videoeditor3.ui.component.RetryListener
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.PresetInputData
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.mediapicker.MusicBean
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import ads.ModificationListener
import factory.ComponentFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@SuppressLint("ValidFragment")
abstract class BaseUserInputFragment : VEBaseFragment() {

    /**
     * Log tag shared by every log line in this class, including those from the handle listener.
     */
    private val TAG = "UserInputFragment"

    var mOnChangedListener: ModificationListener? = null

    var mShowProEditEntry = false
    var mOnProEditEntryClickListener: View.OnClickListener? = null

    /**
     * Filled only by init(), in the order the factory returns. The first-match queries and the
     * index-keyed save and restore below depend on this order.
     */
    val mInputComponentList = ArrayList<BaseInputComponent<*>>()
    var mInputBeanList: List<InputBean>? = null

    var mPresetInputData: PresetInputData? = null
    var mVideoInputBean: VideoInputBean? = null
    var mInputResourcePath: String? = null
    var mLayoutMode = 0
    var mMaterialId: String? = null
    var mMaterialName: String? = null

    /**
     * One instance is shared by every component created in init(), so the cancelled flag covers
     * whichever component is running.
     */
    private val mOnHandleListener = object : ComponentListener {

        // 用户是否取消了操作
        private var cancelled = false

        // Components poll this, so work stops once the fragment is detached or setCancelled(true)
        // has been called.
        override fun isCanceled(): Boolean {
            return isDetached || cancelled
        }

        override fun onCancel() {
            LogFacade.info(TAG, "OnHandleListener onCancel()")
            runOnUiThread({
                mOnChangedListener?.onCancel()
            })
        }

        override fun onStart() {
            LogFacade.info(TAG, "onPreHandle")
            // Clears an earlier cancellation so that a new run, including a retry, is not treated
            // as cancelled.
            cancelled = false
            runOnUiThread({
                if (isDetached) {
                    return@runOnUiThread
                }
                // getString and the dialog need an attached fragment with a context. Otherwise the
                // start goes unshown and preChanged is not sent.
                if (isAdded && context != null) {
                    showProgressDialog(getString(R.string.video_editor_progress_wait), ProgressCancelListener(this))
                    mOnChangedListener?.preChanged()
                }
            })
        }

        override fun onProgress(progress: Int) {
            runOnUiThread({
                // For example, 42 shows as "42%". Nothing happens when no progress dialog is
                // showing.
                progressDialog?.setProgressText("$progress%")
            })
        }

        override fun onSuccess(component: BaseInputComponent<*>, handler: ChainedComponentHandler<*>, modificationCollector: ModificationCollector) {
            LogFacade.info(TAG, component.toString() + " Handle Success!")
            runOnUiThread({
                hideProgressDialog()
                mOnChangedListener?.onChanged(modificationCollector)
            })
        }

        override fun onError(component: BaseInputComponent<*>, e: VideoEditException, retry: RetryListener?) {
            LogFacade.errorWithCause(TAG, component.toString() + " Handle Failed!", e)
            // Logging and reporting run before the detached or cancelled check, so failures are
            // recorded even when no dialog follows.
            ServiceLocator.getInstance().getStatisticsService().onEvent("MaterialLocalVideoInputComponentFail", e.toString())
            ServiceLocator.getInstance().getExceptionReporter().reportError("素材本地化视频制作UI输入器操作", mMaterialName, e.toString())


            // fragment可能已经被销毁
            if (isDetached || cancelled) {
                return
            }

            runOnUiThread({
                hideProgressDialog()
                showRetryDialog(e.getUiTips()) { _, _ ->
                    if (retry != null) {
                        onStart()
                        lifecycleScope.launch(Dispatchers.IO) {
                            retry.onRetry()
                        }
                    } else {
                        component.reHandle()
                    }
                }
            })
        }

        fun setCancelled(cancelled: Boolean) {
            this.cancelled = cancelled
        }
    }

    fun setMaterialInfo(materialId: String, materialName: String) {
        LogFacade.infoFormat(TAG, "setMaterialInfo materialId:%s, materialName:%s", materialId, materialName)
        this.mMaterialId = materialId
        this.mMaterialName = materialName
    }

    @Throws(VideoEditException::class)
    private fun checkNull() {
        // The checks run in a fixed order, and the suffix (1), (2) or (3) in the user message
        // marks which input was missing.
        if (mInputBeanList == null) {
            throw VideoEditException(getString(R.string.video_editor_input_params_null) + "(1)", "inputBeanList is null, You should setup before init().")
        }
        if (mVideoInputBean == null) {
            throw VideoEditException(getString(R.string.video_editor_input_params_null) + "(2)", "videoInputBean is null, You should setup before init().")
        }
        if (mInputResourcePath == null) {
            throw VideoEditException(getString(R.string.video_editor_input_params_null) + "(3)", "inputResourcePath is null, You should setup before init().")
        }
    }

    /**
     * Adds up videoList sizes across all multi-video components; for example, two components
     * holding 3 and 2 videos give 5.
     */
    fun inputMultiVideoCount(): Int {
        var count = 0
        for (component in mInputComponentList) {
            if (component is InputMultiVideoComponent) {
                count += component.videoList.size
            }
        }
        return count
    }

    fun getInputMultiImageCount(): Int {
        var count = 0
        for (component in mInputComponentList) {
            if (component is InputMultiImageComponent) {
                val images = component.resultImages
                // A component whose resultImages is null adds 0.
                count += images?.size ?: 0
            }
        }
        return count
    }

    /**
     * Collects single-image paths and every multi-image path in component order. Null or empty
     * paths are skipped.
     */
    fun getInputImages(): MutableList<String> {
        val images = mutableListOf<String>()
        for (component in mInputComponentList) {
            if (component is InputImageComponent) {
                component.imageUri?.path?.let {
                    if (it.isNotEmpty()) {
                        images.add(it)
                    }
                }
                continue
            }

            if (component is InputMultiImageComponent) {
                component.resultImages.forEach {
                    val path = it.uri.path
                    if (!path.isNullOrEmpty()) {
                        images.add(path)
                    }
                }
            }

        }
        return images
    }

    /**
     * Stops at the first video component of either kind. If that component holds no video (null
     * data, or data that is not a video), the result is null even when a later component has one.
     */
    fun getFirstVideoPath(): String? {
        var path: String? = null
        for (component in mInputComponentList) {
            if (component is InputVideoExComponent) {
                val videoData = component.videoData
                if (videoData != null && videoData.isVideo) {
                    path = videoData.filepath
                }
                break
            } else if (component is InputMultiVideoComponent) {
                val videoData = component.videoList.firstOrNull()
                if (videoData != null && videoData.isVideo) {
                    path = videoData.filepath
                }
                break
            }
        }
        return path
    }

    /**
     * Returns the bean of the first music component, which may itself be null. Returns null when
     * there is no music component.
     */
    fun getInputMusic(): MusicBean? {
        var musicBean: MusicBean? = null
        for (component in mInputComponentList) {
            if (component is InputMusicComponent) {
                musicBean = component.musicBean
                break
            }
        }
        return musicBean
    }

    /**
     * An empty list, as before init(), counts as invalid. The scan stops at the first failing
     * component, so at most one component gets to show a dialog.
     */
    fun checkInputValuesValidity(showDialog: Boolean): Boolean {
        return if (mInputComponentList.isEmpty()) {
            false
        } else {
            var result = true
            for (component in mInputComponentList) {
                if (!component.handleInput(showDialog)) {
                    result = false
                    break
                }
            }
            result
        }
    }

    /**
     * Each component is offered the result in list order. The first one that returns true consumes
     * it, and the rest are not asked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (component in mInputComponentList) {
            if (component.onActivityResult(requestCode, resultCode, data)) {
                break
            }
        }
    }

    abstract fun getContainerView(): ViewGroup

    fun saveComponentState(bundle: Bundle) {
        mInputComponentList.forEachIndexed { index, baseInputComponent ->
            val componentState = Bundle()
            baseInputComponent.saveState(componentState)
            // Keys are "input_component_0", "input_component_1" and so on. Restoring therefore
            // needs the list rebuilt in the same order.
            val key = "input_component_$index"
            bundle.putBundle(key, componentState)
        }
    }

    fun restoreComponentState(bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        mInputComponentList.forEachIndexed { index, baseInputComponent ->
            val componentState = bundle.getBundle("input_component_$index")
            componentState?.let {
                baseInputComponent.restoreState(it)
                baseInputComponent.onRelease()
            }
        }
    }

    fun setInputList(inputBeanList: List<InputBean>) {
        this.mInputBeanList = inputBeanList
    }

    fun setOnUIChangedListener(listener: ModificationListener?) {
        this.mOnChangedListener = listener
    }

    fun setShowProEditEntry(showProEditEntry: Boolean, listener: View.OnClickListener) {
        this.mShowProEditEntry = showProEditEntry
        this.mOnProEditEntryClickListener = listener
    }

    fun setInputResourcePath(path: String) {
        this.mInputResourcePath = path
    }

    fun setPresetInputData(presetInputData: PresetInputData?) {
        this.mPresetInputData = presetInputData
    }

    fun setVideoInputBean(videoInputBean: VideoInputBean?) {
        this.mVideoInputBean = videoInputBean
    }

    fun setLayoutMode(layoutMode: Int) {
        this.mLayoutMode = layoutMode
    }

    abstract fun addViewToContainer()

    @Throws(VideoEditException::class)
    fun init() {
        checkNull()
        // The factory receives this fragment and the application context.
        val factory = ComponentFactory(this, appContext)
        // Clearing first keeps repeated init() calls from stacking duplicate components.
        mInputComponentList.clear()


        // checkNull has already thrown for any null among these three, so the elvis returns mainly
        // narrow the types. If one does fire, init ends with an empty list and no views added.
        val components = factory.createComponents(
                mInputBeanList ?: return,
                getContainerView(),
                mInputResourcePath ?: return,
                mOnHandleListener,
                mPresetInputData,
                mVideoInputBean ?: return,
                mLayoutMode
        )
        mInputComponentList.addAll(components)
        // Runs after the list is filled, so the subclass can read mInputComponentList when
        // attaching views.
        addViewToContainer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showRetryDialog(message: String?, listener: DialogInterface.OnClickListener?) {
        // Shows nothing when there is no activity or it is finishing or destroyed. Cancel just
        // dismisses the dialog, and Retry runs the given listener.
        activity?.let { activity ->
            (if (activity.isFinishing || activity.isDestroyed) null else activity)?.let { _activity ->
                val builder = AlertDialog.Builder(_activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                builder.setMessage(message)
                builder.setNegativeButton(R.string.video_editor_cancel, null)
                builder.setPositiveButton(R.string.video_editor_retry, listener)
                builder.show()
            }
        }
    }
}
