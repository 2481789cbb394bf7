// Stand-in for the audio analyzer (beat detection over decoded audio), which no registry serves. The
// analysis is not rebuilt: it finds no beats, and each request ends at once with an empty list so the
// editor carries on without beat points.
package com.dralavo.audioanalyzer

class AudioAnalyzer {

    interface AnalyzeListener {
        /** Beat times (seconds). */
        fun onSuccess(timeSegments: ArrayList<Float>)

        fun onFailed(msg: String)
    }

    interface RhythmCallback {
        fun onFailed(message: String)

        /** Beat times (seconds). */
        fun onSuccess(list: ArrayList<Float>)
    }

    companion object {
        fun analyze(audioPath: String, listener: AnalyzeListener) {
            listener.onSuccess(ArrayList())
        }

        fun divideAudioByRhythm(audioPath: String, callback: RhythmCallback) {
            callback.onSuccess(ArrayList())
        }
    }
}
