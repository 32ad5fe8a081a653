package com.pribebex.bmzzhcyxs9258.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import com.pribebex.bmzzhcyxs9258.Global;
import com.pribebex.bmzzhcyxs9258.LoginActivity;
import com.pribebex.bmzzhcyxs9258.User;
import com.pribebex.library.attr.FwTabButtonAttr;
import com.pribebex.library.entity.PageEntity;

public class MXFWTabButton extends MXFWButton {
	/**
	 * Separate from MXFWButton.index; getIndex and setIndex are overridden to use this field.
	 */
	private int index;

	public MXFWTabButton(Context context, MXView parent) {
		super(context, parent);
	}


	/**
	 * Time of the last accepted press; a press within 300 ms of it is ignored.
	 */
	private long lastClickTime = 0;
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if(e.getAction() == MotionEvent.ACTION_DOWN){
			long now = System.currentTimeMillis();
			if(now - lastClickTime >= 300){
				lastClickTime = now;
				FwTabButtonAttr attr = (FwTabButtonAttr) getAttr();
				PageEntity page = (PageEntity) Global.tempCache.get(attr.getDefault_page());
				if(page.getConfig().isRequire_login() && !User.hasLogged()){
					Intent intent = new Intent(getContext(), LoginActivity.class);
					intent.putExtra("index", index);
					((Activity) getContext()).startActivityForResult(intent, 3);
				}else{
					MXFWTabBar tabBar = (MXFWTabBar) findParentByMXTag("fw_tabbar");
					tabBar.onTabChanged(index);
				}
			}
		}
		// Always consumes the event.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 3：登录请求
		if(resultCode == Activity.RESULT_OK && requestCode == 3){
			int parIndex = data.getIntExtra("index", 0);
			MXFWTabBar tabBar = (MXFWTabBar) findParentByMXTag("fw_tabbar");
			tabBar.onTabChanged(parIndex);
		}
	}

	/**
	 * Unselected look.
	 */
	public void popup(){
		FwTabButtonAttr attr = (FwTabButtonAttr) getAttr();
		setBackground(attr.getBackground_image());
		setTextColor(attr.getFont_color());
	}
	/**
	 * Selected look.
	 */
	public void checked(){
		FwTabButtonAttr attr = (FwTabButtonAttr) getAttr();
		setBackground(attr.getBackground_image_down());
		setTextColor(attr.getFont_color_down());
	}
	
	@Override
	public int getIndex() {
		return index;
	}

	
	@Override
	public void setIndex(int index) {
		this.index = index;
		//首页展示的时候，需要初始化
		if(index == 0){
			postDelayed(new Runnable() {
				public void run() {
					checked();
				}
			}, 300);
		}
	}
}
