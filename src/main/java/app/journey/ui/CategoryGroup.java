package app.journey.ui;

import java.util.List;

/**
 * Expandable group made of a name, an icon resource and child items.
 */
public class CategoryGroup implements k.c.a.b.a {

    public String name;
    public int iconRes;
    public List<ChildItem> children;

    public CategoryGroup(String name, int iconRes, List<ChildItem> children) {
        this.name = name;
        this.iconRes = iconRes;
        this.children = children;
    }

    /**
     * Always returns false.
     */
    public boolean a() {
        return false;
    }
}
