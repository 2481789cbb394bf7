/*
 * Axis provider whose buildAxisPoint returns a new FeedbackServiceImpl on each call.
 */
package com.ai.fly.settings;

import tv.athena.core.axis.AxisProvider;

/**
 * @see AxisProvider
 */
public final class FeedbackService$$AxisBinder implements AxisProvider<FeedbackService> {
  @Override
  public FeedbackService buildAxisPoint(
      Class<FeedbackService> serviceClass) {
    return new FeedbackServiceImpl();
  }
}
