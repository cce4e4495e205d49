/*
 * Draws a grey track ring, then a green arc for progress over max going clockwise from the top,
 * then an optional pointer drawable centred on the arc's end. The setters only store their value,
 * or change the paint, and invalidate. onDraw derives the square, the clamped fraction and the
 * pointer position anew on each draw, so the setters may be called in any order.
 */
package calvinix.lechal.pod.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A ring that fills clockwise from the top with progress out of max, with an optional pointer
 * image at the end of the filled arc. Progress past max draws a full ring.
 */
public class CircularSeekBar extends View {

    /**
     * With these defaults the ring reads progress as a percentage until setMax changes the scale.
     */
    private int max = 100;
    private int progress = 0;
    private Drawable pointer;

    private final float strokeWidth;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This is eight dp in pixels; it is used for both paints and as the smallest inset in
        // onDraw.
        strokeWidth = 8 * getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(Color.parseColor("#E0E0E0"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#43A047"));
    }

    public int getMax() {
        return max;
    }

    /**
     * A max of 0 or less draws an empty ring.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * The image drawn centred on the end of the filled arc.
     */
    public void setPointerImage(int drawableRes) {
        pointer = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The ring fits the smaller side of the padded area, and the left and top offsets below
        // centre it along the longer side.
        float size = Math.min(contentWidth, contentHeight);
        // The pointer, when set, must fit inside the view at the ring's edge.
        float inset = Math.max(strokeWidth, pointer == null ? 0 : Math.max(pointer.getIntrinsicWidth(), pointer.getIntrinsicHeight())) / 2;
        float left = getPaddingLeft() + (contentWidth - size) / 2;
        float top = getPaddingTop() + (contentHeight - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

        canvas.drawArc(bounds, 0f, 360f, false, circlePaint);
        // The fraction is held to 0..1: progress 150 of max 100 gives 1, negative progress gives
        // 0, and a max of 0 or less gives 0 without dividing.
        float fraction = max > 0 ? Math.max(0f, Math.min(1f, (float) progress / max)) : 0f;
        float sweep = 360f * fraction;
        canvas.drawArc(bounds, -90f, sweep, false, progressPaint);

        if (pointer != null) {
            // Subtracting 90 turns the sweep into a position angle measured from three o'clock; at
            // sweep 90 the angle is 0 radians, so cos is 1 and sin is 0, which puts the pointer at
            // the ring's right edge.
            double angle = Math.toRadians(sweep - 90f);
            float cx = bounds.centerX() + (float) (bounds.width() / 2 * Math.cos(angle));
            float cy = bounds.centerY() + (float) (bounds.height() / 2 * Math.sin(angle));
            // Half the intrinsic size centres the drawable on the arc's end; integer halves drop a
            // pixel on odd sizes, so a width of 25 gives bounds 24 wide.
            int halfWidth = pointer.getIntrinsicWidth() / 2;
            int halfHeight = pointer.getIntrinsicHeight() / 2;
            pointer.setBounds((int) cx - halfWidth, (int) cy - halfHeight, (int) cx + halfWidth, (int) cy + halfHeight);
            pointer.draw(canvas);
        }
    }
}
