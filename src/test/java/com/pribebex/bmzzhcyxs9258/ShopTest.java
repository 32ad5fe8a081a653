/*
 * Exercises the shop pages end to end against the test backend: the category list, the product
 * detail with remote and local collect and add to cart, the browse page with its sort bar and
 * cache, the company switch and activation. Assertions read both the screen text and the local
 * database through MXDBHelper, so each step checks the rows a tap wrote. Steps within a test
 * depend on each other: later ones rely on the cart row, the stored product and the cached
 * responses left by earlier ones. Stopping the server mid-test is what forces the offline paths.
 */
package com.pribebex.bmzzhcyxs9258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;

import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Device;

/** J63, J65, J68, J72, J47, J48, J54: products online and offline, collect, add to cart, save_config; J53 company; J31 activation. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	Device device;

	@After
	public void stop() {
		device.server.stop();
	}

	/**
	 * Counts the rows a raw SQL query returns and closes the cursor; a null cursor gives -1, so an
	 * assertion expecting 0 or 1 fails instead of throwing.
	 */
	static int count(String sql) {
		Cursor c = MXDBHelper.query(sql);
		int n = c == null ? -1 : c.getCount();
		if (c != null) {
			c.close();
		}
		return n;
	}

	/** The texts shown inside the view with this mx id, in layout order. */
	String shown(String id) {
		return Views.texts(device.find(id));
	}

	/** The colour of the view's background image, one placeholder colour per image. */
	int pixel(String id) {
		// Samples the top-left pixel of the background bitmap; the cast requires a BitmapDrawable,
		// and two images can be told apart only when their placeholder colours differ.
		return ((BitmapDrawable) device.find(id).getBackground()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void productsListDetailCollectCartSortConfigAndOffline() {
		device = Device.start();
		device.tap("星河百货");
		device.tap("公共-框架-分类");
		// The tap text must match the shown category label exactly, leading indent characters
		// included.
		device.tap("　└ 手机");
		String screen = device.screen();
		// [sql] title from $input.catname, [http_json] rows of category 2 bound by [field]
		assertTrue(screen, screen.contains("商品列表-标题 | 手机"));
		assertTrue(screen, screen.contains("青春版Y3手机") && !screen.contains("轻薄笔记本Air 13"));

		device.tap("星辰X1智能手机");
		screen = device.screen();
		assertTrue(screen, screen.contains("商品详情-名称 | 星辰X1智能手机"));
		assertTrue(screen, screen.contains("商品详情-价格 | ¥1999.00"));

		device.tap("商品详情-加入购物车");
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		// One tap writes one mx_cart row for product 1, category 2 and department 1. It also
		// stores the product in the product table, which the offline waterfall falls back on at
		// the end of this test.
		assertEquals(1, count("select * from mx_cart where pro_id='1' and cat_id='2' and dept_id='1' and number='1'"));
		assertEquals(1, count("select * from product where id='1' and title='星辰X1智能手机'"));

		// Remote collect and cancel go to the server, which keeps one record per collected item;
		// the local pair below works only on mx_collect.
		device.tap("商品详情-收藏");
		assertEquals(1, device.server.collects().size());
		assertTrue(device.server.collects().get(0).contains("\"item_id\":\"1\""));
		device.tap("商品详情-取消收藏");
		assertEquals(0, device.server.collects().size());
		device.tap("商品详情-本地收藏");
		assertEquals(1, count("select * from mx_collect where item_id='1' and cat_id='2' and dept_id='1'"));
		device.tap("商品详情-本地取消");
		assertEquals(0, count("select * from mx_collect"));

		// Back to the list, so the browse page opens fresh and shows the cart count of 1 added
		// above.
		device.back();
		device.tap("商品列表-浏览");
		screen = device.screen();
		assertTrue(screen, screen.contains("商品浏览-每页 | 每页显示：10"));
		assertTrue(screen, screen.contains("商品浏览-购物车件数 | 购物车 1"));
		// the sortbar reloads the plain list it is bound to: price asc, then desc
		String list = shown("商品浏览-列表");
		assertTrue(list, list.indexOf("星辰X1智能手机") < list.indexOf("青春版Y3手机"));
		// The waterfall text is kept so the offline run below can be compared with exactly what
		// the server gave.
		String waterfall = shown("商品浏览-瀑布流");
		assertTrue(waterfall, waterfall.contains("星辰X1 Pro智能手机"));
		device.tap("商品浏览-价格");
		list = shown("商品浏览-列表");
		assertTrue(list, list.indexOf("¥899.00") < list.indexOf("¥1999.00") && list.indexOf("¥1999.00") < list.indexOf("¥2999.00"));
		// The ascending image is sampled so the second tap, which reverses the order, can be shown
		// to swap it.
		int asc = pixel("商品浏览-价格");
		device.tap("商品浏览-价格");
		list = shown("商品浏览-列表");
		assertTrue(list, list.indexOf("¥2999.00") < list.indexOf("¥1999.00") && list.indexOf("¥1999.00") < list.indexOf("¥899.00"));
		// the button shows the image of its direction
		assertTrue(asc != pixel("商品浏览-价格"));

		// backend away: the list and the waterfall answer from mx_cache, the detail too
		device.back();
		// From here on no request reaches the backend, so every page must be served from what was
		// stored while it was up.
		device.server.stop();
		device.tap("商品列表-浏览");
		assertTrue(shown("商品浏览-列表").contains("星辰X1 Pro智能手机"));
		assertEquals(waterfall, shown("商品浏览-瀑布流"));
		device.back();
		device.tap("星辰X1智能手机");
		assertTrue(device.screen().contains("商品详情-名称 | 星辰X1智能手机"));
		device.back();

		// save_config is read back as $config. (page_size 2): nothing cached for it, so the product
		// table answers the waterfall with the one product it holds
		device.tap("商品列表-浏览");
		// Choosing 2 per page saves the config; back and reopening make the page read it again as
		// $config.
		device.tap("商品浏览-每页2件");
		device.back();
		device.tap("商品列表-浏览");
		assertTrue(device.screen().contains("商品浏览-每页 | 每页显示：2"));
		// texts() joins price then title, each followed by a bar, for the single product held
		// locally.
		assertEquals("¥1999.00|星辰X1智能手机|", shown("商品浏览-瀑布流"));
	}

	@Test
	public void changeDeptSwitchesCompanyAndItsProducts() {
		device = Device.start();
		device.tap("星河百货");
		device.tap("切换公司");
		assertTrue(device.screen().contains("公共-选择公司-列表"));
		// the company already in: the picker closes
		device.tap("星河百货");
		assertTrue(device.top() instanceof MXTabActivity);
		assertTrue(device.screen().contains("首页-公司 | 当前公司：星河百货"));
		device.tap("切换公司");
		device.tap("鲜果食品");
		// Picking the other company stores its id and phone in preferences; the home page then
		// names it, and the product list shows only its goods.
		assertEquals("2", PreferenceUtils.getString("dept_id"));
		assertEquals("020-55550202", PreferenceUtils.getString("dept_tel"));
		String screen = device.screen();
		assertTrue(screen, screen.contains("首页-公司 | 当前公司：鲜果食品"));
		device.tap("全部商品");
		screen = device.screen();
		assertTrue(screen, screen.contains("坚果礼盒") && !screen.contains("星辰X1智能手机"));
	}

	@Test
	public void activationRefusedByTheBackendStaysOff() {
		device = Device.start();
		device.tap("星河百货");
		device.tap("激活程序");
		assertTrue(device.screen().contains("多福-激活程序-状态 | 未激活"));
		device.tap("多福-激活程序-激活");
		// Confirming with nothing typed gives the prompt toast and leaves the state untouched.
		device.tap("确定");
		assertEquals("请输入权限码", ShadowToast.getTextOfLatestToast());
		device.tap("多福-激活程序-激活");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The code goes into the first EditText found in the dialog's window.
		Views.first(dialog.getWindow().getDecorView(), EditText.class).setText("888888");
		device.tap("确定");
		assertEquals("激活失败！权限码错误", ShadowToast.getTextOfLatestToast());
		// A refused code leaves the activated preference empty and the status at 未激活.
		assertEquals("", PreferenceUtils.getString("activated"));
		assertTrue(device.screen().contains("多福-激活程序-状态 | 未激活"));
	}
}
