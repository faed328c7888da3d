/*
 * Shows media thumbnails in a four-column grid, tracks one selected item and, in audio-preview
 * mode, plays or pauses the selected item when it is tapped a second time. MediaGridView owns a
 * GridView whose adapter renders each GrideViewCellModel into a GrideViewCell, which stacks a
 * GrideBitmapView, a play icon and a duration label. Selection and play flags live in the models.
 * When state changes, the visible cells are patched directly, and getView re-applies model state
 * to cells that scroll into view. setModelList supplies the data, the OnItemSelectedListener hears
 * each selection, and release stops and drops the player that audio preview creates.
 */
package com.torderix.demo.Foundation;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.R;

import java.util.ArrayList;

public class MediaGridView extends ConstraintLayout{
    protected GrideViewAdapter mGrideViewAdapter = null;
    protected GridView mGridView;
    /**
     * Pixel edge of one cell: a quarter of the window width, e.g. 1080 px gives 270. It serves as
     * the column width, the row height and the size requested for thumbnails.
     */
    protected int mGridViewEdgeLength;
    /**
     * -1 means nothing is selected; every read is range-checked against the adapter's model list
     * before use.
     */
    protected int mSelectedIndex = -1;
    /**
     * When false, every tap only selects; when true, a tap on the already selected item toggles
     * its playback instead.
     */
    protected boolean mPreviewAudio = false;
    protected Context mContext;
    protected ContentResolver mContentResolver;
    /**
     * Stays null until setAudioUri succeeds, and becomes null again after release or a failed
     * setup, so every use is null-checked.
     */
    public VideoPlayer mVideoPlayer;
    private OnItemSelectedListener mOnItemSelectedListener;
    public MediaGridView(Context context, ContentResolver contentResolver) {
        super(context);
        mContext = context;
        mContentResolver = contentResolver;

        mGridViewEdgeLength = ConstraintTool.getWindowWidth(context) / 4;

        mGridView = new GridView(context);
        mGridView.setId(View.generateViewId());
        // A 1 dp gap between cells in both directions.
        int spaceDp = ConstraintTool.dpToPx(1,mContext);
        mGridView.setHorizontalSpacing(spaceDp);
        mGridView.setVerticalSpacing(spaceDp);
        mGridView.setNumColumns(4);
        // Lets the grid adjust column widths to fill its width, since four quarter-width columns
        // plus three gaps do not fit exactly.
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setColumnWidth(mGridViewEdgeLength);
        addView(mGridView);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int i, long l) {
                // Outside preview mode a repeated tap re-selects the same index, which clears its
                // play flag and notifies the listener again.
                if(!mPreviewAudio){
                    setSelectedIndex(i);
                }else {
                    if(mSelectedIndex != i){
                        setSelectedIndex(i);
                    }else{
                        // A second tap on the selected item flips the model's mPlaying flag.
                        // Starting builds a fresh player for the model's Uri through setAudioUri
                        // before it plays.
                        GrideViewCellModel curretnModel = mGrideViewAdapter.mGrideViewCellModelList.get(i);
                        if(curretnModel.mPlaying){
                            if(mVideoPlayer != null){
                                mVideoPlayer.setPlaying(false);
                            }
                            curretnModel.mPlaying = false;
                        }else{
                            setAudioUri(curretnModel.mUri);
                            if(mVideoPlayer != null){
                                mVideoPlayer.setPlaying(true);
                            }
                            curretnModel.mPlaying = true;
                        }
                        mSelectedIndex = i;
                        // Pushes the new play flag to the visible cell so its rotating play icon
                        // starts or stops.
                        updateItem(mSelectedIndex);
                    }
                }
            }
        });

        mGrideViewAdapter = new GrideViewAdapter();
        mGridView.setAdapter(mGrideViewAdapter);

        makeConstraint();
    }

    public void setPreviewAudio(boolean value){
        mPreviewAudio = value;
    }

    /**
     * Forwards only to the player; the play flags in the models and cells are left as they are.
     */
    public void setPlaying(boolean play){
        if(mVideoPlayer != null){
            mVideoPlayer.setPlaying(play);
        }
    }

    /**
     * Playback stops before the player is released. Clearing the field makes later calls skip the
     * player until a new tap creates another one.
     */
    public void release(){
        if(mVideoPlayer != null)
        {
            mVideoPlayer.setPlaying(false);
            mVideoPlayer.release();
            mVideoPlayer =null;
        }
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position, e.g.
     * index 10 with 8 first visible gives child 2. An off-screen cell yields null and is skipped;
     * getView restores it from the model later.
     */
    private void updateItem(int index){
        if(mGridView == null){
            return;
        }
        int i = index - mGridView.getFirstVisiblePosition();
        if (i>= 0 && i<mGrideViewAdapter.mGrideViewCellModelList.size()){
            MediaGridView.GrideViewCell view = (MediaGridView.GrideViewCell) mGridView.getChildAt(i);
            MediaGridView.GrideViewCellModel model = mGrideViewAdapter.mGrideViewCellModelList.get(index);
            if(view != null && model != null) {
                view.setPlaying(model.mPlaying);
                view.setHiddenDurationTextView(!model.mIsVideo);
            }
        }
    }

    /**
     * Any previous player is released first. If initDecoder returns a negative value, this
     * returns early and mVideoPlayer stays null. If any exception is thrown, the player is set to null.
     */
    private void setAudioUri(Uri uri){
        if(uri == null){
            return;
        }
        release();
        try {
            HardVideoDecoder videoDecoder = new HardVideoDecoder();
            if(videoDecoder.initDecoder(getContext(),uri,1) < 0){
                return;
            }
            mVideoPlayer = new VideoPlayer();
            mVideoPlayer.init(videoDecoder,true,null);
        }catch (Exception e) {
            e.printStackTrace();
            mVideoPlayer =null;
            return;
        }
    }

    public int getCount(){
        return mGrideViewAdapter.mGrideViewCellModelList.size();
    }

    /**
     * An out-of-range index is ignored completely. Otherwise the previous model and its visible
     * cell lose both selected and playing, the new ones are marked selected, the player is paused,
     * and the listener fires last with the model already updated.
     */
    public void setSelectedIndex(int index){
        if(index >= 0 && index < mGrideViewAdapter.mGrideViewCellModelList.size()) {
            if (mSelectedIndex >= 0 && mSelectedIndex < mGrideViewAdapter.mGrideViewCellModelList.size()) {
                GrideViewCellModel selectedModel = mGrideViewAdapter.mGrideViewCellModelList.get(mSelectedIndex);
                selectedModel.mSelected = false;
                selectedModel.mPlaying = false;
                int first = mGridView.getFirstVisiblePosition();
                // The child may be null when the old selection is scrolled off screen; the model
                // flags cleared above still reach it through getView.
                GrideViewCell selectedView = (GrideViewCell) mGridView.getChildAt(mSelectedIndex - first);
                if(selectedView != null){
                    selectedView.setSelected(false);
                    selectedView.setPlaying(false);
                }
            }
            mSelectedIndex = index;

            GrideViewCellModel currentModel = mGrideViewAdapter.mGrideViewCellModelList.get(mSelectedIndex);
            currentModel.mSelected = true;
            int first = mGridView.getFirstVisiblePosition();
            GrideViewCell curretView = (GrideViewCell) mGridView.getChildAt(mSelectedIndex - first);
            if(curretView != null) {
                curretView.setSelected(true);
                curretView.setPlaying(false);
            }
            if(mVideoPlayer!=null){
                mVideoPlayer.setPlaying(false);
            }

            if(mOnItemSelectedListener != null){
                mOnItemSelectedListener.onItemSelected(mSelectedIndex,currentModel);
            }


        }
    }

    /**
     * Returns null when nothing is selected or when the stored index is past the end of the
     * current list.
     */
    public GrideViewCellModel getSelectedModel(){
        if(mSelectedIndex >= 0 && mSelectedIndex<mGrideViewAdapter.mGrideViewCellModelList.size()){
            return mGrideViewAdapter.mGrideViewCellModelList.get(mSelectedIndex);
        }
        return null;
    }

    /**
     * The list is used by reference and mSelectedIndex is left unchanged, so an old index that is
     * still in range now refers to an entry in the new list.
     */
    public void setModelList(ArrayList<GrideViewCellModel> modelList){
        mGrideViewAdapter.mGrideViewCellModelList = modelList;
        mGrideViewAdapter.notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener OnItemSelectedListener) {
        mOnItemSelectedListener = OnItemSelectedListener;
    }

    /**
     * Pins the grid to all four edges of this layout.
     */
    private void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(mGridView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mGridView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(mGridView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mGridView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(this);
    }

    /**
     * One grid entry. getView divides mDuration by 1000 before formatting, so it is taken as
     * milliseconds. The thumbnail callback fills mWidth and mHeight.
     */
    public static class GrideViewCellModel{
        public String name;
        public boolean mIsVideo = false;
        public int mId = 0;
        public Uri mUri = null;
        public boolean mSelected = false;
        public int mWidth = 0;
        public int mHeight = 0;
        public long mDuration = 0;
        public boolean mPlaying = false;
    }

    /**
     * Inner class, so getView can read mContext and mGridViewEdgeLength. The item id is simply the
     * position.
     */
    public class GrideViewAdapter extends BaseAdapter{
        public ArrayList<GrideViewCellModel> mGrideViewCellModelList = new ArrayList<GrideViewCellModel>();

        @Override
        public int getCount() {
            return mGrideViewCellModelList.size();
        }

        @Override
        public Object getItem(int i) {
            return mGrideViewCellModelList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the recycled view when given. e.g. mDuration 65000 is shown as the string
         * second2String gives for 65 seconds. Each cell is a full column wide and
         * mGridViewEdgeLength tall.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null){
                view = new GrideViewCell(mContext);
            }
            GrideViewCell cell =(GrideViewCell)view;
            GrideViewCellModel model = mGrideViewCellModelList.get(i);
            cell.mDurationTextView.setText(AllSmallTool.second2String((long) (model.mDuration / Math.pow(10, 3))));
            if(model.mIsVideo){
                cell.setHiddenDurationTextView(false);
            }else{
                cell.setHiddenDurationTextView(true);
            }
            // Clears the old bitmap first so a recycled cell does not show the previous entry's
            // thumbnail while the new one loads.
            cell.setTag(model);
            cell.setBitmap(null);
            AllSmallTool.asyncGetThumbnailFromUri(view.getContext(),model.mIsVideo,model.mId,model.mUri, new Size(mGridViewEdgeLength,mGridViewEdgeLength),new GrideViewCellAsyGetBitmapListener(cell,model));
            cell.setSelected(model.mSelected);
            cell.setPlaying(model.mPlaying);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mGridViewEdgeLength));
            return cell;
        }

        /**
         * Keeps the cell and model captured when the request was made and writes the result into
         * the model, and into the cell while it still shows that model.
         */
        class GrideViewCellAsyGetBitmapListener implements AllSmallTool.AsyncGetBitmapListener{
            MediaGridView.GrideViewCell mCell;
            MediaGridView.GrideViewCellModel mModel;
            public GrideViewCellAsyGetBitmapListener(MediaGridView.GrideViewCell cell,  MediaGridView.GrideViewCellModel model){
                mCell = cell;
                mModel = model;
            }
            @Override
            public void completeBitmap(Bitmap bmp) {
                // Without a bitmap the cell stays blank and the model records a 100x100 size.
                if(bmp == null){
                    mModel.mWidth = 100;
                    mModel.mHeight = 100;
                }else{
                    if(mCell.getTag() == mModel){
                        mCell.setBitmap(bmp);
                    }
                    mModel.mWidth = bmp.getWidth();
                    mModel.mHeight = bmp.getHeight();
                }
            }
        }
    }

    /**
     * Layers the thumbnail, a centered play icon and a bottom-right duration label, and re-runs
     * makeConstraint whenever a flag changes visibility.
     */
    public class GrideViewCell extends ConstraintLayout{
        GrideBitmapView mGrideBitmapView;
        TextView mDurationTextView;
        ImageView mPlayIconImageView;
        private boolean mHiddenDurationTextView = true;
        private boolean mPlaying = false;
        private Thread mSpinThread = null;
        /**
         * The icon is rotated from a background thread, so each rotation step is posted to the
         * main looper.
         */
        Handler mMainThread = new Handler(Looper.getMainLooper());
        public GrideViewCell(Context context) {
            super(context);
            mGrideBitmapView = new GrideBitmapView(context);
            mGrideBitmapView.setId(View.generateViewId());
            addView(mGrideBitmapView);

            mPlayIconImageView = new ImageView(context);
            mPlayIconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mPlayIconImageView.setId(View.generateViewId());
            AllSmallTool.asyncSetImageBitmap(getResources(),R.mipmap.local_video_play,mPlayIconImageView);
            addView(mPlayIconImageView);

            mDurationTextView = new TextView(context);
            mDurationTextView.setId(View.generateViewId());
            mDurationTextView.setText("00:00/00:00");
            mDurationTextView.setTextColor(Color.WHITE);
            mDurationTextView.setTextSize(10);
            mDurationTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
            addView(mDurationTextView);
            makeConstraint();
        }

        public void setHiddenDurationTextView(boolean value){
            mHiddenDurationTextView = value;
            makeConstraint();
        }

        /**
         * Starts a thread, unless one is still running, that, while mPlaying stays true, posts a 1 degree rotation of the icon
         * about every 10 ms, roughly 100 degrees a second. Setting false ends the loop on its next
         * check. makeConstraint then shows or hides the icon.
         */
        public void setPlaying(boolean playing){
            mPlaying = playing;
            if(playing && (mSpinThread == null || !mSpinThread.isAlive())){
            mSpinThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mPlaying) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mMainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                mPlayIconImageView.setRotation(mPlayIconImageView.getRotation() + 1);
                            }
                        });
                    }
                }
            });
            mSpinThread.start();
            }

            makeConstraint();
        }

        public void setBitmap(Bitmap value){
            mGrideBitmapView.setBitmap(value);
        }
        /**
         * Passes the flag only to the bitmap view, which draws the border. The cell's own View
         * selected state is never set, since super is not called.
         */
        @Override
        public void setSelected(boolean value){
            mGrideBitmapView.setSelected(value);
        }

        /**
         * The icon side is an eighth of the window width, half a cell edge (1080 px gives 135).
         * The duration label is 80 by 20 dp in the bottom-right corner. Visibility is set after
         * applyTo so these flags decide it last.
         */
        private void makeConstraint(){
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.connect(mGrideBitmapView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mGrideBitmapView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(mGrideBitmapView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.connect(mGrideBitmapView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

            constraintSet.centerHorizontally(mPlayIconImageView.getId(),ConstraintSet.PARENT_ID);
            constraintSet.centerVertically(mPlayIconImageView.getId(),ConstraintSet.PARENT_ID);
            constraintSet.constrainWidth(mPlayIconImageView.getId(), ConstraintTool.getWindowWidth(getContext())/8);
            constraintSet.constrainHeight(mPlayIconImageView.getId(), ConstraintTool.getWindowWidth(getContext())/8);

            constraintSet.connect(mDurationTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(mDurationTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            constraintSet.constrainWidth(mDurationTextView.getId(), ConstraintTool.dpToPx(80,getContext()));
            constraintSet.constrainHeight(mDurationTextView.getId(), ConstraintTool.dpToPx(20,getContext()));
            constraintSet.applyTo(this);
            if(mHiddenDurationTextView) {
                mDurationTextView.setVisibility(View.INVISIBLE);
            }else{
                mDurationTextView.setVisibility(View.VISIBLE);
            }

            if(mPlaying){
                mPlayIconImageView.setVisibility(View.VISIBLE);
            }else{
                mPlayIconImageView.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Draws the thumbnail center-cropped to fill the view, plus a green stroke border while
     * selected.
     */
    public class GrideBitmapView extends View {
        private Bitmap mBitmap = null;
        private boolean mSelected = false;

        public GrideBitmapView(Context context) {
            super(context);
        }
        /**
         * A null bitmap makes onDraw draw nothing but the border.
         */
        public void setBitmap(Bitmap bmp){
            mBitmap = bmp;
            System.gc();
            invalidate();
        }

        @Override
        public void setSelected(boolean selected) {
            mSelected = selected;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Paint paint = new Paint();
            paint.setColor(ColorMagager.GREEN);
            paint.setStrokeWidth(ConstraintTool.dpToPx(4,mContext));
            paint.setStyle(Paint.Style.STROKE);
            int width = getWidth();
            int height = getHeight();
            if(mBitmap != null) {
                float bmpEdgeRatio = (float) mBitmap.getWidth() / mBitmap.getHeight();
                float viewRatio = (float) getWidth() / getHeight();
                Rect srcRect;
                // Center crop: a 400x300 bitmap in a 270x270 view gives ratios 1.33 and 1.0, so
                // cropWidth is 300 and leftX 50, giving source (50,0,350,300). A 300x400 bitmap
                // takes the other branch: cropHeight 300, leftY 50.
                if(bmpEdgeRatio > viewRatio){
                    int cropWidth = (int) (viewRatio * mBitmap.getHeight());
                    int leftX = (mBitmap.getWidth() - cropWidth) / 2;
                    srcRect = new Rect(leftX, 0, mBitmap.getWidth() - leftX, mBitmap.getHeight());
                }else{
                    int cropHeight  = (int) (mBitmap.getWidth() / viewRatio);
                    int leftY = (mBitmap.getHeight() - cropHeight) / 2;
                    srcRect = new Rect(0, leftY, mBitmap.getWidth(), mBitmap.getHeight() - leftY);
                }
                Rect destRect = new Rect(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(mBitmap, srcRect,destRect, paint);
            }

            if(mSelected) {
                // The stroke is centered on the view's edges, so only its inner half of the 4 dp
                // width falls inside the view.
                canvas.drawRect(0,0,width,height,paint);
            }
        }
    }

    /**
     * Called from setSelectedIndex after the model is marked selected, including when the same
     * index is selected again.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int index,GrideViewCellModel model);
    }
}
