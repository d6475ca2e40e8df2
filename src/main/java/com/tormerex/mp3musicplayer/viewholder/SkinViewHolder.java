/*
 * Caches the views of one skin tile as public fields that the adapter sets directly: a thumbnail
 * image, the checkbox for the selected skin and the relShowAdsLock layout.
 */
package com.tormerex.mp3musicplayer.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.R;

public class SkinViewHolder extends RecyclerView.ViewHolder {
    public ImageView img;
    public CheckBox chkSelectedSkin;
    public RelativeLayout relShowAdsLock;

    public SkinViewHolder(View view) {
        super(view);
        this.img = view.findViewById(R.id.skinThumb);
        this.chkSelectedSkin = view.findViewById(R.id.itemCheckBox);
        this.relShowAdsLock = view.findViewById(R.id.relShowAdsLock);
    }
}
