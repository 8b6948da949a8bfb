/*
 * Selects cards whose cardid is in a set of ids copied once in the constructor, so later changes
 * to the caller's list do not change what this filter matches.
 */
package com.pellezo.card.memory.filter;

import android.text.TextUtils;

import com.pellezo.card.memory.ICardIndexer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * @class CardidFilter
 * @comment 将ICardIndexer的cardid匹配CardidFilter.ids 集合的过滤器
 * 
 * 
 */
public class CardidFilter implements ICardFilter {

    private Set<String> ids;

    /**
     * 将ICardIndexer的cardid匹配CardidFilter.ids 集合的过滤器 构造函数，ids 复制自 idlist
     * 
     * @param idlist 待匹配的id集合
     */
    public CardidFilter(List<String> idlist) {
        // A null or empty list gives an immutable empty set, so match is then false for every card
        // and toSql returns an empty string rather than a condition.
        int size = idlist == null ? 0 : idlist.size();
        if (size == 0) {
            ids = Collections.<String> emptySet();
        } else {
        	ids = new HashSet<String>(size);
            ids.addAll(idlist);
        }
    }

    @Override
    public boolean match(ICardIndexer card) {
        // Null cards and cards with an empty cardid never match, even if the set holds an empty
        // id.
        return card != null && !TextUtils.isEmpty(card.getCardid()) && ids.contains(card.getCardid());
    }

    @Override
    public String toSql() {
        // Builds a comma list of quoted ids in the set's iteration order; for example, ids a and
        // b'c give cardid in ('a','b''c').
        StringBuffer buffer = new StringBuffer();
        Iterator<String> itor = ids.iterator();
        while (itor.hasNext()) {
        	if(buffer.length() > 0) {
        		buffer.append(',');
        	}
        	appendLiteral(buffer, itor.next());
        }
        if(buffer.length() > 0) {
        	buffer.insert(0, "cardid in (");
        	buffer.append(')');
        	return buffer.toString();
        }
        return "";
    }

    private static void appendLiteral(StringBuffer buffer, String value) {
        if (value == null) {
            buffer.append("null");
            return;
        }
        buffer.append('\'').append(value.replace("'", "''")).append('\'');
    }

}
