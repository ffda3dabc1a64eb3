/*
 * Drives UzAMapLBS under Robolectric from a script of calls, and gives other tests a module, a GPS
 * fix and a wait. module() grants location permission, enables the GPS provider and clears any
 * fix. fix() sets the shared static position and nextReport. await() then moves the simulated
 * clock forward and pushes that position to the shadow LocationManager once per simulated second.
 * run() calls each method by reflection and collects every answer through the context's callback,
 * so it can wait for exactly one new answer per line.
 */
package com.dorrobex.uzamaplbs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Does the APICloud engine's part: reads the calls file named by -Dcalls and, line by line, calls
 * jsmethod_NAME on one UzAMapLBS ("NAME {json}") or hands the device a GPS fix ("fix LAT LON
 * ALTITUDE"), printing each answer as "NAME -> {json}".
 */
@RunWith(RobolectricTestRunner.class)
public class UzAMapLBSExample {

	/** Where the device is, and when its GPS reports that next. */
	private static Location position;
	/**
	 * Read from SystemClock.elapsedRealtime, which only moves when the looper is idled, not with
	 * wall time.
	 */
	private static long nextReport;

	/**
	 * Holds every answer of every call in arrival order; run compares its size with a count taken
	 * before each call.
	 */
	private final List<JSONObject> answers = new CopyOnWriteArrayList<>();

	@Test
	public void run() throws Exception {
		UzAMapLBS module = module();
		// The calls property must be set, since Paths.get throws NullPointerException on a null
		// path.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			// A limit of 2 keeps the JSON whole in words[1] even when it contains spaces; a blank
			// line gives [""] and is skipped.
			String[] words = line.trim().split("\\s+", 2);
			String name = words[0];
			if (name.isEmpty()) {
				continue;
			}
			// A fix line gives no answer, so its await runs the full 2500 ms and reports the new
			// fix at about 0, 1000 and 2000 simulated ms.
			int before = answers.size();
			if ("fix".equals(name)) {
				String[] values = words[1].split("\\s+");
				fix(Double.parseDouble(values[0]), Double.parseDouble(values[1]),
						Double.parseDouble(values[2]));
			} else {
				// A line with no JSON gets empty params.
				UZModuleContext moduleContext = new UZModuleContext(
						new JSONObject(words.length > 1 ? words[1] : "{}"), (ret, delete) -> {
							System.out.println(name + " -> " + ret);
							answers.add(ret);
						});
				// An unknown name throws NoSuchMethodException and ends the test.
				UzAMapLBS.class.getMethod("jsmethod_" + name, UZModuleContext.class)
						.invoke(module, moduleContext);
			}
			await(answers, before + 1, 2500);
		}
	}

	/** The module over a web view of an app let use the location, on a device with GPS on. */
	static UzAMapLBS module() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Position is static, so this drops a fix left by an earlier caller; nothing is reported
		// until fix() runs again.
		position = null;
		return new UzAMapLBS(new UZWebView(RuntimeEnvironment.getApplication()));
	}

	/** Puts the device at a GPS fix, which it reports once a second from now on. */
	static void fix(double latitude, double longitude, double altitude) {
		position = new Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(latitude);
		position.setLongitude(longitude);
		position.setAltitude(altitude);
		position.setAccuracy(5);
		// The first report is due at once, so await sends it on its first pass.
		nextReport = SystemClock.elapsedRealtime();
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Lets time pass, the GPS reporting each second, until count answers or millis are up. */
	static void await(List<JSONObject> answers, int count, long millis) throws InterruptedException {
		// The limit is wall time, while each pass also moves simulated time by 50 ms.
		long end = System.currentTimeMillis() + millis;
		while (answers.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			if (position != null && SystemClock.elapsedRealtime() >= nextReport) {
				// Adding 1000 keeps reports on a one-second grid. For example, with a fix at
				// elapsed 0, reports go out on the passes that reach 0, 1000 and 2000.
				nextReport += 1000;
				position.setTime(System.currentTimeMillis());
				position.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				// A copy is sent, so later setTime calls on position leave a Location already
				// delivered unchanged.
				shadowOf(locationManager()).simulateLocation(new Location(position));
			}
		}
	}
}
