package com.dralavo.templatemaker

import android.app.Activity
import androidx.annotation.Keep
import com.ai.fly.base.wup.VF.CompositeMomReq
import com.ai.fly.base.wup.VF.FavorMomentListRsp
import com.dralavo.net.wup.converter.WupResult
import io.reactivex.Observable

/**
 * The template maker: making a video on a background of one's choice.
 */
@Keep
interface MaterialComponentService {

    /** Opens the list of backgrounds by category. */
    fun launchTmpBgCategoryActivity(activity: Activity)

    /** A page of the videos made on a background (WUP mvui getCompositeMom). */
    fun getCompositeMom(req: CompositeMomReq): Observable<WupResult<FavorMomentListRsp>>
}
