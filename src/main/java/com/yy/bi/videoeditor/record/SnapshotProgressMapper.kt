/*
 * Maps a Long to a Float by multiplying it by 0.06, so 50 gives 3.0.
 */
package com.yy.bi.videoeditor.record

private object SnapshotProgressMapper : (Long) -> Float {
    override fun invoke(it: Long) = it * 0.06f
}
