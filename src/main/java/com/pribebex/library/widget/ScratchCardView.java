/*
 * A scratch-off cover. setShadeBitmap and setSize both rebuild an offscreen ARGB layer painted
 * with the shade image. onDraw draws that layer over whatever lies behind the view, and
 * onTouchEvent punches transparent holes in it with a CLEAR-mode paint. Until a shade bitmap is
 * set there is no layer: nothing is drawn, and touches get the default View handling.
 */
package com.pribebex.library.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scratch-off cover: the shade bitmap, stretched to the card size, is drawn into an offscreen
 * bitmap, and touches clear it along their path (circles joined by round-capped strokes), so the
 * views below show through.
 */
public class ScratchCardView extends View {
	/**
	 * In density-independent pixels; at density 2 the brush radius is 30 px and the stroke is 60
	 * px wide.
	 */
	private static final float SCRATCH_RADIUS_DP = 15;

	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * CLEAR mode writes transparent pixels instead of colour, so whatever is drawn with it erases
	 * the cover.
	 */
	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float scratchRadius;
	private Bitmap shadeBitmap;
	private Bitmap layer;
	private Canvas layerCanvas;
	private int cardWidth;
	private int cardHeight;
	private float lastX;
	private float lastY;

	public ScratchCardView(Context context) {
		super(context);
		scratchRadius = SCRATCH_RADIUS_DP * context.getResources().getDisplayMetrics().density;
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// The stroke width is the circle's diameter, so a dragged line is as wide as the dot laid
		// on touch down.
		clearPaint.setStrokeWidth(2 * scratchRadius);
		clearPaint.setStrokeCap(Paint.Cap.ROUND);
		clearPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	/**
	 * Sets the card size in pixels. A cover already made is made again at the new size.
	 */
	public void setSize(int width, int height) {
		cardWidth = width;
		cardHeight = height;
		createLayer();
		requestLayout();
		invalidate();
	}

	/**
	 * Sets the cover image and lays a whole new cover.
	 */
	public void setShadeBitmap(Bitmap bitmap) {
		shadeBitmap = bitmap;
		createLayer();
		invalidate();
	}

	/**
	 * Picks the size in this order: the card size, then the current view size, then the bitmap's
	 * own size. For example, with no card size and a 0×0 view before layout, a 300×200 bitmap
	 * gives a 300×200 layer. Each call makes a fresh layer, so earlier scratches are gone.
	 */
	private void createLayer() {
		if (shadeBitmap == null) {
			return;
		}
		int width = cardWidth > 0 ? cardWidth : (getWidth() > 0 ? getWidth() : shadeBitmap.getWidth());
		int height = cardHeight > 0 ? cardHeight : (getHeight() > 0 ? getHeight() : shadeBitmap.getHeight());
		layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		layerCanvas = new Canvas(layer);
		layerCanvas.drawBitmap(shadeBitmap, null, new Rect(0, 0, width, height), bitmapPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a card size in both directions, the default View measuring is used.
		if (cardWidth <= 0 || cardHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(cardWidth, widthMeasureSpec),
				resolveSize(cardHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (layer != null) {
			canvas.drawBitmap(layer, 0, 0, bitmapPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches before a shade bitmap exists are not treated as scratches.
		if (layerCanvas == null) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A scratch is not a scroll of the views around.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// One paint serves both shapes, so its style is switched on each action.
			clearPaint.setStyle(Paint.Style.FILL);
			layerCanvas.drawCircle(x, y, scratchRadius, clearPaint);
			break;
		case MotionEvent.ACTION_MOVE:
			clearPaint.setStyle(Paint.Style.STROKE);
			layerCanvas.drawLine(lastX, lastY, x, y, clearPaint);
			break;
		// Up, cancel and other actions change nothing but are still consumed, which keeps the
		// gesture on this view.
		default:
			return true;
		}
		// Kept so the next move draws its segment from this point.
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}
}
