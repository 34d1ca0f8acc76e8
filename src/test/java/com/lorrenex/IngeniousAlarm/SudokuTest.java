/*
 * Reaches the Sudoku puzzle the way a ringing alarm does and checks how input is handled. Cells
 * are tapped with synthetic touch events at their centres. Digits come from the keypad dialog or
 * from key events, and the tests read the fixed, puzzle and solution arrays directly.
 */
package com.lorrenex.IngeniousAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SudokuTest {

	@Before
	public void setUp() throws Exception {
		AppHost.phone();
	}

	/**
	 * The three arguments are stored in the alarm's diff_level, exit_game and voice_time columns.
	 * The alarm is then rung, and the puzzle is built from the intent that the ring screen's
	 * button started.
	 */
	Sudoku open(String level, String exit, String notifications) {
		long id = AlarmsTest.addAlarm("", 6, 0, "yyyyyyy", "on");
		AlarmRecieverTest.set(id, "puzz_type", "Sudoku");
		AlarmRecieverTest.set(id, "diff_level", level);
		AlarmRecieverTest.set(id, "exit_game", exit);
		AlarmRecieverTest.set(id, "voice_time", notifications);
		AlarmReciever r = AlarmRecieverTest.ring(AlarmRecieverTest.broadcast(id, "default"));
		r.findViewById(R.id.Button02).performClick();
		Intent puzzle = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(Sudoku.class.getName(), puzzle.getComponent().getClassName());
		return Robolectric.buildActivity(Sudoku.class, puzzle).setup().get();
	}

	void touch(Sudoku s, int x, int y) {
		PuzzleView v = s.puzzleView;
		// Aims at the centre of cell (x, y). For x = 4 on a view 450 wide, the touch lands at 4.5
		// * 450 / 9 = 225.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
				(x + 0.5f) * v.getWidth() / 9, (y + 0.5f) * v.getHeight() / 9, 0));
	}

	@Test
	public void enteringTheSolutionOnTheKeypadClosesItAndStopsTheTone() throws Exception {
		Sudoku s = open("Medium", "yes", "yes");
		int givens = 0;
		for (boolean f : s.fixed)
			givens += f ? 1 : 0;
		assertEquals(Sudoku.GIVENS[1], givens);
		assertNotNull(AlarmReciever.mPlayer);
		for (int i = 0; i < 81; i++) {
			if (s.fixed[i])
				continue;
			touch(s, i % 9, i / 9);
			Dialog keypad = ShadowDialog.getLatestDialog();
			assertTrue(keypad instanceof Keypad && keypad.isShowing());
			// KEYS is indexed by digit minus one, so solution digit 7 presses KEYS[6].
			keypad.findViewById(Keypad.KEYS[s.solution[i] - 1]).performClick();
		}
		// After the last cell, the tone's player has been released, and with notifications set to
		// "yes" the time has been spoken.
		assertNull(AlarmReciever.mPlayer);
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText().startsWith("The time is"));
		Thread.sleep(600);
		assertTrue(s.isFinishing());
	}

	@Test
	public void aDigitThatBreaksARowIsRefusedWithAShakeAndBackStays() {
		Sudoku s = open("Hard", "no", "no");
		// free starts at -1 and taken at 0, so the loop body runs at least once. The loop stops at
		// the first cell that is not fixed and whose row holds a fixed cell; taken then holds the
		// last fixed digit in that row.
		int free = -1, taken = 0;
		while (taken == 0 || s.fixed[free]) {
			free++;
			taken = 0;
			for (int i = 0; i < 9; i++)
				if (s.fixed[free / 9 * 9 + i])
					taken = s.puzzle[free / 9 * 9 + i];
		}
		int x = free % 9, y = free / 9;
		touch(s, x, y);
		Dialog keypad = ShadowDialog.getLatestDialog();
		// A digit already in the row is hidden on the keypad, while the solution's digit stays
		// visible.
		assertEquals(View.INVISIBLE, keypad.findViewById(Keypad.KEYS[taken - 1]).getVisibility());
		assertEquals(View.VISIBLE, keypad.findViewById(Keypad.KEYS[s.solution[free] - 1]).getVisibility());
		keypad.dismiss();
		// KEYCODE_0 through KEYCODE_9 are consecutive, so digit 5 gives KEYCODE_5.
		s.puzzleView.onKeyDown(KeyEvent.KEYCODE_0 + taken, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + taken));
		assertEquals(0, s.puzzle[free]);
		assertNotNull(s.puzzleView.getAnimation());

		// With exit_game set to "no", Back is consumed and the puzzle stays open.
		assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(s.isFinishing());
	}
}
