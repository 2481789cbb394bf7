/*
 * Parcelable holder for two integer counts, video and image, each starting at 10; its parcel
 * constructor and writeToParcel move no data, so an unparcelled instance always carries the
 * starting values.
 */
package com.bi.minivideo.main.camera.localvideo.multiclip

import android.os.Parcel
import android.os.Parcelable

class ChooseBean() : Parcelable {

    var video: Int = 10
    var image: Int = 10

    constructor(parcel: Parcel) : this() {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChooseBean> {
            override fun createFromParcel(parcel: Parcel): ChooseBean {
                return ChooseBean(parcel)
            }

            override fun newArray(size: Int): Array<ChooseBean?> {
                return arrayOfNulls(size)
            }
        }
    }

}
