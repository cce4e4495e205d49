/*
 * Builds a two-level expandable category list on top of the ExpandableRecyclerAdapter library. The
 * library decides which positions are groups and which are children, then calls the create and
 * bind methods here. Groups are drawn by CategoryGroupViewHolder and children by
 * CategoryViewHolder. Each child holder gets the shared ChildClickListener when it is created.
 * Each bind attaches a CategoryChildClickHandler, which passes the bound ChildItem to that
 * listener on a tap.
 */
package app.journey.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.calvinix.lechalapp.R;

import java.util.List;

/**
 * Expandable category list whose groups must implement ParentListItem. The listener is kept for
 * creating child rows.
 */
public class CategoryAdapter extends ExpandableRecyclerAdapter<CategoryGroupViewHolder, CategoryViewHolder> {

    /**
     * Passed to every CategoryGroupViewHolder, which loads its fonts and icon drawables through
     * it.
     */
    public Context context;
    public LayoutInflater inflater;
    public ChildClickListener listener;

    public CategoryAdapter(Context context, List<? extends ParentListItem> groups, ChildClickListener listener) {
        super(groups);

        this.context = context;
        // The inflater is created once from the context and reused for every group and child row.
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public Object getListItem(int position) {
        // Delegates unchanged to the library, which resolves the position to either a parent or a
        // child object.
        return super.getListItem(position);
    }

    @Override
    public CategoryGroupViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View view = inflater.inflate(R.layout.view_category_group, parentViewGroup, false);
        return new CategoryGroupViewHolder(context, view);
    }

    @Override
    public CategoryViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View view = inflater.inflate(R.layout.view_category_child, childViewGroup, false);
        return new CategoryViewHolder(view, listener);
    }

    @Override
    public void onBindParentViewHolder(CategoryGroupViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // The cast means every group in the constructor's list must be a CategoryGroup; any other
        // ParentListItem throws ClassCastException here.
        parentViewHolder.bindGroup((CategoryGroup) parentListItem);
    }

    /**
     * A tap on the child row hands its ChildItem to the listener.
     */
    @Override
    public void onBindChildViewHolder(CategoryViewHolder childViewHolder, int position, Object childListItem) {
        // Children must be ChildItem instances, which CategoryGroup.getChildItemList guarantees
        // for CategoryGroup parents.
        ChildItem item = (ChildItem) childListItem;
        childViewHolder.nameView.setText(item.getTitle());
        // A new handler is made on every bind, so a recycled row reports the item it shows now and
        // not one it showed before.
        childViewHolder.layoutView.setOnClickListener(new CategoryChildClickHandler(childViewHolder, item));
    }

    /**
     * Receives the tapped ChildItem typed as Object, so implementers cast it back.
     */
    public interface ChildClickListener {
        void onItemSelected(Object object);
    }
}
