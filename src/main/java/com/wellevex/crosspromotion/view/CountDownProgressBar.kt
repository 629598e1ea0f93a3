/*
 * Draws a circular countdown made of three layers: a filled background circle, a stroked arc that
 * starts at twelve o'clock and spans sweepAngle degrees, and, unless it is turned off,
 * countDownValue followed by a unit suffix centered in the view. The init block reads sizes,
 * colors, direction and text options from XML attributes, then builds the three Paints through
 * init(). startCountDown, pauseCountDown and resumeCountDown only post or remove tickTask and
 * reset the timing fields. sweepAngle and countDownValue are public fields that onDraw reads, and
 * the shown methods never change them. The text baseline is cached in baseLine and recomputed
 * after either size setter clears it.
 */
package com.wellevex.crosspromotion.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import java.util.concurrent.TimeUnit

import com.wellevex.crosspromotion.R
import com.wellevex.crosspromotion.utils.CpsLog

class CountDownProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val backgroundPaint: Paint
    private val progressPaint: Paint
    private val textPaint: Paint
    private var circleWidth = 3
    private var circleColor = Color.WHITE
    private var textColor = Color.WHITE
    private var backgroundColor = Color.TRANSPARENT
    private var backgroundWidth = 0
    private var clockwise = true
    /**
     * This is a square of side backgroundWidth, inset by half the stroke so the whole stroke stays
     * inside it. With the default backgroundWidth of 0 it has no usable area until an attribute or
     * setBackgroundWidth gives it one.
     */
    private var arcBounds: RectF? = null
    @JvmField var sweepAngle = 0f
    private val startAngle = -90f
    @JvmField var maxAngle = 360f
    private var countDownTextSize = 45
    @JvmField var totalTime: Long = 0
    @JvmField var elapsedTime: Long = 0
    @JvmField var countDownValue = 0
    private val textBounds = Rect()
    /**
     * A value of 0f means the baseline is not computed yet, so onDraw recomputes it on the first
     * draw after either setter resets it.
     */
    var baseLine = 0f
    @JvmField var runnable: Runnable? = null
    /**
     * A single Runnable instance is kept so that removeCallbacks(tickTask) can find and drop the
     * pending post.
     */
    private val tickTask: Runnable = ProgressTicker(this)
    /**
     * Delay in milliseconds before a tick runs, so the first tick comes 50 ms after startCountDown
     * or resumeCountDown.
     */
    @JvmField val tickInterval = 50L
    @JvmField val stepMillis = 1000L
    private var showCountDownText = true
    private var countDownTextUnit: String = ""

    /**
     * Runs from the init block after the attributes are read, so the Paints and arc bounds get the
     * XML values rather than the field defaults.
     */
    private fun init() {
        backgroundPaint.color = backgroundColor
        backgroundPaint.style = Paint.Style.FILL
        backgroundPaint.isAntiAlias = true
        backgroundPaint.strokeWidth = (width / 2).toFloat()
        progressPaint.color = circleColor
        progressPaint.style = Paint.Style.STROKE
        progressPaint.isAntiAlias = true
        progressPaint.strokeWidth = circleWidth.toFloat()
        textPaint.isAntiAlias = true
        textPaint.color = textColor
        textPaint.textSize = countDownTextSize.toFloat()
        textPaint.typeface = Typeface.DEFAULT
        textPaint.textAlign = Paint.Align.CENTER
        // For example, circleWidth 3 and backgroundWidth 100 give RectF(1.5, 1.5, 98.5, 98.5), and
        // a 3-pixel stroke centered on that edge covers exactly 0 to 100.
        arcBounds = RectF(
            circleWidth / 2f,
            circleWidth / 2f,
            backgroundWidth - circleWidth / 2f,
            backgroundWidth - circleWidth / 2f
        )
        // A negative sweep in drawArc runs counter-clockwise, so maxAngle becomes -360 when
        // clockwise is false.
        if (!clockwise) {
            maxAngle = -360f
        }
    }

    /**
     * Starts over from the full duration; onFinish runs once the last tick is reached.
     */
    fun startCountDown(duration: Long, unit: TimeUnit, onFinish: () -> Unit) {
        // Dropping any queued tick first keeps a restart from leaving two ticks pending at once.
        removeCallbacks(tickTask)
        runnable = Runnable(onFinish)
        // For example, a duration of 5 with TimeUnit.SECONDS sets totalTime to 5000. elapsedTime
        // restarts at 0, but sweepAngle and countDownValue keep their old values.
        totalTime = unit.toMillis(duration)
        elapsedTime = 0
        postDelayed(tickTask, tickInterval)
    }

    fun pauseCountDown() {
        CpsLog.logDebug("CountDownProgressBar onPause")
        // Only the pending tick is removed. elapsedTime and totalTime are kept, so resumeCountDown
        // continues from the same point.
        removeCallbacks(tickTask)
    }

    /**
     * Reposts only while time remains, so resuming after the end does nothing. A tick that is
     * already pending is dropped first, so only one stays queued.
     */
    fun resumeCountDown() {
        CpsLog.logDebug("CountDownProgressBar onResume")
        if (elapsedTime < totalTime) {
            removeCallbacks(tickTask)
            postDelayed(tickTask, tickInterval)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = (width / 2.0f)
        val centerY = (height / 2.0f)
        // The radius comes from the view width while the arc comes from backgroundWidth, so the
        // circle and the arc line up only when backgroundWidth, width and height are equal.
        val radius = width / 2.0f
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint)
        // arcBounds is non-null here because init() assigns it during construction.
        canvas.drawArc(arcBounds!!, startAngle, sweepAngle, false, progressPaint)
        if (showCountDownText) {
            val countDownValueString = countDownValue.toString() + countDownTextUnit
            textPaint.getTextBounds(
                countDownValueString,
                0,
                countDownValueString.length,
                textBounds
            )
            // The baseline centers the text vertically: half the view height plus half the text
            // size, minus the font descent. With measuredHeight 100, textSize 45 and descent 10,
            // it is 50 + 22.5 - 10 = 62.5. measuredHeight / 2 is integer division, so a height of
            // 101 also gives 50.
            if (baseLine == 0f) {
                val textHeight = textPaint.textSize
                val fontMetrics = textPaint.fontMetrics
                val textBaseY = (measuredHeight / 2 + textHeight / 2) - fontMetrics.descent
                baseLine = textBaseY
            }
            canvas.drawText(countDownValueString, centerX, baseLine, textPaint)
        }
    }

    /**
     * Neither this setter nor setCountDownTextSize calls invalidate, so the change shows at the
     * next draw.
     */
    fun setBackgroundWidth(backgroundWidth: Int) {
        this.backgroundWidth = backgroundWidth
        arcBounds = RectF(
            circleWidth / 2f,
            circleWidth / 2f,
            backgroundWidth - circleWidth / 2f,
            backgroundWidth - circleWidth / 2f
        )
        baseLine = 0f
    }

    fun setCountDownTextSize(textSizePix: Int) {
        countDownTextSize = textSizePix
        // The Paint is updated directly because init() is not run again after construction.
        textPaint.textSize = textSizePix.toFloat()
        baseLine = 0f
    }

    init {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.CountDownProgressBar,
            defStyleAttr,
            0
        )
        // Only attributes present in the XML are visited, so any absent one keeps its field
        // default.
        for (i in 0 until array.indexCount) {
            val index = array.getIndex(i)
            if (index == R.styleable.CountDownProgressBar_circleWidth) {
                circleWidth = array.getDimensionPixelSize(index, circleWidth)
            } else if (index == R.styleable.CountDownProgressBar_circleColor) {
                circleColor = array.getColor(index, circleColor)
            } else if (index == R.styleable.CountDownProgressBar_textSize) {
                countDownTextSize = array.getDimensionPixelSize(index, countDownTextSize)
            } else if (index == R.styleable.CountDownProgressBar_textColor) {
                textColor = array.getColor(index, textColor)
            } else if (index == R.styleable.CountDownProgressBar_backgroundColor) {
                backgroundColor = array.getColor(index, backgroundColor)
            } else if (index == R.styleable.CountDownProgressBar_backgroundWidth) {
                backgroundWidth = array.getDimensionPixelSize(index, backgroundWidth)
            } else if (index == R.styleable.CountDownProgressBar_clockwise) {
                clockwise = array.getBoolean(index, true)
            } else if (index == R.styleable.CountDownProgressBar_showCountDownText) {
                showCountDownText = array.getBoolean(index, true)
            } else if (index == R.styleable.CountDownProgressBar_countDownTextUnit) {
                countDownTextUnit = array.getString(index) ?: ""
            }
        }
        array.recycle()
        // The Paints are created only after the attribute loop, and init() then applies the
        // collected values to them.
        backgroundPaint = Paint()
        progressPaint = Paint()
        textPaint = Paint()
        init()
    }
}
