/*
 * Keeps one process-wide instance over a private preferences file; only boolean reads are offered.
 */
package g7

import android.content.Context
import android.content.SharedPreferences

/** The app's general preferences file. */
class AppPreferences private constructor(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    companion object {
        @Volatile
        private var instance: AppPreferences? = null

        @JvmStatic
        fun getInstance(context: Context): AppPreferences =
            instance ?: synchronized(this) {
                // The second check inside the lock stops two threads that both saw null from
                // making two instances.
                instance ?: AppPreferences(context.applicationContext).also { instance = it }
            }
    }
}
