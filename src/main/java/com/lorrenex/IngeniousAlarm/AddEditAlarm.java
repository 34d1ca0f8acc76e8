/*
 * Creates a new alarm or edits an existing one, and returns to the caller with a list of tone
 * files. onCreate reads the settings row to set screen brightness and background, then reads the
 * "ADD/EDIT" and "row_id" extras; in edit mode it loads the alarm row into fields and labels. Each
 * settings row opens a numbered dialog through showDialog. onCreateDialog builds that dialog: item
 * taps write fields at once, while Done or OK refreshes the label and calls removeDialog, so the
 * next open is rebuilt from the current fields. fetch_tones and filtering scan external storage
 * for .mp3 files into the parallel lists songs and path_list; callers first seed both lists with
 * three fixed entries. Save writes the fields through AlarmDbAdapter, and save, cancel and the
 * back key all set result code 100 with "songArray" and "button" extras.
 */
package com.lorrenex.IngeniousAlarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The alarm is kept as plain fields while the screen is open, not as a record object. Every dialog
 * callback and listener reads and writes these same fields, and the save handler passes them to
 * the adapter in one call.
 */
public class AddEditAlarm extends Activity{
	/**
	 * Time for a new alarm, starting at the current time. In edit mode dbHour and dbMin are saved
	 * instead, and the time picker copies them into these fields before it opens.
	 */
	private int mHour, mMinute;
	int dbHour, dbMin;
	/**
	 * s_time is snooze minutes (seek bar progress plus one) and s_no is the snooze count.
	 * volumeLevel is seek bar progress, divided by ten for the preview player. fadeTime is in
	 * seconds, six per seek bar step.
	 */
	private int s_time = 5, s_no = 2, volumeLevel = 10, fadeTime = 0;
	/**
	 * Filled with folder and file pairs only when the screen closes, then sent back under
	 * "songArray".
	 */
	ArrayList<String> songTemp=new ArrayList<String>();
	CheckBox exit_game;
	/**
	 * Positions 0 to 6 match repeat_values and the day strings sun to sat in the repeat dialog
	 * callback.
	 */
	String[] daysRepeat = { "Sun", "Mon", "Tues", "Wed", "Thurs", "Fri", "Sat" };
	/**
	 * The first word of each label is parsed as the snooze count, so "3 times" gives s_no 3.
	 */
	String[] noOfSnooze={"2 times","3 times","4 times","5 times"};
	String[] voice={"Time","Weather","Unread Messages","Missed Calls"};
	String[] puzzle={"None","Sudoku","Arithmetic Problems"};
	String[] diff_level={"Easy","Medium","Hard"};
	
	String[] shakeOptions={"Shake Off","Dismiss On Shake","Snooze On Shake"};
	/**
	 * The checked position plus one is quesLimit, so position 0 means a limit of 1.
	 */
	String[] quesLmt={"1","2","3","4","5","6","7","8","9","10"};
	
	/**
	 * Same length and order as songs: path_list.get(i) is the folder of songs.get(i). The three
	 * fixed entries hold the same label in both lists.
	 */
	List<String> path_list=new ArrayList<String>();
	TextView puzz_type,dif_level;
	private List<String> songs=new ArrayList<String>();
	AlarmDbAdapter mDbAdapter;
	RelativeLayout difficulty,rl3,rl4;
	/**
	 * Labels for the tone dialog: songs with ".mp3" removed, at the same indices. It stays null
	 * until fetch_tones has run.
	 */
	String[] song=null;
	TextView time,tone,rpeat,snz_num,voice_noti,fadeTimeTxtVw,shake_val,wrongAns_val;
	/**
	 * tone_selected is the folder and file passed to the database; "default" means no tone has
	 * been chosen.
	 */
	String tone_selected="default",song_name="default",difficulty_level="Easy",puzzle_type="None",notifications="",nameOfAlarm="";
	Intent nameIntent;
	/**
	 * which is the tone index that the Done button reads; it is also set when the tone row opens.
	 */
	int rowID,which;
	ImageView im6,im8,im9;
	public MediaPlayer mPlayer;
	float mediaVol;
	RecorderDialog dialogRecord;
	String temp_onShake="Shake Off";
	/**
	 * repeat_values follows daysRepeat order (Sunday first) and notification_values follows voice
	 * order; the multi-choice dialogs use these arrays as their checked state.
	 */
	boolean[] repeat_values={false,false,false,false,false,false,false},notification_values={false,false,false,false};
	/**
	 * ringtone, n_snooze, pz_d, df_d and sh_d hold the checked position passed to their list
	 * dialogs; ringtone -1 means no tone is checked.
	 */
	int ringtone=-1,n_snooze=0,fd_d=10,pz_d=0,df_d=0,sh_d=0;
	/**
	 * Day flags stored as "yes" or "no" strings, the same form the database columns use.
	 */
	String sun="no",mon="no",tues="no",wed="no",thurs="no",fri="no",sat="no";
	/**
	 * Voice notification flags in the same "yes"/"no" form. add_edit comes from the "ADD/EDIT"
	 * extra and picks insert or update on save.
	 */
	String tym="no",weather="no",msgs="no",calls="no",add_edit="";
	/**
	 * quesLimit runs from 1 to 10 and ql_d is always quesLimit minus one, the checked position in
	 * the limit dialog.
	 */
	int quesLimit=1,ql_d=0;
	
