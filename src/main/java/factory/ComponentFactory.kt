/*
 * Turns a template's list of inputs into editor components, each paired with the handler that will
 * apply the user's input. createComponents walks the inputs once, in order, and picks a component
 * class and a handler by the input's type string. For image and multi-image inputs it links
 * handlers with setNext, so the input passes through each step in turn. It then gives every
 * component the fragment, resource folder, optional media picker, listener and handler, binds the
 * bean last, and collects the component. Inputs of unknown type are logged and dropped, so the
 * result can be shorter than the input list.
 */
package factory

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.log2.LogFacade
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.ai.material.videoeditor3.ui.component.ChainedComponentHandler
import com.ai.material.videoeditor3.ui.component.ComponentListener
import com.ai.material.videoeditor3.ui.component.InputEffectComponent
import com.ai.material.videoeditor3.ui.component.InputEffectHandler
import com.ai.material.videoeditor3.ui.component.InputImageCellComponent
import com.ai.material.videoeditor3.ui.component.InputImageComponent
import com.ai.material.videoeditor3.ui.component.InputImageHandler
import com.ai.material.videoeditor3.ui.component.InputLyricStringCellComponent
import com.ai.material.videoeditor3.ui.component.InputLyricStringComponent
import com.ai.material.videoeditor3.ui.component.InputLyricStringHandler
import com.ai.material.videoeditor3.ui.component.InputMultiImageCellComponent
import com.ai.material.videoeditor3.ui.component.InputMultiImageComponent
import com.ai.material.videoeditor3.ui.component.InputMultiImageHandler
import com.ai.material.videoeditor3.ui.component.InputMultiVideoCellComponent
import com.ai.material.videoeditor3.ui.component.InputMultiVideoComponent
import com.ai.material.videoeditor3.ui.component.InputMultiVideoHandler
import com.ai.material.videoeditor3.ui.component.InputMusicCellComponent
import com.ai.material.videoeditor3.ui.component.InputMusicComponent
import com.ai.material.videoeditor3.ui.component.InputMusicHandler
import com.ai.material.videoeditor3.ui.component.InputServerAPIHandler
import com.ai.material.videoeditor3.ui.component.InputServerImageHandler
import com.ai.material.videoeditor3.ui.component.InputStringCellComponent
import com.ai.material.videoeditor3.ui.component.InputStringComponent
import com.ai.material.videoeditor3.ui.component.InputStringHandler
import com.ai.material.videoeditor3.ui.component.InputVideoExCellComponent
import com.ai.material.videoeditor3.ui.component.InputVideoExComponent
import com.ai.material.videoeditor3.ui.component.InputVideoHandler
import com.yy.bi.videoeditor.bean.PresetInputData
import com.yy.bi.videoeditor.component.InputOpenCameraComponent
import com.yy.bi.videoeditor.component.InputOpenCameraHandler
import com.yy.bi.videoeditor.mediapicker.IMediaPicker
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import tv.athena.core.axis.Axis

/**
 * Makes the input component of each template input (by InputBean.type) and the chain of handlers
 * that applies what the user gives to the template folder.
 */
class ComponentFactory(private val fragment: Fragment, private val context: Context) {

