package com.lorvavex.singtraffic.util;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorvavex.singtraffic.domain.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the ad providers ratio in step with Firebase Remote Config. A fetched ratio is only
 * stored; AdHelper.determineIfUseAdmob reads it on the next start.
 */
public class RemoteConfigHelper {
    public static final String KEY_AD_PROVIDERS_RATIO = "ad_providers_ratio";

    /**
     * Sets the remote default to the ratio stored now, so a config without the key keeps it.
     */
    public static void initialize(Context context) {
        try {
            Map<String, Object> defaults = new HashMap<>();
            defaults.put(KEY_AD_PROVIDERS_RATIO, Preferences.getAdProvidersRatio(context));

            FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Fetches and activates the remote config, then stores the ratio on success. Failures are
     * logged and leave the stored ratio as it was.
     */
    public static void fetchAdProvidersRatio(final Activity activity) {
        try {
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            try {
                                if (task.isSuccessful()) {
                                    String ratio = remoteConfig.getString(KEY_AD_PROVIDERS_RATIO);
                                    Logger.debug("#: remote config fetched, ad providers ratio: %s", ratio);

                                    AdHelper.setAdProvidersRatio(activity, ratio);
                                } else {
                                    Logger.error("#: fail to fetch remote config: %s",
                                            task.getException() == null ? "(unknown)" : task.getException().getMessage());
                                }
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        }
                    });
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
