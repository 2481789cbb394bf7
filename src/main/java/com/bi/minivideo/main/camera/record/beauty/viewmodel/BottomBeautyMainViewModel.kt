/*
 * Holds the bottom beauty panel's UI state: a selected effect item, four integer intensity
 * LiveData values that start unset, and an observable tab index that starts at 1. Tab clicks
 * switch the index through data binding, and selectLocalEffectItem unchecks the previous selection
 * before checking and publishing the new item.
 */
package com.bi.minivideo.main.camera.record.beauty.viewmodel

import android.view.View
import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem

class BottomBeautyMainViewModel : ViewModel() {

    val selectedLocalEffectItem: MutableLiveData<LocalEffectItem> by lazy {
        MutableLiveData<LocalEffectItem>()
    }

    val beautyIntensity: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }

    val thinFaceIntensity: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }

    val bigEyeIntensity: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }

    val filterIntensity: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }

    // tab category: 1 = filter tab, 2 = beauty tab
    val tabCategory: ObservableInt by lazy {
        ObservableInt(1)
    }

    fun onBeautyTabClick(view: View) {
        if (tabCategory.get() != 2) {
            tabCategory.set(2)
        }
    }

    fun onFilterTabClick(view: View) {
        if (tabCategory.get() != 1) {
            tabCategory.set(1)
        }
    }

    /**
     * Selects the given local effect item and unchecks the previously selected one.
     */
    fun selectLocalEffectItem(item: LocalEffectItem?) {

        if (item == null) return

        // Reselecting the current item while it is still checked does nothing, so observers are
        // not notified again.
        if (item == selectedLocalEffectItem.value && item.isChecked.get()) {
            return
        }

        val oldValue = selectedLocalEffectItem.value
        // The old item is unchecked first; if it is the same object as item, it is unchecked here
        // and checked again just below.
        if (oldValue != null && oldValue.isChecked?.get() == true) {
            selectedLocalEffectItem.value?.isChecked?.set(false)
        }

        if (!item.isChecked.get()) {
            item.isChecked.set(true)
        }

        // The value is published last, so observers receive an item that is already checked.
        selectedLocalEffectItem.value = item

    }

}
