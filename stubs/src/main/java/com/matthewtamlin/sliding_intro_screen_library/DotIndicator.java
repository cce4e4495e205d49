/*
 * Stand-in for the sliding-intro-screen library's page indicator
 * (com.matthewtamlin.sliding_intro_screen_library.DotIndicator), which no registry here serves. Like
 * the library view it is a RelativeLayout; it draws a centred row of dots, one per item, the
 * selected one larger and in another colour.
 */
package com.matthewtamlin.sliding_intro_screen_library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DotIndicator extends RelativeLayout {

    private static final int UNSELECTED_COLOR = 0xFFBDBDBD;
    private static final int SELECTED_COLOR = 0xFF1E88E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numberOfItems = 1;
    private int selectedItem = 0;

    public DotIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A layout draws nothing by default; the dots are drawn in onDraw.
        setWillNotDraw(false);
    }

    /**
     * Sets how many dots are shown. The selected dot is kept inside the new range.
     */
    public void setNumberOfItems(int numberOfItems) {
        this.numberOfItems = Math.max(0, numberOfItems);
        if (selectedItem >= numberOfItems) {
            selectedItem = Math.max(0, numberOfItems - 1);
        }
        invalidate();
    }

    /**
     * Marks the dot at index as selected; an index outside the row selects no dot. The change is
     * shown at once, without animation.
     */
    public void setSelectedItem(int index, boolean animate) {
        selectedItem = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (numberOfItems == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float selectedRadius = 4 * density;
        float spacing = 12 * density;
        float rowWidth = spacing * (numberOfItems - 1);
        float x = (getWidth() - rowWidth) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < numberOfItems; i++) {
            boolean selected = i == selectedItem;
            paint.setColor(selected ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(x + i * spacing, y, selected ? selectedRadius : radius, paint);
        }
    }
}
