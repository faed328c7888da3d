/*
 * A `ConstraintLayout` with an inner adapter that builds every cell holder around a new
 * `CommunityCellView` and forwards binding to `bindItem` by position. Its only constructor passes
 * a null context to the superclass.
 */
package com.torderix.demo.AIPaintingPage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.recyclerview.widget.RecyclerView;

public class CommunityView extends ConstraintLayout {

    protected CommunityView() {
        super(null);
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            throw null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // `viewType` is ignored, so every item gets the same kind of holder.
            return createCellViewHolder(parent);
        }

        public RecyclerViewViewHolder createCellViewHolder(ViewGroup parent) {
            // The cell takes its context from the parent passed in.
            CommunityCellView cellView = new CommunityCellView(parent.getContext());
            RecyclerViewViewHolder viewHolder = new RecyclerViewViewHolder(cellView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // The cast assumes every holder came from `createCellViewHolder`. The holder itself is
            // not passed on; only the position reaches `bindItem`.
            RecyclerViewViewHolder myViewHolder = (RecyclerViewViewHolder) holder;
            bindItem(position);
        }

        public void bindItem(@SuppressLint("RecyclerView") int position) {
            throw null;
        }


        /**
         * An inner class of the adapter, so an adapter instance is needed to construct it.
         */
        public class RecyclerViewViewHolder extends RecyclerView.ViewHolder {
            public RecyclerViewViewHolder(View itemView) {
                super(itemView);
                Context context = itemView.getContext();
                AIPaintingActivity.GrideCell grideCell = itemView instanceof AIPaintingActivity.GrideCell ? (AIPaintingActivity.GrideCell)itemView : null;
            }
        }
    }

    /**
     * A click listener whose `onClick` ignores the clicked view and does nothing.
     */
    public static class NoOpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {}
    }
}
