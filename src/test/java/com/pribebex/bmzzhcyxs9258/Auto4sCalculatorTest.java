/*
 * Robolectric tests for three car tools reached from the home page. Each test opens one tool,
 * types into its fields by id, taps its button and reads the results from the screen dump; the
 * fuel test also queries the auto4s_fuel table. BAD is the message line shown when a field does
 * not hold a valid number.
 */
package com.pribebex.bmzzhcyxs9258;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

/** J32-J34: the auto4s loan and insurance calculators and the fuel recorder, from 首页 -> 汽车工具. */
@RunWith(RobolectricTestRunner.class)
public class Auto4sCalculatorTest {
	private static final String BAD = "-- message -- 请输入正确的数字";
	/**
	 * Started by open and stopped after each test.
	 */
	Device device;

	@After
	public void stop() {
		device.server.stop();
	}

	private void open(String button) {
		device = Device.start();
		device.tap("星河百货");
		device.tap("首页-汽车工具");
		device.tap("汽车工具-" + button);
	}

	/**
	 * Takes id and text pairs; each pair must appear as "id | text" at the end of a line, so
	 * "5,300" would not match a shown "5,300.58".
	 */
	private void assertShows(String screen, String... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			assertTrue(screen, screen.contains(idsAndTexts[i] + " | " + idsAndTexts[i + 1] + "\n"));
		}
	}

	@Test
	public void loanGivesEqualInstalmentsAndRefusesEmptyOrNonNumericFields() {
		open("贷款计算器");
		String p = "auto4s-贷款计算器-";
		device.tap(p + "计算");
		String screen = device.screen();
		assertTrue(screen, screen.contains(BAD));
		// An empty result field after a refused calculation shows that nothing was computed.
		assertShows(screen, p + "月供", "");

		device.type(p + "车价", "100000");
		device.type(p + "首付比例", "30");
		device.type(p + "期限", "36");
		device.type(p + "年利率", "4.8");
		device.tap(p + "计算");
		// Example: 100,000 with 30% down leaves 70,000 borrowed, and at 4.8% a year over 36 months
		// the instalment rounds to 2,091.68. The total 75,300.58 is 10 cents above 36 × 2,091.68 =
		// 75,300.48, so it comes from the unrounded instalment; the interest is the total minus
		// the loan.
		assertShows(device.screen(), p + "贷款金额", "70,000", p + "月供", "2,091.68", p + "总利息", "5,300.58",
				p + "还款总额", "75,300.58");

		// No interest: the loan over the months.
		device.type(p + "年利率", "0");
		device.tap(p + "计算");
		// 70,000 / 36 = 1,944.44, with no interest added.
		assertShows(device.screen(), p + "月供", "1,944.44", p + "总利息", "0", p + "还款总额", "70,000");

		device.type(p + "期限", "三年");
		device.tap(p + "计算");
		screen = device.screen();
		assertTrue(screen, screen.contains(BAD));
		// A refused input leaves the last results in place.
		assertShows(screen, p + "月供", "1,944.44");
	}

	@Test
	public void insurancePricesEachCoverFromTheRateTable() {
		open("保险计算器");
		String p = "auto4s-保险计算器-";
		device.type(p + "车价", "十万");
		device.tap(p + "计算");
		assertTrue(device.screen().contains(BAD));

		// Under 6 seats, cover 100,000 and every optional cover are the page's defaults.
		device.type(p + "车价", "100000");
		device.tap(p + "计算");
		// The no-deductible premium is 20% of damage plus third party: (1,547 + 972) × 0.2 =
		// 503.8. The total adds all six lines: 950 + 1,547 + 972 + 502 + 190 + 503.8 = 4,664.8.
		assertShows(device.screen(), p + "交强险", "950", p + "车损险保费", "1,547", p + "三者险保费", "972",
				p + "盗抢险保费", "502", p + "玻璃险保费", "190", p + "不计免赔保费", "503.8", p + "合计", "4,664.8");

		// The cover group holds one amount at a time.
		device.tap("50万");
		device.tap(p + "计算");
		// With the larger cover, (1,547 + 1,432) × 0.2 = 595.8, and the total rises to 5,216.8.
		assertShows(device.screen(), p + "三者险保费", "1,432", p + "不计免赔保费", "595.8", p + "合计", "5,216.8");

		// 6 seats and more, without third party: no-deductible is on the damage premium alone.
		device.tap(p + "6座以上");
		device.tap(p + "三者险");
		device.tap(p + "计算");
		// Only the damage premium is left under no-deductible, 1,547 × 0.2 = 309.4, so the total
		// is 1,100 + 1,547 + 0 + 502 + 190 + 309.4 = 3,648.4.
		assertShows(device.screen(), p + "交强险", "1,100", p + "三者险保费", "0", p + "不计免赔保费", "309.4",
				p + "合计", "3,648.4");
	}

	@Test
	public void fuelFillsAreListedAndAveragedAfterTheFirstFill() {
		open("油耗记录");
		String p = "auto4s-油耗记录-";
		device.type(p + "里程", "1000");
		device.type(p + "油量", "40");
		device.type(p + "油价", "7.5");
		device.tap(p + "保存");
		assertTrue(device.screen().contains("-- message -- 请输入日期"));

		device.type(p + "日期", "2024-01-01");
		device.type(p + "油量", "");
		device.tap(p + "保存");
		assertTrue(device.screen().contains(BAD));
		// Both refused saves must leave the table empty.
		assertEquals(0, MXDBHelper.query("select * from auto4s_fuel").getCount());

		device.type(p + "油量", "40");
		device.tap(p + "保存");
		String screen = device.screen();
		// The date shows in its input and in the list's one row.
		assertEquals(screen, 2, screen.split("\n2024-01-01\n", -1).length - 1);
		// With a single fill there is no distance to average over.
		assertShows(screen, p + "平均油耗", "--", p + "每公里费用", "--");

		device.type(p + "日期", "2024-01-15");
		device.type(p + "里程", "1500");
		device.type(p + "油量", "35");
		device.type(p + "油价", "8");
		device.tap(p + "保存");
		screen = device.screen();
		assertEquals(screen, 2, screen.split("\n2024-01-15\n", -1).length - 1);
		assertEquals(screen, 1, screen.split("\n2024-01-01\n", -1).length - 1);
		// Example: 1,500 - 1,000 = 500 km on 35 L gives 35 / 500 × 100 = 7 per 100 km, and 35 × 8
		// = 280 over 500 km gives 0.56 per kilometre; the first fill's fuel is not counted.
		assertShows(screen, p + "平均油耗", "7", p + "每公里费用", "0.56");
	}
}
