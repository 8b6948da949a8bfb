/*
 * Selects only cards whose isnew flag is '1', in memory and in SQL.
 */
package com.pellezo.card.memory.filter;

import com.pellezo.card.memory.ICardIndexer;

public class NotNewFilter implements ICardFilter {

    @Override
    public boolean match(ICardIndexer indexer) {
        return "1".equals(indexer.getIsnew());
    }

    @Override
    public String toSql() {
        return "isnew ='1'";
    }

}
