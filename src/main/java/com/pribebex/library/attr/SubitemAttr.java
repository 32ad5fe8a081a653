/*
 * Extends DivAttr with a num_formula string and a nullhide flag. The formula is only stored here,
 * never evaluated, and nullhide defaults to false.
 */
package com.pribebex.library.attr;

public class SubitemAttr extends 
DivAttr
{
	private String num_formula;
	private boolean nullhide;

	public String getNum_formula() {
		return num_formula;
	}
	public boolean isNullhide() {
		return nullhide;
	}
	public void setNullhide(boolean nullhide) {
		this.nullhide = nullhide;
	}
	public void setNum_formula(String num_formula) {
		this.num_formula = num_formula;
	}
}
