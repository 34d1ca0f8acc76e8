package com.lorrenex.IngeniousAlarm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * The Sudoku keypad: only the digits that break no rule in the selected cell can be pressed.
 */
public class Keypad extends Dialog {
	static final int[] KEYS = { R.id.keypad_1, R.id.keypad_2, R.id.keypad_3, R.id.keypad_4, R.id.keypad_5,
			R.id.keypad_6, R.id.keypad_7, R.id.keypad_8, R.id.keypad_9 };
	private final int[] validDigits;
	private final PuzzleView puzzleView;

	public Keypad(Context context, int[] validDigits, PuzzleView puzzleView) {
		super(context);
		this.validDigits = validDigits;
		this.puzzleView = puzzleView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(" Choose a digit ");
		setContentView(R.layout.keypad);
		for (int i = 0; i < 9; i++) {
			final int digit = i + 1;
			View key = findViewById(KEYS[i]);
			key.setVisibility(View.INVISIBLE);
			key.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
					puzzleView.setSelectedTile(digit);
				}
			});
		}
		for (int digit : validDigits)
			findViewById(KEYS[digit - 1]).setVisibility(View.VISIBLE);
	}
}
