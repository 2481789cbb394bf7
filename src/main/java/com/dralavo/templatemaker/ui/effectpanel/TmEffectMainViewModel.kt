/*
 * Loads the effect category list into effectCateResult and, for a chosen EffectItem, runs font and
 * effect downloads through ComponentDownloadService, then publishes the ready item on
 * selectEffectResult. The instance is the service's download listener from construction until
 * onCleared. onSuccess keeps only the tasks that match selectedEffect. A finished font download
 * calls downloadEffect again for the same item. selectEffectResult is lateinit, so it must be
 * assigned before downloadEffect or onSuccess writes to it.
 */
package com.dralavo.templatemaker.ui.effectpanel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bi.baseui.utils.ToastUtils
import com.dralavo.arch.repository.DataFrom
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.templatemaker.TemplateService
import com.ai.material.pro.bean.EffectItem
import com.ai.fly.biz.material.edit.localvideoedit.report.GetEffectCategoryRsp
import com.dralavo.templatemaker.download.ComponentDownloadService
import androidx.lifecycle.viewModelScope
import com.ai.material.pro.ui.panel.download.FontInfo
import com.ai.material.pro.ui.panel.download.FontManger
import kotlinx.coroutines.launch
import app.template.download.BaseDownloadTask
import app.template.download.DownloadListener
import app.template.download.EffectDownloadTask2
import app.template.download.FontDownloadTask
import response.NotificationResponse
import tv.athena.core.axis.Axis
import java.util.ArrayList

class TmEffectMainViewModel(application: Application?) : BaseAndroidViewModel(application),
    DownloadListener<BaseDownloadTask<*>> {

    //选中的特效
    var selectedEffect: EffectItem? = null
    //选中的结果
    lateinit var selectEffectResult: MutableLiveData<EffectItem>
    //特效列表
    val effectCateResult = MutableLiveData<GetEffectCategoryRsp>()

    private val templateService = Axis.getService(TemplateService::class.java)

    init {
        //初始化Task管理：在需要下载任务的ViewModel中加入该代码
        Axis.getService(ComponentDownloadService::class.java)?.register(this)
    }

    //处理字体结果
    private fun handleFontResult(effectItem: EffectItem, fonts: List<FontInfo>?) {
        // Only the first returned font is used. Its URL is stored on the item before the
        // FontDownloadTask is queued.
        fonts?.firstOrNull()?.fontUrl?.let {
            effectItem.fontUrl = it
            Axis.getService(ComponentDownloadService::class.java)?.startTask(
                FontDownloadTask(
                    effectItem)
            )
        } ?: {
            // With no font or URL the user sees a toast, fontStatus becomes 2 and no download
            // starts.
            ToastUtils.showToast("get Font Url failed")
            effectItem.fontStatus = 2
        }.invoke()
    }

    //处理获取特效分类结果
    private fun handleEffectCateResult(model: TmEffectMainViewModel,
                                  it: ApiResponse<out Any?>?) {
        // A null response leaves effectCateResult unchanged. In the run branch below, it again
        // means this ApiResponse, not the notification data.
        it ?: return
        val notification = it.data as NotificationResponse<*>?
        notification?.data?.let {
            model.effectCateResult.value = it as GetEffectCategoryRsp
        } ?: run {
            // With no data, an empty GetEffectCategoryRsp is posted only on an error or a network
            // result, so a cache miss alone does not clear the list.
            if (it.error != null || notification?.dataFrom == DataFrom.NET) {
                model.effectCateResult.value = GetEffectCategoryRsp()
            }
        }
    }

    //下载特效
    fun downloadEffect(effectItem: EffectItem) {
        // Status 1 republishes the item with no download, 0 is ignored, -1 and 2 start a download,
        // and any other value does nothing.
        when (effectItem.status) {
            //已完成直接返回结果，下载中不处理
            1 -> {
                this.selectedEffect = effectItem
                this.selectEffectResult.value = effectItem
                return
            }
            0 -> return
            -1,2 -> {
                // Setting status to 0 before queueing makes a repeat call return early at the 0
                // branch until the download ends.
                effectItem.status = 0
                this.selectedEffect = effectItem
                Axis.getService(ComponentDownloadService::class.java)?.startTask(EffectDownloadTask2(effectItem))
            }
        }
    }

    //拉取特效相关的字体
   fun loadFontForEffect(effectItem: EffectItem): Boolean {
        // Returns true as soon as the effect has at least one input and the lookup is launched.
        // The font arrives later through handleFontResult. With no inputs the method returns false
        // and nothing runs.
        effectItem.inputList?.firstOrNull()?.let { inputBean ->
            viewModelScope.launch {
                handleFontResult(effectItem, FontManger.getFontUrlByName(listOf(inputBean.fontName ?: ""))?.data)
            }
            return true
        }
        return false
    }

    fun fetchEffectCate() {
        newCall(templateService?.getEffectCate(true)) {
            handleEffectCateResult(this@TmEffectMainViewModel, it)
        }
    }

    //下载特效成功
    override fun onSuccess(tag: Any?, task: BaseDownloadTask<*>?) {
        //选中的特效为空，return掉
        val selectedEffect = selectedEffect ?: return
        if (task is EffectDownloadTask2) {
            // An effect task counts only if its id, URL and data all match the selected item, so
            // downloads for items chosen earlier are ignored.
            if (selectedEffect.id == task.id.toInt() && selectedEffect.videoSource == task.url && task.data == selectedEffect) {
                selectedEffect.status = 1
                selectedEffect.effectZipPath = task.path
                selectEffectResult.value = selectedEffect
            }
        } else if (task is FontDownloadTask) {
            // Font tasks are matched by reference, not by equality.
            if(task.data === selectedEffect) {
                selectedEffect.fontStatus = 1
                // Re-enters downloadEffect, which starts the effect download at status -1 or 2,
                // republishes at 1 and does nothing at 0.
                downloadEffect(selectedEffect)
            }
        }
    }

    //下载特效失败
    override fun onFailure(tag: Any?, task: BaseDownloadTask<*>?, e: Throwable?) {

    }

    //下载特效中
    override fun onLoading(tag: Any?, task: BaseDownloadTask<*>?, progress: Float) {
    }

    override fun onStart(tag: Any?, task: BaseDownloadTask<*>?) {
    }

    override fun onCleared() {
        super.onCleared()
        //反注册监听
        Axis.getService(ComponentDownloadService::class.java)?.unRegister(this)
        //取消所有任务
        Axis.getService(ComponentDownloadService::class.java)?.cancelAllTask()
    }
}
