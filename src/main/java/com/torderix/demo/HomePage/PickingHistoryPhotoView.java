/*
 * Shows saved editing drafts from the history root directory as a two-column staggered grid of
 * thumbnails, with a centred hint text when there are none. The constructor registers the instance
 * on MainApplication, derives the column width, builds the RecyclerView and hint, lays them out
 * and calls loadHistoryPhotos. That method turns each draft subdirectory that has a layer-0
 * thumbnail.jpg into a CellModel, swaps the adapter's list and toggles the hint. Cell taps and
 * taps on a cell's "more" icon go to the listeners with position and model, and deleteItem removes
 * a draft from disk and from the list.
 */
package com.torderix.demo.HomePage;

import android.content.Context;
import android.graphics.Point;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.AssetManagerTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.LayerModel.WindowInfo_FileIO;
import com.torderix.demo.Foundation.RoundImageView;
import com.torderix.demo.MainApplication;
import com.torderix.demo.PickingImage.FileTool;
import com.torderix.demo.R;

import java.io.File;
import java.util.ArrayList;

public class PickingHistoryPhotoView extends ConstraintLayout {
    /**
     * Width of one grid column in px: (window width − 17dp) / 2 with integer division, e.g. a
     * 1080px window where 17dp is 51px gives 514.
     */
    private int mGridViewEdgeLength;

    // View
    private RecyclerView mRecyclerView;
    /**
     * Created in the constructor; loadHistoryPhotos replaces its list wholesale.
     */
    private RecyclerViewAdapter mRecyclerViewAdapter = null;
    private TextView mNoHistoryTextView = null;

    // FLAG
    private boolean mShowNoHistoryTextView = false;

    // Interface
    private OnMoreViewClickListener mOnMoreViewClickListener;
    private OnItemSelectedListener mOnItemSelectedListener;


    /**
     * mSelfDir is a draft directory name with a trailing "/", appended directly to the history
     * root path in deleteItem and passed to getLayerRootDir in loadHistoryPhotos.
     */
    public static class CellModel {
        public String mSelfDir; // 主目录
        public String mThumbnailFileName;
    }

