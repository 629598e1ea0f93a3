/*
 * Runs posted tasks on two lazily created executors: a three-thread pool for writing logs, and a
 * single thread for uploads, so uploads run one at a time in the order they were posted. Each pool
 * is created on its first post by a check, lock and recheck, and neither pool is shut down.
 */
package com.wellevex.bi.core.utils

import com.wellevex.common.utils.OMNICommonThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadPoolService {
    private var mWriteLogWorkService:ExecutorService? = null
    private var mSingleUploadService:ExecutorService? = null

    private fun getWirteLogService():ExecutorService?{
        if(mWriteLogWorkService == null) {
            synchronized(ThreadPoolService::class.java) {
                if(mWriteLogWorkService == null) {
                    mWriteLogWorkService = Executors.newFixedThreadPool(
                                    3,OMNICommonThreadFactory("BIWriteLogService"))
                }
            }
        }
        return mWriteLogWorkService
    }

    private fun getUploadLogService():ExecutorService?{
        if(mSingleUploadService == null) {
            synchronized(ThreadPoolService::class.java){
                if(mSingleUploadService == null){
                    mSingleUploadService = Executors.newSingleThreadExecutor(OMNICommonThreadFactory("BIUploadLogService"))
                }
            }
        }
        return mSingleUploadService
    }
    fun postWriteLogThread(runnable: Runnable) {
        // submit wraps the task in a Future that is dropped here, so an exception thrown by the
        // task is caught in that Future and never reported.
        getWirteLogService()!!.submit(runnable)
    }

    fun postSingleWorkThread(runnable: Runnable){
        getUploadLogService()!!.submit(runnable)
    }
}
