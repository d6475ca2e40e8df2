/*
 * Holds the views of one album row in a RecyclerView list and fills them from an AlbumsModel. The
 * constructor looks up the child views once per holder. bindView runs again each time the holder
 * is reused and writes the album name, artist and song count.
 */
package com.tormerex.mp3musicplayer.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.R;
import com.tormerex.mp3musicplayer.model.AlbumsModel;

public class AlbumeViewHolder extends RecyclerView.ViewHolder {

    protected ImageView img;
    private TextView txtAlbumsName;
    private TextView txtAlbumsArtist;
    private TextView txtNoofSongs;

    public AlbumeViewHolder( View view) {
        super(view);

        this.img = view.findViewById(R.id.img_albums);
        this.txtAlbumsName = view.findViewById(R.id.txtAlbumName);
        this.txtAlbumsArtist =view.findViewById(R.id.txtAlbumArtist);
        this.txtNoofSongs = view.findViewById(R.id.txtNoofSongs);

    }

    public void bindView(AlbumsModel albums){
        txtAlbumsName.setText(albums.getAlbumName());
        txtAlbumsArtist.setText((albums.getAlbumArtist()));
        // String concatenation turns a count such as 12 into the label "12 Songs".
        txtNoofSongs.setText(albums.getNoOfSongs()+" Songs");
    }

}
