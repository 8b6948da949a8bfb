/*
 * Selects stored cards, those whose store flag is 'true', with the same in-memory test and SQL
 * condition as CardStoreFilter.
 */
package com.pellezo.card.memory.filter;

import com.pellezo.card.memory.ICardIndexer;

/**
 * 
 * 匹配已存名片
 *
 */
public class CardStoreWithoutClerkFilter implements ICardFilter {
    @Override
    public boolean match(ICardIndexer indexer) {
        return "true".equals(indexer.getStore());
    }

    @Override
    public String toSql() {
        return "store = 'true'";
    }

}
