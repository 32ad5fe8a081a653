/*
 * Hosts every app page as an embedded activity inside one group activity, with a shared framework
 * overlay (tab bar and buttons) drawn above a container that shows one page's window at a time.
 * Each tab button found in the cached framework layout becomes a TabEntity, which keeps a stack of
 * embedded page windows; startActivity pushes a page onto the current tab, while back and
 * onTabChanged pop or switch stacks. Views that read user data or declare database tables are
 * registered in onViewInitComplete, so that onUserChanged and onDbChanged can refresh them on the
 * UI thread. Every event is also passed on to the registered TabActivityListeners.
 */
package com.pribebex.bmzzhcyxs9258;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.widget.MXFWTabBar;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.TreeNode;
import com.pribebex.library.attr.FwButtonAttr;
import com.pribebex.library.entity.PageConfigEntity;
import com.pribebex.library.entity.PageEntity;
import com.pribebex.library.widget.MessageDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

public class MXTabActivity extends ActivityGroup{
	private static final String TAG = MXTabActivity.class.getSimpleName();
	
	/**
	 * Overlay built from the framework layout; pages can hide or show it through their hide flag.
	 */
	MXView framework;
	/**
	 * Holds only the top page window of the current tab; it is emptied before each new window is
	 * added.
	 */
	FrameLayout tabContainer;
	boolean animating;
	/**
	 * Time of the last back press that showed the exit prompt, used for the two-second
	 * double-press exit.
	 */
	private long lastBackPressTime;
	
	private List<TabEntity> tabEntities = new ArrayList<MXTabActivity.TabEntity>();
	private int currentTabIndex = 0;
	private int lastTabIndex = 0;
	private MXFWTabBar tabBar;
	public List<TabActivityListener> tabActivityListeners = new ArrayList<TabActivityListener>();
	
	/**
	 * Views whose data_src mentions "$user.", refreshed by onUserChanged.
	 */
	List<MXView> userDataViews = new ArrayList<MXView>();
	/**
	 * Table name to the views that declared it in use_tables, refreshed by onDbChanged.
	 */
	Map<String, List<MXView>> viewsByTable = new HashMap<String, List<MXView>>();
	
	final TabEntity getCurrentTabEntity(){
		return tabEntities.get(currentTabIndex);
	}
	
	/**
	 * Depth-first walk that stops at each "fw_tabbutton" or "fw_button" node without searching its
	 * children. The stack pops the last child first, so buttons are collected in reverse order,
	 * and the loop at the end reverses them again. Example: children A{a1,a2}, B{b1} give buttons
	 * [b1,a2,a1] and tabs a1, a2, b1, which is layout order.
	 */
	private void initTabEntities(TreeNode layout){
		Stack<TreeNode> stack = new Stack<TreeNode>();
		List<TreeNode> buttons = new ArrayList<TreeNode>();
		
		for(int i=0;i<layout.getChildren().size();i++){
			stack.push(layout.getChildren().get(i));
		}
		
		while(!stack.empty()){
			TreeNode node = stack.pop();
			if(node.getAttr().getTag().equals("fw_tabbutton") || node.getAttr().getTag().equals("fw_button")){
				buttons.add(node);
			}else{
				List childs = node.getChildren();
				if(null != childs){
					for(int i=0;i<childs.size();i++){
						stack.push(node.getChildren().get(i));
					}
				}
			}
		}
		
		for(int i=buttons.size();i>0;i--){
			FwButtonAttr attr = (FwButtonAttr)buttons.get(i-1).getAttr();
			TabEntity tabEntity = new TabEntity(this);
			tabEntity.defaultPage = attr.getDefault_page();
			tabEntity.backToDefault = attr.isBack_to_default(); 
			tabEntities.add(tabEntity);
		}
	}
	
	@Deprecated
	public MXView _findViewByMXId(String id){
		return this.framework._findViewByMXId(id);
	}
	
	public void addTabActivityListener(TabActivityListener l){
		this.tabActivityListeners.add(l);
	}
	
	public void back(){
		back(null, false);
	}
	
	/**
	 * With more than one page on the current tab, the top page is destroyed and the one below is
	 * shown and receives input through invalidateInput. On the bottom page, a first press shows
	 * the exit prompt, and a second press within 2000 ms finishes the activity. Example: presses
	 * at t and t+1500 exit, but a second press at t+2500 only prompts again.
	 */
	public void back(JSONObject input, boolean anim){
		if(getCurrentTabEntity().getActivityViewSize() > 1){
			getCurrentTabEntity().popActivityView(anim);
			getCurrentTabEntity().showTopActivityView();
			if(null != input){
				getCurrentTabEntity().getTopActivity().invalidateInput(input);
			}
		}else{
			if(System.currentTimeMillis() - lastBackPressTime > 2000){
				MessageDialog.with(this).setMessage(getString(R.string.press_again_to_exit)).show();
				lastBackPressTime = System.currentTimeMillis();
			}else{
				super.onBackPressed();
			}
		}
	}
	
