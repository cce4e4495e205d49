/*
 * Stand-in for the expandable RecyclerView library's adapter
 * (com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter, 2.x), built on
 * androidx RecyclerView. It keeps a flat list of rows: each parent item, followed by its children
 * while it is expanded. Subclasses create and bind the parent and child holders.
 */
package com.bignerdranch.expandablerecyclerview.Adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ParentViewHolder.ParentListItemExpandCollapseListener {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    protected List<Object> mItemList;
    private final List<? extends ParentListItem> mParentItemList;

    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        mParentItemList = parentItemList;
        mItemList = new ArrayList<>();
        for (ParentListItem parentListItem : parentItemList) {
            ParentWrapper wrapper = new ParentWrapper(parentListItem);
            mItemList.add(wrapper);
            if (wrapper.expanded) {
                mItemList.addAll(childrenOf(parentListItem));
            }
        }
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH pvh = onCreateParentViewHolder(viewGroup);
            pvh.setParentListItemExpandCollapseListener(this);
            return pvh;
        }
        return onCreateChildViewHolder(viewGroup);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object listItem = getListItem(position);
        if (listItem instanceof ParentWrapper) {
            PVH parentViewHolder = (PVH) holder;
            // The library sets this row click only when the holder's
            // shouldItemViewClickToggleExpansion allows it; this stub always sets it, and its
            // holder has no such method.
            parentViewHolder.setMainItemClickToExpand();
            ParentWrapper wrapper = (ParentWrapper) listItem;
            parentViewHolder.setExpanded(wrapper.expanded);
            onBindParentViewHolder(parentViewHolder, position, wrapper.parentListItem);
        } else {
            onBindChildViewHolder((CVH) holder, position, listItem);
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getListItem(position) instanceof ParentWrapper ? TYPE_PARENT : TYPE_CHILD;
    }

    /**
     * Unlike the library, which also tells a registered expand/collapse listener and offers public
     * expandParent and collapseParent, this stub only changes the rows and notifies RecyclerView.
     */
    @Override
    public void onParentListItemExpanded(int position) {
        Object listItem = getListItem(position);
        if (listItem instanceof ParentWrapper && !((ParentWrapper) listItem).expanded) {
            ParentWrapper wrapper = (ParentWrapper) listItem;
            wrapper.expanded = true;
            List<?> children = childrenOf(wrapper.parentListItem);
            mItemList.addAll(position + 1, children);
            notifyItemRangeInserted(position + 1, children.size());
        }
    }

    @Override
    public void onParentListItemCollapsed(int position) {
        Object listItem = getListItem(position);
        if (listItem instanceof ParentWrapper && ((ParentWrapper) listItem).expanded) {
            ParentWrapper wrapper = (ParentWrapper) listItem;
            wrapper.expanded = false;
            int count = childrenOf(wrapper.parentListItem).size();
            for (int i = 0; i < count; i++) {
                mItemList.remove(position + 1);
            }
            notifyItemRangeRemoved(position + 1, count);
        }
    }

    /**
     * The row at this position: a parent's wrapper or a child item; null out of range.
     */
    protected Object getListItem(int position) {
        if (position >= 0 && position < mItemList.size()) {
            return mItemList.get(position);
        }
        return null;
    }

    private static List<?> childrenOf(ParentListItem parentListItem) {
        List<?> children = parentListItem.getChildItemList();
        return children != null ? children : new ArrayList<>();
    }

    /**
     * A parent item in the flat row list, with its expanded state.
     */
    protected static class ParentWrapper {
        public final ParentListItem parentListItem;
        public boolean expanded;

        public ParentWrapper(ParentListItem parentListItem) {
            this.parentListItem = parentListItem;
            this.expanded = parentListItem.isInitiallyExpanded();
        }
    }
}
