/*
 * Builds and drives the bottom panel for warping the current image layer. Two sliders choose a
 * grid of 2 to 20 rows and columns, radio buttons choose an orthogonal or free-point starting grid
 * and straight or curved rendering, and four lock toggles plus two slide-in sub-panels (grid index
 * and rotation) refine editing. viewWillAppear loads the layer's WarpInfo, or its warp keyframe at
 * the playhead, into the shared WarpView and the activity's render view. A new grid size rebuilds
 * WarpInfo through reset_forRowColumn and enters a pending state that the next button commits
 * through forced_doneRowColumnSetting. setEditImageActivity must run before viewWillAppear or any
 * click, and makeConstraint rebuilds the layout from the current flags before every draw.
 */
package com.torderix.demo.EditImage.Warp;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.AnchorPoint.KeyFrameICONView;
import com.torderix.demo.EditImage.Camera.ExportAnmateDialog;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.Home.FlowBackgroundView;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WarpInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Ratio.RatioBottomToolView;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.DoneView;
import com.torderix.demo.Foundation.RadioButton;
import com.torderix.demo.Foundation.SliderView;
import com.torderix.demo.Foundation.TimelinePanelView;
import com.torderix.demo.R;

import java.util.ArrayList;

/**
 * As a ConstraintLayout built entirely in code, it gives every child a generated id in the
 * constructor before makeConstraint refers to it, and it positions every child through a
 * ConstraintSet rather than through layout parameters set on the views.
 */
public class WarpBottomToolView extends ConstraintLayout {
    /**
     * Null until setEditImageActivity runs. The constructor only stores listeners that dereference
     * it later, so construction works without it, but viewWillAppear, setInitStyle,
     * reset_forRowColumn, setGreenDoneHint and the slider listeners dereference it at once and
     * need it set first.
     */
    private EditImageActivity  mEditImageActivity = null;

    public ImageView mGridIndexToolImageView;
    public TextView mGridIndexToolTextView;
    public ImageView mLockPanXImageView;
    public TextView mLockPanXTextView;
    public ImageView mLockPanYImageView;
    public TextView mLockPanYTextView;
    public ImageView mLockPinXImageView;
    public TextView mLockPinXTextView;
    public ImageView mLockPinYImageView;
    public TextView mLockPinYTextView;
    public ImageView mRotateToolImageView;
    public TextView mRotateToolTextView;
    /**
     * Toggle state of the four lock buttons, flipped by lockPinXClick, lockPinYClick,
     * lockPanXClick and lockPanYClick. In this class each flag only decides which icon is shown;
     * the fields are public and start false, matching the unlock icons loaded in the constructor.
     */
    public boolean mLockPinX = false;
    public boolean mLockPinY = false;
    public boolean mLockPanX = false;
    public boolean mLockPanY = false;

    /**
     * Possible values of mInitStyle. 0 means the grid is described by lists of x and y values,
     * giving straight orthogonal lines; 1 means a free grid of individual points with stored
     * bounds. viewWillAppear maps WarpInfo.mIsOrthogonal onto these two values.
     */
    public static int Orthogonal_InitStyle = 0;
    public static int Free_InitStyle = 1;

    /**
     * Read by reset_forRowColumn and forced_doneRowColumnSetting to choose between the orthogonal
     * and free-point branches. It starts orthogonal, matching the orthogonal radio button that the
     * constructor selects, and viewWillAppear sets it directly from the loaded WarpInfo so that
     * entering the panel never rebuilds the grid.
     */
    private int mInitStyle = Orthogonal_InitStyle;

    /**
     * Which sub-panel is slid in. makeConstraint reads both flags, so setShowGridIndexToolView and
     * setShowRotateToolView assign them before they relayout; while false the sub-panel sits past
     * the right edge.
     */
    private boolean mShowGridIndexToolView = false;
    private boolean mShowRotateToolView = false;

    private TextView mColumnHintTextView;
    private TextView mColumnValueTextView;
    private TextView mDoneRowColumnSettingTextView;

    public RadioButton mFreeInitStyleButton;
    private TextView mFreeInitStyleTextView;
    public RadioButton mOrthogonalInitStyleButton;
    private TextView mOrthogonalInitStyleTextView;
    private TextView mRowHintTextView;
    private TextView mRowValueTextView;
    private FlowBackgroundView.BackgroundView mRowColumnSettingBackgroundView;
    public SliderView mColumnSliderView;
    public SliderView mRowSliderView;
    /**
     * True while a new grid size waits for confirmation with the next button. In that state the
     * lock, grid index and rotate clicks do nothing, the style buttons only store the choice, and
     * makeConstraint hides those controls and shows the init-style choice and the next button.
     * setGreenDoneHint is the writer that also recolours and relayouts, so assignments should go
     * through it.
     */
    boolean mGreenDoneHint = false;

    /**
     * Confirmation shown when the grid size changes while the current layer has warp keyframes.
     * Both objects are created once in setEditImageActivity; the slider listeners set new
     * listeners on its cancel and confirm texts each time the dialog is shown.
     */
    AlertDialog  mDialog;
    ExportAnmateDialog  mExportAnmateDialog;
    /**
     * Loads the warp state into the panel and both views each time the panel is shown. The steps
     * run in order: discard conflicting keyframes, leave split-line mode, switch the layer into
     * warp mode, choose the WarpInfo source, push the grid layout, push the current points and
     * decide the pending state, then refresh the keyframe icon and timeline. It needs
     * setEditImageActivity to have run and a current layer to exist.
     */
    public void viewWillAppear(){
        TimelinePanelView timelinePanelView = mEditImageActivity.mTimelinePanelView;
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        // Coordinate, sway, falling and wave keyframes are discarded on entry, and the matrix and
        // timeline are reset to time 0. This is needed because warp cannot be shown together with them.
        if (layerInfo.mLayerCoordKeyFrameInfo.existKeyFrame()
                || layerInfo.mSwayKeyFrameInfo.existKeyFrame()
                || layerInfo.mFallingKeyFrameInfo.existKeyFrame()
                || layerInfo.mWaveKeyFrameInfo.existKeyFrame()
        ){
            mEditImageActivity.clearKeyFrame();
            mEditImageActivity.mTordeRixView.resetMatrix4();
            timelinePanelView.setProgress(0.0f);
            timelinePanelView.firstVideoThumbnailView().setCurrentPTS(0);
        }

        // Split-line mode at index 0 is turned off on entry whenever it is on, so the warp grid is
        // edited on the plain layer.
        if (mEditImageActivity.mTordeRixView.getSplitLineModel(0)){
            mEditImageActivity.mTordeRixView.setSplitLineModel(false, 0);
        }
        float windowAspect = WindowInfo.shareWindowInfo().getWindowAspect(); // 窗口比例
        float selfLayerAspect = layerInfo.mSelfLayerAspect; // 图层比例
        if (windowAspect>=0)
        {}
        else
        {
            windowAspect = layerInfo.mSelfLayerAspect;
        }
        if (WindowInfo.shareWindowInfo().mWindowAspectType!=1){
            RatioBottomToolView.gpuAspect2CPUAspect_windowAspect(mEditImageActivity);
            mEditImageActivity.clearKeyFrameWithSplitLineModel(false);
        }
        // Warp becomes the layer's one active effect: the sway, falling and wave flags are cleared
        // on the layer, and the render view's falling flag is cleared as well.
        layerInfo.isWarp = true;
        layerInfo.isSway = false;
        layerInfo.isFalling = false;
        layerInfo.isWave = false;

        mEditImageActivity.mTordeRixView.setIsFalling(false);

        // Read after the possible reset to time 0 above, so when other keyframes were discarded
        // the warp keyframe is looked up at PTS 0.
        long  currentPTS = timelinePanelView.firstVideoThumbnailView().getCurrentPTS();
        WarpInfo  warpInfo;
        // Without warp keyframes the panel edits a copy of the layer's own WarpInfo. With
        // keyframes the timeline first receives the list of keyframe PTS values, and the keyframe
        // item at currentPTS supplies the WarpInfo instead.
        if(layerInfo.mWarpKeyFrameInfo.existKeyFrame()==false){
            warpInfo = layerInfo.mWarpInfo.copy();

        }else{
            timelinePanelView.firstVideoThumbnailView().setKeyFramePTS(layerInfo.mWarpKeyFrameInfo.getKeyFramePTSs());
            warpInfo = layerInfo.mWarpKeyFrameInfo.getKeyFrameItem(currentPTS).getWarpInfo();
        }
        // The init-style radio buttons follow the loaded WarpInfo rather than the state left from
        // the panel's last use; mInitStyle is assigned directly here instead of through
        // setInitStyle, which would rebuild the grid on a change.
        mInitStyle = warpInfo.mIsOrthogonal?Orthogonal_InitStyle:Free_InitStyle;
        mOrthogonalInitStyleButton.setSelected(warpInfo.mIsOrthogonal);
        mFreeInitStyleButton.setSelected(!(warpInfo.mIsOrthogonal));

        // The straight or curve choice is kept on layer 0, not on the current layer, and the two
        // radio buttons are set as an exclusive pair from it.
        if (WindowInfo.shareWindowInfo().getLayerInfo(0).mWarpCurveStyle){
            this.mCurveStyleButton.setSelected(true);
            this.mStraightLineStyleButton.setSelected(false);
        }else{
            this.mCurveStyleButton.setSelected(false);
            this.mStraightLineStyleButton.setSelected(true);
        }

        // Orthogonal grids travel as x and y value lists to both views. The y list length is the
        // row count and the x list length the column count, so 3 y-values and 5 x-values put 3 on
        // the row slider and 5 on the column slider.
        if (warpInfo.mIsOrthogonal){
            mEditImageActivity.mTordeRixView.setXYValues(warpInfo.getX_values(), warpInfo.getY_values());
            mEditImageActivity.mWarpViewsManager.mView.setXYValues(warpInfo.getX_values(), warpInfo.getY_values());
            mEditImageActivity.mWarpViewsManager.mView.setDataForUI(warpInfo.mWarpPointArrayList,warpInfo.mPointOperationList_List);
            setDataForUI(warpInfo.getY_values().size(),  warpInfo.getX_values().size() );
        }else{
            // Free grids pass their initial points twice: as the CCPoint3D list to WarpView and as
            // a flat x, y, z float array to the render view, together with the point count. Four
            // points give a 12-float array, point i filling indices 3i to 3i+2.
            float[] init_warpPoints = new float[warpInfo.m_init_WarpPointArrayList.size()*3];
            {
                int dataIndex = 0;
                for (int i=0; i<warpInfo.m_init_WarpPointArrayList.size(); i++){
                    init_warpPoints[dataIndex++] = warpInfo.m_init_WarpPointArrayList.get(i).x;
                    init_warpPoints[dataIndex++] = warpInfo.m_init_WarpPointArrayList.get(i).y;
                    init_warpPoints[dataIndex++] = warpInfo.m_init_WarpPointArrayList.get(i).z;
                }
            }
            mEditImageActivity.mWarpViewsManager.mView.set_init_warpPoints(  warpInfo.mMinX, warpInfo.mMaxX, warpInfo.mMinY,  warpInfo.mMaxY,  warpInfo.mRow,   warpInfo.mColumn, warpInfo.m_init_WarpPointArrayList);
            mEditImageActivity.mTordeRixView.set_init_warpPoints(  warpInfo.mMinX, warpInfo.mMaxX, warpInfo.mMinY,  warpInfo.mMaxY,  warpInfo.mRow,   warpInfo.mColumn, init_warpPoints, warpInfo.m_init_WarpPointArrayList.size());
            // For a free grid the slider values come from the stored mRow and mColumn rather than
            // from list lengths.
            setDataForUI(warpInfo.mRow,  warpInfo.mColumn);

            mEditImageActivity.mWarpViewsManager.mView.setDataForUI(warpInfo.mWarpPointArrayList,warpInfo.mPointOperationList_List);
        }

        // A non-empty point list means a grid was committed earlier, so the panel opens in the
        // committed state and WarpView is told setup is done; an empty list opens it pending, with
        // WarpView told setup is not done, until next is pressed.
        if (warpInfo.mWarpPointArrayList.size()>0) {
            ArrayList<CCPoint3D> warpPointArrayList = warpInfo.mWarpPointArrayList;

            // The drawn positions are the stored points combined with each point's operation list
            // and the current window aspect by WarpInfo.point3DListMultiplyOperationList_List; the
            // flat array below is built from that result, not from the raw points.
            ArrayList<CCPoint3D> warpPointArrayList_mul =
                    WarpInfo.point3DListMultiplyOperationList_List(warpPointArrayList, warpInfo.mPointOperationList_List, WindowInfo.shareWindowInfo().getWindowAspect());


            float[] warpPoints = new float[warpPointArrayList_mul.size()*3];
            {
                int dataIndex = 0;
                for (int i=0; i<warpPointArrayList_mul.size(); i++){
                   warpPoints[dataIndex++] = warpPointArrayList_mul.get(i).x;
                   warpPoints[dataIndex++] = warpPointArrayList_mul.get(i).y;
                   warpPoints[dataIndex++] = warpPointArrayList_mul.get(i).z;
                }
            }

            // Straight and curved rendering take the same flat array and count; only the
            // render-view entry point differs, chosen from layer 0's mWarpCurveStyle.
            if (WindowInfo.shareWindowInfo().getLayerInfo(0).mWarpCurveStyle){
                mEditImageActivity.mTordeRixView.setWarpPoints_curve(warpPoints, warpPointArrayList_mul.size());
            }else{
                mEditImageActivity.mTordeRixView.setWarpPoints(warpPoints, warpPointArrayList_mul.size());
            }

            setGreenDoneHint(false);
            mEditImageActivity.mWarpViewsManager.mView.setDoneSetRowColumn(true);
        }else{
            setGreenDoneHint(true);
            mEditImageActivity.mWarpViewsManager.mView.setDoneSetRowColumn(false);
        }

        // A negative keyframe index means the playhead is not on a keyframe, so the key icon is
        // set to its Add style; any other index sets the Sub style.
        int currentKeyFrameIndex = timelinePanelView.firstVideoThumbnailView().getCurrentKeyFrameIndex();
        if (currentKeyFrameIndex<0){
            mEditImageActivity.mKeyFrameICONView.setKeyFrameStyle(KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add);
        }else{
            mEditImageActivity.mKeyFrameICONView.setKeyFrameStyle(KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Sub);
        }

        // The timeline is re-laid out and its scroll position checked after its keyframe PTS
        // values may have changed above, and the grid index sub-panel refreshes last.
        timelinePanelView.makeConstraint();

        timelinePanelView.resetScrollXIfNeed();

        mGridIndexToolView.updateUI();
    }
    /**
     * Shows a row and a column count on the two sliders and their value labels. viewWillAppear
     * passes the y-value count or mRow as row and the x-value count or mColumn as column, and the
     * labels are set explicitly from the same ints.
     */
    public void  setDataForUI(int row,   int column){
        mRowSliderView.setCurrentValue_only(row);
        mColumnSliderView.setCurrentValue_only(column);
        mRowValueTextView.setText(""+row);
        mColumnValueTextView.setText(""+column);
    }


