/*
 * MX container whose children are placed in an inner RelativeLayout and registered in the child
 * map under their MX id.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.UUID;

/**
 * 
 * 相对布局
 * 
 */
public class MXRelativeView extends MXView {

	private RelativeLayout layout;

	public MXRelativeView(Context context, MXView parent) {
		super(context, parent);
		layout = new RelativeLayout(context);
		addView(layout);
		setRelative(true);
	}

	@Override
	public void addView(MXView view) {

		// A duplicate id gets a random UUID appended, so a second child with id "a" is stored
		// under "a" plus a UUID instead of replacing the first.
		if (getMapChild().containsKey(view.getMXId())) {
			view.setMXId(view.getMXId() + UUID.randomUUID().toString());
		}

		getMapChild().put(view.getMXId(), view);
		layout.addView(view);

		// Children must already carry RelativeLayout params for this cast. With a bottom margin, a
		// zero-size view anchored BELOW the child's view id is added so the margin takes up space
		// in the layout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (view.getLayoutParams());
		if (params.bottomMargin > 0) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					0, 0);
			layoutParams.addRule(RelativeLayout.BELOW, view.getId());

			View v = new View(getContext());
			v.setLayoutParams(layoutParams);
			layout.addView(v);
		}

	}

}
