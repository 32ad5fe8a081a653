/*
 * Records fuel fills in a local SQLite table and shows running consumption figures. The
 * constructor creates the table if needed. The save button checks the date and the three numbers
 * through CalculatorController, inserts a row and recomputes the stats. Each of the two stat texts
 * also triggers a recompute as it finishes init, so the figures are current when the page opens.
 */
package com.pribebex.bmzzhcyxs9258.auto4s.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.widget.MessageDialog;

/**
 * 油耗记录.
 * Views of the page, each id = getName() + suffix:
 * inputs (or a datepicker for the date) "-日期", "-里程" (odometer km), "-油量" (litres), "-油价" (per litre);
 * button "-保存"; texts "-平均油耗" (L/100km), "-每公里费用".
 * Fills are rows of table auto4s_fuel (id, date, odometer, litres, price); a list with
 * use_tables ["auto4s_fuel"] reloads when a fill is saved.
 */
public class FuelRecorderController extends CalculatorController {

	public static final String TABLE = "auto4s_fuel";

	public FuelRecorderController() {
		super("-保存", "-日期", "-里程", "-油量", "-油价", "-平均油耗", "-每公里费用");
		// Runs on every construction; IF NOT EXISTS keeps the fills already saved.
		MXDBHelper.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, odometer REAL, litres REAL, price REAL);");
	}

	@Override
	public String getName() {
		return "auto4s-油耗记录";
	}

	@Override
	public void onViewInitComplete(MXView view) {
		super.onViewInitComplete(view);
		String id = view.getMXId();
		// The first of the two stat views may arrive while the other is not stored yet; show skips
		// that one, and the second arrival fills both.
		if (id.equals(getName() + "-平均油耗") || id.equals(getName() + "-每公里费用")) {
			showStats();
		}
	}

	@Override
	public void onClick(View v) {
		Object date = data("-日期");
		Double odometer = number("-里程");
		Double litres = number("-油量");
		Double price = number("-油价");
		if (date == null || TextUtils.isEmpty(date.toString().trim())) {
			MessageDialog.create(v.getContext()).setMessage("请输入日期").show();
			return;
		}
		// number() already turns negative or unparsable text into null, so this one check covers
		// all three fields.
		if (odometer == null || litres == null || price == null) {
			MessageDialog.create(v.getContext()).setMessage("请输入正确的数字").show();
			return;
		}
		ContentValues values = new ContentValues();
		values.put("date", date.toString().trim());
		values.put("odometer", odometer);
		values.put("litres", litres);
		values.put("price", price);
		MXDBHelper.insert(TABLE, values);
		showStats();
	}

	/**
	 * Over the fills in odometer order: the litres and cost of every fill after the first, over the
	 * km between the first and the last. Shows "--" until two fills span some distance.
	 */
	private void showStats() {
		double first = 0, last = 0, litres = 0, cost = 0;
		int count = 0;
		// Ordering by id after odometer keeps equal readings in insert order, so which row counts
		// as first stays stable.
		Cursor c = MXDBHelper.query("select odometer, litres, price from " + TABLE + " order by odometer, id");
		if (c != null) {
			while (c.moveToNext()) {
				// The first fill only sets the starting odometer, and its litres and price are not
				// counted. Example: fills at 1000 km and 1500 km, the second with 40 L at 7.5,
				// give 40/500*100 = 8 L/100km and 300/500 = 0.6 per km.
				if (count++ == 0) {
					first = c.getDouble(0);
				} else {
					litres += c.getDouble(1);
					cost += c.getDouble(1) * c.getDouble(2);
				}
				last = c.getDouble(0);
			}
			c.close();
		}
		// With no rows or one row, first equals last, so km is 0 and both texts show "--".
		double km = last - first;
		show("-平均油耗", km > 0 ? format(litres / km * 100) : "--");
		show("-每公里费用", km > 0 ? format(cost / km) : "--");
	}

}
