/*
 * Lists the stored playlists and offers dialogs to add, rename and delete them, plus a text
 * filter. onCreateView inflates the layout and attaches click listeners but loads nothing.
 * loadDataToView must then be called to fetch the playlists through PlayerUtils and set a new
 * PlaylistAdapter. After every add, rename or delete, loadDataToView runs again so the list
 * reflects the change. listPlaylist is shared with PlaylistAdapter. The adapter keeps an
 * unfiltered copy and rewrites listPlaylist in place when filtering, so every position used by
 * binding, long-press and the dialogs indexes the filtered list.
 */
package com.tormerex.mp3musicplayer.fragmets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.PlayListSongsActivity;
import com.tormerex.mp3musicplayer.R;
import com.tormerex.mp3musicplayer.adapters.AlphaInAnimationAdapter;
import com.tormerex.mp3musicplayer.adapters.ScaleInAnimationAdapter;
import com.tormerex.mp3musicplayer.model.PlaylistModel;
import com.tormerex.mp3musicplayer.utils.Constant;
import com.tormerex.mp3musicplayer.utils.PlayerUtils;
import com.tormerex.mp3musicplayer.utils.RecyclerItemClickListener;
import com.tormerex.mp3musicplayer.viewholder.PlaylistViewHolder;

import java.util.ArrayList;
import java.util.Locale;

public class PlaylistFragment extends Fragment {


    /**
     * Rows currently shown. PlaylistAdapter's filter clears and refills it, and it is null until
     * the first successful load.
     */
    ArrayList<PlaylistModel> listPlaylist;
    RecyclerView playlistcRecycler_view;
    PlaylistAdapter playlistAdapter;
    LinearLayout rippleaddImageFromGallary;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = LayoutInflater.from(getActivity()).inflate(R.layout.playlist_fragment, null);
        initializeView(view);



