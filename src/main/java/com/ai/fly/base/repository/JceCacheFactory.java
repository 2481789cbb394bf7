/*
 * Creates cache entries that store Jce structs as raw bytes in CacheStorage. read builds a fresh
 * instance of the requested class and fills it from the stored bytes. write serializes the value
 * with toByteArray. Both methods cast the value to JceStruct, so the class must be a Jce struct.
 */
package com.ai.fly.base.repository;

import android.content.Context;
import android.text.TextUtils;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceStruct;

import cache.CacheFactory;
import cache.CacheKey;

import storage.CacheStorage;

/**
 * Jce 版的，需要 Jce 支持
 *
 */
public class JceCacheFactory extends CacheFactory {
    public Context context;

    public JceCacheFactory(Context context) {
        this.context = context;
    }

    @Override
    public <T> CacheKey<T> createCache(Class<T> clazz, String key, int expires) {
        return new JceCacheEntry<>(context, clazz, key, expires);
    }

    public static class JceCacheEntry<T> extends CacheKey<T> {

        public Context context;
        public Class<T> clazz;

        public JceCacheEntry(Context context, Class<T> clazz, String key, int expires) {
            super(key, expires);
            this.context = context;
            this.clazz = clazz;
        }

        @Override
        public T read() {
            if (TextUtils.isEmpty(key)) {
                return null;
            }

            // Any failure here is swallowed, and the caller gets null, just as for an empty key.
            // That includes reading the bytes, creating the instance (which needs an accessible
            // no-argument constructor) and decoding.
            try {
                byte[] jceBytes = CacheStorage.getInstance(context).getBytes(key);
                JceInputStream jis = new JceInputStream(jceBytes);
                T result = clazz.newInstance();
                ((JceStruct) result).readFrom(jis);
                return result;
            } catch (Exception e) {
                /*
                 * ignored
                 */
            }
            return null;
        }

        @Override
        public void write(T t) {
            byte[] jceBytes = ((JceStruct) t).toByteArray();
            CacheStorage.getInstance(context).putBytes(key, jceBytes);
        }
    }
}
