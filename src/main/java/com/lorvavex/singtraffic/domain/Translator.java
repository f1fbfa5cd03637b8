/*
 * Maps traffic-incident type names to localized display strings.
 */
package com.lorvavex.singtraffic.domain;

import android.content.Context;

import com.lorvavex.singtraffic.R;

public class Translator {

    /**
     * Matching ignores case, so "ACCIDENT" and "accident" both give title_accident. Names outside
     * the seven listed come back unchanged, and a null name returns null, since
     * equalsIgnoreCase(null) is false.
     */
    public static String translate(Context context, final String name) {
        String result = name;

        if ("Heavy Traffic".equalsIgnoreCase(name)) {
            result = context.getString(R.string.title_heavy_traffic);
        } else if ("Roadwork".equalsIgnoreCase(name)) {
            result = context.getString(R.string.title_roadwork);
        } else if ("Vehicle breakdown".equalsIgnoreCase(name)) {
            result = context.getString(R.string.title_vehicle_breakdown);
        } else if ("Accident".equalsIgnoreCase(name)) {
            result = context.getString(R.string.title_accident);
        } else if ("Road Block".equalsIgnoreCase(name)) {
            result = context.getString(R.string.title_road_block);
        } else if ("Obstacle".equalsIgnoreCase(name)) {
            result = context.getString(R.string.title_obstacle);
        } else if ("Unattended Vehicle".equalsIgnoreCase(name)) {
            result = context.getString(R.string.title_unattended_vehicle);
        }

        return result;
    }

}
