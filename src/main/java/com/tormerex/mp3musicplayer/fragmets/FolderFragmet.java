/*
 * Builds a list of song folders from the device's song list and opens a folder's songs when one is
 * tapped. onCreateView inflates the layout and wires the tap listener, and loadDataToView must run
 * after it, since it reads the songs, groups them by parent directory name into folderlist and
 * sets a fresh adapter on the recycler view. folderlist is shared between the fragment and
 * FolderAdapter. The adapter keeps its own unfiltered copy and rewrites folderlist in place when
 * setEditTextVisibility passes it a search string, so the displayed rows and the tap positions
 * always index the filtered list.
 */
package com.tormerex.mp3musicplayer.fragmets;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.FolderSongsActivity;
import com.tormerex.mp3musicplayer.R;
import com.tormerex.mp3musicplayer.adapters.AlphaInAnimationAdapter;
import com.tormerex.mp3musicplayer.adapters.ScaleInAnimationAdapter;
import com.tormerex.mp3musicplayer.model.FolderModel;
import com.tormerex.mp3musicplayer.model.SongModel;
import com.tormerex.mp3musicplayer.utils.PlayerUtils;
import com.tormerex.mp3musicplayer.utils.RecyclerItemClickListener;
import com.tormerex.mp3musicplayer.viewholder.FodlerViewHolder;

import java.util.ArrayList;
import java.util.Locale;

public class FolderFragmet extends Fragment {

    RecyclerView allFolderRecycler_view;
    FolderAdapter adpter;
    ArrayList<SongModel> songList ;
    /**
     * Holds the rows on screen. FolderAdapter reads it for count and binding, and its filter
     * clears and refills it, so it always holds the filtered view, not the full set.
     */
    ArrayList<FolderModel> folderlist = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.folders_fragment,null);
        initializeView(view);
        return view;
    }

    private void initializeView(View view) {

        allFolderRecycler_view = view.findViewById(R.id.allFolderRecycler_view);
        allFolderRecycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Registered once per view, so one tap opens the folder once however often the tab loads.
        allFolderRecycler_view.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), allFolderRecycler_view ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent(getActivity(), FolderSongsActivity.class);
                // The position indexes folderlist after any filtering, so the tapped row and the
                // folder sent under "folder" match.
                intent.putExtra("folder", folderlist.get(position));
                startActivity(intent);

            }

            @Override public void onItemLongClick(View view, int position) {
            }
        }));
    }


    /**
     * Needs onCreateView to have run first, because it sets an adapter on allFolderRecycler_view.
     * folderlist is not cleared here, so a repeat load only adds folder names not already present.
     */
    public void loadDataToView(){

        try {

            // On an exception the trace is printed and songList keeps its earlier value, null on
            // the first load, which skips the grouping below.
            songList = PlayerUtils.getAllSongList(getActivity(),-1);
        }catch (Exception e){

            e.printStackTrace();

        }

        if(songList!=null&&songList.size()>0) {
            for (int i = 0; i < songList.size(); i++) {

                if(songList.get(i)!=null) {

                    // The parent directory name is the second-to-last path segment, e.g.
                    // "/sdcard/Music/a.mp3" splits into ["", "sdcard", "Music", "a.mp3"], so inc
                    // is 4 and folderName is "Music".
                    int inc = songList.get(i).getSongUrl().split("/").length;
                    // A URL with no "/" splits to one element, so inc is 1 and the whole URL
                    // becomes the folder name.
                    String folderName = songList.get(i).getSongUrl().split("/")[inc > 1 ? inc - 2 : 0];
                    String path = "";
                    if (inc > 1) {

                        // Joins the segments before the folder itself, so "/sdcard/Music/a.mp3"
                        // (inc 4) yields "" + "/" + "sdcard/" = "/sdcard/", the directory that
                        // contains the folder.
                        for (int k = 0; k < inc - 2; k++) {

                            path += songList.get(i).getSongUrl().split("/")[k] + "/";
                        }

                    } else {

                        path = songList.get(i).getSongUrl().split("/")[0] + "/";
                    }
                    System.out.println(path);
                    boolean isFound = false;
                    // Folders are matched by name alone, so two directories with the same name
                    // under different parents collapse into the first one seen, keeping its path.
                    for (int j = 0; j < folderlist.size(); j++) {

                        if (folderlist.get(j).getRootFolderName().equals(folderName)) {

                            isFound = true;
                            break;
                        }
                    }

                    if (!isFound) {
                        folderlist.add(new FolderModel(folderName, path));
                    }
                }

            }

        }

        // Each load builds a new adapter, so its copy of folderlist, which the search filters,
        // holds the folders just loaded.
        if (folderlist!=null) {
            adpter = new FolderAdapter(folderlist);
        }


        // The animation wrappers stack around the folder adapter, and the scale wrapper is what
        // the recycler view receives.
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adpter);
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);


        allFolderRecycler_view.setAdapter(scaleAdapter);



    }
    /**
     * Does nothing until loadDataToView has built an adapter. The search text is trimmed before
     * filtering.
     */
    public void setEditTextVisibility(String filter){

        if(adpter!=null){

            adpter.filter(filter.trim());

        }

    }



    class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private int POST_TYPE = 1, AD_TYPE = 2;

        ArrayList<FolderModel> listAdapter;
        public FolderAdapter(ArrayList<FolderModel> listAdapter){

            // Copies the list into a separate ArrayList, so the unfiltered folders survive when
            // filter clears the shared folderlist.
            this.listAdapter = new ArrayList<>();
            this.listAdapter.addAll(listAdapter);
        }

        // Filter Class
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // Rebuilds folderlist from the copy. An empty query restores every folder, and
            // otherwise it keeps only the non-null folders whose name contains the query, compared
            // in lower case under the default locale.
            folderlist.clear();
            if (charText.length() == 0) {
                folderlist.addAll(listAdapter);
            } else {
                for (FolderModel folder : listAdapter) {
                    if(folder!=null) {
                        if (folder.getRootFolderName().toLowerCase(Locale.getDefault()).contains(charText)) {
                            folderlist.add(folder);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Counts the filtered shared list rather than the adapter's own copy.
            return (folderlist != null ? folderlist.size(): 0);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((FodlerViewHolder)holder).bindView(folderlist.get(position));

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View  v = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_list_item, parent, false);
            return new FodlerViewHolder(v);
        }
    }
}
