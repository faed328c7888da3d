/*
 * Shows one list entry for a generated audio clip: the source text, an info line, and either a
 * waiting wave with a hint and a cancel button or, once the clip is ready, an audio player with
 * redo, save and delete buttons. setModel turns the GrideModel's error text, state, request id,
 * queue numbers and file name into a progress fraction, mPrecent. It passes that fraction to the
 * wave view and then calls makeConstraint, which rebuilds the layout and switches which group of
 * views is visible. Heights come from the model and button widths from measured label text, so a
 * pre-draw listener reruns the layout whenever the cell's size changes. The button handlers work
 * on the owning AIAudioActivity's model list, file IO, tool panel and server flag.
 */
package com.torderix.demo.AIAudioActivity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Tracker.ExportAnmateDialog;
import com.torderix.demo.Foundation.AlbumNotifyHelper;
import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.CustomDialog;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;
import com.torderix.demo.Foundation.WaveAnimationView;
import com.torderix.demo.Foundation.XXX;

import java.io.File;
import java.text.DecimalFormat;

public class GrideCell extends ConstraintLayout {
    /**
     * Builds every child view once and wires its handlers. The makeConstraint call near the end
     * does nothing here, because mModel is still null. The real layout happens in setModel or in
     * the pre-draw listener.
     */
    public GrideCell(@NonNull AIAudioActivity context) {
        super(context);
        setBackgroundColor(ColorMagager.BackgroundColor);
        mAIAudioActivity = context;

        mVoiceTextView = new TextView(mAIAudioActivity);
        mVoiceTextView.setId(View.generateViewId());
        mVoiceTextView.setTextColor(Color.LTGRAY);
        mVoiceTextView.setTextSize(14);
        mVoiceTextView.setGravity(Gravity.CENTER);
        mVoiceTextView.getPaint().setFakeBoldText(false);
        addView(mVoiceTextView);
        // A long press finds the screen point at the centre of the text view and asks the activity
        // to show its copy popover there for the model's text. Returning true stops the press from
        // also counting as a click.
        mVoiceTextView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Point point = new Point();
                int[] local = new int[2];
                v.getLocationOnScreen(local);
                // Example: with the view at screen x 100 and a width of 300, the anchor x is 100 +
                // 150 = 250.
                point.x = local[0] + v.getWidth()/2;
                point.y = local[1] + v.getHeight()/2;
                mAIAudioActivity.showCopyTextPopoverView(mModel.m_text,v,point);
                return true;
            }
        });

        mOtherInfoTextView = new TextView(mAIAudioActivity);
        mOtherInfoTextView.setId(View.generateViewId());
        mOtherInfoTextView.setTextColor(Color.LTGRAY);
        mOtherInfoTextView.setTextSize(14);
        mOtherInfoTextView.setGravity(Gravity.CENTER);
        mOtherInfoTextView.getPaint().setFakeBoldText(false);
        addView(mOtherInfoTextView);

        mAudioPlayerView = new AudioPlayerView(mAIAudioActivity);
        mAudioPlayerView.setId(View.generateViewId());
        addView(mAudioPlayerView);

        mWaveAnimationView = new WaveAnimationView(mAIAudioActivity);
        mWaveAnimationView.setId(View.generateViewId());
        // The wave's colours, shape and text size are fixed here. Only its progress changes later,
        // through setPrecent calls in setModel.
        mWaveAnimationView.setWaveColor1(Color.RED);
        mWaveAnimationView.setBorderColor(Color.GREEN);
        mWaveAnimationView.setTextColor(Color.BLUE);
        mWaveAnimationView.setShape(WaveAnimationView.ShowShape.RECT);
        mWaveAnimationView.setTextSize(ConstraintTool.dpToPx(40,mAIAudioActivity));
        // Starts at the full value. setModel replaces it with the real fraction before the cell is
        // shown for an unfinished request.
        mWaveAnimationView.setPrecent(1.0f);
        addView(mWaveAnimationView);

        mHintTextView = new TextView(mAIAudioActivity);
        mHintTextView.setId(View.generateViewId());
        mHintTextView.setTextColor(Color.LTGRAY);
        mHintTextView.setTextSize(14);
        mHintTextView.setGravity(Gravity.CENTER);
        mHintTextView.getPaint().setFakeBoldText(false);
        // This is only the starting hint. setModel overwrites it with a state-specific message or
        // with the model's error text.
        mHintTextView.setText("正在生成");
        addView(mHintTextView);

        mCancelTextView = new RoundBackgroundAnimationTextView(mAIAudioActivity);
        mCancelTextView.setId(View.generateViewId());
        mCancelTextView.setMsg("取消生成",false,true);
        mCancelTextView.mAnimationTextView.mMsgTextView.setTextColor(Color.LTGRAY);
        mCancelTextView.mAnimationTextView.mMsgTextView.setTextSize(12);
        mCancelTextView.mBackgroundView.setmBorderColor(0xFF222222);
        mCancelTextView.mBackgroundView.setBackgroundColor(0xFF222222);
        mCancelTextView.setRoundR(ConstraintTool.dpToPx(3,mAIAudioActivity));
        addView(mCancelTextView);
        // Cancelling does more than hide the cell. It sends a cancel for this request id, drops
        // the model from the adapter's list, rewrites the saved history, refreshes the list and
        // clears the server's generating flag. The cell's own mModel reference is left as it was.
        mCancelTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                XXX.send_prompt_msg_v4_cancel(mModel.m_request_id);
                // The model is removed before the history is saved, so the file written next no
                // longer contains this entry.
                mAIAudioActivity.mRecyclerViewAdapter.mModelList.remove(GrideCell.this.mModel);
                mAIAudioActivity.mFileIO.saveHistoryListFile();
                mAIAudioActivity.mRecyclerViewAdapter.notifyDataSetChanged();
                // Passes the index of the new last item, computed after the removal. With an empty
                // list that index is -1.
                mAIAudioActivity.mRecyclerView.scrollToPosition(mAIAudioActivity.mRecyclerViewAdapter.mModelList.size() - 1);
                // Cleared last, so the activity treats no generation as running once this request
                // has been cancelled.
                mAIAudioActivity.mAIServer.mIsGenerating = false;
            }
        });

        mRedoTextView = new RoundBackgroundAnimationTextView(mAIAudioActivity);
        mRedoTextView.setId(View.generateViewId());
        mRedoTextView.setMsg("重新生成",false,true);
        mRedoTextView.mAnimationTextView.mMsgTextView.setTextColor(Color.LTGRAY);
        mRedoTextView.mAnimationTextView.mMsgTextView.setTextSize(12);
        mRedoTextView.mBackgroundView.setmBorderColor(0xFF222222);
        mRedoTextView.mBackgroundView.setBackgroundColor(0xFF222222);
        mRedoTextView.setRoundR(ConstraintTool.dpToPx(3,mAIAudioActivity));
        addView(mRedoTextView);
        // Redo does not start a request by itself. It copies this entry's text, voice and tuning
        // values back into the activity's tool panel and then shows the panel, so the user can
        // edit and resubmit.
        mRedoTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AIAudioToolView mAIAudioToolView = mAIAudioActivity.mAIAudioToolView;
                mAIAudioToolView.mInputAudioTextBannerView.mEditText.setText(mModel.m_text);
                // Only the label text is set here. The makeConstraint call on the select-voice
                // view further down re-lays it out for the new name's length.
                mAIAudioToolView.mVoiceValueBannerView.mSelectVoiceView.mNameTextView.setText(mModel.m_voice);
                {
                    // The setCurrentValue_only calls move each slider without touching the value
                    // labels. That is why every slider update is paired with a manual setText of
                    // the same number.
                    mAIAudioToolView.mVoiceSpeedBannerView.mSliderView.setCurrentValue_only(mModel.m_speed);
                    mAIAudioToolView.mVoiceSpeedBannerView.mValueTextView.setText("" + mModel.m_speed);
                }
                {
                    // The refine button is selected only when m_skip_refine is 0. Any other value
                    // leaves it unselected.
                    mAIAudioToolView.mRefineButton.setSelected(mModel.m_skip_refine == 0);
                }
                {
                    mAIAudioToolView.mLaughStrengthBanerView.mSliderView.setCurrentValue_only(mModel.m_laugh_strength);
                    mAIAudioToolView.mLaughStrengthBanerView.mValueTextView.setText("" + mModel.m_laugh_strength);
                }
                {
                    mAIAudioToolView.mBreakStrengthBanerView.mSliderView.setCurrentValue_only(mModel.m_break_strength);
                    mAIAudioToolView.mBreakStrengthBanerView.mValueTextView.setText("" + mModel.m_break_strength);
                }
                {
                    mAIAudioToolView.mTemperatureBannerView.mSliderView.setCurrentValue_only(mModel.m_temperature);
                    // The temperature label always shows five decimals. For example, a value of
                    // 0.3 becomes "0.30000", while speed and strength are shown through plain
                    // string concatenation.
                    DecimalFormat decimalFormat = new DecimalFormat("0.00000");
                    String mTempText = decimalFormat.format(mModel.m_temperature);
                    mAIAudioToolView.mTemperatureBannerView.mValueTextView.setText(mTempText);
                }
                mAIAudioToolView.mVoiceValueBannerView.mSelectVoiceView.makeConstraint();
                mAIAudioToolView.setHiddenToolView(false);
            }
        });

        mSaveTextView = new RoundBackgroundAnimationTextView(mAIAudioActivity);
        mSaveTextView.setId(View.generateViewId());
        mSaveTextView.setMsg("保存到手机",false,true);
        mSaveTextView.mAnimationTextView.mMsgTextView.setTextColor(Color.LTGRAY);
        mSaveTextView.mAnimationTextView.mMsgTextView.setTextSize(12);
        mSaveTextView.mBackgroundView.setmBorderColor(0xFF222222);
        mSaveTextView.mBackgroundView.setBackgroundColor(0xFF222222);
        mSaveTextView.setRoundR(ConstraintTool.dpToPx(3,mAIAudioActivity));
        addView(mSaveTextView);
        // Saving first asks for the external storage write permission with request code 200. All
        // the work then happens in the result callback.
        mSaveTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAIAudioActivity.requestPermission(
                        mAIAudioActivity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        200, new AppPermissCompatActivity.OnRequestPermissionsResultListener() {
                            @Override
                            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                                // Stays false unless the loop finds a granted write permission.
                                // When it stays false, the explanation dialog further down is
                                // shown.
                                boolean cotinue = false;
                                for(int i=0; i<permissions.length; i++) {
                                    if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                            grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                        // If a save is already running for this model, the method
                                        // returns right away. Because this exits the whole
                                        // callback, the permission dialog is skipped too.
                                        if(mModel.m_saving) //正在保存中、就忽略此次请求
                                            return;
                                        mModel.m_saving = true;
                                        final GrideModel savingModel = mModel;
                                        // Shows the same empty-message form of the button that
                                        // setModel uses while m_saving is set. A cell rebound to
                                        // this model during the save keeps showing that state.
                                        mSaveTextView.setMsg("",true);

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The file work runs on a plain background thread,
                                                // so the main thread is not blocked while the audio
                                                // file is handled.
                                                AlbumNotifyHelper.audioSaveToNotifyGalleryToRefreshWhenVersionGreaterQ(mAIAudioActivity,"audio/wav",new File(savingModel.m_audio_file_name));
                                                // The flag is cleared on the worker thread before
                                                // the label change is posted. The button may
                                                // therefore still show the saving state for a moment
                                                // after a new save would be accepted.
                                                savingModel.m_saving = false;
                                                AllSmallTool.postOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mSaveTextView.setMsg("已保存",false);
                                                        // A second post, with 3000 as its delay argument,
                                                        // puts the label back to its normal text after
                                                        // showing the saved message.
                                                        AllSmallTool.postOnMainThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mSaveTextView.setMsg("保存到手机",false);
                                                            }
                                                        },3000);
                                                    }
                                                },0);
                                            }
                                        }).start();
                                        // Marks success and stops scanning, because only one
                                        // granted entry is needed.
                                        cotinue = true;
                                        break;
                                    }
                                }
                                if(!cotinue) {
                                    final ExportAnmateDialog dialog = new ExportAnmateDialog(mAIAudioActivity);
                                    dialog.titleView.setText("无相册访问权限、无法保存照片、请在系统设置里面设置Flow Photo的相应权限、或者重装Flow Photo软件");
                                    dialog.titleView.setGravity(Gravity.CENTER);
                                    dialog.confirmButton.setText("我知道了");
                                    dialog.setIsHiddenCancel(true);
                                    // The dialog is sized to 240 by 160 dp. Its only button
                                    // dismisses the Dialog that showDialog returned, since the
                                    // cancel button is hidden.
                                    final Dialog dialog_ = CustomDialog.showDialog(mAIAudioActivity,dialog,ConstraintTool.dpToPx(240,mAIAudioActivity),ConstraintTool.dpToPx(160,mAIAudioActivity));
                                    dialog.confirmButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog_.dismiss();
                                        }
                                    });
                                }
                            }
                        });
            }
        });

        mDeleteTextView = new RoundBackgroundAnimationTextView(mAIAudioActivity);
        mDeleteTextView.setId(View.generateViewId());
        mDeleteTextView.setMsg("删除音频",false,true);
        mDeleteTextView.mAnimationTextView.mMsgTextView.setTextColor(Color.LTGRAY);
        mDeleteTextView.mAnimationTextView.mMsgTextView.setTextSize(12);
        mDeleteTextView.mBackgroundView.setmBorderColor(0xFF222222);
        mDeleteTextView.mBackgroundView.setBackgroundColor(0xFF222222);
        mDeleteTextView.setRoundR(ConstraintTool.dpToPx(3,mAIAudioActivity));
        addView(mDeleteTextView);
        // A touch listener is used here rather than a click listener. On finger-up it shows the
        // activity's delete popover, anchored at the button's centre with this model. Returning
        // true for every event means the view's own click handling never runs.
        mDeleteTextView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    Point point = new Point();
                    int[] local = new int[2];
                    v.getLocationOnScreen(local);
                    point.x = local[0] + v.getWidth()/2;
                    point.y = local[1] + v.getHeight()/2;
                    mAIAudioActivity.showDeletePopoverView(mModel,v,point);
                }
                return true;
            }
        });

        makeConstraint();

        // Button widths and spacing depend on getWidth, which is 0 at construction time. This
        // listener reruns makeConstraint once a real size exists and again on any later resize,
        // then records the size so that unchanged frames do no layout work.
        mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                final int width = getWidth();
                final int height = getHeight();
                if(mPreWidth != width || mPreHeight != height) {
                    makeConstraint();
                    mPreWidth = width;
                    mPreHeight = height;
                }
                // Returning true lets the current frame draw as normal.
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
    }

    /**
     * Progress of the current model, from 0 to 1. Any value below 1 means the clip is not ready,
     * and 1.0 means finished. The value also places the hint text and picks the view the buttons
     * sit under.
     */
    public float mPrecent = 0.0f;
    public AIAudioActivity mAIAudioActivity = null;
    public TextView mVoiceTextView;
    public TextView mOtherInfoTextView;
    public AudioPlayerView mAudioPlayerView;
    public WaveAnimationView mWaveAnimationView;
    public TextView mHintTextView;
    public RoundBackgroundAnimationTextView mCancelTextView;
    public RoundBackgroundAnimationTextView mRedoTextView;
    public RoundBackgroundAnimationTextView mSaveTextView;
    public RoundBackgroundAnimationTextView mDeleteTextView;
    /**
     * The last width and height the pre-draw listener laid out for. Starting at 0 means the first
     * frame with a real size always triggers a layout.
     */
    public int mPreWidth = 0;
    public int mPreHeight = 0;
    public ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = null;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        super.onDetachedFromWindow();
    }

    /**
     * Rebuilds every child's position and size from scratch, from the current width, mModel and
     * mPrecent, then applies it and sets visibility by progress. It returns early while no model
     * is bound.
     */
    private void makeConstraint() {
        if(mModel == null) {
            return;
        }
        ConstraintSet mConstraintSet = new ConstraintSet();
        Context mContext = getContext();
        int Width = getWidth();
        {
            // The model computes the text height from the cell width, so a width change can change
            // the height. This is one reason a resize needs a fresh layout.
            int VoiceTextHeight = mModel.getVoiceTextHeight(Width,mContext);
            mConstraintSet.connect(mVoiceTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
            mConstraintSet.connect(mVoiceTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
            mConstraintSet.connect(mVoiceTextView.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,0);
            mConstraintSet.constrainHeight(mVoiceTextView.getId(),VoiceTextHeight);
        }
        {
            int OtherInfoHeight = mModel.getOtherInfoTextHeight(Width,mContext);
            mConstraintSet.connect(mOtherInfoTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
            mConstraintSet.connect(mOtherInfoTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
            mConstraintSet.connect(mOtherInfoTextView.getId(),ConstraintSet.TOP,mVoiceTextView.getId(),ConstraintSet.BOTTOM,0);
            mConstraintSet.constrainHeight(mOtherInfoTextView.getId(),OtherInfoHeight);
        }

        // The audio player and the wave view get the same height and the same anchor below the
        // info text. They occupy one slot, and only one of them is made visible at the end.
        int AudioWaveHeight = mModel.getAudioWaveHeight(mContext);
        {
            mConstraintSet.connect(mAudioPlayerView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
            mConstraintSet.connect(mAudioPlayerView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
            mConstraintSet.connect(mAudioPlayerView.getId(),ConstraintSet.TOP,mOtherInfoTextView.getId(),ConstraintSet.BOTTOM,0);
            mConstraintSet.constrainHeight(mAudioPlayerView.getId(),AudioWaveHeight);
        }

        {
            mConstraintSet.connect(mWaveAnimationView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,0);
            mConstraintSet.connect(mWaveAnimationView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,0);
            mConstraintSet.connect(mWaveAnimationView.getId(),ConstraintSet.TOP,mOtherInfoTextView.getId(),ConstraintSet.BOTTOM,0);
            mConstraintSet.constrainHeight(mWaveAnimationView.getId(),AudioWaveHeight);
        }

        {
            // The hint's offset grows with progress. It is capped so that a 40 dp hint always
            // stays inside the wave area. Example: with a wave height of 300 and a 40 dp value of
            // 120, a progress of 0.9 gives 270, which is capped to 180.
            int mHintTextViewY = (int) (AudioWaveHeight * mPrecent);
            if(mHintTextViewY > (AudioWaveHeight - ConstraintTool.dpToPx(40,getContext()))) { //防止文字移动过头看不到了
                mHintTextViewY = AudioWaveHeight - ConstraintTool.dpToPx(40,getContext());
            }
            mConstraintSet.connect(mHintTextView.getId(),ConstraintSet.LEFT,mWaveAnimationView.getId(),ConstraintSet.LEFT,0);
            mConstraintSet.connect(mHintTextView.getId(),ConstraintSet.RIGHT,mWaveAnimationView.getId(),ConstraintSet.RIGHT,0);
            mConstraintSet.connect(mHintTextView.getId(),ConstraintSet.BOTTOM,mWaveAnimationView.getId(),ConstraintSet.BOTTOM,mHintTextViewY);
            mConstraintSet.constrainHeight(mHintTextView.getId(),ConstraintTool.dpToPx(40,getContext()));
        }

        int redoViewWidth;
        {
            // Each button's width is its label's measured text width plus 20 dp. The labels are
            // measured as fixed strings rather than read from the view, because the save button's
            // shown text changes while saving.
            String msg1 = "重新生成";
            TextPaint paint = mRedoTextView.mAnimationTextView.mMsgTextView.getPaint();
            int w = (int) paint.measureText(msg1);
            redoViewWidth = w + ConstraintTool.dpToPx(20,getContext());
        }

        int saveViewWidth;
        {
            String msg1 = "保存到手机";
            TextPaint paint = mSaveTextView.mAnimationTextView.mMsgTextView.getPaint();
            int w = (int) paint.measureText(msg1);
            saveViewWidth = w + ConstraintTool.dpToPx(20,getContext());
        }

        int deleteViewWidth;
        {
            String msg1 = "删除音频";
            TextPaint paint = mDeleteTextView.mAnimationTextView.mMsgTextView.getPaint();
            int w = (int) paint.measureText(msg1);
            deleteViewWidth = w + ConstraintTool.dpToPx(20,getContext());
        }

        // The width left after the three buttons is split into four equal gaps. Each button is
        // offset one gap from its left neighbour, and the fourth gap is what remains on the right.
        // Example: a width of 1080 with buttons of 200, 240 and 200 gives (1080 - 640) / 4 = 110.
        // If the buttons are wider than the cell, the gap is negative.
        int space = (int) ((Width - (redoViewWidth + saveViewWidth + deleteViewWidth)) / 4.0f);

        View mViewBelow = null;
        // The buttons sit under whichever of the two same-size views is visible for the current
        // progress.
        if(mPrecent < 1.0f) {
            mViewBelow = mWaveAnimationView;
        }
        else {
            mViewBelow = mAudioPlayerView;
        }

        mConstraintSet.connect(mRedoTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,space);
        mConstraintSet.constrainWidth(mRedoTextView.getId(),redoViewWidth);
        mConstraintSet.connect(mRedoTextView.getId(),ConstraintSet.TOP,mViewBelow.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(5,getContext()));
        mConstraintSet.constrainHeight(mRedoTextView.getId(),ConstraintTool.dpToPx(25,getContext()));

        mConstraintSet.connect(mSaveTextView.getId(),ConstraintSet.LEFT,mRedoTextView.getId(),ConstraintSet.RIGHT,space);
        mConstraintSet.constrainWidth(mSaveTextView.getId(),saveViewWidth);
        // The save and delete buttons take their vertical placement from the redo button, so all
        // three stay on one row.
        mConstraintSet.centerVertically(mSaveTextView.getId(),mRedoTextView.getId());
        mConstraintSet.constrainHeight(mSaveTextView.getId(),ConstraintTool.dpToPx(25,getContext()));

        mConstraintSet.connect(mDeleteTextView.getId(),ConstraintSet.LEFT,mSaveTextView.getId(),ConstraintSet.RIGHT,space);
        mConstraintSet.constrainWidth(mDeleteTextView.getId(),deleteViewWidth);
        mConstraintSet.centerVertically(mDeleteTextView.getId(),mRedoTextView.getId());
        mConstraintSet.constrainHeight(mDeleteTextView.getId(),ConstraintTool.dpToPx(25,getContext()));

        {
            TextView view = mCancelTextView.mAnimationTextView.mMsgTextView;
            TextPaint paint = view.getPaint();
            // Unlike the other buttons, the cancel width comes from the text the view currently
            // holds.
            int msgWidth = (int) paint.measureText(view.getText().toString());
            int needWidth = msgWidth + ConstraintTool.dpToPx(20,getContext());
            mConstraintSet.centerHorizontally(mCancelTextView.getId(),ConstraintSet.PARENT_ID);
            mConstraintSet.constrainWidth(mCancelTextView.getId(),needWidth);
            mConstraintSet.connect(mCancelTextView.getId(),ConstraintSet.TOP,mViewBelow.getId(),ConstraintSet.BOTTOM,ConstraintTool.dpToPx(5,getContext()));
            mConstraintSet.constrainHeight(mCancelTextView.getId(),ConstraintTool.dpToPx(25,getContext()));

        }

        mConstraintSet.applyTo(this);
        // Called immediately after the new set is applied.
        setConstraintSet(null);

        // Below 1.0, the waiting group (wave, hint, cancel) is shown and the finished group is
        // hidden. At 1.0 this flips. Error states use 0.5, so they keep the waiting group and its
        // cancel button.
        if(mPrecent < 1.0f) { //还没有生成完毕
            mAudioPlayerView.setVisibility(View.GONE);
            mRedoTextView.setVisibility(View.GONE);
            mSaveTextView.setVisibility(View.GONE);
            mDeleteTextView.setVisibility(View.GONE);
            mWaveAnimationView.setVisibility(VISIBLE);
            mHintTextView.setVisibility(VISIBLE);
            mCancelTextView.setVisibility(VISIBLE);
        }
        else { //已经生成完毕了
            mAudioPlayerView.setVisibility(View.VISIBLE);
            mRedoTextView.setVisibility(View.VISIBLE);
            mSaveTextView.setVisibility(View.VISIBLE);
            mDeleteTextView.setVisibility(View.VISIBLE);
            mWaveAnimationView.setVisibility(GONE);
            // The wave is stopped as well as hidden, so that the animation does not keep running
            // for a finished entry.
            mWaveAnimationView.stop(); //完成以后就不需要这个波浪了
            mHintTextView.setVisibility(GONE);
            mCancelTextView.setVisibility(GONE);
        }

    }

    /**
     * The entry shown by this cell. It is read again by every button handler when that handler
     * runs, so rebinding the cell also changes what the buttons act on.
     */
    public GrideModel mModel;

    /**
     * The branches are checked in order: a non-empty error message comes first, then states 0, 1,
     * 3 and 4, but those only apply when there is a positive request id and no audio file name.
     * Anything else is treated as finished and loads the audio file. Each early-return branch sets
     * progress and lays out on its own.
     */
    public void setModel(GrideModel model) {
        mModel = model;
        mVoiceTextView.setText(model.m_text);
        mOtherInfoTextView.setText(mModel.getOtherInfo());

        // Restores the save button's busy look when a model that is still saving is bound, for
        // example after the cell is recycled.
        if(mModel.m_saving) {
            mSaveTextView.setMsg("",true);
        }
        else {
            mSaveTextView.setMsg("保存到手机",false);
        }

        if(model.m_errMsg != null && model.m_errMsg.length() > 0) {
            // An error keeps progress below 1, so the waiting group stays visible with the error
            // text and a cancel button, but with the wave stopped. This branch then falls through
            // to the common setPrecent and layout at the end.
            mPrecent = 0.5f;
            mHintTextView.setText(model.m_errMsg);
            mWaveAnimationView.stop();
        }
        else if(model.m_state == 0 && model.m_request_id > 0 && (model.m_audio_file_name == null || model.m_audio_file_name.length() == 0)) {
            mPrecent = 0.1f;
            mHintTextView.setText("正在发送生成指令");
            // Starts the wave only if it is not already running. Rebinding the same model on each
            // refresh therefore does not restart the animation.
            if(!mWaveAnimationView.animationIsTurnedOn()){
                mWaveAnimationView.start();
            }
            mWaveAnimationView.setPrecent(mPrecent);
            makeConstraint();
            return;
        }
        else if(model.m_state == 1 && model.m_request_id > 0 && (model.m_audio_file_name == null || model.m_audio_file_name.length() == 0)) {
            if(model.m_queue_size != -1 && model.m_number_of_front_me !=-1) {
                // Progress reflects queue position and is clamped to the range 0.1 to 0.9.
                // Example: with a queue of 4 and 2 requests ahead, 1 - 2 / 5 = 0.6. With none
                // ahead the result is 1.0, which is clamped to 0.9, so a queued entry never shows
                // as finished. A value of -1 in either field means the numbers are unknown, and
                // progress falls back to 0.1.
                mPrecent = 1.0f - model.m_number_of_front_me / (model.m_queue_size + 1.0f);
                if(mPrecent < 0.1f) {
                    mPrecent = 0.1f;
                }
                else if(mPrecent > 0.9f) {
                    mPrecent = 0.9f;
                }
            }
            else {
                mPrecent = 0.1f;
            }

            // Having no one ahead selects the hint that asks the user to stay on the page.
            // Otherwise the user is told they may leave while the clip is generated.
            if(model.m_number_of_front_me ==0) {
                mHintTextView.setText("正在获取音频、请勿退出页面");
            }
            else {
                mHintTextView.setText("正在生成音频、你可以退出页面等待音频生成完成");
            }
            if(!mWaveAnimationView.animationIsTurnedOn()){
                mWaveAnimationView.start();
            }
            mWaveAnimationView.setPrecent(mPrecent);
            makeConstraint();
            return;
        }
        else if(model.m_state == 3 && model.m_request_id > 0 && (model.m_audio_file_name == null || model.m_audio_file_name.length() == 0)) {
            // States 3 and 4 each show their own message, stop the wave and hold progress at 0.5,
            // so only the cancel button is available.
            mPrecent = 0.5f;
            mHintTextView.setText("数据已经损坏、请取消生成、再重试");
            mWaveAnimationView.stop();
            mWaveAnimationView.setPrecent(mPrecent);
            makeConstraint();
            return;
        }
        else if(model.m_state == 4 && model.m_request_id > 0 && (model.m_audio_file_name == null || model.m_audio_file_name.length() == 0)) {
            mPrecent = 0.5f;
            mHintTextView.setText("没有生成音频、请取消生成、再重试");
            mWaveAnimationView.stop();
            mWaveAnimationView.setPrecent(mPrecent);
            makeConstraint();
            return;
        }
        else {
            // Any model that reaches this branch counts as finished, which includes one with a
            // file name but no request id. The player is given the file name before the layout
            // reveals it.
            mPrecent = 1.0f;
            mAudioPlayerView.setAudioFileName(model.m_audio_file_name);
        }

        mWaveAnimationView.setPrecent(mPrecent);
        makeConstraint();
    }
}
