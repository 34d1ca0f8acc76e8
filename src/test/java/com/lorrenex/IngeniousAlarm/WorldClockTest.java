/*
 * Opens WorldClock from the main screen and checks its four spinner and time pairs against
 * StandIn's time-zone feed. Each clock's text is polled until it no longer shows "...". Changing a
 * spinner geocodes the country through HostGeocoder and stores it in the clock table, which a
 * reopened WorldClock reads back.
 */
package com.lorrenex.IngeniousAlarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class WorldClockTest {
	/**
	 * The arrays are parallel: SPINNERS[i] and TIMES[i] belong to the same clock i.
	 */
	static final int[] SPINNERS = { R.id.Spinner01, R.id.Spinner02, R.id.Spinner03, R.id.Spinner04 };
	static final int[] TIMES = { R.id.TextView01, R.id.TextView02, R.id.TextView03, R.id.TextView04 };
	StandIn standIn;

	@Before
	public void setUp() throws Exception {
		AppHost.phone();
	}

	@After
	public void tearDown() {
		if (standIn != null)
			standIn.stop();
	}

	WorldClock open() throws Exception {
		AlarmClock main = Robolectric.buildActivity(AlarmClock.class).setup().get();
		main.findViewById(R.id.ImageButton02).performClick();
		WorldClock w = Robolectric.buildActivity(WorldClock.class, shadowOf(main).getNextStartedActivity()).setup().get();
		settle(w);
		return w;
	}

	/** Waits for the clocks' feed threads. */
	static void settle(WorldClock w) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about ten seconds, and returns early once no clock
		// shows "...". On timeout it returns silently and the assertions report what is shown.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			AppHost.idle(0);
			if (!Arrays.asList(text(w, 0), text(w, 1), text(w, 2), text(w, 3)).contains("..."))
				return;
		}
	}

	/** The hour the stand-in gives for a longitude. */
	static String hour(double longitude) {
		// Repeats StandIn.timeZone's arithmetic. Longitude 138.25 gives 9.22, rounded to 9 hours;
		// -95.71 gives -6.38, rounded to -6.
		return ZonedDateTime.now(ZoneOffset.UTC).plusHours(Math.round(longitude / 15)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH"));
	}

	static String text(WorldClock w, int clock) {
		return ((TextView) w.findViewById(TIMES[clock])).getText().toString();
	}

	@Test
	public void showsTheSeededPlacesAndAChangedPlaceIsKept() throws Exception {
		standIn = StandIn.start();
		WorldClock w = open();
		String[] places = { "United Kingdom", "United States", "Japan", "France" };
		double[] longitudes = { -3.435973, -95.712891, 138.252924, 2.213749 };
		for (int i = 0; i < 4; i++) {
			assertEquals(places[i], ((Spinner) w.findViewById(SPINNERS[i])).getSelectedItem());
			// The first 13 characters are the date and hour, so the minutes are not compared.
			assertEquals(hour(longitudes[i]), text(w, i).substring(0, 13));
		}
		// HostGeocoder answers getFromLocationName with the addresses whose country name matches,
		// so this entry gives Australia its coordinates.
		HostGeocoder.answer.add(AppHost.address(null, null, "Australia", -25.27, 133.78));
		Spinner third = (Spinner) w.findViewById(R.id.Spinner03);
		third.setSelection(w.countries.indexOf("Australia"));
		AppHost.idle(0);
		settle(w);
		assertEquals(hour(133.78), text(w, 2).substring(0, 13));
		AlarmDbAdapter db = new AlarmDbAdapter(w).open();
		Cursor c = db.fetchClockData();
		// The stored row is read back, so the change is shown to be persisted and not only
		// displayed.
		assertEquals("Australia", c.getString(7));
		assertEquals(133.78, c.getDouble(9), 0.001);
		db.close();
		assertEquals("Australia", ((Spinner) open().findViewById(R.id.Spinner03)).getSelectedItem());
	}

	@Test
	public void clocksSayUnavailableWithoutTheFeed() throws Exception {
		// No StandIn is started here, so the feed requests fail.
		WorldClock w = open();
		for (int i = 0; i < 4; i++)
			assertEquals("unavailable", text(w, i));
	}
}
