/*
 * Wires the editor's home navigation bar and bottom toolbar to the rest of the image editor,
 * turning taps into page switches, project saving or deleting, and sharing. The constructor builds
 * both views and attaches every click handler. Each handler reads shared state through
 * EditImageActivity, the WindowInfo.shareWindowInfo() object and layer 0 of the TordeRix view,
 * then either pushes another page with setPageType or stops at a dialog. Before most page switches
 * a handler clears the first timeline thumbnail's key-frame position and calls the target page's
 * viewWillAppear, so that page is prepared before it is pushed. Several effect tools first check
 * layer 0 for flow animation, whose dialog leads to the share page, and for key frames of other
 * kinds, whose dialog's OK opens the tool anyway. showSharePage uses the share label's alpha as
 * its record of whether the share page is already up.
 */
package com.torderix.demo.EditImage.Home;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Camera.ExportAnmateDialog;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo_FileIO;
import com.torderix.demo.EditImage.Ratio.RatioBottomToolView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.MainApplication;
import com.torderix.demo.wxapi.WXPayEntryActivity;
import com.torderix.sdk.FPDirection;
import com.torderix.sdk.FPTordeRixView;

import java.util.ArrayList;

/**
 * Owns the home page's two views and routes every action through the activity passed to the
 * constructor; handlers reach the other page managers only when clicked, so those managers just
 * have to exist by the time the user taps.
 */
public class HomeViewsManager {

    /**
     * The activity every handler goes through. It is set once in the constructor and used for
     * starting activities, building dialogs, reading other managers and switching pages.
     */
    private EditImageActivity mEditImageActivity = null;
    /**
     * Public field. Its save, delete, share and merge-layers controls get listeners here, and
     * showSharePage hides three of its views to mark the share page as shown.
     */
    public HomeNavigationBar mNavigationBar = null;
    /**
     * Bottom toolbar whose item views each open an editing page. Most item handlers return early
     * when the item's getSelected() is true, so tapping the tool already in use does nothing; the
     * background and audio items have no such check.
     */
    public HomeBottomToolView mBottomToolView = null;

