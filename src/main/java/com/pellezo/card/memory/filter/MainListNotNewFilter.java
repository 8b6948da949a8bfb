/*
 * Selects cards of a type other than '1' that are not flagged new; the SQL form also excludes
 * middleresult '2' and counts a null isnew as not new.
 */
package com.pellezo.card.memory.filter;

import com.pellezo.card.memory.ICardIndexer;

/**
 * @class MainListNotNewFilter
 * 
 * 
 */
public class MainListNotNewFilter implements ICardFilter {

    @Override
    public boolean match(ICardIndexer indexer) {
        return !"1".equals(indexer.getIsnew())
                && !"1".equals(indexer.getCardtype());
    }

    @Override
    public String toSql() {
        return " cardtype <>1 and middleresult<>'2' and (isnew is null or isnew<>'1')";
    }

}
