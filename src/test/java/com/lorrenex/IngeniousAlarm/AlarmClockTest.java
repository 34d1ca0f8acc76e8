package com.lorrenex.IngeniousAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {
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

	void settings(String skin, String timeFormat, String temperature) {
		AlarmDbAdapter db = new AlarmDbAdapter(AppHost.app()).open();
		db.update_settings(" ", skin, timeFormat, "yes", temperature, 80, "dismiss");
		db.close();
	}

	AlarmClock launch() {
		ActivityController<AlarmClock> controller = Robolectric.buildActivity(AlarmClock.class).setup();
		return controller.get();
	}

	String text(AlarmClock a, int id) {
		return AppHost.text(a, id);
	}

	@Test
	public void default1ShowsTimeDateAndDimsAfterTwentySeconds() throws Exception {
		settings("Default1", "12Hrs", "C");
		AlarmClock a = launch();
		Thread.sleep(700);
		AppHost.idle(0);
		Calendar cal = Calendar.getInstance();
		int h = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
		assertEquals(String.format("%02d", h), text(a, R.id.TextView06) + text(a, R.id.TextView07));
		assertEquals(cal.get(Calendar.AM_PM) == 0 ? "AM" : "PM", text(a, R.id.TextView11));
		assertEquals(View.VISIBLE, a.findViewById(R.id.TextView06).getVisibility());
		String month = new String[] { "Jan", "Feb", "March", "Apr", "May", "June", "July", "Aug", "Sept", "Oct", "Nov", "Dec" }[cal.get(Calendar.MONTH)];
		assertEquals(" " + month + " " + cal.get(Calendar.DATE) + "' " + cal.get(Calendar.YEAR), text(a, R.id.TextView04));
		assertEquals(" " + String.format("%tA", cal) + " ", text(a, R.id.TextView05));

		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(0.8f, a.getWindow().getAttributes().screenBrightness, 0.001);
		Thread.sleep(20500);
		AppHost.idle(0);
		assertEquals(0.03f, a.getWindow().getAttributes().screenBrightness, 0.001);
	}

	@Test
	public void twelveHourDigitsAtMidnightAndNoonAnd24HourDigits() {
		AlarmClock a = launch();
		android.os.Handler handler = ReflectionHelpers.getField(a, "handler");
		handler.handleMessage(message(new String[] { "0", "5", "7", "0", "0" }));
		assertEquals("12", text(a, R.id.TextView06) + text(a, R.id.TextView07));
		assertEquals("AM", text(a, R.id.TextView11));
		assertEquals("05", text(a, R.id.TextView09) + text(a, R.id.TextView12));
		handler.handleMessage(message(new String[] { "12", "30", "0", "0", "1" }));
		assertEquals("12", text(a, R.id.TextView06) + text(a, R.id.TextView07));
		assertEquals("PM", text(a, R.id.TextView11));
		a.time_format = "24Hrs";
		handler.handleMessage(message(new String[] { "17", "30", "0", "5", "1" }));
		assertEquals("17", text(a, R.id.TextView06) + text(a, R.id.TextView07));
	}

	Message message(Object obj) {
		Message m = new Message();
		m.obj = obj;
		return m;
	}

	@Test
	public void default2ShowsAnalogClockDateAndDay() {
		settings("Default2", "12Hrs", "C");
		AlarmClock a = launch();
		assertNotNull(a.findViewById(R.id.AnalogClock01));
		assertTrue(text(a, R.id.TextView04).endsWith("' " + Calendar.getInstance().get(Calendar.YEAR)));
		assertFalse(text(a, R.id.TextView05).isEmpty());

		// A digital skin chosen in Settings without a background falls back to Default2, and the clock ticks on.
		AlarmDbAdapter db = new AlarmDbAdapter(a).open();
		db.updateSkinData("", "Neon", "digital", "noValue", "noValue", "noValue", "noValue", "noValue", "noValue", "noValue",
				"noValue", "noValue", "noValue", "noValue", "noValue", "noValue", "noValue", "noValue");
		db.close();
		settings("Neon", "12Hrs", "C");
		a.findViewById(R.id.ImageButton03).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("Default2", AppHost.setting("skin"));
		android.os.Handler handler = ReflectionHelpers.getField(a, "handler");
		handler.handleMessage(message(new String[] { "7", "5", "0", "7", "0" }));
		assertNotNull(a.findViewById(R.id.AnalogClock01));
	}

	AlarmClock weatherFor(String city, String temperature) throws Exception {
		settings("Default1", "12Hrs", temperature);
		AlarmClock a = launch();
		HostGeocoder.answer = Arrays.asList(AppHost.address(city, "State", "Country", 51.5, -0.12));
		AppHost.idle(600);
		AppHost.locate(51.5, -0.12);
		a.weatherThread.join(10000);
		AppHost.idle(0);
		return a;
	}

	@Test
	public void weatherShowsConditionTemperatureAndIconAndStoresIt() throws Exception {
		standIn = StandIn.start();
		AlarmClock a = weatherFor("London", "C");
		assertEquals("London", text(a, R.id.TextView01));
		assertEquals("Rain", text(a, R.id.TextView02));
		assertEquals("9 °C", text(a, R.id.TextView03));
		AlarmDbAdapter db = new AlarmDbAdapter(a).open();
		Cursor c = db.fetchLatiLongiData();
		assertEquals("9", c.getString(c.getColumnIndexOrThrow(AlarmDbAdapter.TEMPERATURE)));
		db.close();

		a = weatherFor("Mountain View", "F");
		assertEquals("70 °F", text(a, R.id.TextView03));
	}

	@Test
	public void weatherIconFollowsConditionAndTimeOfDay() {
		AlarmClock a = launch();
		int[][] expected = { { R.drawable.sunny, R.drawable.fair }, { R.drawable.rain_day, R.drawable.rain_night },
				{ R.drawable.snow, R.drawable.snow } };
		String[] conditions = { "Mostly Sunny", "Light Rain", "Rain and Snow" };
		int night = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 18 ? 0 : 1;
		for (int i = 0; i < conditions.length; i++) {
			AlarmClock.weatherData = new String[] { conditions[i], "50", "10" };
			ReflectionHelpers.callInstanceMethod(a, "getWeatherImage");
			assertEquals(expected[i][night], shadowOf(a.weather_image.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void noLocationOrNoFeedLeavesNoWeather() throws Exception {
		AlarmClock a = launch();
		AppHost.idle(600);
		assertEquals("   No weather available", text(a, R.id.TextView01));
		// The feed can't be reached: nothing is shown or stored.
		a = weatherFor("London", "C");
		assertEquals("", text(a, R.id.TextView02));
		// A city the feed doesn't know.
		standIn = StandIn.start();
		a = weatherFor("Nowhere", "C");
		assertEquals("", text(a, R.id.TextView02));
		AlarmDbAdapter db = new AlarmDbAdapter(a).open();
		Cursor c = db.fetchLatiLongiData();
		assertEquals("unavailable", c.getString(c.getColumnIndexOrThrow(AlarmDbAdapter.TEMPERATURE)));
		db.close();

		// A feed whose connection breaks mid-stream ends the worker.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = server.accept()) {
				s.getInputStream().read(new byte[4096]);
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n<xml_api_reply><weather>".getBytes(StandardCharsets.UTF_8));
				Thread.sleep(300);
				s.setSoLinger(true, 0);
			} catch (Exception e) {
			}
		}).start();
		AlarmClock broken = a;
		Thread worker = new Thread(() -> broken.parseXML("http://127.0.0.1:" + server.getLocalPort() + "/ig/api?weather=London"));
		worker.start();
		worker.join(5000);
		server.close();
		assertFalse(worker.isAlive());
	}

	@Test
	public void quickSetSchedulesNotifiesAndCancelQuickSetUndoesIt() {
		AlarmClock a = launch();
		shadowOf(a).clickMenuItem(1);
		ShadowDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		((ShadowAlertDialog) dialog).clickOnItem(2);
		long before = System.currentTimeMillis();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		long after = System.currentTimeMillis();
		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(455678, shadowOf(alarm.operation).getRequestCode());
		assertEquals(OneTimeAlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(alarm.triggerAtTime > before + 14 * 60000 && alarm.triggerAtTime <= after + 15 * 60000);
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(10);
		assertEquals("Quick Alarm set!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("yes", AppHost.setting("quickset"));
		// Quick set opened again and cancelled keeps the pending quick alarm.
		shadowOf(a).clickMenuItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle(0);
		assertNotNull(shadowOf(am).peekNextScheduledAlarm());
		assertEquals("yes", AppHost.setting("quickset"));

		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(2).isVisible());
		shadowOf(a).clickMenuItem(2);
		AppHost.idle(0);
		assertEquals(null, shadowOf(am).getNextScheduledAlarm());
		assertEquals(null, shadowOf(nm).getNotification(10));
		assertEquals("no", AppHost.setting("quickset"));
	}


	@Test
	public void buttonsOpenScreensAndSettingsRebuildsTheSkin() {
		AlarmClock a = launch();
		a.findViewById(R.id.ImageButton01).performClick();
		assertEquals(Alarms.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.ImageButton02).performClick();
		assertEquals(WorldClock.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.ImageButton03).performClick();
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
		settings("Default2", "24Hrs", "C");
		shadowOf(a).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
		assertNotNull(a.findViewById(R.id.AnalogClock01));
		assertEquals("24Hrs", a.time_format);
	}
}
