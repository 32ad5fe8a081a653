/*
 * Splash screen that prepares local data, then waits for both category and layout sync before
 * routing. onCreate resets Global and, on first launch, copies the bundled database and a layout
 * asset. It counts app opens, registers the bundled image ids, and after 500 ms starts both syncs,
 * which report through handler. Once both have reported, the handler shows company selection if no
 * company is chosen and companies exist, or else opens the page from the "onclick" extra or the
 * main screen. A back press makes the handler ignore all later messages.
 */
package com.pribebex.bmzzhcyxs9258;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;
import com.pribebex.bmzzhcyxs9258.utils.PreferenceUtils;
import com.pribebex.library.widget.MessageDialog;
import com.pribebex.library.widget.OnButtonClickListener;
import com.pribebex.library.widget.OnDismissListener;
import com.pribebex.library.widget.PromptDialog;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class SplashActivity extends Activity {

	private static final String TAG = SplashActivity.class.getSimpleName();
	boolean backPressed;
	public boolean categorySynced;
	public boolean layoutSynced;
	// From the layout message: the category message carries no layout result.
	boolean syncLayoutSuccess;

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (backPressed) return;
			Bundle bundle = msg.getData();
			
			// Flags are only updated while a report is still missing; for category the key's
			// presence counts, not its value.
			if (!categorySynced || !layoutSynced) {
				if (bundle.containsKey("sync_category_success")) {
					categorySynced = true;
				}
				if (bundle.containsKey("sync_layout_success")) {
					layoutSynced = true;
					syncLayoutSuccess = bundle.getBoolean("sync_layout_success");
				}
			}
			
			String syncToastMessage = bundle.getString("sync_toast_message");
			if (!TextUtils.isEmpty(syncToastMessage)) {
				MessageDialog.with(SplashActivity.this).setMessage(syncToastMessage).show();
			}

			// Both flags are reset before routing, so a later message routes again only after both
			// syncs report again.
			if (categorySynced && layoutSynced) {
				categorySynced = false;
				layoutSynced = false;
				
				// "-1" means no company has been chosen yet.
				String deptId = PreferenceUtils.getString("dept_id", "-1");
				if ("-1".equals(deptId)) {
					if (Global.tempCache.containsKey("公共-选择公司")) {
						Cursor cursor = MXDBHelper.query("mx_dept", null);
						// Company selection is shown only if the dept table has rows; otherwise
						// routing continues with dept_id still "-1".
						if (cursor != null && cursor.getCount() > 0) {
							cursor.close();
							// 跳转到“选择企业”界面
							JSONObject onclickJson = new JSONObject();
							Intent intent = new Intent(SplashActivity.this, MXActivity.class);
							onclickJson.put("page", "公共-选择公司");
							intent.putExtra("onclick", onclickJson.toString());
							startActivity(intent);

							finish();
							return;
						}
						if (cursor != null) {
							cursor.close();
						}
					} else {
						// 设置默认值
						PreferenceUtils.save("dept_id", "1");
					}
				}

				Bundle extras = getIntent().getExtras();
				String onclick = null;
				if (extras != null) {
					onclick = extras.getString("onclick");
				}
				if (TextUtils.isEmpty(onclick)) {
					launchMain(syncLayoutSuccess);
				} else {
					launchPage(onclick, syncLayoutSuccess);
				}
			}
		};
	};

	/**
	 * The dialog cannot be cancelled, and dismissing it through OK finishes the splash.
	 */
	private void showErrorDialog(int messageStringResId) {
		new PromptDialog(SplashActivity.this)
		.setMessage(messageStringResId).setButton(R.string.ok)
		.setCancelable(false)
		.setOnButtonClickListener(new OnButtonClickListener() {
			@Override
			public void onClick(PromptDialog dialog) {
				dialog.dismiss();
			}

		})
		.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				finish();
			}
		}).show();
	}

	final void launchPage(String onclick, boolean syncLayoutSuccess) {
		String pageName = JSONObject.parseObject(onclick).getString("page");
		// Both the frame page and the target page must be cached; if one is missing and layout
		// sync failed, no dialog is shown and the splash stays open.
		if (Global.tempCache.get("公共-框架") == null) {
			if (syncLayoutSuccess) {
				showErrorDialog(R.string.layout_error);
			}
		} else if (Global.tempCache.get(pageName) == null) {
			if (syncLayoutSuccess) {
				showErrorDialog(R.string.layout_error);
			}
		} else {
			Log.d(TAG, onclick);
			Intent intent = new Intent(SplashActivity.this, MXTabActivity.class);
			intent.putExtra("onclick", onclick);
			startActivity(intent);

			finish();
		}
	}

	private void launchMain(boolean syncLayoutSuccess) {
		if (Global.tempCache.get("公共-框架") == null) {
			if (syncLayoutSuccess) {
				showErrorDialog(R.string.layout_error);
			}
		} else {
			Intent intent = new Intent(SplashActivity.this, MXTabActivity.class);
			// CLEAR_TOP removes any activities above an existing MXTabActivity instead of stacking
			// another one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			finish();
		}
	}

	@Override
	public void onBackPressed() {
		backPressed = true;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		MXUtils.submitCrashLog(this);
		Global.clear();

		// An open count of 0 marks first use; the count is then incremented and saved on every
		// launch.
		int openCount = PreferenceUtils.getInt("open_count", 0);
		if (openCount == 0) {

			// 首次使用应用，使用内置数据库
			try {
				MXUtils.copyFile(getAssets().open("pribebex.db"), getDatabasePath("pribebex.db"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			MXDBHelper.getInstance().init(this);
			// The layout asset is written to the cache file the image loader names for this URL.
			File logoFile = new File(StorageUtils.getCacheDirectory(SplashActivity.this).getAbsolutePath()
					+ "/" + new HashCodeFileNameGenerator().generate("http://www.pribebex.com/images/logo.png"));
			String layoutName;
			// The shorter side comes first, so 1080x1920 gives "1080_1920" in either orientation.
			if (Global.screenHeight > Global.screenWidth) {
				layoutName = Global.screenWidth + "_" + Global.screenHeight;
			} else {
				layoutName = Global.screenHeight + "_" + Global.screenWidth;
			}
			try {
				MXUtils.copyFile(getAssets().open("layout/" + layoutName + ".bin"), logoFile);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		openCount++;
		PreferenceUtils.save("open_count", openCount);

		// 加载所有内置图片
		if (Global.pendingSet.size() == 0) {
			try {
				String[] files = getAssets().list("img");
				for (String file : files) {
					try {
						Global.pendingSet.add(Integer.parseInt(file));
					} catch (Exception e) {
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 获取版本的appVersion
		Global.appVersion = MXUtils.getAppVersion(this);

		// Both syncs share handler, which routes only after both have reported.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 同步分类信息
				MXUtils.syncCategory(SplashActivity.this, handler);
				MXUtils.syncLayout(SplashActivity.this, handler);
			}
		}, 500);
	}

	@Override
	protected void onPause() {
		// The top of the visible frame is saved as the status bar height each time the splash
		// pauses.
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		Global.statusBarHeight = rect.top;
		super.onPause();
	}
}
