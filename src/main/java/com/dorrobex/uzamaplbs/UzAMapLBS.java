/*
 * Exposes location to JS, and configManager must come first because the other calls start or stop
 * nothing while the client is null. singleLocation and singleAddress set the shared option for one
 * fix and send it to their own listener. startLocation streams continuous fixes to this module's
 * onLocationChanged, and stopUpdatingLocation halts them and clears every stored context. Each
 * single mode clears the other single listener's context, and startLocation clears both.
 */
package com.dorrobex.uzamaplbs;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class UzAMapLBS extends UZModule implements AMapLocationListener {

	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;

	private SingleLocationListener mSingleLocationListener;
	private SingleAddressLocListener mSingleAddressLocListener;
	private UZModuleContext mModuleContext;

	public UzAMapLBS(UZWebView webView) {
		super(webView);
	}

	public void jsmethod_configManager(UZModuleContext moduleContext) {
		// Releases any earlier client before replacing it, so repeated configuration does not
		// leave an old client behind.
		onClean();
		mLocationClient = new AMapLocationClient(context());
		mLocationOption = new AMapLocationClientOption();
		String accuracy = moduleContext.optString("accuracy");
		if (!TextUtils.isEmpty(accuracy)) {
			// Any of these three values selects high accuracy and any other non-empty value
			// selects battery saving; e.g. "tenMeters" gives Hight_Accuracy, "kilometer" gives
			// Battery_Saving.
			if ("tenMeters".equals(accuracy) || "hundredMeters".equals(accuracy)
					|| "best".equals(accuracy)) {
				mLocationOption
						.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			} else {
				mLocationOption
						.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
			}
		} else {
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		}
		// Replies status true as soon as the client exists; no fix is requested here.
		initCallBack(moduleContext);
	}

	public void jsmethod_singleLocation(UZModuleContext moduleContext) {
		if (mLocationClient != null) {
			// Timeout is in seconds and converted to milliseconds, so the default 10 becomes
			// 10000.
			int timeOut = moduleContext.optInt("timeout", 10);
			mLocationOption.setOnceLocation(true);
			mLocationOption.setHttpTimeOut(timeOut * 1000);
			mLocationClient.setLocationOption(mLocationOption);
			if (mSingleLocationListener == null) {
				mSingleLocationListener = new SingleLocationListener();
			}
			mSingleLocationListener.setCallBack(moduleContext);
			if (mSingleAddressLocListener != null) {
				mSingleAddressLocListener.setCallBack(null);
			}
			// The context is set before the listener is attached and started, so the first fix
			// already has somewhere to go.
			mLocationClient.setLocationListener(mSingleLocationListener);
			mLocationClient.startLocation();
		}
	}

	public void jsmethod_singleAddress(UZModuleContext moduleContext) {
		if (mLocationClient != null) {
			// Shorter default here: 5 seconds becomes 5000 ms.
			int timeOut = moduleContext.optInt("timeout", 5);
			mLocationOption.setOnceLocation(true);
			mLocationOption.setHttpTimeOut(timeOut * 1000);
			// Address fields are requested so the listener's address object has data to fill.
			mLocationOption.setNeedAddress(true);
			mLocationClient.setLocationOption(mLocationOption);
			if (mSingleAddressLocListener == null) {
				mSingleAddressLocListener = new SingleAddressLocListener();
			}
			if (mSingleLocationListener != null) {
				mSingleLocationListener.setCallBack(null);
			}
			mSingleAddressLocListener.setCallBack(moduleContext);
			mLocationClient.setLocationListener(mSingleAddressLocListener);
			mLocationClient.startLocation();
		}
	}

	public void jsmethod_startLocation(UZModuleContext moduleContext) {
		// Stored before the client check, so it is kept even if configManager has not run.
		mModuleContext = moduleContext;
		if (mLocationClient != null) {
			mLocationOption.setOnceLocation(false);
			mLocationOption.setNeedAddress(false);
			// Continuous mode disables cached results and address lookup and forces high accuracy,
			// overriding what configManager chose.
			mLocationOption.setLocationCacheEnable(false);
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationClient.setLocationOption(mLocationOption);
			if (mSingleAddressLocListener != null) {
				mSingleAddressLocListener.setCallBack(null);
			}
			if (mSingleLocationListener != null) {
				mSingleLocationListener.setCallBack(null);
			}
			mLocationClient.setLocationListener(this);
			mLocationClient.startLocation();
		}
	}

	public void jsmethod_stopUpdatingLocation(UZModuleContext moduleContext) {
		if (mLocationClient != null) {
			if (mSingleAddressLocListener != null) {
				mSingleAddressLocListener.setCallBack(null);
			}
			if (mSingleLocationListener != null) {
				mSingleLocationListener.setCallBack(null);
			}
			// Clearing the context makes any fix delivered after stopping produce no callback.
			mModuleContext = null;
			mLocationClient.stopLocation();
		}
	}

	/** Stops and releases the client, so that no update of it reaches JS any more. */
	@Override
	protected void onClean() {
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		locationCallBack(location);
	}

	private void initCallBack(UZModuleContext moduleContext) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", true);
			moduleContext.success(ret, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void locationCallBack(AMapLocation location) {
		JSONObject ret = new JSONObject();
		try {
			if (location != null && location.getErrorCode() == 0) {
				ret.put("status", true);
				ret.put("lon", location.getLongitude());
				ret.put("lat", location.getLatitude());
				ret.put("altitude", location.getAltitude());
			} else {
				ret.put("status", false);
				// Failure text joins info, code and detail with "--", e.g. info--code--detail; a
				// null location sends a null msg.
				ret.put("msg", location == null ? null : location.getErrorInfo() + "--"
						+ location.getErrorCode() + "--"
						+ location.getLocationDetail());
			}
			if (mModuleContext != null) {
				mModuleContext.success(ret, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
