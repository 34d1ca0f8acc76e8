/*
 * Shows a list of skins downloaded from a remote XML feed, and the window takes its brightness and
 * background from stored settings. onCreate applies those settings, then starts a worker thread
 * that parses the feed and posts one Message to the handler. The handler runs on the UI thread and
 * reads the shared flag field to choose between filling the list, showing "No Skin Available" and
 * showing "Connection Error". Tapping a skin name opens PreviewPage for a result. onActivityResult
 * then either returns the chosen skin path to the caller with code 90 and finishes, or refetches
 * the list when the preview sent back "back".
 */
package com.lorrenex.IngeniousAlarm;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OtherSkin extends ListActivity {
	/**
	 * Request code for the PreviewPage launch; onActivityResult switches on it to recognise that
	 * result.
	 */
	static final int SUB_ACT_PREVIEWSKIN = 4;
	List<Map<String, ?>> listOfSkins;
	MyAdapter adapter;
	BaseFeedParser parser;
	TextView emptyList;
	ProgressBar progressbar;
	Thread parsing;
	Message myMessage;
	/**
	 * Outcome code that the parsing thread writes before it sends its message, and that the
	 * handler reads: 0 means skins were found, 1 means the feed was empty, 2 means parsing or the
	 * connection failed.
	 */
	int flag = 0;
	List<Map<String, ?>> list_of_skins = new ArrayList<Map<String, ?>>();
	/**
	 * Result path handed back to the caller. It starts as "back", meaning no skin was chosen, and
	 * changes only when a preview returns another value.
	 */
	String xmlPath = "back";
	AlarmDbAdapter mDbAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_skin_list);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		emptyList = (TextView) findViewById(R.id.TextView01);
		progressbar = (ProgressBar) findViewById(R.id.ProgressBar01);
		emptyList.setVisibility(View.GONE);

		mDbAdapter = new AlarmDbAdapter(this);
		mDbAdapter.open();
		Cursor c = mDbAdapter.fetchSettingsData();
		startManagingCursor(c);
		c.moveToFirst();
		mDbAdapter.close();

		String skin_type = c.getString(c.getColumnIndexOrThrow("skin"));
		int brightLevel = c.getInt(c.getColumnIndexOrThrow("brightness"));

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The brightness is stored as a percentage, so 60 becomes 0.6f, inside the 0.0–1.0 range
		// that screenBrightness takes.
		lp.screenBrightness = brightLevel / 100.0f;
		getWindow().setAttributes(lp);

		// The two built-in skin names map to drawable resources; any other name means a downloaded
		// skin whose background file is read from storage.
		if (skin_type.equalsIgnoreCase("Default2")) {
			rl.setBackgroundResource(R.drawable.bg);
		} else if (skin_type.equalsIgnoreCase("Default1")) {
			rl.setBackgroundResource(R.drawable.s3_backgrnd);
		} else {
			mDbAdapter.open();
			Cursor cur = mDbAdapter.fetchSkinData();
			startManagingCursor(cur);
			cur.moveToFirst();
			mDbAdapter.close();
			String skinData = cur.getString(cur
					.getColumnIndexOrThrow("background"));
			// The path is built as external storage root, then skinData, then the background file
			// name taken from the skin table.
			Drawable image = Drawable.createFromPath(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator
					+ "skinData"
					+ File.separator
					+ skinData);
			rl.setBackgroundDrawable(image);
		}

		// The feed is fetched off the UI thread, and the views are touched only later, in the
		// handler on the main thread.
		parsing = new Thread() {
			public void run() {
				flag = 0;
				myMessage = new Message();
				try {
					parser = new BaseFeedParser("http://apps.example/uploads/app.xml");
					listOfSkins = parser.parseSkinList();

					// A first entry that prints as "{}", a map with no keys, is treated the same
					// as an empty list.
					if (listOfSkins.isEmpty()|| listOfSkins.get(0).toString()
							.equalsIgnoreCase("{}")) {
						flag = 1;
						myMessage.obj = "no data";
						handler.sendMessage(myMessage);
					} else {
						flag = 0;
						myMessage.obj = listOfSkins;
						handler.sendMessage(myMessage);
					}
				} catch (Exception e) {
					flag = 2;
					myMessage.obj = "error";
					handler.sendMessage(myMessage);
				}
			}
		};
		parsing.start();
	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			parsing.interrupt();
			progressbar.setVisibility(ProgressBar.GONE);

			if (flag == 0) {
				emptyList.setVisibility(View.GONE);
				list_of_skins.clear();
				// obj holds the parsed list only when flag is 0; the other outcomes carry a plain
				// string.
				list_of_skins = (List<Map<String, ?>>) msg.obj;
				// getView reads these keys by position: 0 is skin_path, 1 is Skin_name, 2 is
				// Rating and 3 is Preview, so their order must not change.
				adapter = new MyAdapter(OtherSkin.this, list_of_skins,
						R.layout.skin_row, new String[] { "skin_path",
								"Skin_name", "Rating", "Preview" }, new int[] {
								R.id.TextView01, R.id.RatingBar01 });
				setListAdapter(adapter);
			} else if (flag == 1) {
				emptyList.setVisibility(View.VISIBLE);
				emptyList.setText(" No Skin Available ");
			} else if (flag == 2) {
				emptyList.setVisibility(View.VISIBLE);
				emptyList.setText(" Connection Error ");
			}
		}
	};

	/**
	 * Builds each row by hand: it sets the name text and the star rating, and a click on the name
	 * opens the preview with that row's data.
	 */
	private class MyAdapter extends SimpleAdapter {
		List<? extends Map<String, ?>> skinData;
		LayoutInflater mInflater;
		TextView skinName;
		RatingBar ratingBar;
		View view;
		/**
		 * Every row shares this one Intent; each click overwrites its three extras before
		 * launching, so only the tapped row's values are sent.
		 */
		Intent i = new Intent(OtherSkin.this, PreviewPage.class);
		String[] mStrings;
		float stars = 0;

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.skinData = data;
			this.mStrings = from;
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			view = mInflater.inflate(R.layout.skin_row, null, false);

			skinName = (TextView) view.findViewById(R.id.TextView01);
			ratingBar = (RatingBar) view.findViewById(R.id.RatingBar01);

			stars = 0;
			skinName.setText(skinData.get(position).get(mStrings[1])
					.toString()); // Set skin name

			// An empty rating string leaves the bar at 0 stars; otherwise the text is parsed, so
			// "3.5" shows three and a half stars.
			if (!skinData.get(position).get(mStrings[2]).toString()
					.equalsIgnoreCase("")) {
				stars = Float.parseFloat(skinData.get(position).get(mStrings[2])
						.toString());
			}
			ratingBar.setRating(stars); // Set Rating

			skinName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					i.putExtra("skinName", skinData.get(position)
							.get(mStrings[1]).toString());
					i.putExtra("xmlURL", skinData.get(position).get(mStrings[0])
							.toString());
					i.putExtra("previewURL", skinData.get(position)
							.get(mStrings[3]).toString());
					startActivityForResult(i, SUB_ACT_PREVIEWSKIN);
				}
			});
			return view;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SUB_ACT_PREVIEWSKIN:
			// PreviewPage returns "back" when nothing was chosen and the skin's feed URL when one
			// was selected; the result code is not checked here.
			xmlPath = data.getStringExtra("skin_path");
			// A real path ends this screen and forwards the path to the caller with code 90.
			if (!xmlPath.equalsIgnoreCase("back")) {
				Intent nameIntent = new Intent();
				nameIntent.putExtra("skin_path", xmlPath);
				setResult(90, nameIntent);
				finish();
			} else if (xmlPath.equalsIgnoreCase("back")) {
				// On "back" the feed is fetched again with the same steps as onCreate, so a rating
				// just sent can show in the list.
				parsing = new Thread() {
					public void run() {
						flag = 0;
						myMessage = new Message();
						try {
							parser = new BaseFeedParser(
									"http://apps.example/uploads/app.xml");
							listOfSkins = parser.parseSkinList();

							if (listOfSkins.isEmpty()|| listOfSkins.get(0).toString()
									.equalsIgnoreCase("{}")) {
								flag = 1;
								myMessage.obj = "no data";
								handler.sendMessage(myMessage);
							} else {
								flag = 0;
								myMessage.obj = listOfSkins;
								handler.sendMessage(myMessage);
							}
						} catch (Exception e) {
							flag = 2;
							myMessage.obj = "error";
							handler.sendMessage(myMessage);
						}
					}
				};
				parsing.start();
			}
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before the default handling closes the activity, so the caller gets
		// xmlPath with code 90.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent nameIntent = new Intent();
			nameIntent.putExtra("skin_path", xmlPath);
			setResult(90, nameIntent);
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
