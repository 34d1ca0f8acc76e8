package com.lorrenex.IngeniousAlarm;

import android.app.Activity;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import java.util.Locale;
import java.util.Random;

/**
 * Alarm dismissal screen that closes once the Sudoku board is filled. It takes the extras
 * MathPuzzle takes: level, exit, notifications and alarmId.
 */
public class Sudoku extends Activity implements TextToSpeech.OnInitListener {
	// Cells the board starts with for Easy, Medium and Hard
	static final int[] GIVENS = { 40, 32, 26 };
	String level = "", exit = "", textToSpeech = "", notifyOn = "";
	int[] solution = new int[81];
	int[] puzzle = new int[81];
	boolean[] fixed = new boolean[81];
	PuzzleView puzzleView;
	private TextToSpeech mTs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTs = new TextToSpeech(this, this);
		Bundle bundle = getIntent().getExtras();
		level = bundle.getString("level");
		exit = bundle.getString("exit");
		textToSpeech = bundle.getString("notifications");
		newPuzzle(level.equalsIgnoreCase("Hard") ? GIVENS[2] : level.equalsIgnoreCase("Medium") ? GIVENS[1] : GIVENS[0]);
		RelativeLayout rl = new RelativeLayout(this);
		notifyOn = AlarmReciever.setSkin(this, rl);
		puzzleView = new PuzzleView(this);
		rl.addView(puzzleView);
		setContentView(rl);
		puzzleView.requestFocus();
	}

	/**
	 * Builds a solved grid from a base pattern with its digits, rows and columns shuffled inside
	 * their bands, then keeps the given number of cells.
	 */
	void newPuzzle(int givens) {
		Random random = new Random();
		int[] digits = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		int[] rows = new int[9], cols = new int[9];
		shuffle(digits, 0, 9, random);
		for (int i = 0; i < 9; i++) {
			rows[i] = i;
			cols[i] = i;
		}
		for (int band = 0; band < 9; band += 3) {
			shuffle(rows, band, 3, random);
			shuffle(cols, band, 3, random);
		}
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 9; c++)
				solution[r * 9 + c] = digits[(rows[r] * 3 + rows[r] / 3 + cols[c]) % 9];
		int[] cells = new int[81];
		for (int i = 0; i < 81; i++)
			cells[i] = i;
		shuffle(cells, 0, 81, random);
		for (int i = 0; i < 81; i++) {
			fixed[cells[i]] = i < givens;
			puzzle[cells[i]] = i < givens ? solution[cells[i]] : 0;
		}
	}

	static void shuffle(int[] a, int from, int n, Random random) {
		for (int i = n - 1; i > 0; i--) {
			int j = random.nextInt(i + 1), t = a[from + i];
			a[from + i] = a[from + j];
			a[from + j] = t;
		}
	}

	/**
	 * A digit is valid in a cell when no other cell of its row, column or box holds it.
	 */
	boolean isValid(int x, int y, int value) {
		for (int i = 0; i < 9; i++) {
			if (i != x && puzzle[y * 9 + i] == value)
				return false;
			if (i != y && puzzle[i * 9 + x] == value)
				return false;
			int bx = x / 3 * 3 + i % 3, by = y / 3 * 3 + i / 3;
			if ((bx != x || by != y) && puzzle[by * 9 + bx] == value)
				return false;
		}
		return true;
	}

	int[] validTiles(int x, int y) {
		int n = 0;
		int[] valid = new int[9];
		for (int v = 1; v <= 9; v++)
			if (isValid(x, y, v))
				valid[n++] = v;
		int[] result = new int[n];
		System.arraycopy(valid, 0, result, 0, n);
		return result;
	}

	/**
	 * Enters the digit when the cell is free and the digit breaks no rule; ends the puzzle when
	 * the board is full.
	 */
	boolean setTileIfValid(int x, int y, int value) {
		if (fixed[y * 9 + x] || !isValid(x, y, value))
			return false;
		puzzle[y * 9 + x] = value;
		for (int i = 0; i < 81; i++)
			if (puzzle[i] == 0)
				return true;
		solved();
		return true;
	}

	void showKeypad(int x, int y) {
		new Keypad(this, validTiles(x, y), puzzleView).show();
	}

	/**
	 * Ends as MathPuzzle ends after five right answers.
	 */
	void solved() {
		if (textToSpeech.equalsIgnoreCase("None") || !notifyOn.equalsIgnoreCase("dismiss")) {
			finish();
			return;
		}
		if (AlarmReciever.mPlayer != null) {
			AlarmReciever.mPlayer.stop();
			AlarmReciever.mPlayer.release();
			AlarmReciever.mPlayer = null;
		}
		AlarmReciever.speakThenFinish(this, mTs, textToSpeech);
	}

	/**
	 * Back leaves the puzzle only when exit is "yes".
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !exit.equalsIgnoreCase("yes"))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS)
			mTs.setLanguage(Locale.US);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTs != null) {
			mTs.stop();
			mTs.shutdown();
		}
	}
}
