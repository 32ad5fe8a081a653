/*
 * Page-level settings read as plain fields: two switches, both false unless set, and the
 * controllers list kept as unparsed text.
 */
package com.pribebex.library.entity;

public class PageConfigEntity {
	private boolean require_login;
	private boolean disable_framework_page;
	private String controllers;

	public boolean isRequire_login() {
		return require_login;
	}

	public boolean isDisable_framework_page() {
		return disable_framework_page;
	}

	/** JSON array of Global.controllerRegistry keys. */
	public String getControllers() {
		return controllers;
	}
}
