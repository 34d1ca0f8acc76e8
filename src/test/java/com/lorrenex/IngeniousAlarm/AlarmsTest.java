/*
 * Tests the alarm list, the add and edit screen, the recorder and the choice of next alarm, and
 * supplies helpers that AlarmRecieverTest also uses. addAlarm stores a row through AlarmDbAdapter,
 * column reads one value back, and scheduled, at and assertScheduled check the shadow
 * AlarmManager's next alarm against a day offset and time. Tests work through Alarms' menu items
 * and list rows and AddEditAlarm's rows and dialogs, answered with choose. They then check stored
 * columns, list text, the PendingIntent and notifications. setAlarm is called directly when only
 * the choice of the next alarm is tested.
 */
package com.lorrenex.IngeniousAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
	/**
	 * Calendar supplied by AppHost.awayFromMidnight in setUp; days and the scheduling tests take
	 * its weekday, hour and minute.
	 */
	Calendar now;

	@Before
	public void setUp() throws Exception {
		AppHost.phone();
		now = AppHost.awayFromMidnight();
	}

	static long addAlarm(String name, int h, int m, String days, String onOff) {
		// days holds seven 'y' or 'n' characters, Sunday first: "nyynnnn" is stored as Monday and
		// Tuesday, shown as " Mon, Tues ". A string shorter than seven characters throws.
		String[] d = new String[7];
		for (int i = 0; i < 7; i++)
			d[i] = days.charAt(i) == 'y' ? "yes" : "no";
		AlarmDbAdapter db = new AlarmDbAdapter(AppHost.app()).open();
		// The repeat-all flag is "yes" only for "yyyyyyy", and onOff fills both status columns.
		// The other settings are fixed: 5-minute snooze, a snooze limit shown as "2 times",
		// Arithmetic Problems at Easy, and "Shake off". Returns the new row id.
		long id = db.addalarm(name, h, m, "default", "default", d[0], d[1], d[2], d[3], d[4], d[5], d[6],
				days.equals("yyyyyyy") ? "yes" : "no", "yes", 5, 2, 0, onOff, onOff, 10, "no", 0, "no", "no", "no", "no",
				"Arithmetic Problems", "Easy", "yes", "Shake off", 1);
		db.close();
		return id;
	}

	Alarms alarms() {
		return Robolectric.buildActivity(Alarms.class).setup().get();
	}

	static ShadowAlarmManager.ScheduledAlarm scheduled() {
		// Null when nothing is scheduled, which the cancel tests rely on.
		return shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	/** The time setAlarm gives an alarm days ahead at h:m. */
	static long at(int days, int h, int m) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.add(Calendar.DAY_OF_YEAR, days);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		c.set(Calendar.SECOND, 0);
		// Whole minutes since the epoch. Milliseconds are never cleared but are dropped by the
		// division, and assertScheduled divides triggerAtTime the same way. Example: at(1, 0, 1)
		// is tomorrow at 00:01.
		return c.getTimeInMillis() / 60000;
	}

	static void assertScheduled(long id, int days, int h, int m) {
		ShadowAlarmManager.ScheduledAlarm alarm = scheduled();
		// 1234567 is the request code of a regular alarm, apart from AlarmReciever.SNOOZE_CODE.
		// The saved intent's id names the row that will ring.
		assertEquals(1234567, shadowOf(alarm.operation).getRequestCode());
		assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0));
		assertEquals(at(days, h, m), alarm.triggerAtTime / 60000);
	}

	String days(int... offsets) {
		char[] d = "nnnnnnn".toCharArray();
		for (int offset : offsets)
			d[(now.get(Calendar.DAY_OF_WEEK) - 1 + offset) % 7] = 'y';
		return new String(d);
	}

	@Test
	public void listShowsAlarmsAndToggleStoresAndSchedules() {
		long id = addAlarm("Work", 7, 5, "nyynnnn", "off");
		addAlarm("", 23, 59, "nnnnnnn", "on");
		Alarms a = alarms();
		View row = a.getListAdapter().getView(0, null, a.getListView());
		// A named alarm shows " name : h : m" without zero padding, and an unnamed one only " h :
		// m".
		assertEquals(" Work : 7 : 5", ((TextView) row.findViewById(R.id.TextView01)).getText().toString());
		assertEquals(" Mon, Tues ", ((TextView) row.findViewById(R.id.TextView02)).getText().toString());
		assertEquals(" 23 : 59", ((TextView) a.getListAdapter().getView(1, null, a.getListView()).findViewById(R.id.TextView01)).getText().toString());
		ToggleButton toggle = (ToggleButton) row.findViewById(R.id.ToggleButton01);
		assertTrue(!toggle.isChecked());
		// Turning the toggle on stores "on" and schedules at once.
		toggle.performClick();
		assertEquals("on", column(id, "alarm_func"));
		assertTrue(scheduled() != null);
		// Rows built again (delete mode) show the state just set.
		shadowOf(a).clickMenuItem(Menu.FIRST + 1);
		assertTrue(((ToggleButton) a.getListAdapter().getView(0, null, a.getListView()).findViewById(R.id.ToggleButton01)).isChecked());
	}

	static String column(long id, String name) {
		AlarmDbAdapter db = new AlarmDbAdapter(AppHost.app()).open();
		Cursor c = db.fetchAlarmData((int) id);
		// Null when the row does not exist, which tests use to prove a deletion or that nothing
		// was saved.
		String value = c.getCount() == 0 ? null : c.getString(c.getColumnIndexOrThrow(name));
		db.close();
		return value;
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void choose(int item) {
		// Selects the item, confirms with the positive button, then idles so the posted updates
		// reach the views.
		shadowOf(dialog()).clickOnItem(item);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
	}

	@Test
	public void addAlarmWithEveryRowThenSaveListsAndSchedulesIt() throws Exception {
		// A file in Music on external storage joins the tone list after the three fixed entries,
		// so "wake" sits at index 3.
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		music.mkdirs();
		new File(music, "wake.mp3").createNewFile();
		Alarms list = alarms();
		shadowOf(list).clickMenuItem(Menu.FIRST);
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("add", add.getStringExtra("ADD/EDIT"));
		AddEditAlarm a = Robolectric.buildActivity(AddEditAlarm.class, add).setup().get();

		a.findViewById(R.id.RelativeLayout04).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(23, 58);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		assertEquals("Time- 23 : 58", text(a, R.id.TextView04));

		a.findViewById(R.id.RelativeLayout05).performClick();
		assertEquals("Voice Notification", shadowOf(dialog()).getItems()[2].toString());
		assertEquals("wake", shadowOf(dialog()).getItems()[3].toString());
		choose(3);
		assertEquals("wake", text(a, R.id.TextView06));

		a.findViewById(R.id.RelativeLayout06).performClick();
		// Item 1 of the day list is Monday, shown as "Mon, ".
		choose(1);
		assertEquals("Mon, ", text(a, R.id.TextView08));

		assertEquals(View.GONE, a.findViewById(R.id.RelativeLayout13).getVisibility());
		// Button03 reveals the hidden advanced rows, such as RelativeLayout13. RelativeLayout07
		// then reveals the snooze-count row.
		a.findViewById(R.id.Button03).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.RelativeLayout13).getVisibility());
		a.findViewById(R.id.RelativeLayout07).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.RelativeLayout08).getVisibility());
		a.findViewById(R.id.RelativeLayout08).performClick();
		// Item 2 is "4 times", stored as s_no 4.
		choose(2);
		assertEquals("4 times", text(a, R.id.TextView11));
		((SeekBar) a.findViewById(R.id.SeekBar01)).setProgress(9);
		((SeekBar) a.findViewById(R.id.SeekBar02)).setProgress(6);
		assertTrue(shadowOf(a.mPlayer).isReallyPlaying());
		((SeekBar) a.findViewById(R.id.SeekBar03)).setProgress(5);
		// SeekBar03 at 5 shows "30 secs " and is saved as fade_time 30.
		assertEquals("30 secs ", text(a, R.id.TextView17));
		// The remaining rows set vibration, the spoken time, the puzzle with its difficulty, exit
		// and question limit, and the shake mode, all checked below.
		a.findViewById(R.id.RelativeLayout11).performClick();
		a.findViewById(R.id.RelativeLayout13).performClick();
		choose(0);
		assertEquals("Time, ", text(a, R.id.TextView19));
		a.findViewById(R.id.RelativeLayout14).performClick();
		choose(2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.RelativeLayout16).getVisibility());
		a.findViewById(R.id.RelativeLayout15).performClick();
		choose(2);
		a.findViewById(R.id.RelativeLayout18).performClick();
		a.findViewById(R.id.RelativeLayout16).performClick();
		choose(2);
		a.findViewById(R.id.RelativeLayout17).performClick();
		choose(1);
		((EditText) a.findViewById(R.id.EditText01)).setText("Gym");
		a.findViewById(R.id.Button01).performClick();

		// The first row of an empty table gets id 1.
		long id = 1;
		assertEquals("Gym", column(id, "name"));
		assertEquals(new File(music, "wake.mp3").getPath(), column(id, "ringtone"));
		assertEquals("yes", column(id, "monday"));
		assertEquals("4", column(id, "s_no"));
		assertEquals("10", column(id, "s_time"));
		assertEquals("6", column(id, "volume"));
		assertEquals("30", column(id, "fade_time"));
		assertEquals("yes", column(id, "vibrate"));
		assertEquals("yes", column(id, "voice_time"));
		assertEquals("Hard", column(id, "diff_level"));
		assertEquals("no", column(id, "exit_game"));
		assertEquals("3", column(id, "queslimit"));
		assertEquals("Dismiss On Shake", column(id, "shake"));

		// Result code 100 with the editor's result intent makes the list reload, schedule the
		// alarm and post the "Alarm set!" notification.
		shadowOf(list).receiveResult(add, 100, shadowOf(a).getResultIntent());
		assertEquals(" Gym : 23 : 58", ((TextView) list.getListAdapter().getView(0, null, list.getListView())
				.findViewById(R.id.TextView01)).getText().toString());
		assertTrue(scheduled() != null);
		NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Alarm set!", nm.getActiveNotifications()[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	static String text(android.app.Activity a, int id) {
		return AppHost.text(a, id);
	}

	@Test
	public void cancelAndBackStoreNothing() {
		Intent add = new Intent(AppHost.app(), AddEditAlarm.class).putExtra("ADD/EDIT", "add").putExtra("row_id", 0);
		AddEditAlarm a = Robolectric.buildActivity(AddEditAlarm.class, add).setup().get();
		// Button02 and the back key both return button "back", and no row 1 is written.
		a.findViewById(R.id.Button02).performClick();
		assertEquals("back", shadowOf(a).getResultIntent().getStringExtra("button"));
		a = Robolectric.buildActivity(AddEditAlarm.class, add).setup().get();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("back", shadowOf(a).getResultIntent().getStringExtra("button"));
		assertNull(column(1, "name"));
	}

	@Test
	public void rowTapEditsTheStoredAlarm() throws Exception {
		long id = addAlarm("Work", 7, 5, "nyynnnn", "on");
		File wake = new File(Environment.getExternalStorageDirectory(), "wake.mp3");
		wake.createNewFile();
		// A stored custom tone, so the edit screen shows "wake" and must keep this path when
		// saved.
		AlarmRecieverTest.set(id, "song", "wake");
		AlarmRecieverTest.set(id, "ringtone", wake.getPath());
		Alarms list = alarms();
		list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.LinearLayout02).performClick();
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		AddEditAlarm a = Robolectric.buildActivity(AddEditAlarm.class, edit).setup().get();
		assertEquals("Time- 7 : 5", text(a, R.id.TextView04));
		assertEquals("Mon, Tues ", text(a, R.id.TextView08));
		assertEquals("2 times", text(a, R.id.TextView11));
		assertEquals("Arithmetic Problems", text(a, R.id.TextView21));
		// Done without a tap keeps the stored tone.
		a.findViewById(R.id.RelativeLayout05).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		assertNull(a.dialogRecord);
		assertEquals("wake", text(a, R.id.TextView06));
		((EditText) a.findViewById(R.id.EditText01)).setText("Office");
		a.findViewById(R.id.Button01).performClick();
		// Only the name changes. The hour stays 7 and the ringtone path is kept.
		assertEquals("Office", column(id, "name"));
		assertEquals("7", column(id, "hour"));
		assertEquals(wake.getPath(), column(id, "ringtone"));
	}

	@Test
	public void deleteModeAsksAndDeletesAndAllOnOff() {
		long id = addAlarm("Work", 7, 5, "nyynnnn", "on");
		long other = addAlarm("Late", 22, 0, "nnnnnnn", "on");
		Alarms list = alarms();
		shadowOf(list).clickMenuItem(Menu.FIRST + 1);
		// In delete mode a row tap asks for confirmation, and the positive button removes that
		// row.
		list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.LinearLayout02).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		assertNull(column(id, "name"));
		assertEquals(1, list.getListAdapter().getCount());

		// Menu.FIRST + 2 turns every alarm off and cancels the schedule. The same item used again
		// turns them on.
		shadowOf(list).clickMenuItem(Menu.FIRST + 2);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		assertEquals("off", column(other, "alarm_func"));
		assertNull(scheduled());
		shadowOf(list).clickMenuItem(Menu.FIRST + 2);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		assertEquals("on", column(other, "alarm_func"));
	}

	@Test
	public void nextAlarmIsLaterTodayElseTomorrow() {
		int h = now.get(Calendar.HOUR_OF_DAY), m = now.get(Calendar.MINUTE);
		long later = addAlarm("", 23, 59, "nnnnnnn", "on");
		// One minute ahead on today's weekday, so it comes before the one-time 23:59 alarm.
		long sooner = addAlarm("", h, m + 1, days(0), "on");
		Alarms a = alarms();
		a.setAlarm();
		assertScheduled(sooner, 0, h, m + 1);
		AlarmDbAdapter db = new AlarmDbAdapter(a).open();
		db.deleteAlarmData(sooner);
		db.deleteAlarmData(later);
		db.close();
		// Nothing is left today: a one-time alarm earlier in the day rings tomorrow.
		long tomorrow = addAlarm("", 0, 0, "nnnnnnn", "on");
		a.setAlarm();
		assertScheduled(tomorrow, 1, 0, 0);
	}

	@Test
	public void nextAlarmOnAWeekdayAheadOrRepeatAll() {
		// Set only on the weekday three days ahead, so it is scheduled three days out at 6:00.
		long weekday = addAlarm("", 6, 0, days(3), "on");
		Alarms a = alarms();
		a.setAlarm();
		assertScheduled(weekday, 3, 6, 0);
		// A daily 0:01 comes tomorrow, sooner than the weekday alarm three days out.
		long everyDay = addAlarm("", 0, 1, "yyyyyyy", "on");
		a.setAlarm();
		assertScheduled(everyDay, 1, 0, 1);
	}

	@Test
	public void noAlarmOnCancelsTheScheduleAndNotification() {
		addAlarm("", 23, 59, "nnnnnnn", "on");
		Alarms a = alarms();
		a.setAlarm();
		assertTrue(scheduled() != null);
		AlarmDbAdapter db = new AlarmDbAdapter(a).open();
		// Both status columns of row 1 are set to "off", leaving no active alarm, so setAlarm
		// cancels the schedule and its notification.
		db.updatealarmFuncStatus(1, "off", "off");
		db.close();
		a.setAlarm();
		assertNull(scheduled());
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, nm.getActiveNotifications().length);
	}

	@Test
	public void recordOwnSoundRecordsTheMicrophoneIntoTheNamedFile() {
		Intent add = new Intent(AppHost.app(), AddEditAlarm.class).putExtra("ADD/EDIT", "add").putExtra("row_id", 0);
		AddEditAlarm a = Robolectric.buildActivity(AddEditAlarm.class, add).setup().get();
		a.findViewById(R.id.RelativeLayout05).performClick();
		// Item 0 is "Record own sound", which opens the RecorderDialog.
		choose(0);
		RecorderDialog recorder = a.dialogRecord;
		assertTrue(recorder.isShowing());
		// With an empty name, Button01 starts no recorder.
		recorder.findViewById(R.id.Button01).performClick();
		assertNull(recorder.recorder);
		((EditText) recorder.findViewById(R.id.EditText01)).setText("wake");
		// With the name "wake", it records from the microphone into wake.mp3 on external storage.
		recorder.findViewById(R.id.Button01).performClick();
		ShadowMediaRecorder shadow = shadowOf(recorder.recorder.recorder);
		assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "wake.mp3").getPath(), shadow.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		// Button02 stops and releases the recorder, closes the dialog and sets the tone to "wake",
		// and saving stores that path.
		recorder.findViewById(R.id.Button02).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
		assertTrue(!recorder.isShowing());
		assertEquals("wake", text(a, R.id.TextView06));
		a.findViewById(R.id.Button01).performClick();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "wake.mp3").getPath(), column(1, "ringtone"));

		// Cancel during a recording stops it.
		a = Robolectric.buildActivity(AddEditAlarm.class, add).setup().get();
		a.findViewById(R.id.RelativeLayout05).performClick();
		choose(0);
		((EditText) a.dialogRecord.findViewById(R.id.EditText01)).setText("nap");
		a.dialogRecord.findViewById(R.id.Button01).performClick();
		shadow = shadowOf(a.dialogRecord.recorder.recorder);
		// Button03 cancels and releases the recorder mid-recording.
		a.dialogRecord.findViewById(R.id.Button03).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
	}

	@Test
	public void toneListWithoutExternalStorageHoldsTheFixedChoices() {
		// Without the external storage directory, the tone list holds only the three fixed
		// choices.
		Environment.getExternalStorageDirectory().delete();
		Intent add = new Intent(AppHost.app(), AddEditAlarm.class).putExtra("ADD/EDIT", "add").putExtra("row_id", 0);
		AddEditAlarm a = Robolectric.buildActivity(AddEditAlarm.class, add).setup().get();
		a.findViewById(R.id.RelativeLayout05).performClick();
		assertEquals(3, shadowOf(dialog()).getItems().length);
	}
}
