package com.yn.framework.cache;

/**
 * A value kept in RedisClient. sizeOf tells how much of the cache it takes, in bytes.
 */
public interface RedisItem {
    int sizeOf();
}
