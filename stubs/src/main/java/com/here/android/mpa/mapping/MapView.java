/* Part of the stand-in for the map SDK's MapFragment: the plain view the fragment shows. It
   paints the scheme's background colour and the map's objects as simple lines and dots, and turns
   touches into map gestures (tap, double tap, long press, pan, pinch). No tiles, no rendering
   engine. */
package com.here.android.mpa.mapping;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.ViewObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds each touch to a scale detector and then to a gesture detector, and both hand their results
 * to MapGestureHandler. When no listener consumes a double tap or a pinch, the view changes the
 * Map's zoom itself, and a pan always moves the map. Unlike the map SDK, this stub recognises no
 * rotate, tilt or two-finger tap gesture, so those callbacks never fire.
 */
class MapView extends View {

    private static final float SELECT_RADIUS = 48f;

    private final MapGestureHandler gestures;
    private final GestureDetector detector;
    private final ScaleGestureDetector scaleDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Map map;
    private boolean panning;
    private boolean longPressing;

    MapView(Context context, MapGestureHandler gestures) {
        super(context);
        this.gestures = gestures;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                PointF point = new PointF(e.getX(), e.getY());
                // Only markers within 48 pixels of the tap can be selected here, so polylines,
                // routes and overlays never reach onMapObjectsSelected. In the map SDK, other map
                // objects can be selected as well.
                List<ViewObject> selected = objectsAt(point);
                if (!selected.isEmpty() && MapView.this.gestures.objectsSelected(selected)) return true;
                MapView.this.gestures.tap(point);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!MapView.this.gestures.doubleTap(new PointF(e.getX(), e.getY())) && map != null) {
                    map.setZoomLevel(map.zoomLevel() + 1);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPressing = true;
                MapView.this.gestures.longPress(new PointF(e.getX(), e.getY()));
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!panning) {
                    panning = true;
                    MapView.this.gestures.panStart();
                }
                if (map != null) map.panBy(distanceX, distanceY);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                MapView.this.gestures.multiFingerStart();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float factor = d.getScaleFactor();
                if (!MapView.this.gestures.pinchZoom(factor, new PointF(d.getFocusX(), d.getFocusY())) && map != null) {
                    map.setZoomLevel(map.zoomLevel() + Math.log(factor) / Math.log(2));
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                MapView.this.gestures.multiFingerEnd();
            }
        });
    }

    void setMap(Map map) {
        if (this.map != null) this.map.view = null;
        this.map = map;
        if (map != null) {
            map.view = this;
            if (getWidth() > 0) {
                map.width = getWidth();
                map.height = getHeight();
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (map != null && w > 0 && h > 0) {
            map.width = w;
            map.height = h;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (panning) {
                panning = false;
                gestures.panEnd();
            }
            if (longPressing) {
                longPressing = false;
                gestures.longPressRelease();
            }
        }
        return true;
    }

    private List<ViewObject> objectsAt(PointF point) {
        List<ViewObject> found = new ArrayList<>();
        if (map == null) return found;
        for (MapObject object : map.mapObjects) {
            if (object instanceof MapMarker && ((MapMarker) object).coordinate() != null) {
                PointF p = map.geoToPixel(((MapMarker) object).coordinate());
                if (Math.hypot(p.x - point.x, p.y - point.y) <= SELECT_RADIUS) found.add(object);
            }
        }
        return found;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) {
            canvas.drawColor(Color.LTGRAY);
            return;
        }
        String scheme = map.mapScheme();
        if (scheme.contains("night")) canvas.drawColor(Color.rgb(40, 44, 52));
        else if (scheme.contains("satellite") || scheme.contains("hybrid")) canvas.drawColor(Color.rgb(90, 110, 80));
        else canvas.drawColor(Color.rgb(242, 239, 233));

        for (MapObject object : map.mapObjects) {
            if (object instanceof MapRoute) {
                drawLine(canvas, ((MapRoute) object).route().getRouteGeometry(), ((MapRoute) object).color(), 10);
            } else if (object instanceof MapPolyline) {
                MapPolyline line = (MapPolyline) object;
                drawLine(canvas, line.polyline().getAllPoints(), line.lineColor(), line.lineWidth());
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (MapOverlay overlay : map.mapOverlays) {
            drawDot(canvas, overlay.coordinate(), Color.DKGRAY, 10);
        }
        for (MapObject object : map.mapObjects) {
            if (object instanceof MapMarker && ((MapMarker) object).coordinate() != null) {
                drawDot(canvas, ((MapMarker) object).coordinate(), Color.RED, 14);
            }
        }
        if (map.getPositionIndicator().visible()) {
            drawDot(canvas, PositioningManager.getInstance().getLastKnownPosition().getCoordinate(), Color.BLUE, 12);
        }
    }

    private void drawLine(Canvas canvas, List<GeoCoordinate> points, int color, int width) {
        if (points.size() < 2) return;
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = map.geoToPixel(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    private void drawDot(Canvas canvas, GeoCoordinate coordinate, int color, float radius) {
        PointF p = map.geoToPixel(coordinate);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(p.x, p.y, radius, paint);
    }
}
