/*
 * Estimates a yearly car insurance premium from the car price, the seat class and the chosen
 * covers, using the fixed rates below. onClick reads the inputs and looks up the third-party
 * premium by exact cover amount. It prices each checked cover, with unchecked covers counted as 0,
 * and writes every part and their sum.
 */
package com.pribebex.bmzzhcyxs9258.auto4s.controller;

import android.view.View;

import com.pribebex.library.widget.MessageDialog;

/**
 * 保险计算器.
 * Views of the page, each id = getName() + suffix:
 * input "-车价"; checkbox or radiobox "-6座以上" (checked = 6 seats and more, else under 6);
 * "-三者险额度": an input, or a checkgroup (max_sel 1) of checkboxes whose values are the amounts
 * (50000, 100000, 200000, 500000, 1000000); checkboxes "-车损险", "-三者险", "-盗抢险", "-玻璃险", "-不计免赔";
 * button "-计算"; texts "-交强险", "-车损险保费", "-三者险保费", "-盗抢险保费", "-玻璃险保费", "-不计免赔保费", "-合计".
 */
public class InsuranceCalculatorController extends CalculatorController {

	// 费率表
	static final double COMPULSORY_UNDER_6_SEATS = 950;
	static final double COMPULSORY_6_SEATS_AND_MORE = 1100;
	static final double DAMAGE_BASE = 459;
	static final double DAMAGE_RATE = 0.01088;
	/** third-party cover -> premium */
	static final double[][] THIRD_PARTY = {{50000, 673}, {100000, 972}, {200000, 1182}, {500000, 1432}, {1000000, 1865}};
	static final double THEFT_BASE = 102;
	static final double THEFT_RATE = 0.004;
	static final double GLASS_RATE = 0.0019;
	/** share of damage plus third-party premiums */
	static final double NO_DEDUCTIBLE_RATE = 0.2;

	public InsuranceCalculatorController() {
		super("-计算", "-车价", "-6座以上", "-三者险额度", "-车损险", "-三者险", "-盗抢险", "-玻璃险", "-不计免赔",
				"-交强险", "-车损险保费", "-三者险保费", "-盗抢险保费", "-玻璃险保费", "-不计免赔保费", "-合计");
	}

	@Override
	public String getName() {
		return "auto4s-保险计算器";
	}

	@Override
	public void onClick(View v) {
		Double price = number("-车价");
		// 0.0 means third-party cover is not taken; null marks a chosen cover whose amount is not
		// in the table.
		Double thirdParty = 0.0;
		if (checked("-三者险")) {
			thirdParty = null;
			Double cover = number("-三者险额度");
			for (double[] row : THIRD_PARTY) {
				// The match is exact, so 150000 or an empty amount leaves thirdParty null and the
				// error message shows.
				if (cover != null && row[0] == cover) {
					thirdParty = row[1];
				}
			}
		}
		// The price must parse even when only the compulsory cover would be charged.
		if (price == null || thirdParty == null) {
			MessageDialog.create(v.getContext()).setMessage("请输入正确的数字").show();
			return;
		}
		// The compulsory cover is always counted, whichever checkboxes are set.
		double compulsory = checked("-6座以上") ? COMPULSORY_6_SEATS_AND_MORE : COMPULSORY_UNDER_6_SEATS;
		double damage = checked("-车损险") ? DAMAGE_BASE + price * DAMAGE_RATE : 0;
		double theft = checked("-盗抢险") ? THEFT_BASE + price * THEFT_RATE : 0;
		double glass = checked("-玻璃险") ? price * GLASS_RATE : 0;
		// Example: price 100000 with damage and third-party 200000 checked gives damage 459 + 1088
		// = 1547, third party 1182, and no-deductible (1547 + 1182) * 0.2 = 545.8.
		double noDeductible = checked("-不计免赔") ? (damage + thirdParty) * NO_DEDUCTIBLE_RATE : 0;
		show("-交强险", compulsory);
		show("-车损险保费", damage);
		show("-三者险保费", thirdParty);
		show("-盗抢险保费", theft);
		show("-玻璃险保费", glass);
		show("-不计免赔保费", noDeductible);
		show("-合计", compulsory + damage + thirdParty + theft + glass + noDeductible);
	}

}
