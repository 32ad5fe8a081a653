/*
 * Adds three Android app settings to TextAttr: a package, a main activity and a download address.
 * Each is returned as stored and may be null.
 */
package com.pribebex.library.attr;

public class AppJumperAttr extends TextAttr {
	private String android_app_package;
	private String android_app_main_activity;
	private String android_download_url;

	public String getAndroid_app_package() {
		return android_app_package;
	}

	public String getAndroid_app_main_activity() {
		return android_app_main_activity;
	}

	public String getAndroid_download_url() {
		return android_download_url;
	}
}
