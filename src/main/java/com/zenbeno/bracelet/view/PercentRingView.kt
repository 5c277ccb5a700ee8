/*
 * Draws a ring inside the top-left square whose side is the smaller of the view's width and
 * height. setValueList stores the values, sums them into totalValue and requests a redraw. onDraw
 * then gives each value an arc sized by its share of that sum, colored by the entry at the same
 * index in colors. When the sum is zero, it draws one faint full circle instead.
 */
package com.zenbeno.bracelet.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A ring split into colored arcs, each sized by its share of the total of [values]
 */
class PercentRingView : View {
    val colors = mutableListOf(0xFF00A8FF.toInt(), 0xFF00FF12.toInt(), 0xFFFFFF00.toInt(), 0xFFFF6E02.toInt())
    var values = listOf(0f, 0f, 0f, 0f)
    /**
     * Divisor for every arc in onDraw; the constructors and setValueList recompute it from values.
     */
    private var totalValue: Float = 0f
    /**
     * In canvas angles 270 points straight up; onDraw advances it after each arc.
     */
    private var startAngle = 270f
    private var size: Int = 0

    constructor(context: Context?) : super(context) {
        for (value in values)
            totalValue += value
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        for (value in values)
            totalValue += value
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        for (value in values)
            totalValue += value
    }

    /**
     * Flat stroke ends let adjacent arcs meet edge to edge without overlapping caps.
     */
    private val ringPaint: Paint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        strokeCap = Paint.Cap.BUTT
        style = Paint.Style.STROKE
        strokeWidth = 75f
    }

    fun setValueList(valueList: List<Float>) {
        values = valueList
        totalValue = 0f
        for (value in values)
            totalValue += value
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Each value needs a color at the same index; on a length mismatch nothing is drawn.
        if (values.size != colors.size)
            return
        size = width.coerceAtMost(height)

        canvas?.let {
            if (totalValue == 0f) {
                // Empty state: a faint full circle
                ringPaint.color = Color.parseColor("#0D000000")
                // Bounds are inset by half the stroke (37.5) so the stroke stays inside the
                // square.
                it.drawArc(ringPaint.strokeWidth * 0.5f,
                        ringPaint.strokeWidth * 0.5f,
                        size - ringPaint.strokeWidth * 0.5f,
                        size - ringPaint.strokeWidth * 0.5f,
                        startAngle, 360f, false, ringPaint)
            } else {
                for (index in values.indices) {
                    ringPaint.color = colors[index]
                    // A negative sweep runs counterclockwise; values 1, 1, 2, 0 give sweeps of
                    // -90, -90, -180 and 0 degrees.
                    it.drawArc(ringPaint.strokeWidth * 0.5f,
                            ringPaint.strokeWidth * 0.5f,
                            size - ringPaint.strokeWidth * 0.5f,
                            size - ringPaint.strokeWidth * 0.5f,
                            startAngle, values[index] * -360f / totalValue, false, ringPaint)
                    // Moves the start to the far end of the arc just drawn, so the next arc begins
                    // there.
                    startAngle -= values[index] * 360f / totalValue
                }
            }
        }
    }
}
