package cache

/**
 * One cached value under [key]; subclasses store it. [expires] is the lifetime the creator gave
 * the entry (0 when none was given); reading does not check it.
 */
abstract class CacheKey<T>(@JvmField val key: String?, @JvmField val expires: Int) {

    abstract fun read(): T?

    abstract fun write(t: T)

    fun get(): T? = read()

    fun put(t: T) = write(t)
}
