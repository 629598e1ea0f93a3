/*
 * Draws a circular countdown made of a filled background circle, a progress arc that starts at the
 * top, and an optional numeric label. startCountDown resets the timing state and posts
 * countDownRunnable on the view's message queue every 50 ms. Each tick adds to the elapsed time,
 * recomputes the sweep angle and the label, and posts itself again until the elapsed time reaches
 * the total. It then runs the finish action once and clears it, and invalidate() redraws the view.
 * onPause removes the pending tick, and onResume posts it again while time remains.
 */
package com.wellevex.ad.custom

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.wellevex.ad.R
import com.wellevex.ad.utils.LogUtils
import java.util.concurrent.TimeUnit

class CountDownProgressBar : View {

    /**
     * 画笔对象
     */
    private lateinit var mPaintBg: Paint
    private lateinit var mPaintProgress: Paint
    private lateinit var mPaintText: Paint

    /**
     * 圆环的颜色
     */
    private var mCircleColor: Int = DEFAULT_CIRCLE_COLOR

    /**
     * 背景圆环的颜色
     */
    private var mBackgroundColor: Int = DEFAULT_BACKGROUND_COLOR

    /**
     * 背景颜色宽度
     */
    private var mBackgroundWidth = 0

    /**
     * 圆环的宽度
     */
    private var mCircleWidth: Int = DEFAULT_CIRCLE_WIDTH

    /**
     * 字的颜色
     */
    private var mTextColor: Int = DEFAULT_TEXT_COLOR

    /**
     * 字的大小
     */
    private var mTextSize: Int = DEFAULT_TEXT_SIZE

    /**
     * 圆环的内切正方形
     */
    private lateinit var mRectF: RectF
    private lateinit var mRectText: Rect

    /**
     * 圆环开始的角度
     */
    private var mStartAngel: Float = 0.toFloat()

    /**
     * 圆环滑动的角度
     */
    internal var mSwipeAngel: Float = 0.toFloat()

    /**
     * Number drawn as the label, in units of refreshCountDownTextTimeIntervalMills; each tick sets
     * it to remaining time divided by that interval plus one, e.g. total 5000 and elapsed 1050
     * give 3950 / 1000 + 1 = 4.
     */
    internal var countDownText: Int = 0

    /*
     * 是否是顺时针，默认为顺时针
     * 若为逆时针，则 fullAngle = -360f;
     */
    private var isClockwise = true

    /**
     * Sweep angle at the end of the countdown; its sign sets the direction, because drawArc sweeps
     * clockwise for positive angles.
     */
    internal var fullAngle = 360f

    /**
     * 倒计时的最大时间
     */
    internal var totalCountDownTimeMills: Long = 0

    /**
     * 当前的倒计时时间
     */
    internal var currentCountDownTimeMills: Long = 0

    /**
     * 时间刷新的间隔
     */
    internal val refreshTimeIntervalMills: Long = 50

    /**
     * Length of one label unit; 1000 makes the label count whole seconds.
     */
    internal var refreshCountDownTextTimeIntervalMills = 1000L

    private var isShowCountDownText = true

    private var countDownTextUnit = ""

    /**
     * 倒计时结束后需要执行的动作
     */
    internal var finishedAction: Runnable? = null

    /**
     * True while a tick is queued; onResume checks it so a second runnable is not posted next to a
     * running one.
     */
    internal var isCounting = false

