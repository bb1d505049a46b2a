package com.renvomex.videocutter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.FfmpegRunner;
import com.renvomex.videocutter.Ui.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import device.MediaStoreProvider;

/** The device around the app in tests: its MediaStore, its videos and the user's permission answers. */
public final class Device {

    /** Registers the MediaStore stand-in and runs AsyncTasks as they are executed. */
    public static void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Tests that need loads held back set another executor after this.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Makes a real video with ffmpeg and enters it into the MediaStore, as the media scanner would. */
    public static File video(File file, int seconds, long dateTaken) {
        // Made first, since ffmpeg does not create missing directories.
        file.getParentFile().mkdirs();
        // -y overwrites a clip left by an earlier run. testsrc generates the frames, so no input
        // file is needed. yuv420p keeps the clip decodable by common players.
        FfmpegRunner.runCommand(new String[]{"ffmpeg", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=160x120:rate=10", "-pix_fmt", "yuv420p", file.getPath()});
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        row.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Video.Media.SIZE, file.length());
        row.put(MediaStore.Video.Media.DURATION, seconds * 1000L);
        // DATE_ADDED is in seconds and DATE_TAKEN in ms. Example: 1000 gives 1 and 1000.
        row.put(MediaStore.Video.Media.DATE_ADDED, dateTaken / 1000);
        row.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** Opens the home screen with storage already allowed, as on every start after the first. */
    public static HomeActivity home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** The user answers the permission dialog that the activity's last request opened. */
    public static void answerPermissions(Activity activity, boolean allow) {
        // Only the latest request is answered. An older one stays unanswered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting in the package manager as well keeps later checkSelfPermission calls in line
        // with the answer.
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Every permission of the request gets the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Delivered the way the platform returns a permission dialog's result, so
        // onRequestPermissionsResult runs with this request code.
        shadowOf(activity).internalCallDispatchActivityResult(
                "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
        idle();
    }

    /** The TextView on screen, in any window, that shows text. */
    public static TextView text(String text) {
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(WindowManager.class))).getViews()) {
            TextView found = find(root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap on the text: on its row when it stands in a list, else on the text itself. */
    public static void click(String text) {
        View view = text(text);
        // Climbs to the list row: the child of the AdapterView, or the top view when there is
        // none.
        while (view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            text(text).performClick();
        }
        idle();
    }

    private static TextView find(View view, String text) {
        // Only a shown view counts, so text in hidden views is skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        // Posts due within the next 2 s run too, not just those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
