package com.zenbeno.bracelet.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The blood-oxygen test gauge: a faint ring with an arc that sweeps clockwise from the top as
 * the progress runs from 0 to 1, and a dot on the arc's head.
 */
class OxygenView : View {

    private var progress = 0f

    private val bgPaint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        style = Paint.Style.STROKE
        color = 0x26FFFFFF
    }

    private val progressPaint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = 0xFFFFFFFF.toInt()
    }

    private val dotPaint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        style = Paint.Style.FILL
        color = 0xFFFFFFFF.toInt()
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Progress from 0 to 1; values outside are clamped.
     */
    fun progressUpdate(value: Float) {
        progress = value.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The ring fits the smaller side, centred; the stroke is a twentieth of that side.
        val size = width.coerceAtMost(height).toFloat()
        val stroke = size / 20f
        bgPaint.strokeWidth = stroke
        progressPaint.strokeWidth = stroke
        val radius = (size - 3 * stroke) / 2
        val cx = width / 2f
        val cy = height / 2f

        canvas?.run {
            drawCircle(cx, cy, radius, bgPaint)
            val sweep = 360f * progress
            drawArc(cx - radius, cy - radius, cx + radius, cy + radius, 270f, sweep, false, progressPaint)
            // The head of the arc, measured clockwise from the top.
            val angle = Math.toRadians((270f + sweep).toDouble())
            drawCircle(
                cx + radius * Math.cos(angle).toFloat(),
                cy + radius * Math.sin(angle).toFloat(),
                stroke,
                dotPaint
            )
        }
    }
}
