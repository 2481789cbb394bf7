package com.ai.fly.base.service;

import tv.athena.core.axis.AxisProvider;

/**
 * Axis asks this binder for FileUploadService; it builds the FileUploadServiceImpl registered for it with @ServiceRegister.
 */
public final class FileUploadService$$AxisBinder implements AxisProvider<FileUploadService> {

    @Override
    public FileUploadService buildAxisPoint(final Class<FileUploadService> clazz) {
        return new FileUploadServiceImpl();
    }
}
