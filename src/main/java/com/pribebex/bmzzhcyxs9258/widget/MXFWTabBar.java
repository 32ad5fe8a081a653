package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;

import com.pribebex.bmzzhcyxs9258.MXTabActivity;

import java.util.List;

public class MXFWTabBar extends MXView {
	public MXFWTabBar(Context context, MXView parent) {
		super(context, parent);
	}
	
	/**
	 * Next index to hand out. Only the three button types consume one, so other children leave
	 * gaps in nothing.
	 */
	private int tabIndex;
	@Override
	public void addView(MXView view) {
		super.addView(view);
		if (view instanceof MXFWButton) {
			MXFWButton button = (MXFWButton) view;
			button.setIndex(tabIndex++);
		}else if(view instanceof MXFWTabButton){
			MXFWTabButton button = (MXFWTabButton) view;
			button.setIndex(tabIndex++);
		}
		else if(view instanceof MXTabButton){
			MXTabButton button = (MXTabButton) view;
			button.setIndex(tabIndex++);
		}
	}
	
	/**
	 * Selects the index-th "fw_tabbutton" child and pops up the rest. Positions come from
	 * findChildListByMXTag order, not from the buttons' stored indices.
	 */
	public void checked(int index){
		List<MXView> views = findChildListByMXTag("fw_tabbutton");
		for(int i = 0;i < views.size();i ++){
			MXFWTabButton button = (MXFWTabButton) views.get(i);
			if(i == index){
				button.checked();
			}else{
				button.popup();
			}
		}
	}

	/**
	 * Same highlighting as checked, then tells the hosting MXTabActivity; the context must be that
	 * activity.
	 */
	public void onTabChanged(int index){
		List<MXView> views = findChildListByMXTag("fw_tabbutton");
		for(int i = 0;i < views.size();i ++){
			MXFWTabButton button = (MXFWTabButton) views.get(i);
			if(i == index){
				button.checked();
			}else{
				button.popup();
			}
		}
		((MXTabActivity) getContext()).onTabChanged(index);
	}
}
