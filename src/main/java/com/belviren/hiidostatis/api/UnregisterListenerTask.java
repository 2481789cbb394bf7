/*
 * Runnable that unregisters its listener from the shared callback manager when run.
 */
package com.belviren.hiidostatis.api;

class UnregisterListenerTask implements Runnable {
  @Override
  public void run() {
    StatisCore.getCallbackManager().unregister(listener);
  }


  public callback.StatisCallback listener;
}
