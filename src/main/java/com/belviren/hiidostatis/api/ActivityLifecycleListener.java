/*
 * Forwards activity resume and pause events to the shared pageTracker, identifying each page by
 * the id PageTracker derives from the activity.
 */
package com.belviren.hiidostatis.api;

import android.app.Activity;

class ActivityLifecycleListener implements com.belviren.hiidostatis.defs.controller.ActivityLifecycleController.ActivityLifecycleCallback {
  @Override
  public void onActivityResumed(Activity activity) {
    // Uid stays 0 when no statis listener is set, so the resume is still recorded.
    long uid = 0;
    listener.OnStatisListener onStatisListener = pageTracker.getOnStatisListener();
    if (onStatisListener != null) uid = onStatisListener.getCurrentUid();
    PageTracker.onPageResume(pageTracker, uid, PageTracker.getPageId(pageTracker, activity));
  }

  @Override
  public void onActivityPaused(Activity activity) {
    PageTracker.onPagePause(pageTracker, PageTracker.getPageId(pageTracker, activity), HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
  }


  public PageTracker pageTracker;
}
