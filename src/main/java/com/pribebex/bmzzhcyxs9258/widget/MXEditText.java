package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.InputAttr;
import com.pribebex.library.widget.MessageDialog;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Input widget that wraps a platform EditText. It keeps the "text" and "length" entries in sync
 * through put(), and caps the content by its GBK byte count, not its char count.
 */
public class MXEditText extends MXTextView implements TextWatcher {
	//字符样式常量：普通｜粗体
	public static int STYLE_NORMAL = 0;
	public static int STYLE_BOLD = 1;
	//输入类型常量：文字｜数字｜密码
	public static int INPUT_TYPE_TEXT = 0;
	public static int INPUT_TYPE_NUMBER = 1;
	public static int INPUT_TYPE_PASSWORD = 2;
	private OnEditTextChangeListener onTextChangeListener;
	//最大长度（按GBK字节计），默认为10000
	private int maxLength = 10000;
	private EditText editText;
	public MXEditText(Context context,MXView parent) {
		super(context, parent);
		editText = new EditText(context);
		editText.setBackgroundDrawable(null);
		editText.setPadding(2, 0, 0, 0);
		editText.setGravity(Gravity.LEFT | Gravity.TOP);
		// This char-based filter is built once from the default value; later setMaxLength calls
		// change only the byte cap in afterTextChanged.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.addTextChangedListener(this);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(focusChangeListener != null)
					focusChangeListener.onFocusChange(MXEditText.this, hasFocus);
			}
		});
		// The size is in pixels, because setTextSize applies COMPLEX_UNIT_PX.
		setTextSize(30);
		addView(editText);
	}

	@Override
	public float getTextSize() {
		return editText.getTextSize();
	}

	@Override
	public void setAlign(int align_h, int align_v) {
		int gravity = Gravity.LEFT;
		if(align_h == 0){
			gravity = Gravity.LEFT;
		}else if(align_h == 2){
			gravity = Gravity.RIGHT;
		}else{
			gravity = Gravity.CENTER_HORIZONTAL;
		}
		if(align_v == 0){
			gravity = gravity | Gravity.TOP;
		}else if(align_v == 2){
			gravity = gravity | Gravity.BOTTOM;
		}else{
			gravity = gravity | Gravity.CENTER_VERTICAL;
		}
		
		editText.setGravity(gravity);
	}
	
	public interface OnEditTextChangeListener {
		void onEditTextChange(MXEditText mxEditText, String text);
	}
	
	public void setOnTextChangeListener(OnEditTextChangeListener listener){
		this.onTextChangeListener = listener;
	}
	
	private OnFocusChangeListener focusChangeListener;
	
	public void setOnFocusChangeListener(OnFocusChangeListener listener){
		this.focusChangeListener = listener;
	}

	public interface OnFocusChangeListener {
		void onFocusChange(MXEditText mxEditText, boolean hasFocus);
	}
	
	/**
	 * 重置
	 */
	public void reset(){
		// Restores the initial text from the attribute, then reloads the data source.
		setText(((InputAttr) getAttr()).getText());
		reloadDataSrc();
	}
	
	@Override
	public void setMultiLine(boolean flag){
		if(flag){
			editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}
	}
	@Override
	public String getText(){
		return editText.getText().toString();
	}
	@Override
	public String getData() {
		return editText.getText() != null ? editText.getText().toString() : "";
	}
	
	@Override
	public String getString(String key) {
		if("text".equals(key)){
			return editText.getText().toString();
		}
		return super.getString(key);
	}
	
	public void setMaxLength(int max){
		// Zero or negative values are ignored and the previous cap stays.
		if(max > 0)
			this.maxLength = max;
	}
	
	public void setSelection(int start){
		editText.setSelection(start);
	}

	/**
	 * The password branch ignores multi_line; the single-line branches also call setSingleLine.
	 */
	public void setInputType(int type,boolean multi_line){
		if(type == INPUT_TYPE_NUMBER){
			if(multi_line){
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			}else{
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				editText.setSingleLine();
			}
		}else if(type == INPUT_TYPE_PASSWORD){
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}else{
			if(multi_line){
				editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
			}else{
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				editText.setSingleLine();
			}
		}
	}
	@Override
	public void setText(String text) {
		// Null becomes empty so that the cursor position and the GBK length can be computed; the
		// cursor goes to the end of the text as afterTextChanged capped it.
		if(text == null)
			text = "";
		editText.setText(text);
		text = editText.getText().toString();
		editText.setSelection(text.length());
		put("text", text);
		try {
			// "length" holds GBK bytes, e.g. "ab中" gives 1 + 1 + 2 = 4. onChange runs only if the
			// encoding succeeds.
			put("length", text.getBytes("GBK").length);
			onChange();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void setTextSize(int size){
		// Non-positive sizes are ignored, and nothing happens while editText is still unset.
		if(size > 0 && editText != null)
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	@Override
	public void setTextColor(String color){
		if(!TextUtils.isEmpty(color)){
			editText.setTextColor(Color.parseColor(color));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		if(!TextUtils.isEmpty(str)){
			try {
				while(str.getBytes("GBK").length > maxLength){
					str = str.substring(0, str.length() - 1);
				}
				s.delete(str.length(), s.length());
				put("length", str.getBytes("GBK").length);
				onChange();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This fires before afterTextChanged trims, so the listener can see text longer than
		// maxLength. It also fires for programmatic setText.
		if(onTextChangeListener != null){
			onTextChangeListener.onEditTextChange(this, s.toString());
		}
	}
	
	public void setHint(String hint) {
		editText.setHint(hint);
	}

	@Override
	public boolean validate() {
		boolean result = true;
		if(!TextUtils.isEmpty(getAttr().getRegex())){
			Pattern p = Pattern.compile(getAttr().getRegex().trim());
			Matcher m = p.matcher(getData());
			if(TextUtils.isEmpty(getData()) || !m.matches()){
				MessageDialog.create(getContext()).setMessage(getAttr().getRegex_prompt()).show();
				result = false;
			}
		}
		return result;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		editText.setEnabled(enabled);
	}

	@Override
	public void setTreeNode(TreeNode node) {
		super.setTreeNode(node);
		InputAttr inputAttr = (InputAttr) getAttr();
		setText(inputAttr.getText());
		setTextColor(inputAttr.getFont_color());
		setTextSize(inputAttr.getFont_size());
		setInputType(inputAttr.getInput_type(), inputAttr.isMultiline());
		setAlign(inputAttr.getAlign_h(), inputAttr.getAlign_v());
		setMaxLength(inputAttr.getMax_length());
	}

	public void setFontStyle(int style) {
		if(style == STYLE_BOLD){
			editText.setTypeface(Typeface.DEFAULT_BOLD);
		}else{
			editText.setTypeface(Typeface.DEFAULT);
		}
	}
}
