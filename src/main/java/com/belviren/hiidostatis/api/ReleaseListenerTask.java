/*
 * Runnable that releases its listener from the shared callback manager when run.
 */
package com.belviren.hiidostatis.api;

class ReleaseListenerTask implements Runnable {
  @Override
  public void run() {
    StatisCore.getCallbackManager().release(listener);
  }


  public callback.StatisCallback listener;
}
