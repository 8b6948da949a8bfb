/*
 * Selects cards of type '0' that are not stored, testing the indexer in memory through match and
 * the same two columns in SQL through toSql.
 */
package com.pellezo.card.memory.filter;

import com.pellezo.card.memory.ICardIndexer;

/**
 * @class AddableCardFilter
 * @comment 可添加到主列表的名片
 * 
 * 
 */
public class AddableCardFilter implements ICardFilter {

    @Override
    public boolean match(ICardIndexer indexer) {
        return indexer.getCardtype().equals("0") && indexer.getStore().equals("false");
    }

    @Override
    public String toSql() {
        return "cardtype='0' and store='false'";
    }


}
