package com.zenbeno.bracelet.view

/**
 * Chart type values. They must stay distinct so types can be told apart.
 */
const val TYPE_LINE = 0
const val TYPE_PILLAR = 1

/**
 * What a [LineChartView] draws. [dataText] holds the x-axis labels at positions from 0 (left) to
 * 1 (right); [columnValues] the y-axis values that get a grid line, labelled when [isHasYTag];
 * [lineList] the lines, whose points hold an x position from 0 to 1 and a value. [minValue] and
 * [maxValue] are the values at the bottom and top of the chart. With [rowType] [TYPE_PILLAR] each
 * point is drawn as a pillar [columnWidth] pixels wide instead of a line.
 */
class LineChartDataSet(
    val dataText: List<Pair<Float, String>>,
    val isHasYTag: Boolean = true,
    val columnValues: FloatArray,
    val lineList: List<DrawLine>,
    val columnWidth: Float = 20f,
    val rowType: Int = TYPE_LINE,
    val minValue: Float,
    val maxValue: Float
)
