/*
 * Caches the views of one playlist row as public fields for the adapter to fill. Like the folder
 * row, it looks up the artist-row ids plus imgOptionItem, so the layout must contain all four.
 */
package com.tormerex.mp3musicplayer.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.R;

public class PlaylistViewHolder extends RecyclerView.ViewHolder {

    public ImageView img;
    public TextView txtPlaylistName;
    public TextView txtNoofSongs;
    public ImageView imgOptionItem;

    public PlaylistViewHolder( View view) {
        super(view);

        this.img = view.findViewById(R.id.img_artist);
        this.txtPlaylistName = view.findViewById(R.id.txtArtistName);
        this.txtNoofSongs =view.findViewById(R.id.txtNoofAlbums);
        this.imgOptionItem = view.findViewById(R.id.imgOptionItem);

    }

}
