/*
 * Lists the files in the skin folder as a three-column grid of Picasso thumbnails and checks the
 * row whose absolute path equals the stored skin preference. A tap writes that row's path to the
 * preference and rebinds every row, so the check moves from the old skin to the new one. The
 * current choice is read from the preference on each bind and is not kept in the activity.
 */
package com.tormerex.mp3musicplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.utils.Constant;
import com.tormerex.mp3musicplayer.viewholder.SkinViewHolder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;

/**
 * Shows the skins copied to Constant.SKIN_BG_PATH with the current one checked; tapping one makes
 * it the skin that the screens load.
 */
public class SelectPlayerSkinActivity extends AppCompatActivity {

    /**
     * The sorted skin files. The adapter takes its row count from this array, and each row's image
     * and path.
     */
    File[] skins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.select_player_skin_activity);

        // listFiles returns null when the folder is missing or can't be listed. The empty array
        // that replaces it gives an empty grid instead of a NullPointerException in sort and
        // getItemCount.
        skins = new File(Constant.SKIN_BG_PATH).listFiles();
        if (skins == null) {
            skins = new File[0];
        }
        // File compares by pathname, so the grid order follows the file names and not the
        // directory's listing order.
        Arrays.sort(skins);
        RecyclerView skinRecycler_view = findViewById(R.id.skinRecycler_view);
        skinRecycler_view.setLayoutManager(new GridLayoutManager(this, 3));
        skinRecycler_view.setAdapter(new SkinAdapter());
    }

    class SkinAdapter extends RecyclerView.Adapter<SkinViewHolder> {

        @NonNull
        @Override
        public SkinViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.skin_list_item, parent, false);
            return new SkinViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SkinViewHolder holder, int position) {
            final String path = skins[position].getAbsolutePath();
            Picasso.get().load(skins[position]).into(holder.img);
            // Rows are recycled, so the check is set to true or false on every bind. Only the row
            // matching the stored path is checked.
            holder.chkSelectedSkin.setChecked(path.equals(Constant.getSkinPathToPref(SelectPlayerSkinActivity.this)));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Constant.setSkinPathToPref(SelectPlayerSkinActivity.this, path);
                    // Rebinding every row is what unchecks the row that held the previous skin.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return skins.length;
        }
    }
}
