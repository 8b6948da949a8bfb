/*
 * Selects cards with targetid '-1' that have a mobile number and a type other than '1'; the SQL
 * form also drops middleresult '2'.
 */
package com.pellezo.card.memory.filter;

import com.pellezo.card.memory.ICardIndexer;

public class NotifyCardFilter implements ICardFilter {

    @Override
    public boolean match(ICardIndexer indexer) {
        return "-1".equals(indexer.getTargetid()) && indexer.hasMobile() && !"1".equals(indexer.getCardtype());
    }

    @Override
    public String toSql() {
        return "targetid='-1' and mobile<>'' and cardtype<>1" + 
                " and middleresult<>'2'";
    }

}
