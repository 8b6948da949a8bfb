/*
 * Minimal holder that caches a single tag TextView for a list row.
 */
package com.pellezo.card.entity;

import android.widget.TextView;

/**
 * ViewHolder
 */
public final class ViewHolder1 {
	public TextView tag;
}
