package com.bi.minivideo.main.camera.localvideo.event

import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import tv.athena.core.sly.SlyMessage

/**
 * The user removed info from the picked strip; localInfos is the strip's list as it was then.
 * Posted on Sly, so the picker's grids can unselect the item.
 */
class IVideoItemRemoveEvent(val info: LocalInfo, val localInfos: List<LocalInfo>?) : SlyMessage
