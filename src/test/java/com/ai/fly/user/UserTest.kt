/*
 * Exercises the user pages against StandInServer under Robolectric. These are the messages screen
 * opened through the router, a homepage opened from a message or by uid, and the Me tab of the
 * launched app through Google sign-in, posting, log-out and a second start. The helpers reach each
 * screen the way the app does: they take the intent a click or route started from
 * shadowOf(...).nextStartedActivity and build it with Robolectric.buildActivity. waitFor holds the
 * test until the server's answers reach adapters, views or LiveData. Sign-in lives in the
 * LoginService from Axis and outlives screens, so the tests call meTab, then signIn, then
 * madeTemplates or resultScreen, in that order.
 */
package com.ai.fly.user

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ai.fly.base.wup.VF.MaterialRecordListRsp
import com.ai.fly.biz.main.MainActivity
import com.ai.fly.biz.material.edit.MaterialEditResultActivity
import com.ai.fly.login.LoginActivity
import com.ai.fly.login.LoginService
import com.ai.fly.settings.SettingActivity
import com.ai.fly.user.homepage.UserHomepageActivity
import com.ai.fly.user.homepage.UserHomepageFragment
import com.ai.fly.user.homepage.UserHomepageViewModel
import com.ai.fly.user.homepage.UserMaterialRecordListFragment
import com.ai.fly.user.message.MessageActivity
import com.ai.fly.user.message.MessageFragment
import com.ai.fly.user.message.adapter.MessageAdapter
import com.ai.fly.start.AppHost
import com.ai.fly.start.createProviders
import com.ai.fly.start.waitFor
import com.ai.fly.video.VideoService
import com.google.android.material.tabs.TabLayout
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.router.Router
import com.mv.maker.R
import com.mv.maker.server.StandInServer
import com.yy.mobile.http.HostInterceptor
import event.LogoutEvent
import event.ProfileUpdateEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis
import java.io.File

/** The user homepage, the messages and the Me tab, against the stand-in's users, moments and messages. */
@RunWith(RobolectricTestRunner::class)
class UserTest {

