/*
 * Shows a list of albums on a dark background, one row per ListViewCellModel. Each row shows up to
 * three stacked cover thumbnails and the album title with its item count. setModelList installs a
 * new adapter over the caller's list. A tapped row's model is handed to the OnSelectedListener,
 * which is read at tap time and so can be set before or after the data. The inner adapter and cell
 * read the outer mContext to create views and convert dp sizes.
 */
package com.torderix.demo.Foundation;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;

import java.util.ArrayList;

public class AlbumListView extends ConstraintLayout {

    private OnSelectedListener mOnSelectedListener;
    private ContentResolver mContentResolver = null;
    private ListView mAlbumListView;
    private Context mContext;
    /**
     * Null until setModelList runs; the click handler reads it, which works because rows exist
     * only once an adapter is set.
     */
    private ListViewAdapter mAdapter;


    public AlbumListView(Context context, ContentResolver contentResolver) {
        super(context);

        this.mContext = context;
        this.mContentResolver = contentResolver;

        this.setBackgroundColor(Color.DKGRAY);

        mAlbumListView = new ListView(context);
        mAlbumListView.setId(View.generateViewId());
        mAlbumListView.setDividerHeight(0);
        // A fully transparent selector, so tapped rows show no highlight.
        mAlbumListView.setSelector(new ColorDrawable(Color.argb(0x00, 0, 0, 0)));
        mAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mOnSelectedListener != null) {
                    // The position indexes the adapter's current list directly, which is the same
                    // list object the caller passed to setModelList.
                    mOnSelectedListener.onSelectedListViewCellModel(mAdapter.mModelList.get(position));
                }
            }
        });
        this.addView(mAlbumListView);
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.mOnSelectedListener = onSelectedListener;
    }

    /**
     * Builds a new adapter on each call and keeps a reference to the list, not a copy, so later
     * changes to that list show up after the ListView refreshes.
     */
    public void setModelList(ArrayList<ListViewCellModel> cellModelList) {
        mAdapter = new ListViewAdapter();
        mAdapter.mModelList = cellModelList;
        mAlbumListView.setAdapter(mAdapter);
    }

    public interface OnSelectedListener {
        public void onSelectedListViewCellModel(ListViewCellModel cellModel);
    }

    /**
     * One album: its title and the media items it holds. The first three items supply the row's
     * covers, and the number of items becomes the count in the title.
     */
    public static class ListViewCellModel {
        public String mTitle;
        public int mBucketId;
        public long mDuration;
        public ArrayList<MediaGridView.GrideViewCellModel> mItemArrayList = new ArrayList<MediaGridView.GrideViewCellModel>();
    }

    public class ListViewAdapter extends BaseAdapter {

        public ArrayList<ListViewCellModel> mModelList = new ArrayList<ListViewCellModel>();

        @Override
        public int getCount() {
            return mModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return mModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only through this cast, which holds because this adapter
            // creates nothing but ListViewCell rows.
            ListViewCell listViewCell = (ListViewCell)convertView;
            if (listViewCell == null) {
                listViewCell = new ListViewCell(mContext);
            }

            ListViewCellModel listViewCellModel = mModelList.get(position);
            // Every one of the three slots gets a call, with false, -1 and null when the album has
            // fewer items. A recycled cell therefore has each slot set again for the new row.
            if (listViewCellModel.mItemArrayList.size() > 0) {
                MediaGridView.GrideViewCellModel item = listViewCellModel.mItemArrayList.get(0);
                listViewCell.setCoverImageUri1(item.mIsVideo, item.mId, item.mUri);
            }
            else {
                listViewCell.setCoverImageUri1(false, -1, null);
            }

            if (listViewCellModel.mItemArrayList.size() > 1) {
                MediaGridView.GrideViewCellModel item = listViewCellModel.mItemArrayList.get(1);
                listViewCell.setCoverImageUri2(item.mIsVideo, item.mId, item.mUri);
            }
            else {
                listViewCell.setCoverImageUri2(false, -1, null);
            }

            if (listViewCellModel.mItemArrayList.size() > 2) {
                MediaGridView.GrideViewCellModel item = listViewCellModel.mItemArrayList.get(2);
                listViewCell.setCoverImageUri3(item.mIsVideo, item.mId, item.mUri);
            }
            else {
                listViewCell.setCoverImageUri3(false, -1, null);
            }

            // Appends the item count, so an album named Camera with 12 items reads Camera(12).
            listViewCell.setTitle(listViewCellModel.mTitle + "(" + listViewCellModel.mItemArrayList.size() + ")");
            listViewCell.setLayoutParams(new AbsListView.LayoutParams(ConstraintTool.getWindowWidth(mContext), ConstraintTool.dpToPx(70,mContext)));

            return listViewCell;
        }
    }

    /**
     * Album row whose three cover images are offset to look like a stack, with the title to their
     * right.
     */
    public class ListViewCell extends ConstraintLayout {

        private ImageView mCoverImageView1;
        private ImageView mCoverImageView2;
        private ImageView mCoverImageView3;
        private TextView mTitleTextView;

        public ListViewCell(Context context) {
            super(context);

            //foreground
            mCoverImageView1 = new ImageView(context);
            mCoverImageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mCoverImageView1.setId(View.generateViewId());
            mCoverImageView2 = new ImageView(context);
            mCoverImageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mCoverImageView2.setId(View.generateViewId());
            mCoverImageView3 = new ImageView(context);
            mCoverImageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mCoverImageView3.setId(View.generateViewId());
            // Views added later are drawn on top, so adding them in reverse order puts cover 1,
            // the first item, in front.
            this.addView(mCoverImageView3);
            this.addView(mCoverImageView2);
            this.addView(mCoverImageView1);

            //label
            mTitleTextView = new TextView(context);
            mTitleTextView.setId(View.generateViewId());
            mTitleTextView.setTextColor(Color.WHITE);
            mTitleTextView.setTextSize(14);
            mTitleTextView.setGravity(Gravity.LEFT+Gravity.CENTER_VERTICAL);
            this.addView(mTitleTextView);

            this.makeConstraint();
        }

        private void makeConstraint() {
            ConstraintSet constraintSet = new ConstraintSet();
            // Each cover further back is narrower and starts higher, so its top edge shows above
            // the one in front. All three are centred at 45dp from the left: 10 + 70/2, 11.5 +
            // 67/2 and 13 + 64/2.
            constraintSet.connect(mCoverImageView1.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, mContext));
            constraintSet.constrainWidth(mCoverImageView1.getId(), ConstraintTool.dpToPx(70,mContext));
            constraintSet.connect(mCoverImageView1.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(15, mContext));
            constraintSet.connect(mCoverImageView1.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, mContext));
            constraintSet.connect(mCoverImageView2.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(11.5f, mContext));
            constraintSet.constrainWidth(mCoverImageView2.getId(), ConstraintTool.dpToPx(67,mContext));
            constraintSet.connect(mCoverImageView2.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(12, mContext));
            constraintSet.connect(mCoverImageView2.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, mContext));
            constraintSet.connect(mCoverImageView3.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(13f, mContext));
            constraintSet.constrainWidth(mCoverImageView3.getId(), ConstraintTool.dpToPx(64,mContext));
            constraintSet.connect(mCoverImageView3.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(9, mContext));
            constraintSet.connect(mCoverImageView3.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, mContext));

            // The title starts 10dp right of the front cover and is tied to the parent's top and
            // bottom, which centres it vertically in the row.
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mCoverImageView1.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, mContext));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, mContext));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, mContext));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, mContext));
            constraintSet.applyTo(this);
        }

        /**
         * Requests a 200x200 thumbnail for the front cover through AllSmallTool, which sets the
         * image view asynchronously.
         */
        public void setCoverImageUri1(boolean isVideo, int id, Uri uri) {
            Size size = new Size(200, 200);
            AllSmallTool.asyncSetImageThumbnail(this.getContext(), isVideo, id, uri, size, mCoverImageView1);
        }

        public void setCoverImageUri2(boolean isVideo, int id, Uri uri) {
            Size size = new Size(200, 200);
            AllSmallTool.asyncSetImageThumbnail(this.getContext(), isVideo, id, uri, size, mCoverImageView2);
        }

        public void setCoverImageUri3(boolean isVideo, int id, Uri uri) {
            Size size = new Size(200, 200);
            AllSmallTool.asyncSetImageThumbnail(this.getContext(), isVideo, id, uri, size, mCoverImageView3);
        }

        public void setTitle(String title) {
            mTitleTextView.setText(title);
        }
    }

}
