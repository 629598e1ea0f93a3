/*
 * Runs an in-app review in two asynchronous steps. requestReviewFlow fetches a ReviewInfo, and
 * only on success is it passed to launchReviewFlow with the same manager and activity. Both
 * outcomes go only to logs, so the caller gets no result.
 */
package com.wellevex.nosdk.utils

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.wellevex.common.utils.LogUtils

/**
 * 拉起 Google Play 应用内评价流程。
 */
class ReviewHelper {
    companion object {
        fun requestReview(activity: Activity) {
            val manager = ReviewManagerFactory.create(activity)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task: Task<ReviewInfo> -> onReviewInfoReceived(manager, activity, task) }
        }

        private fun onReviewInfoReceived(manager: ReviewManager, activity: Activity, task: Task<ReviewInfo>) {
            if (task.isSuccessful) {
                // We got the reviewInfo object
                val reviewInfo = task.result
                LogUtils.e("We got the reviewInfo object")
                // The ReviewInfo goes straight to the manager that produced it; a failed request
                // skips the launch and only logs.
                val flow = manager.launchReviewFlow(activity, reviewInfo)
                flow.addOnCompleteListener { task1: Task<Void> -> onReviewFlowFinished(task1) }
            } else {
                LogUtils.e("Got the reviewInfo failed.")
            }
        }

        private fun onReviewFlowFinished(task: Task<Void>) {
            val successful = task.isSuccessful
            val exception = task.exception
            // Logs the outcome of the flow itself. task.exception is null on success, hence the
            // safe call.
            LogUtils.e("Review flow is complete, successful = " + successful + ", msg = " + (exception?.message))
        }
    }
}
