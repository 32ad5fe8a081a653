/*
 * Holds process-wide static state: a registry from "module-Name" keys to controller classes,
 * screen metrics, tag lists, caches and a string store. getString and put route a few fixed keys
 * to private fields and everything else to valueCache. getString also reads some prefixed keys
 * from preferences or from deviceId. animationListener sets a view's visibility around property
 * animations, so a view that has faded out ends up GONE. clear resets only cacheVersion and the
 * two caches.
 */
package com.pribebex.bmzzhcyxs9258;

import android.view.View;

import com.pribebex.bmzzhcyxs9258.auto4s.controller.FuelRecorderController;
import com.pribebex.bmzzhcyxs9258.auto4s.controller.InsuranceCalculatorController;
import com.pribebex.bmzzhcyxs9258.auto4s.controller.LoanCalculatorController;
import com.pribebex.bmzzhcyxs9258.controller.CartController;
import com.pribebex.bmzzhcyxs9258.controller.OrderController;
import com.pribebex.bmzzhcyxs9258.controller.TmpCartController;
import com.pribebex.bmzzhcyxs9258.controller.UpdateUserController;
import com.pribebex.bmzzhcyxs9258.misc.controller.DuofuActiveController;
import com.pribebex.bmzzhcyxs9258.utils.PreferenceUtils;
import com.pribebex.bmzzhcyxs9258.widget.MXView;
import com.pribebex.library.attr.BaseAttr;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Global {
  /**
   * Raw map from keys such as "common-CartController" to the controller's Class object, filled in
   * the static block below.
   */
  public static final Map controllerRegistry;

  static {
    controllerRegistry = new HashMap();
    controllerRegistry.put("auto4s-InsuranceCalculatorController", InsuranceCalculatorController.class);
    controllerRegistry.put("auto4s-LoanCalculatorController", LoanCalculatorController.class);
    controllerRegistry.put("auto4s-FuelRecorderController", FuelRecorderController.class);
    controllerRegistry.put("common-CartController", CartController.class);
    controllerRegistry.put("common-OrderController", OrderController.class);
    controllerRegistry.put("common-TmpCartController", TmpCartController.class);
    controllerRegistry.put("common-UpdateUserController", UpdateUserController.class);
    controllerRegistry.put("misc-DuofuActiveController", DuofuActiveController.class);
  }

  private static String weiboSinaToken;
  private static String weiboTencentToken;

  private static String weiboTencentAppKey;
  private static String weiboTencentOpenId;
  private static String weiboSinaMyId;
  private static String weiboTencentMyId;

  public static String deviceId; // 设备 ID

  public static String appVersion = "1.0.0";

  public static int cacheVersion;

  public static int screenWidth;
  public static int screenHeight;

  public static int statusBarHeight;
  public static int navigationBarHeight;

  public static Set pendingSet = new HashSet();

  /**
   * Backs getString and put for every key that is not routed elsewhere, and is emptied by clear.
   */
  private static Map valueCache = new HashMap();
  public static Map tempCache = new HashMap();

  public static final String basePackageName = BaseAttr.class.getPackage().getName();

  /**
   * Arrays.asList gives fixed-size lists, so calling add or remove on these throws
   * UnsupportedOperationException.
   */
  public static final List blockTags = Arrays.asList("div", "header", "content", "footer", "subitem",
      "slidingmenu");

  public static final List listTags = Arrays.asList("list", "dynalist", "slider", "album", "waterfall");

  public static final Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {

    @Override
    public void onAnimationStart(Animator animation) {
      // A GONE view is made visible at the start so the animation can be seen. The casts require
      // an ObjectAnimator whose target is an MXView.
      MXView view = (MXView) ((ObjectAnimator) animation).getTarget();
      if(view.getVisibility() == View.GONE) view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      ObjectAnimator animator = ((ObjectAnimator)animation);
      MXView view = (MXView) animator.getTarget();
      // getAnimatedValue returns null for a property this animator does not drive, so the chain
      // tests alpha, then scaleX, then scaleY. Every branch decides by the view's current alpha,
      // not its scale: a fade ending at 0 leaves the view GONE and one ending at 0.5 leaves it
      // VISIBLE. When none of the three properties is animated, visibility is left as it is.
      Float alpha = (Float) animator.getAnimatedValue("alpha");
      if( alpha != null ){
        if (Float.compare(view.getAlpha(), 0.001f) <= 0){
          view.setVisibility(View.GONE);
        }else{
          view.setVisibility(View.VISIBLE);
        }
      }else{
        Float scalex = (Float) animator.getAnimatedValue("scaleX");
        if( scalex != null ){
          if (Float.compare(view.getAlpha(), 0.001f) <= 0){
            view.setVisibility(View.GONE);
          }else{
            view.setVisibility(View.VISIBLE);
          }
        }else{
          Float scaley = (Float) animator.getAnimatedValue("scaleY");
          if( scaley != null ){
            if (Float.compare(view.getAlpha(), 0.001f) <= 0){
              view.setVisibility(View.GONE);
            }else{
              view.setVisibility(View.VISIBLE);
            }
          }
        }
      }

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
  };

  /**
   * The Weibo fields, deviceId and screen metrics survive this reset.
   */
  public static void clear() {
    cacheVersion = 0;
    valueCache.clear();
    tempCache.clear();
  }

  /**
   * Throws NumberFormatException when the value is not an integer, including the empty string
   * returned for a missing plain key. A missing dept key yields "-1" and so returns -1.
   */
  public static int getInt(final String key) {
    return Integer.parseInt(getString(key));
  }

  public static String getString(final String key) {
    String s;
    // Exact Weibo keys are matched before the prefix checks. A plain key missing from valueCache
    // yields an empty string rather than null, but the device_id branch returns null while
    // deviceId is unset.
    if ("weibo_sina_token".equals(key)) s = weiboSinaToken;
    else if ("weibo_tencent_token".equals(key)) s = weiboTencentToken;
    else if ("weibo_tencent_appkey".equals(key)) s = weiboTencentAppKey;
    else if ("weibo_tencent_openid".equals(key)) s = weiboTencentOpenId;
    else if ("weibo_sina_myid".equals(key)) s = weiboSinaMyId;
    else if ("weibo_tencent_myid".equals(key)) s = weiboTencentMyId;
    else if (key.startsWith("dept")) s = PreferenceUtils.getString(key, "-1");
    else if (key.startsWith("device_id")) s = deviceId;
    else if (key.startsWith("activated")) s = PreferenceUtils.getString(key, "");
    else {
      s = (String) valueCache.get(key);
      if (s == null) s = "";
    }
    return s;
  }

  /**
   * Only the six Weibo keys go to fields. Every other key, including those with dept, device_id or
   * activated prefixes, lands in valueCache, and getString does not look there for those prefixes.
   */
  public static void put(final String key, final String value) {
    if ("weibo_sina_token".equals(key)) weiboSinaToken = value;
    else if ("weibo_tencent_token".equals(key)) weiboTencentToken = value;
    else if ("weibo_tencent_appkey".equals(key)) weiboTencentAppKey = value;
    else if ("weibo_tencent_openid".equals(key)) weiboTencentOpenId = value;
    else if ("weibo_sina_myid".equals(key)) weiboSinaMyId = value;
    else if ("weibo_tencent_myid".equals(key)) weiboTencentMyId = value;
    else valueCache.put(key, value);
  }
}
