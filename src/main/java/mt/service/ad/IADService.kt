/*
 * Declares the ad operations a service offers: checking and showing ads by id, with an optional
 * activity, container and listener; destroying them; managing ad config from a string or a
 * ServerADConfig; and reading the ad id and tracking limit.
 */
package mt.service.ad

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.annotation.Keep
import vf.AdListener
import vf.AdSet

@Keep
interface IADService {
    fun canShowAD(id : Int) : Boolean
    fun showADIfCould(id : Int, context : Activity? , container : ViewGroup?, listener: AdListener?) : Boolean
    fun destroyAd(placementId : Int)
    fun addADConfig(adConfig : String )
    fun clearADConfig()
    fun addADConfig(adConfig : ServerADConfig )
    fun createAdSet(id : Int, context : Activity? , container : ViewGroup?): AdSet?
    fun initializeAds(context: Context)
    fun adid(contxt: Context): String?
    fun limitAdTrack(contxt: Context): Boolean?
    object Holder
}
