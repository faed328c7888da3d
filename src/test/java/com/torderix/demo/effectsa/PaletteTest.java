/*
 * Checks the colour-adjust page on example 1, with its flow animation left in place. Slider values
 * must reach both layer 0's PaletteInfo and the engine's palette for layer 0. The mask and eraser
 * tools must switch the engine's mask model, and the brush slider must set the brush radius.
 */
package com.torderix.demo.effectsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.PaletteInfo;
import com.torderix.demo.EditImage.Palette.PaletteBottomToolView;
import com.torderix.sdk.FPTordeRixView;

import org.junit.Test;

/** Colour adjust ("调色") from the Home tool bar: sliders and the palette mask brush. */
public class PaletteTest extends EffectsTestBase {

    @Test
    public void hueSaturationLightnessContrastReachTheLayer() {
        openExample(1);
        openPage(editor.mHomeViewsManager.mBottomToolView.mPaletteEditItemView, EditImageActivity.EditPageTypePalette);
        PaletteBottomToolView tool = editor.mPaletteViewsManager.mBottomToolView;

        slide(tool.mHueSliderView, 90);
        slide(tool.mSaturationSliderView, 0.5f);
        slide(tool.mLightnessSliderView, -0.25f);
        slide(tool.mContrastSliderView, 20);

        PaletteInfo info = layer().mPaletteInfo;
        // Hue, saturation, lightness and contrast are compared, in that order, with dh, ds, dv and
        // dc.
        assertArrayEquals(new float[]{90, 0.5f, -0.25f, 20}, new float[]{info.dh, info.ds, info.dv, info.dc}, 1e-4f);
        // getPalette(0) must give the same four values back from the engine, in the same order.
        assertArrayEquals(new float[]{90, 0.5f, -0.25f, 20}, editor.mTordeRixView.getPalette(0), 1e-4f);
    }

    @Test
    public void paletteMaskBrushAndEraser() {
        openExample(1);
        openPage(editor.mHomeViewsManager.mBottomToolView.mPaletteEditItemView, EditImageActivity.EditPageTypePalette);
        PaletteBottomToolView tool = editor.mPaletteViewsManager.mBottomToolView;

        tap(tool.mMaskImageView);
        assertEquals(PaletteBottomToolView.EditModel_Mask, tool.getEditModel());
        // The mask tool sets both the tool's edit model and the engine's mask model for layer 0.
        assertEquals(FPTordeRixView.EditMaskModel.MaskModel, editor.mTordeRixView.getEditPaletteMaskModel(0));
        slide(tool.mSliderView, 30);
        // The brush slider's value becomes the engine's line radius unchanged.
        assertEquals(30f, editor.mTordeRixView.getPaletteLineRadius(0), 1e-4f);

        tap(tool.mEraserImageView);
        assertEquals(FPTordeRixView.EditMaskModel.EraseModel, editor.mTordeRixView.getEditPaletteMaskModel(0));

        slide(tool.mHueSliderView, 30);
        // A colour slider moved after masking switches the tool's edit model to 2.
        assertEquals(2, tool.getEditModel());
    }
}
