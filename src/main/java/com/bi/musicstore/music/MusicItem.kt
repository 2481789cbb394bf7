/*
 * Describes one track in the music store. Gson fills its remote metadata from JSON. Beside it sit
 * local file paths, the clip start position, and runtime download, preparation and play state.
 * writeToParcel and the parcel constructor handle the same 21 values in the same order.
 * prepareState, state and playState are not parceled, so a copy read back from a parcel starts at
 * NORMAL.
 */
package com.bi.musicstore.music

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class MusicItem : Parcelable {
    @SerializedName("id")
    @JvmField
    var id = 0L

    @SerializedName("musicSize")
    @JvmField
    var musicSize = 0 //音乐文件大小

    @SerializedName(value = "name")
    @JvmField
    var name: String? = ""

    @SerializedName(value = "singer")
    @JvmField
    var singer: String? = ""

    @SerializedName("musicDuration")
    @JvmField
    var musicDuration: Long = 0 //音乐时长

    @SerializedName(value = "musicUrl")
    @JvmField
    var musicUrl: String? = ""

    @SerializedName(value = "musicMd5")
    @JvmField
    var musicMd5: String? = ""

    @SerializedName(value = "imgUrl")
    @JvmField
    var imgUrl: String? = ""

    /**
     * Gson reads either "spectrum" or "beatConfigUrl" from JSON into this field, and writes it as
     * "spectrum".
     */
    @SerializedName(value = "spectrum", alternate = ["beatConfigUrl"])
    @JvmField
    var beatConfigUrl: String? = null

    @SerializedName(value = "spectrumMd5", alternate = ["beatConfigMd5"])
    @JvmField
    var beatConfigMd5: String? = null

    @SerializedName(value = "lyricUrl")
    @JvmField
    var lyricUrl: String? = ""


    //音乐文件的本地路径
    @SerializedName(value = "musicPath")
    @JvmField
    var musicPath: String? = ""

    @SerializedName(value = "beatConfigPath")
    @JvmField
    var beatConfigPath: String? = ""

    /**
     * Not part of the parcel. A copy made through the parcel constructor gets NORMAL from this
     * initializer.
     */
    @JvmField
    var prepareState: MusicStoreAPI.PreparedState = MusicStoreAPI.PreparedState.NORMAL


    //用来标识 这首音乐 是否是 本地的音乐
    @SerializedName(value = "isLocalMusic")
    @JvmField
    var isLocalMusic: Int = 0


    //来源
    @SerializedName("source")
    var source = 0

    @SerializedName("authorName")
    @JvmField
    var authorName: String? = null


    //用来存储截取的音频
    @SerializedName("musicClipPath")
    @JvmField
    var musicClipPath: String? = null


    //   用来保存音乐的下载状态
    @JvmField
    var state: MusicStoreAPI.DownLoadState = MusicStoreAPI.DownLoadState.NORMAL

    //用来标识音乐的播放状态
    @JvmField
    var playState: MusicStoreAPI.PlayState = MusicStoreAPI.PlayState.NORMAL

    //用来记录此首音乐是否是见删除的
    @JvmField
    var isDeleted = false

    //用来保存此音乐被用户截取的时候的开始剪辑的位置
    @JvmField
    var mStartClipTime = 0

    //是否需要发布音乐信息
    @JvmField
    var needToPublishMusicInfo: Boolean = true

    //    下载完成后才可以自动播放
    fun canAutoPlay(): Boolean {
        // Only FINISH allows auto play. Every other download state returns false.
        return state == MusicStoreAPI.DownLoadState.FINISH
    }




    constructor() {}

    /**
     * The read order must mirror writeToParcel field for field. A mismatch shifts every later
     * value, for example reading musicSize's int as part of musicUrl.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        name = parcel.readString()
        singer = parcel.readString()
        musicUrl = parcel.readString()
        musicSize = parcel.readInt()
        musicMd5 = parcel.readString()
        imgUrl = parcel.readString()
        musicDuration = parcel.readLong()
        beatConfigUrl = parcel.readString()
        beatConfigMd5 = parcel.readString()
        lyricUrl = parcel.readString()
        // musicProgress is declared at the bottom of the class but travels between lyricUrl and
        // musicPath in the parcel.
        musicProgress = parcel.readInt()
        musicPath = parcel.readString()
        beatConfigPath = parcel.readString()
        isLocalMusic = parcel.readInt()
        source = parcel.readInt()
        authorName = parcel.readString()
        musicClipPath = parcel.readString()
        // Booleans travel as one byte each, with 1 for true and 0 for false.
        isDeleted = parcel.readByte() != 0.toByte()
        needToPublishMusicInfo = parcel.readByte() != 0.toByte()
        mStartClipTime = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(singer)
        parcel.writeString(musicUrl)
        parcel.writeInt(musicSize)
        parcel.writeString(musicMd5)
        parcel.writeString(imgUrl)
        parcel.writeLong(musicDuration)
        parcel.writeString(beatConfigUrl)
        parcel.writeString(beatConfigMd5)
        parcel.writeString(lyricUrl)
        parcel.writeInt(musicProgress)
        parcel.writeString(musicPath)
        parcel.writeString(beatConfigPath)
        parcel.writeInt(isLocalMusic)
        parcel.writeInt(source)
        parcel.writeString(authorName)
        parcel.writeString(musicClipPath)
        // Written as 1 or 0, matching the non-zero test in the parcel constructor.
        parcel.writeByte(if (isDeleted) 1 else 0)
        parcel.writeByte(if (needToPublishMusicInfo) 1 else 0)
        parcel.writeInt(mStartClipTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two items are equal when their ids match, or when both name and singer are non-empty and
     * identical. Example: id 1 "A"/"B" equals id 2 "A"/"B", and id 5 "X"/"" equals id 5 "Y"/"Z".
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val data = other as MusicItem
        if ((!TextUtils.isEmpty(this.name)
                    && this.name == data.name
                    && !TextUtils.isEmpty(this.singer)
                    && this.singer == data.singer)
                || this.id == data.id) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // Equal items may share only the id, or only name and singer, so no field can be folded
        // into the hash; every item returns the same value.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MusicItem> {
        override fun createFromParcel(parcel: Parcel): MusicItem {
            return MusicItem(parcel)
        }

        override fun newArray(size: Int): Array<MusicItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Download progress. It is parceled, but it is not one of the state enums.
     */
    @SerializedName(value = "musicProgress")
    @JvmField
    var musicProgress: Int = 0    //下载进度
}
