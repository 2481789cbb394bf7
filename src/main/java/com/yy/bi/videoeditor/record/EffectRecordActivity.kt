/*
 * Hosts the effect recording fragment full-screen and keeps recording progress in an
 * EffectRecordModel across camera shots, restarts and the caller's result. Callers launch it for a
 * result with an InputBean and optional earlier EffectRecordData, which onCreate loads into the
 * model, with saved state taking precedence. The activity then asks for permissions and adds the
 * fragment only once they are granted. Each finished capture advances the model's camera index
 * until every multiCameraInfo entry has been shot, then returns the model's EffectRecordData with
 * RESULT_OK.
 */
package com.yy.bi.videoeditor.record

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.gyf.barlibrary.BarHide
import com.gyf.barlibrary.ImmersionBar
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.util.PermissionDeniedDialog
import com.yy.bi.videoeditor.util.VePermissionUtils

/**
 * Description: 特效录制容器
 */
class EffectRecordActivity : FragmentActivity(), EffectRecordFragment.SnapshotListener {

    /**
     * Rebuilt on every onResume, so onDestroy only destroys the instance from the latest call.
     */
    private lateinit var immersionBar: ImmersionBar
    private lateinit var mViewModel: EffectRecordModel
    /**
     * Set in addFragment and null until permissions are granted, so back and pause handling must
     * tolerate null.
     */
    private var fragment: EffectRecordFragment? = null

