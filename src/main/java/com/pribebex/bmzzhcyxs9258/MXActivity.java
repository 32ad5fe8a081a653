/*
 * Builds one page from a cached page description and routes its events to the page's controllers
 * and listeners. onCreate reads the page name and input from the intent, creates the named
 * controllers, lets each one bind view ids to itself, and then adds the layout to a root MXView.
 * Views report through onViewInitComplete, which dispatches them to controllers and indexes them
 * for refreshes. From onResume to onDestroy the activity is registered with User and MXDBHelper,
 * whose change calls come back through onDbChanged and onUserChanged to refresh the indexed views.
 * Results and lifecycle events are forwarded to every ActivityListener.
 */
package com.pribebex.bmzzhcyxs9258;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AbsoluteLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.widget.MXDialog;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.TreeNode;
import com.pribebex.library.entity.PageEntity;
import com.pribebex.library.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts one page: the "onclick" extra names the page and carries its "params" as the input. The
 * page's controllers get their views, and events go on to every ActivityListener.
 */
public class MXActivity extends Activity {
	private static final String TAG = MXActivity.class.getSimpleName();

	private String page;
	private JSONObject input;
	private MXView rootView;
	private MXDialog mxDialog;
	private List<ActivityListener> activityListeners = new ArrayList<ActivityListener>();
	private List<Controller> controllers = new ArrayList<Controller>();
	/**
	 * Maps a view id to the controller that claimed it in bindViews; such a view goes to that
	 * controller alone.
	 */
	private Map viewControllers = new HashMap();
	/**
	 * Holds at most one loading dialog per key.
	 */
	private Map<String, LoadingDialog> loadingDialogs = new HashMap<String, LoadingDialog>();

	/**
	 * Views whose data source mentions $user.; onUserChanged refreshes them.
	 */
	List<MXView> userDataViews = new ArrayList<MXView>();
	/**
	 * Maps a table name to the views that use it; onDbChanged refreshes them.
	 */
	Map<String, List<MXView>> viewsByTable = new HashMap<String, List<MXView>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSONObject onclick = getOnclick();
		page = onclick.getString("page");
		// A page opened with no params gets an empty input.
		input = onclick.getJSONObject("params");
		if (input == null) {
			input = new JSONObject();
		}
		Log.d(TAG, "page=" + page);

