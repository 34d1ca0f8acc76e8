package com.lorrenex.IngeniousAlarm;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * The Sudoku board: draws the grid, selects a touched cell and takes digits for it.
 */
public class PuzzleView extends View {
	private final Sudoku game;
	private float width, height;
	int selX = -1, selY = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PuzzleView(Sudoku game) {
		super(game);
		this.game = game;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w / 9f;
		height = h / 9f;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private int color(int id) {
		return getResources().getColor(id);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setStyle(Style.FILL);
		paint.setColor(color(R.color.puzzle_background));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		// Free cells are shaded by how many digits are still left for them.
		int[] hints = { R.color.puzzle_hint_0, R.color.puzzle_hint_1, R.color.puzzle_hint_2 };
		for (int y = 0; y < 9; y++)
			for (int x = 0; x < 9; x++) {
				int left = game.puzzle[y * 9 + x] == 0 ? game.validTiles(x, y).length : 9;
				if (left < 3) {
					paint.setColor(color(hints[left]));
					canvas.drawRect(x * width, y * height, (x + 1) * width, (y + 1) * height, paint);
				}
			}
		if (selX >= 0) {
			paint.setColor(color(R.color.puzzle_selected));
			canvas.drawRect(selX * width, selY * height, (selX + 1) * width, (selY + 1) * height, paint);
		}
		for (int i = 0; i < 9; i++) {
			paint.setColor(color(i % 3 == 0 ? R.color.puzzle_dark : R.color.puzzle_light));
			canvas.drawLine(0, i * height, getWidth(), i * height, paint);
			canvas.drawLine(i * width, 0, i * width, getHeight(), paint);
			paint.setColor(color(R.color.puzzle_hilite));
			canvas.drawLine(0, i * height + 1, getWidth(), i * height + 1, paint);
			canvas.drawLine(i * width + 1, 0, i * width + 1, getHeight(), paint);
		}
		paint.setTextSize(height * 0.75f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int y = 0; y < 9; y++)
			for (int x = 0; x < 9; x++)
				if (game.puzzle[y * 9 + x] != 0) {
					paint.setColor(color(game.fixed[y * 9 + x] ? R.color.puzzle_fix_text : R.color.puzzle_foreground));
					canvas.drawText(String.valueOf(game.puzzle[y * 9 + x]), x * width + width / 2, (y + 0.8f) * height, paint);
				}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return super.onTouchEvent(event);
		int x = Math.min(8, (int) (event.getX() / width)), y = Math.min(8, (int) (event.getY() / height));
		if (game.fixed[y * 9 + x])
			return true;
		selX = x;
		selY = y;
		invalidate();
		game.showKeypad(x, y);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9 && selX >= 0) {
			setSelectedTile(keyCode - KeyEvent.KEYCODE_0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A digit that breaks a rule is refused and the board shakes.
	 */
	public void setSelectedTile(int tile) {
		if (game.setTileIfValid(selX, selY, tile))
			invalidate();
		else
			startAnimation(AnimationUtils.loadAnimation(game, R.anim.shake));
	}
}
