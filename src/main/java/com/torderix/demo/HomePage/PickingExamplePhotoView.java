/*
 * Shows five bundled example photos in a two-column, vertically scrolling staggered grid, with
 * each cell's height derived from its photo's aspect ratio. The constructor computes a column
 * width, attaches a RecyclerView with an inner adapter, constrains it with 7dp side margins and
 * then fills the adapter through loadExamplePhotos. The adapter is a non-static inner class, so it
 * reads the column width and the selection listener straight from this view. Tapping a cell hands
 * its position and model to that listener, if one is set.
 */
package com.torderix.demo.HomePage;

import android.content.Context;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.AssetManagerTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RoundImageView;

import java.util.ArrayList;

public class PickingExamplePhotoView extends ConstraintLayout {
    /**
     * Holds asset paths for one example; only the image path is read in this view. Unset paths
     * stay null: no example sets the video path, example 0 has no mask, and examples 2 and 3 have
     * no anchor-point file, so consumers must allow for null.
     */
    public static class CellModel {
        public String mImageFileName;
        public String mMaskImageFileName;
        public String mVideoFileName;
        public String mDirectionsFileName;
        public String mAnchorPointLinesFileName;
        public String mOtherInfoFileName;
    }

    public static class CellView extends ConstraintLayout {
        public RoundImageView mImageView;
        public CellView(Context context) {
            super(context);

            mImageView = new RoundImageView(context);
            mImageView.setId(View.generateViewId());
            addView(mImageView);

            makeConstraint();
        }

        private void makeConstraint() {
            ConstraintSet constraintSet = new ConstraintSet();
            // A 3dp inset on every side leaves a 6dp gap between neighbouring cells.
            constraintSet.connect(mImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(3, this.getContext()));
            constraintSet.connect(mImageView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(3, this.getContext()));
            constraintSet.connect(mImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(3, this.getContext()));
            constraintSet.connect(mImageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(3, this.getContext()));

            constraintSet.applyTo(this);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, CellModel cellModel);
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewViewHolder> {
        /**
         * loadExamplePhotos replaces this reference wholesale instead of editing it, so any code
         * holding the old list will not see new items.
         */
        public ArrayList<CellModel> mGrideViewCellModelList = new ArrayList<CellModel>();

        class RecyclerViewViewHolder extends RecyclerView.ViewHolder{
            private Context mContext;
            private CellView mCellView;

            public RecyclerViewViewHolder(View itemView) {
                super(itemView);
                // The item view's context is kept for reading assets during binding.
                mContext = itemView.getContext();
                mCellView = (CellView) itemView;
            }
        }

        @NonNull
        @Override
        public RecyclerViewAdapter.RecyclerViewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CellView cellView = new CellView(parent.getContext());
            return new RecyclerViewAdapter.RecyclerViewViewHolder(cellView);
        }

        @Override
        public void onBindViewHolder(@NonNull PickingExamplePhotoView.RecyclerViewAdapter.RecyclerViewViewHolder holder, int position) {
            CellModel cellModel = mGrideViewCellModelList.get(position);
            AllSmallTool.asyncSetImageBitmapFromAssetsFile(holder.mContext, cellModel.mImageFileName, holder.mCellView.mImageView);

            // The image's size is read from the asset file while the bitmap itself loads
            // asynchronously, so the cell gets its final height before the image arrives.
            Size imageSize = AssetManagerTool.getBitmapSizeFromAssetsFile(holder.mContext, cellModel.mImageFileName);
            float whRatio = (float) imageSize.getWidth() / imageSize.getHeight();
            int recyclerViewItemWidth = mGridViewEdgeLength;
            // Height is the column width divided by width over height. For example, a column of
            // 514px and a 1200x1600 image give a ratio of 0.75 and a height of 685px. The computed
            // column width is used, not the measured cell width.
            int recyclerViewItemHeight = (int)(recyclerViewItemWidth / whRatio);

            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,recyclerViewItemHeight);
            holder.mCellView.setLayoutParams(layoutParams);

