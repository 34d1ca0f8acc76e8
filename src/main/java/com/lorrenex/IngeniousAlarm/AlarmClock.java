/*
 * Runs the main clock screen of the alarm app. It builds one of several layouts from the settings
 * and skin rows in the local database, updates a digital clock twice a second, dims the screen
 * after a period without touches, and shows local weather. Timer threads and the weather worker
 * thread never touch views directly: they post Messages, and Handler objects update the widgets on
 * the main thread. Weather is a chain: run() starts location updates, a fix is reverse-geocoded
 * into city, state and country, a worker thread fetches and parses a weather XML feed, and
 * handlerWeather shows the result. The options menu and a dialog set or cancel a one-shot quick
 * alarm through AlarmManager, and weather and city are retained across configuration changes.
 */
package com.lorrenex.IngeniousAlarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AnalogClock;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements Runnable so that this activity can be posted to a Handler; run() then executes on the
 * main thread, after the views it uses have been bound.
 */
public class AlarmClock extends Activity implements Runnable {
	/**
	 * Static, so it is shared by every instance of the activity; startGPS() stores the last known
	 * fix here before passing it to updateLocation().
	 */
	private static Location currentLocation = null; 

	/**
	 * The quick-alarm notification is posted and cancelled with this same id, so cancelling
	 * removes the notice that was posted.
	 */
	private static final int NOTIFICATION_ID = 10;
	/**
	 * QUICKSET_ID and CANCEL_QUICKSET_ID are the menu item ids; onPrepareOptionsMenu finds the
	 * cancel item by its id to show or hide it.
	 */
	private static final int QUICKSET_ID = 1;
	private static final int CANCEL_QUICKSET_ID = 2;
	public static final String alarmURL = "http://alarm-vendor.example/";
	/**
	 * Brightness setting as a percentage. It is divided by 100 to give the window's
	 * screenBrightness, so 80 becomes 0.8.
	 */
	int brightLevel;
	Calendar cal;
	AlarmDbAdapter mDbAdapter;
	Cursor myCursor;
	/**
	 * Five strings built by the clock timer: hour of day, minute, second, the 12-hour hour, and
	 * AM_PM as 0 or 1.
	 */
	String[] time;
	AlarmManager alarmManager;
	/**
	 * Single-digit strings for the clock views. h1/h2 come from the 24-hour value, hours1/hours2
	 * from the 12-hour value, and mn1/mn2 from the minute.
	 */
	String sc, h1, h2, mn1, mn2, hours1, hours2;
	WindowManager.LayoutParams lp;
	TextView place, weather, degree, date, day;
	TextView hr1, hr2, min1, min2, am_pm, sec, split;
	ImageView  weather_image;
	/**
	 * Dialog id passed to showDialog and onCreateDialog. It has the same value as QUICKSET_ID, but
	 * dialogs and menu items are looked up separately.
	 */
	final int QUICK_SET_ID = 1;
	NotificationManager mNotificationManager;
	private static LocationManager lm;
	private static LocationListener locationListener;
	/**
	 * Twelve choices in 5-minute steps. The index picked in the dialog becomes (index + 1) * 5
	 * minutes.
	 */
	String[] quick_tym = { "After 5mins", "After 10mins", "After 15mins", "After 20mins",
			"After 25mins", "After 30mins", "After 35mins", "After 40mins",
			"After 45mins", "After 50mins", "After 55mins", "After 60mins" };
	Timer timer, timerTouch;
	Thread cityThread,weatherThread;
	/**
	 * Request code for the Settings screen; onActivityResult rebuilds the skin only for this code.
	 */
	static int SUB_ACTIVITY_SETTINGS = 10;
	String skin = "";
	/**
	 * Type column of the downloaded skin, digital or analog; the clock handler uses it to decide
	 * whether digit views exist.
	 */
	String other_skinType = "";
	String temperatureFormat = "";
	/**
	 * Holds the downloaded skin's top_bg value. When it is noValue, the weather views stay hidden
	 * for downloaded skins.
	 */
	String noweather = "";
    /**
     * Written by the weather worker thread before it posts to handlerWeather: 0 when a parsed
     * array is sent, 1 after any error.
     */
    int flag = 0;
	/**
	 * Mirrors the quickset column, "yes" or "no"; onPrepareOptionsMenu reads it to show or hide
	 * the cancel item.
	 */
	String quickSet = "";
	String time_format = "";
	/**
	 * Index last chosen in the quick-set dialog. It starts at 0 and is never reset, so Done
	 * without a choice uses 5 minutes or the pick from an earlier dialog.
	 */
	int tym_gap = 0;
	Message mds, msgTimer, msgTouch, msgWeather;
	int code;
	/**
	 * Latitude and longitude are static and shared. updateLocation sets both to 0 when there is no
	 * fix, and handlerCity reads that as no weather.
	 */
	private static double lat;
	private Geocoder gc;
	/**
	 * city, stateName and countryName are static and build the weather query. city may also hold
	 * the no-weather placeholder text.
	 */
	static String city = "";
	static String countryName = "";
	static String stateName = "";
	private static double lon;
	/**
	 * Tells run() to start location updates. run() clears it before starting, so one posting
	 * starts the updates only once.
	 */
	boolean startGpsFlag = false;
	/**
	 * Weather as [condition, Fahrenheit, Celsius]. It is null until a feed result arrives or is
	 * restored in onCreate.
	 */
	static String[] weatherData = null;
	/**
	 * Copy kept across configuration changes: the three weather strings, then city, then
	 * startGpsFlag as text.
	 */
	String[] weatherOriArray=null;

