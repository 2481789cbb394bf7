package g7

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes

/**
 * Small values the app keeps between runs (such as the search history), in their own
 * SharedPreferences file. A key is the id of a string resource whose text is the key.
 */
class CacheHelper private constructor(private val context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getString(@StringRes key: Int): String? = prefs.getString(context.getString(key), null)

    fun putString(@StringRes key: Int, value: String?) {
        prefs.edit().putString(context.getString(key), value).apply()
    }

    companion object {
        private const val FILE_NAME = "cache_helper"

        @Volatile
        private var instance: CacheHelper? = null

        @JvmStatic
        fun getInstance(context: Context): CacheHelper {
            return instance ?: synchronized(this) {
                instance ?: CacheHelper(context.applicationContext).also { instance = it }
            }
        }
    }
}
