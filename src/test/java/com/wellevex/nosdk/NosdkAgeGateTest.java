package com.wellevex.nosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellevex.common.utils.SpUtils;
import com.wellevex.nosdk.bean.CheckAgeGateResult;
import com.wellevex.nosdk.data.AppDataStore;
import com.wellevex.nosdk.manager.UserPrivacyHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The age gate as the engine asks for it after init: the server's age tiers, one pick, confirm. */
@RunWith(RobolectricTestRunner.class)
public class NosdkAgeGateTest {
    private final List<CheckAgeGateResult> results = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = NosdkGame.start().activity;
        OmniSdkApiManager.getInstance().setOnCheckAgeGateListener(results::add);
    }

    @After
    public void tearDown() {
        // The preferences outlive a test (SpUtils keeps its store), so the answer goes again.
        OmniSdkApiManager.getInstance().clearAgeInfo(game);
        SpUtils.putBoolean(game, "omni_user_do_not_sell", false);
        OmniSdkApiManager.getInstance().exitSdk();
    }

    @Test
    public void thePickedTierIsSavedAndAnsweredAndAChildIsNotSoldTo() throws Exception {
        OmniSdkApiManager.getInstance().checkAgeGate();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup rows = dialog.findViewById(R.id.line_selector_container);
        assertEquals(3, rows.getChildCount());
        // Confirm needs a pick first.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(game.getString(R.string.n_sdk_tap_age_row_tips), ShadowToast.getTextOfLatestToast());
        // One row at a time is selected.
        rows.getChildAt(2).performClick();
        rows.getChildAt(0).performClick();
        assertTrue(rows.getChildAt(0).isSelected());
        assertFalse(rows.getChildAt(2).isSelected());
        assertEquals("0-12", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_lable)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertEquals(1, results.size());
        assertEquals("0-12", results.get(0).getAgeGateItem().getAge());
        assertFalse(results.get(0).getAgeGateItem().isAdult());
        assertEquals("popup", results.get(0).getAgeInfoSource());
        assertEquals("0-12", AppDataStore.getInstance().getAgeGateSelectedInfo().getAge());
        // The server's childProtection is 1: a child is handled as under age.
        assertTrue(UserPrivacyHelper.isDoNotSell(game));

        // Asked again, the saved answer comes back at once, with no dialog.
        OmniSdkApiManager.getInstance().checkAgeGate();
        ShadowLooper.idleMainLooper();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(2, results.size());
        assertEquals("0-12", results.get(1).getAgeGateItem().getAge());
    }
}
