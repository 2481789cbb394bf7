// Stand-in for the Hiido statistics SDK's page tracker: it names an activity's page (its class name)
// and hands page resumes and pauses to the SDK.
package com.belviren.hiidostatis.api;

import android.app.Activity;

import listener.OnStatisListener;

final class PageTracker {

    private final HiidoSDK sdk;

    PageTracker(HiidoSDK sdk) {
        this.sdk = sdk;
    }

    OnStatisListener getOnStatisListener() {
        return sdk.getStatisListener();
    }

    static String getPageId(PageTracker tracker, Activity activity) {
        return activity.getClass().getName();
    }

    /** The uid is the statis listener's, which the resume task reads again on the SDK's thread. */
    static void onPageResume(PageTracker tracker, long uid, String pageId) {
        tracker.sdk.onScreenResume(pageId);
    }

    /** The page recorder keeps the paused stay until the next resume, the one option there is. */
    static void onPagePause(PageTracker tracker, String pageId, HiidoSDK.PageActionReportOption option) {
        tracker.sdk.onScreenPause(pageId);
    }
}