		rootView = new MXView(this, null);
		rootView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
		// The page description must already be in Global.tempCache under this page name.
		PageEntity pageEntity = (PageEntity) Global.tempCache.get(page);
		// Controllers are built first, so the view callbacks during the layout step find them and
		// their id bindings.
		initControllers(pageEntity.getConfig().getControllers());
		for (TreeNode node : pageEntity.getLayout().getChildren()) {
			rootView.addView(node);
		}
		setContentView(rootView);
		initSlidingMenus();
	}

	/** The parsed "onclick" extra; LoginActivity shows its own page instead. */
	JSONObject getOnclick() {
		String onclick = getIntent().getStringExtra("onclick");
		// A missing or empty extra gives an empty object, so the page name is then null.
		return TextUtils.isEmpty(onclick) ? new JSONObject() : JSON.parseObject(onclick);
	}

	private void initControllers(String names) {
		if (TextUtils.isEmpty(names)) {
			return;
		}
		// names is a JSON array of controller names, such as ["A","B"], and each name is looked up
		// in Global.controllerRegistry.
		JSONArray array = JSON.parseArray(names);
		for (int i = 0; i < array.size(); i++) {
			try {
				Controller controller = (Controller) ((Class) Global.controllerRegistry.get(array.getString(i))).newInstance();
				controller.bindViews(this, viewControllers);
				controllers.add(controller);
			} catch (Exception e) {
				Log.e(TAG, "controller " + array.getString(i), e);
			}
		}
	}

	/**
	 * Empty here; onCreate calls it last, after the content view is set.
	 */
	void initSlidingMenus() {
	}

	public void addActivityListener(ActivityListener l) {
		activityListeners.add(l);
	}

	public void back() {
		// Inside an MXTabActivity, the tab host handles going back instead of this activity
		// finishing.
		if (getParent() instanceof MXTabActivity) {
			((MXTabActivity) getParent()).back();
		} else {
			finish();
		}
	}

	public void back(JSONObject data) {
		if (getParent() instanceof MXTabActivity) {
			((MXTabActivity) getParent()).back(data, false);
		} else {
			finish();
		}
	}

	public void finish(boolean anim) {
		if (getParent() instanceof MXTabActivity) {
			((MXTabActivity) getParent()).back(anim);
		} else {
			finish();
		}
	}

	public MXView findChildByMXId(String id) {
		return rootView.findChildByMXId(id);
	}

	/** The input of the page shown as a dialog while one is registered, else the page's own. */
	public JSONObject getInput() {
		return mxDialog != null ? mxDialog.getInput() : input;
	}

	public String getPage() {
		return page;
	}

	public MXView getRootView() {
		return rootView;
	}

	public MXDialog getMXDialog() {
		return mxDialog;
	}

	public void setMXDialog(MXDialog mxDialog) {
		this.mxDialog = mxDialog;
	}

	public void invalidateDataSrc() {
		rootView.invalidateDataSrc();
	}

	public void invalidateInput(JSONObject input) {
		this.input = input;
		rootView.invalidateInput();
	}

	public void showLoadingDialog(String key, String message) {
		// Showing a dialog under a key already in use dismisses the earlier dialog first, so a key
		// never has two dialogs open.
		dismissLoadingDialog(key);
		LoadingDialog dialog = new LoadingDialog(this).setMessage(message);
		loadingDialogs.put(key, dialog);
		dialog.show();
	}

	public void dismissLoadingDialog(String key) {
		LoadingDialog dialog = loadingDialogs.remove(key);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void onViewInitStart(TreeNode node) {
		for (Controller controller : controllers) {
			controller.onViewInitStart(node);
		}
	}

	/**
	 * A view goes to the controller its id is bound to, else to each controller whose name
	 * prefixes its id; it is indexed for user and table refreshes as MXTabActivity does.
	 */
	public void onViewInitComplete(MXView view) {
		String id = view.getMXId();
		// For example, a controller named "Home" gets a view "HomeList" unless bindViews claimed
		// that id for a controller; several controllers whose names prefix the id all get the
		// view.
		Controller bound = (Controller) viewControllers.get(id);
		if (bound != null) {
			bound.onViewInitComplete(view);
		} else {
			for (Controller controller : controllers) {
				String name = controller.getName();
				if (!TextUtils.isEmpty(name) && id.startsWith(name)) {
					controller.onViewInitComplete(view);
				}
			}
		}

		String dataSrc = view.getAttr().getData_src();
		if (!TextUtils.isEmpty(dataSrc) && dataSrc.contains("$user.")) {
			userDataViews.add(view);
		}
		String useTables = view.getAttr().getUse_tables();
		if (!TextUtils.isEmpty(useTables)) {
			// use_tables is a JSON array: a view using ["a","b"] is listed under both tables.
			JSONArray array = JSON.parseArray(useTables);
			for (int i = 0; i < array.size(); i++) {
				List<MXView> views = viewsByTable.get(array.getString(i));
				if (views == null) {
					views = new ArrayList<MXView>();
					viewsByTable.put(array.getString(i), views);
				}
				views.add(view);
			}
		}
	}

	/** May be called off the UI thread, so the refresh is posted to the UI thread. */
	public void onDbChanged(final String tableName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List<MXView> views = viewsByTable.get(tableName);
				if (views != null) {
					for (MXView view : views) {
						view.invalidateDataSrc();
					}
				}
				// Listeners are called over a copy, so one may add or remove listeners while being
				// notified.
				for (ActivityListener l : new ArrayList<ActivityListener>(activityListeners)) {
					l.onDbChanged(tableName);
				}
			}
		});
	}

	public void onUserChanged() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (MXView view : userDataViews) {
					view.invalidateDataSrc();
				}
				for (ActivityListener l : new ArrayList<ActivityListener>(activityListeners)) {
					l.onUserChanged();
				}
			}
		});
	}

	public void onActivityAnimStart() {
		// Unlike the change and result events, these events iterate the live list.
		for (ActivityListener l : activityListeners) {
			l.onActivityAnimStart();
		}
	}

	public void onActivityAnimEnd() {
		for (ActivityListener l : activityListeners) {
			l.onActivityAnimEnd();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (ActivityListener l : new ArrayList<ActivityListener>(activityListeners)) {
			l.onActivityResult(requestCode, resultCode, data);
		}
		// LoginActivity hands back the page that asked for the login.
		if (resultCode == RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("onclick"))) {
			// Reopens, through the root view, the page that the login was for.
			rootView.startActivity(JSON.parseObject(data.getStringExtra("onclick")));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering on each resume lets User and MXDBHelper call onUserChanged and onDbChanged
		// until onDestroy unregisters the activity.
		User.registerMXActivity(this);
		MXDBHelper.registerMXActivity(this);
		for (ActivityListener l : activityListeners) {
			l.onResume();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (ActivityListener l : activityListeners) {
			l.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		for (ActivityListener l : activityListeners) {
			l.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the platform teardown, so User and MXDBHelper stop routing changes
		// here.
		User.unregisterMXActivity(this);
		MXDBHelper.unregisterMXActivity(this);
		super.onDestroy();
	}

	/**
	 * Callbacks forwarded from this activity; listeners are added with addActivityListener, and
	 * this class never removes them.
	 */
	public interface ActivityListener {
		public void onActivityAnimStart();

		public void onActivityAnimEnd();

		public void onActivityResult(int requestCode, int resultCode, Intent data);

		public void onDbChanged(String tableName);

		public void onRestoreInstanceState(Bundle savedInstanceState);

		public void onResume();

		public void onSaveInstanceState(Bundle outState);

		public void onUserChanged();
	}
}
