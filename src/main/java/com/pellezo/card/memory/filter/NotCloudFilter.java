/*
 * Selects cards whose type is not '1'; the SQL condition also excludes rows with middleresult '2'.
 */
package com.pellezo.card.memory.filter;

import com.pellezo.card.memory.ICardIndexer;

public class NotCloudFilter implements ICardFilter {

    @Override
    public boolean match(ICardIndexer indexer) {
        return !"1".equals(indexer.getCardtype());
    }

    @Override
    public String toSql() {
        return " cardtype <>1 and middleresult<>'2'" ;
    }

}