	public void back(boolean anim){
		back(null, anim);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN is consumed, so one back press runs back() once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			back();
			return true;
		}
		// Delete on a focused, non-empty EditText removes the last character of its text and puts
		// the cursor at the new end, whatever the cursor position was.
		if(event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
			View focused = getCurrentFocus();
			if(null != focused && focused instanceof EditText){
				EditText edt = (EditText)focused;
				Editable editable = edt.getText();
				if(null != editable){
					String content = editable.toString();
					if(!TextUtils.isEmpty(content)){
						edt.setText(content.substring(0, content.length()-1));
						edt.setSelection(content.length() - 1);
						return true;
					}
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	public MXView findChildByMXId(String id){
		return framework.findChildByMXId(id);
	}

	public MXView getFramework(){
		return this.framework;
	}
	
	/**
	 * Does nothing when no framework page was cached, because tabBar is then null. currentTabIndex
	 * is set to 0 first, so onTabChanged(0) takes its same-tab branch and resets tab 0 to its
	 * bottom page.
	 */
	public void goHome(){
		if(null != tabBar){
			currentTabIndex = 0;
			tabBar.checked(0);
			onTabChanged(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go first to the top page of the current tab and then to every listener; super is
		// not called.
		getCurrentTabEntity().getTopActivity().onActivityResult(requestCode, resultCode, data);
		for(TabActivityListener l : tabActivityListeners){
			l.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengUpdateAgent.update(this);
		framework = new MXView(this, null);
		framework.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));
		
		// The framework page must already be in Global.tempCache under this key. Without it there
		// is a single tab whose default page is the fixed name below, and no tab bar.
		PageEntity frameworkPage = (PageEntity)Global.tempCache.get("公共-框架");
		
		if(null != frameworkPage){
			TreeNode tree = frameworkPage.getLayout();
			initTabEntities(tree);
			for(TreeNode node : tree.getChildren()){
				this.framework.addView(node);
			}
			// The first "fw_tabbar" view becomes the bar that goHome checks.
			tabBar = (MXFWTabBar)this.framework.findChildListByMXTag("fw_tabbar").get(0);
		}else{
			TabEntity entity = new TabEntity(this);
			entity.defaultPage = "首页";
			tabEntities.add(entity);
		}
		tabContainer = new FrameLayout(this);
		tabContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));
		AbsoluteLayout root = new AbsoluteLayout(this);
		root.addView(tabContainer);
		// Added after tabContainer so the framework overlay draws above the page windows.
		root.addView(this.framework);
		setContentView(root);
		
		String onclick = "";
		Bundle bundle = getIntent().getExtras();
		if(null != bundle){
			onclick = bundle.getString("onclick");
		}
		
		// An "onclick" extra holds a page request as JSON. The tab's default page is started
		// first, and the requested page is pushed on top of it 400 ms later.
		if(TextUtils.isEmpty(onclick))
			startActivity(getCurrentTabEntity().defaultPage);
		else{
			startActivity(getCurrentTabEntity().defaultPage);
			final JSONObject object = JSON.parseObject(onclick);
			new Handler().postDelayed(new Runnable(){
				public void run(){
					startActivity(object);
				}
			}, 400);
		}
	}
	
	/**
	 * May be called from any thread; the work is posted to the UI thread because it touches views.
	 */
	public void onDbChanged(final String tableName){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				List<MXView> list = viewsByTable.get(tableName);
				if(null != list){
					for(MXView view : list){
						view.invalidateDataSrc();
					}
				}
				
				for(TabActivityListener l : tabActivityListeners){
					l.onDbChanged(tableName);
				}
			}
		});
	}

	@Override
	protected void onDestroy(){
		// Unregistered only on destroy, although registration happens in every onResume.
		User.unregisterMXTabActivity(this);
		MXDBHelper.unregisterMXTabActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		User.registerMXTabActivity(this);
		MXDBHelper.registerMXTabActivity(this);
	}
	
	/**
	 * currentTabIndex is updated before getCurrentTabEntity is called, so every later step acts on
	 * the newly selected tab. Re-selecting the same tab always pops back to its bottom page.
	 * Another tab keeps its stack unless backToDefault is set, and an empty stack starts its
	 * default page.
	 */
	public void onTabChanged(int tabIndex) {
		if(currentTabIndex == tabIndex){
			getCurrentTabEntity().popAllExceptBottom();
			getCurrentTabEntity().showTopActivityView();
		}else{
			currentTabIndex = tabIndex;
			if(getCurrentTabEntity().backToDefault){
				getCurrentTabEntity().popAllExceptBottom();
			}
			if(getCurrentTabEntity().getActivityViewSize() > 0){
				getCurrentTabEntity().showTopActivityView();
			}else{
				startActivity(getCurrentTabEntity().defaultPage);
			}
		}
	}
	
	public void onUserChanged(){
		runOnUiThread(new Runnable(){
			public void run(){
				for(MXView view : userDataViews){
					view.invalidateDataSrc();
				}
				
				for(TabActivityListener l : tabActivityListeners){
					l.onUserChanged();
				}
			}
		});
	}

	/**
	 * Must be called once per view after its attributes are set. use_tables is parsed as a JSON
	 * array of table names; for example, ["a","b"] adds the view to both lists, and a repeated
	 * name adds it twice to that list.
	 */
	public void onViewInitComplete(MXView view){
		String dataSrc = view.getAttr().getData_src();
		if(!TextUtils.isEmpty(dataSrc) && dataSrc.contains("$user.")){
			this.userDataViews.add(view);
		}
		String useTables = view.getAttr().getUse_tables();
		if(!TextUtils.isEmpty(useTables)){
			JSONArray array = JSON.parseArray(useTables);
			for(int i=0;i<array.size();i++){
				String tableName = array.getString(i);
				List<MXView> views = null;
				if(viewsByTable.containsKey(tableName)){
					views = viewsByTable.get(tableName);
				}else{
					views = new ArrayList<MXView>();
					viewsByTable.put(tableName, views);
				}
				views.add(view);
			}
		}
	}

	public void startActivity(JSONObject object) {
		Log.d(TAG, "page=" + object.getString("page"));
		
		// object must have a "page" key whose PageEntity is already cached; "anim" is optional and
		// falls back to right_to_left in pushActivityView.
		PageEntity pageEntity = (PageEntity)Global.tempCache.get(object.getString("page"));
		PageConfigEntity config = pageEntity.getConfig();
		TreeNode left_slidingmenu = pageEntity.getLeft_slidingmenu();
		TreeNode right_slidingmenu = pageEntity.getRight_slidingmenu();
		
		Intent intent = null;
		// Pages with a left or right sliding menu run in SlidingActivity, and all others run in
		// MXActivity.
		if(left_slidingmenu!=null || right_slidingmenu!=null){
			intent = new Intent(this, SlidingActivity.class);
		}else{
			intent = new Intent(this, MXActivity.class);
		}
		intent.putExtra("onclick", object.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A random id makes every push a distinct embedded activity, even for the same page, and
		// is the name later used to destroy it.
		String name = UUID.randomUUID().toString();
		Window window = getLocalActivityManager().startActivity(name, intent);
		View newWindowView = window.getDecorView();
		// Pushing before the container swap lets the old top start its out animation. The page's
		// disable_framework_page setting becomes its hide flag.
		getCurrentTabEntity().pushActivityView(newWindowView, name, object.getString("anim"), config.isDisable_framework_page());
		tabContainer.removeAllViews();
		tabContainer.addView(newWindowView);
	}
	
	public void startActivity(String page){
		JSONObject object = new JSONObject();
		object.put("page", page);
		startActivity(object);
	}
	
	/**
	 * Page stack of one tab. The four stacks are parallel: each push and each pop touches all of
	 * them, so index i of each describes the same page.
	 */
	static class TabEntity {
		final MXTabActivity activity;
		private Stack<View> activityViews;
		private Stack<String> activityNames;
		private Stack<String> activityAnimations;
		private Stack<Boolean> activityHideFlags;

		public String defaultPage;
		public boolean backToDefault;
		

		TabEntity(MXTabActivity activity) {
			this.activity = activity;
			activityViews = new Stack<View>();
			activityNames = new Stack<String>();
			activityAnimations = new Stack<String>();
			activityHideFlags = new Stack<Boolean>();
		}

		public int getActivityViewSize() {
			return activityViews.size();
		}
		
		/**
		 * The top page's view's context is cast to MXActivity. From API 24 the decor view's own
		 * context is no longer the activity, so the page view inside it is asked.
		 */
		public MXActivity getTopActivity(){
			ViewGroup content = (ViewGroup) activityViews.peek().findViewById(android.R.id.content);
			return (MXActivity)content.getChildAt(0).getContext();
		}

		/**
		 * Never removes the bottom page. Out and in animations run only when anim is false. The
		 * leaving page is destroyed and finished through the local activity manager, and the new
		 * top's hide flag then sets the overlay's visibility.
		 */
		public void popActivityView(boolean anim) {
			if (activityViews.size() > 1) {
				String animation = activityAnimations.peek();
				if(!anim){
					if(animation.equals("right_to_left")){
						AnimationSet animSet = AnimationFactory.createActivityRightOutAnimation();
						animSet.setAnimationListener(activity.animationListener);
						activityViews.peek().startAnimation(animSet);
					}else if(animation.equals("bottom_to_top")){
						AnimationSet animSet = AnimationFactory.createActivityBottomOutAnimation();
						animSet.setAnimationListener(activity.animationListener);
						activityViews.peek().startAnimation(animSet);
					}
				}
				activity.getLocalActivityManager().destroyActivity(activityNames.peek(), true);
				activityViews.pop();
				activityNames.pop();
				activityAnimations.pop();
				activityHideFlags.pop();
				
				if(!anim){
					if(animation.equals("right_to_left")){
						AnimationSet animSet = AnimationFactory.createActivityRightInAnimation();
						animSet.setAnimationListener(activity.animationListener);
						activityViews.peek().startAnimation(animSet);
					}else if(animation.equals("bottom_to_top")){
						AnimationSet animSet = AnimationFactory.createActivityFadeInAnimation();
						animSet.setAnimationListener(activity.animationListener);
						activityViews.peek().startAnimation(animSet);
					}
				}
				
				if(activityHideFlags.peek())
					activity.framework.hide();
				else
					activity.framework.show();
			}
		}

		/**
		 * Destroys pages from the top down without animation and leaves the bottom page; the
		 * caller must show the new top.
		 */
		public void popAllExceptBottom(){
			while((activityViews.size() > 1)){
				this.activity.getLocalActivityManager().destroyActivity(activityNames.peek(), true);
				this.activityViews.pop();
				this.activityNames.pop();
				this.activityAnimations.pop();
				this.activityHideFlags.pop();
			}
		}
		
		/**
		 * A null animation is stored as right_to_left. The current top slides left for
		 * right_to_left and fades for any other value. The new window animates in only when it is
		 * not the first page, and only for right_to_left or bottom_to_top.
		 */
		public void pushActivityView(View window, String name, String animation, boolean hideFlag) {
			if(animation == null)
				animation = "right_to_left";
			if(activityViews.size() > 0){
				if(animation.equals("right_to_left")){
					AnimationSet animSet = AnimationFactory.createActivityLeftOutAnimation();
					animSet.setAnimationListener(activity.animationListener);
					activityViews.peek().startAnimation(animSet);
				}else{
					AnimationSet animSet = AnimationFactory.createActivityFadeOutAnimation();
					animSet.setAnimationListener(activity.animationListener);
					activityViews.peek().startAnimation(animSet);
				}
			}
			activityViews.push(window);
			activityNames.push(name);
			activityAnimations.push(animation);
			activityHideFlags.push(hideFlag);
			
			if (activityViews.size() > 1) {
				if(animation.equals("right_to_left")){
					AnimationSet animSet = AnimationFactory.createActivityLeftInAnimation();
					animSet.setAnimationListener(activity.animationListener);
					window.startAnimation(animSet);
				}else if(animation.equals("bottom_to_top")){
					AnimationSet animSet = AnimationFactory.createActivityTopInAnimation();
					animSet.setAnimationListener(activity.animationListener);
					window.startAnimation(animSet);
				}
			}
			
			if(activityHideFlags.peek())
				activity.framework.hide();
			else
				activity.framework.show();
		}
		
		/**
		 * Calls onResume on the top page directly, because putting its window back in the
		 * container does not resume it.
		 */
		public void showTopActivityView(){
			if (activityViews.size() > 0) {
				activity.tabContainer.removeAllViews();
				activity.tabContainer.addView(activityViews.peek());
				getTopActivity().onResume();
				
				if(activityHideFlags.peek())
					activity.framework.hide();
				else
					activity.framework.show();
			}
		}
	}
	
	/**
	 * Shared by every page animation. The top page is looked up when each callback fires, so after
	 * a pop it is the page being revealed.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener(){
		@Override
		public void onAnimationEnd(Animation animation) {
			animating = false;
			MXTabActivity.this.getCurrentTabEntity().getTopActivity().onActivityAnimEnd();
			for(TabActivityListener l : tabActivityListeners){
				l.onActivityAnimEnd();
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {
			animating = true;
			MXTabActivity.this.getCurrentTabEntity().getTopActivity().onActivityAnimStart();
			for(TabActivityListener l : tabActivityListeners){
				l.onActivityAnimStart();
			}
		}
	};
	
	public interface TabActivityListener {
		/**
		 * MXActivity动画开始
		 */
		public void onActivityAnimStart();
		/**
		 * MXActivity动画结束
		 */
		public void onActivityAnimEnd();
		/**
		 * MXActivity调用startActivityForResult后返回
		 */
		public void onActivityResult(final int requestCode,final int resultCode,final Intent data);
		/**
		 * 数据库发生变化
		 */
		public void onDbChanged(String tableName);
		/**
		 * 用户发生变化
		 */
		public void onUserChanged();
	}
	
}
