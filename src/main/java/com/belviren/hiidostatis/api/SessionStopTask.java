/*
 * Runnable that stops the session on the core held by task.outer.
 */
package com.belviren.hiidostatis.api;

class SessionStopTask implements Runnable {
  @Override
  public void run() {
    StatisCore.stopSession(task.outer.core, false);
  }


  public StatisCore.SessionHandler.OuterTaskState task;
}