	/**
	 * Handles the touch timer's message on the main thread and drops the window brightness to 3%
	 * (0.03).
	 */
	private Handler handlerTimer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			lp = getWindow().getAttributes();
			lp.screenBrightness = 0.03f;
			getWindow().setAttributes(lp);
		}
	};

	/**
	 * Receives the clock timer's array every 500 ms and splits the hour and the minute into two
	 * digit views each.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			time = (String[]) msg.obj;

			// Only Default1 and a downloaded digital skin have their digit views bound. For every
			// other skin this message changes nothing.
			if (skin.equalsIgnoreCase("Default1") || ((!skin.equalsIgnoreCase("Default1")&&!skin.equalsIgnoreCase("Default2")) && other_skinType.equalsIgnoreCase("digital"))) {
				hr1.setVisibility(TextView.VISIBLE);
				hr2.setVisibility(TextView.VISIBLE);
				split.setVisibility(TextView.VISIBLE);
				min1.setVisibility(TextView.VISIBLE);
				min2.setVisibility(TextView.VISIBLE);
				sec.setVisibility(TextView.VISIBLE);
				// A one-digit value is padded with a leading zero: hour 9 gives "0" and "9", while
				// hour 14 gives "1" and "4".
				if (time[0].length() == 1) {
					h1 = "0";
					h2 = time[0];
				} else {
					h1 = time[0].substring(0, 1);
					h2 = time[0].substring(1, 2);
				}
				// Calendar.HOUR runs from 0 to 11, so it is split the same way for the 12-hour
				// display.
				if (time[3].length() == 1) {
					hours1 = "0";
					hours2 = time[3];
				} else {
					hours1 = time[3].substring(0, 1);
					hours2 = time[3].substring(1, 2);
				}
				// In both halves of the day an hour of 0 becomes 12, so noon shows 12 PM and
				// midnight shows 12 AM.
				if (Integer.parseInt(time[4]) == 0) {
					am_pm.setText("AM");
					if (hours1.equalsIgnoreCase("0")
							&& hours2.equalsIgnoreCase("0")) {
						hours1 = "1";
						hours2 = "2";
					}
				} else if (Integer.parseInt(time[4]) == 1) {
					am_pm.setText("PM");
					if (hours1.equalsIgnoreCase("0")
							&& hours2.equalsIgnoreCase("0")) {
						hours1 = "1";
						hours2 = "2";
					}
				}
				if (time[1].length() == 1) {
					mn1 = "0";
					mn2 = time[1];
				} else {
					mn1 = time[1].substring(0, 1);
					mn2 = time[1].substring(1, 2);
				}
				// Seconds go to their own view without padding, so second 7 shows as "7".
				sc = time[2];

				// The AM/PM view is made visible only in 12-hour mode. Any time_format other than
				// 24Hrs or 12Hrs leaves the hour digits as they were.
				if (time_format.equalsIgnoreCase("24Hrs")) {
					hr1.setText(h1);
					hr2.setText(h2);
				} else if (time_format.equalsIgnoreCase("12Hrs")) {
					hr1.setText(hours1);
					hr2.setText(hours2);
					am_pm.setVisibility(TextView.VISIBLE);
				}

				min1.setText(mn1);
				min2.setText(mn2);
				sec.setText(sc);
			} 
		}
	};

	/**
	 * Redraws weather already held in weatherData when run() finds it, as after a rotation,
	 * without a new fetch.
	 */
	private Handler handlerRun = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Weather views are always shown for both built-in skins. For a downloaded skin they
			// are shown only when its top_bg is not noValue.
			if (skin.equalsIgnoreCase("Default1") || skin.equalsIgnoreCase("Default2") || (!skin.equalsIgnoreCase("Default1")&&!skin.equalsIgnoreCase("Default2")&& !noweather.equalsIgnoreCase("noValue"))) {			
				place.setVisibility(TextView.VISIBLE);
				weather.setVisibility(TextView.VISIBLE);
				degree.setVisibility(TextView.VISIBLE);
				weather_image.setVisibility(ImageView.VISIBLE);
			} else {
				place.setVisibility(TextView.GONE);
				weather.setVisibility(TextView.GONE);
				degree.setVisibility(TextView.GONE);
				weather_image.setVisibility(ImageView.GONE);
			}
			place.setText(" "+city+" ");
			weather.setText(weatherData[0] + "");
			// Index 2 holds Celsius and index 1 holds Fahrenheit, in the order parseXML fills
			// them.
			if (temperatureFormat.equalsIgnoreCase("C")) {			
				degree.setText(weatherData[2] + " °C");
			} else if (temperatureFormat.equalsIgnoreCase("F")) {			
				degree.setText(weatherData[1] + " °F");
			}			
			getWeatherImage();
		}		
	};
	/**
	 * Posted by the location listener once a city is known. It stops further location updates and
	 * shows the place name.
	 */
	private Handler handlerCity = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			stopLocationListening();
			place.setText(" "+city+" ");
			// A coordinate of exactly 0 is what updateLocation writes when there is no fix, so the
			// placeholder replaces the name.
			if (lat == 0 || lon == 0)
				place.setText("   No weather available");
			if (skin.equalsIgnoreCase("Default1") || skin.equalsIgnoreCase("Default2") || (!skin.equalsIgnoreCase("Default1")&&!skin.equalsIgnoreCase("Default2")&& !noweather.equalsIgnoreCase("noValue"))) {			
				place.setVisibility(TextView.VISIBLE);
				weather.setVisibility(TextView.VISIBLE);
				degree.setVisibility(TextView.VISIBLE);
				weather_image.setVisibility(ImageView.VISIBLE);
			} else {
				place.setVisibility(TextView.GONE);
				weather.setVisibility(TextView.GONE);
				degree.setVisibility(TextView.GONE);
				weather_image.setVisibility(ImageView.GONE);
			}
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cal here is only a starting value; the clock timer replaces it on every tick.
		cal = Calendar.getInstance();		
		mDbAdapter = new AlarmDbAdapter(this);
		startGpsFlag = true;
		// weatherData and city are static, so they are cleared here and refilled only from
		// retained state, never from an earlier instance.
		weatherData = null;
		city="";
		// Returns what onRetainNonConfigurationInstance gave the previous instance, or null on a
		// fresh start.
		weatherOriArray = (String[])getLastNonConfigurationInstance();
		if (weatherOriArray != null) {
			weatherData = new String[3];
			weatherData[0] = weatherOriArray[0];
			weatherData[1] = weatherOriArray[1];
			weatherData[2] = weatherOriArray[2];
			city = weatherOriArray[3];
			// A restored false keeps run() from starting location updates again, so run() redraws
			// the cached weather instead.
			startGpsFlag =  Boolean.parseBoolean(weatherOriArray[4]);
		}			
		// Queues run() on the main thread 500 ms later; it runs after onCreate has finished and
		// setSkin() has bound the weather views.
		Handler handle = new Handler();
		handle.postDelayed(this, 500);		
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// setSkin() creates the view fields, so restored weather can only be written to them
		// after it.
		setSkin();	
		if(weatherOriArray != null){
			place.setText(" "+city+" ");
			weather.setText(weatherData[0] + "");
			if (temperatureFormat.equalsIgnoreCase("C")) {			
				degree.setText(weatherData[2] + " °C");
			} else if (temperatureFormat.equalsIgnoreCase("F")) {			
				degree.setText(weatherData[1] + " °F");
			}			
			getWeatherImage();
		}
		// The cursor is read after close(). The code relies on the rows already being fetched and
		// on the activity managing the cursor.
		mDbAdapter.open();
		myCursor = mDbAdapter.fetchSettingsData();
		startManagingCursor(myCursor);
		myCursor.moveToFirst();
		mDbAdapter.close();
		// Settings are read after setSkin(), because setSkin() may have reset a broken
		// downloaded skin to Default2.
		skin = myCursor.getString(myCursor.getColumnIndexOrThrow("skin"));
		temperatureFormat = myCursor.getString(myCursor.getColumnIndexOrThrow("temperature_format"));
		brightLevel = myCursor.getInt(myCursor.getColumnIndexOrThrow("brightness"));
		time_format = myCursor.getString(myCursor.getColumnIndexOrThrow("t_format"));
		quickSet = myCursor.getString(myCursor.getColumnIndexOrThrow("quickset"));
		lp = getWindow().getAttributes();
		// Applies the saved brightness. For example, a setting of 50 gives a window brightness of
		// 0.5.
		lp.screenBrightness = brightLevel / (float) 100;
		getWindow().setAttributes(lp);
	}

	/*
	 * Method to handle touch events and set brightness to 3% after 20seconds
	 * timer event
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Each touch restores the chosen brightness and restarts a 20-second countdown. The
		// previous Timer is cancelled first, so only the latest touch can dim the screen.
		lp = getWindow().getAttributes();
		lp.screenBrightness = brightLevel / (float) 100;
		getWindow().setAttributes(lp);
		if (timerTouch != null)
			timerTouch.cancel();
		timerTouch = new Timer();
		// The TimerTask runs on the Timer's own thread, so it only posts a message; handlerTimer
		// changes the window on the main thread.
		timerTouch.schedule(new TimerTask() {
			@Override
			public void run() {
				if (msgTouch != null) {
					msgTouch = null;
				}
				msgTouch = new Message();
				msgTouch.obj = "timeover";
				handlerTimer.sendMessage(msgTouch);
			}
		}, 20000);
		return super.onTouchEvent(event);
	}

	/*
	 * Method to pick current skin from sqlite and set skin
	 */
	public void setSkin() {
		// Chooses the layout from the settings skin column. Default2 and Default1 map to built-in
		// layouts; any other value reads the downloaded skin row.
		mDbAdapter.open();
		myCursor = mDbAdapter.fetchSettingsData();
		startManagingCursor(myCursor);
		myCursor.moveToFirst();
		mDbAdapter.close();
		if (myCursor.getString(
				myCursor.getColumnIndexOrThrow("skin"))
				.equalsIgnoreCase("Default2")) {
			setContentView(R.layout.skin2);		
			initializingDefaultSkin();
		} else if (myCursor.getString(
				myCursor.getColumnIndexOrThrow("skin"))
				.equalsIgnoreCase("Default1")) {
			setContentView(R.layout.skin1);
			initializingDefaultSkin();
		} else {
			// For a downloaded skin, type digital always uses skin_other1. An analog skin picks
			// one of three layouts by the file name of its clock-hands image.
			mDbAdapter.open();
			myCursor = mDbAdapter.fetchSkinData();
			startManagingCursor(myCursor);
			myCursor.moveToFirst();
			mDbAdapter.close();
			other_skinType = myCursor.getString(myCursor.getColumnIndexOrThrow("type"));
			// A background of noValue resets the settings row to Default2 and raises startGpsFlag,
			// so weather starts again with the built-in layout.
			if (myCursor.getString(myCursor.getColumnIndexOrThrow("background")).equalsIgnoreCase("noValue")) {
				startGpsFlag = true;
				mDbAdapter.open();
				mDbAdapter.update_settings(" ", "Default2", "12Hrs", "yes","C", 255,"dismiss");
				mDbAdapter.close();
				skin = "Default2";
				setContentView(R.layout.skin2);	
				initializingDefaultSkin();
			} else {
				if (other_skinType.equalsIgnoreCase("digital")) {
					setContentView(R.layout.skin_other1);
				} else {
					if (myCursor.getString(myCursor.getColumnIndexOrThrow("clock_hands")).equalsIgnoreCase("hands.png")) {
						setContentView(R.layout.skin_other1);
					} else if (myCursor.getString(myCursor.getColumnIndexOrThrow("clock_hands")).equalsIgnoreCase("hands1.png")) {
						setContentView(R.layout.skin_other2);
					} else if (myCursor.getString(myCursor.getColumnIndexOrThrow("clock_hands")).equalsIgnoreCase("hands2.png")) {
						setContentView(R.layout.skin_other3);
					}
				}			
				initializingDownloadedSkin();
			}
		}
	}

	/*
	 * Method to initialize default skins
	 */
	public void initializingDefaultSkin() {
		// Reads the skin name again, because the caller may have just rewritten it to Default2.
		mDbAdapter.open();
		myCursor = mDbAdapter.fetchSettingsData();
		startManagingCursor(myCursor);
		myCursor.moveToFirst();
		mDbAdapter.close();
		String skin_type = myCursor.getString(myCursor.getColumnIndexOrThrow("skin"));
		ImageButton alarms = (ImageButton) findViewById(R.id.ImageButton01);
		ImageButton world_clock = (ImageButton) findViewById(R.id.ImageButton02);
		ImageButton settings = (ImageButton) findViewById(R.id.ImageButton03);
		weather_image = (ImageView) findViewById(R.id.ImageView01);
		place = (TextView) findViewById(R.id.TextView01);
		weather = (TextView) findViewById(R.id.TextView02);
		degree = (TextView) findViewById(R.id.TextView03);
		date = (TextView) findViewById(R.id.TextView04);
		day = (TextView) findViewById(R.id.TextView05);
		// Only Default1 binds the digit views, loads the LCD.TTF asset font and sets fixed text
		// sizes. Default2 leaves those fields unchanged.
		if (skin_type.equalsIgnoreCase("Default1")) {
			hr1 = (TextView) findViewById(R.id.TextView06);
			hr2 = (TextView) findViewById(R.id.TextView07);
			split = (TextView) findViewById(R.id.TextView08);
			min1 = (TextView) findViewById(R.id.TextView09);
			min2 = (TextView) findViewById(R.id.TextView12);
			sec = (TextView) findViewById(R.id.TextView10);
			am_pm = (TextView) findViewById(R.id.TextView11);
			// Digits start hidden; the clock handler makes them visible on its first tick, 500 ms
			// after onResume.
			am_pm.setVisibility(TextView.INVISIBLE);
			hr1.setVisibility(TextView.INVISIBLE);
			hr2.setVisibility(TextView.INVISIBLE);
			split.setVisibility(TextView.INVISIBLE);
			min1.setVisibility(TextView.INVISIBLE);
			min2.setVisibility(TextView.INVISIBLE);
			Typeface tf = Typeface.createFromAsset(getAssets(), // AssetManager
					"LCD.TTF");
			hr1.setTypeface(tf);
			hr2.setTypeface(tf);
			min1.setTypeface(tf);
			min2.setTypeface(tf);
			sec.setTypeface(tf);
			place.setTypeface(tf);
			weather.setTypeface(tf);
			degree.setTypeface(tf);
			date.setTypeface(tf);
			day.setTypeface(tf);
			am_pm.setTypeface(tf);
			hr1.setTextSize(80);
			hr2.setTextSize(80);
			min1.setTextSize(80);
			min2.setTextSize(80);
			am_pm.setTextSize(25);
			sec.setTextSize(25);
			place.setTextSize(20);
			weather.setTextSize(18);
			degree.setTextSize(25);
			date.setTextSize(17);
			day.setTextSize(17);
		}		
	   	// The placeholder stays until handlerCity, handlerRun or a weather result replaces it.
	   	place.setText("   No weather available");
		place.setVisibility(TextView.VISIBLE);
		weather.setVisibility(TextView.VISIBLE);
		degree.setVisibility(TextView.VISIBLE);
		weather_image.setVisibility(ImageView.VISIBLE);
		String month_name = "";
		cal = Calendar.getInstance();
		int date_num = cal.get(Calendar.DATE);
		int day_num = cal.get(Calendar.DAY_OF_WEEK);
		int month_num = cal.get(Calendar.MONTH);
		int year_num = cal.get(Calendar.YEAR);
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		switch (day_num) {
		case 1:
			day.setText(" Sunday ");
			break;
		case 2:
			day.setText(" Monday ");
			break;
		case 3:
			day.setText(" Tuesday ");
			break;
		case 4:
			day.setText(" Wednesday ");
			break;
		case 5:
			day.setText(" Thursday ");
			break;
		case 6:
			day.setText(" Friday ");
			break;
		case 7:
			day.setText(" Saturday ");
			break;
		}
		// Calendar.MONTH is zero-based, so 0 is Jan and 11 is Dec; for example, month_num 3 gives
		// Apr.
		switch (month_num) {
		case 0:
			month_name = "Jan";
			break;
		case 1:
			month_name = "Feb";
			break;
		case 2:
			month_name = "March";
			break;
		case 3:
			month_name = "Apr";
			break;
		case 4:
			month_name = "May";
			break;
		case 5:
			month_name = "June";
			break;
		case 6:
			month_name = "July";
			break;
		case 7:
			month_name = "Aug";
			break;
		case 8:
			month_name = "Sept";
			break;
		case 9:
			month_name = "Oct";
			break;
		case 10:
			month_name = "Nov";
			break;
		case 11:
			month_name = "Dec";
			break;
		}
		// The text is the month name, the day number, an apostrophe and the year, separated by
		// spaces.
		date.setText(" " + month_name + " " + date_num + "' " + year_num);
		// updateLocation reverse-geocodes through gc, so gc must be created before run() starts
		// location updates.
		gc = new Geocoder(this); 
		Handler whandle = new Handler();
		// Queues run() again after 100 ms, so weather is requested or redrawn for the views just
		// built.
		whandle.postDelayed(this, 100);
		alarms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), Alarms.class);
				startActivity(i);
			}
		});
		world_clock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), WorldClock.class);
				startActivity(i);
			}
		});
		settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), Settings.class);
				// Started for a result, so onActivityResult reloads the settings and rebuilds the
				// skin when the user returns.
				startActivityForResult(i, SUB_ACTIVITY_SETTINGS);
			}
		});
	}

