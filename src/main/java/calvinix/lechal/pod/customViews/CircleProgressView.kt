/*
 * Draws a grey full-circle track and, over it, a green arc that starts at the top and sweeps
 * progress percent of 360 degrees. The progress setter clamps the value and asks for a redraw.
 * onDraw works out a square centred inside the padding again on every draw, so size and padding
 * changes need no extra handling.
 */
package calvinix.lechal.pod.customViews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise from the top with progress, in percent (0 to 100).
 */
class CircleProgressView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Values outside 0..100 are clamped; each change redraws the ring.
     */
    var progress: Int = 0
        set(value) {
            field = value.coerceIn(0, 100)
            invalidate()
        }

    /**
     * This is six dp in pixels, shared by both paints.
     */
    private val strokeWidth = 6 * resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CircleProgressView.strokeWidth
        color = Color.parseColor("#E0E0E0")
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CircleProgressView.strokeWidth
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#43A047")
    }
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A stroke is centred on its path, so the oval is pulled in by half the stroke width to
        // keep the ring inside the square; a 12 px stroke gives an inset of 6.
        val inset = strokeWidth / 2
        val size = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        val left = paddingLeft + (width - paddingLeft - paddingRight - size) / 2
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset)
        canvas.drawArc(bounds, 0f, 360f, false, trackPaint)
        // In Android angles 0 is three o'clock and sweeps go clockwise, so -90 starts at the top;
        // progress 25 gives 360 * 25 / 100 = 90 degrees, ending at three o'clock.
        canvas.drawArc(bounds, -90f, 360f * progress / 100, false, progressPaint)
    }
}
