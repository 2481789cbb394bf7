/*
 * Lets the user record one video per configured camera for an editor input, and keeps the recorded
 * clip paths and first-frame thumbnails in two parallel lists with one slot per camera.
 * onBeanBound fills those lists from the bean's saved EffectRecordData or with empty slots, then
 * wires the title, the single thumbnail and, when there is more than one camera, a horizontal clip
 * list. Taps go through a permission request to launchRecord, which starts EffectRecordActivity
 * either for every camera or for one slot to retake. onActivityResult merges the returned record,
 * refills the lists in place, refreshes the views and stores the record as the input's value
 * through applyRecord.
 */
package com.yy.bi.videoeditor.component

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.commonutil.util.PrefUtils
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.record.EffectRecordActivity
import com.yy.bi.videoeditor.record.EffectRecordData
import com.yy.bi.videoeditor.util.PermissionDeniedDialog
import com.yy.bi.videoeditor.util.VePermissionUtils
import com.yy.bi.videoeditor.widget.RecordPopWindow
import com.yy.bi.videoeditor.widget.TipsPopupWindow

class InputOpenCameraComponent(context: Context, container: ViewGroup) : BaseInputComponent<EffectRecordData>(context, container) {

    /**
     * Recorded clip paths, one slot per camera; an empty string marks a slot not yet recorded,
     * which handleInput treats as missing.
     */
    private val videoList = arrayListOf<String>()
    /**
     * First-frame thumbnail paths parallel to videoList; MultiCameraAdapter is built on this same
     * list, so it is only cleared and refilled, never reassigned.
     */
    private val firstFrameList = arrayListOf<String>()
    private var chooseView: ImageView? = null
    private var multiCameraLayout: View? = null
    private var multiCameraRecycler: RecyclerView? = null
    private var rootView: View? = null
    private var titleView: TextView? = null
    private var replaceTextView: TextView? = null
    private var multiCameraAdapter: MultiCameraAdapter? = null
    /**
     * Placeholder for the clip list; onViewCreated inflates it only when more than one camera is
     * configured.
     */
    private var multiCameraStub: ViewStub? = null
    private val clickListener = View.OnClickListener {
        // Retake only the first clip once it exists, otherwise record all cameras
        if (!this.videoList.getOrNull(0).isNullOrEmpty()) {
            // An empty videoList gives null here, so it records all cameras like an empty first
            // clip does.
            requestPermissionsThenRecord(0)
        } else {
            requestPermissionsThenRecord(-1)
        }
    }

    /**
     * Returns the live list itself, so callers see later refills.
     */
    fun getVideoPathList(): ArrayList<String> {
        return videoList
    }

    /**
     * Asks for camera, microphone and storage access, passing replaceIndex through to the
     * callback, where -1 means record every camera.
     */
    private fun requestPermissionsThenRecord(replaceIndex: Int) {
        val requestedPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        VePermissionUtils.request(true, *requestedPermissions).callback(PermissionRequestCallback(requestedPermissions,this,replaceIndex)).start()
    }

    /**
     * Starts EffectRecordActivity with request tag "4". For a retake it sends a fresh record that
     * carries replaceIndex, plus the preceding camera's shadow when one exists; for replaceIndex 0
     * the lookup uses index -1, which getOrNull turns into null, so no shadow is carried.
     */
    private fun launchRecord(replaceIndex: Int) {
        if (replaceIndex != -1) {
            val data = EffectRecordData().apply {
                index = 0
                state = 0
                this.replaceIndex = replaceIndex
                this.durationList = FloatArray(1)
                this.videoList = arrayListOf()
                this.shadowList = arrayListOf()
                this.firstFrameList = arrayListOf()
            }
            // Carry over the shadow of the preceding camera clip
            (inputBean.selectData as? EffectRecordData)?.let { pre ->
               pre.shadowList?.getOrNull(replaceIndex - 1)?.let { shadow ->
                   data.shadowList?.add(shadow)
               }
            }

            // The clone's camera list is replaced by a one-entry list holding the camera at
            // replaceIndex with its shadow turned off, so with three cameras and replaceIndex 2
            // the activity sees only the third camera.
            val list = arrayListOf<InputBean.CameraInfo>()
            inputBean.clone().let { bean ->
                list.add(bean.multiCameraInfo[replaceIndex].apply {
                    enableShadow = false
                })
                bean.multiCameraInfo = list
                EffectRecordActivity.startFromFragment(fragment, serialNo, inputResourcePath, bean, data, "4")
            }
        } else {
            // Full recording sends the whole bean and the current selectData, which is null before
            // the first take, so the cast yields null.
            EffectRecordActivity.startFromFragment(fragment, serialNo, inputResourcePath, inputBean, inputBean.selectData as? EffectRecordData, "4")
        }

    }

