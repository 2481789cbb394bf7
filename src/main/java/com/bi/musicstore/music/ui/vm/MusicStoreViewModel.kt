/*
 * Fetches music categories, category music lists and search results from the remote repository,
 * each on viewModelScope. Every fetch method builds a fresh LiveData, returns it at once and posts
 * one value when its coroutine finishes, so callers must observe the object they get back. Music
 * list results are wrapped in an MSLoadStatus success or error. The instance is registered with
 * Sly from construction until onCleared.
 */
package com.bi.musicstore.music.ui.vm

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.ui.repo.MusicStoreRepository
import com.bi.musicstore.music.utils.MSLoadStatus

import kotlinx.coroutines.launch

import tv.athena.core.sly.Sly

class MusicStoreViewModel(app: Application) : MSBaseViewModel(app) {

    private val mRepository: MusicStoreRepository = MusicStoreRepository()

    init {
        Sly.subscribe(this)
    }

    fun fetchCategory(): LiveData<List<MusicCategory>> {
        val liveData = MutableLiveData<List<MusicCategory>>()
        viewModelScope.launch {
            val result = mRepository.fetchCategory()
            val data = result?.data
            // A null result maps to -1, so a failed category fetch posts nothing and observers
            // receive no value.
            val code = result?.code ?: -1
            if (code >= 0 && data != null) {
                liveData.postValue(data)
            }
        }
        return liveData
    }

    fun fetchMusicList(categoryId: Int, nextCursor: Long?): LiveData<MSLoadStatus<MusicListData>> {
        val liveData = MutableLiveData<MSLoadStatus<MusicListData>>()
        viewModelScope.launch {
            val result = mRepository.fetchMusicList(categoryId, nextCursor)
            val data = result?.data
            // A null result falls back to -49, which then appears in the error text, for example
            // "Unknown Error(-49)".
            val code = result?.code ?: -49
            if (code >= 0 && data != null) {
                liveData.postValue(MSLoadStatus.success(
                    MusicListData(data.dataList, categoryId, data.nextCursor, data.isEnd)
                ))
            } else {
                val errMsg = result?.msg ?: "Unknown Error"
                // The error still carries a MusicListData built from only the categoryId, so
                // observers can tell which category failed.
                liveData.postValue(MSLoadStatus.error("${errMsg}(${code})",
                    MusicListData(categoryId = categoryId)))
            }
        }
        return liveData
    }

    fun searchMusicList(
        searchKeyword: String,
        nextCursor: Long?
    ): LiveData<MSLoadStatus<MusicListData>> {
        val liveData = MutableLiveData<MSLoadStatus<MusicListData>>()
        viewModelScope.launch {
            val result = mRepository.searchMusic(searchKeyword, nextCursor)
            val data = result?.data
            val code = result?.code ?: -49
            if (code >= 0 && data != null) {
                liveData.postValue(MSLoadStatus.success(
                    MusicListData(data.dataList, -99,
                        data.nextCursor, data.isEnd)
                ))
            } else {
                val errMsg = result?.msg ?: "Unknown Error"
                liveData.postValue(MSLoadStatus.error("${errMsg}(${code})",
                    MusicListData(categoryId = -99)))
            }
        }
        return liveData
    }

    override fun onCleared() {
        super.onCleared()
        // Pairs with the subscribe call in init, so Sly drops this instance once it is cleared.
        Sly.unSubscribe(this)
    }
}
