/*
 * Previews one skin, takes a rating for it and lets the user select it. onCreate applies the
 * stored brightness and background, reads the skin name, feed path and preview URL from the intent
 * extras, and loads the preview URL into a WebView with JavaScript enabled. Star changes are kept
 * in rate. The rate button either returns "back" with code 70 when no stars are set, or starts a
 * thread that runs postExecute. postExecute posts the rating, skin name and device ID to a server
 * and sends the trimmed reply to the handler as "true", "false" or "error". The handler then hides
 * the progress bar and shows the matching dialog. Selecting returns the feed path with code 90,
 * and back returns "back" with code 80.
 */
package com.lorrenex.IngeniousAlarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PreviewPage extends Activity {
	/**
	 * Feed path of the skin being previewed, taken from the "xmlURL" extra and returned to the
	 * caller when the user selects the skin.
	 */
	String sPath;
	AlarmDbAdapter mDbAdapter;
	Thread ratingThread;
	String sName = "";
	String deviceID = "";
	/**
	 * Latest star value from the rating bar; 0 means the user has not rated, and then the rate
	 * button sends nothing.
	 */
	float rate = 0;
	WebView mWebView;
	ProgressBar progressbar;
	/**
	 * Dialog ids for the three possible replies; the handler passes them to showDialog and
	 * onCreateDialog builds the matching alert.
	 */
	static final int TRUE_ID = 0;
	static final int FALSE_ID = 1;
	static final int ERROR_ID = 2;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.preview_page);
		
		mDbAdapter = new AlarmDbAdapter(PreviewPage.this);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.RelativeLayout02);

		mDbAdapter.open();
		Cursor c = mDbAdapter.fetchSettingsData();
		startManagingCursor(c);
		c.moveToFirst();

		Cursor cur = mDbAdapter.fetchSkinData();
		startManagingCursor(cur);
		cur.moveToFirst();
		mDbAdapter.close();

		String skin_type = c.getString(c.getColumnIndexOrThrow("skin"));
		int brightLevel = c.getInt(c.getColumnIndexOrThrow("brightness"));

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A stored level of 100 gives 1.0f, which is full brightness; 50 gives 0.5f.
		lp.screenBrightness = brightLevel / 100.0f;
		getWindow().setAttributes(lp);

		if (skin_type.equalsIgnoreCase("Default2")) {
			rl.setBackgroundResource(R.drawable.bg);
		} else if (skin_type.equalsIgnoreCase("Default1")) {
			rl.setBackgroundResource(R.drawable.s3_backgrnd);
		} else {
			String skinData = cur.getString(cur
					.getColumnIndexOrThrow("background"));
			Drawable image = Drawable.createFromPath(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator
					+ "skinData"
					+ File.separator
					+ skinData);
			rl.setBackgroundDrawable(image);
		}

		// These extras come from the click on a list row: previewURL, skinName and xmlURL.
		Bundle bundle = getIntent().getExtras();

		String previewUrl = bundle.getString("previewURL");
		sName = bundle.getString("skinName");
		sPath = bundle.getString("xmlURL");

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(previewUrl);

		RatingBar ratingBar = (RatingBar) findViewById(R.id.RatingBar01);
		progressbar = (ProgressBar) findViewById(R.id.ProgressBar01);
		progressbar.setVisibility(ProgressBar.GONE);
		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						rate = rating;
					}
				});

		Button rateSkinButton = (Button) findViewById(R.id.Button02);
		rateSkinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With zero stars nothing is posted; the caller receives "back" and reloads its
				// list.
				if (rate == 0) {
					Intent nameIntent = new Intent();
					nameIntent.putExtra("skin_path", "back"); // no rating given: return "back"
					setResult(70, nameIntent);
					finish();
				} else {
					// The bar stays visible until the handler gets the server outcome and hides
					// it.
					progressbar.setVisibility(ProgressBar.VISIBLE);
					ratingThread = new Thread() {
						public void run() {
							postExecute();
						}
					};
					ratingThread.start();
				}
			}
		});

		final Button selectSkinButton = (Button) findViewById(R.id.Button01);
		selectSkinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent nameIntent = new Intent();
				nameIntent.putExtra("skin_path", sPath); // return the selected skin's URL
				setResult(90, nameIntent);
				finish();
			}
		});
	}

	public void postExecute(){
		TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device ID is sent with the rating as the udid form field.
		deviceID = tManager.getDeviceId();

		String response_txt = null;
		// The 15000 ms limit applies only to opening the connection; no read timeout is set here.
		int timeoutConnection = 15000;
		Message myMessage = new Message();
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);

		HttpPost post = new HttpPost("http://apps.example/rating.php");

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The float is sent as text, so 4.0f is posted as "4.0".
			params.add(new BasicNameValuePair("rating", "" + rate));
			params.add(new BasicNameValuePair("skin_name", sName));
			params.add(new BasicNameValuePair("udid", deviceID));

			post.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = client.execute(post);

			response_txt = EntityUtils.toString(response.getEntity());
			// Trimming lets a reply with spaces or a trailing newline around true or false still
			// match.
			response_txt = response_txt.trim();
			
			if (response_txt.equalsIgnoreCase("true")) {
				myMessage.obj = "true";
				handler.sendMessage(myMessage);
			} else if (response_txt.equalsIgnoreCase("false")) {
				myMessage.obj = "false";
				handler.sendMessage(myMessage);
			} else {
				myMessage.obj = "error";
				handler.sendMessage(myMessage);
			}
		} catch (ClientProtocolException e) {
			myMessage.obj = "error";
			handler.sendMessage(myMessage);
		} catch (Exception e) {
			myMessage.obj = "error";
			handler.sendMessage(myMessage);
		}
		// This runs after every outcome, because all exceptions are caught above and each path
		// sends exactly one message.
		client.getConnectionManager().shutdown();
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			ratingThread.interrupt();
			progressbar.setVisibility(ProgressBar.GONE);
			// postExecute always puts one of three strings into obj, so this cast matches
			// everything it sends.
			String response = (String) msg.obj;
			if (response.equalsIgnoreCase("true")) {
				showDialog(TRUE_ID);
			} else if (response.equalsIgnoreCase("false")) {
				showDialog(FALSE_ID);
			} else if (response.equalsIgnoreCase("error")) {
				showDialog(ERROR_ID);
			}
		}
	};

	/**
	 * Each OK button dismisses its dialog and calls removeDialog, so the next showDialog with that
	 * id builds the dialog again. An unknown id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		if (id == TRUE_ID) {
			builder = new AlertDialog.Builder(this);
			dialog = builder
					.setTitle(" You have rated the skin successfully. ")
					.setPositiveButton(" OK ",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									removeDialog(TRUE_ID);
								}
							}).create();
		} else if (id == FALSE_ID) {
			builder = new AlertDialog.Builder(this);
			dialog = builder
					.setTitle(" Sorry.! You can't rate the skin again. ")
					.setPositiveButton(" OK ",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									removeDialog(FALSE_ID);
								}
							}).create();
		} else if (id == ERROR_ID) {
			builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(" Connection Error ").setPositiveButton(
					" OK ", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							removeDialog(ERROR_ID);
						}
					}).create();
		}
		return dialog;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving with back reports "back" under code 80, so OtherSkin keeps its screen open and
		// fetches the list again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent nameIntent = new Intent();
			nameIntent.putExtra("skin_path", "back");
			setResult(80, nameIntent);
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
