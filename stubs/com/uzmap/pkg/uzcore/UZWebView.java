/*
 * Stand-in for the APICloud engine's web view (the engine is not served by any registry):
 * it only holds the Android Context that the module runs in.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {

	private final Context mContext;

	public UZWebView(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
