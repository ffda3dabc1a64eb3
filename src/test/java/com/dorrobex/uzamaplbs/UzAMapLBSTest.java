/*
 * Checks UzAMapLBS's answers to JS calls on a simulated GPS, reusing UzAMapLBSExample's module,
 * fix and await. Each test gets a new module and an answers list filled by js() contexts in the
 * order answers arrive. Most tests call configManager first, then a location method, and wait for
 * a given count of answers. Negative checks wait out the whole timeout and then assert that the
 * count did not grow. The listener tests skip the looper and feed an AMapLocation built by hand
 * straight to onLocationChanged.
 */
package com.dorrobex.uzamaplbs;

import static com.dorrobex.uzamaplbs.UzAMapLBSExample.await;
import static com.dorrobex.uzamaplbs.UzAMapLBSExample.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.location.AMapLocation;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UzAMapLBSTest {

	/**
	 * The order matters: addressListenerMapsEachField expects key i to hold the letter 'a'+i, so
	 * reordering breaks that test.
	 */
	private static final String[] ADDRESS_KEYS = {"formattedAddress", "country", "province",
			"city", "district", "citycode", "adcode", "street", "number", "POIName", "AOIName"};

	private final List<JSONObject> answers = new CopyOnWriteArrayList<>();
	/**
	 * JUnit makes a new instance per test, so every test starts with a fresh module and no fix.
	 */
	private final UzAMapLBS module = UzAMapLBSExample.module();

	private UZModuleContext js(String params) throws Exception {
		// The delete flag is ignored; every answer is recorded.
		return new UZModuleContext(new JSONObject(params), (ret, delete) -> answers.add(ret));
	}

	/** The second answer, after configManager's, to method called at a fix. */
	private JSONObject answerAtFix(String method, double lat, double lon) throws Exception {
		// The fix is set before the calls, so a report is already due when await starts. Index 0
		// is configManager's answer.
		fix(lat, lon, 43.5);
		module.jsmethod_configManager(js("{}"));
		UzAMapLBS.class.getMethod(method, UZModuleContext.class).invoke(module, js("{}"));
		await(answers, 2, 10000);
		return answers.get(1);
	}

	private static void assertNear(JSONObject ret, double lat, double lon) throws Exception {
		assertTrue(ret.getBoolean("status"));
		assertEquals(lat, ret.getDouble("lat"), 0.01);
		assertEquals(lon, ret.getDouble("lon"), 0.01);
	}

	@Test
	public void configManagerAnswersStatusTrue() throws Exception {
		module.jsmethod_configManager(js("{\"accuracy\":\"best\"}"));
		// There is no await here, so this passes only if configManager answers before it returns.
		assertEquals("[{\"status\":true}]", answers.toString());
	}

	@Test
	public void singleLocationAnswersTheFix() throws Exception {
		JSONObject ret = answerAtFix("jsmethod_singleLocation", 39.9087, 116.3975);
		assertNear(ret, 39.9087, 116.3975);
		assertEquals(43.5, ret.getDouble("altitude"), 0);
	}

	@Test
	public void singleAddressAnswersEveryAddressKey() throws Exception {
		JSONObject ret = answerAtFix("jsmethod_singleAddress", 39.9087, 116.3975);
		assertTrue(ret.getBoolean("status"));
		for (String key : ADDRESS_KEYS) {
			assertTrue(key, ret.getJSONObject("address").has(key));
		}
	}

	@Test
	public void startLocationAnswersFixesInARowUntilStopped() throws Exception {
		answerAtFix("jsmethod_startLocation", 39.9087, 116.3975);
		// Index 1 is the first startLocation answer, so waiting for index 2 needs a second report
		// of the same fix.
		await(answers, 3, 10000);
		JSONObject first = answers.get(2);
		assertNear(first, 39.9087, 116.3975);
		fix(39.9092, 116.3980, 46);
		// Index 4 is two answers after the new fix, so it is taken once the new position is being
		// reported.
		await(answers, 5, 10000);
		JSONObject second = answers.get(4);
		assertNear(second, 39.9092, 116.3980);
		// The SDK's shift is near constant over 50 m, so the answers move as the fixes do.
		assertEquals(0.0005, second.getDouble("lat") - first.getDouble("lat"), 0.0001);
		assertEquals(0.0005, second.getDouble("lon") - first.getDouble("lon"), 0.0001);
		module.jsmethod_stopUpdatingLocation(js("{}"));
		// This waits the full 4 s for a sixth answer; the size must still be 5.
		await(answers, 6, 4000);
		assertEquals(5, answers.size());
	}

	@Test
	public void configManagerAgainAndTeardownStopTheRunningClient() throws Exception {
		answerAtFix("jsmethod_startLocation", 39.9087, 116.3975);
		// A second configManager must stop the running updates: no fourth answer may come within 4
		// s.
		module.jsmethod_configManager(js("{}"));
		await(answers, 4, 4000);
		assertEquals(3, answers.size());
		module.jsmethod_startLocation(js("{}"));
		await(answers, 4, 10000);
		// The restarted client has given the fourth answer; after onClean no fifth may follow.
		module.onClean();
		await(answers, 5, 4000);
		assertEquals(4, answers.size());
	}

	@Test
	public void nothingAnswersBeforeConfigManager() throws Exception {
		fix(39.9087, 116.3975, 43.5);
		module.jsmethod_stopUpdatingLocation(js("{}"));
		module.jsmethod_singleLocation(js("{}"));
		module.jsmethod_singleAddress(js("{}"));
		module.jsmethod_startLocation(js("{}"));
		// None of the four calls may answer without configManager; the wait runs the full 4 s.
		await(answers, 1, 4000);
		assertTrue(answers.isEmpty());
	}

	@Test
	public void otherAccuracyMeansBatterySavingWhichFailsWithoutAMapServers() throws Exception {
		module.jsmethod_configManager(js("{\"accuracy\":\"kilometer\"}"));
		fix(39.9087, 116.3975, 43.5);
		// The timeout param is 1, so the failure comes quickly and the status is false with a
		// non-empty msg.
		module.jsmethod_singleLocation(js("{\"timeout\":1}"));
		await(answers, 2, 10000);
		assertFalse(answers.get(1).getBoolean("status"));
		assertFalse(answers.get(1).getString("msg").isEmpty());
	}

	@Test
	public void listenersAnswerFailures() throws Exception {
		AMapLocation failed = new AMapLocation("gps");
		failed.setErrorCode(12);
		failed.setErrorInfo("no permission");
		failed.setLocationDetail("detail");
		SingleLocationListener single = new SingleLocationListener();
		single.setCallBack(js("{}"));
		single.onLocationChanged(failed);
		single.onLocationChanged(null);
		SingleAddressLocListener address = new SingleAddressLocListener();
		address.setCallBack(js("{}"));
		address.onLocationChanged(failed);
		address.onLocationChanged(null);
		// The fifth answer comes from the module's own onLocationChanged, after startLocation.
		module.jsmethod_startLocation(js("{}"));
		module.onLocationChanged(failed);
		// There are two answers from each listener (failed, then null) plus one from the module. A
		// failure's msg is the errorInfo, a null location gives no msg, and the module's msg is
		// "no permission--12--detail".
		assertEquals(5, answers.size());
		for (JSONObject ret : answers) {
			assertFalse(ret.getBoolean("status"));
		}
		assertEquals(failed.getErrorInfo(), answers.get(0).getString("msg"));
		assertFalse(answers.get(1).has("msg"));
		assertEquals(failed.getErrorInfo(), answers.get(2).getString("msg"));
		assertFalse(answers.get(3).has("msg"));
		assertEquals(failed.getErrorInfo() + "--12--detail", answers.get(4).getString("msg"));
	}

	@Test
	public void addressListenerMapsEachField() throws Exception {
		// Every field gets its own letter, so a swapped mapping fails and names the key.
		AMapLocation location = new AMapLocation("gps");
		location.setAddress("a");
		location.setCountry("b");
		location.setProvince("c");
		location.setCity("d");
		location.setDistrict("e");
		location.setCityCode("f");
		location.setAdCode("g");
		location.setStreet("h");
		location.setNumber("i");
		location.setPoiName("j");
		location.setAoiName("k");
		SingleAddressLocListener listener = new SingleAddressLocListener();
		listener.setCallBack(js("{}"));
		listener.onLocationChanged(location);
		JSONObject address = answers.get(0).getJSONObject("address");
		for (int i = 0; i < ADDRESS_KEYS.length; i++) {
			assertEquals(ADDRESS_KEYS[i], String.valueOf((char) ('a' + i)),
					address.getString(ADDRESS_KEYS[i]));
		}
	}
}
