/*
 * Keeps objects for the whole process in a static map, capped at 30 entries. It drops the key
 * written longest ago, tracked in order by lastUpdated. Reads do not change that order. Both
 * collections are guarded by the map's lock.
 */
package com.lorvavex.singtraffic.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Cache {
    private static final Map<String, Object> map = new HashMap<>();
    private static final List<String> lastUpdated = new LinkedList<>();
    private static final int cacheSize = 30;

    public static Object getObject(String key) {
        synchronized (map) {
            if (map.containsKey(key)) {
                return map.get(key);
            } else {
                return null;
            }
        }
    }

    /**
     * A new key evicts lastUpdated's first key when the map is full or the system reports low
     * memory. For example, a 31st key removes the oldest one, and under low memory each new key
     * removes one entry even below 30. Rewriting an existing key evicts nothing and moves it to
     * the end.
     */
    public static void putObject(Context context, String key, Object object) {
        ActivityManager.MemoryInfo mi = getAvailableMemory(context);
        synchronized (map) {
            if (!(map.containsKey(key))) {
                if (((map.size() + 1) > cacheSize) || (mi.lowMemory)) {
                    if (map.size() > 0) {
                        String lastkey = lastUpdated.get(0);
                        map.remove(lastkey);
                        lastUpdated.remove(lastkey);
                    }
                }
                map.put(key, object);
            } else {
                map.put(key, object);
                lastUpdated.remove(key);
            }

            lastUpdated.add(key);
        }
    }

    /**
     * When no ActivityManager is returned, the blank MemoryInfo reports lowMemory as false.
     */
    private static ActivityManager.MemoryInfo getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(mi);
        }
        return mi;
    }
}
