/*
 * Lists albums, opens an album's songs in SongsOfAlbumsActivity on tap, and filters albums by
 * name. onCreateView sets up the RecyclerView and its click listener. loadDataToView must run
 * after it: it fetches albums through PlayerUtils and wraps a new adapter in alpha and scale
 * animation adapters. The fragment's listAlbums field is shared with the inner adapter, which
 * displays it and rewrites it in place when filtering, so a tap position indexes the rows
 * currently shown.
 */
package com.tormerex.mp3musicplayer.fragmets;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.R;
import com.tormerex.mp3musicplayer.SongsOfAlbumsActivity;
import com.tormerex.mp3musicplayer.adapters.AlphaInAnimationAdapter;
import com.tormerex.mp3musicplayer.adapters.ScaleInAnimationAdapter;
import com.tormerex.mp3musicplayer.model.AlbumsModel;
import com.tormerex.mp3musicplayer.utils.PlayerUtils;
import com.tormerex.mp3musicplayer.utils.RecyclerItemClickListener;
import com.tormerex.mp3musicplayer.viewholder.AlbumeViewHolder;

import java.util.ArrayList;
import java.util.Locale;

public class AlbumsFragment extends Fragment {
    AlbumsAdapter albumsAdapter;
    RecyclerView allAlbumeRecycler_view;
    /**
     * The inner adapter reads and rewrites this field directly instead of keeping its own
     * reference.
     */
    ArrayList<AlbumsModel> listAlbums;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.albums_fragment, null);

        initializeView(view);
        return view;
    }

    private void initializeView(View view) {


        // Initiate RecyclerView
        allAlbumeRecycler_view = view.findViewById(R.id.allAlbumeRecycler_view);
        allAlbumeRecycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Registered once per view, so one tap opens the album once however often the tab loads.
        allAlbumeRecycler_view.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), allAlbumeRecycler_view
                , new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent i = new Intent(getActivity(), SongsOfAlbumsActivity.class);

                // Position indexes listAlbums after any filtering, so it matches the tapped row.
                i.putExtra("album", listAlbums.get(position));
                startActivity(i);

                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


    }


    public void loadDataToView() {

        try {

            // If this throws, listAlbums keeps its previous value, so the adapter is rebuilt from
            // the last loaded list, or not at all if none loaded.
            listAlbums = PlayerUtils.getAlbumsList(getActivity(), -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each load builds a new adapter, so its full copy, which the search filters, is the list
        // just loaded.
        if (listAlbums != null) {
            albumsAdapter = new AlbumsAdapter(listAlbums);
        }


        // Scale wraps alpha, which wraps the album adapter. albumsAdapter is still null here if no
        // load has ever succeeded.
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(albumsAdapter);

        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);


        allAlbumeRecycler_view.setAdapter(scaleAdapter);




    }

    public void setEditTextVisibility(String searchText) {

        // Searches before the first successful load are ignored. Trimming makes "  pop " match
        // like "pop".
        if (albumsAdapter != null) {
            albumsAdapter.filter(searchText.trim());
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

    // Adapter to show Albums
    class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int POST_TYPE = 1, AD_TYPE = 2;
        /**
         * Full copy built from the listAlbums field, not from the constructor parameter;
         * loadDataToView passes that same list.
         */
        ArrayList<AlbumsModel> listAdapter;

        AlbumsAdapter(ArrayList<AlbumsModel> list) {

            listAdapter = new ArrayList<AlbumsModel>();
            listAdapter.addAll(listAlbums);
        }

        //Search in array list
        public void filter(String searchString) {

            // Example: "LIVE" keeps "Live at Home" and "Alive". An empty string restores the whole
            // copy, nulls included, while a non-empty search skips null albums.
            String charText = searchString.toLowerCase(Locale.getDefault());
            listAlbums.clear();
            if (charText.length() == 0) {
                listAlbums.addAll(listAdapter);
            } else {
                for (AlbumsModel listAlb : listAdapter) {
                    if (listAlb != null && listAlb.getAlbumName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        listAlbums.add(listAlb);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // listAlbums stays null if no album load has succeeded.
            return listAlbums != null ? listAlbums.size() : 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            // The cast holds because onCreateViewHolder only builds AlbumeViewHolder and view
            // types are not used.
            final AlbumsModel album = listAlbums.get(position);
            ((AlbumeViewHolder) holder).bindView(album);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_list_item, parent, false);

            return new AlbumeViewHolder(v);
        }
    }
}
