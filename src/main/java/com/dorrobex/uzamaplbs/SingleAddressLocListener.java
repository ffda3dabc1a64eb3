/*
 * Turns one location result into an address reply for the JS context it was last given. The client
 * calls onLocationChanged, which builds a JSON object. When the fix exists and has error code 0,
 * the object holds status true and a nested address object with the administrative, street, POI
 * and AOI fields. Otherwise it holds status false and the error text.
 */
package com.dorrobex.uzamaplbs;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleAddressLocListener implements AMapLocationListener {

	/**
	 * Null means a result is built but not sent; the module clears it when another mode takes
	 * over.
	 */
	private UZModuleContext mModuleContext;

	public void setCallBack(UZModuleContext moduleContext) {
		mModuleContext = moduleContext;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		singleAddressCallBack(location);
	}

	private void singleAddressCallBack(AMapLocation location) {
		JSONObject ret = new JSONObject();
		try {
			if (location != null && location.getErrorCode() == 0) {
				ret.put("status", true);
				JSONObject address = new JSONObject();
				ret.put("address", address);
				address.put("formattedAddress", location.getAddress());
				address.put("country", location.getCountry());
				address.put("province", location.getProvince());
				address.put("city", location.getCity());
				address.put("district", location.getDistrict());
				address.put("citycode", location.getCityCode());
				address.put("adcode", location.getAdCode());
				address.put("street", location.getStreet());
				address.put("number", location.getStreetNum());
				address.put("POIName", location.getPoiName());
				address.put("AOIName", location.getAoiName());
			} else {
				ret.put("status", false);
				ret.put("msg", location != null ? location.getErrorInfo() : null);
			}
			if (mModuleContext != null) {
				mModuleContext.success(ret, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
