/*
 * Drives the ringing flow under Robolectric, from a stored alarm to the AlarmReciever screen and
 * what each way of ending it leaves behind. Alarms are inserted with AlarmsTest.addAlarm and
 * adjusted column by column with set. A broadcast from the broadcast helper, or from a fired
 * PendingIntent, reaches OneTimeAlarmService, and ring builds the AlarmReciever it starts. Tests
 * then press its buttons, feed sensor events or follow the puzzle, and check the static
 * AlarmReciever.mPlayer, the database columns and the next AlarmManager entry. Tests read mPlayer
 * across calls, so each ring's checks are made before the next ring.
 */
package com.lorrenex.IngeniousAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmRecieverTest {
	/**
	 * Calendar supplied by AppHost.awayFromMidnight in setUp; tests take its hour and minute to
	 * place alarms at or just after the current time.
	 */
	Calendar now;

	@Before
	public void setUp() throws Exception {
		AppHost.phone();
		now = AppHost.awayFromMidnight();
	}

	static void set(long id, String column, Object value) {
		// Opens the database file directly rather than through AlarmDbAdapter, so any column can
		// be written, including ones addAlarm fixes. Flag 0 is SQLiteDatabase.OPEN_READWRITE.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.app().getDatabasePath("alarmDatabase").getPath(), null, 0);
		ContentValues v = new ContentValues();
		// Values are stored as their String.valueOf text, so set(id, "volume", 6) writes "6". If
		// no row has this _id, update changes nothing and raises no error.
		v.put(column, String.valueOf(value));
		db.update("addEditAlarm", v, "_id=?", new String[] { String.valueOf(id) });
		db.close();
	}

	/** The ringing screen as OneTimeAlarmService opens it for the broadcast. */
	static AlarmReciever ring(Intent broadcast) {
		// onReceive is called directly. The activity it launches is read back from the
		// application's shadow, checked to be AlarmReciever, then built with that same intent so
		// its extras are used unchanged.
		new OneTimeAlarmService().onReceive(AppHost.app(), broadcast);
		Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(AlarmReciever.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(AlarmReciever.class, started).setup().get();
	}

	/**
	 * Builds a regular, non-quick alarm intent. The id is narrowed to int because it is stored as
	 * an int extra, the form assertScheduled reads back with getIntExtra. With no songs, songArray
	 * is an empty list.
	 */
	static Intent broadcast(long id, String ringtone, String... songs) {
		return new Intent(AppHost.app(), OneTimeAlarmService.class).putExtra("quickset", "false").putExtra("id", (int) id)
				.putExtra("Ringtone", ringtone).putStringArrayListExtra("songArray", new ArrayList<String>(Arrays.asList(songs)));
	}

	/**
	 * URI of a raw resource in this package, the form in which the player's data source is
	 * compared when the built-in tone is expected.
	 */
	static DataSource raw(int id) {
		return DataSource.toDataSource("android.resource://" + AppHost.app().getPackageName() + "/" + id);
	}

	@Test
	public void ringThenDismissThroughMathPuzzleStopsToneAndTurnsOneTimeAlarmOff() throws Exception {
		// One minute past now and on no weekday, so the one-time alarm is still ahead today and
		// setAlarm schedules it.
		int h = now.get(Calendar.HOUR_OF_DAY), m = now.get(Calendar.MINUTE) + 1;
		long id = AlarmsTest.addAlarm("Wake", h, m, "nnnnnnn", "on");
		Robolectric.buildActivity(Alarms.class).setup().get().setAlarm();
		ShadowAlarmManager.ScheduledAlarm pending = AlarmsTest.scheduled();
		// Firing the scheduled PendingIntent delivers the broadcast, and idling lets it run before
		// the started activity is read.
		pending.operation.send();
		AppHost.idle(0);
		Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
		AlarmReciever r = Robolectric.buildActivity(AlarmReciever.class, started).setup().get();
		assertEquals("Wake", ((TextView) r.findViewById(R.id.TextView01)).getText().toString());
		assertTrue(shadowOf(AlarmReciever.mPlayer).isReallyPlaying());
		// The "default" ringtone from addAlarm plays the raw alarm_tone.
		assertEquals(raw(R.raw.alarm_tone), shadowOf(AlarmReciever.mPlayer).getDataSource());

		r.findViewById(R.id.Button02).performClick();
		// Button02 dismisses. Because addAlarm stores the Arithmetic Problems puzzle at Easy, the
		// dismissal opens MathPuzzle for a result instead of stopping the tone.
		Intent puzzle = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(MathPuzzle.class.getName(), puzzle.getComponent().getClassName());
		// One started activity is discarded so that the next read returns the Alarms screen that
		// the dismissal also opens.
		shadowOf(r).getNextStartedActivity();
		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(Alarms.class.getName(), next.getComponent().getClassName());
		assertEquals("Easy", puzzle.getStringExtra("level"));
		assertTrue(AlarmReciever.mPlayer.isPlaying());

		MathPuzzle p = Robolectric.buildActivity(MathPuzzle.class, puzzle).setup().get();
		// Five rounds, each submitting the puzzle's current answer. The real-time sleep and idle
		// let the work that follows an answer run before the next round.
		for (int i = 0; i < 5; i++) {
			((EditText) p.findViewById(R.id.EditText01)).setText(p.ans_val);
			p.findViewById(R.id.Button01).performClick();
			Thread.sleep(2100);
			AppHost.idle(0);
		}
		assertTrue(p.isFinishing());
		// The result comes back as RESULT_CANCELED with no data, yet the receiver still stops the
		// tone, finishes and turns the one-time alarm off.
		shadowOf(r).receiveResult(puzzle, android.app.Activity.RESULT_CANCELED, null);
		assertNull(AlarmReciever.mPlayer);
		assertTrue(r.isFinishing());
		assertEquals("off", AlarmsTest.column(id, "alarm_func"));
		// Building Alarms from the forwarded intent reschedules. With the only alarm now off,
		// nothing is scheduled.
		Robolectric.buildActivity(Alarms.class, next).setup();
		assertNull(AlarmsTest.scheduled());
	}

	@Test
	public void puzzleSolvedOrQuitSpeaksThenClosesAndStopsItsTimer() throws Exception {
		long id = AlarmsTest.addAlarm("", 6, 0, "yyyyyyy", "on");
		Intent puzzle = new Intent(AppHost.app(), MathPuzzle.class).putExtra("level", "Easy").putExtra("exit", "yes")
				.putExtra("notifications", "Good morning").putExtra("alarmId", (int) id);
		// Threads alive before the puzzles start, so the final loop only judges threads these
		// puzzles created.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		MathPuzzle solved = Robolectric.buildActivity(MathPuzzle.class, puzzle).setup().get();
		solved.r_ans = 4;
		((EditText) solved.findViewById(R.id.EditText01)).setText(solved.ans_val);
		solved.findViewById(R.id.Button01).performClick();
		// A second puzzle from the same intent. Its wrong answer "x" is used to reach the quit
		// button, which exit "yes" allows.
		MathPuzzle quit = Robolectric.buildActivity(MathPuzzle.class, puzzle).setup().get();
		((EditText) quit.findViewById(R.id.EditText01)).setText("x");
		quit.findViewById(R.id.Button01).performClick();
		Thread.sleep(2100);
		AppHost.idle(0);
		assertEquals(View.VISIBLE, quit.findViewById(R.id.Button02).getVisibility());
		quit.findViewById(R.id.Button02).performClick();
		// Both the solved and the quit path speak the notifications extra, "Good morning".
		assertEquals("Good morning", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		Thread.sleep(600);
		assertTrue(solved.isFinishing());
		assertTrue(quit.isFinishing());
		// No timer keeps polling the speech engine.
		for (Thread t : Thread.getAllStackTraces().keySet())
			assertTrue(before.contains(t) || !t.getName().startsWith("Timer-") || t.getState() != Thread.State.TIMED_WAITING);
	}

	@Test
	public void dismissedRepeatingAlarmIsScheduledTomorrowAndSpeaksTimeAndTemperature() {
		int h = now.get(Calendar.HOUR_OF_DAY), m = now.get(Calendar.MINUTE);
		// Set at the current minute and repeating on every day, so once dismissed its next run is
		// tomorrow at h:m.
		long id = AlarmsTest.addAlarm("", h, m, "yyyyyyy", "on");
		set(id, "puzz_type", "None");
		set(id, "voice_time", "yes");
		set(id, "voice_weathr", "yes");
		set(id, "snz_num", 1);
		// The stored temperature "21" and country "United Kingdom" are what the spoken text
		// reports.
		AlarmDbAdapter db = new AlarmDbAdapter(AppHost.app()).open();
		db.updateTemperature("21");
		db.updateLatLong(51.5, -0.12, "United Kingdom");
		db.close();
		AlarmReciever r = ring(broadcast(id, "default"));
		// Puzzle type None lets Button02 dismiss at once. voice_time and voice_weathr build
		// voiceText, and the snooze count of 1 must be reset to "0" on dismissal.
		assertTrue(r.voiceText.startsWith("The time is "));
		assertTrue(r.voiceText.contains("The temperature in United Kingdom is 21 degrees Celsius."));
		r.findViewById(R.id.Button02).performClick();
		assertEquals(r.voiceText, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		assertNull(AlarmReciever.mPlayer);
		assertEquals("0", AlarmsTest.column(id, "snz_num"));
		assertEquals("on", AlarmsTest.column(id, "alarm_func"));
		Robolectric.buildActivity(Alarms.class, shadowOf(r).getNextStartedActivity()).setup();
		// One day ahead at the same h:m, the next daily run.
		AlarmsTest.assertScheduled(id, 1, h, m);
	}

	@Test
	public void snoozeRingsAgainLaterAndCountsUpToTheLimit() {
		// addAlarm stores a 5-minute snooze and a limit shown as "2 times"; snz_num starts at 1
		// here.
		long id = AlarmsTest.addAlarm("", 6, 0, "yyyyyyy", "on");
		set(id, "snz_num", 1);
		AlarmReciever r = ring(broadcast(id, "default"));
		assertEquals(View.VISIBLE, r.findViewById(R.id.Button01).getVisibility());
		// before and after bracket the click, so the trigger must fall between before + 300000 ms
		// and after + 300000 ms.
		long before = System.currentTimeMillis();
		r.findViewById(R.id.Button01).performClick();
		long after = System.currentTimeMillis();
		ShadowAlarmManager.ScheduledAlarm alarm = AlarmsTest.scheduled();
		// SNOOZE_CODE marks the snooze PendingIntent, apart from the 1234567 request code of
		// regular alarms.
		assertEquals(AlarmReciever.SNOOZE_CODE, shadowOf(alarm.operation).getRequestCode());
		assertTrue(alarm.triggerAtTime >= before + 5 * 60000 && alarm.triggerAtTime <= after + 5 * 60000);
		assertEquals("2", AlarmsTest.column(id, "snz_num"));
		assertNull(AlarmReciever.mPlayer);
		assertTrue(r.isFinishing());
		// The re-ring comes from the snooze intent itself. With snz_num now 2, equal to the limit,
		// the snooze button is hidden.
		r = ring(shadowOf(alarm.operation).getSavedIntent());
		assertEquals(View.GONE, r.findViewById(R.id.Button01).getVisibility());
	}

	@Test
	public void snoozeOfAnAlarmDeletedSinceRingsNothingAndCloses() {
		long id = AlarmsTest.addAlarm("", 6, 0, "yyyyyyy", "on");
		ring(broadcast(id, "default")).findViewById(R.id.Button01).performClick();
		Intent snoozed = shadowOf(AlarmsTest.scheduled().operation).getSavedIntent();
		Alarms list = Robolectric.buildActivity(Alarms.class).setup().get();
		// Menu.FIRST + 1 puts the list in delete mode. A row tap then asks for confirmation, and
		// the positive button deletes the alarm.
		shadowOf(list).clickMenuItem(Menu.FIRST + 1);
		list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.LinearLayout02).performClick();
		AlarmsTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		assertNull(AlarmsTest.column(id, "name"));
		// The snooze still fires for a deleted row. The receiver then starts no player and closes.
		AlarmReciever r = ring(snoozed);
		assertNull(AlarmReciever.mPlayer);
		assertTrue(r.isFinishing());
	}

	@Test
	public void toneChoiceVolumeFadeAndVibration() {
		long id = AlarmsTest.addAlarm("", 6, 0, "yyyyyyy", "on");
		set(id, "volume", 6);
		set(id, "fade_time", 6);
		set(id, "vibrate", "yes");
		AppHost.sound(DataSource.toDataSource("/sdcard/Music/a.mp3"));
		AlarmReciever r = ring(broadcast(id, "/sdcard/Music/a.mp3"));
		assertEquals(DataSource.toDataSource("/sdcard/Music/a.mp3"), shadowOf(AlarmReciever.mPlayer).getDataSource());
		assertEquals(0f, shadowOf(AlarmReciever.mPlayer).getLeftVolume(), 0.001);
		AppHost.idle(3000);
		assertEquals(0.3f, shadowOf(AlarmReciever.mPlayer).getLeftVolume(), 0.001);
		AppHost.idle(4000);
		assertEquals(0.6f, shadowOf(AlarmReciever.mPlayer).getLeftVolume(), 0.001);
		assertTrue(AlarmReciever.mPlayer.isLooping());
		Vibrator vibrator = (Vibrator) AppHost.app().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// Snoozing cancels the vibration.
		r.findViewById(R.id.Button01).performClick();
		assertTrue(shadowOf(vibrator).isCancelled());

		// A ringtone path with no file behind it falls back to the raw alarm_tone.
		ring(broadcast(id, "/sdcard/Music/missing.mp3"));
		assertEquals(raw(R.raw.alarm_tone), shadowOf(AlarmReciever.mPlayer).getDataSource());
		// With Ringtone "Random/Random", the played file is a.mp3, the one real path among the
		// song entries.
		ring(broadcast(id, "Random/Random", "Record own sound/Record own sound", "Random/Random", "/sdcard/Music/a.mp3"));
		assertEquals(DataSource.toDataSource("/sdcard/Music/a.mp3"), shadowOf(AlarmReciever.mPlayer).getDataSource());

		set(id, "voice_time", "yes");
		// Cleared by hand so the next assertion shows that the voice-only tone creates no player.
		AlarmReciever.mPlayer = null;
		r = ring(broadcast(id, "Voice Notification/Voice Notification"));
		assertNull(AlarmReciever.mPlayer);
		// onInit is invoked directly with SUCCESS. After idling, the engine has spoken voiceText.
		r.onInit(TextToSpeech.SUCCESS);
		AppHost.idle(0);
		assertEquals(r.voiceText, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	@Test
	public void quickAlarmDismissClearsQuickSetAndItsNotification() {
		AlarmDbAdapter db = new AlarmDbAdapter(AppHost.app()).open();
		db.updateQuickSet("yes");
		db.close();
		// A quick alarm: quickset "true", id 123 (no stored row) and no target component, since
		// only the extras are read.
		AlarmReciever r = ring(new Intent().putExtra("quickset", "true").putExtra("id", 123).putExtra("Ringtone", "default"));
		r.findViewById(R.id.Button02).performClick();
		assertNull(AlarmReciever.mPlayer);
		assertTrue(r.isFinishing());
		// Dismissal sets the quickset setting back to "no" and removes notification 10.
		assertEquals("no", AppHost.setting("quickset"));
		assertNull(shadowOf((NotificationManager) r.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10));
	}

	@Test
	public void shakeDismissesOrSnoozes() {
		SensorManager sm = (SensorManager) AppHost.app().getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is registered with the shadow SensorManager so the receiver has a
		// sensor to listen to.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		long id = AlarmsTest.addAlarm("", 6, 0, "yyyyyyy", "on");
		set(id, "puzz_type", "None");
		for (String shake : new String[] { "Dismiss On Shake", "Snooze On Shake" }) {
			set(id, "shake", shake);
			AlarmReciever r = ring(broadcast(id, "default"));
			// One reading of 30 on the x axis counts as a shake. Dismiss mode leaves snz_num at
			// "0", and snooze mode raises it from 0 to "1".
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 30f, 9.8f, 5f }).build());
			assertTrue(r.isFinishing());
			assertNull(AlarmReciever.mPlayer);
			assertEquals(shake.startsWith("Dismiss") ? "0" : "1", AlarmsTest.column(id, "snz_num"));
		}
	}
}
