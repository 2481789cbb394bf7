/*
 * Checks the template home feed, a category screen and the search screen under Robolectric, each
 * fed by a StandInServer started for that test. Field initializers set the server's URL in
 * HostInterceptor.SERVER_URL, and stop() removes it. Each screen is hosted in a Robolectric-built
 * activity, and results are polled with waitFor on the adapter data. names() reduces adapter items
 * to template names, so counts and order can be compared with the server's templates.
 */
package com.ai.fly.material.home

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.ai.fly.material.home.bean.MaterialCategory
import com.ai.fly.material.home.bean.MaterialSubCategory
import com.ai.fly.material.home.category.MaterialCategoryActivity
import com.ai.fly.material.home.category.MaterialCategoryFragment
import com.ai.fly.material.home.category.MaterialCategoryListAdapter
import com.ai.fly.material.home.search.MaterialSearchActivity
import com.ai.fly.material.home.search.MaterialSearchViewModel
import com.bi.basesdk.pojo.MaterialItem
import com.ai.fly.start.waitFor
import com.mv.maker.server.StandInServer
import com.yy.mobile.http.HostInterceptor
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The home feed, a category and the search, against the stand-in server's templates.json. */
@RunWith(RobolectricTestRunner::class)
class MaterialHomeTest {

    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }

    @After
    fun stop() {
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    /**
     * Drops items whose itemType is 2 and keeps biName. Sizes therefore count only the remaining
     * entries, and the adapter itself may hold more rows.
     */
    private fun names(items: List<MaterialItem>) = items.filter { it.itemType != 2 }.map { it.biName }

    @Test
    fun homeFeedListsTheTemplatesAndLoadsTheNextPage() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = MaterialHomeFragment.newInstance()
        // commitNow attaches the fragment synchronously; the first page then arrives without any
        // call from the test.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        // 18 templates, 10 a page.
        waitFor("page 1") { names(fragment.adapter.data).size == 10 }
        assertEquals("Happy Birthday Cake", names(fragment.adapter.data)[0])
        // pageNum is 2 once page one has loaded.
        assertEquals(2, fragment.pageNum)

        // Second page: 10 names plus the remaining 8 give the 18 waited for below.
        fragment.loadData()
        waitFor("page 2") { names(fragment.adapter.data).size == 18 }
        assertEquals("Funny Faces", names(fragment.adapter.data).last())
        // The banners and categories of the same reply fill the header.
        assertEquals(listOf("festival", "love", "funny"), fragment.categories.map { it.type })
    }

    @Test
    fun aCategoryListsItsTemplates() {
        // A category built by hand with two subcategories, sent in the intent's category extra.
        val category = MaterialCategory().apply {
            type = "love"; name = "Love"
            subList = listOf("couple", "wedding").map { sub -> MaterialSubCategory().apply { type = sub; name = sub } }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), MaterialCategoryActivity::class.java)
            .putExtra("category", category)
        val activity = Robolectric.buildActivity(MaterialCategoryActivity::class.java, intent).setup().get()
        // "All" and the two sub categories sent along with the category.
        val pager = activity.findViewById<ViewPager>(com.ai.fly.material.home.R.id.content_vp)
        // Idles the main looper before the pager adapter's count is read.
        shadowOf(Looper.getMainLooper()).idle()
        // 3 pages: All, plus couple and wedding.
        assertEquals(3, pager.adapter!!.count)
        // The first MaterialCategoryFragment in the manager; the pager's current item must be 0.
        val page = activity.supportFragmentManager.fragments.filterIsInstance<MaterialCategoryFragment>().first()
        assertEquals(0, pager.currentItem)
        // Four names are expected, compared in order below.
        waitFor("the love templates") { names(page.adapter.data).size == 4 }
        assertEquals(
            listOf("Love Heart Frame", "Sweet Couple Album", "Wedding Day Memories", "Golden Wedding Rings"),
            names(page.adapter.data)
        )
    }

    @Test
    fun searchListsMatchesAndRefusesAnEmptyKeyword() {
        val activity = Robolectric.buildActivity(MaterialSearchActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(com.ai.fly.material.home.R.id.search_et)
        val results = activity.findViewById<RecyclerView>(com.ai.fly.material.home.R.id.search_result_rv)
        val searchButton = activity.findViewById<TextView>(com.ai.fly.material.home.R.id.btn_search_tv)

        // Only spaces: the click must show the empty-keyword toast and leave the result list GONE.
        input.setText("   ")
        searchButton.performClick()
        assertEquals(activity.getString(com.ai.fly.material.home.R.string.search_keyword_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(android.view.View.GONE, results.visibility)

        input.setText("birthday")
        searchButton.performClick()
        // Results are shown through MaterialCategoryListAdapter, the same adapter type the
        // category pages use.
        val adapter = results.adapter as MaterialCategoryListAdapter
        waitFor("the birthday templates") { names(adapter.data).size == 3 }
        assertEquals(listOf("Happy Birthday Cake", "Birthday Balloons", "Funny Birthday Hat"), names(adapter.data))
        // The keyword went into the history.
        assertEquals(listOf("birthday"), MaterialSearchViewModel().getHistory(activity))
    }
}
