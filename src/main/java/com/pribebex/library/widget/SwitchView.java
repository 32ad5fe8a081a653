/*
 * A two-state switch drawn by hand. The constructor builds state-list drawables for the track and
 * the thumb. onMeasure sizes the view so two thumbs fit side by side, and onDraw places the thumb
 * on one half according to isChecked. drawableStateChanged pushes each new state into both
 * drawables; checking and clicking come from CompoundButton, which refreshes the drawable state
 * that selects the images.
 */
package com.pribebex.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.pribebex.library.DrawableIds;
import com.pribebex.library.StyleIds;

/**
 * On/off switch: a track with a thumb on its left half (off) or right half (on). A click toggles it
 * (CompoundButton.performClick). Track and thumb follow the enabled, focused, pressed and checked
 * states with the switch_bg_* and switch_thumb_* drawables, as the holo switch_track and
 * switch_inner selectors do.
 */
public class SwitchView extends CompoundButton {
	private final Drawable track;
	private final Drawable thumb;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs, 0, StyleIds.Switch);
		// A StateListDrawable uses the first entry that matches, so disabled wins over focused;
		// the empty state matches anything and must stay last.
		StateListDrawable trackStates = new StateListDrawable();
		trackStates.addState(new int[] { -android.R.attr.state_enabled },
				context.getDrawable(DrawableIds.switch_bg_disabled_holo_light));
		trackStates.addState(new int[] { android.R.attr.state_focused },
				context.getDrawable(DrawableIds.switch_bg_focused_holo_light));
		trackStates.addState(new int[] {}, context.getDrawable(DrawableIds.switch_bg_holo_light));
		track = trackStates;

		StateListDrawable thumbStates = new StateListDrawable();
		thumbStates.addState(new int[] { -android.R.attr.state_enabled },
				context.getDrawable(DrawableIds.switch_thumb_disabled_holo_light));
		// The order gives disabled first, then pressed, then checked, so a pressed checked switch
		// shows the pressed thumb.
		thumbStates.addState(new int[] { android.R.attr.state_pressed },
				context.getDrawable(DrawableIds.switch_thumb_pressed_holo_light));
		thumbStates.addState(new int[] { android.R.attr.state_checked },
				context.getDrawable(DrawableIds.switch_thumb_activated_holo_light));
		thumbStates.addState(new int[] {}, context.getDrawable(DrawableIds.switch_thumb_holo_light));
		thumb = thumbStates;

		// The callback lets each drawable ask this view to redraw; verifyDrawable below must
		// accept the drawable for that request to take effect.
		track.setCallback(this);
		thumb.setCallback(this);
		setClickable(true);
		setFocusable(true);
		// Needed because drawableStateChanged skipped the states set while the fields were still
		// null.
		track.setState(getDrawableState());
		thumb.setState(getDrawableState());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: a 100 px track and a 60 px thumb give max(100, 120) = 120 plus horizontal
		// padding, so two thumbs always fit.
		int width = Math.max(getSuggestedMinimumWidth(),
				Math.max(track.getIntrinsicWidth(), 2 * thumb.getIntrinsicWidth())
						+ getPaddingLeft() + getPaddingRight());
		int height = Math.max(getSuggestedMinimumHeight(),
				Math.max(track.getIntrinsicHeight(), thumb.getIntrinsicHeight())
						+ getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		track.setBounds(left, top, right, bottom);
		track.draw(canvas);
		// Example: content from 0 to 120 puts the split at 60, so the thumb covers 60–120 when
		// checked and 0–60 when not.
		int middle = (left + right) / 2;
		if (isChecked()) {
			thumb.setBounds(middle, top, right, bottom);
		} else {
			thumb.setBounds(left, top, middle, bottom);
		}
		thumb.draw(canvas);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		int[] state = getDrawableState();
		// Null while the superclass constructor sets the first state.
		if (track != null) {
			track.setState(state);
			thumb.setState(state);
			invalidate();
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Without this, invalidate requests from the view's own track and thumb would be ignored.
		return super.verifyDrawable(who) || who == track || who == thumb;
	}
}
