package com.ai.fly.video

import android.util.Pair
import io.reactivex.Observable

/** The status videos the app keeps on the device (local moments, iType -1), looked up by their moment id. */
interface StatusVideoService {
    /** Saves status video [momId] to the gallery; gives whether it did and the saved copy's path. */
    fun download(momId: Long): Observable<Pair<Boolean, String>>

    /** Deletes status video [momId]; gives true once it is gone. */
    fun delete(momId: Long): Observable<Boolean>

    /** Marks status video [momId] as seen. */
    fun clearNewFlag(momId: Long): Observable<Boolean>
}
