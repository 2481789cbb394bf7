/*
 * A lyric input component. It lazily reads a JSON lyric list from the input bean's resolved
 * resource path and opens the lyric editor activity with that list. It takes the edited list back
 * through onActivityResult. A returned list replaces the cached one, updates the first-line
 * preview and dispatches an input change event. The preview is refreshed on bind and in onRelease
 * through the overridable showLyricText, which subclasses replace with their own layout.
 */
package com.ai.material.videoeditor3.ui.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ai.material.videoeditor3.R
import com.google.gson.reflect.TypeToken
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.ui.InputLyricActivity
import com.yy.bi.videoeditor.ui.bean.OfLrcInfo
import com.yy.bi.videoeditor.utils.GsonUtils
import app.log2.LogFacade
import saveme.Save
import java.io.File

open class InputLyricStringComponent(
    context: Context,
    container: ViewGroup
) : BaseInputComponent<String>(context, container) {

    private var valueEt: TextView? = null
    private var titleTv: TextView? = null
    private var contentView: View? = null
    /**
     * Cached lyric list. Once it is non-null, loadLyricList returns it without reading the file
     * again. setLyricList replaces it.
     */
    @Save
    @JvmField
    var lyricList: List<OfLrcInfo>? = null

    companion object {
        private const val TAG = "InputLyricStringCompone"
    }

    /**
     * Binding fills the title and hint, loads the list, then reuses onRelease to render its first
     * line.
     */
    override fun onBeanBound(bean: InputBean) {
        titleTv?.text = bean.title
        valueEt?.hint = bean.tips
        loadLyricList()
        onRelease()
    }

    override fun initView() {
        valueEt?.setOnClickListener {
            openLyricEditor()
        }
        titleTv?.setOnClickListener {
            openLyricEditor()
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val rootView = inflater.inflate(R.layout.video_editor_3_input_lyric, container, false)
        titleTv = rootView.findViewById(R.id.title_tv)
        valueEt = rootView.findViewById(R.id.value_et)
        contentView = rootView
        return rootView
    }

    open fun getLyricList(): List<OfLrcInfo>? {
        return lyricList
    }

    /**
     * Returns the cached list if there is one. Otherwise it reads and parses the file with Gson.
     * Any exception is logged and swallowed, including the NullPointerException from a null
     * resolved path, a missing file or bad JSON. The method then returns null, and the cache stays
     * empty, so the next call tries again.
     */
    fun loadLyricList(): List<OfLrcInfo>? {
        lyricList?.let {
            return it
        } ?: kotlin.run {
            try {
                val resourcePath = resolveResourcePath(inputBean.path)!!
                val jsonString = File(resourcePath).readText()
                lyricList = GsonUtils.fromJson<List<OfLrcInfo>>(
                    jsonString,
                    object : TypeToken<List<OfLrcInfo>>() {}.type
                )
            } catch (e: Exception) {
                LogFacade.error(TAG, "getLyricList failed.", e)
            }
            return lyricList
        }
    }

    fun openLyricEditor() {
        // Without a loadable list the editor is not opened at all.
        val lrcList = loadLyricList() ?: return
        InputLyricActivity.startForResult(
            fragment,
            inputBean,
            lrcList,
            serialNo,
            materialId,
            materialName,
            inputResourcePath
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Both request codes are claimed as handled. Only serialNo with RESULT_OK parses a result,
        // so a secondSerial result is consumed without any change.
        if (requestCode == serialNo || requestCode == secondSerial) {
            if (resultCode == Activity.RESULT_OK && requestCode == serialNo) {
                val result = InputLyricActivity.parseLyricsFromIntent(data)
                setLyricList(result)
            }
            return true
        }
        return false
    }

    /**
     * A null selection clears the shown text but keeps the old lyricList and dispatches no event.
     */
    fun setLyricList(selectLyricList: List<OfLrcInfo>?) {
        showLyricText(selectLyricList)
        if (selectLyricList != null) {
            lyricList = selectLyricList
            dispatchInputChangeEvent()
        }
    }

    override fun handleInput(enabled: Boolean): Boolean {
        return true
    }

    override fun onRelease() {
        showLyricText(lyricList)
    }

    /**
     * Does nothing if the view is missing. A first entry with null text is shown as an empty
     * string.
     */
    open fun showLyricText(list: List<OfLrcInfo>?) {
        if (list == null) {
            valueEt?.text = ""
            return
        }
        valueEt?.let {
            list.firstOrNull()?.let { firstLyric ->
                it.text = firstLyric.text ?: ""
            } ?: kotlin.run {
                it.text = ""
            }
        }
    }
}
