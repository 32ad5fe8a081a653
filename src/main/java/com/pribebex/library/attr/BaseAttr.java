/*
 * Holds a flat set of string, int and boolean attributes behind getters and setters, covering
 * position, size, margins, padding, placement, background, handler names and more. It is a plain
 * mutable bean with no validation: every value is stored exactly as given, and unset fields keep
 * Java defaults (0, false or null). The only coupling between fields is in setMargin_left and
 * setMargin_top, which also move x and y. ImgAttr, SliderAttr and TextAttr extend it with their
 * own fields.
 */
package com.pribebex.library.attr;

public class BaseAttr {
	/**
	 * The id is held as a String, so any text is accepted, and nothing here checks that ids are
	 * unique.
	 */
	private String id;
	private String name;
	private String field;
	private String tag;
	/**
	 * x and y start at 0 and are also written by setMargin_left and setMargin_top, so each holds
	 * the value from whichever of its two setters ran last.
	 */
	private int x;
	private int y;
	private int width;
	private int height;
	/**
	 * Any int is accepted here, including the same value on several objects; this class does no
	 * ordering.
	 */
	private int z_order;
	private boolean tile;
	private boolean handle_touch;
	/**
	 * The colour is kept as a raw string with no parsing or default, unlike
	 * TextAttr.getFont_color, so an unset value stays null.
	 */
	private String background_color;
	private String background_image;
	private String background_image_down;
	/**
	 * These handler fields and callback are plain strings; this class never evaluates or calls
	 * them.
	 */
	private String onchange;
	private String onclick;
	private String ontouch;
	private String onready;
	private String onstart;
	private String onload_success;
	private String md5;
	private String regex;
	private String regex_prompt;
	private String use_tables;
	private String callback;
	/**
	 * Margins and padding accept any int, including negatives; nothing clamps them.
	 */
	private int margin_left;
	private int margin_right;
	private int margin_top;
	private int margin_bottom;
	private int padding_left;
	private int padding_right;
	private int padding_top;
	private int padding_bottom;

	/**
	 * Like every boolean field, this is false until a setter runs, and this class doesn't check it
	 * against the placement fields below.
	 */
	private boolean rel;
	private boolean align_parent_left; // 对齐父布局的左边
	private boolean align_parent_right; // 对齐父布局的右边
	private boolean align_parent_top; // 对齐父布局的上边
	private boolean align_parent_bottom; // 对齐父布局的下边
	private boolean center_h; // 水平居中
	private boolean center_v; // 垂直居中
	/**
	 * The four placement references are free strings; nothing here checks that they match another
	 * object's id or that they don't conflict.
	 */
	private String to_left_of;
	private String to_right_of;
	private String above;
	private String below;
	private boolean hide;
	/**
	 * hide and disable are independent flags, so setting one does not change the other.
	 */
	private boolean disable;
	private String scale_type;
	/**
	 * The data source, count path and action map are stored as opaque strings without parsing.
	 */
	private String data_src;
	private String count_path;
	private String action_map;
	private boolean recalc;

	/**
	 * Getters return fields directly with no defaults or copying; Strings are immutable, so
	 * nothing returned can change this object.
	 */
	public String getAbove() {
		return above;
	}

	public String getAction_map() {
		return action_map;
	}

	public String getBackground_color() {
		return background_color;
	}

	public String getBackground_image() {
		return background_image;
	}

	public String getBackground_image_down() {
		return background_image_down;
	}

	public String getBelow() {
		return below;
	}

	public String getCallback() {
		return callback;
	}

	public String getCount_path() {
		return count_path;
	}

	public String getData_src() {
		return data_src;
	}

	public String getField() {
		return field;
	}

	public int getHeight() {
		return height;
	}

	public String getId() {
		return id;
	}

	public int getMargin_bottom() {
		return margin_bottom;
	}

	public int getMargin_left() {
		return margin_left;
	}

	public int getMargin_right() {
		return margin_right;
	}

	public int getMargin_top() {
		return margin_top;
	}

	public String getMd5() {
		return md5;
	}

	public String getName() {
		return name;
	}

	public String getOnchange() {
		return onchange;
	}

	public String getOnclick() {
		return onclick;
	}

	public String getOnload_success() {
		return onload_success;
	}

	public String getOnready() {
		return onready;
	}

	public String getOnstart() {
		return onstart;
	}

	public String getOntouch() {
		return ontouch;
	}

	public int getPadding_bottom() {
		return padding_bottom;
	}

	public int getPadding_left() {
		return padding_left;
	}

	public int getPadding_right() {
		return padding_right;
	}

	public int getPadding_top() {
		return padding_top;
	}

	public String getRegex() {
		return regex;
	}

	public String getRegex_prompt() {
		return regex_prompt;
	}

	public String getScale_type() {
		return scale_type;
	}

	public String getTag() {
		return tag;
	}

	public String getTo_left_of() {
		return to_left_of;
	}

