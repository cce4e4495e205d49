/* Stand-in for the map SDK's CategoryFilter: the place categories an AroundRequest keeps, written
   from the app's callers. A category id matches places of that category and of the categories
   under it (e.g. "eat-drink" matches "restaurant"). */
package com.here.android.mpa.search;

import java.util.ArrayList;
import java.util.List;

public class CategoryFilter {

    private final List<String> categories = new ArrayList<>();

    public CategoryFilter() {
    }

    public CategoryFilter add(String categoryId) {
        if (categoryId != null && !categoryId.isEmpty()) categories.add(categoryId);
        return this;
    }

    boolean matches(Places.Place place) {
        return categories.isEmpty() || categories.contains(place.category) || categories.contains(place.group);
    }
}
