package com.lorvavex.singtraffic.util;

import android.content.Context;

import com.lorvavex.singtraffic.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * The server's clock: the device time corrected by the offset of the last reference time, taken
 * from the HTTP Date header of DataMall's answers.
 */
public class TimeHelper {
    private static long offset = 0;
    private static boolean calibrated = false;

    /**
     * Records the server's time against the device clock.
     */
    public static synchronized void setReferenceTime(Date referenceTime) {
        offset = referenceTime.getTime() - System.currentTimeMillis();
        calibrated = true;
    }

    /**
     * The device time before any reference time is set.
     */
    public static synchronized Date getCurrentTime() {
        return new Date(System.currentTimeMillis() + offset);
    }

    /**
     * Blocking: reads the Date header of the traffic info URL, when forced or not yet calibrated.
     */
    public static void calibrateTime(Context context, boolean force) {
        if (!force && calibrated) return;

        HttpURLConnection connection = null;
        try {
            int timeout = Integer.valueOf(context.getString(R.string.connection_timeout));
            connection = (HttpURLConnection) new URL(context.getString(R.string.datamall_traffic_info_query)).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestProperty("AccountKey", context.getString(R.string.datamall_account_key));
            connection.setRequestProperty("UniqueUserId", context.getString(R.string.datamall_unique_user_id));

            long serverTime = connection.getHeaderFieldDate("Date", 0);
            if (serverTime > 0) {
                setReferenceTime(new Date(serverTime));
                Logger.debug("#: time calibrated: %s", getCurrentTime());
            }
        } catch (Exception e) {
            Logger.error("#: error calibrating time: %s", e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public static void asyncCalibrateTime(final Context context) {
        TaskHelper.execute(() -> calibrateTime(context, true));
    }

    public static void asyncCalibrateTimeIfNecessary(final Context context) {
        if (!calibrated) {
            TaskHelper.execute(() -> calibrateTime(context, false));
        }
    }
}
