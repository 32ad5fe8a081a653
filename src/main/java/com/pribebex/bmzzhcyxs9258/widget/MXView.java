/*
 * Renders one node of a page tree as an absolute-positioned container and builds its subtree.
 * addView(TreeNode) picks a widget class from each node's tag, applies its attributes through
 * setTreeNode, and recurses into the node's children. Each view can load a data source (SQL, an
 * HTTP JSON request or inline JSON) into its json field, which descendants inherit through
 * getJson. JSON action arrays held in the attributes (onstart, onready, onclick, ontouch,
 * onchange) go through runActions into the handleAction dispatcher. The dispatcher shows and hides
 * views, opens pages, writes local tables and preferences, and sends requests. On platforms older
 * than Honeycomb, transform properties are kept in saved fields and applied through zero-length
 * animations.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.pribebex.bmzzhcyxs9258.Global;
import com.pribebex.bmzzhcyxs9258.LoginActivity;
import com.pribebex.bmzzhcyxs9258.MXActivity;
import com.pribebex.bmzzhcyxs9258.MXFadeActivity;
import com.pribebex.bmzzhcyxs9258.MXHttpClient;
import com.pribebex.bmzzhcyxs9258.MXHttpHandler;
import com.pribebex.bmzzhcyxs9258.MXPopActivity;
import com.pribebex.bmzzhcyxs9258.MXTabActivity;
import com.pribebex.bmzzhcyxs9258.R;
import com.pribebex.bmzzhcyxs9258.SlidingActivity;
import com.pribebex.bmzzhcyxs9258.User;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.ImageUtils;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.bmzzhcyxs9258.utils.PreferenceUtils;
import com.pribebex.bmzzhcyxs9258.weibo.MXSinaWeibo;
import com.pribebex.bmzzhcyxs9258.weibo.MXTencentWeibo;
import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.BaseAttr;
import com.pribebex.library.attr.DivAttr;
import com.pribebex.library.attr.ImgAttr;
import com.pribebex.library.attr.ListAttr;
import com.pribebex.library.entity.PageEntity;
import com.pribebex.library.widget.MessageDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Each instance holds two fixed children, contentLayout for every added child and deniedView laid
 * over it. It listens for clicks and for events from whichever activity type its context is.
 */