    override fun handleInput(showToast: Boolean): Boolean {
        // Valid unless some slot is still an empty string and the bean does not ignore validation;
        // for example ["a.mp4", ""] fails and shows the bean's tips when showToast is set, while
        // an empty list passes.
        val hasEmpty = videoList.map { it == "" }.any { it }
        if (hasEmpty && !inputBean.ignoreValid) {
            if (inputBean != null && showToast) ServiceLocator.getInstance().toastService.showToast(inputBean.tips)
            return false
        }
        return true
    }

    fun onAttach(context: Context) {
    }

    /**
     * The lists must be filled before onViewCreated, which reads firstFrameList for the thumbnail
     * and hands it to the adapter.
     */
    override fun onBeanBound(inputBean: InputBean) {
        bindInputBean(inputBean)
        onViewCreated(fragment)
    }

    override fun initView() {
    }

    /**
     * Only redraws the clip list from the shared firstFrameList; onActivityResult calls it after
     * applying a record.
     */
    override fun onRelease() {
        multiCameraAdapter?.notifyDataSetChanged()
    }

    private fun bindInputBean(inputBean: InputBean) {
        // Sets the raw title here; onViewCreated may later replace it with a formatted one.
        titleView?.text = inputBean.title
        // Restore previously recorded data if present
        val selectData = inputBean.selectData
        // Saved lists replace the local ones in place; a null list in the record leaves the
        // matching local list as it was.
        if (selectData != null) {
            (selectData as EffectRecordData).firstFrameList?.let {
                firstFrameList.clear()
                firstFrameList.addAll(it)
            }
            (inputBean.selectData as EffectRecordData).videoList?.let {
                videoList.clear()
                videoList.addAll(it)
            }
        } else {
            inputBean.multiCameraInfo?.let {
                // One empty slot per camera
                for (i in it) {
                    videoList.add("")
                    firstFrameList.add("")
                }
            }
        }
    }

