/*
 * Drives the settings, skin download, preview, rating and skin install screens from the main
 * activity, and checks stored values through AppHost.setting, which reads the settings row from
 * the database. setUp builds AlarmClock, and each Settings is built from the intent that the main
 * screen's button started. The skin tests start a StandIn, and tearDown stops it so port 80 is
 * free for the next test. Background threads (parsing, ratingThread, skinThread) are joined and
 * then the main looper is idled, so their posted UI work has run before anything is asserted.
 */
package com.lorrenex.IngeniousAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AnalogClock;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Set only by tests that need the server; otherwise it stays null and tearDown skips it.
	 */
	StandIn standIn;
	AlarmClock main;

	@Before
	public void setUp() throws Exception {
		AppHost.phone();
		shadowOf((TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		main = Robolectric.buildActivity(AlarmClock.class).setup().get();
	}

	@After
	public void tearDown() {
		if (standIn != null)
			standIn.stop();
	}

	/**
	 * Each call clicks the settings button and builds a fresh Settings, so reopening it after a
	 * save shows the values loaded from the database.
	 */
	Settings settings() {
		main.findViewById(R.id.ImageButton03).performClick();
		return Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static String setting(String column) {
		return AppHost.setting(column);
	}

	static String text(Activity a, int id) {
		return AppHost.text(a, id);
	}

	@Test
	public void settingsShowStoredValuesAndSaveWhatTheDialogsChange() {
		Settings s = settings();
		assertEquals("Default1", text(s, R.id.TextView04));
		assertEquals("12Hrs", text(s, R.id.TextView06));
		assertEquals("Celsius", text(s, R.id.TextView09));
		assertEquals("dismiss", text(s, R.id.TextView15));
		s.findViewById(R.id.RelativeLayout03).performClick();
		AlarmsTest.choose(1);
		s.findViewById(R.id.RelativeLayout04).performClick();
		AlarmsTest.choose(1);
		s.findViewById(R.id.RelativeLayout06).performClick();
		AlarmsTest.choose(1);
		s.findViewById(R.id.RelativeLayout14).performClick();
		AlarmsTest.choose(1);
		assertEquals("Default2 24Hrs Fahrenheit snooze", text(s, R.id.TextView04) + " " + text(s, R.id.TextView06) + " "
				+ text(s, R.id.TextView09) + " " + text(s, R.id.TextView15));
		((SeekBar) s.findViewById(R.id.SeekBar02)).setProgress(50);
		s.findViewById(R.id.RelativeLayout05).performClick();
		s.findViewById(R.id.Button01).performClick();
		assertTrue(s.isFinishing());
		assertEquals("Default2 24Hrs no F 53 snooze", setting("skin") + " " + setting("t_format") + " " + setting("n_icon") + " "
				+ setting("temperature_format") + " " + setting("brightness") + " " + setting("voi_notify"));

		// Saved again with only the time format changed, the other stored values stay.
		s = settings();
		s.findViewById(R.id.RelativeLayout04).performClick();
		AlarmsTest.choose(0);
		s.findViewById(R.id.Button01).performClick();
		assertEquals("Default2 12Hrs F snooze", setting("skin") + " " + setting("t_format") + " " + setting("temperature_format")
				+ " " + setting("voi_notify"));
		// Cancel stores nothing.
		s = settings();
		s.findViewById(R.id.RelativeLayout04).performClick();
		AlarmsTest.choose(1);
		s.findViewById(R.id.Button02).performClick();
		assertEquals("12Hrs", setting("t_format"));
	}

	/**
	 * Picking the third skin choice starts OtherSkin for a result. Its list is fetched on
	 * o.parsing, which is joined before the looper is idled.
	 */
	OtherSkin otherSkin(Settings s) throws Exception {
		s.findViewById(R.id.RelativeLayout03).performClick();
		AlarmsTest.choose(2);
		// getNextStartedActivityForResult consumes the intent, so each call sees the one this
		// click started.
		Intent download = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(OtherSkin.class.getName(), download.getComponent().getClassName());
		OtherSkin o = Robolectric.buildActivity(OtherSkin.class, download).setup().get();
		o.parsing.join(10000);
		AppHost.idle(0);
		return o;
	}

	/**
	 * Builds a row straight from the adapter with no convert view, so rows can be inspected
	 * without the ListView laying them out.
	 */
	View row(OtherSkin o, int position) {
		return o.getListAdapter().getView(position, null, o.getListView());
	}

	PreviewPage preview(OtherSkin o, int position) {
		row(o, position).findViewById(R.id.TextView01).performClick();
		return Robolectric.buildActivity(PreviewPage.class, shadowOf(o).getNextStartedActivityForResult().intent).setup().get();
	}

	/**
	 * Returns the title of the dialog that reports the rating, and closes it with its positive
	 * button so the next call finds its own dialog.
	 */
	String rate(PreviewPage p, float stars) throws Exception {
		((RatingBar) p.findViewById(R.id.RatingBar01)).setRating(stars);
		p.findViewById(R.id.Button02).performClick();
		p.ratingThread.join(10000);
		AppHost.idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String title = shadowOf(dialog).getTitle().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return title;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void downloadListsSkinsPreviewRatesOnceAndInstallsTheDigitalSkin() throws Exception {
		standIn = StandIn.start();
		Settings s = settings();
		OtherSkin o = otherSkin(s);
		assertEquals(2, o.getListAdapter().getCount());
		assertEquals("Neon", ((TextView) row(o, 1).findViewById(R.id.TextView01)).getText().toString());
		PreviewPage p = preview(o, 1);
		// The URL follows StandIn.skinList: the folder's base address plus preview.html.
		assertEquals("http://apps.example/uploads/Neon/preview.html", ((ShadowWebView) shadowOf((WebView) p.findViewById(R.id.webview))).getLastLoadedUrl());
		// StandIn.rate accepts the first rating for a skin and udid pair and answers "false" for
		// any later one, so the second rating of the same skin gets the refusal.
		assertEquals(" You have rated the skin successfully. ", rate(p, 4));
		assertEquals(" Sorry.! You can't rate the skin again. ", rate(p, 2));
		p.findViewById(R.id.Button01).performClick();
		assertEquals("http://apps.example/uploads/Neon/skin.xml", shadowOf(p).getResultIntent().getStringExtra("skin_path"));

		// Back from a preview lists the skins again, with Neon's rating.
		shadowOf(o).receiveResult(shadowOf(o).peekNextStartedActivity(), 80, new Intent().putExtra("skin_path", "back"));
		// Result code 80 with "back" makes OtherSkin fetch the list again. Neon's rating of 4 is
		// the mean of the single accepted rating; the refused 2 was never stored.
		o.parsing.join(10000);
		AppHost.idle(0);
		assertEquals(4f, ((RatingBar) row(o, 1).findViewById(R.id.RatingBar01)).getRating(), 0.01);
		// Result code 90 carries the chosen skin_path back and finishes OtherSkin.
		shadowOf(o).receiveResult(new Intent(o, PreviewPage.class), 90, shadowOf(p).getResultIntent());
		assertTrue(o.isFinishing());

		// OtherSkin's result is handed to Settings. Saving then downloads the skin on skinThread,
		// which gets the longer timeout because it fetches several files.
		shadowOf(s).receiveResult(new Intent(s, OtherSkin.class), 90, shadowOf(o).getResultIntent());
		s.findViewById(R.id.Button01).performClick();
		s.skinThread.join(20000);
		AppHost.idle(0);
		assertTrue(s.isFinishing());
		assertEquals("Neon", setting("skin"));
		File skinData = new File(Environment.getExternalStorageDirectory(), "skinData");
		assertTrue(new File(skinData, "neon_bg.png").length() > 0);
		assertTrue(new File(skinData, "NeonDigits.ttf").length() > 0);

		shadowOf(main).receiveResult(new Intent(main, Settings.class), Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.RelativeLayout08).getVisibility());
		assertEquals(Color.parseColor("#ff00ff"), ((TextView) main.findViewById(R.id.TextView06)).getCurrentTextColor());
		assertNotNull(main.findViewById(R.id.RelativeLayout03).getBackground());
		assertEquals(Color.parseColor("#a0a000"), ((BitmapDrawable) main.findViewById(R.id.Button03).getBackground()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void analogSkinWithHands1ShowsSkinOther2AndABrokenSkinFallsBackToDefault2() throws Exception {
		standIn = StandIn.start();
		Settings s = settings();
		OtherSkin o = otherSkin(s);
		PreviewPage p = preview(o, 0);
		p.findViewById(R.id.Button01).performClick();
		shadowOf(s).receiveResult(new Intent(s, OtherSkin.class), 90, shadowOf(p).getResultIntent());
		s.findViewById(R.id.Button01).performClick();
		s.skinThread.join(20000);
		AppHost.idle(0);
		assertEquals("Classic", setting("skin"));
		AlarmClock a = Robolectric.buildActivity(AlarmClock.class).setup().get();
		AnalogClock clock = (AnalogClock) a.findViewById(R.id.AnalogClock01);
		assertEquals(View.VISIBLE, a.findViewById(R.id.RelativeLayout09).getVisibility());
		// Reflection reads AnalogClock's private mHourHand to check which drawable resource the
		// hand was created from.
		assertEquals(R.drawable.hrs2, shadowOf((android.graphics.drawable.Drawable) ReflectionHelpers.getField(clock, "mHourHand")).getCreatedFromResId());

		// With the skin's background file deleted, rebuilding AlarmClock resets the stored skin to
		// Default2.
		new File(Environment.getExternalStorageDirectory(), "skinData/classic_bg.png").delete();
		a = Robolectric.buildActivity(AlarmClock.class).setup().get();
		assertEquals("Default2", setting("skin"));
		assertNotNull(a.findViewById(R.id.ImageButton01));
	}

	@Test
	public void skinListAndRatingErrorPaths() throws Exception {
		// Nothing listens on port 80 yet, so the list fetch fails.
		Settings s = settings();
		assertEquals(" Connection Error ", text(otherSkin(s), R.id.TextView01));
		standIn = StandIn.start();
		// For a missing folder listFiles returns null, which skinList treats as empty, answering
		// "<skins></skins>".
		standIn.skins = new File("target/no-skins");
		assertEquals(" No Skin Available ", text(otherSkin(s), R.id.TextView01));
		standIn.skins = new File("stubs/data/skins");
		OtherSkin o = otherSkin(s);
		PreviewPage p = preview(o, 0);
		// Stopping the server while the preview is open makes the rating post fail. Setting
		// standIn to null keeps tearDown from stopping it a second time.
		standIn.stop();
		standIn = null;
		assertEquals(" Connection Error ", rate(p, 3));
		((RatingBar) p.findViewById(R.id.RatingBar01)).setRating(0);
		p.findViewById(R.id.Button02).performClick();
		assertEquals("back", shadowOf(p).getResultIntent().getStringExtra("skin_path"));
		assertTrue(p.isFinishing());

		// Back from the preview, a list with one empty entry is no skin.
		HttpServer feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		// This server can bind port 80 only because StandIn was stopped above. It answers every
		// path with one entry that has no fields.
		feed.createContext("/", e -> {
			byte[] body = "<skins><Skin></Skin></skins>".getBytes(StandardCharsets.UTF_8);
			e.sendResponseHeaders(200, body.length);
			e.getResponseBody().write(body);
			e.close();
		});
		feed.start();
		try {
			// peekNextStartedActivity does not consume the intent, so the preview's intent can
			// still route the result back to OtherSkin.
			shadowOf(o).receiveResult(shadowOf(o).peekNextStartedActivity(), 80, shadowOf(p).getResultIntent());
			o.parsing.join(10000);
			AppHost.idle(0);
		} finally {
			// Stopping in finally releases port 80 even when the join or the idle throws.
			feed.stop(0);
		}
		assertEquals(View.VISIBLE, o.findViewById(R.id.TextView01).getVisibility());
		assertEquals(" No Skin Available ", text(o, R.id.TextView01));
	}
}
