/*
 * Lists the device's videos and opens the cutting screen for the one picked. onCreate starts
 * VideoLoadTask, which shows a modal progress dialog and queries the media store on a background
 * thread. The task builds one VideoItem per row with a formatted duration and size. On the UI
 * thread it dismisses the dialog and hands the filled list to a VideoListAdapter. openCutter
 * passes the chosen path to CutVideoActivity under the "song" extra.
 */
package com.renvomex.videocutter.Ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ListView;

import com.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.CursorHelper;
import com.VideoItem;
import com.VideoListAdapter;
import com.google.android.gms.ads.AdView;
import com.renvomex.videocutter.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ChooseVideoActivity extends AdActivity {


    /**
     * Filled only by VideoLoadTask in the background, then read by the adapter and by openCutter;
     * index positions match the list rows.
     */
    ArrayList<VideoItem> videos;
    ListView listView;

    // Human-readable size; SI uses powers of 1000, otherwise powers of 1024 with "i" prefixes.
    public static String formatFileSize(long size, boolean SI) {
        int unit = SI ? 1000 : 1024;
        if (size < unit) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = (SI ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (SI ? "" : "i");
        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    /**
     * CutVideoActivity reads the file path from the "song" key in its onCreate, so the key must
     * match on both sides.
     */
    public void openCutter(int index) {
        Log.e("", "==video path " + videos.get(index).path);
        Intent i = new Intent(this, CutVideoActivity.class);
        Bundle extras = new Bundle();
        extras.putString("song", videos.get(index).path);
        i.putExtras(extras);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseselect);
        getActionBarCompat().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listview);
        videos = new ArrayList<VideoItem>();
        new VideoLoadTask().execute();

    }

    @Override
    public void onResume() {

        // A new banner request is made on every resume, not only on first creation.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        super.onResume();
    }


    /**
     * onPreExecute and showVideos run on the UI thread; queryVideos runs in the background. The
     * dialog cannot be cancelled, so the list can't be used before loading ends.
     */
    class VideoLoadTask extends AsyncTask<Void, Void, Boolean> {

        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ChooseVideoActivity.this);
            progressDialog.setMessage("Loading Video...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected Boolean doInBackground(Void... params) {
            queryVideos();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showVideos(result);
        }

        @SuppressLint("NewApi")
        protected Boolean queryVideos(Void... arg0) {

            final String[] columns = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATE_ADDED};

            // Rows whose file path contains "Add Audio To Video" are skipped, and the rest are
            // ordered newest-taken first.
            cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    columns,
                    "_data not like ? ",
                    new String[]{"%" + "Add Audio To Video" + "%"},
                    MediaStore.Video.Media.DATE_TAKEN + " DESC"
            );

            // An empty result leaves the list empty, and the adapter is still set.
            if (cursor.moveToFirst()) {

                do {

                    Uri videoUri = Uri.withAppendedPath(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            CursorHelper.getIdString(cursor));

                    String name = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));

                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

                    long duration = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                    // Minutes are not wrapped into hours: 125,000 ms gives "02:05", and 3,700,000
                    // ms gives "61:40".
                    String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));

                    String size = formatFileSize(cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)), true);

                    // The content URI is built from the row id, and the file path is stored
                    // separately. openCutter uses the path.
                    videos.add(new VideoItem(name, videoUri.toString(), path,
                            time, size, null));


                } while (cursor.moveToNext());
            }

            return true;
        }

        /**
         * The result flag is ignored. The adapter is set whatever the query returned.
         */
        protected void showVideos(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            listView.setAdapter(new VideoListAdapter(ChooseVideoActivity.this, videos));
        }
    }


}