    override fun createView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        // The stub is kept uninflated here because whether the clip list is needed depends on the
        // camera count read in onViewCreated.
        rootView = layoutInflater.inflate(R.layout.video_editor_input_open_camera, container, false)
        multiCameraStub = rootView?.findViewById(R.id.multi_camera_layout)
        // Non-null because inflate has just assigned it.
        return rootView!!
    }

    private fun onViewCreated(fragment: Fragment) {
        titleView = rootView?.findViewById(R.id.title_tv)
        //inputBean.title का उपयोग करें
        if (inputBean.title.contains("%d")) {
            titleView?.text = String.format(inputBean.title,inputBean.multiPath.size)
        } else {
            titleView?.text = inputBean.title
        }

        chooseView = rootView?.findViewById(R.id.choose_tv)
        chooseView?.setOnClickListener(clickListener)
        titleView?.setOnClickListener(clickListener)
        // The single thumbnail shows the first clip's frame only when one has been recorded.
        if (chooseView != null && firstFrameList.isNotEmpty() && firstFrameList.first().isNotEmpty()) {
            Glide.with(fragment.requireContext()).load(firstFrameList[0]).centerCrop().into(chooseView!!)
        }

        // Multi-camera mode when more than one camera is configured
        if ((inputBean.multiCameraInfo?.size ?: 0) > 1) {
            multiCameraLayout = multiCameraStub?.inflate()
            replaceTextView = multiCameraLayout?.findViewById(R.id.take_video_replace_text)

            //inputBean.title का उपयोग करें
            if (inputBean.title.contains("%d")) {
                replaceTextView?.text = String.format(inputBean.title,inputBean.multiPath.size)
            } else {
                replaceTextView?.text = inputBean.title
            }

            var recyclerView: RecyclerView? = multiCameraLayout?.findViewById(R.id.multi_camera_recyclerview)
            multiCameraRecycler = recyclerView
            recyclerView?.let {
                it.layoutManager = LinearLayoutManager(fragment.context, LinearLayoutManager.HORIZONTAL, false)
                multiCameraAdapter = MultiCameraAdapter(fragment.context, firstFrameList)
                it.adapter = multiCameraAdapter
                // Tapping a thumbnail opens a popup anchored on it; tapping the popup's root
                // retakes the clip at that position.
                multiCameraAdapter?.setOnItemClickListener { adapter, view, position ->
                    val popupWindow = RecordPopWindow(it.context, view!!)
                    popupWindow.clickListener = object : RecordPopWindow.ClickListener {
                        override fun onRootClick() {
                            requestPermissionsThenRecord(position)
                        }
                    }
                }
            }
            // Hidden until a record exists; the check below or onActivityResult reveals it.
            multiCameraLayout?.visibility = View.GONE
        }

        // Show the clip list when recorded data already exists
        inputBean.selectData?.let {
            // A null camera list defaults to 1 here, so it never counts as multi-camera.
            if (it is EffectRecordData && (inputBean.multiCameraInfo?.size ?: 1) > 1) {
                multiCameraLayout?.visibility = View.VISIBLE
                titleView?.visibility = View.GONE
                chooseView?.visibility = View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Only serialNo with RESULT_OK is processed; every other request code or result returns
        // false.
        if (requestCode != serialNo && requestCode != secondSerial) return false
        if (requestCode == serialNo && resultCode == Activity.RESULT_OK) {
            // The record comes back as a Serializable extra under "recode_data".
            var pre = data?.extras?.getSerializable("recode_data") as EffectRecordData
            // A retaken clip replaces its slot in the existing record
            if (pre.replaceIndex != -1) {
                (inputBean.selectData as EffectRecordData).let { current ->
                    val replaceIndex = pre.replaceIndex
                    // Each parallel list is overwritten only where the current record already has
                    // that slot; durations take the new record's first entry, the others its last.
                    // For example, current videoList [a, b, c], replaceIndex 1 and returned [x]
                    // give [a, x, c].
                    if (current.durationList?.getOrNull(replaceIndex) != null) {
                        current.durationList?.set(replaceIndex, pre.durationList?.firstOrNull() ?: 0f)
                    }
                    if (current.shadowList?.getOrNull(replaceIndex) != null) {
                        current.shadowList?.set(replaceIndex, pre.shadowList?.lastOrNull() ?: "")
                    }
                    if (current.videoList?.getOrNull(replaceIndex) != null) {
                        current.videoList?.set(replaceIndex, pre.videoList?.lastOrNull() ?: "")
                    }
                    if (current.firstFrameList?.getOrNull(replaceIndex) != null) {
                        current.firstFrameList?.set(replaceIndex, pre.firstFrameList?.lastOrNull()
                                ?: "")
                    }
                    // From here on the merged full record stands in for the single-clip result.
                    pre = current
                }

            }

            // The local lists mirror the record so handleInput validates the new paths.
            videoList.clear()
            pre.videoList?.let {
                videoList.addAll(it)
            }

            // Refilled in place so the adapter, built on this list, shows the new thumbnails after
            // the refresh.
            firstFrameList.clear()
            pre.firstFrameList?.let {
                firstFrameList.addAll(it)
            }
            // Multi-camera mode: show the clip list
            if (multiCameraAdapter != null) {
                titleView?.visibility = View.GONE
                chooseView?.visibility = View.GONE
                multiCameraLayout?.visibility = View.VISIBLE
                multiCameraAdapter?.notifyDataSetChanged()

                // The replace tip shows only until the preference flag is set, which happens right
                // after its first showing.
                if (!PrefUtils.getBoolean("share_pre_video_replace_tips", false) && multiCameraLayout != null) {
                    val tipsPopupWindow = TipsPopupWindow(fragment.requireContext())
                    tipsPopupWindow.show(multiCameraLayout!!, appContext.getString(R.string.video_editor_shooting_photo_replace_tips))
                    PrefUtils.putBoolean("share_pre_video_replace_tips", true)
                }
            } else {
                // Single camera: the thumbnail shows the first frame of the returned record.
                chooseView?.let { view ->
                    Glide.with(fragment).load(pre.firstFrameList?.getOrNull(0)).centerCrop().into(view)
                }
            }
            applyRecord(pre)
            onRelease()
            return true
        } else {
            return false
        }
    }


    /** Keeps the record as the input's value and hands it to the handlers. */
    private fun applyRecord(record: EffectRecordData) {
        inputBean.selectData = record
        dispatchInputChangeEvent()
    }

    /**
     * Nested rather than inner, so it holds the component explicitly to reach its private
     * launchRecord and its fragment.
     */
    class PermissionRequestCallback(private val requestedPermissions: Array<String>,private val component: InputOpenCameraComponent,private val index:Int):VePermissionUtils.PermissionCallback {
        override fun onFullGranted(permissions: MutableList<String>?) {
            // Recording starts only when the granted list is as long as the requested one, four
            // here; a null list counts as zero and shows the denial dialog.
            if (requestedPermissions.size == (permissions?.size ?: 0)) {
                component.launchRecord(index)
            } else {
                PermissionDeniedDialog(component.fragment).show()
            }
        }

        override fun onDenied(notGranted: MutableList<String>?, denied: MutableList<String>?) {
            // The dialog shows when denied is null or non-empty; only an empty denied list stays
            // silent.
            if (denied?.isEmpty() != true) {
                PermissionDeniedDialog(component.fragment).show()
            }
        }
    }

    /**
     * Binds thumbnail paths to image cells, one cell per camera slot.
     */
    class MultiCameraAdapter(val context: Context?, data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.video_editor_item_multi_camera, data) {
        override fun convert(helper: BaseViewHolder, item: String?) {
            val view = helper.getView<ImageView>(R.id.img_multi_camera)
            val path = item

            view?.let {
                // Empty slots, not yet recorded, start no load; a missing context also skips it.
                if (!path.equals("") && context != null) {
                    Glide.with(it)
                            .load(path)
                            .placeholder(R.drawable.video_editor_bg_open_camera)
                            .error(R.drawable.video_editor_bg_open_camera)
                            .into(it)
                }
            }
        }

    }
}
