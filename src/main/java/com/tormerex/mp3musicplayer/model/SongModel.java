/*
 * Carries one song's ID, name, artist, audio URL, art URL and an isInList flag. The fields are
 * public and are also reached through getters and setters whose names differ from the fields:
 * getSongUrl reads audioUURL and getImageUrl reads audioArt. StreamService keeps one shared
 * instance and copies each new song into it.
 */
package com.tormerex.mp3musicplayer.model;

public class SongModel {

    public int audioID;
    /**
     * The string fields start empty rather than null, so a bare SongModel() can be compared with
     * equals. StreamService.initMediaPlayer skips setDataSource while the URL is still empty.
     */
    public String audioName = "";
    public String artistName = "";
    public String audioUURL = "";
    public String audioArt = "";
    public boolean isInList;

    public SongModel(){

    }

    public SongModel(int songId,String songName,String songArtistName,String songUrl,String songImageUrl,boolean isInList)
    {
        this.audioID = songId;
        this.audioName = songName;
        this.artistName = songArtistName;
        this.audioUURL = songUrl;
        this.audioArt = songImageUrl;
        this.isInList = isInList;

    }


    /**
     * Copies the five descriptive fields only. isInList is not copied, so the copy's flag starts
     * false.
     */
    public SongModel(SongModel audioModel) {
        audioID = audioModel.audioID;
        audioName = audioModel.audioName;
        artistName = audioModel.artistName;
        audioUURL = audioModel.audioUURL;
        audioArt = audioModel.audioArt;
    }

    public void setSongId(int id)
    {
        this.audioID = id;
    }

    public void setSongName(String name)
    {
        this.audioName = name;
    }

    public void setSongArtistName(String artistName)
    {
        this.artistName = artistName;
    }
    public void setSongUrl(String url)
    {
        this.audioUURL = url;
    }

    public void setImageUrl(String url)
    {
        this.audioArt = url;
    }

    public void setInList(boolean data)
    {
        this.isInList = data;
    }

    public int getSongId()
    {
        return audioID;
    }

    public String getSongName()
    {
        return audioName;
    }

    public String getSongArtistName()
    {
        return artistName;
    }
    public String getSongUrl()
    {
        return audioUURL;
    }

    public String getImageUrl()
    {
        return audioArt;
    }
    public boolean getIsInList()
    {
        return isInList;
    }
}
