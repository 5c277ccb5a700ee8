/*
 * Draws a circular progress ring in the view's top-left square: a full background circle, with an
 * arc on top that grows clockwise from the bottom in proportion to currentValue / total. Setting
 * currentValue redraws the view at once. The stroke width scales with the square, so the ring
 * keeps its proportions at any size.
 */
package com.zenbeno.bracelet.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class HealthRingView : View {

    private val bgPaint = Paint()
    private val progressPaint = Paint()

    private var progressColor = 0xFFFFFFFF.toInt()
    private var bgColor = 0x26FFFFFF

    var total : Float = 1f
        set(value) {
            // Zero or negative totals become 1, so the sweep in onDraw never divides by zero.
            field = if (value > 0) value else 1f
        }

    var currentValue = 0f
        set(value) {
            field = value
            this.invalidate()
        }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        progressPaint.apply {
            flags = Paint.ANTI_ALIAS_FLAG
            strokeCap = Paint.Cap.ROUND
            color = progressColor
            style = Paint.Style.STROKE
        }

        bgPaint.apply {
            flags = Paint.ANTI_ALIAS_FLAG
            style = Paint.Style.STROKE
            color = bgColor
        }
    }

    /**
     * This does not invalidate, so the new colors appear on the next redraw.
     */
    fun updateRingColor (fgColor: Int, bgColor: Int) {
        progressPaint.color = fgColor
        bgPaint.color = bgColor
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val size = width.coerceAtMost(height)

        // The stroke is 40/575 of the side; for example, a 230 px side gives a 16 px stroke.
        progressPaint.strokeWidth = witchByPixel(40f, size.toFloat())
        bgPaint.strokeWidth = witchByPixel(40f, size.toFloat())

        canvas?.run {
            // Insetting the oval by half the stroke keeps the whole stroke inside the square.
            drawArc(
                0.5f * bgPaint.strokeWidth,
                0.5f * bgPaint.strokeWidth,
                size.toFloat() - 0.5f * bgPaint.strokeWidth,
                size.toFloat() - 0.5f * bgPaint.strokeWidth,
                0f,
                360f,
                false,
                bgPaint
            )

            // The arc starts at 90°, which is the bottom, because Android angles run clockwise
            // from three o'clock. A currentValue of 3000 against a total of 6000 sweeps 180°.
            drawArc(
                0.5f * progressPaint.strokeWidth,
                0.5f * progressPaint.strokeWidth,
                size.toFloat() - 0.5f * progressPaint.strokeWidth,
                size.toFloat() - 0.5f * progressPaint.strokeWidth,
                90f,
                360f * currentValue / total,
                false,
                progressPaint
            )
        }
    }

    private fun witchByPixel(width: Float, totalWidth: Float): Float {
        return (width * totalWidth) / 575f
    }
}
