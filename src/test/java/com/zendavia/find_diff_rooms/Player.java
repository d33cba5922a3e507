package com.zendavia.find_diff_rooms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays an activity's window as a person would: taps it at places of the 800 x 1280 layout, lets
 * the app run and draws its frames, since Robolectric draws none by itself.
 */
class Player {
	final View view;
	final List<String> texts = new ArrayList<>();		//Texts of the last frame drawn
	Bitmap frame;

	Player(Activity activity) {
		view = activity.getWindow().getDecorView();
	}

	void tap(int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				x * view.getWidth() / 800f, y * view.getHeight() / 1280f, 0));
	}

	void draw() {
		texts.clear();
		frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(frame) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		});
	}

	/** The colour of the last frame at a place of the layout. */
	int pixel(int x, int y) {
		return frame.getPixel(x * frame.getWidth() / 800, y * frame.getHeight() / 1280) & 0xFFFFFF;
	}

	/** Runs the app's queued work every 50 ms and draws a frame, until the condition holds or 8 s pass. */
	boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 160; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			draw();
			if (condition.getAsBoolean())
				return true;
		}
		return false;
	}

	boolean waitForText(String text) throws InterruptedException {
		return waitFor(() -> texts.contains(text));
	}
}