	/**
	 * Sets up appearance from stored settings, loads the alarm in edit mode, and wires every row,
	 * seek bar and button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onaddalarm);
		
		// Keeps the keyboard hidden when the screen opens, even though the layout has an editable
		// alarm name.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.RelativeLayout01);
		
		mDbAdapter = new AlarmDbAdapter(this);
		mDbAdapter.open();
		// Only the first settings row is read, for the skin name and the brightness level.
		Cursor myCursor = mDbAdapter.fetchSettingsData();
		startManagingCursor(myCursor);
		myCursor.moveToFirst();
		mDbAdapter.close();
		String skin_type = myCursor.getString(myCursor
				.getColumnIndexOrThrow("skin"));
		int brightLevel=myCursor.getInt(myCursor
				.getColumnIndexOrThrow("brightness"));
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Brightness is stored as a percentage and the window wants 0 to 1, so 60 becomes 0.6.
		lp.screenBrightness = brightLevel/100f;
		getWindow().setAttributes(lp);
		
		// The two built-in skin names pick bundled backgrounds. Any other name loads the file
		// named in the skin table from the "skinData" folder on external storage.
		if (skin_type.equalsIgnoreCase("Default2")) 
		{
			rl.setBackgroundResource(R.drawable.bg);
		}
		else if(skin_type.equalsIgnoreCase("Default1"))
			rl.setBackgroundResource(R.drawable.s3_backgrnd);
		else
		{
			mDbAdapter.open();
			myCursor = mDbAdapter.fetchSkinData();
			startManagingCursor(myCursor);
			myCursor.moveToFirst();
			mDbAdapter.close();
			String skinData=myCursor.getString(myCursor.getColumnIndexOrThrow("background"));
			Drawable image=Drawable.createFromPath(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator + "skinData" + File.separator+skinData);
			rl.setBackgroundDrawable(image);
		}	

	// The caller must send both extras; "row_id" is only used in edit mode.
	Bundle b=getIntent().getExtras();
	add_edit=b.getString("ADD/EDIT");
	rowID=b.getInt("row_id");	
		
	Button save = (Button) findViewById(R.id.Button01);
	Button cancel = (Button) findViewById(R.id.Button02);
	wrongAns_val=(TextView)findViewById(R.id.TextView25);
	time = (TextView) findViewById(R.id.TextView04);
	tone= (TextView) findViewById(R.id.TextView06);
	rpeat=(TextView)findViewById(R.id.TextView08);
	snz_num=(TextView)findViewById(R.id.TextView11);
	final TextView snz_time=(TextView)findViewById(R.id.TextView13);
	voice_noti=(TextView)findViewById(R.id.TextView19);
	puzz_type=(TextView)findViewById(R.id.TextView21);
	dif_level=(TextView)findViewById(R.id.TextView23);
	fadeTimeTxtVw=(TextView)findViewById(R.id.TextView17);
	shake_val=(TextView)findViewById(R.id.TextView27);
	final CheckBox turn_alarm = (CheckBox) findViewById(R.id.CheckBox01);
	final CheckBox snooze = (CheckBox) findViewById(R.id.CheckBox02);
	final CheckBox vibrate = (CheckBox) findViewById(R.id.CheckBox03);
	exit_game = (CheckBox) findViewById(R.id.CheckBox04);
	RelativeLayout set_time=(RelativeLayout)findViewById(R.id.RelativeLayout04);
	RelativeLayout set_ringtone=(RelativeLayout)findViewById(R.id.RelativeLayout05);
	RelativeLayout repeat_days=(RelativeLayout)findViewById(R.id.RelativeLayout06);
	final RelativeLayout no_of_snoozes=(RelativeLayout)findViewById(R.id.RelativeLayout08);
	SeekBar fade_tym_sb=(SeekBar)findViewById(R.id.SeekBar03);
	final RelativeLayout v_notify=(RelativeLayout)findViewById(R.id.RelativeLayout13);
	final RelativeLayout puzzle1=(RelativeLayout)findViewById(R.id.RelativeLayout14);
	difficulty=(RelativeLayout)findViewById(R.id.RelativeLayout15);
	
	final RelativeLayout onShake=(RelativeLayout)findViewById(R.id.RelativeLayout17);
	SeekBar volume=(SeekBar)findViewById(R.id.SeekBar02);
	SeekBar snooze_time_sb=(SeekBar)findViewById(R.id.SeekBar01);
	final EditText alarmName=(EditText)findViewById(R.id.EditText01);
	// New alarm defaults: volume 10, and snooze seek bar 4, which matches s_time 5 and the "5
	// mins" label.
	volume.setProgress(10);snooze_time_sb.setProgress(4);snz_time.setText("5 mins");
	exit_game.setChecked(true);
	final Button advancedSettings=(Button)findViewById(R.id.Button03);
	// Taps on the snooze box itself are off; its row handler toggles it and shows or hides the
	// snooze rows.
	snooze.setClickable(false);
	final ImageView im1=(ImageView)findViewById(R.id.ImageView09);
	final ImageView im2=(ImageView)findViewById(R.id.ImageView11);
	final ImageView im3=(ImageView)findViewById(R.id.ImageView14);
	final ImageView im4=(ImageView)findViewById(R.id.ImageView15);
	final ImageView im5=(ImageView)findViewById(R.id.ImageView17);
	im6=(ImageView)findViewById(R.id.ImageView19);
	final ImageView im7=(ImageView)findViewById(R.id.ImageView23);
	im8=(ImageView)findViewById(R.id.ImageView25);
	im9=(ImageView)findViewById(R.id.ImageView21);
	final RelativeLayout rl1=(RelativeLayout)findViewById(R.id.RelativeLayout09);
	final RelativeLayout rl2=(RelativeLayout)findViewById(R.id.RelativeLayout12);
	rl3=(RelativeLayout)findViewById(R.id.RelativeLayout18);
	rl4=(RelativeLayout)findViewById(R.id.RelativeLayout16);
	RelativeLayout rl5=(RelativeLayout)findViewById(R.id.RelativeLayout03);
	RelativeLayout rl6=(RelativeLayout)findViewById(R.id.RelativeLayout07);
	RelativeLayout rl7=(RelativeLayout)findViewById(R.id.RelativeLayout11);
	
	// All advanced rows and their dividers start hidden; the advanced button reveals them.
	im1.setVisibility(ImageView.GONE);
	im2.setVisibility(ImageView.GONE);
	im3.setVisibility(ImageView.GONE);
	im4.setVisibility(ImageView.GONE);
	im5.setVisibility(ImageView.GONE);
	im6.setVisibility(ImageView.GONE);
	im7.setVisibility(ImageView.GONE);
	im8.setVisibility(ImageView.GONE);
	im9.setVisibility(ImageView.GONE);
	no_of_snoozes.setVisibility(RelativeLayout.GONE);
	rl1.setVisibility(RelativeLayout.GONE);
	rl2.setVisibility(RelativeLayout.GONE);
	v_notify.setVisibility(RelativeLayout.GONE);
	puzzle1.setVisibility(RelativeLayout.GONE);
	difficulty.setVisibility(RelativeLayout.GONE);
	rl3.setVisibility(RelativeLayout.GONE);
	rl4.setVisibility(RelativeLayout.GONE);
	onShake.setVisibility(RelativeLayout.GONE);
	
	// The current time is the default for a new alarm. In edit mode the stored time is used
	// instead.
	final Calendar c = Calendar.getInstance();
	mHour = c.get(Calendar.HOUR_OF_DAY);
	mMinute = c.get(Calendar.MINUTE);
	
	if(add_edit.equalsIgnoreCase("edit"))
	{
		// The tone lists are seeded and scanned here so the stored song can be matched to an
		// index. That index is the checked item when the tone dialog opens.
		songs.clear();path_list.clear();songs.add("Record own sound");songs.add("Random");songs.add("Voice Notification");
		path_list.add("Record own sound");		path_list.add("Random");path_list.add("Voice Notification");
		fetch_tones();
		mDbAdapter.open();
		// Loads the alarm row whose id came in "row_id".
		myCursor = mDbAdapter.fetchAlarmData(rowID);
		startManagingCursor(myCursor);
		myCursor.moveToFirst();
		mDbAdapter.close();
		nameOfAlarm= myCursor.getString(myCursor
				.getColumnIndexOrThrow("name"));
		String alarm_on_off = myCursor.getString(myCursor
				.getColumnIndexOrThrow("alarmStatus"));
		String snooze1 = myCursor.getString(myCursor
				.getColumnIndexOrThrow("snooze"));
		s_no = myCursor.getInt(myCursor
				.getColumnIndexOrThrow("s_no"));
		s_time = myCursor.getInt(myCursor
				.getColumnIndexOrThrow("s_time"));
		dbHour = myCursor.getInt(myCursor
				.getColumnIndexOrThrow("hour"));
		dbMin = myCursor.getInt(myCursor
				.getColumnIndexOrThrow("minute"));
		song_name = myCursor.getString(myCursor
				.getColumnIndexOrThrow("song"));

		String temp="",notiTemp="";
		sun = myCursor.getString(myCursor
				.getColumnIndexOrThrow("sunday"));			
		mon = myCursor.getString(myCursor
				.getColumnIndexOrThrow("monday"));			
		tues = myCursor.getString(myCursor
				.getColumnIndexOrThrow("tuesday"));			
		wed = myCursor.getString(myCursor
				.getColumnIndexOrThrow("wednesday"));			
		thurs = myCursor.getString(myCursor
				.getColumnIndexOrThrow("thursday"));			
		fri = myCursor.getString(myCursor
				.getColumnIndexOrThrow("friday"));			
		sat = myCursor.getString(myCursor
				.getColumnIndexOrThrow("saturday"));
		boolean su = false, mo = false, tu = false, we = false, th = false, fr = false, sa = false,tm=false,weth=false,
			msg=false,cls=false;
		
		String vibrt= myCursor.getString(myCursor
				.getColumnIndexOrThrow("vibrate"));
		
		 puzzle_type= myCursor.getString(myCursor
				.getColumnIndexOrThrow("puzz_type"));
		difficulty_level= myCursor.getString(myCursor
				.getColumnIndexOrThrow("diff_level"));
		String forceSolve= myCursor.getString(myCursor
				.getColumnIndexOrThrow("exit_game"));		
		tym= myCursor.getString(myCursor
				.getColumnIndexOrThrow("voice_time"));
		weather= myCursor.getString(myCursor
				.getColumnIndexOrThrow("voice_weathr"));
		msgs= myCursor.getString(myCursor
				.getColumnIndexOrThrow("voice_msgs"));
		calls= myCursor.getString(myCursor
				.getColumnIndexOrThrow("voice_calls"));
		volumeLevel=myCursor.getInt(myCursor
				.getColumnIndexOrThrow("volume"));
		fadeTime= myCursor.getInt(myCursor
				.getColumnIndexOrThrow("fade_time"));
		
		temp_onShake= myCursor.getString(myCursor
				.getColumnIndexOrThrow("shake"));
		
		quesLimit= myCursor.getInt(myCursor
				.getColumnIndexOrThrow("queslimit"));
		
		// For example, a stored limit of 3 gives ql_d 2, the "3" item in the limit dialog.
		wrongAns_val.setText(String.valueOf(quesLimit));ql_d=quesLimit-1;
		
		// Stored shake text is compared case-insensitively because the dialog saves "Shake off"
		// while the list label is "Shake Off". Shake off, or any other text, leaves sh_d at 0.
		if(!temp_onShake.equalsIgnoreCase("Shake off"))
		{
			if(temp_onShake.equalsIgnoreCase("Dismiss On Shake"))
				sh_d=1;
			else if(temp_onShake.equalsIgnoreCase("Snooze On Shake"))
				sh_d=2;
		}

		shake_val.setText(temp_onShake);
		
		// Integer division maps seconds to six-second steps: 30 gives progress 5 and "30 secs",
		// while a stored 20 gives progress 3 and shows "18 secs".
		int fadeTemp=fadeTime/6;

		volume.setProgress(volumeLevel);
		fade_tym_sb.setProgress(fadeTemp);
		// The seek bar starts at 0 for 1 minute, so 5 minutes is progress 4.
		snooze_time_sb.setProgress(s_time-1);
		snz_time.setText(s_time + " mins");
		alarmName.setText(nameOfAlarm);
		fadeTimeTxtVw.setText(fadeTemp*6 + " secs ");
		

		tone.setText(song_name);
		// The three special names map to indices 0 to 2, where the seeded entries sit. Their
		// tone_selected is the label twice, e.g. "Random/Random".
		if(song_name.equalsIgnoreCase("Record own sound"))
		{
			ringtone=0;
			tone_selected=path_list.get(0) + "/" + song_name;
		}
		else if(song_name.equalsIgnoreCase("Random"))
		{
			ringtone=1;
			tone_selected=path_list.get(1) + "/" + song_name;
		}
		else if(song_name.equalsIgnoreCase("Voice Notification"))
		{
			ringtone=2;
			tone_selected=path_list.get(2) + "/" + song_name;
		}
		else
		{
			// Stored song names carry no extension, so ".mp3" is added back before matching file
			// names case-insensitively. If several folders hold the same file, the last one wins.
			// If none matches, ringtone stays -1 and tone_selected keeps "default", so the tone
			// dialog opens with nothing checked.
			String sName=song_name + ".mp3";
			for(int i=0;i<songs.size();i++)
			{
				if(songs.get(i).equalsIgnoreCase(sName))
				{	
					ringtone=i;
					tone_selected=path_list.get(i) + "/" + sName;
				}
			}

		}
		// Text that matches none of the names leaves pz_d at 0, the "None" item.
		if(puzzle_type.equalsIgnoreCase("None"))
		{
			pz_d=0;
		}
		else if(puzzle_type.equalsIgnoreCase("Sudoku"))
			pz_d=1;
		else if(puzzle_type.equalsIgnoreCase("Arithmetic Problems"))
			pz_d=2;
		
		// Unknown text leaves df_d at 0, the "Easy" item.
		if(difficulty_level.equalsIgnoreCase("Easy"))
		{
			df_d=0;
		}
		else if(difficulty_level.equalsIgnoreCase("Medium"))
			df_d=1;
		else if(difficulty_level.equalsIgnoreCase("Hard"))
			df_d=2;

		// Days are added in week order, each followed by ", ", e.g. "Sun, Mon, ".
		if (sun.equalsIgnoreCase("yes")) 
		{
			su = true;
			temp += "Sun, ";
		}
		if (mon.equalsIgnoreCase("yes")) 
		{
			mo = true;
			temp += "Mon, ";
		}
		if (tues.equalsIgnoreCase("yes"))
		{
			tu = true;
			temp += "Tues, ";
		}
		if (wed.equalsIgnoreCase("yes"))
		{
			we = true;
			temp += "Wed, ";
		}
		if (thurs.equalsIgnoreCase("yes"))
		{
			th = true;
			temp += "Thurs, ";
		}
		if (fri.equalsIgnoreCase("yes"))
		{
			fr = true;
			temp += "Fri, ";
		}
		if (sat.equalsIgnoreCase("yes"))
		{
			sa = true;          
			temp += "Sat, ";
		}
		// Removes the last comma and keeps the final space: "Sun, Mon, " has length 10, so index 8
		// goes and "Sun, Mon " remains. An empty string is skipped because index -2 would throw.
		if(!temp.equalsIgnoreCase(""))
		{
			temp =removeCharAt(temp, temp.length() - 2);
		}
		
		// Builds the notification label in the same way, in dialog order.
		if (tym.equalsIgnoreCase("yes"))
		{
			tm = true;
			notiTemp += "Time, ";
		}
		if (weather.equalsIgnoreCase("yes"))
		{
			weth = true;
			notiTemp += "Weather forecast, ";
		}
		if (msgs.equalsIgnoreCase("yes"))
		{
			msg = true;
			notiTemp += "Unread msgs, ";
		}
		if (calls.equalsIgnoreCase("yes"))
		{
			cls = true;
			notiTemp += "Missed calls, ";
		}
		
		// These arrays become the checked state of the repeat and voice dialogs, in the same order
		// as their labels.
		repeat_values=new boolean[]{su,mo,tu,we,th,fr,sa};
		notification_values=new boolean[]{tm,weth,msg,cls};	

		
		rpeat.setText(temp);
		voice_noti.setText(notiTemp);
		// Finds the label whose number equals s_no. For example, 4 matches "4 times" at index 2. A
		// count outside 2 to 5 leaves n_snooze at 0.
		for(int i=0;i< 4;i++)
		{
			String [] num=noOfSnooze[i].split(" ");
			if(s_no ==Integer.parseInt(num[0]))
				n_snooze=i;
		}
		
		if (alarm_on_off.equalsIgnoreCase("on")) 
			turn_alarm.setChecked(true);
		else
			turn_alarm.setChecked(false);
		if (snooze1.equalsIgnoreCase("yes")) 
			snooze.setChecked(true);
		else
			snooze.setChecked(false);
		if (vibrt.equalsIgnoreCase("yes")) 
			vibrate.setChecked(true);
		else
			vibrate.setChecked(false);
		if (forceSolve.equalsIgnoreCase("yes")) 
			exit_game .setChecked(true);
		else
			exit_game .setChecked(false);
		
		// Hours and minutes are shown without padding, so 7:05 reads "Time- 7 : 5".
		time.setText("Time- " + dbHour + " : " + dbMin);
		snz_num.setText(s_no + " times");
		puzz_type.setText(puzzle_type);
		dif_level.setText(difficulty_level);
	}
	else
	{
		// A new alarm starts with fadeTime 0, so the label matches the seek bar at 0.
		fadeTimeTxtVw.setText("0 secs ");
	}
	
	// Dialog ids: 40 time, 1 tone, 2 repeat days, 4 snooze count, 7 voice notification, 8 puzzle
	// type, 9 difficulty, 10 shake, 11 wrong answer limit.
	set_time.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			showDialog(40);
		}
	});	
	
	
	set_ringtone.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// The lists are cleared and rescanned on every open, so files added since the last
			// open appear without duplicates, and song is rebuilt to match.
			songs.clear();path_list.clear();songs.add("Record own sound");songs.add("Random");songs.add("Voice Notification");
			path_list.add("Record own sound");		path_list.add("Random");path_list.add("Voice Notification");
			fetch_tones();
			// Done without a tap keeps the tone that the dialog shows checked.
			which=ringtone;
			// The tone dialog was removed the last time it closed, so it is built again with the
			// new song array and ringtone position.
			showDialog(1);
		}
	});
	
	repeat_days.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			showDialog(2);
		}
	});
	
	no_of_snoozes.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			showDialog(4);
		}
	});
	
	v_notify.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			showDialog(7);
		}
	});
	
	puzzle1.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			showDialog(8);
		}
	});
	
	difficulty.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			showDialog(9);
		}
	});
	
	volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	{
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        {
        	// On each change the old player is stopped and released, and a fresh beep plays at
        	// progress divided by ten, e.g. 7 gives 0.7. The listener is attached after the
        	// initial setProgress calls, so opening the screen plays nothing.
        	volumeLevel=progress;
			if(mPlayer != null)
			{
				mPlayer.stop();
				mPlayer.release();
				mPlayer = MediaPlayer.create(AddEditAlarm.this, R.raw.beep1);
				mediaVol = volumeLevel;
				mediaVol /= 10.0f;
				mPlayer.setVolume(mediaVol, mediaVol);
		        mPlayer.start();
			}
			else
			{
				mPlayer = MediaPlayer.create(AddEditAlarm.this, R.raw.beep1);	
				mediaVol = volumeLevel;
				mediaVol /= 10.0f;
				mPlayer.setVolume(mediaVol, mediaVol);
		        mPlayer.start();
			}	
        }
        public void onStartTrackingTouch(SeekBar seekBar) 
        {
        }
        public void onStopTrackingTouch(SeekBar seekBar) 
        {	
        }
	});
	
	fade_tym_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	{
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        {
        	
        	// Each step is six seconds: progress 5 gives 30 secs.
        	fadeTime=progress*6;
        		fadeTimeTxtVw.setText(fadeTime + " secs ");
        }
        public void onStartTrackingTouch(SeekBar seekBar) 
        {

        }
        public void onStopTrackingTouch(SeekBar seekBar) 
        {	
        }
	});
	
	snooze_time_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	{
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        {
        	// Progress 0 is 1 minute, so snoozes are never zero minutes.
        	s_time=progress+1;
        	snz_time.setText(s_time + " mins");
        }
        public void onStartTrackingTouch(SeekBar seekBar) 
        {

        }
        public void onStopTrackingTouch(SeekBar seekBar) 
        {	
        }
	});
	
	onShake.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			showDialog(10);
		}
	});
	
	rl4.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			showDialog(11);
		}
	});
	
	rl3.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// The row toggles the exit game box, shown only for puzzle alarms.
			if(exit_game.isChecked())
			exit_game.setChecked(false);
			else
			exit_game.setChecked(true);
		}
	});
	
	rl6.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// The advanced button is gone once the advanced section has been expanded; the
			// snooze count and snooze time rows then follow the checkbox. Before that only the
			// check state flips, and the advanced button shows those rows later if snooze is
			// checked.
			if (advancedSettings.getVisibility()==View.GONE)
			{	
				if (!snooze.isChecked())
				{
					snooze.setChecked(true);
					im1.setVisibility(ImageView.VISIBLE);
					im2.setVisibility(ImageView.VISIBLE);
					no_of_snoozes.setVisibility(RelativeLayout.VISIBLE);
					rl1.setVisibility(RelativeLayout.VISIBLE);
				}
				else
				{
					snooze.setChecked(false);
					im1.setVisibility(ImageView.GONE);
					im2.setVisibility(ImageView.GONE);
					no_of_snoozes.setVisibility(RelativeLayout.GONE);
					rl1.setVisibility(RelativeLayout.GONE);
				}
			}
			else
			{
				if (snooze.isChecked())
				snooze.setChecked(false);
				else
				snooze.setChecked(true);
			}
		}
	});
	
	// The row toggles whether the alarm is on; save stores it as "on" or "off".
	rl5.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if(turn_alarm.isChecked())
			turn_alarm.setChecked(false);
			else
			turn_alarm.setChecked(true);	
		}
	});
	
	// The row toggles vibration; save stores it as "yes" or "no".
	rl7.setOnClickListener(new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
				if (vibrate.isChecked())
				vibrate.setChecked(false);
				else
				vibrate.setChecked(true);
		}
	});

	
	save.setOnClickListener(new OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Reads every checkbox into the same "yes"/"no" or "on"/"off" strings the database
			// uses.
			nameOfAlarm=alarmName.getText().toString();
			String on_off,snoze,vibration,exitGame,repeat_all;
			if(turn_alarm.isChecked())
				on_off="on";
			else
				on_off="off";
			
			if(snooze.isChecked())
				snoze="yes";
			else
				snoze="no";
			
			if(vibrate.isChecked())
				vibration="yes";
			else
				vibration="no";
			
			if(exit_game.isChecked())
				exitGame="yes";
			else
				exitGame="no";
			
			// repeat_all is "yes" only when all seven day strings are "yes"; one day off makes it
			// "no".
			if(sun.equalsIgnoreCase("yes")&&mon.equalsIgnoreCase("yes")&&tues.equalsIgnoreCase("yes")&&wed.equalsIgnoreCase("yes")
					&&thurs.equalsIgnoreCase("yes")&&fri.equalsIgnoreCase("yes")&&sat.equalsIgnoreCase("yes"))
				repeat_all="yes";
			else
				repeat_all="no";
			
			// An edit updates row rowID with dbHour and dbMin; an add inserts with mHour and
			// mMinute. Any other mode writes nothing but still returns.
			if(add_edit.equalsIgnoreCase("edit"))
			{
				mDbAdapter.open();
				mDbAdapter.updatealarm(nameOfAlarm,rowID, dbHour, dbMin, tone_selected, song_name,sun,mon, tues, wed,thurs,fri,
						sat,repeat_all,snoze, s_time, s_no, 0,on_off,on_off,volumeLevel,vibration,fadeTime,tym,weather,msgs,calls,
						puzzle_type,difficulty_level,exitGame,temp_onShake,quesLimit);
				mDbAdapter.close();
			}
			else if(add_edit.equalsIgnoreCase("add"))
			{
					mDbAdapter.open();
					mDbAdapter.addalarm(nameOfAlarm,mHour, mMinute, tone_selected, song_name,sun,mon, tues, wed,thurs,fri,sat,repeat_all,snoze, s_time, 
							s_no, 0,on_off,on_off,volumeLevel,vibration,fadeTime,tym,weather,msgs,calls,puzzle_type,difficulty_level,exitGame,temp_onShake,quesLimit);
					mDbAdapter.close();
			}
			
			// Joins each folder and file, e.g. a folder and "wake.mp3" give folder/wake.mp3; the
			// fixed entries give "Random/Random" and similar. If the tone lists were never filled,
			// the array is empty.
			for(int i=0;i<path_list.size();i++)
			{
				songTemp.add(path_list.get(i) + File.separator + songs.get(i));
			}	

			nameIntent = new Intent();
			nameIntent.putStringArrayListExtra("songArray", songTemp);
			nameIntent.putExtra("button", "noback");
			// Result code 100 with "noback" tells the caller the alarm was saved; cancel and the
			// back key send "back" instead.
			AddEditAlarm.this.setResult(100, nameIntent);
			AddEditAlarm.this.finish();
		
		}
	});
	
	cancel.setOnClickListener(new OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Sends the same tone list as save, but marks the result as "back".
			for(int i=0;i<path_list.size();i++)
			{
				songTemp.add(path_list.get(i) + File.separator + songs.get(i));
			}		
			nameIntent = new Intent();
			nameIntent.putStringArrayListExtra("songArray", songTemp);
			nameIntent.putExtra("button", "back");
			AddEditAlarm.this.setResult(100, nameIntent);
			AddEditAlarm.this.finish();
		}
	});		
	

	
	advancedSettings.setOnClickListener(new OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Hides itself for good; the snooze row handler then uses this state to show or hide
			// the snooze rows.
			advancedSettings.setVisibility(View.GONE);
			im3.setVisibility(ImageView.VISIBLE);
			im4.setVisibility(ImageView.VISIBLE);
			im5.setVisibility(ImageView.VISIBLE);
			im7.setVisibility(ImageView.VISIBLE);
			rl2.setVisibility(RelativeLayout.VISIBLE);
			v_notify.setVisibility(RelativeLayout.VISIBLE);
			puzzle1.setVisibility(RelativeLayout.VISIBLE);
			onShake.setVisibility(RelativeLayout.VISIBLE);
			// Snooze count and time rows appear only when snooze is on.
			if(snooze.isChecked())
			{
				im1.setVisibility(ImageView.VISIBLE);
				im2.setVisibility(ImageView.VISIBLE);
				no_of_snoozes.setVisibility(RelativeLayout.VISIBLE);
				rl1.setVisibility(RelativeLayout.VISIBLE);
			}
			// In edit mode the puzzle sub rows follow the stored type. In add mode they stay
			// hidden until the puzzle dialog's Done shows them.
			if(add_edit.equalsIgnoreCase("edit"))
			{
				if(puzzle_type.equalsIgnoreCase("None"))
				{
					im6.setVisibility(ImageView.GONE);
					im8.setVisibility(ImageView.GONE);
					im9.setVisibility(ImageView.GONE);
					rl3.setVisibility(RelativeLayout.GONE);
					rl4.setVisibility(RelativeLayout.GONE);
					difficulty.setVisibility(RelativeLayout.GONE);
				}
				else if(puzzle_type.equalsIgnoreCase("Sudoku"))
				{
					im6.setVisibility(ImageView.VISIBLE);
					im8.setVisibility(ImageView.VISIBLE);
					im9.setVisibility(ImageView.GONE);
					rl3.setVisibility(RelativeLayout.VISIBLE);
					rl4.setVisibility(RelativeLayout.GONE);
					difficulty.setVisibility(RelativeLayout.VISIBLE);
				}
				else if(puzzle_type.equalsIgnoreCase("Arithmetic Problems"))
				{
					im6.setVisibility(ImageView.VISIBLE);
					im8.setVisibility(ImageView.VISIBLE);
					im9.setVisibility(ImageView.VISIBLE);
					rl3.setVisibility(RelativeLayout.VISIBLE);
					rl4.setVisibility(RelativeLayout.VISIBLE);
					difficulty.setVisibility(RelativeLayout.VISIBLE);
				}
			}
		}
	});	
	
}
	
	/**
	 * Returns s without the character at pos. pos must be from 0 to length minus one, or substring
	 * throws StringIndexOutOfBoundsException.
	 */
	public static String removeCharAt(String s, int pos) 
	{
		  return s.substring(0, pos) + s.substring(pos + 1);
	}
	
		
	/**
	 * Builds the dialog for an id. Item taps store the choice in fields at once; Done refreshes
	 * the label, and every button calls removeDialog so the Activity discards its cached copy and
	 * the next showDialog builds it again from the fields. The time picker is not removed, so the
	 * Activity reuses it on later opens. An unknown id yields null.
	 */
	protected Dialog onCreateDialog(int id)
	{ 
	    super.onCreateDialog(id);
	    Dialog defaultDialog = null;
	    
	    if(id==11)
	    {
	    	defaultDialog = new AlertDialog.Builder(this)
	        .setIcon(R.drawable.music_icon)
	        .setTitle(" Enter wrong Ans Limit ")
	    	.setSingleChoiceItems(quesLmt, ql_d, new DialogInterface.OnClickListener() 
	        {
	        	@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{		
	        		// Tapping "4" at index 3 sets ql_d 3 and quesLimit 4.
	        		ql_d=whichButton;
	        		quesLimit=whichButton+1;
				}			
			})	
			.setPositiveButton(" Done ", new DialogInterface.OnClickListener() 
	        {
	        	@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{		
	        		wrongAns_val.setText(String.valueOf(quesLimit));
	        		dialog.dismiss();
	        		removeDialog(11);
				}			
			})
			.setNegativeButton(" Cancel ", new DialogInterface.OnClickListener() 
	        {
	        	@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{		
	        		dialog.dismiss();
	        		removeDialog(11);
				}				
			})
			.create();
	    }
	    else if (id == 40)
	    {
			if (add_edit.equalsIgnoreCase("edit"))
			{
				// In edit mode the picker starts at the stored time rather than the current one.
				mHour=dbHour;mMinute=dbMin;
			}
			// The last argument turns off 24-hour view, so the picker uses AM and PM.
			return new TimePickerDialog(this, mTimeSetListener, mHour,mMinute, false);
		}
	    else
	    {
	    	if(id == 1)
	    	{
	    		defaultDialog = new AlertDialog.Builder(this)
	    		.setIcon(R.drawable.music_icon)
	    		.setTitle(" Select Tone ")
	    		.setSingleChoiceItems(song, ringtone, new DialogInterface.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{		
	    				// song and songs share indices, so one index gives both the label and the
	    				// file. For a fixed entry this yields the label twice, e.g.
	    				// "Random/Random".
	    				tone_selected=path_list.get(whichButton) + "/" + songs.get(whichButton);
	    				ringtone = whichButton;
	    				which=whichButton;
	    			}			
	    		})	
	    		.setPositiveButton(" Done ", new DialogInterface.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{		
	    				// If Done is pressed with no tap and no stored match, tone_selected is
	    				// still "default" and the tone resets to "default".
	    				if(song.length >0)
	    				{
	    					if(tone_selected.equalsIgnoreCase("default"))
	    					{
	    						tone.setText("default");
	    						song_name="default";
	    					}
	    					else if (song[which].equalsIgnoreCase("Record own sound"))
	    					{
	    						dialogRecord = new RecorderDialog(AddEditAlarm.this, new RecorderDialog.ReadyListener()
	    						{
	    							// The new recording becomes the tone, named as the tone list names its files.
	    							public void ready()
	    							{
	    								File recording=new File(dialogRecord.recorder.path);
	    								tone_selected=recording.getPath();
	    								song_name=recording.getName().split(".mp3")[0];
	    								tone.setText(song_name);
	    							}
	    						});
	    						dialogRecord.setCancelable(false);
	    						dialogRecord.show();
	    						dialog.dismiss(); 
	    						removeDialog(1);
	    					}
	    					else
	    					{
	    					// Any other choice stores the label without ".mp3"; on the next edit
	    					// onCreate adds the extension back to find the file.
	    					tone.setText(song[which]);
	    					song_name=song[which];
	    					}
	    				}
	    				else
	    					tone.setText("default");
	    				dialog.dismiss(); 
	    				removeDialog(1);
	    			}			
	    		})
	    		.setNegativeButton(" Cancel ", new DialogInterface.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{		
	    				dialog.dismiss();  
	    				removeDialog(1);
	    			}				
	    		})
	    		.create();
	    	}
	    	else if (id == 2) 
	    	{
	    		defaultDialog = new AlertDialog.Builder(this)
	    		.setIcon(android.R.drawable.ic_popup_reminder)
	    		.setTitle("Repeat Alarm")
	    		.setMultiChoiceItems(daysRepeat,repeat_values,new OnMultiChoiceClickListener() 
	    	    {  
	    	    	@Override  
	    	        public void onClick(DialogInterface dialog,int whichButton, boolean isChecked)
	    	        {
	    	    		// Positions 0 to 6 follow daysRepeat, so 0 sets sun and 6 sets sat.
	    	    		if (whichButton == 0)
	    	    		{
	    	    			if (isChecked) 
	    	    			{
	    	    				sun="yes";
	    	    			}
	    	    			else 
	    	    			{
	    	    				sun="no";
	    	    			}
	    	    		} 
	    	    		if (whichButton == 1)
	    	    		{
	    	    			if (isChecked)
	    	    			{
	    	    				mon="yes";
	    	    			}
	    	    			else 
	    	    			{
	    	    				mon="no";
	    	    			}
	    	    		}
	    	    		if (whichButton == 2)
	    	    		{
	    	    			if (isChecked) 
	    	    			{
	    	    				tues="yes";
	    	    			}
	    	    			else 
	    	    			{
	    	    				tues="no";
	    	    			}
	    	    		}
	    	    		if (whichButton == 3) 
	    	    		{
	    	    			if (isChecked) 
	    	    			{
	    	    				wed="yes";
	    	    			}
	    	    			else
	    	    			{
	    	    				wed="no";
	    	    			}
	    	    		}
	    	    		if(whichButton == 4) 
	    	    		{
	    	    			if (isChecked) 
	    	    			{
	    	    				thurs="yes";
	    	    			}
	    	    			else 
	    	    			{
	    	    				thurs="no";
	    	    			}
	    	    		}
	    	    		if(whichButton == 5)
	    	    		{
	    	    			if (isChecked) 
	    	    			{
	    	    				fri="yes";
	    	    			}
	    	    			else 
	    	    			{
	    	    				fri="no";
	    	    			}
	    	    		}
	    	    		if(whichButton == 6)
	    	    		{
	    	    			if (isChecked)
	    	    			{
	    	    				sat="yes";
	    	    			}
	    	    			else
	    	    			{
	    	    				sat="no";
	    	    			}
	    	    		}
	    	    	}
	    	    })
	    	    .setPositiveButton("OK", new DialogInterface.OnClickListener()
	    	    { 
	    	    	public void onClick(DialogInterface dialog, int whichButton) 
	    	        { 
	    	    		// The label is rebuilt from the day strings in week order, with ", " after
	    	    		// each day.
	    	    		String temp = "";
	    	    		
	    	    		if(sun.equalsIgnoreCase("yes")) 
	    	    			temp += "Sun, ";
	    	    		if(mon.equalsIgnoreCase("yes")) 
	    	    			temp += "Mon, "; 
	    	    		if(tues.equalsIgnoreCase("yes")) 
	    	    			temp += "Tues, "; 
	    	    		if(wed.equalsIgnoreCase("yes")) 
	    	    			temp += "Wed, "; 
	    	    		if(thurs.equalsIgnoreCase("yes")) 
	    	    			temp += "Thurs, "; 
	    	    		if(fri.equalsIgnoreCase("yes")) 
	    	    			temp += "Fri, ";
	    	    		if(sat.equalsIgnoreCase("yes")) 
	    	    			temp += "Sat, "; 
	    	    		
	    	    		rpeat.setText(temp);		    	    		
	    	    		dialog.dismiss(); 
	    	    		removeDialog(2);
	    	        }
	    	    })
	    	    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() 
	    	    { 
	    	    	public void onClick(DialogInterface dialog, int whichButton) 
	    	        {            
	    	    		dialog.dismiss(); 
	    	    		removeDialog(2);
	    	        }           
	    	    })
	    	    .create();
	    	}
	    	else if(id ==4)
			{
				defaultDialog = new AlertDialog.Builder(AddEditAlarm.this)
				 .setIcon(R.drawable.music_icon)
				 .setTitle(" No. of Snoozes ")
		    	 .setSingleChoiceItems(noOfSnooze, n_snooze, new DialogInterface.OnClickListener() 
		         {
		         	@Override
					public void onClick(DialogInterface dialog, int whichButton) 
					{		
		         		n_snooze = whichButton;
		         		// Turns the label into a number: "3 times" gives 3.
		         		String [] t=noOfSnooze[whichButton].split(" ");
		         		s_no=Integer.parseInt(t[0]);
					}					
				 })	
				.setPositiveButton(" Done ", new DialogInterface.OnClickListener() 
		         {
		        	 @Override
					public void onClick(DialogInterface dialog, int whichButton) 
					{		
		        		 snz_num.setText(s_no + " times");
		        		 dialog.dismiss();
		        		 removeDialog(4);
					}					
				 })
				 .setNegativeButton(" Cancel ", new DialogInterface.OnClickListener() 
		         {
		        	 @Override
					public void onClick(DialogInterface dialog, int whichButton) 
					{		
		        		 dialog.dismiss();
		        		 removeDialog(4);
					}					
				 })
				 .create();
			}
	    	else if (id == 7) 
	    	{
	    		defaultDialog = new AlertDialog.Builder(this)
	    		.setIcon(android.R.drawable.ic_popup_reminder)
	    		.setTitle(" Voice Notification ")
	    		.setMultiChoiceItems(voice,notification_values,new OnMultiChoiceClickListener() 
	    	    {  
	    	    	@Override  
	    	        public void onClick(DialogInterface dialog,int whichButton, boolean isChecked)
	    	        {
	    	    		// Positions 0 to 3 follow the voice labels: time, weather, messages,
	    	    		// calls.
	    	    		if (whichButton == 0)
	    	    		{
	    	    			if (isChecked) 
	    	    			{
	    	    				tym="yes";
	    	    			}
	    	    			else 
	    	    			{
	    	    				tym="no";
	    	    			}
	    	    		} 
	    	    		if (whichButton == 1)
	    	    		{
	    	    			if (isChecked)
	    	    			{
	    	    				weather="yes";
	    	    			}
	    	    			else 
	    	    			{
	    	    				weather="no";
	    	    			}
	    	    		}
	    	    		if (whichButton == 2)
	    	    		{
	    	    			if (isChecked) 
	    	    			{
	    	    				msgs="yes";
	    	    			}
	    	    			else 
	    	    			{
	    	    				msgs="no";
	    	    			}
	    	    		}
	    	    		if (whichButton == 3) 
	    	    		{
	    	    			if (isChecked) 
	    	    			{
	    	    				calls="yes";
	    	    			}
	    	    			else
	    	    			{
	    	    				calls="no";
	    	    			}
	    	    		}
	    	    	}
	    	    })
	    	    .setPositiveButton("OK", new DialogInterface.OnClickListener()
	    	    { 
	    	    	public void onClick(DialogInterface dialog, int whichButton) 
	    	        { 
	    	    		// Rebuilds the label from the four flags in dialog order.
	    	    		String temp = "";
	    	    		if(tym.equalsIgnoreCase("yes")) 
	    	    			temp += "Time, ";
	    	    		if(weather.equalsIgnoreCase("yes")) 
	    	    			temp += "Weather forecast, "; 
	    	    		if(msgs.equalsIgnoreCase("yes")) 
	    	    			temp += "Unread msgs, ";
	    	    		if(calls.equalsIgnoreCase("yes")) 
	    	    			temp += "Missed calls "; 
	    	    		
	    	    		voice_noti.setText(temp);		    	    		
	    	    		dialog.dismiss(); 
	    	    		removeDialog(7);
	    	        }
	    	    })
	    	    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() 
	    	    { 
	    	    	public void onClick(DialogInterface dialog, int whichButton) 
	    	        {            
	    	    		dialog.dismiss(); 
	    	    		removeDialog(7);
	    	        }           
	    	    })
	    	    .create();
	    	}
	    	else if (id == 8)
	    	{
	    		defaultDialog = new AlertDialog.Builder(AddEditAlarm.this)
	    		.setIcon(R.drawable.music_icon)
	    		.setTitle(" Puzzle Type ")
	    		.setSingleChoiceItems(puzzle, pz_d, new DialogInterface.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{		
	    				pz_d = whichButton;
	    				// The stored type is the label text, and onCreate matches that text back
	    				// to pz_d.
	    				puzzle_type=puzzle[whichButton];	    				
	    			}					
	    		})	
	    		.setPositiveButton(" Done ", new DialogInterface.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{		
	    				puzz_type.setText(puzzle_type);
	    				// None hides all puzzle sub rows. Sudoku shows difficulty and the exit
	    				// game row but hides the wrong answer limit row. Arithmetic Problems shows
	    				// all three.
	    				if(puzzle_type.equalsIgnoreCase("None"))
	    				{
	    					im6.setVisibility(ImageView.GONE);
	    					im8.setVisibility(ImageView.GONE);
	    					im9.setVisibility(ImageView.GONE);
	    					rl3.setVisibility(RelativeLayout.GONE);
	    					rl4.setVisibility(RelativeLayout.GONE);
	    					difficulty.setVisibility(RelativeLayout.GONE);
	    				}
	    				else if(puzzle_type.equalsIgnoreCase("Sudoku"))
	    				{
	    					im6.setVisibility(ImageView.VISIBLE);
	    					im8.setVisibility(ImageView.VISIBLE);
	    					im9.setVisibility(ImageView.GONE);
	    					rl3.setVisibility(RelativeLayout.VISIBLE);
	    					rl4.setVisibility(RelativeLayout.GONE);
	    					difficulty.setVisibility(RelativeLayout.VISIBLE);
	    				}
	    				else if(puzzle_type.equalsIgnoreCase("Arithmetic Problems"))
	    				{
	    					im6.setVisibility(ImageView.VISIBLE);
	    					im8.setVisibility(ImageView.VISIBLE);
	    					im9.setVisibility(ImageView.VISIBLE);
	    					rl3.setVisibility(RelativeLayout.VISIBLE);
	    					rl4.setVisibility(RelativeLayout.VISIBLE);
	    					difficulty.setVisibility(RelativeLayout.VISIBLE);
	    				}
	    				dialog.dismiss();
	    				removeDialog(8);
	    			}					
	    		})
	    		.setNegativeButton(" Cancel ", new DialogInterface.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{		
	    				dialog.dismiss();
	    				removeDialog(8);
	    			}					
	    		})
	    		.create();
	    	}
	    	else if (id == 9)
	    	{
	    		defaultDialog = new AlertDialog.Builder(AddEditAlarm.this)
	    		.setIcon(R.drawable.music_icon)
	    		.setTitle(" Difficuilty Level ")
	    		.setSingleChoiceItems(diff_level, df_d, new DialogInterface.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{		
	    				df_d = whichButton;
	    				// The level is stored as its label, "Easy", "Medium" or "Hard".
	    				difficulty_level=diff_level[whichButton];	    				
	    			}					
	    		})	
	    		.setPositiveButton(" Done ", new DialogInterface.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{		
	    				dif_level.setText(difficulty_level);
	    				dialog.dismiss();
	    				removeDialog(9);
	    			}					
	    		})
	    		.setNegativeButton(" Cancel ", new DialogInterface.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{		
	    				dialog.dismiss();
	    				removeDialog(9);
	    			}					
	    		})
	    		.create();
	    	}
	    	else if (id == 10)
	    	{
	    		defaultDialog = new AlertDialog.Builder(AddEditAlarm.this)
	    		.setIcon(R.drawable.music_icon)
	    		.setTitle(" Shake Feature  ")
	    		.setSingleChoiceItems(shakeOptions, sh_d, new DialogInterface.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{		
	    				// The choice is stored as text; position 0 is saved as "Shake off".
	    				if(whichButton ==1) 
						{
	    					temp_onShake="Dismiss On Shake";
	    					sh_d=1;
						}
						else if (whichButton ==2)
						{
							temp_onShake="Snooze On Shake";
							sh_d=2;
						}
						else if(whichButton ==0)
						{
							temp_onShake="Shake off";
							sh_d=0;
						}
	    			}					
	    		})	
	    		.setPositiveButton(" Done ", new DialogInterface.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{		
	    				shake_val.setText(temp_onShake);
	    				dialog.dismiss();
	    				removeDialog(10);
	    			}					
	    		})
	    		.setNegativeButton(" Cancel ", new DialogInterface.OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(DialogInterface dialog, int whichButton) 
	    			{		
	    				dialog.dismiss();
	    				removeDialog(10);
	    			}					
	    		})
	    		.create();
	    	}
	    
	    // Every AlertDialog id returns here; an id with no branch returns null.
	    return defaultDialog;
	    }
		return defaultDialog;
	}
	
	

	// Stores the picked time and shows it

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			mHour = hourOfDay;
			mMinute = minute;
			
			// Only edit mode saves dbHour and dbMin, so the picked time must be copied there too.
			if (add_edit.equalsIgnoreCase("edit"))
			{
				dbHour = hourOfDay;
				dbMin = minute;
			}

			time.setText("Time- " + mHour + " : " + mMinute);
		}
	};
	
	/**
	 * Callers clear and seed songs and path_list before calling, or earlier results would be
	 * repeated. Each top-level entry of external storage goes through filtering, which appends
	 * matches. If the listing is null, only the seeded entries remain.
	 */
	private void fetch_tones() 
	{ 
		File[]mediaPath=Environment.getExternalStorageDirectory().listFiles();
		for(int i=0;mediaPath!=null && i<mediaPath.length;i++)
		{
			filtering(mediaPath[i]);
		}
		// The label array is sized after the scan, so its length always equals the list size.
		song= new String[songs.size()];
		for(int i=0;i<songs.size();i++)
		{
			// split takes a regular expression, so the dot matches any character; "wake.mp3" gives
			// "wake". The song array keeps the same indices as songs, and the tone dialog relies
			// on that when it reads song[which] and songs.get(whichButton) for one choice.
			String [] tp =songs.get(i).split(".mp3");
			song[i]=tp[0];
		}
	}
	
	// Collects .mp3 files below the given file, skipping hidden and secure entries
	public void filtering(File dirFile)
	{
		File home = new File(dirFile.toString());
		// A skipped name drops that entry and everything below it: names with "_", names starting
		// with ".", and names ending in or equal to "secure".
		if (!home.getName().equalsIgnoreCase(".android_secure")
				&& !home.getName().equalsIgnoreCase("secure")
				&& !home.getName().contains("_")
				&& !home.getName().startsWith(".")
				&& !home.getName().endsWith("secure"))
		{
			if (home.isDirectory() && (!home.getName().contains("secure")
					|| !home.getName().equalsIgnoreCase("Android") || !home.getName().equalsIgnoreCase("DCIM")))
			{ 
				// Non-empty folders are walked one level down at a time; empty ones add nothing.
				if(home.listFiles() != null && home.listFiles().length > 0)
				{
					for(File file :dirFile.listFiles())
					{
						filtering(file);
					}
					return;
				}
			}
			else if(home.toString().endsWith(".mp3"))
			{
				// Folder and name are added together, keeping the two lists at equal length and
				// aligned.
				path_list.add(dirFile.getParentFile().toString());
				songs.add(home.getName());
			}

		}
	}
	
	
	
	/**
	 * The back key sends the same tone list as cancel with "button" set to "back". The superclass
	 * then handles the key and closes the screen; other keys pass straight through.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			for(int i=0;i<path_list.size();i++)
			{
				songTemp.add(path_list.get(i) + File.separator + songs.get(i));
			}

			nameIntent = new Intent();
			nameIntent.putStringArrayListExtra("songArray", songTemp);
			nameIntent.putExtra("button", "back");
			AddEditAlarm.this.setResult(100, nameIntent);
			return super.onKeyDown(keyCode, event);
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The last volume preview's player is let go with the screen.
		if (mPlayer != null)
			mPlayer.release();
	}

}
