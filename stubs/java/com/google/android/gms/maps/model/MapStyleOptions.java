// Stand-in for the Google Maps SDK class MapStyleOptions, written for this project (not the SDK's code).
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Holds a map style as the JSON text of a style array.
 */
public final class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    /**
     * Reads the style JSON from a raw resource. Throws Resources.NotFoundException when it cannot
     * be read.
     */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return new MapStyleOptions(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Resources.NotFoundException("cannot read style resource " + resourceId + ": " + e);
        }
    }

    /**
     * Stand-in only: the style JSON, read by GoogleMap.setMapStyle.
     */
    public String getJson() {
        return json;
    }
}
