/*
 * Shows arithmetic puzzles that must be answered before the alarm screen can close. onCreate
 * applies brightness and background from stored settings, reads the level, exit option, spoken
 * text and alarm id from the launching intent, and shows the first question. Check compares the
 * typed text with the expected answer string, then after two seconds a Timer posts "right" or
 * "wrong" to the handler on the UI thread. The handler counts the verdict, may reveal Quit once
 * wrong answers reach the alarm's limit, and finishes after five right answers; if voice notify is
 * "dismiss" and there is text to speak, it first stops the receiver's player and waits for the
 * speech to end.
 */
package com.lorrenex.IngeniousAlarm;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MathPuzzle extends Activity implements TextToSpeech.OnInitListener {
	// Creating variables for the Math Puzzle widgets
	EditText answer;
	Button check, quit;
	Random random;
	TextView ques, ans_type;
	Timer mytimer;
	Message myMessage;
	Cursor myCursor;
	/**
	 * The expected answer as float text, e.g. "7.0" or "-2.0", compared as a string with the
	 * user's input.
	 */
	String question = "", ans_val = "";
	String level = "", answ = "", textToSpeech = "", notifyOn = "", exit = "";
	/**
	 * The right and wrong counts last for the life of the activity and are never reset.
	 */
	int termA = 0, termB = 0, termC = 0, op1 = 0, op2 = 0, r_ans = 0, w_ans = 0;
	AlarmDbAdapter mDbAdapter;
	AlarmReciever alarmreciever;
	private TextToSpeech mTs;
	InputMethodManager imm;
	/**
	 * Filled from the alarm's queslimit; Quit changes visibility only on the answer where the
	 * wrong count equals it exactly.
	 */
	int alarmId = 0, w_ans_limit = 0;
	int num;
	float ans = 0;
	
	/**
	 * Created on the UI thread, so Timer threads post here to touch views safely.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			answ = (String) msg.obj;
			// The verdict is hidden before the next question.
			ans_type.setVisibility(View.GONE);
			check.setEnabled(true);
			if (answ.equalsIgnoreCase("right")) {
				r_ans++;
			} else if (answ.equalsIgnoreCase("wrong")) {
				w_ans++;
			}
			// Quit is made visible only when the exit extra is "yes"; otherwise it is set
			// invisible.
			if (w_ans == w_ans_limit) {
				if(exit.equalsIgnoreCase("yes")){quit.setVisibility(View.VISIBLE);}else{quit.setVisibility(View.INVISIBLE);}
			}
			 // Every verdict except the fifth right one loads a fresh question, so a wrong answer
			 // replaces the question instead of allowing a retry.
			 if (r_ans != 5) {
				ques_ans();
			}
			 else if (r_ans == 5) {
				// A notifications value of "None" means there is nothing to speak, so the activity
				// finishes at once even when voice notify is dismiss.
				if (textToSpeech.equalsIgnoreCase("None")) {
					finish();
				} else if (notifyOn.equalsIgnoreCase("dismiss")) {
					// The player is a static on AlarmReciever; setting it to null after release
					// marks it gone for other code.
					if (AlarmReciever.mPlayer != null) {
						AlarmReciever.mPlayer.stop();
						AlarmReciever.mPlayer.release();
						AlarmReciever.mPlayer = null;
					}
					mTs.speak(textToSpeech, TextToSpeech.QUEUE_FLUSH, null);
					// Polls every 250 ms and finishes only when speech has ended, so closing the
					// activity does not cut off the message.
					final Timer timer = new Timer();
					timer.scheduleAtFixedRate(new TimerTask() {
						public void run() {
							boolean speaking = mTs.isSpeaking();
							if (!speaking) {
								timer.cancel();
								finish();

							}
						}
					}, 250, 250);

				} else {
					finish();
				}
				
			}

		}
	};// end of handler

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.math_puzzle);
		RelativeLayout rl = (RelativeLayout) this
				.findViewById(R.id.RelativeLayout02);
		mDbAdapter = new AlarmDbAdapter(this);
		mTs = new TextToSpeech(this, this);
		mDbAdapter.open();
		// The first settings row supplies skin, voi_notify and brightness.
		myCursor = mDbAdapter.fetchSettingsData();
		startManagingCursor(myCursor);
		myCursor.moveToFirst();
		mDbAdapter.close();
		String skin_type = myCursor.getString(myCursor
				.getColumnIndexOrThrow("skin"));
		notifyOn = myCursor.getString(myCursor
				.getColumnIndexOrThrow("voi_notify"));
		int brightLevel = (myCursor.getInt(myCursor
				.getColumnIndexOrThrow("brightness")));
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Brightness is stored as a percentage; 60 becomes 0.6, inside the 0..1 range that
		// screenBrightness takes.
		lp.screenBrightness = (float) brightLevel / 100;
		getWindow().setAttributes(lp);	
		// The two built-in skin names use bundled drawables; any other name loads the background
		// file named in the skin table from the skinData folder on external storage.
		if (skin_type.equalsIgnoreCase("Default2")) {
			rl.setBackgroundResource(R.drawable.bg);
		} else if (skin_type.equalsIgnoreCase("Default1")) {
			rl.setBackgroundResource(R.drawable.s3_backgrnd);
		} else {

			mDbAdapter.open();
			myCursor = mDbAdapter.fetchSkinData();
			startManagingCursor(myCursor);
			myCursor.moveToFirst();
			mDbAdapter.close();
			String skinData = myCursor.getString(myCursor
					.getColumnIndexOrThrow("background"));
			try {
				Drawable image = Drawable.createFromPath(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator
						+ "skinData"
						+ File.separator
						+ skinData);
				rl.setBackgroundDrawable(image);

			} catch (Exception e) {
				rl.setBackgroundResource(R.drawable.s3_backgrnd);
			}

		}
		Bundle bundle = getIntent().getExtras();
		// extract the data...
		level = bundle.getString("level");
		exit = bundle.getString("exit");		
		textToSpeech = bundle.getString("notifications");
		alarmId = bundle.getInt("alarmId");
		ques = (TextView) findViewById(R.id.TextView02);
		ans_type = (TextView) findViewById(R.id.TextView04);
		answer = (EditText) findViewById(R.id.EditText01);
		check = (Button) findViewById(R.id.Button01);
		quit = (Button) findViewById(R.id.Button02);
		quit.setVisibility(View.GONE);
		ans_type.setVisibility(View.GONE);
				
		// An alarmId of 0 leaves w_ans_limit at 0.
		if (alarmId != 0) {
			mDbAdapter.open();
			myCursor = mDbAdapter.fetchAlarmData(alarmId);
			startManagingCursor(myCursor);
			myCursor.moveToFirst();
			mDbAdapter.close();
			w_ans_limit = myCursor
					.getInt(myCursor
							.getColumnIndexOrThrow("queslimit"));
		}
		ques_ans();

		check.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(check.getWindowToken(), 0);
				// One verdict at a time: check is enabled again once the handler has counted it.
				check.setEnabled(false);
				String temp_ans = answer.getText().toString();
				// Whole-number input is turned into float text, so "7" becomes "7.0" and matches
				// ans_val; input that already has a point, such as "7.00", is left alone and does
				// not equal "7.0".
				if (!temp_ans.contains(".")) {
					temp_ans = temp_ans + ".0";
				}
				if (ans_val.equalsIgnoreCase(temp_ans)) {
					ans_type.setVisibility(View.VISIBLE);
					ans_type.setText("Your answer is correct.!");
					mytimer = new Timer();
					// The two-second delay keeps the verdict visible before the handler hides it
					// and moves on.
					mytimer.schedule(new TimerTask() {
						public void run() {
							myMessage = new Message();
							myMessage.obj = "right";
							handler.sendMessage(myMessage);
						}
					}, 2000);
				} else {
					ans_type.setVisibility(View.VISIBLE);
					ans_type.setText("Your answer is wrong.!");
					mytimer = new Timer();
					mytimer.schedule(new TimerTask() {
						public void run() {
							myMessage = new Message();
							myMessage.obj = "wrong";
							handler.sendMessage(myMessage);
						}
					}, 2000);
				}
			}

		});
		quit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (textToSpeech.equalsIgnoreCase("None")) {
					finish();
				} else if (notifyOn.equalsIgnoreCase("dismiss")) {
					// Disabled so that repeated taps do not start more speech or more polling
					// timers.
					quit.setEnabled(false);
					
						if (AlarmReciever.mPlayer != null) {
							AlarmReciever.mPlayer.stop();
							AlarmReciever.mPlayer.release();
							AlarmReciever.mPlayer = null;
						}
					
					mTs.speak(textToSpeech, TextToSpeech.QUEUE_FLUSH, null);
					final Timer timer = new Timer();
					timer.scheduleAtFixedRate(new TimerTask() {
						public void run() {
							boolean speaking = mTs.isSpeaking();
							if (!speaking) {
								timer.cancel();
								finish();

							}
						}
					}, 250, 250);
				} else {
					finish();
				}
			}// end of onClick
		});

	}// end of onCreate

	/**
	 * Builds "(A op1 B) op2 C". The terms range over Easy 1..10, 1..7, 1..5; Medium 1..30, 1..20,
	 * 1..10; Hard 1..50, 1..40, 1..30. Any other level keeps the previous terms, which start at 0.
	 */
	public void ques_ans() {
		answer.setText("");
		ans = 0;
		random = new Random();
		if (level.equalsIgnoreCase("Easy")) {
			termA = random.nextInt(10);
			termA++;
			termB = random.nextInt(7);
			termB++;
			termC = random.nextInt(5);
			termC++;
		} else if (level.equalsIgnoreCase("Medium")) {
			termA = random.nextInt(30);
			termA++;
			termB = random.nextInt(20);
			termB++;
			termC = random.nextInt(10);
			termC++;
		} else if (level.equalsIgnoreCase("Hard")) {
			termA = random.nextInt(50);
			termA++;
			termB = random.nextInt(40);
			termB++;
			termC = random.nextInt(30);
			termC++;
		}
		// op1 is 1 (+) or 2 (*); op2 is 1 (+), 2 (-) or 3 (*).
		op1 = random.nextInt(2);
		op1++;
		op2 = random.nextInt(3);
		op2++;
		// Example: A=3, B=4 with op1=2 gives temp 12 and " (3 * 4)"; C=5 with op2=2 then gives ans
		// 7 and " (3 * 4) - 5".
		float temp=0;
		if (op1 == 1) {
			temp = termA + termB;
			question = " (" + termA + " + " + termB + ")";
		} else if (op1 == 2) {
			temp = termA * termB;
			question = " (" + termA + " * " + termB + ")";
		}
		if (op2 == 1) {
			ans = temp + termC;
			question = question + " + " + termC;
		} else if (op2 == 2) {
			ans = temp - termC;
			question = question + " - " + termC;
		} else if (op2 == 3) {
			ans = temp * termC;
			question = question + " * " + termC;
		}
		// truncate the answer to two decimal places
		ans = ans * 100;
		// All terms are integers, so ans is already whole and this step leaves it unchanged: 7
		// becomes 700, then 700, then 7.0.
		num = (int) ans;
		ans = num / 100.0F;

		ques.setText(question);
		// String concatenation gives Float text, e.g. 7.0f becomes "7.0".
		ans_val = "" + ans;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super skips the default Back handling, so Back
			// cannot leave the puzzle.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			mTs.setLanguage(Locale.US);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTs != null) {
			// Stops any speech in progress and releases the engine once the activity is destroyed.
			mTs.stop();
			mTs.shutdown();
		}
	}

}// end of class MathPuzzle
