/*
 * Covers member login, registration, SMS check, third-party sign-in, profile editing, persistence,
 * forced logout and group restrictions through a simulated device. Every backend a test starts
 * goes through start(), which records it in servers so stop() closes all of them. start() also
 * boots a new Device on that server. The register and login helpers fill the shared registration
 * and login forms by mx id. Assertions read User, toasts, dialogs and the top activity.
 */
package com.pribebex.bmzzhcyxs9258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import com.tencent.mm.algorithm.MD5;
import com.sun.net.httpserver.HttpServer;
import host.Device;
import server.BackendServer;

/** J4, J5, J8, J17, J19, J20, J30, J49, J56, J89: members log in, register, edit, log out. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
	Device device;
	/**
	 * Every backend started in a test is collected here, including a replacement started midway,
	 * so stop() closes them all.
	 */
	List<BackendServer> servers = new ArrayList<BackendServer>();

	@After
	public void stop() {
		for (BackendServer server : servers) {
			server.stop();
		}
	}

	/**
	 * Calling this again replaces the device but keeps the earlier server in the list for
	 * teardown.
	 */
	private void start(BackendServer server) {
		servers.add(server);
		device = Device.start(server);
	}

	/** From a page with 首页-登录 (or 我的-登录): the login page's 注册 link, then a button of 公共-注册. */
	private void register(String login, String name, String button, String... fields) {
		device.tap(login);
		device.tap("公共-登录-注册");
		device.type("公共-注册-username", name);
		device.type("公共-注册-password", "secret1");
		device.type("公共-注册-确认密码", "secret1");
		// fields come in name, value pairs; each name is prefixed to form the input's mx id.
		for (int i = 0; i < fields.length; i += 2) {
			device.type("公共-注册-" + fields[i], fields[i + 1]);
		}
		device.tap(button);
	}

	private void login(String name, String password) {
		device.type("公共-登录-username", name);
		device.type("公共-登录-password", password);
		device.tap("公共-登录-登录");
	}

	private String page() {
		// The page name of the current MXActivity, used to see where a login or tap has led.
		return ((MXActivity) device.page()).getPage();
	}

	@Test
	public void loginOpensThePageOrTabThatAskedForIt() {
		start(Device.startServer());
		device.tap("星河百货");
		// Registering logs alice in, so she is logged out before the require_login checks.
		register("首页-登录", "alice", "公共-注册-注册");
		device.tap("公共-框架-我的");
		device.tap("我的-退出登录");
		device.tap("公共-框架-首页");

		// A require_login page asks for the login, then opens.
		device.tap("首页-修改资料");
		assertTrue(device.top() instanceof LoginActivity);
		login("bob", "secret1");
		// An unknown user and a wrong password each get their own toast and leave the member
		// logged out.
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		login("alice", "wrong1");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(User.hasLogged());
		login("alice", "secret1");
		assertTrue(device.top() instanceof MXTabActivity);
		// After login the page that asked for it opens inside the tab activity.
		assertEquals("公共-修改个人信息", page());

		// A footer tab whose page needs a login is selected after it.
		device.tap("公共-框架-我的");
		device.tap("我的-退出登录");
		device.tap("公共-框架-首页");
		device.tap("公共-框架-我的");
		assertTrue(device.top() instanceof LoginActivity);
		login("alice", "secret1");
		// The tab activity's private tab index shows that the footer tab which asked for the login
		// is now selected.
		assertEquals(3, (int) (Integer) org.robolectric.util.ReflectionHelpers.getField(device.top(), "currentTabIndex"));
		assertTrue(device.screen().contains("我的-状态 | 已登录：alice"));
	}

	@Test
	public void smsVerifiedTelephoneThenRegisters() {
		start(Device.startServer());
		device.tap("星河百货");
		device.tap("首页-登录");
		device.tap("公共-登录-手机验证");
		assertTrue(device.top() instanceof SMSCheckActivity);
		device.type("公共-手机验证-手机号码", "13800138000");
		device.tap("公共-手机验证-获取验证码");
		String code = device.server.lastSmsCode("13800138000");
		assertTrue(device.screen().contains("秒"));
		// Picks a code that surely differs from the one the server sent, so the check must fail.
		device.type("公共-手机验证-验证码", code.equals("000000") ? "111111" : "000000");
		device.tap("公共-手机验证-下一步");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		device.type("公共-手机验证-验证码", code);
		device.tap("公共-手机验证-下一步");

		assertTrue(device.top() instanceof RegisterActivity);
		// The verified number is carried into the registration form.
		assertTrue(device.screen().contains("公共-注册-telephone | \n13800138000"));
		device.type("公共-注册-username", "carol");
		device.type("公共-注册-password", "secret1");
		device.type("公共-注册-确认密码", "secret2");
		device.tap("公共-注册-注册-手机");
		// Mismatched passwords are refused with a toast.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		device.type("公共-注册-确认密码", "secret1");
		device.tap("公共-注册-注册-手机");
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Registering logs in: the SMS and login pages close with it.
		assertTrue(device.top() instanceof MXTabActivity);
		assertEquals("carol", User.getString("username"));
		// Phone registration records source 3 and a verified telephone.
		assertEquals("3", User.getString("source"));
		assertEquals("1", User.getString("telephone_verified"));
	}

	@Test
	public void registersFromEachButtonWithItsSource() {
		start(Device.startServer());
		device.tap("星河百货");
		// Each case holds the button suffix, the source it must record, then optional field name
		// and value pairs; arraycopy cuts off the first two entries.
		String[][] cases = { { "注册", "5" }, { "注册-账号", "5" }, { "注册-手机", "3", "telephone", "13900139001" },
				{ "注册-手机和账号", "6", "telephone", "13900139002" }, { "注册-邮箱", "4", "email", "d@shop.example" } };
		for (int i = 0; i < cases.length; i++) {
			String[] c = cases[i];
			String[] fields = new String[c.length - 2];
			System.arraycopy(c, 2, fields, 0, fields.length);
			register("首页-登录", "user" + i, "公共-注册-" + c[0], fields);
			assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
			assertEquals("user" + i, User.getString("username"));
			// The button name is the assertion message, so a failure names which button recorded
			// the wrong source.
			assertEquals(c[0], c[1], User.getString("source"));
		}
		register("首页-登录", "user0", "公共-注册-注册");
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		// A duplicate username leaves the registration page open.
		assertTrue(device.top() instanceof RegisterActivity);
	}

	@Test
	public void qqSignInUsesTheAccountBoundToTheOpenid() {
		start(Device.startServer());
		device.tap("星河百货");
		device.tap("首页-登录");
		device.tap("公共-登录-QQ");
		assertTrue(device.top() instanceof MXTabActivity);
		assertEquals("QQ用户", User.getString("nickname"));
		String member = User.getString("member_id");
		// The sign-in's 90 days (expires_in, seconds) are kept as the time they end.
		long end = RuntimeEnvironment.getApplication().getSharedPreferences("qq_sdk_android", 0).getLong("expires_in", 0);
		// Checking against 89 days instead of 90 leaves slack for the time the sign-in took.
		assertTrue(end > System.currentTimeMillis() + 89L * 24 * 3600 * 1000);

		device.tap("公共-框架-我的");
		device.tap("我的-退出登录");
		device.tap("我的-登录");
		device.tap("公共-登录-QQ");
		// Signing in again returns the same member id, the account bound on the first sign-in.
		assertEquals(member, User.getString("member_id"));
		assertTrue(device.screen().contains("我的-昵称 | 昵称：QQ用户"));
	}

	@Test
	public void editProfileChecksTheOldPassword() {
		start(Device.startServer());
		device.tap("星河百货");
		register("首页-登录", "alice", "公共-注册-注册");
		device.tap("首页-修改资料");
		assertEquals("公共-修改个人信息", page());
		device.type("公共-修改个人信息-nickname", "Ali");
		device.type("公共-修改个人信息-password", "wrong1");
		device.type("公共-修改个人信息-newpassword", "secret2");
		device.type("公共-修改个人信息-确认密码", "secret3");
		device.tap("公共-修改个人信息-确定修改");
		// The confirm mismatch is caught before any request is posted.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		device.type("公共-修改个人信息-确认密码", "secret2");
		int shown = ShadowToast.shownToastCount();
		device.tap("公共-修改个人信息-确定修改");
		// -150 shows only its own message.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// After the wrong old password, the nickname is unchanged.
		assertEquals("alice", User.getString("nickname"));
		device.type("公共-修改个人信息-password", "secret1");
		device.tap("公共-修改个人信息-确定修改");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Ali", User.getString("nickname"));

		device.tap("公共-框架-我的");
		device.tap("我的-退出登录");
		device.tap("我的-登录");
		login("alice", "secret1");
		// After the edit the old password no longer works.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		login("alice", "secret2");
		assertTrue(device.screen().contains("我的-昵称 | 昵称：Ali"));
	}

	@Test
	public void memberIsKeptAcrossRestartsAndSetsThePushAlias() {
		BackendServer server = Device.startServer();
		start(server);
		device.tap("星河百货");
		register("首页-登录", "alice", "公共-注册-注册");
		// The push alias follows the member id, and the member is stored in user.bin under the
		// app's files directory.
		assertEquals(User.getString("member_id"), JPushInterface.getAlias());
		File userBin = new File(RuntimeEnvironment.getApplication().getFilesDir(), "user.bin");
		assertTrue(userBin.exists());

		// The app starts again on the same files.
		device = Device.start(server);
		device.tap("公共-框架-我的");
		assertEquals("我的", page());
		assertTrue(device.screen().contains("我的-状态 | 已登录：alice"));

		// $user. views follow logout and login on the page shown.
		device.tap("我的-退出登录");
		// Logging out deletes user.bin and updates the shown page's $user views at once.
		assertFalse(userBin.exists());
		assertTrue(device.screen().contains("我的-状态 | 未登录"));
		device.tap("我的-登录");
		login("alice", "secret1");
		assertTrue(device.screen().contains("我的-状态 | 已登录：alice"));
		assertEquals(User.getString("member_id"), JPushInterface.getAlias());
	}

	/**
	 * Uses the same old and new password, so only the nickname changes; it serves to make a
	 * request that carries the current session.
	 */
	private void editNickname() {
		device.tap("首页-修改资料");
		device.type("公共-修改个人信息-nickname", "Ali");
		device.type("公共-修改个人信息-password", "secret1");
		device.type("公共-修改个人信息-newpassword", "secret1");
		device.type("公共-修改个人信息-确认密码", "secret1");
		device.tap("公共-修改个人信息-确定修改");
	}

	@Test
	public void kickedOrExpiredSessionLogsOutToLogin() throws Exception {
		start(Device.startServer());
		device.tap("星河百货");
		register("首页-登录", "alice", "公共-注册-注册");

		// The same member signs in on another device (-189).
		HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:" + device.server.port()
				+ "/index.php?g=API&m=MemberRegisterLogin").openConnection(Proxy.NO_PROXY);
		other.setDoOutput(true);
		try (OutputStream out = other.getOutputStream()) {
			out.write(("type=2&username=alice&password=" + MD5.getMessageDigest("secret1".getBytes(StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, other.getResponseCode());
		editNickname();
		// The next request with the old session is answered -189 and shown as a modal dialog;
		// confirming it logs out to the login page.
		assertEquals("您的账号已在其他设备登录，请重新登录", Views.dialogMessage());
		device.tap("确定");
		assertFalse(User.hasLogged());
		assertTrue(device.top() instanceof LoginActivity);
		login("alice", "secret1");
		assertTrue(User.hasLogged());

		// A new backend knows no session (-110); the list's loading dialog goes too.
		start(Device.startServer());
		device.tap("公共-框架-首页");
		device.tap("首页-我的订单");
		assertEquals("登录已失效，请重新登录", Views.dialogMessage());
		device.tap("确定");
		assertFalse(User.hasLogged());
		assertTrue(device.top() instanceof LoginActivity);
		// Every dialog shown, including the list's loading dialog, must be closed after the forced
		// logout.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void anEmptyOrNonJsonAnswerLogsNobodyIn() throws Exception {
		start(Device.startServer());
		device.tap("星河百货");
		device.tap("首页-登录");
		String[] answer = new String[1];
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
			// An empty body is sent with length -1, which tells HttpServer there is no body; 0
			// would mean a chunked body.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		proxy.start();
		// Changing the proxy port sends the app's login request to this server instead of the
		// backend.
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
		try {
			for (String body : new String[] { "", "<html>502 Bad Gateway</html>" }) {
				answer[0] = body;
				login("alice", "secret1");
				// Neither an empty nor a non-JSON answer may log anyone in; the login page stays.
				assertTrue(device.top() instanceof LoginActivity);
				assertFalse(User.hasLogged());
			}
		} finally {
			proxy.stop(0);
		}
	}

	@Test
	public void groupInfoRestrictsCategoriesAndModules() {
		start(Device.startServer());
		device.tap("星河百货");
		// An unrestricted member sees and opens all.
		register("首页-登录", "alice", "公共-注册-注册");
		device.tap("公共-框架-我的");
		device.tap("我的-会员专区");
		// An unrestricted member sees the clothing content and can open its category.
		assertTrue(device.screen().contains("服饰会员专享"));
		device.tap("会员专区-女装");
		assertEquals("商品列表", page());
		device.back();

		// "restricted" (seed group_info, dept 1): cat_mode 0 catids 4, module_mode 0 modules 汽车工具.
		device.back();
		register("我的-登录", "restricted", "公共-注册-注册");
		device.tap("我的-会员专区");
		String screen = device.screen();
		// The restricted member sees the refusal text in place of the content, and a refused
		// category shows a toast and stays on the page.
		assertTrue(screen, screen.contains("您没有权限查看此内容"));
		assertFalse(screen, screen.contains("服饰会员专享"));
		device.tap("会员专区-女装");
		assertEquals("您没有权限查看此内容", ShadowToast.getTextOfLatestToast());
		assertEquals("会员专区", page());
		int shown = ShadowToast.shownToastCount();
		device.tap("会员专区-汽车工具");
		// The excluded module shows exactly one toast and opens nothing.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals("会员专区", page());
		device.tap("会员专区-手机");
		// The allowed category still opens the product list.
		assertEquals("商品列表", page());
	}
}
