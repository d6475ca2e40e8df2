/*
 * Shows songs in a RecyclerView and narrows them with a case-insensitive search on song name. The
 * list passed to the constructor is the one displayed, and filtering edits it in place. A private
 * copy taken at construction keeps every song so that a search can be widened again. Each row is
 * bound through AllMusicViewHolder with the shared click callback and its position.
 */
package com.tormerex.mp3musicplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.R;
import com.tormerex.mp3musicplayer.model.SongModel;
import com.tormerex.mp3musicplayer.utils.OnViewClicked;
import com.tormerex.mp3musicplayer.viewholder.AllMusicViewHolder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter to show list all Song
 */
public class AllMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Displayed rows. This is the caller's own list object, so filtering changes what the caller
     * holds too.
     */
    private ArrayList<SongModel> listSongs;
    /**
     * Snapshot taken once in the constructor; every search rebuilds the displayed list from this
     * copy alone.
     */
    private ArrayList<SongModel> listAdapter;

    private OnViewClicked rippleClickItem;

    private Context context;

    public AllMusicAdapter(Context context, ArrayList<SongModel> list, OnViewClicked rippleClickItem) {

        this.context = context;
        this.listSongs = list;

        listAdapter = new ArrayList<SongModel>();
        listAdapter.addAll(listSongs);

        this.rippleClickItem = rippleClickItem;
    }

    //Search in array list
    public void filter(String searchString) {

        // Example: "ROCK" becomes "rock" and matches "Rock Anthem" and "Jazz rock". An empty
        // string restores every song, nulls included, while a non-empty one skips null entries.
        String charText = searchString.toLowerCase(Locale.getDefault());
        listSongs.clear();
        if (charText.length() == 0) {
            listSongs.addAll(listAdapter);
        } else {
            for (SongModel listSong : listAdapter) {
                if (listSong != null && listSong.getSongName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    listSongs.add(listSong);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return listSongs.size();
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The cast below holds because onCreateViewHolder only ever creates AllMusicViewHolder.
        final SongModel songData = listSongs.get(position);
        ((AllMusicViewHolder) holder).bindView(songData, rippleClickItem, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_song_listitem, parent, false);

        return new AllMusicViewHolder(v);
    }
}
