/*
 * Gives the app a single shared CommonPrefs built lazily over the private "CommonPref" preferences
 * file from RuntimeInfo.appContext; instance() is the non-null form of getOrCreate().
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import tv.athena.util.RuntimeInfo

class CommonPrefs(preferences: SharedPreferences) : PrefsBase(preferences) {



    companion object {
        @Volatile
        private var cachedInstance: CommonPrefs? = null

        @JvmStatic
        fun getOrCreate(): CommonPrefs? {
            if (cachedInstance == null) {
                synchronized(CommonPrefs::class.java) {
                    // The second check, inside the lock, stops a thread that waited on the lock
                    // from replacing the instance another thread has just created.
                    if (cachedInstance == null) {
                        val sp = RuntimeInfo.appContext.getSharedPreferences("CommonPref", Context.MODE_PRIVATE)
                        cachedInstance = CommonPrefs(sp)
                    }
                }
            }
            return cachedInstance
        }

        @JvmStatic
        fun instance(): CommonPrefs = getOrCreate()!!
    }
}
