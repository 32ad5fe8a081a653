/*
 * Draws a looping GIF. setMovie stores the Movie and resets the start time. onMeasure sizes the
 * view to the movie plus padding, within the parent's limits. onDraw picks the frame from the
 * elapsed uptime, scales it to fill the padded area, and schedules the next frame while the movie
 * has a duration.
 */
package com.pribebex.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import com.pribebex.library.StyleIds;

/**
 * Plays an android.graphics.Movie (an animated GIF) stretched over the view, looping.
 */
public class GifMovieView extends View {
	private Movie movie;
	// Uptime of the first frame drawn for the current movie; 0 until then.
	private long movieStart;

	public GifMovieView(Context context) {
		super(context, null, 0, StyleIds.Widget_GifView);
		// Movie.draw is not supported on a hardware canvas.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Shows the movie from its first frame; null clears the view.
	 */
	public void setMovie(Movie movie) {
		this.movie = movie;
		// With the start reset, the next draw begins the new movie at time 0 rather than partway
		// through a loop.
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = movie.width() + getPaddingLeft() + getPaddingRight();
		int height = movie.height() + getPaddingTop() + getPaddingBottom();
		// resolveSize gives the spec's size under EXACTLY, the smaller of the two under AT_MOST,
		// and the movie's size under UNSPECIFIED.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skipping zero-sized movies keeps the scale below from dividing by zero.
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		// Example: duration 800 ms and 2000 ms since the first frame gives time 400. A duration of
		// 0 shows time 0 and is not redrawn.
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);

		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		// x and y are scaled separately, so the aspect ratio is lost when the view's shape differs
		// from the movie's.
		canvas.scale(contentWidth / (float) movie.width(), contentHeight / (float) movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();

		// Only a shown view is drawn, so the animation stops by itself while it is hidden.
		if (duration > 0) {
			postInvalidateOnAnimation();
		}
	}
}
