/*
 * Home screen that lists the device's videos whose file path contains the app's folder name, lets
 * the user open, cut, share or delete one, and sets up the storage folder and ffmpeg binary the
 * editing screens rely on. onCreate wires the ads, the floating menu and the permission request,
 * then prepares the folder and binary; each onResume asks for read access and starts a
 * VideoLoader, whose completion refills videoItems and rebinds the list. Row menus go through
 * showOptionsMenu, which stores the chosen row in shared fields that its popup listener reads
 * later. A video picked from the system chooser comes back through onActivityResult and is sent to
 * CutVideoActivity.
 */
package com.renvomex.videocutter.Ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.VideoListAdapter;
import com.PermissionListener;
import com.AdHelper;
import com.AdActivity;
import com.CursorHelper;
import com.AssetCopier;
import com.VideoItem;
import com.google.android.gms.ads.AdView;
import com.renvomex.videocutter.AddAudio.FabCreateAnimation;
import com.renvomex.videocutter.AddAudio.FabRevealBackgroundView;
import com.renvomex.videocutter.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends AdActivity implements FabRevealBackgroundView.OnStateChangeListener {

    /**
     * Request code for the system video picker; onActivityResult acts only on results carrying
     * this code.
     */
    int pickRequestCode = 12;
    ListView videoList;
    ArrayList<VideoItem> videoItems;
    /**
     * Static and replaced by a new adapter on every completed load, so it always refers to the
     * adapter bound by the latest load.
     */
    public static VideoListAdapter videoAdapter;
    /**
     * Selection saved by showOptionsMenu so the popup listener, which runs after the user taps an
     * item, knows which row it acts on; each later call overwrites them.
     */
    String selectedVideoPath ,selectedVideoUri;
    int selectedPosition;
    FabCreateAnimation fabAnimation;
    int revealRadius = 190;
    FabRevealBackgroundView fabRevealBackground ;
    /**
     * Entry 0 is both the asset name and the file name written into the app's data directory by
     * installFfmpeg.
     */
    String[] ffmpegAssetNames = { "ffmpeg" };
    int screenWidth,screenHeight;


    /**
     * The argument is not read; every call sets the fill colour, registers this activity for
     * overlay callbacks and schedules one reveal sized to the full screen.
     */
    private void startFabReveal(int n) {
        fabRevealBackground.setFillPaintColor(Color.parseColor("#D9000000"));
        fabRevealBackground.setOnStateChangeListener(this);

        int[] screenSize = new int[2];
        screenSize[0] = screenWidth;
        screenSize[1] = screenHeight;
        // start the reveal once the view is about to be drawn
        fabRevealBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the reveal starts only on the first
                // pre-draw pass; returning true lets that frame draw.
                fabRevealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                fabRevealBackground.startReveal(screenSize);
                return true;
            }
        });

    }

    String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onBackgroundTouched() {
        // A touch on the overlay only acts while it is shown: it closes the floating menu and
        // hides the overlay.
        if (fabRevealBackground.getVisibility() == View.VISIBLE) {
            fabAnimation.closeMenu();
            fabRevealBackground.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStateChanged(int n) {
    }

    private void checkStoragePermissions() {
        // Granted creates the folder and installs ffmpeg; a plain denial offers an Allow action
        // that asks again; a permanent denial offers a shortcut to this app's system settings
        // page.
        askPermissions(storagePermissions, new PermissionListener() {
            @Override
            public void onGranted() {
                createOutputFolder();
                installFfmpeg();
            }

            @Override
            public void onDenied() {

                Snackbar.make(findViewById(R.id.llMain), "Allow Permission First !", Snackbar.LENGTH_LONG)
                        .setAction("Allow", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkStoragePermissions();
                            }
                        }).show();
            }

            @Override
            public void onPermanentlyDenied() {
                Snackbar.make(findViewById(R.id.llMain), "Go to Setting Allow Permission!", Snackbar.LENGTH_LONG)
                        .setAction("Setting", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.fromParts("package", getPackageName(), null));
                                // Request code 5 is ignored by onActivityResult, which handles
                                // only pickRequestCode.
                                startActivityForResult(i,5);
                            }
                        }).show();

            }
        });
    }
    public String getPathFromUri(Uri uri)
    {
        // Resolves a content Uri to a file path by reading the DATA column of the first row;
        // returns null when the resolver gives no cursor.
        Cursor c=getContentResolver().query(uri, new String[]{ MediaStore.Images.ImageColumns.DATA }, null, null, null);
        if(c!=null)
        {
            c.moveToFirst();
            int id=c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            String path=c.getString(id);
            c.close();
            return path;
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The Up arrow shown here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getActionBarCompat().setDisplayHomeAsUpEnabled(true);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Keeps the screen on for as long as this activity's window is visible.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AdHelper.showInterstitialAd(HomeActivity.this);

        Display d = getWindowManager().getDefaultDisplay();
        screenWidth = d.getWidth();
        screenHeight = d.getHeight();
        // Reveal radius is 15% of the screen height, e.g. 1920 px tall gives 288.
        revealRadius = (int) (screenHeight * 0.15);

        videoItems = new ArrayList<>();

        videoList = (ListView) findViewById(R.id.listview);

        fabRevealBackground = (FabRevealBackgroundView) findViewById(R.id.vfabRevealBackground);
        fabAnimation = (FabCreateAnimation) findViewById(R.id.fabanim);
        fabAnimation.setMenuListener(new FabCreateAnimation.MenuListener() {


            @Override
            public boolean onMenuToggle(int n) {
                // A value of 0 shows the dimming overlay and any other value hides it; both paths
                // run startFabReveal first, and returning false is passed back to the menu view.
                if (n == 0) {
                    startFabReveal(n);
                    fabRevealBackground.setVisibility(View.VISIBLE);

                } else {
                    startFabReveal(n);
                    fabRevealBackground.setVisibility(View.GONE);

                }
                return false;
            }

            @Override
            public boolean onMenuItemClick(int n) {
                // Item 0 opens the system picker over external videos, whose result comes back in
                // onActivityResult under pickRequestCode; item 1 opens ChooseVideoActivity. The
                // menu is closed after either choice.
                if (n == 0) {

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(Intent.createChooser(intent,"Select Video"), pickRequestCode);

                } else if (n == 1) {
                    Log.e("","== index 1 is called ");

                    Intent i = new Intent(HomeActivity.this,ChooseVideoActivity.class);
                    startActivity(i);
                }
                fabAnimation.closeMenu();
                return false;
            }
        });




        // The permission request returns before the user answers, so the calls below run at once
        // whatever the outcome.
        checkStoragePermissions();



        // Running these again after a grant is harmless: the folder is made only when missing and
        // the binary is copied only when absent. Exceptions here are swallowed so onCreate always
        // completes.
        try{

            createOutputFolder();
            installFfmpeg();

        }catch (Exception e){

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so the list is reloaded each time the user comes back,
            // including after a cut or a delete.
            askPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionListener() {
                @Override
                public void onGranted() {
                    new VideoLoader().execute();
                }

                @Override
                public void onDenied() {

                    Snackbar.make(findViewById(R.id.llMain), "Allow Permission First !", Snackbar.LENGTH_LONG)
                            .setAction("Allow", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    checkStoragePermissions();
                                }
                            }).show();
                }

                @Override
                public void onPermanentlyDenied() {

                    Snackbar.make(findViewById(R.id.llMain), "Go to Setting Allow Permission!", Snackbar.LENGTH_LONG)
                            .setAction("Setting", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(i,5);
                                }
                            }).show();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Loads the matching videos off the UI thread into loadedItems. A non-cancelable progress
     * dialog stays up until onPostExecute, which runs on the UI thread, moves them into
     * videoItems and binds the adapter.
     */
    class VideoLoader extends AsyncTask<Void, Void, Boolean> {
        Cursor cursor = null;
        ProgressDialog progressDialog = null;
        ArrayList<VideoItem> loadedItems = new ArrayList<>();

        private VideoLoader() {
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(HomeActivity.this);
            progressDialog.setMessage("Loading Video...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The folder name is matched as a substring of each video's path, so any path
            // containing it is listed, not only files directly inside the output folder.
            String selectPath = getResources().getString(R.string.folder_name);
            String[] projection = {
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.Video.VideoColumns.DATE_ADDED

            };

            // Wrapping the name in % makes the LIKE pattern match it anywhere in the path; passing
            // it as a bound argument keeps the folder name out of the SQL text.
            String[] whereVal = {"%"+selectPath+"%"};
            String where = MediaStore.Video.VideoColumns.DATA + " like ?" +" ";

                    // Sorted by date taken, newest first, which fixes the order rows appear in the
                    // list.
                    cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, where,
                    whereVal, "datetaken DESC");

            if (cursor.moveToFirst()) {
                do {
                    // Builds the row's content Uri by appending its id to the external video table
                    // Uri; this string is what sharing later passes on.
                    Uri videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, CursorHelper.getIdString(cursor));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME));

                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));

                    long dur = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));


                    // Minutes are not wrapped at 60, e.g. 125000 ms gives 2 min and 125 - 120 = 5
                    // s, "02:05", while 3725000 ms gives "62:05".
                    String videoDuration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(dur),
                            TimeUnit.MILLISECONDS.toSeconds(dur) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(dur))
                    );

                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));


                    Log.e("", "===>>>video path" + path);

                    File f = new File(path);
                    // Rows whose file is no longer on disk are skipped, so stale media index
                    // entries never reach the list.
                    if(f.exists()){

                        // Size is shown in decimal units via formatFileSize with si set to true.
                        loadedItems.add(new VideoItem(title,videoUri.toString(),path,videoDuration,formatFileSize(size, true),null));
                    }

                } while (cursor.moveToNext());
            }

            return true;
        }

        protected void onVideosLoaded(Boolean result) {
            // The dialog is dismissed only if it was created and is still showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The list is refilled here on the UI thread, so the bound adapter never sees it change
            // from the loader's thread, and a second loader replaces the first one's rows.
            videoItems.clear();
            videoItems.addAll(loadedItems);
            videoAdapter = new VideoListAdapter(HomeActivity.this, videoItems);
            videoList.setAdapter(videoAdapter);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            onVideosLoaded(result);
        }
    }

    /**
     * Picks the largest unit not above the value by taking exp as the whole part of log base unit
     * of bytes, e.g. 1500 with si gives exp 1, prefix "k" and "1.5 kB"; 2048 without si gives "2.0
     * KiB"; values below the unit, including negatives, come back as plain bytes such as "999 B".
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // exp is at least 1 here, since bytes is at least unit, and at most 6 for any long, so the
        // index always lands in the six prefix letters; binary units get an "i" appended.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public void showOptionsMenu(View view, String videoUri, String videoPath, int position) {
        try {
            this.selectedVideoUri = videoUri;
            this.selectedVideoPath = videoPath;
            this.selectedPosition = position;
            // ListView keeps children only for visible rows, so the adapter position is shifted by
            // the first visible position, e.g. row 12 with row 10 at the top is child 2. If the
            // row is off screen the lookup fails inside the try and no menu appears.
            ImageButton imgBtnOption = (ImageButton) videoList.getChildAt(position - videoList.getFirstVisiblePosition()).findViewById(R.id.imgbtn_options);
            PopupMenu popup = new PopupMenu(HomeActivity.this, imgBtnOption);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_moreplay, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        // Edit and play pass the file path under the key "song"; play also sends
                        // state "1", whereas openPlayer sends "0".
                        case R.id.menu_edit:
                            Log.e("", " == edit ==" + selectedVideoPath);
                            Intent i = new Intent(HomeActivity.this, CutVideoActivity.class);
                            Bundle extra = new Bundle();
                            extra.putString("song", selectedVideoPath);
                            i.putExtras(extra);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            break;
                        case R.id.menu_play:
                            Intent open_play = new Intent(HomeActivity.this, VideoPlayerActivity.class);
                            open_play.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            open_play.putExtra("song", selectedVideoPath);
                            open_play.putExtra("state", "1");
                            open_play.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(open_play);
                            break;


                        case R.id.menu_share:

                            Log.e("", " == share ==" + selectedVideoUri);
                            try {

                                // Shares the stored content Uri string rather than the file path;
                                // any failure is swallowed and nothing is shown.
                                shareVideo(Uri.parse(selectedVideoUri));
                            } catch (Exception e) {
                            }
                            break;
                        case R.id.menu_delete:
                            // Deletion goes through the adapter's static method with the path and
                            // list position saved by showOptionsMenu.
                            VideoListAdapter.deleteVideo(selectedVideoPath, selectedPosition);
                            break;
                    }
                    return true;
                }

            });
            popup.show();
        } catch (Exception e) {


        }
    }

    public void shareVideo(Uri videoURI){
        try {
            // Sends the Uri as a stream extra with a generic video MIME type and lets the user
            // choose the target app through a chooser.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
            startActivity(Intent.createChooser(shareIntent, "Share File"));
        } catch (Exception e) {

        }
    }

    /**
     * position indexes videoItems directly, so it must be a position in the current list; the
     * value put under "song" is the item's title.
     */
    public void openPlayer(int position) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        Bundle ex_bundle = new Bundle();
        ex_bundle.putString("song",
                videoItems.get(position).getTitle());
        ex_bundle.putString("state", "0");
        intent.putExtras(ex_bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void installFfmpeg() {

        // The binary lives in the app's private data directory and is copied from assets only when
        // it is not already there, so the copy happens once per install.
        if (!new File("/data/data/" + this.getPackageName() + "/" + "ffmpeg").exists()) {
            Log.e("in ifalready lb", "");
            try {
                AssetCopier assetCopier = new AssetCopier(
                        this.getAssets().open(ffmpegAssetNames[0]),
                        "/data/data/" + this.getPackageName() + "/" + ffmpegAssetNames[0]);
                assetCopier.copy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // chmod runs every time, even when no copy was made, so the file is left executable;
            // waitFor blocks this thread until chmod exits and the process is then released.
            ProcessBuilder mBuilder = new ProcessBuilder("/system/bin/chmod", "755", "/data/data/" + this.getPackageName() + "/" + "ffmpeg");
            Process mProcess = mBuilder.start();
            try {
                mProcess.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mProcess.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void createOutputFolder() {
        // Builds the folder at the external storage root from the same folder_name resource the
        // loader filters on, so videos saved there show up in the list.
        String rootFolderPath = Environment.getExternalStorageDirectory() + "/"
                + this.getResources().getString(R.string.folder_name);
        File folder = new File(rootFolderPath);
        if (!folder.exists()) {
            // mkdirs also creates any missing parent directories; its result is not checked.
            folder.mkdirs();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result from the video picker is handled; a cancelled pick or a path
        // lookup that returns null opens nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == pickRequestCode) {

                Uri pickedVideoUri = data.getData();
                String pickedVideoPath= getPathFromUri(pickedVideoUri);
                if(pickedVideoPath != null){

                    Log.e("","Selected Image Path"+ pickedVideoPath);
                    Intent i = new Intent(HomeActivity.this,CutVideoActivity.class);
                    Bundle extra = new Bundle();
                    // The picked file's path is passed to the cutting screen under the same "song"
                    // key that the row's edit action uses.
                    extra.putString("song", pickedVideoPath);
                    i.putExtras(extra);
                    startActivity(i);
                }
            }

        }

    }
}
