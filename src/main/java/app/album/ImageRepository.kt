package app.album

import android.content.ContentUris
import android.provider.MediaStore
import com.bi.minivideo.main.camera.localvideo.bean.ImageBean
import com.dralavo.commonutil.system.RuntimeContext
import io.reactivex.Maybe
import io.reactivex.Observable

/** The pictures of the device's media store, for the local pickers. */
class ImageRepository private constructor() {

    /**
     * The pictures whose rows match selection (with args), newest first when newestFirst, else
     * oldest first; one list, then completion. Rows without a file path are left out.
     */
    fun queryImages(newestFirst: Boolean, selection: String?, args: Array<String>?): Observable<List<ImageBean>> =
        Observable.fromCallable { query(newestFirst, selection, args).map { it.first } }

    /** Each picture with the name of its bucket (folder). */
    private fun query(newestFirst: Boolean, selection: String?, args: Array<String>?): List<Pair<ImageBean, String?>> {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        )
        val order = MediaStore.Images.Media.DATE_ADDED + if (newestFirst) " DESC" else " ASC"
        val images = ArrayList<Pair<ImageBean, String?>>()
        RuntimeContext.getApplicationContext().contentResolver.query(uri, projection, selection, args, order)?.use {
            while (it.moveToNext()) {
                val path = it.getString(2) ?: continue
                val id = it.getLong(0)
                images.add(ImageBean(id, ContentUris.withAppendedId(uri, id), it.getString(1) ?: "", path) to it.getString(3))
            }
        }
        return images
    }

    companion object {
        @JvmStatic
        val instance = ImageRepository()

        /** The pictures by bucket, the buckets in the order of their newest picture; a list, maybe empty. */
        @JvmStatic
        fun loadImageBuckets(): Maybe<List<AlbumInfo>> = Maybe.fromCallable {
            val albums = LinkedHashMap<String, AlbumInfo>()
            for ((image, bucket) in instance.query(true, null, null)) {
                val name = bucket ?: "ALBUM"
                albums.getOrPut(name) { AlbumInfo(name) }.imageList.add(image.path)
            }
            albums.values.toList()
        }
    }
}
