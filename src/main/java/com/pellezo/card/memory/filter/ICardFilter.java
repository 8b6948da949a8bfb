/*
 * Describes one card selection twice: as an in-memory test on an indexer and as a SQL condition.
 */
package com.pellezo.card.memory.filter;

import com.pellezo.card.memory.ICardIndexer;

/**
 * 名片比较的接口
 * 
 * @class ICardFilter
 * 
 * 
 */
public interface ICardFilter {
    public abstract boolean match(ICardIndexer indexer);

    public abstract String toSql();
}
