/*
 * init stores the context and installs the single instance as the process's default uncaught
 * exception handler. After that, any uncaught throwable is logged, written to crash.log in the
 * cache directory, and then ends the process. init must run before any crash, since the log path
 * is built from the stored context.
 */
package com.pribebex.bmzzhcyxs9258;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

  private static final String TAG = CrashHandler.class.getSimpleName();

  private static CrashHandler instance = new CrashHandler();
  private Context appContext;

  /**
   * 保证只有一个CrashHandler实例
   */
  private CrashHandler() {
  }

  /**
   * 获取CrashHandler实例
   */
  public static CrashHandler getInstance() {
    return instance;
  }

  private void saveCrashLog(Throwable ex) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    ex.printStackTrace(pw);
    // After the full trace, each cause in the chain is printed again on its own, so causes appear
    // more than once in the output.
    for(Throwable cause = ex.getCause();cause != null; cause=cause.getCause())  {
      cause.printStackTrace(pw);
    }
    pw.close();
    Log.e(TAG, sw.toString());
    try {
      File file = new File(StorageUtils.getCacheDirectory(appContext)
          + "/crash.log");
      // Deleting the old file first means it holds only the latest crash.
      if (file.exists()) {
        file.delete();
      }
      file.createNewFile();
      FileOutputStream os = new FileOutputStream(file);
      os.write(sw.toString().getBytes());
      os.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // The process is killed even when writing fails, since the IOException is caught above.
    Process.killProcess(Process.myPid());
  }

  public void init(Context ctx) {
    this.appContext = ctx;
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    saveCrashLog(ex);
  }
}
