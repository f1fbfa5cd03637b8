/*
 * End-to-end tests of MainActivity, each against a fresh DataMallServer started in setUp and
 * stopped in tearDown. A test launches through Harness and waits for the first listing. It then
 * drives views through list adapters, clicks, menu items and the paused main looper's virtual
 * clock. Results are read from rows, the static Camera and Region data, Cache and the server's
 * request counts. idleFor moves the virtual clock, so the 30-second refresh fires without real
 * waiting, while network replies still need real time through waitFor or settle.
 */
package com.lorvavex.singtraffic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.lorvavex.singtraffic.domain.Camera;
import com.lorvavex.singtraffic.domain.PrefinedImage;
import com.lorvavex.singtraffic.domain.Region;
import com.lorvavex.singtraffic.stubs.DataMallServer;
import com.lorvavex.singtraffic.util.Cache;
import com.lorvavex.singtraffic.util.RecycleHelper;
import com.lorvavex.singtraffic.util.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static com.lorvavex.singtraffic.Harness.firstCamera;
import static com.lorvavex.singtraffic.Harness.launch;
import static com.lorvavex.singtraffic.Harness.list;
import static com.lorvavex.singtraffic.Harness.settle;
import static com.lorvavex.singtraffic.Harness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen from the app's start, with the DataMall stand-in: lists, regions, favourites,
 * the camera view, the timer and refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private DataMallServer server;

    @Before
    public void setUp() {
        server = Harness.startServer();
        // Fixed at this second, so that the listing the app fetches stays the server's listing when the minute turns.
        server.setListingTime(new Date(System.currentTimeMillis() / 1000 * 1000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void waitForListing() {
        // Done when the first camera's hash equals the image link the server now serves for it,
        // that is, when the app has applied the current listing; after advanceListing this waits
        // for the newer one.
        waitFor(() -> server.getImageLink(firstCamera().getId()).equals(firstCamera().getHash()));
    }

    private View row(MainActivity activity, int position) {
        ListView cameras = list(activity, R.id.cameras);
        // A null convertView inflates a fresh row on each call, so the text read reflects the
        // adapter's current data.
        return cameras.getAdapter().getView(position, null, cameras);
    }

    private String rowText(MainActivity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    @Test
    public void startsToTheFirstRegionWithItsCamerasMapAndBanner() {
        MainActivity activity = launch().get();
        waitForListing();

        assertEquals("AYE", ((TextView) activity.findViewById(R.id.region)).getText().toString());
        // Twelve regions in the region list, and twelve cameras in the first region.
        assertEquals(12, list(activity, R.id.regions).getAdapter().getCount());
        assertEquals(12, list(activity, R.id.cameras).getAdapter().getCount());
        assertEquals("1. AYE 4702", rowText(activity, 0, R.id.name));
        // The listing time is the current whole second, so the age reads either as some seconds or
        // as "a second".
        assertTrue(rowText(activity, 0, R.id.timestamp).matches("(\\d+ secs|a second) ago"));
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());
        // 12 cameras and the 6 incidents of the stand-in's data.
        assertEquals(18, Harness.markers(activity).size());
    }

    @Test
    public void rowsShowAgeInRedFromTenMinutesAndClockTimeWhenRelativeTimeIsOff() {
        // Fifteen minutes before the current whole second. Ten minutes or more should draw the age
        // in #ee0000.
        Date listed = new Date((System.currentTimeMillis() / 1000 - 15 * 60) * 1000);
        server.setListingTime(listed);
        MainActivity activity = launch().get();
        waitForListing();

        View row = row(activity, 0);
        TextView timestamp = row.findViewById(R.id.timestamp);
        assertEquals("15 mins ago", timestamp.getText().toString());
        assertEquals(Color.parseColor("#ee0000"), timestamp.getCurrentTextColor());
        // A 320-pixel-wide bitmap means the downloaded picture has replaced whatever was shown
        // before it.
        waitFor(() -> ((BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth() == 320);

        // commit() writes at once, and rowText rebuilds the row, so the new row shows the listing
        // time formatted with time_format.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_show_relative_time", false).commit();
        assertEquals(new SimpleDateFormat(activity.getString(R.string.time_format)).format(listed), rowText(activity, 0, R.id.timestamp));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRecycledRowShowsTheErrorImageNotThePreviousPictureForUndecodableBytes() {
        MainActivity activity = launch().get();
        waitForListing();
        ListView cameras = list(activity, R.id.cameras);
        View row = cameras.getAdapter().getView(0, null, cameras);
        ImageView image = row.findViewById(R.id.image);
        // Waits until the row holds a real picture, so that reusing it tests whether the old
        // bitmap leaks through.
        waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320);
        Camera second = Camera.getRegions().get(0).getCameras().get(1);
        // Stores undecodable bytes as camera two's picture and clears its dirty flag, so the row
        // is drawn from these cached bytes.
        Cache.putObject(activity, second.getId(), new byte[] {1, 2, 3});
        second.setDirty(false);

        // Passing the loaded row as convertView reuses the same ImageView that still shows camera
        // one's picture.
        cameras.getAdapter().getView(1, row, cameras);
        // assertSame requires the shared error bitmap instance itself, not just an equal image.
        assertSame(PrefinedImage.getErrorImage(activity), ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void selectingARegionChangesListMapAndTitleAndSurvivesRecreation() {
        ActivityController<MainActivity> controller = launch();
        ListView regions = list(controller.get(), R.id.regions);
        // Tapping the second region's name selects it; settle lets the selection and its fetch
        // finish.
        regions.getAdapter().getView(1, null, regions).findViewById(R.id.name).performClick();
        settle();

        assertEquals("BKE", ((TextView) controller.get().findViewById(R.id.region)).getText().toString());
        assertEquals(6, list(controller.get(), R.id.cameras).getAdapter().getCount());
        // Twelve markers: BKE's six cameras plus the six incidents.
        assertEquals(12, Harness.markers(controller.get()).size());

        // recreate() destroys and rebuilds the activity. The selection is read back from Region's
        // static state, and the new list shows BKE's first camera.
        controller.recreate();
        settle();
        assertEquals("BKE", Region.getSelection().getName(controller.get()));
        assertEquals("1. BKE 2703", rowText(controller.get(), 0, R.id.name));
    }

    @Test
    public void starAddsAFavouritesRowAndRemovingTheLastFallsBackToTheFirstRegion() {
        MainActivity activity = launch().get();
        ListView regions = list(activity, R.id.regions);

        // Stars AYE 4701. A favourites row is inserted at position 0 with a null item, taking the
        // count from 12 to 13.
        row(activity, 2).findViewById(R.id.favorite).performClick();
        assertEquals(activity.getString(R.string.msg_favorite_added), ShadowToast.getTextOfLatestToast());
        assertEquals(13, regions.getAdapter().getCount());
        assertNull(regions.getAdapter().getItem(0));

        // Selecting the favourites row lists only the starred camera, its name prefixed with its
        // region.
        regions.getAdapter().getView(0, null, regions).findViewById(R.id.panel).performClick();
        settle();
        assertEquals(1, list(activity, R.id.cameras).getAdapter().getCount());
        assertEquals("1. AYE: AYE 4701", rowText(activity, 0, R.id.name));
        assertEquals(activity.getString(R.string.label_favorites), ((TextView) activity.findViewById(R.id.region)).getText().toString());

        // Unstarring the only favourite removes the favourites row, and the selection falls back
        // to AYE with its twelve cameras.
        row(activity, 0).findViewById(R.id.favorite).performClick();
        settle();
        assertEquals(activity.getString(R.string.msg_favorite_removed), ShadowToast.getTextOfLatestToast());
        assertEquals("AYE", ((TextView) activity.findViewById(R.id.region)).getText().toString());
        assertEquals(12, regions.getAdapter().getCount());
        assertEquals(12, list(activity, R.id.cameras).getAdapter().getCount());
    }

    @Test
    public void thumbnailOpensTheServersPictureAndATapOrBackClosesIt() throws Exception {
        MainActivity activity = launch().get();
        waitForListing();
        View details = activity.findViewById(R.id.details);
        ImageView image = activity.findViewById(R.id.camera_image);

        // The tap shows the details panel at once; the share button appears only after the picture
        // has been fetched.
        row(activity, 0).findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        waitFor(() -> activity.findViewById(R.id.share_button).getVisibility() == View.VISIBLE);
        String description = ((TextView) activity.findViewById(R.id.camera_desc)).getText().toString();
        // displayCamera writes the plain name; a start listing answered after the tap relabels it with its number.
        assertTrue(description, description.matches("AYE: (1\\. )?AYE 4702 \\(.+ ago\\)"));
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The cached bytes for 4702 must equal what the server serves at that camera's current
        // link.
        assertArrayEquals(Harness.download(server.getImageLink("4702")), (byte[]) Cache.getObject("4702"));

        // While open, the 30-second refresh brings the next picture.
        server.advanceListing(60 * 1000);
        // advanceListing moved the server's listing one minute on, so this is the picture the
        // refresh should fetch next.
        byte[] next = Harness.download(server.getImageLink("4702"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> java.util.Arrays.equals(next, (byte[]) Cache.getObject("4702")));
        // The refresh labels the camera with its list number.
        assertTrue(((TextView) activity.findViewById(R.id.camera_desc)).getText().toString().startsWith("AYE: 1. AYE 4702 ("));

        activity.onBackPressed();
        assertEquals(View.GONE, details.getVisibility());

        activity.displayCamera(firstCamera());
        // Taps within a second of the last accepted one (or of the clock's start) are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two virtual seconds have passed, so this tap is accepted and hides the details panel.
        image.performClick();
        assertEquals(View.GONE, details.getVisibility());
    }

    @Test
    public void pinchZoomIsResetForTheNextCamera() {
        MainActivity activity = launch().get();
        waitForListing();
        TouchImageView image = activity.findViewById(R.id.camera_image);
        activity.displayCamera(firstCamera());
        waitFor(() -> activity.findViewById(R.id.share_button).getVisibility() == View.VISIBLE);
        // Gives the view a 400 by 300 size, so resetZoom can fit the picture and the fitted scale
        // can be recorded.
        image.layout(0, 0, 400, 300);
        image.resetZoom();
        float fitted = scale(image);

        long t = SystemClock.uptimeMillis();
        // The first finger goes down at (150, 150); the second pointer follows as pointer index 1,
        // shifted into the action bits.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
        image.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
        // The span grows from 60 to 250 in steps of 10. With fingers at 200 minus and plus the
        // span, their distance grows from 120 to 500 pixels, which should zoom past 1.5 times the
        // fitted scale.
        for (int span = 60; span <= 250; span += 10) {
            image.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, span));
        }
        assertTrue(scale(image) > fitted * 1.5f);

        activity.displayCamera(Camera.getCameraById("4704"));
        // Showing another camera must put the matrix back at the fitted scale.
        assertEquals(fitted, scale(image), 0.001f);
    }

    /**
     * Two pointers with ids 0 and 1 on y 150, at x 200 minus and plus span; span 50 gives x 150
     * and 250, 100 pixels apart.
     */
    private static MotionEvent pinch(long downTime, int action, int span) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 200 - span;
        coords[1].x = 200 + span;
        coords[0].y = coords[1].y = 150;
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // The matrix's horizontal scale factor, used as the zoom level.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void recyclingSparesTheSharedLoadingImage() {
        MainActivity activity = launch().get();
        ImageView image = activity.findViewById(R.id.camera_image);
        Bitmap loading = PrefinedImage.getLoadingImage(activity);
        // The loading bitmap is shared, so recycling a view that shows it must leave it alive,
        // while a bitmap created for this view alone is recycled.
        image.setImageBitmap(loading);
        RecycleHelper.recycleImage(image);
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        image.setImageBitmap(picture);
        RecycleHelper.recycleImage(image);

        assertTrue(!loading.isRecycled() && picture.isRecycled());
    }

    @Test
    public void timerRefreshesEvery30SecondsOnlyWhileResumed() {
        ActivityController<MainActivity> controller = launch();
        settle();
        // Counts are reset after launch has settled, so only timer-driven requests are counted; 30
        // virtual seconds should bring exactly one image listing request.
        server.resetRequestCounts();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> server.getRequestCount(DataMallServer.TRAFFIC_IMAGES_PATH) == 1);

        // While paused, 90 virtual seconds, three timer periods, must bring no request.
        controller.pause();
        settle();
        server.resetRequestCounts();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        settle();
        assertEquals(0, server.getRequestCount(DataMallServer.TRAFFIC_IMAGES_PATH));

        // Resuming brings a request without any move of the virtual clock.
        controller.resume();
        waitFor(() -> server.getRequestCount(DataMallServer.TRAFFIC_IMAGES_PATH) == 1);

        // Once destroyed, the timer must stay silent too.
        controller.pause().stop().destroy();
        settle();
        server.resetRequestCounts();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        settle();
        assertEquals(0, server.getRequestCount(DataMallServer.TRAFFIC_IMAGES_PATH));
    }

    @Test
    public void refreshShowsTheNewListingAndAStoppedServerLeavesRowsAndShowsTheErrorImage() {
        MainActivity activity = launch().get();
        waitForListing();
        server.advanceListing(60 * 1000);
        // A manual refresh shows its toast, and waitForListing then waits for the listing one
        // minute on.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(activity.getString(R.string.msg_refresh_view), ShadowToast.getTextOfLatestToast());
        waitForListing();
        String shown = rowText(activity, 0, R.id.timestamp);

        // With the server gone, the refresh fails and the rows keep the timestamps they had.
        server.stop();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        settle();
        assertEquals(shown, rowText(activity, 0, R.id.timestamp));
        // A camera whose picture no one has fetched yet.
        activity.displayCamera(Camera.getCameraById("9703"));
        ImageView image = activity.findViewById(R.id.camera_image);
        // With no cached picture and no server, the view ends on the shared error bitmap.
        waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() == PrefinedImage.getErrorImage(activity));
    }

    /**
     * Background colours of the first three region rows' name views.
     */
    private static int[] regionColours(MainActivity activity) {
        ListView regions = list(activity, R.id.regions);
        int[] colours = new int[3];
        for (int i = 0; i < 3; i++) {
            TextView name = regions.getAdapter().getView(i, null, regions).findViewById(R.id.name);
            colours[i] = ((android.graphics.drawable.ColorDrawable) name.getBackground()).getColor();
        }
        return colours;
    }

    @Test
    public void regionRowsColourSelectionAndStripesAndNightDiffersFromDay() {
        int[] day = regionColours(launch().get());
        // The selected first row and the next two rows must all differ: one colour for the
        // selection and two alternating stripes.
        assertTrue(day[0] != day[1] && day[1] != day[2] && day[0] != day[2]);

        // "+night" adds the night qualifier to the current configuration before a second launch,
        // and each of the three colours must change.
        RuntimeEnvironment.setQualifiers("+night");
        int[] night = regionColours(launch().get());
        assertTrue(night[0] != day[0] && night[1] != day[1] && night[2] != day[2]);
    }

    @Test
    public void noNetworkAtStartShowsAToast() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network reads as no connection, so the activity is expected to toast the
        // network message during setup.
        connectivity.setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(activity.getString(R.string.msg_network_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
