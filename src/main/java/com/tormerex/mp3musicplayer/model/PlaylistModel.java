/*
 * Describes one playlist by an ID string, a name and a song count, all mutable. Being
 * Serializable, it can be written with Java object serialization.
 */
package com.tormerex.mp3musicplayer.model;

import java.io.Serializable;

public class PlaylistModel implements Serializable {
    String playlistName;
    String playlistID;
    int noOfSongs;

    public int getNoOfSongs() {
        return noOfSongs;
    }

    public void setNoOfSongs(int noOfSongs) {
        this.noOfSongs = noOfSongs;
    }

    /**
     * The ID comes first and the name second, which is the reverse of the field order, so callers
     * must not swap them.
     */
    public PlaylistModel(String playlistId,String playlistName,int noOfSongs)
    {
        this.playlistID = playlistId;
        this.playlistName = playlistName;
        this.noOfSongs = noOfSongs;
    }
    public void setPlaylistId(String Id)
    {
        this.playlistID = Id;

    }
    public void setPlaylistName(String name)
    {
        this.playlistName = name;
    }
    public String getPlaylistId()
    {
        return playlistID;
    }
    public String getPlaylistName()
    {
        return playlistName;
    }

}
