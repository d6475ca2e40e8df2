package com.tormerex.mp3musicplayer.model;

import java.io.Serializable;

/**
 * One artist of the media store. It is Serializable so it can travel inside an Intent extra.
 */
public class ArtistsModel implements Serializable {

    /**
     * Every field is set once, in the constructor. The class has no setters, and albumArtUri has
     * no getter.
     */
    int artistID;
    String artistName;
    int noOFAlbums;
    String albumArtUri;

    public ArtistsModel(int artistID, String artistName, int noOFAlbums, String albumArtUri) {
        this.artistID = artistID;
        this.artistName = artistName;
        this.noOFAlbums = noOFAlbums;
        this.albumArtUri = albumArtUri;
    }

    public int getArtistID() {
        return artistID;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNoOFAlbums() {
        return noOFAlbums;
    }
}
