/*
 * Loads the effect categories off the main thread and publishes them through LiveData, and keeps
 * at most one selected effect per type key in memory. loadEffectCategory runs the fetch on the IO
 * dispatcher, then posts the result for observers. The save, remove and get calls share one map
 * and are keyed by the same type string.
 */
package com.ai.material.pro.ui.panel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.proServerAPI
import com.ai.material.pro.ui.panel.repo.FetchResult
import com.ai.material.pro.ui.panel.repo.IProEditorServerApi
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProEffectMainViewModel(application: Application) : AndroidViewModel(application) {

    //Effect支持的分类
    internal val effectCategoryRsp: MutableLiveData<FetchResult<List<EffectCategory>>> =
        MutableLiveData()

    /**
     * Resolved once when the view model is created; if it is null, loadEffectCategory never posts
     * anything.
     */
    private var serverAPI: IProEditorServerApi? =
        ServiceLocator.getInstance().proServerAPI


    //单个选择的Action
    private val singleActionMap = HashMap<String, EffectWrapper?>()


    /**
     * Returns null when nothing was saved for the type or it was removed.
     */
    fun getSingleActionEffectByType(type: String): EffectWrapper? {
        return singleActionMap[type]
    }

    fun loadEffectCategory() {
        viewModelScope.launch {
            val data = withContext(Dispatchers.IO) {
                return@withContext serverAPI?.fetchAllEffectCategory()
            }
            // A null result leaves effectCategoryRsp unchanged, so observers get no update at all.
            data?.let {
                effectCategoryRsp.postValue(it)
            }
        }
    }

    fun removeSingleActionEffectItem(type: String) {
        singleActionMap.remove(type)
    }


    /**
     * Saving again under the same type replaces the earlier effect.
     */
    fun saveSingleActionEffectItem(type: String, effectItem: EffectWrapper) {
        singleActionMap[type] = effectItem
    }
}
