/*
 * Selects cards whose store flag is the string 'true', testing it in memory through match and in
 * SQL through the matching condition from toSql.
 */
package com.pellezo.card.memory.filter;

import com.pellezo.card.memory.ICardIndexer;

/**
 * @class CardStoreFilter
 * @comment 主列表的collection视图过滤器
 * 
 * 
 */
public class CardStoreFilter implements ICardFilter {

    @Override
    public boolean match(ICardIndexer indexer) {
        return "true".equals(indexer.getStore());
    }

    @Override
    public String toSql() {
        return "store = 'true'";
    }

}
