/*
 * Shows and edits the speed and "gg" settings for the hx and fy axes, plus a separate angle value,
 * through bottom wheel dialogs. Each confirmed speed or gg choice is written to TTSpHelper
 * preferences, and then all fifteen stored motor values are re-read and posted as one GICmd on
 * EventBus. The angle choice is posted as its own command. A name can be saved under the preset
 * slot the hosting GravityActivity reports. GIJZReceive events refresh the labels from the device
 * reply or from the preferences.
 */
package com.lanbenix.gravity.module.gravity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbenix.gravity.R;
import com.lanbenix.gravity.common.PFragment;
import com.lanbenix.gravity.constant.C;
import com.lanbenix.gravity.events.GICmd;
import com.lanbenix.gravity.events.GIJZReceive;
import com.lanbenix.gravity.module.BottomDialog;
import com.lanbenix.gravity.util.TTSpHelper;
import com.lanbenix.gravity.util.ToastUtil;
import com.lanbenix.gravity.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SDParamsFragment extends PFragment {
    private RelativeLayout rl_hx_speed, rl_hx_gg, rl_fy_speed, rl_fy_gg;
    private TextView tv_hx_speed, tv_hx_gg, tv_fy_speed, tv_fy_gg;
    private RelativeLayout rl_hg_jd_bc;
    private ImageView iv_save;
    private EditText et_csmc;
    private TextView tv_hg_jd_bc;

    /**
     * Registration happens on every resume, so the isRegistered check avoids registering twice.
     * Unregistering happens only in onDestroy, so events are still delivered while the fragment is
     * paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Resets the activity's id to 0. This pairs with the setid(2) call in initData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((GravityActivity) getActivity()).setid(0);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        rl_hx_speed = getViewById(R.id.rl_hx_speed);
        rl_hx_gg = getViewById(R.id.rl_hx_gg);
        rl_fy_speed = getViewById(R.id.rl_fy_speed);
        rl_fy_gg = getViewById(R.id.rl_fy_gg);
        tv_hx_speed = getViewById(R.id.tv_hx_speed);
        tv_hx_gg = getViewById(R.id.tv_hx_gg);
        tv_fy_speed = getViewById(R.id.tv_fy_speed);
        tv_fy_gg = getViewById(R.id.tv_fy_gg);
        rl_hg_jd_bc = getViewById(R.id.rl_hg_jd_bc);
        tv_hg_jd_bc = getViewById(R.id.tv_hg_jd_bc);
        iv_save = getViewById(R.id.iv_save);
        et_csmc = getViewById(R.id.et_csmc);
    }

    /**
     * Factory that attaches the given bundle as fragment arguments. Nothing in this class reads
     * those arguments back.
     */
    public static SDParamsFragment getInstance(Bundle bundle) {
        SDParamsFragment fragment = new SDParamsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setEvent() {
        rl_hx_speed.setOnClickListener(this);
        rl_hx_gg.setOnClickListener(this);
        rl_fy_speed.setOnClickListener(this);
        rl_fy_gg.setOnClickListener(this);
        rl_hg_jd_bc.setOnClickListener(this);
        iv_save.setOnClickListener(this);
    }

    /**
     * Fills the wheel item lists: SPEEDS holds "0".."100", GGS holds "0".."30", and JDS holds
     * "-10".."10". An item's index equals its value for the first two lists, and equals the value
     * plus 10 for JDS.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        for (int i = 0; i <= 100; i++) {
            SPEEDS[i] = "" + i;
        }
        for (int i = 0; i <= 30; i++) {
            GGS[i] = "" + i;
        }
        // b runs from -10 alongside i, so JDS[i] is i - 10. For example, i = 6 gives "-4".
        int b = -10;
        for (int i = 0; i <= 20; i++) {
            JDS[i] = "" + b;
            b++;
        }
        ((GravityActivity) getActivity()).setid(2);
    }

    @Override
    protected int getRootView() {
        return R.layout.fragment_sd;
    }

    /**
     * Used for both the speed dialog and the angle dialog. Only one of those two can be open at a
     * time, and their OK and Cancel handlers dismiss whatever dialog this field currently holds.
     */
    private BottomDialog bottomDialogSpeed;
    private BottomDialog bottomDialog;
    /**
     * Starting wheel index, parsed from the tapped row's current label just before each dialog is
     * built.
     */
    int pos = 0;
    /**
     * Sizes match the loops in initData. These arrays are created when the fragment is
     * constructed, so initData can fill them in place.
     */
    private String SPEEDS[] = new String[101];
    private String GGS[] = new String[31];
    private String JDS[] = new String[21];

    /**
     * Handles clicks for the save icon and the five rows registered in setEvent. The row handlers
     * share one pattern: read the current label to preselect the wheel, inflate dialog_select_num,
     * and wire OK and Cancel. They then show a new BottomDialog unless one stored in the same
     * field is already visible.
     */
    @Override
    public void doEventAction(int id) {
        switch (id) {
            case R.id.iv_save:
                if (et_csmc.getText().toString().isEmpty()) {
                    ToastUtil.showToast(mContext, R.drawable.error, getString(R.string.Nameisrequired));
                } else {
                    // The preset slot comes from the activity. Only slots 0, 1 and 2 write a name
                    // and set their is_set flag; any other value stores nothing but still shows
                    // the success toast and clears the field.
                    byte savePosition = ((GravityActivity) getActivity()).getYhcs_id();
                    if (savePosition == 0) {
                        TTSpHelper.getInstance(mContext).putString("3-5kg", et_csmc.getText().toString());
                        TTSpHelper.getInstance(mContext).putString("is_set_3kg", "1");
                        System.out.println("名称修改：0");
                    } else if (savePosition == 1) {
                        TTSpHelper.getInstance(mContext).putString("5-8kg", et_csmc.getText().toString());
                        TTSpHelper.getInstance(mContext).putString("is_set_5kg", "1");
                        System.out.println("名称修改：1");
                    } else if (savePosition == 2) {
                        TTSpHelper.getInstance(mContext).putString("8-12kg", et_csmc.getText().toString());
                        TTSpHelper.getInstance(mContext).putString("is_set_8kg", "1");
                        System.out.println("名称修改：2");
                    }
                    ToastUtil.showToast(mContext, R.drawable.right, getString(R.string.Successfullymodified));
                    et_csmc.setText("");
                }
                break;
            // Both speed rows share one dialog. The label's text must be a plain integer in
            // 0..100, because it is used directly as the index into SPEEDS.
            case R.id.rl_hx_speed:
            case R.id.rl_fy_speed:
                if (id == R.id.rl_hx_speed) {
                    pos = Integer.valueOf(tv_hx_speed.getText().toString()).intValue();
                } else if (id == R.id.rl_fy_speed) {
                    pos = Integer.valueOf(tv_fy_speed.getText().toString()).intValue();
                }
                View contentView1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_num,
                        null);
                final WheelView wheelView = contentView1.findViewById(R.id.wheel_view);
                // A label of "3" gives pos 3, so the wheel opens on SPEEDS[3], which is "3".
                wheelView.setItems(Arrays.asList(SPEEDS), pos);
                TextView tv_ok1 = contentView1.findViewById(R.id.tv_ok);
                TextView tv_cancel1 = contentView1.findViewById(R.id.tv_cancel);
                tv_ok1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click id captured from doEventAction decides which label and
                        // preference key receive the chosen item.
                        bottomDialogSpeed.dismiss();
                        String sp = wheelView.getSelectedItem();
                        switch (id) {
                            case R.id.rl_hx_speed:
                                tv_hx_speed.setText(sp);
                                TTSpHelper.getInstance(mContext).putString("tv_hx_speeda_2", sp);
                                break;
                            case R.id.rl_fy_speed:
                                tv_fy_speed.setText(sp);
                                TTSpHelper.getInstance(mContext).putString("tv_fy_speeda_2", sp);
                                break;
                        }
                        // Sends all four current labels, not just the one that changed. This way
                        // sendValues stores a consistent set before building the full command.
                        sendValues(tv_hx_gg.getText().toString(), tv_fy_gg.getText().toString(), tv_hx_speed.getText().toString(), tv_fy_speed.getText().toString());
                    }
                });
                tv_cancel1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialogSpeed.dismiss();
                    }
                });
                // If a speed or angle dialog is already open, this tap is ignored. The freshly
                // inflated view is then discarded, and the listeners just set on it never fire.
                if (bottomDialogSpeed != null && bottomDialogSpeed.isShowing()) {
                    return;
                }
                bottomDialogSpeed = new BottomDialog(getActivity(), R.style.ActionSheetDialogStyle);
                bottomDialogSpeed.setContentView(contentView1);
                bottomDialogSpeed.show();
                break;
            // Same flow as the speed rows, but over GGS, so the label must hold an integer in
            // 0..30.
            case R.id.rl_hx_gg:
            case R.id.rl_fy_gg:
                if (id == R.id.rl_hx_gg) {
                    pos = Integer.valueOf(tv_hx_gg.getText().toString()).intValue();
                } else if (id == R.id.rl_fy_gg) {
                    pos = Integer.valueOf(tv_fy_gg.getText().toString()).intValue();
                }
                View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_num,
                        null);
                final WheelView wheelView2 = contentView.findViewById(R.id.wheel_view);
                wheelView2.setItems(Arrays.asList(GGS), pos);
                TextView tv_ok = contentView.findViewById(R.id.tv_ok);
                TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
                tv_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialog.dismiss();
                        String s = wheelView2.getSelectedItem();
                        switch (id) {
                            case R.id.rl_hx_gg:
                                tv_hx_gg.setText(s);
                                TTSpHelper.getInstance(mContext).putString("tv_hx_gg_2", s);
                                break;
                            case R.id.rl_fy_gg:
                                tv_fy_gg.setText(s);
                                TTSpHelper.getInstance(mContext).putString("tv_fy_gg_2", s);
                                break;
                        }
                        sendValues(tv_hx_gg.getText().toString(), tv_fy_gg.getText().toString(), tv_hx_speed.getText().toString(), tv_fy_speed.getText().toString());
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialog.dismiss();
                    }
                });
                if (bottomDialog != null && bottomDialog.isShowing()) {
                    return;
                }
                bottomDialog = new BottomDialog(getActivity(), R.style.ActionSheetDialogStyle);
                bottomDialog.setContentView(contentView);
                bottomDialog.show();
                break;
            case R.id.rl_hg_jd_bc:
                // the wheel lists -10..10, so the index is the value shifted by 10
                pos = Integer.valueOf(tv_hg_jd_bc.getText().toString()) + 10;
                View contentView3 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_num,
                        null);
                final WheelView wheelView3 = contentView3.findViewById(R.id.wheel_view);
                wheelView3.setItems(Arrays.asList(JDS), pos);
                TextView tv_ok3 = contentView3.findViewById(R.id.tv_ok);
                TextView tv_cancel3 = contentView3.findViewById(R.id.tv_cancel);
                tv_ok3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The angle dialog is stored in bottomDialogSpeed, so dismissing through
                        // that field closes it.
                        bottomDialogSpeed.dismiss();
                        String sp = wheelView3.getSelectedItem();
                        if (id == R.id.rl_hg_jd_bc) {
                            tv_hg_jd_bc.setText(sp);
                        }
                        // Unlike the other rows, the angle choice is not saved to preferences
                        // here. It is posted directly as an HGZ_JD_BC_W command carrying the
                        // chosen string, for example "-4".
                        EventBus.getDefault().post(new GICmd(C.GiCmd.HGZ_JD_BC_W, sp));
                    }
                });
                tv_cancel3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialogSpeed.dismiss();
                    }
                });
                if (bottomDialogSpeed != null && bottomDialogSpeed.isShowing()) {
                    return;
                }
                bottomDialogSpeed = new BottomDialog(getActivity(), R.style.ActionSheetDialogStyle);
                bottomDialogSpeed.setContentView(contentView3);
                bottomDialogSpeed.show();
                break;
            default:
                break;
        }
    }

    /**
     * 发送数据
     */
    private void sendValues(String tv_hx_gg, String tv_fy_gg, String tv_hx_speed, String tv_fy_speed) {
        // Overwrites the hx and fy speed and gg keys with the label values. The hg speed and gg
        // keys are always reset to "0" before the full set is sent.
        TTSpHelper.getInstance(mContext).putString("tv_hx_gg_2", tv_hx_gg);
        TTSpHelper.getInstance(mContext).putString("tv_fy_gg_2", tv_fy_gg);
        TTSpHelper.getInstance(mContext).putString("tv_hg_gg_2", "0");
        TTSpHelper.getInstance(mContext).putString("tv_hx_speeda_2", tv_hx_speed);
        TTSpHelper.getInstance(mContext).putString("tv_fy_speeda_2", tv_fy_speed);
        TTSpHelper.getInstance(mContext).putString("tv_hg_speeda_2", "0");

        sendValues();
    }

    /**
     * Builds the payload in a fixed order: lidu, speed, fill_light, speeda and gg, each listed as
     * hg, fy, hx. That gives fifteen integers. Every key must hold a string that Integer.valueOf
     * can parse, including the lidu, speed and fill_light keys, which this class never writes.
     */
    private void sendValues() {
        ArrayList<Integer> all_value = new ArrayList<>();
        all_value.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_lidu_2")));
        all_value.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_lidu_2")));
        all_value.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_lidu_2")));
        all_value.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_speed_2")));
        all_value.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_speed_2")));
        all_value.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_speed_2")));
        all_value.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_fill_light_2")));
        all_value.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_fill_light_2")));
        all_value.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_fill_light_2")));
        all_value.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_speeda_2")));
        all_value.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_speeda_2")));
        all_value.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_speeda_2")));
        all_value.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_gg_2")));
        all_value.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_gg_2")));
        all_value.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_gg_2")));

        // The command is posted with an empty string argument; the values travel only in the list.
        EventBus.getDefault().post(new GICmd(C.GiCmd.HQDJCS_W, "", all_value));
    }

    /**
     * Delivered on the main thread, so the labels can be updated directly. Only cmd 7 and cmd 5
     * are handled; all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadGISwitchReceive(GIJZReceive gIJZReceive) {
        int cmd = gIJZReceive.getCmd();
        switch (cmd) {
            case 7:
                // Byte 8 of the reply is a signed Java byte, so String.valueOf gives values such
                // as "-5" for 0xFB. The reply must therefore be at least 9 bytes long.
                String jxbc = String.valueOf(gIJZReceive.getbyte()[8]);
                System.out.println("横滚轴角度补偿：" + jxbc);
                tv_hg_jd_bc.setText(jxbc);
                break;
            // Reloads the four hx and fy labels from preferences rather than from the reply bytes.
            // The labels then show whatever sendValues or the OK handlers last stored.
            case 5:
                tv_hx_speed.setText(TTSpHelper.getInstance(mContext).getString("tv_hx_speeda_2"));
                tv_hx_gg.setText(TTSpHelper.getInstance(mContext).getString("tv_hx_gg_2"));
                tv_fy_speed.setText(TTSpHelper.getInstance(mContext).getString("tv_fy_speeda_2"));
                tv_fy_gg.setText(TTSpHelper.getInstance(mContext).getString("tv_fy_gg_2"));
                break;
            default:
                break;
        }
    }
}
