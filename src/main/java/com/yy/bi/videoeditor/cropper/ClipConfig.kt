/*
 * Holds the settings for one clip job: the input file paths, a list of clip values, whether audio
 * is kept and whether output is reversed. The nested Builder gathers these through chained
 * setters, and build() turns them into a ClipConfig.
 */
package com.yy.bi.videoeditor.cropper

class ClipConfig( // 需要裁剪的视频文件
    val inputList: MutableList<String>,
    // 片段集合
    val clipList: MutableList<Long>,
    // 是否需要音频
    val audioEnabled: Boolean,
    // 是否需要倒放
    val reversed: Boolean,
) {

    class Builder(private var inputList: MutableList<String>,
                  private var clipList: MutableList<Long>,
                  private var audioEnabled: Boolean,
                  private var reversed: Boolean) {
        /**
         * With no arguments the builder starts with empty input and clip lists, audio on and
         * reversal off.
         */
        constructor() : this(ArrayList(), ArrayList(), true, false)

        fun setInputs(inputList: MutableList<String>): Builder {
            // The caller's list is stored as it is, not copied, so later changes to that list also
            // show up in any config built from it.
            this.inputList = inputList
            return this
        }

        fun setClips(clipList: MutableList<Long>): Builder {
            this.clipList = clipList
            return this
        }

        fun setAudioEnabled(audio: Boolean): Builder {
            audioEnabled = audio
            return this
        }

        fun setReversed(reversed: Boolean): Builder {
            this.reversed = reversed
            return this
        }

        fun build(): ClipConfig {
            // Each call makes a new ClipConfig that shares the builder's current list instances.
            return ClipConfig(inputList, clipList, audioEnabled, reversed);
        }
    }

}
