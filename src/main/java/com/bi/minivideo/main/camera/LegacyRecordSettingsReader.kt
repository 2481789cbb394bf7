/*
 * Reads five stored record settings from CommonPrefs in one call and returns them as a read-only
 * snapshot. The defaults passed are -1 for the three intensities and an empty string for the two
 * filter names, so callers can tell unset entries from stored ones.
 */
package com.bi.minivideo.main.camera

import app.prefs.CommonPrefs

object LegacyRecordSettingsReader {

    class LegacyRecordSettings(
            val beautyIntensity: Float,
            val thinFaceIntensity: Float,
            val bigEyeIntensity: Float,
            val recordFilterName: String,
            val editFilterName: String
    )

    fun loadLegacySettings(): LegacyRecordSettings {
        // read legacy local cache
        val beauty = CommonPrefs.instance().getFloat("LEGACY_RECORD_BEAUTY_INTENSITY", -1f)
        val thinFace = CommonPrefs.instance().getFloat("LEGACY_RECORD_THIN_FACE_INTENSITY", -1f)
        val bigEye = CommonPrefs.instance().getFloat("LEGACY_RECORD_BIG_EYE_INTENSITY", -1f)
        val recordFilter: String = CommonPrefs.instance().getString("LEGACY_RECORD_FILTER_NAME", "")
        /**
         * The key string is used exactly as written, so changing its spelling would read a
         * different entry.
         */
        val editFilter: String = CommonPrefs.instance().getString("LEGACY_EIDT_FILTER_NAME", "")
        return LegacyRecordSettings(beauty, thinFace, bigEye, recordFilter, editFilter)
    }
}
