/*
 * Drives the sway, falling and wave pages as a user would, through the base class helpers, then
 * reads the resulting key-frame model off layer 0. Each test clears example 1's flow animation,
 * opens one page from the Home tool bar, moves its sliders and taps its labels. Nothing reaches
 * the layer's WindowInfo model before the apply tap, so every assertion follows it. One sway test
 * also plays and pauses the timeline, and another drags a sway handle, mapping GL points to view
 * pixels to check that it follows the finger.
 */
package com.torderix.demo.effectsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.Falling.FallingBottomToolView;
import com.torderix.demo.EditImage.LayerModel.FallingKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.WaveKeyFrameInfo;
import com.torderix.demo.EditImage.Sway.MoreBottomToolView;
import com.torderix.demo.EditImage.Sway.SwayBottomToolView;
import com.torderix.demo.EditImage.Sway.SwayView;
import com.torderix.demo.EditImage.Wave.WaveBottomToolView;

import org.junit.Test;

/** Sway, falling and wave: set up on their pages from the Home tool bar, applied, stored on the layer. */
public class AnimateEffectsTest extends EffectsTestBase {
    @Test
    public void swayRootAmplitudeNodesApplied() {
        openEditorWithoutFlowAnimation();
        openPage(editor.mHomeViewsManager.mBottomToolView.mSwayEditItemView, EditImageActivity.EditPageTypeSway);
        SwayBottomToolView tool = editor.mSwayViewsManager.mBottomToolView;

        // The "左边" label picks the left root, which the assertion below reads back as Root_Left.
        tapText(tool, "左边");
        // The assertions below expect five split lines and four warp key frames from this node
        // count.
        slide(tool.mNumberOfNodeSliderView, 5);
        slide(tool.mAmplitudeSliderView, 12);
        // The model is read only after this tap, because the key frames checked by existKeyFrame
        // are written by applying.
        tapText(tool, "应用");

        SwayKeyFrameInfo sway = layer().mSwayKeyFrameInfo;
        assertEquals(SwayKeyFrameInfo.Root_Left, sway.mRoot);
        assertEquals(12f, sway.mAmplitude, 0f);
        assertEquals(5, sway.mSplitLineList.size());
        assertEquals(4, sway.mWarpKeyFrameInfo_List.size());
        assertTrue(sway.existKeyFrame());

        // preview: play the swaying layer, then pause
        long start = editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS();
        // Play is a toggle on one view: the first click starts playback, and the second, after a
        // second of looper and real time, stops it.
        editor.mPlayPauseView.performClick();
        assertTrue(editor.getPlaying());
        sleepIdle(1000);
        editor.mPlayPauseView.performClick();
        assertFalse(editor.getPlaying());
        // The first thumbnail's PTS must have passed its value from before play, showing that
        // frames advanced during the preview.
        assertTrue(editor.mTimelinePanelView.firstVideoThumbnailView().getCurrentPTS() > start);
    }

    @Test
    public void swayMorePanelDirectionAndAsymmetricalAmplitudes() {
        openEditorWithoutFlowAnimation();
        openPage(editor.mHomeViewsManager.mBottomToolView.mSwayEditItemView, EditImageActivity.EditPageTypeSway);
        SwayBottomToolView tool = editor.mSwayViewsManager.mBottomToolView;
        // Applying first leaves key frames in place, so the final assertion can see them dropped
        // when the more panel changes settings.
        tapText(tool, "应用");
        assertTrue(layer().mSwayKeyFrameInfo.existKeyFrame());

        // "更多" opens the more panel, flagged by mShowMoreToolView; its own labels and second
        // amplitude slider are used next.
        tapText(tool, "更多");
        assertTrue(tool.mShowMoreToolView);
        MoreBottomToolView more = tool.mMoreBottomToolView;
        tapText(more, "逆时针");
        tapText(more, "非对称摇摆");
        // A negative value checks that the second amplitude keeps its sign: -9 is read back from
        // mAmplitude2.
        slide(more.mAmplitude_2_SliderView, -9);

        SwayKeyFrameInfo sway = layer().mSwayKeyFrameInfo;
        assertFalse(sway.mClockwise);
        assertTrue(sway.mAsymmetrical);
        assertEquals(-9f, sway.mAmplitude2, 0f);
        assertFalse("changed settings drop the applied key frames", sway.existKeyFrame());
    }

