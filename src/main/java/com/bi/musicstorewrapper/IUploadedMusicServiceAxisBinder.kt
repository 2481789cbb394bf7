/*
 * Lets Axis resolve IUploadedMusicService. Each buildAxisPoint call constructs a new
 * UploadedMusicServiceImpl.
 */
package com.bi.musicstorewrapper

import tv.athena.core.axis.AxisProvider

import uploadedmusic.UploadedMusicServiceImpl

class `IUploadedMusicService$$AxisBinder` : AxisProvider<IUploadedMusicService> {
    override fun buildAxisPoint(clazz: Class<IUploadedMusicService>)  : IUploadedMusicService{
        return UploadedMusicServiceImpl()
    }
}
