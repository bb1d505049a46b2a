/*
 * Robolectric tests of the cut screen on a real 3-second video made with ffmpeg. Dragging the
 * slice bar updates the time labels and bounds playback. The add button trims the slice into the
 * output folder and opens the player, or, once the source is gone, closes its dialog and shows a
 * failure toast. setUp builds the activity first, then calls its VideoView's prepared listener
 * with a MediaPlayer whose shadow reports a 3000 ms duration.
 */
package com.renvomex.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.renvomex.videocutter.Ui.CutVideoActivity;
import com.renvomex.videocutter.Ui.VideoPlayerActivity;
import com.renvomex.videocutter.Views.VideoSliceSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutVideoTest {

    File video;
    CutVideoActivity cut;
    VideoSliceSeekBar bar;

    /** Opens the cut screen on a real 3 s video, as the choose screen does, and prepares it. */
    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // Three seconds of test pattern, entered in the MediaStore with date taken 1000.
        video = Device.video(new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"), 3, 1000);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CutVideoActivity.class).putExtra("song", video.getPath());
        cut = Robolectric.buildActivity(CutVideoActivity.class, open).setup().visible().get();
        // Tells the shadow MediaPlayer that this path lasts 3000 ms, the length the bar and labels
        // then show.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // Fires the screen's own prepared listener with the prepared player, as the VideoView
        // would on a device.
        shadowOf((VideoView) cut.findViewById(R.id.videoView1)).getOnPreparedListener().onPrepared(player);
        bar = cut.findViewById(R.id.seekBar1);
    }

    private String label(int id) {
        return ((TextView) cut.findViewById(id)).getText().toString();
    }

    private void drag(float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // The DOWN at fromX picks the thumb nearer that point, the MOVE to toX moves it, and the
        // UP ends the gesture; all three share one timestamp.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    @Test
    public void sliceBarSetsTheLabelsAndPlayStopsAtTheRightBoundOrOnDone() {
        assertEquals("clip.mp4", label(R.id.textfilename));
        assertNotNull(((ImageView) cut.findViewById(R.id.ivScreen)).getDrawable());
        assertEquals("00:00", label(R.id.left_pointer));
        assertEquals("00:03", label(R.id.right_pointer));

        // The right end stands for 3000 ms, so 0.7 of the width lands near 2100 ms and the right
        // label reads 00:02.
        drag(bar.getWidth(), bar.getWidth() * 0.7f);
        assertEquals(2, bar.getSelectedThumb());
        assertEquals("00:02", label(R.id.right_pointer));
        // 0.4 of the width is near 1200 ms, shown as 00:01, and stays below the right bound.
        drag(0, bar.getWidth() * 0.4f);
        assertEquals(1, bar.getSelectedThumb());
        assertEquals("00:01", label(R.id.left_pointer));

        VideoView videoView = cut.findViewById(R.id.videoView1);
        cut.findViewById(R.id.btnPlayVideo).performClick();
        assertTrue(videoView.isPlaying());
        // The done menu item stops playback.
        shadowOf(cut).clickMenuItem(R.id.menu_videodone);
        assertFalse(videoView.isPlaying());
        cut.findViewById(R.id.btnPlayVideo).performClick();
        assertTrue(videoView.isPlaying());
        // Play starts from the slice's left bound.
        assertEquals(bar.getLeftProgress(), videoView.getCurrentPosition());
        // Seeking to the right bound and letting the looper run stops playback there.
        videoView.seekTo(bar.getRightProgress());
        Device.idle();
        assertFalse(videoView.isPlaying());

        // The up button finishes the screen.
        shadowOf(cut).clickMenuItem(android.R.id.home);
        assertTrue(cut.isFinishing());
    }

    @Test
    public void addButtonTrimsTheSliceWithFfmpegAndOpensThePlayer() throws Exception {
        // Opens the home screen with storage already allowed before trimming.
        Device.home();
        // The slice becomes 1000..3000 ms, so the output should last 2 s.
        bar.setLeftProgress(1000);

        cut.findViewById(R.id.imgbtn_add).performClick();
        String output = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtPath)).getText().toString();
        // The output path is read from the progress dialog and must be Trim_ plus digits, .mp4, in
        // the Video Cutter folder.
        assertTrue(output.matches(".*/Video Cutter/Trim_\\d+\\.mp4"));
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", output).start();
        // ffprobe prints the container duration in seconds; anything from 1.85 to 2.15 s passes.
        assertEquals(2.0, Double.parseDouble(new BufferedReader(new InputStreamReader(probe.getInputStream())).readLine()), 0.15);

        // After the looper runs, the output has gone to the media scanner and the player starts on
        // it with state 1, a full path.
        Device.idle();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output));
        Intent player = shadowOf(cut).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(output, player.getStringExtra("song"));
        assertEquals("1", player.getStringExtra("state"));

        // With the source deleted, a second trim fails: nothing starts, the dialog closes and a
        // toast reports it.
        video.delete();
        cut.findViewById(R.id.imgbtn_add).performClick();
        Device.idle();
        assertNull(shadowOf(cut).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Video cut failed !", ShadowToast.getTextOfLatestToast());
    }
}
