/*
 * Starts other apps and store pages and checks platform services. openPackage with a minimum
 * version runs the caller's action only when the package is installed at that version or later.
 * Otherwise it falls back to openPackage without a version, which launches the installed app, or,
 * when the app is missing, sends the user to its listing through openStore. openStore targets the
 * Play Store app for a market link and falls back to the web listing. The remaining helpers check
 * Google Play services, hand an email to a chooser and relaunch this app.
 */
package com.lorvavex.singtraffic.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.pm.PackageInfoCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;

public class PackageHelper {

    /**
     * Any status other than SUCCESS, such as missing or outdated services, and any thrown
     * exception give false.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        boolean ret = false;

        try {
            ret = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                    == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            Logger.error(e);
        }

        return ret;
    }

    /**
     * With minVersion 100 and installed version code 120, runnable runs. With 90 installed, the
     * fallback launches that installed app itself rather than the store, because it is installed.
     */
    public static void openPackage(Context context, String packageName, int minVersion, Runnable runnable) {
        try {
            boolean canOpen = false;
            PackageManager manager = context.getPackageManager();

            try {
                PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

                // The long version code is compared with the int minimum widened to long.
                if (PackageInfoCompat.getLongVersionCode(packageInfo) >= minVersion) {
                    canOpen = true;
                } else {
                    Logger.warn("#: package installed but below minimum version: %s (%d)", packageName,
                            PackageInfoCompat.getLongVersionCode(packageInfo));
                }

            } catch (PackageManager.NameNotFoundException e) {
                Logger.warn("#: package not installed: %s", packageName);
            }

            if (canOpen) {
                runnable.run();
            } else {
                // Reached both when the package is missing and when it is too old; only the
                // missing case leads to the store.
                openPackage(context, packageName);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void openPackage(Context context, String packageName) {
        try {
            if (isAppInstalled(context, packageName)) {
                // Null when the package has no launchable activity; that case is only logged.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    context.startActivity(intent);
                } else {
                    Logger.error("error starting activity due to null intent");
                }
            } else {
                openStore(context, packageName);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Existence is judged by whether the package manager throws NameNotFoundException for the
     * name.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public static void openStore(Context context) {
        openStore(context, context.getPackageName());
    }

    public static void openStore(Context context, String packageName) {
        boolean openedStore = false;

        try {
            // Lists every activity that handles a market link, then targets the Play Store
            // package's entry explicitly, so no app picker appears.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(intent, 0);

            if (resInfos.size() > 0) {
                for (ResolveInfo resInfo : resInfos) {
                    String storeName = resInfo.activityInfo.applicationInfo.packageName;
                    if (storeName.equals("com.android.vending")) {
                        try {
                            Logger.debug("#: opening google play store ..");

                            ComponentName resolve = new ComponentName(resInfo.activityInfo.applicationInfo.packageName,
                                    resInfo.activityInfo.name);

                            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start
                            // the store.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            intent.setComponent(resolve);
                            context.startActivity(intent);

                            openedStore = true;
                            // Stops after the first successful launch; a launch that throws is
                            // logged and the loop goes on to later entries.
                            break;
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        // fall back to the web store page when the Play Store app could not be opened
        try {
            if (!openedStore) {
                Logger.debug("#: opening web browser ..");
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void sendEmail(Context context, String email, String subject, String body, String title) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            // A bare mailto: URI limits SENDTO to email apps. The recipient travels in EXTRA_EMAIL
            // as a one-element array, and the chooser shows title.
            sendIntent.setData(Uri.parse("mailto:"));
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
            context.startActivity(Intent.createChooser(sendIntent, title));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Finishes this task's activities that share the affinity, starts the launcher activity again
     * with CLEAR_TOP, then ends the process with status 0. The start request is issued before the
     * exit so the relaunch is already requested when the process ends.
     */
    public static void restartApp(Activity activity) {
        Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.finishAffinity();
        } catch (Exception e) {
            Logger.error(e);
        }
        activity.startActivity(mStartActivity);
        Logger.debug("#: restarting app..");
        // exit does not return, so no caller code after restartApp runs.
        Runtime.getRuntime().exit(0);
    }
}
