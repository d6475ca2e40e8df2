/*
 * Static helpers that read and change the device's MediaStore audio tables through the
 * ContentResolver. They list songs, favorite songs, artists, albums and playlists as model
 * objects, and they create, rename, fill and delete playlists. The song, favorite, artist and
 * album builders query the external volume only when Constant.isSDAvailable() returns true. They
 * then always query the internal volume and append its rows, so external rows come first in each
 * result. Playlist work goes through the external Playlists table and each playlist's Members
 * table, and writePlaylist uses the -1 result of getPlaylistId to choose between creating a
 * playlist and appending to it.
 */
package com.tormerex.mp3musicplayer.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.tormerex.mp3musicplayer.model.AlbumsModel;
import com.tormerex.mp3musicplayer.model.ArtistsModel;
import com.tormerex.mp3musicplayer.model.PlaylistModel;
import com.tormerex.mp3musicplayer.model.SongModel;

import java.util.ArrayList;

public class PlayerUtils {

    /**
     * Looks up a playlist by exact name on the external volume and returns the _ID of the first
     * matching row, or -1 when none matches. For example, the name Rock 'n' Roll is embedded as
     * the literal 'Rock ''n'' Roll'.
     */
    public static int getPlaylistId(final Context context, final String name) throws Exception {
        final String[] projection = new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME
        };
        // Single quotes are doubled so the name can be embedded in the SQL literal
        String where = MediaStore.Audio.Playlists.NAME + "= '" + name.replace("'", "''") + "'";

        final CursorLoader cursorLoader = new CursorLoader(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                projection, where, null,
                null);
        // loadInBackground runs the query synchronously on the calling thread and returns the
        // cursor directly.
        Cursor playlistCursor = cursorLoader.loadInBackground();

        // -1 stays the result when the cursor has no rows, and callers such as writePlaylist and
        // getPlaylistSongs treat -1 as not found.
        long playlistId = -1;
        if (playlistCursor.moveToFirst()) {
            // Only the first row is read, so if several playlists share the name, whichever the
            // provider returns first wins; index 0 is the _ID column of the projection.
            playlistId = playlistCursor.getInt(0);
        }
        playlistCursor.close();

