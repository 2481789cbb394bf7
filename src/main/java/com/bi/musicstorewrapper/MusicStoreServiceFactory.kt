package com.bi.musicstorewrapper

import com.bi.musicstore.music.IAdService
import com.bi.musicstore.music.IBizService
import com.bi.musicstore.music.IMsServicesFactory
import com.bi.musicstore.music.IMusicService
import com.bi.musicstore.music.IThemeService
import com.bi.musicstore.music.MusicInterstitialAdService
import com.bi.musicstore.music.MusicServiceImpl

/**
 * The app's services for the music store: its WUP music server, its biz service (sign-in, feedback,
 * music from a video), the store's banner and interstitial. No theme service: the store keeps its own theme.
 */
class MusicStoreServiceFactory : IMsServicesFactory {

    override fun createThemeSrv(): IThemeService? = null

    override fun createMusicSrv(): IMusicService = MusicServiceImpl()

    override fun createBizSrv(): IBizService = BizServerImpl()

    override fun createAdSrv(): IAdService = AdServiceImpl()

    override fun createInterstitialAdSrv(): MusicInterstitialAdService = InterstitialAdServiceImpl()
}