    /**
     * 倒计时基准线
     */
    var baseLine = 0f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountDownProgressBar, defStyleAttr, 0)
        val n = typedArray.indexCount
        // indexCount covers only the attributes actually present, so each missing attribute keeps
        // its field default.
        for (i in 0 until n) {
            val attr = typedArray.getIndex(i)
            if (attr == R.styleable.CountDownProgressBar_circleWidth) {
                mCircleWidth = typedArray.getDimensionPixelSize(attr, DEFAULT_CIRCLE_WIDTH)
            } else if (attr == R.styleable.CountDownProgressBar_circleColor) {
                mCircleColor = typedArray.getColor(attr, DEFAULT_CIRCLE_COLOR)
            } else if (attr == R.styleable.CountDownProgressBar_textSize) {
                mTextSize = typedArray.getDimensionPixelSize(attr, DEFAULT_TEXT_SIZE)
            } else if (attr == R.styleable.CountDownProgressBar_textColor) {
                mTextColor = typedArray.getColor(attr, DEFAULT_TEXT_COLOR)
            } else if (attr == R.styleable.CountDownProgressBar_backgroundColor) {
                mBackgroundColor = typedArray.getColor(attr, DEFAULT_BACKGROUND_COLOR)
            } else if (attr == R.styleable.CountDownProgressBar_backgroundWidth) {
                mBackgroundWidth = typedArray.getDimensionPixelSize(attr, 0)
            } else if (attr == R.styleable.CountDownProgressBar_clockwise) {
                isClockwise = typedArray.getBoolean(attr, true)
            } else if (attr == R.styleable.CountDownProgressBar_showCountDownText) {
                isShowCountDownText = typedArray.getBoolean(attr, true)
            } else if (attr == R.styleable.CountDownProgressBar_countDownTextUnit) {
                countDownTextUnit = typedArray.getString(attr) ?: ""
            }
        }

        // The TypedArray is released here, after every value has been copied into fields.
        typedArray.recycle()

        mPaintBg = Paint()
        mPaintBg.color = mBackgroundColor
        mPaintBg.style = Paint.Style.FILL
        mPaintBg.isAntiAlias = true// 消除锯齿
        mPaintBg.strokeWidth = (width / 2).toFloat()
        mPaintProgress = Paint()
        mPaintProgress.color = mCircleColor
        mPaintProgress.style = Paint.Style.STROKE
        mPaintProgress.isAntiAlias = true// 消除锯齿
        mPaintProgress.strokeWidth = mCircleWidth.toFloat()
        mPaintText = Paint()
        mPaintText.isAntiAlias = true
        mPaintText.color = mTextColor
        mPaintText.textSize = mTextSize.toFloat()
        mPaintText.typeface = Typeface.DEFAULT
        mPaintText.textAlign = Paint.Align.CENTER
        mRectText = Rect()
        // The square is inset by half the stroke so the whole stroke stays inside a square of side
        // mBackgroundWidth; width 100 with stroke 3 gives 1.5 to 98.5 on both axes.
        mRectF = RectF(
                mCircleWidth / 2f, mCircleWidth / 2f, mBackgroundWidth - mCircleWidth / 2f,
                mBackgroundWidth - mCircleWidth / 2f
        )
        if (!isClockwise) {
            fullAngle = -360f
        }
        // In Android's angle system 0 degrees points to 3 o'clock, so -90 starts the arc at 12
        // o'clock.
        mStartAngel = -90f
    }

    /**
     * Rebuilds the arc square from the new side length, anchored at the view's top-left corner,
     * and clears the cached baseline so the next onDraw computes it again.
     */
    fun setBackgroundWidth(width: Int) {
        this.mBackgroundWidth = width
        mRectF = RectF(
                mCircleWidth / 2f, mCircleWidth / 2f, width - mCircleWidth / 2f,
                width - mCircleWidth / 2f
        )
        baseLine = 0f
    }

    /**
     * @param textSizePix 以像素为单位 px
     */
    fun setCountDownTextSize(textSizePix: Int) {
        this.mTextSize = textSizePix
        mPaintText.textSize = textSizePix.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val centerX = width / 2f
        val centerY = height / 2f
        canvas.drawCircle(centerX, centerY, width / 2f, mPaintBg)
        canvas.drawArc(mRectF, mStartAngel, mSwipeAngel, false, mPaintProgress)
        if (isShowCountDownText) {
            val text = countDownText.toString() + countDownTextUnit
            mPaintText.getTextBounds(text, 0, text.length, mRectText)
            if (baseLine == 0f) {
                // Places the text around the vertical middle: for measuredHeight 100 and textSize
                // 45 the baseline is 50 + 22.5 minus half the font's descent.
                baseLine = measuredHeight / 2 + mPaintText.textSize / 2 - mPaintText.fontMetrics.descent / 2
            }
            canvas.drawText(text, centerX, baseLine, mPaintText)
        }
    }

    fun setRefreshCountDownTextTimeInterval(interval: Long, unit: TimeUnit) {
        this.refreshCountDownTextTimeIntervalMills = unit.toMillis(interval)
    }

    fun setCountDownText(showText: Boolean, showTextUnit: String) {
        isShowCountDownText = showText
        countDownTextUnit = showTextUnit
    }

    /**
     * Each run adds a fixed 50 ms instead of reading a clock, so time spent paused or delayed is
     * not counted.
     */
    private val countDownRunnable = object : Runnable {
        override fun run() {
            currentCountDownTimeMills += refreshTimeIntervalMills
            // Sweep grows in proportion to the elapsed time, e.g. 2500 of 5000 ms with fullAngle
            // 360 gives 180 degrees.
            mSwipeAngel = currentCountDownTimeMills * fullAngle / totalCountDownTimeMills
            countDownText =
                    ((totalCountDownTimeMills - currentCountDownTimeMills) / refreshCountDownTextTimeIntervalMills + 1).toInt()
            if (currentCountDownTimeMills < totalCountDownTimeMills) {
                isCounting = true
                postDelayed(this, refreshTimeIntervalMills)
            } else {
                // The action is cleared after it runs so it cannot fire again for this countdown.
                finishedAction?.run()
                finishedAction = null
                isCounting = false
            }
            // Runs on the final tick as well, so the full arc and the last label value get drawn.
            invalidate()
        }
    }

    fun startCountDown(time: Long, timeUnit: TimeUnit, finishedAction: Runnable) {
        // Removes any queued tick first, so a restart never runs two loops at once.
        removeCallbacks(countDownRunnable)
        this.finishedAction = finishedAction
        totalCountDownTimeMills = timeUnit.toMillis(time)
        currentCountDownTimeMills = 0
        // The starting label leaves out the +1 that ticks add, e.g. 5000 ms gives 5, and the first
        // tick gives 4950 / 1000 + 1 = 5 as well.
        countDownText = (totalCountDownTimeMills / refreshCountDownTextTimeIntervalMills).toInt()
        isCounting = true
        postDelayed(countDownRunnable, refreshTimeIntervalMills)
    }

    fun onResume() {
        LogUtils.d("CountDownProgressBar onResume, isCounting = $isCounting")
        // Resumes only if paused with time still left; a finished or never-started countdown stays
        // idle.
        if (!isCounting && currentCountDownTimeMills < totalCountDownTimeMills) {
            isCounting = true
            postDelayed(countDownRunnable, refreshTimeIntervalMills)
        }
    }

    fun onPause() {
        LogUtils.d("CountDownProgressBar onPause, isCounting = $isCounting")
        // With the pending tick removed the loop stops, and elapsed time is kept for onResume.
        removeCallbacks(countDownRunnable)
        isCounting = false
    }

    companion object {
        const val DEFAULT_CIRCLE_WIDTH = 3
        const val DEFAULT_CIRCLE_COLOR = Color.WHITE
        const val DEFAULT_TEXT_SIZE = 45
        const val DEFAULT_TEXT_COLOR = Color.WHITE
        /**
         * 0 is the fully transparent ARGB color, so by default no background circle is visible.
         */
        const val DEFAULT_BACKGROUND_COLOR = 0
    }
}
