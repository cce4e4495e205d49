package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a divider of the given thickness in pixels below every item of a vertical list except the
 * last. The divider is the drawable when one is given, otherwise a line of the given colour; it
 * stops short of the list's padding by the left and right insets.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    public int spacing;
    public int leftInset;
    public int rightInset;
    public Drawable divider;
    public Paint paint = new Paint();

    public ItemSpacingDecoration(int spacing, int leftInset, int rightInset, int color, Drawable divider) {
        this.spacing = spacing;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
        this.divider = divider;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The last item gets no space below it, so the list does not end on a divider.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, spacing);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftInset;
        int right = parent.getWidth() - parent.getPaddingRight() - rightInset;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Drawn in the space getItemOffsets reserved below the child.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + spacing;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            } else {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
