/*
 * Tests the share and save buttons for the open camera's picture against a local DataMall server
 * from Harness. setUp resets FileProvider's static roots, fixes the listing time so exported names
 * can be predicted, launches the app and waits for the first listing. openFirstCamera then opens
 * camera 4702 and waits until its bytes sit in Cache; share and save click their buttons and take
 * the started intents off the queue, and deliver answers the save request with a temporary file.
 * Snackbars are checked by searching the window's view tree for their text.
 */
package com.lorvavex.singtraffic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lorvavex.singtraffic.domain.Camera;
import com.lorvavex.singtraffic.stubs.DataMallServer;
import com.lorvavex.singtraffic.util.Cache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Map;

import static com.lorvavex.singtraffic.Harness.firstCamera;
import static com.lorvavex.singtraffic.Harness.launch;
import static com.lorvavex.singtraffic.Harness.settle;
import static com.lorvavex.singtraffic.Harness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing and saving the open camera's picture, with the DataMall stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSaveTest {
    private DataMallServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots in a static map, but every Robolectric test
        // gets a new cache folder (robolectric/robolectric#8773).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection has to open it before the map can be read and
        // cleared for this test's folder.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = Harness.startServer();
        // The fixed listing time "2026-12-17 12:49:00" turns into the "2026-12-17-124900" part of
        // the exported file names.
        server.setListingTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-17 12:49:00"));
        activity = launch().get();
        // The listing counts as loaded once the server's image link for the first camera equals
        // that camera's hash.
        waitFor(() -> server.getImageLink(firstCamera().getId()).equals(firstCamera().getHash()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the first camera from its row and waits for the server's picture; returns its bytes. */
    private byte[] openFirstCamera() throws Exception {
        // The expected bytes are downloaded straight from the server first; row 0 is taken to be
        // camera 4702.
        byte[] picture = Harness.download(server.getImageLink("4702"));
        ListView cameras = activity.findViewById(R.id.cameras);
        // getView builds row 0 afresh with no view to reuse, and the click reaches the image's
        // listener set up by the adapter.
        cameras.getAdapter().getView(0, null, cameras).findViewById(R.id.image).performClick();
        // The share button is visible and the cached bytes equal the server's, so the picture has
        // fully arrived.
        waitFor(() -> activity.findViewById(R.id.share_button).getVisibility() == View.VISIBLE
                && Arrays.equals(picture, (byte[]) Cache.getObject("4702")));
        return picture;
    }

    private Intent share() {
        activity.findViewById(R.id.share_button).performClick();
        // Share starts a chooser; the send intent inside EXTRA_INTENT is what gets returned.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Intent save() {
        activity.findViewById(R.id.save_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, intent.getAction());
        return intent;
    }

    /** Answers the save request with a file the app's write goes to; returns the file. */
    private File deliver(Intent request) throws Exception {
        File target = File.createTempFile("saved", ".jpg");
        Uri uri = Uri.fromFile(target);
        // A RESULT_OK answer whose data is a file: URI, so the app writes to a temporary file the
        // test can read back.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        return target;
    }

    /**
     * Depth-first search of the view tree for a TextView showing exactly this text.
     */
    private boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private void assertSnackbar(int stringId) {
        // Settling first lets the posted snackbar get added to the window before the search.
        settle();
        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(stringId)));
    }

    @Test
    public void shareOffersTheCachedJpegThroughTheFileProvider() throws Exception {
        byte[] picture = openFirstCamera();
        Intent send = share();

        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.lorvavex.singtraffic", uri.getAuthority());
        // Reading through the content resolver proves the content URI under the app's authority
        // serves the same bytes the server sent.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }

    @Test
    public void saveOffersARegionCameraTimeNameAndWritesThePicture() throws Exception {
        byte[] picture = openFirstCamera();
        Intent intent = save();
        // The title joins the region part, the camera id 4702 and the listing time from setUp as
        // yyyy-MM-dd-HHmmss.
        assertEquals("AYE_AYE_4702_2026-12-17-124900.jpg", intent.getStringExtra(Intent.EXTRA_TITLE));

        assertArrayEquals(picture, Files.readAllBytes(deliver(intent).toPath()));
        assertSnackbar(R.string.msg_save_image_successful);
    }

    @Test
    public void savingACameraWithoutAPictureFails() throws Exception {
        // With the server stopped before camera 9704 is shown, no picture can arrive, so the save
        // has nothing to write and the failure snackbar must appear.
        server.stop();
        activity.displayCamera(Camera.getCameraById("9704"));
        settle();
        deliver(save());
        assertSnackbar(R.string.msg_save_image_fail);
    }

    @Test
    public void sharingKeepsTheExportFolderUnderItsCap() throws Exception {
        File export = new File(activity.getCacheDir(), "export");
        export.mkdirs();
        File junk = new File(export, "junk.bin");
        try (RandomAccessFile file = new RandomAccessFile(junk, "rw")) {
            // 6 MiB is 6,291,456 bytes, already more than the export folder may hold before
            // sharing adds the picture.
            file.setLength(6 * 1024 * 1024);
        }
        byte[] picture = openFirstCamera();
        share();

        // Sharing must have deleted the old file while keeping the new export, written under the
        // same name the save offers.
        assertFalse(junk.exists());
        assertArrayEquals(picture, Files.readAllBytes(new File(export, "AYE_AYE_4702_2026-12-17-124900.jpg").toPath()));
    }
}
