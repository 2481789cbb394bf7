/*
 * Base for input components that build their view during construction, then receive a fragment, an
 * InputBean, a media picker and a resource directory through setters. Each instance takes two
 * consecutive serial numbers from a counter shared by all instances. When input changes,
 * dispatchInputChangeEvent or reHandle notifies the listener and runs the assigned chained handler
 * on the fragment's lifecycle scope with a new ModificationCollector. Subclasses supply the view,
 * react to bean binding, and implement input handling and release.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bi.videoeditor.pojo.InputBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import saveme.SaveMeAPI

/**
 * 输入组件 Component 的基类 抽象一些公共的功能。
 */
abstract class BaseInputComponent<T : java.io.Serializable>(
    context: Context,
    container: ViewGroup
) : LifecycleObserver {

    val appContext: Context
    lateinit var fragment: Fragment
        private set

    lateinit var inputBean: InputBean
        private set

    lateinit var mediaPicker: IMediaPicker
        private set

    var inputResourcePath: String? = null
        private set

    private var inputHandler: ChainedComponentHandler<out BaseInputComponent<*>>? = null

    private var listener: ComponentListener? = null

    private val rootView: View

    // 当前组件的序号
    private val firstSerial: Int
    /**
     * Reserved alongside firstSerial; serialNo exposes only the first of the two.
     */
    val secondSerial: Int

    var materialId: String? = null
        private set
    var materialName: String? = null
        private set

    /**
     * fragment and inputBean are still unset here, so createView and initView must not read them;
     * initView runs only after rootView is assigned.
     */
    init {
        this.appContext = context.applicationContext

        // 预留1000
        if (nextSerial + 1000 >= Short.MAX_VALUE) {
            nextSerial = 501
        }
        // Each component consumes two serials: the first component gets 501 and 502, leaving
        // nextSerial at 503.
        firstSerial = nextSerial++.toInt()
        secondSerial = nextSerial++.toInt()

        val layoutInflater = ServiceLocator.getInstance().getLayoutInflater(context)
        rootView = createView(layoutInflater, container)
        // 初始化 View
        initView()
    }

    /**
     * 设置输入资源的处理者
     */
    fun setInputHandler(inputHandler: ChainedComponentHandler<out BaseInputComponent<*>>) {
        this.inputHandler = inputHandler
    }

    /**
     * 处理输入资源
     */
    abstract fun handleInput(reset: Boolean): Boolean

    /**
     * 接受模板输入资源目录
     */
    fun setInputResourcePath(inputResourcePath: String) {
        this.inputResourcePath = inputResourcePath
    }

    fun setExtraPaths(
        x: String?,
        y: String?
    ) {
        this.materialId = x
        this.materialName = y
    }

    fun setMediaPicker(mediaPicker: IMediaPicker) {
        this.mediaPicker = mediaPicker
    }

    /**
     * 设置各个handler的处理监听器
     */
    fun setOnHandleListener(onHandleListener: ComponentListener) {
        this.listener = onHandleListener
    }

    /**
     * 手动触发输入变化通知
     */
    fun dispatchInputChangeEvent() {
        // Does nothing until both a handler and a listener are set. onStart fires synchronously,
        // while the handler runs later on the main thread with a fresh collector, so records from
        // earlier runs are not carried over.
        val inputHandler = inputHandler ?: return
        val listener = this.listener ?: return

        listener.onStart()

        inputHandler.setChainFlag(false)


        lifecycleScope.launch(Dispatchers.Main) {
            inputHandler.start(
                this@BaseInputComponent,
                listener = listener,
                modificationCollector = ModificationCollector()
            )
        }
    }

    val serialNo: Int get() = firstSerial

    /**
     * Reads the lateinit fragment, so using it before attachFragment throws
     * UninitializedPropertyAccessException.
     */
    val lifecycleScope: LifecycleCoroutineScope get() = fragment.lifecycleScope

    val faceDetectionFlags: List<Boolean> get() {
        val flags = arrayListOf<Boolean>()
        val bean = inputBean
        val multiPaths = bean.multiPath
        // Yields one flag per multiPath entry, e.g. three entries give three flags; a null or
        // empty multiPath falls back to a single flag taken from the bean itself.
        if (multiPaths != null && multiPaths.size > 0) {
            for (multiBean in multiPaths) {
                flags.add(multiBean.isNeedFaceDetection)
            }
        } else {
            flags.add(inputBean.isNeedFaceDetection)
        }
        return flags
    }

    fun resolveResourcePath(relativePath: String): String? {
        // Combines the template resource directory with relativePath; inputResourcePath is still
        // null if setInputResourcePath was never called.
        return VideoEditOptions.getResAbsolutePath(inputResourcePath, relativePath)
    }

    fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String {
        return appContext.getString(resId, *formatArgs)
    }

    companion object {

        // 组件序号的起始值
        private var nextSerial = 501.toShort()

    }

    fun getRootView() = rootView

    fun restoreState(bundle: Bundle) {
        SaveMeAPI.restore(this, bundle)
    }

    fun saveState(bundle: Bundle) {
        SaveMeAPI.save(this, bundle)
    }

    fun reHandle() {
        val inputHandler = inputHandler ?: return
        val listener = this.listener ?: return

        listener.onStart()

        // Differs from dispatchInputChangeEvent only in passing true to setChainFlag.
        inputHandler.setChainFlag(true)


        lifecycleScope.launch(Dispatchers.Main) {
            inputHandler.start(
                this@BaseInputComponent,
                listener = listener,
                modificationCollector = ModificationCollector()
            )
        }
    }

    open fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean = false

    /**
     * 绑定生命周期
     */
    @CallSuper
    fun attachFragment(fragment: Fragment) {
        // Unregisters from the previous fragment first so that onResume and onDestroy are not
        // delivered from two lifecycles.
        if (this::fragment.isInitialized) {
            this.fragment.lifecycle.removeObserver(this)
        }
        this.fragment = fragment
        this.fragment.lifecycle.addObserver(this)
    }

    fun setInputBean(bean: InputBean) {
        // Assigned before onBeanBound so that the override can already read inputBean.
        this.inputBean = bean
        onBeanBound(bean)
    }

    /**
     * 生命周期
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    open fun onResume() {
    }

    /**
     * 生命周期
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy() {
    }

    abstract fun onBeanBound(inputBean: InputBean)

    abstract fun onRelease()

    abstract fun initView()

    abstract fun createView(layoutInflater: LayoutInflater, container: ViewGroup): View

}
