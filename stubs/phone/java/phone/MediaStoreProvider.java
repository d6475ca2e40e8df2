// Stands in for Android's media store (MediaProvider, authority "media"): the audio table of each
// volume ("external", "internal"), its albums and artists, and playlists with their members.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * content://media/VOLUME/audio/{media[/ID], albums, artists, playlists[/ID[/members]]} backed by one
 * SQLite database per volume. Selections, arguments, projections and sort orders are used as given.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String AUDIO_COLUMNS = "_data TEXT, _display_name TEXT, title TEXT, artist TEXT,"
            + " artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER, is_music INTEGER DEFAULT 0,"
            + " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
            + " _size INTEGER, mime_type TEXT";
    private static final String[] SCHEMA = {
            // like the platform's files table, one row for each path
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + AUDIO_COLUMNS + ", UNIQUE (_data))",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " audio_id INTEGER NOT NULL, playlist_id INTEGER NOT NULL, play_order INTEGER NOT NULL)",
            "CREATE VIEW albums AS SELECT album_id AS _id, album, artist, artist_id, NULL AS album_art,"
                    + " COUNT(*) AS numsongs FROM audio WHERE is_music != 0 GROUP BY album_id",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                    + " COUNT(*) AS number_of_tracks FROM audio WHERE is_music != 0 GROUP BY artist_id",
            // every audio column but _id (the column names of AUDIO_COLUMNS), then the member's own columns
            "CREATE VIEW members AS SELECT " + AUDIO_COLUMNS.replaceAll(" [A-Z0-9 ]+", "")
                    + ", m._id AS _id, audio_id, playlist_id, play_order"
                    + " FROM audio_playlists_map m JOIN audio ON audio._id = m.audio_id"};
    private static final Map<String, String> TABLES =
            Map.of("media", "audio", "albums", "albums", "artists", "artists", "playlists", "playlists");
    private final Map<String, SQLiteOpenHelper> volumes = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase db(Uri uri) {
        // "external_primary" (what MediaStore.getVolumeName gives for /storage/emulated/...) is "external"
        String volume = uri.getPathSegments().get(0).replace("external_primary", "external");
        if (!volume.equals("external") && !volume.equals("internal")) {
            throw new IllegalArgumentException("Unknown volume " + uri);
        }
        return volumes.computeIfAbsent(volume, v -> new SQLiteOpenHelper(getContext(), "media_" + v + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) db.execSQL(sql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }).getWritableDatabase();
    }

    /** {table or view, column the uri's id names, that id or null}. */
    private static String[] route(Uri uri) {
        List<String> s = uri.getPathSegments();
        String kind = s.size() > 2 && s.get(1).equals("audio") ? s.get(2) : "";
        String id = s.size() > 3 ? s.get(3) : null;
        if (kind.equals("playlists") && s.size() == 5 && s.get(4).equals("members")) {
            return new String[]{"members", "playlist_id", id};
        }
        if (!TABLES.containsKey(kind) || s.size() > 4) throw new IllegalArgumentException("Unknown URI " + uri);
        return new String[]{TABLES.get(kind), "_id", id};
    }

    private static String where(String[] route, String selection) {
        return route[2] == null ? selection : DatabaseUtils.concatenateWhere(selection, route[1] + "=?");
    }

    private static String[] args(String[] route, String[] selectionArgs) {
        return route[2] == null ? selectionArgs : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{route[2]});
    }

    /** The member rows are written in their own table; the members view only reads them. */
    private static String writable(String table) {
        return table.equals("members") ? "audio_playlists_map" : table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] r = route(uri);
        return db(uri).query(r[0], projection, where(r, selection), args(r, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        String[] r = route(uri);
        ContentValues values = new ContentValues(initialValues);
        SQLiteDatabase db = db(uri);
        if (r[2] != null && (r[0].equals("members") || r[0].equals("playlists"))) {
            // like the platform's, an insert on playlists/ID or playlists/ID/members adds a member
            values.put("playlist_id", r[2]);
            long id = db.insertOrThrow("audio_playlists_map", null, values);
            return ContentUris.withAppendedId(
                    MediaStore.Audio.Playlists.Members.getContentUri(uri.getPathSegments().get(0), Long.parseLong(r[2])), id);
        }
        if (r[0].equals("audio")) {
            // the same album or artist name gets the same id, a new name the next free one
            for (String name : new String[]{"album", "artist"}) {
                if (values.getAsString(name) != null && !values.containsKey(name + "_id")) {
                    values.put(name + "_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT " + name
                            + "_id FROM audio WHERE " + name + "=? LIMIT 1), (SELECT IFNULL(MAX(" + name
                            + "_id), 0) + 1 FROM audio))", new String[]{values.getAsString(name)}));
                }
            }
        }
        // like the platform's, an insert the table refuses (a second row for a path) gives null
        long id = db.insert(r[0], null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] r = route(uri);
        return db(uri).update(writable(r[0]), values, where(r, selection), args(r, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] r = route(uri);
        // Deleting an audio row leaves its file on disk, unlike Android's media store, which
        // deletes the file too.
        return db(uri).delete(writable(r[0]), where(r, selection), args(r, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return audioRow(uri, "mime_type");
    }

    /** An audio row's file, read-only (RingtoneManager opens the default tone to cache it). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = audioRow(uri, "_data");
        if (path == null) throw new FileNotFoundException(uri.toString());
        // The mode is ignored and the file always opens read-only, unlike Android's media store,
        // which also opens media files for writing.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The column of the row that uri (VOLUME/audio/media/ID) names, else null. */
    private String audioRow(Uri uri, String column) {
        List<String> s = uri.getPathSegments();
        if (s.size() != 4 || !s.get(1).equals("audio") || !s.get(2).equals("media")) return null;
        try (Cursor c = query(uri, new String[]{column}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
