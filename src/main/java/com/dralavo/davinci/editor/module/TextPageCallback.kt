/*
 * Turns the response for one page of text into LiveData updates. A load status goes to liveData,
 * and the page's list is added to the view model's text data under key.
 */
package com.dralavo.davinci.editor.module

import androidx.lifecycle.MutableLiveData
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.bean.TextResult
import com.dralavo.davinci.editor.module.exception.DeException

class TextPageCallback: ResponseCallback<Result<TextResult>>{
    /**
     * All three fields must be set before either callback runs, or reading a lateinit field
     * throws.
     */
    lateinit var viewModel:TextViewModel
    lateinit var key:String
    lateinit var liveData:MutableLiveData<LoadStatus>


    override fun onError(e: DeException) {
        liveData.postValue(LoadStatus(1, e.code, e.content))
    }

    override fun onResponse(res: Result<TextResult>) {
        // Status 0 means success; a missing data object or page count reports 0 total pages.
        liveData.postValue(LoadStatus(0, 0, totalPage = res.data?.totalPageCount?:0))
        val textResult = viewModel.getTextData(key)
        // The first page becomes the stored list and later pages are appended to it; the same list
        // is then posted again so observers see the growth.
        if (textResult.value==null){
            textResult.value=res.data?.list
        }else{
            textResult.value?.addAll(res.data?.list?: arrayListOf())
        }
        textResult.postValue(textResult.value)


    }
}
