/*
 * One collapsible category group: a name, an icon resource and the child rows shown when it is
 * expanded.
 */
package app.journey.ui;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class CategoryGroup implements ParentListItem {

    public String name;
    public int iconRes;
    public List<ChildItem> children;

    public CategoryGroup(String name, int iconRes, List<ChildItem> children) {
        this.name = name;
        this.iconRes = iconRes;
        this.children = children;
    }

    @Override
    public List<ChildItem> getChildItemList() {
        // Returns the stored list itself, so changes to it show up in the adapter only after the
        // adapter is notified.
        return children;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Every group starts collapsed.
        return false;
    }
}
