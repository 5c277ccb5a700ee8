/*
 * Draws a scrolling heartbeat trace: a white line whose repeating 160-pixel pulse pattern slides
 * left by one pattern per second and fades out at both side edges. Each constructor posts a block
 * that runs once the view's size is known. That block builds the edge-fading gradient and starts
 * an endless animator. Each animator frame sets offset and invalidates, and onDraw rebuilds the
 * whole path from that offset.
 */
package com.zenbeno.bracelet.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

class HeartRateView : View {

    private val path = Path()
    internal val paint = Paint().apply {
        color = Color.WHITE
        strokeWidth = 5f
        flags = Paint.ANTI_ALIAS_FLAG
        style = Paint.Style.STROKE
    }

    /**
     * Holds the x where the trace starts, from 0 down to -160. onDraw also reuses it as its loop
     * cursor, so only an animator frame sets a meaningful start value.
     */
    private var offset = 0f

    /**
     * The endless trace animation, started in the posted block and cancelled when the view leaves
     * its window, so it does not keep the view and its screen.
     */
    private var animator: ValueAnimator? = null

    /**
     * Set only when the posted block runs, once width and height are known.
     */
    internal lateinit var shader: LinearGradient

    constructor(context: Context?) : super(context) {
        // Posting defers the setup until width and height are no longer 0. The gradient is clear
        // over the first and last 20% of the width and white in between.
        post {
            shader = LinearGradient(
                0f,
                height * 0.5f,
                width.toFloat(),
                height * 0.5f,
                intArrayOf(Color.TRANSPARENT, Color.WHITE, Color.WHITE, Color.TRANSPARENT),
                floatArrayOf(0f, 0.2f, 0.8f, 1f),
                Shader.TileMode.CLAMP
            )

            paint.shader = shader
            // Animates from 0 to 160, which is the width of one drawLine pattern. When the value
            // wraps from 160 back to 0, the trace looks continuous.
            val animator = ValueAnimator.ofFloat(
                0f,
                10 + 50 + 10 + 30 + 10f + 50f
            )
            this.animator = animator.also {
                it.duration = 1000
                it.interpolator = LinearInterpolator()
                it.repeatCount = ObjectAnimator.INFINITE
                it.addUpdateListener { animation ->
                    offset = 0 - (animation.animatedValue as Float)
                    invalidate()
                }
                it.start()
            }
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Same setup as the one-argument constructor.
        post {
            shader = LinearGradient(
                0f,
                height * 0.5f,
                width.toFloat(),
                height * 0.5f,
                intArrayOf(Color.TRANSPARENT, Color.WHITE, Color.WHITE, Color.TRANSPARENT),
                floatArrayOf(0f, 0.2f, 0.8f, 1f),
                Shader.TileMode.CLAMP
            )

            paint.shader = shader
            val animator = ValueAnimator.ofFloat(
                0f,
                10 + 50 + 10 + 30 + 10f + 50f
            )
            this.animator = animator.also {
                it.duration = 1000
                it.interpolator = LinearInterpolator()
                it.repeatCount = ObjectAnimator.INFINITE
                it.addUpdateListener { animation ->
                    offset = 0 - (animation.animatedValue as Float)
                    invalidate()
                }
                it.start()
            }
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        post {
            shader = LinearGradient(
                0f,
                height * 0.5f,
                width.toFloat(),
                height * 0.5f,
                intArrayOf(Color.TRANSPARENT, Color.WHITE, Color.WHITE, Color.TRANSPARENT),
                floatArrayOf(0f, 0.2f, 0.8f, 1f),
                Shader.TileMode.CLAMP
            )

            paint.shader = shader
            val animator = ValueAnimator.ofFloat(
                0f,
               10 + 50 + 10 + 30 + 10f + 50f
            )
            this.animator = animator.also {
                it.duration = 1000
                it.interpolator = LinearInterpolator()
                it.repeatCount = ObjectAnimator.INFINITE
                it.addUpdateListener { animation ->
                    offset = 0 - (animation.animatedValue as Float)
                    invalidate()
                }
                it.start()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        path.reset()

        // Starts at mid-height, up to one pattern width left of the edge.
        path.moveTo(offset, height * 0.5f)

        offset = 0f
        // Appends patterns until the cursor reaches the width; a width of 500 gives four patterns,
        // at 0, 160, 320 and 480.
        while (offset < width) {
            drawLine(path)
            offset += 10 + 50 + 10 + 30 + 10f + 50f
        }

        canvas?.drawPath(path, paint)
    }
    
    /**
     * Adds one pulse of 13 relative segments, 160 pixels wide in total. The vertical steps sum to
     * zero, so each pulse ends back on the baseline. Its highest point is half the height above
     * the baseline, which is the top edge.
     */
    private fun drawLine (path: Path) {
        path.rLineTo(10f, 0f)
        path.rLineTo(20f, -height * 0.1f)
        path.rLineTo(10f, height * 0.4f)
        path.rLineTo(10f, -height * 0.8f)
        path.rLineTo(10f, height * 0.5f)
        path.rLineTo(10f, -height * 0.2f)
        path.rLineTo(10f, height * 0.2f)
        path.rLineTo(20f, 0f)
        path.rLineTo(10f, -height * 0.3f)
        path.rLineTo(10f, height * 0.4f)
        path.rLineTo(10f, -height * 0.2f)
        path.rLineTo(10f, height * 0.1f)
        path.rLineTo(20f, 0f)
    }
}
