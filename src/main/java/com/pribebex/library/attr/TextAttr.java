/*
 * Extends BaseAttr with text content and styling: font colours and size, line settings, alignment
 * and a nullhide flag. Everything is plain storage except getFont_color, which supplies a default
 * colour.
 */
package com.pribebex.library.attr;

public class TextAttr extends BaseAttr {
	private String text;
	private String font_color;
	private String font_color_down;
	private int font_size;
	private boolean multiline;
	private boolean bold;
	private int maxlines;
	private int line_height;
	private int align_h;
	private int align_v;
	private boolean nullhide;

	public int getAlign_h() {
		return align_h;
	}

	public int getAlign_v() {
		return align_v;
	}

	/**
	 * This fills in black lazily: a null, empty or whitespace-only colour such as "  " is replaced
	 * by "#000000" and written back to the field. Later reads then return it until setFont_color
	 * is called again.
	 */
	public String getFont_color() {
		if (font_color == null || font_color.trim().length() == 0)
			font_color = "#000000";
		return font_color;
	}

	/**
	 * There is no default here, unlike getFont_color, so an unset value comes back as null.
	 */
	public String getFont_color_down() {
		return font_color_down;
	}

	public int getFont_size() {
		return font_size;
	}

	public int getLine_height() {
		return line_height;
	}

	public int getMaxlines() {
		return maxlines;
	}

	public String getText() {
		return text;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isMultiline() {
		return multiline;
	}

	public boolean isNullhide() {
		return nullhide;
	}

	public void setAlign_h(int align_h) {
		this.align_h = align_h;
	}

	public void setAlign_v(int align_v) {
		this.align_v = align_v;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setFont_color(String font_color) {
		this.font_color = font_color;
	}

	public void setFont_color_down(String font_color_down) {
		this.font_color_down = font_color_down;
	}

	public void setFont_size(int font_size) {
		this.font_size = font_size;
	}

	public void setLine_height(int line_height) {
		this.line_height = line_height;
	}

	public void setMaxlines(int maxlines) {
		this.maxlines = maxlines;
	}

	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}

	public void setNullhide(boolean nullhide) {
		this.nullhide = nullhide;
	}

	public void setText(String text) {
		this.text = text;
	}
}
