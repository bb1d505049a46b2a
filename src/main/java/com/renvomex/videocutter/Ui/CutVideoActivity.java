/*
 * Lets the user mark a start and end on a slice seek bar, preview that range in a VideoView, and
 * write the range to a new MP4 by running ffmpeg. findViews must run before setupListeners, since
 * the listeners read those views. Static view fields and the static PlaybackProgressHandler share
 * the preview state. trimParams carries the source path and the chosen bounds from the seek bar to
 * TrimVideoTask. After a successful trim, a delayed task opens VideoPlayerActivity on the new
 * file.
 */
package com.renvomex.videocutter.Ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.AdActivity;
import com.AdHelper;
import com.google.android.gms.ads.AdRequest;
import com.FfmpegRunner;
import com.ProgressTracker;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.renvomex.videocutter.R;
import com.renvomex.videocutter.Views.VideoSliceSeekBar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class CutVideoActivity extends AdActivity {

    /**
     * Static so the static PlaybackProgressHandler can reach it; it points at the view of the most
     * recently created instance.
     */
    static VideoView videoView;
    static MediaPlayer mediaPlayer;
    TextView fileNameText;
    ImageButton addButton;
    static VideoSliceSeekBar sliceSeekBar;
    static View playButton;
    /**
     * Mirrors the play button icon. Reset in onCreate, onResume, on completion, and when the
     * handler stops at the right bound.
     */
    static Boolean isPlaying = false;
    ImageView screenImage;
    String outputPath;
    Context context;
    private AdView adView2;
    private Dialog progressDialog;

    Handler handler = new Handler();
    /**
     * Runs one second after a successful trim. It closes the trim dialog and opens the player with
     * the output path under "song" and "state" set to "1".
     */
    Runnable returnToPlayerTask = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            handler.removeCallbacks(returnToPlayerTask);
            Intent i = new Intent(CutVideoActivity.this, VideoPlayerActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("song", outputPath);
            i.putExtra("state", "1");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    };
    /**
     * Label holds the source path, position the left bound in ms, and total the right bound in ms.
     * It is swapped for the retained instance after a configuration change.
     */
    private ProgressTracker trimParams = new ProgressTracker();
    private TextView leftPointer;
    private TextView rightPointer;
    private Menu menu;
    static LinearLayout addButtonLayout;
    /**
     * One handler shared by all instances, driving the preview's position polling.
     */
    private static CutVideoActivity.PlaybackProgressHandler playbackHandler =
            new CutVideoActivity.PlaybackProgressHandler();


    @SuppressLint("NewApi")
    public static String formatTime(long millis, boolean notif) {

        // Example: 65,000 ms gives "01:05". The second argument does not change the output.
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));


    }

    private void findViews() {

        leftPointer = (TextView) findViewById(R.id.left_pointer);
        rightPointer = (TextView) findViewById(R.id.right_pointer);
        sliceSeekBar = (VideoSliceSeekBar) findViewById(R.id.seekBar1);
        videoView = (VideoView) findViewById(R.id.videoView1);
        screenImage = (ImageView) findViewById(R.id.ivScreen);

        playButton = findViewById(R.id.btnPlayVideo);
    }

    /**
     * Called from both onCreate and onResume, so the video path is set again and all listeners are
     * re-attached each time the screen resumes.
     */
    private void setupListeners() {

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                screenImage.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ic_play);
                isPlaying = false;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The slice listener is attached only once the player is prepared and its duration
                // is known.
                sliceSeekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SliceChangeListener() {
                    @Override
                    public void onSliceChanged(int leftMillis, int rightMillis) {

                        // While thumb 1 is being dragged, the preview jumps to the left bound so
                        // the frame shows the chosen start.
                        if (sliceSeekBar.getSelectedThumb() == 1) {
                            videoView.seekTo(sliceSeekBar.getLeftProgress());
                        }

                        leftPointer.setText(formatTime(leftMillis, true));
                        rightPointer.setText(formatTime(rightMillis, true));
                        // These bounds are what trimVideo later turns into the ffmpeg start and
                        // duration.
                        trimParams.setPosition(leftMillis);
                        trimParams.setTotal(rightMillis);

                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.start();

                        }
                    }
                });

                // The range covers the whole clip at first, and a min diff of 0 lets both bounds
                // meet.
                sliceSeekBar.setMaxValue(mp.getDuration());
                sliceSeekBar.setLeftProgress(0);
                sliceSeekBar.setRightProgress(mp.getDuration());
                sliceSeekBar.setProgressMinDiff(0);
            }
        });

        videoView.setVideoPath(trimParams.getLabel());
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
                // Only the icon and flag are flipped here; togglePlayback decides from
                // videoView.isPlaying() whether to actually pause or start.
                if (isPlaying) {
                    screenImage.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.ic_play);
                    isPlaying = false;
                } else {
                    screenImage.setVisibility(View.GONE);
                    playButton.setBackgroundResource(R.drawable.ic_pause);
                    isPlaying = true;
                }
                togglePlayback();

            }
        });

        // This replaces the completion listener set above, so on completion only the icon and the
        // flag change.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setBackgroundResource(R.drawable.ic_play);
                isPlaying = false;
            }
        });
    }

    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            // The slice is blocked while paused; the polling handler unblocks it when playback
            // reaches the right bound or stops.
            sliceSeekBar.setSliceBlocked(true);
            sliceSeekBar.updateSlices();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } else {
            // Playback always restarts from the left bound, not from where it paused, and polling
            // begins right away.
            videoView.seekTo(sliceSeekBar.getLeftProgress());
            videoView.start();
            sliceSeekBar.setCurrentPosition(sliceSeekBar.getLeftProgress());
            playbackHandler.requestUpdate();
        }

    }

    public void loadDialogAd(Dialog dialog) {
        NativeExpressAdView adView = (NativeExpressAdView) dialog.findViewById(R.id.adViewNative);
        // When there is no network the native ad is hidden instead of requested.
        if (AdHelper.isNetworkAvailable(this)) {
            adView.setVisibility(View.VISIBLE);
            AdRequest ad2 = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_ID").build();
            adView.loadAd(ad2);
        } else adView.setVisibility(View.GONE);

    }


    public void loadThumbnail(Context context, String path) {

        final String[] columns = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.ALBUM};

        // Matches rows whose path contains the given path, highest id first, and uses only the
        // first match.
        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns,
                "_data  like ?",
                new String[]{"%" + path + "%"},
                " _id DESC"
        );

        // With no match the preview image keeps its layout default.
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media._ID));


            Bitmap bmp = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), id,
                    MediaStore.Video.Thumbnails.MINI_KIND, null);
            screenImage.setImageBitmap(bmp);


        }
    }

    public void loadBannerAd() {
        adView2 = (AdView) findViewById(R.id.adView);
        if (AdHelper.isNetworkAvailable(this)) {
            adView2.setVisibility(View.VISIBLE);
            AdRequest ad = new AdRequest.Builder().build();
            adView2.loadAd(ad);
        } else adView2.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        finish();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videocut);
        getActionBarCompat().setDisplayHomeAsUpEnabled(true);
        loadBannerAd();
        isPlaying = false;
        context = this;
        addButtonLayout = (LinearLayout) findViewById(R.id.lnr_imgbtnadd);
        addButton = (ImageButton) findViewById(R.id.imgbtn_add);
        fileNameText = (TextView) findViewById(R.id.textfilename);
        findViews();

        // After a configuration change the previous tracker, with its path and bounds, is reused.
        // In that branch the file name text is not set.
        Object data = getLastNonConfigurationInstance();
        if (data != null) {
            trimParams = (ProgressTracker) data;

        } else {
            Bundle extras = getIntent().getExtras();
            trimParams.setLabel(extras.getString("song"));
            String videoPath = extras.getString("song");
            // The shown name is the last path segment, e.g. "/sdcard/DCIM/clip.mp4" gives
            // "clip.mp4".
            String parts[] = videoPath.split("/");
            String fileName = parts[parts.length - 1];
            fileNameText.setText(fileName);
        }

        setupListeners();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview is paused before trimming starts.
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }
                new TrimVideoTask().execute();
            }
        });
        try {
            // Any failure looking up the thumbnail is ignored, so the screen still opens.
            loadThumbnail(getApplicationContext(), trimParams.getLabel());
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    Log.e("", "back  button working...");
                }

                finish();

                break;

            // The done item only pauses playback. onResume hides this item.
            case R.id.menu_videodone:

                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception in these steps is swallowed, and the steps after the failing one are
        // skipped for that resume.
        try {
            setupListeners();
            playButton.setBackgroundResource(R.drawable.ic_play);
            isPlaying = false;
            menu.findItem(R.id.menu_videodone).setVisible(false);
            addButtonLayout.setVisibility(View.VISIBLE);

        } catch (Exception e) {
        }
    }

    // Polls the video position every 50 ms while playing and stops at the right slice bound.
    static class PlaybackProgressHandler extends Handler {

        /**
         * Keeps at most one message 0 pending at a time. updateTask, posted with a delay, goes
         * back through requestUpdate.
         */
        private boolean queued = false;
        private Runnable updateTask = new Runnable() {

            @Override
            public void run() {
                requestUpdate();
            }
        };

        private PlaybackProgressHandler() {
        }

        private void requestUpdate() {
            if (!queued) {
                queued = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared before the work so the next requestUpdate can queue again.
            queued = false;

            sliceSeekBar.setCurrentPosition(videoView.getCurrentPosition());
            // Example with a right bound of 10,000: a position of 9,980 schedules another poll
            // after 50 ms, while 10,010 pauses the video and resets the button.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < sliceSeekBar.getRightProgress()) {

                postDelayed(updateTask, 50);
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.ic_play);
                    isPlaying = false;
                }
                // Runs whether playback hit the bound or was already paused, so the slice is
                // unblocked either way.
                sliceSeekBar.setSliceBlocked(false);
                sliceSeekBar.updateSlices();
            }
        }
    }

    class TrimVideoTask extends AsyncTask<Void, Void, Boolean> {

        ProgressWheel progressWheel;
        TextView pathText;

        @Override
        protected void onPreExecute() {
            // A full-screen, non-cancellable dialog shows the output path and a native ad while
            // ffmpeg runs.
            progressDialog = new Dialog(CutVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            progressDialog.setCancelable(false);

            progressDialog.setContentView(R.layout.mydialog2);
            progressWheel = (ProgressWheel) progressDialog.findViewById(R.id.progress_wheel);
            pathText = (TextView) progressDialog.findViewById(R.id.txtPath);

            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            progressDialog.show();
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile()
                    + "/" + getResources().getString(R.string.folder_name);

            File storeDir = new File(outputPath);
            if (!storeDir.exists())
                storeDir.mkdirs();

            // The millisecond timestamp gives each run a new file name in the app's folder, which
            // is created first if missing.
            outputPath = storeDir.getAbsolutePath() + "/Trim_" + System.currentTimeMillis() + ".mp4";
            pathText.setText(outputPath);

            loadDialogAd(progressDialog);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return trimVideo();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onTrimFinished(result);
        }

        protected Boolean trimVideo(Void... arg0) {
            // Start Time
            int start = trimParams.getPosition() / 1000;

            // Duration
            int totalTime = trimParams.getRemaining() / 1000;

            // The source path comes from the label set in onCreate or restored with the tracker.
            String videopath = trimParams.getLabel();

            // Runs the ffmpeg binary in the app's data directory; -y overwrites and -ss before -i
            // seeks the input. The result is true only when ffmpeg ran and exited with 0.
            return FfmpegRunner.runCommand(new String[]{
                    "/data/data/" + getPackageName() + "/ffmpeg", "-y", "-ss", start + "", "-t", totalTime + "", "-i", videopath, "-async", "1", "-strict", "-2", "-preset", "ultrafast", outputPath});
        }

        protected void onTrimFinished(Boolean result) {
            // On failure the dialog closes at once and a toast is shown; no player is opened.
            if (!result) {
                progressDialog.dismiss();
                Toast.makeText(context, "Video cut failed !", Toast.LENGTH_LONG).show();
                return;
            }

            // On success the dialog stays open until returnToPlayerTask runs and dismisses it.
            handler.postDelayed(returnToPlayerTask, 1000);


            // Asks the media scanner to index the new file so it appears in media store queries.
            MediaScannerConnection.scanFile(context, new String[]{outputPath},
                    new String[]{"mp4"},
                    null);
        }

    }


}
