/*
 * Drives the app through Device taps under Robolectric to check MXActivity as the page host. It
 * checks that the cart page reports its name and that its controller sums the rows. It checks that
 * a direct change to mx_cart shows up in the quantity, and that back with data reopens the page
 * below with that data as its input. Each test starts its own Device, and the shared field lets
 * the @After method stop that device's backend server.
 */
package com.pribebex.bmzzhcyxs9258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.alibaba.fastjson.JSON;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.widget.MXTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

/** MXActivity, the page host: building a page, its controllers, refreshes and the back stack. */
@RunWith(RobolectricTestRunner.class)
public class PageHostTest {
	/**
	 * Assigned at the start of every test so that stop can reach the server it started.
	 */
	Device device;

	@After
	public void stop() {
		device.server.stop();
	}

	/**
	 * Reads the text of the widget with this mx id; the cast requires that id to belong to an
	 * MXTextView.
	 */
	private String text(String id) {
		return ((MXTextView) device.find(id)).getText();
	}

	@Test
	public void pageViewsGoToItsControllerAndATableChangeReloadsTheList() {
		device = Device.start();
		device.tap("星河百货");
		device.tap("全部商品");
		device.tap("星辰X1智能手机");
		device.tap("商品详情-加入购物车");
		device.tap("公共-框架-购物车");

		MXActivity page = (MXActivity) device.page();
		assertEquals("公共-购物车", page.getPage());
		assertTrue(device.screen().contains("星辰X1智能手机"));
		// CartController got the select-all box and the total: checking all sums the rows.
		device.tap("公共-购物车-全选");
		assertEquals("1,999", text("公共-购物车-总价"));

		ContentValues values = new ContentValues();
		values.put("number", "2");
		// The table is changed directly, not through the page, so the quantity can only read 2 if
		// the page reloads its list when mx_cart changes.
		MXDBHelper.update("mx_cart", values, null);
		device.settle();
		assertEquals("2", text("公共-购物车-数量"));
	}

	@Test
	public void backWithDataGivesThePageBelowThatInput() {
		device = Device.start();
		device.tap("星河百货");
		device.tap("全部商品");
		assertEquals("全部商品", text("商品列表-标题"));
		device.tap("星辰X1智能手机");

		((MXActivity) device.page()).back(JSON.parseObject("{\"catname\":\"手机\"}"));
		device.settle();
		assertEquals("商品列表", ((MXActivity) device.page()).getPage());
		assertEquals("手机", ((MXActivity) device.page()).getInput().getString("catname"));
		assertEquals("手机", text("商品列表-标题"));
		// The page shown again lives on, after back and after leaving its tab and coming back.
		assertFalse(device.page().isDestroyed());
		device.tap("公共-框架-分类");
		device.tap("公共-框架-首页");
		assertEquals("商品列表", ((MXActivity) device.page()).getPage());
		assertFalse(device.page().isDestroyed());
		// A quote in the input stays in the [sql] literal that shows it.
		device.tap("星辰X1智能手机");
		((MXActivity) device.page()).back(JSON.parseObject("{\"catname\":\"Men's\"}"));
		device.settle();
		assertEquals("Men's", text("商品列表-标题"));
	}
}
