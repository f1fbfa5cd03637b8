/*
 * Starts the app under Robolectric and checks that a stored ratio picks the banner provider at
 * start-up and that malformed ratios keep the previous choice. It checks how losing and regaining
 * the network affect toasts, traffic images and a failed banner, and that a fetched ratio waits
 * for the next start. It also checks that analytics logs screens, region picks and each exception
 * origin once. Tests share the application context, so a ratio stored by one pick stays for the
 * next.
 */
package com.lorvavex.singtraffic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorvavex.singtraffic.domain.Preferences;
import com.lorvavex.singtraffic.stubs.DataMallServer;
import com.lorvavex.singtraffic.util.AdHelper;
import com.lorvavex.singtraffic.util.RemoteConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static com.lorvavex.singtraffic.Harness.launch;
import static com.lorvavex.singtraffic.Harness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Banner provider choice, banner reload, remote config and analytics, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Cast to App in pick so the application's onCreate can be rerun.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Stores the ratio and lets the app start choose again; returns whether AdMob was chosen. */
    private boolean pick(String ratio) {
        // A stored ratio only takes effect when the app's onCreate runs again, which the next line
        // does as a fresh start would.
        Preferences.setAdProvidersRatio(context, ratio);
        ((App) context).onCreate();
        return AdHelper.isUseAdmob(context);
    }

    private static Class<?> banner(MainActivity activity) {
        // The container's first child is the provider's ad view, so its class names the provider
        // in use.
        return ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildAt(0).getClass();
    }

    private static long logs(String tag, String part) {
        // Counts log lines under a tag that contain a fragment, so counts before and after an
        // action can be compared.
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(part)).count();
    }

    @Test
    public void storedRatioPicksTheBannerProvider() {
        pick("google=1:facebook=0");
        assertEquals(com.google.android.gms.ads.AdView.class, banner(launch().get()));

        // A second pick and launch shows the choice follows each start rather than being fixed
        // once.
        pick("google=0:facebook=1");
        assertEquals(com.facebook.ads.AdView.class, banner(launch().get()));
    }

    @Test
    public void malformedRatiosKeepTheChoiceAndValuesAreClamped() {
        assertTrue(pick("google=1:facebook=0"));
        // A ratio without numbers is ignored, so AdMob from the pick before stays.
        assertTrue(pick("google:facebook"));
        assertFalse(pick("google=0:facebook=1"));
        // The pick before chose the other provider, so false shows the unparsable ratio kept that
        // choice instead of resetting to AdMob.
        assertFalse(pick("nonsense"));
        assertFalse(pick("google=x:facebook=1"));
        // Without a google entry the ratio stays 1.0.
        assertTrue(pick("a=0:b=1"));
        // -3 acts as 0 and 5 as 1: each switches the provider, so out-of-range values are applied,
        // not ignored as malformed.
        assertFalse(pick("google=-3:facebook=1"));
        assertTrue(pick("google=5:facebook=0"));
    }

    @Test
    public void networkLossShowsAToastAndItsReturnRefreshesAndReloadsAFailedBanner() {
        DataMallServer server = Harness.startServer();
        pick("google=1:facebook=0");
        MainActivity activity = launch().get();
        settle();
        // The stand-in has no ad server: each load ends in a logged "no fill".
        // Logger names the caller in place of "#:", and writes debug lines only when DEBUG.
        long failures = logs("SingTrafficApp", "AdHelper.onAdFailedToLoad(): fail to load admob ad: ");
        // One failed load after start-up gives the baseline for counting reloads.
        assertEquals(1, failures);
        assertTrue(ShadowLog.getLogsForTag("SingTrafficApp").stream().noneMatch(log -> log.type == Log.DEBUG));

        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(null);
        // Clearing the active network and firing onLost on every registered callback mimics a
        // dropped connection.
        network.getNetworkCallbacks().forEach(callback -> callback.onLost(ShadowNetwork.newInstance(1)));
        settle();
        assertEquals(activity.getString(R.string.msg_network_unavailable), ShadowToast.getTextOfLatestToast());
        // Losing the network must not start another banner load.
        assertEquals(failures, logs("SingTrafficApp", "fail to load admob ad"));

        // Reset so the traffic images request counted below comes only from the reconnection.
        server.resetRequestCounts();
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        network.getNetworkCallbacks().forEach(callback -> callback.onAvailable(ShadowNetwork.newInstance(1)));
        settle();
        // Regaining the network reloads the failed banner, adding exactly one failure line.
        assertEquals(failures + 1, logs("SingTrafficApp", "fail to load admob ad"));
        // Polls until the server has seen exactly one traffic images request.
        Harness.waitFor(() -> server.getRequestCount(DataMallServer.TRAFFIC_IMAGES_PATH) == 1);
        server.stop();
    }

    @Test
    public void fetchedRatioIsStoredForTheNextStartOnly() {
        pick("google=1:facebook=0");
        // Makes the next remote fetch return the opposite ratio.
        FirebaseRemoteConfig.setFetchedValue(RemoteConfigHelper.KEY_AD_PROVIDERS_RATIO, "google=0:facebook=1");
        try {
            MainActivity activity = launch().get();
            settle();

            assertEquals("google=0:facebook=1", Preferences.getAdProvidersRatio(context));
            // The fetched ratio is stored, yet this start still uses AdMob and shows its banner.
            assertTrue(AdHelper.isUseAdmob(context));
            assertEquals(com.google.android.gms.ads.AdView.class, banner(activity));
        } finally {
            // Clearing the fetched value in finally keeps it out of other tests, even when an
            // assertion fails.
            FirebaseRemoteConfig.setFetchedValue(RemoteConfigHelper.KEY_AD_PROVIDERS_RATIO, null);
        }
    }

    @Test
    public void screenEventsAndEachExceptionOriginAreTrackedOnce() {
        MainActivity activity = launch().get();
        assertEquals(1, logs("FirebaseAnalytics", "screen: main"));

        ListView regions = activity.findViewById(R.id.regions);
        // Item 1 of the regions list is the region logged as BKE; clicking its name sends the
        // selection event.
        regions.getAdapter().getView(1, null, regions).findViewById(R.id.name).performClick();
        assertEquals(1, logs("FirebaseAnalytics", "event: select_region {region=BKE}"));

        for (int i = 0; i < 2; i++) {
            activity.trackException(new IllegalStateException("same origin"));
        }
        // Two exceptions created at one place log a single event; the details begin with the class
        // where they were made.
        assertEquals(1, logs("FirebaseAnalytics", "event: exception {details=AdsTest:"));
        activity.trackException(new IllegalStateException("other origin"));
        // An exception created at another place in this class counts as a second origin.
        assertEquals(2, logs("FirebaseAnalytics", "event: exception {details=AdsTest:"));
    }
}
