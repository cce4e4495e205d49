/*
 * Holds one category child row: its title text and the clickable container, plus the listener that
 * CategoryChildClickHandler reads when that container is tapped.
 */
package app.journey.ui;

import android.view.View;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.calvinix.lechalapp.R;

public class CategoryViewHolder extends ChildViewHolder {

    public TextView nameView;
    public View layoutView;
    public CategoryAdapter.ChildClickListener listener;

    public CategoryViewHolder(View v, CategoryAdapter.ChildClickListener listener) {
        super(v);
        nameView = v.findViewById(R.id.tvName);
        // llView is the whole row container, so a tap anywhere on the row reaches the click
        // handler.
        layoutView = v.findViewById(R.id.llView);
        this.listener = listener;
    }
}