public class MXView extends AbsoluteLayout implements View.OnClickListener,
		MXActivity.ActivityListener, MXTabActivity.TabActivityListener {

	private static final String TAG = MXView.class.getSimpleName();

	/**
	 * Keyed by mx id. A LinkedHashMap keeps insertion order, so lookups and invalidation walk
	 * children in the order they were added. Only MXView children added through addView(MXView)
	 * are entered here; plain Views added through addView(View) are not.
	 */
	private Map childViews = new LinkedHashMap();

	/**
	 * Logical parent passed to the constructor. The Android parent is that view's contentLayout.
	 * getJson, findParentByMXTag and layout of negative coordinates all follow this link, and it
	 * is null for a root.
	 */
	private MXView mxParent;
	/**
	 * Full-size white notice that check_catid_auth shows instead of contentLayout when the
	 * category rules deny access.
	 */
	private TextView deniedView;
	/**
	 * Every child goes here rather than directly into this view, so deniedView can cover all
	 * content at once.
	 */
	private AbsoluteLayout contentLayout;
	/**
	 * Values are always stored as strings. put(String, int) and put(String, Object) convert with
	 * String.valueOf, and getInt parses them back.
	 */
	private Map dataMap = new HashMap();
	/**
	 * Null until setTreeNode runs. Some methods check for null, but others (invalidateBackground,
	 * setDataSrc, performMXClick) read it directly and need it set.
	 */
	BaseAttr attr;
	/**
	 * The saved fields mirror transform properties. Before Honeycomb the getters return them, and
	 * the setters use them as start values of zero-length animations.
	 */
	private float savedAlpha;
	private float savedPivotX;
	private float savedPivotY;
	private float savedRotation;
	private float savedRotationX;
	private float savedRotationY;
	private float savedX;
	private float savedY;
	private float savedScaleX;
	private float savedScaleY;
	private float savedTranslationX;
	private float savedTranslationY;
	/**
	 * Data bound to this view. Null means the view uses its nearest ancestor's data through
	 * getJson.
	 */
	JSONObject json;
	/**
	 * Starts as the unique int also used as the Android view id. setAttributes replaces it with
	 * the node's id when the node has one, and addView(MXView) appends a UUID when the id is
	 * already taken.
	 */
	private String mxId;
	/**
	 * When true, children of this view get RelativeLayout parameters in setLayoutParams(BaseAttr)
	 * instead of absolute ones.
	 */
	private boolean relative;
	/**
	 * Previous savedScaleX. setScaleY uses it as the X start value of the scale animation it runs.
	 */
	private float lastScaleX;
	/**
	 * Previous savedTranslationX. setTranslationY uses it as the X start value of the translate
	 * animation it runs.
	 */
	private float lastTranslationX;
	/**
	 * Data source after clause parsing. invalidateDataSrc and invalidateInput compare new results
	 * with it to decide whether to reload.
	 */
	private String dataSrc;
	/**
	 * Time of the last accepted click, used by the 300 ms guard in performMXClick.
	 */
	private long lastClickTime = 0;

	public MXView(Context context, MXView mxParent) {
		super(context);

		// The same int serves as the Android id, which relative rules such as LEFT_OF refer to,
		// and as the default mx id.
		int viewId = MXUtils.getUniqueInt();
		setId(viewId);
		this.mxParent = mxParent;
		mxId = String.valueOf(viewId);
		setBackgroundColor(Color.TRANSPARENT);

		// Registers with the activity so lifecycle callbacks reach this view. A context of any
		// other type registers nothing.
		if (context instanceof MXActivity) {
			((MXActivity) context).addActivityListener(this);
		} else if (context instanceof MXTabActivity) {
			((MXTabActivity) context).addTabActivityListener(this);
		}

		deniedView = new TextView(context);
		deniedView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT,
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
		deniedView.setTextSize(20);
		deniedView.setBackgroundColor(Color.WHITE);
		deniedView.setText(getContext().getString(R.string.permission_denied));
		deniedView.setTextColor(Color.BLACK);
		deniedView.setGravity(Gravity.CENTER);
		deniedView.setVisibility(View.GONE);

		contentLayout = new AbsoluteLayout(getContext());
		contentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
		// super.addView is used because this class's own addView(View) overload would put the view
		// into contentLayout. deniedView is added second so it draws above the content.
		super.addView(contentLayout);
		super.addView(deniedView);
	}

	/**
	 * Dispatches one action object on its "action" string. An unknown action does nothing. Most
	 * branches cast getContext() to a specific activity type, so each action works only under the
	 * activity types that branch expects.
	 */
	private void handleAction(final JSONObject jsonObject) {
		if ("touch".equals(jsonObject.getString("action"))
				|| "click".equals(jsonObject.getString("action"))) {
			// touch and click look the id up across the whole activity first. When that fails,
			// they look in the parent tab activity, and a view that is still not found is ignored.
			String id = jsonObject.getString("id");
			MXView mxView = findViewByMXId(id);
			if (mxView == null) {
				Activity activity = getMXActivity();
				if (activity != null) {
					mxView = ((MXTabActivity) activity.getParent())
							.findChildByMXId(id);
				}
			}
			if (mxView != null) {
				mxView.performClick();
			}
		} else if ("submit".equals(jsonObject.getString("action"))) {
			// submit and reset act on the nearest ancestor whose tag is form, cast to MXForm.
			MXForm mxForm = (MXForm) findParentByMXTag("form");
			mxForm.submit();
		} else if ("reset".equals(jsonObject.getString("action"))) {
			MXForm mxForm = (MXForm) findParentByMXTag("form");
			mxForm.reset();
		} else if ("call".equals(jsonObject.getString("action"))) {
			String phone = jsonObject.getString("phone");
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone));
			getContext().startActivity(intent);
		} else if ("goto".equals(jsonObject.getString("action"))) {
			// A non-empty auth that matches neither known value opens nothing. An empty auth opens
			// the page at once.
			String auth = jsonObject.getString("auth");
			if (!TextUtils.isEmpty(auth)) {
				if (auth.equals("weibo_sina")) {
					MXSinaWeibo mxSinaWeibo = new MXSinaWeibo(
							(MXActivity) getContext());
					if (!mxSinaWeibo.isTokenValid()) {
						mxSinaWeibo.authorize(new Handler() {

							@Override
							public void dispatchMessage(Message msg) {
								// Only a message whose what is 2 opens the page after
								// authorization; every other message is ignored.
								if (msg.what == 2) {
									openPage(jsonObject);
								}
							}

						});
					} else {
						openPage(jsonObject);
					}
				} else if (auth.equals("weibo_tencent")) {
					MXTencentWeibo mxTencentWeibo = new MXTencentWeibo(
							getContext());
					if (!mxTencentWeibo.isTokenValid()) {
						mxTencentWeibo.authorize(new Handler() {

							@Override
							public void dispatchMessage(Message msg) {
								if (msg.what == 2) {
									openPage(jsonObject);
								}
							}

						});
					} else {
						openPage(jsonObject);
					}
				}
			} else {
				openPage(jsonObject);
			}
		} else if ("back".equals(jsonObject.getString("action"))) {
			((MXActivity) getContext()).back(jsonObject.getJSONObject("data"));
		} else if ("hide".equals(jsonObject.getString("action"))) {
			// An empty id or "this" hides this view. Any other id is looked up across the
			// activity, and a view that is not found is ignored. show below follows the same rule.
			String id = jsonObject.getString("id");
			if (TextUtils.isEmpty(id) || "this".equals(id)) {
				setVisibility(View.GONE);
			} else {
				MXView mxView = findViewByMXId(jsonObject.getString("id"));
				if (mxView != null) {
					mxView.setVisibility(View.GONE);
				}
			}
		} else if ("show".equals(jsonObject.getString("action"))) {
			String id = jsonObject.getString("id");
			if (TextUtils.isEmpty(id) || "this".equals(id)) {
				setVisibility(View.VISIBLE);
			} else {
				MXView mxView = findViewByMXId(jsonObject.getString("id"));
				if (mxView != null) {
					mxView.setVisibility(View.VISIBLE);
				}
			}
		} else if ("anim".equals(jsonObject.getString("action"))) {
			((Activity) getContext()).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					MXUtils.parseAnim(MXView.this, jsonObject);
				}

			});
		} else if ("follow_sina".equals(jsonObject.getString("action"))) {
			String uid = jsonObject.getString("uid");
			String screenName = jsonObject.getString("screen_name");
			// Either a uid or a screen name is enough to attempt the follow.
			if (!TextUtils.isEmpty(uid) || !TextUtils.isEmpty(screenName)) {
				MXSinaWeibo mxSinaWeibo = new MXSinaWeibo(
						(MXActivity) getContext());
				String onSuccess = "";
				String onFailed = "";
				// The view's callback attribute is a JSON object from names to action text. The
				// action's onsuccess and onfailed fields pick the entries. Example: callback
				// {"ok":[...]} with onsuccess "ok" passes that array's text as onSuccess. Without
				// a callback both are empty strings.
				String callback = attr.getCallback();
				if (!TextUtils.isEmpty(callback)) {
					String successKey = jsonObject.getString("onsuccess");
					String failedKey = jsonObject.getString("onfailed");
					JSONObject callbackObj = JSON.parseObject(callback);
					onSuccess = callbackObj.getString(successKey);
					onFailed = callbackObj.getString(failedKey);
				}
				mxSinaWeibo.follow(this, uid, screenName, onSuccess, onFailed);
			}
		} else if ("follow_tencent".equals(jsonObject.getString("action"))) {
			String name = jsonObject.getString("name");
			if (!TextUtils.isEmpty(name)) {
				MXTencentWeibo mxTencentWeibo = new MXTencentWeibo(getContext());
				String onSuccess = "";
				String onFailed = "";
				String callback = attr.getCallback();
				if (!TextUtils.isEmpty(callback)) {
					String successKey = jsonObject.getString("onsuccess");
					String failedKey = jsonObject.getString("onfailed");
					JSONObject callbackObj = JSON.parseObject(callback);
					onSuccess = callbackObj.getString(successKey);
					onFailed = callbackObj.getString(failedKey);
				}
				mxTencentWeibo.follow(this, name, onSuccess, onFailed);
			}
		} else if ("locate".equals(jsonObject.getString("action"))) {
			// The loading dialog is keyed by this view's mx id. The listener dismisses it and
			// removes itself after its first result, so only one location is handled per locate
			// action.
			showLoadingDialog(R.string.locating);
			LocationManagerProxy instance = LocationManagerProxy
					.getInstance(getContext());
			instance.requestLocationUpdates("lbs",
					5000, 10, new AMapLocationListener() {

						@Override
						public void onStatusChanged(String provider,
								int status, Bundle extras) {
						}

						@Override
						public void onProviderEnabled(String provider) {
						}

						@Override
						public void onProviderDisabled(String provider) {
						}

						@Override
						public void onLocationChanged(Location location) {
						}

						@Override
						public void onLocationChanged(AMapLocation location) {
							if (location != null) {
								String latitude = String.valueOf(location
										.getLatitude());
								String longitude = String.valueOf(location
										.getLongitude());
								// The coordinates are stored as strings in Global, where other
								// code can read them.
								Global.put("latitude", latitude);
								Global.put("longitude", longitude);
								String callback = attr.getCallback();
								if (!TextUtils.isEmpty(callback)) {
									String action = jsonObject
											.getString("onsuccess");
									JSONObject callbackObj = JSON
											.parseObject(callback);
									// onsuccess names a key in the callback object whose JSON
									// array is run as actions. Escaped "\r\n" pairs in the array
									// text become real line breaks before running.
									String actions = callbackObj.getJSONArray(
											action).toString();
									actions = actions.replace("\\r\\n", "\r\n");
									runActions(actions);
								}
							} else {
								String callback = attr.getCallback();
								if (!TextUtils.isEmpty(callback)) {
									String action = jsonObject
											.getString("onfailed");
									JSONObject callbackObj = JSON
											.parseObject(callback);
									String actions = callbackObj.getJSONArray(
											action).toString();
									actions = actions.replace("\\r\\n", "\r\n");
									runActions(actions);
								}
							}
							LocationManagerProxy instance = LocationManagerProxy
									.getInstance(getContext());
							instance.removeUpdates(this);
							dismissLoadingDialog();
						}
					});
		} else if ("openurl".equals(jsonObject.getString("action"))) {
			String url = jsonObject.getString("url");
			if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getContext().startActivity(intent);
			}
		} else if ("collect".equals(jsonObject.getString("action"))) {
			// online sends the collect request to the server. Otherwise mx_collect is changed
			// locally: op 1 inserts a row and any other op deletes the matching row. Both paths
			// tag the data with the saved dept_id, which defaults to "-1".
			boolean online = jsonObject.getBooleanValue("online");
			int op = jsonObject.getIntValue("op");
			String cat_id = jsonObject.getString("cat_id");
			String item_id = jsonObject.getString("item_id");
			String module = jsonObject.getString("module");
			String data_module = jsonObject.getString("data_module");

			if (online) {
				RequestParams params = new RequestParams();
				params.put("op", String.valueOf(op));
				params.put("cat_id", cat_id);
				params.put("item_id", item_id);
				params.put("module", module);
				params.put("data_module", data_module);
				params.put("dept_id", PreferenceUtils
						.getString("dept_id", "-1"));
				MXHttpClient mxHttpClient = new MXHttpClient();
				mxHttpClient.post("/index.php?g=API&m=Collect", params,
						new MXHttpHandler(getContext()) {

							@Override
							public void onFailure(Throwable error) {
								super.onFailure(error);
							}

							@Override
							public int onSuccess(String response) {
								return super.onSuccess(response);
							}

						});
			} else {
				if (op == 1) {
					ContentValues contentValues = new ContentValues();
					contentValues.put("cat_id", cat_id);
					contentValues.put("item_id", item_id);
					contentValues.put("module", module);
					contentValues.put("data_module", data_module);
					contentValues.put("dept_id",
							PreferenceUtils.getString("dept_id", "-1"));
					MXDBHelper.insert("mx_collect", contentValues);
				} else {
					// Each value goes through sqlLiteral so it is quoted and escaped inside the
					// WHERE clause. A null value becomes the bare word NULL.
					MXDBHelper.delete("mx_collect", "cat_id = " + sqlLiteral(cat_id)
							+ " AND item_id=" + sqlLiteral(item_id) + " AND dept_id="
							+ sqlLiteral(PreferenceUtils.getString("dept_id", "-1")));
				}
			}
		} else if ("add_to_cart".equals(jsonObject.getString("action"))) {
			String cat_id = jsonObject.getString("cat_id");
			String pro_id = jsonObject.getString("pro_id");
			String module = jsonObject.getString("module");
			String data_module = jsonObject.getString("data_module");
			String number = jsonObject.getString("number");
			String itemInfo = jsonObject.getString("iteminfo");
			// The product info is passed to MXUtils.updateProduct before the cart row is written.
			MXUtils.updateProduct(itemInfo);

			// A missing or empty quantity is stored as "1".
			if (TextUtils.isEmpty(number)) {
				number = "1";
			}
			ContentValues contentValues = new ContentValues();
			contentValues.put("cat_id", cat_id);
			contentValues.put("pro_id", pro_id);
			contentValues.put("module", module);
			contentValues.put("number", number);
			contentValues.put("data_module", data_module);
			contentValues.put("dept_id",
					PreferenceUtils.getString("dept_id", "-1"));
			MXDBHelper.insert("mx_cart", contentValues);

			MessageDialog.create(getContext())
					.setMessage(getContext().getString(R.string.add_successful))
					.show();
		} else if ("logout".equals(jsonObject.getString("action"))) {
			User.logout();
		} else if ("gohome".equals(jsonObject.getString("action"))) {
			getMXTabActivity().goHome();
		} else if ("show_left_slidingmenu".equals(jsonObject
				.getString("action"))
				|| "hide_left_slidingmenu".equals(jsonObject
						.getString("action"))) {
			((SlidingActivity) getContext()).getLeftMenu().toggle();
		} else if ("exec_action".equals(jsonObject.getString("action"))) {
			// Runs entries of another view's action_map, one per name in keys, in order. They run
			// through that view's runActions, so clauses resolve against its data.
			MXView mxView = findViewByMXId(jsonObject.getString("id"));
			if (mxView != null) {
				String action_map = mxView.getAttr().getAction_map();
				if (!TextUtils.isEmpty(action_map)) {
					JSONObject actionMapObj = JSONObject.parseObject(action_map);
					JSONArray keys = jsonObject.getJSONArray("keys");
					for (int i = 0; i < keys.size(); i++) {
						String action = actionMapObj.getString(keys
								.getString(i));
						mxView.runActions(action);
					}
				}
			}
		} else if ("change_dept".equals(jsonObject.getString("action"))) {
			// When the department changes, every column of its mx_dept row is saved as a
			// preference under the column's name, and the tab activity is restarted with
			// CLEAR_TOP. In every case the current screen then goes back.
			String savedDeptId = PreferenceUtils.getString("dept_id", "-1");
			String dept_id = jsonObject.getString("dept_id");
			if (!savedDeptId.equals(dept_id)) {
				Cursor cursor = MXDBHelper.query("mx_dept", "dept_id=" + sqlLiteral(dept_id));
				if (cursor != null) {
					if (cursor.moveToNext()) {
						for (int i = 0; i < cursor.getColumnCount(); i++) {
							String columnName = cursor.getColumnName(i);
							PreferenceUtils.save(columnName, cursor.getString(i));
						}
					}
					cursor.close();
				}

				Intent intent = new Intent(getContext(), MXTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getContext().startActivity(intent);
			}
			((Activity) getContext()).onBackPressed();
		} else if ("save_config".equals(jsonObject.getString("action"))) {
			JSONObject params = jsonObject.getJSONObject("params");
			// Each parameter is saved as a string preference under its own key.
			for (String key : params.keySet()) {
				String value = params.getString(key);
				PreferenceUtils.save(key, value);
			}
		} else if ("change_accept_push".equals(jsonObject.getString("action"))) {
			// Preference 1 (the default when unset) means push is on. Each call flips the
			// preference and stops or resumes push to match.
			if (PreferenceUtils.getInt("accept_push", 1) == 1) {
				PreferenceUtils.save("accept_push", 0);
				JPushInterface.stopPush(getContext());
			} else {
				PreferenceUtils.save("accept_push", 1);
				JPushInterface.resumePush(getContext());
			}
		} else if ("check_catid_auth".equals(jsonObject.getString("action"))) {
			// Content is shown first, so the view stays visible unless a rule below denies it. It
			// also stays visible when no user is logged in or no category ids are declared.
			contentLayout.setVisibility(VISIBLE);
			deniedView.setVisibility(GONE);
			if (User.hasLogged()) {
				String catids = jsonObject.getString("catids");
				if (TextUtils.isEmpty(catids)) {
					catids = "";
				}
				String[] split = catids.split(",");
				Set declareCatidSet = new HashSet();
				for (String catid : split) {
					// Entries are tested after trimming, but the untrimmed text is what goes into
					// the set.
					if (!TextUtils.isEmpty(catid.trim())) {
						declareCatidSet.add(catid);
					}
				}
				if (declareCatidSet.size() > 0) {
					String authCatids = User.getString("catids");
					if (TextUtils.isEmpty(authCatids)) {
						authCatids = "";
					}
					String[] str = authCatids.split(",");
					Set catidSet = new HashSet();
					for (String catid : str) {
						if (!TextUtils.isEmpty(catid.trim())) {
							catidSet.add(catid);
						}
					}

					String cat_mode = User.getString("cat_mode");
					// cat_mode "0" denies when the page's ids overlap the user's ids, and "1"
					// denies when they do not. Example: declared {3,5} and user {5,9} overlap in
					// {5}, so mode 0 shows deniedView and mode 1 shows content. Other modes apply
					// no check.
					if (cat_mode.equals("0")) {
						Set set = new HashSet();
						set.addAll(declareCatidSet);
						set.retainAll(catidSet);
						if (set.size() > 0) {
							contentLayout.setVisibility(GONE);
							deniedView.setVisibility(VISIBLE);
						}
					}
					if (cat_mode.equals("1")) {
						Set set = new HashSet();
						set.addAll(declareCatidSet);
						set.retainAll(catidSet);
						if (set.size() == 0) {
							contentLayout.setVisibility(GONE);
							deniedView.setVisibility(VISIBLE);
						}
					}
				}
			}
		} else if ("share".equals(jsonObject.getString("action"))) {
			String share_content = jsonObject.getString("share_content");
			String share_snapshot = jsonObject.getString("share_snapshot");
			Log.d(TAG, "share_content=" + share_content);
			Log.d(TAG, "share_snapshot=" + share_snapshot);
			Intent intent = new Intent(Intent.ACTION_SEND);
			if (!TextUtils.isEmpty(share_snapshot)) {
				intent.setType("image/*");
				share_snapshot = share_snapshot.trim();
				if (share_snapshot.startsWith("file:///")) {
					int start = "file:///".length();
					share_snapshot = share_snapshot.substring(start);
				}
				Uri uri = Uri.fromFile(new File(share_snapshot));
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			} else {
				intent.setType("text/*");
			}
			if (!TextUtils.isEmpty(share_content)) {
				intent.putExtra(Intent.EXTRA_TEXT, share_content);
			}
			// The subject and the chooser title are the same fixed string.
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			getContext().startActivity(Intent.createChooser(intent, "分享"));
		} else if ("download_offline_resource".equals(jsonObject
				.getString("action"))) {
		} else if ("save_img".equals(jsonObject.getString("action"))) {
			String id = jsonObject.getString("id");
			// No id saves this view's own image. Otherwise the view with that id is saved, and an
			// id that is not found is ignored.
			if (TextUtils.isEmpty(id)) {
				saveImage();
			} else {
				MXView mxView = findViewByMXId(id);
				if (mxView != null) {
					mxView.saveImage();
				}
			}
		} else if ("join_groupon".equals(jsonObject.getString("action"))) {
			String url = jsonObject.getString("url");
			JSONObject params = jsonObject.getJSONObject("params");
			RequestParams reqParams = new RequestParams();
			// Exactly five keys are copied from params into the request. Other keys in params are
			// dropped.
			reqParams.put("action", params.getString("action"));
			reqParams.put("deviceID", params.getString("deviceID"));
			reqParams.put("op", params.getString("op"));
			reqParams.put("id", params.getString("id"));
			reqParams.put("source", params.getString("source"));
			MXHttpClient mxHttpClient = new MXHttpClient();
			mxHttpClient.post(url, reqParams, new MXHttpHandler(getContext()) {

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
				}

				@Override
				public int onSuccess(String response) {
					int code = super.onSuccess(response);
					// A code from the base handler of 0 or more counts as success and shows a
					// confirmation dialog.
					if (code >= 0) {
						MessageDialog.create(MXView.this.getContext())
								.setMessage(R.string.signed_up_successful).show();
					}
					return code;
				}

			});
		}
	}

	/**
	 * Searches only this view's subtree, while findViewByMXId searches the whole activity.
	 * Relative layout rules use this one to find siblings.
	 */
	@Deprecated
	public MXView _findViewByMXId(String id) {
		return findChildByMXId(id);
	}

	/**
	 * Plain views always fill the content area and are not entered in the child map, so id and tag
	 * lookups never find them.
	 */
	public void addView(View view) {
		view.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT,
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
		contentLayout.addView(view);
	}

	/**
	 * A duplicate id gets a random UUID appended so the first view's entry is kept. Example: a
	 * second "btn" is stored as "btn" plus a UUID, and lookups for "btn" still return the first.
	 * attr must already be set because its z order becomes the index in contentLayout.
	 */
	public void addView(MXView mxView) {
		if (getMapChild().containsKey(mxView.getMXId())) {
			mxView.setMXId(mxView.getMXId() + UUID.randomUUID().toString());
		}
		getMapChild().put(mxView.getMXId(), mxView);
		contentLayout.addView(mxView, mxView.getAttr().getZ_order());
	}

	public void addView(TreeNode node) {
		addView(node, MXView.this);
	}

	/**
	 * Chooses the widget class from the node's tag. A tag with no match creates nothing, and that
	 * node's subtree is skipped. onViewInitStart still fires for it.
	 */
	public void addView(TreeNode node, MXView parent) {
		MXView childView = null;
		MXActivity mxActivity = getMXActivity();
		if (mxActivity != null) {
			mxActivity.onViewInitStart(node);
		}
		BaseAttr nodeAttr = node.getAttr();
		String tag = nodeAttr.getTag();
		if (Global.blockTags.contains(tag)) {
			DivAttr divAttr = (DivAttr) nodeAttr;
			// Block tags choose by their scroll flags. Both flags give the two-way scroller.
			// Failing any scroll flag, rel gives the relative container, and otherwise a plain
			// MXView.
			if (divAttr.isScroll_x() && divAttr.isScroll_y()) {
				childView = new MXHVScrollView(getContext(), parent);
			} else if (divAttr.isScroll_y()) {
				childView = new MXScrollView(getContext(), parent);
			} else if (divAttr.isScroll_x()) {
				childView = new MXHorizontalScrollView(getContext(), parent);
			} else if (divAttr.isRel()) {
				childView = new MXRelativeView(getContext(), parent);
			} else {
				childView = new MXView(getContext(), parent);
			}
		} else if ("filter".equals(tag)) {
			childView = new MXFilter(getContext(), parent);
		} else if ("form".equals(tag)) {
			childView = new MXForm(getContext(), parent);
		} else if ("list".equals(tag)) {
			ListAttr listAttr = (ListAttr) nodeAttr;
			if (listAttr.isHorizontal()) {
				childView = new MXHorizontalListView(getContext(), parent);
			} else {
				childView = new MXListView(getContext(), parent);
			}
		} else if ("dynalist".equals(tag)) {
			childView = new MXPullList(getContext(), parent);
		} else if ("waterfall".equals(tag)) {
			childView = new MXWaterfall(getContext(), parent);
		} else if ("tab".equals(tag)) {
			childView = new MXTab(getContext(), parent);
		} else if ("tabbar".equals(tag)) {
			childView = new MXTabBar(getContext(), parent);
		} else if ("tabbutton".equals(tag)) {
			childView = new MXTabButton(getContext(), parent);
		} else if ("fw_tabbar".equals(tag)) {
			childView = new MXFWTabBar(getContext(), parent);
		} else if ("fw_tabbutton".equals(tag)) {
			childView = new MXFWTabButton(getContext(), parent);
		} else if ("fw_button".equals(tag)) {
			childView = new MXFWButton(getContext(), parent);
		} else if ("slider".equals(tag)) {
			// slider and album build the same class.
			childView = new MXViewPagerIndicator(getContext(), parent);
		} else if ("album".equals(tag)) {
			childView = new MXViewPagerIndicator(getContext(), parent);
		} else if ("sortbar".equals(tag)) {
			childView = new MXSortBar(getContext(), parent);
		} else if ("sortbutton".equals(tag)) {
			childView = new MXSortButton(getContext(), parent);
		} else if ("button".equals(tag)) {
			childView = new MXButton(getContext(), parent);
		} else if ("img".equals(tag)) {
			ImgAttr imgAttr = (ImgAttr) nodeAttr;
			childView = new MXImageView(getContext(), parent,
					imgAttr.isScalable());
		} else if ("text".equals(tag)) {
			childView = new MXTextView(getContext(), parent);
		} else if ("richtext".equals(tag)) {
			childView = new MXRichText(getContext(), parent);
		} else if ("input".equals(tag)) {
			childView = new MXEditText(getContext(), parent);
		} else if ("checkbox".equals(tag)) {
			childView = new MXCheckBox(getContext(), parent);
		} else if ("radiobox".equals(tag)) {
			childView = new MXRadioBox(getContext(), parent);
		} else if ("switchbutton".equals(tag)) {
			childView = new MXSwitchButton(getContext(), parent);
		} else if ("datepicker".equals(tag)) {
			childView = new MXDatePicker(getContext(), parent);
		} else if ("timepicker".equals(tag)) {
			childView = new MXTimePicker(getContext(), parent);
		} else if ("web".equals(tag)) {
			childView = new MXWebView(getContext(), parent);
		} else if ("img-uploader".equals(tag)) {
			childView = new MXImageUploader(getContext(), parent);
		} else if ("checkgroup".equals(tag)) {
			childView = new MXCheckGroup(getContext(), parent);
		} else if ("appjumper".equals(tag)) {
			childView = new MXAppJumper(getContext(), parent);
		} else if ("button_qr_scan".equals(tag)) {
			childView = new MXQRScanButton(getContext(), parent);
		} else if ("img_qr".equals(tag)) {
			childView = new MXQRImage(getContext(), parent);
		} else if ("gif".equals(tag)) {
			childView = new MXGifView(getContext(), parent);
		} else if ("scratch".equals(tag)) {
			childView = new MXScratchView(getContext(), parent);
		}

		// The order matters. Attributes and layout are applied first; the view then enters this
		// view's map (z order needs attr); children are built next so relative rules can find
		// earlier siblings; the data source loads last, when the subtree exists. Children of tab
		// and item nodes are not built here.
		if (childView != null) {
			childView.setTreeNode(node);
			addView(childView);
			if (!"tab".equals(tag) && !"item".equals(tag)) {
				List children = node.getChildren();
				if (children != null) {
					Iterator iterator = children.iterator();
					while (iterator.hasNext()) {
						TreeNode innerNode = (TreeNode) iterator.next();
						childView.addView(innerNode);
					}
				}
			}
			// The raw data_src is resolved against the inherited data before loading.
			childView.setDataSrc(node.getAttr().getData_src());
			childView.loadDataSrc();

			// Any context that is not an MXActivity is cast to MXTabActivity.
			if (getContext() instanceof MXActivity) {
				((MXActivity) getContext()).onViewInitComplete(childView);
			} else {
				((MXTabActivity) getContext()).onViewInitComplete(childView);
			}
		}
	}

	/**
	 * Uses this view's mx id, the same key showLoadingDialog used. The context must be an
	 * MXActivity.
	 */
	public void dismissLoadingDialog() {
		((MXActivity) getContext()).dismissLoadingDialog(mxId);
	}

	/**
	 * Checks direct children first. Otherwise it searches depth-first in insertion order, and the
	 * first match wins. This view's own id is never checked, and the result is null when nothing
	 * matches.
	 */
	public MXView findChildByMXId(String mxId) {
		MXView mxView = null;
		if (getMapChild().containsKey(mxId)) {
			mxView = (MXView) getMapChild().get(mxId);
		} else {
			Iterator iterator = getMapChild().values().iterator();
			while (iterator.hasNext()) {
				MXView innerView = (MXView) iterator.next();
				mxView = innerView.findChildByMXId(mxId);
				if (mxView != null) {
					break;
				}
			}
		}
		return mxView;
	}

	/**
	 * Collects matching descendants in pre-order. Views without attributes are not added
	 * themselves but are still searched.
	 */
	public List findChildListByMXTag(String tag) {
		if ("img".equals(tag)) {
			Log.d("TEST", this.toString());
		}
		List list = new ArrayList();
		Iterator iterator = getMapChild().values().iterator();
		while (iterator.hasNext()) {
			MXView mxView = (MXView) iterator.next();
			BaseAttr nodeAttr = mxView.getAttr();
			if (nodeAttr != null && nodeAttr.getTag().equals(tag)) {
				list.add(mxView);
			}
			list.addAll(mxView.findChildListByMXTag(tag));
		}
		return list;
	}

	/**
	 * Includes this view itself when it has a non-empty name, followed by all named descendants in
	 * pre-order.
	 */
	public List findChildListHasName() {
		List list = new ArrayList();
		if (getAttr() != null && !TextUtils.isEmpty(getAttr().getName())) {
			list.add(this);
		}
		Iterator iterator = getMapChild().values().iterator();
		while (iterator.hasNext()) {
			MXView mxView = (MXView) iterator.next();
			List childList = mxView.findChildListHasName();
			list.addAll(childList);
		}
		return list;
	}

	/**
	 * Walks up the logical parents and skips any that has no attributes. It returns the first
	 * parent whose tag matches, or null once the root is passed.
	 */
	public MXView findParentByMXTag(String tag) {
		MXView mxView = getMXParent();
		if (mxView != null) {
			BaseAttr attr = mxView.getAttr();
			if (attr == null || !attr.getTag().equals(tag)) {
				mxView = mxView.findParentByMXTag(tag);
			}
		}
		return mxView;
	}

	/**
	 * "this" returns this view. Any other id searches the whole page through the activity, so the
	 * context must be an MXTabActivity or an MXActivity.
	 */
	public MXView findViewByMXId(String mxId) {
		MXView mxView = null;
		if ("this".equals(mxId)) {
			mxView = MXView.this;
		} else {
			if (getContext() instanceof MXTabActivity) {
				mxView = ((MXTabActivity) getContext())
						.findChildByMXId(mxId);
			} else {
				mxView = ((MXActivity) getContext()).findChildByMXId(mxId);
			}
		}
		return mxView;
	}

	/**
	 * Transform properties do not exist before Honeycomb, so the getters there return the values
	 * the setters recorded.
	 */
	@Override
	public float getAlpha() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super
				.getAlpha() : savedAlpha;
	}

	public BaseAttr getAttr() {
		return attr;
	}

	/**
	 * Walks up until it finds a node whose data_src is not null (an empty string counts), a
	 * list-tag node with a field, or a node without attributes. It returns null when it passes the
	 * root.
	 */
	@Deprecated
	public MXView getClosestDatasrcNode() {
		MXView mxNode = this;
		while (mxNode != null) {
			if (mxNode.getAttr() != null) {
				String data_src = mxNode.getAttr().getData_src();
				if (data_src == null) {
					String tag = mxNode.getAttr().getTag();
					if (!Global.listTags.contains(tag)
							|| TextUtils.isEmpty(mxNode.getAttr().getField())) {
						mxNode = mxNode.getMXParent();
					} else {
						break;
					}
				} else {
					break;
				}
			} else {
				break;
			}
		}
		return mxNode;
	}

	public Object getData() {
		return null;
	}

	public String getDataSrc() {
		return dataSrc;
	}

	/**
	 * Reads the field from this view's data or the nearest ancestor's data.
	 */
	public String getFieldString(String field) {
		return MXUtils.getStringFromJson(getJson(), field);
	}

	/**
	 * The key must hold digit text. A missing key passes null to Integer.parseInt, which throws
	 * NumberFormatException.
	 */
	public int getInt(String key) {
		return Integer.parseInt((String) dataMap.get(key));
	}

	/**
	 * Returns this view's own data, or the nearest ancestor's, or null when no view up the chain
	 * has any.
	 */
	public JSONObject getJson() {
		JSONObject jsonObject = json;
		if (json == null && getMXParent() != null) {
			jsonObject = getMXParent().getJson();
		}
		return jsonObject;
	}

	/**
	 * Returns null when the context is a tab activity.
	 */
	public MXActivity getMXActivity() {
		MXActivity mxActivity = null;
		if (getContext() instanceof MXActivity) {
			mxActivity = (MXActivity) getContext();
		}
		return mxActivity;
	}

	public String getMXId() {
		return mxId;
	}

	public MXView getMXParent() {
		return mxParent;
	}

	/**
	 * Under an MXActivity this is that activity's parent, and it is null when there is no parent.
	 * Under an MXTabActivity it is the context itself.
	 */
	public MXTabActivity getMXTabActivity() {
		MXTabActivity mxTabActivity = null;
		if (getContext() instanceof MXActivity) {
			mxTabActivity = (MXTabActivity) ((MXActivity) getContext()).getParent();
		} else if (getContext() instanceof MXTabActivity) {
			mxTabActivity = (MXTabActivity) getContext();
		}
		return mxTabActivity;
	}

	/**
	 * Returns the live map, so changes made by callers affect lookups.
	 */
	public Map getMapChild() {
		return childViews;
	}

	public String getOptString() {
		return "";
	}

	@Override
	public float getPivotX() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super
				.getPivotX() : savedPivotX;
	}

	@Override
	public float getPivotY() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super
				.getPivotY() : savedPivotY;
	}

	@Override
	public float getRotation() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super
				.getRotation() : savedRotation;
	}

	@Override
	public float getRotationX() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super
				.getRotationX() : savedRotationX;
	}

	@Override
	public float getRotationY() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super
				.getRotationY() : savedRotationY;
	}

	@Override
	public float getScaleX() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super
				.getScaleX() : savedScaleX;
	}

	@Override
	public float getScaleY() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super
				.getScaleY() : savedScaleY;
	}

	/**
	 * A missing key reads as an empty string rather than null.
	 */
	public String getString(String key) {
		String value = (String) dataMap.get(key);
		if (value == null) {
			value = "";
		}
		return value;
	}

	@Override
	public float getTranslationX() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super
				.getTranslationX() : savedTranslationX;
	}

	@Override
	public float getTranslationY() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super
				.getTranslationY() : savedTranslationY;
	}

	@Override
	public float getX() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super
				.getX() : savedX;
	}

	@Override
	public float getY() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super
				.getY() : savedY;
	}

	/**
	 * A disabled view shows a gray copy cached on disk under the image's uri plus ".gray". The
	 * first time, the copy is made and written; later calls read the file. An enabled view uses
	 * the bitmap directly, as a nine-patch when MXUtils reports one.
	 */
	public Drawable handleLoadedImage(String uri, Bitmap bitmap) {
		Drawable drawable = null;
		if (!isEnabled()) {
			String grayFileUri = uri + ".gray";
			File grayPicFile = ImageLoader.getInstance().getDiscCache()
					.get(grayFileUri);
			if (!grayPicFile.exists()) {
				Bitmap grayBitmap = ImageUtils.createGrayBitmap(bitmap);
				try {
					FileOutputStream fos = new FileOutputStream(
							grayPicFile.getAbsolutePath());
					// PNG is lossless, so the quality argument has no effect.
					grayBitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				drawable = new BitmapDrawable(grayBitmap);
			} else {
				drawable = Drawable.createFromPath(grayPicFile
						.getAbsolutePath());
			}
		} else {
			if (MXUtils.isNinePatchImage(uri)) {
				drawable = new NinePatchDrawable(getContext().getResources(),
						bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
			} else {
				drawable = new BitmapDrawable(bitmap);
			}
		}
		return drawable;
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * The pressed-state selector is used only when the view is enabled, has a down image, and is
	 * not a tab button. Every other case sets the plain background.
	 */
	public void invalidateBackground() {
		if (isEnabled() && !TextUtils.isEmpty(attr.getBackground_image_down())
				&& !"fw_tabbutton".equals(attr.getTag())
				&& !"tabbutton".equals(attr.getTag())) {
			setBackgroundSelector(attr.getBackground_image(),
					attr.getBackground_image_down());
		} else {
			setBackground(attr.getBackground_image());
		}
	}

	/**
	 * Non-JSON sources such as SQL or HTTP reload every time. Inline JSON reloads only when the
	 * parsed text differs from the current source. Children are always invalidated afterwards,
	 * top-down.
	 */
	public void invalidateDataSrc() {
		if (attr != null) {
			String data_src = attr.getData_src();
			if (!TextUtils.isEmpty(data_src)) {
				String parsedDataSrc = MXUtils.parseClause(this, getJson(), data_src,
						Global.listTags.contains(attr.getTag())
								|| Global.blockTags.contains(attr.getTag()));
				if (!MXUtils.isJson(parsedDataSrc) || !parsedDataSrc.equals(dataSrc)) {
					loadDataSrc(parsedDataSrc);
				}
			}
		}

		Iterator iterator = getMapChild().values().iterator();
		while (iterator.hasNext()) {
			MXView mxView = (MXView) iterator.next();
			mxView.invalidateDataSrc();
		}
	}

	/**
	 * This version only passes the call on to the children. The loaders call it after json changes
	 * so bound views refresh.
	 */
	public void invalidateField() {
		Iterator iterator = getMapChild().values().iterator();
		while (iterator.hasNext()) {
			MXView mxView = (MXView) iterator.next();
			mxView.invalidateField();
		}
	}

	/**
	 * Reloads only when the source changes after clause parsing, then recurses into every child.
	 */
	public void invalidateInput() {
		if (attr != null) {
			String data_src = attr.getData_src();
			if (!TextUtils.isEmpty(data_src)) {
				String parsedDataSrc = MXUtils.parseClause(this, data_src);
				if (!parsedDataSrc.equals(dataSrc)) {
					setDataSrc(parsedDataSrc);
					loadDataSrc();
				}
			}
		}
		Iterator iterator = getMapChild().values().iterator();
		while (iterator.hasNext()) {
			MXView mxView = (MXView) iterator.next();
			mxView.invalidateInput();
		}
	}

	public void invalidateLayout() {
		setLayoutParams(attr);
		setPadding(attr.getPadding_left(), attr.getPadding_top(),
				attr.getPadding_right(), attr.getPadding_bottom());
	}

	public boolean isRelative() {
		return relative;
	}

	/**
	 * Only block tags with a non-empty source load data here. The source's form selects SQL, an
	 * HTTP JSON request or inline JSON; any other form loads nothing.
	 */
	public void loadDataSrc() {
		if (!TextUtils.isEmpty(dataSrc)
				&& Global.blockTags.contains(attr.getTag())) {
			Log.d(TAG, "dataSrc=" + dataSrc);
			if (MXUtils.isSql(dataSrc)) {
				String sql = MXUtils.getSql(dataSrc);
				Cursor cursor = MXDBHelper.query(sql);
				// Only the first row is used, and every column is read as a string. Example: a row
				// id=7, name=A gives {"data":{"content":{"id":"7","name":"A"}}}. No rows gives an
				// empty content object.
				JSONObject dataObj = new JSONObject();
				JSONObject contentObj = new JSONObject();
				dataObj.put("content", contentObj);
				json = new JSONObject();
				json.put("data", dataObj);
				if (cursor != null) {
					if (cursor.moveToNext()) {
						for (int i = 0; i < cursor.getColumnCount(); i++) {
							String columnName = cursor.getColumnName(i);
							contentObj.put(columnName, cursor.getString(i));
						}
					}
				}
				if (cursor != null) {
					cursor.close();
				}
				// Fields refresh before onload_success runs, so those actions see the new data.
				invalidateField();
				runActions(getAttr().getOnload_success());
			} else if (MXUtils.isHttpJson(dataSrc)) {
				// The request JSON holds url, method and params. Only the exact method "get" sends
				// a GET; anything else sends a POST.
				String httpJson = MXUtils.getHttpJson(dataSrc);
				JSONObject jsonObj = JSON.parseObject(httpJson);
				String url = jsonObj.getString("url");
				String method = jsonObj.getString("method");
				JSONObject paramsObj = jsonObj.getJSONObject("params");
				RequestParams params = new RequestParams();
				if (paramsObj != null) {
					for (String key : paramsObj.keySet()) {
						String value = paramsObj.getString(key);
						params.put(key, value);
					}
				}
				final MXHttpClient mxHttpClient = new MXHttpClient();
				MXHttpHandler mxHttpHandler = new MXHttpHandler(getContext()) {

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						// On failure, the last successful response for the same absolute URL is
						// read from mx_cache. When none exists, only the product-detail URL falls
						// back further.
						String rawResponse = MXDBHelper.getString("mx_cache",
								"key", mxHttpClient.getAbsoluteUrl(), "value");
						if (!TextUtils.isEmpty(rawResponse)) {
							json = JSON.parseObject(rawResponse);
							invalidateField();
							runActions(getAttr().getOnload_success());
						} else if (mxHttpClient.getAbsoluteUrl().contains(
								"index.php?g=API&m=GetProductDetailByCateIDAndProID")) {
							// The fallback reads dept_id and pro_id from the parameters sent with
							// the request, quoted through sqlLiteral.
							RequestParams params = mxHttpClient.getParams();
							String sql = "select * from product where dept_id="
									+ sqlLiteral(params.get("dept_id")) + " and id="
									+ sqlLiteral(params.get("pro_id"));
							Cursor cursor = MXDBHelper.query(sql);
							if (cursor != null) {
								json = new JSONObject();
								json.put("return", "0");
								json.put("detail", "");
								JSONObject dataObj = new JSONObject();
								JSONObject contentObj = new JSONObject();
								dataObj.put("content", contentObj);
								json.put("data", dataObj);
								if (cursor.moveToFirst()) {
									for (String columnName : cursor
											.getColumnNames()) {
										contentObj.put(columnName, cursor
												.getString(cursor
														.getColumnIndex(columnName)));
									}
								}
								cursor.close();
							}
							// These run even when the query returns no cursor. In that case json
							// keeps its earlier value.
							invalidateField();
							runActions(getAttr().getOnload_success());
						}
					}

					@Override
					public int onSuccess(String response) {
						// Data is applied only for codes of 0 or more. The response is then cached
						// under its URL for the failure fallback above.
						int code = super.onSuccess(response);
						if (code >= 0) {
							json = JSON.parseObject(response);
							invalidateField();
							runActions(getAttr().getOnload_success());
							MXUtils.updateCache(mxHttpClient.getAbsoluteUrl(),
									response);
						}
						return code;
					}

				};
				if ("get".equals(method)) {
					mxHttpClient.get(MXUtils.getHttpUrl(url), params,
							mxHttpHandler);
				} else {
					mxHttpClient.post(MXUtils.getHttpUrl(url), params,
							mxHttpHandler);
				}
			} else if (MXUtils.isJson(dataSrc)) {
				// The source field is replaced by the parsed inner JSON. This is what
				// invalidateDataSrc later compares against.
				dataSrc = MXUtils.parseClause(this, MXUtils.getJson(dataSrc));
				if (!TextUtils.isEmpty(dataSrc)) {
					JSONObject jsonObj = JSON.parseObject(dataSrc);
					// Bare objects are wrapped in the same envelope as server replies. Example:
					// {"a":1} becomes {"return":"0","detail":"","data":{"content":{"a":1}}}. Text
					// that is already in envelope form is used as it is.
					if (!jsonObj.containsKey("data")) {
						json = new JSONObject();
						json.put("return", "0");
						json.put("detail", "");
						JSONObject dataObj = new JSONObject();
						dataObj.put("content", jsonObj);
						json.put("data", dataObj);
					} else {
						json = jsonObj;
					}
				}
				invalidateField();
				runActions(getAttr().getOnload_success());
			}
		}
	}

	public void loadDataSrc(String dataSrc) {
		setDataSrc(dataSrc);
		loadDataSrc();
	}

	@Override
	public void onActivityAnimEnd() {
	}

	@Override
	public void onActivityAnimStart() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Clause parsing runs off the UI thread, and the actions then run on it.
	 */
	public void onChange() {
		parseActionsInBackground(attr.getOnchange());
	}

	/**
	 * setAttributes registers this listener only when the node has an onclick.
	 */
	@Override
	public void onClick(View v) {
		performMXClick();
	}

	@Override
	public void onDbChanged(String tableName) {
	}

	/**
	 * Size is recorded only when the attributes gave none (0 or less). Position is always
	 * recorded, and savedX and savedY follow it so setX and setY work from the drawn position.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (attr != null) {
			if (attr.getHeight() <= 0) {
				put("height", getHeight());
			}
			if (attr.getWidth() <= 0) {
				put("width", getWidth());
			}
			put("top", getTop());
			put("left", getLeft());
			savedX = getLeft();
			savedY = getTop();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (attr != null) {
			Log.d(TAG, "onTouchEvent tag=" + attr.getTag() + " md="
					+ attr.getMd5());
			// A non-empty ontouch consumes the event. A subitem with an onclick inside a
			// horizontal list reports itself to that list, and the event then falls through to
			// default handling.
			String ontouch = attr.getOntouch();
			if (!TextUtils.isEmpty(ontouch)) {
				runActions(ontouch);
				return true;
			} else if (attr.getTag().equals("subitem")
					&& !TextUtils.isEmpty(attr.getOnclick())) {
				MXView parent = findParentByMXTag("list");
				if (parent != null) {
					ListAttr listAttr = (ListAttr) parent.getAttr();
					if (listAttr.isHorizontal()) {
						parent.setTouchView(this);
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onUserChanged() {
	}

	/**
	 * A null action does nothing, and so does one that parses to empty text. The context must be
	 * an Activity, because the actions are posted to its UI thread.
	 */
	public void parseActionsInBackground(final String action) {
		if (action != null) {
			new Thread() {

				@Override
				public void run() {
					String actions = MXUtils.parseClause(MXView.this, action);
					if (!TextUtils.isEmpty(actions)) {
						final JSONArray jSONArray = JSON.parseArray(actions);
						// The actions act on views and dialogs, so they run on the UI thread.
						((Activity) getContext()).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								for (int i = 0; i < jSONArray.size(); i++) {
									JSONObject jsonObject = jSONArray.getJSONObject(i);
									handleAction(jsonObject);
								}
							}

						});
					}
				}

			}.start();
		}
	}

	public void performMXClick() {
		// Clicks less than 300 ms after the last accepted one are dropped, and the dropped click
		// does not reset the time. Example: accepted at 1000, ignored at 1200, accepted at 1300.
		if (System.currentTimeMillis() - lastClickTime >= 300) {
			lastClickTime = System.currentTimeMillis();
			String onclick = attr.getOnclick();
			if (!TextUtils.isEmpty(onclick)) {
				runActions(onclick);
				// The onclick text is also reported as an analytics event.
				MobclickAgent.onEvent(getContext(), "onclick",
						onclick);
			}
		}
	}

	public MXView put(String key, int value) {
		dataMap.put(key, String.valueOf(value));
		return this;
	}

	public MXView put(String key, Object value) {
		Log.d(TAG, "put() " + key + "=" + value);
		dataMap.put(key, String.valueOf(value));
		return this;
	}

	public MXView put(String key, String value) {
		dataMap.put(key, value);
		return this;
	}

	/**
	 * Resets to the node's own data_src before loading, which undoes any source passed to
	 * loadDataSrc(String).
	 */
	public void reloadDataSrc() {
		resetDataSrc();
		loadDataSrc();
	}

	public void resetDataSrc() {
		setDataSrc(attr.getData_src());
	}

	/**
	 * Draws the view into a bitmap of its current size, so it must be laid out with non-zero size;
	 * createBitmap rejects 0. The file goes into the external storage root, named from the app
	 * name and the time. It returns the path, or "" on an IO error.
	 */
	public String saveImage() {
		String saveImage = "";
		try {
			Bitmap cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cacheBitmap);
			draw(canvas);
			saveImage = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ getContext().getString(R.string.app_name)
					+ System.currentTimeMillis() + ".png";
			OutputStream outputStream = new FileOutputStream(saveImage);
			cacheBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
			outputStream.close();
			MessageDialog.create(getContext()).setMessage(saveImage).show();
		} catch (IOException e) {
			e.printStackTrace();
			saveImage = "";
		}
		return saveImage;
	}

	@Override
	public void setAlpha(float alpha) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.setAlpha(alpha);
		} else {
			// Before Honeycomb, a zero-length animation from the previous alpha stands in for the
			// property.
			AlphaAnimation animation = new AlphaAnimation(savedAlpha, alpha);
			animation.setDuration(0);
			startAnimation(animation);
		}
		savedAlpha = alpha;
	}

	public void setBackground(String background_image) {
		// An empty value calls setDrawable(null), which changes nothing, so the old background
		// stays.
		if (TextUtils.isEmpty(background_image)) {
			setDrawable(null);
		} else {
			String url;
			try {
				url = MXUtils.getHttpUrl(background_image);
				url = url.replaceAll("\\\\/", "/");
				url = MXUtils.parseUnicode(url);
				// The hash of the URL-encoded URL names a bundled copy. When pendingSet holds that
				// hash, the image is loaded from assets img/ instead of the network.
				int assetsImgName = URLEncoder.encode(url, "UTF-8").hashCode();
				Log.d("TEST", "setBackground() url=" + url + " assetsImgName="
						+ assetsImgName);
				if (Global.pendingSet.contains(assetsImgName)) {
					url = "assets://img/" + assetsImgName;
					ImageLoader.getInstance().loadImage(url,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String uri, View view) {
								}

								@Override
								public void onLoadingFailed(String uri,
										View view, FailReason failReason) {
									setDrawable(null);
								}

								@Override
								public void onLoadingComplete(String uri,
										View view, Bitmap loadedImage) {
									setDrawable(handleLoadedImage(uri,
											loadedImage));
								}

								@Override
								public void onLoadingCancelled(String uri,
										View view) {
								}

							});
				} else {
					ImageLoader.getInstance().loadImage(url,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String uri, View view) {
								}

								@Override
								public void onLoadingFailed(String uri,
										View view, FailReason failReason) {
									setDrawable(null);
								}

								@Override
								public void onLoadingComplete(String uri,
										View view, Bitmap loadedImage) {
									setDrawable(handleLoadedImage(uri,
											loadedImage));
								}

								@Override
								public void onLoadingCancelled(String uri,
										View view) {
								}

							});
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void setBackgroundColor(String color) {
		if (!TextUtils.isEmpty(color)) {
			// Empty text is ignored. Text that Color.parseColor cannot read throws
			// IllegalArgumentException.
			setBackgroundColor(Color.parseColor(color));
		}
	}

	/**
	 * Both images must be non-empty, or nothing happens. The normal image loads first, then
	 * loadDownImage builds the pressed image and the selector.
	 */
	public void setBackgroundSelector(String normalImage, final String downImage) {
		if (!TextUtils.isEmpty(normalImage) && !TextUtils.isEmpty(downImage)) {
			String url;
			try {
				url = MXUtils.getHttpUrl(normalImage);
				url = MXUtils.parseUnicode(url);
				url = url.replaceAll("\\\\/", "/");
				url = new String(url.getBytes("UTF-8"), "UTF-8");
				int assetsImgName = URLEncoder.encode(url, "UTF-8").hashCode();
				if (Global.pendingSet.contains(assetsImgName)) {
					url = "assets://img/" + assetsImgName;
					ImageLoader.getInstance().loadImage(url,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String uri, View view) {
								}

								@Override
								public void onLoadingFailed(String uri,
										View view, FailReason failReason) {
									setDrawable(null);
								}

								@Override
								public void onLoadingComplete(String uri,
										View view, Bitmap loadedImage) {
									loadDownImage(uri, downImage, loadedImage);
								}

								@Override
								public void onLoadingCancelled(String uri,
										View view) {
								}

							});
				} else {
					ImageLoader.getInstance().loadImage(url,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String uri, View view) {
								}

								@Override
								public void onLoadingFailed(String uri,
										View view, FailReason failReason) {
									setDrawable(null);
								}

								@Override
								public void onLoadingComplete(String uri,
										View view, Bitmap loadedImage) {
									loadDownImage(uri, downImage, loadedImage);
								}

								@Override
								public void onLoadingCancelled(String uri,
										View view) {
								}

							});
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null means the node's own data_src. Either way the value is resolved against the inherited
	 * data, with the extra flag set for list and block tags.
	 */
	protected void setDataSrc(String dataSrc) {
		if (dataSrc == null) {
			this.dataSrc = attr.getData_src();
		} else {
			this.dataSrc = dataSrc;
		}
		this.dataSrc = MXUtils.parseClause(
				this,
				getJson(),
				this.dataSrc,
				Global.listTags.contains(attr.getTag())
						|| Global.blockTags.contains(attr.getTag()));
	}

	/**
	 * A null drawable is ignored. The return value tells whether a background was set.
	 */
	public boolean setDrawable(Drawable drawable) {
		boolean flag = false;
		if (drawable != null) {
			setBackgroundDrawable(drawable);
			flag = true;
		}
		return flag;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The background is chosen again so a disabled view gets the gray image from
		// handleLoadedImage.
		super.setEnabled(enabled);
		invalidateBackground();
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public void setLayoutParams(int width, int height, int x, int y) {
		setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
	}

	public void setMXId(String mxId) {
		this.mxId = mxId;
	}

	@Override
	public void setPivotX(float pivotX) {
		// Before Honeycomb, pivots are only recorded. The rotate and scale animations use them as
		// their pivot.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.setPivotX(pivotX);
		}
		savedPivotX = pivotX;
	}

	@Override
	public void setPivotY(float pivotY) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.setPivotY(pivotY);
		}
		savedPivotY = pivotY;
	}

	public void setRelative(boolean relative) {
		this.relative = relative;
	}

	@Override
	public void setRotation(float rotation) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.setRotation(rotation);
		} else {
			RotateAnimation rotateAnimation = new RotateAnimation(
					savedRotation, rotation, Animation.ABSOLUTE,
					savedPivotX, Animation.ABSOLUTE, savedPivotY);
			rotateAnimation.setDuration(0);
			startAnimation(rotateAnimation);
			// Only the older path records the rotation. On newer platforms getRotation reads the
			// real property.
			savedRotation = rotation;
		}
	}

	@Override
	public void setRotationX(float rotationX) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.setRotationX(rotationX);
		}
		savedRotationX = rotationX;
	}

	@Override
	public void setRotationY(float rotationY) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.setRotationY(rotationY);
		}
		savedRotationY = rotationY;
	}

	@Override
	public void setScaleX(float scaleX) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.setScaleX(scaleX);
		}
		// Before Honeycomb nothing changes on screen here. The next setScaleY animates X from
		// lastScaleX to savedScaleX together with Y. Example: setScaleX(2) then setScaleY(3), both
		// starting from 1, run ScaleAnimation(1, 2, 1, 3), so X must be set first.
		lastScaleX = savedScaleX;
		savedScaleX = scaleX;
	}

	@Override
	public synchronized void setScaleY(float scaleY) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.setScaleY(scaleY);
		} else {
			ScaleAnimation scaleAnimation = new ScaleAnimation(lastScaleX,
					savedScaleX, savedScaleY, scaleY, Animation.ABSOLUTE,
					savedPivotX, Animation.ABSOLUTE, savedPivotY);
			scaleAnimation.setDuration(0);
			startAnimation(scaleAnimation);
		}
		savedScaleY = scaleY;
	}

	public void setTouchView(MXView touchView) {
	}

	@Override
	public void setTranslationX(float translationX) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.setTranslationX(translationX);
		}
		// Like setScaleX, before Honeycomb this only records the value, and the next
		// setTranslationY animates X from lastTranslationX together with Y.
		lastTranslationX = savedTranslationX;
		savedTranslationX = translationX;
	}

	@Override
	public void setTranslationY(float translationY) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.setTranslationY(translationY);
		} else {
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, lastTranslationX, Animation.ABSOLUTE,
					savedTranslationX, Animation.ABSOLUTE, savedTranslationY,
					Animation.ABSOLUTE, translationY);
			translateAnimation.setDuration(0);
			// Fill-after keeps the view at the end position, since the zero-length animation would
			// otherwise snap back.
			translateAnimation.setFillAfter(true);
			startAnimation(translateAnimation);
		}
		savedTranslationY = translationY;
	}

	public void setTreeNode(TreeNode node) {
		setAttributes(node.getAttr());
	}

	@Override
	public void setX(float x) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.setX(x);
		} else {
			// Before Honeycomb the absolute x becomes a translation from the last recorded left
			// edge. Example: savedX 100 and setX(150) give setTranslationX(50), and savedX becomes
			// 150. The move appears only with the next setY.
			setTranslationX(x - savedX);
		}
		savedX = x;
	}

	@Override
	public void setY(float y) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.setY(y);
		} else {
			setTranslationY(y - savedY);
		}
		savedY = y;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * The null argument picks the String overload, so the dialog shows no message text.
	 */
	public void showLoadingDialog() {
		showLoadingDialog(null);
	}

	/**
	 * The dialog is keyed by this view's mx id so dismissLoadingDialog closes the same one. The
	 * context must be an MXActivity.
	 */
	public void showLoadingDialog(int messageResId) {
		((MXActivity) getContext()).showLoadingDialog(mxId, getContext()
				.getString(messageResId));
	}

	public void showLoadingDialog(String message) {
		((MXActivity) getContext()).showLoadingDialog(mxId, message);
	}

	public String snapshot() {
		String saveImage = "";
		try {
			Bitmap cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cacheBitmap);
			draw(canvas);
			saveImage = StorageUtils.getCacheDirectory(getContext())
					+ "/" + attr.getMd5() + ".tmp.png";
			OutputStream outputStream = new FileOutputStream(saveImage);
			cacheBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
			outputStream.close();
			return "file:///" + saveImage;
		} catch (IOException e) {
			e.printStackTrace();
			saveImage = "";
		}
		return saveImage;
	}

	public void startActivity(JSONObject jsonObject) {
		// Without a tab activity, a new MXActivity is started with the action JSON in its onclick
		// extra.
		MXTabActivity mxTabActivity = getMXTabActivity();
		if (mxTabActivity != null) {
			mxTabActivity.startActivity(jsonObject);
		} else {
			Intent intent = new Intent(getContext(), MXActivity.class);
			intent.putExtra("onclick", jsonObject.toString());
			getContext().startActivity(intent);
		}
	}

	public boolean validate() {
		return true;
	}

	/**
	 * The order matters. attr and the id are set before anything reads them. Background and layout
	 * come before geometry is recorded. onstart runs at once, and onready runs 300 ms later,
	 * reading attr at that moment.
	 */
	private void setAttributes(BaseAttr baseAttr) {
		attr = baseAttr;
		if (!TextUtils.isEmpty(baseAttr.getId())) {
			mxId = baseAttr.getId();
		}
		if (attr.isHide()) {
			setVisibility(View.GONE);
		}
		relative = baseAttr.isRel();
		if (!TextUtils.isEmpty(baseAttr.getOnclick())) {
			setOnClickListener(this);
		}
		setBackgroundColor(baseAttr.getBackground_color());
		invalidateBackground();
		invalidateField();
		setLayoutParams(baseAttr);
		setPadding(baseAttr.getPadding_left(), baseAttr.getPadding_top(),
				baseAttr.getPadding_right(), baseAttr.getPadding_bottom());
		put("height", baseAttr.getHeight());
		put("width", baseAttr.getWidth());
		put("top", baseAttr.getY());
		put("left", baseAttr.getX());
		savedX = baseAttr.getX();
		savedY = baseAttr.getY();
		runActions(baseAttr.getOnstart());
		if (!TextUtils.isEmpty(baseAttr.getOnready())) {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					runActions(attr.getOnready());
				}

			}, 300);
		}
	}

	private void setLayoutParams(BaseAttr attr) {
		// The height is reduced by the bar heights once; clearing the flag keeps repeat calls from
		// reducing it again.
		if (attr.isRecalc()) {
			int height = attr.getHeight() - Global.navigationBarHeight
					- Global.statusBarHeight;
			attr.setHeight(height);
			attr.setRecalc(false);
		}

		// A negative y counts up from the bottom and is written back into attr, so it is converted
		// only once. At the root (parent without attributes), screenHeight 1920, status 50, nav 0
		// and y -100 give 1770. Under a parent 400 high, y -100 gives 300. A non-null parent is
		// required.
		if (attr.getY() < 0) {
			if (getMXParent().getAttr() == null) {
				attr.setY(Global.screenHeight - Global.statusBarHeight
						+ attr.getY() - Global.navigationBarHeight);
			} else {
				attr.setY(getMXParent().getAttr().getHeight() + attr.getY());
			}
		}
		// A negative x counts in from the right edge. Example: screen width 1080 and x -200 give
		// 880.
		if (attr.getX() < 0) {
			if (getMXParent().getAttr() == null) {
				attr.setX(Global.screenWidth + attr.getX());
			} else {
				attr.setX(getMXParent().getAttr().getWidth() + attr.getX());
			}
		}
		// A root view gets no parameters here.
		if (mxParent != null) {
			if (mxParent.isRelative()) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						attr.getWidth(), attr.getHeight());
				layoutParams.leftMargin = attr.getMargin_left();
				layoutParams.rightMargin = attr.getMargin_right();
				layoutParams.topMargin = attr.getMargin_top();
				layoutParams.bottomMargin = attr.getMargin_bottom();
				if (attr.isAlign_parent_bottom()) {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				if (attr.isAlign_parent_left()) {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				if (attr.isAlign_parent_right()) {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				if (attr.isAlign_parent_top()) {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				if (attr.isCenter_h()) {
					layoutParams
							.addRule(RelativeLayout.CENTER_HORIZONTAL);
				}
				if (attr.isCenter_v()) {
					layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				}
				// Sibling rules resolve ids within the parent's subtree. The referenced view must
				// already be added, because its Android id is read at once.
				if (!TextUtils.isEmpty(attr.getTo_left_of())) {
					MXView leftOfView = mxParent
							._findViewByMXId(attr.getTo_left_of());
					layoutParams.addRule(RelativeLayout.LEFT_OF,
							leftOfView.getId());
				}
				if (!TextUtils.isEmpty(attr.getTo_right_of())) {
					MXView rightOfView = mxParent
							._findViewByMXId(attr.getTo_right_of());
					layoutParams.addRule(RelativeLayout.RIGHT_OF,
							rightOfView.getId());
				}
				if (!TextUtils.isEmpty(attr.getAbove())) {
					MXView aboveView = mxParent
							._findViewByMXId(attr.getAbove());
					layoutParams.addRule(RelativeLayout.ABOVE,
							aboveView.getId());
				}
				if (!TextUtils.isEmpty(attr.getBelow())) {
					MXView belowView = mxParent
							._findViewByMXId(attr.getBelow());
					layoutParams.addRule(RelativeLayout.BELOW,
							belowView.getId());
				}
				setLayoutParams(layoutParams);
			} else {
				setLayoutParams(attr.getWidth(), attr.getHeight(),
						attr.getX(), attr.getY());
			}
		}
	}

	/**
	 * Quotes a value for SQL. Example: a'b becomes 'a''b'. Null becomes the bare word NULL.
	 */
	private static String sqlLiteral(Object value) {
		return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(String
				.valueOf(value));
	}

	protected void handleAction(String actions) {
		runActions(actions);
	}

	/**
	 * Each action object is turned back into text. Escaped \r and \n become real characters,
	 * clauses are resolved against this view and its inherited data, and the result is parsed
	 * again and dispatched. Empty text, or text that parses to null, runs nothing.
	 */
	protected void runActions(String action) {
		if (!TextUtils.isEmpty(action)) {
			JSONArray actionArr = JSON.parseArray(action);
			if (actionArr != null) {
				for (int i = 0; i < actionArr.size(); i++) {
					JSONObject jsonObject = actionArr.getJSONObject(i);
					String actionStr = jsonObject.toString();
					actionStr = actionStr.replace("\\r", "\r").replace("\\n",
							"\n");
					actionStr = MXUtils.parseClause(this, getJson(), actionStr);
					jsonObject = JSON.parseObject(actionStr);
					handleAction(jsonObject);
				}
			}
		}
	}

	final void loadDownImage(String uri, String downImage, Bitmap loadedImage) {
		final Drawable normalDrawable = handleLoadedImage(uri, loadedImage);
		// "auto" builds the pressed image from the normal bitmap and caches it on disk under uri
		// plus ".down". Any other value is loaded as an image, with the same URL handling and
		// asset lookup as setBackground.
		if (downImage.equals("auto")) {
			Drawable pressDrawable = null;
			String downFileUri = uri + ".down";
			File downPicFile = ImageLoader.getInstance().getDiscCache()
					.get(downFileUri);
			Bitmap downBitmap = null;
			if (!downPicFile.exists()) {
				downBitmap = ImageUtils.createDownBitmap(loadedImage);
				try {
					FileOutputStream fos = new FileOutputStream(
							downPicFile.getAbsolutePath());
					downBitmap.compress(Bitmap.CompressFormat.PNG, 10, fos);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				downBitmap = BitmapFactory.decodeFile(downPicFile
						.getAbsolutePath());
			}
			if (MXUtils.isNinePatchImage(uri)) {
				pressDrawable = new NinePatchDrawable(getContext()
						.getResources(), downBitmap,
						downBitmap.getNinePatchChunk(), new Rect(), null);
			} else {
				pressDrawable = new BitmapDrawable(downBitmap);
			}
			setDrawable(ImageUtils.createSelector(getContext(), normalDrawable,
					pressDrawable));
		} else {
			try {
				String url = MXUtils.getHttpUrl(downImage);
				url = MXUtils.parseUnicode(url);
				url = url.replaceAll("\\\\/", "/");
				url = new String(url.getBytes("UTF-8"), "UTF-8");
				int assetsImgName = URLEncoder.encode(url, "UTF-8").hashCode();
				if (Global.pendingSet.contains(assetsImgName)) {
					url = "assets://img/" + assetsImgName;
					ImageLoader.getInstance().loadImage(url,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String uri, View view) {
								}

								@Override
								public void onLoadingFailed(String uri,
										View view, FailReason failReason) {
									// If the pressed image fails to load, the normal image is
									// shown alone, without a selector.
									setDrawable(normalDrawable);
								}

								@Override
								public void onLoadingComplete(String uri,
										View view, Bitmap loadedImage) {
									Drawable pressDrawable = null;
									if (MXUtils.isNinePatchImage(uri)) {
										pressDrawable = new NinePatchDrawable(
												getContext().getResources(),
												loadedImage, loadedImage
														.getNinePatchChunk(),
												new Rect(), null);
									} else {
										pressDrawable = new BitmapDrawable(
												loadedImage);
									}
									setDrawable(ImageUtils.createSelector(
											getContext(), normalDrawable,
											pressDrawable));
								}

								@Override
								public void onLoadingCancelled(String uri,
										View view) {
								}

							});
				} else {
					ImageLoader.getInstance().loadImage(url,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String uri, View view) {
								}

								@Override
								public void onLoadingFailed(String uri,
										View view, FailReason failReason) {
									setDrawable(normalDrawable);
								}

								@Override
								public void onLoadingComplete(String uri,
										View view, Bitmap loadedImage) {
									Drawable pressDrawable = null;
									if (MXUtils.isNinePatchImage(uri)) {
										pressDrawable = new NinePatchDrawable(
												getContext().getResources(),
												loadedImage, loadedImage
														.getNinePatchChunk(),
												new Rect(), null);
									} else {
										pressDrawable = new BitmapDrawable(
												loadedImage);
									}
									setDrawable(ImageUtils.createSelector(
											getContext(), normalDrawable,
											pressDrawable));
								}

								@Override
								public void onLoadingCancelled(String uri,
										View view) {
								}

							});
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An empty page opens nothing. Logged-in users are checked against module rules and then
	 * category rules, and any denial shows a dialog and returns. Special page names are handled
	 * next. Otherwise page_type chooses how the page opens.
	 */
	final void openPage(JSONObject jsonObject) {
		String page = jsonObject.getString("page");
		if (!TextUtils.isEmpty(page)) {
			if (User.hasLogged()) {
				String modules = User.getString("modules");
				if (!TextUtils.isEmpty(modules)) {
					String module_mode = User.getString("module_mode");
					String needPage = page;
					// Only the part before the first '-' is matched against the modules. Example:
					// "shop-detail" is checked as "shop".
					if (needPage.contains("-")) {
						String[] split = needPage.split("-");
						needPage = split[0];
					}
					// module_mode "0" blocks the listed modules, and "1" allows only the listed
					// ones.
					if (module_mode.equals("0") && Arrays.asList(modules.split(",")).contains(needPage)) {
						MessageDialog.create(getContext())
								.setMessage(getContext()
										.getString(R.string.permission_denied))
								.show();
						return;
					} else if (module_mode.equals("1")
							&& !Arrays.asList(modules.split(",")).contains(needPage)) {
						MessageDialog.create(getContext())
								.setMessage(getContext()
										.getString(R.string.permission_denied))
								.show();
						return;
					} else {
						JSONObject paramsObj = jsonObject
								.getJSONObject("params");
						if (paramsObj != null) {
							String cat_id = paramsObj.getString("catid");
							if (!TextUtils.isEmpty(cat_id)) {
								// The category table name carries the saved dept_id as a suffix.
								Cursor cursor = MXDBHelper.query(
										"mx_category"
												+ PreferenceUtils.getString(
														"dept_id", "-1"), "id="
												+ sqlLiteral(cat_id));
								if (cursor != null) {
									if (cursor.moveToFirst()) {
										// The category's ancestors plus itself form the set.
										// Example: arrparentid "0,2" with catid 7 gives {0,2,7}.
										// cat_mode then applies the same overlap rules as
										// check_catid_auth.
										String arrparentid = cursor.getString(cursor.getColumnIndex("arrparentid")) + "," + cat_id;
										String[] strArr = arrparentid.split(",");
										Set currentSet = new HashSet();
										for (String catid : strArr) {
											if (!TextUtils.isEmpty(catid.trim())) {
												currentSet.add(catid);
											}
										}
										if (currentSet.size() > 0) {
											String authCatids = User
													.getString("catids");
											if (TextUtils.isEmpty(authCatids)) {
												authCatids = "";
											}
											String[] catidArr = authCatids
													.split(",");
											Set authCatidSet = new HashSet();
											for (String catid : catidArr) {
												if (!TextUtils.isEmpty(catid.trim())) {
													authCatidSet.add(catid);
												}
											}
											String cat_mode = User
													.getString("cat_mode");
											if (cat_mode.equals("0")) {
												Set tempSet = new HashSet();
												tempSet.addAll(currentSet);
												tempSet.retainAll(authCatidSet);
												if (tempSet.size() > 0) {
													MessageDialog
															.create(getContext())
															.setMessage(getContext().getString(
																			R.string.permission_denied))
															.show();
													cursor.close();
													return;
												}
											}
											if (cat_mode.equals("1")) {
												Set tempSet = new HashSet();
												tempSet.addAll(currentSet);
												tempSet.retainAll(authCatidSet);
												if (tempSet.size() == 0) {
													MessageDialog
															.create(getContext())
															.setMessage(getContext().getString(
																			R.string.permission_denied))
															.show();
													cursor.close();
													return;
												}
											}
										}
									}
									// Every exit from the category check closes the cursor,
									// including the denial returns above.
									cursor.close();
								}
							}
						}
					}
				}
			}
			if (page.equals("__share_weixin")) {
				JSONObject paramsObj = jsonObject.getJSONObject("params");
				String share_content = paramsObj.getString("share_content");
				String share_snapshot = paramsObj.getString("share_snapshot");
				if (!TextUtils.isEmpty(share_content)) {
					Intent intent = new Intent();
					// Targets a fixed component in another app's package. When that app is not
					// installed, startActivity throws ActivityNotFoundException.
					ComponentName comp = new ComponentName("com.tencent.mm",
							"com.tencent.mm.ui.tools.ShareImgUI");
					intent.setComponent(comp);
					intent.setAction(Intent.ACTION_SEND);
					if (!TextUtils.isEmpty(share_snapshot)) {
						intent.setType("image/*");
						if (share_snapshot.startsWith("file:///")) {
							int start = "file:///".length();
							share_snapshot = share_snapshot.substring(start);
						}
						Uri uri = Uri.fromFile(new File(share_snapshot));
						intent.putExtra(Intent.EXTRA_STREAM, uri);
					} else {
						intent.setType("text/*");
						intent.putExtra(Intent.EXTRA_TEXT, share_content);
					}
					getContext().startActivity(intent);
				}
				// Nothing happens without share content, and these special pages always return
				// before page_type handling.
				return;
			} else if (page.equals("__share_weixin_sns")) {
				JSONObject paramsObj = jsonObject.getJSONObject("params");
				String share_content = paramsObj.getString("share_content");
				String share_snapshot = paramsObj.getString("share_snapshot");
				if (!TextUtils.isEmpty(share_content)) {
					Intent intent = new Intent();
					ComponentName comp = new ComponentName("com.tencent.mm",
							"com.tencent.mm.ui.tools.ShareToTimeLineUI");
					intent.setComponent(comp);
					intent.setAction(Intent.ACTION_SEND);
					// This share is always an image. Without a snapshot it sends icon.png from the
					// cache directory.
					intent.setType("image/*");
					if (TextUtils.isEmpty(share_snapshot)) {
						share_snapshot = StorageUtils
								.getCacheDirectory(getContext())
								+ "/icon.png";
					} else {
						if (share_snapshot.startsWith("file:///")) {
							int start = "file:///".length();
							share_snapshot = share_snapshot.substring(start);
						}
					}
					Uri uri = Uri.fromFile(new File(share_snapshot));
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					getContext().startActivity(intent);
				}
				return;
			} else if (page.equals("公共-登录")) {
				Intent intent = new Intent(getContext(), LoginActivity.class);
				getMXTabActivity().startActivityForResult(intent, 0);
				return;
			}
			Log.d(TAG, "page=" + page);
			String page_type = jsonObject.getString("page_type");
			// The page must already be in Global.tempCache, because its config is read at once.
			PageEntity pageEntity = (PageEntity) Global.tempCache.get(page);
			// Pages that need login open LoginActivity with the action JSON in the onclick extra,
			// so the page can be opened once login completes.
			if (pageEntity.getConfig().isRequire_login() && !User.hasLogged()) {
				Intent intent = new Intent(getContext(), LoginActivity.class);
				intent.putExtra("onclick", jsonObject.toString());
				getMXTabActivity().startActivityForResult(intent, 0);
			} else {
				// popup, fade and out_of_fw each start their activity through the tab activity
				// with the action JSON. dialog shows an MXDialog in place, and any other type goes
				// through startActivity(JSONObject).
				if ("popup".equals(page_type)) {
					Intent intent = new Intent(getContext(),
							MXPopActivity.class);
					intent.putExtra("onclick", jsonObject.toString());
					getMXTabActivity().startActivityForResult(intent, 0);
				} else if ("fade".equals(page_type)) {
					Intent intent = new Intent(getContext(),
							MXFadeActivity.class);
					intent.putExtra("onclick", jsonObject.toString());
					getMXTabActivity().startActivityForResult(intent, 0);
				} else if ("dialog".equals(page_type)) {
					MXDialog mxDialog = new MXDialog(getContext());
					mxDialog.show(jsonObject);
				} else if ("out_of_fw".equals(page_type)) {
					Intent intent = new Intent(getContext(), MXActivity.class);
					intent.putExtra("onclick", jsonObject.toString());
					getMXTabActivity().startActivityForResult(intent, 0);
				} else {
					startActivity(jsonObject);
				}
			}
		}
	}

}
