package com.dralavo.templatemaker.bean

/** An item a video pager shows, known by its id. */
interface IVideoData {
    fun id(): Long
}
