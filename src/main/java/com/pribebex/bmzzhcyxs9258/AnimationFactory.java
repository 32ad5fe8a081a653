/*
 * Builds and hands out cached slide and fade AnimationSets for screen transitions. Each create
 * method builds its set on the first call from the screen size held in Global, stores it in a
 * static field, and returns that same object on every later call, so all callers share one
 * instance per kind. Global.screenWidth and Global.screenHeight must be set before the first call,
 * because sets that are already built do not pick up a later size change. Every part runs for 300
 * ms with no repeat.
 */
package com.pribebex.bmzzhcyxs9258;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {

  /**
   * Each set is null until its create method first runs.
   */
  private static AnimationSet topInSet;
  private static AnimationSet bottomOutSet;
  private static AnimationSet rightInSet;

  private static AnimationSet rightOutSet;
  private static AnimationSet leftInSet;
  private static AnimationSet leftOutSet;
  // 透明过渡进入
  private static AnimationSet fadeInSet;
  // 透明过渡退出
  private static AnimationSet fadeOutSet;

  /**
   * Moves the view from its place to screenWidth pixels to the left, for example from 0 to -1080
   * on a 1080-pixel-wide screen, so it ends fully off the left edge.
   */
  public static AnimationSet createActivityLeftOutAnimation() {
    if (leftOutSet == null) {
      TranslateAnimation a = new TranslateAnimation(0,
          -Global.screenWidth, 0, 0);
      a.setRepeatCount(0);
      a.setDuration(300);
      leftOutSet = new AnimationSet(true);
      leftOutSet.addAnimation(a);
    }
    return leftOutSet;
  }

  /**
   * Starts the view screenHeight pixels below its place and moves it up to its resting position.
   */
  public static AnimationSet createActivityTopInAnimation() {
    if (topInSet == null) {
      TranslateAnimation a = new TranslateAnimation(0, 0,
                                                          Global.screenHeight,
                                                          0);
      a.setRepeatCount(0);
      a.setDuration(300);
      topInSet = new AnimationSet(true);
      topInSet.addAnimation(a);
    }
    return topInSet;
  }

  public static AnimationSet createActivityBottomOutAnimation() {
    if (bottomOutSet == null) {
      TranslateAnimation a = new TranslateAnimation(0, 0,
        0, Global.screenHeight);
      a.setRepeatCount(0);
      a.setDuration(300);
      bottomOutSet = new AnimationSet(true);
      bottomOutSet.addAnimation(a);
    }
    return bottomOutSet;
  }

  /**
   * Starts one screen width to the left and slides rightward into place.
   */
  public static AnimationSet createActivityRightInAnimation() {
    if (rightInSet == null) {
      TranslateAnimation a = new TranslateAnimation(
          -Global.screenWidth, 0, 0, 0);
      a.setRepeatCount(0);
      a.setDuration(300);
      rightInSet = new AnimationSet(true);
      rightInSet.addAnimation(a);
    }
    return rightInSet;
  }

  /**
   * Starts one screen width to the right and slides leftward into place.
   */
  public static AnimationSet createActivityLeftInAnimation() {
    if (leftInSet == null) {
      TranslateAnimation a = new TranslateAnimation(Global.screenWidth, 0,
                                                          0, 0);
      a.setRepeatCount(0);
      a.setDuration(300);
      leftInSet = new AnimationSet(true);
      leftInSet.addAnimation(a);
    }
    return leftInSet;
  }


  public static AnimationSet createActivityRightOutAnimation() {
    if (rightOutSet == null) {
      TranslateAnimation a = new TranslateAnimation(0,
          Global.screenWidth, 0, 0);
      a.setRepeatCount(0);
      a.setDuration(300);
      rightOutSet = new AnimationSet(true);
      rightOutSet.addAnimation(a);
    }
    return rightOutSet;
  }

  /**
   * Pairs a 0-to-1 alpha change with a 90%-to-100% scale. The pivot is an absolute pixel point at
   * the screen centre, for example 540, 960 on a 1080x1920 screen, and integer division rounds odd
   * sizes down.
   */
  public static AnimationSet createActivityFadeInAnimation() {
    if (fadeInSet == null) {
      AlphaAnimation aa = new AlphaAnimation(0, 1);
      aa.setRepeatCount(0);
      aa.setDuration(300);
      ScaleAnimation sa = new ScaleAnimation(0.9F, 1F, 0.9F, 1F, Global.screenWidth / 2, Global.screenHeight / 2);
      sa.setDuration(300);
      // Passing true to the constructor makes both children share the set's interpolator.
      fadeInSet = new AnimationSet(true);
      fadeInSet.addAnimation(aa);
      fadeInSet.addAnimation(sa);
    }
    return fadeInSet;
  }

  public static AnimationSet createActivityFadeOutAnimation() {
    if (fadeOutSet == null) {
      AlphaAnimation aa = new AlphaAnimation(1, 0);
      aa.setRepeatCount(0);
      aa.setDuration(300);
      ScaleAnimation sa = new ScaleAnimation(1F, 0.9F, 1F, 0.9F, Global.screenWidth / 2, Global.screenHeight / 2);
      sa.setDuration(300);
      fadeOutSet = new AnimationSet(true);
      fadeOutSet.addAnimation(aa);
      fadeOutSet.addAnimation(sa);
    }
    return fadeOutSet;
  }
}
