/*
 * Draws a looping loading animation. The constructor loads one Drawable per resource id, and
 * onMeasure sizes the view from the first frame plus padding. onDraw picks the frame from the
 * system uptime and schedules the next redraw. There is no start or stop call: the animation runs
 * for as long as the view keeps being drawn.
 */
package com.pribebex.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import com.pribebex.library.DrawableIds;

/**
 * Small loading indicator: cycles the frames loading_0 .. loading_11, stretched over the view.
 */
public class LoadingView extends View {
	/**
	 * Order matters: the index computed in onDraw walks this array from start to end, then wraps.
	 */
	private static final int[] FRAMES = { DrawableIds.loading_0, DrawableIds.loading_1,
			DrawableIds.loading_2, DrawableIds.loading_3, DrawableIds.loading_4,
			DrawableIds.loading_5, DrawableIds.loading_6, DrawableIds.loading_7,
			DrawableIds.loading_8, DrawableIds.loading_9, DrawableIds.loading_10,
			DrawableIds.loading_11 };
	/**
	 * Milliseconds each frame stays up; with 12 frames a full turn takes 12 × 80 = 960 ms.
	 */
	private static final long FRAME_DURATION = 80;

	private final Drawable[] frames;

	public LoadingView(Context context) {
		this(context, FRAMES);
	}

	/**
	 * Needs at least one id, because onMeasure reads frames[0] and onDraw takes the index modulo
	 * frames.length, which throws ArithmeticException for an empty array.
	 */
	LoadingView(Context context, int[] frameIds) {
		super(context);
		frames = new Drawable[frameIds.length];
		for (int i = 0; i < frameIds.length; i++) {
			frames[i] = context.getDrawable(frameIds[i]);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the first frame's intrinsic size is used, so frames of other sizes are scaled to it
		// when drawn.
		int width = frames[0].getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
		int height = frames[0].getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The frame follows the clock, so every indicator on screen turns alike.
		int index = (int) ((SystemClock.uptimeMillis() / FRAME_DURATION) % frames.length);
		// Example: at an uptime of 1,100 ms, 1100 / 80 = 13 and 13 % 12 = 1, so the second frame
		// shows.
		Drawable frame = frames[index];
		// Each frame is stretched to the padded content area, whatever its aspect ratio.
		frame.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		frame.draw(canvas);
		// Only a shown view is drawn, so the animation stops by itself while it is hidden.
		postInvalidateDelayed(FRAME_DURATION);
	}
}
