/*
 * Stores an alarm app's data in one SQLite database. The database holds a multi-row alarm table
 * and four single-row tables for location and temperature, user settings, four world clocks and
 * the current skin. The public string constants give the column names that every method puts into
 * ContentValues and projections, and each must match the name written in the create statements of
 * the nested helper. A caller builds the adapter with a Context, calls open() before any other
 * method so the helper creates or upgrades the file and hands back a writable handle, and later
 * calls close(). Update methods return whether at least one row changed, and fetch methods return
 * cursors whose column order follows their projection arrays.
 */
package com.lorrenex.IngeniousAlarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Class AlarmDbAdapter holds the database tables and their add, update, fetch and delete operations
 */
public class AlarmDbAdapter {

    /**
     * Primary key column of all five tables; every method on a single-row table addresses that row
     * with the value 1 in this column.
     */
    public static final String ALARM_ROWID = "_id";
    public static final String HOUR = "hour";
    public static final String MINUTE = "minute";
    public static final String RINGTONE = "ringtone";
    public static final String SONG = "song";
    public static final String SUNDAY = "sunday";
    public static final String MONDAY = "monday";
    public static final String TUESDAY = "tuesday";
    public static final String WEDNESDAY = "wednesday";
    public static final String THURSDAY = "thursday";
    public static final String FRIDAY = "friday";
    public static final String SATURDAY = "saturday";
    public static final String REPEAT_ALL = "repeat_all";
    public static final String SNOOZE = "snooze";
    /**
     * The Java name and the column name differ here ("s_time"), as with NO_OF_SNZ ("s_no"), so
     * trace a column by its string value rather than by the constant's name.
     */
    public static final String SNZ_TIME = "s_time";
    public static final String NO_OF_SNZ = "s_no";
    public static final String SNZ_NUM = "snz_num";
    public static final String ALM_FNC = "alarm_func";
    public static final String ALARMSTATUS = "alarmStatus";
    public static final String VIBRATE = "vibrate";
    public static final String VOLUME = "volume";
    public static final String FADE_TIME = "fade_time";
    public static final String VOICE_TIME = "voice_time";
    /**
     * The string matches the column as it is spelled in the create statement; changing either side
     * alone makes inserts and queries name a column that does not exist, and the SQL call fails.
     */
    public static final String VOICE_WEATHER = "voice_weathr";
    public static final String VOICE_MSGS = "voice_msgs";
    public static final String VOICE_CALLS = "voice_calls";
    /**
     * "name" is a column of both addEditAlarm and settings, so this one constant serves both
     * tables.
     */
    public static final String P_NAME = "name";
    public static final String PUZZ_TYPE = "puzz_type";
    public static final String DIFF_LEVEL = "diff_level";
    public static final String EXIT_GAME = "exit_game";
    public static final String QUESLIMIT = "queslimit";
    public static final String SHAKE = "shake";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String PLACE = "place";
    /**
     * Holds the same spelling as the latilongiTable create statement and the seed insert; keep all
     * three in step.
     */
    public static final String TEMPERATURE = "tempearture";
    public static final String SKIN="skin";
    public static final String T_FORMAT="t_format";
    public static final String N_ICON="n_icon";
    public static final String TEMPERATURE_FORMAT="temperature_format";
    public static final String BRIGHTNESS="brightness";
    /**
     * Written only by updateQuickSet and read back by fetchSettingsData; update_settings does not
     * include it.
     */
    public static final String QUICK_SET="quickset";
    public static final String VOI_NOTIFY="voi_notify";

    /**
     * Each of the four clock slots uses one place column and one latitude/longitude pair in the
     * single worldclock row, and each slot has its own setter.
     */
    public static final String CLOCK1="clock1";
    public static final String LAT1="lati1";
    public static final String LONG1="longi1";

    public static final String CLOCK2="clock2";
    public static final String LAT2="lati2";
    public static final String LONG2="longi2";

    public static final String CLOCK3="clock3";
    public static final String LAT3="lati3";
    public static final String LONG3="longi3";

    public static final String CLOCK4="clock4";
    public static final String LAT4="lati4";
    public static final String LONG4="longi4";

