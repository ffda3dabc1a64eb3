/*
 * Stand-in for the APICloud engine's module base class: a module is made over the page's web
 * view and reads its Android Context through context().
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

	private final UZWebView mWebView;

	public UZModule(UZWebView webView) {
		mWebView = webView;
	}

	public Context context() {
		return mWebView.getContext();
	}

	/** Called by the engine when the module's page closes, so the module lets go of what it holds. */
	protected void onClean() {
	}
}
