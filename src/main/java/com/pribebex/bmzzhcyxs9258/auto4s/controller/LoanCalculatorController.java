/*
 * Computes an equal-instalment car loan. The down-payment percent reduces the price to the loan
 * amount, and the annuity formula at the monthly rate gives the instalment. The total and the
 * interest follow from the instalment.
 */
package com.pribebex.bmzzhcyxs9258.auto4s.controller;

import android.view.View;

import com.pribebex.library.widget.MessageDialog;

/**
 * 贷款计算器 (equal monthly instalments).
 * Views of the page, each id = getName() + suffix:
 * inputs "-车价", "-首付比例" (percent), "-期限" (months), "-年利率" (percent);
 * button "-计算"; texts "-贷款金额", "-月供", "-总利息", "-还款总额".
 */
public class LoanCalculatorController extends CalculatorController {

	public LoanCalculatorController() {
		super("-计算", "-车价", "-首付比例", "-期限", "-年利率", "-贷款金额", "-月供", "-总利息", "-还款总额");
	}

	@Override
	public String getName() {
		return "auto4s-贷款计算器";
	}

	@Override
	public void onClick(View v) {
		Double price = number("-车价");
		Double down = number("-首付比例");
		Double months = number("-期限");
		Double yearRate = number("-年利率");
		// A down payment over 100 would make the loan negative, and 0 months would divide by zero,
		// so both are rejected.
		if (price == null || down == null || down > 100 || months == null || months <= 0 || yearRate == null) {
			MessageDialog.create(v.getContext()).setMessage("请输入正确的数字").show();
			return;
		}
		double loan = price * (100 - down) / 100;
		double r = yearRate / 100 / 12;
		double monthly;
		// A zero rate would make f - 1 zero, so the loan is split evenly. Example: 100000 at 6%
		// over 12 months gives r = 0.005, f ≈ 1.0617 and a monthly payment of about 8606.64.
		if (r == 0) {
			monthly = loan / months;
		} else {
			double f = Math.pow(1 + r, months);
			monthly = loan * r * f / (f - 1);
		}
		double total = monthly * months;
		show("-贷款金额", loan);
		show("-月供", monthly);
		show("-总利息", total - loan);
		show("-还款总额", total);
	}

}
