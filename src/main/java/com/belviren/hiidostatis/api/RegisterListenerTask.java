/*
 * Runnable that registers its listener with the shared callback manager when run.
 */
package com.belviren.hiidostatis.api;

class RegisterListenerTask implements Runnable {
  @Override
  public void run() {
    StatisCore.getCallbackManager().register(listener);
  }


  public callback.RegisterCallback listener;
}