        // The add button opens the same name-entry dialog as the "Add Playlist" choice in
        // openDialog.
        rippleaddImageFromGallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addPlaylist();


            }
        });

        // A plain tap is handled by the item view's own listener in onBindViewHolder. Here only a
        // long-press is acted on, opening the options dialog.
        playlistcRecycler_view.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), playlistcRecycler_view ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {


            }

            @Override public void onItemLongClick(View view, int position) {
                // The stored id is a string and is parsed to int, so a non-numeric id throws
                // NumberFormatException here.
                openDialog(listPlaylist.get(position).getPlaylistName(), Integer.parseInt(listPlaylist.get(position).getPlaylistId()));
            }
        }));

        return view;
    }

    /**
     * Replaces the adapter on each call, so the adapter's unfiltered copy is rebuilt from the
     * freshly loaded list.
     */
    private void loadAdapter(){

        try {

            // If this throws, the trace is printed and listPlaylist keeps its earlier value, null
            // before any successful load, in which case the previous adapter stays in use.
            listPlaylist = PlayerUtils.getPlaylist(getActivity());
        }catch (Exception e){

            e.printStackTrace();

        }

        // Each load builds a new adapter, so the search filters the list just loaded.
        if (listPlaylist!=null) {
            playlistAdapter = new PlaylistAdapter(listPlaylist);
        }


        // Wraps the playlist adapter in the alpha animator and then the scale animator, and the
        // outermost wrapper is what the recycler view gets.
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(playlistAdapter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);

        playlistcRecycler_view.setAdapter(scaleAdapter);


    }

    /**
     * Shows the options menu for one playlist. Each choice is found by comparing the tapped item's
     * text with the labels in list, so a label edited in one place but not the other would match
     * no branch.
     */
    void openDialog(String playlistname,int playlistId){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(playlistname);

        String[] list = {"Add Playlist","Rename list","Remove list"};
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(list[0]);
        arrayAdapter.add(list[1]);
        arrayAdapter.add(list[2]);



        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }

        });



        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                String strName = arrayAdapter.getItem(which);

                // "Add Playlist" creates a new playlist. It does not use the playlist this menu
                // was opened for.
                if(strName.equals(list[0])){

                    addPlaylist();
                }else if(strName.equals(list[1])){

                    renamePlaylistDialoig(playlistId,playlistname);
                }else if(strName.equals(list[2])){


                    // Deletion needs a second confirmation. This dialog shows the chosen label as
                    // its message and the question as its title.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(strName);
                    builder.setTitle("Are you sure to delete playlist?");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });

                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        final DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    try {

                                        // A failed delete only prints its trace, and the list
                                        // reloads either way.
                                        PlayerUtils.deletePlaylist(getActivity(), playlistId);
                                    }catch (Exception e){

                                        e.printStackTrace();
                                    }

                                    loadDataToView();


                                }
                            });
                    builder.show();
                }


            }

        });
        builder.show();

    }

    private void initializeView(View view) {

        playlistcRecycler_view = view.findViewById(R.id.playlistcRecycler_view);
        playlistcRecycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        rippleaddImageFromGallary = view.findViewById(R.id.rippleaddImageFromGallary);
    }

    public void loadDataToView(){

        loadAdapter();
    }

    /**
     * Asks for a name and creates a playlist through PlayerUtils.writePlaylist. The dialog closes
     * on OK whether or not the name was accepted.
     */
    void addPlaylist(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Playlist");
        builder.setMessage("Enter Playlist Name");

        final EditText input = new EditText(getActivity());
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        input.setHint("Playlist name");

        builder.setView(input);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String inputName = input.getText().toString();
                // Only an exact empty string is rejected. A name of spaces passes to writePlaylist
                // unchanged.
                if (inputName.equals("")) {
                    Toast.makeText(getActivity(),
                            "Enter Playlist Name", Toast.LENGTH_SHORT).show();

                } else {

                    try {

                        PlayerUtils.writePlaylist(getActivity(),inputName,null);
                    }catch (Exception e){

                        e.printStackTrace();
                    }finally {
                        // Placed in finally, so the list reloads even when writePlaylist throws.
                        loadDataToView();
                    }

                }

            }
        });

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });
        builder.show();


    }

    /**
     * Same flow as addPlaylist, but the field starts with the current name and the result goes to
     * PlayerUtils.renamePlaylist under the given id.
     */
    void renamePlaylistDialoig(int playlistId,String playlistName){
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle("Rename Playlist");
        builder.setMessage("Enter New Playlist Name");

        final EditText input = new EditText(getActivity());
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        input.setText(playlistName);
        input.setHint("Playlist name");
        builder.setView(input);

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String inputName = input.getText().toString();
                        if (inputName.equals("")) {
                            Toast.makeText(getActivity(),
                                    "Enter Playlist Name", Toast.LENGTH_SHORT).show();

                        } else {
                            try {
                                PlayerUtils.renamePlaylist(getActivity(),playlistId,inputName);
                            }catch (Exception e){

                                e.printStackTrace();

                            }

                            // The list reloads in place, as after adding or removing a playlist.
                            loadDataToView();



                        }

                    }
                });

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }


    /**
     * Trims the query and filters only once loadAdapter has created an adapter. Before that the
     * call does nothing.
     */
    public void setEditTextVisibility(String filter){

        if(playlistAdapter!=null){

            playlistAdapter.filter(filter.trim());

        }

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Binds PlaylistModel rows into PlaylistViewHolder. All reads go through the shared
     * listPlaylist, so they follow the current filter.
     */
    class PlaylistAdapter extends RecyclerView.Adapter<PlaylistViewHolder>{


        ArrayList<PlaylistModel> listAdapter;
        PlaylistAdapter(ArrayList<PlaylistModel> listAdapter){

            this.listAdapter = new ArrayList<>();
            // The copy is taken from the fragment's listPlaylist field, not from the constructor
            // argument. loadAdapter passes that same list, so both hold the same playlists.
            this.listAdapter.addAll(listPlaylist);
        }

        // Filter Class
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // Clears the shared list, then refills it from the copy: all of it for an empty query,
            // else the playlists whose lower-cased name contains the query. notifyDataSetChanged
            // then rebinds every row.
            listPlaylist.clear();
            if (charText.length() == 0) {
                listPlaylist.addAll(listAdapter);
            } else {
                for (PlaylistModel playlist : listAdapter) {
                    if (playlist.getPlaylistName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        listPlaylist.add(playlist);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return (listPlaylist != null ? listPlaylist.size(): 0);
        }

        @Override
        public void onBindViewHolder(@NonNull PlaylistViewHolder holder, int position) {

            holder.imgOptionItem.setVisibility(View.VISIBLE);
            holder.img.setImageResource(R.drawable.ic_music_playlist);
            holder.txtPlaylistName.setText(listPlaylist.get(position).getPlaylistName());
            holder.txtNoofSongs.setText("");
            // Each listener captures the position at bind time. That stays correct because
            // filtering calls notifyDataSetChanged, which rebinds every row.
            holder.imgOptionItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    openDialog(listPlaylist.get(position).getPlaylistName(), Integer.parseInt(listPlaylist.get(position).getPlaylistId()));

                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The selected id is stored in the static Constant.playlistID, and the model
                    // itself is passed under "playlist" to PlayListSongsActivity.
                    Constant.playlistID = Integer.parseInt(listPlaylist.get(position).getPlaylistId());
                    Intent intent = new Intent(getActivity(), PlayListSongsActivity.class);
                    intent.putExtra("playlist", listPlaylist.get(position));
                    startActivity(intent);
                }
            });
        }

        @NonNull
        @Override
        public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Reuses the artist row layout, and onBindViewHolder swaps in the playlist icon and
            // blanks the song count.
            View  v = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_list_item,null);


            return new PlaylistViewHolder(v);
        }
    }



}
