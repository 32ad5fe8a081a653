/*
 * Robolectric tests that start the app through Device, open the action demo hub from the home page
 * and tap views by id. Each test then checks the result through the text dump from
 * device.screen(), toasts, dialogs, opened intents and stored values. Every test starts its own
 * Device in open, and the @After hook stops that device's server, so each test must call open
 * first.
 */
package com.pribebex.bmzzhcyxs9258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.widget.MXView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jpush.android.api.JPushInterface;
import host.Device;

/** J3, J21-J23, J35-J62: the layout actions and clauses, from the 动作示例 hub. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
	/**
	 * Set by open; stop reads it after each test.
	 */
	Device device;

	@After
	public void stop() {
		device.server.stop();
	}

	/**
	 * The first two taps go from the start screen to the hub; the argument picks the demo page.
	 */
	private void open(String hubButton) {
		device = Device.start();
		device.tap("星河百货");
		device.tap("首页-动作示例");
		device.tap(hubButton);
	}

	/** A second tap on the same view, after the 300 ms in which the app ignores repeats. */
	private void tapAgain(String id) {
		// The 300 ms pause lets a repeat tap on the same view count as a new click.
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		device.tap(id);
	}

	/**
	 * The screen dump lists a shown view as "id | text", so the id followed by " |" means the view
	 * is on screen.
	 */
	private boolean shown(String id) {
		return device.screen().contains(id + " |");
	}

	@Test
	public void basicActionsActOnViewsAndHandOffToOtherApps() {
		open("动作示例-基本动作");
		// The click, touch and action-map buttons all hide or show the same target, so each assert
		// depends on the step before it.
		device.tap("动作-基本-点击"); // click runs 隐藏's onclick
		assertFalse(shown("动作-基本-目标"));
		device.tap("动作-基本-触摸"); // ontouch touches 显示
		assertTrue(shown("动作-基本-目标"));
		device.tap("动作-基本-执行动作"); // the target's action_map 藏起
		assertFalse(shown("动作-基本-目标"));
		device.tap("动作-基本-显示");
		device.tap("动作-基本-动画");
		View target = device.find("动作-基本-目标");
		assertEquals(40f, target.getTranslationX(), 0.5f);
		device.tap("动作-基本-简单动画");
		assertEquals(90f, device.find("动作-基本-简单动画").getRotation(), 0.5f);

		device.tap("动作-基本-拨打电话");
		device.tap("动作-基本-打开网址");
		device.tap("动作-基本-分享");
		device.tap("动作-基本-微信好友");
		device.tap("动作-基本-微信朋友圈");
		// The intents are checked only after all five taps, so each launch must still be found
		// among the later ones.
		assertTrue(Views.opened(device, "tel:4008001234#Intent;action=android.intent.action.CALL"));
		assertTrue(Views.opened(device, "http://www.example.com/"));
		assertTrue(Views.opened(device, "action=android.intent.action.CHOOSER"));
		assertTrue(Views.opened(device, "component=com.tencent.mm/.ui.tools.ShareImgUI"));
		assertTrue(Views.opened(device, "component=com.tencent.mm/.ui.tools.ShareToTimeLineUI"));

		device.tap("动作-基本-保存图片");
		// The latest toast's text is read as a file path, and that saved file must not be empty.
		assertTrue(new File(ShadowToast.getTextOfLatestToast()).length() > 0);

		device.tap("动作-基本-带数据返回");
		assertTrue(device.screen().contains("动作示例-返回数据 | 返回数据：基本动作"));
		device.tap("动作示例-基本动作");
		device.tap("动作-基本-回首页");
		assertTrue(shown("首页-欢迎"));
		// a hide or show of an id not on the page is skipped
		MXView welcome = (MXView) device.find("首页-欢迎");
		// The onclick is replaced by a list whose first two steps name an id that is not on the
		// page. The test passes only if those steps are skipped and the final hide, which has no
		// id, still hides this view.
		welcome.getAttr().setOnclick("[{\"action\":\"show\",\"id\":\"无此视图\"},{\"action\":\"hide\",\"id\":\"无此视图\"},{\"action\":\"hide\"}]");
		welcome.performMXClick();
		assertFalse(shown("首页-欢迎"));
	}

	@Test
	public void gotoOpensEachPageTypeAndWeiboSignInFirst() {
		open("动作示例-页面类型");
		device.tap("动作-页面类型-弹出");
		// Each page type must open its own activity class and show where it came from; the close
		// button leads back to the tab page.
		assertTrue(device.top() instanceof MXPopActivity);
		assertTrue(device.screen().contains("来自：弹出"));
		device.tap("动作-目标页-关闭");
		device.tap("动作-页面类型-渐显");
		assertTrue(device.top() instanceof MXFadeActivity);
		device.tap("动作-目标页-关闭");
		device.tap("动作-页面类型-框架外");
		assertEquals(MXActivity.class, device.top().getClass());
		assertTrue(device.screen().contains("来自：框架外"));
		device.tap("动作-目标页-关闭");
		assertTrue(device.top() instanceof MXTabActivity);

		device.tap("动作-页面类型-对话框");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the dialog page reads its own params as $input
		assertTrue(device.screen().contains("-- dialog --\n动作-对话框页-参数 | 参数：对话框参数\n动作-对话框页-内容"));
		device.back();
		assertTrue(shown("动作-页面类型-对话框"));

		device.tap("动作-页面类型-新浪授权");
		// Each sign-in page type must store a non-empty token under its key before the target page
		// opens.
		assertFalse(Global.getString("weibo_sina_token").isEmpty());
		assertTrue(device.screen().contains("来自：新浪授权"));
		device.back();
		device.tap("动作-页面类型-腾讯授权");
		assertFalse(Global.getString("weibo_tencent_token").isEmpty());
		assertTrue(device.screen().contains("来自：腾讯授权"));
	}

	@Test
	public void followsAnswerAlreadyFollowingAndLocateRunsItsCallback() {
		// A fixed last-known GPS location is set before the page opens, so the locate action has a
		// position to read.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		open("动作示例-社交定位");
		// Counted here so the later count ignores toasts shown while opening the page.
		int toasts = ShadowToast.shownToastCount();

		device.tap("动作-社交-关注新浪");
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shown("动作-社交-结果")); // the onsuccess callback
		tapAgain("动作-社交-关注新浪");
		assertEquals("已关注", ShadowToast.getTextOfLatestToast());
		assertFalse(shown("动作-社交-结果")); // the onfailed callback
		device.tap("动作-社交-关注腾讯");
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		tapAgain("动作-社交-关注腾讯");
		assertEquals("已关注", ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 4, ShadowToast.shownToastCount()); // one dialog for each answer

		device.tap("动作-社交-定位");
		// The latitude is stored as a string and also passed on to the page that displays the
		// position.
		assertEquals("31.2304", Global.getString("latitude"));
		assertTrue(device.screen().contains("来自：31.2304,121.4737"));
	}

	@Test
	public void slidingMenuPageTogglesItsLeftMenu() {
		open("动作示例-侧滑菜单");
		SlidingActivity page = (SlidingActivity) device.page();
		assertFalse(page.getLeftMenu().isMenuShowing());
		device.tap("动作-侧滑菜单-展开");
		assertTrue(page.getLeftMenu().isMenuShowing());
		assertTrue(shown("动作-侧滑菜单-左收起"));
		device.tap("动作-侧滑菜单-左收起");
		assertFalse(page.getLeftMenu().isMenuShowing());
	}

	@Test
	public void acceptPushToggleStopsAndResumesDelivery() {
		open("动作示例-基本动作");
		Context app = RuntimeEnvironment.getApplication();
		device.tap("动作-基本-推送开关");
		assertTrue(JPushInterface.isStopped());
		// While delivery is stopped, deliver reports false. After the second tap it reports true,
		// and once device.settle() has run the message is read back from mx_push.
		assertFalse(JPushInterface.deliver(app, "新品", "不会送达", "{}"));
		tapAgain("动作-基本-推送开关");
		assertFalse(JPushInterface.isStopped());
		assertTrue(JPushInterface.deliver(app, "新品上架", "星辰X1到货", "{\"id\":1}"));
		device.settle();
		assertEquals("星辰X1到货", MXDBHelper.getString("mx_push", "title", "新品上架", "content"));
	}

	@Test
	public void scratchCardStopsAtDailyLimitAndGrouponAnswersItsCodes() {
		open("动作示例-活动");
		assertTrue(device.find("动作-活动-刮刮卡").getVisibility() == View.VISIBLE);
		// Three retries in a row must end on the daily-limit message.
		device.tap("动作-活动-再刮一次");
		device.tap("动作-活动-再刮一次");
		device.tap("动作-活动-再刮一次");
		assertEquals("今天的抽奖次数已用完", ShadowToast.getTextOfLatestToast());

		device.tap("动作-活动-参加团购");
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		// tapAgain keeps the repeat from being ignored, and the repeat must get a different answer
		// than the first sign-up.
		tapAgain("动作-活动-参加团购");
		assertEquals("您已报名", ShadowToast.getTextOfLatestToast());
		device.tap("动作-活动-往期团购");
		assertEquals("活动已过期", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clausesResolveInputSqlLuaUserGlobalAndViewValues() {
		open("动作示例-表达式");
		String screen = device.screen();
		// Each clause kind must already be resolved into text when the page opens, before any
		// input.
		assertTrue(screen, screen.contains("参数：小明"));
		assertTrue(screen, screen.contains("公司数：2"));
		assertTrue(screen, screen.contains("脚本：42"));
		// A line break directly after the label means this value resolves to empty.
		assertTrue(screen, screen.contains("会员：\n"));
		assertTrue(screen, screen.contains("公司：1"));
		// Typing and submitting must carry the input to the next page.
		device.type("expr_input", "你好");
		device.tap("动作-表达式-提交");
		screen = device.screen();
		assertTrue(screen, screen.contains("来自：你好"));
	}
}
