/*
 * Turns a PushMessage into a posted Android notification. Helpers pick icons, flags and default
 * effects, resolve layout and drawable ids from the app's generated resource class by reflection,
 * and fetch attached files before display. postNotification moves work off the thread recorded as
 * PushService.mainThreadId; dispatchNotification then prepares resources, downloads sound or
 * picture files, and either broadcasts the message or calls showNotification. showNotification has
 * a styled path for rich messages, which also broadcasts the shown content and trims older
 * notifications through a shared id queue, and a plain path built on buildNotification. Ids come
 * from generateNotificationId, so the cancel methods can recompute an id from the same key and
 * index.
 */
package cn.jpush.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.PushApplication;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.data.RichPushMessage;
import cn.jpush.android.util.AppUtil;
import cn.jpush.android.util.FileUtil;
import cn.jpush.android.util.HttpUtil;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.PathUtil;
import cn.jpush.android.util.PrefUtil;
import cn.jpush.android.util.StringUtil;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.PushStatistics;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.Queue;
import java.util.UUID;
import java.util.zip.Adler32;

public final class NotificationUtil {
    /**
     * Filled once during class initialization by loadResourceLookup with 38 entries. Methods read
     * their keys, actions and suffixes from it by fixed index, so each index must keep matching
     * the table's order.
     */
    private static final String[] lookupStrings = loadResourceLookup();
    /**
     * Ids posted by the styled path of showNotification, oldest first. It holds boxed Integer
     * values despite the raw type. Being a concurrent queue, calls from different threads can
     * offer, poll and check it without outside locking.
     */
    private static Queue notificationIdQueue = new ConcurrentLinkedQueue();

    /**
     * Maps a message icon type to a drawable id. Types 0, 2 and 3 pick platform drawables, 1 and
     * any unknown value keep ic_menu_share, and -1 looks an icon up in the app's own resources.
     * Example: iconType 7 falls to default and returns ic_menu_share.
     */
    private static int getIcon(int iconType) {
        int iconId = android.R.drawable.ic_menu_share;
        switch (iconType) {
            case 0:
                iconId = android.R.drawable.sym_action_email;
                break;
            case 1:
            default:
                break;
            case 2:
                iconId = android.R.drawable.star_big_on;
                break;
            case 3:
                iconId = android.R.drawable.ic_menu_gallery;
                break;
            case -1:
                // loadResourceIds returns an empty map when the nested class or field is not
                // found. The cast then unboxes null and throws, which lands in the catch with
                // iconId 0.
                String rName = lookupStrings[19];
                HashMap map = loadResourceIds(rName, new String[]{lookupStrings[18]});
                try {
                    iconId = (Integer) map.get(lookupStrings[18]);
                } catch (Exception e) {
                    iconId = 0;
                    Logger.logFailure();
                }
                // A missing field and a stored value of zero or below both end up using
                // star_big_on, so type -1 never returns a non-positive id.
                if (iconId <= 0) {
                    iconId = android.R.drawable.star_big_on;
                    break;
                }
                break;
        }
        return iconId;
    }

    /**
     * Derives a notification id from a key and a slot index: the Adler-32 checksum of the key's
     * bytes in the platform charset, made non-negative, plus 13889152 times the index. Example:
     * key "a" has checksum 6422626, so index 0 gives 6422626 and index 1 gives 6422626 + 13889152
     * = 20311778. The same key and index always give the same id, which lets the cancel methods
     * find a posted notification again.
     */
    public static int generateNotificationId(String s, int index) {
        // Null and empty keys both yield 0, and putNotificationExtras treats id 0 as having no id.
        if (TextUtils.isEmpty(s)) {
            Logger.logDebug();
            return 0;
        }
        Adler32 adler32 = new Adler32();
        adler32.update(s.getBytes());
        // Adler32.getValue returns an unsigned 32-bit value in a long. The int cast wraps values
        // of 2^31 and above to negatives, and Math.abs folds them back.
        int value = (int) adler32.getValue();
        if (value < 0) {
            value = Math.abs(value);
        }
        // Adding the index multiple can overflow int for large checksums or indexes, hence the
        // second sign fold.
        value += 13889152 * index;
        if (value < 0) {
            value = Math.abs(value);
        }
        return value;
    }