/*
 * Method to initialize downloaded skins
 */
	public void initializingDownloadedSkin() {		
		// Every skin file (font, image or dial) is looked up under skinData in the external
		// storage root.
		String storagePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
		RelativeLayout anlg = (RelativeLayout) findViewById(R.id.RelativeLayout09);
		RelativeLayout digi = (RelativeLayout) findViewById(R.id.RelativeLayout08);
		weather_image = (ImageView) findViewById(R.id.ImageView01);
		place = (TextView) findViewById(R.id.TextView01);
		weather = (TextView) findViewById(R.id.TextView02);
		degree = (TextView) findViewById(R.id.TextView03);
		date = (TextView) findViewById(R.id.TextView04);
		day = (TextView) findViewById(R.id.TextView05);
		Button alarms = (Button) findViewById(R.id.Button01);
		Button world_clock = (Button) findViewById(R.id.Button02);
		Button settings = (Button) findViewById(R.id.Button03);
		RelativeLayout rlbck = (RelativeLayout) findViewById(R.id.RelativeLayout03);
		RelativeLayout rltop = (RelativeLayout) findViewById(R.id.RelativeLayout02);
		LinearLayout rlbot = (LinearLayout) findViewById(R.id.LinearLayout08);
		place.setText("   No weather available");
		place.setVisibility(TextView.INVISIBLE);
		weather.setVisibility(TextView.INVISIBLE);
		weather_image.setVisibility(ImageView.INVISIBLE);
		degree.setVisibility(TextView.INVISIBLE);
		place.setTextSize(18);
		weather.setTextSize(16);
		degree.setTextSize(22);
		date.setTextSize(15);
		day.setTextSize(15);
		alarms.setTextSize(13);
		world_clock.setTextSize(13);
		settings.setTextSize(13);
		// Both clock containers start hidden; only the one that matches the skin type is shown
		// further down.
		anlg.setVisibility(RelativeLayout.INVISIBLE);
		digi.setVisibility(RelativeLayout.INVISIBLE);
		mDbAdapter.open();
		myCursor = mDbAdapter.fetchSkinData();
		startManagingCursor(myCursor);
		myCursor.moveToFirst();
		mDbAdapter.close();
		// s holds the skin row's 18 columns in a fixed order: 0 zip_path, 1 skin_name, 2 type, 3
		// background, 4 top_bg, 5 top_font, 6 top_color, 7 mid_bg, 8 mid_font, 9 mid_color, 10
		// dial, 11 clock_hands, 12 bottom_bg, 13 bottom_font, 14 bottom_color, and 15 to 17 the
		// three tab images.
		String s[] = new String[18];
		s[0] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("zip_path"));
		s[1] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("skin_name"));
		s[2] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("type"));
		other_skinType = s[2];
		s[3] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("background"));
		s[4] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("top_bg"));
		
	   noweather = s[4];
	   if (noweather.equalsIgnoreCase("noValue")) {	
			place.setVisibility(TextView.GONE);
			weather.setVisibility(TextView.GONE);
			weather_image.setVisibility(ImageView.GONE);
			degree.setVisibility(TextView.GONE);
		} else {
			place.setVisibility(TextView.VISIBLE);
			weather.setVisibility(TextView.VISIBLE);
			weather_image.setVisibility(ImageView.VISIBLE);
			degree.setVisibility(TextView.VISIBLE);	
		} 
	   
		s[5] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("top_font"));
		s[6] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("top_color"));
		s[7] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("mid_bg"));
		s[8] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("mid_font"));
		s[9] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("mid_color"));
		s[10] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("dial"));
		s[11] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("clock_hands"));
		s[12] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("bottom_bg"));
		s[13] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("bottom_font"));
		s[14] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("bottom_color"));
		s[15] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("tab1"));
		s[16] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("tab2"));
		s[17] = myCursor.getString(myCursor
				.getColumnIndexOrThrow("tab3"));
		Typeface tf1;
		// noValue marks an absent entry. Each font, colour and image is applied only when present,
		// and a load error in these blocks leaves the layout's own look in place.
		if(!s[5].equalsIgnoreCase("noValue")){
			try{
		tf1 = Typeface.createFromFile(storagePath + File.separator + "skinData"
				+ File.separator + s[5]);
		place.setTypeface(tf1);
		weather.setTypeface(tf1);
		degree.setTypeface(tf1);
		date.setTypeface(tf1);
		day.setTypeface(tf1);
		}catch(Exception e){		
		}
		}
		if(!s[13].equalsIgnoreCase("noValue")){
			try{
		tf1 = Typeface.createFromFile(storagePath + File.separator + "skinData"
				+ File.separator + s[13]);
		alarms.setTypeface(tf1);
		world_clock.setTypeface(tf1);
		settings.setTypeface(tf1);
			}catch(Exception e){		
			}
		}
		if(!s[14].equalsIgnoreCase("noValue")){
			try{
			// Color.parseColor throws IllegalArgumentException for a string it cannot read; the
			// catch ignores it and the default text colour stays.
			alarms.setTextColor(Color.parseColor(s[14]));
			world_clock.setTextColor(Color.parseColor(s[14]));
			settings.setTextColor(Color.parseColor(s[14]));
		}catch(Exception e){		
		}
		}
		if(!s[6].equalsIgnoreCase("noValue")){
			try{
		place.setTextColor(Color.parseColor(s[6]));
		weather.setTextColor(Color.parseColor(s[6]));
		degree.setTextColor(Color.parseColor(s[6]));
		date.setTextColor(Color.parseColor(s[6]));
		day.setTextColor(Color.parseColor(s[6]));
		}catch(Exception e){		
		}
		}
		if(!s[3].equalsIgnoreCase("noValue")){
		try{
		Drawable image = Drawable.createFromPath(storagePath + File.separator
				+ "skinData" + File.separator + s[3]);
		// createFromPath returns null, rather than throwing, for a background it can't load.
		if (image == null) throw new IOException(s[3]);
		rlbck.setBackgroundDrawable(image);
		}catch(Exception e){
			// A background that fails to load resets the settings to Default2 and rebuilds the
			// layout through setSkin(), which replaces this skin's views.
			mDbAdapter.open();
			mDbAdapter.update_settings(" ", "Default2", "12Hrs", "yes",
					"C", 255,"dismiss");
			mDbAdapter.close();
			skin = "Default2";
			setSkin();
			return;
		}
		}
		// A present top_bg makes the weather views visible again, whatever the noweather check
		// above decided.
		if(!s[4].equalsIgnoreCase("noValue")){
		try{
		Drawable image = Drawable.createFromPath(storagePath + File.separator
				+ "skinData" + File.separator + s[4]);
		rltop.setBackgroundDrawable(image);
		}catch(Exception e){		
		}
		
		place.setText("   No weather available");
		place.setVisibility(TextView.VISIBLE);
		weather.setVisibility(TextView.VISIBLE);
		weather_image.setVisibility(ImageView.VISIBLE);
		degree.setVisibility(TextView.VISIBLE);
		}
		if(!s[12].equalsIgnoreCase("noValue")){
		try{
		Drawable image = Drawable.createFromPath(storagePath + File.separator
				+ "skinData" + File.separator + s[12]);
		rlbot.setBackgroundDrawable(image);
		}catch(Exception e){		
		}
		}
		if(!s[15].equalsIgnoreCase("noValue")){
		try{
		Drawable image = Drawable.createFromPath(storagePath + File.separator
				+ "skinData" + File.separator + s[15]);
		alarms.setBackgroundDrawable(image);
		}catch(Exception e){		
		}
		}
		if(!s[16].equalsIgnoreCase("noValue")){
		try{
		Drawable image = Drawable.createFromPath(storagePath + File.separator
				+ "skinData" + File.separator + s[16]);
		world_clock.setBackgroundDrawable(image);
		}catch(Exception e){		
		}
		}
		if(!s[17].equalsIgnoreCase("noValue")){
			try{
				Drawable image = Drawable.createFromPath(storagePath + File.separator
				+ "skinData" + File.separator + s[17]);
		settings.setBackgroundDrawable(image);
			}catch(Exception e){		
			}
		}
		// A digital skin binds its own digit views at 55 sp; the clock handler fills them because
		// other_skinType is digital.
		if (other_skinType.equalsIgnoreCase("digital")) {
			digi.setVisibility(RelativeLayout.VISIBLE);
			if(!s[7].equalsIgnoreCase("noValue")){
			try{
			Drawable image = Drawable.createFromPath(storagePath + File.separator
					+ "skinData" + File.separator + s[7]);
			digi.setBackgroundDrawable(image);
			}catch(Exception e){		
			}
			}
			hr1 = (TextView) findViewById(R.id.TextView06);
			hr2 = (TextView) findViewById(R.id.TextView07);
			split = (TextView) findViewById(R.id.TextView08);
			min1 = (TextView) findViewById(R.id.TextView09);
			min2 = (TextView) findViewById(R.id.TextView12);
			sec = (TextView) findViewById(R.id.TextView10);
			am_pm = (TextView) findViewById(R.id.TextView11);
			am_pm.setVisibility(TextView.INVISIBLE);
			hr1.setVisibility(TextView.INVISIBLE);
			hr2.setVisibility(TextView.INVISIBLE);
			split.setVisibility(TextView.INVISIBLE);
			min1.setVisibility(TextView.INVISIBLE);
			min2.setVisibility(TextView.INVISIBLE);
			sec.setVisibility(TextView.INVISIBLE);
			hr1.setTextSize(55);
			hr2.setTextSize(55);
			split.setTextSize(55);
			min1.setTextSize(55);
			min2.setTextSize(55);
			am_pm.setTextSize(25);
			sec.setTextSize(25);
			// mid_color colours every digit view together, including the separator, seconds and
			// AM/PM.
			if (!s[9].equalsIgnoreCase("noValue")) {
				try{
				hr1.setTextColor(Color.parseColor(s[9]));
				hr2.setTextColor(Color.parseColor(s[9]));
				split.setTextColor(Color.parseColor(s[9]));
				min1.setTextColor(Color.parseColor(s[9]));
				min2.setTextColor(Color.parseColor(s[9]));
				am_pm.setTextColor(Color.parseColor(s[9]));
				sec.setTextColor(Color.parseColor(s[9]));
				}catch(Exception e){		
				}
			}
			if(!s[8].equalsIgnoreCase("noValue")){
				try{
			tf1 = Typeface.createFromFile(storagePath + File.separator
					+ "skinData" + File.separator + s[8]);
			hr1.setTypeface(tf1);
			hr2.setTypeface(tf1);
			split.setTypeface(tf1);
			min1.setTypeface(tf1);
			min2.setTypeface(tf1);
			am_pm.setTypeface(tf1);
			sec.setTypeface(tf1);
				}catch(Exception e){		
				}
			}
		} else if (other_skinType.equalsIgnoreCase("analog")) {
			anlg.setVisibility(RelativeLayout.VISIBLE);
			AnalogClock analogClock = (AnalogClock) findViewById(R.id.AnalogClock01);
			if(!s[10].equalsIgnoreCase("noValue")){
				try{
			Bitmap dial = BitmapFactory.decodeFile(storagePath + File.separator
					+ "skinData" + File.separator + s[10]);
			// The dial image is scaled to 200 by 200 pixels before it becomes the analog clock's
			// background.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(dial, 200, 200, true);
			BitmapDrawable dialDrawable = new BitmapDrawable(scaledBitmap);
			analogClock.setBackgroundDrawable(dialDrawable);
				}catch(Exception e){
					// A dial that fails to decode or scale resets the settings to Default2 and
					// rebuilds the layout through setSkin().
					mDbAdapter.open();
					mDbAdapter.update_settings(" ", "Default2", "12Hrs", "yes",
							"C", 255,"dismiss");
					mDbAdapter.close();
					setSkin();
				}
			}
		}
		// Builds the same date text as the built-in skins, from a fresh Calendar.
		String month_name = "";
		cal = Calendar.getInstance();
		int date_num = cal.get(Calendar.DATE);
		int day_num = cal.get(Calendar.DAY_OF_WEEK);
		int month_num = cal.get(Calendar.MONTH);
		int year_num = cal.get(Calendar.YEAR);
		switch (day_num) {
		case 1:
			day.setText(" Sunday ");
			break;
		case 2:
			day.setText(" Monday ");
			break;
		case 3:
			day.setText(" Tuesday ");
			break;
		case 4:
			day.setText(" Wednesday ");
			break;
		case 5:
			day.setText(" Thursday ");
			break;
		case 6:
			day.setText(" Friday ");
			break;
		case 7:
			day.setText(" Saturday ");
			break;
		}
		switch (month_num) {
		case 0:
			month_name = "Jan";
			break;
		case 1:
			month_name = "Feb";
			break;
		case 2:
			month_name = "March";
			break;
		case 3:
			month_name = "Apr";
			break;
		case 4:
			month_name = "May";
			break;
		case 5:
			month_name = "June";
			break;
		case 6:
			month_name = "July";
			break;
		case 7:
			month_name = "Aug";
			break;
		case 8:
			month_name = "Sept";
			break;
		case 9:
			month_name = "Oct";
			break;
		case 10:
			month_name = "Nov";
			break;
		case 11:
			month_name = "Dec";
			break;
		}
		date.setText(" " + month_name + " " + date_num + "' " + year_num);	
		gc = new Geocoder(this); 
		// As with the built-in skins, run() is queued 100 ms later so weather is fetched or
		// redrawn for the new views.
		Handler whandle = new Handler();
		whandle.postDelayed(this, 100);
		alarms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), Alarms.class);
				startActivity(i);
			}
		});
		world_clock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), WorldClock.class);
				startActivity(i);
			}
		});
		settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), Settings.class);
				startActivityForResult(i, SUB_ACTIVITY_SETTINGS);
			}
		});
	}

	/**
	 * Called before each showing of the menu, so the cancel item always follows the current
	 * quickSet value.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (quickSet.equalsIgnoreCase("yes")) {
			menu.findItem(CANCEL_QUICKSET_ID).setVisible(true);
		} else {
			menu.findItem(CANCEL_QUICKSET_ID).setVisible(false);
		}
		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Both items share group 0 and order 0; their ids are what onMenuItemSelected switches on.
		menu.add(0, QUICKSET_ID, 0, "QUICK SET").setIcon(
				android.R.drawable.ic_lock_idle_alarm);
		menu.add(0, CANCEL_QUICKSET_ID, 0, " CANCEL QUICK SET").setIcon(
				android.R.drawable.ic_lock_idle_alarm);
		return true;
	}
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		// QUICKSET_ID only shows the dialog; a pending quick alarm stays until Done replaces it.
		case QUICKSET_ID:
			showDialog(QUICK_SET_ID);
			break;
		case CANCEL_QUICKSET_ID:
			// Uses the same target class and request code 455678 as the dialog. PendingIntent
			// matching ignores extras, so AlarmManager.cancel removes the pending quick alarm.
			Intent intent1 = new Intent(this, OneTimeAlarmService.class);
			PendingIntent pI = PendingIntent.getBroadcast(this, 455678, intent1,
					PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.cancel(pI);
			mDbAdapter.open();
			Cursor c = mDbAdapter.fetchSettingsData();			
			startManagingCursor(c);
			c.moveToFirst();
			mDbAdapter.close();
			// The notice is cancelled only when n_icon is yes, the same rule that decides whether
			// one was posted.
			if (c.getString(c.getColumnIndexOrThrow("n_icon")).equalsIgnoreCase("yes"))
				mNotificationManager.cancel(NOTIFICATION_ID);
			mDbAdapter.open();
			// Stored as well as held in the field, so the menu state survives onActivityResult and
			// a restart, which both reread quickset.
			mDbAdapter.updateQuickSet("no");
			mDbAdapter.close();
			quickSet = "no";
			break;
		}
		return true;
	}

	/*
	 * Method to set Quick alarm
	 */
	protected Dialog onCreateDialog(int id) {
		// Called once per dialog id until removeDialog. Both buttons call removeDialog, so the
		// list is rebuilt with no row selected the next time.
		super.onCreateDialog(id);
		Dialog dialog = null;
		switch (id) {
		case QUICK_SET_ID:
			dialog = new AlertDialog.Builder(AlarmClock.this).setIcon(
					android.R.drawable.ic_popup_reminder).setTitle(
					"Set the alarm")
					.setSingleChoiceItems(quick_tym, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Only records the choice; nothing is scheduled until Done is
									// pressed.
									tym_gap = whichButton;
								}
							}).setPositiveButton(" Done ",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Index 2 gives (2 + 1) * 5 = 15 minutes; index 11 gives 60.
									int temp_val = tym_gap + 1;
									int interval = temp_val * 5;
									Intent intent1 = new Intent(
											AlarmClock.this,
											OneTimeAlarmService.class);
									intent1.putExtra("quickset", "true");
									intent1.putExtra("id", 123);
									intent1.putExtra("Ringtone", "default");
									// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with
									// this request code before making the new one.
									PendingIntent pI = PendingIntent
											.getBroadcast(
													AlarmClock.this,
													455678,
													intent1,
													PendingIntent.FLAG_CANCEL_CURRENT);
									// Net effect: now plus interval minutes, with seconds cleared.
									// Setting HOUR_OF_DAY to the value just read and adding 0 days
									// leave the time unchanged. At 10:42:37 with 15 minutes the
									// alarm is 10:57:00, so it can fire up to 59 s before the full
									// interval.
									// A calendar of its own: the clock timer replaces the cal field every tick.
									Calendar cal = Calendar.getInstance(); 
									int hr = cal.get(Calendar.HOUR_OF_DAY);
									cal.setTimeInMillis(System.currentTimeMillis());
									cal.add(Calendar.DAY_OF_YEAR, 0);
									cal.set(Calendar.HOUR_OF_DAY, hr);
									cal.add(Calendar.MINUTE, interval);
									cal.set(Calendar.SECOND, 0);
								  	alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
									// RTC_WAKEUP uses wall-clock time and wakes the device when
									// the alarm fires.
									alarmManager.set(AlarmManager.RTC_WAKEUP,
											cal.getTimeInMillis(), pI);
									mDbAdapter.open();
									Cursor c = mDbAdapter.fetchSettingsData();									
									startManagingCursor(c);
									c.moveToFirst();
									mDbAdapter.close();
									String nIcon = c
											.getString(c
													.getColumnIndexOrThrow("n_icon"));
									if (nIcon.equalsIgnoreCase("yes")) {
										NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										// The notification's time is the alarm time, not the
										// moment it is posted.
										Notification notification = new Notification(
												R.drawable.alarmclock, "Alarm Set", cal.getTimeInMillis());
										Intent notificationIntent = new Intent(
												getBaseContext(), AlarmClock.class);
										PendingIntent contentIntent = PendingIntent
												.getActivity(AlarmClock.this, 0, notificationIntent,
														0);
										notification.setLatestEventInfo(getApplicationContext(),
												"Alarm notification",
												"Quick Alarm set!",
												contentIntent);	
										notification.flags |= Notification.FLAG_SHOW_LIGHTS;
										mNotificationManager.notify(NOTIFICATION_ID,
												notification);
									}
						
									mDbAdapter.open();
									mDbAdapter.updateQuickSet("yes");
									mDbAdapter.close();
									quickSet = "yes";
									dialog.dismiss();
									removeDialog(QUICK_SET_ID);
								}
							}).setNegativeButton(" Cancel ",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									removeDialog(QUICK_SET_ID);
								}
							}).create();
		}
		return dialog;
	}

	/*
	 * Method to show weather
	 */
	public void show_weather() {
		// Runs on weatherThread, so the network call and parsing stay off the main thread. Any
		// exception becomes flag 1 and an error message.
		try {
			// City, state and country are joined with commas; parseXML escapes spaces before
			// opening the URL.
			String queryString = "http://www.google.com/ig/api?"

					+ "weather=" + city + "," + stateName + "," + countryName;			
			parseXML(queryString);
		} catch (Exception e) {
            flag = 1;
			if (msgWeather != null) {
				msgWeather = null;
			}
			msgWeather = new Message();
			msgWeather.obj = "error";
			handlerWeather.sendMessage(msgWeather);
		}		
	}

	/**
	 * Main-thread side of the weather fetch; it receives either the parsed array or the error
	 * string.
	 */
	private Handler handlerWeather = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			weatherThread.interrupt();
			// flag is 0 only when parseXML sent a String[]. Otherwise msg.obj is the "error"
			// string and is ignored here.
			if(flag==0){
				if (skin.equalsIgnoreCase("Default1") || skin.equalsIgnoreCase("Default2") || (!skin.equalsIgnoreCase("Default1")&&!skin.equalsIgnoreCase("Default2")&& !noweather.equalsIgnoreCase("noValue"))) {
				place.setVisibility(TextView.VISIBLE);
				degree.setVisibility(TextView.VISIBLE);
				weather.setVisibility(TextView.VISIBLE);
				weather_image.setVisibility(ImageView.VISIBLE);

			} else {
				place.setVisibility(TextView.GONE);
				weather.setVisibility(TextView.GONE);
				degree.setVisibility(TextView.GONE);
				weather_image.setVisibility(ImageView.GONE);
			}
			place.setText(city);
			// The array replaces the static weatherData, which run(), handlerRun, getWeatherImage
			// and onRetainNonConfigurationInstance read later.
			weatherData = (String[]) msg.obj;
			weather.setText(weatherData[0] + "");
			if (temperatureFormat.equalsIgnoreCase("C")) {
				mDbAdapter.open();
				// Only the temperature in the chosen unit is stored: Celsius from index 2 or
				// Fahrenheit from index 1.
				mDbAdapter.updateTemperature(weatherData[2]);
				mDbAdapter.close();
				degree.setText(weatherData[2] + " °C");
			} else if (temperatureFormat.equalsIgnoreCase("F")) {
				mDbAdapter.open();
				mDbAdapter.updateTemperature(weatherData[1]);
				mDbAdapter.close();
				degree.setText(weatherData[1] + " °F");
			}
			getWeatherImage();
		}
		}

	};
	
	/*
	 * Method to fetch weather data from google api
	 */
	public void parseXML(String url) { 
		// data receives condition, temp_f and temp_c in slots 0 to 2, each taken from the first
		// attribute of its tag.
		String[] data = null;
		URLConnection urlconnect = null;
		try {
			// Spaces in place names are escaped as %20; all other characters go into the URL
			// unchanged.
			URL feedUrl = new URL(url.replace(" ", "%20"));
			urlconnect = feedUrl.openConnection();
		} catch (MalformedURLException e) {
            flag = 1;
			if (msgWeather != null) {
				msgWeather = null;
			}
			msgWeather = new Message();
			msgWeather.obj = "error";
			handlerWeather.sendMessage(msgWeather);
			e.printStackTrace();
		} catch (IOException e) {
            flag = 1;
			if (msgWeather != null) {
				msgWeather = null;
			}
			msgWeather = new Message();
			msgWeather.obj = "error";
			handlerWeather.sendMessage(msgWeather);
			e.printStackTrace();
		}
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			try {
				// A null encoding lets the parser work out the character set from the stream.
				xpp.setInput(urlconnect.getInputStream(), null);
			} catch (IOException e) {
                flag = 1;
				e.printStackTrace();
			}
			int eventType = xpp.getEventType();
			// Scans events until the first current_conditions start tag; every other event only
			// advances the parser.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("current_conditions")) {
						data = new String[3];
						int i = 0;
						// The inner loop starts on current_conditions itself and stops after six
						// passes, so it checks only that tag and the next five events. For
						// example, condition start, condition end, temp_f start, temp_f end and
						// temp_c start would fill all three slots.
						int eventType1 = xpp.getEventType();
						while (eventType1 != XmlPullParser.END_DOCUMENT) {
							i++;
							if (eventType1 == XmlPullParser.START_TAG) {
								if (xpp.getName().equalsIgnoreCase("condition")) {
									data[0] = xpp.getAttributeValue(0);
								}
								if (xpp.getName().equalsIgnoreCase("temp_f")) {
									data[1] = xpp.getAttributeValue(0);
								}
								if (xpp.getName().equalsIgnoreCase("temp_c")) {
									data[2] = xpp.getAttributeValue(0);
								}
							}							
							if (i == 6) {
								break;
							} else
								try {
									eventType1 = xpp.next();
								} catch (IOException e) {
                                    flag = 1;
									e.printStackTrace();
								}
						}						
						// After current_conditions is handled, the outer scan stops and later
						// sections are not read.
						break;
					} else
						try {
							eventType = xpp.next();
						} catch (IOException e) {
                            flag = 1;
							e.printStackTrace();
							// A broken stream throws again on every call: stop reading.
							break;
						}					
				} else
					try {
						eventType = xpp.next();
					} catch (IOException e) {
                        flag = 1;
						e.printStackTrace();
						break;
					}
			}
			// Data is sent only when current_conditions was found with a non-empty condition. flag
			// is set to 0 first so handlerWeather accepts it. With no current_conditions, no
			// message is posted.
			if (data != null) {
				if (!data[0].equalsIgnoreCase("")){
					flag = 0;
					if (msgWeather != null) {
						msgWeather = null;
					}
					msgWeather = new Message();
					msgWeather.obj = data;
					handlerWeather.sendMessage(msgWeather);
				}
			}
		} catch (XmlPullParserException e) {
            flag = 1;
			if (msgWeather != null) {
				msgWeather = null;
			}
			msgWeather = new Message();
			msgWeather.obj = "error";
			handlerWeather.sendMessage(msgWeather);
			e.printStackTrace();
		}
	}
	/**
	 * Returns a DOM node's value, or an empty string when the node is null.
	 */
	public static final String getAttributeValue(Node elem) {
		return elem != null ? elem.getNodeValue() : "";
	}

