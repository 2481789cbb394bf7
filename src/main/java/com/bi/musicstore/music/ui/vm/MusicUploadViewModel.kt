/*
 * Uploads a local music file and then registers it remotely, reporting every stage on
 * postLoadStatus. uploadMusic posts a start status and hands the file path to the repository with
 * a listener. Progress callbacks post loading values, success passes the returned url to
 * postMusic, and failure posts an error. Cancellation is a flag that the upload polls through
 * isCancel, set by cancelPost or onCleared.
 */
package com.bi.musicstore.music.ui.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.bi.musicstore.music.MSUploadListener
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.ui.repo.MusicStoreRepository
import com.bi.musicstore.music.utils.MSLoadStatus

import kotlinx.coroutines.launch

class MusicUploadViewModel(application: Application) : MSBaseViewModel(application) {

    private val mRepository : MusicStoreRepository = MusicStoreRepository()

    val postLoadStatus = MutableLiveData<MSLoadStatus<Any>>()

    /**
     * Polled by the upload through the listener's isCancel.
     */
    private var shouldCancelled : Boolean = false;

    private fun postMusic(item: MusicItem, uploadUrl :String) {
        viewModelScope.launch {
            val result = mRepository.postMusic(item, uploadUrl)
            val data = result?.data
            val code = result?.code ?: -49
            // Success needs both a non-negative code and non-null data; a null result gives code
            // -49 and the error "Unknown Error(-49)".
            if (code >= 0 && data != null) {
                postLoadStatus.postValue(MSLoadStatus.success())
            } else {
                val errMsg = result?.msg ?: "Unknown Error"
                postLoadStatus.postValue(MSLoadStatus.error("${errMsg}(${code})"))
            }
        }
    }

    fun cancelPost() {
        shouldCancelled = true
    }

    public override fun onCleared() {
        super.onCleared()
        shouldCancelled = true
    }

    fun uploadMusic(item: MusicItem) {
        // Skip if an upload is already in progress
        if (postLoadStatus.value?.status == 1) {
            return
        }
        postLoadStatus.postValue(MSLoadStatus.start())
        // musicPath must be non-null here, since the !! throws otherwise.
        mRepository.uploadFile(item.musicPath!!, object : MSUploadListener {
            override fun onSuccess(filepath: String, url: String) {
                postMusic(item, url)
            }

            override fun onProgress(progress: Float) {
                postLoadStatus.postValue(MSLoadStatus.loading(progress))
            }

            override fun onFailed(id: Int, e1: String?, e2: Throwable?) {
                e2?.printStackTrace()
                // For id 7 the message reads "Failed to upload file.7".
                postLoadStatus.postValue(MSLoadStatus.error("Failed to upload file.${id}"))
            }

            override fun isCancel(): Boolean {
                return shouldCancelled
            }
        })
    }
}
