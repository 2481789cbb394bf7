/*
 * Shows one editable row per lyric line handed in by the caller, lets the user edit or clear rows
 * or fill them from a random line of a text file, and returns the edited list as the activity
 * result. startForResult packs an InputBean, the OfLrcInfo list and a resource path into the
 * intent; initData copies them into fields, and LyricAdapter binds each list entry to a row whose
 * EditText tag holds the entry's index. Touching a row makes it the active edit, stored in
 * lengthView, clearView and editText, and attaches textWatcher so typing is written back into
 * lyricList; resetEditState detaches it again when focus moves, the keyboard closes or the
 * activity pauses. returnResult sends lyricList back, and the caller reads it with
 * parseLyricsFromIntent.
 */
package com.yy.bi.videoeditor.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.log2.LogFacade
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.commonutil.util.PrefUtils
import com.gyf.barlibrary.ImmersionBar
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.common.R
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.ui.bean.OfLrcInfo
import com.yy.bi.videoeditor.utils.SoftKeyboardObserver
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Locale

class InputLyricActivity : FragmentActivity() {
    /**
     * Base directory used to resolve randomTextFromFile; initData finishes the activity when the
     * intent carries none.
     */
    private var resourcePath: String? = null
    /**
     * Set in initData and read by every view holder when it is created, so it must be set before
     * the list lays out rows.
     */
    private lateinit var inputBean: InputBean

    /**
     * Created once in onResume on the root view; the listener is added in onResume and removed in
     * onPause and onDestroy.
     */
    private var keyboardObserver: SoftKeyboardObserver? = null


    private var immersionBar: ImmersionBar? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Inner class that reads lyricList directly, so any change made to the list from code needs a
     * notify call to show up.
     */
    private val adapter = LyricAdapter()
    /**
     * The activity's own copy of the caller's list; rows change these entries in place, and this
     * list is what returnResult sends back.
     */
    private val lyricList = arrayListOf<OfLrcInfo>()

    /**
     * The three fields below describe the row being edited: touchListener sets them together and
     * resetEditState clears them together, and all are null when no row is active.
     */
    private var lengthView: TextView? = null
    private var clearView: View? = null
    private var editText: EditText? = null

