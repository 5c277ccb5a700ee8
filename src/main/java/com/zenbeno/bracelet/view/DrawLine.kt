/*
 * Pairs one chart line's points with its gradient colors.
 */
package com.zenbeno.bracelet.view

class DrawLine(val points: Array<Pair<Float, Float>>, val gradientColors: IntArray)
