/*
 * A busy dialog whose image turns while it is open. The constructor inflates the layout, clears
 * the window background and stops an outside touch from closing it. show() starts a new endless
 * rotation before showing. dismiss() clears the rotation before the BaseDialog close path, and
 * back also passes through it, since cancel calls dismiss().
 */
package com.pribebex.library.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.pribebex.library.LayoutIds;
import com.pribebex.library.ViewIds;

/**
 * Progress dialog: a turning loading image and a message (layout loading_dialog). Back closes it, a
 * touch outside does not.
 */
public class LoadingDialog extends BaseDialog {
	private final View loading;
	private final TextView loadingText;

	public LoadingDialog(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(LayoutIds.loading_dialog, null);
		loading = view.findViewById(ViewIds.loading);
		loadingText = (TextView) view.findViewById(ViewIds.loading_text);
		setContentView(view);
		// loading_container draws its own background.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().setCanceledOnTouchOutside(false);
	}

	public LoadingDialog setMessage(int resId) {
		loadingText.setText(resId);
		// Unlike the String overload, this always makes the text visible, whatever the resource
		// holds.
		loadingText.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Sets the message; with null or "" only the loading image shows.
	 */
	public LoadingDialog setMessage(String message) {
		loadingText.setText(message);
		loadingText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		return this;
	}

	@Override
	public BaseDialog show() {
		// Pivots at 0.5 relative to itself, so the image turns about its own centre: one turn per
		// 1000 ms, repeated without end at a constant speed.
		RotateAnimation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		loading.startAnimation(rotate);
		return super.show();
	}

	@Override
	public void dismiss() {
		// Stops the endless rotation on every close path, back included, since cancel leads here.
		loading.clearAnimation();
		super.dismiss();
	}
}
