/*
 * Drives the app through a simulated device to check the quick-buy sheet, the cart page and order
 * placement. After each step it reads the cart back from the local mx_cart table. Each test starts
 * its own Device with a backend server, and the @After hook stops that server. To act inside a
 * list, the helpers find a row by climbing from a visible text up to the enclosing MXView tagged
 * "item", then tap a control in that row. They pause after every tap so the next one is not
 * dropped.
 */
package com.pribebex.bmzzhcyxs9258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.widget.MXCheckBox;
import com.pribebex.bmzzhcyxs9258.widget.MXTextView;
import com.pribebex.bmzzhcyxs9258.widget.MXView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;

/** J28 quick buy (TmpCart), J27 cart, J29 order. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {
	/**
	 * The current test's simulated device; stop() shuts down its server after each test.
	 */
	Device device;

	@After
	public void stop() {
		device.server.stop();
	}

	/**
	 * Renders the cart as space-separated "pro_id x number" pairs ordered by product id, so two
	 * units of product 1 and one of product 3 give "1x2 3x1". printf('%g') prints a whole quantity
	 * without decimals, and an empty cart gives "".
	 */
	static String cart() {
		Cursor c = MXDBHelper.query("select pro_id || 'x' || printf('%g', number) from mx_cart order by pro_id");
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) {
			out.append(c.getString(0)).append(' ');
		}
		c.close();
		return out.toString().trim();
	}

	String total() {
		// Returns the total exactly as displayed, with thousands separators, e.g. "7,497".
		return ((MXTextView) device.find("公共-购物车-总价")).getText();
	}

	/** The list row that shows this text. */
	MXView row(String text) {
		View view = device.find(text);
		if (view == null) {
			// Fails with the whole screen dump so the message shows what was on screen instead.
			throw new AssertionError(text + " not in\n" + device.screen());
		}
		// Climbs from the matched view to the nearest ancestor MXView whose attribute tag is
		// "item", which is the list row holding that text.
		while (!(view instanceof MXView && "item".equals(((MXView) view).getAttr().getTag()))) {
			view = (View) view.getParent();
		}
		return (MXView) view;
	}

	/** Taps the view with this mx id (null: the checkbox) in the row showing text. */
	void tapInRow(String text, String id) throws InterruptedException {
		// With a null id the row's first MXCheckBox is tapped; otherwise it is the row child with
		// that mx id.
		device.tap(id == null ? Views.first(row(text), MXCheckBox.class) : row(text).findChildByMXId(id));
		Thread.sleep(310); // the controllers drop a second click within 300 ms
	}

	@Test
	public void quickBuyCountsRowsIntoCartAndDetailFallsBackToProductTable() throws Exception {
		device = Device.start();
		device.tap("星河百货");
		device.tap("快速选购");
		tapInRow("星辰X1智能手机", "公共-临时购物车-加");
		tapInRow("星辰X1智能手机", "公共-临时购物车-加");
		tapInRow("青春版Y3手机", "公共-临时购物车-加");
		tapInRow("青春版Y3手机", "公共-临时购物车-减");
		tapInRow("青春版Y3手机", "公共-临时购物车-减");
		// Two X1 at 1999 make 3,998. Y3 went up once and down twice but stays at zero, so it adds
		// nothing.
		assertTrue(device.screen().contains("公共-临时购物车-总价 | 3,998"));
		device.tap("公共-临时购物车-加入购物车");
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		assertTrue(device.screen().contains("首页-欢迎"));
		// Only rows with a nonzero count reach mx_cart: product 1 twice.
		assertEquals("1x2", cart());

		// a product never opened online: with the backend away its detail comes from the product table
		device.tap("全部商品");
		device.server.stop();
		device.tap("星辰X1智能手机");
		String screen = device.screen();
		assertTrue(screen, screen.contains("商品详情-名称 | 星辰X1智能手机"));
		assertTrue(screen, screen.contains("商品详情-价格 | ¥1999.00"));
	}
	/** Registers a member at the backend, as another phone would. */
	static void register(String username, String password) throws Exception {
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(
				"http://app.example/index.php?g=API&m=MemberRegisterLogin").openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(("type=1&source=5&username=" + username + "&nickname=" + username
				+ "&telephone=13800138000&password=" + com.tencent.mm.algorithm.MD5.getMessageDigest(password.getBytes()))
				.getBytes("UTF-8"));
		// Registration succeeds only when the answer carries return code 0; the password is sent
		// as its MD5 digest.
		assertTrue(new String(conn.getInputStream().readAllBytes(), "UTF-8").contains("\"return\":0"));
	}

	@Test
	public void cartChecksCountsDeletesThenLoginAndOrderPlacedOnlyWhenAccepted() throws Exception {
		device = Device.start();
		register("buyer", "secret1");
		device.tap("星河百货");
		device.tap("快速选购");
		tapInRow("星辰X1智能手机", "公共-临时购物车-加");
		tapInRow("青春版Y3手机", "公共-临时购物车-加");
		tapInRow("轻薄笔记本Air 13", "公共-临时购物车-加");
		device.tap("公共-临时购物车-加入购物车");
		// Each of the three products was added once.
		assertEquals("1x1 3x1 4x1", cart());
		device.tap("公共-框架-购物车");
		// Nothing is checked yet, so the total is 0 and checkout refuses with a toast.
		assertEquals("0", total());
		device.tap("结算");
		assertEquals("未选择任何商品", ShadowToast.getTextOfLatestToast());

		// check one, all, none
		tapInRow("青春版Y3手机", null);
		assertEquals("899", total());
		device.tap("公共-购物车-全选");
		// Checking all adds up 1999 + 899 + 4599 = 7,497; a second tap of the same button clears
		// every check.
		assertEquals("7,497", total());
		device.tap("公共-购物车-全选");
		assertEquals("0", total());

		// delete the checked row
		tapInRow("轻薄笔记本Air 13", null);
		device.tap("公共-购物车-删除");
		// The laptop row, product 4, was the only checked one, so only it leaves mx_cart.
		assertEquals("1x1 3x1", cart());

		// + and -, floored at 0, and a typed quantity
		tapInRow("星辰X1智能手机", "公共-购物车-加");
		tapInRow("青春版Y3手机", "公共-购物车-减");
		tapInRow("青春版Y3手机", "公共-购物车-减");
		// X1 goes from 1 to 2, while Y3 goes 1 → 0 and then stays at 0 on the second minus.
		assertEquals("1x2 3x0", cart());
		device.type("公共-购物车-数量", "5");
		// The typed value is written to the cart only once focus leaves the field. Moving focus to
		// the Y3 row's quantity field commits the value typed into the first field found, the X1
		// row's.
		row("青春版Y3手机").findChildByMXId("公共-购物车-数量").getChildAt(0).requestFocus();
		device.settle();
		assertEquals("1x5 3x0", cart());
		// text that is no number keeps the quantity
		device.type("公共-购物车-数量", ".");
		row("青春版Y3手机").findChildByMXId("公共-购物车-数量").getChildAt(0).requestFocus();
		device.settle();
		// "." does not parse as a number, so both mx_cart and the shown field keep 5.
		assertEquals("1x5 3x0", cart());
		assertEquals("5", ((MXTextView) device.find("公共-购物车-数量")).getText());
		device.tap("公共-购物车-全选");
		// All checked: 5 × 1999 = 9,995, and the zero-count Y3 row adds nothing.
		assertEquals("9,995", total());

		// logged out: login first, then the order form with the items
		device.tap("结算");
		// With nobody logged in, checkout opens the login page first; after a successful login the
		// order form opens directly with the checked items.
		assertTrue(device.top() instanceof LoginActivity);
		device.type("公共-登录-username", "buyer");
		device.type("公共-登录-password", "secret1");
		device.tap("公共-登录-登录");
		String screen = device.screen();
		assertTrue(screen, screen.contains("公共-填写订单-金额 | 订单金额：¥9,995"));
		assertEquals("buyer", ((MXTextView) device.find("公共-下单-consignee")).getText());

		// the backend refuses a line of quantity 0: the cart stays and no detail opens
		device.type("公共-下单-address", "上海市浦东新区世纪大道1号");
		device.tap("提交订单");
		assertEquals(0, device.server.orders().size());
		assertEquals("1x5 3x0", cart());
		assertTrue(device.screen().contains("公共-下单-提交订单"));

		device.back();
		// Unchecking Y3 leaves only the X1 row, so the second submit carries number 5 and total
		// 9995.00.
		tapInRow("青春版Y3手机", null);
		device.tap("结算");
		device.type("公共-下单-address", "上海市浦东新区世纪大道1号");
		device.tap("提交订单");
		assertEquals(1, device.server.orders().size());
		String order = device.server.orders().get(0);
		assertTrue(order, order.contains("\"number\":\"5\"") && order.contains("\"total\":\"9995.00\""));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Only the ordered X1 row leaves mx_cart; the zero-count Y3 row stays.
		assertEquals("3x0", cart());
		screen = device.screen();
		// The detail page must show the order_no that the server recorded for this order.
		assertTrue(screen, screen.contains("公共-订单详情-订单号 | 订单号：" + com.alibaba.fastjson.JSON.parseObject(order).getString("order_no")));
		assertTrue(screen, screen.contains("公共-订单详情-状态 | 状态：待付款"));
	}
}
