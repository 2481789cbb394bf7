package com.obdelia.luluchatchannel.module.bean

/** One page of the channel's videos; nextid is the page to ask for next, negative after the last. */
class VideoListRsp(val list: List<VideoBean>?, val nextid: Int)
