// Stand-in for a zoomable ImageView from a library the app holds under the obfuscated package
// a.a.a.a: an ImageView that zooms with a pinch or a double tap (1x to 4x, through its image
// matrix) and pans while zoomed. A double tap on a zoomed image, or a new image, goes back to the
// scale type it was given. A single tap counts as a click on the view, or on the nearest clickable
// view holding it.
package a.a.a.a;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private ScaleType baseScaleType = ScaleType.FIT_CENTER;
	// the matrix the base scale type draws with, and the zoom on top of it (1 = not zoomed)
	private final Matrix baseMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	private float zoom = 1f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		super(context);
		super.setScaleType(baseScaleType);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoom > 1f)
					resetZoom();
				else
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (zoom <= 1f)
					return false;
				zoomMatrix.postTranslate(-dx, -dy);
				applyZoom();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				clickHolder();
				return true;
			}
		});
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (scaleType != ScaleType.MATRIX && scaleDetector != null) {
			baseScaleType = scaleType;
			zoom = 1f;
			zoomMatrix.reset();
		}
		super.setScaleType(scaleType);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (scaleDetector != null)
			resetZoom();
		super.setImageDrawable(drawable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null)
			return super.onTouchEvent(event);
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);
		if (zoom > 1f && getParent() != null)
			// a zoomed image keeps its drags from scrolling what holds it
			getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	private void zoomBy(float factor, float x, float y) {
		if (getDrawable() == null)
			return;
		if (zoom == 1f) {
			// start from what the base scale type shows
			baseMatrix.set(getImageMatrix());
			zoomMatrix.reset();
			super.setScaleType(ScaleType.MATRIX);
		}
		float next = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
		if (next == 1f) {
			resetZoom();
			return;
		}
		zoomMatrix.postScale(next / zoom, next / zoom, x, y);
		zoom = next;
		applyZoom();
	}

	private void applyZoom() {
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postConcat(zoomMatrix);
		setImageMatrix(matrix);
	}

	private void resetZoom() {
		zoom = 1f;
		zoomMatrix.reset();
		if (getScaleType() != baseScaleType)
			super.setScaleType(baseScaleType);
	}

	private void clickHolder() {
		View view = this;
		while (view != null && !view.isClickable())
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		if (view != null)
			view.performClick();
	}
}
