package com.yy.bi.videoeditor.record

import java.io.Serializable

/**
 * What a camera input has recorded, carried between the record screen and the input: the takes
 * ([videoList], their [durationList] in ms, [shadowList] and [firstFrameList] pictures), the
 * current take [index], the [RecordState] ordinal and the take being re-shot ([replaceIndex], -1
 * for none).
 */
class EffectRecordData : Serializable {
    var index: Int = 0
    var state: Int = 0
    var replaceIndex: Int = -1
    var durationList: FloatArray? = null
    var videoList: ArrayList<String>? = null
    var shadowList: ArrayList<String>? = null
    var firstFrameList: ArrayList<String>? = null
}
