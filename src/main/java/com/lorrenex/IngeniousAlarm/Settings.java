/*
 * Edits the user's settings (name, notification icon, skin, time format, temperature unit,
 * voice-notification action, screen brightness) and writes them to the database through
 * AlarmDbAdapter. onCreate reads the settings row and the skin row, fills the views and the
 * pending fields, and wires each row to a choice dialog built in onCreateDialog. Those dialogs
 * change only the pending fields, and Save writes them in one update_settings call. When
 * "Download" is chosen, OtherSkin returns a path in onActivityResult. On Save, a worker thread
 * clears the skinData folder, downloads the skin and posts to the handler, which reads the shared
 * flag to choose what to save on the UI thread.
 */
package com.lorrenex.IngeniousAlarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class Settings extends Activity {

	/**
	 * Reassigned by each fetch; the value last read from is whichever query ran most recently.
	 */
	Cursor myCursor;
	AlarmDbAdapter mDbAdapter;

	/**
	 * Window attributes reused to push the brightness level to the window.
	 */
	WindowManager.LayoutParams lp;
	Button save, cancel;
	EditText name;
	TextView skin_val, temp_val, time_val, v_notify;
	SeekBar bright;
	CheckBox n_icon;
	RelativeLayout ch_skin, t_format, temperature, vo_notify;
	/**
	 * Pending choices: they change as dialogs are used and reach the database only when Save runs
	 * or the download handler saves.
	 */
	String p_name = "", temp_skin = "Default1", temp_time = "12hrs",
			temp_format = "C", notiIcon = "yes", playVNotify = "";

	/**
	 * The order of each array fixes the index the matching dialog reports, and that index is what
	 * tm_d, vo_d and temp_d store.
	 */
	String[] time = { "12Hrs", "24Hrs" }, skins, voiceNotifyOptions = { "dismiss",
			"snooze" }, tempFormat = { "Celsius", "Fahrenheit" };

	/**
	 * flag is written by the download thread and read by the handler. The *_d fields hold the
	 * preselected item of each choice dialog.
	 */
	int flag = 0, brightLevel = 255, sk_d = 10, tm_d = 10, temp_d = 0,
			vo_d = 10;
	Thread skinThread;
	ProgressDialog dialog;
	/**
	 * Dialog ids passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	static final int SKIN_ID = 0, TIME_ID = 1, TEMP_ID = 2, VOICE_ID = 11,
			DIALOG_LOADING = 7;
	/**
	 * Request code that ties the OtherSkin result to this activity.
	 */
	static final int SUB_ACT_OTHERSKIN = 4;

	// Parsed data of the downloaded skin
	Map<String, String> userSkinData = new HashMap<String, String>();

	/**
	 * Skin source path returned by OtherSkin in onActivityResult and read by downloadSkin on the
	 * worker thread.
	 */
	String path = "noPath";

	/**
	 * Built with the activity, so its messages are handled on the UI thread, where dialogs and
	 * finish() may be called.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The download work has already posted this message, so the worker has nothing left to
			// do. The loading dialog is dismissed before either branch saves.
			skinThread.interrupt();
			dismissDialog(DIALOG_LOADING);

			// flag 10 means the download loop finished and msg.obj is the 18-entry array. flag 1
			// means the outer catch ran and msg.obj is only a String, so the cast is made only in
			// this branch.
			if (flag == 10) {
				String[] data = (String[]) msg.obj;
				if (n_icon.isChecked()) {
					notiIcon = "yes";
				} else {
					notiIcon = "no";
				}
				p_name = name.getText().toString();
				// The settings row stores the downloaded skin's name, which onCreate later fails
				// to match as Default1 or Default2 and so loads from the skin row.
				temp_skin = data[1];
				mDbAdapter.open();
				mDbAdapter.update_settings(p_name, temp_skin, temp_time,
						notiIcon, temp_format, brightLevel, playVNotify);

				// Saves every entry of the array in order. Entries that were skipped or failed
				// hold "noValue" instead of a file name.
				mDbAdapter.updateSkinData(data[0], data[1], data[2], data[3],
						data[4], data[5], data[6], data[7], data[8], data[9],
						data[10], data[11], data[12], data[13], data[14],
						data[15], data[16], data[17]);
				mDbAdapter.close();
				finish();
			} else if (flag == 1) {

				if (n_icon.isChecked()) {
					notiIcon = "yes";
				} else {
					notiIcon = "no";
				}
				p_name = name.getText().toString();
				mDbAdapter.open();
				mDbAdapter.update_settings(p_name, "Default2", "12Hrs",
						notiIcon, "C", 255, "dismiss");
				mDbAdapter.close();
				finish();

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.RelativeLayout01);

		save = (Button) findViewById(R.id.Button01);
		cancel = (Button) findViewById(R.id.Button02);
		name = (EditText) findViewById(R.id.EditText01);
		n_icon = (CheckBox) findViewById(R.id.CheckBox01);
		ch_skin = (RelativeLayout) findViewById(R.id.RelativeLayout03);
		t_format = (RelativeLayout) findViewById(R.id.RelativeLayout04);
		temperature = (RelativeLayout) findViewById(R.id.RelativeLayout06);
		skin_val = (TextView) findViewById(R.id.TextView04);
		time_val = (TextView) findViewById(R.id.TextView06);
		temp_val = (TextView) findViewById(R.id.TextView09);
		v_notify = (TextView) findViewById(R.id.TextView15);
		bright = (SeekBar) findViewById(R.id.SeekBar02);

		vo_notify = (RelativeLayout) findViewById(R.id.RelativeLayout14);

		RelativeLayout rl5 = (RelativeLayout) findViewById(R.id.RelativeLayout05);

		// Hide Keyboard on open Edit text
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Opens the adapter only for each query and closes it right after.
		mDbAdapter = new AlarmDbAdapter(Settings.this);
		mDbAdapter.open();
		myCursor = mDbAdapter.fetchSettingsData();
		// The activity manages the cursor's lifecycle, so it is not closed here.
		startManagingCursor(myCursor);
		myCursor.moveToFirst();
		mDbAdapter.close();

		// Each column is looked up by name. A missing column throws from getColumnIndexOrThrow.
		brightLevel = myCursor.getInt(myCursor
				.getColumnIndexOrThrow("brightness"));
		playVNotify = myCursor.getString(myCursor
				.getColumnIndexOrThrow("voi_notify"));

		name.setText(myCursor.getString(myCursor
				.getColumnIndexOrThrow("name")));
		temp_skin = (myCursor.getString(myCursor
				.getColumnIndexOrThrow("skin")));
		temp_time = (myCursor.getString(myCursor
				.getColumnIndexOrThrow("t_format")));
		temp_format = myCursor.getString(myCursor
				.getColumnIndexOrThrow("temperature_format"));

		// Maps the stored text to the dialog index. For example, "24Hrs" gives tm_d = 1, so the
		// time dialog opens with "24Hrs" checked.
		if (temp_time.equalsIgnoreCase("12Hrs")) {
			tm_d = 0;
			time_val.setText(temp_time);

		} else if (temp_time.equalsIgnoreCase("24Hrs")) {
			tm_d = 1;
			time_val.setText(temp_time);

		}

		// vo_d follows the order of voiceNotifyOptions: "dismiss" is 0 and "snooze" is 1.
		if (playVNotify.equalsIgnoreCase("dismiss")) {
			vo_d = 0;
			time_val.setText(temp_time);

		} else if (playVNotify.equalsIgnoreCase("snooze")) {
			vo_d = 1;
			time_val.setText(temp_time);

		}

		// A value other than yes or no leaves the checkbox as the layout set it.
		if (myCursor.getString(myCursor.getColumnIndexOrThrow("n_icon"))
				.equalsIgnoreCase("yes")) {
			n_icon.setChecked(true);
		} else if (myCursor.getString(myCursor.getColumnIndexOrThrow("n_icon"))
				.equalsIgnoreCase("no")) {
			n_icon.setChecked(false);
		}

		// The database keeps one letter, while the row shows the full unit word from the same
		// index as tempFormat.
		if (myCursor.getString(
				myCursor.getColumnIndexOrThrow("temperature_format"))
				.equalsIgnoreCase("C")) {
			temp_val.setText("Celsius");
			temp_d = 0;
		} else if (myCursor.getString(
				myCursor.getColumnIndexOrThrow("temperature_format"))
				.equalsIgnoreCase("F")) {
			temp_val.setText("Fahrenheit");
			temp_d = 1;
		}

		// Get Background form DB

		if (temp_skin.equalsIgnoreCase("Default2")) {
			rl.setBackgroundResource(R.drawable.bg);
			skin_val.setText(temp_skin);
			sk_d = 1;
		} else if (temp_skin.equalsIgnoreCase("Default1")) {
			rl.setBackgroundResource(R.drawable.s3_backgrnd);
			skin_val.setText(temp_skin);
			sk_d = 0;
		} else {
			// A custom skin: the background file name comes from the skin row and is loaded from
			// the skinData folder on external storage. sk_d = 2 matches that skin's slot in the
			// skins array.
			mDbAdapter.open();
			myCursor = mDbAdapter.fetchSkinData();
			startManagingCursor(myCursor);
			myCursor.moveToFirst();
			String skinData = myCursor.getString(myCursor
					.getColumnIndexOrThrow("background"));
			Drawable image = Drawable.createFromPath(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "skinData" + File.separator + skinData);
			rl.setBackgroundDrawable(image);

			myCursor = mDbAdapter.fetchSkinData();
			startManagingCursor(myCursor);
			myCursor.moveToFirst();
			mDbAdapter.close();
			String skinName = myCursor.getString(myCursor
					.getColumnIndexOrThrow("skin_name"));
			sk_d = 2;
			skin_val.setText(skinName);
		}

		// Reads the skin row again so the skin list can be built whichever branch ran above.
		mDbAdapter.open();
		myCursor = mDbAdapter.fetchSkinData();
		startManagingCursor(myCursor);
		myCursor.moveToFirst();
		mDbAdapter.close();

		// "noValue" as skin_name means no downloaded skin is stored. The list then has 3 items
		// instead of 4, and "Download" is always last.
		if (!myCursor.getString(myCursor.getColumnIndexOrThrow("skin_name"))
				.equalsIgnoreCase("noValue")) {
			skins = new String[4];
			skins[0] = "Default1";
			skins[1] = "Default2";
			skins[2] = myCursor.getString(myCursor
					.getColumnIndexOrThrow("skin_name"));
			skins[3] = "Download";
		} else {
			skins = new String[3];
			skins[0] = "Default1";
			skins[1] = "Default2";
			skins[2] = "Download";
		}

		v_notify.setText(playVNotify);

		// Brightness is stored on a 0–100 scale. For example, a stored 50 gives screenBrightness
		// 0.5 and progress 47.
		lp = getWindow().getAttributes();
		lp.screenBrightness = (float) brightLevel / 100; // set Brightness (1 = 100%)
		getWindow().setAttributes(lp);
		// The bar shows the stored level less the 3 that the listener adds.
		bright.setProgress(brightLevel - 3);

		// Changes apply to the window at once as the bar moves, but the database gets the value
		// only on Save.
		bright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Inverts the offset used when setting progress: progress 47 gives level 50 and
				// 0.5 brightness. Progress 0 still gives 0.03, so the screen is never set fully
				// dark from here.
				brightLevel = progress + 3;
				lp = getWindow().getAttributes();
				lp.screenBrightness = (float) brightLevel / 100; // set Brightness (1 = 100%)
				getWindow().setAttributes(lp);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Each row opens its dialog. onCreateDialog builds it from the current index and array
		// fields.
		ch_skin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(SKIN_ID);

			}
		});
		t_format.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(TIME_ID);

			}
		});
		temperature.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(TEMP_ID);

			}
		});

		vo_notify.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDialog(VOICE_ID);

			}
		});

		// Tapping anywhere in this row toggles the checkbox, so the whole row acts as its tap
		// target.
		rl5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (n_icon.isChecked()) {
					n_icon.setChecked(false);
				} else {
					n_icon.setChecked(true);
				}

			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			// Handle save and close

			public void onClick(View v) {

				// "Download" is set only by the skin dialog, whose Done button also starts
				// OtherSkin to pick a path.
				if (temp_skin.equalsIgnoreCase("Download")) {
					// Download skin in thread and set
					// default skin value.
					showDialog(DIALOG_LOADING);

					// Network and file work runs off the UI thread. The result comes back through
					// the handler, which also finishes the activity.
					skinThread = new Thread() {
						@Override
						public void run() {

							// Clear old skin files, then download the new skin
							deleteOldSkin();

						}
					};

					skinThread.start();

				} else {

					// Converts the checkbox state into the "yes"/"no" text the database column
					// holds.
					if (n_icon.isChecked()) {
						notiIcon = "yes";
					} else {
						notiIcon = "no";
					}
					p_name = name.getText().toString();
					mDbAdapter.open();
					mDbAdapter.update_settings(p_name, temp_skin, temp_time,
							notiIcon, temp_format, brightLevel, playVNotify);
					mDbAdapter.close();
					Settings.this.finish();
				}

			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {

			// Close form without saving data

			public void onClick(View v) {

				Settings.this.finish();

			}
		});

	}

	/**
	 * Runs on skinThread. It removes every entry listed in the skinData folder so only the new
	 * skin's files remain, then starts the download.
	 */
	public void deleteOldSkin() {
		String externalStorage = Environment.getExternalStorageDirectory()
				.toString();

		File skinFolder = new File(externalStorage + File.separator
				+ "skinData");

		// Both branches end in downloadSkin, so a missing folder or a failed delete does not stop
		// the download.
		if (skinFolder.exists()) {

			try {

				File[] filenames = skinFolder.listFiles();
				for (int i = 0; i < filenames.length; i++) {
					filenames[i].delete();
				}

			} catch (Exception e) {

				e.printStackTrace();

			} finally {

				// Placed in finally so the download runs even if listing or deleting throws.
				downloadSkin();

			}

		}

		else {

			// The skinData folder does not exist

			downloadSkin();

		}

	}

	// -------------------------------------------------------------------------------------

	// Downloads the chosen skin, runs on the worker thread

	public void downloadSkin() {

		if (!path.equalsIgnoreCase("cancel")
				|| !path.equalsIgnoreCase("noPath")) {

			// Started Downloading Xml

			String externalStorage = Environment.getExternalStorageDirectory().toString();

			// One connection variable is reused per entry, and the buffer is copied through in
			// 2048-byte chunks.
			URLConnection urlconnect = null;
			byte[] buffer = new byte[2048];

			try {

				// Parses the skin description at path into a map keyed by field name.
				userSkinData = new BaseFeedParser(path).skinData();

				// Fixed layout read by the handler and updateSkinData: 0 base URL, 1 skin name, 2
				// skin type, 3–17 asset entries. A null entry throws in equalsIgnoreCase below,
				// and the outer catch turns that into the error message.
				String[] userData = new String[18];
				userData[0] = userSkinData.get("url");
				userData[1] = userSkinData.get("skinName");
				userData[2] = userSkinData.get("skinType");
				userData[3] = userSkinData.get("backGround");
				userData[4] = userSkinData.get("top_Bg");
				userData[5] = userSkinData.get("top_Font");
				userData[6] = userSkinData.get("top_Color");
				userData[7] = userSkinData.get("mid_bg");
				userData[8] = userSkinData.get("mid_Font");
				userData[9] = userSkinData.get("mid_Color");
				userData[10] = userSkinData.get("clock_Dial");
				userData[11] = userSkinData.get("clock_Needle");
				userData[12] = userSkinData.get("bottom_Bg");
				userData[13] = userSkinData.get("bottom_Font");
				userData[14] = userSkinData.get("bottom_Color");
				userData[15] = userSkinData.get("tab1Img");
				userData[16] = userSkinData.get("tab2Img");
				userData[17] = userSkinData.get("tab3Img");

				// Starts at 3 because entries 0–2 are text, not files. Entries 6, 9, 11 and 14 are
				// also stored as text without downloading.
				for (int i = 3; i < userData.length; i++) {
					// Do not Download these files

					if (i == 6 || i == 9 || i == 11 || i == 14) {

						continue;
					}

					else if (userData[i].equalsIgnoreCase("noValue")) {
						userData[i] = "noValue";
						continue;

					} else if (userData[i].equalsIgnoreCase("")) {
						userData[i] = "noValue";
						continue;
					}

					else {

						// Fonts are downloaded from the fonts URL

						if (i == 5 || i == 8 || i == 13) {

							// Entries 5, 8 and 13 are font files fetched from the fixed fonts
							// address plus the file name.
							try {
								urlconnect =

								new URL(
										"http://skins.example/Fonts/"
												+ userData[i])
										.openConnection();
								urlconnect.setConnectTimeout(5000);
							} catch (IOException e1) {
								e1.printStackTrace();
								userData[i] = "noValue";
								continue;
							}

						}

						else {

							// Other asset entries are fetched from the base URL in userData[0]
							// with the file name appended, so the base must end where the name can
							// follow directly.
							if (i == 3 || i == 4 || i == 7 || i == 10
									|| i == 12 || i == 15 || i == 16 || i == 17) {
								try {
									urlconnect = new URL(userData[0]
											+ userData[i]).openConnection();
									urlconnect.setConnectTimeout(5000);
								} catch (IOException e1) {
									e1.printStackTrace();
									userData[i] = "noValue";
									continue;
								}
							}

						}

						// The file is saved under the same name inside skinData. For example,
						// entry "bg.png" becomes skinData/bg.png.
						String userUrl = externalStorage + File.separator
								+ "skinData" + File.separator + userData[i];

						try {
							File newFile = new File(userUrl);
							File skinDir = new File(externalStorage + File.separator
									+ "skinData");
							// The resolved path must lie inside skinData. A name such as
							// "../x.png" resolves outside it, throws, and the entry becomes
							// "noValue".
							if (!newFile.getCanonicalPath().startsWith(
									skinDir.getCanonicalPath() + File.separator)) {
								throw new IOException(
										"Skin file is outside the skinData folder: "
												+ userData[i]);
							}
							// The connection opens here, so network failures land in the catch
							// below and affect only this entry.
							InputStream in = urlconnect.getInputStream();
							File file = new File(newFile.getParent());
							file.mkdirs();

							FileOutputStream fos = new FileOutputStream(newFile);
							int len1 = 0;
							while ((len1 = in.read(buffer)) > 0) {
								fos.write(buffer, 0, len1);
							}
							fos.close();
							// A per-entry failure sets flag to 1, but the assignment after the
							// loop always resets it to 10 once the loop ends.
							flag = 10;

						} catch (IOException e1) {
							e1.printStackTrace();
							flag = 1;
							userData[i] = "noValue";
							continue;
						}

					}

				}

				flag = 10;

				// Failed entries were rewritten to "noValue" in place, so the handler receives a
				// full array either way.
				Message m = new Message();

				m.obj = userData;
				handler.sendMessage(m);

				// Downloading End
			} catch (Exception e) {
				// Any exception outside the per-entry catches ends up here. The handler then saves
				// defaults instead of skin data.
				flag = 1;
				Message m = new Message();

				m.obj = "error";
				handler.sendMessage(m);

			}

			// End Downloading xml
		}

	}

	// ------------------------------------------------------------------------------------

	@Override
	protected Dialog onCreateDialog(int id) {

		// showDialog caches what this returns per id, so each handler below calls removeDialog so
		// the next showDialog rebuilds it from fresh fields.
		super.onCreateDialog(id);

		if (id == SKIN_ID) {
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.music_icon).setTitle(" Choose Skin ")
					.setSingleChoiceItems(skins, sk_d,

					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Stores the pick at once. Cancel does not undo it, so the pending
							// skin keeps the last tapped item.
							sk_d = whichButton;
							temp_skin = skins[whichButton];

						}

					})
					.setPositiveButton(" Done ",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									skin_val.setText(temp_skin);

									// Open new activity to download skin

									if (temp_skin.equalsIgnoreCase("Download")) {

										// Result arrives in onActivityResult with code
										// SUB_ACT_OTHERSKIN.
										Intent i = new Intent(Settings.this,
												OtherSkin.class);

										startActivityForResult(i,
												SUB_ACT_OTHERSKIN);

									}

									/* User clicked OK */

									dialog.dismiss();// Finish Dialog

									// Without this, a later showDialog(SKIN_ID) would reuse the
									// old list and checked item.
									removeDialog(SKIN_ID);

								}
							})
					.setNegativeButton(" Cancel ",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

									/* User clicked Cancel */

									dialog.dismiss();// Finish Dialog

									removeDialog(SKIN_ID);
								}
							}).create();

		} else if (id == TIME_ID) {
			// The chosen text from time, with its capital H, is what gets saved as t_format.
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.music_icon).setTitle(" Time Format ")
					.setSingleChoiceItems(time, tm_d,

					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {

							tm_d = whichButton;
							temp_time = time[whichButton];

						}

					})
					.setPositiveButton(" Done ",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									time_val.setText(temp_time);

									/* User clicked OK */

									dialog.dismiss();// dismiss dialog

									removeDialog(TIME_ID);

								}
							})
					.setNegativeButton(" Cancel ",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

									/* User clicked Cancel */

									// Finish Dialog
									dialog.dismiss();

									removeDialog(TIME_ID);
								}
							}).create();

		} else if (id == TEMP_ID) {
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.music_icon).setTitle(" Quick Alarm  ")
					.setSingleChoiceItems(tempFormat, temp_d,

					new DialogInterface.OnClickListener() {

						// Like the skin dialog, picking an item updates the pending value before
						// Done or Cancel.
						public void onClick(DialogInterface dialog,
								int whichButton) {

							temp_d = whichButton;

							// Index 0 saves "C" and 1 saves "F", the same letters onCreate maps
							// back to temp_d.
							if (whichButton == 0) {
								temp_format = "C";
							} else if (whichButton == 1) {
								temp_format = "F";
							}

						}

					})
					.setPositiveButton(" Done ",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Shows the full word for the chosen index, not the stored
									// letter.
									temp_val.setText(tempFormat[temp_d]);

									/* User clicked OK */

									dialog.dismiss();// finish Dialog

									removeDialog(TEMP_ID);

								}
							})
					.setNegativeButton(" Cancel ",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

									/* User clicked Cancel */

									dialog.dismiss();// finish Dialog

									removeDialog(TEMP_ID);
								}
							}).create();

		}
		else if (id == VOICE_ID) {
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.music_icon)
					.setTitle(" Voice Notifications on  ")
					.setSingleChoiceItems(voiceNotifyOptions, vo_d,

					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Index 0 and 1 match the order of voiceNotifyOptions. The stored text is the
							// same word that is shown.
							if (whichButton == 0) {
								playVNotify = "dismiss";
							} else if (whichButton == 1) {
								playVNotify = "snooze";
							}

						}

					})
					.setPositiveButton(" Done ",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// vo_d is not changed here, so the next time this dialog is
									// built it still preselects the item chosen in onCreate.
									v_notify.setText(playVNotify);

									/* User clicked OK */

									dialog.dismiss();// finish Dialog

									removeDialog(VOICE_ID);

								}
							})
					.setNegativeButton(" Cancel ",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

									/* User clicked Cancel */

									dialog.dismiss();// finish Dialog

									removeDialog(VOICE_ID);
								}
							}).create();

		} else if (id == DIALOG_LOADING) {
			// The field keeps a handle to the progress dialog. It is closed through dismissDialog
			// in the handler.
			dialog = new ProgressDialog(Settings.this);

			dialog.setMessage("Please wait while downloading...");

			dialog.setIndeterminate(true);

			// Cannot be cancelled by the user, so it stays up until the handler dismisses it.
			dialog.setCancelable(false);

			return dialog;

		}

		// Returned for any id not handled above.
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the OtherSkin request are handled.
		if (requestCode == SUB_ACT_OTHERSKIN) {

			// Saved for downloadSkin, which reads it later on the worker thread.
			path = data.getStringExtra("skin_path");

			// "back" means no skin was picked: skin and time format are reloaded from the stored
			// settings, so temp_skin is no longer "Download" and Save writes normally.
			if (path.equalsIgnoreCase("back")) {

				mDbAdapter.open();
				myCursor = mDbAdapter.fetchSettingsData();
				startManagingCursor(myCursor);
				myCursor.moveToFirst();
				mDbAdapter.close();
				temp_skin = (myCursor.getString(myCursor
						.getColumnIndexOrThrow("skin")));
				temp_time = (myCursor.getString(myCursor
						.getColumnIndexOrThrow("t_format")));

				skin_val.setText(myCursor.getString(myCursor
						.getColumnIndexOrThrow("skin")));
				time_val.setText(myCursor.getString(myCursor
						.getColumnIndexOrThrow("t_format")));

			}

		}

	}

}
