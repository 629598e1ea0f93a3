/*
 * Turns a chosen day range into a list of date strings and hands them to LoganManager, with this
 * presenter as the upload listener. Progress, failure and success callbacks are posted to the UI
 * thread and passed to the attached view, if there is one. The uploading flag blocks a second
 * upload until a failure or success callback clears it. logType keeps the range so the result
 * reports which range finished. After clearView, callbacks are simply dropped.
 */
package com.wellevex.nosdk.view.presenter

import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.callback.OnUploadLogListener
import com.wellevex.nosdk.logan.LoganManager
import com.wellevex.nosdk.view.ResultListener
import java.util.Date
import java.util.concurrent.TimeUnit

class LogUploadPresenter : OnUploadLogListener {

  private var view: ResultListener? = null
  /**
   * Set in uploadLogs and cleared only by onUploadFailed or onUploadSuccess, not by clearView.
   */
  private var uploading = false
  private var logType = 1

  // Type 1 covers today, 2 the last two days, 3 the last week
  private fun getDateStrings(type: Int): Array<String> {
    val count = when (type) {
      1 -> 1
      2 -> 2
      3 -> 7
      else -> 1
    }
    // Index i holds the day i days back. For type 2 this gives [today, yesterday]; an unknown type
    // falls back to one day.
    val dates = Array(count) { "" }
    val now = Date()
    val oneDayMillis = TimeUnit.DAYS.toMillis(1)
    for (i in count - 1 downTo 0) {
      dates[i] = LoganManager.dayFormat.format(Date(now.time - i * oneDayMillis))
    }
    return dates
  }

  fun uploadLogs(type: Int) {
    if (uploading) {
      LogUtils.d("Logan is uploading.")
      return
    }
    uploading = true
    // Stored before the upload starts so the failure and success callbacks can report the type.
    logType = type
    val dates = getDateStrings(type)
    LoganManager.uploadLogs(dates, this)
  }

  override fun onUpdateProgress(currentLength: Long, totalLength: Long) {
    ThreadHelper.postUIThread(Runnable { notifyProgress(currentLength, totalLength) })
  }

  override fun onUploadFailed(code: Int, msg: String?) {
    uploading = false
    LogUtils.d("onUploadFailed: $msg")
    ThreadHelper.postUIThread { notifyFailure(code, msg) }
  }

  override fun onUploadSuccess() {
    uploading = false
    LogUtils.d("onUploadSuccess")
    ThreadHelper.postUIThread { notifySuccess() }
  }

  fun attachView(view: ResultListener) {
    this.view = view
  }

  fun clearView() {
    view = null
  }

  private fun notifyProgress(currentLength: Long, totalLength: Long) {
    // The total is scaled by 1.2, so the bar never reaches full from progress alone. For example,
    // 100 of 100 bytes is reported as 100 of 120.
    view?.onProgress(currentLength, (totalLength * 1.2).toLong())
  }

  private fun notifyFailure(code: Int, msg: String?) {
    // Failure and success both hide the progress indicator after reporting.
    view?.run {
      onError(logType, code, msg)
      hideProgress()
    }
  }

  private fun notifySuccess() {
    view?.run {
      onFinish(logType)
      hideProgress()
    }
  }

  companion object

}
