/*
 * Stand-in for the expandable RecyclerView library's parent item interface
 * (com.bignerdranch.expandablerecyclerview.Model.ParentListItem, 2.x), which is served only for the
 * old support RecyclerView. A parent row with the child items shown under it while it is expanded.
 */
package com.bignerdranch.expandablerecyclerview.Model;

import java.util.List;

public interface ParentListItem {

    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}
