/*
 * Writes log lines into per-tag files and uploads them in the background to per-tag URLs. init
 * builds the file, upload and scheduled managers, and the scheduled job runs every second while
 * the process is in the foreground. On each run, the job turns each tag's writing file into a
 * readable one and queues the files that are read. Uploads go to a single worker thread, and the
 * flag field keeps a new upload from being posted until the previous one reports back; a success
 * deletes its file and chains the next upload. A 5xx reply blocks polling until a scheduled unlock
 * runs, and a 400 reply hands the file to the error handler.
 */
package com.wellevex.bi.core;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.wellevex.bi.core.bean.UploadBean;
import com.wellevex.bi.core.manager.BIFileManager;
import com.wellevex.bi.core.manager.BIUploadManager;
import com.wellevex.bi.core.manager.impl.BIFileManagerImpl;
import com.wellevex.bi.core.manager.impl.BIScheduledManagerImpl;
import com.wellevex.bi.core.manager.impl.BIUploadManagerImpl;
import com.wellevex.bi.core.utils.LogUtils;
import com.wellevex.bi.core.utils.ThreadPoolService;
import com.wellevex.common.utils.NetworkInfo;
import com.wellevex.common.utils.NetworkState;
import com.wellevex.common.utils.NetworkStateManager;
import com.wellevex.common.utils.OnNetworkStateChangeListener;
import com.wellevex.common.utils.ScheduledRunnable;
import com.wellevex.common.utils.ThreadHelper;
import com.wellevex.common.utils.TimerManager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BILogClient {
    private static final long SCHEDULED_PERIOD = 1000;
    private static final TimeUnit SCHEDULED_PERIOD_TIME_UNIT = TimeUnit.MILLISECONDS;

    private BIFileManagerImpl mBiFileManager;
    private final BIUploadManagerImpl mBiUploadManager = new BIUploadManagerImpl();
    private BIScheduledManagerImpl mBiScheduledManager;

    /**
     * Runs at the start of each success callback, before the uploaded file is deleted; when null,
     * there is no notification.
     */
    private Runnable uploadSuccessListener;

    public void setUploadSuccessListener(Runnable uploadSuccessListener) {
        this.uploadSuccessListener = uploadSuccessListener;
    }

    private long mUploadTimeIntervalMillis;

    private int mWriteLogLimit = 10;

    /**
     * Tags whose files the poll job rotates and reads. Copy-on-write lets addTagUrl add a tag
     * while the job is iterating.
     */
    private final Set<String> mTags = new CopyOnWriteArraySet<>();
    /**
     * Files read and waiting for upload: the read callback adds them, and the upload runnable
     * takes one per run.
     */
    private ConcurrentLinkedQueue<UploadBean> mUploadFiles = new ConcurrentLinkedQueue<>();

    public void setDebug(boolean debug) {
        LogUtils.setDebug(debug);
    }

    /**
     * Written by the network listener and read by the poll job. Any state other than mobile or
     * Wi-Fi counts as offline until the listener reports a connection.
     */
    private boolean isNetworkConnected;

    public void init(String baseBIDirPath, Map<String, String> tagUrlMap, long uploadTimeInterval,
                     TimeUnit timeUnit) {
        // Without a base directory nothing is set up, so mBiFileManager stays null and writeLog
        // drops every line.
        if (TextUtils.isEmpty(baseBIDirPath)) {
            LogUtils.e("BaseBIDirPath must be not null!");
            return;
        }

        //上报时间间隔 单位：毫秒
        mUploadTimeIntervalMillis = timeUnit.toMillis(uploadTimeInterval);
        LogUtils.e("mUploadTimeIntervalMillis = " + mUploadTimeIntervalMillis);
        mBiFileManager = new BIFileManagerImpl(baseBIDirPath);
        // Tag directories and the tag set are filled only when the map is non-empty; more tags can
        // be added later with addTagUrl.
        mBiUploadManager.initTagUrlMap(tagUrlMap);
        //创建不同业务部门的log文件夹
        if (tagUrlMap != null && !tagUrlMap.isEmpty()) {
            mTags.addAll(tagUrlMap.keySet());
            for (String tag : tagUrlMap.keySet()) {
                mBiFileManager.createTagDir(tag);
            }
        }

        //网络状态判断
        NetworkState networkState = NetworkStateManager.getNetworkState();
        isNetworkConnected = (networkState == NetworkState.STATE_MOBILE || networkState == NetworkState.STATE_WIFI);
        NetworkStateManager.registerNetworkChangedListener(new OnNetworkStateChangeListener() {
            @Override
            public void onNetworkChanged(NetworkInfo networkInfo) {
                LogUtils.e("onNetworkChanged: " + networkInfo.toString());
                isNetworkConnected = networkInfo.getConnected();
            }
        });

        mBiScheduledManager = new BIScheduledManagerImpl();
        mBiScheduledManager.setScheduledRunnable(mScheduledRunnable);
        mBiScheduledManager.setScheduledPeriod(SCHEDULED_PERIOD, SCHEDULED_PERIOD_TIME_UNIT);

        // APP 前后台监听
        ThreadHelper.postUIThread(new Runnable() {
            @Override
            public void run() {
                // Lifecycle observers have to be added on the main thread. A new observer is
                // brought up to the current state, so if the app has already started it receives
                // ON_START at once and polling begins.
                ProcessLifecycleOwner.get().getLifecycle().addObserver(BILogClient.this.lifecycleEventObserver);
            }
        });
    }

    /**
     * Requires init to have run first, because the file manager used here is created there.
     */
    public void addTagUrl(String tag, String url) {
        mTags.add(tag);
        mBiUploadManager.addTagUrl(tag, url);
        mBiFileManager.createTagDir(tag);
    }

    public void setLogWriteLimit(int writeLogLimit) {
        mWriteLogLimit = writeLogLimit;
    }

    public void writeLog(String tag, String logContent) {
        writeLog(tag, logContent, false);
    }

    /**
     * The line is always written first. With forceUpload, the poll body runs once on the calling
     * thread, but only if the scheduled job is idle, for example while the app is in the
     * background.
     */
    public void writeLog(String tag, String logContent, boolean forceUpload) {
        if (mBiFileManager == null) {
            LogUtils.e("mBiFileManager is null.");
            return;
        }
        mBiFileManager.writeLog(tag, logContent);
        //强制上传判断，默认不上传
        if (forceUpload) {
            if (mBiScheduledManager.isScheduleRunning()) {
                //其它定时任务跑着，则不用在单独定时上传
                LogUtils.d("forceUpload but schedule upload is running.");
            } else {
                //其它定时任务若没跑着，则跑一次单独的定时上传
                LogUtils.d("forceUpload, and schedule upload is stop, post upload job");
                mScheduledRunnable.run();
            }
        }
    }

    /**
     * True from the moment an upload is posted until its outcome is known. It is shared between
     * the poll job, the worker thread and the upload callbacks, hence volatile.
     */
    private volatile boolean flag = false;

    /**
     * Does nothing while offline or while locked after a server error. Otherwise it rotates and
     * reads every tag, then posts one upload if files are queued and none is in flight.
     */
    private final Runnable mScheduledRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isNetworkConnected) {//网络不通则不走下面的流程
                return;
            }

            if (lockIfServerError) { // 如果单独的再跑这个任务，上面的死锁会不会失效 todo
                return;
            }
            //进来一次就要改变文件状态
            for (final String tag : mTags) {
                LogUtils.v("Tag = " + tag + ", upload the log");
                mBiFileManager.changeWritingFileToReadState(tag);
                mBiFileManager.readUploadLog(tag, mOnReadLogCallback);
            }
            // If an upload is already in flight, the queued files wait for its success callback,
            // which posts the next one.
            if (!mUploadFiles.isEmpty() && !flag) {
                LogUtils.e("schedule upload the log");
                flag = true;
                ThreadPoolService.INSTANCE.postSingleWorkThread(mUploadRunnable);
            }
        }
    };

    private final BIFileManager.OnReadLogCallback mOnReadLogCallback = new BIFileManager.OnReadLogCallback() {
        @Override
        public void onReadLogResult(String tag, String logFileName, String logFilePath) {
            LogUtils.d("上传日志，收到读取日志回调：tag = " + tag);

            UploadBean bean = new UploadBean(tag, logFilePath);
            // Duplicates are detected through UploadBean's equals, so a file read again on a later
            // poll is queued once.
            if (!mUploadFiles.contains(bean)) {//TODO 影响高并发的能力，后期考虑其它方案
                mUploadFiles.add(bean);
            }
            //这里不解锁，让单线程一直去读 等网络请求成功回调回来再解锁
        }
    };

    /**
     * Takes one queued file, reads its content and starts the upload. flag is cleared on every
     * path that yields no callback: a false return, an exception or an empty queue.
     */
    private final Runnable mUploadRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mUploadFiles.isEmpty()) {
                UploadBean poll = mUploadFiles.poll();
                if (poll != null) {
                    try {
                        boolean result = mBiUploadManager.uploadLog(poll.getTag(), poll.getLogFilePath(), mBiFileManager.getFileContent(poll.getLogFilePath()), mUploadLogCallback);
                        if (!result) {//自己的错误
                            flag = false;
                        }
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                        flag = false;
                    }
                } else {
                    flag = false;

                }
            } else {
                flag = false;
            }
        }
    };

    /**
     * Process-wide ON_START and ON_STOP, not those of any single Activity, start and stop the poll
     * job.
     */
    private final LifecycleEventObserver lifecycleEventObserver = (owner, event) -> {
        if (event == Lifecycle.Event.ON_START) {
            //应用进入前台
            LogUtils.d("App 回到前台");
            if (mBiScheduledManager != null && !mBiScheduledManager.isScheduleRunning()) {
                LogUtils.d("定时任务没在跑，启动日志上报轮训任务");
                mBiScheduledManager.startScheduled();
            } else {
                LogUtils.d("定时任务在运行中，不需要做什么操作");
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            LogUtils.d("APP已经进入后台，暂停日志上报轮训任务");
            if (mBiScheduledManager != null) {
                mBiScheduledManager.stopScheduled();
            }
        }
    };

    @Deprecated
    public void watchAppLifecycleState(Activity activity) {
        LogUtils.d("watchAppLifecycleState is deprecated.");
    }

    @Deprecated
    public void watchAppLifecycleState(Application application) {
        LogUtils.d("watchAppLifecycleState is deprecated.");
    }


    /**
     * Set by a 5xx reply and cleared by the scheduled unlock or by a later success; while it is
     * set, the poll job returns early.
     */
    private boolean lockIfServerError = false;
    /**
     * Unlock task posted after a server error. The builder sets a 2 s base delay, a multiple of 2
     * and a 60 s maximum, and onSuccess calls resetDelayTime on it.
     */
    private final ScheduledRunnable scheduledLockRunnable = new ScheduledRunnable.Builder()
            .setBaseScheduledTime(2f)
            .setScheduledMultiple(2f)
            .setMaxScheduledTime(60L)
            .setTimeUnit(TimeUnit.SECONDS)
            .setRunnable(new ScheduledRunnable.Runnable() {
                @Override
                public void run(ScheduledRunnable scheduledRunnable) {
                    LogUtils.d("unlock, can upload BI");
                    lockIfServerError = false;
                }
            })
            .build();

    /**
     * Pending unlock, checked so that repeated server errors keep only one unlock pending.
     */
    private ScheduledFuture<?> lockScheduleFuture;

    private final BIUploadManager.OnUploadCallback mUploadLogCallback = new BIUploadManager.OnUploadCallback() {
        @Override
        public void onSuccess(String tag, String logFilePath) {
            if (uploadSuccessListener != null)
                uploadSuccessListener.run();
            LogUtils.d("上传日志文件成功：tag = " + tag);
            mBiFileManager.deleteLogFile(logFilePath);
            lockIfServerError = false;
            if (lockScheduleFuture != null && !lockScheduleFuture.isDone()) {
                LogUtils.d("Upload success, exist the lockScheduleRunnable, cancel the schedule.");
                lockScheduleFuture.cancel(true);
                lockScheduleFuture = null;
            }
            scheduledLockRunnable.resetDelayTime();
            flag = false; //检查上传
            // Because flag is cleared just before this check, the next upload starts at once
            // instead of waiting up to one poll period.
            if (!mUploadFiles.isEmpty() && !flag) {
                LogUtils.e("upload callback success,then upload the log");
                flag = true;
                ThreadPoolService.INSTANCE.postSingleWorkThread(mUploadRunnable);
            }
        }

        @Override
        public void onFailure(int httpCode, String msg, String tag, String logFilePath) {
            LogUtils.d("上传日志失败：httpCode = " + httpCode + ",msg = " + msg);

            if (httpCode == 400) { // 日志问题，不再发送
                mBiFileManager.handleUploadErrorLogFile(logFilePath);
            } else {
                //上传失败，尽快把文件状态改回读状态，恢复现场
                mBiFileManager.changeUploadFileToReadState(logFilePath);

                // A 404, for example, only returns the file to the read state so a later poll
                // queues it again; a 503 also sets the lock.
                if (httpCode >= 500 && httpCode < 600) {
                    LogUtils.d("httpCode = " + httpCode + ", [" + tag + "] lock, can't upload BI");
                    lockIfServerError = true;
                    if (lockScheduleFuture == null || lockScheduleFuture.isDone()) {
                        LogUtils.d("The lockScheduleFuture is null or done.");
                        // Double-checked on this callback object, so failures that arrive together
                        // post a single unlock.
                        synchronized (this) {
                            if (lockScheduleFuture == null || lockScheduleFuture.isDone()) {
                                LogUtils.d("The lockScheduleFuture is null or done, " +
                                        "postScheduledRunnable, and delay time is " + scheduledLockRunnable.getDelayTime() + " s");
                                lockScheduleFuture = TimerManager.postScheduledRunnable(scheduledLockRunnable);
                            }
                        }
                    }
                }
            }

            // Cleared on every failure so a later poll can post again, though while locked that
            // poll returns before posting.
            flag = false;//检查上传
        }
    };


    /**
     * Does nothing before init has created the scheduled manager.
     */
    public void startScheduled() {
        if (mBiScheduledManager != null) {
            mBiScheduledManager.restartScheduled();
        }
    }
}
