/*
 * Exposes a map from section keys to values, with both types left generic.
 */
package com.pellezo.card.memory.filter;

import java.util.HashMap;

/**
 * @class ICardSectionIndexer
 * 
 * 
 */
public interface ICardSectionIndexer<K, V> {
    public HashMap<K, V> getSectionMap();
}
