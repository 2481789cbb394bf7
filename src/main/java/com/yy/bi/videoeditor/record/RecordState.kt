package com.yy.bi.videoeditor.record

/**
 * Where a camera take stands. EffectRecordData keeps it as its ordinal.
 */
enum class RecordState {
    NONE,
    RECORDING,
    FINISH;

    companion object {
        /** The state stored as [ordinal]; an unknown value gives NONE. */
        fun fromValue(value: Int): RecordState = values().getOrElse(value) { NONE }
    }
}