        // The long is narrowed to int to match the int playlist ids the other playlist methods
        // take.
        return (int) playlistId;
    }

    /**
     * Deletes a playlist in two steps: first every row of its Members table, then its own row in
     * the Playlists table. Returns true only when the second delete removed at least one row, so
     * an unknown id yields false even though the member delete still ran.
     */
    public static boolean deletePlaylist(final Context context, final int playlistId)
            throws Exception {
        ContentResolver resolver = context.getContentResolver();

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                playlistId);
        // The member-delete count is not checked, so an empty playlist deletes zero members and
        // still goes on to the playlist row.
        resolver.delete(uri, null, null);

        // The id is concatenated into the clause as a number, and no selection arguments are used.
        String whereClause = MediaStore.Audio.Playlists._ID + "=" + playlistId;
        int rowsAffected = resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, whereClause, null);

        return (rowsAffected > 0);
    }

    /**
     * Sets NAME on the playlist with the given _ID and returns the new name when at least one row
     * changed, or null when no playlist has that id. Because the name travels in ContentValues,
     * quotes in it need no escaping here, unlike in getPlaylistId.
     */
    public static String renamePlaylist(final Context context, final int playlistId, final String playlistName)
            throws Exception {
        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, playlistName);

        String whereClause = MediaStore.Audio.Playlists._ID + "=" + playlistId;
        int rowsAffected = resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, whereClause, null);

        return rowsAffected > 0 ? playlistName : null;
    }

    /**
     * Adds the given audio ids to the named playlist and creates the playlist first when
     * getPlaylistId returns -1. New entries get consecutive PLAY_ORDER values in list order,
     * starting at base. Calling it twice with the same name appends to the playlist and does not
     * replace its members.
     */
    public static void writePlaylist(final Context context, final String name, ArrayList<String> audios) throws Exception {
        ContentResolver resolver = context.getContentResolver();

        int playlistId = getPlaylistId(context, name);

        Uri playlistUri = null;

        // A new or empty playlist numbers its members from 1, whereas addToPlaylist starts an
        // empty playlist at 0.
        int base = 1;

        if (playlistId == -1) {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Audio.Playlists.NAME, name);
            // The members below go to the new playlist's Members table.
            playlistUri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
            // parseId takes the trailing numeric id from the Uri that insert returned, so a Uri
            // ending in /42 gives 42, which then selects that playlist's Members table.
            playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", ContentUris.parseId(playlistUri));
        } else {
            playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

            String[] projection = new String[]{
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER
            };
            // Sorting PLAY_ORDER in descending order puts the current maximum in the first row, so
            // only moveToFirst is needed.
            String sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC ";

            Cursor maxPlayOrderCursor = resolver.query(playlistUri, projection, null, null, sortOrder);
            if (maxPlayOrderCursor != null) {
                if (maxPlayOrderCursor.moveToFirst()) {
                    // If the highest existing PLAY_ORDER is 7, base becomes 8; an existing
                    // playlist with no members keeps base 1.
                    base = maxPlayOrderCursor.getInt(0) + 1;
                }
                maxPlayOrderCursor.close();
            }
        }

        Log.d("PLAYLIST ACTIVITY", String.format("Writing playlist %s", playlistUri));

        // A null list adds nothing, but by this point a new playlist has already been created.
        if (audios != null) {
            int size = audios.size();
            int playOrder = base;
            ContentValues[] valuesList = new ContentValues[size];
            // The provider client is acquired and released around the loop, even when an insert
            // throws, but each row is still inserted through the resolver, one call per song. A
            // null client would throw here.
            ContentProviderClient provider = resolver.acquireContentProviderClient(playlistUri);
            try {
                // playOrder advances together with i, so for base 8 and three ids the rows get
                // orders 8, 9 and 10.
                for (int i = 0; i < size; i++, playOrder++) {
                    valuesList[i] = new ContentValues();
                    // Each id is stored as given, so a duplicate in the list becomes a separate
                    // member.
                    valuesList[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audios.get(i));
                    valuesList[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder);
                    resolver.insert(playlistUri, valuesList[i]);
                }
            } finally {
                provider.release();
            }
        }
    }

    /**
     * Builds SongModel entries for music items (IS_MUSIC not zero), limited to one album when
     * albumId is not -1. Each volume's rows are sorted by DISPLAY_NAME ascending. Any exception is
     * swallowed and the songs gathered so far are returned, so the result may be partial or empty
     * but is never null.
     */
    public static ArrayList<SongModel> getAllSongList(Context context, int albumId) throws Exception {
        ArrayList<SongModel> songModelList = new ArrayList<>();
        try {
            String[] projection = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA
            };

            String songLocation = MediaStore.Audio.Media.IS_MUSIC + " != 0";
            String whereClause = null;
            String[] selectionArgs = null;
            // albumId is passed as a bound ? argument, so it needs no quoting; -1 selects every
            // album.
            if (albumId != -1) {
                whereClause = songLocation + " AND " + MediaStore.Audio.Media.ALBUM_ID + "=?";
                selectionArgs = new String[]{String.valueOf(albumId)};
            } else {
                whereClause = songLocation;
            }
            // External rows are read only when Constant.isSDAvailable() returns true, while the
            // internal query below runs in either case.
            if (Constant.isSDAvailable()) {
                System.out.println("Sd Card is available");
                Cursor eCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                        whereClause, selectionArgs, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
                System.out.println("Songs List " + eCursor.getCount() + "External Storage");
                while (eCursor.moveToNext()) {
                    String title = eCursor.getString(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    long songId = eCursor.getLong(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    System.out.println(songId);
                    long ealbumId = eCursor.getLong(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    System.out.println("Albums Id External ..." + ealbumId);
                    String artistName = eCursor.getString(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String songUrl = eCursor.getString(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), ealbumId);
                    // Drops the file extension from the display name, so song.mp3 becomes song. A
                    // name like .hidden keeps its leading dot because lastIndex is 0, and a name
                    // with no dot stays whole.
                    int lastIndex = title.lastIndexOf('.');
                    if (lastIndex > 0) {
                        title = title.substring(0, lastIndex);
                    }
                    // The long id is narrowed to int for SongModel, and the last argument is false
                    // for every song built here.
                    songModelList.add(new SongModel((int) songId, title, artistName, songUrl, albumArtUri.toString(), false));
                }
                eCursor.close();

            } else {
                System.out.println("Sd card is not available");
            }
            // The internal volume gets the same clause and arguments, so the album filter applies
            // here as well.
            Cursor iCursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection,
                    whereClause, selectionArgs, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
            System.out.println("Songs List " + iCursor.getCount() + "External Storage");
            while (iCursor.moveToNext()) {
                String title = iCursor.getString(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                long songId = iCursor.getLong(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                System.out.println(songId);
                long ialbumId = iCursor.getLong(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                System.out.println("Albums Id internal ..." + ialbumId);
                String artistName = iCursor.getString(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String songUrl = iCursor.getString(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/internal/audio/albumart"), ialbumId);
                int lastIndex = title.lastIndexOf('.');
                if (lastIndex > 0) {
                    title = title.substring(0, lastIndex);
                }
                songModelList.add(new SongModel((int) songId, title, artistName, songUrl, albumArtUri.toString(), false));
            }
            iCursor.close();
        } catch (Exception ignored) {

        }

        return songModelList;
    }

    /**
     * Runs the same scan as getAllSongList without the album filter, but keeps only songs for
     * which databaseHelper.isFavorite returns true for the song id. A null databaseHelper yields
     * an empty list, though both volumes are still read. Exceptions are swallowed in the same way.
     */
    public static ArrayList<SongModel> getAllFavoriteSongList(Context context,
                                                              DatabaseHelper databaseHelper)
            throws Exception {
        ArrayList<SongModel> songModelList = new ArrayList<>();
        try {
            String[] projection = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA
            };
            if (Constant.isSDAvailable()) {
                System.out.println("Sd Card is available");
                Cursor eCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                        MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
                System.out.println("Songs List " + eCursor.getCount() + "External Storage");
                while (eCursor.moveToNext()) {
                    String title = eCursor.getString(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    long songId = eCursor.getLong(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    System.out.println(songId);
                    long ealbumId = eCursor.getLong(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    System.out.println("Albums Id External ..." + ealbumId);
                    String artistName = eCursor.getString(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String songUrl = eCursor.getString(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), ealbumId);
                    int lastIndex = title.lastIndexOf('.');
                    if (lastIndex > 0) {
                        title = title.substring(0, lastIndex);
                    }
                    SongModel songModel = new SongModel((int) songId, title, artistName, songUrl, albumArtUri.toString(), false);
                    // isFavorite is called once for each music row, so the number of calls grows
                    // with the library size rather than with the number of favorites.
                    if (databaseHelper != null && databaseHelper.isFavorite(songModel.getSongId())) {
                        songModelList.add(songModel);
                    }
                }
                eCursor.close();

            } else {
                System.out.println("Sd card is not available");
            }
            Cursor iCursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
            System.out.println("Songs List " + iCursor.getCount() + "External Storage");
            while (iCursor.moveToNext()) {
                String title = iCursor.getString(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                long songId = iCursor.getLong(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                System.out.println(songId);
                long ialbumId = iCursor.getLong(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                System.out.println("Albums Id internal ..." + ialbumId);
                String artistName = iCursor.getString(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String songUrl = iCursor.getString(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/internal/audio/albumart"), ialbumId);
                int lastIndex = title.lastIndexOf('.');
                if (lastIndex > 0) {
                    title = title.substring(0, lastIndex);
                }
                SongModel songModel = new SongModel((int) songId, title, artistName, songUrl, albumArtUri.toString(), false);
                if (databaseHelper != null && databaseHelper.isFavorite(songModel.getSongId())) {
                    songModelList.add(songModel);
                }
            }
            iCursor.close();
        } catch (Exception ignored) {

        }

        return songModelList;
    }

    /**
     * Lists artists with their album counts, with external rows first when the SD check passes and
     * internal rows after them, each sorted by ARTIST ascending. Errors are printed and the list
     * gathered so far is returned.
     */
    public static ArrayList<ArtistsModel> getArtistList(Context context) throws Exception {
        ArrayList<ArtistsModel> artistsModelList = new ArrayList<>();
        try {
            String[] projection = new String[]{
                    MediaStore.Audio.Artists._ID,
                    MediaStore.Audio.Artists.ARTIST,
                    MediaStore.Audio.Artists.NUMBER_OF_ALBUMS
            };

            if (Constant.isSDAvailable()) {
                Cursor eCursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection,
                        null, null, MediaStore.Audio.Artists.ARTIST + " ASC");
                System.out.println("Artist List " + eCursor.getCount());
                while (eCursor.moveToNext()) {
                    String artistName = eCursor.getString(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
                    long artistId = eCursor.getLong(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
                    // Each artist gets the bare albumart base Uri with no id appended, so every
                    // external artist carries the same string.
                    Uri albumArt = Uri.parse("content://media/external/audio/albumart");
                    int songsAlbums = eCursor.getInt(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
                    artistsModelList.add(new ArtistsModel((int) artistId, artistName, songsAlbums, albumArt.toString()));
                }
                eCursor.close();

            } else {
                System.out.println("Sd card is not available");
            }
            // The internal artists are appended after any external ones, using the internal
            // albumart base Uri.
            Cursor iCursor = context.getContentResolver().query(MediaStore.Audio.Artists.INTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Audio.Artists.ARTIST + " ASC");
            System.out.println("Artist List " + iCursor.getCount());
            while (iCursor.moveToNext()) {
                String artistName = iCursor.getString(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
                long artistId = iCursor.getLong(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));
                Uri albumArt = Uri.parse("content://media/internal/audio/albumart");
                int songsAlbums = iCursor.getInt(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
                artistsModelList.add(new ArtistsModel((int) artistId, artistName, songsAlbums, albumArt.toString()));
            }
            iCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
        return artistsModelList;
    }

    /**
     * Lists albums with their artist, song count and an art Uri built from the album id, limited
     * to one artist when artistId is not -1. The filter uses the Artists.Albums ARTIST_ID column
     * with a bound argument on both volumes. Errors are printed and the partial list is returned.
     */
    public static ArrayList<AlbumsModel> getAlbumsList(Context context, int artistId) throws Exception {
        ArrayList<AlbumsModel> albumsModelList = new ArrayList<>();
        try {
            String[] projection = new String[]{
                    MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.Albums.ALBUM,
                    MediaStore.Audio.Albums.ARTIST,
                    MediaStore.Audio.Albums.ALBUM_ART,
                    MediaStore.Audio.Albums.NUMBER_OF_SONGS
            };
            String whereClause = null;
            String[] selectionAruments = null;
            // -1 leaves both the selection and its arguments null, so every album is returned.
            if (artistId != -1) {
                selectionAruments = new String[]{String.valueOf(artistId)};
                whereClause = MediaStore.Audio.Artists.Albums.ARTIST_ID + "=?";
            }
            if (Constant.isSDAvailable()) {
                Cursor eCursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection,
                        whereClause, selectionAruments, MediaStore.Audio.Albums.ALBUM + " ASC");
                System.out.println("Albume List " + eCursor.getCount());
                while (eCursor.moveToNext()) {
                    String albumName = eCursor.getString(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
                    long albumId = eCursor.getLong(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
                    String artistName = eCursor.getString(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
                    int numberOfSongs = eCursor.getInt(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
                    Uri albumArt = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
                    System.out.println("Albums Id " + albumId + " Albums Name " + albumName);
                    albumsModelList.add(new AlbumsModel((int) albumId, albumName, artistName, albumArt.toString(), numberOfSongs));
                }
                eCursor.close();

            } else {
                System.out.println("Sd card is not available");
            }
            Cursor iCursor = context.getContentResolver().query(MediaStore.Audio.Albums.INTERNAL_CONTENT_URI, projection,
                    whereClause, selectionAruments, MediaStore.Audio.Albums.ALBUM + " ASC");
            System.out.println("Albume List " + iCursor.getCount());
            while (iCursor.moveToNext()) {
                String albumName = iCursor.getString(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
                long albumId = iCursor.getLong(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
                String artistName = iCursor.getString(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
                int numberOfSongs = iCursor.getInt(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
                Uri albumArt = ContentUris.withAppendedId(Uri.parse("content://media/internal/audio/albumart"), albumId);
                System.out.println("Albums Id " + albumId + " Albums Name " + albumName);
                albumsModelList.add(new AlbumsModel((int) albumId, albumName, artistName, albumArt.toString(), numberOfSongs));
            }
            iCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
        return albumsModelList;
    }

    /**
     * Lists every playlist on the external volume only, in the order the provider returns them.
     * Each becomes a PlaylistModel with its id as a String and 0 as the third argument. Errors are
     * printed and the list gathered so far is returned.
     */
    public static ArrayList<PlaylistModel> getPlaylist(Context context) throws Exception {
        ArrayList<PlaylistModel> playlistModels = new ArrayList<>();
        try {
            final String[] projection = new String[]{
                    MediaStore.Audio.Playlists._ID,
                    MediaStore.Audio.Playlists.NAME
            };
            Cursor iCursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection,
                    null, null, null);
            System.out.println("Count Play list " + iCursor.getCount() + "................");
            while (iCursor.moveToNext()) {
                String playlistTitle = iCursor.getString(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
                long playlistId = iCursor.getLong(iCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
                playlistModels.add(new PlaylistModel(String.valueOf(playlistId), playlistTitle, 0));

            }
            iCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
        return playlistModels;

    }

    /**
     * Returns the playlist's members ordered by PLAY_ORDER, and an empty list for the -1 sentinel
     * from getPlaylistId. Unlike the list builders above, exceptions propagate here.
     */
    public static ArrayList<SongModel> getPlaylistSongs(Context context, long playListId) throws Exception {
        if (playListId == -1) {
            return new ArrayList<>();
        }
        ArrayList<SongModel> songModelList = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Playlists.Members.DATA
        };

        // Members rows are sorted by PLAY_ORDER ascending, which is the order that writePlaylist
        // and addToPlaylist assign.
        final Cursor eCursor = context.getContentResolver()
                .query(MediaStore.Audio.Playlists.Members.getContentUri("external", playListId), projection,
                        null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        System.out.println("Songs List " + eCursor.getCount() + "External Storage");
        while (eCursor.moveToNext()) {
            String title = eCursor.getString(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.DISPLAY_NAME));
            // On the Members table, _ID is the member row id; the song's own id is AUDIO_ID.
            long songId = eCursor.getLong(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
            System.out.println(songId);
            long ealbumId = eCursor.getLong(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ALBUM_ID));
            String artistName = eCursor.getString(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ARTIST));
            String songUrl = eCursor.getString(eCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.DATA));
            // Art Uris always use the external albumart path, because playlists are read from the
            // external volume.
            Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), ealbumId);
            System.out.println("Album Art Uri" + albumArtUri);
            // The same extension trim as in getAllSongList, so track.flac becomes track.
            int lastIndex = title.lastIndexOf('.');
            if (lastIndex > 0) {
                title = title.substring(0, lastIndex);
            }
            songModelList.add(new SongModel((int) songId, title, artistName, songUrl, albumArtUri.toString(), false));

        }
        eCursor.close();
        return songModelList;

    }

    /**
     * Appends one audio id to the playlist's Members table with a PLAY_ORDER one above the current
     * maximum, or 0 when the playlist has no members or the query returns null. For example,
     * existing orders 0, 1 and 2 give the new member order 3. Adding an id that is already present
     * creates a second member.
     */
    public static void addToPlaylist(Context context, final int playlistId, final String audioId) throws Exception {
        ContentResolver resolver = context.getContentResolver();

        Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        String[] projection = new String[]{
                MediaStore.Audio.Playlists.Members.PLAY_ORDER
        };
        String sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC ";

        int base = 0;
        Cursor maxPlayOrderCursor = resolver.query(playlistUri, projection, null, null, sortOrder);
        if (maxPlayOrderCursor != null) {
            if (maxPlayOrderCursor.moveToFirst()) {
                base = maxPlayOrderCursor.getInt(0) + 1;
            }
            maxPlayOrderCursor.close();
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base);

        resolver.insert(playlistUri, values);
    }

}
