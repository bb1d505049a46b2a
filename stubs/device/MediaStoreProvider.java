// Stand-in for the device's MediaStore (authority "media"): one SQLite table of videos that
// answers queries with their projection, selection, arguments and sort order. Rows are entered
// with insert, as the device's media scanner would.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.FfmpegRunner;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, title TEXT, _size INTEGER, duration INTEGER,"
                + " date_added INTEGER, datetaken INTEGER, album TEXT, mime_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // .../media/<id> asks for that row alone
        String id = uri.getLastPathSegment();
        if (TextUtils.isDigitsOnly(id)) {
            selection = "_id = ?";
            selectionArgs = new String[]{id};
        }
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** A video's thumbnail: its first frame, which Debian's ffmpeg takes out as a PNG. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts, CancellationSignal signal)
            throws FileNotFoundException {
        String video;
        try (Cursor row = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!row.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            video = row.getString(0);
        }
        File thumbnail = new File(getContext().getCacheDir(), "thumbnail" + uri.getLastPathSegment() + ".png");
        FfmpegRunner.runCommand(new String[]{"ffmpeg", "-y", "-i", video, "-frames:v", "1", thumbnail.getPath()});
        return new AssetFileDescriptor(ParcelFileDescriptor.open(thumbnail, ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("video", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Ignores the uri, so an item uri with no selection empties the table, unlike MediaStore.
        return db.delete("video", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("video", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Fixed here. MediaStore gives each item its own type.
        return "video/mp4";
    }
}
