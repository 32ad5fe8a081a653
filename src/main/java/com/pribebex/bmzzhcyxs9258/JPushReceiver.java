/*
 * Receives JPush broadcasts, logs each action with a dump of its extras, and acts on two of them.
 * A received notification is stored as a row in the mx_push table. An opened notification starts
 * SplashActivity unless the app already has the top activity. The registration, unregistration,
 * custom message and rich push callback actions are only logged.
 */
package com.pribebex.bmzzhcyxs9258;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.pribebex.bmzzhcyxs9258.db.MXDBHelper;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;

/**
 * JPush
 */
public class JPushReceiver extends BroadcastReceiver {
  private static final String TAG = JPushReceiver.class.getSimpleName();

  // 拼接所有的 intent extra 数据
  private static String dumpBundle(Bundle bundle) {
    StringBuilder sb = new StringBuilder();
    for (String key : bundle.keySet()) {
      if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
        sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
      } else {
        sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
      }
    }
    return sb.toString();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // An intent without extras is read as an empty bundle.
    Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
    Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + dumpBundle(bundle));

    if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
      String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
      Log.d(TAG, "接收Registration Id : " + regId);
    } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
      String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
      Log.d(TAG, "接收UnRegistration Id : " + regId);
    } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
      Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
    } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
      Log.d(TAG, "接收到推送下来的通知");
      int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
      Log.d(TAG, "接收到推送下来的通知的ID: " + notificationId);
      String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
      String content = bundle.getString(JPushInterface.EXTRA_ALERT);
      String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

      // Title, alert text and extra may be null when the notification omits them, and they are
      // stored as given.
      ContentValues cv = new ContentValues();
      cv.put("title", title);
      cv.put("content", content);
      cv.put("extra", extra);
      // The timestamp is in whole seconds, so integer division turns 12,345 ms into 12.
      cv.put("date", System.currentTimeMillis()/1000L);
      MXDBHelper.insert("mx_push", cv);
    } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
      Log.d(TAG, "用户点击打开了通知");

      // Nothing is launched when the app is already in front. The background and not-running cases
      // both start SplashActivity and differ only in their log line.
      if (MXUtils.isTopActivity(context)) {
        Log.e(TAG + "----------", "前台");
     } else {
       if ( MXUtils.isMXAPPRunning(context) ){
         Log.e(TAG + "----------", "后台");
         Intent it = new Intent(context,SplashActivity.class);
         // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context
         // such as a receiver's.
         it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(it);
       }else{
         Log.e(TAG + "----------", "关闭");
         Intent it = new Intent(context,SplashActivity.class);
         it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(it);
       }
     }

    } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
      Log.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
    } else {
      Log.d(TAG, "Unhandled intent - " + intent.getAction());
    }
  }

}
