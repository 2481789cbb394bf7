package com.bi.baseapi.service.watermark;

import com.ai.fly.biz.material.export.VideoWatermarkService;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for IVideoWatermarkService; it builds the VideoWatermarkService registered for it with @ServiceRegister.
 */
public final class IVideoWatermarkService$$AxisBinder implements AxisProvider<IVideoWatermarkService> {

    @Override
    public IVideoWatermarkService buildAxisPoint(final Class<IVideoWatermarkService> clazz) {
        return new VideoWatermarkService();
    }
}
