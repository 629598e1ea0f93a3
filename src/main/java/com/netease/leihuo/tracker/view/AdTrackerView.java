/*
 * Shows one ad inside a FrameLayout: ad types 1 and 2 are played as video by a MediaPlayer on a
 * SurfaceView, and any other type is loaded as an image into an ImageView. showAd queues a
 * DisplayAdTask and dispatchTasks runs it. A video task stays queued until the surface exists, so
 * surfaceChanged dispatches it again. Playback progress lives in the bitmask playState, which
 * changes only through setPlayState. A TrackerInfo parcel carries position and state so a later
 * showAd can resume. Toolbar clicks from the b controller come back into play/pause, volume, close
 * and landing-page handling, and onDetachedFromWindow tears down the player, audio focus and image
 * loads.
 */
package com.netease.leihuo.tracker.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.leihuo.tracker.PreloadCallback;
import com.netease.leihuo.tracker.R;
import com.netease.leihuo.tracker.TrackerCallback;
import com.netease.leihuo.tracker.c.c.c;
import com.netease.leihuo.tracker.c.c.d;
import com.netease.leihuo.tracker.f.a;
import com.netease.leihuo.tracker.f.b;
import com.netease.leihuo.tracker.f.b$2;
import com.netease.leihuo.tracker.f.g;
import com.netease.leihuo.tracker.f.i;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 广告跟踪者View类
 */
public class AdTrackerView extends FrameLayout implements SurfaceHolder.Callback {

  /**
   * 请求成功回调对象
   */
  private TrackerCallback callback;

  /**
   * Each constructor ends in init, and only the XML constructors pass attrs, so a view built in
   * code reads no placement_id and needs setPlacementId before its events and cache reloads carry
   * a placement.
   */
  public AdTrackerView(Context context) {
    super(context);

    init(context, null);
  }

  public AdTrackerView(Context context, AttributeSet attrs) {
    super(context, attrs);

    init(context, attrs);
  }