    @Test
    public void swayHandleFollowsTheFinger() {
        openEditorWithoutFlowAnimation();
        openPage(editor.mHomeViewsManager.mBottomToolView.mSwayEditItemView, EditImageActivity.EditPageTypeSway);
        SwayView view = editor.mSwayViewsManager.mView;
        PointF from = onSwayView(view, view.getSplitLineList().get(1).centerPoint);

        // The finger moves 60 px right and 30 px down, and the handle's new centre, mapped back,
        // must land within 1 px of that target.
        drag(view, from.x, from.y, from.x + 60, from.y + 30);
        PointF to = onSwayView(view, view.getSplitLineList().get(1).centerPoint);
        assertEquals(from.x + 60, to.x, 1f);
        assertEquals(from.y + 30, to.y, 1f);
    }

    /** Where SwayView draws a GL point: the view inset by its margins. */
    private static PointF onSwayView(SwayView view, PointF gl) {
        float mx = SwayView.mLeftRightMargins, my = SwayView.mBottomTopMargins;
        // GL x runs from -1 to 1 left to right and GL y from 1 to -1 top to bottom, inside the
        // margins; for example, GL (0, 0) maps to (mx + (W - 2mx) / 2, my + (H - 2my) / 2), the
        // centre of the inset area.
        return new PointF(mx + (gl.x + 1) / 2f * (view.getWidth() - 2 * mx), my + (1 - gl.y) / 2f * (view.getHeight() - 2 * my));
    }

    @Test
    public void fallingSizeCountRotationVelocityApplied() {
        openEditorWithoutFlowAnimation();
        openPage(editor.mHomeViewsManager.mBottomToolView.mFallingEditItemView, EditImageActivity.EditPageTypeFalling);
        FallingBottomToolView tool = editor.mFallingViewsManager.mBottomToolView;

        // Size, count and both velocities are each read back unchanged below, and Velocity_Y is
        // negative to check that its sign is kept.
        slide(tool.mSizeSliderView, 20);
        slide(tool.mNumberSliderView, 7);
        slide(tool.mVelocity_XSliderView, 10);
        slide(tool.mVelocity_YSliderView, -30);
        // After this tap the test expects mRotationX to be false.
        tapText(tool, "绕X轴旋转");
        tapText(tool, "应用");

        FallingKeyFrameInfo falling = layer().mFallingKeyFrameInfo;
        assertEquals(20, falling.mSize);
        assertEquals(7, falling.mNumberOfFalling);
        assertEquals(10, falling.mVelocity_X);
        assertEquals(-30, falling.mVelocity_Y);
        assertFalse(falling.mRotationX);
        // The single-falling list holds one entry for each of the 7 items set by the number
        // slider.
        assertEquals(7, falling.mSingleFallingKeyFrameInfo_List.size());
        assertTrue(layer().isFalling);
    }

    @Test
    public void waveRowsColumnsAmplitudeVelocityApplied() {
        openEditorWithoutFlowAnimation();
        openPage(editor.mHomeViewsManager.mBottomToolView.mWaveEditItemView, EditImageActivity.EditPageTypeWave);
        WaveBottomToolView tool = editor.mWaveViewsManager.mBottomToolView;

        // Rows and columns set the initial warp grid, which is checked below as 6 x values (one
        // per column) and 4 y values (one per row).
        slide(tool.mRowSliderView, 4);
        slide(tool.mColumnSliderView, 6);
        slide(tool.mAmplitudeSliderView, 40);
        slide(tool.mVelocityXSliderView, 3);
        slide(tool.mVelocityYSliderView, -8);
        // Wave is applied by tapping mApplyTextView directly instead of searching for its label.
        tap(tool.mApplyTextView);
        WaveKeyFrameInfo wave = layer().mWaveKeyFrameInfo;
        // Wave key frames appear some time after the tap, so the check is polled, advancing 100 ms
        // of looper and real time on each try, for up to 10 s.
        waitUntil("wave key frames", () -> { advance(100); return wave.existKeyFrame(); }, 10000);

        assertEquals(40f, wave.mAmplitude, 0f);
        assertEquals(3, wave.mVelocityX);
        assertEquals(-8, wave.mVelocityY);
        assertEquals(6, wave.mInitWarpInfo.getX_values().size());
        assertEquals(4, wave.mInitWarpInfo.getY_values().size());
        // For these settings the test expects two wave key-frame items.
        assertEquals(2, wave.mWaveKeyFrameItems.size());
        assertTrue(layer().isWave);
    }
}
