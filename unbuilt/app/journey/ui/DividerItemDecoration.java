/*
 * Draws the theme's list divider between RecyclerView items. The constructor loads the android
 * listDivider drawable. getItemOffsets reserves the drawable's height below each item in vertical
 * mode, or its width to the right in horizontal mode, and b paints it into that space for each
 * attached child.
 */
package app.journey.ui;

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
        // The TypedArray is recycled as soon as the drawable is read, as the platform expects for
        // obtained attributes.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();

        // Only LinearLayoutManager's two orientation constants are accepted; any other value
        // throws IllegalArgumentException.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The space is reserved after every item, the last one included.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    // Draws the divider after each child.
    @Override
    public void b(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // In vertical mode each divider spans the list's width inside its padding and starts
            // below the child's bottom margin: a child ending at 100 with an 8 pixel margin and a
            // 2 pixel divider gets bounds from 108 to 110.
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            // Only the children currently attached to the RecyclerView are walked.
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params =  (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params =  (RecyclerView.LayoutParams) child.getLayoutParams();
                // Horizontal mode mirrors this, placing each divider right of the child's end
                // margin across the padded height.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
