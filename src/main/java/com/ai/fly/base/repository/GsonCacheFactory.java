/*
 * Creates cache entries that store objects as JSON strings in CacheStorage under the entry's key.
 * The factory's single Gson instance is passed to every entry it creates. read parses the stored
 * string back into the requested class, and write serializes a value and saves it.
 */
package com.ai.fly.base.repository;

import android.content.Context;
import android.text.TextUtils;

import com.ai.fly.base.bean.BasicRestResponse;
import com.google.gson.Gson;

import cache.CacheFactory;
import cache.CacheKey;

import storage.CacheStorage;

public class GsonCacheFactory extends CacheFactory {

    public Context context;
    public Gson gson;

    public GsonCacheFactory(Context context) {
        this.context = context;
        gson = new Gson();
    }

    @Override
    public <T> CacheKey<T> createCache(Class<T> clazz, String key, int expires) {
        return new GsonCacheEntry<>(context, gson, clazz, key, expires);
    }

    public static class GsonCacheEntry<T> extends CacheKey<T> {

        public Context context;
        public Gson gson;
        public Class<T> clazz;

        public GsonCacheEntry(Context context, Gson gson, Class<T> clazz, String key, int expires) {
            super(key, expires);
            this.context = context;
            this.gson = gson;
            this.clazz = clazz;
        }

        @Override
        public T read() {
            // A null or empty key returns null before storage is touched, so an unkeyed entry
            // never reads anything.
            if (TextUtils.isEmpty(key)) {
                return null;
            }

            String json = CacheStorage.getInstance(context).getString(key);
            T result = gson.fromJson(json, clazz);
            return result;
        }

        @Override
        public void write(T t) {
            // A response whose code is negative is never written, so the value already cached
            // stays in place; for example, code -1 leaves storage unchanged.
            if (t instanceof BasicRestResponse) {
                if (((BasicRestResponse) t).code < 0)
                    return;
            }

            String json = gson.toJson(t);
            CacheStorage.getInstance(context).putString(key, json);
        }
    }
}
