/*
 * Collects the feature tags an input needs from its type, its hair, clothes and sky lists, its
 * mask and face flags, and a JSON face file. The HashSet merges repeats, such as vn2Face coming
 * from both needFace and the file. A null inputBean yields an empty set, and the face file is then
 * not read.
 */
package com.dralavo.templatemaker.ui.util

import com.yy.bi.videoeditor.pojo.InputBean
import org.json.JSONObject
import java.io.File
import java.util.HashSet

object VnFeatureUtil {
    @JvmStatic
    fun getVnFeatures(inputBean: InputBean?, faceFile: String?): HashSet<String> {
        val features = HashSet<String>()
        if (inputBean != null) {
            when (inputBean.type) {
                "segmentimage" -> {
                    features.add("vn2Portrait")
                }
                "headsegmentimage" -> {
                    features.add("vn2Head")
                }
            }
            if (inputBean.hair?.isNotEmpty() == true) {
                features.add("vn2Hair")
            }
            if (inputBean.clothes?.isNotEmpty() == true) {
                features.add("vn2Clothes")
            }
            if (inputBean.sky?.isNotEmpty() == true) {
                features.add("vn2Sky")
            }
            if (inputBean.needSegmentMask) {
                features.add("vn2Portrait")
            }
            if (inputBean.needFace) {
                features.add("vn2Face")
            }


            if (!faceFile.isNullOrEmpty()) {
                // Any failure to read or parse the file is printed and ignored, and the tags
                // already added are kept.
                try {
                    val json = JSONObject(File(faceFile).readText())
                    if (json.has("faceDetectFile")
                        || json.has("faceDetectFiles")
                    ) {
                        features.add("vn2Face")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return features
    }
}
