/*
 * Holds the keyword search screen's server data and the user's local search history. Hot words and
 * paged search results are fetched through the service obtained from Axis, and newCall's callback
 * writes each ApiResponse into the matching LiveData for observers. The history is stored in
 * CacheHelper as one JSON array string, most recent first, and capped at 30 entries. Each add or
 * remove reloads that list, edits it and writes it back, so no copy is kept in memory between
 * calls.
 */
package com.ai.fly.material.home.search

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.material.home.MaterialHomeService
import com.ai.fly.material.home.MaterialHomeServiceImpl
import com.ai.fly.material.home.R
import com.ai.fly.material.home.bean.GetSearchHotWordsRsp
import com.ai.fly.material.home.bean.SearchMaterialRsp
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseViewModel
import g7.CacheHelper
import response.NotificationResponse
import org.json.JSONArray
import tv.athena.core.axis.Axis

class MaterialSearchViewModel : BaseViewModel() {

    private val searchResults = MutableLiveData<ApiResponse<RestResponse<SearchMaterialRsp>>>()
    fun getSearchResultsLiveData(): MutableLiveData<ApiResponse<RestResponse<SearchMaterialRsp>>> {
        return searchResults
    }

    private val hotWords = MutableLiveData<ApiResponse<NotificationResponse<GetSearchHotWordsRsp>>>()
    fun getHotWordsLiveData(): MutableLiveData<ApiResponse<NotificationResponse<GetSearchHotWordsRsp>>> {
        return hotWords
    }

    fun requestHotWords() {
        val service = Axis.getService(MaterialHomeService::class.java) as MaterialHomeServiceImpl
        newCall(service.searchHotWords) { apiResponse -> hotWords.value = apiResponse }
    }

    /**
     * The page size is fixed at 10 and pageNum is passed through unchanged, so the caller tracks
     * which page it is on.
     */
    fun searchMaterials(keyword: String, pageNum: Int) {
        val service = Axis.getService(MaterialHomeService::class.java) as MaterialHomeServiceImpl
        newCall(service.searchMaterial(keyword, pageNum, 10)) { apiResponse ->
            searchResults.value = apiResponse
        }
    }

    /**
     * add history keywords
     */
    fun addHistoryKeyword(context: Context, keyword: String?) {
        // A null or empty keyword leaves the stored history untouched.
        if (keyword != null && keyword.isNotEmpty()) {
            val history = getHistory(context)
            var i = 0
            // Only the first equal entry is dropped. The break right after removeAt is needed
            // because continuing this ArrayList iteration after a removal would throw.
            for (item in history) {
                if (item == keyword) {
                    history.removeAt(i)
                    break
                }
                i++
            }
            // The keyword moves to the front. For example, [a, b, c] plus b gives [b, a, c].
            history.add(0, keyword)
            saveHistory(context, history)
        }
    }


    fun removeHistoryKeyword(context: Context, keyword: String?) {
        if (keyword != null && keyword.isNotEmpty()) {
            val history = getHistory(context)
            var i = 0
            for (item in history) {
                if (item == keyword) {
                    history.removeAt(i)
                    break
                }
                i++
            }
            saveHistory(context, history)
        }

    }

    fun clearHistory(context: Context) {
        saveHistory(context, ArrayList())
    }

    private fun saveHistory(context: Context, history: ArrayList<String>?) {
        if (history != null) {
            // Only the first 30 entries are written. Adding a new keyword to a full list of 30
            // pushes the oldest, last entry out.
            val max = 30// save max 30 history of search
            val array = JSONArray()
            var i = 0
            for (item in history) {
                if (i < max) {
                    i++
                    array.put(item)
                }
            }
            CacheHelper.getInstance(context).putString(R.string.db_search_history, array.toString())
        }
    }

    fun getHistory(context: Context): ArrayList<String> {
        val text = CacheHelper.getInstance(context).getString(R.string.db_search_history)
        val history = ArrayList<String>()
        // A missing value yields an empty list. A parse error is caught, so the caller gets
        // whatever entries were read before the failure.
        if (text != null) {
            try {
                val array = JSONArray(text)
                val len = array.length()
                for (i in 0 until len) {
                    val item = array[i] as String//的取出来的是String类型
                    history.add(item)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return history
    }

}
