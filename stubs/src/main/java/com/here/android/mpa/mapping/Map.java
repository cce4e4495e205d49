/* Stand-in for the map SDK's Map: the state of the map shown by MapFragment (centre, zoom, tilt,
   orientation, scheme, traffic layer, map objects, overlays, position indicator), written from
   the app's callers. Screen and map coordinates are related by a plain Web-Mercator projection
   (256-pixel tiles, zoom 0 to 20) around the centre of the view; tilt is kept but not drawn.
   Animations are applied at once. */
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.PositioningManager;

import java.util.ArrayList;
import java.util.List;

public class Map {

    static final double MIN_ZOOM = 0;
    static final double MAX_ZOOM = 20;
    private static final float MAX_TILT = 60f;

    private GeoCoordinate center;
    private double zoomLevel = 14;
    private float tilt;
    private float orientation;
    private String mapScheme = "normal.day";
    private boolean trafficInfoVisible;
    final List<MapObject> mapObjects = new ArrayList<>();
    final List<MapOverlay> mapOverlays = new ArrayList<>();
    private final PositionIndicator positionIndicator = new PositionIndicator(this);

    /** Size of the view in pixels; MapView keeps it current. */
    int width = 1080;
    int height = 1920;
    MapView view;

    Map() {
        center = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();
    }

    public boolean addMapObject(MapObject object) {
        if (object == null || mapObjects.contains(object)) return false;
        mapObjects.add(object);
        changed();
        return true;
    }

    public boolean removeMapObject(MapObject object) {
        boolean removed = mapObjects.remove(object);
        if (removed) changed();
        return removed;
    }

    /** True when every given object was on the map. */
    public boolean removeMapObjects(List<MapObject> objects) {
        boolean all = true;
        for (MapObject object : new ArrayList<>(objects)) {
            all &= mapObjects.remove(object);
        }
        changed();
        return all;
    }

    public boolean addMapOverlay(MapOverlay overlay) {
        if (overlay == null || mapOverlays.contains(overlay)) return false;
        mapOverlays.add(overlay);
        changed();
        return true;
    }

    public PositionIndicator getPositionIndicator() {
        return positionIndicator;
    }

    public Map setMapScheme(String scheme) {
        if (scheme != null && !scheme.isEmpty()) {
            mapScheme = scheme;
            changed();
        }
        return this;
    }

    public Map setTrafficInfoVisible(boolean visible) {
        trafficInfoVisible = visible;
        changed();
        return this;
    }

    /** Clamped to 0..20. */
    public Map setZoomLevel(double zoomLevel) {
        this.zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
        changed();
        return this;
    }

    public float getMaxTilt() {
        return MAX_TILT;
    }

    /** Degrees, clamped to 0..getMaxTilt(). */
    public void setTilt(float tilt) {
        this.tilt = Math.max(0f, Math.min(MAX_TILT, tilt));
        changed();
    }

    public void setCenter(GeoCoordinate center, Animation animation) {
        if (center == null) return;
        this.center = center;
        changed();
    }

    /**
     * Centres on the box and picks the largest zoom at which it fits in the view with a margin.
     * An orientation below 0 keeps the current one; otherwise it is the heading at the top.
     */
    public void zoomTo(GeoBoundingBox box, Animation animation, float orientation) {
        if (box == null) return;
        double[] a = project(box.getTopLeft(), 1);
        double[] b = project(box.getBottomRight(), 1);
        double x = (a[0] + b[0]) / 2;
        double y = (a[1] + b[1]) / 2;
        center = unproject(x, y, 1);
        double spanX = Math.max(Math.abs(b[0] - a[0]), 1e-12);
        double spanY = Math.max(Math.abs(b[1] - a[1]), 1e-12);
        double scale = Math.min(width * 0.8 / spanX, height * 0.8 / spanY);
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale / 256.0) / Math.log(2)));
        if (orientation >= 0) this.orientation = orientation % 360f;
        changed();
    }

    /** The coordinate under a point of the view. */
    public GeoCoordinate pixelToGeo(PointF point) {
        double scale = worldSize();
        double[] c = project(center, scale);
        double dx = point.x - width / 2.0;
        double dy = point.y - height / 2.0;
        double theta = Math.toRadians(orientation);
        double wx = dx * Math.cos(theta) - dy * Math.sin(theta);
        double wy = dx * Math.sin(theta) + dy * Math.cos(theta);
        return unproject(c[0] + wx, c[1] + wy, scale);
    }

    /** The point of the view over a coordinate; the inverse of pixelToGeo. */
    PointF geoToPixel(GeoCoordinate coordinate) {
        double scale = worldSize();
        double[] c = project(center, scale);
        double[] p = project(coordinate, scale);
        double wx = p[0] - c[0];
        double wy = p[1] - c[1];
        double theta = Math.toRadians(orientation);
        double dx = wx * Math.cos(theta) + wy * Math.sin(theta);
        double dy = -wx * Math.sin(theta) + wy * Math.cos(theta);
        return new PointF((float) (width / 2.0 + dx), (float) (height / 2.0 + dy));
    }

    /** Moves the centre by a pan of dx, dy pixels (content follows the finger). */
    void panBy(float dx, float dy) {
        center = pixelToGeo(new PointF(width / 2f + dx, height / 2f + dy));
        changed();
    }

    double zoomLevel() {
        return zoomLevel;
    }

    String mapScheme() {
        return mapScheme;
    }

    void changed() {
        if (view != null) view.postInvalidate();
    }

    private double worldSize() {
        return 256.0 * Math.pow(2, zoomLevel);
    }

    private static double[] project(GeoCoordinate c, double scale) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, c.getLatitude()));
        double x = (c.getLongitude() + 180.0) / 360.0 * scale;
        double sin = Math.sin(Math.toRadians(lat));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
        return new double[]{x, y};
    }

    private static GeoCoordinate unproject(double x, double y, double scale) {
        double lon = x / scale * 360.0 - 180.0;
        lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double n = Math.PI * (1 - 2 * y / scale);
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new GeoCoordinate(lat, lon);
    }

    public enum Animation {
        NONE,
        LINEAR
    }
}
