/*
 * Builds a horizontally scrolling bar of labelled tool buttons, each a HomEditItemView whose icon
 * is loaded from a mipmap resource through AllSmallTool.asyncGetBitmap and set when the listener
 * fires. The constructor creates the views and adds the row's items to an inner ConstraintLayout
 * inside a HorizontalScrollView; makeConstraint then places everything in code with ConstraintSet.
 * Item spacing depends on the current width and on mHasMask, so makeConstraint runs once at
 * construction, again before every draw, and whenever setHasMask changes the flag. The mask button
 * is either chained into the row or removed from it with GONE.
 */
package com.torderix.demo.EditImage.Home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.R;

/**
 * The outer ConstraintLayout only holds the scroll view, stretched to all four edges; the items
 * live in mScrollConstraintLayout so the row can be wider than the visible bar and scroll
 * sideways.
 */
public class HomeBottomToolView extends ConstraintLayout {

    /**
     * The scroll view fills this view and hosts a single child, mScrollConstraintLayout, since a
     * HorizontalScrollView takes only one direct child.
     */
    public HorizontalScrollView mScrollView = null;
    public ConstraintLayout mScrollConstraintLayout = null;

    /**
     * Added to the row before any item, so the items are drawn over it; makeConstraint pins it
     * behind the first group of items, Animate through Velocity.
     */
    public FlowBackgroundView mFlowBackgroundView = null;

    /**
     * The on-screen order of items comes only from the connect chain in makeConstraint, not from
     * the order of these fields or of creation: Animate, AnchorPoint, Select, Mask (when shown),
     * Velocity, Sway, Falling, Wave, KeyFrame, Camera, Distortion, Warp, Ratio, Background,
     * Palette, Audio.
     */
    public HomEditItemView mAnimateEditItemView = null;
    public HomEditItemView mAnchorPointEditItemView = null;
    public HomEditItemView mMaskEditItemView = null;
    public HomEditItemView mVelocityEditItemView = null;
    public HomEditItemView mSelectEditItemView = null;
    public HomEditItemView mPicInPicEditItemView = null;
    public HomEditItemView mRatioEditItemView = null;
    public HomEditItemView mAudioEditItemView = null;
    public HomEditItemView mKeyFrameEditItemView = null;
    public HomEditItemView mCameraEditItemView = null;
    public HomEditItemView mDistortionEditItemView = null;
    public HomEditItemView mWarpEditItemView = null;
    public HomEditItemView mSwayEditItemView = null;
    public HomEditItemView mWaveEditItemView = null;
    public HomEditItemView mFallingEditItemView = null;
    public HomEditItemView mBackgroundEditItemView = null;
    public HomEditItemView mPaletteEditItemView = null;

    /**
     * Decides whether Mask is chained into the row and visible; it starts true, so the mask shows
     * until setHasMask(false) is called.
     */
    private boolean mHasMask = true;

