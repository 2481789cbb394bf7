package y

import androidx.annotation.Keep

/**
 * Remote config "soft_encode_settings": the device models that get [recorderSettings], the video
 * recorder settings handed to the recorder as JSON.
 */
@Keep
class SoftEncodeSettings {
    var modelList: List<String>? = null
    var recorderSettings: RecorderSettings? = null

    @Keep
    class RecorderSettings {
        var recorderConfig: Any? = null
        /** "1" turns software decoding on. */
        var softDecode: String? = null
    }
}