    /**
     * Port 0 takes a free port. The URL is in the system property before createProviders runs on
     * the next line.
     */
    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it) }

    @After
    fun stop() {
        // Undoes both side effects of the server field, one per test instance.
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    /**
     * The view type comes from the call site, as in view<TextView>(id).
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /**
     * A blank host activity opens the user/message link through the router, and the intent it
     * started is set up as a real MessageActivity.
     */
    private fun messages(): MessageActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // open returns false for a link it cannot route, which fails the test here.
        assertTrue(Router.open(host, "vfly://fly.ai.com?action=user/message"))
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(MessageActivity::class.java, intent).setup().get()
    }

    /**
     * Position 0 is the page whose ext_type argument is 2, and any other position is the page with
     * 4. The wait ends once that fragment is attached.
     */
    private fun MessageActivity.page(position: Int): MessageFragment {
        view<ViewPager>(R.id.mViewPager).currentItem = position
        // Assigned inside the wait's condition once the fragment is found.
        lateinit var page: MessageFragment
        waitFor("message page $position") {
            supportFragmentManager.fragments.filterIsInstance<MessageFragment>()
                .firstOrNull { it.arguments?.getInt("ext_type") == if (position == 0) 2 else 4 }?.also { page = it } != null
        }
        return page
    }

    /**
     * The page's list adapter, whose data holds the loaded messages.
     */
    private fun MessageFragment.adapter() = requireView().findViewById<RecyclerView>(R.id.mRv).adapter as MessageAdapter

    @Test
    fun theMessagesRouteListsTheCommentsPageByPage() {
        val comments = messages().page(0)
        // At least one full page of 5 must be in before the test scrolls.
        waitFor("the first page") { comments.adapter().data.size >= 5 }
        val rv = comments.requireView().findViewById<RecyclerView>(R.id.mRv)
        // Scrolling to the last row is what makes the list ask for the next page.
        rv.scrollToPosition(comments.adapter().itemCount - 1)
        // 7 comments, 5 a page, newest first: the second page ends the list.
        waitFor("the second page") { comments.adapter().data.size == 7 }
        // The newest comment, by Leo, comes first and the oldest comes last.
        assertEquals("Happy birthday!", comments.adapter().data.first().sContent)
        assertEquals("Leo", comments.adapter().data.first().sNickname)
        assertEquals("Love this one!", comments.adapter().data.last().sContent)
    }

    @Test
    fun aMessageOnADeletedVideoSaysSo() {
        val comments = messages().page(0)
        // At least four rows, so that position 3 exists.
        waitFor("the comments") { comments.adapter().data.size >= 4 }
        // The fourth newest comment (904) is on a video that is gone (tag -1).
        val rv = comments.requireView().findViewById<RecyclerView>(R.id.mRv)
        rv.scrollToPosition(3)
        // A view holder exists only after the list has scrolled and laid out that row, hence the
        // wait.
        waitFor("its row") { rv.findViewHolderForAdapterPosition(3) != null }
        rv.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // Tapping that row shows the deleted-video tip as a toast.
        assertEquals(app.getString(R.string.message_video_deleted_tips), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theLikesPageShowsWhoLikedAVideo() {
        val likes = messages().page(1)
        // The likes page ends with exactly the two likes the server holds.
        waitFor("the likes") { likes.adapter().data.size == 2 }
        val row = likes.requireView().findViewById<RecyclerView>(R.id.mRv).findViewHolderForAdapterPosition(0)!!.itemView
        // The row shows the liker's name and the fixed like text, not a comment body.
        assertEquals("Ava", row.findViewById<TextView>(R.id.user_name_tv).text.toString())
        assertEquals(app.getString(R.string.message_like_your_video), row.findViewById<TextView>(R.id.moment_content_tv).text.toString())
    }

    @Test
    fun aMessagesSenderOpensTheirHomepageWithTheirProfile() {
        val comments = messages().page(0)
        waitFor("the comments") { comments.adapter().data.isNotEmpty() }
        val rv = comments.requireView().findViewById<RecyclerView>(R.id.mRv)
        // The tap goes to the sender's avatar in the first row, not to the row itself.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.user_icon_iv).performClick()

        val intent = shadowOf(comments.requireActivity()).nextStartedActivity
        // The avatar starts UserHomepageActivity, and the intent it started is built into the page
        // below.
        assertEquals(UserHomepageActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(UserHomepageActivity::class.java, intent).setup().get()
        waitFor("Leo's profile") { page.view<TextView>(R.id.mNicknameTv).text.toString() == "Leo" }
        // The id line shows the uid after an ID: prefix.
        assertEquals("ID: 10002", page.view<TextView>(R.id.mUserIdTv).text.toString())
        // Another user's page has no message or setting buttons, and a back button.
        assertEquals(View.GONE, page.view<View>(R.id.mBtnMsgIv).visibility)
        assertEquals(View.GONE, page.view<View>(R.id.mBtnSettingIv).visibility)
        assertEquals(View.VISIBLE, page.view<View>(R.id.mBtnBackIv).visibility)
        // Its one page is the made-templates list, which loads the signed-in viewer's records: none here.
        val records = page.supportFragmentManager.findFragmentByTag(UserHomepageFragment::class.java.simpleName)!!
            .childFragmentManager.fragments.filterIsInstance<UserMaterialRecordListFragment>().single()
        assertEquals(10002L, records.uid)
        assertEquals(0, records.requireView().findViewById<RecyclerView>(R.id.mRv).adapter!!.itemCount)
    }

    @Test
    fun aUidTheServerDoesNotKnowLeavesTheProfileBlank() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A uid the server has no user for. The intent this starts is built into the page on the
        // next line.
        Axis.getService(UserService::class.java)!!.gotoUserHomepage(host, 99999)
        val page = Robolectric.buildActivity(UserHomepageActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The server answers -2; give the answer time to arrive.
        val until = System.currentTimeMillis() + 1500
        // The condition turns true by the clock alone, so this only lets 1.5 s pass whatever the
        // page does.
        waitFor("a while") { System.currentTimeMillis() > until }
        // An unknown user leaves the nickname empty and hides the id line.
        assertEquals("", page.view<TextView>(R.id.mNicknameTv).text.toString())
        assertEquals(View.GONE, page.view<View>(R.id.mUserIdTv).visibility)
    }

    /** The Me tab of the app started from the launcher. */
    private fun meTab(): Pair<MainActivity, UserHomepageFragment> {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Each call is a new launch, so a second call in one test starts the app again with the
        // login state kept.
        val main = AppHost(app).follow(launcher, 30, 3000).get() as MainActivity
        // tab_me is both the tab's view id and the tag of its fragment.
        main.findViewById<View>(R.id.tab_me).performClick()
        lateinit var me: UserHomepageFragment
        // The safe cast yields null for any other fragment under the tag. The wait also needs the
        // fragment to be visible.
        waitFor("the Me tab") {
            ((main as FragmentActivity).supportFragmentManager.findFragmentByTag("tab_me") as? UserHomepageFragment)?.also { me = it }?.isVisible == true
        }
        return main to me
    }

    /**
     * Checks each view that tells a signed-out Me tab apart. It is used on a fresh tab and again
     * after log-out.
     */
    private fun assertSignedOut(me: UserHomepageFragment) {
        val root = me.requireView()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.mUnloginLayout).visibility)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.mEmptyBtnLogin).visibility)
        assertEquals(app.getString(R.string.user_top_login_tips), root.findViewById<TextView>(R.id.mNicknameTv).text.toString())
        assertEquals(View.GONE, root.findViewById<View>(R.id.mBtnMsgIv).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.mBtnBackIv).visibility)
    }

    @Test
    fun theMeTabShowsTheLoggedOutLayout() {
        assertSignedOut(meTab().second)
    }

    /** Me, Log in, Google, on the Me tab [me]; answers the signed-in uid once the tab shows its profile. */
    private fun signIn(main: MainActivity, me: UserHomepageFragment): Long {
        // The empty state's login button starts LoginActivity from main, so the intent is taken
        // from main's shadow.
        me.requireView().findViewById<View>(R.id.mEmptyBtnLogin).performClick()
        // The controller is kept so the screen can be taken through its lifecycle after sign-in.
        val screen = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val login = screen.get()
        login.findViewById<View>(R.id.mBtnGoogleLayout).performClick()
        // The sign-in is done once the login screen finishes itself.
        waitFor("the sign-in") { login.isFinishing }
        // Gone, as Android destroys a finished screen: its listener leaves the account SDK.
        screen.pause().stop().destroy()
        // Read only after the sign-in, once LoginService holds the new uid.
        val uid = Axis.getService(LoginService::class.java)!!.uid
        // The tab shows the user's profile, by the name the account came with.
        val root = me.requireView()
        waitFor("the user's profile") { root.findViewById<TextView>(R.id.mNicknameTv).text.startsWith("Google user ") }
        assertEquals(View.GONE, root.findViewById<View>(R.id.mUnloginLayout).visibility)
        assertEquals("ID: $uid", root.findViewById<TextView>(R.id.mUserIdTv).text.toString())
        // Its one page, reloaded for the user, keeps the tab the Me tab made for it.
        assertEquals(app.getString(R.string.user_home_page_make), tabTitle(me))
        return uid
    }

    /**
     * Reads the title from the custom view of the homepage's first tab. Any missing link in the
     * chain gives null.
     */
    private fun tabTitle(me: UserHomepageFragment) = me.requireView().findViewById<TabLayout>(R.id.mTabLayout)
        .getTabAt(0)?.customView?.findViewById<TextView>(R.id.tab_text_tv)?.text?.toString()

    /** The made-templates list of the Me tab [me], once its page for [uid] has its answer. */
    private fun madeTemplates(me: UserHomepageFragment, uid: Long): MaterialRecordListRsp {
        // There must be exactly one records list among the Me tab's children, and it must be the
        // signed-in user's.
        val records = me.childFragmentManager.fragments.filterIsInstance<UserMaterialRecordListFragment>().single()
        assertEquals(uid, records.uid)
        // The view model is scoped to the records fragment, so this is the same instance the
        // fragment requested through, and its LiveData holds the fragment's own answer.
        val asked = ViewModelProviders.of(records).get(UserHomepageViewModel::class.java).materialRecordList
        // Null until the server's answer arrives.
        waitFor("the made-templates list") { asked.value != null }
        return asked.value!!
    }

    /** The result screen of a video made from template mv1001, opened over [main]. */
    private fun resultScreen(main: MainActivity): MaterialEditResultActivity {
        // A small file in the app cache is handed to the result screen as the made video's path.
        val video = File(app.cacheDir, "made.mp4").apply { writeBytes(ByteArray(64)) }
        // The template id mv1001 is what the made-templates list later holds.
        MaterialEditResultActivity.startVideoResult(main, MaterialItem().apply { biId = "mv1001"; biName = "Birthday" },
            video.path, null, null, null, 3)
        // startVideoResult started the screen from main, and that intent is built into a real
        // activity.
        return Robolectric.buildActivity(MaterialEditResultActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun googleSignInOnTheMeTabShowsTheUserWhosePostedVideoIsTheirsUntilLogOut() {
        val (main, me) = meTab()
        val uid = signIn(main, me)
        // The uid of a new account is above 10003.
        assertTrue(uid > 10003)
        assertEquals(-1L, madeTemplates(me, uid).lNextId)

        // A video posted from the result screen is the user's newest post.
        val root = me.requireView()
        val result = resultScreen(main)
        result.findViewById<View>(R.id.postTv).performClick()
        // The post is confirmed by its toast before the server is asked for the user's moments.
        waitFor("the post") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.result_posted) }
        // Asks VideoService for the user's moments directly and blocks for the first answer.
        val posts = Axis.getService(VideoService::class.java)!!.getMomentList(uid, 1, 0, true).blockingFirst().data!!.vMomWrap
        // Exactly one post, and it belongs to the user.
        assertEquals(listOf(uid), posts.map { it.lUid })

        // Log out, from the tab's settings: the tab is signed out again.
        root.findViewById<View>(R.id.mBtnSettingIv).performClick()
        // The settings button starts SettingActivity from main.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        settings.findViewById<View>(R.id.mBtnLogout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The tab updates asynchronously after the log-out.
        waitFor("the signed-out tab") { root.findViewById<View>(R.id.mUnloginLayout).visibility == View.VISIBLE }
        assertSignedOut(me)
    }

    /** What the app's auto-login at a start answers: the user's profile, or the logout of a refused login. */
    class AutoLoginAnswer {
        /**
         * Volatile because EventBus may deliver on another thread while waitFor reads the field.
         * Null means no answer yet.
         */
        @Volatile
        var signedIn: Boolean? = null

        @Subscribe
        fun onProfile(event: ProfileUpdateEvent) { signedIn = true }

        @Subscribe
        fun onLogout(event: LogoutEvent) { signedIn = false }
    }

    @Test
    fun aGoogleUserIsStillSignedInWhenTheAppStartsAgain() {
        val (main, me) = meTab()
        val uid = signIn(main, me)
        // Registered before the second start so the auto-login's events are caught.
        val answer = AutoLoginAnswer().also { EventBus.getDefault().register(it) }
        // A second launch gives a new MainActivity with the first sign-in still stored.
        val (_, meAgain) = meTab()
        waitFor("the auto-login's answer") { answer.signedIn != null }
        // Unregistered so the default EventBus keeps no reference after the test.
        EventBus.getDefault().unregister(answer)
        assertEquals(true, answer.signedIn)
        // The restart keeps the same uid.
        assertEquals(uid, Axis.getService(LoginService::class.java)!!.uid)
        assertEquals(View.GONE, meAgain.requireView().findViewById<View>(R.id.mUnloginLayout).visibility)
        assertEquals(app.getString(R.string.user_home_page_make), tabTitle(meAgain))
    }

    @Test
    fun signingInAgainIsTheSameUserWithTheTemplatesItMade() {
        val (main, me) = meTab()
        val uid = signIn(main, me)
        // The result screen is only opened, with no post, and the wait below requires that this
        // alone leaves a record of the made template.
        resultScreen(main)
        waitFor("the made template's record") {
            // LoginService is asked for the record list again until it holds any record.
            Axis.getService(LoginService::class.java)!!.getMaterialRecordList(0).blockingFirst().vRec.isNullOrEmpty().not()
        }
        // Logs out straight through LoginService and blocks for its answer, without going through
        // settings.
        Axis.getService(LoginService::class.java)!!.logout().blockingFirst()
        waitFor("the signed-out tab") { me.requireView().findViewById<View>(R.id.mUnloginLayout).visibility == View.VISIBLE }

        // The account's second sign-in is no new user: the same uid and profile, and the list holds what it made.
        assertEquals(uid, signIn(main, me))
        // The only record is mv1001, the template opened on the result screen.
        assertEquals(listOf("mv1001"), madeTemplates(me, uid).vRec.map { it.sMatId })
    }
}
