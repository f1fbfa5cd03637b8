// Stands in for AdMob's com.google.android.gms.ads.identifier.AdvertisingIdClient. Written for
// this project: there is no Play services behind it.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

/**
 * Reads the advertising id, which comes from Play services. There is none here.
 */
public class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    /**
     * Always throws, as on a device without Play services.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException {
        throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
    }

    /**
     * The advertising id. Never handed out here.
     */
    public static final class Info {
        private final String id;

        private Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
