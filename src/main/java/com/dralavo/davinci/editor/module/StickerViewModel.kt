/*
 * Backs the sticker picker by fetching sticker categories and per-category sticker pages through
 * its own CallManager. Each load returns a fresh LiveData<LoadStatus> that first gets a loading
 * status, then one success or failure status. The stickers go into a per-category list shared
 * through getStickerData, where page 1 replaces the list and later pages append to it. Pending
 * calls are cancelled when the ViewModel is cleared.
 */
package com.dralavo.davinci.editor.module

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dralavo.davinci.editor.module.bean.CategoryItem
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.dralavo.davinci.editor.module.bean.StickerResult
import com.dralavo.davinci.editor.module.exception.DeException

class StickerViewModel(context: Application) : AndroidViewModel(context) {

    private val categories = MutableLiveData<ArrayList<CategoryItem>>()

    private val stickerDataMap = HashMap<String, MutableLiveData<ArrayList<StickerItem>>>()

    private val callManager = CallManager()

    val categoryList: LiveData<ArrayList<CategoryItem>>
        get() = categories

    /**
     * Lazily creates and caches one LiveData per key so every caller shares it; its value is null
     * until a load succeeds.
     */
    fun getStickerData(categoryType: String): MutableLiveData<ArrayList<StickerItem>> {
        var data = this.stickerDataMap[categoryType]
        if (data == null) {
            data = MutableLiveData()
            this.stickerDataMap[categoryType] = data
        }
        return data
    }

    fun loadCategories(): LiveData<LoadStatus> {
        val liveData = MutableLiveData<LoadStatus>()
        liveData.postValue(LoadStatus(LoadStatus.STATUS_LOADING))
        callManager.fetchCategories(object : ResponseCallback<Result<CategoryResult>> {
            override fun onError(e: DeException) {
                liveData.postValue(LoadStatus(LoadStatus.STATUS_FAILED, e.code, e.content))
            }

            override fun onResponse(res: Result<CategoryResult>) {
                liveData.postValue(LoadStatus(LoadStatus.STATUS_SUCCEED))
                // Publishes the sticker list from the category response as it is, with no extra
                // entry added.
                categories.postValue(res.data?.stickerCategory)
            }
        })
        return liveData
    }

    fun loadStickers(categoryType: String, page: Int) : LiveData<LoadStatus> {
        val liveData = MutableLiveData<LoadStatus>()
        liveData.postValue(LoadStatus(LoadStatus.STATUS_LOADING))
        callManager.fetchStickers(categoryType, page, object : ResponseCallback<Result<StickerResult>> {
            override fun onError(e: DeException) {
                liveData.postValue(LoadStatus(LoadStatus.STATUS_FAILED, e.code, e.content))
            }

            override fun onResponse(res: Result<StickerResult>) {
                // totalPage falls back to 0 when the response carries no data.
                liveData.postValue(LoadStatus(LoadStatus.STATUS_SUCCEED, 0, null, res.data?.totalPageCount ?: 0))
                val data = getStickerData(categoryType)
                // Page 1 clears the cached list before appending; with no list yet, the response
                // list becomes the cache, and re-posting the same object notifies observers.
                if (page == 1) data.value?.clear()
                if (data.value != null) {
                    data.value?.addAll(res.data?.list ?: ArrayList())
                } else {
                    data.value = res.data?.list
                }
                data.postValue(data.value)
            }
        })
        return liveData
    }

    override fun onCleared() {
        super.onCleared()
        callManager.cancelAll()
    }
}
