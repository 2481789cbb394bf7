package cache

/** Makes the [CacheKey]s of one storage format. */
abstract class CacheFactory {

    abstract fun <T> createCache(clazz: Class<T>, key: String?, expires: Int): CacheKey<T>

    fun <T> createCacheKey(clazz: Class<T>, key: String?): CacheKey<T> = createCache(clazz, key, 0)
}
