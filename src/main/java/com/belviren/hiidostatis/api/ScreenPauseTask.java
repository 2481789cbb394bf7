/*
 * Runnable that reports a pause of pageName to the core's page recorder.
 */
package com.belviren.hiidostatis.api;

import com.belviren.hiidostatis.inner.util.log.StatisLogger;

class ScreenPauseTask implements Runnable {
  @Override
  public void run() {
    try {
      com.belviren.hiidostatis.defs.controller.PageController.PageRecorder recorder = StatisCore.getPageRecorder(core);
      recorder.onPause(pageName, null);
    } catch (Throwable tr) {
      StatisLogger.error(this, "onScreenPause exception =%s", tr);
    }
  }


  public StatisCore core;
  public String pageName;
}
