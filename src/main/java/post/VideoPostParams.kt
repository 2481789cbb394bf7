package post

import java.io.Serializable

/**
 * A made video to post as a moment: the local video and its cover, the template it was made from
 * and the words that go with it.
 */
data class VideoPostParams(
    val videoPath: String,
    val coverPath: String? = null,
    val materialId: String? = null,
    val materialName: String? = null,
    val text: String? = null
) : Serializable
