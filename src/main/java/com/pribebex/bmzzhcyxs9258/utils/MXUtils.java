/*
 * Static helpers for a screen engine built from server data. They sync category, department and
 * page tables and a per-resolution layout blob into the local database and Global.tempCache, and
 * they expand template clauses for MXView widgets. parseClause is the hub: it keeps substituting
 * $input values, other $ references, [field] JSON paths, [lua]/[alua] scripts and [sql] queries
 * until nothing changes, and replaceValue quotes values that land inside SQL literals.
 * syncCategory chains into syncLayout only after its tables are written, and both report to the
 * caller's Handler through Bundle flags. The remaining helpers cover device metrics, version
 * checks, request signing, uploads, animation and log submission.
 */
package com.pribebex.bmzzhcyxs9258.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.pribebex.bmzzhcyxs9258.Global;
import com.pribebex.bmzzhcyxs9258.MXActivity;
import com.pribebex.bmzzhcyxs9258.MXHttpClient;
import com.pribebex.bmzzhcyxs9258.MXHttpHandler;
import com.pribebex.bmzzhcyxs9258.R;
import com.pribebex.bmzzhcyxs9258.User;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.DataCodec;
import com.pribebex.library.JNI;
import com.pribebex.library.Rc4Cipher;
import com.pribebex.library.widget.CustomDialog;
import com.pribebex.library.widget.LoadingDialog;
import com.pribebex.library.widget.OnButton2ClickListener;
import com.pribebex.library.widget.OnButton3ClickListener;
import com.pribebex.library.widget.OnButtonClickListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.algorithm.MD5;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.keplerproject.luajava.Lua;

/**
 * All members are static; shared state lives in Global, User, PreferenceUtils and the MXDBHelper
 * tables.
 */
public class MXUtils {
	/**
	 * Each tag pattern matches [tag]body[/tag]. Group 1 captures the tag name, and the \1
	 * backreference forces the same closing tag. Group 2 takes the body lazily across newlines, so
	 * the first matching closing tag ends the match.
	 */
	private static final Pattern HTTP_PATTERN = Pattern.compile("\\[(http)\\]([\\s\\S]*?)\\[/\\1\\]");
	private static final Pattern JSON_PATTERN = Pattern.compile("\\[(json)\\]([\\s\\S]*?)\\[/\\1\\]");
	private static final Pattern SQL_PATTERN = Pattern.compile("\\[(sql)\\]([\\s\\S]*?)\\[/\\1\\]");
	private static final Pattern FIELD_PATTERN = Pattern.compile("\\[(field)\\]([\\s\\S]*?)\\[/\\1\\]");
	/**
	 * a?lua accepts both [lua] and [alua]; the closing tag must repeat whichever name opened the
	 * block.
	 */
	private static final Pattern ALUA_PATTERN = Pattern.compile("\\[(a?lua)\\]([\\s\\S]*?)\\[/\\1\\]");
	/**
	 * These three leave the body uncaptured because parseClause only deletes such blocks whole.
	 */
	private static final Pattern ILUA_PATTERN = Pattern.compile("\\[(ilua)\\](?:[\\s\\S]*?)\\[/\\1\\]");
	private static final Pattern PHP_PATTERN = Pattern.compile("\\[(php)\\](?:[\\s\\S]*?)\\[/\\1\\]");
	private static final Pattern JS_PATTERN = Pattern.compile("\\[(js)\\](?:[\\s\\S]*?)\\[/\\1\\]");
	/**
	 * Matches a $ reference with dotted segments whose last segment may end in (), e.g.
	 * "$parent.title.encode()"; group 0 is the whole reference handed to parseCacheKey.
	 */
	private static final Pattern CACHE_KEY_PATTERN = Pattern.compile("\\$(\\w*(\\.\\w*)*)\\.(\\w*(?:\\(\\))?)");
	/**
	 * Group 1 is the input key and group 2 the last of any .fn() suffixes, so "$input.q.encode()"
	 * gives "q" and ".encode()".
	 */
	private static final Pattern INPUT_PATTERN = Pattern.compile("\\$input\\.(\\w*)(\\.\\w*\\(\\))*");
	private static final Pattern HTTP_JSON_PATTERN = Pattern.compile("\\[(http_json)\\]([\\s\\S]*?)\\[/\\1\\]");
	private static final Pattern NEW_VERSION_PATTERN = Pattern.compile("\\[(new_version)\\]([\\s\\S]*?)\\[/\\1\\]");
	private static final Pattern NEW_VERSION_URL_PATTERN = Pattern.compile("\\[(new_version_url)\\]([\\s\\S]*?)\\[/\\1\\]");
	/**
	 * Anchored at both ends, so find() behaves as a full match: an optional 0, 86 or 17951 prefix,
	 * then an 11-digit number starting 13x, 15x without 4, 18x, 145 or 147.
	 */
	private static final Pattern TELEPHONE_PATTERN = Pattern.compile("^(0|86|17951)?(13[0-9]|15[012356789]|18[0-9]|14[57])[0-9]{8}$");
	
	static final String LOG_TAG = MXUtils.class.getSimpleName();
	private static String HEX_CHARS = "0123456789abcdef";
	
	/**
	 * Replaces the whole mx_dept table: every row is deleted first. Then each object in the
	 * "department" array becomes one row whose columns are that object's keys, with values stored
	 * as strings. An empty array leaves the table empty. It is called only when the key is present
	 * (see finishCategorySync).
	 */
	static void syncDepartment(JSONObject json) {
		JSONArray jArray = json.getJSONArray("department");
		MXDBHelper.delete("mx_dept", null);
		ContentValues[] valuesArray = new ContentValues[jArray.size()];
		
		for (int i = 0; i < jArray.size(); i++) {
			JSONObject j = jArray.getJSONObject(i);
			ContentValues values = new ContentValues();
			Iterator<String> it = j.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				values.put(key, j.getString(key));
			}
			valuesArray[i] = values;
		}
		
