/*
 * No-op adapter for OnHttpListener whose every callback is empty, so subclasses override only the
 * callbacks they need.
 */
package com.yn.framework.review;

import android.view.View;

public class OnYNHttpListener implements OnHttpListener{
	@Override
	public void onHttpSuccess( Object data ){}

	@Override
	public void onHttpFail( Object data ){}

	@Override
	public void onHttpSuccess( Object data, View view ){}

	@Override
	public void onHttpFail( Object data, View view ){}
}
