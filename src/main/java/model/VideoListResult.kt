package model

import com.ai.fly.base.wup.VF.MomentWrap

/** A page of a category's moments: the category [id], [title] and [description]; [nextId] below 0 ends the list. */
class VideoListResult(val id: Long, val nextId: Long, val title: String?, val description: String?, val items: List<MomentWrap>)