		MXDBHelper.bulkInsert("mx_dept", valuesArray);
	}
	
	/**
	 * Rebuilds one table per category from a shared field list. "category_fields" names the
	 * columns, and every top-level key of the form category<digits> holds that category's rows.
	 */
	static void syncCategoryFields(JSONObject json) {
		JSONArray jArray = json.getJSONArray("category_fields");
		
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < jArray.size(); i++) {
			String fieldName = jArray.getString(i);
			// id is skipped here because the CREATE statement adds it as an INTEGER PRIMARY KEY
			// ahead of these columns.
			if (fieldName.equals("id")) {
				continue;
			}
			
			if (strBuffer.length() > 0) {
				strBuffer.append(", ");
			}
			// Column names are double-quoted with inner quotes doubled, so a field named my"col
			// becomes "my""col" TEXT.
			strBuffer.append("\"" + fieldName.replace("\"", "\"\"") + "\" TEXT");
		}
		// The closing ");" is appended once here, so strBuffer is the shared tail of every CREATE
		// statement below.
		strBuffer.append(");");
		
		Iterator<String> it = json.keySet().iterator();
		while (it.hasNext()) {
			String tableName = it.next();
			// "category_fields" also starts with "category", but its suffix fails the digit test.
			// Only keys like "category12" reach the table code, which then works on mx_category12.
			if (tableName.startsWith("category")) {
				String categoryId = tableName.substring("category".length());
				if (categoryId.matches("^\\d+$")) {
					tableName = "mx_" + tableName;
					// Dropping first means columns from an earlier field list never survive; the
					// table is rebuilt from scratch on every sync.
					MXDBHelper.execSQL("DROP TABLE IF EXISTS " + tableName);
					String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (id INTEGER PRIMARY KEY, " + strBuffer.toString();
					MXDBHelper.execSQL(sql);
					
					// Strips the mx_ prefix back off to read the rows from the original JSON key.
					JSONArray rows = json.getJSONArray(tableName.substring("mx_".length()));
					ContentValues[] valuesArray = new ContentValues[rows.size()];
					for (int i = 0; i < rows.size(); i++) {
						ContentValues values = new ContentValues();
						// Unlike the column list, this loop includes id, so each row's id lands in
						// the primary key.
						for (int j = 0; j < jArray.size(); j++) {
							String fieldName = jArray.getString(j);
							values.put(fieldName, rows.getJSONObject(i).getString(fieldName));
						}
						valuesArray[i] = values;
					}
					MXDBHelper.bulkInsert(tableName, valuesArray);
				}
			}
		}
	}
	
	/**
	 * Same full replace as syncDepartment, applied to the "page_property" array and the
	 * mx_page_property table.
	 */
	static void syncPageProperty(JSONObject json) {
		JSONArray jArray = json.getJSONArray("page_property");
		
		MXDBHelper.delete("mx_page_property", null);
		ContentValues[] valuesArray = new ContentValues[jArray.size()];
		
		for (int i = 0; i < jArray.size(); i++) {
			JSONObject j = jArray.getJSONObject(i);
			ContentValues values = new ContentValues();
			Iterator<String> it = j.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				values.put(key, j.getString(key));
			}
			valuesArray[i] = values;
		}
		
		MXDBHelper.bulkInsert("mx_page_property", valuesArray);
	}

	/**
	 * Prefixes each single quote, double quote and backslash with a backslash; null gives an empty
	 * string.
	 */
	public static String addSlashes(String str) {
		if (str == null) {
			return "";
		}
		
		StringBuffer strBuffer = new StringBuffer(str);
		for (int i = 0; i < strBuffer.length(); i++) {
			if (strBuffer.charAt(i) == '\'' || strBuffer.charAt(i) == '\"' || strBuffer.charAt(i) == '\\') {
				// i++ inside insert moves past the added backslash, so the loop's own i++ then
				// skips the escaped character and it is never escaped twice: it's becomes it\'s.
				strBuffer.insert(i++, '\\');
			}
		}
		return strBuffer.toString();
	}
	
	/**
	 * Overwrites file with the whole stream in 1 KB chunks. It takes ownership of ins and closes
	 * it in the finally block. Errors are only printed, so a failed copy can leave a partial or
	 * empty file behind.
	 */
	public static void copyFile(InputStream ins, File file) {
		OutputStream os = null;
		FileOutputStream fos = null;
		InputStream bis = null;
		try {
			// Parent folders are created only for a new file; an existing file is deleted so
			// createNewFile starts it empty.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
			} else {
				file.delete();
			}
			file.createNewFile();
			
			bis = new BufferedInputStream(ins);
			fos = new FileOutputStream(file);
			os = new BufferedOutputStream(fos);
			int len;
			byte[] b = new byte[1024];
			while ((len = bis.read(b)) != -1) {
				os.write(b, 0, len);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (ins != null) {
					ins.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the layout cache written by syncLayout into Global.tempCache. The whole file is read,
	 * passed through Rc4Cipher with the key from JNI, then through DataCodec.decode, and the
	 * result is read by Kryo as a HashMap. RC4 is a symmetric stream cipher, so the same encrypt
	 * call serves to decrypt.
	 */
	public static void deSerializeLayout(Context context) {
		try {
			File cacheFile = StorageUtils.getCacheDirectory(context);
			// The cache file name comes from hashing this fixed URI with
			// HashCodeFileNameGenerator; syncLayout uses the same URI, so both sides meet at one
			// file.
			String imageUri = "http://www.vendor.example/images/logo.png";
			FileInputStream is = new FileInputStream(cacheFile.getAbsoluteFile() + "/" + new HashCodeFileNameGenerator().generate(imageUri));
		    
			// available() is taken as the file length and the file is read in one call.
			byte[] tmp = new byte[is.available()];
			is.read(tmp);
			is.close();
			
			byte[] buff = Rc4Cipher.encrypt(tmp, JNI.getSecretKey());
			buff = DataCodec.decode(buff);
			ByteArrayInputStream bais = new ByteArrayInputStream(buff);
			Input input = new Input(bais);
			Kryo kryo = new Kryo();
			Global.tempCache = kryo.readObject(input, HashMap.class);
		} catch (KryoException kryoEx) {
			kryoEx.printStackTrace();
		} catch (IOException ioEx) {
			;
		}
    }
	
	/**
	 * Scales by display density and adds 0.5 before truncating, which rounds positive results: 3dp
	 * at density 1.5 gives 4.5 + 0.5 = 5px.
	 */
	public static int dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Wraps a single argument into an array. The argument must not be null, because its runtime
	 * class is used for the lookup.
	 */
	public static void execMethod(MXView mxView, String methodName, Object parameter) {
		Object[] parameters = new Object[1];
		parameters[0] = parameter;
		execMethod(mxView, methodName, parameters);
	}
	
	/**
	 * Calls a public method on the view by name through reflection; a null parameters array means
	 * a no-argument method. Parameter types are the runtime classes of the arguments, so a method
	 * declared with a primitive or supertype parameter is not found, and a null argument fails.
	 * Every failure, including exceptions thrown by the method itself, is printed and swallowed.
	 */
	public static void execMethod(MXView mxView, String methodName, Object[] parameters) {
		try {
			Class<?> clazz = mxView.getClass();
			if (parameters == null) {
				Method method = clazz.getMethod(methodName);
				method.invoke(mxView);
			} else {
				Class<?>[] parameterTypes = new Class<?>[parameters.length];
				for (int i = 0; i < parameters.length; i++) {
					parameterTypes[i] = parameters[i].getClass();
				}
				Method method = clazz.getMethod(methodName, parameterTypes);
				method.invoke(mxView, parameters);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds a space-separated line such as version_name=1.2 version_code=3 device_name=…
	 * os_version=…, or an empty string if the package lookup fails. submitCrashLog and submitLog
	 * put it at the head of their reports.
	 */
	public static String getAppInfo(Context context) {
		StringBuffer strBuffer = new StringBuffer();
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				strBuffer.append("version_name=" + pi.versionName + " ");
				strBuffer.append("version_code=" + pi.versionCode + " ");
				strBuffer.append("device_name=" + android.os.Build.MODEL + " ");
				strBuffer.append("os_version=" + android.os.Build.VERSION.RELEASE + " ");
			}
		} catch (NameNotFoundException exception) {
			Log.e(LOG_TAG, "an error occured when collect package info", exception);
		}
		
		return strBuffer.toString();
	}
	
	/**
	 * Reads the version name of the package named after Global's Java package rather than
	 * context.getPackageName(). If that package is not found, "1.0.0" is returned. syncCategory
	 * compares this value with the server's version.
	 */
	public static String getAppVersion(Context context) {
		String versionName = "1.0.0";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(Global.class.getPackage().getName(), PackageManager.GET_ACTIVITIES);
			versionName = pi.versionName;
		} catch (NameNotFoundException exception) {
			;
		}
		
		return versionName;
	}
	
	/**
	 * Returns the body of the first [http_json] block, or "" when there is none.
	 */
	public static String getHttpJson(String text) {
		Matcher m = HTTP_JSON_PATTERN.matcher(text);
		if (m.find()) {
			return m.group(2);
		}
		return "";
	}
	
	/**
	 * Turns a relative server path into an absolute URL on the app server. Empty values, file:
	 * URLs and anything already starting with http (any case) are returned unchanged.
	 */
	public static String getHttpUrl(String url) {
		if ((!TextUtils.isEmpty(url) && url.startsWith("file:"))
				|| TextUtils.isEmpty(url) || url.toLowerCase().startsWith("http")) {
			return url;
		}
		
		// An appadmin/ path keeps only what follows the alias folder segment and is rebuilt under
		// the Public/Preview path.
		if (url.startsWith("appadmin/")) {
			url = String.format("%s/%s/%s", "http://app.example", "Public/Preview", url.substring(url.indexOf("YOUR_APP_ALIAS" + "/") + "YOUR_APP_ALIAS".length() + 1));
		} else {
			// One leading slash is dropped so joining with "/" does not give a double slash:
			// "/img/a.png" and "img/a.png" give the same URL.
			if (url.startsWith("/")) {
				url = url.substring(1);
			}
			url = String.format("%s/%s", "http://app.example", url);
		}
		
		return url;
	}
	
	/**
	 * Returns the body of the first [json] block, or "" when there is none.
	 */
	public static String getJson(String text) {
		Matcher m = JSON_PATTERN.matcher(text);
		if (m.find()) {
			return m.group(2);
		}
		return "";
	}
	
	/**
	 * Extracts the LINGYUNDATA value up to the next &, so "p?LINGYUNDATA=ab&x=1" gives "ab". The
	 * result is empty when the URL is empty or lacks the marker, and it is not URL-decoded.
	 */
	public static String getLingyunData(String url) {
		String data = "";
		if (!TextUtils.isEmpty(url) && url.contains("LINGYUNDATA=")) {
			data = url.substring(url.indexOf("LINGYUNDATA=") + "LINGYUNDATA=".length());
			if (data.contains("&")) {
				data = data.substring(0, data.indexOf("&"));
			}
		}
		return data;
	}
	
	/** Compares dotted versions part by part, numeric parts as numbers: negative when a is older. */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			// Missing parts count as "0", so "1.0" equals "1". Numeric parts compare as longs, so
			// "1.10" is newer than "1.9", while any non-numeric part falls back to string order.
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int d = p.matches("\\d{1,18}") && q.matches("\\d{1,18}")
					? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
	
	/**
	 * Returns "" for an empty detail, the [new_version] body when present, and "1.0.0" otherwise.
	 */
	public static String getNewVersion(String detail) {
		if (TextUtils.isEmpty(detail)) {
			return "";
		}
		
		String newVersion = "1.0.0";
		Matcher m = NEW_VERSION_PATTERN.matcher(detail);
		if (m.find()) {
			newVersion = m.group(2);
		}
		return newVersion;
	}
	
	public static String getNewVersionUrl(String detail) {
		if (TextUtils.isEmpty(detail)) {
			return "";
		}
		
		String url = "";
		Matcher m = NEW_VERSION_URL_PATTERN.matcher(detail);
		if (m.find()) {
			url = m.group(2);
			if (!TextUtils.isEmpty(url) && !url.contains("://")) {
				url = "http://" + url;
			}
		}
		return url;
	}
	
	/**
	 * Walks a slash-separated path through nested objects and arrays: object steps use the segment
	 * as a key, and array steps parse it with parseFormula. Indexes past the end fall back to 0,
	 * so "list/5/name" on a two-item list reads item 0. Once a step lands on something that is
	 * neither an object nor an array, later segments are ignored and the result is null.
	 */
	public static Object getObjectFromJson(Object json, String path) {
		if (path == null || json == null) {
			return null;
		}
		
		// Only the segments before the last are walked in the loop; the last one is read
		// separately below so it can return a value of any type.
		String[] paths = path.split("/");
		Object tJson = json;
		for (int i = 0; i < paths.length - 1; i++) {
			if (tJson instanceof JSONObject) {
				tJson = ((JSONObject)tJson).get(paths[i]);
			} else if (tJson instanceof JSONArray) {
				int index = parseFormula(paths[i]);
				JSONArray jArray = ((JSONArray)tJson);
				if (jArray.size() <= index) {
					index = 0;
				}
				tJson = jArray.get(index);
			}
		}
		
		Object value = null;
		if (tJson instanceof JSONObject) {
			value = ((JSONObject)tJson).get(paths[paths.length - 1]);
		} else if (tJson instanceof JSONArray) {
			int index = parseFormula(paths[paths.length - 1]);
			JSONArray jArray = ((JSONArray)tJson);
			if (jArray.size() <= index) {
				index = 0;
			}
			value = jArray.get(index);
		}
		
		return value;
	}
	
	/**
	 * Returns the body of the first [sql] block, or "" when there is none.
	 */
	public static String getSql(String text) {
		Matcher m = SQL_PATTERN.matcher(text);
		if (m.find()) {
			return m.group(2);
		}
		return "";
	}
	
	/**
	 * Reads the platform's status_bar_height dimension by name; returns 0 if the resource is not
	 * found.
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height","dimen", "android");
		
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		
		return statusBarHeight;
	}
	
	/**
	 * Null becomes "", and other values are turned into text with String.valueOf, so a nested
	 * object comes back as its JSON text.
	 */
	public static String getStringFromJson(Object json, String path) {
		Object value = getObjectFromJson(json, path);
		return value == null ? "" : String.valueOf(value);
	}
	
	/**
	 * Signs request parameters. The text is the secret key from JNI, then every parameter as name
	 * followed by value in sorted name order, then the key again; it is hashed with MD5 and
	 * upper-cased. For a=1 and b=2 the hashed text is key + "a1b2" + key. The token must therefore
	 * be computed after the last params.put, and an encoding failure yields "".
	 */
	public static String getToken(RequestParams params) {
		StringBuilder paramsStr = new StringBuilder();
		paramsStr.append(JNI.getSecretKey());
		
		Object[] paramKeys = params.keySet().toArray();
		Arrays.sort(paramKeys);
		
		for (Object key : paramKeys) {
			paramsStr.append(key + params.get((String)key));
		}
		
		paramsStr.append(JNI.getSecretKey());
		String token = "";
		try {
			token = MD5.getMessageDigest(paramsStr.toString().getBytes("UTF-8")).toUpperCase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return token;
	}
	
	/**
	 * Returns the current Global.cacheVersion and then increments it. The method is synchronized
	 * on the class, so two callers never get the same value through this method.
	 */
	public synchronized static int getUniqueInt() {
		return Global.cacheVersion++;
	}
	
	/**
	 * Converts one hex digit to its value: letters map to 10 upward in either case, and anything
	 * else is treated as a digit, so 'F' gives 15 and '7' gives 7.
	 */
	public static int hex2dec(byte b) {
		if (b < 'a' || b > 'z') {
			if (b < 'A' || b > 'Z') {
				return b - '0';
			} else {
				return b - 'A' + 10;
			}
		} else {
			return b - 'a' + 10;
		}
	}
	
	@SuppressLint("NewApi")
	public static void initDeviceInfo(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        String str = JNI.getRealScreenResolution();
        // The native resolution string is parsed as U:<first>x<second>p…, and the larger number is
        // stored as the height, so this branch always gives portrait-ordered values whatever the
        // rotation. If the string does not match, Global keeps its previous sizes.
        if (!str.equals("error")) {
        	Pattern p = Pattern.compile("U:([0-9]*)x([0-9]*)p.*");
        	Matcher m = p.matcher(str);
        	if (m.find()) {
        		int height = Integer.parseInt(m.group(1));
        		int width = Integer.parseInt(m.group(2));
        		if (height > width) {
        			Global.screenWidth = width;
        			Global.screenHeight = height;
        		} else {
        			Global.screenWidth = height;
        			Global.screenHeight = width;
        		}
        	}
        } else {
        	// Fallback: the usable display metrics, which follow the current rotation.
        	Global.screenWidth = dm.widthPixels;  
        	Global.screenHeight = dm.heightPixels;
        }
        
        // A height of exactly 1800 is stored as 1920.
        if (Global.screenHeight == 1800) {
			Global.screenHeight = 1920;
		}
        
		// The navigation bar height is the real height minus the usable height, e.g. 1920 - 1794 =
		// 126px. A build whose display string contains the tested marker gets a fixed 100 instead.
		if (Build.DISPLAY.toLowerCase().contains("flyme")) {
			Global.navigationBarHeight = 100;
		} else {
			Global.navigationBarHeight = Global.screenHeight - dm.heightPixels;
		}
		
        Global.statusBarHeight = getStatusBarHeight(context);
        
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission and can return null on devices without
        // telephony.
        Global.deviceId = telephonyManager.getDeviceId();
	}
	
	/**
	 * Seeds mx_number with ids 0 through 999 the first time, when the table is empty; later calls
	 * only count rows.
	 */
	public static void initMXNumber(Context context) {
		Cursor cursor = MXDBHelper.query("mx_number", null);
		if (cursor.getCount() == 0) {
			ContentValues[] valuesArray = new ContentValues[1000];
			for (int i = 0; i < valuesArray.length; i++) {
				ContentValues values = new ContentValues();
				values.put("id", i);
				valuesArray[i] = values;
			}
			MXDBHelper.bulkInsert("mx_number", valuesArray);
		}
		cursor.close();
	}
	
	public static boolean isHttpJson(String text) {
		Matcher m = HTTP_JSON_PATTERN.matcher(text);
		return m.find();
	}
	
	public static boolean isJson(String text) {
		Matcher m = JSON_PATTERN.matcher(text);
		return m.find();
	}
	
	/**
	 * 判断MXAPP是否在运行
	 * 
	 * @param context - app context
	 * 
	 * @return isRunning
	 */
	@SuppressLint("InlinedApi")
	public static boolean isMXAPPRunning(Context context) {
		// Scans up to 100 running tasks and returns true when this package owns either the top or
		// the base activity of any of them. The app therefore counts as running even when another
		// app's activity sits on top of its task.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> appList = manager.getRunningTasks(100);
		String packageName = context.getPackageName();
        for (RunningTaskInfo info : appList) {
        	if (info.topActivity.getPackageName().equals(packageName) 
        			|| info.baseActivity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
	}
	
	/**
	 * Case-insensitive check for the .9.png suffix of nine-patch images; null or empty gives
	 * false.
	 */
	public static boolean isNinePatchImage(String filePath) {
		return !TextUtils.isEmpty(filePath)
				&& filePath.toLowerCase().endsWith(".9.png");
	}
	
	public static boolean isSql(String text) {
		Matcher m = SQL_PATTERN.matcher(text);
		return m.find();
	}
	
	public static boolean isTelephone(String telephone) {
		Matcher m = TELEPHONE_PATTERN.matcher(telephone);
		return m.find();
	}
	
	/**
	 * 判断MXAPP是否位于屏幕最上层
	 * 
	 * @param context
	 * 
	 * @return isTopActivity
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static boolean isTopActivity(Context context) {
		String packageName = context.getPackageName();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the foreground task is fetched; the result is true when its top activity belongs to
		// this package.
		List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		return taskInfo.size() > 0 && packageName.equals(taskInfo.get(0).topActivity.getPackageName());
	}
	
	/**
	 * Asks the server for category data changed since the saved last_update_time, which is the
	 * epoch start on the first run. It then runs the version check and hands the data to
	 * finishCategorySync, which chains into syncLayout. context must be an Activity whenever a
	 * dialog button finishes it.
	 */
	public static void syncCategory(final Context context, final Handler handler) {
		MXHttpClient client = new MXHttpClient();
		RequestParams params = new RequestParams();
		params.put("last_update_time", PreferenceUtils.getString("last_update_time", "1970-01-01 00:00:00"));
		client.post("http://app.example/index.php?g=API&m=Category", params, new MXHttpHandler(context) {

			@Override
			public void onFailure(Throwable error) {
				// Reports sync_category_success=false to the handler; syncLayout is not started on
				// this path.
				super.onFailure(error);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putBoolean("sync_category_success", false);
				data.putString("sync_toast_message", "");
				msg.setData(data);
				handler.sendMessage(msg);
				Log.d(LOG_TAG, "sync category failure");
			}

			@Override
			public int onSuccess(String content) {
				int code = super.onSuccess(content);
				// Non-negative codes and -7 continue; any other negative code from MXHttpHandler
				// ends processing without a handler message.
				if (code < 0 && code != -7) {
					return code;
				}
				
				final JSONObject json = JSON.parseObject(content);
				String detail = json.getString("detail");
				final String newVersion = getNewVersion(detail);
				final String newVersionUrl = getNewVersionUrl(detail);

				final int ret = json.getIntValue("return");
				// -7 forces an update: the dialog cannot be cancelled, OK opens the download URL,
				// both buttons finish the activity, and no data is synced.
				if (ret == -7) {
					new CustomDialog(context)
						.setMessage(context.getString(R.string.update_info_2, newVersion))
						.setCancelable(false)
						.setButton(R.string.ok)
						.setButton2(R.string.cancel)
						.setOnButtonClickListener(new OnButtonClickListener() {
		
							@Override
							public void onClick(CustomDialog dialog) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newVersionUrl));
								context.startActivity(intent);
								((Activity)context).finish();
							}
						})
						.setOnButton2ClickListener(new OnButton2ClickListener() {
		
							@Override
							public void onClick(CustomDialog dialog) {
								((Activity)context).finish();
							}
						})
						.show();
					return code;
				}
				
				// Only a server version newer than the installed one prompts. A version the user
				// chose to ignore earlier skips the dialog and syncs straight away.
				if (compareVersion(getAppVersion(context), newVersion) < 0) {
					String ignoreVersion = PreferenceUtils.getString("ignore_version", "1.0.0");
					if (ignoreVersion.equals(newVersion)) {
						finishCategorySync(context, json.getJSONObject("data"), handler);
					} else {
						// OK leaves to download, Ignore remembers this version so it is not
						// offered again, and Cancel just continues; both Ignore and Cancel sync
						// the data.
						new CustomDialog(context)
							.setMessage(context.getString(R.string.update_info_1, newVersion))
							.setCancelable(false)
							.setButton(R.string.ok)
							.setButton2(R.string.ignore_update)
							.setButton3(R.string.cancel)
							.setOnButtonClickListener(new OnButtonClickListener() {
			
								@Override
								public void onClick(CustomDialog dialog) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newVersionUrl));
									context.startActivity(intent);
									((Activity)context).finish();
								}
							})
							.setOnButton2ClickListener(new OnButton2ClickListener() {
			
								@Override
								public void onClick(CustomDialog dialog) {
									PreferenceUtils.save("ignore_version", newVersion);
									finishCategorySync(context, json.getJSONObject("data"), handler);
								}
							})
							.setOnButton3ClickListener(new OnButton3ClickListener() {
			
								@Override
								public void onClick(CustomDialog dialog) {
									finishCategorySync(context, json.getJSONObject("data"), handler);
								}
							})
							.show();
					}
				} else {
					finishCategorySync(context, json.getJSONObject("data"), handler);
				}
				
				return code;
			}
			
			// Stores server_time as the next last_update_time, then replaces whichever tables the
			// payload includes. It reports success and finally starts the layout download.
			final void finishCategorySync(Context context, JSONObject category, Handler handler) {
				PreferenceUtils.save("last_update_time", category.getString("server_time"));
				if (category.containsKey("department")) {
					syncDepartment(category);			
				}
				if (category.containsKey("page_property")) {
					syncPageProperty(category);			
				}
				if (category.containsKey("category_fields")) {
					syncCategoryFields(category);			
				}
				
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putBoolean("sync_category_success", true);
				data.putString("sync_toast_message", "");
				msg.setData(data);
				handler.sendMessage(msg);
				Log.d(LOG_TAG, "sync category success");
				
				syncLayout(context, handler);
			}
		});
	}
	
	/**
	 * Downloads the layout blob for this screen, named <short side>_<long side>.bin, so a
	 * 1080x1920 screen asks for 1080_1920.bin. The blob is stored in the shared cache file and
	 * loaded with deSerializeLayout. The handler accepts only application/octet-stream responses.
	 */
	public static void syncLayout(final Context context, final Handler handler) {
		String layoutName = "";
		if (Global.screenHeight > Global.screenWidth) {
			layoutName = Global.screenWidth + "_" + Global.screenHeight;
		} else {
			layoutName = Global.screenHeight + "_" + Global.screenWidth;
		}
		MXHttpClient client = new MXHttpClient();
        String[] mAllowedTypes = new String[] { "application/octet-stream" };
        client.get("http://app.example/Public/Layouts/" + layoutName + ".bin", new BinaryHttpResponseHandler(mAllowedTypes) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {	
				// On failure the last stored layout is kept. If none was ever stored, the bundled
				// asset layout/<name>.bin is copied in first so deSerializeLayout still has data.
				// The handler still gets sync_layout_success=false and a network toast.
				File cacheFile = StorageUtils.getCacheDirectory(context);
				String imageUri = "http://www.vendor.example/images/logo.png";
				File file = new File(cacheFile.getAbsoluteFile() + "/"
						+ new HashCodeFileNameGenerator().generate(imageUri));
				if (!file.exists()) {
					try {
						String layoutName = "";
						if (Global.screenHeight > Global.screenWidth) {
							layoutName = Global.screenWidth + "_" + Global.screenHeight;
						} else {
							layoutName = Global.screenHeight + "_" + Global.screenWidth;
						}
						InputStream ins = context.getAssets().open("layout/" + layoutName  + ".bin");
						copyFile(ins, file);
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
				deSerializeLayout(context);
				
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putBoolean("sync_layout_success", false);
				data.putString("sync_toast_message", context.getString(R.string.please_check_network));
				msg.setData(data);
				handler.sendMessage(msg);
				Log.d(LOG_TAG, "sync layout failure");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				// Only status 200 overwrites the cache; any other status reloads the previous file
				// and reports failure.
				if (statusCode == 200) {
					FileOutputStream fos = null;
					try {
						File cacheFile = StorageUtils.getCacheDirectory(context);
						String imageUri = "http://www.vendor.example/images/logo.png";
						fos = new FileOutputStream(cacheFile.getAbsoluteFile() + "/"
								+ new HashCodeFileNameGenerator().generate(imageUri));
						fos.write(binaryData);
						
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
					deSerializeLayout(context);
					
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putBoolean("sync_layout_success", true);
					data.putString("sync_toast_message", "");
					msg.setData(data);
					handler.sendMessage(msg);
					Log.d(LOG_TAG, "sync layout success");
				} else {
					deSerializeLayout(context);
					
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putBoolean("sync_layout_success", false);
					data.putString("sync_toast_message", context.getString(R.string.please_check_network));
					msg.setData(data);
					handler.sendMessage(msg);
					Log.d(LOG_TAG, "sync layout failure");
				}
			}	
        });
	}
	
	/**
	 * Keeps one row per key in mx_cache by deleting any existing row before inserting. Single
	 * quotes in the key are doubled for the WHERE literal, so a'b is written as 'a''b'.
	 */
	public static void updateCache(String key, String value) {
		MXDBHelper.delete("mx_cache", "key='" + String.valueOf(key).replace("'", "''") + "'");
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		MXDBHelper.insert("mx_cache", values);
	}
	
	/**
	 * Upserts one URL-encoded JSON product into the product table by id. The table is created with
	 * one TEXT column per key of the first product seen. An existing table keeps its columns, so
	 * keys that are not already columns are dropped.
	 */
	public static void updateProduct(String product) {
		product = URLDecoder.decode(product);
		JSONObject json = JSON.parseObject(product);
		StringBuffer strBuffer = new StringBuffer();
		Iterator<String> it = json.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (strBuffer.length() > 0) {
				strBuffer.append(",");
			}
			strBuffer.append("\"" + key.replace("\"", "\"\"") + "\" TEXT"); 			
		}
		strBuffer.append(");");
		strBuffer.insert(0, "CREATE TABLE IF NOT EXISTS product (");
		MXDBHelper.execSQL(strBuffer.toString());
		ContentValues values = new ContentValues();
		String idWhere = "id='" + String.valueOf(json.getString("id")).replace("'", "''") + "'";
		// The cursor serves for its column list and its row count: one or more rows means update,
		// none means insert.
		Cursor cursor = MXDBHelper.query("product", idWhere);
		for (String col : cursor.getColumnNames()) {
			values.put(col, json.getString(col));
		}
		if (cursor.getCount() > 0) {
			MXDBHelper.update("product", values, idWhere);
		} else {
			MXDBHelper.insert("product", values);
		}
		cursor.close();
	}
	
	/**
	 * Uploads a file under the given category, with a loading dialog shown until a response
	 * arrives. On success the handler receives what=1 with the response text; on failure it
	 * receives what=0 with statusCode -1.
	 */
	public static void upload(final Context context, String category, String file_path, final Handler handler) {
		final LoadingDialog ld = new LoadingDialog(context);
		ld.setMessage(R.string.uploading);
		ld.show();
		try {
			MXHttpClient client = new MXHttpClient();
			RequestParams params = new RequestParams();
			params.put("module_id", "6");
			params.put("cat_id", category);
			params.put("user_id", "");
			params.put("upload_replace", "1");
			params.put("save_rule", "uniqid");
			// Adding a File parameter throws FileNotFoundException when the path does not exist,
			// before any request is made. The dialog is then closed and no message is sent.
			params.put("upload", new File(file_path));
			client.post("http://app.example/index.php?g=API&m=UploadFile", params, new MXHttpHandler(context) {

				@Override
				public void onFailure(Throwable error) {
					ld.dismiss();
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putInt("statusCode", -1);
					bundle.putString("content", "");
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

				@Override
				public int onSuccess(String content) {
					ld.dismiss();
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("statusCode", 200);
					bundle.putString("content", content);
					msg.setData(bundle);
					handler.sendMessage(msg);
					return 200;
				}	
			});
		} catch (FileNotFoundException ex) {
			ld.dismiss();
			ex.printStackTrace();
		}
	}
	
	/**
	 * Expands a clause against the view's own JSON.
	 */
	public static String parseClause(MXView mxView, String clause) {
		return parseClause(mxView, mxView.getJson(), clause, false);
	}
	
	public static String parseClause(MXView mxView, Object json, String clause) {
		return parseClause(mxView, json, clause, false);
	}
	
	/**
	 * Expands every template construct in a clause and returns the final text, or null for a null
	 * clause.
	 */
	public static String parseClause(MXView mxView, Object json, String clause, boolean isMainRunOnce) {
		if (clause == null) {
			return null;
		}
		
		// replaceAll with each pattern's source removes [ilua], [php] and [js] blocks together
		// with their bodies before any expansion.
		clause = clause.replaceAll(ILUA_PATTERN.toString(), "");
		clause = clause.replaceAll(PHP_PATTERN.toString(), "");
		clause = clause.replaceAll(JS_PATTERN.toString(), "");
		
		Context context = mxView.getContext();
		// Input values come from the hosting MXActivity. When the context is not one, an empty
		// object is used, so $input references become empty strings.
		JSONObject input = null;
		try {
			input = ((MXActivity)context).getInput();
		} catch (Exception ex) {
			;
		}
		if (input == null) {
			input = new JSONObject();
		}
		
		// Each pass applies the first parser that finds something and then starts over, in a fixed
		// order: $input, other $ references, [field], [lua]/[alua], then [sql]. Substituted values
		// can therefore feed later constructs; $input.id inside an [sql] block is replaced before
		// the query runs. The loop ends when no parser changes anything or the clause is empty.
		while (true) {
			clause = clause.trim();
			if (TextUtils.isEmpty(clause)) {
				break;
			}
			
			Object[] result = parseInput(clause, input);
			if ((Boolean)result[0]) {
				clause = String.valueOf(result[1]);
				continue;
			}
			
			result = parseCacheKey(mxView, clause);
			if ((Boolean)result[0]) {
				clause = String.valueOf(result[1]);
				continue;
			}
			
			result = parseField(context, json, clause);
			if ((Boolean)result[0]) {
				clause = String.valueOf(result[1]);
				continue;
			}
			
			result = parseALua(mxView, clause);
			if ((Boolean)result[0]) {
				clause = String.valueOf(result[1]);
				continue;
			}
			
			// With isMainRunOnce the first character is dropped before the search and '[' is put
			// back afterwards. An [sql] block that opens the clause cannot match, so it is left
			// for the caller, while blocks after it still run.
			if (isMainRunOnce) {
				result = parseSql(clause.substring(1));
				if ((Boolean)result[0]) {
					clause = "[" + result[1];
					continue;
				}
			} else {
				result =parseSql(clause);
				if ((Boolean)result[0]) {
					clause = String.valueOf(result[1]);
					continue;
				}
			}
			
			break;
		}
		
		return clause;
	}
	
	/**
	 * Runs the first [lua] or [alua] block and splices its text result in its place. A body
	 * without main() is wrapped as the body of a main function, and a script error or null result
	 * leaves an empty string. Unlike [field], the result is inserted as is, without SQL quoting,
	 * and every identical block text is replaced at once.
	 */
	public static Object[] parseALua(MXView mxView, String clause) {	
		Object[] result = new Object[2];
		result[0] = false;
		Matcher m = ALUA_PATTERN.matcher(clause);
		if (m.find()) {
			String lua = stripSlashes(m.group(2));
			if (!lua.contains("main()")) {
				lua = String.format("function main() %s end", lua);
			}
			String value = "";
			try {
				value = Lua.evalLua(MXDBHelper.getInstance(), mxView, lua);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			clause = clause.replace(m.group(0), value == null ? "" : value);
			result[0] = true;
		}
		result[1] = clause;
		return result;
	}

	/**
	 * Builds and starts property animations from JSON. "data" is a keyframe table: each key is a
	 * start time in ms or a percent of total_duration, and its actions run until the next key or
	 * the end. "data_simple" animates the view itself over total_duration. Below API 11 the _lt11
	 * variants are used when present.
	 */
	public static void parseAnim(final MXView mxView, JSONObject json) {
		int totalDuration = json.getIntValue("total_duration");
		int delay = json.getIntValue("delay");
		if ("item".equals(mxView.getAttr().getTag())) {
			// List items stagger: delay is multiplied by position modulo childCount, so with delay
			// 100, position 7 and childCount 3 the item waits 100 * 1 = 100ms.
			delay = delay * (mxView.getInt("position") % mxView.getInt("childCount"));
		}
		if (json.containsKey("data")) {
			JSONObject data = json.getJSONObject("data");
			if (json.containsKey("data_lt11") && Build.VERSION.SDK_INT < 11) {
				data = json.getJSONObject("data_lt11");
			}
			List<String> timeLabels = new ArrayList<String>();
			timeLabels.addAll(data.keySet());
			// Keys are sorted as strings, and each key's slot ends at the next key in that order.
			Collections.sort(timeLabels);
			List<Animator> animatorList = new ArrayList<Animator>();
			for (int i = 0; i < timeLabels.size(); i++) {
				float startTime = 0;
				String curTime = timeLabels.get(i);
				if (curTime.endsWith("%")) {
					curTime = curTime.substring(0, curTime.length() - 1);
					// With total_duration 1000 and keys "0%" and "50%", the first slot runs 0–500
					// (duration 500) and the second runs 500–1000.
					startTime = Float.parseFloat(curTime) * totalDuration / 100;
				} else {
					startTime = Float.parseFloat(curTime);
				}
				
				float endTime = totalDuration;
				if (i < timeLabels.size() - 1) {
					String nextTime = timeLabels.get(i + 1);
					if (nextTime.endsWith("%")) {
						nextTime = nextTime.substring(0, nextTime.length() - 1);
						endTime = Float.parseFloat(nextTime) / 100 * totalDuration;
					} else {
						endTime = Float.parseFloat(nextTime);
					}
				}
				long duration = (long) (endTime - startTime);
				JSONArray actions = data.getJSONArray(timeLabels.get(i));
				for (int j = 0; j < actions.size(); j++) {
					JSONObject action = actions.getJSONObject(j);
					String id = action.getString("id");
					MXView target = null;
					if (TextUtils.isEmpty(id)) {
						target = mxView;
					} else {
						// An empty id targets the animated view itself; otherwise the target is a
						// descendant found by its MX id.
						target = mxView.findViewByMXId(id);
					}
					// Each "offloat" entry is [property, v1, v2, …]: the first item names the
					// property and the rest are the float values it animates through.
					JSONArray offfloat = action.getJSONArray("offloat");
					PropertyValuesHolder[] pvhArray = new PropertyValuesHolder[offfloat.size()];
					for (int m = 0; m < offfloat.size(); m++) {
						JSONArray vArray = offfloat.getJSONArray(m);
						String key = vArray.getString(0);
						float[] values = new float[vArray.size() - 1];
						for (int n = 1; n < vArray.size(); n++) {
							values[n - 1] = vArray.getFloatValue(n);
						}
						pvhArray[m] = PropertyValuesHolder.ofFloat(key, values);
					}
					// Each action's animator starts at its slot's start time, and all of them then
					// play together after the shared delay.
					ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, pvhArray).setDuration(duration);
					animator.setStartDelay((long)startTime);
					animator.addListener(Global.animationListener);
					animatorList.add(animator);
				}
			}
			
			AnimatorSet animSet = new AnimatorSet();
			animSet.setStartDelay(delay);
			animSet.playTogether(animatorList);
			animSet.start();
		} else if (json.containsKey("data_simple")) {
			JSONArray vArray = json.getJSONArray("data_simple");
			if (json.containsKey("data_simple_lt11") && Build.VERSION.SDK_INT < 11) {
				vArray = json.getJSONArray("data_simple_lt11");
			}
			PropertyValuesHolder[] pvhArray = new PropertyValuesHolder[vArray.size()];
			for (int m = 0; m < vArray.size(); m++) {
				JSONArray entry = vArray.getJSONArray(m);
				String key = entry.getString(0);
				float[] values = new float[entry.size() - 1];
				for (int n = 1; n < entry.size(); n++) {
					values[n - 1] = entry.getFloatValue(n);
				}
				pvhArray[m] = PropertyValuesHolder.ofFloat(key, values);
			}
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mxView, pvhArray).setDuration(totalDuration);
			animator.addListener(Global.animationListener);
			animator.setStartDelay(delay);
			animator.start();
		}
	}
	
	/**
	 * Resolves the first $ reference. The global, user, dept and config prefixes read the named
	 * value from Global, User or preferences, with dept defaulting to "-1". Any other reference
	 * walks views starting from mxView.
	 */
	public static Object[] parseCacheKey(MXView mxView, String clause) {
		Object[] result = new Object[2];
		result[0] = false;
		Matcher m = CACHE_KEY_PATTERN.matcher(clause);
		if (m.find()) {
			String cacheKey = m.group();
			String[] keys = cacheKey.substring(1).split("\\.");
			String value = "";
			if (keys[0].equals("global")) {
				value = Global.getString(keys[1]);
			} else if (keys[0].equals("user")) {
				value = User.getString(keys[1]);
			} else if (keys[0].equals("dept")) {
				value = PreferenceUtils.getString(keys[1], "-1");
			} else if (keys[0].equals("config")) {
				value = PreferenceUtils.getString(keys[1]);
			} else {
				MXView parent = mxView;
				String key = "";
				// The key is the last segment not ending in (). Segments after it are functions,
				// and segments before it say where to find the view.
				int i = keys.length - 1;
				for (; i >= 0; i--) {
					if (!keys[i].endsWith("()")) {
						key = keys[i];
						break;
					}
				}
				// "parent" climbs one level, "this" stays put, and any other segment is looked up
				// as an MX id below the current view, which ends the walk. In
				// "$parent.title.encode()" the view is mxView's parent, the key is title and the
				// function is encode().
				for (int j = 0; j < i; j++) {
					String k = keys[j];
					if (k.equals("parent")) {
						parent = parent.getMXParent();
					} else if (k.equals("this")) {
						
					} else {
						parent = parent.findViewByMXId(k);
						break;
					}
				}
				// An unresolved view logs an error, and the reference becomes "".
				if (parent == null) {
					Log.e(LOG_TAG, "parseCacheKey() mxView is null");
				} else {
					value = parent.getString(key);
					String func = "";
					for (int j = i + 1; j < keys.length; j++) {
						func += keys[j];
						if (j < keys.length - 1) {
							func += ".";
						}
					}
					if ("encode()".equals(func)) {
						value = URLEncoder.encode(value);
					} else if ("decode()".equals(func)) {
						value = URLDecoder.decode(value);
					}
				}
			}
			// replaceValue replaces every occurrence of the same reference and doubles quotes
			// where it falls inside an SQL literal.
			clause = replaceValue(clause, m.group(0), value == null ? "" : value);
			result[0] = true;
		}
		result[1] = clause;
		return result;
	}
	
	/**
	 * Replaces the first [field] block with the value at its JSON path (see getObjectFromJson). A
	 * missing or empty value removes the block.
	 */
	public static Object[] parseField(Context context, Object json, String clause) {
		Object[] result = new Object[2];
		result[0] = false;
		Matcher m = FIELD_PATTERN.matcher(clause);
		if (m.find()) {
			String json_path = stripSlashes(m.group(2));
			String value = "";
			value = getStringFromJson(json, json_path);
			if (TextUtils.isEmpty(value)) {
				clause = clause.replace(m.group(0), "");	
			} else {
				clause = replaceValue(clause, m.group(0), value);
			}
			result[0] = true;
		}
		result[1] = clause;
		return result;
	}
	
	/**
	 * Reads an array index either as a plain integer or as a*b+c, so "2*10+3" gives 23. Every part
	 * must hold digits, otherwise Integer.parseInt throws NumberFormatException.
	 */
	public static int parseFormula(String str) {
		Pattern pattern = Pattern.compile("(\\d*)\\*(\\d*)\\+(\\d*)");
		Matcher matcher = pattern.matcher(str);
		int length;
		if (matcher.find()) {
			length = Integer.parseInt(matcher.group(1))
					* Integer.parseInt(matcher.group(2))
					+ Integer.parseInt(matcher.group(3));
		} else {
			length = Integer.parseInt(str);
		}
		return length;
	}

	/**
	 * Replaces the first $input reference with that key's input value, or with "" when it is
	 * absent, optionally passed through .encode() or .decode().
	 */
	public static Object[] parseInput(String clause, JSONObject input) {
		Object[] result = new Object[2];
		result[0] = false;
		if (input != null) {
			Matcher m = INPUT_PATTERN.matcher(clause);
			if (m.find()) {
				String key = m.group(1);
				String value = "";
				try {
					value = input.getString(key);
					value = value == null ? "" : value;
				} catch (Exception ex) {
					;
				}
				String func = m.group(2);
				// groupCount() is always 2 for this pattern, so the test really checks whether a
				// function suffix was captured; only the last suffix is applied.
				if (m.groupCount() == 2 && !TextUtils.isEmpty(func)) {
					if (".encode()".equals(func)) {
						value = URLEncoder.encode(value);
					} else if (".decode()".equals(func)) {
						value = URLDecoder.decode(value);
					}
				}
				clause = replaceValue(clause, m.group(0), value);
				result[0] = true;
			}
			result[1] = clause;
		}
		return result;
	}

	/**
	 * Puts value in place of each token. Inside a quoted literal of an [sql] block the value's
	 * quotes are doubled, so the value stays data and does not change the statement.
	 */
	private static String replaceValue(String clause, String token, String value) {
		StringBuilder out = new StringBuilder();
		Matcher sql = SQL_PATTERN.matcher(clause);
		int from = 0;
		while (sql.find()) {
			// Text outside [sql] bodies, including the tags themselves, gets a plain replace.
			out.append(clause.substring(from, sql.start(2)).replace(token, value));
			String body = sql.group(2);
			char quote = 0;
			// quote tracks the open literal: the opening character is remembered and only the same
			// character closes it. A doubled '' therefore closes and reopens the literal, and the
			// state stays right.
			for (int i = 0; i < body.length(); i++) {
				char c = body.charAt(i);
				if (body.startsWith(token, i)) {
					// Inside a literal the value's matching quote is doubled, so a value O'Neil
					// inside '…' becomes O''Neil; outside any literal the value goes in raw.
					out.append(quote == 0 ? value : value.replace("" + quote, "" + quote + quote));
					i += token.length() - 1;
					continue;
				}
				if (quote == 0 && (c == '\'' || c == '"')) {
					quote = c;
				} else if (c == quote) {
					quote = 0;
				}
				out.append(c);
			}
			from = sql.end(2);
		}
		// The remainder after the last [sql] body gets the plain replace too.
		return out.append(clause.substring(from).replace(token, value)).toString();
	}
	
	/**
	 * Runs one [sql] block and replaces it with the first column of its first row. Searching from
	 * the last "[sql]" runs the innermost or last block first, so a nested query's result becomes
	 * text of the outer query on the next pass. A null cursor, no rows or a null value yields the
	 * marker EXEC_SQL_RETURN_NULL.
	 */
	public static Object[] parseSql(String clause) {
		Object[] result = new Object[2];
		result[0] = false;
		
		int startIndex = clause.lastIndexOf("[sql]");
		Matcher m = SQL_PATTERN.matcher(clause);
		if (startIndex >= 0 && m.find(startIndex)) {
			String sql = stripSlashes(m.group(2));
			
			Cursor cursor = MXDBHelper.query(sql);
			String value = null;
			if (cursor != null) {
				if (cursor.moveToNext()) {
					value = cursor.getString(0);
				}
				cursor.close();
			}
			if (value == null) {
				value = "EXEC_SQL_RETURN_NULL";			
			}
			clause = clause.replace(m.group(0), value);
			result[0] = true;
		}
		
		result[1] = clause;
		return result;
	}
	
	public static String parseUnicode(String str) {
		StringBuffer strBuffer = new StringBuffer();
		try {
			int i;
			char[] bytesArray = str.toCharArray();
			for (i = 0; i < bytesArray.length && (i > bytesArray.length - 6 || bytesArray[i] != '\\' || bytesArray[i + 1] != 'u'); i++);
			if (i < bytesArray.length) {
				for (i = 0; i < bytesArray.length; i++) {
					if (i <= bytesArray.length - 6 && bytesArray[i] == '\\' && bytesArray[i + 1] == 'u') {
						int asciiCode = (hex2dec((byte) bytesArray[i + 2])) * 16 * 16 * 16
										+ (hex2dec((byte) bytesArray[i + 3])) * 16 * 16
										+ (hex2dec((byte) bytesArray[i + 4])) * 16 + hex2dec((byte) bytesArray[i + 5]);
						strBuffer.append((char)asciiCode);
						i += 5;
					} else {
						strBuffer.append(bytesArray[i]);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// An empty buffer, from an empty input or an early exception, returns the original string.
		if (strBuffer.length() > 0) {
			return strBuffer.toString();
		} else {
			return str;
		}
	}
	
	/**
	 * Undoes quote escaping only when the text has no double quote preceded by a non-backslash
	 * character; otherwise the text is returned untouched. A lone backslash before quotes is
	 * removed, so it\'s becomes it's. Then a doubled backslash before optional backslashes and
	 * quotes is removed.
	 */
	public static String stripSlashes(String str) {
		if (!Pattern.compile("[^\\\\]\\\"").matcher(str).find()) {
			str = str.replaceAll("(?<!\\\\)\\\\([\\'\\\"]+)", "$1");
			str = str.replaceAll("\\\\\\\\(\\\\*[\\'\\\"]+)", "$1");
		}
		return str;
	}
	
	/**
	 * Posts crash.log from the cache folder with a timestamp, app info and device details; nothing
	 * happens when the file is absent. The file is deleted only after a successful post, so a
	 * failed upload is sent again at the next call.
	 */
	public static void submitCrashLog(final Context context) {
		String crashLogFileName = "crash.log";
		final File crashLogFile = new File(StorageUtils.getCacheDirectory(context) + "/" + crashLogFileName);
		if (crashLogFile.exists()) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			
			StringBuffer strBuffer = new StringBuffer(dateFormat.format(new Date()) + "\n");
			strBuffer.append(getAppInfo(context) + "\n");
			
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(crashLogFile);
				// The file is read into one array sized by its length and decoded with the
				// platform charset.
				byte[] b = new byte[(int)crashLogFile.length()];
				fis.read(b);
				strBuffer.append(new String(b));
				fis.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			
			MXHttpClient client = new MXHttpClient();
			RequestParams requestParams = new RequestParams();
			// Resolution is sent height first, e.g. 1920x1080.
			requestParams.put("device_resolution", Global.screenHeight + "x" + Global.screenWidth);
			String deviceName = Build.MODEL;
			requestParams.put("device_name", TextUtils.isEmpty(deviceName) ? "unknown" : deviceName);
			String osVersion = Build.VERSION.RELEASE;
			requestParams.put("os_version", TextUtils.isEmpty(osVersion) ? "unknown" : osVersion);
			requestParams.put("error_type", "crash");
			requestParams.put("error_info", strBuffer.toString());
			client.post("http://app.example/index.php?g=API&m=AppLog", requestParams, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(Throwable error) {
				}

				@Override
				public int onSuccess(String content) {
					crashLogFile.delete();
					return 0;
				}
			});
		}
	}
	
	/**
	 * Sends an arbitrary message as a normal log entry, with the same layout and device fields as
	 * submitCrashLog; the response is ignored.
	 */
	public static void submitLog(Context context, String logMsg) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		
		StringBuffer strBuffer = new StringBuffer(dateFormat.format(new Date()) + "\n");
		strBuffer.append(getAppInfo(context) + "\n");
		strBuffer.append(logMsg);
		
		MXHttpClient client = new MXHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("device_resolution", Global.screenHeight + "x" + Global.screenWidth);
		String deviceName = Build.MODEL;
		requestParams.put("device_name", TextUtils.isEmpty(deviceName) ? "unknown" : deviceName);
		String osVersion = Build.VERSION.RELEASE;
		requestParams.put("os_version", TextUtils.isEmpty(osVersion) ? "unknown" : osVersion);
		requestParams.put("error_type", "normal");
		requestParams.put("error_info", strBuffer.toString());
		client.post("http://app.example/index.php?g=API&m=AppLog", requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error) {
			}

			@Override
			public int onSuccess(String content) {
				return 0;
			}
		});
	}

}
