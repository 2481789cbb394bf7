/*
 * Checks that the region type set on AdIdsProvider picks the id set returned by all four accessors
 * used here. "TopOn" gives the TopOn set; "GP" gives the embedded AdMob set when no remote config
 * is present.
 */
package app.ads3

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdIdsProviderTest {

    @Test
    fun theRegionTypeChoosesTheIdSetBehindEveryAccessorName() {
        // The region type is global state, so every accessor called after this line reads the set
        // it picks.
        AdIdsProvider.setRegionType("TopOn")
        assertEquals("YOUR_TOPON_PLACEMENT_ID_10", AdIdsProvider.getAdIds()?.appOpenAdId)
        assertEquals("YOUR_TOPON_PLACEMENT_ID_18", AdIdsProvider.get()?.homePageBannerAdId2)

        // GP reads the remote config; without one it takes the embedded AdMob set.
        AdIdsProvider.setRegionType("GP")
        assertEquals("YOUR_ADMOB_AD_UNIT_ID_10", AdIdsProvider.gpAdIds?.appOpenAdId)
        assertEquals("YOUR_ADMOB_AD_UNIT_ID_8", AdIdsProvider.instance.provideIds()?.splashAdId2)
    }
}
