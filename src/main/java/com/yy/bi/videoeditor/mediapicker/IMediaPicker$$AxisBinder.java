package com.yy.bi.videoeditor.mediapicker;

import com.bi.minivideo.main.camera.localvideo.MediaPickerImpl;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for IMediaPicker; it builds the app's MediaPickerImpl.
 */
public final class IMediaPicker$$AxisBinder implements AxisProvider<IMediaPicker> {

    @Override
    public IMediaPicker buildAxisPoint(final Class<IMediaPicker> clazz) {
        return new MediaPickerImpl();
    }
}