    // 自定义的加载照片的RecyclerView适配器
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewViewHolder> {
        public ArrayList<CellModel> mGrideViewCellModelList = new ArrayList<>();

        /**
         * Keeps the thumbnail's aspect ratio at column width, reading its size from the file on
         * every call, e.g. an 800x600 thumbnail gives w2h 1.333 and a 514px column gives a 385px
         * cell.
         */
        public int getCellHeight(int position) {
            Size wh = AssetManagerTool.getBitmapSizeFromFile(mGrideViewCellModelList.get(position).mThumbnailFileName);
            float w2h = (float)wh.getWidth() / (float)wh.getHeight();
            int cellHeight = (int)((float)mGridViewEdgeLength / w2h);
            return cellHeight ;
        }

        public RecyclerViewAdapter(){}

        @Override
        public RecyclerViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            GrideCell cell = new GrideCell(parent.getContext());
            return new RecyclerViewViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerViewViewHolder holder, final int position) {
            final CellModel model = mGrideViewCellModelList.get(position);
            final RecyclerViewViewHolder localHolder = holder;

            // Returning true consumes every touch on the more icon, so those touches never reach
            // the cell's click listener below.
            holder.mGrideCell.mMoreImageView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        Point p = new Point();
                        // x is 53dp (60dp − 7dp) left of the cell's right edge, e.g. at 3px per dp
                        // a cell at left 0 and 514 wide gives 21 + 514 − 180 = 355; y starts 40dp
                        // above the cell's bottom and is then moved down by 255dp plus the status
                        // bar height.
                        p.x = ConstraintTool.dpToPx(7, v.getContext()) + localHolder.mGrideCell.getLeft() + localHolder.mGrideCell.getWidth() - ConstraintTool.dpToPx(60, v.getContext());
                        p.y = localHolder.mGrideCell.getTop() + localHolder.mGrideCell.getHeight() - ConstraintTool.dpToPx(40, v.getContext());
                        p.y = p.y + ConstraintTool.dpToPx(255, v.getContext()) + ConstraintTool.getStatusBarHeight(v.getContext());

                        if(mOnMoreViewClickListener != null)
                            mOnMoreViewClickListener.onMoreViewClick(position, mGrideViewCellModelList.get(position), v, p);
                    }
                    return true;
                }
            });

            // The thumbnail is set asynchronously, so a recycled cell can briefly show its
            // previous image.
            AllSmallTool.asyncSetImageBitmap(model.mThumbnailFileName, null, holder.mGrideCell.mImageView);
            // AbsListView params are given to a RecyclerView child; width MATCH_PARENT makes
            // the cell fill its column.
            android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getCellHeight(position));
            holder.mGrideCell.setLayoutParams(params);

            // The listener is replaced on every bind, so it reports the position of the current
            // binding.
            holder.mGrideCell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemSelectedListener != null)
                        mOnItemSelectedListener.onItemSelected(position, mGrideViewCellModelList.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mGrideViewCellModelList.size();
        }

        // 自定义的ViewHolder，持有每个Item的的所有界面元素
        class RecyclerViewViewHolder extends RecyclerView.ViewHolder {
            private Context mContext;
            private GrideCell mGrideCell;

            /**
             * The cast holds because onCreateViewHolder always supplies a GrideCell.
             */
            public RecyclerViewViewHolder(View view) {
                super(view);
                mContext = view.getContext();
                mGrideCell = (GrideCell)view;
            }
        }
    }

    // View
    // 自定义的网格中的一个单元Cell
    public class GrideCell extends ConstraintLayout {
        public RoundImageView mImageView;
        public ImageView mMoreImageView;

        /**
         * The image fills the cell minus a 3dp margin on each side; the more icon, added second so
         * it draws on top, is a 60x30dp box pinned to the bottom-right corner.
         */
        public GrideCell(Context context) {
            super(context);

            mImageView = new RoundImageView(context);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageView.setId(View.generateViewId());
            addView(mImageView);

            mMoreImageView = new ImageView(context);
            mMoreImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mMoreImageView.setId(View.generateViewId());
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.more, mMoreImageView);
            addView(mMoreImageView);

            makeConstraint();
        }

        private void makeConstraint(){
            // 约束所有控件
            ConstraintSet set = new ConstraintSet();

            set.connect(mImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(3, getContext()));
            set.connect(mImageView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(3, getContext()));
            set.connect(mImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(3, getContext()));
            set.connect(mImageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(3, getContext()));

            set.connect(mMoreImageView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            set.connect(mMoreImageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
            set.constrainWidth(mMoreImageView.getId(), ConstraintTool.dpToPx(60, getContext()));
            set.constrainHeight(mMoreImageView.getId(), ConstraintTool.dpToPx(30, getContext()));

            set.applyTo(this);
        }
    }

    /**
     * Stores this instance in MainApplication, replacing any earlier one there.
     */
    public PickingHistoryPhotoView(Context context) {
        super(context);

        MainApplication.mApplication.mPickingHistoryPhotoView = this;

        int windowWidth = ConstraintTool.getWindowWidth(context);
        mGridViewEdgeLength = (windowWidth - ConstraintTool.dpToPx(17, context)) / 2;

        // RecyclerView
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setId(View.generateViewId());
        addView(mRecyclerView);
        // Two vertical columns; each cell's width comes from MATCH_PARENT within its column.
        StaggeredGridLayoutManager slm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(slm);
        mRecyclerView.setAdapter(mRecyclerViewAdapter = new RecyclerViewAdapter());

        mNoHistoryTextView = new TextView(context);
        mNoHistoryTextView.setId(View.generateViewId());
        mNoHistoryTextView.setTextColor(0xFFCCCCCC);
        mNoHistoryTextView.setTextSize(11);
        mNoHistoryTextView.setText("剪辑草稿会保存在这里, 快去创作作品吧~");
        mNoHistoryTextView.setGravity(Gravity.CENTER);
        addView(mNoHistoryTextView);

        // At this point getHeight() is 0, so the hint's top margin is 0 until the pre-draw pass
        // below re-applies the layout with the real height.
        makeConstraint();

        // Runs before every frame and re-applies the constraints; returning true lets the draw go
        // ahead.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                return true;
            }
        });

        loadHistoryPhotos();
    }

    /**
     * Stores the flag and text, then makeConstraint applies the visibility.
     */
    public void setShowNoHistoryTextView(boolean showNoHistoryTextView, String text){
        mShowNoHistoryTextView = showNoHistoryTextView;
        mNoHistoryTextView.setText(text);
        makeConstraint();
    }

    /**
     * position must be a valid list index; ArrayList.get throws otherwise, before any file is
     * touched.
     */
    public void deleteItem(int position){
        CellModel model = mRecyclerViewAdapter.mGrideViewCellModelList.get(position);
        // <根目录>/<历史记录目录缩写名>/<图像的记录目录缩写名>/
        String delDirName = WindowInfo_FileIO.getHistoryRootDir(getContext()) + model.mSelfDir;
        // The whole draft directory, thumbnail included, is removed from disk before the list
        // entry is dropped.
        FileTool.deleteDirectory(new File(delDirName));
        mRecyclerViewAdapter.mGrideViewCellModelList.remove(position);
        // A full data-set change rebinds all cells, so every click listener picks up its shifted
        // position.
        mRecyclerViewAdapter.notifyDataSetChanged();

        if(mRecyclerViewAdapter.mGrideViewCellModelList == null || mRecyclerViewAdapter.mGrideViewCellModelList.size() == 0) {
            setShowNoHistoryTextView(true, "剪辑草稿会保存在这里, 快去创作作品吧~");
        }
        else {
            setShowNoHistoryTextView(false, "剪辑草稿会保存在这里, 快去创作作品吧~");
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener){
        mOnItemSelectedListener = listener;
    }

    public void setOnMoreViewClickListener(OnMoreViewClickListener listener){
        mOnMoreViewClickListener = listener;
    }

    /**
     * Insets the RecyclerView 7dp on each side over the full height and places the 40dp-high hint
     * band at a third of this view's height.
     */
    private void makeConstraint(){
        // 约束所有控件
        ConstraintSet set = new ConstraintSet();
        set.connect(mRecyclerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(7, getContext()));
        set.connect(mRecyclerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(7, getContext()));
        set.connect(mRecyclerView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(mRecyclerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        set.connect(mNoHistoryTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(mNoHistoryTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        // h/2 − h/6 with integer division, e.g. a height of 1800 gives 900 − 300 = 600px.
        set.connect(mNoHistoryTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getHeight()/2 - getHeight()/6);
        set.constrainHeight(mNoHistoryTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        set.applyTo(this);

        // GONE rather than INVISIBLE, so the hidden hint takes no layout space.
        if(mShowNoHistoryTextView)
            mNoHistoryTextView.setVisibility(VISIBLE);
        else
            mNoHistoryTextView.setVisibility(GONE);
    }


    //-------load----------------------
    // 载入历史记录目录
    public void loadHistoryPhotos(){
        // Builds a fresh list so the adapter's reference is swapped in one step.
        ArrayList<CellModel> models = new ArrayList<>();
        String historyRootPath = WindowInfo_FileIO.getHistoryRootDir(getContext());

        // 按时间排序
        ArrayList<File> fileList = FileTool.fileListSortByTime(new File(historyRootPath));

        // A null file list is treated as empty, which leads to the hint being shown.
        for(int i = 0; fileList != null && i < fileList.size(); i++){
            File file = fileList.get(i);
            if(!file.isDirectory())
                continue;
            String dirName = file.getName();
            CellModel model = new CellModel();
            // The trailing slash lets later code append file and directory names directly.
            model.mSelfDir = dirName + "/";
            // The thumbnail is looked up in layer 0's root directory; drafts without it are
            // skipped and so never appear or get deleted through this grid.
            String thumbnailName = WindowInfo_FileIO.getLayerRootDir(getContext(), model.mSelfDir, 0) + "thumbnail.jpg";
            File thumbnailFile = new File(thumbnailName);
            if(!thumbnailFile.exists())
                continue;
            model.mThumbnailFileName = thumbnailName;
            models.add(model);
        }

        mRecyclerViewAdapter.mGrideViewCellModelList = models;
        mRecyclerViewAdapter.notifyDataSetChanged();

        if(models.size() == 0){
            setShowNoHistoryTextView(true, "剪辑草稿会保存在这里, 快去创作作品吧~");
        }
        else {
            setShowNoHistoryTextView(false, "剪辑草稿会保存在这里, 快去创作作品吧~");
        }

        // Clears the application-wide mHistoryChanged flag after every reload.
        MainApplication.mApplication.mHistoryChanged = false;
    }

    /**
     * Called on a tap anywhere on a cell outside the more icon, with the position captured at its
     * latest bind.
     */
    public interface OnItemSelectedListener{
        void onItemSelected(int position, CellModel model);
    }

    /**
     * point is the position computed in onBindViewHolder from the cell's bounds plus fixed dp
     * offsets, and v is the more icon.
     */
    public interface OnMoreViewClickListener {
        void onMoreViewClick(int position, CellModel cellModel, View v, Point point);
    }
};
