/*
 * Queries local music within a duration range through the repository on viewModelScope and
 * publishes the list on a LiveData that the screen observes.
 */
package com.bi.musicstore.music.ui.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.ui.repo.MusicLocalRepository

import kotlinx.coroutines.launch

class MusicLocalViewModel(appContext: Application) : MSBaseViewModel(appContext) {

    private val mRepository = MusicLocalRepository(appContext)

    val localMusicListLiveData = MutableLiveData<List<MusicItem>>()

    fun loadLocalMusic(minDurationMs: Long, maxDurationMs: Long) {
        viewModelScope.launch {
            val list = mRepository.queryLocalMusic(minDurationMs, maxDurationMs)
            // postValue delivers the list on the main thread, and each finished query replaces the
            // previously posted list.
            localMusicListLiveData.postValue(list)
        }
    }
}