    /**
     * Controls laid out by makeConstraint; mGridIndexToolView and mRotateToolView are the two
     * slide-in sub-panels, and mDoneView with mTitleTextView form the bottom title bar.
     */
    public DoneView mDoneView;
    public RadioButton mCurveStyleButton;
    private TextView mCurveStyleTextView;
    private FlowBackgroundView.BackgroundView mInitStyleBackgroundView;
    public RadioButton mStraightLineStyleButton;
    private TextView mStraightLineStyleTextView;
    private FlowBackgroundView.BackgroundView mStyleBackgroundView;
    private View mTitleSplitLineView;
    public TextView mTitleTextView;
    public GridIndexToolView mGridIndexToolView;
    private RotateToolView  mRotateToolView;
    /**
     * Creates every child with a generated id, adds it and wires its clicks, then lays out once
     * and again before each draw. The add order is also the drawing order: the two sub-panels are
     * added after the panel controls so they draw over them when slid in, and the split line is
     * added last.
     */
    public WarpBottomToolView(Context context){
        super(context);

        {
            mLockPinXImageView = new ImageView(context);
            mLockPinXImageView.setScaleType (ImageView.ScaleType.FIT_CENTER);
            mLockPinXImageView.setId(generateViewId());
            // Each lock icon starts as unlock, matching its false flag; the bitmap is loaded
            // asynchronously by AllSmallTool, and each later toggle loads its icon the same way.
            AllSmallTool.asyncSetImageBitmap( getResources(), R.mipmap.unlock, mLockPinXImageView);
            addView(mLockPinXImageView);
            mLockPinXImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lock toggles ignore clicks while a grid size is pending. makeConstraint only
                    // fades them to alpha 0 in that state, and a view at alpha 0 still receives
                    // clicks, so this check is what keeps them inert; the label and icon of each
                    // lock share the same handler.
                    if (mGreenDoneHint){
                    }else{
                        lockPinXClick();
                    }
                }
            });
        }
        {
            mLockPinXTextView = new TextView(context);
            mLockPinXTextView.setId(generateViewId());
            mLockPinXTextView.setText("缩放(X)");
            mLockPinXTextView.setTextColor(Color.WHITE);
            mLockPinXTextView.setTextSize(10);
            mLockPinXTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            mLockPinXTextView.getPaint().setFakeBoldText(false);
            addView(mLockPinXTextView);
            mLockPinXTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGreenDoneHint){
                    }else{
                        lockPinXClick();
                    }

                }
            });
        }


        {
            mLockPinYTextView = new TextView(context);
            mLockPinYTextView.setId(generateViewId());
            mLockPinYTextView.setText("缩放(Y)");
            mLockPinYTextView.setTextColor(Color.WHITE);
            mLockPinYTextView.setTextSize(10);
            mLockPinYTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            mLockPinYTextView.getPaint().setFakeBoldText(false);
            addView(mLockPinYTextView);
            mLockPinYTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGreenDoneHint){
                    }else{
                        lockPinYClick();
                    }
                }
            });
        }

        {
            mLockPinYImageView = new ImageView(context);
            mLockPinYImageView.setScaleType (ImageView.ScaleType.FIT_CENTER);
            mLockPinYImageView.setId(generateViewId());
            AllSmallTool.asyncSetImageBitmap( getResources(), R.mipmap.unlock, mLockPinYImageView);
            addView(mLockPinYImageView);
            mLockPinYImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGreenDoneHint){
                    }else{
                        lockPinYClick();
                    }
                }
            });
        }

        {
            mLockPanXImageView = new ImageView(context);
            mLockPanXImageView.setScaleType (ImageView.ScaleType.FIT_CENTER);
            mLockPanXImageView.setId(generateViewId());
            AllSmallTool.asyncSetImageBitmap( getResources(), R.mipmap.unlock, mLockPanXImageView);
            addView(mLockPanXImageView);
            mLockPanXImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGreenDoneHint){
                    }else{
                        lockPanXClick();
                    }
                }
            });
        }

        {
            mLockPanXTextView = new TextView(context);
            mLockPanXTextView.setId(generateViewId());
            mLockPanXTextView.setText("移动(X)");
            mLockPanXTextView.setTextColor(Color.WHITE);
            mLockPanXTextView.setTextSize(10);
            mLockPanXTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            mLockPanXTextView.getPaint().setFakeBoldText(false);
            addView(mLockPanXTextView);
            mLockPanXTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGreenDoneHint){
                    }else{
                        lockPanXClick();
                    }
                }
            });
        }

        {
            mLockPanYImageView = new ImageView(context);
            mLockPanYImageView.setScaleType (ImageView.ScaleType.FIT_CENTER);
            mLockPanYImageView.setId(generateViewId());
            AllSmallTool.asyncSetImageBitmap( getResources(), R.mipmap.unlock, mLockPanYImageView);
            addView(mLockPanYImageView);
            mLockPanYImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGreenDoneHint){
                    }else{
                        lockPanYClick();
                    }
                }
            });
        }
        {
            mLockPanYTextView = new TextView(context);
            mLockPanYTextView.setId(generateViewId());
            mLockPanYTextView.setText("移动(Y)");
            mLockPanYTextView.setTextColor(Color.WHITE);
            mLockPanYTextView.setTextSize(10);
            mLockPanYTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            mLockPanYTextView.getPaint().setFakeBoldText(false);
            addView(mLockPanYTextView);
            mLockPanYTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGreenDoneHint){
                    }else{
                        lockPanYClick();
                    }
                }
            });
        }

        {
            mGridIndexToolTextView = new TextView(context);
            mGridIndexToolTextView.setId(generateViewId());
            mGridIndexToolTextView.setText("遮挡");
            mGridIndexToolTextView.setTextColor(Color.WHITE);
            mGridIndexToolTextView.setTextSize(10);
            mGridIndexToolTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            mGridIndexToolTextView.getPaint().setFakeBoldText(false);
            addView(mGridIndexToolTextView);
            mGridIndexToolTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGreenDoneHint){
                    }else{
                        // Opens the grid index sub-panel from either its label or its arrow icon;
                        // the panel is closed again through its own back image, wired below.
                        setShowGridIndexToolView(true);
                    }

                }
            });
        }
        {
            mGridIndexToolImageView = new ImageView(context);
            mGridIndexToolImageView.setScaleType (ImageView.ScaleType.FIT_CENTER);
            mGridIndexToolImageView.setId(generateViewId());
            AllSmallTool.asyncSetImageBitmap( getResources(), R.mipmap.enter, mGridIndexToolImageView);
            addView(mGridIndexToolImageView);
            mGridIndexToolImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGreenDoneHint){
                    }else{
                        setShowGridIndexToolView(true);
                    }

                }
            });
        }

        {
            mRotateToolTextView = new TextView(context);
            mRotateToolTextView.setId(generateViewId());
            mRotateToolTextView.setText("旋转");
            mRotateToolTextView.setTextColor(Color.WHITE);
            mRotateToolTextView.setTextSize(10);
            mRotateToolTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            mRotateToolTextView.getPaint().setFakeBoldText(false);
            addView(mRotateToolTextView);
            mRotateToolTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGreenDoneHint){
                    }else{
                        setShowRotateToolView(true);
                    }
                }
            });
        }

        {
            mRotateToolImageView = new ImageView(context);
            mRotateToolImageView.setScaleType (ImageView.ScaleType.FIT_CENTER);
            mRotateToolImageView.setId(generateViewId());
            AllSmallTool.asyncSetImageBitmap( getResources(), R.mipmap.enter, mRotateToolImageView);
            addView(mRotateToolImageView);
            mRotateToolImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGreenDoneHint){
                    }else{
                        setShowRotateToolView(true);
                    }
                }
            });
        }

        {
            // Row/column panel: a background whose colour shows the pending state, a labelled
            // slider each for rows and columns with a value label, and the next button.
            mRowColumnSettingBackgroundView = new FlowBackgroundView.BackgroundView(context);
            mRowColumnSettingBackgroundView.setId(generateViewId());
            addView(mRowColumnSettingBackgroundView);

            mRowHintTextView = new TextView(context);
            mRowHintTextView.setId(generateViewId());
            mRowHintTextView.setText("行数");
            mRowHintTextView.setTextColor(Color.WHITE);
            mRowHintTextView.setTextSize(12);
            mRowHintTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            addView(mRowHintTextView);
            {
                mRowSliderView = new SliderView(context);
                mRowSliderView.setId(generateViewId());
                // Both sliders span 2 to 20 and start at 4; the value labels are initialised to
                // "4" separately, so the start value and the label texts must be changed together.
                mRowSliderView.setMinValue(2);
                mRowSliderView.setMaxValue(20);
                mRowSliderView.setCurrentValue_only(4.0f);
                addView(mRowSliderView);
                // Fires while the slider moves. The float is truncated to an int, 4.7 becoming 4,
                // and nothing happens unless the result differs from the row count WarpView
                // currently shows, so movement within one step rebuilds nothing.
                mRowSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
                    @Override
                    public void valueChanged(float value) {
                        int row = (int)value;
                        WarpView warpView = mEditImageActivity.mWarpViewsManager.mView;
                        if (row == warpView.getNumberOfWarpRows()){
                        }else{
                            LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                            // A new grid size makes existing warp keyframes unusable, so when the
                            // current layer has any, the change waits for the dialog; the slider
                            // already shows the new value meanwhile.
                            if(layerInfo.mWarpKeyFrameInfo.existKeyFrame())
                            {
                                // The dialog window is sized to 300 by 140 dp after show,
                                // converted to pixels with the activity's density.
                                mDialog.show();
                                mDialog.getWindow().setLayout(
                                        ConstraintTool.dpToPx(300, mEditImageActivity),
                                        ConstraintTool.dpToPx(140, mEditImageActivity)
                                );
                                // Listeners are set again on every show; setOnClickListener
                                // replaces the previous listener, so each button acts on the row
                                // captured by this step only. Cancel moves the slider back to
                                // WarpView's current row count and leaves the grid and keyframes
                                // untouched.
                                mExportAnmateDialog.mCancelTextView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                        mRowSliderView.setCurrentValue_only(warpView.getNumberOfWarpRows());
                                    }
                                });
                                // Confirm runs the same sequence as the direct path below: update
                                // the label, clear layer 0's warp keyframes and the timeline's
                                // keyframe marks, then rebuild the grid from both sliders' current
                                // values.
                                mExportAnmateDialog.mOkTextView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                        mRowValueTextView.setText(""+row);
                                        WindowInfo.shareWindowInfo().getLayerInfo(0).mWarpKeyFrameInfo.clearKeyFrame();
                                        mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                                        reset_forRowColumn((int)mRowSliderView.getCurrentValue(),  (int)mColumnSliderView.getCurrentValue());

                                        int column = warpView.getNumberOfWarpColumns();

                                        // Same size rule as the direct path: a 2 by 2 grid is
                                        // committed at once, any other size enters the pending
                                        // state.
                                        if (row == 2 && column == 2){
                                            forced_doneRowColumnSetting();
                                            setGreenDoneHint(false);
                                            warpView.setDoneSetRowColumn(true);
                                        }else{
                                            setGreenDoneHint(true);
                                            warpView.setDoneSetRowColumn(false);
                                        }
                                    }
                                });
                            }else{
                                // Without warp keyframes the new row count applies immediately:
                                // label, keyframe clearing and grid rebuild, in that order, since
                                // reset_forRowColumn reads the slider values.
                                mRowValueTextView.setText(""+row);
                                WindowInfo.shareWindowInfo().getLayerInfo(0).mWarpKeyFrameInfo.clearKeyFrame();
                                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                                reset_forRowColumn((int)mRowSliderView.getCurrentValue(),  (int)mColumnSliderView.getCurrentValue());
                                // The column count is read back from WarpView after the rebuild. A
                                // 2 by 2 grid is committed straight away through
                                // forced_doneRowColumnSetting with no next step; any other size
                                // sets the pending state and tells WarpView that setup is not
                                // done, so the user must press next.
                                int column = warpView.getNumberOfWarpColumns();

                                if (row == 2 && column == 2){
                                    forced_doneRowColumnSetting();
                                    setGreenDoneHint(false);
                                    warpView.setDoneSetRowColumn(true);
                                }else{
                                    setGreenDoneHint(true);
                                    warpView.setDoneSetRowColumn(false);
                                }
                            }


                        }
                    }

                    @Override
                    public void valueChangedEnd(float value) {

                    }
                });
            }



            mRowValueTextView = new TextView(context);
            mRowValueTextView.setId(generateViewId());
            mRowValueTextView.setTextColor(Color.WHITE);
            mRowValueTextView.setTextSize(12);
            mRowValueTextView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            mRowValueTextView.setText("4");
            addView(mRowValueTextView);

            mColumnHintTextView = new TextView(context);
            mColumnHintTextView.setId(generateViewId());
            mColumnHintTextView.setText("列数");
            mColumnHintTextView.setTextColor(Color.WHITE);
            mColumnHintTextView.setTextSize(12);
            mColumnHintTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            addView(mColumnHintTextView);

            {
                mColumnSliderView = new SliderView(context);
                mColumnSliderView.setId(generateViewId());
                mColumnSliderView.setMinValue(2);
                mColumnSliderView.setMaxValue(20);
                mColumnSliderView.setCurrentValue_only(4.0f);
                addView(mColumnSliderView);
                mColumnSliderView.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
                    @Override
                    public void valueChanged(float value) {
                        // Mirror of the row listener for columns: truncate, skip when unchanged,
                        // ask through the dialog when warp keyframes exist. Here the row count is
                        // the one read back from WarpView after the rebuild.
                        int column = (int)value;
                        WarpView warpView = mEditImageActivity.mWarpViewsManager.mView;
                        if (column == warpView.getNumberOfWarpColumns()){
                        }else{
                            LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                            if(layerInfo.mWarpKeyFrameInfo.existKeyFrame())
                            {
                                mDialog.show();
                                mDialog.getWindow().setLayout(
                                        ConstraintTool.dpToPx(300, mEditImageActivity),
                                        ConstraintTool.dpToPx(140, mEditImageActivity)
                                );
                                mExportAnmateDialog.mCancelTextView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                        // Cancel restores the column slider to WarpView's current
                                        // column count, so the slider never stays on a size that
                                        // was not applied.
                                        mColumnSliderView.setCurrentValue_only(warpView.getNumberOfWarpColumns());
                                    }
                                });
                                mExportAnmateDialog.mOkTextView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                        mColumnValueTextView.setText(""+column);
                                        WindowInfo.shareWindowInfo().getLayerInfo(0).mWarpKeyFrameInfo.clearKeyFrame();
                                        mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                                        reset_forRowColumn((int)mRowSliderView.getCurrentValue(),  (int)mColumnSliderView.getCurrentValue());
                                        int row = warpView.getNumberOfWarpRows();
                                        if (row == 2 && column == 2){
                                            forced_doneRowColumnSetting();
                                            setGreenDoneHint(false);
                                            warpView.setDoneSetRowColumn(true);
                                        }else{
                                            setGreenDoneHint(true);
                                            warpView.setDoneSetRowColumn(false);
                                        }
                                    }
                                });
                            }else{


                                // Without warp keyframes the new column count applies immediately,
                                // in the same order as the row path.
                                mColumnValueTextView.setText(""+column);
                                WindowInfo.shareWindowInfo().getLayerInfo(0).mWarpKeyFrameInfo.clearKeyFrame();
                                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                                reset_forRowColumn((int)mRowSliderView.getCurrentValue(),  (int)mColumnSliderView.getCurrentValue());
                                int row = warpView.getNumberOfWarpRows();
                                if (row == 2 && column == 2){
                                    forced_doneRowColumnSetting();
                                    setGreenDoneHint(false);
                                    warpView.setDoneSetRowColumn(true);
                                }else{
                                    setGreenDoneHint(true);
                                    warpView.setDoneSetRowColumn(false);
                                }
                            }
                        }
                    }

                    @Override
                    public void valueChangedEnd(float value) {

                    }
                });
            }

            mColumnValueTextView = new TextView(context);
            mColumnValueTextView.setId(generateViewId());
            mColumnValueTextView.setTextColor(Color.WHITE);
            mColumnValueTextView.setTextSize(12);
            mColumnValueTextView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            mColumnValueTextView.setText("4");
            addView(mColumnValueTextView);

            // Next button: coloured and sized only while pending, and its click goes through
            // doneRowColumnSetting, which returns at once in the committed state.
            mDoneRowColumnSettingTextView = new TextView(context);
            mDoneRowColumnSettingTextView.setId(generateViewId());
            mDoneRowColumnSettingTextView.setTextColor(Color.LTGRAY);
            mDoneRowColumnSettingTextView.setTextSize(12);
            mDoneRowColumnSettingTextView.setGravity(Gravity.CENTER);
            mDoneRowColumnSettingTextView.setText("下一步");
            addView(mDoneRowColumnSettingTextView);
            mDoneRowColumnSettingTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doneRowColumnSetting();
                }
            });
        }

        {
            // Init-style panel: orthogonal starts selected, matching mInitStyle's initial value;
            // each radio button and its label call setInitStyle with the same style constant.
            mInitStyleBackgroundView = new FlowBackgroundView.BackgroundView(context);
            mInitStyleBackgroundView.setId(generateViewId());
            addView(mInitStyleBackgroundView);


            mOrthogonalInitStyleButton = new RadioButton(context);
            mOrthogonalInitStyleButton.setId(generateViewId());
            mOrthogonalInitStyleButton.setSelected(true);
            addView(mOrthogonalInitStyleButton);

            mOrthogonalInitStyleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setInitStyle(Orthogonal_InitStyle);
                }
            });


            mOrthogonalInitStyleTextView = new TextView(context);
            mOrthogonalInitStyleTextView.setId(generateViewId());
            mOrthogonalInitStyleTextView.setText("垂直线");
            mOrthogonalInitStyleTextView.setTextColor(Color.WHITE);
            mOrthogonalInitStyleTextView.setTextSize(12);
            mOrthogonalInitStyleTextView.setGravity(Gravity.CENTER);
            addView(mOrthogonalInitStyleTextView);

            mOrthogonalInitStyleTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setInitStyle(Orthogonal_InitStyle);
                }
            });

            {
                mFreeInitStyleButton = new RadioButton(context);
                mFreeInitStyleButton.setId(generateViewId());
                mFreeInitStyleButton.setSelected(false);
                addView(mFreeInitStyleButton);

                mFreeInitStyleButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setInitStyle(Free_InitStyle);
                    }
                });


                mFreeInitStyleTextView = new TextView(context);
                mFreeInitStyleTextView.setId(generateViewId());
                mFreeInitStyleTextView.setText("自由点");
                mFreeInitStyleTextView.setTextColor(Color.WHITE);
                mFreeInitStyleTextView.setTextSize(12);
                mFreeInitStyleTextView.setGravity(Gravity.CENTER);
                addView(mFreeInitStyleTextView);
                mFreeInitStyleTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setInitStyle(Free_InitStyle);
                    }
                });
            }
        }

        {
            // Style panel: straight starts unselected and curve selected; viewWillAppear
            // overwrites both from layer 0's mWarpCurveStyle. Each button and its label call the
            // same click method.
            mStraightLineStyleButton = new RadioButton(context);
            mStraightLineStyleButton.setId(generateViewId());
            mStraightLineStyleButton.setSelected(false);
            addView(mStraightLineStyleButton);
            mStraightLineStyleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    straightButtonClick();

                }
            });
        }
        {
            mStyleBackgroundView = new FlowBackgroundView.BackgroundView(context);
            mStyleBackgroundView.setId(generateViewId());
            addView(mStyleBackgroundView);

            mStraightLineStyleTextView = new TextView(context);
            mStraightLineStyleTextView.setId(generateViewId());
            mStraightLineStyleTextView.setText("直线风格");
            mStraightLineStyleTextView.setTextColor(Color.WHITE);
            mStraightLineStyleTextView.setTextSize(12);
            mStraightLineStyleTextView.setGravity(Gravity.CENTER);
            addView(mStraightLineStyleTextView);

            mStraightLineStyleTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    straightButtonClick();
                }
            });
        }
        {
            mCurveStyleButton = new RadioButton(context);
            mCurveStyleButton.setId(generateViewId());
            mCurveStyleButton.setSelected(true);
            addView(mCurveStyleButton);
            mCurveStyleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curveButtonClick();
                }
            });
        }
        {
            mCurveStyleTextView = new TextView(context);
            mCurveStyleTextView.setId(generateViewId());
            mCurveStyleTextView.setText("曲线风格");
            mCurveStyleTextView.setTextColor(Color.WHITE);
            mCurveStyleTextView.setTextSize(12);
            mCurveStyleTextView.setGravity(Gravity.CENTER);
            addView(mCurveStyleTextView);

            mCurveStyleTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    curveButtonClick();
                }
            });
        }

        // The grid index sub-panel's back image is its close control; it slides the panel out and
        // re-enables the controls it disabled.
        mGridIndexToolView = new GridIndexToolView(context);
        mGridIndexToolView.setId(generateViewId());
        addView(mGridIndexToolView);
        mGridIndexToolView.mBackImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowGridIndexToolView(false);
            }
        });

        // The rotate sub-panel works the same way, and its back image also hides WarpView's
        // rotation axis through setShowRotateToolView.
        mRotateToolView = new RotateToolView(context);
        mRotateToolView.setId(generateViewId());
        addView(mRotateToolView);
        mRotateToolView.mBackImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowRotateToolView(false);
            }
        });


        {
        // Title bar: a grey 1 dp split line, the centred title and the done view on the right. The
        // split line is added after the other two, so it is drawn above them.
        mTitleSplitLineView = new View(context);
        mTitleSplitLineView.setBackgroundColor(0xff555555);
        mTitleSplitLineView.setId(generateViewId());

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(generateViewId());
        mTitleTextView.setText("变形关键帧");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setGravity(Gravity.CENTER);
        addView(mTitleTextView);

        mDoneView = new DoneView(context);
        mDoneView.setId(generateViewId());
        addView(mDoneView);
        addView(mTitleSplitLineView);
        }
        // The first layout runs while getWidth() is still 0, so the width-based values (sub-panel
        // offsets and the centred lock row) are only right after the pre-draw pass below has run.
        makeConstraint();

        // makeConstraint runs before every draw so width-based positions follow the real size;
        // returning true lets each draw go ahead.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                makeConstraint();

                return  true;
            }
        });

    }

    /**
     * Switches between orthogonal and free starting grids. Choosing the current style returns
     * early, so the grid is not rebuilt; otherwise mInitStyle is assigned first, because
     * reset_forRowColumn branches on it, and the grid is rebuilt at the sliders' current size
     * before the radio buttons and WarpView are refreshed.
     */
    public void setInitStyle(int style)
    {
        if (mInitStyle == style){
            return;
        }

        mInitStyle = style;

        reset_forRowColumn((int)mRowSliderView.getCurrentValue(), (int)mColumnSliderView.getCurrentValue());

        mOrthogonalInitStyleButton.setSelected(mInitStyle==Orthogonal_InitStyle);
        mFreeInitStyleButton.setSelected(mInitStyle==Free_InitStyle);

        // WarpView is invalidated so it redraws with the rebuilt grid.
        mEditImageActivity.mWarpViewsManager.mView.invalidate();
    }
    /**
     * Stores the activity, hands it to both sub-panels and creates the confirmation dialog.
     * Because of the null check the dialog is built once, on the first activity passed in; later
     * calls replace the stored activity but keep that dialog.
     */
    public void  setEditImageActivity(EditImageActivity  editImageActivity){
        mEditImageActivity =  editImageActivity;
        mRotateToolView.setEditImageActivity(editImageActivity);
        mGridIndexToolView.setEditImageActivity(editImageActivity);

        if (mDialog==null){
            AlertDialog.Builder  builder = new AlertDialog.Builder( mEditImageActivity );
            mExportAnmateDialog = new ExportAnmateDialog(mEditImageActivity);
            // The message and confirm text are fixed here; the cancel text comes from
            // ExportAnmateDialog.
            mExportAnmateDialog.mMsgTextView.setText("目前存在变形关键帧、确定要重置变形行列数吗？");
            mExportAnmateDialog.mOkTextView.setText("重置");
            builder.setView(mExportAnmateDialog);
            // Not cancelable, so the dialog closes only through its two buttons, and each of them
            // leaves the slider and the grid consistent: cancel restores the slider, confirm
            // rebuilds the grid.
            builder.setCancelable(false);
            mDialog = builder.create();
        }
    }


    /**
     * Flips the flag and loads the lock or unlock icon for the new state. The four lock methods
     * differ only in which flag and which image view they touch.
     */
    private void lockPinXClick(){
        mLockPinX = !mLockPinX;
        AllSmallTool.asyncSetImageBitmap( getResources(), mLockPinX?R.mipmap.lock:R.mipmap.unlock, mLockPinXImageView);
    }
    private void lockPinYClick(){
        mLockPinY = !mLockPinY;
        AllSmallTool.asyncSetImageBitmap( getResources(), mLockPinY?R.mipmap.lock:R.mipmap.unlock, mLockPinYImageView);
    }
    private void lockPanXClick(){
        mLockPanX = !mLockPanX;
        AllSmallTool.asyncSetImageBitmap( getResources(), mLockPanX?R.mipmap.lock:R.mipmap.unlock, mLockPanXImageView);
    }
    private void lockPanYClick(){
        mLockPanY = !mLockPanY;
        AllSmallTool.asyncSetImageBitmap( getResources(), mLockPanY?R.mipmap.lock:R.mipmap.unlock, mLockPanYImageView);
    }


    /**
     * Replaces the current layer's WarpInfo with a new one for the given size, built from the
     * layer aspect and the window aspect, then pushes the new grid to WarpView and the render view
     * according to mInitStyle. This method writes no current warp points;
     * forced_doneRowColumnSetting stores those when the grid is committed.
     */
    public void reset_forRowColumn(int row,  int column){
        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        WarpInfo  warpInfo = new WarpInfo(layerInfo.mSelfLayerAspect, WindowInfo.shareWindowInfo().getWindowAspect());

        warpInfo.reset(
                layerInfo.mSelfLayerAspect,
                WindowInfo.shareWindowInfo().getWindowAspect(),
                row,
                column
        );

        // The new object replaces the old one on the layer, so any edits held in the previous
        // WarpInfo are dropped from it.
        layerInfo.mWarpInfo =  warpInfo;

        // An orthogonal grid needs only the x and y value lists, which both views receive.
        if (mInitStyle==Orthogonal_InitStyle){
            warpInfo.mIsOrthogonal = true;
            mEditImageActivity.mWarpViewsManager.mView.setXYValues(warpInfo.getX_values(), warpInfo.getY_values());
            mEditImageActivity.mTordeRixView.setXYValues(warpInfo.getX_values(), warpInfo.getY_values());
        }else{
            warpInfo.mIsOrthogonal = false;
            ArrayList<Float> xValues = warpInfo.getX_values();
            ArrayList<Float> yValues = warpInfo.getY_values();

            ArrayList<CCPoint3D>  warpPointArrayList = new ArrayList<CCPoint3D>();

            // Free grid: points are laid out row by row, y outer and x inner, all with z 0. With 3
            // y-values and 4 x-values the list holds 12 points, and the point for row r and column
            // c sits at index r*4 + c.
            for (int i=0; i<yValues.size(); i++) {
                float y = yValues.get(i);
                for (int j=0; j<xValues.size(); j++) {
                    float x = xValues.get(j);
                    CCPoint3D point3D = new CCPoint3D();
                    point3D.x=x;
                    point3D.y=y;
                    point3D.z=0.0f;
                    warpPointArrayList.add(point3D);
                }
            }
            // Bounds are the first and last entries of each value list; get(0) throws
            // IndexOutOfBoundsException if a list is empty.
            float min_x = xValues.get(0);
            float max_x = xValues.get(xValues.size()-1);

            float min_y = yValues.get(0);
            float max_y = yValues.get(yValues.size()-1);

             mEditImageActivity.mWarpViewsManager.mView.set_init_warpPoints(min_x, max_x, min_y,  max_y,  row,  column, warpPointArrayList);
            // Flat copy for the render view: point i fills floats 3i, 3i+1 and 3i+2, so point 5
            // fills indices 15 to 17 and 12 points need 36 floats.
            float[] init_warpPoints = new float[warpPointArrayList.size()*3];
             for (int i=0; i<warpPointArrayList.size(); i++) {
                 init_warpPoints[i*3+0] = warpPointArrayList.get(i).x;
                 init_warpPoints[i*3+1] = warpPointArrayList.get(i).y;
                 init_warpPoints[i*3+2] = warpPointArrayList.get(i).z;
            }
            mEditImageActivity.mTordeRixView.set_init_warpPoints(min_x, max_x, min_y, max_y, row, column, init_warpPoints, warpPointArrayList.size());
            // The same bounds, size and initial points are stored on the WarpInfo, which is what
            // viewWillAppear later passes back to set_init_warpPoints to restore a free grid.
            warpInfo.mMinX = min_x; warpInfo.mMaxX = max_x; warpInfo.mMinY  = min_y; warpInfo.mMaxY = max_y;
            warpInfo.mRow = row; warpInfo.mColumn = column;
            warpInfo.m_init_WarpPointArrayList = WarpInfo.copyWarpPointArrayList(warpPointArrayList);
        }
    }

    // 设置是否显示网格索引工具。
    private void    setShowGridIndexToolView(boolean  show){
        // The flag is set before makeConstraint, which reads it, and beginDelayedTransition is
        // called first so the new constraints animate over 250 ms instead of jumping. While the
        // sub-panel is shown, the sliders and style buttons are disabled; the lock row stays
        // usable, since the sub-panel's top is anchored below the lock icons and makeConstraint
        // centres that row.
        AutoTransition autoTransition = new AutoTransition();
        autoTransition.setDuration(250);
        mShowGridIndexToolView = show;

        TransitionManager.beginDelayedTransition(this, autoTransition);
        makeConstraint();
        if (show){
            mRowSliderView.setEnabled(false);
            mColumnSliderView.setEnabled(false);

            mStraightLineStyleButton.setEnabled(false);
            mStraightLineStyleTextView.setEnabled(false);
            mCurveStyleButton.setEnabled(false);
            mCurveStyleTextView.setEnabled(false);
        }else{
            mRowSliderView.setEnabled(true);
            mColumnSliderView.setEnabled(true);

            mStraightLineStyleButton.setEnabled(true);
            mStraightLineStyleTextView.setEnabled(true);
            mCurveStyleButton.setEnabled(true);
            mCurveStyleTextView.setEnabled(true);
        }

    }
    /**
     * Like setShowGridIndexToolView, but WarpView's rotation axis is shown or hidden with the
     * panel, and the four lock toggles are disabled too, since this sub-panel's top is level with
     * the lock row and covers it.
     */
    private void    setShowRotateToolView(boolean  show){
        AutoTransition autoTransition = new AutoTransition();
        autoTransition.setDuration(250);
        mShowRotateToolView = show;
        TransitionManager.beginDelayedTransition(this, autoTransition);
        mEditImageActivity.mWarpViewsManager.mView.setShowRotaAxis(show);
        makeConstraint();
        if (show){
            mRowSliderView.setEnabled(false);
            mColumnSliderView.setEnabled(false);

            mStraightLineStyleButton.setEnabled(false);
            mStraightLineStyleTextView.setEnabled(false);
            mCurveStyleButton.setEnabled(false);
            mCurveStyleTextView.setEnabled(false);

            mLockPinXImageView.setEnabled(false);
            mLockPinXTextView.setEnabled(false);
            mLockPinYImageView.setEnabled(false);
            mLockPinYTextView.setEnabled(false);
            mLockPanXImageView.setEnabled(false);
            mLockPanXTextView.setEnabled(false);
            mLockPanYImageView.setEnabled(false);
            mLockPanYTextView.setEnabled(false);
        }else{
            mRowSliderView.setEnabled(true);
            mColumnSliderView.setEnabled(true);

            mStraightLineStyleButton.setEnabled(true);
            mStraightLineStyleTextView.setEnabled(true);
            mCurveStyleButton.setEnabled(true);
            mCurveStyleTextView.setEnabled(true);

            mLockPinXImageView.setEnabled(true);
            mLockPinXTextView.setEnabled(true);
            mLockPinYImageView.setEnabled(true);
            mLockPinYTextView.setEnabled(true);
            mLockPanXImageView.setEnabled(true);
            mLockPanXTextView.setEnabled(true);
            mLockPanYImageView.setEnabled(true);
            mLockPanYTextView.setEnabled(true);
        }
    }

    /**
     * Commits the grid currently shown in WarpView as the layer's warp state and sends it to the
     * render view. The pending state is cleared first, which restores the tool row and collapses
     * the next button. The rendering entry point follows mStraightLineStyleButton's selection
     * rather than layer 0's flag.
     */
    private void  forced_doneRowColumnSetting() {
        setGreenDoneHint(false);
        if (mInitStyle==Orthogonal_InitStyle){
            // Orthogonal: points are built from WarpView's x and y lists, row by row like
            // reset_forRowColumn, and each point gets its own empty operation list so the two
            // lists stay the same length; a 4 by 4 grid gives 16 points and 16 empty lists.
            ArrayList<CCPoint3D>  warpPointArrayList = new ArrayList<CCPoint3D>();
            ArrayList    pointOperationList_List = new ArrayList();

            ArrayList<Float> xValues = mEditImageActivity.mWarpViewsManager.mView.getX_values();
            ArrayList<Float> yValues = mEditImageActivity.mWarpViewsManager.mView.getY_values();
            for (int i=0; i<yValues.size(); i++) {
                float y = yValues.get(i);
                for (int j=0; j<xValues.size(); j++) {
                    float x = xValues.get(j);
                    CCPoint3D point3D = new CCPoint3D();
                    point3D.x=x;
                    point3D.y=y;
                    point3D.z=0.0f;
                    warpPointArrayList.add(point3D);

                    ArrayList operationList = new ArrayList();
                    pointOperationList_List.add(operationList);
                }
            }

            // The current layer's WarpInfo receives the value lists and the results of WarpInfo's
            // copy helpers, while WarpView receives the local lists.
            WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWarpInfo.mIsOrthogonal = true;
            WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWarpInfo.setXYValues(xValues, yValues);
            WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWarpInfo.mWarpPointArrayList = WarpInfo.copyWarpPointArrayList(warpPointArrayList);
            WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWarpInfo.mPointOperationList_List =  WarpInfo.copyPointOperationList_List(pointOperationList_List);

            mEditImageActivity.mWarpViewsManager.mView.setDataForUI( warpPointArrayList, pointOperationList_List);
            mEditImageActivity.mWarpViewsManager.mView.setDoneSetRowColumn(true);

            // Flat x, y, z array for the render view, three floats per point in list order.
            float[] warpPoints = new float[warpPointArrayList.size()*3];
            {
                int dataIndex=0;
                for (int i=0; i<warpPointArrayList.size(); i++) {
                    warpPoints[dataIndex++] = warpPointArrayList.get(i).x;
                    warpPoints[dataIndex++] = warpPointArrayList.get(i).y;
                    warpPoints[dataIndex++] = warpPointArrayList.get(i).z;
                }
            }

            // The radio selection is used here; straightButtonClick and curveButtonClick keep it
            // in step with layer 0's mWarpCurveStyle even while the size is pending.
            if (mStraightLineStyleButton.getSelected()){
                mEditImageActivity.mTordeRixView.setWarpPoints(warpPoints, warpPointArrayList.size());
            }else{
                mEditImageActivity.mTordeRixView.setWarpPoints_curve(warpPoints, warpPointArrayList.size());
            }
        }else{
            // Free grid: the bounds, row and column counts and the dragged point list are taken
            // from WarpView. The dragged points become both the initial and the current points,
            // and the operation lists come from WarpView too.
            mEditImageActivity.mWarpViewsManager.mView.setDoneSetRowColumn(true);

            WarpInfo warpInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mWarpInfo;
            warpInfo.mIsOrthogonal = false;
            warpInfo.mMinX = mEditImageActivity.mWarpViewsManager.mView.mMinX;
            warpInfo.mMaxX = mEditImageActivity.mWarpViewsManager.mView.mMaxX;
            warpInfo.mMinY = mEditImageActivity.mWarpViewsManager.mView.mMinY;
            warpInfo.mMaxY = mEditImageActivity.mWarpViewsManager.mView.mMaxY;
            warpInfo.mMaxY = mEditImageActivity.mWarpViewsManager.mView.mMaxY;
            warpInfo.mRow = mEditImageActivity.mWarpViewsManager.mView.mRow;
            warpInfo.mColumn = mEditImageActivity.mWarpViewsManager.mView.mColumn;

            warpInfo.m_init_WarpPointArrayList  =
                    WarpInfo.copyWarpPointArrayList(mEditImageActivity.mWarpViewsManager.mView.getDrag_warpPointArrayList());

            warpInfo.mWarpPointArrayList =
                    WarpInfo.copyWarpPointArrayList(mEditImageActivity.mWarpViewsManager.mView.getDrag_warpPointArrayList());
            warpInfo.mPointOperationList_List =
                    WarpInfo.copyPointOperationList_List(mEditImageActivity.mWarpViewsManager.mView.getPointOperationList_List());

            // These stored points are flattened as they are, without the operation lists being
            // applied first.
            ArrayList<CCPoint3D> warpPointArrayList = warpInfo.mWarpPointArrayList;

            float[] warpPoints = new float[warpPointArrayList.size()*3];
            {
                int dataIndex=0;
                for (int i=0; i<warpPointArrayList.size(); i++) {
                    warpPoints[dataIndex++] = warpPointArrayList.get(i).x;
                    warpPoints[dataIndex++] = warpPointArrayList.get(i).y;
                    warpPoints[dataIndex++] = warpPointArrayList.get(i).z;
                }
            }

            if (mStraightLineStyleButton.getSelected()){
                mEditImageActivity.mTordeRixView.setWarpPoints(warpPoints, warpPointArrayList.size());
            }else{
                mEditImageActivity.mTordeRixView.setWarpPoints_curve(warpPoints, warpPointArrayList.size());
            }
        }

    }

    // 行列设置完成的点击。
    private void doneRowColumnSetting(){
        // Acts only while a grid size is pending; in the committed state the click returns without
        // any change.
        if (mGreenDoneHint){

        }else{
            return;
        }

        forced_doneRowColumnSetting();

    }

    // 点击设置直线风样。
    void  straightButtonClick() {
        // The choice is stored on layer 0 in both states. While pending nothing is redrawn, since
        // forced_doneRowColumnSetting reads the button later; once committed, WarpView's dragged
        // points are combined with their operation lists and the window aspect and sent to the
        // render view's straight-line entry.
        mStraightLineStyleButton.setSelected(true);
        mCurveStyleButton.setSelected(false);
        WindowInfo.shareWindowInfo().getLayerInfo(0).mWarpCurveStyle = false;
        if (mGreenDoneHint){

        }else{
            ArrayList<CCPoint3D> warpPointArrayList_mul =
                    WarpInfo.point3DListMultiplyOperationList_List(mEditImageActivity.mWarpViewsManager.mView.getDrag_warpPointArrayList(), mEditImageActivity.mWarpViewsManager.mView.getPointOperationList_List(), WindowInfo.shareWindowInfo().getWindowAspect());

            float[] warpPoints = new float[warpPointArrayList_mul.size()*3];
            {
                int dataIndex=0;
                for (int i=0; i<warpPointArrayList_mul.size(); i++) {
                    warpPoints[dataIndex++] = warpPointArrayList_mul.get(i).x;
                    warpPoints[dataIndex++] = warpPointArrayList_mul.get(i).y;
                    warpPoints[dataIndex++] = warpPointArrayList_mul.get(i).z;
                }
            }

            mEditImageActivity.mTordeRixView.setWarpPoints(warpPoints, warpPointArrayList_mul.size());
        }
    }
    // 点击设置曲线风样。
    void  curveButtonClick() {
        // Same as straightButtonClick with the selection reversed: layer 0 is marked curved, and
        // in the committed state the combined points go to the curved entry.
        mStraightLineStyleButton.setSelected(false);
        mCurveStyleButton.setSelected(true);

        WindowInfo.shareWindowInfo().getLayerInfo(0).mWarpCurveStyle = true;

        if (mGreenDoneHint){

        }else{
            ArrayList<CCPoint3D> warpPointArrayList_mul =
                    WarpInfo.point3DListMultiplyOperationList_List(mEditImageActivity.mWarpViewsManager.mView.getDrag_warpPointArrayList(), mEditImageActivity.mWarpViewsManager.mView.getPointOperationList_List(), WindowInfo.shareWindowInfo().getWindowAspect());

            float[] warpPoints = new float[warpPointArrayList_mul.size()*3];
            {
                int dataIndex=0;
                for (int i=0; i<warpPointArrayList_mul.size(); i++) {
                    warpPoints[dataIndex++] = warpPointArrayList_mul.get(i).x;
                    warpPoints[dataIndex++] = warpPointArrayList_mul.get(i).y;
                    warpPoints[dataIndex++] = warpPointArrayList_mul.get(i).z;
                }
            }

            mEditImageActivity.mTordeRixView.setWarpPoints_curve(warpPoints, warpPointArrayList_mul.size());
        }

    }


    // 设置行列设置完成按钮的绿色提示。
    private void   setGreenDoneHint(boolean  value){
        // Pending is shown in green on the next button and the row/column background, committed in
        // dark grey and a mid grey. The transition starts before both relayouts so the controls
        // move over 250 ms; the activity relayouts as well, so mEditImageActivity must already be
        // set.
        mGreenDoneHint = value;
        if (mGreenDoneHint){
            mDoneRowColumnSettingTextView.setTextColor(ColorMagager.LKGREEN);
            mRowColumnSettingBackgroundView.setColor(ColorMagager.LKGREEN);

        }else{
            mDoneRowColumnSettingTextView.setTextColor(Color.DKGRAY);
            mRowColumnSettingBackgroundView.setColor(Color.argb(255, 140,140,140));
        }

        AutoTransition autoTransition = new AutoTransition();
        autoTransition.setDuration(250);
        TransitionManager.beginDelayedTransition(this, autoTransition);

        mEditImageActivity.makeConstraint();
        makeConstraint();
    }
    /**
     * Reports whether a new grid size is still waiting for the next button.
     */
    public boolean isGreenDoneHint(){
        return mGreenDoneHint;
    }
    /**
     * Builds a new ConstraintSet on each call from mGreenDoneHint, mShowGridIndexToolView,
     * mShowRotateToolView and the current width, applies it, then sets alphas. Layout from top: a
     * 30 dp tool row, then the 76 dp row/column, init-style and style panels side by side, then a
     * 1 dp line, the title and the done view. Since the set is new each time, every constraint a
     * view needs must be set on every call.
     */
    private void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();

        {
            // Gap and icon width for the lock row are converted from dp, while each label's width
            // is measured from its text with that view's paint.
            float separateHorizontalValue_dp = 5;
            float  separateHorizontalValue = ConstraintTool.dpToPx(separateHorizontalValue_dp, getContext());

            float tinyImageWidth_dp = 12;
            float  tinyImageWidth = ConstraintTool.dpToPx(tinyImageWidth_dp, getContext());

            float  lockPinXTextViewWidth = mLockPinXTextView.getPaint().measureText(mLockPinXTextView.getText().toString() );
            float  lockPinYTextViewWidth = mLockPinYTextView.getPaint().measureText(mLockPinYTextView.getText().toString() );
            float  lockPanXTextViewWidth = mLockPanXTextView.getPaint().measureText(mLockPanXTextView.getText().toString() );
            float  lockPanYTextViewWidth = mLockPanYTextView.getPaint().measureText(mLockPanYTextView.getText().toString() );



            int  leftValue = ConstraintTool.dpToPx(15,  getContext());

            // With the grid index sub-panel shown the lock row is centred: leftValue = (width - (4
            // icons + 4 labels + 3 gaps)) / 2. At density 1 with width 360 px and labels of 30 px
            // each: 4*12 + 4*30 + 3*5 = 183, and (360 - 183) / 2 = 88.5, truncated to 88.
            // Otherwise the row starts 15 dp from the left.
            if (mShowGridIndexToolView){
                leftValue = (int)( (getWidth() -(
                        tinyImageWidth+lockPinXTextViewWidth+separateHorizontalValue
                        +tinyImageWidth+lockPinYTextViewWidth+separateHorizontalValue
                        +tinyImageWidth+lockPanXTextViewWidth+separateHorizontalValue
                        +tinyImageWidth+lockPanYTextViewWidth
                ))/2);
            }

            // Each lock icon is followed by its label with no gap, and the next icon follows after
            // the dp gap; all eight views sit at the top and are 30 dp high.
            constraintSet.connect(mLockPinXImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, leftValue);
            constraintSet.constrainWidth(mLockPinXImageView.getId(),(int)(tinyImageWidth));
            constraintSet.connect(mLockPinXImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,  getContext() ));
            constraintSet.constrainHeight(mLockPinXImageView.getId(),ConstraintTool.dpToPx(30, getContext()));

            constraintSet.connect(mLockPinXTextView.getId(), ConstraintSet.LEFT, mLockPinXImageView.getId(), ConstraintSet.RIGHT,0);
            constraintSet.constrainWidth(mLockPinXTextView.getId(),(int)(lockPinXTextViewWidth));
            constraintSet.connect(mLockPinXTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,  getContext() ));
            constraintSet.constrainHeight(mLockPinXTextView.getId(),ConstraintTool.dpToPx(30, getContext()));

            constraintSet.connect(mLockPinYImageView.getId(), ConstraintSet.LEFT, mLockPinXTextView.getId(), ConstraintSet.RIGHT,(int)separateHorizontalValue);
            constraintSet.constrainWidth(mLockPinYImageView.getId(),(int)(tinyImageWidth));
            constraintSet.connect(mLockPinYImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,  getContext() ));
            constraintSet.constrainHeight(mLockPinYImageView.getId(),ConstraintTool.dpToPx(30, getContext()));

            constraintSet.connect(mLockPinYTextView.getId(), ConstraintSet.LEFT, mLockPinYImageView.getId(), ConstraintSet.RIGHT,0);
            constraintSet.constrainWidth(mLockPinYTextView.getId(),(int)(lockPinYTextViewWidth));
            constraintSet.connect(mLockPinYTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,  getContext() ));
            constraintSet.constrainHeight(mLockPinYTextView.getId(),ConstraintTool.dpToPx(30, getContext()));


            constraintSet.connect(mLockPanXImageView.getId(), ConstraintSet.LEFT, mLockPinYTextView.getId(), ConstraintSet.RIGHT,(int)separateHorizontalValue);
            constraintSet.constrainWidth(mLockPanXImageView.getId(),(int)(tinyImageWidth));
            constraintSet.connect(mLockPanXImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,  getContext() ));
            constraintSet.constrainHeight(mLockPanXImageView.getId(),ConstraintTool.dpToPx(30, getContext()));

            constraintSet.connect(mLockPanXTextView.getId(), ConstraintSet.LEFT, mLockPanXImageView.getId(), ConstraintSet.RIGHT,0);
            constraintSet.constrainWidth(mLockPanXTextView.getId(),(int)(lockPanXTextViewWidth));
            constraintSet.connect(mLockPanXTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,  getContext() ));
            constraintSet.constrainHeight(mLockPanXTextView.getId(),ConstraintTool.dpToPx(30, getContext()));

            constraintSet.connect(mLockPanYImageView.getId(), ConstraintSet.LEFT, mLockPanXTextView.getId(), ConstraintSet.RIGHT,(int)separateHorizontalValue);
            constraintSet.constrainWidth(mLockPanYImageView.getId(),(int)(tinyImageWidth));
            constraintSet.connect(mLockPanYImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,  getContext() ));
            constraintSet.constrainHeight(mLockPanYImageView.getId(),ConstraintTool.dpToPx(30, getContext()));

            constraintSet.connect(mLockPanYTextView.getId(), ConstraintSet.LEFT, mLockPanYImageView.getId(), ConstraintSet.RIGHT,0);
            constraintSet.constrainWidth(mLockPanYTextView.getId(),(int)(lockPanYTextViewWidth));
            constraintSet.connect(mLockPanYTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0,  getContext() ));
            constraintSet.constrainHeight(mLockPanYTextView.getId(),ConstraintTool.dpToPx(30, getContext()));

            {
                {
                    // With the grid index sub-panel shown, the rotate icon is pushed one full
                    // width past the right edge, and the rotate label, grid index icon and grid
                    // index label, chained to its left, leave the screen with it; otherwise the
                    // chain runs leftward from 15 dp inside the right edge.
                    if (mShowGridIndexToolView){
                        constraintSet.connect(mRotateToolImageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,getWidth());
                    }else{
                        constraintSet.connect(mRotateToolImageView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,(ConstraintTool.dpToPx(15, getContext())));

                    }
                    constraintSet.constrainWidth(mRotateToolImageView.getId(), (int)(tinyImageWidth));
                    constraintSet.connect(mRotateToolImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,ConstraintTool.dpToPx(0, getContext()));
                    constraintSet.constrainHeight(mRotateToolImageView.getId(),ConstraintTool.dpToPx(30, getContext()));





                    // Labels in this chain get their measured text width plus 2 dp; the grid index
                    // icon keeps a 5 dp gap to the rotate label.
                    int  rotateToolTextViewWidth = (int)(mRotateToolTextView.getPaint().measureText(mRotateToolTextView.getText().toString()))+ConstraintTool.dpToPx(2, getContext());

                    constraintSet.connect(mRotateToolTextView.getId(), ConstraintSet.RIGHT, mRotateToolImageView.getId(), ConstraintSet.LEFT,ConstraintTool.dpToPx(0, getContext()));
                    constraintSet.constrainWidth(mRotateToolTextView.getId(), rotateToolTextViewWidth);
                    constraintSet.connect(mRotateToolTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,ConstraintTool.dpToPx(0, getContext()));
                    constraintSet.constrainHeight(mRotateToolTextView.getId(),ConstraintTool.dpToPx(30, getContext()));



                    constraintSet.connect(mGridIndexToolImageView.getId(), ConstraintSet.RIGHT, mRotateToolTextView.getId(), ConstraintSet.LEFT,ConstraintTool.dpToPx(5, getContext()));
                    constraintSet.constrainWidth(mGridIndexToolImageView.getId(), (int)(tinyImageWidth));
                    constraintSet.connect(mGridIndexToolImageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,ConstraintTool.dpToPx(0, getContext()));
                    constraintSet.constrainHeight(mGridIndexToolImageView.getId(),ConstraintTool.dpToPx(30, getContext()));

                    int  gridIndexToolTextViewWidth = (int)(mGridIndexToolTextView.getPaint().measureText(mGridIndexToolTextView.getText().toString()))+ConstraintTool.dpToPx(2, getContext());
                    constraintSet.connect(mGridIndexToolTextView.getId(), ConstraintSet.RIGHT, mGridIndexToolImageView.getId(), ConstraintSet.LEFT,ConstraintTool.dpToPx(0, getContext()));
                    constraintSet.constrainWidth(mGridIndexToolTextView.getId(), gridIndexToolTextViewWidth);
                    constraintSet.connect(mGridIndexToolTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,ConstraintTool.dpToPx(0, getContext()));
                    constraintSet.constrainHeight(mGridIndexToolTextView.getId(),ConstraintTool.dpToPx(30, getContext()));
                }
            }
        }

        {
            // 数值宽度按最大值 "20" 测量
            int  rowValueWidth = (int)(mRowHintTextView.getPaint().measureText("20" ))+ConstraintTool.dpToPx(2, getContext());
            // Both hint labels get the row hint's measured width, so the row and column sliders
            // start at the same x.
            int  rowHintTextViewWidth = (int)(mRowHintTextView.getPaint().measureText(mRowHintTextView.getText().toString()))+ConstraintTool.dpToPx(2, getContext());


            {
                // The background stretches from 10 dp inside the left edge to 5 dp before the
                // init-style panel, so its width changes with that panel's width, and its 76 dp
                // height is shared with the style panel.
                constraintSet.connect(mRowColumnSettingBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
                constraintSet.connect(mRowColumnSettingBackgroundView.getId(), ConstraintSet.RIGHT, mInitStyleBackgroundView.getId(),ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
                constraintSet.connect(mRowColumnSettingBackgroundView.getId(), ConstraintSet.TOP, mLockPanYTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(2, getContext()));
                constraintSet.constrainHeight(mRowColumnSettingBackgroundView.getId(), ConstraintTool.dpToPx(60+16, getContext()));


                {
                    constraintSet.connect(mRowHintTextView.getId(), ConstraintSet.LEFT, mRowColumnSettingBackgroundView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
                    constraintSet.constrainWidth(mRowHintTextView.getId(), rowHintTextViewWidth);
                    constraintSet.connect(mRowHintTextView.getId(), ConstraintSet.TOP, mLockPanYTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
                    constraintSet.constrainHeight(mRowHintTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

                    constraintSet.connect(mRowSliderView.getId(), ConstraintSet.LEFT, mRowHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
                    constraintSet.connect(mRowSliderView.getId(), ConstraintSet.RIGHT, mRowValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
                    constraintSet.connect(mRowSliderView.getId(), ConstraintSet.TOP, mRowHintTextView.getId(), ConstraintSet.TOP, 0);
                    constraintSet.constrainHeight(mRowSliderView.getId(), ConstraintTool.dpToPx(40, getContext()));

                    // While pending, each value label ends 5 dp before the next button; otherwise
                    // it ends 5 dp inside the background's right edge. Each slider fills the space
                    // between its hint and its value label.
                    if (mGreenDoneHint){
                        constraintSet.connect(mRowValueTextView.getId(), ConstraintSet.RIGHT, mDoneRowColumnSettingTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
                    }else{
                        constraintSet.connect(mRowValueTextView.getId(), ConstraintSet.RIGHT, mRowColumnSettingBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
                    }

                    constraintSet.constrainWidth(mRowValueTextView.getId(), rowValueWidth);
                    constraintSet.connect(mRowValueTextView.getId(), ConstraintSet.TOP, mRowHintTextView.getId(), ConstraintSet.TOP, 0);
                    constraintSet.constrainHeight(mRowValueTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

                }

                {
                    constraintSet.connect(mColumnHintTextView.getId(), ConstraintSet.LEFT, mRowColumnSettingBackgroundView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
                    constraintSet.constrainWidth(mColumnHintTextView.getId(), rowHintTextViewWidth);
                    constraintSet.connect(mColumnHintTextView.getId(), ConstraintSet.TOP, mRowSliderView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
                    constraintSet.constrainHeight(mColumnHintTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

                    constraintSet.connect(mColumnSliderView.getId(), ConstraintSet.LEFT, mColumnHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
                    constraintSet.connect(mColumnSliderView.getId(), ConstraintSet.RIGHT, mColumnValueTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
                    constraintSet.connect(mColumnSliderView.getId(), ConstraintSet.TOP, mRowSliderView.getId(), ConstraintSet.BOTTOM, 0);
                    constraintSet.constrainHeight(mColumnSliderView.getId(), ConstraintTool.dpToPx(40, getContext()));

                    if (mGreenDoneHint){
                        constraintSet.connect(mColumnValueTextView.getId(), ConstraintSet.RIGHT, mDoneRowColumnSettingTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
                    }else{
                        constraintSet.connect(mColumnValueTextView.getId(), ConstraintSet.RIGHT, mRowColumnSettingBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
                    }

                    constraintSet.constrainWidth(mColumnValueTextView.getId(), rowValueWidth);
                    constraintSet.connect(mColumnValueTextView.getId(), ConstraintSet.TOP, mRowSliderView.getId(), ConstraintSet.BOTTOM, 0);
                    constraintSet.constrainHeight(mColumnValueTextView.getId(), ConstraintTool.dpToPx(40, getContext()));
                }

                {
                    int  doneRowColumnSettingTextViewWidth =  (int)(mDoneRowColumnSettingTextView.getPaint().measureText(mDoneRowColumnSettingTextView.getText().toString() ))+ConstraintTool.dpToPx(10, getContext());


                    // Sized to its text plus 10 dp while pending; otherwise the width is 0, which
                    // ConstraintSet treats as MATCH_CONSTRAINT. It is anchored to the background's
                    // right, top and bottom in both states.
                    if (mGreenDoneHint){
                        constraintSet.constrainWidth(mDoneRowColumnSettingTextView.getId(), doneRowColumnSettingTextViewWidth);
                    }else{
                        constraintSet.constrainWidth(mDoneRowColumnSettingTextView.getId(), 0);
                    }

                    constraintSet.connect(mDoneRowColumnSettingTextView.getId(), ConstraintSet.RIGHT, mRowColumnSettingBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
                    constraintSet.connect(mDoneRowColumnSettingTextView.getId(), ConstraintSet.TOP, mRowColumnSettingBackgroundView.getId(), ConstraintSet.TOP, 0);
                    constraintSet.connect(mDoneRowColumnSettingTextView.getId(), ConstraintSet.BOTTOM, mRowColumnSettingBackgroundView.getId(), ConstraintSet.BOTTOM, 0);
                }

                {
                    // The init-style buttons and labels get width 0 unless pending. While pending
                    // the label width is the larger of the two texts plus 10 dp: with texts of 36
                    // and 40 px and 10 dp equal to 10 px, 46 is less than 50, so both labels get
                    // 50.
                    int    buttonWidth = 0;

                    int  textViewWidth = 0;
                    if (mGreenDoneHint){
                        buttonWidth = ConstraintTool.dpToPx(13,getContext());
                        int  orthogonalInitStyleTextViewWidth = (int)(mOrthogonalInitStyleTextView.getPaint().measureText(mOrthogonalInitStyleTextView.getText().toString()))+ConstraintTool.dpToPx(10,getContext());
                        int  freeInitStyleTextViewWidth = (int)(mFreeInitStyleTextView.getPaint().measureText(mFreeInitStyleTextView.getText().toString() ));

                        textViewWidth = orthogonalInitStyleTextViewWidth;
                        if (textViewWidth< freeInitStyleTextViewWidth+ConstraintTool.dpToPx(10,getContext())){
                            textViewWidth = freeInitStyleTextViewWidth+ConstraintTool.dpToPx(10,getContext());
                        }
                    }



                    constraintSet.connect(mInitStyleBackgroundView.getId(), ConstraintSet.RIGHT, mStyleBackgroundView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
                    if (mGreenDoneHint){
                        // Background width is 23 dp plus the label width, so at density 1 with a
                        // 50 px label the panel is 73 px wide; its right edge stays 5 dp before
                        // the style panel.
                        int  orthogonalInitStyleBackgroundViewWidth = ConstraintTool.dpToPx(15+8,getContext())+textViewWidth;
                        constraintSet.constrainWidth(mInitStyleBackgroundView.getId(), orthogonalInitStyleBackgroundViewWidth);
                    }else{
                        constraintSet.constrainWidth(mInitStyleBackgroundView.getId(), ConstraintTool.dpToPx(0,getContext()));
                    }

                    constraintSet.connect(mInitStyleBackgroundView.getId(), ConstraintSet.TOP, mRowColumnSettingBackgroundView.getId(), ConstraintSet.TOP, 0);
                    constraintSet.connect(mInitStyleBackgroundView.getId(), ConstraintSet.BOTTOM, mRowColumnSettingBackgroundView.getId(), ConstraintSet.BOTTOM, 0);


                    constraintSet.connect(mOrthogonalInitStyleButton.getId(), ConstraintSet.LEFT, mInitStyleBackgroundView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5,getContext()));
                    constraintSet.constrainWidth(mOrthogonalInitStyleButton.getId(), buttonWidth);
                    constraintSet.connect(mOrthogonalInitStyleButton.getId(), ConstraintSet.TOP, mInitStyleBackgroundView.getId(), ConstraintSet.TOP, 0);
                    // The two radio buttons form a vertical chain from the panel's top to its
                    // bottom with equal vertical weights of 1, and each label is aligned top and
                    // bottom to its button.
                    constraintSet.connect(mOrthogonalInitStyleButton.getId(), ConstraintSet.BOTTOM, mFreeInitStyleButton.getId(), ConstraintSet.TOP, 0);
                    constraintSet.setVerticalWeight(mOrthogonalInitStyleButton.getId(), 1);

                    constraintSet.connect(mOrthogonalInitStyleTextView.getId(), ConstraintSet.LEFT, mOrthogonalInitStyleButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
                    constraintSet.constrainWidth(mOrthogonalInitStyleTextView.getId(), textViewWidth);
                    constraintSet.connect(mOrthogonalInitStyleTextView.getId(), ConstraintSet.TOP, mOrthogonalInitStyleButton.getId(), ConstraintSet.TOP, 0);
                    constraintSet.connect(mOrthogonalInitStyleTextView.getId(), ConstraintSet.BOTTOM, mOrthogonalInitStyleButton.getId(), ConstraintSet.BOTTOM, 0);


                    constraintSet.connect(mFreeInitStyleButton.getId(), ConstraintSet.LEFT, mInitStyleBackgroundView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5,getContext()));
                    constraintSet.constrainWidth(mFreeInitStyleButton.getId(), buttonWidth);
                    constraintSet.connect(mFreeInitStyleButton.getId(), ConstraintSet.TOP, mOrthogonalInitStyleButton.getId(), ConstraintSet.BOTTOM, 0);
                    constraintSet.connect(mFreeInitStyleButton.getId(), ConstraintSet.BOTTOM, mInitStyleBackgroundView.getId(), ConstraintSet.BOTTOM, 0);
                    constraintSet.setVerticalWeight(mFreeInitStyleButton.getId(), 1);

                    constraintSet.connect(mFreeInitStyleTextView.getId(), ConstraintSet.LEFT, mFreeInitStyleButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
                    constraintSet.constrainWidth(mFreeInitStyleTextView.getId(), textViewWidth);
                    constraintSet.connect(mFreeInitStyleTextView.getId(), ConstraintSet.TOP, mFreeInitStyleButton.getId(), ConstraintSet.TOP, 0);
                    constraintSet.connect(mFreeInitStyleTextView.getId(), ConstraintSet.BOTTOM, mFreeInitStyleButton.getId(), ConstraintSet.BOTTOM, 0);
                }




                int  straightLineStyleTextViewWidth = (int)(mStraightLineStyleTextView.getPaint().measureText(mStraightLineStyleTextView.getText().toString()))+ConstraintTool.dpToPx(2, getContext());

                // While pending, the style panel's left edge is attached to the parent's right
                // edge, so it sits off-screen and the init-style panel takes its place; otherwise
                // it ends 10 dp inside the right edge. Its width is 23 dp plus the straight
                // label's measured width plus 2 dp.
                if (mGreenDoneHint){
                    constraintSet.connect(mStyleBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
                }else{
                    constraintSet.connect(mStyleBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
                }
                constraintSet.constrainWidth(mStyleBackgroundView.getId(), ConstraintTool.dpToPx(15+8,getContext())+(straightLineStyleTextViewWidth));
                constraintSet.connect(mStyleBackgroundView.getId(), ConstraintSet.TOP,  mLockPanYTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(2, getContext()));
                constraintSet.constrainHeight(mStyleBackgroundView.getId(), ConstraintTool.dpToPx(60+16, getContext()));
                {
                    constraintSet.connect(mStraightLineStyleButton.getId(), ConstraintSet.LEFT, mStyleBackgroundView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
                    constraintSet.constrainWidth(mStraightLineStyleButton.getId(), ConstraintTool.dpToPx(13,getContext()));
                    constraintSet.connect(mStraightLineStyleButton.getId(), ConstraintSet.TOP,  mStyleBackgroundView.getId(), ConstraintSet.TOP, 0);
                    // The straight and curve rows are each 38 dp high, stacked from the panel's
                    // top, with each label filling the space from its button to 5 dp before the
                    // panel's right edge.
                    constraintSet.constrainHeight(mStraightLineStyleButton.getId(), ConstraintTool.dpToPx(16+22,getContext()));

                    constraintSet.connect(mStraightLineStyleTextView.getId(), ConstraintSet.LEFT, mStraightLineStyleButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
                    constraintSet.connect(mStraightLineStyleTextView.getId(), ConstraintSet.RIGHT,  mStyleBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
                    constraintSet.connect(mStraightLineStyleTextView.getId(), ConstraintSet.TOP,  mStyleBackgroundView.getId(), ConstraintSet.TOP, 0);
                    constraintSet.constrainHeight(mStraightLineStyleTextView.getId(), ConstraintTool.dpToPx(16+22,getContext()));

                    constraintSet.connect(mCurveStyleButton.getId(), ConstraintSet.LEFT, mStyleBackgroundView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, getContext()));
                    constraintSet.constrainWidth(mCurveStyleButton.getId(), ConstraintTool.dpToPx(13,getContext()));
                    constraintSet.connect(mCurveStyleButton.getId(), ConstraintSet.TOP,  mStraightLineStyleButton.getId(), ConstraintSet.BOTTOM, 0);
                    constraintSet.constrainHeight(mCurveStyleButton.getId(), ConstraintTool.dpToPx(16+22,getContext()));

                    constraintSet.connect(mCurveStyleTextView.getId(), ConstraintSet.LEFT, mCurveStyleButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));
                    constraintSet.connect(mCurveStyleTextView.getId(), ConstraintSet.RIGHT,  mStyleBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, getContext()));
                    constraintSet.connect(mCurveStyleTextView.getId(), ConstraintSet.TOP,  mStraightLineStyleTextView.getId(), ConstraintSet.BOTTOM, 0);
                    constraintSet.constrainHeight(mCurveStyleTextView.getId(), ConstraintTool.dpToPx(16+22,getContext()));
                }

            }

        }
        {
            // Both sub-panels slide horizontally: shown, they span the parent; hidden, they start
            // at the parent's right edge with the parent's width, fully off-screen. The grid
            // panel's top is below the lock icons and the rotate panel's top is level with them;
            // both end at the row/column panel's bottom.
            if (mShowGridIndexToolView){
                constraintSet.connect(mGridIndexToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
                constraintSet.connect(mGridIndexToolView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            }else{
                constraintSet.connect(mGridIndexToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
                constraintSet.constrainWidth(mGridIndexToolView.getId(), getWidth());
            }
            constraintSet.connect(mGridIndexToolView.getId(), ConstraintSet.TOP, mLockPanXImageView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.connect(mGridIndexToolView.getId(), ConstraintSet.BOTTOM, mRowColumnSettingBackgroundView.getId(), ConstraintSet.BOTTOM, 0);
        }
        {
            if (mShowRotateToolView){
                constraintSet.connect(mRotateToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
                constraintSet.connect(mRotateToolView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            }else{
                constraintSet.connect(mRotateToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
                constraintSet.constrainWidth(mRotateToolView.getId(), getWidth());
            }
            constraintSet.connect(mRotateToolView.getId(), ConstraintSet.TOP, mLockPanXImageView.getId(), ConstraintSet.TOP, 0);
            constraintSet.connect(mRotateToolView.getId(), ConstraintSet.BOTTOM, mRowColumnSettingBackgroundView.getId(), ConstraintSet.BOTTOM, 0);
        }



        {
            constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            // The split line hangs below the column slider, and the title and done view hang below
            // the line, so the title bar follows the height of the slider area.
            constraintSet.connect(mTitleSplitLineView.getId(), ConstraintSet.TOP, mColumnSliderView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
            constraintSet.constrainHeight(mTitleSplitLineView.getId(), ConstraintTool.dpToPx(1, getContext()));


            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

            constraintSet.connect(mDoneView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.connect(mDoneView.getId(), ConstraintSet.TOP, mTitleSplitLineView.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainWidth(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
            constraintSet.constrainHeight(mDoneView.getId(), ConstraintTool.dpToPx(40, getContext()));
        }


        constraintSet.applyTo(this);

        // Control groups are switched by alpha after the layout is applied: pending hides the lock
        // row and the tool entries and shows the init-style labels, committed does the reverse.
        // Image views use setImageAlpha on a 0 to 255 scale and text views setAlpha on 0 to 1.
        if (mGreenDoneHint){
            mLockPinXImageView.setImageAlpha(0);
            mLockPinXTextView.setAlpha(0);
            mLockPinYImageView.setImageAlpha(0);
            mLockPinYTextView.setAlpha(0);
            mLockPanXImageView.setImageAlpha(0);
            mLockPanXTextView.setAlpha(0);
            mLockPanYImageView.setImageAlpha(0);
            mLockPanYTextView.setAlpha(0);


            mRotateToolImageView.setImageAlpha(0);
            mRotateToolTextView.setAlpha(0);
            mGridIndexToolImageView.setImageAlpha(0);
            mGridIndexToolTextView.setAlpha(0);

            mOrthogonalInitStyleTextView.setAlpha(1);
            mFreeInitStyleTextView.setAlpha(1);
        }else{
            mLockPinXImageView.setImageAlpha(255);
            mLockPinXTextView.setAlpha(1);
            mLockPinYImageView.setImageAlpha(255);
            mLockPinYTextView.setAlpha(1);
            mLockPanXImageView.setImageAlpha(255);
            mLockPanXTextView.setAlpha(1);
            mLockPanYImageView.setImageAlpha(255);
            mLockPanYTextView.setAlpha(1);


            mRotateToolImageView.setImageAlpha(255);
            mRotateToolTextView.setAlpha(1);
            mGridIndexToolImageView.setImageAlpha(255);
            mGridIndexToolTextView.setAlpha(1);

            mOrthogonalInitStyleTextView.setAlpha(0);
            mFreeInitStyleTextView.setAlpha(0);
        }



    }
}