    /**
     * Columns of the newSkin table, all text; the seeded row holds 'noValue' in each until
     * updateSkinData writes real values.
     */
    public static final String ZIP_PATH="zip_path";
    public static final String SKIN_NAME="skin_name";
    public static final String TYPE="type";
    public static final String BACKGROUND="background";
    public static final String TOP_FONT="top_font";
    public static final String TOP_COLOR="top_color";
    public static final String TOP_BG="top_bg";
    public static final String MID_BG="mid_bg";
    public static final String MID_FONT="mid_font";
    public static final String MID_COLOR="mid_color";
    public static final String DIAL="dial";
    public static final String CLOCK_HANDS="clock_hands";
    public static final String BOTTOM_BG="bottom_bg";
    public static final String BOTTOM_FONT="bottom_font";
    public static final String BOTTOM_COLOR="bottom_color";
    public static final String TAB1="tab1";
    public static final String TAB2="tab2";
    public static final String TAB3="tab3";
    /**
     * File name given to SQLiteOpenHelper; the database is kept under this name in the app's
     * database directory.
     */
    private static final String DATABASE_NAME = "alarmDatabase";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it makes the
     * next getWritableDatabase call run onUpgrade, which drops and recreates every table.
     */
    private static final int DATABASE_VERSION = 54;
    /**
     * Kept only so open() can build the helper.
     */
    private final Context mCtx;
    /**
     * Both stay null until open() runs, so any data method called before it throws
     * NullPointerException.
     */
    private DatabaseHelper mAlarmDbHelper;
    private SQLiteDatabase mAlarmDb;
    public AlarmDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }
    /**
     * getWritableDatabase creates the file and runs onCreate on first use, or runs onUpgrade when
     * the stored version is lower; failures there surface as SQLException. Returning this lets
     * callers write new AlarmDbAdapter(ctx).open().
     */
    public AlarmDbAdapter open() throws SQLException {
        // Each call builds a fresh helper and replaces the stored handle.
        mAlarmDbHelper = new DatabaseHelper(mCtx);
        mAlarmDb = mAlarmDbHelper.getWritableDatabase();
        return this;
    }
    /**
     * Closing the helper closes the database it opened, while mAlarmDb still points at it, so
     * open() must run again before further calls; calling close() before open() throws
     * NullPointerException.
     */
    public void close() {
        mAlarmDbHelper.close();
    }

    /**
     * Adds the alarm in the database,
     * selects on what days the alarm should be enabled,
     * enable or disable snoozing,
     * alarm volume, vibration and fade time,
     * voice announcements and the puzzle game with its type, difficulty and question limit
     */
    public long addalarm(String p_name,int hr, int min, String rtone, String song,String sun,String mon,String tues,String wed,String thur,String fri,String sat,String repeat_all,
                         String snz,int snz_time,int no_of_snz,int snz_num,String alm_status, String func, int volume, String vibr,  int fade_time,
                         String voice_time,String voice_weather, String voice_msgs, String voice_calls, String puzz_type, String diff_level, String exit_game, String shakeField, int quesLimit) {
        // Each argument goes under its column with no checks; ints land in integer columns, and
        // the day, snooze, voice and puzzle flags are stored as whatever strings the caller
        // passes. _id is left out so SQLite assigns the next autoincrement id.
        ContentValues initialValues = new ContentValues();
        initialValues.put(P_NAME, p_name);
        initialValues.put(HOUR, hr);
        initialValues.put(MINUTE, min);
        initialValues.put(RINGTONE, rtone);
        initialValues.put(SONG, song);
        initialValues.put(SUNDAY, sun);
        initialValues.put(MONDAY, mon);
        initialValues.put(TUESDAY, tues);
        initialValues.put(WEDNESDAY, wed);
        initialValues.put(THURSDAY, thur);
        initialValues.put(FRIDAY, fri);
        initialValues.put(SATURDAY, sat);
        initialValues.put(REPEAT_ALL, repeat_all);
        initialValues.put(SNOOZE, snz);
        initialValues.put(SNZ_TIME,snz_time);
        initialValues.put(NO_OF_SNZ, no_of_snz);
        initialValues.put(SNZ_NUM, snz_num);
        initialValues.put(ALM_FNC,func);
        initialValues.put(ALARMSTATUS, alm_status);
        initialValues.put(VOLUME, volume);
        initialValues.put(VIBRATE, vibr);
        initialValues.put(FADE_TIME, fade_time);
        initialValues.put(VOICE_TIME, voice_time);
        initialValues.put(VOICE_WEATHER, voice_weather);
        initialValues.put(VOICE_MSGS, voice_msgs);
        initialValues.put(VOICE_CALLS, voice_calls);
        initialValues.put(PUZZ_TYPE, puzz_type);
        initialValues.put(DIFF_LEVEL, diff_level);
        initialValues.put(EXIT_GAME, exit_game);
        initialValues.put(QUESLIMIT, quesLimit);
        initialValues.put(SHAKE, shakeField);
        // insert returns the new row's _id, or -1 if the insert failed; callers keep this id to
        // update, fetch or delete the alarm later.
        return mAlarmDb.insert("addEditAlarm", null, initialValues);
    }

    /**
     * Updates the alarm in the database, if previous values are wrong or if there is any requirement of alteration.
     * This will house same functional procedures as it's adding
     *
     */
    public boolean updatealarm(String p_name, int row_id, int hr, int min, String rtone, String song, String sun, String mon, String tues, String wed,
                               String thur, String fri, String sat,String repeat_all, String snz,int snz_time,
                               int no_of_snz, int snz_num, String alm_sts,String func, int volume, String vibr, int fade_time,
                               String voice_time,String voice_weather, String voice_msgs, String voice_calls, String puzz_type, String diff_level, String exit_game, String shake, int quesLimit) {
        // Writes the same columns as addalarm and replaces every stored value of the row, so the
        // caller must pass current values for fields it does not mean to change.
        ContentValues initialValues = new ContentValues();
        initialValues.put(P_NAME, p_name);
        initialValues.put(HOUR, hr);
        initialValues.put(MINUTE, min);
        initialValues.put(RINGTONE, rtone);
        initialValues.put(SONG, song);
        initialValues.put(SUNDAY, sun);
        initialValues.put(MONDAY, mon);
        initialValues.put(TUESDAY, tues);
        initialValues.put(WEDNESDAY, wed);
        initialValues.put(THURSDAY, thur);
        initialValues.put(FRIDAY, fri);
        initialValues.put(SATURDAY, sat);
        initialValues.put(REPEAT_ALL, repeat_all);
        initialValues.put(SNOOZE, snz);
        initialValues.put(SNZ_TIME, snz_time);
        initialValues.put(NO_OF_SNZ, no_of_snz);
        initialValues.put(SNZ_NUM, snz_num);
        initialValues.put(ALM_FNC, func);
        initialValues.put(ALARMSTATUS, alm_sts);
        initialValues.put(VOLUME, volume);
        initialValues.put(VIBRATE, vibr);
        initialValues.put(FADE_TIME, fade_time);
        initialValues.put(VOICE_TIME, voice_time);
        initialValues.put(VOICE_WEATHER, voice_weather);
        initialValues.put(VOICE_MSGS, voice_msgs);
        initialValues.put(VOICE_CALLS, voice_calls);
        initialValues.put(PUZZ_TYPE, puzz_type);
        initialValues.put(DIFF_LEVEL, diff_level);
        initialValues.put(EXIT_GAME, exit_game);
        initialValues.put(QUESLIMIT, quesLimit);
        initialValues.put(SHAKE, shake);
        // The where clause is built by concatenating the int, so row_id 7 gives "_id=7". update
        // returns the number of rows matched, so false means no alarm has that id.
        return mAlarmDb.update("addEditAlarm", initialValues, "_id=" + row_id, null) >0;

    }

    /**
     * Updates the snooze number value of the alarm matching the row id
     */
    public boolean updateSnz_Num(int row_id,int snz_num1) {
        // Touches only snz_num and leaves the rest of the row as it is, so the count can change
        // without resending the whole alarm.
        ContentValues initialValues = new ContentValues();
        initialValues.put(SNZ_NUM, snz_num1);
        return mAlarmDb.update("addEditAlarm", initialValues, "_id=" + row_id, null) >0;
    }

    /**
     * Updates the status and function of the alarm matching the row id
     */
    public boolean updatealarmFuncStatus(int row_id, String alm_sts,String func) {
        // Changes only the status and function columns, e.g. to switch one alarm on or off without
        // rewriting its other settings.
        ContentValues initialValues = new ContentValues();
        initialValues.put(ALARMSTATUS, alm_sts);
        initialValues.put(ALM_FNC, func);
        return mAlarmDb.update("addEditAlarm", initialValues, "_id=" + row_id, null) >0;
    }

    /**
     * fetchAlarmData method retrieves all the values of the alarm matching the row id
     * and returns cursor containing the values
     */
    public Cursor fetchAlarmData(int aid) throws SQLException {
        // A distinct query on the primary key, so at most one row comes back. The projection fixes
        // column indexes: _id is 0, name 1, hour 2, minute 3. alarmStatus comes before alarm_func
        // here, the reverse of the order addalarm puts them, so read by getColumnIndex or keep
        // callers in step with this array.
        Cursor mCursor =
                mAlarmDb.query(true, "addEditAlarm", new String[] { ALARM_ROWID, P_NAME, HOUR, MINUTE, RINGTONE,
                                SONG, SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, REPEAT_ALL, SNOOZE,SNZ_TIME,NO_OF_SNZ,SNZ_NUM, ALARMSTATUS, ALM_FNC, VOLUME,
                                VIBRATE, FADE_TIME, VOICE_TIME,VOICE_WEATHER,VOICE_MSGS,VOICE_CALLS,PUZZ_TYPE,DIFF_LEVEL, EXIT_GAME, SHAKE, QUESLIMIT}, ALARM_ROWID
                                + "=" + aid, null, null, null, null, null);
        if (mCursor != null) {
            // moveToFirst places the cursor on the matched row so callers can read it at once.
            // When no alarm has the id, the cursor is empty, moveToFirst returns false, and reads
            // throw, so callers should check getCount() first.
            mCursor.moveToFirst();
        }
        // The caller owns the returned cursor and must close it.
        return mCursor;

    }

    /**
     * fetchallAlarmData method queries the data of all alarms and returns the cursor
     */
    public Cursor fetchallAlarmData() throws SQLException {

        // With no selection, every alarm row is returned in SQLite's default order with the same
        // projection as fetchAlarmData. The cursor is left before the first row, so callers step
        // through it with moveToNext.
        Cursor mCursor =
                mAlarmDb.query("addEditAlarm", new String[] { ALARM_ROWID, P_NAME, HOUR, MINUTE, RINGTONE,
                                SONG, SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, REPEAT_ALL, SNOOZE,SNZ_TIME,NO_OF_SNZ,SNZ_NUM, ALARMSTATUS, ALM_FNC, VOLUME,
                                VIBRATE, FADE_TIME, VOICE_TIME,VOICE_WEATHER,VOICE_MSGS,VOICE_CALLS,PUZZ_TYPE,DIFF_LEVEL, EXIT_GAME, SHAKE, QUESLIMIT}, null,
                        null, null, null, null);

        // An empty table gives a cursor with count 0, not null.
        return mCursor;
    }

    /**
     * deletes the data from the database with the help of row_id
     */
    public boolean deleteAlarmData(long aid) {
        // Takes a long, the same type insert returns; true only when a row was actually removed.
        return mAlarmDb.delete("addEditAlarm", ALARM_ROWID + "=" + aid, null) > 0;
    }

    /**
     * updateLatLong method updates the latitude, longitude and place in the row with id 1
     */

    public boolean updateLatLong(Double latitude, Double longitude, String place) {
        // Writes into the single seeded row of latilongiTable and leaves the temperature column
        // unchanged.
        ContentValues initialValues = new ContentValues();
        initialValues.put(LATITUDE, latitude);
        initialValues.put(LONGITUDE, longitude);
        initialValues.put(PLACE, place);
        // "_id=1" relies on onCreate having inserted one row into an empty autoincrement table,
        // which gives it id 1; if that row were missing, nothing is stored and false is returned.
        return mAlarmDb.update("latilongiTable", initialValues, "_id=1" , null) > 0;
    }

    /**
     * updateTemperature method updates the temperature in the row with id 1
     */

    public boolean updateTemperature(String temperature) {
        // Only the text temperature column changes; the caller's formatting is stored as is,
        // replacing the seeded 'unavailable'.
        ContentValues initialValues = new ContentValues();
        initialValues.put(TEMPERATURE, temperature);
        return mAlarmDb.update("latilongiTable", initialValues, "_id=1" , null) >0;
    }

    /**
     * fetchLatLongiData method retrieves the Lat, Long, place and temperature from the table
     */

    public Cursor fetchLatiLongiData() throws SQLException {

        // Index order is _id 0, latitude 1, longitude 2, place 3, temperature 4.
        Cursor mCursor =
                mAlarmDb.query(true, "latilongiTable", new String[] { ALARM_ROWID, LATITUDE, LONGITUDE, PLACE,
                                TEMPERATURE}, ALARM_ROWID + "=1", null, null, null, null,
                        null);
        if (mCursor != null) {
            // Same positioning as fetchAlarmData: the cursor sits on row 1 when it exists.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * updates the settings of the user: name, skin, time format, icon, temperature format, brightness level and voice notification
     */

    public boolean update_settings(String p_name, String skin,String t_format, String n_icon, String temp_format, int brightness, String voi_notify) {
        // Rewrites every settings column except quickset, so saving the settings screen never
        // resets the quick-set value.
        ContentValues initialValues = new ContentValues();
        initialValues.put(P_NAME,p_name);
        initialValues.put(SKIN,skin);
        initialValues.put(T_FORMAT,t_format);
        initialValues.put(N_ICON,n_icon);
        initialValues.put(TEMPERATURE_FORMAT,temp_format);
        initialValues.put(BRIGHTNESS,brightness);
        initialValues.put(VOI_NOTIFY,voi_notify);
        return mAlarmDb.update("settings", initialValues, "_id=1" , null) >0;
    }

    /**
     * fetchSettingsData gets the values of the settings with the help of the row id and retrieves the same
     */

    public Cursor fetchSettingsData() throws SQLException {
        // Index order is _id, name, skin, t_format, n_icon, temperature_format, brightness,
        // voi_notify, quickset; brightness is an integer column, read with getInt.
        Cursor mCursor =
                mAlarmDb.query(true, "settings", new String[] { ALARM_ROWID,P_NAME,SKIN,T_FORMAT,N_ICON,TEMPERATURE_FORMAT,BRIGHTNESS,VOI_NOTIFY,QUICK_SET}, ALARM_ROWID + "=1", null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * updates the quick set value in the settings.
     */
    public boolean updateQuickSet(String quick) {
        // Writes only quickset in the one settings row and leaves the fields set by
        // update_settings untouched.
        ContentValues initialValues = new ContentValues();
        initialValues.put(QUICK_SET,quick);
        return mAlarmDb.update("settings", initialValues, "_id=1", null) >0;
    }

    /**
     * updateClock1 updates the first clock place and latitude and longitude of row matching to 1
     */
    public boolean updateClock1(String place1, Double lat, Double longi) {
        // Each clock setter changes only its own three columns in the one worldclock row, so
        // updating one slot never alters the other three.
        ContentValues initialValues = new ContentValues();
        initialValues.put(CLOCK1,place1);
        initialValues.put(LAT1,lat);
        initialValues.put(LONG1,longi);
        return mAlarmDb.update("worldclock", initialValues, "_id=1" , null) >0;
    }

    /**
     * updateClock2 updates the second clock place and latitude and longitude of row matching to 1
     */
    public boolean updateClock2(String place2, Double lat, Double longi) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(CLOCK2,place2);
        initialValues.put(LAT2,lat);
        initialValues.put(LONG2,longi);
        return mAlarmDb.update("worldclock", initialValues, "_id=1" , null) >0;
    }

    /**
     * updateClock3 updates the third clock place and latitude and longitude of row matching to 1
     */
    public boolean updateClock3(String place3, Double lat, Double longi) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(CLOCK3,place3);
        initialValues.put(LAT3,lat);
        initialValues.put(LONG3,longi);
        return mAlarmDb.update("worldclock", initialValues, "_id=1" , null) >0;
    }
    /**
     * updateClock4 updates the fourth clock place and latitude and longitude of row matching to 1
     */
    public boolean updateClock4(String place4, Double lat, Double longi) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(CLOCK4,place4);
        initialValues.put(LAT4,lat);
        initialValues.put(LONG4,longi);
        return mAlarmDb.update("worldclock", initialValues, "_id=1" , null) >0;
    }

    /**
     * fetchClockData gets all the values and returns the cursor of the clock place and latitude and longitude matching to row id of 1
     */

    public Cursor fetchClockData() throws SQLException {
        // After _id, slot n has its place at index 3n-2, latitude at 3n-1 and longitude at 3n;
        // slot 3, for example, reads clock3, lati3 and longi3 at indexes 7, 8 and 9.
        Cursor mCursor =
                mAlarmDb.query(true, "worldclock", new String[] { ALARM_ROWID,CLOCK1,LAT1,LONG1,CLOCK2,LAT2,LONG2,CLOCK3,LAT3,LONG3,CLOCK4,LAT4,LONG4}, ALARM_ROWID + "=1", null, null, null, null, null);
        if (mCursor != null) {
            // Positions on the single row as the other fetches do.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * updateSkinData updates the skin values matching to the row id 1 in the database
     */
    public boolean updateSkinData(String zip_path, String skin_name,String type, String background, String top_bg, String top_font, String top_color, String mid_bg,
                                  String mid_font,String mid_color,String dial,String clock_hands,String bottom_bg,String bottom_font,String bottom_color,String tab1,String tab2,String tab3) {
        // Replaces all eighteen skin columns at once; passing 'noValue' for every field brings the
        // row back to its seeded state.
        ContentValues initialValues = new ContentValues();
        initialValues.put(ZIP_PATH,zip_path);
        initialValues.put(SKIN_NAME,skin_name);
        initialValues.put(TYPE,type);
        initialValues.put(BACKGROUND,background);
        initialValues.put(TOP_BG,top_bg);
        initialValues.put(TOP_FONT,top_font);
        initialValues.put(TOP_COLOR,top_color);
        initialValues.put(MID_BG,mid_bg);
        initialValues.put(MID_FONT,mid_font);
        initialValues.put(MID_COLOR,mid_color);
        initialValues.put(DIAL,dial);
        initialValues.put(CLOCK_HANDS,clock_hands);
        initialValues.put(BOTTOM_BG,bottom_bg);
        initialValues.put(BOTTOM_FONT,bottom_font);
        initialValues.put(BOTTOM_COLOR,bottom_color);
        initialValues.put(TAB1,tab1);
        initialValues.put(TAB2,tab2);
        initialValues.put(TAB3,tab3);
        return mAlarmDb.update("newSkin", initialValues, "_id=1" , null) >0;
    }

    /**
     * fetchSkinData gets the following skin values matching to a row_id =1 and returns the cursor
     */

    public Cursor fetchSkinData() throws SQLException {
        // Unlike the other fetches, this projection leaves out _id, so zip_path is index 0 and
        // tab3 is index 17. top_bg comes before top_font here, as in the table, even though the
        // constants declare TOP_FONT first.
        Cursor mCursor =
                mAlarmDb.query(true, "newSkin", new String[] { ZIP_PATH, SKIN_NAME, TYPE, BACKGROUND, TOP_BG, TOP_FONT, TOP_COLOR, MID_BG, MID_FONT, MID_COLOR, DIAL,CLOCK_HANDS,BOTTOM_BG,BOTTOM_FONT,BOTTOM_COLOR,TAB1,TAB2,TAB3}, ALARM_ROWID + "=1", null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }


    /**
     * create the database
     * with all the above settings of skin, settings, location and other alarm settings included
     */

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Passes the fixed file name and version with no cursor factory, so default cursors are
         * used.
         */
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs when the file does not exist yet, and again after each onUpgrade. It creates the
         * five tables, then seeds one row into each of the four single-row tables, which is what
         * gives those rows _id 1. The alarm table starts empty.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column order in a create statement does not matter to ContentValues, only the names
            // do. The seed rows set skin 'Default1', time format '12Hrs', temperature format 'C',
            // voice notify 'dismiss' and quickset 'no', and the four world clocks start on United
            // Kingdom, United States, Japan and France.
            db.execSQL("create table addEditAlarm (_id integer primary key autoincrement,name text,"
                    + "hour integer,minute integer,ringtone text,song text,sunday text,monday text,tuesday text,wednesday text,thursday text,friday text,"
                    + "saturday text,repeat_all text,snooze text,s_time integer,s_no integer,snz_num integer,alarmStatus text,alarm_func text,volume integer,"
                    + "vibrate text,fade_time integer,voice_time text,voice_weathr text,voice_msgs text,voice_calls text,puzz_type text,diff_level text,exit_game text,queslimit integer,shake text)");

            //latilongiTable
            db.execSQL("create table latilongiTable (_id integer primary key autoincrement,latitude double,longitude double,place text,tempearture text)");

            //settings
            db.execSQL("create table settings (_id integer primary key autoincrement,name text,skin text,t_format text,"
                    + "n_icon text,temperature_format text,brightness integer,voi_notify text,quickset text)");

            //worldclock
            db.execSQL("create table worldclock (_id integer primary key autoincrement,clock1 text,lati1 double,longi1 double,"
                    + "clock2 text,lati2 double,longi2 double,clock3 text,lati3 double,longi3 double,clock4 text,lati4 double,longi4 double)");

            //newSkin
            db.execSQL("create table newSkin (_id integer primary key autoincrement, zip_path text, skin_name text, type text,"
                    + " background text, top_bg text, top_font text, top_color text, mid_bg text, mid_font text, mid_color text, dial text," +
                    " clock_hands text, bottom_bg text, bottom_font text, bottom_color text, tab1 text, tab2 text, tab3 text)");

            //latilongiTable
            db.execSQL("Insert Into latilongiTable (latitude, longitude, place, tempearture) "
                    + "Values (20.593684, 78.96288, 'India','unavailable')");

            //Settings Data
            db.execSQL("Insert Into settings (name, skin, t_format, n_icon, temperature_format, brightness, voi_notify, quickset) "
                    + "Values (' ','Default1','12Hrs','yes','C',255,'dismiss','no')");

            //worldclock Settings Data
            db.execSQL("Insert Into worldclock (clock1, lati1, longi1, clock2, lati2, longi2, clock3, lati3, longi3, clock4, lati4, longi4) "
                    + "Values ('United Kingdom',55.378051,-3.435973, 'United States',37.09024,-95.712891, 'Japan',36.204824,138.252924, "
                    + "'France',46.227638,2.213749)");

            //default skin data
            db.execSQL("Insert Into newSkin (zip_path, skin_name, type, background, top_bg, top_font, top_color, mid_bg, mid_font, mid_color, dial,"
                    + " clock_hands, bottom_bg, bottom_font, bottom_color, tab1, tab2, tab3)"
                    + " Values ('noValue','noValue','noValue','noValue','noValue','noValue','noValue','noValue','noValue','noValue','noValue'," +
                    "'noValue','noValue','noValue','noValue','noValue','noValue','noValue')");
        }

        /**
         * oldVersion and newVersion are ignored. Every upgrade drops all five tables and rebuilds
         * them through onCreate, so stored alarms, settings, clocks and skin are lost and the
         * seeded defaults return.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // IF EXISTS lets each drop succeed even when an older file never had that table.
            db.execSQL("DROP TABLE IF EXISTS latilongiTable");
            db.execSQL("DROP TABLE IF EXISTS addEditAlarm");
            db.execSQL("DROP TABLE IF EXISTS settings");
            db.execSQL("DROP TABLE IF EXISTS worldclock");
            db.execSQL("DROP TABLE IF EXISTS newSkin");
            // Rebuilding through onCreate gives an upgraded install the same tables and seed rows
            // as a fresh one.
            onCreate(db);
        }



    }

}
