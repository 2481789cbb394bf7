/*
 * Keeps each key in its own file under one directory, which is created only on the first write; a
 * single instance is built lazily with double-checked locking.
 */
package storage

import android.content.Context
import java.io.File
import java.net.URLEncoder

/** Cached values as files under the app's files dir, one file per key; a missing key reads as null. */
class CacheStorage private constructor(private val dir: File) {

    fun getString(key: String): String? = getBytes(key)?.toString(Charsets.UTF_8)

    fun putString(key: String, value: String) = putBytes(key, value.toByteArray(Charsets.UTF_8))

    fun getBytes(key: String): ByteArray? = file(key).takeIf { it.isFile }?.readBytes()

    fun putBytes(key: String, bytes: ByteArray) {
        dir.mkdirs()
        file(key).writeBytes(bytes)
    }

    /**
     * URL-encoding turns any key into one file name: key "a/b" becomes file "a%2Fb", so a key
     * cannot point outside dir.
     */
    private fun file(key: String) = File(dir, URLEncoder.encode(key, "UTF-8"))

    companion object {
        @Volatile
        private var instance: CacheStorage? = null

        @JvmStatic
        fun getInstance(context: Context): CacheStorage =
            instance ?: synchronized(this) {
                // Only the first caller's context is used; later calls get that same instance
                // whatever context they pass.
                instance ?: CacheStorage(File(context.filesDir, "cache_storage")).also { instance = it }
            }
    }
}