    companion object {
        @JvmStatic
        fun start(
            activity: Activity,
            requestCode: Int,
            inputBean: InputBean,
            sourceFrom: String?
        ) {
            val intent = Intent(activity, EffectRecordActivity::class.java)
            intent.putExtra("input_bean", inputBean)
            intent.putExtra("request_code", requestCode)
            intent.putExtra("source_from", sourceFrom)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun startFromFragment(
            fragment: Fragment?,
            requestCode: Int,
            inputResourcePath: String?,
            inputBean: InputBean?,
            recordData: EffectRecordData?,
            sourceFrom: String?
        ) {
            // Does nothing if the fragment is null or has no context; earlier record data is
            // passed so recording can continue from it.
            fragment?.let {
                if (it.context == null) {
                    return
                }
                val intent = Intent(it.context, EffectRecordActivity::class.java)
                intent.putExtra("input_bean", inputBean)
                intent.putExtra("input_resource_path", inputResourcePath)
                intent.putExtra("request_code", requestCode)
                intent.putExtra("recode_data", recordData)
                intent.putExtra("source_from", sourceFrom)
                it.startActivityForResult(intent, requestCode)
            }
        }
    }

    override fun onCaptureFinished(total: Int, bitmapFile: String?) {
        // With three camera entries, finishing index 0 or 1 resets the state to NONE and moves to
        // the next camera, while finishing index 2 returns the result; a missing camera list
        // counts as zero and returns at once.
        val nextIndex = mViewModel.index + 1
        val cameraCount = mViewModel.inputBean?.multiCameraInfo?.size ?: 0
        if (nextIndex < cameraCount) {
            mViewModel.state.value = RecordState.NONE
            mViewModel.index++
        } else {
            val intent = Intent()
            intent.putExtra("recode_data", mViewModel.buildEffectRecordData())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onBackPressed() {
        // A fragment that answers false consumes the back press; a null fragment gives null, which
        // is not false, so the activity finishes.
        if (fragment?.onBackPressed() == false) {
            return
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_editor_effect_record_activity)
        initImmersionBar()
        initData(savedInstanceState)
        // Must follow initData: requestPermissions reads mViewModel, a lateinit field that is set
        // there.
        requestPermissions()
    }

    override fun onDestroy() {
        super.onDestroy()
        immersionBar.destroy()
    }

    override fun onPause() {
        super.onPause()
        // Once the activity is finishing, the fragment's onDestroy is called here, before the
        // activity reaches its own onDestroy.
        if (isFinishing) {
            fragment?.onDestroy()
        }
    }

    override fun onResume() {
        super.onResume()
        initImmersionBar()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key as the launch extra; initData reads the saved bundle after the intent,
        // so the saved snapshot wins on restore.
        outState.putSerializable("recode_data", mViewModel.buildEffectRecordData())
    }

    /**
     * 申请权限
     */
    private fun requestPermissions() {
        val info = mViewModel.currentCameraInfo
        // Without camera info the shot is treated as video, so the audio recording permission is
        // also requested.
        val takeVideo = info?.isTakeVideo ?: true

        VePermissionUtils
            .permission(
                true, *if (takeVideo) {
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
            )
            .callback(object : VePermissionUtils.PermissionCallback {
                override fun onGranted(granted: MutableList<String>?) {
                    addFragment()
                }

                override fun onDenied(
                    deniedForever: MutableList<String>?,
                    denied: MutableList<String>?
                ) {
                    // Closes when denied is null or non-empty; an empty denied list leaves the
                    // activity open with no fragment added.
                    if (denied == null || denied.isNotEmpty()) {
                        PermissionDeniedDialog(this@EffectRecordActivity).show()
                        finish()
                    }
                }

            })
            .request()
    }

    /**
     * 添加特效录制Fragment到容器
     */
    private fun addFragment() {
        val targetFragment = EffectRecordFragment().apply {
            // Stores the fragment in the activity field so back presses and onPause reach it; a
            // missing source_from becomes an empty string.
            fragment = this
            setCurrentEffect(intent.getStringExtra("source_from") ?: "")
            setSnapshotListener(this@EffectRecordActivity)
        }
        // The grant callback can come after state is saved; commitAllowingStateLoss commits then
        // instead of throwing.
        supportFragmentManager.beginTransaction()
            .replace(R.id.effect_record_container, targetFragment).commitAllowingStateLoss()
    }

    /**
     * 初始沉浸式
     */
    private fun initImmersionBar() {
        immersionBar = ImmersionBar.with(this)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .transparentBar()
        immersionBar.init()
    }

    /**
     * 初始化数据
     */
    fun initData(savedInstanceState: Bundle?) {
        // The model is scoped to this activity and is read later by onCaptureFinished,
        // onSaveInstanceState and requestPermissions.
        mViewModel = ViewModelProvider(this).get(EffectRecordModel::class.java)
        val intent = this.intent

        val inputBean = intent.getSerializableExtra("input_bean")
        if (inputBean is InputBean) {
            mViewModel.inputBean = inputBean
        }
        mViewModel.inputResourcePath = intent.getStringExtra("input_resource_path")

        val recodeObj = intent.getSerializableExtra("recode_data")
        (recodeObj as? EffectRecordData).let {
            // Without earlier record data, every model list is reset to empty, the index to 0,
            // replaceIndex to -1 and the state to NONE; otherwise each field is copied from the
            // data.
            if (it == null) {
                mViewModel.state.value = RecordState.NONE
                mViewModel.videoList.value = ArrayList()
                mViewModel.durationList.value = ArrayList()
                mViewModel.index = 0
                mViewModel.shadowList.value = ArrayList()
                mViewModel.replaceIndex = -1
                mViewModel.firstFrameList.value = ArrayList()
            } else {
                mViewModel.state.value = RecordState.fromValue(it.state)
                mViewModel.videoList.value = it.videoList
                mViewModel.durationList.value = it.durationList?.toMutableList() as ArrayList<Float>
                mViewModel.index = it.index
                mViewModel.shadowList.value = it.shadowList
                mViewModel.replaceIndex = it.replaceIndex
                mViewModel.firstFrameList.value = it.firstFrameList
            }
        }

        // Runs after the intent branch, so after a restart the saved snapshot replaces whatever
        // the intent supplied.
        savedInstanceState?.run {
            val recodeData = savedInstanceState.getSerializable("recode_data") as EffectRecordData
            mViewModel.state.value = RecordState.fromValue(recodeData.state)
            mViewModel.videoList.value = recodeData.videoList
            mViewModel.durationList.value = recodeData.durationList?.toMutableList() as ArrayList<Float>
            mViewModel.index = recodeData.index
            mViewModel.shadowList.value = recodeData.shadowList
            mViewModel.replaceIndex = recodeData.replaceIndex
            mViewModel.firstFrameList.value = recodeData.firstFrameList
        }
    }
}
