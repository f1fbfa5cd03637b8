// Part of the stand-in for the Google Maps SDK, written for this project (not the SDK's code):
// the view that draws a GoogleMap and handles its touches.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws the style's background colour, then each visible marker's icon in z-index order, then
 * the open info window. A tap picks the info window or the topmost icon under it; a drag pans.
 */
final class MapCanvasView extends View {
    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final float density;
    private final int touchSlop;
    private Bitmap defaultIcon;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    MapCanvasView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        map.view = this;
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextSize(14 * density);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.onViewLaidOut();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.backgroundColor);
        List<Marker> markers = visibleMarkers();
        for (Marker marker : markers) {
            Bitmap icon = iconOf(marker);
            RectF rect = iconRect(marker, icon);
            PointF point = toScreen(marker.getPosition());
            paint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, marker.getAlpha()))));
            canvas.save();
            canvas.rotate(marker.getRotation(), point.x, point.y);
            canvas.drawBitmap(icon, null, rect, paint);
            canvas.restore();
        }
        paint.setAlpha(255);
        for (Marker marker : markers) {
            if (marker.isInfoWindowShown()) {
                RectF window = infoWindowRect(marker);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(window, 4 * density, 4 * density, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.GRAY);
                canvas.drawRoundRect(window, 4 * density, 4 * density, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                float y = window.top + 8 * density + paint.getTextSize();
                for (String line : infoLines(marker)) {
                    canvas.drawText(line, window.left + 8 * density, y, paint);
                    y += lineHeight();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && map.getUiSettings().isScrollGesturesEnabled()
                        && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    map.onDragStarted();
                }
                if (dragging) {
                    map.panBy(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    onTap(event.getX(), event.getY());
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * An open info window takes the tap first, then the topmost icon; a tap on neither closes the
     * info window. A marker click that returns false (or no listener) opens its info window.
     */
    private void onTap(float x, float y) {
        List<Marker> markers = visibleMarkers();
        for (Marker marker : markers) {
            if (marker.isInfoWindowShown() && infoWindowRect(marker).contains(x, y)) {
                if (map.infoWindowClickListener != null) {
                    map.infoWindowClickListener.onInfoWindowClick(marker);
                }
                return;
            }
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (iconRect(marker, iconOf(marker)).contains(x, y)) {
                // A false return (or no listener) only opens the info window in this stub, whereas
                // the Maps SDK's default marker click also moves the camera to centre on the
                // marker.
                if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        for (Marker marker : markers) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
        }
    }

    /** Visible markers, lowest z-index first; equal z-indexes keep their adding order. */
    private List<Marker> visibleMarkers() {
        List<Marker> visible = new ArrayList<>();
        for (Marker marker : map.markers) {
            if (marker.isVisible() && marker.getPosition() != null) {
                visible.add(marker);
            }
        }
        Collections.sort(visible, (a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        return visible;
    }

    /** Web-Mercator position on screen, taking the nearer copy of the world across 180 degrees. */
    private PointF toScreen(LatLng position) {
        double dx = GoogleMap.toX(position.longitude) - GoogleMap.toX(map.target.longitude);
        if (dx > 0.5) {
            dx -= 1;
        } else if (dx < -0.5) {
            dx += 1;
        }
        double dy = GoogleMap.toY(position.latitude) - GoogleMap.toY(map.target.latitude);
        double scale = map.scale();
        return new PointF((float) (getWidth() / 2.0 + dx * scale), (float) (getHeight() / 2.0 + dy * scale));
    }

    /** The marker's icon, or a plain red dot when it has none or it cannot be decoded. */
    private Bitmap iconOf(Marker marker) {
        Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
        if (icon == null) {
            if (defaultIcon == null) {
                int size = Math.max(1, Math.round(20 * density));
                defaultIcon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
                dot.setColor(Color.rgb(0xEA, 0x43, 0x35));
                new Canvas(defaultIcon).drawCircle(size / 2f, size / 2f, size / 2f, dot);
            }
            icon = defaultIcon;
        }
        return icon;
    }

    /** Where the icon is drawn: its anchor point on the marker's position. Rotation is ignored. */
    private RectF iconRect(Marker marker, Bitmap icon) {
        PointF point = toScreen(marker.getPosition());
        float left = point.x - marker.getAnchorU() * icon.getWidth();
        float top = point.y - marker.getAnchorV() * icon.getHeight();
        return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    private float lineHeight() {
        return paint.getTextSize() * 1.25f;
    }

    private List<String> infoLines(Marker marker) {
        List<String> lines = new ArrayList<>();
        if (marker.getTitle() != null) {
            lines.add(marker.getTitle());
        }
        if (marker.getSnippet() != null) {
            lines.add(marker.getSnippet());
        }
        return lines;
    }

    /** The info window box, centred above the icon's info-window anchor. */
    private RectF infoWindowRect(Marker marker) {
        RectF icon = iconRect(marker, iconOf(marker));
        float anchorX = icon.left + marker.getInfoWindowAnchorU() * icon.width();
        float anchorY = icon.top + marker.getInfoWindowAnchorV() * icon.height();
        List<String> lines = infoLines(marker);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        width += 16 * density;
        float height = lines.size() * lineHeight() + 16 * density;
        return new RectF(anchorX - width / 2, anchorY - height, anchorX + width / 2, anchorY);
    }
}