    /**
     * Besides creating the views, this registers listeners on mKeyFrameCurveImageView and
     * mKeyFrameCurveBottomToolView.mDoneView straight away. Those activity fields must therefore
     * already be non-null when this constructor runs, or it fails with a NullPointerException.
     */
    public HomeViewsManager(EditImageActivity activity) {
        mEditImageActivity = activity;

        mNavigationBar = new HomeNavigationBar(mEditImageActivity);
        // generateViewId returns an ID that does not clash with resource-generated IDs, so layout
        // code can refer to this view, created in code, by its ID.
        mNavigationBar.setId(View.generateViewId());

        mBottomToolView = new HomeBottomToolView(mEditImageActivity);
        // Same treatment as the navigation bar, giving the two views distinct generated IDs.
        mBottomToolView.setId(View.generateViewId());

        // The save icon and the save label run the same saveProject, and the delete icon and label
        // below both run deleteProject, so either half of each control responds.
        mNavigationBar.mSaveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProject();
            }
        });
        mNavigationBar.mSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProject();
            }
        });
        mNavigationBar.mDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteProject();
            }
        });
        mNavigationBar.mDeleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteProject();
            }
        });
        // Plain share: merging is switched off on both share-page views before the page is shown.
        // Because both share paths set the flag explicitly, it never carries over from a previous
        // visit to the share page.
        mNavigationBar.mShareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditImageActivity.mShareViewsManager.mBottomToolView.setMergeLayers(false);
                mEditImageActivity.mShareViewsManager.mView.setMergeLayers(false);
                showSharePage();
            }
        });
        // The merge-layers icon opens the same share page with merging switched on. The
        // flow-animation dialogs further down take this same path when their OK is pressed.
        mNavigationBar.mMergeLayersImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditImageActivity.mShareViewsManager.mBottomToolView.setMergeLayers(true);
                mEditImageActivity.mShareViewsManager.mView.setMergeLayers(true);
                showSharePage();
            }
        });

        // Anchor point, mask and animate follow one sequence: ignore a tap on the selected item,
        // convert a non-default window aspect, clear the first thumbnail's key-frame position,
        // prepare the target toolbar, then push the page at once.
        mBottomToolView.mAnchorPointEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditImageActivity.mHomeViewsManager.mBottomToolView.mAnchorPointEditItemView.getSelected()) {
                    return;
                }
                // Any nonzero mWindowAspectType triggers these three calls; with type 0 all three
                // are skipped. They run in a fixed order: aspect conversion, then clearKeyFrame,
                // then resetMatrix4, so the view matrix is reset last.
                if (WindowInfo.shareWindowInfo().mWindowAspectType != 0) {
                    RatioBottomToolView.cpuAspect2GPUAspect_windowAspect(mEditImageActivity);
                    mEditImageActivity.clearKeyFrame();
                    mEditImageActivity.mTordeRixView.resetMatrix4();
                }
                // Passing null clears the key-frame position held by the first thumbnail view.
                // Nearly every page switch in this class does this before anything else is
                // prepared.
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                // viewWillAppear runs before setPageType, so the anchor-point toolbar is set up by
                // the time its page is pushed.
                mEditImageActivity.mAnchorPointViewsManager.mBottomToolView.viewWillAppear();
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeAnchorPoint, EditImageActivity.PageShowType.push, true);
            }
        });
        // Same sequence as the anchor-point item, targeting the mask page and the mask manager's
        // toolbar.
        mBottomToolView.mMaskEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomToolView.mMaskEditItemView.getSelected()) {
                    return;
                }
               // Identical aspect handling to the anchor-point item: nonzero type converts, clears
               // key frames and resets the matrix in that order.
               if (WindowInfo.shareWindowInfo().mWindowAspectType != 0) {
                    RatioBottomToolView.cpuAspect2GPUAspect_windowAspect(mEditImageActivity);
                    mEditImageActivity.clearKeyFrame();
                    mEditImageActivity.mTordeRixView.resetMatrix4();
                }
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.mMaskViewsManager.mBottomToolView.viewWillAppear();
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeMask, EditImageActivity.PageShowType.push, true);
            }
        });
        // Same sequence again for the animate page, including the aspect conversion when
        // mWindowAspectType is nonzero.
        mBottomToolView.mAnimateEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomToolView.mAnimateEditItemView.getSelected()) {
                    return;
                }
                if (WindowInfo.shareWindowInfo().mWindowAspectType != 0) {
                    RatioBottomToolView.cpuAspect2GPUAspect_windowAspect(mEditImageActivity);
                    mEditImageActivity.clearKeyFrame();
                    mEditImageActivity.mTordeRixView.resetMatrix4();
                }
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.mAnimateViewsManager.mBottomToolView.viewWillAppear();
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeAnimate, EditImageActivity.PageShowType.push, true);
            }
        });
        // Velocity skips the aspect conversion and goes straight to the key-frame reset, toolbar
        // preparation and immediate push.
        mBottomToolView.mVelocityEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomToolView.mVelocityEditItemView.getSelected()) {
                    return;
                }
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.mVelocityViewsManager.mBottomToolView.viewWillAppear();
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeVelocity, EditImageActivity.PageShowType.push, true);
            }
        });
        // Select does the least of the guarded items: no aspect conversion and no viewWillAppear,
        // only the key-frame reset before the push.
        mBottomToolView.mSelectEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomToolView.mSelectEditItemView.getSelected()) {
                    return;
                }
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeSelect, EditImageActivity.PageShowType.push, true);
            }
        });
        // Ratio page: the toolbar is prepared immediately, but setPageType is posted to the main
        // thread to run 100 ms later rather than straight after viewWillAppear.
        mBottomToolView.mRatioEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomToolView.mRatioEditItemView.getSelected()) {
                    return;
                }

                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.mRatioViewsManager.mBottomToolView.viewWillAppear();

                // The key-frame, camera, distortion, warp, sway, wave and falling items use this
                // same 100 ms delayed push, both on their direct path and from their dialogs' OK
                // buttons.
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mEditImageActivity.setPageType(EditImageActivity.EditPageTypeRatio, EditImageActivity.PageShowType.push, true);
                    }
                }, 100);
            }
        });
        // Key-frame page: before opening, layer 0 is inspected for key frames of kinds other than
        // those this page accepts.
        mBottomToolView.mKeyFrameEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomToolView.mKeyFrameEditItemView.getSelected()) {
                    return;
                }

                // getLayerInfo(0) is dereferenced without a null check, so layer 0 must exist
                // whenever this toolbar can be tapped.
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                // Coordinate key frames count as a conflict only when mKeyFrameType is not 0; any
                // warp, sway or wave key frame always counts, and falling key frames are not
                // tested. Example: a layer with only type-0 coordinate key frames opens the page
                // directly, while the same frames with type 1, or one warp key frame, raise the
                // dialog.
                if ((layerInfo.mLayerCoordKeyFrameInfo.existKeyFrame() && layerInfo.mLayerCoordKeyFrameInfo.mKeyFrameType != 0) ||
                        layerInfo.mWarpKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mSwayKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mWaveKeyFrameInfo.existKeyFrame())
                {
                    // The conflict dialog uses an ExportAnmateDialog view as its content. Its
                    // message is set and its OK button relabelled, while the cancel button keeps
                    // its own text.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mEditImageActivity);
                    ExportAnmateDialog exportDialog = new ExportAnmateDialog(mEditImageActivity);
                    exportDialog.mMsgTextView.setText("目前存在其他关键帧，您可先导出现有关键帧为视频，再二次导入视频进行后续操作，或者清空关键帧以继续。");
                    exportDialog.mOkTextView.setText("清空关键帧");
                    builder.setView(exportDialog);
                    // With cancelable set to false, the back key and touches outside do not close
                    // the dialog, so only the two buttons wired below can dismiss it.
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // The window is sized after show(), 300 by 140 as passed through
                    // ConstraintTool.dpToPx with the activity as context. Every dialog in this
                    // class uses these same two values.
                    dialog.getWindow().setLayout(ConstraintTool.dpToPx(300.0f, mEditImageActivity), ConstraintTool.dpToPx(140.0f, mEditImageActivity));

                    // Cancel only dismisses the dialog; no page change happens and layer 0 is left
                    // as it was.
                    exportDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // OK dismisses the dialog first, then runs the same key-frame reset, toolbar
                    // preparation and 100 ms delayed push as the no-conflict path below.
                    exportDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                            mEditImageActivity.mKeyFrameViewsManager.mBottomToolView.viewWillAppear();

                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEditImageActivity.setPageType(EditImageActivity.EditPageTypeKeyFrame, EditImageActivity.PageShowType.push, true);
                                }
                            }, 100);
                        }
                    });
                    // Returning here leaves the page unopened; whatever happens next is decided by
                    // the dialog's button listeners above.
                    return;
                }

                // No conflict found: the same preparation and delayed push as the dialog's OK
                // path.
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.mKeyFrameViewsManager.mBottomToolView.viewWillAppear();

                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mEditImageActivity.setPageType(EditImageActivity.EditPageTypeKeyFrame, EditImageActivity.PageShowType.push, true);
                    }
                }, 100);
            }
        });

        // Camera, distortion and warp check isLogin, then XXX.x(), then the selected state, in
        // that order. An item that is already selected therefore still sends a user who fails
        // either of the first two checks to another activity.
        mBottomToolView.mCameraEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isLogin returns false, LoginActivity is started and the tap ends here
                // without touching the current page.
                if (!XXX.isLogin()) {
                    Intent intent = new Intent(mEditImageActivity, LoginActivity.class);
                    mEditImageActivity.startActivity(intent);
                    return;
                }

                // When XXX.x() returns false, WXPayEntryActivity is started instead and the tap
                // ends here.
                if (!XXX.x()) {
                    Intent intent = new Intent(mEditImageActivity, WXPayEntryActivity.class);
                    mEditImageActivity.startActivity(intent);
                    return;
                }

                if (mBottomToolView.mCameraEditItemView.getSelected()) {
                    return;
                }

                // Flow-animation check on layer 0, shared by camera, distortion, warp, sway, wave
                // and falling.
                ArrayList<FPDirection> directions = mEditImageActivity.mTordeRixView.getDirections(0);
                ArrayList<ArrayList<PointF>> anchorPointLines = mEditImageActivity.mTordeRixView.getAnchorPointLines(0);
                // A null list counts the same as an empty one. Example: directions null and
                // anchorPointLines holding one line gives true, so the dialog appears; both null,
                // or both empty, lets the tap go on to the key-frame check.
                if ((directions != null && directions.size() > 0) || (anchorPointLines != null && anchorPointLines.size() > 0)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mEditImageActivity);
                    ExportAnmateDialog exportDialog = new ExportAnmateDialog(mEditImageActivity);
                    // This dialog keeps its default OK label, and its OK leads to the share page
                    // rather than into the camera tool.
                    exportDialog.mMsgTextView.setText("运镜功能不支持流动动画。您可先合成视频，再进行后续操作。");
                    builder.setView(exportDialog);
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getWindow().setLayout(ConstraintTool.dpToPx( 300.0f, mEditImageActivity), ConstraintTool.dpToPx(140.0f, mEditImageActivity));

                    // Cancel just closes the dialog; the tap ends with no page change.
                    exportDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // OK switches merging on for both share-page views and calls showSharePage,
                    // the same path as the merge-layers icon.
                    exportDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mEditImageActivity.mShareViewsManager.mBottomToolView.setMergeLayers(true);
                            mEditImageActivity.mShareViewsManager.mView.setMergeLayers(true);
                            showSharePage();
                        }
                    });
                    // The key-frame check below is reached only when layer 0 has no directions and
                    // no anchor-point lines.
                    return;
                }

                // Camera key-frame check: coordinate key frames pass only when mKeyFrameType is 1,
                // and any warp, sway, falling or wave key frame blocks. Unlike the key-frame item,
                // falling key frames are included here.
                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                if ((layerInfo.mLayerCoordKeyFrameInfo.existKeyFrame() && layerInfo.mLayerCoordKeyFrameInfo.mKeyFrameType != 1) ||
                        layerInfo.mWarpKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mSwayKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mFallingKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mWaveKeyFrameInfo.existKeyFrame())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mEditImageActivity);
                    ExportAnmateDialog exportDialog = new ExportAnmateDialog(mEditImageActivity);
                    exportDialog.mMsgTextView.setText("目前存在其他关键帧，您可先导出现有关键帧为视频，再二次导入视频进行后续操作，或者清空关键帧以继续。");
                    exportDialog.mOkTextView.setText("清空关键帧");
                    builder.setView(exportDialog);
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getWindow().setLayout(ConstraintTool.dpToPx(300.0f, mEditImageActivity), ConstraintTool.dpToPx(140.0f, mEditImageActivity));

                    exportDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // OK runs the same steps as the no-conflict camera path: key-frame reset,
                    // camera toolbar preparation, and the push 100 ms later.
                    exportDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                            mEditImageActivity.mCameraViewsManager.mBottomToolView.viewWillAppear();

                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEditImageActivity.setPageType(EditImageActivity.EditPageTypeCamera, EditImageActivity.PageShowType.push, true);
                                }
                            }, 100);
                        }
                    });
                    return;
                }

                // Neither flow animation nor conflicting key frames: the camera page opens after
                // the usual 100 ms delay.
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.mCameraViewsManager.mBottomToolView.viewWillAppear();
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mEditImageActivity.setPageType(EditImageActivity.EditPageTypeCamera, EditImageActivity.PageShowType.push, true);
                    }
                }, 100);
            }
        });
        // Distortion runs the same three gates and the same two layer-0 checks as camera,
        // differing in its page, its manager and the type it accepts.
        mBottomToolView.mDistortionEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XXX.isLogin()) {
                    Intent intent = new Intent(mEditImageActivity, LoginActivity.class);
                    mEditImageActivity.startActivity(intent);
                    return;
                }

                if (!XXX.x()) {
                    Intent intent = new Intent(mEditImageActivity, WXPayEntryActivity.class);
                    mEditImageActivity.startActivity(intent);
                    return;
                }

                if (mBottomToolView.mDistortionEditItemView.getSelected()) {
                    return;
                }

                ArrayList<FPDirection> directions = mEditImageActivity.mTordeRixView.getDirections(0);
                ArrayList<ArrayList<PointF>> anchorPointLines = mEditImageActivity.mTordeRixView.getAnchorPointLines(0);
                if ((directions != null && directions.size() > 0) || (anchorPointLines != null && anchorPointLines.size() > 0)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mEditImageActivity);
                    ExportAnmateDialog exportDialog = new ExportAnmateDialog(mEditImageActivity);
                    exportDialog.mMsgTextView.setText("畸变功能不支持流动动画。您可先合成视频，再进行后续操作。");
                    builder.setView(exportDialog);
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getWindow().setLayout(ConstraintTool.dpToPx(300.0f, mEditImageActivity), ConstraintTool.dpToPx(140.0f, mEditImageActivity));

                    exportDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // As for camera, OK here turns merging on and goes to the share page instead
                    // of the distortion tool.
                    exportDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mEditImageActivity.mShareViewsManager.mBottomToolView.setMergeLayers(true);
                            mEditImageActivity.mShareViewsManager.mView.setMergeLayers(true);
                            showSharePage();
                        }
                    });
                    return;
                }

                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                // Distortion accepts coordinate key frames only when mKeyFrameType is 2; with any
                // other type the dialog appears. Any warp, sway, falling or wave key frame always
                // blocks.
                if ((layerInfo.mLayerCoordKeyFrameInfo.existKeyFrame() && layerInfo.mLayerCoordKeyFrameInfo.mKeyFrameType != 2) ||
                        layerInfo.mWarpKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mSwayKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mFallingKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mWaveKeyFrameInfo.existKeyFrame())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mEditImageActivity);
                    ExportAnmateDialog exportDialog = new ExportAnmateDialog(mEditImageActivity);
                    exportDialog.mMsgTextView.setText("目前存在其他关键帧，您可先合成现有关键帧为视频，再进行后续操作，或者清空关键帧以继续。");
                    exportDialog.mOkTextView.setText("清空关键帧");
                    builder.setView(exportDialog);
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getWindow().setLayout(ConstraintTool.dpToPx(300.0f, mEditImageActivity), ConstraintTool.dpToPx(140.0f, mEditImageActivity));

                    exportDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // OK opens the distortion page through the same reset, preparation and delayed
                    // push as the direct path.
                    exportDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                            mEditImageActivity.mDistortionViewsManager.mBottomToolView.viewWillAppear();

                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEditImageActivity.setPageType(EditImageActivity.EditPageTypeDistortion, EditImageActivity.PageShowType.push, true);
                                }
                            }, 100);
                        }
                    });
                    return;
                }

                // No conflicts: distortion toolbar prepared, page pushed after 100 ms.
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.mDistortionViewsManager.mBottomToolView.viewWillAppear();
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mEditImageActivity.setPageType(EditImageActivity.EditPageTypeDistortion, EditImageActivity.PageShowType.push, true);
                    }
                }, 100);
            }
        });
        // Warp uses the same login, XXX.x() and selected gates, in the same order, as camera and
        // distortion.
        mBottomToolView.mWarpEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XXX.isLogin()) {
                    Intent intent = new Intent(mEditImageActivity, LoginActivity.class);
                    mEditImageActivity.startActivity(intent);
                    return;
                }

                if (!XXX.x()) {
                    Intent intent = new Intent(mEditImageActivity, WXPayEntryActivity.class);
                    mEditImageActivity.startActivity(intent);
                    return;
                }

                if (mBottomToolView.mWarpEditItemView.getSelected()) {
                    return;
                }

                ArrayList<FPDirection> directions = mEditImageActivity.mTordeRixView.getDirections(0);
                ArrayList<ArrayList<PointF>> anchorPointLines = mEditImageActivity.mTordeRixView.getAnchorPointLines(0);
                if ((directions != null && directions.size() > 0) || (anchorPointLines != null && anchorPointLines.size() > 0)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mEditImageActivity);
                    ExportAnmateDialog exportDialog = new ExportAnmateDialog(mEditImageActivity);
                    exportDialog.mMsgTextView.setText("变形功能不支持流动动画。您可先合成视频，再进行后续操作。");
                    builder.setView(exportDialog);
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getWindow().setLayout(ConstraintTool.dpToPx(300.0f, mEditImageActivity), ConstraintTool.dpToPx(140.0f, mEditImageActivity));

                    exportDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    exportDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mEditImageActivity.mShareViewsManager.mBottomToolView.setMergeLayers(true);
                            mEditImageActivity.mShareViewsManager.mView.setMergeLayers(true);
                            showSharePage();
                        }
                    });
                    return;
                }

                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                // Coordinate key frames block here whatever their mKeyFrameType, along with sway,
                // falling and wave ones. Warp key frames are left out of the test. Example: a
                // layer holding only warp key frames opens the warp page directly.
                if (layerInfo.mLayerCoordKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mSwayKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mFallingKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mWaveKeyFrameInfo.existKeyFrame())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mEditImageActivity);
                    ExportAnmateDialog exportDialog = new ExportAnmateDialog(mEditImageActivity);
                    exportDialog.mMsgTextView.setText("目前存在其他关键帧，您可先合成现有关键帧为视频，再进行后续操作，或者清空关键帧以继续。");
                    exportDialog.mOkTextView.setText("清空关键帧");
                    builder.setView(exportDialog);
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getWindow().setLayout(ConstraintTool.dpToPx(300.0f, mEditImageActivity), ConstraintTool.dpToPx(140.0f, mEditImageActivity));

                    exportDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    exportDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                            mEditImageActivity.mWarpViewsManager.mBottomToolView.viewWillAppear();

                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEditImageActivity.setPageType(EditImageActivity.EditPageTypeWarp, EditImageActivity.PageShowType.push, true);
                                }
                            }, 100);
                        }
                    });
                    return;
                }

                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.mWarpViewsManager.mBottomToolView.viewWillAppear();
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mEditImageActivity.setPageType(EditImageActivity.EditPageTypeWarp, EditImageActivity.PageShowType.push, true);
                    }
                }, 100);
            }
        });
        // Sway has no login or XXX.x() gate: only the selected check, the flow-animation dialog
        // and the key-frame dialog.
        mBottomToolView.mSwayEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomToolView.mSwayEditItemView.getSelected()) {
                    return;
                }

                ArrayList<FPDirection> directions = mEditImageActivity.mTordeRixView.getDirections(0);
                ArrayList<ArrayList<PointF>> anchorPointLines = mEditImageActivity.mTordeRixView.getAnchorPointLines(0);
                if ((directions != null && directions.size() > 0) || (anchorPointLines != null && anchorPointLines.size() > 0)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mEditImageActivity);
                    ExportAnmateDialog exportDialog = new ExportAnmateDialog(mEditImageActivity);
                    exportDialog.mMsgTextView.setText("摇摆功能不支持流动动画。您可先合成视频，再进行后续操作。");
                    builder.setView(exportDialog);
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getWindow().setLayout(ConstraintTool.dpToPx( 300.0f, mEditImageActivity), ConstraintTool.dpToPx(  140.0f, mEditImageActivity));

                    exportDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    exportDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mEditImageActivity.mShareViewsManager.mBottomToolView.setMergeLayers(true);
                            mEditImageActivity.mShareViewsManager.mView.setMergeLayers(true);
                            showSharePage();
                        }
                    });
                    return;
                }

                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                // Any coordinate, warp, falling or wave key frame blocks. Sway key frames already
                // on the layer do not, so returning to sway with only sway key frames opens the
                // page directly.
                if (layerInfo.mLayerCoordKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mWarpKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mFallingKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mWaveKeyFrameInfo.existKeyFrame()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mEditImageActivity);
                    ExportAnmateDialog exportDialog = new ExportAnmateDialog(mEditImageActivity);
                    exportDialog.mMsgTextView.setText("目前存在其他关键帧，您可先合成现有关键帧为视频，再进行后续操作，或者清空关键帧以继续。");
                    exportDialog.mOkTextView.setText("清空关键帧");
                    builder.setView(exportDialog);
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getWindow().setLayout(ConstraintTool.dpToPx(300.0f, mEditImageActivity), ConstraintTool.dpToPx(140.0f, mEditImageActivity));

                    exportDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    exportDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                            mEditImageActivity.mSwayViewsManager.mBottomToolView.viewWillAppear();

                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEditImageActivity.setPageType(EditImageActivity.EditPageTypeSway, EditImageActivity.PageShowType.push, true);
                                }
                            }, 100);
                        }
                    });
                    return;
                }

                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.mSwayViewsManager.mBottomToolView.viewWillAppear();

                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mEditImageActivity.setPageType(EditImageActivity.EditPageTypeSway, EditImageActivity.PageShowType.push, true);
                    }
                }, 100);
            }
        });
        // Wave mirrors sway: no login gate, then the flow-animation and key-frame checks.
        mBottomToolView.mWaveEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomToolView.mWaveEditItemView.getSelected()) {
                    return;
                }

                ArrayList<FPDirection> directions = mEditImageActivity.mTordeRixView.getDirections(0);
                ArrayList<ArrayList<PointF>> anchorPointLines = mEditImageActivity.mTordeRixView.getAnchorPointLines(0);
                if ((directions != null && directions.size() > 0) || (anchorPointLines != null && anchorPointLines.size() > 0)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mEditImageActivity);
                    ExportAnmateDialog exportDialog = new ExportAnmateDialog(mEditImageActivity);
                    exportDialog.mMsgTextView.setText("波浪功能不支持流动动画。您可先合成视频，再进行后续操作。");
                    builder.setView(exportDialog);
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getWindow().setLayout(ConstraintTool.dpToPx(300.0f, mEditImageActivity), ConstraintTool.dpToPx(140.0f, mEditImageActivity));

                    exportDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    exportDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mEditImageActivity.mShareViewsManager.mBottomToolView.setMergeLayers(true);
                            mEditImageActivity.mShareViewsManager.mView.setMergeLayers(true);
                            showSharePage();
                        }
                    });
                    return;
                }

                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                // Coordinate, warp, sway and falling key frames block; existing wave key frames
                // are not tested, so they never stop the wave page from opening.
                if (layerInfo.mLayerCoordKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mWarpKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mSwayKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mFallingKeyFrameInfo.existKeyFrame())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mEditImageActivity);
                    ExportAnmateDialog exportDialog = new ExportAnmateDialog(mEditImageActivity);
                    exportDialog.mMsgTextView.setText("目前存在其他关键帧，您可先合成现有关键帧为视频，再进行后续操作，或者清空关键帧以继续。");
                    exportDialog.mOkTextView.setText("清空关键帧");
                    builder.setView(exportDialog);
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getWindow().setLayout(ConstraintTool.dpToPx(300.0f, mEditImageActivity), ConstraintTool.dpToPx(140.0f, mEditImageActivity));

                    exportDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    exportDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                            mEditImageActivity.mWaveViewsManager.mBottomToolView.viewWillAppear();

                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEditImageActivity.setPageType(EditImageActivity.EditPageTypeWave, EditImageActivity.PageShowType.push, true);
                                }
                            }, 100);
                        }
                    });
                    return;
                }

                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.mWaveViewsManager.mBottomToolView.viewWillAppear();

                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mEditImageActivity.setPageType(EditImageActivity.EditPageTypeWave, EditImageActivity.PageShowType.push, true);
                    }
                }, 100);
            }
        });
        // Falling follows the same pattern as sway and wave, with no login gate.
        mBottomToolView.mFallingEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomToolView.mFallingEditItemView.getSelected()) {
                    return;
                }

                ArrayList<FPDirection> directions = mEditImageActivity.mTordeRixView.getDirections(0);
                ArrayList<ArrayList<PointF>> anchorPointLines = mEditImageActivity.mTordeRixView.getAnchorPointLines(0);
                if ((directions != null && directions.size() > 0) || (anchorPointLines != null && anchorPointLines.size() > 0)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mEditImageActivity);
                    ExportAnmateDialog exportDialog = new ExportAnmateDialog(mEditImageActivity);
                    exportDialog.mMsgTextView.setText("飘落功能不支持流动动画。您可先合成视频，再进行后续操作。");
                    builder.setView(exportDialog);
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getWindow().setLayout(ConstraintTool.dpToPx(300.0f, mEditImageActivity), ConstraintTool.dpToPx(140.0f, mEditImageActivity));

                    exportDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    exportDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mEditImageActivity.mShareViewsManager.mBottomToolView.setMergeLayers(true);
                            mEditImageActivity.mShareViewsManager.mView.setMergeLayers(true);
                            showSharePage();
                        }
                    });
                    return;
                }

                LayerInfo layerInfo = WindowInfo.shareWindowInfo().getLayerInfo(0);
                // Coordinate, warp, sway and wave key frames block; existing falling key frames
                // are not tested.
                if (layerInfo.mLayerCoordKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mWarpKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mSwayKeyFrameInfo.existKeyFrame() ||
                        layerInfo.mWaveKeyFrameInfo.existKeyFrame())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mEditImageActivity);
                    ExportAnmateDialog exportDialog = new ExportAnmateDialog(mEditImageActivity);
                    exportDialog.mMsgTextView.setText("目前存在其他关键帧，您可先合成现有关键帧为视频，再进行后续操作，或者清空关键帧以继续。");
                    exportDialog.mOkTextView.setText("清空关键帧");
                    builder.setView(exportDialog);
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.getWindow().setLayout(ConstraintTool.dpToPx(300.0f, mEditImageActivity), ConstraintTool.dpToPx(140.0f, mEditImageActivity));

                    exportDialog.mCancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    exportDialog.mOkTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                            mEditImageActivity.mFallingViewsManager.mBottomToolView.viewWillAppear();

                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mEditImageActivity.setPageType(EditImageActivity.EditPageTypeFalling, EditImageActivity.PageShowType.push, true);
                                }
                            }, 100);
                        }
                    });
                    return;
                }

                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.mFallingViewsManager.mBottomToolView.viewWillAppear();

                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mEditImageActivity.setPageType(EditImageActivity.EditPageTypeFalling, EditImageActivity.PageShowType.push, true);
                    }
                }, 100);
            }
        });
        // Background has no selected check, so tapping it while its page is already in front still
        // calls viewWillAppear and setPageType again.
        mBottomToolView.mBackgroundEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditImageActivity.mBackgroundViewsManager.mBottomToolView.viewWillAppear();
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeBackground, EditImageActivity.PageShowType.push, true);
            }
        });
        // Audio goes straight to setPageType with no selected check, no key-frame reset and no
        // viewWillAppear.
        mBottomToolView.mAudioEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeAudio, EditImageActivity.PageShowType.push, true);
            }
        });
        // Palette is the only toolbar item that uses the completion-listener form of setPageType.
        mBottomToolView.mPaletteEditItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomToolView.mPaletteEditItemView.getSelected()) {
                   return;
                }

                // Playback is stopped before the palette page opens. Among the toolbar handlers
                // only this one calls setPlaying(false) itself; showSharePage does as well.
                mEditImageActivity.setPlaying(false);
                mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                mEditImageActivity.mPaletteViewsManager.mBottomToolView.viewWillAppear();
                // viewWillAppear runs before the push and viewDidAppear only when setPageType
                // calls complete(), giving the palette toolbar a before-and-after pair around the
                // page switch.
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypePalette, EditImageActivity.PageShowType.push, true, new EditImageActivity.ShowPageCompleteListener() {
                    @Override
                    public void complete() {
                        mEditImageActivity.mPaletteViewsManager.mBottomToolView.viewDidAppear();
                    }
                });
            }
        });

        // The key-frame curve button and its Done button are wired here. showSharePage also closes
        // that curve toolbar before leaving for the share page.
        mEditImageActivity.mKeyFrameCurveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditImageActivity.showKeyFrameCurveBottomToolView();
            }
        });
        mEditImageActivity.mKeyFrameCurveBottomToolView.mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditImageActivity.closeKeyFrameCurveBottomToolView();
            }
        });
    }

    /**
     * The share label's alpha is the only flag used. Nothing in this class sets it back above
     * zero, so after one successful call every later call returns at the check below.
     */
    private void showSharePage() {
        // A hidden share button means the share page is already showing
        if (mNavigationBar.mShareTextView.getAlpha() == 0.0f) {
            return;
        }

        // The key-frame curve toolbar is closed before any other step of the switch.
        mEditImageActivity.closeKeyFrameCurveBottomToolView();

        // Setting these to zero both hides the controls and sets the flag tested above.
        // setImageAlpha takes an int from 0 to 255, so 0 here matches the 0.0f view alphas.
        mNavigationBar.mShareTextView.setAlpha(0.0f);
        mNavigationBar.mShareBackgroundView.setAlpha(0.0f);
        mNavigationBar.mMergeLayersImageView.setImageAlpha(0);
        // updateMaxQuality is called on the share toolbar before layer 0's flow model and playback
        // change.
        mEditImageActivity.mShareViewsManager.mBottomToolView.updateMaxQuality();

        // Layer 0 is switched to SimpleMode and playback stops before the push, so the share page
        // starts with layer 0 in that mode and nothing playing.
        mEditImageActivity.mTordeRixView.setFlowModel(FPTordeRixView.TordeRixViewModel.SimpleMode, 0);
        mEditImageActivity.setPlaying(false);
        mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
        mEditImageActivity.setPageType(EditImageActivity.EditPageTypeShare, EditImageActivity.PageShowType.push, true);
    }

    /**
     * Saving only marks the shared WindowInfo for history and finishes the activity; no file is
     * written in this method itself.
     */
    private void saveProject() {
        // The flag is set before finish(), so it is already true when the activity's teardown
        // callbacks run.
        WindowInfo.shareWindowInfo().mNeedSaveToHistory = true;
        mEditImageActivity.finish();
        // finish() returns without waiting for the activity to end, so this flag is set within the
        // same click, before any teardown callback runs on the main thread.
        MainApplication.mApplication.mHistoryChanged = true;
    }

    /**
     * Deleting clears the history flag first, so the finishing activity is not marked for saving,
     * then calls WindowInfo_FileIO.delete with the activity, and only then finishes.
     */
    private void deleteProject() {
        WindowInfo.shareWindowInfo().mNeedSaveToHistory = false;
        WindowInfo_FileIO.delete(mEditImageActivity);
        mEditImageActivity.finish();
    }

    /**
     * Sets all four margins, in the units the caller passes, when the view's layout params support
     * margins. With any other layout params, or none, the instanceof test is false and the call
     * does nothing.
     */
    private void setMargins (View view, int left, int top, int right, int bottom)
    {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            // Changing the params object in place does not trigger a new layout, so requestLayout
            // is what makes the new margins take effect.
            view.requestLayout();
        }
    }
}
