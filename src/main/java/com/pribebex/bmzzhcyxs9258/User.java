/*
 * Keeps the logged-in user's JSON record in a private app file, serialized with Kryo, and caches
 * it in a static field after the first read. init must run with a Context before any other method,
 * because every file access goes through that context. Key lookups read the member info or, for a
 * fixed set of keys, the group info of the department id stored in preferences. Saving, updating
 * member info and logging out notify registered activities through onUserChanged so screens can
 * refresh.
 */
package com.pribebex.bmzzhcyxs9258;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.pribebex.bmzzhcyxs9258.utils.PreferenceUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class User {

	private static Context context;
	private static JSONObject cachedUser;
	// keys read from the current department's group info instead of the member info
	private static final List groupInfoKeys = Arrays.asList("cat_mode", "catids", "module_mode", "modules");
	/**
	 * Registered screens to notify; being sets, registering the same activity twice keeps one
	 * entry.
	 */
	private static Set activities = new HashSet();
	private static Set tabActivities = new HashSet();


	/**
	 * Reads user.bin only while the cache is null; a missing file or a Kryo failure leaves it
	 * null, so the next call retries and callers treat null as logged out.
	 */
	private static JSONObject loadUser() {
		if (User.cachedUser == null) {
			try {
				FileInputStream inputStream = User.context.openFileInput("user.bin");
				byte bytes[];
				bytes = new byte[inputStream.available()];
				inputStream.read(bytes);
				inputStream.close();
				User.cachedUser = new Kryo().readObject(new Input(new ByteArrayInputStream(bytes)), JSONObject.class);
			} catch (KryoException e) {
				e.printStackTrace();
			} catch (IOException e) {
			}
		}
		return User.cachedUser;
	}

	public static String getSession() {
		// Returns an empty string rather than null when nobody is stored; the second loadUser call
		// is served from the cache.
		return loadUser() == null ? "" : loadUser().getString("session_id");
	}

	public static String getString(String key) {
		if (key == null)
			return "";

		if (loadUser() == null)
			return "";

		JSONObject members = null;
		// For a key such as "catids" the department object is looked up by the dept_id preference,
		// defaulting to "-1"; a missing group or department gives "", and a ClassCastException is
		// treated the same.
		if (groupInfoKeys.contains(key)) {
			try {
				JSONObject group = loadUser().getJSONObject("group_info");
				if (group != null)
					members = group.getJSONObject(PreferenceUtils.getString("dept_id", "-1"));
				else
					members = null;
			} catch (ClassCastException e) {
				members = null;
			}
		} else {
			members = loadUser().getJSONObject("member_info");
		}
		return members == null ? "" : members.getString(key);
	}
	
	public static boolean hasLogged() {
		return loadUser() == null ? false : true;
	}

	public static void init(Context context) {
		User.context = context;
	}
	
	public static void logout() {
		// Deleting the file and clearing the cache together make hasLogged return false; both
		// activity sets are told afterwards.
		File user = new File(User.context.getFilesDir().getAbsoluteFile() + "/user.bin");
		user.delete();
		User.cachedUser = null;
		
		for (MXActivity activity : (Set<MXActivity>)activities)
			activity.onUserChanged();
		for (MXTabActivity activity : (Set<MXTabActivity>)tabActivities)
			activity.onUserChanged();
	}

	public static void registerMXActivity(MXActivity activity) {
		activities.add(activity);
	}

	public static void registerMXTabActivity(MXTabActivity activity) {
		tabActivities.add(activity);
	}

	public static void save(JSONObject user) {
		if (user != null) {
			Output output;
			try {
				// The file is written before the cache is set, so a failed open or write keeps the
				// previous user in memory.
				output = new Output(User.context.openFileOutput("user.bin", Context.MODE_PRIVATE));
				Kryo kryo = new Kryo();
				kryo.writeObject(output, user);
				output.close();
				User.cachedUser = user;
				
				// getString now reads member_id from the record just cached, so the push alias
				// follows the new user.
				JPushInterface.setAlias(context, getString("member_id"), null);
				
				for (MXActivity activity : (Set<MXActivity>)activities)
					activity.onUserChanged();
			} catch (KryoException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
			}	
		}
	}

	public static void unregisterMXActivity(MXActivity activity) {
		activities.remove(activity);
	}

	public static void unregisterMXTabActivity(MXTabActivity activity) {
		tabActivities.remove(activity);
	}

	public static void updateMemberInfo(JSONObject data) {
		if (data != null && loadUser() != null) {
			try {
				// Replaces only member_info inside the cached object in place, then rewrites the
				// whole record to the file.
				loadUser().put("member_info", data.getJSONObject("member_info"));
				Output output = new Output(User.context.openFileOutput("user.bin", Context.MODE_PRIVATE));
				Kryo kryo = new Kryo();
				kryo.writeObject(output, loadUser());
				output.close();
				
				JPushInterface.setAlias(context, getString("member_id"), null);
				
				for (MXActivity activity : (Set<MXActivity>)activities)
					activity.onUserChanged();
			} catch (KryoException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
			}
		}
	}

}
