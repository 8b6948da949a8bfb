package com.yn.framework.cache;

import android.util.LruCache;

/**
 * Process-wide in-memory cache of RedisItems by key. When the items together pass MAX_SIZE bytes,
 * the least recently used ones are dropped, so getItem may return null for a key put earlier.
 */
public class RedisClient {

    private static final int MAX_SIZE = 1024 * 1024;

    private static final LruCache<String, RedisItem> CACHE = new LruCache<String, RedisItem>(MAX_SIZE) {
        @Override
        protected int sizeOf(String key, RedisItem value) {
            return value.sizeOf();
        }
    };

    public static void putItem(String key, RedisItem item) {
        CACHE.put(key, item);
    }

    public static RedisItem getItem(String key) {
        return CACHE.get(key);
    }
}
