/*
 * Feeds a RecyclerView from the public models list, building every row as a GrideCell tied to the
 * owning activity and binding the GrideModel at each position into it with setModel. The list is
 * read directly, so code that changes models must notify the adapter itself.
 */
package com.torderix.demo.AIVideo;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AIVideoRecyclerViewAdapter extends RecyclerView.Adapter {
    public ArrayList<GrideModel> models = new ArrayList<>();

    public AIVideoActivity activity = null;
    public class RecyclerViewViewHolder extends RecyclerView.ViewHolder {
        public GrideCell cell;
        public RecyclerViewViewHolder(View itemView) {
            super(itemView);
            cell = (GrideCell)itemView;

        }
    }

    public AIVideoRecyclerViewAdapter(AIVideoActivity context) {
        activity = context;
    }

    public RecyclerViewViewHolder createViewHolder() {
        GrideCell v = new GrideCell(activity);
        return new RecyclerViewViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this holder type. A position
        // outside models leaves the cell's previous content untouched.
        RecyclerViewViewHolder viewHolder = (RecyclerViewViewHolder)holder;
        if(position >= 0 && position < models.size()) {
            GrideModel model = models.get(position);
            viewHolder.cell.setModel(model);
        }
    }

    @Override
    public int getItemCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row is the same kind of cell.
        return createViewHolder();
    }
}
