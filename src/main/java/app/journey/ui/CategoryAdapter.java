package app.journey.ui;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * Expandable category list whose groups must implement k.c.a.b.a. The listener is kept for
 * creating child rows.
 */
public class CategoryAdapter extends k.c.a.a.a<CategoryGroupViewHolder, CategoryViewHolder> {

    public Context context;
    public LayoutInflater inflater;
    public ChildClickListener listener;

    public CategoryAdapter(Context context, List<? extends k.c.a.b.a> groups, ChildClickListener listener) {
        super(groups);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public Object e(int position) {
        return super.e(position);
    }

    public interface ChildClickListener {
        void onItemSelected(Object object);
    }
}
