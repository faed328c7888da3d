package com.torderix.demo.effectsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.Wave.TabTitleView;
import com.torderix.demo.Foundation.ColorPicker.ColorPickerDialog;
import com.torderix.demo.Login.LoginActivity;
import com.torderix.demo.wxapi.WXPayEntryActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The rules the effect pages rest on: the member gate, the tab strip's listener, the colour picker. */
public class RulesTest extends EffectsTestBase {

    @Test
    public void distortionAndWarpStayBehindLoginAndMembership() throws Exception {
        openEditorWithoutFlowAnimation();
        tap(editor.mHomeViewsManager.mBottomToolView.mWarpEditItemView);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, editor.mPageType);

        loginAsMember();
        com.torderix.standin.StandInServer.account(com.torderix.demo.Foundation.XXX.phone()).userType = 0;
        com.torderix.demo.Foundation.XXX.initUserInfo();
        tap(editor.mHomeViewsManager.mBottomToolView.mDistortionEditItemView);
        intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, editor.mPageType);
    }

    @Test
    public void tabStripAsksItsListenerThenTellsIt() {
        openExample(1);
        TabTitleView tabs = new TabTitleView(editor);
        tabs.setTitles(new String[]{"光源", "长度", "遮罩"});
        List<Integer> told = new ArrayList<>();
        tabs.indexChangeListener = new TabTitleView.OnTabIndexChangeListener() {
            @Override
            public void onTabIndexChanged(int newIndex) {
                told.add(newIndex);
            }

            @Override
            public boolean canSelectIndex(int newIndex) {
                return newIndex < 2;
            }
        };
        tabs.tabViews.get(1).performClick();
        tabs.tabViews.get(2).performClick();
        assertEquals(List.of(1), told);
        assertEquals(1, tabs.getTabIndex());
    }

    @Test
    public void colourPickerHandsOnTheTypedColourOnlyOnOk() {
        openExample(1);
        int[] picked = {0};
        ColorPickerDialog dialog = new ColorPickerDialog.Builder(editor, 0xFF000000).setHexValueEnabled(true)
                .setOnColorPickedListener(color -> picked[0] = color).build();
        dialog.show();
        dialog.mHexEditText.setText("#3366CC");
        dialog.mCancelTextView.performClick();
        assertEquals(0, picked[0]);

        dialog.show();
        dialog.mHexEditText.setText("3366CC");
        dialog.mOkTextView.performClick();
        assertEquals(0xFF3366CC, picked[0]);
    }
}
