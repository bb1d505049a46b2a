/*
 * Robolectric tests of the home screen's floating action button menu. The fab toggles a two-item
 * menu and a reveal overlay, and a tap on the overlay closes both. The first item picks a video
 * from the gallery and opens the cut screen on its file path; the second opens a list of videos to
 * choose from, newest first. setUp registers the MediaStore provider and opens home with storage
 * granted, so every test starts from a running home screen.
 */
package com.renvomex.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.videocutter.AddAudio.FabCreateAnimation;
import com.renvomex.videocutter.Ui.ChooseVideoActivity;
import com.renvomex.videocutter.Ui.CutVideoActivity;
import com.renvomex.videocutter.Ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FabMenuTest {

    HomeActivity home;

    @Before
    public void setUp() {
        Device.setUp();
        home = Device.home();
    }

    private ViewGroup openMenu() {
        home.findViewById(R.id.fab).performClick();
        Device.idle();
        // The items are added to this layout while the menu is open, and closing empties it.
        return home.findViewById(R.id.menu_items_layout);
    }

    @Test
    public void fabOpensTheMenuAndOverlayAndTheOverlayClosesBoth() {
        View overlay = home.findViewById(R.id.vfabRevealBackground);
        // Two rounds check that the menu opens again after it has been closed.
        for (int round = 0; round < 2; round++) {
            ViewGroup items = openMenu();
            assertEquals(2, items.getChildCount());
            assertEquals("Select from Gallery ", ((TextView) items.getChildAt(0).findViewById(R.id.fbmenutitle)).getText());
            assertEquals("Select Video ", ((TextView) items.getChildAt(1).findViewById(R.id.fbmenutitle)).getText());
            assertEquals(View.VISIBLE, overlay.getVisibility());
            assertTrue(home.findViewById(R.id.fab).isSelected());

            long now = SystemClock.uptimeMillis();
            // A single DOWN on the overlay closes the menu.
            overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            Device.idle();
            assertEquals(0, items.getChildCount());
            assertEquals(View.GONE, overlay.getVisibility());
            assertFalse(home.findViewById(R.id.fab).isSelected());
        }

        // Built in code from a context alone, the menu still fills its two items on toggle; the
        // listener returns false from both callbacks.
        FabCreateAnimation inCode = new FabCreateAnimation(home);
        inCode.setMenuListener(new FabCreateAnimation.MenuListener() {
            public boolean onMenuToggle(int n) { return false; }
            public boolean onMenuItemClick(int n) { return false; }
        });
        inCode.toggle();
        assertEquals(2, ((ViewGroup) inCode.findViewById(R.id.menu_items_layout)).getChildCount());
    }

    @Test
    public void galleryPickOpensTheCutScreenOnThePickedPath() {
        // The only video inserted, so the uri built with id 1 below refers to it.
        File video = Device.video(new File(Environment.getExternalStorageDirectory(), "Movies/pick.mp4"), 1, 1000);
        openMenu().getChildAt(0).findViewById(R.id.flfabcard).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        // The started intent wraps the pick intent in EXTRA_INTENT, as a chooser does.
        Intent inner = pick.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, inner.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inner.getData());

        // A cancelled pick starts nothing.
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        Uri picked = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1");
        // The result carries a content uri, and the screen resolves it to the file path it passes
        // as song.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent cut = shadowOf(home).getNextStartedActivity();
        assertEquals(CutVideoActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(video.getPath(), cut.getStringExtra("song"));
    }

    @Test
    public void chooseScreenListsVideosNewestFirstAndOpensTheCutScreen() {
        File root = Environment.getExternalStorageDirectory();
        File old = Device.video(new File(root, "Movies/old.mp4"), 1, 1000);
        // Dated newest but stored in the Add Audio To Video folder, which the choose list leaves
        // out, so only two rows appear.
        Device.video(new File(root, "Add Audio To Video/mixed.mp4"), 1, 3000);
        // Dated 2000, newer than old.mp4, so it lists first once mixed.mp4 is excluded.
        File recent = Device.video(new File(root, "DCIM/recent.mp4"), 2, 2000);
        openMenu().getChildAt(1).findViewById(R.id.flfabcard).performClick();
        Intent choose = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseVideoActivity.class.getName(), choose.getComponent().getClassName());

        ChooseVideoActivity screen = Robolectric.buildActivity(ChooseVideoActivity.class, choose).setup().get();
        Device.idle();
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(2, list.getCount());
        View first = list.getChildAt(0);
        assertEquals("recent.mp4", ((TextView) first.findViewById(R.id.txtTitle)).getText());
        assertEquals("00:02", ((TextView) first.findViewById(R.id.txtDuration)).getText());
        // Size reads in decimal kilobytes with one decimal place, e.g. 12345 bytes shows 12.3 kB.
        assertEquals(String.format("%.1f kB", recent.length() / 1000.0), ((TextView) first.findViewById(R.id.txtSize)).getText());
        // The choose list hides the options button.
        assertEquals(View.GONE, first.findViewById(R.id.imgbtn_options).getVisibility());

        // The second row, old.mp4, opens the cut screen on its path.
        list.getChildAt(1).performClick();
        Intent cut = shadowOf(screen).getNextStartedActivity();
        assertEquals(CutVideoActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(old.getPath(), cut.getStringExtra("song"));
    }
}
