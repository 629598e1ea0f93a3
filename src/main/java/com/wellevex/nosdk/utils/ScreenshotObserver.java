/*
 * Watches the internal and external MediaStore image tables and calls a listener with the file
 * path when a new image looks like a screenshot. Each content change triggers a query for the
 * newest image. That image must have been added after the observer was built and within the last
 * ten seconds, must fit the screen in either orientation, and must have a screenshot keyword in
 * its path. Reported paths go into a static list shared by all instances, so repeated changes for
 * one file notify once. The constructor registers the observers, unregisterObservers and
 * registerObservers pause and resume them, and release also drops the listener and the recorded
 * paths.
 */
package com.wellevex.nosdk.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.wellevex.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotObserver {
  /**
   * Main-thread handler: change callbacks and listener notifications both run on the UI thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private ScreenshotListener listener;
  private ContentObserver internalObserver;
  private ContentObserver externalObserver;
  /**
   * Seconds since the epoch, the same unit as DATE_ADDED, so images saved before construction are
   * ignored.
   */
  private long startTime;
  private Activity activity;
  private static final String[] screenshotKeywords = {
      "screenshot", "screen_shot", "screen-shot", "screen shot",
      "screencapture", "screen_capture", "screen-capture", "screen capture",
      "screencap", "screen_cap", "screen-cap", "screen cap",
      "snap", "截屏", "屏幕截图",
  };
  /**
   * Measured once by the first instance and shared by later ones.
   */
  private static Point screenSize;
  private static final String[] projection = {
      MediaStore.Images.ImageColumns.DATA,
      MediaStore.Images.ImageColumns.DATE_ADDED,
      MediaStore.Images.ImageColumns.WIDTH,
      MediaStore.Images.ImageColumns.HEIGHT
  };
  /**
   * Up to 20 recently reported paths, oldest first, shared across instances.
   */
  private static final List recordedPaths = new ArrayList();
  private String lastPath;
  private final Runnable notifyRunnable = new Runnable() {
    @Override
    public void run() {
      if (listener != null && lastPath != null && lastPath.length() > 0) {
        listener.onScreenshot(lastPath);
      }
    }
  };

  public interface ScreenshotListener {
    void onScreenshot(String path);
  }

  private class MediaContentObserver extends ContentObserver {
    private Uri uri;

    MediaContentObserver(Uri uri, Handler handler) {
      super(handler);
      this.uri = uri;
    }

    /**
     * Both observers arrive here, and uri tells which table to query; nothing is queried while no
     * listener is set.
     */
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      if (listener != null) {
        ScreenshotObserver.this.queryLatestScreenshot(this.uri);
      }
    }
  }

  public ScreenshotObserver(Activity activity) {
    this.activity = activity;
    this.startTime = System.currentTimeMillis() / 1000L;
    if (screenSize == null) {
      screenSize = getScreenRealSize();
      if (screenSize != null) {
        LogUtils.d("Screen Real Size: " + screenSize.x + " * " + screenSize.y);
      } else {
        LogUtils.e("Get screen real size failed.");
      }
    }
    Uri internalContentUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
    this.internalObserver = new ScreenshotObserver.MediaContentObserver(internalContentUri, this.handler);
    Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    this.externalObserver = new ScreenshotObserver.MediaContentObserver(externalContentUri, this.handler);
    ContentResolver contentResolver = activity.getContentResolver();
    if (contentResolver != null) {
      // From API 29, descendant URIs are also observed, so changes reported on item URIs under
      // these tables still trigger a query.
      boolean notifyDescendants = Build.VERSION.SDK_INT >= 29;
      contentResolver.registerContentObserver(internalContentUri, notifyDescendants, this.internalObserver);
      contentResolver.registerContentObserver(externalContentUri, notifyDescendants, this.externalObserver);
    }
  }

  public void setScreenshotListener(ScreenshotObserver.ScreenshotListener listener) {
    this.listener = listener;
  }

  public void unregisterObservers() {
    try {
      this.activity.getContentResolver().unregisterContentObserver(this.internalObserver);
      this.activity.getContentResolver().unregisterContentObserver(this.externalObserver);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public void release() {
    try {
      this.activity.getContentResolver().unregisterContentObserver(this.internalObserver);
      this.activity.getContentResolver().unregisterContentObserver(this.externalObserver);
    } catch (Exception e) {
      e.printStackTrace();
    }

    this.internalObserver = null;
    this.externalObserver = null;
    this.startTime = 0L;
    recordedPaths.clear();
    this.listener = null;
  }

  /**
   * Registers again the observers built in the constructor, for use after unregisterObservers;
   * after release those observers are null.
   */
  public void registerObservers(Activity activity) {
    ContentResolver contentResolver = activity.getContentResolver();
    if (contentResolver != null) {
      Uri internalContentUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
      Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      boolean notifyDescendants = Build.VERSION.SDK_INT >= 29;
      contentResolver.registerContentObserver(internalContentUri, notifyDescendants, this.internalObserver);
      contentResolver.registerContentObserver(externalContentUri, notifyDescendants, this.externalObserver);
    }
  }

  private void queryLatestScreenshot(Uri contentUri) {
    Cursor cursor = null;
    try {
      ContentResolver contentResolver = this.activity.getContentResolver();
      // Both branches fetch only the newest row by DATE_ADDED descending. API 29 and later pass
      // sort and limit as query arguments, while older versions put the limit inside the sort
      // order string.
      if (Build.VERSION.SDK_INT >= 29) {
        Bundle queryArgs = new Bundle();
        queryArgs.putStringArray("android:query-arg-sort-columns", new String[]{"date_added"});
        queryArgs.putInt("android:query-arg-sort-direction", 1);
        queryArgs.putInt("android:query-arg-limit", 1);
        cursor = contentResolver.query(contentUri, projection, queryArgs, null);
      } else {
        cursor = contentResolver.query(contentUri, projection, null, null, "date_added desc limit 1");
      }

      if (cursor == null) {
        LogUtils.e("cursor null!");
      } else {
        if (cursor.moveToFirst()) {
          int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
          int dateAddedIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
          int widthIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
          int heightIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
          String path = cursor.getString(dataIndex);
          long dateAdded = cursor.getLong(dateAddedIndex);
          int width = cursor.getInt(widthIndex);
          int height = cursor.getInt(heightIndex);
          if (this.isScreenshot(path, dateAdded, width, height)) {
            // notifyRunnable reads lastPath later, so the notification carries the most recent
            // match.
            this.lastPath = path;
            if (this.listener != null) {
              if (!this.checkAndRecord(path)) {
                this.handler.post(this.notifyRunnable);
              }
            }
          }
        }  else {
          LogUtils.e("cursor no data!");
        }

      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }

    }

  }

  private boolean isScreenshot(String path, long dateAdded, int width, int height) {
    // Rejects images older than this observer or added more than 10 seconds ago; with startTime
    // 1000 and now 1020, only dateAdded 1010 to 1020 passes.
    if (dateAdded < this.startTime || System.currentTimeMillis() / 1000L - dateAdded > 10L) {
      return false;
    }
    if (screenSize != null) {
      // An image is rejected only when it exceeds the screen both upright and rotated: on a
      // 1080x2400 screen, 2400x1080 passes because it fits rotated, while 1200x2400 fails both
      // ways.
      if( (width > screenSize.x || height > screenSize.y) && (height > screenSize.x || width > screenSize.y) ) {
        return false;
      }
    }
    // Null paths and paths shorter than two characters are never screenshots; otherwise a
    // case-insensitive match on any one keyword is enough.
    if (path != null && path.length() >= 2) {
      String pathLowerCase = path.toLowerCase();
      String[] keywords = screenshotKeywords;
      int count = keywords.length;

      for(int i = 0; i < count; ++i) {
        String keyword = keywords[i];
        if (pathLowerCase.contains(keyword)) {
          return true;
        }
      }

      return false;
    } else {
      return false;
    }
  }

  /**
   * Returns true for a path already reported; otherwise records it and returns false so the caller
   * notifies.
   */
  private boolean checkAndRecord(String imagePath) {
    if (recordedPaths.contains(imagePath)) {
      LogUtils.d("ScreenShot: imgPath has done; imagePath = " + imagePath);
      return true;
    } else {
      // At 20 entries the five oldest are dropped before adding, which leaves 16.
      if (recordedPaths.size() >= 20) {
        for(int i = 0; i < 5; ++i) {
          recordedPaths.remove(0);
        }
      }

      recordedPaths.add(imagePath);
      return false;
    }
  }

  /**
   * The point stays 0x0 when no window manager is available, and then any image with a nonzero
   * side fails the size check.
   */
  private Point getScreenRealSize() {
    Point point = null;
    try {
      point = new Point();
      WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
      if (windowManager != null) {
        windowManager.getDefaultDisplay().getRealSize(point);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return point;
  }
}
