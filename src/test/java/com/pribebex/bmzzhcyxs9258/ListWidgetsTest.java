/*
 * Checks the list, horizontal list, pull-to-refresh list, waterfall, filter, sort, tab, slider,
 * text and date/time picker sample pages under the component samples entry. Each test boots a
 * fresh Device through open() and stops its server afterwards. The checks read the view tree,
 * using Views helpers to take a list row by position, its first view of a given class, or its
 * texts joined with "|". Some cases change a list's attributes in place and call reloadDataSrc,
 * then settle the device to let the reload finish.
 */
package com.pribebex.bmzzhcyxs9258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pullwaterfall.library.PullWaterfallBase;
import com.pribebex.bmzzhcyxs9258.widget.MXAbsListView;
import com.pribebex.bmzzhcyxs9258.widget.MXCheckBox;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.TreeNode;
import com.pribebex.library.entity.PageEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import host.Device;

/** J65-J73, J75, J80, J81 and the filter: the list, tab, slider, text, picker and filter sample pages under 首页 -> 组件示例. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {
	Device device;

	@After
	public void stop() {
		device.server.stop();
	}

	private void open(String sample) {
		device = Device.start();
		device.tap("星河百货");
		device.tap("首页-组件示例");
		device.tap("组件示例-" + sample);
	}

	/**
	 * Reports whether the first MXCheckBox in the list row at that position is checked.
	 */
	private boolean checked(String list, int position) {
		return Views.first(Views.row(device.find(list), position), MXCheckBox.class).isChecked();
	}

	@Test
	public void listsSelectOneOrManyFromPresetsWithHeaderFooterAndRecordsPerRow() {
		open("列表");
		String single = "组件示例-列表-单选";
		assertTrue(device.screen().contains("组件示例-列表-单选表头 | 单选（预选第二项）"));
		assertTrue(device.screen().contains("组件示例-列表-单选表尾 | 共三项"));
		// The single-select list starts with its second item preselected; tapping 蓝色 moves the one
		// check to the third row.
		assertTrue(checked(single, 1));
		assertFalse(checked(single, 0));
		device.tap("蓝色");
		assertTrue(checked(single, 2));
		assertFalse(checked(single, 1));

		// Two records a row: five records make three rows, the last showing only 西瓜.
		String multi = "组件示例-列表-多选";
		// Two records share a row and a single checkbox, so five records fill rows 0–2 and leave
		// 西瓜 alone in the last.
		assertEquals("香蕉|苹果|选|", Views.texts(Views.row(device.find(multi), 0)));
		assertEquals("西瓜|选|", Views.texts(Views.row(device.find(multi), 2)));
		assertTrue(checked(multi, 0));
		assertFalse(checked(multi, 1));
		assertTrue(checked(multi, 2));
		device.tap("葡萄");
		// 葡萄 sits in row 1; checking it keeps row 0 checked, because the list allows many checks.
		assertTrue(checked(multi, 1));
		assertTrue(checked(multi, 0));
		// a reload with fewer records keeps the checks of the rows left
		MXAbsListView list = (MXAbsListView) device.find(multi);
		// The two-record source fits into one row.
		list.getAttr().setData_src("[json][{\"name\":\"苹果\"},{\"name\":\"香蕉\"}][/json]");
		list.reloadDataSrc();
		device.settle();
		assertTrue(checked(multi, 0));

		// two templates in turn: a row recycled from the other template is built anew
		List<TreeNode> nodes = ((PageEntity) Global.tempCache.get("组件示例-列表")).getLayout().getChildren().get(1).getChildren();
		ListAdapter adapter = new ListAdapter(list, nodes.subList(0, 2));
		assertEquals(nodes.get(1).getAttr(), ((MXView) adapter.getView(1, adapter.getView(0, null, null), null)).getAttr());
	}

	@Test
	public void horizontalListPagesItemsAndOpensTheTappedOne() {
		open("横向列表");
		ViewPager pager = Views.first(device.find("组件示例-横向列表-列表"), ViewPager.class);
		// Three items give three pager pages.
		assertEquals(3, pager.getAdapter().getCount());
		// no array at the count path selects no colour
		MXAbsListView list = (MXAbsListView) device.find("组件示例-横向列表-列表");
		list.getAttr().setCount_path("data/colors");
		// data/colors holds no array here; refreshByColor must select nothing and leave the list
		// usable for the tap that follows.
		list.refreshByColor("红色");
		device.tap("星辰X1智能手机");
		assertTrue(device.screen().contains("商品详情-名称 | 星辰X1智能手机"));
	}

	@Test
	public void dynalistPullUpAppendsTheNextPageAndPullDownReloads() {
		open("下拉列表");
		PullToRefreshBase<?> pull = Views.first(device.find("组件示例-下拉列表-列表"), PullToRefreshBase.class);
		assertEquals("星辰X1智能手机|星辰X1 Pro智能手机|青春版Y3手机|轻薄笔记本Air 13|", Views.texts(pull));
		pull.pullUp();
		device.settle();
		// A pull up appends the next four items after the first page's four.
		assertEquals("星辰X1智能手机|星辰X1 Pro智能手机|青春版Y3手机|轻薄笔记本Air 13|游戏本G15|男士纯棉衬衫|男士休闲夹克|女士连衣裙|",
				Views.texts(pull));
		// a short last page, then an empty one past the end
		pull.pullUp();
		device.settle();
		pull.pullUp();
		device.settle();
		// The third page holds one item and the fourth none, so 4 + 4 + 1 = 9 records.
		assertEquals(9, ((MXAbsListView) device.find("组件示例-下拉列表-列表")).getData().size());
		pull.pullDown();
		device.settle();
		assertEquals("星辰X1智能手机|星辰X1 Pro智能手机|青春版Y3手机|轻薄笔记本Air 13|", Views.texts(pull));
		// an inline json source ends its refresh too
		MXAbsListView list = (MXAbsListView) device.find("组件示例-下拉列表-列表");
		// The json key holds the response as an escaped JSON string, whose data/content array has
		// one item.
		list.getAttr().setData_src("[json]{\"json\":\"{\\\"data\\\":{\\\"content\\\":[{\\\"title\\\":\\\"游戏本G15\\\"}]}}\"}[/json]");
		list.reloadDataSrc();
		device.settle();
		assertEquals("游戏本G15|", Views.texts(pull));
	}

	@Test
	public void waterfallShowsColumnsAndFallsBackToItsCacheOffline() {
		open("瀑布流");
		// a pull up appends the next page, a pull down reloads the first
		MXAbsListView list = (MXAbsListView) device.find("组件示例-瀑布流-列表");
		PullWaterfallBase waterfall = Views.first(list, PullWaterfallBase.class);
		assertEquals(6, list.getData().size());
		waterfall.pullUp();
		device.settle();
		// The first page loads six items and a pull up brings the total to nine.
		assertEquals(9, list.getData().size());
		assertTrue(device.find("女士针织开衫") != null);
		waterfall.pullDown();
		device.settle();
		assertEquals(6, list.getData().size());
		int[] first = new int[2];
		int[] second = new int[2];
		device.find("星辰X1智能手机").getLocationOnScreen(first);
		device.find("星辰X1 Pro智能手机").getLocationOnScreen(second);
		assertEquals(first[1], second[1]);
		// The two items share a top edge and the second starts at least 160 px to the right, so
		// they sit side by side in separate columns.
		assertTrue(second[0] >= first[0] + 160);

		device.back();
		// Offline, the reopened page and a later pull down both still show items from the
		// waterfall's cache.
		device.server.stop();
		device.tap("组件示例-瀑布流");
		assertTrue(device.find("男士纯棉衬衫") != null);
		Views.first(device.find("组件示例-瀑布流-列表"), PullWaterfallBase.class).pullDown();
		device.settle();
		assertTrue(device.find("男士纯棉衬衫") != null);
	}

	@Test
	public void filterHandsTheCheckedOptionsToTheResultList() {
		open("筛选");
		device.tap("数码");
		device.tap("无子类");
		device.tap("组件示例-筛选-筛选");
		// With 数码 and 无子类 checked, only the two subcategories under 数码 reach the result list.
		assertEquals("手机|电脑|", Views.texts(device.find("组件示例-筛选结果-列表")));
		device.back();
		device.tap("数码");
		device.tap("无子类");
		device.tap("组件示例-筛选-筛选");
		// Tapping the same two options again on the returned page yields every category, parents
		// and children.
		assertEquals("数码|手机|电脑|服饰|男装|女装|", Views.texts(device.find("组件示例-筛选结果-列表")));
	}

	@Test
	public void sortButtonsOrderTheBoundList() {
		open("排序");
		String list = "组件示例-排序-列表";
		assertEquals("¥1999.00|星辰X1智能手机|", Views.texts(Views.row(device.find(list), 0)));
		device.tap("价格");
		// The first price tap sorts ascending, putting the cheapest item at 129 first; the second
		// tap reverses to descending.
		assertEquals("¥129.00|男士纯棉衬衫|", Views.texts(Views.row(device.find(list), 0)));
		device.tap("价格");
		assertEquals("¥6999.00|游戏本G15|", Views.texts(Views.row(device.find(list), 0)));
		device.tap("销量");
		assertEquals("¥6999.00|游戏本G15|", Views.texts(Views.row(device.find(list), 0)));
		// Sorting by sales puts the 6999 laptop first and the 4599 one second.
		assertEquals("¥4599.00|轻薄笔记本Air 13|", Views.texts(Views.row(device.find(list), 1)));
	}

	@Test
	public void tabsShowTheirContentAndFrameworkTabsSwitch() {
		open("标签页");
		assertTrue(device.screen().contains("组件示例-标签页-介绍内容"));
		Views.touch(device.find("组件示例-标签页-参数"));
		device.settle();
		String screen = device.screen();
		assertTrue(screen, screen.contains("组件示例-标签页-参数内容 | 参数的内容"));
		// Each tab shows only its own content, so the previous tab's content leaves the screen.
		assertFalse(screen, screen.contains("组件示例-标签页-介绍内容"));
		Views.touch(device.find("组件示例-标签页-评价"));
		device.settle();
		assertTrue(device.screen().contains("组件示例-标签页-评价内容"));
		assertFalse(device.screen().contains("组件示例-标签页-参数内容"));

		// J70: a framework tab switches the tab activity's page and takes the down colour.
		device.tap("公共-框架-分类");
		assertTrue(device.screen().contains("商品分类"));
		// The selected framework tab takes #FF5000 and the others keep #666666.
		assertEquals(Color.parseColor("#FF5000"), Views.first(device.find("公共-框架-分类"), TextView.class).getCurrentTextColor());
		assertEquals(Color.parseColor("#666666"), Views.first(device.find("公共-框架-首页"), TextView.class).getCurrentTextColor());
	}

	@Test
	public void sliderShowsPointsPerPageAndAlbumStartsAtItsPosition() {
		open("轮播");
		View slider = device.find("组件示例-轮播-轮播");
		LinearLayout points = Views.first(slider, LinearLayout.class);
		// One point per page. The current point is red (0xFFFF0000) and the others grey
		// (0xFF888888); the colours follow setCurrentItem.
		assertEquals(3, points.getChildCount());
		assertEquals(0xFFFF0000, ((ColorDrawable) points.getChildAt(0).getBackground()).getColor());
		Views.first(slider, ViewPager.class).setCurrentItem(1);
		assertEquals(0xFFFF0000, ((ColorDrawable) points.getChildAt(1).getBackground()).getColor());
		assertEquals(0xFF888888, ((ColorDrawable) points.getChildAt(0).getBackground()).getColor());
		// The album opens at position 1, not 0.
		assertEquals(1, Views.first(device.find("组件示例-轮播-相册"), ViewPager.class).getCurrentItem());
		// No data_src: a point per template page too.
		assertEquals(2, Views.first(device.find("组件示例-轮播-相册"), LinearLayout.class).getChildCount());

		device.tap("星辰X1 Pro智能手机");
		assertTrue(device.screen().contains("商品详情-名称 | 星辰X1 Pro智能手机"));
	}

	@Test
	public void textsResolveStripAndHideAndRichtextLoadsHtml() {
		open("文本");
		String screen = device.screen();
		assertTrue(screen, screen.contains("组件示例-文本-热线 | 热线 400-800-1234"));
		assertTrue(screen, screen.contains("组件示例-文本-富文本去标签 | 全场包邮"));
		// A text that resolves to nothing is hidden, so it has no line in the screen dump.
		assertFalse(screen, screen.contains("组件示例-文本-空文本"));
		WebView web = Views.first(device.find("组件示例-文本-富文本"), WebView.class);
		// The rich text is loaded as HTML data with the app's host as its base URL.
		assertEquals("http://app.example", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>活动说明</h3>"));

		device.tap("组件示例-文本-按钮");
		assertTrue(device.screen().contains("商品列表-列表"));
	}

	@Test
	public void pickersLimitDatesAndWriteUnpaddedDateAndTimeWithPaddedMinute() {
		open("日期");
		device.tap("组件示例-日期-日期");
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's lower and upper bounds are checked as epoch milliseconds.
		assertEquals(1767225600000L, date.getDatePicker().getMinDate());
		assertEquals(1798675200000L, date.getDatePicker().getMaxDate());
		// updateDate takes a zero-based month, so month 2 is written as 3, with month and day
		// unpadded.
		date.updateDate(2026, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.settle();
		assertTrue(device.screen().contains("组件示例-日期-日期 | 2026-3-5"));

		device.tap("组件示例-日期-时间");
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.settle();
		// The hour stays unpadded while the minute is padded to two digits, so 9 and 5 give 9:05.
		assertTrue(device.screen().contains("组件示例-日期-时间 | 9:05"));
	}
}
