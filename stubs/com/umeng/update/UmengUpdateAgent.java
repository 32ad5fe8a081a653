// Stand-in for Umeng's update agent (com.umeng.update.UmengUpdateAgent): the update service is
// not rebuilt, so update does nothing.
package com.umeng.update;

import android.content.Context;

public final class UmengUpdateAgent {
	private UmengUpdateAgent() {
	}

	public static void update(Context context) {
	}
}
