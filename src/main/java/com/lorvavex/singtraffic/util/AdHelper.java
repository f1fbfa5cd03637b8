/*
 * Lets a stored ratio choose between AdMob and Facebook banners, shows one banner in a layout and
 * loads it again after a failed load. determineIfUseAdmob sets the static useAdmob flag, and
 * initialize and addAd both read it, so it must run before them for the configured ratio to count.
 * addAd saves the new view, and for Facebook its listener, in static fields. The load callbacks
 * set lastLoadFailed, which reloadAdIfNeccessary reads to decide whether to load that saved view
 * again.
 */
package com.lorvavex.singtraffic.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.RelativeLayout;

import com.lorvavex.singtraffic.R;
import com.lorvavex.singtraffic.domain.Preferences;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Random;

public class AdHelper {
    /**
     * Starts as true, so AdMob is used until determineIfUseAdmob picks otherwise; only that method
     * changes it.
     */
    private static boolean useAdmob = true;

    /**
     * The last banner added by addAd (one of the two views, by provider), the Facebook listener it
     * loads with, and whether its last load failed, for reloadAdIfNeccessary.
     */
    private static AdView lastAdmobView;
    private static com.facebook.ads.AdView lastFacebookView;
    private static com.facebook.ads.AdListener lastFacebookListener;
    /**
     * Starts false, so reloadAdIfNeccessary does nothing until a load callback reports a failure.
     */
    private static boolean lastLoadFailed = false;

    /**
     * Only saves the raw string; the choice changes at the next determineIfUseAdmob call, not now.
     */
    public static void setAdProvidersRatio(Context context, String configuration) {
        Logger.debug("#: setting configuration: %s", configuration);
        Preferences.setAdProvidersRatio(context, configuration);
    }

    /**
     * Expects "name=ratio:name=ratio", for example "google=0.3:facebook=0.7", and reads only the
     * value of the entry named google. Any other shape leaves useAdmob as it was. A parse error,
     * or a null config from the split, is caught and logged and also leaves it unchanged.
     */
    public static void determineIfUseAdmob(Context context) {
        try {
            String config = Preferences.getAdProvidersRatio(context);
            Logger.debug("#: using configuration: %s", config);

            String[] configs = config.split(":");
            if (configs.length == 2) {
                String config1 = configs[0];
                String config2 = configs[1];

                String[] config1a = config1.split("=");
                String[] config2a = config2.split("=");

                if (config1a.length == 2 && config2a.length == 2) {
                    // If neither entry is named google this stays 1.0, and since nextFloat is
                    // below 1 the comparison always chooses AdMob.
                    float provider1Ratio = 1.0f;

                    if ("google".equals(config1a[0])) {
                        provider1Ratio = Float.parseFloat(config1a[1]);
                    } else if ("google".equals(config2a[0])) {
                        provider1Ratio = Float.parseFloat(config2a[1]);
                    }

                    // Clamps the ratio to 0..1; a ratio of 0 chooses AdMob only when nextFloat
                    // returns exactly 0.
                    if (provider1Ratio > 1.0f) provider1Ratio = 1.0f;
                    if (provider1Ratio < 0) provider1Ratio = 0.0f;

                    // A new Random seeded from the current time makes a fresh draw each time this
                    // runs.
                    long seed = TimeHelper.getCurrentTime().getTime();

                    Random random = new Random(seed);
                    float ranNum = random.nextFloat();

                    Logger.debug("#: random ratio is: %f, using %s", ranNum, ranNum <= provider1Ratio ? "google" : "facebook");
                    // With ratio 0.3, a draw of 0.25 gives AdMob and a draw of 0.8 gives Facebook,
                    // so about 30% of runs use AdMob.
                    useAdmob = ranNum <= provider1Ratio;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Returns the flag from the last determineIfUseAdmob run, or true if it never ran.
     */
    public static boolean isUseAdmob(Context context) {
        return useAdmob;
    }

    /**
     * Only the AdMob path needs the Mobile Ads SDK set up here; the completion callback only logs.
     */
    public static void initialize(Context context) {
        if (isUseAdmob(context)) {
            Logger.debug("#: initializing admob..");
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Logger.debug("#: admob initialized.");
                }
            });
        }
    }

    /**
     * Adds one banner at the end of mainLayout from whichever provider useAdmob picks, then starts
     * its load. The view is saved in a static field so a later failure can be retried.
     */
    public static void addAd(Context context, RelativeLayout mainLayout) {
        if (isUseAdmob(context)) {
            //banner
            AdView adView = new AdView(context);
            // Saved so reloadAdIfNeccessary can call loadAd on this same view.
            lastAdmobView = adView;
            String bannerAdUnitId = context.getString(R.string.ad_banner_unit_id_google);
            adView.setAdUnitId(bannerAdUnitId);

            // The adaptive size needs the context to lead to an Activity (see getAdaptiveAdSize).
            com.google.android.gms.ads.AdSize adSize = getAdaptiveAdSize(context);
            adView.setAdSize(adSize);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Clears the flag so later reloadAdIfNeccessary calls do nothing until another
                    // failure.
                    lastLoadFailed = false;
                    Logger.debug("#: ad loaded");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Code to be executed when an ad request fails.
                    lastLoadFailed = true;
                    Logger.error("#: fail to load admob ad: %s", adError.getMessage());
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    Logger.debug("#: admob opened");
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                    Logger.debug("#: admob clicked");
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                    Logger.debug("#: admob closed");
                }
            });

