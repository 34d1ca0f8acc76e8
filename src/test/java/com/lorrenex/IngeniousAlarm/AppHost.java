package com.lorrenex.IngeniousAlarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does the phone's part for the tests and the start command: permissions, sounds, location and
 * the Geocoder's answer.
 */
public class AppHost {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Grants every permission the manifest asks for and tells the media player the app's sounds. */
	static void phone() throws Exception {
		String[] permissions = app().getPackageManager().getPackageInfo(app().getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app()).grantPermissions(permissions);
		for (int id : new int[] { R.raw.alarm_tone, R.raw.beep1 })
			sound(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + id));
		LocationManager lm = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	static void sound(DataSource source) {
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	static Address address(String city, String state, String country, double lat, double lon) {
		Address a = new Address(Locale.ENGLISH);
		a.setSubAdminArea(city);
		a.setAdminArea(state);
		a.setCountryName(country);
		a.setLatitude(lat);
		a.setLongitude(lon);
		return a;
	}

	static void locate(double lat, double lon) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(loc);
		idle(0);
	}

	/** Now, or just after midnight when now is within three minutes of it: the alarms' choice works in minutes of today. */
	static Calendar awayFromMidnight() throws InterruptedException {
		Calendar now;
		while ((now = Calendar.getInstance()).get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) >= 57)
			Thread.sleep(10000);
		return now;
	}

	static String text(android.app.Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** A column of the stored settings. */
	static String setting(String column) {
		AlarmDbAdapter db = new AlarmDbAdapter(app()).open();
		android.database.Cursor c = db.fetchSettingsData();
		String value = c.getString(c.getColumnIndexOrThrow(column));
		db.close();
		return value;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
