/*
 * Runs the app once, end to end, on Robolectric. A StandIn already bound to port 80 is tolerated,
 * and that separate server then answers the app's requests. The host is primed with permissions,
 * sounds, GPS and one Geocoder address, and the main activity is built and given a fix at those
 * coordinates. Background work gets wall-clock time before the view tree is walked and the decor
 * view is drawn into a bitmap.
 */
package com.lorrenex.IngeniousAlarm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.BindException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.StandIn;

/**
 * The start command (see README): launches the launcher activity on Robolectric with the
 * stand-ins running, does the phone's part, lets it run, prints the screen's texts and saves
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		StandIn standIn = null;
		try {
			// A BindException leaves standIn null, so the stop at the end is skipped and the
			// server that holds the port keeps running.
			standIn = StandIn.start();
		} catch (BindException e) {
			System.out.println("A stand-in already listens on port 80.");
		}
		AppHost.phone();
		HostGeocoder.answer = Arrays.asList(AppHost.address("Mountain View", "California", "United States", 37.39, -122.08));
		AlarmClock a = Robolectric.buildActivity(AlarmClock.class).setup().get();
		AppHost.idle(600);
		AppHost.locate(37.39, -122.08);
		if (a.weatherThread != null)
			a.weatherThread.join(10000);
		// Six rounds of real sleep and looper idling let other threads finish and then run
		// whatever they posted to the main looper.
		for (int i = 0; i < 6; i++) {
			Thread.sleep(500);
			AppHost.idle(500);
		}
		View screen = a.getWindow().getDecorView();
		System.out.println("Main screen:");
		print(screen);
		// The bitmap has the decor view's laid-out size, and the class's NATIVE graphics mode lets
		// draw rasterise the views.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/main-screen.png");
		if (standIn != null)
			standIn.stop();
	}

	static void print(View v) {
		// The walk is depth-first in child order, and isShown also checks the ancestors, so text
		// inside hidden containers is skipped.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && v.isShown() && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
