/*
 * Exercises the subscription and in-app purchase flows under Robolectric, where Play Billing
 * cannot connect, so each flow is expected to reach its failure path and leave the user a
 * non-member. A StandInServer per test instance supplies the goods and the purchase checks through
 * HostInterceptor.SERVER_URL, and stop() undoes both afterwards. Started activities are rebuilt
 * from their recorded intents, LiveData results are observed directly, and purchase() builds
 * Billing Purchase objects from JSON for the acknowledge path.
 */
package com.ai.fly.pay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import app.billing.PurchaseResult
import com.ai.fly.base.wup.VF.GooglePurchase
import com.ai.fly.base.wup.VF.VerifyPurchaseReq
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.login.LoginService
import com.ai.fly.pay.inapp.BillingInAppPayActivity
import com.ai.fly.pay.inapp.InAppPayViewModel
import com.ai.fly.pay.inapp.InAppSubsActivity
import com.ai.fly.pay.inapp.subscribe.SubPayViewModel
import com.ai.fly.pay.inapp.subscribe.SubscribeFragment
import com.ai.fly.start.AppHost
import com.ai.fly.start.createProviders
import com.ai.fly.start.waitFor
import com.android.billingclient.api.Purchase
import com.bi.basesdk.pojo.MoreInfo
import com.mv.maker.R
import com.mv.maker.server.StandInServer
import com.yy.mobile.http.HostInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.athena.core.axis.Axis

/** Subscribing and buying against the stand-in server, with the real Play Billing, which this device lacks. */
@RunWith(RobolectricTestRunner::class)
class PayTest {

    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it) }
    /**
     * A getter, so each read asks LoginService again; the !! fails if Axis returns no service.
     */
    private val member get() = Axis.getService(LoginService::class.java)!!.isMember

    @After
    fun stop() {
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    @Test
    fun watermarkPurchaseOpensTheSubscribeScreenWithTheServersGoodsAndBillingFailsThere() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val link = Uri.parse("vfly://fly.ai.com?r=web/unsupport&action=material/edit&bi_id=mv1002")
        // This test follows the deep link directly, without first following the launcher intent.
        val edit = AppHost(app).follow(Intent(Intent.ACTION_VIEW, link).setComponent(launcher.component), 30, 3000).get()
        (edit as MaterialEditActivity).checkMemberThenRemoveWatermark(1)
        // Clicks unlockProBgView in the dialog that the call opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.unlockProBgView).performClick()

        val started = shadowOf(edit).nextStartedActivityForResult
        // The edit screen must start the subscribe screen with request code 926.
        assertEquals(926, started.requestCode)
        // Resolves the intent to a concrete component through the package manager, so Robolectric
        // can build that activity from it.
        started.intent.component = started.intent.resolveActivity(app.packageManager)
        val subs = Robolectric.buildActivity(InAppSubsActivity::class.java, started.intent).setup().get()
        lateinit var fragment: SubscribeFragment
        // Polls until the container holds a SubscribeFragment; the as? cast lets an empty
        // container or another fragment type keep the wait going.
        waitFor("the goods") {
            (subs.supportFragmentManager.findFragmentById(R.id.subscribeContainer) as? SubscribeFragment)?.also { fragment = it } != null
        }
        // The goods reach the fragment as the goods parcelable list argument; the three SKUs must
        // arrive in this order.
        val goods = fragment.requireArguments().getParcelableArrayList<MoreInfo>("goods")!!
        assertEquals(listOf("mb_sub_1week", "mb_sub_1month", "mb_sub_1year"), goods.map { it.sku })
        // The yearly SKU is the one preselected.
        assertEquals("mb_sub_1year", fragment.selectedItem?.sku)

        // Play Billing cannot connect here: the SKU query fails and the fragment shows Play's error.
        val unavailable = app.getString(R.string.pay_gb_billing_unavailable)
        waitFor("the billing error") {
            // A dialog must be showing and contain the billing-unavailable string; the null-safe
            // chain yields false while there is no dialog.
            ShadowDialog.getLatestDialog()?.let { it.isShowing && AppHost.texts(it.window!!.decorView).contains(unavailable) } == true
        }
        // No SkuDetails was obtained, so none is selected.
        assertNull(fragment.selectedSkuDetails)
        subs.findViewById<View>(R.id.okBtn).performClick()
        subs.onBackPressed()
        assertTrue(subs.isFinishing)
        // Leaving after the error reports RESULT_CANCELED to the caller.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(subs).resultCode)
        assertFalse(member)
    }

    @Test
    fun inAppPurchaseEndsCanceledWhenBillingCannotBeSetUp() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Passes SKU mv_pro_1005, goods id 1005 and request code 925, which the started intent
        // must carry back.
        Axis.getService(PayService::class.java)!!.startInAppPay(host, "mv_pro_1005", "", 1005L, 1, 925)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(925, started.requestCode)
        // Built from the recorded intent; the activity then finishes without any further input
        // from the test.
        val pay = Robolectric.buildActivity(BillingInAppPayActivity::class.java, started.intent).setup().get()
        waitFor("the purchase to end") { pay.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).resultCode)
        // Even a canceled result carries the sku extra.
        assertEquals("mv_pro_1005", shadowOf(pay).resultIntent.getStringExtra("sku"))
        assertFalse(member)
    }

    @Test
    fun acknowledgingReportsAlreadyAcknowledgedPurchasesAndFailsWithoutBilling() {
        val model = SubPayViewModel(app)
        var result: PurchaseResult? = null
        // observeForever needs no lifecycle owner, so every value the model posts lands in result.
        model.acknowledgeData().observeForever { result = it }

        model.acknowledgePurchases(listOf(purchase("t1", acknowledged = true)))
        waitFor("the acknowledge result") { result != null }
        // An already acknowledged purchase yields code 10086.
        assertEquals(10086, result!!.code)

        // Reset, so the next wait sees only the second call's result.
        result = null
        model.acknowledgePurchases(listOf(purchase("t2", acknowledged = false)))
        waitFor("the acknowledge failure") { result != null }
        // An unacknowledged purchase ends with code -10086 here, where Billing cannot connect.
        assertEquals(-10086, result!!.code)
        assertFalse(member)
    }

    @Test
    fun theServerRefusesAPurchaseTokenItNeverIssued() {
        val req = VerifyPurchaseReq().apply {
            lGoodsId = 1005
            tGgPurchase = GooglePurchase().apply {
                sPackageName = app.packageName
                sPurchaseToken = "made-up-token"
                sProductId = "mv_pro_1005"
            }
        }
        // Calls the verification API directly and blocks for its first reply.
        val result = InAppPayViewModel(app).payCheckApi.verifyPurchase(req).blockingFirst()
        assertTrue(result.code < 0)
        // The message names the product whose token was refused.
        assertEquals("Unknown purchase token for mv_pro_1005", result.data!!.sMsg)
    }

    /**
     * Builds a Purchase from its JSON text and a fixed signature string. The token fills both
     * orderId and purchaseToken, and acknowledged is written as a bare JSON boolean.
     */
    private fun purchase(token: String, acknowledged: Boolean) = Purchase(
        """{"orderId":"GPA.$token","packageName":"${app.packageName}","productId":"mb_sub_1year","purchaseTime":1,""" +
            """"purchaseState":0,"purchaseToken":"$token","acknowledged":$acknowledged}""",
        "signature"
    )
}
