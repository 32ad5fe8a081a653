/*
 * Extends BaseAttr with two string fields, controller and start_position, which are stored as
 * given with no parsing and are null until set.
 */
package com.pribebex.library.attr;

public class SliderAttr extends BaseAttr {
	private String controller;
	private String start_position;
	public String getController() {
		return controller;
	}
	public String getStart_position() {
		return start_position;
	}
	public void setController(String controller) {
		this.controller = controller;
	}
	public void setStart_position(String start_position) {
		this.start_position = start_position;
	}
}
