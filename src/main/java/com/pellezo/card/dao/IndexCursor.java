/*
 * Wraps a cursor so that it carries its own extras: getExtras returns the Bundle last given to
 * setExtras (null before any call), not the wrapped cursor's.
 */
package com.pellezo.card.dao;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;

public class IndexCursor extends CursorWrapper {
	private Bundle mBundle;

	public IndexCursor(Cursor cursor) {
		super(cursor);
	}

	@Override
	public Bundle getExtras() {
		return mBundle;
	}

	@Override
	public void setExtras(Bundle extras) {
		mBundle = extras;
	}

}
