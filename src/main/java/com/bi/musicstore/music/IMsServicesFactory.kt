package com.bi.musicstore.music

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.StyleRes
import androidx.fragment.app.FragmentActivity

/**
 * The services the host app gives the store (see MSServices, MusicStoreAPI.setServiceFactory). A
 * factory class needs a public no-argument constructor.
 */
interface IMsServicesFactory {
    /** Null keeps the store's own theme. */
    fun createThemeSrv(): IThemeService?

    fun createMusicSrv(): IMusicService?

    fun createBizSrv(): IBizService?

    fun createAdSrv(): IAdService?

    fun createInterstitialAdSrv(): MusicInterstitialAdService?
}

interface IThemeService {
    /** The theme of the store's screens; 0 keeps the store's own. */
    @StyleRes
    fun getThemeRes(): Int
}

/** The store's server: music categories, lists, search and the user's uploads. */
interface IMusicService {
    fun fetchCategory(): MusicResult<List<MusicCategory>>

    /** One page of category [iType]; a null [nextId] asks for the first page. */
    fun fetchMusicList(iType: Int, nextId: Long?): MusicResult<MusicListData>

    fun searchMusic(searchKeyword: String, nextId: Long?): MusicResult<MusicListData>

    /** Publishes a music whose file was uploaded to [uploadUrl]. */
    fun postMusic(musicItem: MusicItem, uploadUrl: String): MusicResult<PostData>

    fun uploadFile(filepath: String, listener: MSUploadListener)
}

/** What postMusic answers on success: nothing more than that it succeeded. */
class PostData

interface MSUploadListener {
    fun onSuccess(filepath: String, url: String)

    /** From 0 to 1. */
    fun onProgress(progress: Float)

    fun onFailed(id: Int, e1: String?, e2: Throwable?)

    /** Asked while uploading; true stops the upload without a call to onFailed. */
    fun isCancel(): Boolean
}

/** The host app's part in the store: sign-in, feedback, music from a video of the user. */
interface IBizService {
    fun clickVideoToMusic(activity: FragmentActivity, option: MSLaunchOption?)

    /** Results of the screens clickVideoToMusic opened, handed on by the store's activity. */
    fun onMusicStoreActivityResult(activity: FragmentActivity, requestCode: Int, resultCode: Int, data: Intent?)

    fun gotoFeedbackActivity(activity: Activity, item: MusicItem)

    fun gotoLoginPage(activity: Activity)

    fun isLogin(): Boolean
}

/** The banner of the store's screen. */
interface IAdService {
    /** Puts a banner in [container]; null when there is none to show. */
    fun createAdView(activity: Activity, container: FrameLayout): View?

    fun destroy()

    fun pause()

    fun resume()
}

interface MusicInterstitialAdService {
    fun hadInterAdLoaded(adId: String): Boolean

    fun onAdDestroy()

    fun onAdLoad()

    fun onAdShow(activity: Activity?)
}
