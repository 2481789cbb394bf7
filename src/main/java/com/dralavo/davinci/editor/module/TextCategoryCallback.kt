/*
 * Handles a category response for TextViewModel by posting a status into result and the text
 * category list into the view model's categories.
 */
package com.dralavo.davinci.editor.module

import androidx.lifecycle.MutableLiveData
import com.dralavo.davinci.editor.module.bean.CategoryItem
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.exception.DeException

class TextCategoryCallback : ResponseCallback<Result<CategoryResult>> {

    /**
     * Both fields must be set before either callback runs, or Kotlin throws on access.
     */
    lateinit var viewModel: TextViewModel
    lateinit var result: MutableLiveData<LoadStatus>

    override fun onError(e: DeException) {
        result.postValue(LoadStatus(LoadStatus.STATUS_FAILED, e.code, e.content))
    }

    override fun onResponse(res: Result<CategoryResult>) {
        result.postValue(LoadStatus(LoadStatus.STATUS_SUCCEED))
        viewModel.categories.postValue(res.data?.textCategory)
    }
}
