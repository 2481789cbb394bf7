/*
 * Runnable that records a resume of pageName with the current uid, then saves pageName as the
 * current page in preferences on a pool thread.
 */
package com.belviren.hiidostatis.api;

import com.belviren.hiidostatis.inner.util.PreferenceStore;
import com.belviren.hiidostatis.inner.util.ThreadPool;
import com.belviren.hiidostatis.inner.util.log.StatisLogger;

class ScreenResumeTask implements Runnable {
  @Override
  public void run() {
    // Before the core is initialized, nothing is recorded or saved.
    if (!StatisCore.isInitialized(core)) return;
    try {
      // 先记录页面切换，再保存当前页面
      com.belviren.hiidostatis.defs.controller.PageController.PageRecorder recorder = StatisCore.getPageRecorder(core);
      long uid = 0;
      if (StatisCore.getStatisListener(core) != null) uid = StatisCore.getStatisListener(core).getCurrentUid();
      if (recorder != null) recorder.onResume(uid, pageName);
      // The preference write is a separate pool task, so its failures are printed rather than
      // logged and do not undo the recorded resume.
      ThreadPool.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          try {
            PreferenceStore.getInstance().putString(StatisCore.getContext(core), "PREF_CPAGE", pageName);
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }
      });
    } catch (Throwable e) {
      StatisLogger.error(this, "onScreenResume exception =%s", e);
    }
  }


  public StatisCore core;
  public String pageName;
}
