/*
 * A text view subclass that adds nothing beyond its constructor.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;

public class MXButton extends MXTextView {
	
	public MXButton(Context context, MXView parent) {
		super(context, parent);
	}
}
