/*
 * Holds text categories and lazily created per-category text item lists, and cancels its manager's
 * pending calls when cleared.
 */
package com.dralavo.davinci.editor.module

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dralavo.davinci.editor.module.bean.CategoryItem
import com.dralavo.davinci.editor.module.bean.TextItem

class TextViewModel(context: Application) : AndroidViewModel(context) {

    /**
     * Internal so that TextCategoryCallback can post the fetched text categories here.
     */
    internal val categories = MutableLiveData<ArrayList<CategoryItem>>()

    private val textDataMap = HashMap<String, MutableLiveData<ArrayList<TextItem>>>()

    private val callManager = CallManager()

    /**
     * Returns the cached LiveData for the key, creating and storing an empty one on first request.
     */
    fun getTextData(categoryType: String): MutableLiveData<ArrayList<TextItem>> {
        var data = this.textDataMap[categoryType]
        if (data == null) {
            data = MutableLiveData()
            this.textDataMap[categoryType] = data
        }
        return data
    }

    override fun onCleared() {
        super.onCleared()
        callManager.cancelAll()
    }
}
