/*
 * Holds one artist row in a RecyclerView list. The constructor caches the image and the two text
 * views. bindView writes the artist name and album count from an ArtistsModel, through string
 * concatenation.
 */
package com.tormerex.mp3musicplayer.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.R;
import com.tormerex.mp3musicplayer.model.ArtistsModel;

public class ArtistViewHolder extends RecyclerView.ViewHolder {

    protected ImageView img;
    private TextView txtArtistName;
    private TextView txtNoofAlbums;

    public ArtistViewHolder( View view) {
        super(view);

        this.img = view.findViewById(R.id.img_artist);
        this.txtArtistName = view.findViewById(R.id.txtArtistName);
        this.txtNoofAlbums =view.findViewById(R.id.txtNoofAlbums);

    }

    public void bindView(ArtistsModel artist){
        txtArtistName.setText(artist.getArtistName());
        // A count of 3 becomes the label "3 Albums".
        txtNoofAlbums.setText((artist.getNoOFAlbums() + " Albums"));

    }

}
