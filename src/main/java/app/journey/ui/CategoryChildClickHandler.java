/*
 * Click handler that forwards the ChildItem bound to one category row to that row holder's
 * listener.
 */
package app.journey.ui;

import android.view.View;

public class CategoryChildClickHandler implements View.OnClickListener {

    public final CategoryViewHolder holder;
    public final ChildItem item;

    public CategoryChildClickHandler(CategoryViewHolder holder, ChildItem item){
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The listener is read from the holder at click time, and a null listener makes the tap do
        // nothing.
        if (holder.listener != null) {
            holder.listener.onItemSelected(item);
        }
    }
}
