package com.lorrenex.IngeniousAlarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.CallLog;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The ringing screen. OneTimeAlarmService opens it with the extras quickset, id, Ringtone and
 * songArray; it plays the alarm until Snooze or Dismiss (through the alarm's puzzle) stops it.
 */
public class AlarmReciever extends Activity implements TextToSpeech.OnInitListener, SensorEventListener {
	static MediaPlayer mPlayer;
	static final int PUZZLE_ID = 5;
	static final int SNOOZE_CODE = 7654321;
	// AlarmClock's quick-alarm notification
	static final int QUICK_NOTIFICATION_ID = 10;
	AlarmDbAdapter mDbAdapter;
	Cursor myCursor;
	Vibrator vibrator;
	SensorManager sensorManager;
	TextToSpeech mTs;
	String quickset = "", ringtone = "default", name = "", snooze = "no", vibrate = "no", puzzle = "None",
			level = "Easy", exit = "yes", shake = "Shake off", notifyOn = "dismiss", voiceText = "None";
	String[] days = { "no", "no", "no", "no", "no", "no", "no" };
	String repeatAll = "no";
	int alarmId = 0, snzNum = 0, sNo = 0, sTime = 5, volume = 10, fadeTime = 0, fadeStep = 0;
	float mediaVol = 1.0f;
	boolean voiceTone = false;
	ArrayList<String> songArray;

	/**
	 * Raises the volume one step a second until it reaches the alarm's volume after fade_time
	 * seconds.
	 */
	private Handler fadeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mPlayer == null)
				return;
			fadeStep++;
			float vol = mediaVol * fadeStep / fadeTime;
			if (vol >= mediaVol)
				vol = mediaVol;
			else
				sendEmptyMessageDelayed(0, 1000);
			mPlayer.setVolume(vol, vol);
		}
	};

	/**
	 * Speaks the voice notification again whenever it has ended, while it rings in place of a tone.
	 */
	private Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!mTs.isSpeaking())
				mTs.speak(voiceText, TextToSpeech.QUEUE_FLUSH, null);
			sendEmptyMessageDelayed(0, 5000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmpage);
		mDbAdapter = new AlarmDbAdapter(this);
		mTs = new TextToSpeech(this, this);
		notifyOn = setSkin(this, findViewById(R.id.RelativeLayout01));

		Bundle b = getIntent().getExtras();
		quickset = b.getString("quickset");
		alarmId = b.getInt("id");
		ringtone = b.getString("Ringtone");
		songArray = b.getStringArrayList("songArray");
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY), minute = cal.get(Calendar.MINUTE);
		if (quickset.equalsIgnoreCase("true")) {
			name = "Quick Alarm";
			ringtone = "default";
		} else {
			mDbAdapter.open();
			myCursor = mDbAdapter.fetchAlarmData(alarmId);
			startManagingCursor(myCursor);
			boolean found = myCursor.moveToFirst();
			mDbAdapter.close();
			// A snooze can still ring for an alarm deleted since: nothing rings then.
			if (!found) {
				finish();
				return;
			}
			name = myCursor.getString(myCursor.getColumnIndexOrThrow("name"));
			hour = myCursor.getInt(myCursor.getColumnIndexOrThrow("hour"));
			minute = myCursor.getInt(myCursor.getColumnIndexOrThrow("minute"));
			snooze = myCursor.getString(myCursor.getColumnIndexOrThrow("snooze"));
			sTime = myCursor.getInt(myCursor.getColumnIndexOrThrow("s_time"));
			sNo = myCursor.getInt(myCursor.getColumnIndexOrThrow("s_no"));
			snzNum = myCursor.getInt(myCursor.getColumnIndexOrThrow("snz_num"));
			volume = myCursor.getInt(myCursor.getColumnIndexOrThrow("volume"));
			vibrate = myCursor.getString(myCursor.getColumnIndexOrThrow("vibrate"));
			fadeTime = myCursor.getInt(myCursor.getColumnIndexOrThrow("fade_time"));
			puzzle = myCursor.getString(myCursor.getColumnIndexOrThrow("puzz_type"));
			level = myCursor.getString(myCursor.getColumnIndexOrThrow("diff_level"));
			exit = myCursor.getString(myCursor.getColumnIndexOrThrow("exit_game"));
			shake = myCursor.getString(myCursor.getColumnIndexOrThrow("shake"));
			repeatAll = myCursor.getString(myCursor.getColumnIndexOrThrow("repeat_all"));
			String[] dayColumns = { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday" };
			for (int i = 0; i < 7; i++)
				days[i] = myCursor.getString(myCursor.getColumnIndexOrThrow(dayColumns[i]));
			voiceText = voiceNotification(myCursor);
		}

		TextView alarmName = (TextView) findViewById(R.id.TextView01);
		TextView alarmTime = (TextView) findViewById(R.id.TextView02);
		alarmName.setText(name.equalsIgnoreCase("") ? "Alarm" : name);
		alarmTime.setText(hour + " : " + (minute < 10 ? "0" : "") + minute);
		Button snoozeButton = (Button) findViewById(R.id.Button01);
		Button dismissButton = (Button) findViewById(R.id.Button02);
		if (!(snooze.equalsIgnoreCase("yes") && snzNum < sNo))
			snoozeButton.setVisibility(View.GONE);
		snoozeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				snooze();
			}
		});
		dismissButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		playTone();
		if (vibrate.equalsIgnoreCase("yes")) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(new long[] { 0, 1000, 1000 }, 0);
		}
		if (shake.equalsIgnoreCase("Dismiss On Shake") || shake.equalsIgnoreCase("Snooze On Shake")) {
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * Sets the screen's background from the skin and its brightness from the settings, as every
	 * screen does, and returns the voi_notify setting.
	 */
	static String setSkin(Activity activity, View rl) {
		AlarmDbAdapter adapter = new AlarmDbAdapter(activity);
		adapter.open();
		Cursor c = adapter.fetchSettingsData();
		activity.startManagingCursor(c);
		c.moveToFirst();
		Cursor cur = adapter.fetchSkinData();
		activity.startManagingCursor(cur);
		cur.moveToFirst();
		adapter.close();
		String skin_type = c.getString(c.getColumnIndexOrThrow("skin"));
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = c.getInt(c.getColumnIndexOrThrow("brightness")) / 100.0f;
		activity.getWindow().setAttributes(lp);
		if (skin_type.equalsIgnoreCase("Default2")) {
			rl.setBackgroundResource(R.drawable.bg);
		} else if (skin_type.equalsIgnoreCase("Default1")) {
			rl.setBackgroundResource(R.drawable.s3_backgrnd);
		} else {
			rl.setBackgroundDrawable(Drawable.createFromPath(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "skinData" + File.separator
					+ cur.getString(cur.getColumnIndexOrThrow("background"))));
		}
		return c.getString(c.getColumnIndexOrThrow("voi_notify"));
	}

	/**
	 * The text the alarm's voice notification choices give, or "None" when none is chosen.
	 */
	String voiceNotification(Cursor alarm) {
		String text = "";
		if (alarm.getString(alarm.getColumnIndexOrThrow("voice_time")).equalsIgnoreCase("yes")) {
			Calendar cal = Calendar.getInstance();
			text += "The time is " + cal.get(Calendar.HOUR_OF_DAY) + " " + cal.get(Calendar.MINUTE) + ". ";
		}
		if (alarm.getString(alarm.getColumnIndexOrThrow("voice_weathr")).equalsIgnoreCase("yes")) {
			mDbAdapter.open();
			Cursor place = mDbAdapter.fetchLatiLongiData();
			startManagingCursor(place);
			place.moveToFirst();
			Cursor settings = mDbAdapter.fetchSettingsData();
			startManagingCursor(settings);
			settings.moveToFirst();
			mDbAdapter.close();
			String format = settings.getString(settings.getColumnIndexOrThrow("temperature_format"));
			text += "The temperature in " + place.getString(place.getColumnIndexOrThrow("place")) + " is "
					+ place.getString(place.getColumnIndexOrThrow(AlarmDbAdapter.TEMPERATURE))
					+ (format.equalsIgnoreCase("F") ? " degrees Fahrenheit. " : " degrees Celsius. ");
		}
		if (alarm.getString(alarm.getColumnIndexOrThrow("voice_msgs")).equalsIgnoreCase("yes")) {
			text += "You have " + count(Uri.parse("content://sms/inbox"), "read = ?", "0") + " unread messages. ";
		}
		if (alarm.getString(alarm.getColumnIndexOrThrow("voice_calls")).equalsIgnoreCase("yes")) {
			text += "You have " + count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
					String.valueOf(CallLog.Calls.MISSED_TYPE), "1") + " missed calls. ";
		}
		return text.equalsIgnoreCase("") ? "None" : text.trim();
	}

	int count(Uri uri, String selection, String... args) {
		try {
			Cursor c = getContentResolver().query(uri, null, selection, args, null);
			if (c == null)
				return 0;
			int n = c.getCount();
			c.close();
			return n;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Plays the alarm's tone in a loop at volume/10, fading in over fade_time seconds. A tone that
	 * can't be played falls back to the app's own alarm tone.
	 */
	void playTone() {
		if (ringtone.equalsIgnoreCase("Voice Notification/Voice Notification") && !voiceText.equalsIgnoreCase("None")) {
			voiceTone = true;
			return;
		}
		String path = ringtone;
		if (ringtone.equalsIgnoreCase("Random/Random") && songArray != null) {
			List<String> mp3 = new ArrayList<String>();
			for (String song : songArray)
				if (song.endsWith(".mp3"))
					mp3.add(song);
			if (!mp3.isEmpty())
				path = mp3.get(new Random().nextInt(mp3.size()));
		}
		mPlayer = null;
		if (!path.equalsIgnoreCase("default")) {
			try {
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(path);
				mPlayer.prepare();
			} catch (Exception e) {
				mPlayer = null;
			}
		}
		if (mPlayer == null)
			mPlayer = MediaPlayer.create(this, R.raw.alarm_tone);
		mPlayer.setLooping(true);
		mediaVol = volume / 10.0f;
		if (fadeTime > 0) {
			mPlayer.setVolume(0, 0);
			fadeHandler.sendEmptyMessageDelayed(0, 1000);
		} else {
			mPlayer.setVolume(mediaVol, mediaVol);
		}
		mPlayer.start();
	}

	/**
	 * Stops the tone, the spoken tone, the vibration and the shake listener.
	 */
	void stopAlarm() {
		fadeHandler.removeMessages(0);
		voiceHandler.removeMessages(0);
		if (voiceTone)
			mTs.stop();
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		if (vibrator != null)
			vibrator.cancel();
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	/**
	 * Speaks the voice notification when the settings name this action, then closes.
	 */
	void speakAndFinish(String action) {
		if (voiceText.equalsIgnoreCase("None") || !notifyOn.equalsIgnoreCase(action)) {
			finish();
			return;
		}
		speakThenFinish(this, mTs, voiceText);
	}

	/**
	 * Speaks the text, then closes the screen once speech has ended.
	 */
	static void speakThenFinish(final Activity activity, final TextToSpeech ts, String text) {
		ts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		final Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				if (!ts.isSpeaking()) {
					timer.cancel();
					activity.finish();
				}
			}
		}, 250, 250);
	}

	void snooze() {
		stopAlarm();
		mDbAdapter.open();
		mDbAdapter.updateSnz_Num(alarmId, snzNum + 1);
		mDbAdapter.close();
		Intent intent1 = new Intent(this, OneTimeAlarmService.class);
		intent1.putExtras(getIntent());
		PendingIntent pI = PendingIntent.getBroadcast(this, SNOOZE_CODE, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, sTime);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pI);
		speakAndFinish("snooze");
	}

	void dismiss() {
		if (quickset.equalsIgnoreCase("true")) {
			stopAlarm();
			mDbAdapter.open();
			mDbAdapter.updateQuickSet("no");
			mDbAdapter.close();
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(QUICK_NOTIFICATION_ID);
			finish();
			return;
		}
		mDbAdapter.open();
		mDbAdapter.updateSnz_Num(alarmId, 0);
		boolean oneTime = !repeatAll.equalsIgnoreCase("yes");
		for (String day : days)
			oneTime = oneTime && day.equalsIgnoreCase("no");
		if (oneTime)
			mDbAdapter.updatealarmFuncStatus(alarmId, "off", "off");
		mDbAdapter.close();
		// Alarms schedules the next alarm with its own selection when it is opened with songArray.
		Intent next = new Intent(this, Alarms.class);
		next.putStringArrayListExtra("songArray", songArray == null ? new ArrayList<String>() : songArray);
		startActivity(next);

		Class<?> puzzleScreen = puzzle.equalsIgnoreCase("Arithmetic Problems") ? MathPuzzle.class
				: puzzle.equalsIgnoreCase("Sudoku") ? Sudoku.class : null;
		if (puzzleScreen == null) {
			stopAlarm();
			speakAndFinish("dismiss");
			return;
		}
		Intent i = new Intent(this, puzzleScreen);
		i.putExtra("level", level);
		i.putExtra("exit", exit);
		i.putExtra("notifications", voiceText);
		i.putExtra("alarmId", alarmId);
		startActivityForResult(i, PUZZLE_ID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PUZZLE_ID) {
			stopAlarm();
			finish();
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			mTs.setLanguage(Locale.US);
			if (voiceTone)
				voiceHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// A shake is an acceleration well above gravity's.
		if (Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH > 2.5) {
			sensorManager.unregisterListener(this);
			if (shake.equalsIgnoreCase("Dismiss On Shake"))
				dismiss();
			else if (snooze.equalsIgnoreCase("yes") && snzNum < sNo)
				snooze();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTs != null)
			mTs.shutdown();
	}
}
