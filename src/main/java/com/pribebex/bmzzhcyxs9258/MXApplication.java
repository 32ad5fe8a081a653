/*
 * Initializes crash handling, preferences, the user, device info, the image loader, the database
 * helper, MXUtils.initMXNumber and Lua, in that order, once when the process starts and before any
 * activity runs.
 */
package com.pribebex.bmzzhcyxs9258;

import android.app.Application;

import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.bmzzhcyxs9258.utils.PreferenceUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.keplerproject.luajava.Lua;

/**
 * Starts, once per process, the parts that the activities and receivers rely on.
 */
public class MXApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(this);
		PreferenceUtils.init(this);
		User.init(this);
		MXUtils.initDeviceInfo(this);
		// Images are cached on disc without a size limit in the app's cache directory, and every
		// display caches on disc unless its own options say otherwise.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(this)))
				// MXGifView decodes its movie from the disc-cached file.
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheOnDisk(true).build()).build());
		MXDBHelper.getInstance().init(this);
		MXUtils.initMXNumber(this);
		Lua.init(this);
	}
}
