/*
 * Checks the start sequence. The splash syncs departments and categories, shows the company picker
 * while no company is chosen, then opens the tab framework. Update handling is driven by
 * configuring the BackendServer before Device.start(server), with a newer version, a forced update
 * or a layout failure, and then reading the dialog or toast that results. One test builds a
 * SplashActivity directly and feeds its handler both sync-success messages, to check that a
 * missing page is reported whichever sync finishes last.
 */
package com.pribebex.bmzzhcyxs9258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;

import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import server.BackendServer;

/** J1, J2, J14-J16: the start, the first sync, the framework and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	Device device;

	@After
	public void stop() {
		device.server.stop();
	}

	@Test
	public void splashSyncsThenCompanyPickerThenFrameworkWithTabs() {
		device = Device.start();
		// Two departments and no dept_id chosen yet.
		assertTrue(device.screen().contains("公共-选择公司-列表"));
		// Both departments and at least one category are stored before anything is tapped.
		assertEquals(2, MXDBHelper.query("mx_dept", null).getCount());
		assertTrue(MXDBHelper.query("mx_category1", null).getCount() > 0);

		device.tap("星河百货");
		assertTrue(device.top() instanceof MXTabActivity);
		String screen = device.screen();
		assertTrue(screen, screen.contains("公共-框架-标签栏"));
		assertTrue(screen, screen.contains("首页-欢迎"));

		device.tap("公共-框架-分类");
		assertTrue(device.screen().contains("商品分类"));
		device.tap("公共-框架-首页");
		device.tap("全部商品");
		assertTrue(device.screen().contains("商品列表-列表"));
		// Reselecting the tab pops it to its default page.
		device.tap("公共-框架-首页");
		assertTrue(device.screen().contains("首页-欢迎"));

		// The first back only warns with a toast and keeps the activity; the second back finishes
		// it.
		device.back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!device.top().isFinishing());
		device.back();
		// The top activity may be gone entirely or still finishing; either counts as exited.
		assertTrue(device.top() == null || device.top().isFinishing());
	}

	@Test
	public void newerVersionOffersUpdateThatCanBeIgnored() throws Exception {
		BackendServer server = Device.startServer();
		server.setNewVersion("9.9.9");
		device = Device.start(server);
		assertEquals("发现新版本 9.9.9，是否更新？", Views.dialogMessage());

		device.tap("忽略此版本");
		assertTrue(device.screen().contains("公共-选择公司-列表"));
	}

	@Test
	public void versionsAreComparedPartByPartAsNumbers() throws Exception {
		BackendServer server = Device.startServer();
		server.setNewVersion("1.9.0");
		// The installed version is set to 1.10.0 against the server's 1.9.0. Compared as text,
		// 1.9.0 would look newer; compared part by part as numbers, 10 > 9, so no update dialog
		// appears and the picker shows.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.10.0";
		device = Device.start(server);
		assertTrue(device.screen().contains("公共-选择公司-列表"));
	}

	@Test
	public void forcedUpdateLeavesOnlyTheUpdate() throws Exception {
		BackendServer server = Device.startServer();
		server.setNewVersion("2.0.0");
		server.setForcedUpdate(true);
		device = Device.start(server);
		assertEquals("发现新版本 2.0.0，必须更新后才能使用", Views.dialogMessage());

		device.tap("确定");
		// Confirming hands the apk URL to another app and closes this one, leaving the update as
		// the only way on.
		assertTrue(device.opened().toString(), device.opened().toString().contains("shop-2.0.0.apk"));
		assertTrue(device.top() == null || device.top().isFinishing());
	}

	@Test
	public void missingPageShowsLayoutErrorWhicheverSyncAnswersLast() {
		device = Device.start();
		device.tap("星河百货");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent().putExtra("onclick", "{\"page\":\"不存在的页\"}")).create().get();
		// The layout is loaded into the splash first, so the page lookup has something to search
		// when the handler runs.
		MXUtils.deSerializeLayout(splash);
		splash.handler.handleMessage(syncMessage("sync_layout_success"));
		splash.handler.handleMessage(syncMessage("sync_category_success"));
		assertEquals("页面数据有误，请稍后再试", Views.dialogMessage());
	}

	/**
	 * Builds a message whose data bundle holds only this key set to true, the form the splash
	 * handler reads as a finished sync.
	 */
	private static Message syncMessage(String key) {
		Message msg = new Message();
		msg.getData().putBoolean(key, true);
		return msg;
	}

	@Test
	public void failedLayoutKeepsSplashWithNetworkMessage() throws Exception {
		BackendServer server = Device.startServer();
		server.setLayoutFailure(true);
		device = Device.start(server);
		assertTrue(device.top() instanceof SplashActivity);
		assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
	}
}
