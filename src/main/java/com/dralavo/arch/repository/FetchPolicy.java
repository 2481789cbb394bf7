package com.dralavo.arch.repository;

/**
 * How {@link BaseRepository#fetch} gets its data.
 */
public enum FetchPolicy {
    /** The cached entry first, then the network result. */
    CACHE_NET,
    /** Only the cached entry. */
    ONLY_CACHE,
    /** Only the network result (still stored in the cache when a key is given). */
    ONLY_NET
}
