package y

import com.google.gson.Gson

/**
 * The built-in recorder settings, used while the remote "soft_encode_settings" is missing. The
 * tree holds no per-model table, so every model gets the recorder's own defaults (no recorder
 * config, hardware decoding), as the JSON the recorder takes (the shape of
 * [SoftEncodeSettings.RecorderSettings]).
 */
object DefaultRecorderSettings {

    fun forModel(model: String): String = Gson().toJson(SoftEncodeSettings.RecorderSettings())
}
