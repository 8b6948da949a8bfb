package com.pellezo.card.util;

import android.database.MatrixCursor;

/**
 * A cursor with no columns and no rows, handed on where no data could be read (for example
 * without the contacts permission), so that callers can tell that case apart with instanceof.
 */
public class NullCursor extends MatrixCursor {

	public NullCursor() {
		super(new String[0]);
	}
}
