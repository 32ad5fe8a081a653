/*
 * A page whose opening and closing both use the platform fade animations; each transition is set
 * right after the call that starts it.
 */
package com.pribebex.bmzzhcyxs9258;

import android.os.Bundle;

/**
 * A page that fades in and out instead of sliding.
 */
public class MXFadeActivity extends MXActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
