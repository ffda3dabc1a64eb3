/*
 * Answers a single location request. For each fix the client reports, it sends status true with
 * longitude, latitude and altitude to the JS context set last. It sends status false with the
 * error text instead when the fix is null or has a nonzero error code.
 */
package com.dorrobex.uzamaplbs;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleLocationListener implements AMapLocationListener {

	private UZModuleContext mModuleContext;

	public void setCallBack(UZModuleContext moduleContext) {
		mModuleContext = moduleContext;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		singleLocationCallBack(location);
	}

	private void singleLocationCallBack(AMapLocation location) {
		JSONObject ret = new JSONObject();
		try {
			if (location != null && location.getErrorCode() == 0) {
				ret.put("status", true);
				ret.put("lon", location.getLongitude());
				ret.put("lat", location.getLatitude());
				ret.put("altitude", location.getAltitude());
			} else {
				ret.put("status", false);
				ret.put("msg", location != null ? location.getErrorInfo() : null);
			}
			// A cleared context makes a late fix silent.
			if (mModuleContext != null) {
				mModuleContext.success(ret, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
