/*
 * Connects a PNG sequence player to the edit image activity's timeline and TordeRix view.
 * initPNGSequencePlayer makes the given player the activity's foreground player and installs
 * listeners. Player progress moves the timeline and background players, decoded frames go into the
 * view, timeline scrubbing seeks every player, and period selection trims the layer. Positions are
 * held in microseconds and divided by 10^6 for seek calls, and layer 0's window start is
 * subtracted to turn timeline time into player time. initBackgroundPNGSequencePlayer only routes a
 * second player's frames to the background image.
 */
package com.torderix.demo.EditImage;

import android.graphics.Bitmap;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.EditImage.AnchorPoint.KeyFrameICONView;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Palette.PaletteBottomToolView;
import com.torderix.demo.Foundation.PNGSequencePlayer;
import com.torderix.demo.Foundation.PeriodSelecterView;
import com.torderix.demo.Foundation.PlayPauseView;
import com.torderix.demo.Foundation.TimelinePanelView;
import com.torderix.sdk.FPTordeRixView;

public class LoadTool_PNGSequence {

    public static void initPNGSequencePlayer(PNGSequencePlayer pngSequencePlayer, EditImageActivity editImageActivity, int fps, long durationUs) {
        // Clearing the photo and video players leaves the PNG sequence player as the only
        // foreground source. The playable range starts as the full clip, from 0 to durationUs.
        editImageActivity.mPhotoPlayer = null;
        editImageActivity.mVideoPlayer = null;
        editImageActivity.mPNGSequencePlayer = pngSequencePlayer;
        editImageActivity.mPNGSequencePlayer.mFPS = fps;
        editImageActivity.mPNGSequencePlayer.mDurationUs = durationUs;
        editImageActivity.mPNGSequencePlayer.mStartPTS = 0L;
        editImageActivity.mPNGSequencePlayer.mEndPTS = durationUs;

        WindowInfo.shareWindowInfo().getCurrentLayerInfo().mLayerType = 1;

        pngSequencePlayer.setOnProgressChangedListener(new PNGSequencePlayer.OnProgressChangedListener() {
            @Override
            public void onCurrentPTSChanged(long PTS) {
                // The UI updates are posted to the main thread with no delay, since views must be
                // changed there.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the palette page, progress switches the bottom tool back to palette
                        // mode whenever another mode is set.
                        if (editImageActivity.mPageType == EditImageActivity.EditPageTypePalette) {
                            if (editImageActivity.mPaletteViewsManager.mBottomToolView.getEditModel() != PaletteBottomToolView.EditModel_Palette) {
                                editImageActivity.mPaletteViewsManager.mBottomToolView.setEditModel(PaletteBottomToolView.EditModel_Palette);
                            }
                        }

                        long inflectionPTS = PTS;
                        // The incoming PTS is treated as a timeline position, and player time is
                        // that minus layer 0's window start. For example, PTS 3,500,000 with a
                        // window start of 1,000,000 gives 2,500,000, so background players seek to
                        // 2.5 seconds.
                        long videoPTS = inflectionPTS - WindowInfo.shareWindowInfo().getLayerInfo(0).mWindowStartPTS;
                        if (editImageActivity.mBackgroundVideoPlayer != null) {
                            editImageActivity.mBackgroundVideoPlayer.seek(videoPTS / Math.pow(10, 6));
                        }
                        if (editImageActivity.mBackgroundPNGSequencePlayer != null) {
                            editImageActivity.mBackgroundPNGSequencePlayer.seek(videoPTS / Math.pow(10, 6));
                        }

                        // Progress is the fraction of the timeline's total duration; for example,
                        // 2,000,000 of 8,000,000 gives 0.25.
                        float progress = (float) inflectionPTS / editImageActivity.mTimelinePanelView.getDurationPTS();
                        editImageActivity.mTimelinePanelView.setProgress(progress);
                        editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(videoPTS);
                        editImageActivity.mTimeTextView.setText(editImageActivity.mTimelinePanelView.getProgressTimeString());

                        LoadTool.updateKeyFrameUIState(editImageActivity);
                    }
                }, 0);
            }

