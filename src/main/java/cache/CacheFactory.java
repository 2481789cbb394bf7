package cache;

/**
 * Creates the {@link CacheKey} entries of one storage format.
 */
public abstract class CacheFactory {

    public abstract <T> CacheKey<T> createCache(Class<T> clazz, String key, int expires);

    /** An entry created with expires 0. */
    public <T> CacheKey<T> createCacheKey(Class<T> clazz, String key) {
        return createCache(clazz, key, 0);
    }
}