/*
 * (non-Javadoc)
 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning sub-activity restarts the location chain when no real city is known yet,
		// by raising startGpsFlag and calling run() directly.
		super.onActivityResult(requestCode, resultCode, data);
		if(city.equalsIgnoreCase("   No weather available")||city.equalsIgnoreCase("")){
			startGpsFlag = true; 
			run();
		} 
		mDbAdapter.open();
		myCursor = mDbAdapter.fetchSettingsData();
		startManagingCursor(myCursor);
		myCursor.moveToFirst();
		// Settings are reread after any sub-activity, so brightness, temperature unit, time format
		// and quick-set state pick up changes.
		mDbAdapter.close();
		skin = myCursor.getString(myCursor
				.getColumnIndexOrThrow("skin"));
		temperatureFormat = myCursor.getString(myCursor
				.getColumnIndexOrThrow("temperature_format"));
		brightLevel = myCursor.getInt(myCursor
				.getColumnIndexOrThrow("brightness"));
		quickSet = myCursor.getString(myCursor
				.getColumnIndexOrThrow("quickset"));
		time_format = myCursor.getString(myCursor
				.getColumnIndexOrThrow("t_format"));
		lp = getWindow().getAttributes();
		lp.screenBrightness = brightLevel / (float) 100;
		getWindow().setAttributes(lp);
		// Only the Settings request rebuilds the layout, because the skin may have changed there.
		if (requestCode == SUB_ACTIVITY_SETTINGS) {
			setSkin();
		}
	}
	
protected void onResume() {
		
		super.onResume();
	
		// Reapplies the stored brightness, which also undoes a dim that happened just before the
		// screen was left.
		lp = getWindow().getAttributes();
		lp.screenBrightness = brightLevel / (float) 100;
		getWindow().setAttributes(lp);
		mDbAdapter.open();
		myCursor = mDbAdapter.fetchSettingsData();
		startManagingCursor(myCursor);
		myCursor.moveToFirst();
		mDbAdapter.close();
		time_format = myCursor.getString(myCursor
				.getColumnIndexOrThrow("t_format"));
		// Each resume starts a new clock Timer and onPause cancels it, so the two calls must stay
		// paired.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// Runs on the Timer thread and writes the shared cal and time fields, then hands a
				// new Message with the array to handler every 500 ms after an initial 500 ms
				// delay.
				cal = Calendar.getInstance();
				time = new String[] { cal.get(Calendar.HOUR_OF_DAY) + "",
						cal.get(Calendar.MINUTE) + "",
						cal.get(Calendar.SECOND) + "",
						cal.get(Calendar.HOUR) + "", cal.get(Calendar.AM_PM) + "" };
				if (msgTimer != null) {
					msgTimer = null;
				}
				msgTimer = new Message();
				msgTimer.obj = time;
				handler.sendMessage(msgTimer);
			}
		}, 500, 500);
	
	}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {			
		// Either starts location updates once, or redraws weather through handlerRun when it is
		// already known. With neither, it does nothing.
		if(startGpsFlag){
			startGpsFlag = false;
			startGPS();
		}
		else if(weatherData!=null){
				Message mssg = new Message();
				mssg.obj="yo";
				handlerRun.sendMessage(mssg);
		}
	}	

	/*
	 * Method to get location update from location manager
	 */
	public void startGPS() {
		// Each enabled provider sends updates at most once an hour (60 * 60 * 1000 = 3,600,000 ms)
		// and after at least 100 m of movement. Its last known fix is applied at once.
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new MyLocationListener();
		boolean gpsEn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean netEn = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		if (gpsEn) {			
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60*60*1000,100, locationListener);
			currentLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
			updateLocation(currentLocation);
		}
		if (netEn) {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60*60*1000,100, locationListener);
			// With both providers enabled, the network fix is read last and overwrites the GPS
			// one. A null last fix makes updateLocation write the no-weather state.
			currentLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			updateLocation(currentLocation);
		}
	}

