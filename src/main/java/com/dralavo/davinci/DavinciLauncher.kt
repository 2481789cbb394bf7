/*
 * Starts the image editor after checking a DavinciOption and storing it in DavinciComponents, and
 * reads the editor's DavinciResult back from a result Intent.
 */
package com.dralavo.davinci

import android.content.Context
import android.content.Intent
import com.dralavo.davinci.editor.DavinciComponents
import java.util.Objects

/**
 * DavinciEditor 启动器
 */
class DavinciLauncher {


    companion object {


        /**
         * Throws NullPointerException with the given message when either required class is unset.
         */
        private fun validateOption(option: DavinciOption) {
            Objects.requireNonNull(option.segmentClass, "DavinciOption.segmentClass can not be null!")
            Objects.requireNonNull(option.imagePicker, "DavinciOption.imagePicker can not be null!")
        }

        internal fun parseResult(data: Intent?): DavinciResult? {
            // Null when data is null, when the extra is missing, or when it is not a
            // DavinciResult.
            return data?.getSerializableExtra("extra_output_result") as? DavinciResult
        }

        /**
         * 启动图像编辑器
         *
         * @param context  上下文
         * @param option  配置类
         */
        @JvmStatic
        fun startEditor(context: Context, option: DavinciOption) {

            // check option
            validateOption(option)

            // setup environment
            DavinciComponents.setOption(option)

            DavinciEditorActivity.start(context)
        }
    }
}
