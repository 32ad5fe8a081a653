package com.pribebex.bmzzhcyxs9258.auto4s.controller;

import android.view.View;

import com.pribebex.bmzzhcyxs9258.Controller;
import com.pribebex.bmzzhcyxs9258.MXActivity;
import com.pribebex.bmzzhcyxs9258.widget.MXTextView;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.widget.MessageDialog;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 贷款计算器 (equal monthly instalments).
 * Views of the page, each id = getName() + suffix:
 * inputs "-车价", "-首付比例" (percent), "-期限" (months), "-年利率" (percent);
 * button "-计算"; texts "-贷款金额", "-月供", "-总利息", "-还款总额".
 */
public class LoanCalculatorController extends Controller implements View.OnClickListener {

	private static final String[] IDS = {"-车价", "-首付比例", "-期限", "-年利率", "-计算",
			"-贷款金额", "-月供", "-总利息", "-还款总额"};

	private final Map<String, MXView> views = new HashMap<>();

	@Override
	public String getName() {
		return "auto4s-贷款计算器";
	}

	@Override
	public void bindViews(MXActivity activity, Map controllerMap) {
		for (String id : IDS) {
			controllerMap.put(getName() + id, this);
		}
	}

	@Override
	public void onViewInitComplete(MXView view) {
		String id = view.getMXId();
		if (id != null && id.startsWith(getName() + "-")) {
			String suffix = id.substring(getName().length());
			views.put(suffix, view);
			if ("-计算".equals(suffix)) {
				view.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Double price = number("-车价");
		Double down = number("-首付比例");
		Double months = number("-期限");
		Double yearRate = number("-年利率");
		if (price == null || down == null || down > 100 || months == null || months <= 0 || yearRate == null) {
			MessageDialog.create(v.getContext()).setMessage("请输入正确的数字").show();
			return;
		}
		double loan = price * (100 - down) / 100;
		double r = yearRate / 100 / 12;
		double monthly;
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

	/** The field's number, or null when it is missing, empty, not a number or negative. */
	private Double number(String suffix) {
		MXView view = views.get(suffix);
		Object data = view == null ? null : view.getData();
		if (data == null) {
			return null;
		}
		try {
			double d = Double.parseDouble(data.toString().trim().replace(",", ""));
			return d >= 0 && !Double.isInfinite(d) ? d : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void show(String suffix, double value) {
		MXView view = views.get(suffix);
		if (view instanceof MXTextView) {
			NumberFormat format = NumberFormat.getInstance();
			format.setMaximumFractionDigits(2);
			((MXTextView) view).setText(format.format(value));
		}
	}
}
