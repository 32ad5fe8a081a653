/*
 * Passes the twelve frame ids to LoadingView in the order they are shown. To add or reorder
 * frames, edit FRAMES.
 */
package com.pribebex.library.widget;

import android.content.Context;

import com.pribebex.library.DrawableIds;

/**
 * Small loading spinner: cycles the frames loading2_0 .. loading2_11, stretched over the view.
 */
public class Loading extends LoadingView {
	private static final int[] FRAMES = { DrawableIds.loading2_0, DrawableIds.loading2_1,
			DrawableIds.loading2_2, DrawableIds.loading2_3, DrawableIds.loading2_4,
			DrawableIds.loading2_5, DrawableIds.loading2_6, DrawableIds.loading2_7,
			DrawableIds.loading2_8, DrawableIds.loading2_9, DrawableIds.loading2_10,
			DrawableIds.loading2_11 };

	public Loading(Context context) {
		super(context, FRAMES);
	}
}
