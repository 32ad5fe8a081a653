/*
 * Base for the auto4s calculator controllers. bindViews registers the controller under getName()
 * plus each suffix, so the framework hands it each matching view through onViewInitComplete. That
 * method stores the view by suffix and wires the button to onClick. Subclasses then read inputs
 * through data, number and checked, and write results with show, all keyed by suffix. The views
 * map fills only as views finish init, so reads made before that give null or false.
 */
package com.pribebex.bmzzhcyxs9258.auto4s.controller;

import android.view.View;

import com.pribebex.bmzzhcyxs9258.Controller;
import com.pribebex.bmzzhcyxs9258.MXActivity;
import com.pribebex.bmzzhcyxs9258.widget.MXCheckBox;
import com.pribebex.bmzzhcyxs9258.widget.MXTextView;
import com.pribebex.bmzzhcyxs9258.widget.MXView;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * What the auto4s calculators share: their views by id suffix (each id = getName() + suffix), the
 * button that runs them, and reading numbers from and writing results to their fields.
 */
abstract class CalculatorController extends Controller implements View.OnClickListener {

	private final String[] ids;
	private final String button;
	private final Map<String, MXView> views = new HashMap<>();

	CalculatorController(String button, String... ids) {
		this.button = button;
		this.ids = ids;
	}

	@Override
	public void bindViews(MXActivity activity, Map controllerMap) {
		controllerMap.put(getName() + button, this);
		for (String id : ids) {
			controllerMap.put(getName() + id, this);
		}
	}

	@Override
	public void onViewInitComplete(MXView view) {
		// The suffix is the id with the getName() prefix cut off, e.g. "auto4s-贷款计算器-车价" gives
		// "-车价", the key used by every lookup below.
		String suffix = view.getMXId().substring(getName().length());
		views.put(suffix, view);
		if (button.equals(suffix)) {
			view.setOnClickListener(this);
		}
	}

	Object data(String suffix) {
		MXView view = views.get(suffix);
		return view == null ? null : view.getData();
	}

	/** The field's number, or null when it is missing, empty, not a number or negative. */
	Double number(String suffix) {
		Object data = data(suffix);
		if (data == null) {
			return null;
		}
		try {
			// Commas are removed first, so "12,500.5" parses as 12500.5. The text "NaN" parses but
			// fails d >= 0, so it also gives null.
			double d = Double.parseDouble(data.toString().trim().replace(",", ""));
			return d >= 0 && !Double.isInfinite(d) ? d : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	boolean checked(String suffix) {
		MXView view = views.get(suffix);
		return view instanceof MXCheckBox && ((MXCheckBox) view).isChecked();
	}

	static String format(double value) {
		// getInstance follows the default locale, so grouping appears: 1234.567 shows as
		// "1,234.57" in an English locale.
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(2);
		return format.format(value);
	}

	void show(String suffix, double value) {
		show(suffix, format(value));
	}

	void show(String suffix, String text) {
		// A suffix with no stored view yet, or a view that is not a text view, is skipped without
		// error.
		MXView view = views.get(suffix);
		if (view instanceof MXTextView) {
			((MXTextView) view).setText(text);
		}
	}
}
