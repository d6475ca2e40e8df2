/*
 * Holds one folder row and shows a fixed folder icon with the root folder's name and path from a
 * FolderModel.
 */
package com.tormerex.mp3musicplayer.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.R;
import com.tormerex.mp3musicplayer.model.FolderModel;

public class FodlerViewHolder extends RecyclerView.ViewHolder {

    protected ImageView img;
    private TextView txtFolderName;
    private TextView txtFolderPath;

    public FodlerViewHolder( View view) {
        super(view);

        // These are the artist row's ids, so the inflated layout must carry img_artist,
        // txtArtistName and txtNoofAlbums. The folder name goes where an artist name would, and
        // the path where an album count would.
        this.img = view.findViewById(R.id.img_artist);
        this.txtFolderName = view.findViewById(R.id.txtArtistName);
        this.txtFolderPath =view.findViewById(R.id.txtNoofAlbums);

    }
    public void bindView(FolderModel folders){
        img.setImageResource(R.drawable.ic_music_folder);
        txtFolderName.setText(folders.getRootFolderName());
        System.out.println(folders.getRootFolderName());
        txtFolderPath.setText(folders.getRootFolderPath());
    }

}
