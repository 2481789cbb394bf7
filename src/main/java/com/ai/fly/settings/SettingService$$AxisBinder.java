/*
 * Axis provider whose buildAxisPoint returns a new SettingServiceImpl on each call.
 */
package com.ai.fly.settings;

import tv.athena.core.axis.AxisProvider;

/**
 * @see AxisProvider
 */
public final class SettingService$$AxisBinder implements AxisProvider<SettingService> {
  @Override
  public SettingService buildAxisPoint(
      Class<SettingService> serviceClass) {
    return new SettingServiceImpl();
  }
}
