/*
 * Robolectric tests of the home screen: the storage permission flow with its folder and ffmpeg
 * setup, the denial dialogs, the list of output videos, each row's actions, and how the player
 * resolves its song extra. The output folder is Video Cutter under external storage; the tests
 * make real videos with Device.video and drive permission answers and dialog taps through Device.
 */
package com.renvomex.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.videocutter.Ui.CutVideoActivity;
import com.renvomex.videocutter.Ui.HomeActivity;
import com.renvomex.videocutter.Ui.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    File folder;

    @Before
    public void setUp() {
        Device.setUp();
        folder = new File(Environment.getExternalStorageDirectory(), "Video Cutter");
    }

    @Test
    public void allowingStorageMakesTheFolderAndInstallsFfmpeg() throws Exception {
        // The app's private files path; deleting it first means the assertions below only pass if
        // this test installs it.
        File ffmpeg = new File("/data/data/com.renvomex.videocutter/ffmpeg");
        ffmpeg.delete();
        // Only created, not started, and the permission request it made is the one answered next.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        Device.answerPermissions(controller.get(), true);

        assertTrue(folder.isDirectory());
        // The installed file has mode 755 and its content contains exec ffmpeg.
        assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(ffmpeg.toPath())));
        assertTrue(new String(Files.readAllBytes(ffmpeg.toPath())).contains("exec ffmpeg"));
    }

    @Test
    public void denialOffersToAskAgainAndPermanentDenialOffersSettings() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        HomeActivity home = controller.get();
        // With the rationale flag set, a denial counts as ordinary, not permanent.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // Denied once while only created and again once started, resumed and visible; the Allow
        // Permission First dialog is then expected on screen.
        Device.answerPermissions(home, false);
        controller.start().resume().visible();
        Device.answerPermissions(home, false);
        assertTrue(Device.text("Allow Permission First !").isShown());
        // Allow asks again for both storage permissions, read first.
        Device.click("Allow");
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));

        // Without the rationale flag a denial is permanent, so the dialog offers Setting instead.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_EXTERNAL_STORAGE, false);
        Device.answerPermissions(home, false);
        Device.click("Setting");
        // Setting opens this app's details page in system settings, for a result.
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.renvomex.videocutter"), settings.getData());
    }

    @Test
    public void listShowsTheFolderVideosThatExistOnce() {
        File own = Device.video(new File(folder, "own.mp4"), 2, 1000);
        // Entered in the MediaStore but deleted from disk, so the list must skip it.
        Device.video(new File(folder, "gone.mp4"), 1, 2000).delete();
        // Outside the output folder, so it is not listed.
        Device.video(new File(Environment.getExternalStorageDirectory(), "Movies/other.mp4"), 1, 3000);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = controller.setup().get();
        Device.idle();
        List<Runnable> loaders = new ArrayList<>();
        // From here the loading tasks are queued, not run, so two pause and resume cycles queue
        // two loads before either runs; the list must still hold own.mp4 just once.
        ShadowPausedAsyncTask.overrideExecutor(loaders::add);
        controller.pause().resume().pause().resume();
        loaders.forEach(Runnable::run);
        Device.idle();

        ListView list = home.findViewById(R.id.listview);
        assertEquals(1, list.getCount());
        assertEquals("own.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText());
        assertEquals("00:02", ((TextView) list.getChildAt(0).findViewById(R.id.txtDuration)).getText());
        assertEquals(String.format("%.1f kB", own.length() / 1000.0),
                ((TextView) list.getChildAt(0).findViewById(R.id.txtSize)).getText());
    }

    @Test
    public void rowPlaysAndItsOptionsEditPlayShareAndDelete() {
        File video = Device.video(new File(folder, "clip.mp4"), 1, 1000);
        HomeActivity home = Device.home();
        ListView list = home.findViewById(R.id.listview);

        // A row tap plays by file name with state 0, which the player joins to the output folder.
        list.getChildAt(0).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("clip.mp4", play.getStringExtra("song"));
        assertEquals("0", play.getStringExtra("state"));

        // Edit and Play from the options menu both pass the full path, with Edit opening the cut
        // screen; the menu is reopened for each item.
        String[] expected = {CutVideoActivity.class.getName(), VideoPlayerActivity.class.getName()};
        String[] items = {"Edit", "Play"};
        for (int i = 0; i < items.length; i++) {
            list.getChildAt(0).findViewById(R.id.imgbtn_options).performClick();
            Device.idle();
            Device.click(items[i]);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(expected[i], next.getComponent().getClassName());
            assertEquals(video.getPath(), next.getStringExtra("song"));
        }

        list.getChildAt(0).findViewById(R.id.imgbtn_options).performClick();
        Device.idle();
        Device.click("Share");
        // Share starts a chooser whose inner intent streams the video's MediaStore uri with id 1,
        // not a file uri.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        list.getChildAt(0).findViewById(R.id.imgbtn_options).performClick();
        Device.idle();
        // Delete removes the file from disk and the row from the list.
        Device.click("Delete");
        assertFalse(video.exists());
        assertEquals(0, list.getCount());
    }

    @Test
    public void playerPlaysAnOutputFileByNameOrAPath() {
        // State 0 joins the name to the output folder; state 1 uses the path as given.
        String[][] cases = {{"0", "a.mp4", new File(folder, "a.mp4").getPath()}, {"1", "/movies/b.mp4", "/movies/b.mp4"}};
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                    .putExtra("state", c[0]).putExtra("song", c[1]);
            VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
            assertEquals(c[2], shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView)).getVideoPath());
        }
    }
}