  public AdTrackerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    init(context, attrs);
  }

  /**
   * 添加任务
   */
  private void addTasks(DisplayAdTask displayAdTask) {
    displayTasks.add(displayAdTask);
  }

  /**
   * 请求追加协议
   */
  private String appendProtocol(String url) {

    if (TextUtils.isEmpty(url)) {
      return url;
    }

    if (!url.startsWith("http://") && !url.startsWith("https://")) {
      url = "http://" + url;
    }

    return url;
  }

  /**
   * 清空任务
   */
  private void clearTasks() {

    // Failures while clearing are only printed, so the caller such as onPause carries on and still
    // pauses the player.
    try {
      displayTasks.clear();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 关闭音量
   */
  private void closeVolume() {

    if (mediaPlayer == null) {
      return;
    }

    mediaPlayer.setVolume(0.0f, 0.0f);
  }

  /**
   * 销毁
   */
  private void destroy() {

    // 放弃音频焦点
    releaseAudioFocus();

    // Audio focus is dropped before the player goes. The player is reset, released and nulled, so
    // later calls such as closeVolume, getDuration or progressRunnable see null and return early.
    if (mediaPlayer != null) {
      try {
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
      } catch (Exception ignore) {
      }
    }

    if (adToolbarController != null) {

      // The controller's runnables v and t are removed from its handler r so neither fires on a
      // detached view, then b() is called on every load task held in its p list.
      adToolbarController.r.removeCallbacks(adToolbarController.v);
      adToolbarController.r.removeCallbacks(adToolbarController.t);

      // clear all load task
      for (com.netease.leihuo.tracker.g.a task : adToolbarController.p) {
        task.b();
      }
    }

    // clear all load task
    for (com.netease.leihuo.tracker.g.a task : imageLoadTasks) {
      task.b();
    }

    // Both lists are emptied after b() has been called on each image task; clearing displayTasks
    // also drops a queued video task that was still waiting for a surface.
    imageLoadTasks.clear();

    displayTasks.clear();
  }

  /**
   * 调度加载失败
   */
  private void dispatchError(String errorInfo) {

    // Without a callback an error is silently dropped; nothing else records it.
    if (callback == null) {
      return;
    }

    callback.loadFailed(errorInfo);
  }

  /**
   * 调度请求成功
   */
  private void dispatchRequestSuccess() {

    // 如果已经调用，则不再调用
    if (g.g()) {
      return;
    }

    // 无请求成功回调
    if (callback == null) {
      return;
    }

    // onRequestSuccess is skipped while g.g() is true, and g.f() runs only after the callback
    // fires. With no callback set, g.f() is never reached, so a later dispatch can still notify.
    callback.onRequestSuccess();

    g.f();
  }

  /**
   * 调度任务
   */
  private void dispatchTasks() {

    // Guards against a nested call during the loop, which would modify displayTasks under the
    // outer iterator.
    if (isTaskRunning) {
      return;
    }

    try {

      isTaskRunning = true;

      // Tasks whose display returns false, such as a video before its surface exists, stay queued
      // for the next dispatch. Shown tasks are removed through the iterator, which avoids a
      // ConcurrentModificationException.
      for (Iterator<DisplayAdTask> displayAdTaskIterator = displayTasks.iterator();
           displayAdTaskIterator.hasNext(); ) {

        DisplayAdTask displayAdTask = displayAdTaskIterator.next();

        if (displayAdTask == null) {
          continue;
        }

        boolean isDisplay = displayAdTask.display();

        if (!isDisplay) {
          continue;
        }

        displayAdTaskIterator.remove();
      }

      isTaskRunning = false;
    } catch (Exception e) {

      // The flag is cleared on failure so later dispatches are not locked out; tasks not yet
      // reached stay in the list.
      isTaskRunning = false;

      return;
    }
  }

  /**
   * 加载图片
   */
  private void displayImage(String url) {

    // 调度请求成功
    dispatchRequestSuccess();

    adToolbarController.f(false);

    // stop progress
    stopProgress();

    // hide progress bar
    adToolbarController.b();

    // Tapping the image opens the landing page and reports the click through toOuterPage.
    ivAdSource.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toOuterPage();
      }
    });

    final com.netease.leihuo.tracker.g.a task =
        new com.netease.leihuo.tracker.g.a(ivAdSource, url,
            new com.netease.leihuo.tracker.g.a.a_2() {
              @Override
              public void onLoadFailed(String url) {
                //通知加载失败
                dispatchError("load image failed");
              }

              @Override
              public void onLoadSuccess() {

                // A successful load records the impression and fires onShowSuccess only while
                // g.c() is false, then g.b() is called. The video path in onVideoPrepared uses the
                // same guard, so each ad counts one show whichever path runs. The cache is
                // reloaded after every successful load.
                if (!g.c()) {
                  // 记录展示
                  com.netease.leihuo.tracker.h.b.a()
                      .a(placementId,
                          ad);

                  g.b();

                  if (callback != null) {
                    callback.onShowSuccess();
                  }
                }

                // reload cache
                reloadCache();
              }
            });

    // The task is kept so destroy can call b() on it; it runs on the four-thread executor, and
    // extra loads wait in its queue.
    imageLoadTasks.add(task);
    task.executeOnExecutor(executor);
  }

  /**
   * 加载视频
   */
  private void displayVideo(String url) {
    //调度请求成功
    dispatchRequestSuccess();

    // i.a(url) gives a local cache path. A readable file there is played first, and the network
    // url is used when the file is missing or when play returns false because setup threw. Errors
    // reported later, while preparing or playing, go to the error listener and not to this
    // fallback.
    String cachePath = i.a(url);

    if (isCacheAvailable(cachePath)) {
      if (!play(cachePath)) {

        //播放本地视频失败,使用网络url播放

        play(url);
      }
    } else {
      play(url);
    }
  }

  /**
   * 修正surface view size
   */
  private void fixSurfaceView(int videoWidth, int videoHeight) {

    // Fits the surface to the video's aspect ratio inside the window, which comes from the
    // Activity's display metrics when available and from the view's own size otherwise; zero or
    // negative sizes leave the layout unchanged.
    if (videoHeight <= 0 || videoWidth <= 0) {
      return;
    }

    int viewWidth = getWidth();
    int viewHeight = getHeight();

    // get metrics
    DisplayMetrics displayMetrics = getWindowMetrics();

    if (displayMetrics != null) {

      viewWidth = displayMetrics.widthPixels;
      viewHeight = displayMetrics.heightPixels;
    }

    if (viewWidth <= 0 || viewHeight <= 0) {
      return;
    }

    // videoAH is width over height; for a 1920x1080 video it is about 1.778.
    float videoAH = 1.0f * videoWidth / videoHeight;

    int fixWidth;
    int fixHeight;

    // Three branches size height-first: fixWidth = viewHeight * videoAH, and the width is clamped
    // when it overflows. Example: a 1080x1920 screen with a 1920x1080 video gives fixWidth 3413 >
    // 1080, so fixHeight = 1080 / 1.778 = 607 and the result is 1080x607.
    if (viewWidth > viewHeight) {

      if (videoWidth > videoHeight) {
        // screen 横向,视频横向
        fixWidth = (int) (viewHeight * videoAH);

        if (fixWidth > viewWidth) {
          fixHeight = (int) (viewWidth / videoAH);
          fixWidth = viewWidth;
        } else {
          fixHeight = viewHeight;
        }

      } else {
        // screen 横向,视频竖向
        fixWidth = (int) (viewHeight * videoAH);

        if (fixWidth > viewWidth) {
          fixHeight = (int) (viewWidth / videoAH);
          fixWidth = viewWidth;
        } else {
          fixHeight = viewHeight;
        }

      }
    } else {

      if (videoWidth > videoHeight) {
        // screen 竖向,视频横向
        fixWidth = (int) (viewHeight * videoAH);

        if (fixWidth > viewWidth) {
          fixHeight = (int) (viewWidth / videoAH);
          fixWidth = viewWidth;
        } else {
          fixHeight = viewHeight;
        }

      } else {
        // screen 竖向,视频竖向
        fixHeight = (int) (viewWidth / videoAH);

        // Portrait video on a portrait screen sizes width-first. Example: a 1080x1920 video on
        // 1080x2340 gives videoAH 0.5625 and fixHeight = 1080 / 0.5625 = 1920 ≤ 2340, so the
        // surface is 1080x1920.
        if (fixHeight > viewHeight) {
          fixWidth = (int) (viewHeight * videoAH);
          fixHeight = viewHeight;
        } else {
          fixWidth = viewWidth;
        }
      }
    }

    // The existing layout params are changed in place and applied by requestLayout. setFixedSize
    // keeps the surface buffer at the video's own pixel size while the view is scaled to the
    // fitted size.
    ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
    lp.width = fixWidth;
    lp.height = fixHeight;

    surfaceView.getHolder()
        .setFixedSize(videoWidth, videoHeight);

    requestLayout();
  }

  /**
   * 获取当前position
   */
  private int getCurrentPosition() {

    // Returns 0 unless a player exists, an ad is set, the prepared bit is on and the error bit is
    // off, so the MediaPlayer is only queried after onPrepared and before an error. Callers treat
    // 0 as "unknown" as well as "start".
    if (mediaPlayer == null) {
      return 0;
    }

    if (ad == null) {
      return 0;
    }

    if (!isPrepared()) {
      return 0;
    }

    if (isError()) {
      return 0;
    }

    return mediaPlayer.getCurrentPosition();
  }

  /**
   * 获取窗口 metrics
   */
  private DisplayMetrics getWindowMetrics() {

    // Null for a missing or non-Activity context, which makes fixSurfaceView fall back to getWidth
    // and getHeight.
    Context context = getContext();

    if (context == null) {
      return null;
    }

    if (!(context instanceof Activity)) {
      return null;
    }

    DisplayMetrics result = new DisplayMetrics();

    ((Activity) context)
        .getWindowManager()
        .getDefaultDisplay()
        .getMetrics(result);

    return result;
  }

  /**
   * 初始化
   */
  private void init(Context context, AttributeSet attrs) {

    // The styled attributes are read only when attrs exist, and the TypedArray is recycled right
    // after use.
    if (attrs != null) {
      TypedArray ta = context.obtainStyledAttributes(attrs,
          R.styleable.AdTrackerView);

      this.placementId = ta.getString(R.styleable.AdTrackerView_placement_id);

      ta.recycle();
    }

    // The layout is inflated with attachToRoot true, so its children become children of this
    // FrameLayout. ivAdSource, surfaceView and adToolbarController are assigned only in
    // onFinishInflate, and the methods that use them depend on that having run.
    LayoutInflater.from(context)
        .inflate(R.layout.layout_ad_tracker,
            this,
            true);

    setLayoutParams(new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));

    // 使用透明背景
    setBackgroundColor(Color.TRANSPARENT);
  }

  /**
   * activity是否被销毁
   */
  private boolean isActivityDestroy() {
    // A missing or non-Activity context counts as destroyed, so the ad-response callback drops
    // responses for such a view.
    Context context = getContext();

    if (context == null) {
      return true;
    }

    if (!(context instanceof Activity)) {
      return true;
    }

    return ((Activity) context).isFinishing();
  }

  /**
   * cache url是否可用
   */
  private boolean isCacheAvailable(String cache) {

    // Null or empty paths, missing or unreadable files, and any exception while checking all yield
    // false, which sends displayVideo to the network url.
    if (cache == null || cache.length() == 0) {
      return false;
    }

    try {

      File file = new File(cache);

      if (!file.exists()) {
        return false;
      }

      if (!file.canRead()) {
        return false;
      }

      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * video是否播放完毕
   */
  private boolean isCompleted() {

    // Each state flag sits in its own hex digit and its mask equals the flag, so each check is
    // true exactly when that bit is set, whatever the other bits are.
    return (playState & MASK_PLAY_STATE_COMPLETED) == PLAY_STATE_COMPLETED;
  }

  /**
   * 是否播放失败
   */
  private boolean isError() {

    return (playState & MASK_PLAY_STATE_ERROR) == PLAY_STATE_ERROR;
  }

  /**
   * video是否播放中
   */
  private boolean isPlaying() {

    return (playState & MASK_PLAY_STATE_PLAYING) == PLAY_STATE_PLAYING;
  }

  /**
   * video是否已经完成加载并准备好播放
   */
  private boolean isPrepared() {

    return (playState & MASK_PLAY_STATE_PREPARED) == PLAY_STATE_PREPARED;
  }

  /**
   * video是否正在加载
   */
  private boolean isPreparing() {

    return (playState & MASK_PLAY_STATE_PREPARING) == PLAY_STATE_PREPARING;
  }

  /**
   * 播放完成
   */
  private void onVideoComplete(boolean notifyListener) {

    // Progress updates stop before the bar is set to 1.0, so progressRunnable cannot overwrite it.
    // setVideoCompletePosition still sees the prepared bit here and stores the full duration as
    // the resume position.
    stopProgress();
    setVideoCompletePosition();

    // 放弃音频焦点
    releaseAudioFocus();

    // show complete progress
    adToolbarController.a(1.0f);

    //没有收到播放完成回调才发
    if (!g.e()) {
      // While g.e() is false, the cache reload, the end record and onCompleted happen, then g.d()
      // is called, so completion is reported once per ad. notifyListener is false when play finds
      // the state already completed, and then onCompleted is not sent even if the guard allows it.
      reloadCache();

      //播放完成
      recordCompleteEvent();

      if (callback != null && notifyListener) {
        callback.onCompleted();
      }

      g.d();
    }

    // 操作按钮展示出来
    adToolbarController.f(true);
    adToolbarController.g(true);

    adToolbarController.e();

    // 隐藏video、play pause flag和volume flag
    adToolbarController.d = false;
    adToolbarController.b(false);
    adToolbarController.e(false);
    adToolbarController.d(false);

    adToolbarController.r.removeCallbacks(adToolbarController.v);
    adToolbarController.r.removeCallbacks(adToolbarController.t);

    // 标记正常播放结束
    setPlayState(PLAY_STATE_COMPLETED, PLAY_STATE_COMPLETED);

    // The completed bit is set before anything else can return, so a later play() on this state
    // goes straight back to this end screen. Without an ad only f() on the controller runs.
    if (ad == null) {
      adToolbarController.f();
      return;
    }

    setupInfo(ad);

    // With no end image url, view k is hidden and the surface stays visible. Otherwise k loads the
    // image, and the surface is hidden on success or shown on failure through endImageListener.
    // The task goes into the controller's p list so destroy calls b() on it.
    String imgUrl = ad.getVideoEndImageUrl();

    b toolbarController = adToolbarController;
    b.a endImageListener = new b.a() {
      @Override
      public void failed() {

        // image load failed,show surface view
        surfaceView.setVisibility(VISIBLE);
      }

      @Override
      public void success() {

        // image load success,hide surface view
        surfaceView.setVisibility(INVISIBLE);
      }
    };

    // 播放结束展示图
    if (imgUrl == null || imgUrl.length() <= 0) {
      toolbarController.k.setVisibility(GONE);
      endImageListener.failed();
    } else {

      toolbarController.k.setVisibility(VISIBLE);

      com.netease.leihuo.tracker.g.a tracker = new com.netease.leihuo.tracker.g.a(toolbarController.k, imgUrl,
          new b$2(toolbarController, endImageListener));

      toolbarController.p.add(tracker);

      tracker.executeOnExecutor(toolbarController.q);
    }

    // For type 1 the controller's close-related switches end up opposite to those set in
    // onVideoPrepared: l false, c, h and i true, g false.
    if (ad.getAdType() == 1) {
      // show close text
      adToolbarController.a(4);
      adToolbarController.c(true);

      // hide close button
      adToolbarController.l = false;

      // hide close action
      adToolbarController.h(true);
      adToolbarController.i(true);
      adToolbarController
          .g(
              false);
    }
  }

  /**
   * 媒体准备完毕
   */
  private void onVideoPrepared() {

    // 收到准备完毕消息后,清除错误,更新准备状态
    resetError();
    // Passing MASK_PLAY_STATE_DEFAULT (0) as status clears a bit, and passing the flag itself sets
    // it. Here the error and preparing bits are cleared and the prepared bit is set, so
    // getDuration and getCurrentPosition start returning real values.
    setPlayState(PLAY_STATE_PREPARING,
        MASK_PLAY_STATE_DEFAULT);
    setPlayState(PLAY_STATE_PREPARED,
        MASK_PLAY_STATE_PREPARED);

    if (ad == null) {
      return;
    }

    // The callback fires before the impression is recorded, the reverse of the image path, and the
    // same g.c()/g.b() pair limits this to one show.
    if (!g.c()) {

      if (callback != null) {
        callback.onShowSuccess();
      }

      // 记录展示
      com.netease.leihuo.tracker.h.b.a()
          .a(placementId,
              ad);

      g.b();
    }

    adToolbarController.f();

    adToolbarController.m = true;
    adToolbarController.b(true);

    // 显示操作条
    adToolbarController.f(true);
    adToolbarController.g(true);

    adToolbarController.e();

    // 设置信息
    setupInfo(ad);

    adToolbarController.a(true);

    // Type 1 turns on the close button (l true, h and i false). Type 2 keeps it off and
    // immediately posts runnable u on the controller's handler r. Other types change neither.
    switch (ad.getAdType()) {
      case 1: {

        // hide close text
        adToolbarController.c(false);

        // show close button
        adToolbarController.l = true;

        // show close action
        adToolbarController.h(false);
        adToolbarController.i(false);

        break;
      }
      case 2: {

        adToolbarController.l = false;

        adToolbarController.i(true);
        adToolbarController.h(true);

        // hide close text
        adToolbarController.c(false);

        // begin progress
        adToolbarController.r.post(adToolbarController.u);

        break;
      }
    }

    b controller = adToolbarController;
    // Runnable v runs 3000 ms later on the controller's handler; destroy and onVideoComplete
    // remove it if it is still pending.
    controller.r.postDelayed(controller.v, 3000);
  }

  /**
   * 打开音量
   */
  private void openVolume() {

    if (mediaPlayer == null) {
      return;
    }

    // The music stream type is set together with full volume on both channels.
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setVolume(1.0f, 1.0f);
  }

  /**
   * 播放
   */
  private boolean play(final String url) {

    try {

      // A state already marked completed, for example one restored from a TrackerInfo, skips
      // playback and rebuilds the end screen. It counts as success so displayVideo does not retry.
      if (isCompleted()) {
        // 播放完成了,则直接返回true
        onVideoComplete(false);
        return true;
      }

      // 重置播放器
      if (mediaPlayer == null) {
        mediaPlayer = new MediaPlayer();
      }

      // reset returns a reused player to its idle state, so setDataSource can be called again, for
      // example when the cached file failed and the network url is tried next.
      mediaPlayer.reset();
      mediaPlayer.setScreenOnWhilePlaying(true);
      mediaPlayer.setDataSource(url);
      mediaPlayer.setOnPreparedListener(
          new MediaPlayer.OnPreparedListener() {
            // The playing bit decides whether playback starts: resetState sets it for a fresh
            // show, while a restored state with the bit cleared stays paused at the seek position.
            // On Android O and later SEEK_CLOSEST seeks to the exact frame rather than the nearest
            // sync frame.
            @Override
            public void onPrepared(MediaPlayer mp) {
              //媒体准备完毕

              onVideoPrepared();

              if (isPlaying()) {
                adToolbarController.a(true);

                startMediaPlayer();
              } else {
                adToolbarController.a(false);
              }

              if (lastCurrentPosition > 0) {

                // 设置上次位置
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  mediaPlayer.seekTo(lastCurrentPosition,
                      MediaPlayer.SEEK_CLOSEST);
                } else {
                  mediaPlayer.seekTo(lastCurrentPosition);
                }
              }

              startProgress();
            }
          });

      mediaPlayer.setOnCompletionListener(
          new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

              //播放完成
              onVideoComplete(true);
            }
          });

      // The error bit is set first, so position and duration reads return 0 and onBackPressed
      // closes the view. The listed codes return at once and leave everything else as it is.
      // Returning true in either case tells MediaPlayer the error was handled, so
      // OnCompletionListener is not called.
      mediaPlayer.setOnErrorListener(
          new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

              // 标记错误
              setPlayState(PLAY_STATE_ERROR,
                  PLAY_STATE_ERROR);

              // For other codes, focus is released and resetState clears the prepared and
              // completed bits while setting the playing bit again; the error bit stays. The
              // failure is reported, progress stops and the cache is reloaded.
              if (what == -38 || extra == -38 || extra == -19 || extra == -1004) {

                // ignore these error
                return true;
              }

              // 遇到其它错误时,要释放音频焦点
              releaseAudioFocus();

              //状态还是不对,则清除State
              resetState();

              //通知加载失败
              dispatchError("play video ad failed");

              // 停止进度
              stopProgress();

              reloadCache();

              return true;
            }
          });

      // The display and the preparing bit are both set before prepareAsync, so onPrepared always
      // finds the preparing bit to clear.
      SurfaceHolder holder = surfaceView.getHolder();
      mediaPlayer.setDisplay(holder);

      // 标记媒体准备中
      setPlayState(PLAY_STATE_PREPARING,
          PLAY_STATE_PREPARING);

      mediaPlayer.prepareAsync();

      // listen video size changed
      mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
          fixSurfaceView(width,
              height);
        }
      });

      adToolbarController.a();

      return true;
    } catch (Exception e) {
      resetState();
      return false;
    }
  }

  /**
   * 播放结束记录
   */
  private void recordCompleteEvent() {

    // Nothing is sent for an unprepared video or when tracker.d_3 is false. usetime is read from
    // the live player, since setVideoCompletePosition changes only lastCurrentPosition.
    if (ad == null) {
      return;
    }

    if (!isPrepared()) {
      return;
    }

    long usetime = getCurrentPosition();
    long duration = getDuration();

    com.netease.leihuo.tracker.h.b tracker = com.netease.leihuo.tracker.h.b.a();

    if (!tracker.d_3 || ad == null) {
      return;
    }

    Map<String, Object> params = new HashMap<>();
    params.put("ad_id", ad.getAdId());
    params.put("ad_series_id", ad.getAdSeriesId());
    params.put("ad_charge_mode", ad.getAdChargeMode());
    params.put("ad_bid", ad.getAdBid());
    params.put("ad_app_id", ad.getAdAppId());
    params.put("placement_type", ad.getAdType());
    params.put("ad_creative_id", ad.getAdCreativeId());
    params.put("material_txt", ad.getMaterialTxt());
    params.put("material_type", ad.getAdType());
    params.put("material_url", ad.getMaterialUrl());
    params.put("landing_page_url", ad.getLandingPageUrl());
    params.put("video_end_image_url", ad.getVideoEndImageUrl());
    params.put("placement_id", placementId);
    params.put("media_source", "sample_media");
    params.put("ad_video_duration", duration);
    params.put("ad_video_usetime", usetime);
    params.put("ad_strategy_version", ad.getAdStrategyVersion());
    params.put("dtls", ad.getDtls());

    // Completion goes out with id "10". placement_type and material_type both carry getAdType.
    tracker.a_3.a("10", "ad_video_end", params, 1);
  }

  /**
   * 播放中断记录
   */
  private void recordInterruptEvent() {

    if (ad == null) {
      return;
    }

    // Only type 2 reports an interrupt, and only when prepared and not completed. It is recorded
    // only when back then closes the view.
    if (ad.getAdType() != 2) {
      return;
    }

    // 播放完成了
    if (isCompleted()) {
      return;
    }

    // 准备没有完成
    if (!isPrepared()) {
      return;
    }

    // By this point type 2, prepared and not completed are all known, so usetime is the real
    // interrupted position.
    long usetime = getCurrentPosition();
    long duration = getDuration();

    com.netease.leihuo.tracker.h.b tracker = com.netease.leihuo.tracker.h.b.a();

    if (!tracker.d_3 || ad == null) {
      return;
    }

    Map<String, Object> params = new HashMap<>();
    params.put("ad_id", ad.getAdId());
    params.put("ad_series_id", ad.getAdSeriesId());
    params.put("ad_charge_mode", ad.getAdChargeMode());
    params.put("ad_bid", ad.getAdBid());
    params.put("ad_app_id", ad.getAdAppId());
    params.put("placement_type", ad.getAdType());
    params.put("ad_creative_id", ad.getAdCreativeId());
    params.put("material_txt", ad.getMaterialTxt());
    params.put("material_type", ad.getAdType());
    params.put("material_url", ad.getMaterialUrl());
    params.put("landing_page_url", ad.getLandingPageUrl());
    params.put("placement_id", placementId);
    params.put("video_end_image_url", ad.getVideoEndImageUrl());
    params.put("media_source", "sample_media");
    params.put("ad_video_duration", duration);
    params.put("ad_video_usetime", usetime);
    params.put("ad_strategy_version", ad.getAdStrategyVersion());
    params.put("dtls", ad.getDtls());

    // The same fields as the completion record are sent under id "11". The different order of puts
    // does not matter, because a HashMap keeps no order.
    tracker.a_3.a("11", "ad_video_interrupt_end", params, 1);
  }

  /**
   * 刷新状态
   */
  private void refreshPlayState(boolean isPlay) {

    // Play/pause requests are ignored unless the video is prepared, not preparing and not
    // completed. Exceptions from the player are printed and do not reach the toolbar.
    try {
      if (mediaPlayer == null) {
        return;
      }

      if (isPreparing()) {
        return;
      }

      if (!isPrepared()) {
        return;
      }

      if (isCompleted()) {
        return;
      }

      if (isPlay) {

        // Play sets the playing bit before starting, and start requests audio focus. Pause clears
        // the bit, so the next onPrepared, for example after the surface comes back, leaves the
        // video paused.
        setPlayState(PLAY_STATE_PLAYING, PLAY_STATE_PLAYING);

        // 开始播放
        startMediaPlayer();
      } else {

        mediaPlayer.pause();
        setPlayState(PLAY_STATE_PLAYING,
            MASK_PLAY_STATE_DEFAULT);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 刷新状态
   */
  private void refreshVolume(boolean isClose) {

    // Does nothing until a player exists, so a volume toggle before playback has no effect.
    if (mediaPlayer == null) {
      return;
    }

    if (isClose) {
      closeVolume();
    } else {
      openVolume();
    }
  }

  /**
   * 释放音频焦点
   */
  private void releaseAudioFocus() {

    // Nothing happens if focus was never requested. On Android O and later the stored request is
    // abandoned; earlier versions abandon by listener.
    if (audioManager == null) {
      return;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

      if (request == null) {
        return;
      }

      audioManager.abandonAudioFocusRequest(request);
    } else {

      audioManager.abandonAudioFocus(audioFocusChangeListener);
    }
  }

  /**
   * 重设置缓存
   */
  private void reloadCache() {
    // Called with the placement id and true; the PreloadCallback ignores its status.
    i.a(getContext(),
        placementId,
        true,
        new PreloadCallback() {
          @Override
          public void callback(int status) {

          }
        });
  }

  /**
   * 请求音频焦点
   */
  private void requestAudioFocus() {

    // Runs on every start. On Android O and later a new request replaces request, so
    // releaseAudioFocus abandons the latest one. The grant result is not checked, and playback
    // starts either way.
    audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

      request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
          .setOnAudioFocusChangeListener(audioFocusChangeListener)
          .setAcceptsDelayedFocusGain(true)
          .build();

      audioManager.requestAudioFocus(request);
    } else {
      audioManager.requestAudioFocus(audioFocusChangeListener,
          AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
  }

  /**
   * 重设置错误
   */
  private void resetError() {

    // 重置错误
    setPlayState(PLAY_STATE_ERROR,
        MASK_PLAY_STATE_DEFAULT);
  }

  /**
   * 重设置状态
   */
  private void resetState() {

    // 清空准备状态
    setPlayState(PLAY_STATE_PREPARING,
        MASK_PLAY_STATE_DEFAULT);
    // Example: a state of 0x10110 (error, completed, prepared) becomes 0x11000. Preparing,
    // prepared and completed are cleared, playing is set, and the error bit is left for
    // resetError.
    setPlayState(PLAY_STATE_PREPARED,
        MASK_PLAY_STATE_DEFAULT);

    // 清空完成状态
    setPlayState(PLAY_STATE_COMPLETED,
        MASK_PLAY_STATE_DEFAULT);

    // 清空播放状态,设置为true
    setPlayState(PLAY_STATE_PLAYING,
        MASK_PLAY_STATE_PLAYING);

    adToolbarController.m = false;
    adToolbarController.f();
  }

  /**
   * 重设置上次位置
   */
  private void resetVideoPosition() {

    lastCurrentPosition = 0;
  }

  /**
   * 设置上次位置
   */
  private void setLastPosition(int lastPosition) {

    // Negative positions throw, so showAd with such a TrackerInfo fails before the ad is set.
    if (lastPosition < 0) {
      throw new IllegalArgumentException("position must not be low than 0");
    }

    lastCurrentPosition = lastPosition;
  }

  /**
   * 设置状态
   */
  private void setPlayState(int mask, int status) {

    // Bits inside mask take status's values and bits outside are kept. Example: playState 0x11
    // with setPlayState(0x01, 0x00) gives state 0 and minusMask 0x10, so the result is 0x10.
    int state = mask & status;
    int minusMask = playState & ~mask;

    playState = state | minusMask;
  }

  /**
   * 设置播放完成位置
   */
  private void setVideoCompletePosition() {

    // After completion the resume position is the full duration, which getTrackerInfo reports when
    // the live position reads 0.
    if (!isPrepared() || mediaPlayer == null) {
      return;
    }

    lastCurrentPosition = mediaPlayer.getDuration();
  }

  /**
   * 设置信息
   */
  private void setupInfo(Ad ad) {

    // The first material text is the name and the second is the description, and a missing entry
    // leaves "". The same icon url is loaded into both controller views e and h, and each task
    // goes into p so destroy calls b() on it.
    if (ad == null) {
      return;
    }

    // app name and app desc
    String adAppName = "";
    String adAppDesc = "";

    String[] txtList = ad.getMaterialTxt();

    if (txtList != null) {

      if (txtList.length > 0) {
        adAppName = txtList[0];
      }

      if (txtList.length > 1) {
        adAppDesc = txtList[1];
      }
    }

    String iconList = ad.getAdAppIcon();

    b adToolbarController = this.adToolbarController;

    // bottom icon
    if (iconList != null && iconList.length() > 0) {
      final com.netease.leihuo.tracker.g.a tracker =
          new com.netease.leihuo.tracker.g.a(adToolbarController.e, iconList);
      adToolbarController.p.add(tracker);

      tracker.executeOnExecutor(adToolbarController.q);
    }

    // bottom title
    adToolbarController.f.setText(adAppName);

    // bottom desc
    adToolbarController.g.setText(adAppDesc);

    b toolbarController = this.adToolbarController;

    // top icon
    if (iconList != null && iconList.length() > 0) {
      final com.netease.leihuo.tracker.g.a tracker =
          new com.netease.leihuo.tracker.g.a(toolbarController.h, iconList);
      toolbarController.p.add(tracker);

      tracker.executeOnExecutor(toolbarController.q);
    }

    // top title
    toolbarController.i.setText(adAppName);

    // top desc
    toolbarController.j.setText(adAppDesc);
  }

  /**
   * start media player
   */
  private void startMediaPlayer() {

    // Audio focus is requested before each start.
    if (mediaPlayer == null) {
      return;
    }

    // 获取音频焦点
    requestAudioFocus();

    mediaPlayer.start();
  }

  /**
   * 启动进度
   */
  private void startProgress() {

    // progressRunnable reposts itself every PROGRESS_DELAY ms, so this chain runs until
    // stopProgress removes it.
    handler.post(progressRunnable);
  }

  /**
   * 停止进度
   */
  private void stopProgress() {

    handler.removeCallbacks(progressRunnable);
  }

  /**
   * 跳转外面
   */
  private void toOuterPage() {

    // An empty landing url means no click callback and no click record. The click is reported
    // before the activity launch, and a failed launch is ignored.
    if (ad == null) {
      return;
    }

    String url = ad.getLandingPageUrl();

    if (TextUtils.isEmpty(url)) {
      return;
    }

    // context
    Context context = getContext();

    if (context == null) {
      return;
    }

    if (callback != null) {
      callback.onAdClicked();
    }

    //记录点击
    com.netease.leihuo.tracker.h.b tracker = com.netease.leihuo.tracker.h.b.a();

    // The click event uses id "9" with the parameters from adParams, and is sent only while
    // tracker.d_3 is true.
    if (tracker.d_3 && ad != null) {
      Map<String, Object> params = com.netease.leihuo.tracker.h.b.adParams(placementId, ad);

      tracker.a_3.a("9", "Click", params, 1);
    }

    try {
      url = appendProtocol(url);

      Intent intent = new Intent(Intent.ACTION_VIEW,
          Uri.parse(url));

      context.startActivity(intent);
    } catch (Exception e) {
    }
  }

  public Ad getAd() {
    return ad;
  }

  /**
   * Applies the same guards as getCurrentPosition, so it returns 0 before preparation or after an
   * error.
   */
  public int getDuration() {

    if (mediaPlayer == null) {
      return 0;
    }

    if (ad == null) {
      return 0;
    }

    if (!isPrepared()) {
      return 0;
    }

    if (isError()) {
      return 0;
    }

    return mediaPlayer.getDuration();
  }

  public TrackerInfo getTrackerInfo() {

    // Returns null without an ad. A live position of 0 falls back to lastCurrentPosition, which
    // surfaceDestroyed and completion set. The raw playState bits are copied so showAd can restore
    // them exactly.
    if (ad == null) {
      return null;
    }

    TrackerInfo result = new TrackerInfo();

    int currentPosition = getCurrentPosition();

    if (currentPosition == 0) {

      currentPosition = lastCurrentPosition;
    }

    result.setCurrentPosition(currentPosition);
    result.setPlayState(playState);

    return result;
  }

  /**
   * 返回键处理
   */
  public boolean onBackPressed() {

    // True means the view may close. With no ad it returns true without onClosed. Non-video types
    // close at once with onClosed, and a video in error closes too.
    if (ad == null) {
      return true;
    }

    switch (ad.getAdType()) {

      case 1:
      case 2:
        break;

      default: {

        if (callback != null) {
          callback.onClosed();
        }

        return true;
      }
    }

    // video view 已经被销毁,则返回true
    if (isError()) {

      if (callback != null) {
        callback.onClosed();
      }

      return true;
    }

    //播放完成状态
    boolean isCompletedStatus = adToolbarController.c() || !isPrepared() || isCompleted();

    // 播放被中断
    if (isCompletedStatus) {
      recordInterruptEvent();
    }

    if (isCompletedStatus && callback != null) {
      callback.onClosed();
    }

    return isCompletedStatus;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // Teardown runs when the view leaves the window.
    destroy();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // Registering as the surface callback is what drives isSurfaceCreated and the retry of queued
    // video tasks.
    ivAdSource = (ImageView) findViewById(R.id.iv);

    surfaceView = (SurfaceView) findViewById(R.id.sv);
    surfaceView.getHolder().addCallback(this);

    // Close goes through onBackPressed, so the same closing rules apply; its return value is
    // dropped here.
    adToolbarController = new b(this, new b.b_2() {
      @Override
      public void onClickClose() {
        onBackPressed();
      }

      @Override
      public void onClickOuterLink() {
        toOuterPage();
      }

      @Override
      public void onClickPause() {
        refreshPlayState(false);
      }

      @Override
      public void onClickPlay() {
        refreshPlayState(true);
      }

      @Override
      public void onVolumeDisable() {
        refreshVolume(true);
      }

      @Override
      public void onVolumeEnable() {
        refreshVolume(false);
      }
    });
  }

  public void onPause() {

    // Queued display tasks are dropped, so a video still waiting for its surface will not start
    // later. The player is paused only once prepared, and the playing bit is left unchanged.
    clearTasks();

    if (!isPrepared()) {
      return;
    }

    if (mediaPlayer == null) {
      return;
    }

    mediaPlayer.pause();
  }

  /**
   * 设置回调
   */
  public void setCallback(TrackerCallback callback) {
    // null is allowed; every dispatch checks for it.
    this.callback = callback;
  }

  /**
   * 设置位置id
   */
  public void setPlacementId(String id) {

    // Used for impression records, events and reloadCache.
    this.placementId = id;
  }

  /**
   * 展示广告
   */
  public void showAd(Ad ad) {

    showAd(ad, null);
  }

  /**
   * 展示广告
   */
  public void showAd(Ad ad, TrackerInfo info) {

    // resetState runs first, then a TrackerInfo replaces playState entirely, including error and
    // completed bits. A saved completed state therefore goes straight to the end screen through
    // play.
    resetState();

    if (info != null) {
      setLastPosition(info.getCurrentPosition());
      playState = info.getPlayState();
    }

    // set ad
    this.ad = ad;

    // set ad
    if (ad != null) {
      // A video task runs now only if the surface exists; otherwise it waits for surfaceChanged. A
      // null ad is reported as "no ad data".
      setBackgroundColor(Color.BLACK);

      DisplayAdTask displayAdTask = new DisplayAdTask(ad);
      addTasks(displayAdTask);

      dispatchTasks();

      return;
    }

    // don't have ad
    dispatchError("no ad data");
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    // SurfaceHolder calls surfaceCreated before surfaceChanged, so isSurfaceCreated is already
    // true when queued video tasks are retried here.
    dispatchTasks();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {

    isSurfaceCreated = true;
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {

    // The position is saved so the next onPrepared seeks back to it. It reads 0 if the video was
    // not prepared.
    isSurfaceCreated = false;

    // 获取当前位置
    lastCurrentPosition = getCurrentPosition();
  }

  /**
   * Each flag uses its own hex digit, and each mask equals its flag. MASK_PLAY_STATE_DEFAULT (0)
   * passed as a status clears the bit.
   */
  private static final int PROGRESS_DELAY = 200; // 进度间隔

  private static final int PLAY_STATE_PREPARING = 0x01;
  private static final int PLAY_STATE_PREPARED = 0x10;
  private static final int PLAY_STATE_COMPLETED = 0x100;
  private static final int PLAY_STATE_PLAYING = 0x1000;
  private static final int PLAY_STATE_ERROR = 0x10000;

  private static final int MASK_PLAY_STATE_DEFAULT = 0x00;
  private static final int MASK_PLAY_STATE_PREPARING = 0x01;
  private static final int MASK_PLAY_STATE_PREPARED = 0x10;
  private static final int MASK_PLAY_STATE_COMPLETED = 0x100;
  private static final int MASK_PLAY_STATE_PLAYING = 0x1000;
  private static final int MASK_PLAY_STATE_ERROR = 0x10000;

  private static final String TAG = "AdTrackerView";

  /**
   * Carries the play position in ms and the raw playState bits between showAd calls, for example
   * across an activity recreation.
   */
  public static class TrackerInfo implements Parcelable {
    public static final Creator<TrackerInfo> CREATOR = new Creator<TrackerInfo>() {
      public TrackerInfo createFromParcel(Parcel source) {
        return new TrackerInfo(source);
      }

      public TrackerInfo[] newArray(int size) {
        return new TrackerInfo[size];
      }
    };
    private int currentPosition;
    private int playState;

    TrackerInfo() {

    }

    /**
     * Reads must follow writeToParcel's order: position, then state.
     */
    TrackerInfo(Parcel source) {
      currentPosition = source.readInt();
      playState = source.readInt();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    int getCurrentPosition() {
      return currentPosition;
    }

    int getPlayState() {
      return playState;
    }

    void setCurrentPosition(int currentPosition) {
      this.currentPosition = currentPosition;
    }

    void setPlayState(int playState) {
      this.playState = playState;
    }

    @Override
    public String toString() {
      // The five flags are decoded with the same mask tests as the outer view.
      return new StringBuilder("currentPosition:")
          .append(currentPosition)
          .append(",playState:").append(playState)
          .append(",isPreparing:")
          .append((playState & MASK_PLAY_STATE_PREPARING) == PLAY_STATE_PREPARING)
          .append(",isPrepared:")
          .append((playState & MASK_PLAY_STATE_PREPARED) == PLAY_STATE_PREPARED)
          .append(",isComplete:")
          .append((playState & MASK_PLAY_STATE_COMPLETED) == PLAY_STATE_COMPLETED)
          .append(",isPlaying:")
          .append((playState & MASK_PLAY_STATE_PLAYING) == PLAY_STATE_PLAYING)
          .append(",isError:")
          .append((playState & MASK_PLAY_STATE_ERROR) == PLAY_STATE_ERROR)
          .toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(currentPosition);
      dest.writeInt(playState);
    }
  }

  /**
   * 展示任务
   */
  class DisplayAdTask {

    Ad ad;

    DisplayAdTask(Ad ad) {
      this.ad = ad;
    }

    /**
     * Types 1 and 2 play the material url as video. Any other type clears the resume position and
     * loads the url as an image.
     */
    private void run() {

      switch (ad.getAdType()) {
        case 1: {

          displayVideo(ad.getMaterialUrl());

          break;
        }
        case 2: {

          displayVideo(ad.getMaterialUrl());

          break;
        }
        default:
          resetVideoPosition();

          displayImage(ad.getMaterialUrl());
          break;
      }
    }

    /**
     * Returns false only for a null ad or a video without a surface, and both leave the task
     * queued. The SurfaceView is made visible before the check because a GONE SurfaceView gets no
     * surface, and the task could then never succeed.
     */
    boolean display() {

      if (ad == null) {
        return false;
      }

      boolean isVideoAd = ad.getAdType() == 1 ||
          ad.getAdType() == 2;

      if (isVideoAd) {

        surfaceView.setVisibility(View.VISIBLE);
        ivAdSource.setVisibility(View.GONE);

        if (!isSurfaceCreated) {

          return false;
        }
      } else {

        surfaceView.setVisibility(View.GONE);
        ivAdSource.setVisibility(View.VISIBLE);
      }

      run();

      return true;
    }
  }

  private Ad ad; // 广告对象
  /**
   * Resume position in ms: it is sought to on prepare and reported by getTrackerInfo when the live
   * position is 0.
   */
  private int lastCurrentPosition;
  private b adToolbarController;
  private AudioFocusRequest request;
  private AudioManager audioManager;
  /**
   * Pending display tasks. showAd adds them, dispatchTasks drains them, and onPause and destroy
   * clear them.
   */
  private List<DisplayAdTask> displayTasks = new ArrayList<>();
  /**
   * Core and maximum size are both 4 and core threads may time out, so idle threads end after the
   * keep-alive. The queue is unbounded, so extra image loads wait instead of being
   * rejected.
   */
  private Executor executor = new ThreadPoolExecutor(4, 4, 2000L, TimeUnit.MILLISECONDS,
      new LinkedBlockingQueue<Runnable>());

  {
    ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
  }
  /**
   * A Handler built without a Looper binds to the creating thread's looper, so the view must be
   * created on a thread that has one, normally the UI thread.
   */
  private Handler handler = new Handler();
  private ImageView ivAdSource;
  /**
   * Image loads started by displayImage, kept so destroy can call b() on each.
   */
  private List<com.netease.leihuo.tracker.g.a> imageLoadTasks = new ArrayList<>();
  private boolean isSurfaceCreated = false;
  /**
   * Re-entrancy flag for dispatchTasks.
   */
  private boolean isTaskRunning = false;
  private MediaPlayer mediaPlayer;
  /**
   * Bitmask of the PLAY_STATE flags, changed through setPlayState except when showAd restores a
   * TrackerInfo.
   */
  private int playState = 0;
  private String placementId;
  private SurfaceView surfaceView;

  private Runnable progressRunnable = new Runnable() {
    @Override
    public void run() {

      if (mediaPlayer == null) {
        return;
      }

      try {

        // Example: 15000 ms into a 30000 ms video sends 0.5 to the bar, and a duration of 0 or
        // less calls b() instead. The runnable keeps reposting while not prepared or without a
        // surface, but an exception ends the chain because the catch does not repost.
        if (isPrepared() && isSurfaceCreated) {

          long currentPosition = mediaPlayer.getCurrentPosition();
          long duration = mediaPlayer.getDuration();

          if (duration <= 0) {
            adToolbarController.b();
          } else {
            adToolbarController.a((float) currentPosition / duration);
          }

          handler.postDelayed(progressRunnable, PROGRESS_DELAY);

          return;
        }

        handler.postDelayed(progressRunnable, PROGRESS_DELAY);
      } catch (Exception e) {
      }
    }
  };

  /**
   * 音频焦点监听器
   */
  private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =
      new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

          // Every loss, including transient and duckable loss, pauses through onPause and sets
          // a(false) on the controller. Gains do nothing, so playback does not resume by itself.
          switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS: {

              // 暂停播放
              onPause();
              adToolbarController.a(false);
              break;
            }
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
              break;
          }
        }
      };

  /**
   * 获取广告回调
   */
  private SoftReference<c.a> callbackSoftReference =
      new SoftReference<c.a>(new c.a() {
        @Override
        public void onComplete(String pid, d
            xResponse) {

          // Responses are ignored when the view's context is not a live Activity.
          if (isActivityDestroy()) {
            return;
          }

          // The result of a.a is shown. An exception from it or from showAd reports its message,
          // which may be null, through dispatchError.
          try {

            showAd(a.a(xResponse));
          } catch (Exception e) {

            String message = e.getMessage();
            dispatchError(message);
          }
        }
      });
}
