/*
 * Checks that TopOnAdService, once set as the service class of AdServiceProvider, answers each ad
 * format's listeners only after the main looper runs. It also checks that the GDPR consent dialog
 * of ConsentUtils passes the user's answer on once and afterwards answers without asking.
 * Robolectric's main looper holds every posted callback until idle() is called, so each assert
 * placed before an idle() shows what happened during the call itself.
 */
package app.ads

import adservice.AdServiceProvider
import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import app.host.ActionCallback
import com.anythink.core.api.ATSDK
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.toponads.util.ConsentUtils
import interstitial.InterstitialAdListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class TopOnAdServiceTest {

    @Test
    fun theAdsAnswerTheCallersListenersAfterTheCallReturns() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeContext.init(app)
        AdServiceProvider.getInstance().setServiceClass(TopOnAdService::class.java)
        val service = AdServiceProvider.INSTANCE.get().getAdService()!!
        assertSame(service, AdServiceProvider.getProvider().adService())
        // Every listener below appends to this one list, so its order is the order in which the
        // callbacks ran.
        val events = mutableListOf<String>()

        service.interstitialAdService()!!.loadAd("inter", object : InterstitialAdListener {
            override fun onAdLoadFailed(adId: String?, errorCode: String) { events += "loadFailed $adId $errorCode" }
            override fun onAdFailed(adId: String?, errorCode: String) { events += "failed $adId $errorCode" }
        })
        // present is given no activity. Each ActionCallback method appends its own fixed label,
        // and the expected lists below are written in those labels.
        service.rewardAdService()!!.present(null, "reward", object : ActionCallback {
            override fun onShow(path: String?) { events += "shown" }
            override fun onCancel(path: String?) { events += "closed" }
            override fun onResult(code: String?, path: String, info: String?) { events += "reward $code $path" }
            override fun onConfirm(confirmCode: String?, path: String?, info: String) { events += "showFailed" }
            override fun onSkip(path: String?) { events += "loaded" }
            override fun onClose(path: String?) { events += "rewarded" }
        })
        val loader = service.createFlowNativeUnifiedViewLoader()!!
        // The lambda gets a Boolean, recorded as "flow true" or "flow false"; with no fill it gets
        // false, as asserted after idle().
        val view = loader.createAdView(app, -1, 300, "flow") { events += "flow $it" }!!
        loader.loadAd()
        // Nothing has been delivered while the calls ran: every result is still waiting on the
        // main looper.
        assertEquals(emptyList<String>(), events)

        // idle() runs the posted callbacks in the order they were posted, which fixes the order of
        // the expected list.
        shadowOf(Looper.getMainLooper()).idle()
        // The rewarded video loads; the other formats find no fill.
        assertEquals(listOf("loadFailed inter 4001", "failed inter 4001", "loaded", "flow false"), events)
        // With no fill, the flow ad's view is hidden.
        assertEquals(View.GONE, view.visibility)
        assertFalse(service.interstitialAdService()!!.isAdAvailable("inter"))

        // Shown, it plays once: opened, the reward, closed.
        events.clear()
        val rewards = service.rewardAdService()!!
        assertTrue(rewards.isSupported("reward"))
        // open uses up the loaded ad: isSupported turns false at once, while the play callbacks
        // arrive only on the next idle().
        rewards.open(Robolectric.buildActivity(Activity::class.java).setup().get(), "reward")
        assertFalse(rewards.isSupported("reward"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("shown", "rewarded", "closed"), events)
    }

    @Test
    fun theConsentDialogPassesTheAnswerOnAndIsNotAskedAgain() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val answers = mutableListOf<Pair<Boolean, Int>>()
        // The callback takes the consent flag and a level; nothing arrives until the dialog is
        // answered.
        ConsentUtils.showGDPRConsentDialog(activity) { consented, level -> answers += consented to level }
        assertEquals(0, answers.size)

        // Clicking the positive button is expected to give consented = true with
        // ATSDK.PERSONALIZED, delivered once the main looper idles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true to ATSDK.PERSONALIZED), answers)

        // The second call adds an answer with no click and no idle, taking the count from 1 to 2,
        // so the earlier answer is passed on at once.
        ConsentUtils.showGDPRConsentDialog(activity) { consented, level -> answers += consented to level }
        assertEquals(2, answers.size)
    }
}
