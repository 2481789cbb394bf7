/*
 * Runnable that sets up the SDK: initializes the context helper, applies the log switch from the
 * SDK options, initializes the core with the given context, settings and config loader, runs its
 * post-init step, then logs the options in effect.
 */
package com.belviren.hiidostatis.api;

import android.content.Context;
import com.belviren.hiidostatis.defs.controller.ContextInitializer;
import com.belviren.hiidostatis.inner.util.log.StatisLogger;
import tv.athena.config.manager.data.ConfigLoader;

class SdkInitTask implements Runnable {
  @Override
  public void run() {
    ContextInitializer.init(context);

    // The log switch is set before core init so that init can log.
    StatisLogger.setLogOn(HiidoSDK.instance().getOptions().isLogOn);

    StatisCore.init(core, context, settings, configLoader);
    StatisCore.postInit(core);

    StatisLogger.info(this, "testServer = %s", HiidoSDK.instance().getOptions().getTestServer());
    StatisLogger.info(this, "isAbroad = %b", HiidoSDK.instance().getOptions().isAbroad);
    StatisLogger.info(this, "isLogOn = %b", HiidoSDK.instance().getOptions().isLogOn);
  }


  public StatisCore core;
  public Context context;
  public SdkSettings settings;
  public ConfigLoader configLoader;
}
