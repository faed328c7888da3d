/*
 * Feeds the GrideModel entries in mModelList to a RecyclerView, one GrideCell per row:
 * onCreateViewHolder builds a cell on the activity's context, and onBindViewHolder hands that cell
 * the model at its position.
 */
package com.torderix.demo.AIAudioActivity;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AIAudioRecyclerViewAdapter extends RecyclerView.Adapter<AIAudioRecyclerViewAdapter.RecyclerViewViewHolder> {

    /**
     * Rows are read straight from this list, so after changing it a caller needs one of the
     * adapter's notify methods before the view shows the change.
     */
    public ArrayList<GrideModel> mModelList = new ArrayList<GrideModel>();
    public AIAudioActivity mAIAudioActivity = null;
    public AIAudioRecyclerViewAdapter(AIAudioActivity AIAudioActivity)
    {
        super();
        mAIAudioActivity = AIAudioActivity;
    }
    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        if(mModelList==null){
            return 0;
        }
        return mModelList.size();
    }

    @Override
    public void onBindViewHolder(AIAudioRecyclerViewAdapter.RecyclerViewViewHolder holder, int position) {
        // A position outside the list leaves the cell showing whatever model it had before, rather
        // than throwing.
        if(position>=0&&position<mModelList.size()){
            GrideModel model = mModelList.get(position);
            holder.mGrideCell.setModel(model);
        }
    }

    @Override
    public AIAudioRecyclerViewAdapter.RecyclerViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GrideCell grideCell = new GrideCell(mAIAudioActivity);
        RecyclerViewViewHolder viewHolder= new RecyclerViewViewHolder(grideCell);
        return viewHolder;
    }

    public class RecyclerViewViewHolder extends RecyclerView.ViewHolder {
        public GrideCell mGrideCell=null;
        public RecyclerViewViewHolder(View itemView) {
            super(itemView);
            // Because of this cast, the only item view that may be passed in is a GrideCell, which
            // is what onCreateViewHolder supplies.
            mGrideCell = (GrideCell)itemView;
        }
    }
}
