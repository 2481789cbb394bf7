package com.dralavo.arch.repository;

/**
 * Where a {@link response.NotificationResponse} came from: the network or the local cache.
 */
public enum DataFrom {
    NET,
    Cache
}
