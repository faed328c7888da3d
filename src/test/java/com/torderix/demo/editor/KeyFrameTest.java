/*
 * Checks the transform page, page type 9, where the key frames of the current layer are read from
 * the shared WindowInfo after each action. The page is reached either from example 0 or from a
 * photo of a chosen size that the faked picker hands to the launcher. Tests press the page's
 * buttons, move or scroll the timeline's playhead, or stroke the preview. Afterwards they read the
 * key frame count, times and curve styles, the window aspect, or the preview's transform.
 */
package com.torderix.demo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.torderix.demo.EditImage.KeyFrameCurve.CurveItemView;
import com.torderix.demo.EditImage.LayerModel.BezierCurve;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.standin.HostAlbumProvider;

import org.junit.Test;

/** Transform key frames: add/delete at the playhead, one-tap pan, the curve panel, reset. */
public class KeyFrameTest extends EditorTestBase {

    /**
     * Read fresh on each call, so it always follows the layer that is current at that moment.
     */
    private LayerCoordKeyFrameInfo keyFrames() {
        return WindowInfo.shareWindowInfo().getCurrentLayerInfo().mLayerCoordKeyFrameInfo;
    }

    private void openTransform() {
        openExample(0);
        editor.mHomeViewsManager.mBottomToolView.mKeyFrameEditItemView.performClick();
        sleepIdle(200);
        waitUntil("transform page", () -> editor.mPageType == 9, 5000);
        // 800 ms more lets the page switch animation end before the test touches the page.
        sleepIdle(800);
    }

    /** Launcher "开始创作" → the picker answers with an own w x h photo → the editor → 变换. */
    private void openTransformOnPhoto(int w, int h) throws Exception {
        // Same start as opening a picked photo, but with the given size, so the photo's aspect can
        // differ from the example's.
        startHome();
        ((View) field(home, "mStartEditView")).performClick();
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        Uri photo = HostAlbumProvider.add(TestMedia.photo(home, w, h));
        shadowOf(home).receiveResult(picker, 200, new Intent().putExtra("uri", photo.toString()).putExtra("isVideo", false));
        sleepIdle(100);
        startEditor(shadowOf(home).getNextStartedActivity());
        editor.mHomeViewsManager.mBottomToolView.mKeyFrameEditItemView.performClick();
        waitUntil("transform page", () -> editor.mPageType == 9, 5000);
        sleepIdle(800);
    }

    /**
     * A bare down and up at (5, 5) in the view's own coordinates, 50 ms apart, then 500 ms for
     * what the tap starts.
     */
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
        // With no key frames, the icon adds one at the playhead.
        editor.mKeyFrameICONView.performClick();
        sleepIdle(200);
        drawScreen();
        // After a draw has laid out the timeline, the playhead is set again to the time it already
        // shows.
        editor.mTimelinePanelView.firstVideoThumbnailView().setCurrentPTS(editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS());
        assertEquals(1, keyFrames().mLayerKeyFrameInfos.size());
        assertEquals(editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS(), keyFrames().mLayerKeyFrameInfos.get(0).mPTS);
        // A second click with the playhead on the same key frame deletes it, leaving none.
        editor.mKeyFrameICONView.performClick();
        sleepIdle(200);
        assertEquals(0, keyFrames().mLayerKeyFrameInfos.size());
    }

    @Test
    public void oneTapPanMakesA916WindowWithTwoKeyFrames() {
        openTransform();
        press(field(editor.mKeyFrameViewsManager.mBottomToolView, "mMoveLeftTextView"));
        // The one-tap pan turns the window to 9:16, an aspect of 0.5625.
        assertEquals(9 / 16f, WindowInfo.shareWindowInfo().getWindowAspect(), 1e-3);
        assertEquals(2, keyFrames().mLayerKeyFrameInfos.size());
        // The two key frames differ in x translation, which is what makes the pan move.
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
        // The curve items are indexed by the curve style constants, so the fast-slow style picks
        // its own item.
        CurveItemView fastSlow = editor.mKeyFrameCurveBottomToolView.mCurveItemViewArrayList.get(BezierCurve.CurveStyle_FS);
        fastSlow.performClick();
        idle();
        assertEquals(BezierCurve.CurveStyle_FS, keyFrames().mLayerKeyFrameInfos.get(0).getCurveStyle());
        // Only the key frame starting the segment takes the style; the second one keeps the
        // uniform style.
        assertEquals(BezierCurve.CurveStyle_Uniform, keyFrames().mLayerKeyFrameInfos.get(1).getCurveStyle());
        editor.mKeyFrameCurveBottomToolView.mDoneView.performClick();
        sleepIdle(500);
        // Done must clear the editor's private flag that marks the curve panel as shown.
        assertFalse(EditorTestBase.<Boolean>field(editor, "mShowKeyFrameCurveBottomToolView"));
    }

    @Test
    public void curveIconShowsOnlyBetweenTwoKeyFrames() throws Exception {
        openTransformOnPhoto(1000, 600);
        press(field(editor.mKeyFrameViewsManager.mBottomToolView, "mMoveLeftTextView"));
        // Right after the pan the playhead sits at 0 on the first key frame, so the curve icon is
        // hidden.
        assertEquals(0f, editor.mKeyFrameCurveImageView.getAlpha(), 0f);
        // scrub the timeline to 3.5 s, between the key frames at 0 and 7 s
        HorizontalScrollView scroll = find(editor.mTimelinePanelView, HorizontalScrollView.class);
        // The scroll offset maps the thumbnail strip's width to 120 s; with a width of 12000 px,
        // 3.5 s is 350 px.
        scroll.scrollTo((int) (editor.mTimelinePanelView.firstVideoThumbnailView().getWidth() * 3.5 / 120), 0);
        sleepIdle(300);
        assertEquals(1f, editor.mKeyFrameCurveImageView.getAlpha(), 0f);
        // 12 s, after the last key frame
        scroll.scrollTo(editor.mTimelinePanelView.firstVideoThumbnailView().getWidth() / 10, 0);
        sleepIdle(300);
        assertEquals(0f, editor.mKeyFrameCurveImageView.getAlpha(), 0f);
    }

    @Test
    public void smallDragAfterOneTapPanMovesThePhotoASmallAmount() throws Exception {
        openTransformOnPhoto(1200, 500);
        press(field(editor.mKeyFrameViewsManager.mBottomToolView, "mMoveLeftTextView"));
        // the timeline is drawn, so the playhead at 0 s counts as on the first key frame
        drawScreen();
        float glTx = editor.mTordeRixView.getGLTx();
        // A drag from 50 % to 55 % of the width.
        stroke(editor.mTordeRixView, 0.5f, 0.5f, 0.55f, 0.5f);
        // 5 % of the width is 0.1 in GL units, where the width spans 2
        assertEquals(glTx + 0.1f, editor.mTordeRixView.getGLTx(), 0.02f);
    }

    @Test
    public void resetIconPutsTheMovedPhotoBack() {
        openTransform();
        stroke(editor.mTordeRixView, 0.5f, 0.5f, 0.8f, 0.6f);
        // A stroke on the transform page must leave the preview's transform away from identity.
        assertFalse(editor.mTordeRixView.isIdentityMThis());
        sleepIdle(200);
        editor.mResetMatrix4ImageView.performClick();
        idle();
        assertTrue(editor.mTordeRixView.isIdentityMThis());
    }
}
