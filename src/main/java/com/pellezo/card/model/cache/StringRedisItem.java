/*
 * Wraps a string as a cache item sized by its encoded byte length in the default charset.
 */
package com.pellezo.card.model.cache;

import com.yn.framework.cache.RedisItem;

public class StringRedisItem implements RedisItem {
    public String data;

    public StringRedisItem(String data) {
        this.data = data;
    }

    @Override
    public int sizeOf() {
        return data.getBytes().length;
    }
}