            // A new listener is set on every bind and replaces the one from the cell's previous
            // use. It captures the bound position and looks up the model again when tapped.
            holder.mCellView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until setOnItemSelectedListener has been called.
                    if (mOnItemSelectedListener != null) {
                        mOnItemSelectedListener.onItemSelected(position, mGrideViewCellModelList.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mGrideViewCellModelList.size();
        }

        public RecyclerViewAdapter() {
            super();
        }
    }

    private int mGridViewEdgeLength;
    private RecyclerViewAdapter mRecyclerViewAdapter = null;
    private RecyclerView mRecyclerView;
    private OnItemSelectedListener mOnItemSelectedListener;

    public PickingExamplePhotoView(Context context) {
        super(context);


        // The column width is half the window width after subtracting 17dp. For example, a 1080px
        // window at density 3 gives (1080 - 51) / 2 = 514 after integer division.
        mGridViewEdgeLength = (ConstraintTool.getWindowWidth(context) - ConstraintTool.dpToPx(17, context)) / 2;

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setId(View.generateViewId());
        addView(mRecyclerView);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter is stored here before loadExamplePhotos runs, because that method writes
        // into it.
        mRecyclerView.setAdapter(mRecyclerViewAdapter = new PickingExamplePhotoView.RecyclerViewAdapter());

        makeConstraint();
        // Loading in the constructor means the grid has content as soon as the view exists.
        // Calling this again replaces the list.
        loadExamplePhotos();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(mRecyclerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(7, this.getContext()));
        constraintSet.connect(mRecyclerView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(mRecyclerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(7, this.getContext()));
        constraintSet.connect(mRecyclerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.applyTo(this);
    }

    public void loadExamplePhotos() {
        ArrayList<CellModel> cellModelAList = new ArrayList<CellModel>();

        {
            CellModel cellModel = new CellModel();
            cellModel.mImageFileName = "Example/0/image.jpg";
            cellModel.mDirectionsFileName = "Example/0/directions.txt";
            cellModel.mAnchorPointLinesFileName = "Example/0/anchorPointLines.txt";
            cellModel.mOtherInfoFileName = "Example/0/otherInfo.txt";
            cellModelAList.add(cellModel);
        }

        {
            CellModel cellModel = new CellModel();
            cellModel.mImageFileName = "Example/1/image.jpg";
            cellModel.mMaskImageFileName = "Example/1/maskImage.png";
            cellModel.mDirectionsFileName = "Example/1/directions.txt";
            cellModel.mAnchorPointLinesFileName = "Example/1/anchorPointLines.txt";
            cellModel.mOtherInfoFileName = "Example/1/otherInfo.txt";
            cellModelAList.add(cellModel);
        }

        {
            CellModel cellModel = new CellModel();
            cellModel.mImageFileName = "Example/2/image.jpg";
            cellModel.mMaskImageFileName = "Example/2/maskImage.png";
            cellModel.mDirectionsFileName = "Example/2/directions.txt";
            cellModel.mOtherInfoFileName = "Example/2/otherInfo.txt";
            cellModelAList.add(cellModel);
        }

        {
            CellModel cellModel = new CellModel();
            cellModel.mImageFileName = "Example/3/image.jpg";
            cellModel.mMaskImageFileName = "Example/3/maskImage.png";
            cellModel.mDirectionsFileName = "Example/3/directions.txt";
            cellModel.mOtherInfoFileName = "Example/3/otherInfo.txt";
            cellModelAList.add(cellModel);
        }

        {
            CellModel cellModel = new CellModel();
            cellModel.mImageFileName = "Example/4/image.jpg";
            cellModel.mMaskImageFileName = "Example/4/maskImage.png";
            cellModel.mDirectionsFileName = "Example/4/directions.txt";
            cellModel.mAnchorPointLinesFileName = "Example/4/anchorPointLines.txt";
            cellModel.mOtherInfoFileName = "Example/4/otherInfo.txt";
            cellModelAList.add(cellModel);
        }


        mRecyclerViewAdapter.mGrideViewCellModelList = cellModelAList;
        // Swapping the list is not enough by itself; this call makes the RecyclerView rebind every
        // cell against the new list.
        mRecyclerViewAdapter.notifyDataSetChanged();
    }
}
