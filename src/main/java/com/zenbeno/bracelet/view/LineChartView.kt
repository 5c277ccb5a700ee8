package com.zenbeno.bracelet.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * A chart of the lines (or pillars) of a [LineChartDataSet] over horizontal grid lines, with
 * the y values on the left and the x labels along the bottom.
 */
class LineChartView : View {

    private var dataSet: LineChartDataSet? = null

    private val textPaint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        color = 0xFF999999.toInt()
    }

    private val gridPaint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        color = 0x1A000000
        style = Paint.Style.STROKE
    }

    private val linePaint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private val fillPaint = Paint().apply {
        flags = Paint.ANTI_ALIAS_FLAG
        style = Paint.Style.FILL
    }

    private val path = Path()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        val density = resources.displayMetrics.density
        textPaint.textSize = 10 * density
        gridPaint.strokeWidth = density
        linePaint.strokeWidth = 2 * density
    }

    /**
     * The block builds the data set to show; the chart redraws with it.
     */
    fun updateDataSet(block: () -> LineChartDataSet) {
        dataSet = block()
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val data = dataSet ?: return
        canvas ?: return

        val textHeight = textPaint.fontMetrics.let { it.descent - it.ascent }
        // The y labels take the width of the longest one, plus a gap.
        val yTagWidth = if (data.isHasYTag) {
            (data.columnValues.maxOfOrNull { textPaint.measureText(formatValue(it)) } ?: 0f) + textHeight * 0.5f
        } else 0f
        val left = paddingLeft + yTagWidth
        val right = width - paddingRight - textHeight
        val top = paddingTop + textHeight * 0.5f
        val bottom = height - paddingBottom - textHeight * 1.5f
        val range = if (data.maxValue == data.minValue) 1f else data.maxValue - data.minValue
        val xOf = { x: Float -> left + x * (right - left) }
        val yOf = { value: Float -> bottom - (value - data.minValue) / range * (bottom - top) }

        // Grid lines with their values
        textPaint.textAlign = Paint.Align.RIGHT
        for (value in data.columnValues) {
            val y = yOf(value)
            canvas.drawLine(left, y, right, y, gridPaint)
            if (data.isHasYTag) {
                canvas.drawText(formatValue(value), left - textHeight * 0.5f, y + textHeight * 0.35f, textPaint)
            }
        }

        // x labels, kept inside the view at both ends
        textPaint.textAlign = Paint.Align.LEFT
        for ((x, text) in data.dataText) {
            val textWidth = textPaint.measureText(text)
            val textLeft = (xOf(x) - textWidth / 2).coerceIn(0f, (width - textWidth).coerceAtLeast(0f))
            canvas.drawText(text, textLeft, height - paddingBottom - textPaint.fontMetrics.descent, textPaint)
        }

        for (line in data.lineList) {
            if (line.points.isEmpty() || line.gradientColors.isEmpty()) continue
            val colors = line.gradientColors
            // One colour paints solid; several shade from the top of the chart down.
            val shader = if (colors.size > 1) {
                LinearGradient(0f, top, 0f, bottom, colors, null, Shader.TileMode.CLAMP)
            } else null
            // With a shader only the paint's alpha counts, so it is made opaque.
            fillPaint.shader = shader
            fillPaint.color = if (shader != null) Color.BLACK else colors[0]
            if (data.rowType == TYPE_PILLAR) {
                for ((x, value) in line.points) {
                    canvas.drawRect(
                        xOf(x) - data.columnWidth / 2, yOf(value),
                        xOf(x) + data.columnWidth / 2, bottom, fillPaint
                    )
                }
                continue
            }
            path.reset()
            line.points.forEachIndexed { index, (x, value) ->
                if (index == 0) path.moveTo(xOf(x), yOf(value)) else path.lineTo(xOf(x), yOf(value))
            }
            linePaint.color = colors[0]
            if (line.points.size == 1) {
                fillPaint.shader = null
                fillPaint.color = colors[0]
                canvas.drawCircle(xOf(line.points[0].first), yOf(line.points[0].second), linePaint.strokeWidth * 2, fillPaint)
                continue
            }
            if (shader != null) {
                // The area under the line takes the gradient.
                val area = Path(path)
                area.lineTo(xOf(line.points.last().first), bottom)
                area.lineTo(xOf(line.points.first().first), bottom)
                area.close()
                canvas.drawPath(area, fillPaint)
            }
            canvas.drawPath(path, linePaint)
        }
    }

    /**
     * Whole values without decimals, e.g. 40 gives "40" and 0.5 gives "0.5".
     */
    private fun formatValue(value: Float): String {
        return if (value == value.toInt().toFloat()) value.toInt().toString() else String.format("%.1f", value)
    }
}
