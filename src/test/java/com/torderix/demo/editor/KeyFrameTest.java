package com.torderix.demo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.EditImage.KeyFrameCurve.CurveItemView;
import com.torderix.demo.EditImage.LayerModel.BezierCurve;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;

import org.junit.Test;

/** Transform key frames: add/delete at the playhead, one-tap pan, the curve panel, reset. */
public class KeyFrameTest extends EditorTestBase {

    private LayerCoordKeyFrameInfo keyFrames() {
        return WindowInfo.shareWindowInfo().getCurrentLayerInfo().mLayerCoordKeyFrameInfo;
    }

    private void openTransform() {
        openExample(0);
        editor.mHomeViewsManager.mBottomToolView.mKeyFrameEditItemView.performClick();
        sleepIdle(200);
        waitUntil("transform page", () -> editor.mPageType == 9, 5000);
        sleepIdle(800);
    }

    private void press(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        sleepIdle(500);
    }

    @Test
    public void keyFrameIconAddsThenDeletesAKeyFrameAtThePlayhead() {
        openTransform();
        assertEquals(0, keyFrames().mLayerKeyFrameInfos.size());
        editor.mKeyFrameICONView.performClick();
        sleepIdle(200);
        drawScreen();
        editor.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS());
        assertEquals(1, keyFrames().mLayerKeyFrameInfos.size());
        assertEquals(editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS(), keyFrames().mLayerKeyFrameInfos.get(0).mPTS);
        editor.mKeyFrameICONView.performClick();
        sleepIdle(200);
        assertEquals(0, keyFrames().mLayerKeyFrameInfos.size());
    }

    @Test
    public void oneTapPanMakesA916WindowWithTwoKeyFrames() {
        openTransform();
        press(field(editor.mKeyFrameViewsManager.mBottomToolView, "mMoveLeftTextView"));
        assertEquals(9 / 16f, WindowInfo.shareWindowInfo().getWindowAspect(), 1e-3);
        assertEquals(2, keyFrames().mLayerKeyFrameInfos.size());
        assertTrue(keyFrames().mLayerKeyFrameInfos.get(0).getLayerCoordInfo().mTx != keyFrames().mLayerKeyFrameInfos.get(1).getLayerCoordInfo().mTx);
    }

    @Test
    public void curvePanelSetsTheEasingOfTheSegmentUnderThePlayhead() {
        openTransform();
        press(field(editor.mKeyFrameViewsManager.mBottomToolView, "mMoveRightTextView"));
        // playhead between the two key frames
        editor.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS((keyFrames().mLayerKeyFrameInfos.get(0).mPTS + keyFrames().mLayerKeyFrameInfos.get(1).mPTS) / 2);
        sleepIdle(100);
        editor.mKeyFrameCurveImageView.performClick();
        sleepIdle(500);
        CurveItemView fastSlow = editor.mKeyFrameCurveBottomToolView.mCurveItemViewArrayList.get(BezierCurve.CurveStyle_FS);
        fastSlow.performClick();
        idle();
        assertEquals(BezierCurve.CurveStyle_FS, keyFrames().mLayerKeyFrameInfos.get(0).getCurveStyle());
        assertEquals(BezierCurve.CurveStyle_Uniform, keyFrames().mLayerKeyFrameInfos.get(1).getCurveStyle());
        editor.mKeyFrameCurveBottomToolView.mDoneView.performClick();
        sleepIdle(500);
        assertFalse(EditorTestBase.<Boolean>field(editor, "mShowKeyFrameCurveBottomToolView"));
    }

    @Test
    public void resetIconPutsTheMovedPhotoBack() {
        openTransform();
        stroke(editor.mTordeRixView, 0.5f, 0.5f, 0.8f, 0.6f);
        assertFalse(editor.mTordeRixView.isIdentityMThis());
        sleepIdle(200);
        editor.mResetMatrix4ImageView.performClick();
        idle();
        assertTrue(editor.mTordeRixView.isIdentityMThis());
    }
}