	public String getTo_right_of() {
		return to_right_of;
	}

	public String getUse_tables() {
		return use_tables;
	}

	public int getWidth() {
		return width;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ_order() {
		return z_order;
	}

	public boolean isAlign_parent_bottom() {
		return align_parent_bottom;
	}

	public boolean isAlign_parent_left() {
		return align_parent_left;
	}

	public boolean isAlign_parent_right() {
		return align_parent_right;
	}

	public boolean isAlign_parent_top() {
		return align_parent_top;
	}

	public boolean isCenter_h() {
		return center_h;
	}

	public boolean isCenter_v() {
		return center_v;
	}

	public boolean isDisable() {
		return disable;
	}

	public boolean isHandle_touch() {
		return handle_touch;
	}

	public boolean isHide() {
		return hide;
	}

	public boolean isRecalc() {
		return recalc;
	}

	public boolean isRel() {
		return rel;
	}

	public boolean isTile() {
		return tile;
	}

	public void setAbove(String above) {
		this.above = above;
	}

	public void setAction_map(String action_map) {
		this.action_map = action_map;
	}

	public void setAlign_parent_bottom(boolean align_parent_bottom) {
		this.align_parent_bottom = align_parent_bottom;
	}

	public void setAlign_parent_left(boolean align_parent_left) {
		this.align_parent_left = align_parent_left;
	}

	public void setAlign_parent_right(boolean align_parent_right) {
		this.align_parent_right = align_parent_right;
	}

	public void setAlign_parent_top(boolean align_parent_top) {
		this.align_parent_top = align_parent_top;
	}

	public void setBackground_color(String background_color) {
		this.background_color = background_color;
	}

	public void setBackground_image(String background_image) {
		this.background_image = background_image;
	}

	public void setBackground_image_down(String background_image_down) {
		this.background_image_down = background_image_down;
	}

	public void setBelow(String below) {
		this.below = below;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public void setCenter_h(boolean center_h) {
		this.center_h = center_h;
	}

	public void setCenter_v(boolean center_v) {
		this.center_v = center_v;
	}

	public void setCount_path(String count_path) {
		this.count_path = count_path;
	}

	public void setData_src(String data_src) {
		this.data_src = data_src;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public void setField(String field) {
		this.field = field;
	}

	public void setHandle_touch(boolean handle_touch) {
		this.handle_touch = handle_touch;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Unlike the left and top margins, this one and setMargin_right leave x, y, width and height
	 * untouched.
	 */
	public void setMargin_bottom(int margin_bottom) {
		this.margin_bottom = margin_bottom;
	}

	/**
	 * This also overwrites x. For example, setX(5) then setMargin_left(12) leaves x at 12, while
	 * the reverse order leaves x at 5 and margin_left at 12.
	 */
	public void setMargin_left(int margin_left) {
		this.margin_left = margin_left;
		this.x = margin_left;
	}

	public void setMargin_right(int margin_right) {
		this.margin_right = margin_right;
	}

	/**
	 * This mirrors setMargin_left for the vertical axis: y is set to the margin, and only a later
	 * setY can make them differ.
	 */
	public void setMargin_top(int margin_top) {
		this.margin_top = margin_top;
		this.y = margin_top;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOnchange(String onchange) {
		this.onchange = onchange;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public void setOnload_success(String onload_success) {
		this.onload_success = onload_success;
	}

	public void setOnready(String onready) {
		this.onready = onready;
	}

	public void setOnstart(String onstart) {
		this.onstart = onstart;
	}

	public void setOntouch(String ontouch) {
		this.ontouch = ontouch;
	}

	public void setPadding_bottom(int padding_bottom) {
		this.padding_bottom = padding_bottom;
	}

	public void setPadding_left(int padding_left) {
		this.padding_left = padding_left;
	}

	public void setPadding_right(int padding_right) {
		this.padding_right = padding_right;
	}

	public void setPadding_top(int padding_top) {
		this.padding_top = padding_top;
	}

	public void setRecalc(boolean recalc) {
		this.recalc = recalc;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public void setRegex_prompt(String regex_prompt) {
		this.regex_prompt = regex_prompt;
	}

	public void setRel(boolean rel) {
		this.rel = rel;
	}

	public void setScale_type(String scale_type) {
		this.scale_type = scale_type;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTile(boolean tile) {
		this.tile = tile;
	}

	public void setTo_left_of(String to_left_of) {
		this.to_left_of = to_left_of;
	}

	public void setTo_right_of(String to_right_of) {
		this.to_right_of = to_right_of;
	}

	public void setUse_tables(String use_tables) {
		this.use_tables = use_tables;
	}

	/**
	 * Any int is stored, and zero or negative widths are not rejected here.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * This changes only x; margin_left keeps its old value, so the two can differ after this call.
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * This works like setX for y and margin_top.
	 */
	public void setY(int y) {
		this.y = y;
	}

	public void setZ_order(int z_order) {
		this.z_order = z_order;
	}

}
