/*
 * Adds left and right sliding menus to the current page from the PageEntity cached under the page
 * name in Global.tempCache. initSlidingMenus reads both menu trees and calls setSlidingMenu for
 * each one that is present. setSlidingMenu builds the tree into an MXView and attaches a
 * SlidingMenu to the activity.
 */
package com.pribebex.bmzzhcyxs9258;

import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.TreeNode;
import com.pribebex.library.entity.PageEntity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends MXActivity {

	private SlidingMenu leftMenu;
	private SlidingMenu rightMenu;

	@Override
	void initSlidingMenus() {
		super.initSlidingMenus();
		String page = getPage();
		// The page entity must already be in the cache when this runs.
		PageEntity pageEntity = (PageEntity) Global.tempCache.get(page);

		// 创建左菜单
		TreeNode leftNode = pageEntity.getLeft_slidingmenu();
		// 创建右菜单
		TreeNode rightNode = pageEntity.getRight_slidingmenu();
		
		if (leftNode != null)
			setSlidingMenu(leftNode, SlidingMenu.LEFT);

		if (rightNode != null)
			setSlidingMenu(rightNode, SlidingMenu.RIGHT);
	}

	public SlidingMenu getLeftMenu() {
		return leftMenu;
	}

	/**
	 * 设置滑动菜单
	 */
	public void setSlidingMenu(TreeNode rootNode, int mode) {
		MXView rootView = new MXView(this, getRootView());
		rootView.setTreeNode(rootNode);
		for (TreeNode childNode : rootNode.getChildren()) {
			rootView.addView(childNode);
		}
		final SlidingMenu menu;
		if (mode == SlidingMenu.LEFT) {
			menu = new SlidingMenu(this);
		} else {
			menu = new SlidingMenu(this);
		}
		menu.setMode(mode);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// The offset leaves exactly the menu root's width exposed, e.g. a 1080 px screen and an
		// 800 px menu give an offset of 280.
		menu.setBehindOffset(Global.screenWidth - rootNode.getAttr().getWidth());
		menu.setFadeDegree(1.0f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		menu.setMenu(rootView);

		// Each side keeps its own menu, and only the left one is exposed through getLeftMenu.
		if (mode == SlidingMenu.LEFT) {
			leftMenu = menu;
		} else {
			rightMenu = menu;
		}
	}
}