    /**
     * One component per input, in input order; inputs of an unknown type get none. Layout mode 1
     * (the pro editor's row) uses the compact cell components.
     */
    fun createComponents(
        inputBeanList: List<InputBean>,
        container: ViewGroup,
        inputResourcePath: String,
        listener: ComponentListener,
        presetInputData: PresetInputData?,
        videoInputBean: VideoInputBean,
        layoutMode: Int
    ): List<BaseInputComponent<*>> {
        // Only layout mode 1 picks the cell variants; any other value, 0 included, gives the full
        // components. The effect and open_camera types have no cell variant and ignore this flag.
        val cell = layoutMode == 1
        // Looked up once and shared by all components; when the service is absent the picker step
        // below is skipped.
        val mediaPicker = Axis.getService(IMediaPicker::class.java)
        val components = ArrayList<BaseInputComponent<*>>()
        for (bean in inputBeanList) {
            val component: BaseInputComponent<*>
            val handler: ChainedComponentHandler<*>
            // Types are matched as exact strings; the four image types share one component and one
            // chain, so a new image kind only needs its name added here.
            when (bean.type) {
                "image", "segmentimage", "headsegmentimage", "catdogsegment" -> {
                    component = if (cell) InputImageCellComponent(context, container) else InputImageComponent(context, container)
                    // The picked picture is copied in, then styled by the server when the input asks for it.
                    val first = InputImageHandler(context, inputResourcePath)
                    // The component gets only the head, first, so the order of setNext calls is
                    // the order the input passes through. The safe call leaves the third handler
                    // unlinked if setNext yields null.
                    first.setNext(InputServerImageHandler(context, inputResourcePath))
                        ?.setNext(InputServerAPIHandler<InputImageComponent>(context, inputResourcePath))
                    handler = first
                }
                "multi_image" -> {
                    component = if (cell) InputMultiImageCellComponent(context, container) else InputMultiImageComponent(context, container)
                    val first = InputMultiImageHandler(context, inputResourcePath)
                    // Multi-image input skips the server image handler that single images pass
                    // through.
                    first.setNext(InputServerAPIHandler<InputMultiImageComponent>(context, inputResourcePath))
                    handler = first
                }
                "video" -> {
                    component = if (cell) InputVideoExCellComponent(context, container) else InputVideoExComponent(context, container)
                    // Video inputs get a single handler with nothing chained after it.
                    handler = InputVideoHandler(context, inputResourcePath)
                }
                "multi_video" -> {
                    component = if (cell) InputMultiVideoCellComponent(context, container) else InputMultiVideoComponent(context, container)
                    handler = InputMultiVideoHandler(context, inputResourcePath)
                }
                "string" -> {
                    component = if (cell) InputStringCellComponent(context, container) else InputStringComponent(context, container)
                    handler = InputStringHandler(context, inputResourcePath)
                }
                "lyric" -> {
                    component = if (cell) InputLyricStringCellComponent(context, container) else InputLyricStringComponent(context, container)
                    handler = InputLyricStringHandler(context, inputResourcePath)
                }
                "music" -> {
                    component = if (cell) InputMusicCellComponent(context, container) else InputMusicComponent(context, container)
                    handler = InputMusicHandler(context, inputResourcePath)
                }
                "effect" -> {
                    component = InputEffectComponent(context, container)
                    // Only the effect handler is given the template's video input bean, and this
                    // happens before the handler reaches its component.
                    handler = InputEffectHandler(context, inputResourcePath).apply {
                        setVideoInputBean(videoInputBean)
                    }
                }
                "open_camera" -> {
                    // Shot on the record screen (EffectRecordActivity), one take per camera step.
                    component = InputOpenCameraComponent(context, container)
                    handler = InputOpenCameraHandler(context, inputResourcePath)
                }
                else -> {
                    LogFacade.info(TAG, "no input component for type ${bean.type}")
                    // Dropped inputs leave no gap, so indexes differ afterwards: for inputs
                    // [image, foo, music], foo is skipped and music lands at index 1.
                    continue
                }
            }
            // This shared setup runs for every known type, and all of it must stay before
            // setInputBean.
            component.attachFragment(fragment)
            component.setInputResourcePath(inputResourcePath)
            // Without the picker service, no picker is set on the component here.
            mediaPicker?.let { component.setMediaPicker(it) }
            component.setOnHandleListener(listener)
            // The branches build handlers for differing component types; the unchecked cast lets
            // one call accept them all, so a handler paired with the wrong component type is not
            // caught at compile time.
            @Suppress("UNCHECKED_CAST")
            component.setInputHandler(handler as ChainedComponentHandler<out BaseInputComponent<*>>)
            // Bound last: onBeanBound may already use the fragment, the folder and the picker.
            component.setInputBean(bean)
            components.add(component)
        }
        // Components come back in input order, one for each input of a known type.
        return components
    }

    companion object {
        private const val TAG = "ComponentFactory"
    }
}
