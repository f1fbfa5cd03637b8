// Stands in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig.
// Written for this project: there is no config server behind it.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds defaults, "server" values and activated values in memory. A fetch reads the server values
 * a test set with setFetchedValue (none otherwise) and activates them; getString prefers an
 * activated value, then a default, then "".
 */
public final class FirebaseRemoteConfig {
    /**
     * Static, so values a test sets before getInstance is first called are kept.
     */
    private static final Map<String, String> serverValues = new HashMap<>();

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    /**
     * One instance per process.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * For tests only: stands for what the config server would send on the next fetch. A null
     * value takes the key out again. Takes effect through the next fetchAndActivate.
     */
    public static void setFetchedValue(String key, String value) {
        synchronized (FirebaseRemoteConfig.class) {
            if (value == null) {
                serverValues.remove(key);
            } else {
                serverValues.put(key, value);
            }
        }
    }

    /**
     * Replaces the defaults; each value is kept as its string form. Completes at once.
     */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        synchronized (FirebaseRemoteConfig.class) {
            defaults.clear();
            if (defaultsMap != null) {
                for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
                    if (entry.getValue() != null) {
                        defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Always succeeds. The result is true when this call changed the activated values and false
     * when they already matched what was fetched.
     */
    public Task<Boolean> fetchAndActivate() {
        boolean changed;
        synchronized (FirebaseRemoteConfig.class) {
            changed = !activated.equals(serverValues);
            activated.clear();
            activated.putAll(serverValues);
        }
        return Tasks.forResult(changed);
    }

    public String getString(String key) {
        synchronized (FirebaseRemoteConfig.class) {
            if (activated.containsKey(key)) return activated.get(key);
            if (defaults.containsKey(key)) return defaults.get(key);
            return "";
        }
    }
}
