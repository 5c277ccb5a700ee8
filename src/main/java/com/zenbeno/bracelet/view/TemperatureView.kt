package com.zenbeno.bracelet.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A thermometer: a tube over a bulb, filled from the bulb up to the progress (0 empty, 1 full).
 */
class TemperatureView : View {

    private var currentProgress = 0f

    private val tubePaint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        style = Paint.Style.FILL
        color = 0x26FFFFFF
    }

    private val mercuryPaint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        style = Paint.Style.FILL
        color = 0xFFFF6E02.toInt()
    }

    private val rect = RectF()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Fill from 0 to 1; values outside are clamped.
     */
    fun setProgress(value: Float) {
        currentProgress = value.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The bulb takes the full width (at most a third of the height) at the bottom; the tube
        // is half as wide and runs up to the top.
        val bulbRadius = (width / 2f).coerceAtMost(height / 6f)
        val tubeHalf = bulbRadius / 2
        val cx = width / 2f
        val bulbCy = height - bulbRadius
        val tubeBottom = bulbCy

        canvas?.run {
            rect.set(cx - tubeHalf, 0f, cx + tubeHalf, tubeBottom)
            drawRoundRect(rect, tubeHalf, tubeHalf, tubePaint)
            drawCircle(cx, bulbCy, bulbRadius, tubePaint)

            // The mercury rises from the bulb's centre by the progress share of the tube.
            val mercuryTop = tubeBottom - currentProgress * (tubeBottom - tubeHalf)
            rect.set(cx - tubeHalf * 0.6f, mercuryTop - tubeHalf * 0.6f, cx + tubeHalf * 0.6f, tubeBottom)
            drawRoundRect(rect, tubeHalf * 0.6f, tubeHalf * 0.6f, mercuryPaint)
            drawCircle(cx, bulbCy, bulbRadius * 0.7f, mercuryPaint)
        }
    }
}
