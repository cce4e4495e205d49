/*
 * Draws the theme's list divider drawable between the items of a vertical or horizontal
 * RecyclerView. getItemOffsets reserves a gap the size of the drawable after each item, and onDraw
 * paints the drawable into that gap for every visible child.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public Drawable divider;
    public int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // Reads android.R.attr.listDivider from the context's theme; the TypedArray is recycled
        // straight away, as the API requires.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        // The drawing code treats every value that is not vertical as horizontal, so this check
        // keeps other values out.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The gap goes below each item in a vertical list and to its right in a horizontal one. A
        // divider 2 px tall adds 2 px under every item, including the last.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left;
        int right;
        int top;
        int bottom;

        if (orientation == LinearLayoutManager.VERTICAL) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts below the child's bottom margin. A child ending at 100 with
                // an 8 px margin and a 2 px divider gets bounds 108 to 110, spanning the parent's
                // width inside its padding.
                top = child.getBottom() + params.bottomMargin;
                bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        } else {//horizontal orientation
            // Mirrors the vertical case: the divider spans the parent's padded height and starts
            // after each child's right margin.
            final int top2 = parent.getPaddingTop();
            final int bottom2 = parent.getHeight() - parent.getPaddingBottom();

            final int childCount2 = parent.getChildCount();
            for (int i2 = 0; i2 < childCount2; i2++) {
                final View child2 = parent.getChildAt(i2);
                final RecyclerView.LayoutParams params2 = (RecyclerView.LayoutParams) child2.getLayoutParams();
                left = child2.getRight() + params2.rightMargin;
                right = left + divider.getIntrinsicWidth();

                divider.setBounds(left, top2, right, bottom2);
                divider.draw(c);
            }
        }
    }

}
