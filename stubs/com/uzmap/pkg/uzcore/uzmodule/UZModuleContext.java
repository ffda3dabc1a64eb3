/*
 * Stand-in for the APICloud engine's call context: it holds the JS params of one call and hands
 * each answer given to success() on to the JS callback, here whoever made the context.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

import java.util.function.BiConsumer;

public class UZModuleContext {

	private final JSONObject mParams;
	private final BiConsumer<JSONObject, Boolean> mCallback;

	public UZModuleContext(JSONObject params, BiConsumer<JSONObject, Boolean> callback) {
		mParams = params;
		mCallback = callback;
	}

	public String optString(String name) {
		return mParams.optString(name);
	}

	public int optInt(String name, int fallback) {
		return mParams.optInt(name, fallback);
	}

	public void success(JSONObject ret, boolean delete) {
		mCallback.accept(ret, delete);
	}
}
