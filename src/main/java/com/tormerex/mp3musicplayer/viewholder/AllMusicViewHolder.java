/*
 * Holds one song row and sends its clicks to a shared OnViewClicked callback. bindView writes the
 * song name and artist into the cached views. It then installs two click listeners, one on the
 * whole row and one on the option icon. Both pass the same row position to the callback, which
 * tells them apart by the view it receives.
 */
package com.tormerex.mp3musicplayer.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.R;
import com.tormerex.mp3musicplayer.model.SongModel;
import com.tormerex.mp3musicplayer.utils.OnViewClicked;

public class AllMusicViewHolder extends RecyclerView.ViewHolder {

    protected ImageView img;
    private TextView txtTitle;
    private TextView txtArtist;
    private ImageView imgOptionItem;
    private RelativeLayout relAllSongItem;

    public AllMusicViewHolder( View view) {
        super(view);

        img = view.findViewById(R.id.img_list_all);
        txtTitle = view.findViewById(R.id.txtSongTitle);
        txtArtist =view.findViewById(R.id.txtArtistTitle);
        imgOptionItem = view.findViewById(R.id.imgOptionItem);
        relAllSongItem = view.findViewById(R.id.relAllSongItem);

    }

    /**
     * Each call replaces any listeners left from the previous bind of a recycled holder. Because
     * position is captured here, a later click reports the position given at the last bind.
     */
    public void bindView(SongModel song, final OnViewClicked rippleClickItem, final int position){
        txtTitle.setText(song.getSongName());
        txtArtist.setText(song.getSongArtistName());
        relAllSongItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rippleClickItem.onViewClicked(relAllSongItem,position);

            }
        });
        imgOptionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rippleClickItem.onViewClicked(imgOptionItem,
                        position);
            }
        });
    }

}
