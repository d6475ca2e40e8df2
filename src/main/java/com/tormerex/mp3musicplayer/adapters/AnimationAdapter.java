/*
 * Passes view creation, binding, counts, view types and ids to the wrapped adapter, and adds an
 * entrance animation that each subclass supplies through getAnimators. lastPosition holds the
 * highest position animated so far. Rows bound below or at it are handed to ViewHelper.clear
 * instead, so scrolling back up does not replay the animation.
 */
package com.tormerex.mp3musicplayer.adapters;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormerex.mp3musicplayer.utils.ViewHelper;

/**
 * Wraps another adapter and animates each row the first time it appears. Every call and position
 * is passed through unchanged, and observers are registered on the wrapped adapter, so its own
 * change notifications reach the RecyclerView.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter adapter;
    // Starts at -1 so that position 0, the first row bound, counts as new.
    private int lastPosition = -1;

    AnimationAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    protected abstract Animator[] getAnimators(View view);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        // For example, if rows 0 to 7 are bound on the first layout, they animate and leave
        // lastPosition at 7. Scrolling back to row 3 then takes the else branch. lastPosition is
        // never lowered, so rows bound again after the list shrinks are not animated.
        if (position > lastPosition) {
            for (Animator animator : getAnimators(holder.itemView)) {
                animator.setDuration(300).start();
            }
            lastPosition = position;
        } else {
            ViewHelper.clear(holder.itemView);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        adapter.onViewRecycled(holder);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        // Registering on both adapters lets the RecyclerView observe the wrapper and also hear the
        // notify calls the wrapped adapter makes on its own. Unregistering mirrors this.
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        adapter.unregisterAdapterDataObserver(observer);
    }
}
