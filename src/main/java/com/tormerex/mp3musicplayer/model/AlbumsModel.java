package com.tormerex.mp3musicplayer.model;

import java.io.Serializable;

/**
 * One album of the media store. It is Serializable so it can travel inside an Intent extra.
 */
public class AlbumsModel implements Serializable {

    /**
     * Every field is set once, in the constructor. The class has no setters, and albumArtUri has
     * no getter.
     */
    int albumID;
    String albumName;
    String albumArtist;
    String albumArtUri;
    int noOfSongs;

    public AlbumsModel(int albumID, String albumName, String albumArtist, String albumArtUri, int noOfSongs) {
        this.albumID = albumID;
        this.albumName = albumName;
        this.albumArtist = albumArtist;
        this.albumArtUri = albumArtUri;
        this.noOfSongs = noOfSongs;
    }

    public int getAlbumID() {
        return albumID;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public int getNoOfSongs() {
        return noOfSongs;
    }
}
