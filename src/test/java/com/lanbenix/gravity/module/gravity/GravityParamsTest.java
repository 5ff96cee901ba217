/*
 * Checks that the Gravity screen's pickers and parameter pages send the chosen values to the
 * gimbal and show what it reports. A picker dialog's current item is read from its background,
 * where the _selete mipmap marks the selection. Frames are read through last(cmd), which drops an
 * 8-byte head and a 5-byte tail to leave the payload. The gimbal's stored presets and remote
 * values are read through its getters.
 */
package com.lanbenix.gravity.module.gravity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanbenix.gravity.Host;
import com.lanbenix.gravity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GravityParamsTest extends GravityScreen {
    @Test
    public void presetAndModePickersSendTheChoiceAndHighlightTheCurrent() {
        connect(101);
        click(R.id.tv_params_pick);
        assertEquals(R.mipmap.item_dialog_left_selete, background(ShadowDialog.getLatestDialog().findViewById(R.id.tv_3kg)));
        // Lifting a finger on tv_8kg sends command 0x1F with payload {2, 0, 0, 0, 0}. The gimbal
        // stores preset 2, and on reopening the highlight has moved from tv_3kg to tv_8kg.
        lift(R.id.tv_8kg);
        assertArrayEquals(new byte[]{2, 0, 0, 0, 0}, last(0x1F));
        assertEquals(2, gimbal.preset());
        click(R.id.tv_params_pick);
        Dialog presets = ShadowDialog.getLatestDialog();
        assertEquals(R.mipmap.item_dialog_left, background(presets.findViewById(R.id.tv_3kg)));
        assertEquals(R.mipmap.item_dialog_left_selete, background(presets.findViewById(R.id.tv_8kg)));
        presets.dismiss();

        click(R.id.tv_mode_pick);
        assertEquals(R.mipmap.item_dialog_right_selete, background(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tigan)));
        // Picking tv_shouti sends command 0x32 with the single byte 1, and the highlight moves off
        // tv_tigan.
        lift(R.id.tv_shouti);
        assertArrayEquals(new byte[]{1}, last(0x32));
        click(R.id.tv_mode_pick);
        assertEquals(R.mipmap.item_dialog_right_selete, background(ShadowDialog.getLatestDialog().findViewById(R.id.tv_shouti)));
        assertEquals(R.mipmap.item_dialog_right, background(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tigan)));
    }

    @Test
    public void motorParametersComeFromTheGimbalAndAPickedValueReachesIt() {
        connect(101);
        click(R.id.rl_dj);
        assertEquals("30", text(R.id.tv_hg_lidu));
        assertEquals("34", text(R.id.tv_fy_speed));
        assertEquals("38", text(R.id.tv_hx_fill_light));
        pick(R.id.rl_fy_speed, "77");
        // Preset 0 holds 15 values. Only index 4, the one tv_fy_speed shows, changes to 77; the
        // labels read indexes 0, 4 and 8 (30, 34, 38).
        int[] values = {30, 31, 32, 33, 77, 35, 36, 37, 38, 39, 40, 41, 5, 6, 7};
        assertArrayEquals(values, gimbal.presetValues(0));
        // The payload of command 0x1D has one leading byte before the 15 values, so index 4 sits
        // at 1 + 4.
        assertEquals(77, last(0x1D)[1 + 4]);
        assertEquals("77", text(R.id.tv_fy_speed));
    }

    @Test
    public void manualParametersSpeedDeadZoneRollAngleAndPresetName() {
        connect(101);
        click(R.id.rl_sd);
        // The manual page's values come from a poll, so 2000 ms must pass before they show.
        Host.run(2000);
        assertEquals("41", text(R.id.tv_hx_speed));
        assertEquals("6", text(R.id.tv_fy_gg));
        pick(R.id.rl_hx_speed, "60");
        pick(R.id.rl_fy_gg, "12");
        // tv_hx_speed writes preset index 11 and tv_fy_gg index 13.
        assertEquals(60, gimbal.presetValues(0)[11]);
        assertEquals(12, gimbal.presetValues(0)[13]);
        pick(R.id.rl_hg_jd_bc, "-3");
        assertEquals(-3, gimbal.rollAngle());
        ((EditText) screen.findViewById(R.id.et_csmc)).setText("");
        click(R.id.iv_save);
        assertTrue(toasted(R.string.Nameisrequired));
        ((EditText) screen.findViewById(R.id.et_csmc)).setText("Studio");
        click(R.id.iv_save);
        assertTrue(toasted(R.string.Successfullymodified));

        click(R.id.ll_back);
        click(R.id.tv_params_pick);
        assertEquals("Studio", text(ShadowDialog.getLatestDialog(), R.id.tv_3kg));
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.rl_sd);
        // The roll angle of -3 is shown again when the manual page is reopened.
        assertEquals("-3", text(R.id.tv_hg_jd_bc));
    }

    @Test
    public void remoteParametersAreSentAndShown() {
        connect(101);
        click(R.id.rl_yk);
        assertEquals("50", text(R.id.tv_fy_speed));
        assertEquals("90", text(R.id.tv_hx_jd_r));
        click(R.id.ck_fy_test);
        pick(R.id.rl_hx_jd_r, "150");
        // The checkbox sets the value at index 1 to 1, and the picked 150 becomes the last of the
        // 12 remote values.
        assertArrayEquals(new int[]{0, 1, 0, 50, 50, 50, 90, 90, 90, 90, 90, 150}, gimbal.remoteValues());
        assertTrue(((CheckBox) screen.findViewById(R.id.ck_fy_test)).isChecked());
        assertEquals("150", text(R.id.tv_hx_jd_r));
        click(R.id.iv_fy_test);
        // The test button reports axis 1 to the gimbal.
        assertEquals(1, gimbal.axisTested());
    }
}
