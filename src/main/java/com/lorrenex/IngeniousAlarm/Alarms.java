/*
 * Shows the saved alarms as a list, lets the user add, edit, delete and switch them on or off, and
 * keeps at most one system alarm pending for the next alarm due. setList reads rows from
 * AlarmDbAdapter into alarmData, which MyAdapter renders. A toggle, a delete, an all-on/all-off
 * dialog or a saved edit returned to onActivityResult is followed by setAlarm. setAlarm looks for
 * today's next alarm with nextAlarmOfDay, then tomorrow's, then for weekday-bound alarms further
 * ahead with nextAlarmOnWeekday, and it either registers a broadcast to OneTimeAlarmService or
 * cancels the pending one. The methods share myCursor, the mDbAdapter connection (opened and
 * closed around each query), the wholeDay flag and songTemp2, which must be set before setAlarm
 * copies it into the alarm intent.
 */
package com.lorrenex.IngeniousAlarm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Alarms extends ListActivity 
{
	
	/**
	 * Used by both notify and cancel, so each new "Alarm Set" notification replaces the previous
	 * one.
	 */
	private static final int NOTIFICATION_ID=1;
	/**
	 * Menu item ids. onPrepareOptionsMenu finds items by these ids and onMenuItemSelected switches
	 * on them.
	 */
	private static final int ADD_ID = Menu.FIRST;
	private static final int DELETE_ID = Menu.FIRST + 1;
	private static final int ALARM_ID = Menu.FIRST + 2;
	Button add_alarm;
	/**
	 * Request code for both adding and editing, so onActivityResult handles both results the same
	 * way.
	 */
	private final int ADD_ALARM=1;
	Cursor myCursor;
	AlarmDbAdapter  mDbAdapter;
	/**
	 * 0 in normal mode and 1 in delete mode. Both getView and onPrepareOptionsMenu read it.
	 */
	int delete=0;
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog. ALARM_ON builds the "all on"
	 * dialog and ALARM_OFF builds the "all off" dialog.
	 */
	int DELETE_DIALOG = 4;
	/**
	 * Set by a row click in delete mode and read by the delete dialog's OK handler. It must hold
	 * the chosen row before that dialog is confirmed.
	 */
	int row_Id=0;
	int ALARM_ON = 1;
	int ALARM_OFF = 2;
	/**
	 * Holds the action the menu item offers next. It is flipped when the item is selected, before
	 * the dialog opens, whichever button is then pressed.
	 */
	String alarm_on_off = "off";
	/**
	 * Read by nextAlarmOfDay. With 1, every enabled alarm for the day counts. With 0, only alarms
	 * after the given time count. setAlarm sets it and resets it.
	 */
	int wholeDay=0;
	 /**
	  * One map of strings per list row. MyAdapter gets the same list reference, so edits to these
	  * maps show when a row is rebuilt.
	  */
	 List<Map<String, ?>> alarmData = new LinkedList<Map<String, ?>>();
	 /**
	  * Scratch lists for nextAlarmOfDay, cleared at the start of each call. nextAlarmOnWeekday
	  * declares local lists with the same names instead of using these.
	  */
	 List<Map<String, ?>> setAlrmData = new LinkedList<Map<String, ?>>();
	
	  List<Integer> hrs = new ArrayList<Integer>();
	  List<Integer> mins = new ArrayList<Integer>();
	  
	  /**
	   * The keys are put in the same order as the adapter's from array, because MyAdapter reads
	   * them by index (0 row_id, 1 time, 2 name, 3 day, 4 alarmstatus).
	   */
	  public Map<String, ?> createItem(String rowid, String time, String name, String day,String alarmStatus) {
	        Map<String, String> item = new HashMap<String, String>();
	        item.put("row_id", rowid);
	        item.put("time", time);
	        item.put("name", name);
	        item.put("day", day);
	        item.put("alarmstatus", alarmStatus);
	        return item;
	    }
	  
	  /**
	   * Candidate alarm for the search in nextAlarmOfDay and nextAlarmOnWeekday.
	   */
	  public Map<String, ?> setalrm(int row_id, int hr, int min) {
	        // The values are boxed Integers. The search methods read them back with toString and
	        // parseInt.
	        Map<String, Integer> item = new HashMap<String, Integer>();
	        item.put("rowId", row_id);
	        item.put("hour", hr);
	        item.put("minutes", min);
	        return item;
	    }
	  
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.alarmlist);
        
        // The root layout. Its background is replaced below according to the chosen skin.
        RelativeLayout rl= (RelativeLayout)findViewById(R.id.RelativeLayout01);
        add_alarm=(Button)findViewById(R.id.Button01);
       
        
        
        
        // The settings table is expected to hold at least one row. Its first row supplies the skin
        // and brightness.
        mDbAdapter=new AlarmDbAdapter(this);
		mDbAdapter.open();
		myCursor= mDbAdapter.fetchSettingsData();
		startManagingCursor(myCursor);
		myCursor.moveToFirst();
		mDbAdapter.close();
		
		//check skin in settings table and set respective skin data
		String skin_type=myCursor.getString(myCursor.getColumnIndexOrThrow("skin"));
		int brightLevel=myCursor.getInt(myCursor.getColumnIndexOrThrow("brightness"));
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Brightness is stored as a percentage. The cast comes before the division, so 60 gives
		// 0.6f; integer division would give 0 for anything below 100.
		lp.screenBrightness = (float)brightLevel/100;
		
		
		getWindow().setAttributes(lp);
		
		// "Default2" and "Default1" are built-in backgrounds. Any other value loads the file named
		// in the skin table's background column from a skinData folder on external storage.
		if(skin_type.equalsIgnoreCase("Default2"))
			rl.setBackgroundResource(R.drawable.bg);
		else
			if(skin_type.equalsIgnoreCase("Default1"))
				rl.setBackgroundResource(R.drawable.s3_backgrnd);
			else
			{
				mDbAdapter.open();
        		myCursor=mDbAdapter.fetchSkinData();
        		startManagingCursor(myCursor);
            	myCursor.moveToFirst();
        		mDbAdapter.close();
        		
        		String skinData=myCursor.getString(myCursor.getColumnIndexOrThrow("background"));
        		Drawable image=Drawable.createFromPath(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"skinData"+File.separator+skinData);
        		rl.setBackgroundDrawable(image);
			}
		
		
        
        
        
        // The list is built before the songArray branch, so setAlarm runs against freshly read
        // data.
        setList();
        // The ringing screen opens the list with songArray after a dismiss: schedule the next alarm.
        if(getIntent().hasExtra("songArray"))
        {
        	// Stored before setAlarm because setAlarm puts songTemp2 into the scheduled intent.
        	// finish then closes the screen so it is not left showing.
        	songTemp2 = getIntent().getStringArrayListExtra("songArray");
        	setAlarm();
        	finish();
        }

    }// end of onCreate()
    
    
	
	
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
		super.onPrepareOptionsMenu(menu);
		
		// Runs each time the menu opens, so these titles follow the current alarm_on_off and
		// delete values. onCreateOptionsMenu only sets the starting titles.
		MenuItem alarmItem = menu.findItem(ALARM_ID);
		MenuItem deleteItem = menu.findItem(DELETE_ID);
		
		// The title names the action this item will perform next, which matches the dialog that
		// onMenuItemSelected opens.
		if(alarm_on_off.equalsIgnoreCase("off"))
			alarmItem.setTitle("Alarm off");
		else
			alarmItem.setTitle("Alarm on");
		
		if(delete==0)
			deleteItem.setTitle("Delete");
		else
			deleteItem.setTitle("Done");
		
		return true;//must return true else it will not display
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0,ADD_ID,0,"Add Alarm").setIcon(android.R.drawable.ic_menu_add);
		menu.add(0,DELETE_ID,0,"Delete").setIcon(android.R.drawable.ic_menu_delete);
		// The title starts as "Alarm off" because alarm_on_off starts as "off". Later title
		// changes are made in onPrepareOptionsMenu.
		menu.add(2,ALARM_ID,0,"Alarm "+alarm_on_off).setIcon(android.R.drawable.ic_lock_idle_alarm);
		
		
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		
		switch (item.getItemId())
		{
		case ADD_ID:

			// Row id 0 with "add" asks AddEditAlarm for a new alarm. The result arrives in
			// onActivityResult under ADD_ALARM.
			Intent i = new Intent(getBaseContext(), AddEditAlarm.class);
			i.putExtra("ADD/EDIT", "add");
			i.putExtra("row_id", 0);
			startActivityForResult(i, ADD_ALARM);
			break;
			
		case DELETE_ID:
			
			// Switches between delete mode and normal mode.
			if(delete==1)
				delete=0;
			else
				delete=1;
			// A new adapter makes every row's getView run again with the new delete value. getView
			// fills its views itself, so the shorter id array here does not change how rows look.
			MyAdapter adapter = new MyAdapter(this, alarmData, R.layout.alarm_row,
	        		new String[] {"row_id", "time", "name", "day", "alarmstatus"},
	                new int[] {R.id.ToggleButton01, R.id.TextView01} );
	        setListAdapter(adapter);
			break;
		case ALARM_ID:
			
			// Example: the title shows "Alarm off" while the value is "off". Selecting the item
			// sets "on" and opens ALARM_OFF, which turns every alarm off; the next selection opens
			// ALARM_ON.
			if(alarm_on_off.equalsIgnoreCase("on"))
			{
				alarm_on_off = "off";
				showDialog(ALARM_ON);
			}
			else
			{
				alarm_on_off = "on";
				showDialog(ALARM_OFF);
			}
			
			break;
		}
		
		return super.onMenuItemSelected(featureId, item);
	}
	
	public void setList(){
		// Cleared first because the method is called again after each change; without this the
		// rows would be listed twice.
		alarmData.clear();
		
		mDbAdapter.open();
	    myCursor=mDbAdapter.fetchallAlarmData();
		startManagingCursor(myCursor);
		myCursor.moveToFirst();
		mDbAdapter.close();

		// moveToFirst above positions the cursor. With no rows the loop does not run and the list
		// is empty.
		for(int i=0;i<myCursor.getCount();i++)
		{
			int rowId = myCursor.getInt(myCursor.getColumnIndexOrThrow("_id"));
			String name = myCursor.getString(myCursor.getColumnIndexOrThrow("name"));
			int hour = myCursor.getInt(myCursor.getColumnIndexOrThrow("hour"));
			int min = myCursor.getInt(myCursor.getColumnIndexOrThrow("minute"));
			String status_temp=  myCursor.getString(myCursor.getColumnIndexOrThrow("alarmStatus"));
			String days = "";
			
			String[] days1 = new String[7];
			days1[0]=myCursor.getString(myCursor.getColumnIndexOrThrow("sunday"));
			days1[1]=myCursor.getString(myCursor.getColumnIndexOrThrow("monday"));
			days1[2]=myCursor.getString(myCursor.getColumnIndexOrThrow("tuesday"));
			days1[3]=myCursor.getString(myCursor.getColumnIndexOrThrow("wednesday"));
			days1[4]=myCursor.getString(myCursor.getColumnIndexOrThrow("thursday"));
			days1[5]=myCursor.getString(myCursor.getColumnIndexOrThrow("friday"));
			days1[6]=myCursor.getString(myCursor.getColumnIndexOrThrow("saturday"));
			
			
			// Each weekday column holds "yes" or "no". Chosen days are joined in
			// Sunday-to-Saturday order, each followed by ", ".
			if(days1[0].equalsIgnoreCase("yes"))
				days+="Sun, ";
			if(days1[1].equalsIgnoreCase("yes"))
				days+="Mon, ";
			if(days1[2].equalsIgnoreCase("yes"))
				days+="Tues, ";
			if(days1[3].equalsIgnoreCase("yes"))
				days+="Wed, ";
			if(days1[4].equalsIgnoreCase("yes"))
				days+="Thurs, ";
			if(days1[5].equalsIgnoreCase("yes"))
				days+="Fri, ";
			if(days1[6].equalsIgnoreCase("yes"))
				days+="Sat, ";
			
			if(!days.equalsIgnoreCase(""))
			{
				// Removes the comma of the last ", ". Example: "Sun, Mon, " has length 10;
				// position 8 is that comma, leaving "Sun, Mon " with a trailing space. An empty
				// string is skipped because position -2 would throw.
				days = removeCharAt(days, days.length()-2);
			}
			// Not zero-padded: 7 and 5 become "7 : 5".
			String time_temp = hour+" : "+min;
			
			String id = rowId+"";
			
			alarmData.add(createItem(id,time_temp,name,days,status_temp));
			
			myCursor.moveToNext();
		}
		
		
		MyAdapter adapter = new MyAdapter(this, alarmData, R.layout.alarm_row,
        		new String[] {"row_id", "time", "name", "day", "alarmstatus"},
                new int[] {R.id.ToggleButton01, R.id.TextView01, R.id.TextView02} );
        setListAdapter(adapter);
        
        
        
	}
	
	/**
	 * pos must be between 0 and length-1. Otherwise substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String removeCharAt(String s, int pos) {
		
		return s.substring(0, pos) + s.substring(pos + 1);
		
	}
	/**
	 * Builds each row by hand from the row maps, using mStrings to pick the keys. SimpleAdapter's
	 * own binding is not used because getView never calls super.
	 */
	private class MyAdapter extends SimpleAdapter {

		/**
		 * The same list object as the outer alarmData, so both names see the same row maps.
		 */
		List<Map<String, ?>> alarmData;
		/**
		 * The from array. Its indices 0 to 4 map to row_id, time, name, day and alarmstatus.
		 */
		String[] mStrings;
		LayoutInflater mInflater;

		public MyAdapter(Context context, List<Map<String, ?>> data,

		int resource, String[] from, int[] to) {

		super(context, data, resource, from, to);

		this.alarmData = data;

		this.mStrings = from;

		mInflater = (LayoutInflater) Alarms.this.getSystemService(

		Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflates a new row on every call; convertView is not reused.
		View view = mInflater.inflate(R.layout.alarm_row, null, false);
		final TextView tv = (TextView) view.findViewById(R.id.TextView01);
		final TextView tv1 = (TextView) view.findViewById(R.id.TextView02);
		final LinearLayout ll = (LinearLayout) view.findViewById(R.id.LinearLayout02);
		final ToggleButton tg = (ToggleButton) view.findViewById(R.id.ToggleButton01);
		final ImageView del = (ImageView) view.findViewById(R.id.ImageView01);
		
		// In delete mode the delete icon shows and a row click opens the confirmation dialog
		// instead of the editor.
		if(delete==1)
		{
			del.setVisibility(View.VISIBLE);
			ll.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) 
				{
					
					// position is final, so each listener reads the row it was created for. row_Id
					// must be set before showDialog, because the OK handler deletes whatever
					// row_Id holds.
					row_Id = Integer.parseInt(alarmData.get(position).get(mStrings[0]).toString());
					showDialog(DELETE_DIALOG);
					
					
				}
				
			});
		}
		else
		{
			del.setVisibility(View.GONE);
			tv.setFocusable(true);
		

		// In normal mode a row click opens AddEditAlarm in edit mode for this row. The result
		// returns under ADD_ALARM.
		ll.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
				ll.setBackgroundResource(android.R.drawable.list_selector_background);
				row_Id = Integer.parseInt(alarmData.get(position).get("row_id").toString());
				Intent i = new Intent(getBaseContext(), AddEditAlarm.class);
				i.putExtra("ADD/EDIT", "edit");
				i.putExtra("row_id", row_Id);
				startActivityForResult(i, ADD_ALARM);
				
			}
			
		});
		
		}
		tg.setClickable(false);
		tg.setButtonDrawable(android.R.drawable.ic_lock_idle_alarm);
		// Parsed once per row, so the toggle listener has the database id without looking up the
		// map again.
		final int rowNum = Integer.parseInt(alarmData.get(position).get("row_id").toString());
		// Setting a click listener makes the view clickable again, so taps on the toggle do reach
		// this listener despite the call above.
		tg.setOnClickListener(new View.OnClickListener(){

			

			@Override
			public void onClick(View v) {
				
				// ToggleButton flips its checked state before calling onClick, so isChecked
				// already gives the state the user just chose.
				if(!tg.isChecked())
				{
					
					tg.setChecked(false);
					mDbAdapter.open();
		        	// Writes "off" for this row through updatealarmFuncStatus. setAlarm then runs
		        	// because this alarm may have been the one scheduled.
		        	mDbAdapter.updatealarmFuncStatus(rowNum,"off","off");
		        	mDbAdapter.close();			
		        	// The row's entry follows, so a rebuilt row shows the new state.
		        	((Map<String, String>) alarmData.get(position)).put(mStrings[4], "off");
		        	
		        	setAlarm();
		        
				}
				else
				{
					
					tg.setChecked(true);
					mDbAdapter.open();
		        	// Writes "on" for this row. setAlarm then runs because this alarm may now be
		        	// due before the one already scheduled.
		        	mDbAdapter.updatealarmFuncStatus(rowNum,"on","on");
		        	mDbAdapter.close();
		        	((Map<String, String>) alarmData.get(position)).put(mStrings[4], "on");
		        	
		        	setAlarm();
				}
				
			}

			
			
		});

		// setChecked does not call the click listener, so showing the stored status writes nothing
		// to the database.
		if(alarmData.get(position).get(mStrings[4]).toString().equalsIgnoreCase("off"))
		{		
			tg.setChecked(false);
		}
		else
			tg.setChecked(true);
		
		// With an empty name the first line shows only the time; otherwise it shows "name : time".
		// The second line shows the day list in both cases.
		if(alarmData.get(position).get(mStrings[2]).toString().equalsIgnoreCase("")){			
			tv.setText(" "+alarmData.get(position).get(mStrings[1]).toString());
			tv1.setText(" "+alarmData.get(position).get(mStrings[3]).toString());	
			
		}else{			
			tv.setText(" "+alarmData.get(position).get(mStrings[2]).toString()
						+" : "+alarmData.get(position).get(mStrings[1]).toString());
			tv1.setText(" "+alarmData.get(position).get(mStrings[3]).toString());	
		}
		

		return view;

		}


		}
	
	/**
	 * Finds one alarm and registers it, or cancels the pending one when none is found. The search
	 * goes in order: today after the current minute, then all of tomorrow, then weekday-bound
	 * alarms up to a week ahead. next_dayOfAlrm ends up as the number of days from today to the
	 * chosen alarm.
	 */
	public void setAlarm()
	{
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE); 
		NotificationManager mNotificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		Calendar cal = Calendar.getInstance(); 
	    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which matches the days arrays at
	    // index day_num-1.
	    int day_num = cal.get(Calendar.DAY_OF_WEEK); 
	    int curr_hr=cal.get(Calendar.HOUR_OF_DAY);
	    int curr_min=cal.get(Calendar.MINUTE); 
	    int temp_dayNum=day_num;
	    
	    int req_rowId=0;
	    int next_dayOfAlrm = 0;
	    wholeDay=0;
	    
	    // The search uses wholeDay 0, so only alarms later than the current hour and minute count.
	    req_rowId=nextAlarmOfDay(day_num,curr_hr,curr_min);
		
	    if(req_rowId != 0)
	    {
	    	next_dayOfAlrm=0;
	    }
	    
	    
	    
	  //nothing left for today: look at tomorrow, regardless of the time
	  		if(req_rowId==0)
	  		{
	  			next_dayOfAlrm=0;
	  			wholeDay=1;
	  			day_num = cal.get(Calendar.DAY_OF_WEEK);
	  			day_num++;
	  			// Wraps from Saturday to Sunday: 7+1 gives 8, which becomes 1.
	  			if(day_num>=8)
	  				day_num=1;
	  			// With wholeDay 1 the time arguments are ignored, so 0,0 only fills the
	  			// parameters.
	  			req_rowId=nextAlarmOfDay(day_num,0,0);
	  			
	  			if(req_rowId != 0)
	  		    {
	  		    	next_dayOfAlrm=1;
	  		    }
	  			if(req_rowId==0)
	  			{
	  				wholeDay = 0;
	  				next_dayOfAlrm=0;
	  	  			temp_dayNum = cal.get(Calendar.DAY_OF_WEEK);
	  	  			day_num = cal.get(Calendar.DAY_OF_WEEK); 
	  	  
	  	  			// day_num is raised again at the top of the loop, so the first weekday tried
	  	  			// is two days ahead. Tomorrow was already searched with nextAlarmOfDay above.
	  	  			day_num++;
	  	  			//search the following weekdays for an alarm bound to that day
	  	  			for(int i=0;i<7;i++)
	  	  			{
	  	  				if(req_rowId==0)
	  	  				{
	  	  					day_num++;
	  	  					if(day_num>=8)
	  	  						day_num=1;
	  	  					
	  	  					// Stops when the search wraps back round to tomorrow. Example: on
	  	  					// Tuesday (3) the days tried are Thu, Fri, Sat, Sun, Mon and Tue, and
	  	  					// 4 then stops the loop.
	  	  					if(day_num==temp_dayNum+1)
	  	  						break;
	  	  					
	  	  					// Only alarms bound to that weekday are looked at here. Repeat-all and
	  	  					// one-time alarms were already covered by the tomorrow search.
	  	  					req_rowId=nextAlarmOnWeekday(day_num);
	  	  					if(req_rowId==0)
	  	  						continue;
	  	  					else
	  	  					{
	  	  						int day_num_new = temp_dayNum;
	  	  						int day_num_new_temp = day_num;
	  	  						
	  	  						//number of days from today to the found weekday
	  	  						if(day_num<temp_dayNum)
	  	  						{
	  	  							// This branch handles a found weekday that wrapped past
	  	  							// Saturday. Each case works out to found + 7 - today. Example:
	  	  							// today Tuesday (3) and found Sunday (1) gives 1+3+1 = 5, the
	  	  							// same as 1+7-3.
	  	  							if(day_num_new == 2)
	  	  								next_dayOfAlrm = 6;
	  	  							else
	  	  								if(day_num_new == 3)
	  	  									next_dayOfAlrm = day_num_new_temp+day_num_new+1;
	  	  								else
	  	  									if(day_num_new == 4)
	  	  										next_dayOfAlrm = day_num_new_temp+day_num_new-1;
	  	  									else
	  	  										if(day_num_new == 5)
	  	  											next_dayOfAlrm = day_num_new_temp+day_num_new-3;
	  	  										else
	  	  											if(day_num_new == 6)
	  	  												next_dayOfAlrm = day_num_new_temp+1;
	  	  											else
	  	  												if(day_num_new == 7)
	  	  													next_dayOfAlrm = day_num_new_temp;
	  	  						}
	  	  						else
	  	  							if(day_num>temp_dayNum)
	  	  							{
	  	  								// Same week: Thursday (5) found on Tuesday (3) is 2 days
	  	  								// ahead.
	  	  								next_dayOfAlrm = day_num_new_temp - day_num_new;
	  	  							}
	  	  							else
	  	  								if(day_num==temp_dayNum)
	  	  								{
	  	  									// The found weekday is today's weekday, so the alarm
	  	  									// is the same day next week.
	  	  									next_dayOfAlrm = 7;
	  	  								}
	  	  						break;
	  	  						
	  	  					}
	  	  					
	  	  				}
	  	  				else
	  	  				break;
	  	  			}
	  				
	  			}
	  	  
	  		}
	  		// nextAlarmOfDay reads the field wholeDay, so it is set back to 0 before later calls.
	  		wholeDay=0; 
	    
		// The alarm chosen has a database row id. Row id 0 is used throughout as "none found".
		if(req_rowId!=0)
		{
			mDbAdapter.open();
			myCursor = mDbAdapter.fetchAlarmData(req_rowId);
			startManagingCursor(myCursor);
			myCursor.moveToFirst();
			mDbAdapter.close();
			
			
			// The service receives the alarm's id, ringtone and the song list stored in songTemp2.
			Intent intent1 = new Intent(this, OneTimeAlarmService.class);
		    intent1.putExtra("quickset","false");
		    intent1.putExtra("id",myCursor.getInt(myCursor.getColumnIndexOrThrow("_id")));
			intent1.putExtra("Ringtone",myCursor.getString(myCursor.getColumnIndexOrThrow("ringtone")));
			intent1.putStringArrayListExtra("songArray", songTemp2);
	    
		    // The request code is fixed and FLAG_CANCEL_CURRENT is used, so any earlier pending
		    // intent for this receiver is cancelled and replaced. Only the latest choice stays
		    // scheduled.
		    PendingIntent pI = PendingIntent.getBroadcast(this, 1234567, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
		    
		    
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(System.currentTimeMillis());
	        // Moves the date by the day offset first, then sets the alarm's hour and minute.
	        // Example: Tuesday 21:40 with an offset of 2 and an alarm at 06:30 gives Thursday
	        // 06:30:00. Adding days this way also crosses month and year ends.
	        calendar.add(Calendar.DAY_OF_YEAR,next_dayOfAlrm);
	        
	        calendar.set(Calendar.HOUR_OF_DAY, myCursor.getInt(myCursor.getColumnIndexOrThrow("hour")));
	        calendar.set(Calendar.MINUTE, myCursor.getInt(myCursor.getColumnIndexOrThrow("minute")));
	        calendar.set(Calendar.SECOND, 0);
	        
	        alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
	        
	        // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
	        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pI);
	        
	  		mDbAdapter.open();
			myCursor=mDbAdapter.fetchSettingsData();
			startManagingCursor(myCursor);
			myCursor.moveToFirst();
			mDbAdapter.close();
	  		
			// The "n_icon" setting decides whether an "Alarm Set" notification is shown. It is
			// read from the first settings row.
			String nIcon = myCursor.getString(myCursor.getColumnIndexOrThrow("n_icon"));
			
			if(nIcon.equalsIgnoreCase("yes"))
			{
				mNotificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				
				// The notification's time is the alarm time, not the current time.
				Notification notification=new Notification(R.drawable.alarmclock,"Alarm Set",calendar.getTimeInMillis());
				
				
				Intent notificationIntent=new Intent(this,Alarms.class);
				// Tapping the notification opens this list.
				PendingIntent contentIntent=PendingIntent.getActivity(this, 0, notificationIntent, 0);
				
				notification.setLatestEventInfo(getApplicationContext(),"Alarm notification", "Alarm set!", contentIntent);
				notification.flags|=Notification.FLAG_SHOW_LIGHTS;
				
				mNotificationManager.notify(NOTIFICATION_ID,notification);
				
			}
			
		}
		else if(req_rowId==0)
			{
				Intent intent1 = new Intent(this, OneTimeAlarmService.class);
			    
			    // AlarmManager.cancel matches by intent filter, and extras are not part of that
			    // match. An intent with no extras but the same receiver and request code therefore
			    // removes the pending alarm.
			    PendingIntent pI = PendingIntent.getBroadcast(this, 1234567, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
				
				alarmManager.cancel(pI);
				// The "Alarm Set" notification is removed together with the alarm, so no
				// notification is left for an alarm that is no longer scheduled.
				mNotificationManager.cancel(NOTIFICATION_ID);


			}
		
	   wholeDay=0;
	    
	}// end of setAlarm()

	//row id of the earliest enabled alarm for day_num (after the given time unless wholeDay is 1)
	public int nextAlarmOfDay(int day_num,int curr_hr,int curr_min)
	{
		// The shared lists are cleared because they hold the previous call's candidates.
		hrs.clear();
		mins.clear();
		setAlrmData.clear();
		int flag=0, req_rowId=0;
		mDbAdapter.open();
		myCursor=mDbAdapter.fetchallAlarmData();
		startManagingCursor(myCursor);
		myCursor.moveToFirst();
		mDbAdapter.close();
		
		if(myCursor!=null)
		{
			// flag becomes 10 if any alarm has alarm_func "on". If none does, the method returns 0
			// without building candidates.
			for(int i=0;i<myCursor.getCount();i++)
			{
				if(myCursor.getString(myCursor.getColumnIndexOrThrow("alarm_func")).equalsIgnoreCase("on"))
					flag=10;
				myCursor.moveToNext();
			}
			// Rewinds after the flag scan so the candidate loop starts at the first row.
			myCursor.moveToFirst();
			
			if(flag==10)
			{					
				
				/**find row_id of the alarm with nearest ringtime**/
        		hrs.clear();
    			mins.clear();
    			setAlrmData.clear();
    					
    			myCursor.moveToFirst();
    			String[] days = new String[7];
    			
    			//looping all alarms and finding the hr's and mins into lists
    			for(int i=0;i<myCursor.getCount();i++)
    			{
    				int id=0,hr = 0,mn = 0;
    				String alarmOn=myCursor.getString(myCursor.getColumnIndexOrThrow("alarm_func"));
    				if(alarmOn.equalsIgnoreCase("on"))
    				{
    					id=myCursor.getInt(myCursor.getColumnIndexOrThrow("_id"));
    					hr=myCursor.getInt(myCursor.getColumnIndexOrThrow("hour"));
    					mn=myCursor.getInt(myCursor.getColumnIndexOrThrow("minute"));
    					days[0]=myCursor.getString(myCursor.getColumnIndexOrThrow("sunday"));
    					days[1]=myCursor.getString(myCursor.getColumnIndexOrThrow("monday"));
    					days[2]=myCursor.getString(myCursor.getColumnIndexOrThrow("tuesday"));
    					days[3]=myCursor.getString(myCursor.getColumnIndexOrThrow("wednesday"));
    					days[4]=myCursor.getString(myCursor.getColumnIndexOrThrow("thursday"));
    					days[5]=myCursor.getString(myCursor.getColumnIndexOrThrow("friday"));
    					days[6]=myCursor.getString(myCursor.getColumnIndexOrThrow("saturday"));
    					
    					// An alarm with repeat_all "yes" counts on every weekday.
    					if(myCursor.getString(myCursor.getColumnIndexOrThrow("repeat_all")).equalsIgnoreCase("yes"))
    					{
    						//repeat all is on
    						
    						if(wholeDay==1)
    						{
    							setAlrmData.add(setalrm(id,hr,mn));
	    						hrs.add(hr);
	    						mins.add(mn);
    						}
    						else
    							if(wholeDay==0)
    							{
    								// Compares only hour and minute, so a time equal to the
    								// current minute is left out. 00:00 is left out whenever
    								// wholeDay is 0.
    								if(!(hr==00 && mn==00) && ((hr==curr_hr && mn>curr_min) || hr>curr_hr))
    								{
    									setAlrmData.add(setalrm(id,hr,mn));
	    	    						hrs.add(hr);
	    	    						mins.add(mn);
    								}
    							}
    												
    					}
    					else{
    						
    						// An alarm with every weekday "no" is one-time, so it also counts on
    						// any day checked.
    						if(days[0].equalsIgnoreCase("no") && days[1].equalsIgnoreCase("no") && days[2].equalsIgnoreCase("no") && days[3].equalsIgnoreCase("no") && days[4].equalsIgnoreCase("no")
    								&& days[5].equalsIgnoreCase("no") && days[6].equalsIgnoreCase("no"))
    						{
    							//one time alarm
    							if(wholeDay==1)
        						{    								
        							setAlrmData.add(setalrm(id,hr,mn));
    	    						hrs.add(hr);
    	    						mins.add(mn);
        						}
        						else
        							if(wholeDay==0)
        							{
    									if(!(hr==00 && mn==00) && ((hr==curr_hr && mn>curr_min) || hr>curr_hr))
    									{
    										setAlrmData.add(setalrm(id,hr,mn));
    		    	    						hrs.add(hr);
    		    	    						mins.add(mn);
    									}
    								}
    						}
    						else{
    	    						// Any other alarm counts only when the column for day_num is
    	    						// "yes".
    	    						if(days[day_num-1].equalsIgnoreCase("yes"))
    	    						{
    	    							if(wholeDay==1)
    	    							{
    	    								
    	    								setAlrmData.add(setalrm(id,hr,mn));
    		    	    						hrs.add(hr);
    		    	    						mins.add(mn);
    	    							}
    	    							else
    	    								if(wholeDay==0)
    	    								{
    	    									if(!(hr==00 && mn==00) && ((hr==curr_hr && mn>curr_min) || hr>curr_hr))
    	    			    	    				{
    	    			    							setAlrmData.add(setalrm(id,hr,mn));
    	    			    	    				hrs.add(hr);
    	    			    	    				mins.add(mn);
    	    			    	    				}
    	    								}
    	    								
    	    						}
    						}
    							
    						
    					}
    					
    					
    					
    					
    				}
    				
    				myCursor.moveToNext();									
    			}
    			// The lists are copied into parallel arrays so hour and minute can be sorted
    			// together.
    			int[] hour = new int[hrs.size()]; 
    		    int[] min = new int[hrs.size()]; 
    		    int temp;
    		    
    		    for(int i=0;i<hrs.size();i++){
    				hour[i] =  hrs.get(i);
    				min[i] =  mins.get(i);
    			}
    			
    			// An exchange sort by hour, then by minute. For example (7,30),(6,45),(7,10)
    			// becomes (6,45),(7,10),(7,30), so index 0 holds the earliest time.
    			for(int i=0;i<hour.length;i++){
    				for(int j=i+1;j<hour.length;j++){
    					if(hour[i]==(hour[j])){
    						if(min[i]>min[j]){
    							temp=hour[i];
    							hour[i]=hour[j];
    							hour[j]=temp;
    							
    							temp=min[i];
    							min[i]=min[j];
    							min[j]=temp;
    						}
    					}else{
    						if(hour[i]>hour[j]){
    							temp=hour[i];
    							hour[i]=hour[j];
    							hour[j]=temp;
    							
    							temp=min[i];
    							min[i]=min[j];
    							min[j]=temp;
    						}
    					}
    					
    				}
    			}
    			
    			// The earliest time is mapped back to a row by matching hour and minute. If
    			// several alarms share that time, the last one in cursor order wins. With no
    			// candidates the loop does not run and the result stays 0.
    			if(wholeDay==0)
    			{
    				for(int m=0;m<setAlrmData.size();m++)
    				{
    					int hr_temp = Integer.parseInt(setAlrmData.get(m).get("hour").toString());
    					int min_temp = Integer.parseInt(setAlrmData.get(m).get("minutes").toString());
    					if(hour[0]==hr_temp && min[0] == min_temp)
    					req_rowId=Integer.parseInt(setAlrmData.get(m).get("rowId").toString());
    					
    				}
    			}
    			else
    				if(wholeDay==1)
        			{
    					// Returns 0 when there are no candidates, before hour[0] is read.
    					if(hour.length==0 || (hour[0]<0 || min[0]<0))
                    	{
                        	return 0;
                    	}
    					
    					for(int v=0;v<setAlrmData.size();v++)
    					{
    						int hr_temp = Integer.parseInt(setAlrmData.get(v).get("hour").toString());
        					int min_temp = Integer.parseInt(setAlrmData.get(v).get("minutes").toString());
        					if(hour[0]==hr_temp && min[0] == min_temp)
        					req_rowId=Integer.parseInt(setAlrmData.get(v).get("rowId").toString());
    					}
    					
        			}
			}
		}
		
		return req_rowId;
	}
	
	//row id of the earliest enabled alarm bound to weekday day_num
	public int nextAlarmOnWeekday(int day_num)
	{
		int flag=0, req_rowId=0;
		mDbAdapter.open();
		myCursor=mDbAdapter.fetchallAlarmData();
		startManagingCursor(myCursor);
		myCursor.moveToFirst();
		mDbAdapter.close();
		
		if(myCursor!=null)
		{
			for(int i=0;i<myCursor.getCount();i++)
			{
				if(myCursor.getString(myCursor.getColumnIndexOrThrow("alarm_func")).equalsIgnoreCase("on"))
					flag=10;
				myCursor.moveToNext();
			}
			if(flag==10)
			{
				// Local lists shadow the fields, so this search leaves nextAlarmOfDay's lists
				// untouched.
				List<Map<String, ?>> setAlrmData = new LinkedList<Map<String, ?>>();
				List<Integer> hrs = new ArrayList<Integer>();
				List<Integer> mins = new ArrayList<Integer>();
				setAlrmData.clear();
    			// Rewinds after the flag scan so every row is visited.
    			myCursor.moveToFirst();
    			String[] days = new String[7];
    			
    			for(int i=0;i<myCursor.getCount();i++)
    			{
    				int id=0,hr = 0,mn = 0;
    				String alarmOn=myCursor.getString(myCursor.getColumnIndexOrThrow("alarm_func"));
    				if(alarmOn.equalsIgnoreCase("on"))
    				{
    					id=myCursor.getInt(myCursor.getColumnIndexOrThrow("_id"));
    					hr=myCursor.getInt(myCursor.getColumnIndexOrThrow("hour"));
    					mn=myCursor.getInt(myCursor.getColumnIndexOrThrow("minute"));
    					days[0]=myCursor.getString(myCursor.getColumnIndexOrThrow("sunday"));
    					days[1]=myCursor.getString(myCursor.getColumnIndexOrThrow("monday"));
    					days[2]=myCursor.getString(myCursor.getColumnIndexOrThrow("tuesday"));
    					days[3]=myCursor.getString(myCursor.getColumnIndexOrThrow("wednesday"));
    					days[4]=myCursor.getString(myCursor.getColumnIndexOrThrow("thursday"));
    					days[5]=myCursor.getString(myCursor.getColumnIndexOrThrow("friday"));
    					days[6]=myCursor.getString(myCursor.getColumnIndexOrThrow("saturday"));
    					
    					//only alarms without repeat all that have at least one day chosen
    					if(!myCursor.getString(myCursor.getColumnIndexOrThrow("repeat_all")).equalsIgnoreCase("yes")
    							&& !(days[0].equalsIgnoreCase("no") && days[1].equalsIgnoreCase("no") && days[2].equalsIgnoreCase("no") 
    								&& days[3].equalsIgnoreCase("no") && days[4].equalsIgnoreCase("no")
    								&& days[5].equalsIgnoreCase("no") && days[6].equalsIgnoreCase("no"))
    							&& days[day_num-1].equalsIgnoreCase("yes"))
    					{
    	    							
    	    								setAlrmData.add(setalrm(id,hr,mn));
    		    	    						hrs.add(hr);
    		    	    						mins.add(mn);
    	    							
    					}
    				}
    				
    				myCursor.moveToNext();									
    			}
    			int[] hour = new int[hrs.size()]; 
    		    int[] min = new int[hrs.size()]; 
    		    int temp;
    		    
    		    for(int i=0;i<hrs.size();i++){
    				hour[i] =  hrs.get(i);
    				min[i] =  mins.get(i);
    			}
    			
    			// Same exchange sort as in nextAlarmOfDay: afterwards hour[0] and min[0] hold the
    			// earliest time. Time of day is not filtered here.
    			for(int i=0;i<hour.length;i++){
    				for(int j=i+1;j<hour.length;j++){
    					if(hour[i]==(hour[j])){
    						if(min[i]>min[j]){
    							temp=hour[i];
    							hour[i]=hour[j];
    							hour[j]=temp;
    							
    							temp=min[i];
    							min[i]=min[j];
    							min[j]=temp;
    						}
    					}else{
    						if(hour[i]>hour[j]){
    							temp=hour[i];
    							hour[i]=hour[j];
    							hour[j]=temp;
    							
    							temp=min[i];
    							min[i]=min[j];
    							min[j]=temp;
    						}
    					}
    					
    				}
    			}
    			
    			
    				
    				// With no candidates the result stays 0, which tells setAlarm to try the next
    				// weekday.
    				if(hour.length!=0)
    				{
    					for(int m=0;m<setAlrmData.size();m++)
        				{
        					int hr_temp = Integer.parseInt(setAlrmData.get(m).get("hour").toString());
        					int min_temp = Integer.parseInt(setAlrmData.get(m).get("minutes").toString());
        					if(hour[0]==hr_temp && min[0] == min_temp)
        					req_rowId=Integer.parseInt(setAlrmData.get(m).get("rowId").toString());
        				}
    				}
			}
		}
		
		return req_rowId;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		super.onCreateDialog(id);
		
		// Each dialog is removed after it is dismissed, so the next showDialog with the same id
		// calls this method again.
		if(id == DELETE_DIALOG)
		{
			AlertDialog dialog = new AlertDialog.Builder(Alarms.this)
			.setIcon(android.R.drawable.ic_delete)
			.setTitle(" Are you sure you want to delete this alarm? ")
			.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
					mDbAdapter.open();			        
        	        // Deletes the row whose id was stored in row_Id by the row click in delete
        	        // mode.
        	        mDbAdapter.deleteAlarmData(row_Id);
        	        mDbAdapter.close();
        	        // Rebuilds the list, then calls setAlarm, because the deleted alarm may have
        	        // been the one scheduled.
        	        setList();
        	        
        	        setAlarm();
        	        mDbAdapter.open();
        			myCursor=mDbAdapter.fetchallAlarmData();
        			startManagingCursor(myCursor);
        			myCursor.moveToFirst();
        			mDbAdapter.close();
        			
        			for(int i=0;i<myCursor.getCount();i++)
        			{
        				myCursor.moveToNext();
        			}
        			
        			dialog.dismiss();
					// removeDialog drops the cached instance; without it, showDialog would reuse
					// this dialog.
					removeDialog(DELETE_DIALOG);
				}
			})
			.setNegativeButton(" CANCEL ", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					removeDialog(DELETE_DIALOG);
				}
			})
			.create();
			
			return dialog;
		}
		else if(id == ALARM_ON)
		{
			AlertDialog dialog = new AlertDialog.Builder(Alarms.this)
			.setIcon(android.R.drawable.ic_lock_idle_alarm)
			.setTitle(" Are you sure you want to on all alarms? ")
			.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
					// Every row is switched on, one update call per row. The list and the schedule
					// are then rebuilt once the loop ends.
					mDbAdapter.open();
        			myCursor=mDbAdapter.fetchallAlarmData();
        			startManagingCursor(myCursor);
        			myCursor.moveToFirst();
        			mDbAdapter.close();
        	        
					for(int i=0;i<myCursor.getCount();i++)
        			{

        				int rowId = myCursor.getInt(myCursor.getColumnIndexOrThrow("_id"));
        				
        				mDbAdapter.open();
    		        	mDbAdapter.updatealarmFuncStatus(rowId,"on","on");
    		        	mDbAdapter.close();

        				myCursor.moveToNext();
        			}
					
					setList();
        	        setAlarm();
					
        	        dialog.dismiss();
					removeDialog(ALARM_ON);
				}
			})
			.setNegativeButton(" CANCEL ", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					removeDialog(ALARM_ON);
				}
			})
			.create();
			
			return dialog;
		}
		else if(id == ALARM_OFF)
		{
			AlertDialog dialog = new AlertDialog.Builder(Alarms.this)
			.setIcon(android.R.drawable.ic_lock_idle_alarm)
			.setTitle(" Are you sure you want to off all alarms? ")
			.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					
					// Every row is switched off. setAlarm then finds no enabled alarm and cancels
					// both the pending alarm and its notification.
					mDbAdapter.open();
        			myCursor=mDbAdapter.fetchallAlarmData();
        			startManagingCursor(myCursor);
        			myCursor.moveToFirst();
        			mDbAdapter.close();
        	        
					for(int i=0;i<myCursor.getCount();i++)
        			{

        				int rowId = myCursor.getInt(myCursor.getColumnIndexOrThrow("_id"));
        				
        				mDbAdapter.open();
    		        	mDbAdapter.updatealarmFuncStatus(rowId,"off","off");
    		        	mDbAdapter.close();

        				myCursor.moveToNext();
        			}
					
					setList();
        	        setAlarm();
					
        	        dialog.dismiss();
					removeDialog(ALARM_OFF);
				}
			})
			.setNegativeButton(" CANCEL ", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					removeDialog(ALARM_OFF);
				}
			})
			.create();
			
			return dialog;			
		}
		else
			return null;
	}
	
	
	
	/**
	 * Song list carried into the alarm intent. It is set from AddEditAlarm's result or from the
	 * intent that starts this screen, and it is read by setAlarm.
	 */
	ArrayList<String> songTemp2 = new ArrayList<String>();
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// data must be non-null and carry a "button" extra; otherwise a NullPointerException is
		// thrown at the check below. songArray is stored even when the user backed out.
		songTemp2 = data.getStringArrayListExtra("songArray");
		String back = data.getStringExtra("button");
		
		if(requestCode==ADD_ALARM)
		{
			// "back" means nothing was saved, so the list and the schedule stay as they are. Any
			// other value rebuilds the list and recomputes the next alarm.
			if(!back.equalsIgnoreCase("back"))
			{
				setList();
				setAlarm();
			}
		}
		
		
		
	}
	
	
}
