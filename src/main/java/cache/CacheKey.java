package cache;

/**
 * One cache entry: subclasses define how the value is stored ({@link #read}, {@link #write}).
 */
public abstract class CacheKey<T> {

    protected final String key;
    protected final int expires;

    public CacheKey(String key, int expires) {
        this.key = key;
        this.expires = expires;
    }

    public abstract T read();

    public abstract void write(T t);

    public T get() {
        return read();
    }

    public void put(T t) {
        write(t);
    }
}
