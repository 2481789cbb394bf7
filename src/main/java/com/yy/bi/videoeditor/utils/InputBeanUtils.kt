package com.yy.bi.videoeditor.utils

import android.net.Uri
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File

/**
 * Reads back what the user already gave an input (InputBean.selectData), so a reopened input shows it.
 */
object InputBeanUtils {

    /**
     * The kept resource of a single-resource input: a UriResource, or a file path; null for none.
     */
    @JvmStatic
    fun getUriResource(bean: InputBean): UriResource? = toUriResource(bean.selectData)

    /**
     * The kept resources of a multi-resource input, in order; null when none were kept.
     */
    @JvmStatic
    fun getUriResources(bean: InputBean): List<UriResource>? {
        val data = bean.selectData as? List<*> ?: return null
        return data.mapNotNull { toUriResource(it) }
    }

    private fun toUriResource(data: Any?): UriResource? = when (data) {
        is UriResource -> data
        is String -> if (data.isEmpty()) null else UriResource(Uri.fromFile(File(data)), 0)
        else -> null
    }
}