            @Override
            public void onStop() {
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        editImageActivity.setPlaying(false);
                        editImageActivity.mPlayPauseView.setState(PlayPauseView.State.Play);
                    }
                }, 0);
            }

            @Override
            public void updatePixels(int[] pixels, int width, int height, long pts) {
                // Frame pixels are handed to the view directly on the calling thread. Only the
                // showSnapshotView call is posted to the main thread, and it is made only when
                // flow model 0 is mask editing or animation editing.
                editImageActivity.mTordeRixView.updateImagePixels(pixels, width, height, 0);
                if ((editImageActivity.mTordeRixView.getFlowModel(0) == FPTordeRixView.TordeRixViewModel.EditMaskModel) || (editImageActivity.mTordeRixView.getFlowModel(0) == FPTordeRixView.TordeRixViewModel.EditAnimationModel)) {
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            editImageActivity.mTordeRixView.showSnapshotView(false, false,null);
                        }
                    }, 0);
                }
                LoadTool.updateAnimateKeyFrameState(editImageActivity);
            }
        });

        editImageActivity.mTimelinePanelView.firstVideoThumbnailView().mCurrentKeyFrameIndexChangedListener = new VideoThumbnailView.CurrentKeyFrameIndexChangedListener() {
            @Override
            public void currentKeyFrameIndexChanged(int currentKeyFrameIndex, int preKeyFrameIndex, int nextKeyFrameIndex) {
                // A negative current index means no key frame is current, so the icon offers Add;
                // otherwise it offers Sub.
                editImageActivity.mKeyFrameICONView.setKeyFrameStyle(currentKeyFrameIndex < 0 ? KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Add : KeyFrameICONView.KeyFrameStyle.KeyFrameStyle_Sub);
                editImageActivity.mKeyFrameCurveBottomToolView.setKeyFrameIndex(preKeyFrameIndex, nextKeyFrameIndex);
                // The curve image is shown only when the curve bottom tool is hidden and there are
                // key frames both before and after the current position.
                if (editImageActivity.mShowKeyFrameCurveBottomToolView) {
                    editImageActivity.mKeyFrameCurveImageView.setAlpha(0.0f);
                } else {
                    if (preKeyFrameIndex >= 0 && nextKeyFrameIndex >= 0) {
                        editImageActivity.mKeyFrameCurveImageView.setAlpha(1.0f);
                    } else {
                        editImageActivity.mKeyFrameCurveImageView.setAlpha(0.0f);
                    }
                }
            }
        };

        LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
        if (editImageActivity.mPNGSequencePlayer != null) {
            // The initial position is layer 0's own start, converted from microseconds to seconds.
            editImageActivity.mPNGSequencePlayer.seek(layerInfo.mSelfStartPTS / Math.pow(10, 6));
        }

        editImageActivity.mTimelinePanelView.setOnCurrentTimeChangeListener(new TimelinePanelView.OnCurrentTimeChangeListener() {
            @Override
            public void onCurrentTimeChange(double currentTime) {
                if (editImageActivity.mPageType == EditImageActivity.EditPageTypePalette) {
                    if (editImageActivity.mPaletteViewsManager.mBottomToolView.getEditModel() != PaletteBottomToolView.EditModel_Palette) {
                        editImageActivity.mPaletteViewsManager.mBottomToolView.setEditModel(PaletteBottomToolView.EditModel_Palette);
                    }
                }

                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                long startPTS = layerInfo.mWindowStartPTS;

                // Scrubbing converts timeline seconds to microseconds and subtracts the window
                // start. For example, 4.2 s with a window start of 1,200,000 seeks the players to
                // 3.0 s. The long cast drops fractions of a microsecond.
                long seekPTS = (long)(currentTime * Math.pow(10, 6));
                long videoPTS = seekPTS - startPTS;
                if (editImageActivity.mBackgroundVideoPlayer != null) {
                    editImageActivity.mBackgroundVideoPlayer.seek(videoPTS / Math.pow(10, 6));
                }
                if (editImageActivity.mBackgroundPNGSequencePlayer != null) {
                    editImageActivity.mBackgroundPNGSequencePlayer.seek(videoPTS / Math.pow(10, 6));
                }

                // Playback is stopped before the foreground seek, so dragging the timeline always
                // leaves the activity paused.
                editImageActivity.setPlaying(false);
                if (editImageActivity.mPNGSequencePlayer != null) {
                    editImageActivity.mPNGSequencePlayer.seek(videoPTS / Math.pow(10, 6));
                }

                editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(videoPTS);
                editImageActivity.mTimeTextView.setText(editImageActivity.mTimelinePanelView.getProgressTimeString());

                LoadTool.updateKeyFrameUIState(editImageActivity);
            }

            @Override
            public void onCurrentTimeDidEndChange(double currentTime) {
                editImageActivity.setPlaying(false);
                long videoPTS = (long)(currentTime * Math.pow(10, 6)) - WindowInfo.shareWindowInfo().getLayerInfo(0).mWindowStartPTS;
                if (editImageActivity.mPNGSequencePlayer != null) {
                    // Like onCurrentTimeChange, this seeks by the timeline time minus the
                    // window start.
                    editImageActivity.mPNGSequencePlayer.seek(videoPTS / Math.pow(10, 6));
                }

                editImageActivity.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(videoPTS);

                LoadTool.updateKeyFrameUIState(editImageActivity);

                // When dragging ends, a snapshot of the view is taken asynchronously and set as
                // the background of both the mask view and the palette mask view, so those editors
                // show the frame at the new position.
                editImageActivity.mTordeRixView.asynSnapshotBitmap(new FPTordeRixView.AsynSnapshotBitmapListener() {
                    @Override
                    public void asynSnapshotBitmap(Bitmap bitmap) {
                        editImageActivity.mTordeRixView.setMaskViewBackgroundBitmap(bitmap, 0);
                        editImageActivity.mTordeRixView.setPaletteMaskViewBackgroundBitmap(bitmap, 0);
                    }
                });
            }
        });

        /*
         * 监听 mPeriodSelecterView
         */
        editImageActivity.mTimelinePanelView.firstPeriodSelecterView().setListener(new PeriodSelecterView.SelecterTimeChangedListener() {
            @Override
            public void timeChanged(float startTime, float endTime) {
                editImageActivity.setPlaying(false);

                /*
                 * 按选择的时间段重新设置起止时间
                 */
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                // The selected period arrives in seconds. The layer stores it in microseconds
                // while the player gets seconds, so 1.5 s is stored as 1,500,000.
                layerInfo.mSelfStartPTS = (long)(startTime * Math.pow(10, 6));
                layerInfo.mSelfEndPTS = (long)(endTime * Math.pow(10, 6));
                editImageActivity.mPNGSequencePlayer.setStartTime(startTime);
                editImageActivity.mPNGSequencePlayer.setEndTime(endTime);
            }

            @Override
            public void timeDidEndChanged(float startTime, float endTime) {
                // Applies the final range the same way as a live change before the re-layout.
                timeChanged(startTime, endTime);
                /*
                 * 重新布局 TimeLine 上的元素
                 */
                editImageActivity.mTimelinePanelView.makeConstraint();
                editImageActivity.mTimelinePanelView.resetScrollXIfNeed();
            }
        });
    }

    public static void initBackgroundPNGSequencePlayer(PNGSequencePlayer pngSequencePlayer, EditImageActivity editImageActivity) {
        // Progress and stop events from the background player are ignored; it is positioned only
        // by the seeks made in the foreground listeners, and each decoded frame replaces the
        // background image.
        pngSequencePlayer.setOnProgressChangedListener(new PNGSequencePlayer.OnProgressChangedListener() {
            @Override
            public void onCurrentPTSChanged(long PTS) {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void updatePixels(int[] pixels, int width, int height, long pts) {
                editImageActivity.mTordeRixView.updateBackgroundImagePixels(pixels, width, height);
            }
        });
    }
}
