package com.torderix.demo.effectsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.View;

import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerCoordInfo;
import com.torderix.demo.EditImage.LayerModel.LayerCoordKeyFrameItem;

import org.junit.Test;

/** Distortion and warp: member pages reached from the Home tool bar, edits stored on the layer. */
public class DistortionWarpTest extends EffectsTestBase {

    @Test
    public void distortionCornerDragAndKeyFrame() throws Exception {
        loginAsMember();
        openEditorWithoutFlowAnimation();
        openPage(editor.mHomeViewsManager.mBottomToolView.mDistortionEditItemView, EditImageActivity.EditPageTypeDistortion);
        View view = editor.mDistortionViewsManager.mView;

        PointF lt = editor.mTordeRixView.getLeftTopPoint();
        PointF rb = editor.mTordeRixView.getRightBottomPoint();
        PointF handle = leftTopHandle(view);
        drag(view, handle.x, handle.y, handle.x + view.getWidth() / 10f, handle.y + view.getHeight() / 10f);

        // The view takes the first move as the gesture's start, so three of the four steps count.
        LayerCoordInfo moved = layer().getWindowLayerCoordInfo();
        assertEquals(lt.x + 0.15f, moved.getLeftTopPoint().x, 0.01f);
        assertEquals(lt.y - 0.15f, moved.getLeftTopPoint().y, 0.01f);
        assertEquals(rb.x, moved.getRightBottomPoint().x, 1e-4f);
        assertEquals(rb.y, moved.getRightBottomPoint().y, 1e-4f);

        tap(editor.mKeyFrameICONView);
        assertTrue(layer().mLayerCoordKeyFrameInfo.existKeyFrame());
        LayerCoordKeyFrameItem item = layer().mLayerCoordKeyFrameInfo.mLayerKeyFrameInfos.get(0);
        assertEquals(moved.getLeftTopPoint().x, item.getLayerCoordInfo().getLeftTopPoint().x, 1e-4f);
    }

    /** Where DistortionView draws the left-top handle: the corners about their (halved) centre, scaled so the largest reaches 0.5. */
    private PointF leftTopHandle(View view) {
        PointF[] c = {editor.mTordeRixView.getLeftTopPoint(), editor.mTordeRixView.getLeftBottomPoint(),
                editor.mTordeRixView.getRightTopPoint(), editor.mTordeRixView.getRightBottomPoint()};
        float cx = (c[0].x + c[1].x + c[2].x + c[3].x) / 8, cy = (c[0].y + c[1].y + c[2].y + c[3].y) / 8;
        float max = 0;
        for (PointF p : c) max = Math.max(max, Math.max(Math.abs(p.x - cx), Math.abs(p.y - cy)));
        float gx = (c[0].x - cx) * 0.5f / max, gy = (c[0].y - cy) * 0.5f / max;
        return new PointF((gx + 1) / 2f * view.getWidth(), (1 - gy) / 2f * view.getHeight());
    }
}
