/*
 * Robolectric tests for MainActivity's options menu and its about dialog, checked through the
 * intents, toasts and dialogs each action leaves behind. Each test builds a fresh activity with
 * setup(), clicks items through the activity's shadow, and reads what was started from the
 * shadow's queue of started activities. The teaser test prepares one RoboMenu twice, before and
 * after a package is installed in the shadow package manager. The about test finds the dialog's
 * clickable spans and fires them one after the other.
 */
package com.lorvavex.singtraffic;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.lorvavex.singtraffic.dialogs.AboutDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu's links, the teaser item, exit, and the about dialog with its two links.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuAndAboutTest {

    /**
     * Each call takes one entry off the shadow's queue of started intents, so every check has to
     * follow its own click, in the same order.
     */
    private static Intent clicked(MainActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuItemsOpenTheirLinksShareTheAppAndExit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent privacy = clicked(activity, R.id.action_privacy_policy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(activity.getString(R.string.url_privacy_policy), privacy.getDataString());
        assertEquals(activity.getString(R.string.url_more_apps), clicked(activity, R.id.action_more_apps).getDataString());

        // The share item's started intent carries the real send intent inside EXTRA_INTENT, so the
        // action and text are read from the inner one.
        Intent share = clicked(activity, R.id.action_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.url_app_playstore)));

        // This link is compared with a literal string, not with a string resource as the other
        // links are.
        assertEquals("https://play.google.com/store/apps/details?id=com.lorvavex.mybuskaki",
                clicked(activity, R.id.action_mybuskaki).getDataString());

        // Exit starts nothing, so only isFinishing is checked and the queue is left alone.
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLinkNoAppCanOpenShowsAToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With checkActivities on, starting an intent that no registered activity can handle
        // throws ActivityNotFoundException, which sends the privacy link down the app's failure
        // path to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        shadowOf(activity).clickMenuItem(R.id.action_privacy_policy);
        assertEquals(activity.getString(R.string.msg_cannot_open_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teaserShowsOnlyWhileTheBusAppIsNotInstalled() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both prepare calls use this same menu, so the second call's removal of the teaser can be
        // seen on it.
        RoboMenu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_mybuskaki));

        PackageInfo busApp = new PackageInfo();
        busApp.packageName = "com.lorvavex.singbus";
        // Once a package under this name is in the shadow package manager, the next prepare must
        // drop the teaser item but keep exit.
        shadowOf(activity.getPackageManager()).installPackage(busApp);
        activity.onPrepareOptionsMenu(menu);
        assertNull(menu.findItem(R.id.action_mybuskaki));
        assertNotNull(menu.findItem(R.id.action_exit));
    }

    @Test
    public void aboutLinksRateTheAppAndSendFeedbackAndATapCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        // getLatestDialog returns the last dialog shown, which the about item is expected to have
        // made an AboutDialog.
        AboutDialog dialog = (AboutDialog) ShadowDialog.getLatestDialog();
        assertEquals("1.4.0", ((TextView) dialog.findViewById(R.id.version)).getText().toString());

        TextView about = dialog.findViewById(R.id.about_text);
        Spanned text = (Spanned) about.getText();
        // Exactly two links are expected; the first is taken as the store link and the second as
        // the feedback mail.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        links[0].onClick(about);
        // The spans' starts are read from the application's shadow, not the activity's.
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(activity.getString(R.string.url_app_playstore), store.getDataString());

        links[1].onClick(about);
        Intent email = shadowOf(activity.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body must name the app version, the Android release and the device model, the model
        // compared without case; passing the body as the message prints it on failure.
        assertTrue(body, body.contains("1.4.0") && body.contains(Build.VERSION.RELEASE) && body.toLowerCase().contains(Build.MODEL.toLowerCase()));

        // A tap on the dialog's root view must dismiss it.
        dialog.findViewById(R.id.dialog_about).performClick();
        assertFalse(dialog.isShowing());
    }
}
