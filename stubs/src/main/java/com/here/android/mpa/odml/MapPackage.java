/* Stand-in for the map SDK's MapPackage: one node of the offline map catalogue (the world, a
   region, a country, a state), written from the app's callers. Only leaves are installed on
   their own; a parent's size and installation state come from its children. */
package com.here.android.mpa.odml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapPackage {

    private final int id;
    private final String title;
    private final long leafSize;
    private final List<MapPackage> children = new ArrayList<>();
    private boolean installed;

    MapPackage(int id, String title, long leafSize, MapPackage... children) {
        this.id = id;
        this.title = title;
        this.leafSize = leafSize;
        Collections.addAll(this.children, children);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** Kilobytes; a parent's is the sum of its children's. */
    public long getSize() {
        if (children.isEmpty()) return leafSize;
        long size = 0;
        for (MapPackage child : children) size += child.getSize();
        return size;
    }

    public List<MapPackage> getChildren() {
        return new ArrayList<>(children);
    }

    public InstallationState getInstallationState() {
        if (children.isEmpty()) return installed ? InstallationState.INSTALLED : InstallationState.NOT_INSTALLED;
        int installedChildren = 0;
        boolean partly = false;
        for (MapPackage child : children) {
            InstallationState state = child.getInstallationState();
            if (state == InstallationState.INSTALLED) installedChildren++;
            else if (state == InstallationState.PARTIALLY_INSTALLED) partly = true;
        }
        if (installedChildren == children.size()) return InstallationState.INSTALLED;
        return installedChildren > 0 || partly ? InstallationState.PARTIALLY_INSTALLED : InstallationState.NOT_INSTALLED;
    }

    /** Installs or removes this package and everything under it. */
    void setInstalled(boolean installed) {
        this.installed = installed;
        for (MapPackage child : children) child.setInstalled(installed);
    }

    /** The package with id in this subtree, or null. */
    MapPackage find(int id) {
        if (this.id == id) return this;
        for (MapPackage child : children) {
            MapPackage found = child.find(id);
            if (found != null) return found;
        }
        return null;
    }

    @Override
    public String toString() {
        return "MapPackage(" + id + ", " + title + ", " + getInstallationState() + ")";
    }

    public enum InstallationState {
        NOT_INSTALLED,
        INSTALLED,
        PARTIALLY_INSTALLED
    }
}
