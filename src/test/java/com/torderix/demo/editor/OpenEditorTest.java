package com.torderix.demo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torderix.demo.EditImage.LayerModel.WindowInfo;

import org.junit.Test;

public class OpenEditorTest extends EditorTestBase {

    @Test
    public void exampleOpensVisibleWithItsPages() {
        openExample(1);
        assertEquals(EditImageActivity_HOME, editor.mPageType);
        assertEquals(1, WindowInfo.shareWindowInfo().getLayerCount());
        assertNotNull(WindowInfo.shareWindowInfo().getLayerInfo(0).mBitmap);
        assertNotNull(WindowInfo.shareWindowInfo().getLayerInfo(0).mMaskBitmap);
        assertTrue(editor.mHomeViewsManager.mBottomToolView.isShown());
        assertNotNull(editor.mShareViewsManager.mBottomToolView.getParent());
    }

    private static final int EditImageActivity_HOME = 0;
}