    /**
     * Builds a classic Notification. The icon comes from the app's own icon when useAppIcon is
     * set, otherwise from getIcon; flags come from getFlags, default effects from soundMode, and
     * the click target from a PendingIntent keyed by id. With replaceCustomPendingIntent the
     * intent is wrapped for a broadcast, else for an activity launch. Returns null when a big
     * picture path is set but the bitmap or either layout resource cannot be resolved, so callers
     * must check.
     */
    public static Notification buildNotification(Context context, int id, Intent intent, PushMessage pushMessage, boolean useAppIcon, boolean replaceCustomPendingIntent) {
        int icon;
        if (useAppIcon) {
            Logger.logDebug();
            // -1 marks "no icon yet". It stays negative if the package lookup fails, which sends
            // the code to getIcon below.
            icon = -1;
            try {
                icon = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_GIDS).applicationInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.logError();
            }
        } else {
            icon = -1;
        }
        if (icon < 0) {
            icon = getIcon(pushMessage.iconType);
        }
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.icon = icon;
        notification.tickerText = pushMessage.alert;
        notification.flags = getFlags(pushMessage.flagType);
        // soundMode 0 enables all defaults, 1 sound, 2 vibration, and 3 or any other value lights
        // only.
        switch (pushMessage.soundMode) {
            case 0:
                notification.defaults = Notification.DEFAULT_ALL;
                break;
            case 1:
                notification.defaults = Notification.DEFAULT_SOUND;
                break;
            case 2:
                notification.defaults = Notification.DEFAULT_VIBRATE;
                break;
            case 3:
                notification.defaults = Notification.DEFAULT_LIGHTS;
                break;
            default:
                notification.defaults = Notification.DEFAULT_LIGHTS;
                break;
        }
        // useDefaults replaces the soundMode choice with sound plus vibration. Silent mode then
        // clears all defaults, so a silent device gets no sound or vibration even with
        // useDefaults.
        if (pushMessage.useDefaults) {
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            if (AppUtil.isSilentMode(context)) {
                notification.defaults = 0;
            }
        }
        PendingIntent pendingIntent;
        if (replaceCustomPendingIntent) {
            // The id doubles as the request code. Under FLAG_UPDATE_CURRENT, a later PendingIntent
            // with the same id and an equal intent replaces the extras of the earlier one.
            pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // A non-empty bigPicturePath switches to a custom RemoteViews showing the decoded file.
        // setLatestEventInfo is then skipped, so the notification gets no title or text from the
        // message.
        if (!StringUtil.isEmpty(pushMessage.bigPicturePath)) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(pushMessage.bigPicturePath);
                if (bitmap == null) {
                    Logger.logWarn();
                    notification = null;
                } else {
                    // Two lookups from the app resources give the image view id and the layout id.
                    // Both must resolve to positive ints, or the notification is dropped.
                    HashMap rMap = loadResourceIds(lookupStrings[16], new String[]{lookupStrings[14]});
                    HashMap rMap2 = loadResourceIds(lookupStrings[17], new String[]{lookupStrings[15]});
                    Integer imageResId = (Integer) rMap.get(lookupStrings[14]);
                    Integer viewResId = (Integer) rMap2.get(lookupStrings[15]);
                    if (imageResId == null || viewResId == null ||
                            imageResId.intValue() <= 0 || viewResId.intValue() <= 0) {
                        Logger.logWarn();
                        notification = null;
                    } else {
                        RemoteViews customView = new RemoteViews(context.getPackageName(), viewResId.intValue());
                        customView.setImageViewBitmap(imageResId, bitmap);
                        notification.contentView = customView;
                        notification.contentIntent = pendingIntent;
                    }
                }
            } catch (Exception e) {
                Logger.logException();
                notification = null;
            }
        } else {
            notification.setLatestEventInfo(context, pushMessage.title, pushMessage.alert, pendingIntent);
        }
        return notification;
    }

    /**
     * Reads static int fields named in ids from the first nested class of the app's generated
     * resource class whose name contains detailClsName, and returns name to value. Empty or null
     * input throws NullPointerException. A missing class yields an empty map, and a reflection
     * failure is logged and returns whatever entries were added before it. Example: with ids {x,
     * y}, if x exists and y does not, the map holds only x.
     */
    public static HashMap loadResourceIds(String detailClsName, String[] ids) {
        if (StringUtil.isEmpty(detailClsName) || ids == null || ids.length == 0) {
            throw new NullPointerException(lookupStrings[36]);
        }
        HashMap map = new HashMap();
        Class spec;
        try {
            // The class name is the running app's package name joined with a suffix from the
            // table, so it resolves against PushApplication.instance and not the caller's Context.
            String rCls = PushApplication.instance.getPackageName() + lookupStrings[35];
            spec = Class.forName(rCls);
            Class[] decls = spec.getDeclaredClasses();
            Field field;
            int all = decls.length;
            int i = 0;
            Class nameSpec = null;
            while (i < all) {
                nameSpec = decls[i];
                // Matching uses contains on the full binary name, so the first nested class that
                // includes the text wins, in the order getDeclaredClasses returns them.
                if (nameSpec.getName().contains(detailClsName)) {
                    break;
                }
                nameSpec = null;
                i++;
            }
            if (nameSpec != null) {
                int idCount = ids.length;
                int k = 0;
                while (k < idCount) {
                    String id = ids[k];
                    field = nameSpec.getDeclaredField(id);
                    // For a static field the object argument of getInt is ignored, so passing the
                    // id string has no effect on the value read.
                    int value = field.getInt(id);
                    map.put(id, value);
                    k++;
                }
            }
        } catch (Exception e) {
            Logger.logException();
        }
        return map;
    }

    /**
     * Cancels a single notification by its exact id. A null context falls back to the application
     * instance.
     */
    public static void cancelNotification(Context context, int id) {
        StringBuilder sb = new StringBuilder(lookupStrings[13]);
        sb.append(id);
        Logger.logDebug();
        if (context == null) {
            context = PushApplication.instance;
        }
        ((NotificationManager) context.getSystemService(lookupStrings[11])).cancel(id);
    }

    /**
     * dispatchNotification makes blocking HTTP downloads. A call from the thread stored as
     * PushService.mainThreadId is therefore handed to a NotificationTask on a new thread; from any
     * other thread the work runs inline and returns when done.
     */
    public static void postNotification(Context context, PushMessage pushMessage) {
        long mainUIThreadId = PushService.mainThreadId;
        long runningThreadId = Thread.currentThread().getId();

        if (runningThreadId == mainUIThreadId) {
            Logger.logInfo();
            Thread thread = new Thread(new NotificationTask(context, pushMessage));
            thread.start();
            return;
        }
        dispatchNotification(context, pushMessage);
    }

    /**
     * Posts a notification whose id is generateNotificationId(msgId, 0). When both useDefaults and
     * useStyleBuilder are set, only a RichPushMessage is shown, through a NotificationStyle; any
     * other type returns without showing anything. Otherwise buildNotification is used, and a
     * remote icon URL hands the posting to an async download.
     */
    public static void showNotification(Context context, PushMessage pushMessage, boolean useAppIcon, boolean replaceCustomPendingIntent) {
        Logger.logSuccess();
        int id = generateNotificationId(pushMessage.msgId, 0);
        if (pushMessage.useDefaults && pushMessage.useStyleBuilder) {
            NotificationManager nm = (NotificationManager) context.getSystemService(lookupStrings[11]);
            Notification notification;
            Intent intent;

            if (pushMessage instanceof RichPushMessage) {
                String alert = pushMessage.alert;
                String title = pushMessage.title;
                String extra = pushMessage.extra;
                String targetPackage = pushMessage.targetPackage;
                if (StringUtil.isEmpty(targetPackage)) {
                    targetPackage = context.getPackageName();
                }
                HashMap map = new HashMap();
                map.put(lookupStrings[32], alert);
                if (!TextUtils.isEmpty(title)) {
                    map.put(lookupStrings[25], title);
                }
                if (!StringUtil.isEmpty(extra)) {
                    map.put(lookupStrings[30], extra);
                }
                // An empty alert shows nothing and only broadcasts the collected fields. It passes
                // id 0, so no id extra is added, and an empty style key.
                if (StringUtil.isEmpty(alert)) {
                    sendNotificationBroadcast(context, map, 0, "", targetPackage, pushMessage);
                    return;
                }
                NotificationStyle notificationStyle = StyleFactory.create(pushMessage.styleId);
                String styleKey = notificationStyle.getStyleKey();
                notification = notificationStyle.build(alert, map);
                // A style that fails to build drops the message with no broadcast or statistics
                // event.
                if (notification == null || StringUtil.isEmpty(alert)) {
                    Logger.logWarn(lookupStrings[3], lookupStrings[29]);
                    return;
                }
                PendingIntent contentIntent = null;

                // Outside broadcast mode, a click goes back through a broadcast: to PushReceiver
                // when it is registered, otherwise to an implicit action limited by the target
                // package category.
                if (!pushMessage.isBroadcastMode()) {
                    Class presenterCls = PushReceiver.class;

                    if (AppUtil.isComponentRegistered(context, presenterCls.getCanonicalName())) {
                        // The random UUID gives each click intent a distinct action. Intent
                        // matching then never treats two of them as equal, so a newer notification
                        // cannot overwrite the extras of an older one's PendingIntent.
                        intent = new Intent(lookupStrings[27] + UUID.randomUUID().toString());
                        intent.setClass(context, presenterCls);
                    } else {
                        Logger.logInfo();
                        intent = new Intent(lookupStrings[24]);
                        intent.addCategory(targetPackage);
                    }
                    putNotificationExtras(intent, map, id);
                    intent.putExtra(lookupStrings[32], alert);
                    intent.putExtra(lookupStrings[28], targetPackage);
                    if (!StringUtil.isEmpty(styleKey)) {
                        intent.putExtra(lookupStrings[6], styleKey);
                    }
                    contentIntent = PendingIntent.getBroadcast(context, id, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    intent = AppUtil.buildMessageIntent(context, pushMessage, false);
                    contentIntent = PendingIntent.getActivity(context, id, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                notification.contentIntent = contentIntent;
                // Custom styles keep the flags and defaults they built. For the others the message
                // flag type applies, and sound plus vibration is filled in when the style left
                // defaults at 0.
                if (!StyleFactory.isCustomStyle(pushMessage.styleId)) {
                    notification.flags = getFlags(pushMessage.flagType);
                    if (notification.defaults == 0) {
                        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                    }
                }
                // Silent mode clears defaults last, overriding both the style's values and the
                // fallback.
                if (AppUtil.isSilentMode(context)) {
                    notification.defaults = 0;
                }
                nm.notify(id, notification);
                // The id is queued once, so reposting the same message id keeps its original queue
                // position.
                if (!notificationIdQueue.contains(id)) {
                    notificationIdQueue.offer(id);
                }
                // The preference caps how many queued notifications stay visible, and the default
                // Integer.MAX_VALUE means no trimming. Only one id is removed per post: with a cap
                // of 3 and ids a, b, c queued, posting d polls and cancels a and leaves b, c, d.
                int popQueue = PrefUtil.getInt(context, lookupStrings[22], Integer.MAX_VALUE);
                if (notificationIdQueue.size() > popQueue) {
                    try {
                        int popId = (Integer) notificationIdQueue.poll();
                        if (popId != 0) {
                            nm.cancel(popId);
                        }
                    } catch (Exception e2) {
                        Logger.logFailure();
                    }
                }
                // Event 1018 is reported only after notify returns. The same fields, id and style
                // key are then broadcast to the target package.
                PushStatistics.reportEvent(pushMessage.msgId, 1018, context);
                sendNotificationBroadcast(context, map, id, styleKey, targetPackage, pushMessage);
                return;
            }
            return;
        } else {
            NotificationManager nm = (NotificationManager) context.getSystemService(lookupStrings[11]);
            Notification notification;
            // Messages with actions get a broadcast intent carrying the whole message, and passing
            // true makes buildNotification wrap it with getBroadcast. Without actions, the intent
            // from AppUtil.buildMessageIntent opens an activity.
            if (pushMessage.actions != null && pushMessage.actions.size() > 0) {
                Intent actionIntent = new Intent();
                actionIntent.putExtra(lookupStrings[0], pushMessage);
                actionIntent.setAction(lookupStrings[23]);
                actionIntent.addCategory(lookupStrings[31]);
                notification = buildNotification(context, id, actionIntent, pushMessage, useAppIcon, true);
            } else {
                notification = buildNotification(context, id,
                        AppUtil.buildMessageIntent(context, pushMessage, replaceCustomPendingIntent),
                        pushMessage, useAppIcon, false);
            }

            if (pushMessage instanceof RichPushMessage) {
                ((RichPushMessage) pushMessage).extraText.length();
            }
            // buildNotification returns null when a big picture cannot be shown, and nothing is
            // posted then.
            if (notification == null) {
                Logger.logWarn();
                return;
            }
            // Posting happens at once only when the app icon is used or no icon URL is set.
            // Otherwise the built notification and manager go to a MainThreadNotifier on the main
            // looper, an async download into the files directory starts, and this method returns
            // before anything is posted.
            if (useAppIcon || TextUtils.isEmpty(pushMessage.iconUrl)) {
                PushStatistics.reportEvent(pushMessage.msgId, 1018, context);
                nm.notify(id, notification);
                return;
            }
            MainThreadNotifier uiHandler = new MainThreadNotifier(context.getMainLooper(), notification, nm);
            String baseDir = context.getFilesDir().getAbsolutePath() + lookupStrings[26];
            HttpUtil.downloadAsync(pushMessage.iconUrl, baseDir, new IconLoadCallback(uiHandler, id, pushMessage));
        }
    }

    /**
     * Cancels both ids derived from key with slot indexes 0 and 1, matching
     * generateNotificationId. Ids posted under other indexes stay.
     */
    public static void cancelNotificationsByKey(Context context, String key) {
        StringBuilder sb = new StringBuilder(lookupStrings[33]);
        sb.append(key);
        Logger.logDebug();
        if (context == null) {
            context = PushApplication.instance;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(lookupStrings[11]);
        int idOnce = generateNotificationId(key, 0);
        int id = generateNotificationId(key, 1);
        manager.cancel(idOnce);
        manager.cancel(id);
    }

    /**
     * Cancels the one notification posted under key and index. The id is rebuilt from the same key
     * bytes and index used when it was posted.
     */
    public static void cancelNotificationByKey(Context context, String key, int index) {
        StringBuilder sb = new StringBuilder(lookupStrings[12]);
        sb.append(key);
        Logger.logDebug();
        if (context == null) {
            context = PushApplication.instance;
        }
        ((NotificationManager) context.getSystemService(lookupStrings[11])).cancel(generateNotificationId(key, index));
    }

    /**
     * Broadcasts the shown message's fields to targetPackage, adding the style key when one is
     * set. In broadcast mode, rich messages also add the deep link and a string built from the
     * file list. The broadcast carries targetPackage as category and requires receivers to hold a
     * permission named from the target package plus a suffix.
     */
    private static void sendNotificationBroadcast(Context context, Map data, int id, String style,
                                                  String targetPackage, PushMessage pushMessage) {
        Logger.logDebug(lookupStrings[3], lookupStrings[2]);
        Intent newIntent = new Intent(lookupStrings[9]);
        putNotificationExtras(newIntent, data, id);
        if (!StringUtil.isEmpty(style)) {
            newIntent.putExtra(lookupStrings[6], style);
        }
        if (pushMessage.isBroadcastMode()) {
            if (pushMessage instanceof RichPushMessage) {
                RichPushMessage richPushMessage = (RichPushMessage) pushMessage;
                // The deep link is rewritten on the message object itself, so later readers of
                // richPushMessage.deepLink see it with the prefix already removed.
                if (richPushMessage.deepLink.startsWith(lookupStrings[7])) {
                    richPushMessage.deepLink = richPushMessage.deepLink.replaceFirst(lookupStrings[7], "");
                }
                newIntent.putExtra(lookupStrings[8], richPushMessage.deepLink);
                if (richPushMessage.fileUris != null && richPushMessage.fileUris.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    // Each file entry is prefixed with the cache directory for this message id.
                    // Entries starting with the table prefix are first replaced by the content of
                    // the file they name.
                    String cacheDir = PathUtil.getCacheDir(context, pushMessage.msgId);
                    Iterator it = richPushMessage.fileUris.iterator();

                    while (it.hasNext()) {
                        String file = (String) it.next();
                        if (file.startsWith(lookupStrings[10])) {
                            file = FileUtil.readFileContent(file);
                        }

                        if (StringUtil.isEmpty(builder.toString())) {
                            builder.append(cacheDir).append(file);
                        } else {
                            builder.append("").append(cacheDir).append(file);
                        }
                    }
                    newIntent.putExtra(lookupStrings[5], builder.toString());
                }
            }
        }
        newIntent.addCategory(targetPackage);
        context.sendBroadcast(newIntent, targetPackage + lookupStrings[4]);
    }

    /**
     * Copies every map entry into the intent as a string extra; a value that is not a String makes
     * the cast throw ClassCastException. The id extra is added only for a non-zero id, so the
     * empty-alert broadcast carries none.
     */
    private static void putNotificationExtras(Intent intent, Map data, int id) {
        Iterator it = data.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = (String) data.get(key);
            intent.putExtra(key, value);
        }
        if (id != 0) {
            intent.putExtra(lookupStrings[34], id);
        }
    }

    /**
     * Fetches bigPictureUrl into the message's download directory and records the path. Returns
     * the message to continue, or null to stop. A message with no URL, or one already marked
     * ready, is returned unchanged without network access, so once ready is set later calls skip
     * the download.
     */
    private static PushMessage downloadBigPicture(Context context, PushMessage pushMessage) {
        if (!StringUtil.isEmpty(pushMessage.bigPictureUrl) && !pushMessage.bigPictureReady) {
            Logger.logInfo();
            byte[] bytes = HttpUtil.download(pushMessage.bigPictureUrl, 5, 5000L, 4);
            // A null download result stops display, since dispatchNotification shows the message
            // only when this returns non-null.
            if (bytes == null) {
                StringBuilder builder = new StringBuilder(lookupStrings[20]);
                builder.append(pushMessage.bigPictureUrl);
                Logger.logWarn();
                return null;
            }
            try {
                int index = pushMessage.bigPictureUrl.lastIndexOf("");
                String fileName = pushMessage.bigPictureUrl.substring(index + 1);
                String downloadDir = PathUtil.getDownloadDir(context, pushMessage.msgId);
                String filePath = downloadDir + fileName;
                // The final path is checked against the download directory, so a file name that
                // resolves outside it is rejected before anything is written.
                if (!isInsideDirectory(downloadDir, filePath)) {
                    Logger.logFailure();
                    return null;
                }
                // bigPicturePath and bigPictureReady are set only after the save succeeds;
                // buildNotification reads the path to decode the bitmap.
                if (FileUtil.saveFile(filePath, bytes, context)) {
                    pushMessage.bigPicturePath = filePath;
                    pushMessage.bigPictureReady = true;
                    StringBuilder builder = new StringBuilder(lookupStrings[21]);
                    builder.append(filePath);
                    Logger.logSuccess();
                } else {
                    Logger.logFailure();
                    return null;
                }
            } catch (Exception e) {
                Logger.logError();
                return null;
            }
        }
        return pushMessage;
    }

    /**
     * Compares canonical forms, which resolve ".." and symbolic links, and requires the target to
     * start with the directory plus a separator. Example: dir /data/dl and file /data/dl2/x give
     * prefix /data/dl/, which /data/dl2/x does not start with, so the result is false, while
     * /data/dl/x passes. getCanonicalPath can throw IOException, which the callers catch.
     */
    private static boolean isInsideDirectory(String dir, String filePath) throws IOException {
        String base = new File(dir).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * flagType 1 gives FLAG_AUTO_CANCEL, 2 gives FLAG_NO_CLEAR, and 0 or anything else gives
     * FLAG_SHOW_LIGHTS. Each choice replaces the others, so the flags are never combined.
     */
    private static int getFlags(int flagType) {
        int flags = Notification.FLAG_SHOW_LIGHTS;
        switch (flagType) {
            case 0:
            default:
                break;
            case 1:
                flags = Notification.FLAG_AUTO_CANCEL;
                break;
            case 2:
                flags = Notification.FLAG_NO_CLEAR;
                break;
        }
        return flags;
    }

    /**
     * Prepares a message for display. An unready resource URL is first run through
     * PushMessage.prepare, and a null result drops the message. A showType of 0 or more downloads
     * any sound file and broadcasts the message to this app's own package. A negative showType
     * downloads any big picture and then shows the notification with the message icon and an
     * activity click target.
     */
    public static void dispatchNotification(Context context, PushMessage pushMessage) {
        PushMessage withResource = null;
        if (!StringUtil.isEmpty(pushMessage.resourceUrl) && !pushMessage.resourceReady) {
            withResource = PushMessage.prepare(context, pushMessage);
            if (withResource == null) {
                Logger.logFailure();
                return;
            }
            // resourceReady is set on the prepared object, so a later dispatch of it skips the
            // preparation step.
            withResource.resourceReady = true;
        } else {
            withResource = pushMessage;
        }
        if (withResource == null) {
            return;
        }
        if (pushMessage.showType >= 0) {
            if (downloadSoundFile(context, pushMessage) != null) {
                Intent intent = new Intent();
                intent.setAction(lookupStrings[1]);
                intent.putExtra(lookupStrings[0], pushMessage);
                // setPackage limits the broadcast to receivers inside this application.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        } else if (downloadBigPicture(context, pushMessage) != null) {
            showNotification(context, pushMessage, false, false);
        }
    }

    /**
     * Downloads soundUrl into the message's download directory, stores the path in soundPath, and
     * returns null on any failure so the broadcast is skipped. With no soundUrl the message is
     * returned unchanged. There is no ready flag, so each call with a URL downloads again.
     */
    private static PushMessage downloadSoundFile(Context context, PushMessage pushMessage) {
        if (!StringUtil.isEmpty(pushMessage.soundUrl)) {
            Logger.logInfo();
            byte[] fileData = HttpUtil.download(pushMessage.soundUrl, 5, 5000L, 4);
            if (fileData == null) {
                StringBuilder builder = new StringBuilder(lookupStrings[37]);
                builder.append(pushMessage.soundPath);
                Logger.logWarn();
                return null;
            }
            try {
                int index = pushMessage.soundUrl.lastIndexOf("");
                String fileName = pushMessage.soundUrl.substring(index + 1);
                String downloadDir = PathUtil.getDownloadDir(context, pushMessage.msgId);
                String filePath = downloadDir + fileName;
                // Same containment check as for the big picture: a resolved path outside the
                // download directory is rejected before writing.
                if (!isInsideDirectory(downloadDir, filePath)) {
                    Logger.logFailure();
                    return null;
                }
                if (FileUtil.saveFile(filePath, fileData, context)) {
                    pushMessage.soundPath = filePath;
                    StringBuilder builder = new StringBuilder(lookupStrings[21]);
                    builder.append(filePath);
                    Logger.logSuccess();
                } else {
                    Logger.logFailure();
                    return null;
                }
            } catch (Exception e) {
                Logger.logError();
                return null;
            }
        }
        return pushMessage;
    }

    // Decodes the string table; every char is XORed with a key that repeats every five positions.
    private static String[] loadResourceLookup() {
        // Holds 38 slots, and step tells which slot the next decoded string goes to. Step starts
        // at -1 for slot 0, each later step k fills slot k+1, and step 36 fills slot 37 and
        // returns the array.
        String[] resourceStrings = new String[38];
        int cindex = 0;
        String encoded = "";
        int step = -1;
        while (true) {
            char[] ca = encoded.toCharArray();
            int aLength = ca.length;
            int i = 0;
            // readyToCheck alternates between decoding one character and testing whether all
            // aLength characters are done. For strings longer than one character the test runs
            // first.
            boolean readyToCheck = aLength > 1;
            while (true) {
                if (!readyToCheck) {
                    int keyIndex = i;
                    char[] target = ca;
                    while (true) {
                        char encodedChar = target[i];
                        int key;
                        // The key depends only on position modulo 5. Positions 0, 5 and 10 use 36,
                        // positions 1, 6 and 11 use 13, and so on up to 90 at positions 4, 9 and
                        // 14.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 36;
                                break;
                            case 1:
                                key = 13;
                                break;
                            case 2:
                                key = 88;
                                break;
                            case 3:
                                key = 46;
                                break;
                            default:
                                key = 90;
                                break;
                        }
                        target[i] = (char) (key ^ encodedChar);
                        i = keyIndex + 1;
                        if (aLength != 0) {
                            break;
                        }
                        target = ca;
                        keyIndex = i;
                        i = aLength;
                    }
                    readyToCheck = true;
                    continue;
                }
                // Once every character is decoded, the string is interned and stored. The switch
                // then moves cindex and step to the next slot before the outer loop decodes the
                // next entry.
                if (aLength <= i) {
                    String decoded = new String(ca).intern();
                    switch (step) {
                        case 0:
                            resourceStrings[cindex] = decoded;
                            cindex = 2;
                            encoded = "";
                            step = 1;
                            break;
                        case 1:
                            resourceStrings[cindex] = decoded;
                            cindex = 3;
                            encoded = "";
                            step = 2;
                            break;
                        case 2:
                            resourceStrings[cindex] = decoded;
                            cindex = 4;
                            encoded = "";
                            step = 3;
                            break;
                        case 3:
                            resourceStrings[cindex] = decoded;
                            cindex = 5;
                            encoded = "";
                            step = 4;
                            break;
                        case 4:
                            resourceStrings[cindex] = decoded;
                            cindex = 6;
                            encoded = "";
                            step = 5;
                            break;
                        case 5:
                            resourceStrings[cindex] = decoded;
                            cindex = 7;
                            encoded = "";
                            step = 6;
                            break;
                        case 6:
                            resourceStrings[cindex] = decoded;
                            cindex = 8;
                            encoded = "";
                            step = 7;
                            break;
                        case 7:
                            resourceStrings[cindex] = decoded;
                            cindex = 9;
                            encoded = "";
                            step = 8;
                            break;
                        case 8:
                            resourceStrings[cindex] = decoded;
                            cindex = 10;
                            encoded = "";
                            step = 9;
                            break;
                        case 9:
                            resourceStrings[cindex] = decoded;
                            cindex = 11;
                            encoded = "";
                            step = 10;
                            break;
                        case 10:
                            resourceStrings[cindex] = decoded;
                            cindex = 12;
                            encoded = "";
                            step = 11;
                            break;
                        case 11:
                            resourceStrings[cindex] = decoded;
                            cindex = 13;
                            encoded = "";
                            step = 12;
                            break;
                        case 12:
                            resourceStrings[cindex] = decoded;
                            cindex = 14;
                            encoded = "";
                            step = 13;
                            break;
                        case 13:
                            resourceStrings[cindex] = decoded;
                            cindex = 15;
                            encoded = "";
                            step = 14;
                            break;
                        case 14:
                            resourceStrings[cindex] = decoded;
                            cindex = 16;
                            encoded = "";
                            step = 15;
                            break;
                        case 15:
                            resourceStrings[cindex] = decoded;
                            cindex = 17;
                            encoded = "";
                            step = 16;
                            break;
                        case 16:
                            resourceStrings[cindex] = decoded;
                            cindex = 18;
                            encoded = "";
                            step = 17;
                            break;
                        case 17:
                            resourceStrings[cindex] = decoded;
                            cindex = 19;
                            encoded = "";
                            step = 18;
                            break;
                        case 18:
                            resourceStrings[cindex] = decoded;
                            cindex = 20;
                            encoded = "";
                            step = 19;
                            break;
                        case 19:
                            resourceStrings[cindex] = decoded;
                            cindex = 21;
                            encoded = "";
                            step = 20;
                            break;
                        case 20:
                            resourceStrings[cindex] = decoded;
                            cindex = 22;
                            encoded = "";
                            step = 21;
                            break;
                        case 21:
                            resourceStrings[cindex] = decoded;
                            cindex = 23;
                            encoded = "";
                            step = 22;
                            break;
                        case 22:
                            resourceStrings[cindex] = decoded;
                            cindex = 24;
                            encoded = "";
                            step = 23;
                            break;
                        case 23:
                            resourceStrings[cindex] = decoded;
                            cindex = 25;
                            encoded = "";
                            step = 24;
                            break;
                        case 24:
                            resourceStrings[cindex] = decoded;
                            cindex = 26;
                            encoded = "";
                            step = 25;
                            break;
                        case 25:
                            resourceStrings[cindex] = decoded;
                            cindex = 27;
                            encoded = "";
                            step = 26;
                            break;
                        case 26:
                            resourceStrings[cindex] = decoded;
                            cindex = 28;
                            encoded = "";
                            step = 27;
                            break;
                        case 27:
                            resourceStrings[cindex] = decoded;
                            cindex = 29;
                            encoded = "";
                            step = 28;
                            break;
                        case 28:
                            resourceStrings[cindex] = decoded;
                            cindex = 30;
                            encoded = "";
                            step = 29;
                            break;
                        case 29:
                            resourceStrings[cindex] = decoded;
                            cindex = 31;
                            encoded = "";
                            step = 30;
                            break;
                        case 30:
                            resourceStrings[cindex] = decoded;
                            cindex = 32;
                            encoded = "";
                            step = 31;
                            break;
                        case 31:
                            resourceStrings[cindex] = decoded;
                            cindex = 33;
                            encoded = "";
                            step = 32;
                            break;
                        case 32:
                            resourceStrings[cindex] = decoded;
                            cindex = 34;
                            encoded = "";
                            step = 33;
                            break;
                        case 33:
                            resourceStrings[cindex] = decoded;
                            cindex = 35;
                            encoded = "";
                            step = 34;
                            break;
                        case 34:
                            resourceStrings[cindex] = decoded;
                            cindex = 36;
                            encoded = "";
                            step = 35;
                            break;
                        case 35:
                            resourceStrings[cindex] = decoded;
                            cindex = 37;
                            encoded = "";
                            step = 36;
                            break;
                        case 36:
                            resourceStrings[cindex] = decoded;
                            return resourceStrings;
                        default:
                            resourceStrings[cindex] = decoded;
                            cindex = 1;
                            encoded = "";
                            step = 0;
                            break;
                    }
                    break;
                }
                readyToCheck = false;
            }
        }
    }

}
