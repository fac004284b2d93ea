/*
 * setUp starts a local image host server, publishes its base URL in the photwo.imagehost system
 * property and registers two text/plain ACTION_SEND targets. share() opens the dialog and taps one
 * target. Uploading routes need the Uploader the activity started to be run by hand, and their
 * results arrive asynchronously. The await helpers therefore keep idling the main looper until an
 * activity, a toast or a dialog shows.
 */
package com.norvenia.photwo.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.AdapterView;

import com.facebook.Session;
import com.norvenia.photwo.AbsResultActivity;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.fragments.ShareDialog;
import com.norvenia.photwo.service.Uploader;

import host.imagehost.ImageHostServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * The share dialog's chains: a file to Instagram, an upload link to a text app (through the image
 * host stand-in), the failure when the host is down, and a Facebook post.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * A subclass the tests can build as an activity and call prepareShare on.
     */
    public static class Host extends AbsResultActivity {
    }

    private ImageHostServer server;
    private Application app;
    private Host activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ImageHostServer(new File(app.getCacheDir(), "imagehost")).start();
        // Set before the activity is built; tearDown clears it together with the server.
        System.setProperty("photwo.imagehost", server.baseUrl());
        // Each package gets a component with an ACTION_SEND text/plain filter, so it is listed as
        // a ResolveInfo target in the dialog.
        for (String pkg : new String[] {"com.instagram.android", "com.example.notes"}) {
            ComponentName component = new ComponentName(pkg, pkg + ".Send");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        activity = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("photwo.imagehost");
        // Clearing the active session keeps a session opened in one Facebook test out of the next.
        Session.setActiveSession(null);
    }

    // A 400x300 JPEG with some texture, as a saved collage.
    private String collage() throws Exception {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, new Color(x % 256, y % 256, (x * y) % 256).getRGB());
            }
        }
        File file = new File(app.getFilesDir(), "collage.jpg");
        ImageIO.write(image, "jpg", file);
        return file.getPath();
    }

    // Opens the share dialog for one collage and taps the target of the package (null: Facebook).
    private void share(String packageName) throws Exception {
        activity.prepareShare(new ArrayList<String>(Arrays.asList(collage())));
        shadowOf(Looper.getMainLooper()).idle();
        ShareDialog dialog = (ShareDialog) activity.getSupportFragmentManager().findFragmentByTag(ShareDialog.TAG);
        AdapterView<?> grid = (AdapterView<?>) dialog.getView().findViewById(R.id.grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // With a null package, the first grid item that is not a ResolveInfo is tapped (the
            // Facebook entry); otherwise the ResolveInfo whose package matches.
            if (packageName == null ? !(item instanceof ResolveInfo)
                    : item instanceof ResolveInfo && packageName.equals(((ResolveInfo) item).activityInfo.packageName)) {
                grid.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no share target " + packageName);
    }

    // Runs the Uploader the activity started, as the system would.
    private void runUploader() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Skips other started services until it finds the Uploader's intent; null means none was
        // queued, which the assertion reports.
        while (intent != null && !Uploader.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        assertNotNull("Uploader not started", intent);
        Robolectric.buildService(Uploader.class, intent).create().startCommand(0, 1);
    }

    // Runs the main looper until an activity is started or 10 s have passed.
    private Intent awaitStartedActivity() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Intent started = null;
        while (started == null && System.currentTimeMillis() < end) {
            // The sleep lets other threads, such as the upload, make progress between looper
            // idles.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no activity started", started);
        return started;
    }

    // Runs the main looper until a toast shows or 10 s have passed; its text.
    private String awaitToast() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void instagramGetsTheCollageThroughTheFileProviderWithReadGrant() throws Exception {
        // as on a device, the app's external files lie under the external storage root
        String files = app.getExternalFilesDir(null).getPath();
        // Uses the external files path up to /Android/data/ as the storage root, so
        // /r/Android/data/p/files gives /r.
        ShadowEnvironment.setExternalStorageDirectory(new File(files.substring(0, files.indexOf("/Android/data/"))).toPath());
        share("com.instagram.android");

        Intent sent = awaitStartedActivity();
        assertEquals("com.instagram.android", sent.getComponent().getPackageName());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // A content URI under the app's fileprovider authority ending in share.jpg, plus the read
        // grant below, lets the receiving app open the file.
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("/share.jpg"));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void textAppGetsTheCaptionWithTheLinkOfTheUpload() throws Exception {
        share("com.example.notes");
        runUploader();

        Intent sent = awaitStartedActivity();
        assertEquals("com.example.notes", sent.getComponent().getPackageName());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // Formatting the caption with an empty argument gives the text that comes before the link,
        // so the sent text must start with that, the server URL and /s/.
        String prefix = activity.getString(R.string.share_caption, "");
        assertTrue(text, text.startsWith(prefix + server.baseUrl() + "/s/"));
        // the host keeps the upload
        assertEquals(1, new File(app.getCacheDir(), "imagehost").listFiles().length);
    }

    @Test
    public void photosetBroadcastWithItsTokenReachesNoAppWithoutThePermission() throws Exception {
        final ArrayList<Intent> heard = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("to.pho.share.addphotoset"));
        share("com.example.notes");
        runUploader();

        awaitStartedActivity();
        assertEquals("to.pho.share.addphotoset", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void failedUploadShowsTheError() throws Exception {
        // With the server stopped before sharing, the upload must fail; the loop below waits up to
        // 10 s for the error dialog.
        server.stop();
        share("com.example.notes");
        runUploader();

        long end = System.currentTimeMillis() + 10000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.share_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void facebookShareWithoutSessionLogsInAndGoesOn() throws Exception {
        // the images are kept while the login and then the publish permission are asked for
        share(null);
        // Before the upload runs, the share must already have left an active session with
        // publish_actions.
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
        runUploader();

        assertEquals(activity.getString(R.string.banner_successfully_posted), awaitToast());
    }

    @Test
    public void facebookShareWithOpenSessionPostsTheAction() throws Exception {
        Session session = new Session(app);
        Session.setActiveSession(session);
        // The session is opened with publish_actions up front, so this share starts with a session
        // it can post through.
        session.open(Arrays.asList("publish_actions"));
        share(null);
        runUploader();

        assertEquals(activity.getString(R.string.banner_successfully_posted), awaitToast());
    }
}
