/*
 * Resolves the launcher activity from the package manager's launch intent, drives it through
 * create, a storage-permission answer, start, resume and visible, and checks the home screen
 * against a device holding one video. Device.setUp must come first, since the video is written
 * into the storage it prepares.
 */
package com.renvomex.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher would, with the user allowing storage, and writes a picture of
 * its window to target/home.png. The README's start command runs this.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensHomeWithListFabAndActionBar() throws Exception {
        Device.setUp();
        // This one file is what the home list is expected to show as its single row.
        Device.video(new File(Environment.getExternalStorageDirectory(), "Video Cutter/Trim_1.mp4"), 2, 1000);
        // Taking the class from the launch intent means the test follows whichever activity the
        // manifest marks as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).create();
        // The answer is given after create, once the activity instance exists, and before start
        // and resume run.
        Device.answerPermissions(controller.get(), true);
        Activity home = controller.start().resume().visible().get();
        Device.idle();

        ListView list = home.findViewById(R.id.listview);
        // One row, matching the single video written above.
        assertEquals(1, list.getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fab).getVisibility());
        assertTrue(((AppCompatActivity) home).getSupportActionBar().isShowing());

        View window = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which is known only after visible() has
        // attached and laid out the window.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and FileOutputStream throws
        // FileNotFoundException if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