    /**
     * Moves the cursor to the end of a row that gains focus; posting it lets the focus change and
     * the touch that caused it finish before the selection is set.
     */
    private val focusListener = View.OnFocusChangeListener { v, hasFocus ->
        if (v is EditText && hasFocus) {
            handler.postDelayed({
                v.setSelection(v.text.length)
            }, 10)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private val touchListener = View.OnTouchListener { v, event ->
        if (editText == v) {
            return@OnTouchListener false
        }
        // Takes over only on ACTION_UP, and always returns false so the EditText still handles the
        // touch itself and takes focus and places the cursor.
        if (event.action == MotionEvent.ACTION_UP) {
            resetEditState()
            // The counter, the clear button and the EditText are looked up among the touched
            // view's siblings, so all three belong to the same row.
            val parent = (v.parent) as View

            lengthView = parent.findViewById<TextView>(R.id.value_et_length)?.apply {
                visibility = View.VISIBLE
            }

            clearView = parent.findViewById<View>(R.id.value_et_clear)?.apply {
                visibility = View.VISIBLE
            }

            editText = parent.findViewById<EditText>(R.id.value_et)?.also {
                it.addTextChangedListener(textWatcher)
            }

            updateLengthCounter()
        }

        return@OnTouchListener false
    }

    /**
     * Acts on the active EditText and not on the row the button belongs to; with no active row the
     * click does nothing.
     */
    private val clickListener = View.OnClickListener {
        editText?.let {
            // The tag is the adapter position that onBindViewHolder stored, used as the index into
            // lyricList.
            val index = it.tag as Int
            if (index < lyricList.size) {
                lyricList[index].text = ""
            }

            // setText also fires textWatcher while it is attached, which writes the same empty
            // string to the same index.
            it.setText("")

            updateLengthCounter()
        }
    }

    /**
     * Attached only to the active EditText, so only that row's text is copied into lyricList; an
     * index beyond the list is ignored and leaves the counter unchanged.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            editText?.let {
                val index = it.tag as Int
                if (index < lyricList.size) {
                    lyricList[index].text = s.toString()

                    LogFacade.info("InputLyricActivity", "change $index->$s")

                    updateLengthCounter()
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }

    private val keyboardListener = object : SoftKeyboardObserver.SoftKeyboardListener {
        // Closing the keyboard ends the edit, which hides the counter and the clear button and
        // detaches the watcher.
        override fun onSoftKeyboardClosed() {
            resetEditState()
        }

        override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {

        }
    }

    //点击随机
    private fun confirmRandomize() {
        // The dialog appears only when some row already has text and the preference is still true.
        // The preference is set to false on the first call either way, so a first call with all
        // rows empty shows no dialog, and later calls never ask again.
        var showTips = lyricList.any {
            !it.text.isNullOrEmpty()
        }

        val pref = PrefUtils.getBoolean("sp_first_random_lyric", true)
        if (pref) {
            PrefUtils.putBoolean("sp_first_random_lyric", false)
        }

        showTips = showTips && pref

        if (showTips) {
            // Not cancelable, so the user must choose: cancel leaves the rows as they are and
            // confirm replaces them.
            AlertDialog.Builder(this).setCancelable(false)
                .setMessage(R.string.video_editor_template_random_text_tips)
                .setNegativeButton(R.string.video_editor_cancel, null)
                .setPositiveButton(R.string.video_editor_confirm) { dialog, which ->

                    loadRandomLyric()
                }.show()
        } else {
            loadRandomLyric()
        }
    }

    /**
     * A failure while reading the file is caught inside and leaves the list as far as it was
     * filled. When the list ends up empty, randomAndList[0] throws, the outer catch logs it, and
     * the rows stay unchanged.
     */
    private fun loadRandomLyric() {
        try {
            val randomText = VideoEditOptions.getResAbsolutePath(resourcePath, inputBean.randomTextFromFile)
            val randomAndList = mutableListOf<String>()
            try {
                // A null resolved path makes this throw, which the inner catch handles and which
                // leaves the list empty.
                val file = File(randomText!!)
                if (file.isFile && file.exists()) {
                    val instream = FileInputStream(file)
                    val inputreader = InputStreamReader(instream)
                    val buffreader = BufferedReader(inputreader)
                    var idx = 0
                    // 读取一行
                    var line = buffreader.readLine()
                    while (line != null) {
                        if ("" != line) {
                            // Keeps only the text before the first '+', so "hello world+x" adds
                            // "hello world" and "+x" adds an empty string.
                            line.split("\\+".toRegex())
                                .toTypedArray()
                                .let { array -> randomAndList.add(idx, array[0]) }

                            // idx always equals the list size here, so each add goes at the end.
                            ++idx
                        }

                        line = buffreader.readLine()
                    }

                    inputreader.close()
                    buffreader.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


            val maxIndex = randomAndList.size
            // Math.random() is in [0, 1), so the index is in 0 until size; with 5 lines a draw of
            // 0.99 gives index 4.
            val randomIndex = (Math.random() * maxIndex.toDouble()).toInt()

            val newTitle = randomAndList[randomIndex]
            applyLyricText(newTitle)
        } catch (e: Exception) {
            e.printStackTrace()
            LogFacade.errorWithCause("InputLyricActivity", "resetBeanNameWithFile fail", e)
        }
    }

    /**
     * Clears every row, then puts the whole text into row 0 when autoWrapLength is not positive or
     * the text fits in one row; otherwise splits it across rows in order, and any text beyond the
     * last row is not stored.
     */
    private fun applyLyricText(newTitle: String) {
        lyricList.forEach { it.text = "" }

        if (inputBean.autoWrapLength > 0) {
            if (newTitle.length <= inputBean.autoWrapLength) {
                if (lyricList.size > 0) {
                    lyricList[0].text = newTitle
                }
                adapter.notifyDataSetChanged()
            } else {
                val wordLength = inputBean.autoWrapLength
                val strLength = newTitle.length

                var nextPos = 0

                var position = 0

                var str = ""

                // Break the text into lines at a space or comma once a line nears the wrap length
                for (tmpI in 0 until strLength) {
                    val c = newTitle[tmpI]
                    // A newline restarts the count used by the break test but stays inside the
                    // line text itself.
                    if (c == '\n') {
                        nextPos = 0
                    }

                    str += c

                    if (c == ' ' || c == ',' || str.length >= wordLength) {
                        // A line breaks at a space or comma when it is within 2 characters of
                        // autoWrapLength or already past it, and anywhere once it reaches
                        // autoWrapLength characters. The separator stays at
                        // the end of the line. With a wrap length of 10, "aaaaaaaa bbbb" breaks at
                        // the space (nextPos 8, |8-10| = 2), giving "aaaaaaaa " and then "bbbb".
                        if (str.length >= wordLength || Math.abs(nextPos - wordLength) < 3 || nextPos > wordLength) {
                            if (lyricList.size > position) {
                                lyricList[position].text = str
                            }
                            ++position
                            str = ""
                            nextPos = 0
                        }
                    }

                    // nextPos counts characters since the last break or newline, while str.length
                    // counts since the last break only.
                    ++nextPos
                }

                // Whatever is left after the last break goes into the next row. It is always
                // shorter than autoWrapLength.
                if (str.isNotEmpty() && lyricList.size > position) {
                    lyricList[position].text = str
                }
                adapter.notifyDataSetChanged()
            }
        } else {
            if (lyricList.size > 0) {
                lyricList[0].text = newTitle
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Shows the active row's length over autoWrapLength, such as "3/12" for three characters and a
     * limit of 12, and does nothing when no row is active or the counter is hidden.
     */
    private fun updateLengthCounter() {
        val lv = lengthView ?: return
        val editText = editText ?: return
        if (lv.visibility != View.VISIBLE) {
            return
        }

        lv.text = String.format(Locale.US, "%d/%d", editText.text.length, inputBean.autoWrapLength)
    }

    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back key events that reach the activity are consumed, so the screen closes only through
        // leftBtn or rightBtn.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }

        return super.dispatchKeyEvent(event)
    }

    private fun initData() {
        // A missing resource path or lyric list shows a toast and finishes the activity, while a
        // missing bean or empty bean path finishes it without a toast.
        resourcePath = intent.getStringExtra("RESOURCE_PATH")
        if (resourcePath == null) {
            ServiceLocator.getInstance().getToastService().showToast("params error.")
            finish()
            return
        }

        val lyricList = intent.getParcelableArrayListExtra<OfLrcInfo>("CONTENT")
        if (lyricList == null) {
            ServiceLocator.getInstance().getToastService().showToast("params error.")
            finish()
            return
        }

        // The local shadows the field, so this copies the intent's entries into the activity's own
        // list.
        this.lyricList.addAll(lyricList)

        val inputBean = intent.getSerializableExtra("INPUT_BEAN") as InputBean?
        if (inputBean == null || inputBean.path.isNullOrEmpty()) {
            finish()
            return
        }

        this.inputBean = inputBean

        val randomTxtPath = inputBean.randomTextFromFile
        // The random button is shown only when the bean names a random text file.
        findViewById<RelativeLayout>(R.id.randomBtnContainer)
            .visibility = if (!randomTxtPath.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    private fun initViews() {
        findViewById<TextView>(R.id.randomBtn).setOnClickListener {
            confirmRandomize()
        }

        findViewById<TextView>(R.id.rightBtn).setOnClickListener {
            returnResult()
        }

        // Leaving this way returns RESULT_CANCELED with no intent, so every edit is dropped.
        findViewById<AppCompatImageView>(R.id.leftBtn).setOnClickListener {
            hideSoftKeyboard(this)

            setResult(Activity.RESULT_CANCELED, null)
            finish()
        }

        // keyboardEnable lets the bar library adjust the layout when the soft keyboard opens.
        immersionBar = ImmersionBar.with(this)
            .statusBarColor(android.R.color.white).statusBarDarkFont(true, 0.3f)
            .fitsSystemWindows(true).keyboardEnable(true)

        immersionBar?.init()

        findViewById<RecyclerView>(R.id.recyclerView).let {
            val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            it.layoutManager = linearLayoutManager
            it.adapter = adapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fixed portrait orientation is requested on every API level except API 26, which gets an
        // unspecified orientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The theme is set before setContentView so the layout inflates with it.
        setTheme(ServiceLocator.getInstance().getThemeId())

        setContentView(R.layout.video_editor_input_lyric_activity)

        // Both init methods look up views, so they run only after setContentView.
        initViews()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the bar library state and the keyboard listener when the activity goes away.
        if (null != immersionBar) {
            immersionBar!!.destroy()
        }

        if (null != keyboardObserver) {
            keyboardObserver!!.removeListener(keyboardListener)
        }
    }

    override fun onPause() {
        super.onPause()

        // Pausing ends any edit and hides the keyboard, so no watcher stays attached while the
        // screen is in the background.
        keyboardObserver?.removeListener(keyboardListener)

        resetEditState()

        hideSoftKeyboard(this)
    }

    override fun onResume() {
        super.onResume()

        if (keyboardObserver == null) {
            keyboardObserver = SoftKeyboardObserver(findViewById<LinearLayout>(R.id.rootView))
        }
        // onPause removed the listener, so each resume adds it back.
        keyboardObserver!!.addListener(keyboardListener)
    }

    /**
     * Sends back the same list the rows edited, with every change textWatcher and the random fill
     * wrote into it.
     */
    private fun returnResult() {
        hideSoftKeyboard(this)

        val intent = Intent().also {
            it.putParcelableArrayListExtra("CONTENT", lyricList)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Each field is handled only when set, so calling this with no active row does nothing;
     * removing the watcher stops the old row from writing into lyricList after another row is
     * picked.
     */
    private fun resetEditState() {
        val lengthView = lengthView
        if (lengthView != null) {
            lengthView.visibility = View.GONE
            lengthView.text = ""
            this.lengthView = null
        }

        val clearView = clearView
        if (clearView != null) {
            clearView.visibility = View.GONE
            this.clearView = null
        }

        val editText = editText
        if (editText != null) {
            if (editText.isFocusable) {
                editText.clearFocus()
            }

            editText.removeTextChangedListener(textWatcher)
            this.editText = null
        }
    }

    inner class LyricAdapter : RecyclerView.Adapter<MultiTextViewHolder>() {

        override fun getItemCount(): Int {
            return lyricList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiTextViewHolder {
            val inflater = ServiceLocator.getInstance().getLayoutInflater(parent.context)
            val view = inflater.inflate(R.layout.video_editor_item_lyric_text, parent, false)
            return MultiTextViewHolder(view)
        }

        override fun onBindViewHolder(holder: MultiTextViewHolder, position: Int) {
            // The tag is set before setText so that a watcher still attached to this EditText
            // writes the bound text to the right index.
            holder.editText.tag = position
            holder.titleTv.text = getString(R.string.video_editor_lyric_tips, (position + 1))
            holder.editText.setText(lyricList[position].text)
        }

    }

    /**
     * Runs once per created row view: sets the hint, caps input at autoWrapLength with a
     * LengthFilter when that is positive, and hooks up the shared listeners.
     */
    inner class MultiTextViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var titleTv: TextView = itemView.findViewById(R.id.title)
        var editText: EditText = itemView.findViewById(R.id.value_et)
        var clearBtn: ImageView = itemView.findViewById(R.id.value_et_clear)

        init {
            val bean: InputBean = inputBean
            editText.hint = bean.tips
            if (bean.autoWrapLength > 0) {
                val filter = InputFilter.LengthFilter(bean.autoWrapLength)
                editText.filters = arrayOf(filter)
            }
            editText.setOnTouchListener(touchListener)
            editText.onFocusChangeListener = focusListener
            clearBtn.setOnClickListener(clickListener)
        }
    }

    companion object {

        /**
         * Does nothing when no view has focus or the focused view is not attached to a window.
         */
        fun hideSoftKeyboard(activity: Activity?) {
            val view = activity?.currentFocus ?: return
            val windowToken = view.windowToken ?: return

            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
        }

        @JvmStatic
        fun startForResult(
            fragment: Fragment,
            bean: InputBean,
            list: List<OfLrcInfo>?,
            requestCode: Int,
            materialId: String?,
            materialName: String?,
            resourcePath: String?,
        ) {
            val intent = Intent(fragment.context, InputLyricActivity::class.java)
            intent.putExtra("INPUT_BEAN", bean)
            // The list is cast to ArrayList, so the caller must pass an ArrayList or null.
            intent.putParcelableArrayListExtra("CONTENT", list as ArrayList<OfLrcInfo>?)
            intent.putExtra("MATERIAL_ID", materialId)
            intent.putExtra("MATERIAL_NAME", materialName)
            intent.putExtra("RESOURCE_PATH", resourcePath)
            fragment.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun parseLyricsFromIntent(intent: Intent?): List<OfLrcInfo>? {
            return intent?.getParcelableArrayListExtra<OfLrcInfo>("CONTENT")
        }
    }

}
