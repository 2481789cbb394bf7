/*
 * A Parcelable category record with an id, a name and an icon URL. The parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, so the two must always change
 * together.
 */
package com.bi.musicstore.music

import android.os.Parcel
import android.os.Parcelable

class MusicCategory(@JvmField var id: Int = 0, @JvmField var name: String? = null, @JvmField var iconUrl: String? = null) : Parcelable {

    /**
     * Starts from the defaults (0, null, null) and then overwrites each field from the parcel.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        iconUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(iconUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MusicCategory> {
        override fun createFromParcel(parcel: Parcel): MusicCategory {
            return MusicCategory(parcel)
        }

        override fun newArray(size: Int): Array<MusicCategory?> {
            return arrayOfNulls(size)
        }
    }

}