/*
 * Method to stop location update
 */
	public void stopLocationListening() {
		// lm stays null until startGPS runs, so onPause or onDestroy before then does nothing
		// here.
		if (lm != null) {
			lm.removeUpdates(locationListener);
		}
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/*
	 * Get latitude and longitude of the location
	 */
	private class MyLocationListener implements LocationListener {
		/**
		 * On a usable fix, updateLocation fills city, handlerCity shows it, updates stop, and a
		 * new weatherThread fetches the weather.
		 */
		public void onLocationChanged(Location loc) {
			if (loc != null) {
				updateLocation(loc);
				// Passes once updateLocation has replaced the empty city, including with the
				// no-weather placeholder.
				if(city!=""){
					if (mds != null) {
						mds = null;
					}
					mds = new Message();
					mds.obj = "city";
					handlerCity.sendMessage(mds);
					stopLocationListening();
					Runnable r1 = new Runnable() {
						public void run() {							
							show_weather();
						}						
					};
					
					// The thread is kept in the field because handlerWeather interrupts it when
					// the result arrives.
					weatherThread = new Thread(r1);	
					weatherThread.start();
				}
			}			
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Reverse-geocodes up to 5 addresses. For each field it takes the first non-null value:
	 * sub-admin area for city, admin area for state, and country name.
	 */
	private void updateLocation(Location loc) {
		if (loc != null) {
			lat = loc.getLatitude();
			lon = loc.getLongitude();
			try {
				List<Address> foundAddresses = gc.getFromLocation(lat, lon , 5);	

				// With no address, an error dialog is shown, and city, state, country and the
				// stored coordinates keep their earlier values.
				if (foundAddresses.size() == 0) {
					Dialog locationError = new AlertDialog.Builder(this)
							.setIcon(0).setTitle("Error").setPositiveButton(
									"OK", null).setMessage(
									"Sorry, your address doesn't exist.")
							.create();
					locationError.show();
				}
				else{
				for (int i =0; i< foundAddresses.size(); i++){
					Address x = foundAddresses.get(i);
			
					if(x.getSubAdminArea() != null){
						city = x.getSubAdminArea();
						break;
					}	
				}
				for (int i = 0; i< foundAddresses.size();i++){
					Address x = foundAddresses.get(i);			
					if(x.getAdminArea() != null){
						stateName = x.getAdminArea();
						break;
					}
					
				}
				for (int i = 0; i< foundAddresses.size();i++){
					Address x = foundAddresses.get(i);
					
					if(x.getCountryName() != null){
						countryName = x.getCountryName();
						break;
					}					
				}
				mDbAdapter.open();
				// Coordinates and country are saved to the database only after a lookup that
				// returned addresses.
				mDbAdapter.updateLatLong(lat, lon, countryName);
				mDbAdapter.close();
			}
			} catch (IOException e) {
				e.printStackTrace();
				// A geocoder IOException keeps lat and lon but shows the placeholder as the city.
				city = "   No weather available";
			}
		} else {
			// No fix: both coordinates become 0, which handlerCity treats as no weather.
			lat = 0;
			lon = 0;
			city = "   No weather available";
		}
	}

	/*
	 * Method to set weather image according to the weather condition and the time of the day
	 */
	private void getWeatherImage() {
		// Maps weatherData[0] to an icon. Branches are tested in order and the first match wins,
		// so "Light Snow" gets the snow icon and "Rain and Snow" also takes the snow branch before
		// the rain one.
		cal = Calendar.getInstance(); 
		hour = cal.get(Calendar.HOUR_OF_DAY);
		
		if (weatherData[0].equalsIgnoreCase("Storm") ||weatherData[0].equalsIgnoreCase("Chance of Tstorm") ||weatherData[0].equalsIgnoreCase("Thunderstorm")||weatherData[0].contains("Thunderstorm")){				
			// Hours 0 to 17 use the day image and 18 to 23 the night image; hour 17 is day and
			// hour 18 is night.
			if (hour < 18){
				weather_image.setBackgroundResource(R.drawable.thunderstorm_day);
			}
			else
				weather_image.setBackgroundResource(R.drawable.thunderstorm_night);
		}
		else if (weatherData[0].equalsIgnoreCase("Chance of Snow") ||weatherData[0].equalsIgnoreCase("Snow") ||weatherData[0].equalsIgnoreCase("Flurries")||weatherData[0].contains("Snow")){
				weather_image.setBackgroundResource(R.drawable.snow);
		}
		else if (weatherData[0].equalsIgnoreCase("Sunny") ||weatherData[0].equalsIgnoreCase("Mostly Sunny") ||weatherData[0].equalsIgnoreCase("Clear")||weatherData[0].equalsIgnoreCase("Fair")||weatherData[0].contains("Sun")){
			if (hour < 18){
				weather_image.setBackgroundResource(R.drawable.sunny);
			}
			else
				weather_image.setBackgroundResource(R.drawable.fair);
		}
		else if (weatherData[0].equalsIgnoreCase("Smoke") ||weatherData[0].equalsIgnoreCase("Haze") ||weatherData[0].equalsIgnoreCase("Mist")||weatherData[0].contains("Smoke")){
				weather_image.setBackgroundResource(R.drawable.smoke);
		}
		else if (weatherData[0].equalsIgnoreCase("Chance of Rain") ||weatherData[0].equalsIgnoreCase("Rain") ||weatherData[0].equalsIgnoreCase("Light Rain")||weatherData[0].contains("Rain") ){				
			if (hour < 18){
				weather_image.setBackgroundResource(R.drawable.rain_day);
			}
			else
				weather_image.setBackgroundResource(R.drawable.rain_night);
		}
		else if (weatherData[0].equalsIgnoreCase("Partly Cloudy")){				
			if (hour < 18){
				weather_image.setBackgroundResource(R.drawable.partly_cloudy_day);
			}
			else
				weather_image.setBackgroundResource(R.drawable.partly_cloudy_night);
		}
		else if (weatherData[0].equalsIgnoreCase("Mostly cloudy")){				
			if (hour < 18){
				weather_image.setBackgroundResource(R.drawable.mostly_cloudy_day);
			}
			else
				weather_image.setBackgroundResource(R.drawable.mostly_cloudy_night);
		}
		else if (weatherData[0].equalsIgnoreCase("Dust")){				
			if (hour < 18){
				weather_image.setBackgroundResource(R.drawable.dust_day);
			}
			else
				weather_image.setBackgroundResource(R.drawable.dust_night);
		}
		else if (weatherData[0].equalsIgnoreCase("Icy") ||weatherData[0].equalsIgnoreCase("Fog") ||weatherData[0].equalsIgnoreCase("Sleet")||weatherData[0].contains("Ice")){				
				weather_image.setBackgroundResource(R.drawable.cold);
		}
		else if (weatherData[0].equalsIgnoreCase("Cloudy") ||weatherData[0].contains("Cloud")){				
				weather_image.setBackgroundResource(R.drawable.cloudy);
		}
		else if (weatherData[0].equalsIgnoreCase("Drizzle")){		
			if (hour < 18){
				weather_image.setBackgroundResource(R.drawable.drizzle_day);
			}
			else
				weather_image.setBackgroundResource(R.drawable.drizzle_night);
		}
		else{
			// Any condition that no branch matched gets the not-available icon.
			weather_image.setBackgroundResource(R.drawable.weather_na);	
		}
	}
	
	public Object onRetainNonConfigurationInstance() {
		// Returns null when no weather is known, so the next instance starts location updates
		// again.
		weatherOriArray = null;
		if(weatherData!=null){
			weatherOriArray = new String[5];
			// Copies the three weather strings into slots 0 to 2. Slots 3 and 4 carry city and
			// startGpsFlag, which onCreate reads back.
			for(int i=0;i<weatherData.length;i++){
				weatherOriArray[i] = weatherData[i];
			}
			weatherOriArray[3] = city;
			weatherOriArray[4] = startGpsFlag+"";
		}
		return weatherOriArray;
		}

	protected void onPause() {
		super.onPause();
		// Stops the clock ticks while the screen is hidden. Location updates stop too, and
		// onResume does not restart them; only run() with startGpsFlag raised does.
		timer.cancel();
		stopLocationListening();
	}

	protected void onDestroy() {
		super.onDestroy();
		stopLocationListening();
	}
	
	/**
	 * Hour of day set by getWeatherImage to choose between day and night images.
	 */
	int hour;
	
	}