    public HomeBottomToolView(final Context context) {
        super(context);


        mScrollView = new HorizontalScrollView(context);
        // Every view placed by a ConstraintSet needs a real id, because the set addresses views by
        // id; the generated ids are unique within the app process.
        mScrollView.setId(View.generateViewId());
        mScrollView.setHorizontalScrollBarEnabled(false);
        // Items can't take focus, so focus moving between buttons does not pull the scroll view
        // toward them.
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        addView(mScrollView);

        mScrollConstraintLayout = new ConstraintLayout(context);
        // The inner layout needs no id: it is only the target of applyTo and is never named in a
        // constraint.
        mScrollView.addView(mScrollConstraintLayout);

        mFlowBackgroundView = new FlowBackgroundView(context);
        mFlowBackgroundView.setId(View.generateViewId());
        mScrollConstraintLayout.addView(mFlowBackgroundView);

        // Each item below follows the same steps: new view, generated id, async icon load, label,
        // add to the row. The listener sets the bitmap whenever loading finishes, so an item may
        // be laid out and drawn before its icon arrives.
        mAnimateEditItemView = new HomEditItemView(context);
        mAnimateEditItemView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.animate, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mAnimateEditItemView.setBitmap(bitmap);
            }
        });
        mAnimateEditItemView.setText("动画");
        mScrollConstraintLayout.addView(mAnimateEditItemView);


        mAnchorPointEditItemView = new HomEditItemView(context);
        mAnchorPointEditItemView.setId(View.generateViewId());
        mAnchorPointEditItemView.setmAdjustsImagePosition(true);
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.anchor_point, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mAnchorPointEditItemView.setBitmap(bitmap);
            }
        });
        mAnchorPointEditItemView.setText("锚点");
        mAnchorPointEditItemView.setmAdjustsImagePosition(true);
        // Only AnchorPoint (0.45) and Palette (0.525) are given a setWidthK factor; the other
        // items keep whatever HomEditItemView uses by default.
        mAnchorPointEditItemView.setWidthK(0.45);
        mScrollConstraintLayout.addView(mAnchorPointEditItemView);

        mMaskEditItemView = new HomEditItemView(context);
        mMaskEditItemView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.home_mask, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mMaskEditItemView.setBitmap(bitmap);
            }
        });
        mMaskEditItemView.setText("遮罩");
        mScrollConstraintLayout.addView(mMaskEditItemView);

        mVelocityEditItemView = new HomEditItemView(context);
        mVelocityEditItemView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.velocity, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mVelocityEditItemView.setBitmap(bitmap);
            }
        });
        mVelocityEditItemView.setmAdjustsImagePosition(true);
        mVelocityEditItemView.setText("速度");
        mScrollConstraintLayout.addView(mVelocityEditItemView);

        mSelectEditItemView = new HomEditItemView(context);
        mSelectEditItemView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.select, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mSelectEditItemView.setBitmap(bitmap);
            }
        });
        mSelectEditItemView.setmAdjustsImagePosition(true);
        mSelectEditItemView.setText("删除");
        mScrollConstraintLayout.addView(mSelectEditItemView);

        mPicInPicEditItemView = new HomEditItemView(context);
        mPicInPicEditItemView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.pic_in_pic, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mPicInPicEditItemView.setBitmap(bitmap);
            }
        });
        mPicInPicEditItemView.setmAdjustsImagePosition(true);
        mPicInPicEditItemView.setText("画中画");

        mRatioEditItemView = new HomEditItemView(context);
        mRatioEditItemView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.ratio, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mRatioEditItemView.setBitmap(bitmap);
            }
        });
        mRatioEditItemView.setmAdjustsImagePosition(true);
        mRatioEditItemView.setText("比例");
        mScrollConstraintLayout.addView(mRatioEditItemView);

        mAudioEditItemView = new HomEditItemView(context);
        mAudioEditItemView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.audio, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mAudioEditItemView.setBitmap(bitmap);
            }
        });
        mAudioEditItemView.setText("音频");
        mAudioEditItemView.setmAdjustsImagePosition(true);
        mScrollConstraintLayout.addView(mAudioEditItemView);

        mCameraEditItemView = new HomEditItemView(context);
        mCameraEditItemView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.camera, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mCameraEditItemView.setBitmap(bitmap);
            }
        });
        mCameraEditItemView.setText("运镜");
        mCameraEditItemView.setmAdjustsImagePosition(true);
        mScrollConstraintLayout.addView(mCameraEditItemView);

        mKeyFrameEditItemView = new HomEditItemView(context);
        mKeyFrameEditItemView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.transform, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mKeyFrameEditItemView.setBitmap(bitmap);
            }
        });
        mKeyFrameEditItemView.setText("变换");
        mKeyFrameEditItemView.setmAdjustsImagePosition(true);
        mScrollConstraintLayout.addView(mKeyFrameEditItemView);

        mDistortionEditItemView = new HomEditItemView(context);
        mDistortionEditItemView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.distortion, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mDistortionEditItemView.setBitmap(bitmap);
            }
        });
        mDistortionEditItemView.setText("畸变");
        mDistortionEditItemView.setmAdjustsImagePosition(true);
        mScrollConstraintLayout.addView(mDistortionEditItemView);

        mWarpEditItemView = new HomEditItemView(context);
        mWarpEditItemView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.warp, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mWarpEditItemView.setBitmap(bitmap);
            }
        });
        mWarpEditItemView.setText("变形");
        mWarpEditItemView.setmAdjustsImagePosition(true);
        mScrollConstraintLayout.addView(mWarpEditItemView);

        mSwayEditItemView = new HomEditItemView(context);
        mSwayEditItemView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.sway, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mSwayEditItemView.setBitmap(bitmap);
            }
        });
        mSwayEditItemView.setText("摇摆");
        mSwayEditItemView.setmAdjustsImagePosition(true);
        mScrollConstraintLayout.addView(mSwayEditItemView);

        mWaveEditItemView = new HomEditItemView(context);
        mWaveEditItemView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.wave, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mWaveEditItemView.setBitmap(bitmap);
            }
        });
        mWaveEditItemView.setText("波浪");
        mWaveEditItemView.setmAdjustsImagePosition(true);
        mScrollConstraintLayout.addView(mWaveEditItemView);

        mFallingEditItemView = new HomEditItemView(context);
        mFallingEditItemView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.falling, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mFallingEditItemView.setBitmap(bitmap);
            }
        });
        mFallingEditItemView.setText("飘落");
        mFallingEditItemView.setmAdjustsImagePosition(true);
        mScrollConstraintLayout.addView(mFallingEditItemView);

        mBackgroundEditItemView = new HomEditItemView(context);
        mBackgroundEditItemView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.background, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mBackgroundEditItemView.setBitmap(bitmap);
            }
        });
        mBackgroundEditItemView.setText("背景");
        mBackgroundEditItemView.setmAdjustsImagePosition(true);
        mScrollConstraintLayout.addView(mBackgroundEditItemView);

        mPaletteEditItemView = new HomEditItemView(context);
        mPaletteEditItemView.setId(View.generateViewId());
        AllSmallTool.asyncGetBitmap(getResources(), R.mipmap.palette, new AllSmallTool.AsyncGetBitmapListener() {
            @Override
            public void completeBitmap(Bitmap bitmap) {
                mPaletteEditItemView.setBitmap(bitmap);
            }
        });
        mPaletteEditItemView.setmAdjustsImagePosition(true);
        // Palette is the second and last item with its own setWidthK value.
        mPaletteEditItemView.setWidthK(0.525);
        mPaletteEditItemView.setText("调色");
        mScrollConstraintLayout.addView(mPaletteEditItemView);

        // This first pass runs before any layout, when getWidth() is still 0, so space comes out
        // negative here; the pre-draw pass below recomputes it once the real width is known.
        makeConstraint();

        // Reapplies the constraints before each frame, so the gap follows the current width after
        // the first layout and after any size change.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });

    }

    /**
     * Rebuilds the layout at once with the current width, so Velocity and every item after it move
     * by one slot (one item plus one gap) when the mask is added or removed.
     */
    public void setHasMask(boolean hasMask) {
        mHasMask = hasMask;
        makeConstraint();
    }

    /**
     * Rebuilds every constraint from scratch: both ConstraintSets are new, so nothing carries over
     * from an earlier pass and each row item must be constrained here to be placed at all. Every
     * item is 55dp square, 10dp below the row's top, with its left edge one space gap after the
     * right edge of the item before it.
     */
    private void makeConstraint() {
        ConstraintSet scrollConstraintSet = new ConstraintSet();
        scrollConstraintSet.connect(mScrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        scrollConstraintSet.connect(mScrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        scrollConstraintSet.connect(mScrollView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        scrollConstraintSet.connect(mScrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        // Applied to this view, so the scroll view is stretched to all four edges of the bar.
        scrollConstraintSet.applyTo(this);

        // The width is shared by 6.5 item widths and 7 gaps: the gap before Animate plus the gaps
        // before the next six items, which leaves half of the seventh item showing at the right
        // edge. For example, if dpToPx(55) returns 165 and the width is 1440, space = (1440 -
        // 1072.5) / 7 = 52.5, cast to 52. With a width of 0, as before the first layout, space is
        // negative.
        ConstraintSet constraintSet = new ConstraintSet();
        // gap between items so that six and a half items fill the visible width
        int space = (int) ((getWidth() - ConstraintTool.dpToPx(55, getContext()) * 6.5) / 7);
        // Animate starts the chain from the row's left edge with the same space margin, so the
        // first item is inset by one gap like the others.
        constraintSet.connect(mAnimateEditItemView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, space);
        constraintSet.constrainWidth(mAnimateEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
        constraintSet.connect(mAnimateEditItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(mAnimateEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));

        // AnchorPoint and then Select each attach to the right edge of the item before them;
        // changing a link here reorders the row.
        constraintSet.connect(mAnchorPointEditItemView.getId(), ConstraintSet.LEFT, mAnimateEditItemView.getId(), ConstraintSet.RIGHT, space);
        constraintSet.constrainWidth(mAnchorPointEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
        constraintSet.connect(mAnchorPointEditItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(mAnchorPointEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));

        constraintSet.connect(mSelectEditItemView.getId(), ConstraintSet.LEFT, mAnchorPointEditItemView.getId(), ConstraintSet.RIGHT, space);
        constraintSet.constrainWidth(mSelectEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
        constraintSet.connect(mSelectEditItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(mSelectEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));

        // tempView holds the item that Velocity must follow: Select by default, or Mask when it is
        // chained in.
        View tempView = mSelectEditItemView;
        // When the flag is false, Mask gets no constraints at all and is set GONE at the end, so
        // Velocity closes the space that Mask would take.
        if(mHasMask) {
            constraintSet.connect(mMaskEditItemView.getId(), ConstraintSet.LEFT, mSelectEditItemView.getId(), ConstraintSet.RIGHT, space);
            constraintSet.constrainWidth(mMaskEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
            constraintSet.connect(mMaskEditItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, getContext()));
            constraintSet.constrainHeight(mMaskEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
            tempView = mMaskEditItemView;
        }

        // With the mask shown Velocity is the fifth item, otherwise the fourth; in the example
        // above its left edge moves 165 + 52 = 217 px to the left when the mask is removed.
        constraintSet.connect(mVelocityEditItemView.getId(), ConstraintSet.LEFT, tempView.getId(), ConstraintSet.RIGHT, space);
        constraintSet.constrainWidth(mVelocityEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
        constraintSet.connect(mVelocityEditItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(mVelocityEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));


        // The background's left edge is pinned 4dp inside Animate's left edge and its right edge
        // 4dp inside Velocity's right edge, so its extent follows whether Mask sits in that group.
        constraintSet.connect(mFlowBackgroundView.getId(), ConstraintSet.LEFT, mAnimateEditItemView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(4, getContext()));
        constraintSet.connect(mFlowBackgroundView.getId(), ConstraintSet.RIGHT, mVelocityEditItemView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(4, getContext()));
        // 78dp tall from the row's top, which encloses the items, whose bottoms sit at 10 + 55 =
        // 65dp.
        constraintSet.connect(mFlowBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(mFlowBackgroundView.getId(), ConstraintTool.dpToPx(78, getContext()));

        // Sway follows Velocity directly, so the items after the first group keep their order and
        // only shift along with Velocity when the mask changes.
        constraintSet.connect(mSwayEditItemView.getId(), ConstraintSet.LEFT, mVelocityEditItemView.getId(), ConstraintSet.RIGHT, space);
        constraintSet.constrainWidth(mSwayEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
        constraintSet.connect(mSwayEditItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(mSwayEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));

        constraintSet.connect(mFallingEditItemView.getId(), ConstraintSet.LEFT, mSwayEditItemView.getId(), ConstraintSet.RIGHT, space);
        constraintSet.constrainWidth(mFallingEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
        constraintSet.connect(mFallingEditItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(mFallingEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));

        constraintSet.connect(mWaveEditItemView.getId(), ConstraintSet.LEFT, mFallingEditItemView.getId(), ConstraintSet.RIGHT, space);
        constraintSet.constrainWidth(mWaveEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
        constraintSet.connect(mWaveEditItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(mWaveEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));

        // From here the chain goes KeyFrame, Camera, Distortion, Warp, Ratio, Background, Palette,
        // each one gap after the last.
        constraintSet.connect(mKeyFrameEditItemView.getId(), ConstraintSet.LEFT, mWaveEditItemView.getId(), ConstraintSet.RIGHT, space);
        constraintSet.constrainWidth(mKeyFrameEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
        constraintSet.connect(mKeyFrameEditItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(mKeyFrameEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));

        constraintSet.connect(mCameraEditItemView.getId(), ConstraintSet.LEFT, mKeyFrameEditItemView.getId(), ConstraintSet.RIGHT, space);
        constraintSet.constrainWidth(mCameraEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
        constraintSet.connect(mCameraEditItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(mCameraEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));

        constraintSet.connect(mDistortionEditItemView.getId(), ConstraintSet.LEFT, mCameraEditItemView.getId(), ConstraintSet.RIGHT, space);
        constraintSet.constrainWidth(mDistortionEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
        constraintSet.connect(mDistortionEditItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(mDistortionEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));

        constraintSet.connect(mWarpEditItemView.getId(), ConstraintSet.LEFT, mDistortionEditItemView.getId(), ConstraintSet.RIGHT, space);
        constraintSet.constrainWidth(mWarpEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
        constraintSet.connect(mWarpEditItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(mWarpEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));

        constraintSet.connect(mRatioEditItemView.getId(), ConstraintSet.LEFT, mWarpEditItemView.getId(), ConstraintSet.RIGHT, space);
        constraintSet.constrainWidth(mRatioEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
        constraintSet.connect(mRatioEditItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(mRatioEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));

        constraintSet.connect(mBackgroundEditItemView.getId(), ConstraintSet.LEFT, mRatioEditItemView.getId(), ConstraintSet.RIGHT, space);
        constraintSet.constrainWidth(mBackgroundEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
        constraintSet.connect(mBackgroundEditItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(mBackgroundEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));

        constraintSet.connect(mPaletteEditItemView.getId(), ConstraintSet.LEFT, mBackgroundEditItemView.getId(), ConstraintSet.RIGHT, space);
        constraintSet.constrainWidth(mPaletteEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
        constraintSet.connect(mPaletteEditItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(mPaletteEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));

        // Audio ends the chain; nothing is constrained to its right and no margin follows it.
        constraintSet.connect(mAudioEditItemView.getId(), ConstraintSet.LEFT, mPaletteEditItemView.getId(), ConstraintSet.RIGHT, space);
        constraintSet.constrainWidth(mAudioEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));
        constraintSet.connect(mAudioEditItemView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.constrainHeight(mAudioEditItemView.getId(), ConstraintTool.dpToPx(55, getContext()));


        // Applies the row's constraints to the inner layout; the background view and every item
        // that has a place in the row are named in this set.
        constraintSet.applyTo(mScrollConstraintLayout);

        // Visibility is set after applyTo, because applyTo also writes the visibility stored in
        // the set for each view it names, which could override a value set earlier.
        if(mHasMask) {
            mMaskEditItemView.setVisibility(View.VISIBLE);
        }
        else {
            mMaskEditItemView.setVisibility(View.GONE);
        }
    }

}