            mainLayout.addView(adView);

            // Start loading the ad.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            // The listener is kept in a field because a Facebook reload must build a new load
            // config that names it again.
            com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    lastLoadFailed = true;
                    Logger.error("#: fail to load facebook ad: %s", adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    lastLoadFailed = false;
                    Logger.debug("#: facebook ad loaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Logger.debug("#: facebook ad clicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Logger.debug("#: facebook ad impression logged");
                }
            };

            String placement_id = context.getString(R.string.facebook_ad_placement_id);
            // Fixed 50dp banner; unlike AdMob, no adaptive width is worked out.
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, placement_id, AdSize.BANNER_HEIGHT_50);
            Logger.debug("#: using placement id: %s", placement_id);
            lastFacebookView = adView;
            lastFacebookListener = adListener;

            mainLayout.addView(adView);

            // Request an ad
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
        }
    }

    /**
     * Loads the last banner again when its last load failed, and does nothing otherwise.
     */
    public static void reloadAdIfNeccessary(Context context) {
        // The flag stays true until a callback reports success, so each call made before then
        // starts another load.
        if (!lastLoadFailed) return;

        Logger.debug("#: reloading ad after a failed load..");
        // The AdMob view is checked first; the Facebook view is reloaded only when no AdMob view
        // was ever saved.
        if (lastAdmobView != null) {
            lastAdmobView.loadAd(new AdRequest.Builder().build());
        } else if (lastFacebookView != null) {
            lastFacebookView.loadAd(lastFacebookView.buildLoadAdConfig().withAdListener(lastFacebookListener).build());
        }
    }

    /**
     * Follows getBaseContext through ContextWrapper layers until it finds an Activity. It returns
     * null when the chain ends in a context that is not a wrapper, such as one built from an
     * application context.
     */
    private static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }
        return null;
    }

    private static com.google.android.gms.ads.AdSize getAdaptiveAdSize(Context context) {
        // Precondition: context must resolve to an Activity, since getActivity's result is used
        // directly.
        Display display = getActivity(context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width to dp, for example 1080 px at density 2.625 gives 411 after
        // truncation.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size for the current orientation.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Fetches the advertising id off the main thread and logs it, logging "(error)" when the
     * lookup throws.
     */
    private static void displayAdId(Context context) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String adId = null;
                try {
                    // This lookup blocks and must not run on the main thread, which is why it sits
                    // in doInBackground.
                    adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    Logger.error(e);
                    adId = "(error)";
                }
                return adId;
            }

            @Override
            protected void onPostExecute(String adId) {
                Logger.debug("ad id: %s", adId);
            }
        }.execute();
    }
}
