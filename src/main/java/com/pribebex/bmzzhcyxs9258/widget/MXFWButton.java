package com.pribebex.bmzzhcyxs9258.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pribebex.bmzzhcyxs9258.Global;
import com.pribebex.bmzzhcyxs9258.LoginActivity;
import com.pribebex.bmzzhcyxs9258.User;
import com.pribebex.library.attr.FwButtonAttr;
import com.pribebex.library.entity.PageEntity;

/**
 * Footer tab button. MXFWTabBar.addView assigns its index in insertion order, and a press switches
 * the enclosing "fw_tabbar".
 */
public class MXFWButton extends MXTextView {
	int index;
	public MXFWButton(Context context, MXView parent) {
		super(context, parent);
		super.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Expects an ancestor tagged "fw_tabbar" that is an MXFWTabBar.
				MXFWTabBar tabBar = (MXFWTabBar) findParentByMXTag("fw_tabbar");
				tabBar.onTabChanged(index);
			}
		});
	}

	public int getIndex() {
		return index;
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
	@Override
	public void performMXClick() {
		super.performMXClick();
		FwButtonAttr attr = (FwButtonAttr) getAttr();
		PageEntity page = (PageEntity) Global.tempCache.get(attr.getDefault_page());
		// A page that requires login opens LoginActivity first; the tab switch then happens in
		// onActivityResult.
		if(page.getConfig().isRequire_login() && !User.hasLogged()){
			Intent intent = new Intent(getContext(), LoginActivity.class);
			intent.putExtra("index", index);
			((Activity) getContext()).startActivityForResult(intent, 3);
		}else{
			MXFWTabBar tabBar = (MXFWTabBar) findParentByMXTag("fw_tabbar");
			tabBar.onTabChanged(index);
		}
	}

	
	public void setIndex(int index) {
		this.index = index;
	}

}
