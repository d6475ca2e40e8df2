/*
 * Shows the device's artists in a searchable list and opens an artist's albums on tap.
 * onCreateView prepares the recycler, and loadDataToView must run after it. loadDataToView fetches
 * the list through PlayerUtils into listArtist, wraps a fresh ArtistAdapter in alpha then scale
 * animation adapters, and sets the result on that recycler. listArtist is shared state: the
 * adapter displays it, the click handler reads from it, and filter rewrites it in place from the
 * adapter's unfiltered copy. Searching through setEditTextVisibility does nothing until an adapter
 * has been built.
 */
package com.tormerex.mp3musicplayer.fragmets;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.AlbumsOfArtisActivity;
import com.tormerex.mp3musicplayer.R;
import com.tormerex.mp3musicplayer.adapters.AlphaInAnimationAdapter;
import com.tormerex.mp3musicplayer.adapters.ScaleInAnimationAdapter;
import com.tormerex.mp3musicplayer.model.ArtistsModel;
import com.tormerex.mp3musicplayer.utils.PlayerUtils;
import com.tormerex.mp3musicplayer.utils.RecyclerItemClickListener;
import com.tormerex.mp3musicplayer.viewholder.ArtistViewHolder;

import java.util.ArrayList;
import java.util.Locale;

public class ArtistsFragment extends Fragment {
    RecyclerView allArtistRecycler_view;
    ArrayList<ArtistsModel> listArtist;
    ArtistAdapter artistAdapter;


    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.artis_fragment, null);
        initializeView(view);
        return view;
    }
    public void loadDataToView(){
        try {
            // If fetching throws, listArtist keeps its previous value, and the null check below
            // then keeps the previous adapter too.
            listArtist = PlayerUtils.getArtistList(getActivity());
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Each load builds a new adapter, so its full copy, which the search filters, is the list
        // just loaded.
        if (listArtist != null) {
            artistAdapter = new ArtistAdapter(listArtist);
        }
        // The alpha adapter wraps ArtistAdapter and the scale adapter wraps that, and only the
        // outermost one is handed to the recycler.
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(artistAdapter);
        ScaleInAnimationAdapter scaleInAdapter= new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        allArtistRecycler_view.setAdapter(scaleInAdapter);
    }
    private void initializeView(View view) {
        allArtistRecycler_view = view.findViewById(R.id.allArtistRecycler_view);
        allArtistRecycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Registered once per view, so one tap opens the artist once however often the tab loads.
        allArtistRecycler_view.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), allArtistRecycler_view, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), AlbumsOfArtisActivity.class);
                // listArtist is the filtered list the adapter shows, so position picks the tapped
                // row even during a search; the model travels as the "artist" extra.
                intent.putExtra("artist", listArtist.get(position));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

    }
    public void setEditTextVisibility(String  query){

        if(artistAdapter != null) {
            // Trimming means surrounding spaces don't block a match, and an all-space query shows
            // every artist.
            artistAdapter.filter(query.trim());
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

    class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int POST_TYPE = 1;
        private int AD_TYPE = 2;
        ArrayList<ArtistsModel> listAdapter;

        /**
         * Copies the fragment's listArtist into listAdapter, which stays unchanged as the full set
         * that filter draws from.
         */
        ArtistAdapter(ArrayList<ArtistsModel> postList) {
            listAdapter=new ArrayList<>();
            listAdapter.addAll(listArtist);
        }

        public void filter(String charText) {
            // Matching is a case-insensitive substring test: the query "BE" becomes "be" and keeps
            // "The Beatles", since "the beatles" contains it.
            charText = charText.toLowerCase(Locale.getDefault());

            // The same list object is cleared and refilled, so getItemCount, binding and the click
            // handler all see the result; null entries in the copy are skipped.
            listArtist.clear();
            if (charText.length() == 0) {
                listArtist.addAll(listAdapter);
            }
            else
            {
                for (ArtistsModel artistsModel : listAdapter)
                {
                    if (artistsModel != null) {
                        if (artistsModel.getArtistName().toLowerCase(Locale.getDefault()).contains(charText))
                        {
                            listArtist.add(artistsModel);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }


        public int getItemCount() {

            // Reports no rows while no list has been loaded.
            if (listArtist != null) {
                return listArtist.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder,  int i) {

            // The cast holds because onCreateViewHolder only ever creates an ArtistViewHolder,
            // whatever the view type.
            ArtistViewHolder artistViewHolder=(ArtistViewHolder)viewHolder;
            artistViewHolder.bindView(listArtist.get(i));

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            // The parent supplies layout params, but the row is not attached, since RecyclerView
            // attaches rows itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.artist_list_item,viewGroup,false);
            return   new ArtistViewHolder(view);
        }

    }
}
