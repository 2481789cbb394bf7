/*
 * Keeps a small copy of the user's profile (nickname, icon URL and a local icon file path) as JSON
 * under the "simple_profile" preference key. Caching downloads the icon through Glide, moves it
 * into the ".me" cache directory and saves the record. Refreshing compares a fresh profile with
 * the stored record and re-caches when the record is missing or unreadable, the icon URL changed,
 * or the cached file is gone. Downloads block, so caching and refreshing belong off the main
 * thread.
 */
package com.ai.fly.biz.main

import android.text.TextUtils
import profile.CachedProfile
import com.ai.fly.base.wup.VF.UserProfile
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.FileUtils
import com.dralavo.commonutil.util.PrefUtils
import java.io.File

object UserProfileCache {

    fun cacheSimpleProfile(profile: UserProfile) {
        // Without an icon URL nothing is downloaded or saved, so any earlier record stays as it
        // is. A failed download still saves the record, with a null file path.
        profile.tBase?.sIcon?.let {
            val filePath = downloadIconToCache(it)
            saveSimpleProfile(
                CachedProfile(
                    profile.tBase?.sNickname,
                    filePath,
                    profile.tBase?.sIcon))
        }
    }

    /**
     * Downloads the icon through Glide and moves it into the ".me" cache directory.
     * Returns the path of the cached file, or null if it could not be stored.
     */
    fun downloadIconToCache(url: String?): String? {
        if (url != null) {
            // Blocks the calling thread until Glide finishes, so this must not run on the main
            // thread; a failed load reads as no file.
            val glideFile = try {
                Glide.with(RuntimeContext.getContext()).load(url).downloadOnly(200, 200).get()
            } catch (e: Exception) {
                null
            }
            if (glideFile?.exists() == true) {
                val fileName = glideFile.name
                // A null cache directory leaves newFile null, which falls through to the final
                // null return.
                val newFile = AppCacheFileUtil.getCacheDir(".me")?.let { File(it, fileName) }
                if (newFile != null) {
                    try {
                        FileUtils.copyFile(glideFile, newFile)
                        // Copying and then deleting moves the file out of Glide's download
                        // location; an exception from either step yields null.
                        FileUtils.deleteFile(glideFile)
                        return newFile.absolutePath
                    } catch (e: Exception) {
                        return null
                    }
                }
            }
        }
        return null
    }

    fun loadSimpleProfile(): CachedProfile? {
        val json = PrefUtils.getString("simple_profile", "")
        // An empty preference and unparsable JSON both read as no cached profile.
        return if (TextUtils.isEmpty(json)) null else {
            try {
                Gson().fromJson(json, CachedProfile::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    fun refreshSimpleProfile(userProfile: UserProfile) {
        val json = PrefUtils.getString("simple_profile", "")
        if (!TextUtils.isEmpty(json)) {
            val cache = try {
                Gson().fromJson(json, CachedProfile::class.java)
            } catch (e: Exception) {
                null
            }
            if (cache == null) {
                cacheSimpleProfile(userProfile)
                return
            }
            // For example, stored URL "a" and fresh URL "a" with the file present skip the
            // download, while a fresh URL "b" takes the else branch and re-caches.
            if (cache.iconUrl == userProfile.tBase?.sIcon) {
                // A record with a matching URL but no file path ends the refresh without
                // downloading again.
                val filePath = cache.filePath ?: return
                if (!File(filePath).exists()) {
                    cacheSimpleProfile(userProfile)
                    return
                }
                // Same icon already cached locally; only the nickname may need updating
                if (cache.nickname != userProfile.tBase?.sNickname) {
                    saveSimpleProfile(
                        CachedProfile(
                            userProfile.tBase?.sNickname,
                            filePath,
                            userProfile.tBase?.sIcon))
                }
            } else {
                cacheSimpleProfile(userProfile)
            }
        } else cacheSimpleProfile(userProfile)
    }

    public fun saveSimpleProfile(cached: CachedProfile) {
        // Each save replaces the whole record stored under the single key.
        PrefUtils.putString("simple_profile", Gson().toJson(cached))
    }
}
