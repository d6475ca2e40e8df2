/*
 * Caches the views of one song row as public fields, which a RecyclerView adapter sets directly
 * because this holder has no binding method of its own.
 */
package com.tormerex.mp3musicplayer.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.R;

public class AllAudioSongViewHolder extends RecyclerView.ViewHolder{

    public ImageView img;
    public TextView txtTitle;
    public TextView txtArtist;
    public ImageView imgAddToList;
    public  View selectedOverlay;

    public AllAudioSongViewHolder(View view) {
        super(view);
        this.img = view.findViewById(R.id.img_list_all);
        this.txtTitle = view.findViewById(R.id.txtSongTitle);
        this.txtArtist =view.findViewById(R.id.txtArtistTitle);
        this.imgAddToList =view.findViewById(R.id.imgAddSongToList);
        // itemView is the view handed to super, so this lookup searches the same row as the
        // lookups above.
        this.selectedOverlay = itemView.findViewById(R.id.selected_overlay);

    }
}
