// Stand-in for the Google Maps SDK's GoogleMap (no Google Play services here): keeps what is put on the map, its camera and listeners, and calls them.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera moves take effect at once. The move-started listener is called before the move is
 * applied, the idle listener (once for moves in a row) and an animation's onFinish after it, on
 * the main looper. Positions on screen use Web Mercator with a world 256 dp wide at zoom 0.
 */
public final class GoogleMap {
    private static final int FALLBACK_VIEW_SIZE_PX = 256;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;
    private float minZoom = 2f;
    private float maxZoom = 21f;
    private LatLngBounds targetBounds;
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;
    private boolean idlePending;

    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraMoveCanceledListener cameraMoveCanceledListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options);
        groundOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker, line, circle and overlay. */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        polylines.clear();
        circles.clear();
        groundOverlays.clear();
    }

    public void moveCamera(CameraUpdate update) {
        applyCameraUpdate(update);
    }

    /** Takes effect at once; the callback's onFinish follows on the main looper. */
    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        applyCameraUpdate(update);
        if (callback != null) {
            mainHandler.post(callback::onFinish);
        }
    }

    public CameraPosition getCameraPosition() {
        return CameraPosition.fromLatLngZoom(cameraTarget, cameraZoom);
    }

    /** A snapshot of the region the view shows now (no tilt or bearing, so it is a rectangle). */
    public Projection getProjection() {
        double worldPx = worldSizePx(cameraZoom);
        double x = mercatorX(cameraTarget.longitude);
        double y = mercatorY(cameraTarget.latitude);
        double halfWidth = viewWidthPx() / 2.0 / worldPx;
        double halfHeight = viewHeightPx() / 2.0 / worldPx;
        LatLng nearLeft = fromMercator(x - halfWidth, y + halfHeight);
        LatLng nearRight = fromMercator(x + halfWidth, y + halfHeight);
        LatLng farLeft = fromMercator(x - halfWidth, y - halfHeight);
        LatLng farRight = fromMercator(x + halfWidth, y - halfHeight);
        return new Projection(new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight)));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Keeps the camera target inside bounds from now on; null lifts the limit. */
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        targetBounds = bounds;
        setCamera(cameraTarget, cameraZoom);
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
        setCamera(cameraTarget, cameraZoom);
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
        setCamera(cameraTarget, cameraZoom);
    }

    public void setMapStyle(MapStyleOptions style) {
        mapStyle = style;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    /** Moves here finish at once, so none is ever cancelled. */
    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        cameraMoveCanceledListener = listener;
    }

    /** The stand-in shows no my-location button. */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /** Nothing is fetched, so the map has loaded on the next main-looper pass. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            mainHandler.post(callback::onMapLoaded);
        }
    }

    // Device input: these stand for the user's touch and for what the screen shows.

    /** A tap on the map at point. */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** A long press on the map at point. */
    public void performMapLongClick(LatLng point) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(point);
        }
    }

    /**
     * A tap on a marker that is on the map: returns what the marker-click listener returns. When
     * no listener takes it, the map shows the marker's info window and centres on it.
     */
    public boolean performMarkerClick(Marker marker) {
        if (!markers.contains(marker)) {
            return false;
        }
        boolean handled = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!handled) {
            marker.showInfoWindow();
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), null);
        }
        return handled;
    }

    /** The markers on the map now, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The lines on the map now, oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    private void applyCameraUpdate(CameraUpdate update) {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(
                    OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        LatLng target = cameraTarget;
        float zoom = cameraZoom;
        if (update.bounds != null) {
            double west = mercatorX(update.bounds.southwest.longitude);
            double east = mercatorX(update.bounds.northeast.longitude);
            if (east < west) {
                east += 1;
            }
            double north = mercatorY(update.bounds.northeast.latitude);
            double south = mercatorY(update.bounds.southwest.latitude);
            double width = Math.max(1, viewWidthPx() - 2 * update.padding);
            double height = Math.max(1, viewHeightPx() - 2 * update.padding);
            double scale = Math.min(width / ((east - west) * worldSizePx(0)),
                    height / ((south - north) * worldSizePx(0)));
            zoom = (float) (Math.log(scale) / Math.log(2));
            target = fromMercator((west + east) / 2, (north + south) / 2);
        }
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        setCamera(target, zoom + update.zoomBy);
        if (!idlePending) {
            idlePending = true;
            mainHandler.post(() -> {
                idlePending = false;
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            });
        }
    }

    /** The zoom is held within the zoom preferences and the target within the target bounds. */
    private void setCamera(LatLng target, float zoom) {
        cameraZoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        if (targetBounds != null) {
            double latitude = Math.max(targetBounds.southwest.latitude,
                    Math.min(targetBounds.northeast.latitude, target.latitude));
            double longitude = Math.max(targetBounds.southwest.longitude,
                    Math.min(targetBounds.northeast.longitude, target.longitude));
            target = new LatLng(latitude, longitude);
        }
        cameraTarget = target;
    }

    private double worldSizePx(float zoom) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private int viewWidthPx() {
        return view.getWidth() > 0 ? view.getWidth() : FALLBACK_VIEW_SIZE_PX;
    }

    private int viewHeightPx() {
        return view.getHeight() > 0 ? view.getHeight() : FALLBACK_VIEW_SIZE_PX;
    }

    /** 0 at longitude -180, 1 at 180. */
    private static double mercatorX(double longitude) {
        return longitude / 360 + 0.5;
    }

    /** 0 at the top of the world (about 85.05 N), 1 at the bottom. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static LatLng fromMercator(double x, double y) {
        double clampedY = Math.max(0, Math.min(1, y));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clampedY))));
        return new LatLng(latitude, (x - 0.5) * 360);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
