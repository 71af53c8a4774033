/*
 * Lazily reads device properties (display refresh rate, screen size, total memory and HDR support)
 * and caches each one in a public static field. Each getter first returns its cached value if that
 * value counts as set, which means positive, or hdrChecked for HDR. Otherwise it queries an
 * Android system service and swallows any Throwable, so the old value stays on failure. Because
 * only a positive value or a successful HDR query counts as cached, a failed lookup is tried again
 * on the next call. The fields are plain statics with no synchronization.
 */
package com.sankuai.meituan.player.vodlibrary.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.sankuai.common.utils.IOUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class DeviceInfo {

  /**
   * -1 means not read yet; getRefreshRate2 treats any positive value as cached.
   */
  public static float refreshRate = -1f;

  public static int screenWidth = 0;
  public static int screenHeight = 0;

  public static long totalMemory = 0;
  public static float totalMemoryMb = 0f;

  public static boolean hdrSupported = false;
  public static boolean hdrChecked = false;

  public static float getRefreshRate2(Context context) {
    if (refreshRate > 0) {
      return refreshRate;
    }
    if (context == null) {
      return refreshRate;
    }
    try {
      WindowManager windowManager =
          (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
      // Display.getRefreshRate gives frames per second, such as 60.0; a result of 0 or less is not
      // treated as cached, so the next call queries again.
      DeviceInfo.refreshRate = windowManager.getDefaultDisplay().getRefreshRate();
    } catch (Throwable e) {
      // ignore
    }
    return refreshRate;
  }

  /**
   * Scans /proc/meminfo for the MemTotal entry, whose value is in kB, and returns it in bytes:
   * "MemTotal:   3878400 kB" splits on whitespace into ["MemTotal:", "3878400", "kB"] and yields
   * 3878400 * 1024 = 3971481600. Returns 0 if the file can't be read, the entry is absent or the
   * number doesn't parse.
   */
  public static long readTotalMemory() {
    FileInputStream fileInputStream = null;
    BufferedReader bufferedReader = null;
    try {
      fileInputStream = new FileInputStream("/proc/meminfo");
      // 字符处理流对字节输入流进行处理
      bufferedReader =
          new BufferedReader(
              new InputStreamReader(fileInputStream, "UTF-8"));

      String line = bufferedReader.readLine();
      while (null != line) {
        String[] items = line.split("\\s+");
        if ("MemTotal:".equals(items[0])) {
          String memTotalStr = items[1];
          // Integer.valueOf limits the kB count to int range; a larger or non-numeric value
          // throws, and the catch turns that into the final return of 0.
          long memory = Integer.valueOf(memTotalStr);
          return memory * 1024;
        }
        line = bufferedReader.readLine();
      }
    } catch (Exception e) {
      // ignore
    } finally {
      IOUtils.closeQuietly(bufferedReader);
    }
    return 0;
  }

  // 为避免重复调用，静态方法缓存结果
  public static long getTotalMemory(Context context) {
    if (totalMemory > 0) {
      return totalMemory;
    }
    // With a context, ActivityManager.MemoryInfo.totalMem supplies the byte count; with none, the
    // /proc/meminfo reader is the fallback.
    if (context != null) {
      try {
        ActivityManager activityManager =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        DeviceInfo.totalMemory = info.totalMem;
      } catch (Throwable e) {
        // ignore
      }
    } else {
      DeviceInfo.totalMemory = readTotalMemory();
    }
    return totalMemory;
  }

  /**
   * Divides the byte count by 1024 twice, so 3971481600 bytes gives 3787.5 MB; unlike
   * getTotalMemory, a null context returns the current value without reading /proc/meminfo.
   */
  public static float getTotalMemoryMb(Context context) {
    if (totalMemoryMb > 0) {
      return totalMemoryMb;
    }
    if (context == null) {
      return totalMemoryMb;
    }
    try {
      totalMemoryMb = getTotalMemory(context) * 1.0f / 1024 / 1024;
    } catch (Throwable e) {
      // ignore
    }
    return totalMemoryMb;
  }

  public static int getScreenHeight(Context context) {
    if (screenHeight > 0) {
      return screenHeight;
    }
    if (context == null) {
      return screenHeight;
    }
    try {
      // Height and width are stored together, so a call to either screen getter fills both caches.
      DeviceInfo.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
      DeviceInfo.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    } catch (Throwable e) {
      // ignore
    }
    return DeviceInfo.screenHeight;
  }

  public static int getScreenWidth(Context context) {
    if (screenWidth > 0) {
      return screenWidth;
    }
    if (context == null) {
      return screenWidth;
    }
    try {
      DeviceInfo.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
      DeviceInfo.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    } catch (Throwable e) {
      // ignore
    }
    return DeviceInfo.screenWidth;
  }

  /**
   * Display.isHdr exists only from API 26. On older versions the current hdrSupported is returned
   * and hdrChecked stays false. hdrChecked is set only after a successful query, so a thrown error
   * is retried on the next call.
   */
  public static boolean isHdr2(Context context) {
    if (hdrChecked) {
      return hdrSupported;
    }
    if (Build.VERSION.SDK_INT < 26) {
      return hdrSupported;
    }
    if (context == null) {
      return false;
    }
    try {
      WindowManager windowManager =
          (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
      float refreshRate = windowManager.getDefaultDisplay().getRefreshRate();
      if (Build.VERSION.SDK_INT >= 26) {
        boolean hdrState = windowManager.getDefaultDisplay().isHdr();
        hdrSupported = hdrState;
        hdrChecked = true;
      }
    } catch (Throwable e) {
      // ignore
    }
    return hdrSupported;
  }
}
