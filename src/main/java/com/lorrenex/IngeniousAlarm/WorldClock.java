package com.lorrenex.IngeniousAlarm;

import android.app.Activity;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Four clocks from the worldclock table, each showing its place's local time as the time-zone
 * feed gives it for the place's coordinates.
 */
public class WorldClock extends Activity {
	static final String TIMEZONE_URL = "http://timezone.example/timezone/";
	AlarmDbAdapter mDbAdapter;
	Cursor myCursor;
	List<String> countries = new ArrayList<String>();
	String[] places = new String[4];
	double[] lati = new double[4], longi = new double[4];
	TextView[] times = new TextView[4];

	/**
	 * msg.arg1 is the clock, msg.obj its local time or null when the feed can't be had.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			times[msg.arg1].setText(msg.obj == null ? "unavailable" : (String) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.world);
		AlarmReciever.setSkin(this, findViewById(R.id.RelativeLayout01));
		mDbAdapter = new AlarmDbAdapter(this);
		mDbAdapter.open();
		myCursor = mDbAdapter.fetchClockData();
		startManagingCursor(myCursor);
		myCursor.moveToFirst();
		mDbAdapter.close();
		for (String code : Locale.getISOCountries())
			countries.add(new Locale("", code).getDisplayCountry(Locale.ENGLISH));
		Collections.sort(countries);
		int[] spinnerIds = { R.id.Spinner01, R.id.Spinner02, R.id.Spinner03, R.id.Spinner04 };
		int[] timeIds = { R.id.TextView01, R.id.TextView02, R.id.TextView03, R.id.TextView04 };
		for (int i = 0; i < 4; i++) {
			// Clock n's place, latitude and longitude start at index 1 + 3 * n.
			places[i] = myCursor.getString(1 + 3 * i);
			lati[i] = myCursor.getDouble(2 + 3 * i);
			longi[i] = myCursor.getDouble(3 + 3 * i);
			times[i] = (TextView) findViewById(timeIds[i]);
			Spinner spinner = (Spinner) findViewById(spinnerIds[i]);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setSelection(countries.indexOf(places[i]));
			final int clock = i;
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (!countries.get(position).equalsIgnoreCase(places[clock]))
						changePlace(clock, countries.get(position));
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			readTime(i);
		}
	}

	/**
	 * Reads the clock's local time from the feed off the UI thread.
	 */
	void readTime(final int clock) {
		times[clock].setText("...");
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = clock;
				try {
					msg.obj = new BaseFeedParser(TIMEZONE_URL + lati[clock] + "/" + longi[clock]).parseTimeZone();
				} catch (Exception e) {
					msg.obj = null;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Finds the country's coordinates with the Geocoder, stores them for the clock and reads its
	 * time again.
	 */
	void changePlace(int clock, String country) {
		places[clock] = country;
		try {
			List<Address> found = new Geocoder(this).getFromLocationName(country, 1);
			if (found == null || found.isEmpty()) {
				times[clock].setText("unavailable");
				return;
			}
			lati[clock] = found.get(0).getLatitude();
			longi[clock] = found.get(0).getLongitude();
		} catch (Exception e) {
			times[clock].setText("unavailable");
			return;
		}
		mDbAdapter.open();
		switch (clock) {
		case 0:
			mDbAdapter.updateClock1(country, lati[clock], longi[clock]);
			break;
		case 1:
			mDbAdapter.updateClock2(country, lati[clock], longi[clock]);
			break;
		case 2:
			mDbAdapter.updateClock3(country, lati[clock], longi[clock]);
			break;
		case 3:
			mDbAdapter.updateClock4(country, lati[clock], longi[clock]);
			break;
		}
		mDbAdapter.close();
		readTime(clock);
	}
}
