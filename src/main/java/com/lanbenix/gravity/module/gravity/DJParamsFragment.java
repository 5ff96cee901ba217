/*
 * Edits nine numeric settings from 0 to 100, arranged as three groups (fy, hg, hx), each with
 * lidu, speed and fill_light. Tapping a row opens a bottom wheel picker at the row's current
 * value. Confirming writes the choice to the label, then stores all nine labels under "tv_*_2"
 * keys. It then reads fifteen stored values back in a fixed order and posts them in one GICmd with
 * code HQDJCS_W. A GIJZReceive with cmd 5 reloads all nine labels from the store. The host
 * GravityActivity is given id 1 while this fragment has data and 0 once it is destroyed.
 */
package com.lanbenix.gravity.module.gravity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbenix.gravity.R;
import com.lanbenix.gravity.common.PFragment;
import com.lanbenix.gravity.constant.C;
import com.lanbenix.gravity.events.GICmd;
import com.lanbenix.gravity.events.GIJZReceive;
import com.lanbenix.gravity.module.BottomDialog;
import com.lanbenix.gravity.util.TTSpHelper;
import com.lanbenix.gravity.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DJParamsFragment extends PFragment {
    /**
     * Each rl_ row is a tap target, and its id selects the matching tv_ label and the store key
     * with the same name plus "_2".
     */
    private RelativeLayout rl_fy_lidu, rl_fy_speed, rl_fy_fill_light, rl_hg_lidu, rl_hg_speed, rl_hg_fill_light, rl_hx_lidu, rl_hx_speed, rl_hx_fill_light;
    private TextView tv_fy_lidu, tv_fy_speed, tv_fy_fill_light, tv_hg_lidu, tv_hg_speed, tv_hg_fill_light, tv_hx_lidu, tv_hx_speed, tv_hx_fill_light;

    @Override
    protected int getRootView() {
        return R.layout.fragment_djparams;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against registering twice, since onResume repeats on every return to the
        // foreground and EventBus rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((GravityActivity) getActivity()).setid(0);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        tv_fy_lidu = getViewById(R.id.tv_fy_lidu);
        tv_fy_speed = getViewById(R.id.tv_fy_speed);
        tv_fy_fill_light = getViewById(R.id.tv_fy_fill_light);
        tv_hg_lidu = getViewById(R.id.tv_hg_lidu);
        tv_hg_speed = getViewById(R.id.tv_hg_speed);
        tv_hg_fill_light = getViewById(R.id.tv_hg_fill_light);
        tv_hx_lidu = getViewById(R.id.tv_hx_lidu);
        tv_hx_speed = getViewById(R.id.tv_hx_speed);
        tv_hx_fill_light = getViewById(R.id.tv_hx_fill_light);

        rl_fy_lidu = getViewById(R.id.rl_fy_lidu);
        rl_fy_speed = getViewById(R.id.rl_fy_speed);
        rl_fy_fill_light = getViewById(R.id.rl_fy_fill_light);
        rl_hg_lidu = getViewById(R.id.rl_hg_lidu);
        rl_hg_speed = getViewById(R.id.rl_hg_speed);
        rl_hg_fill_light = getViewById(R.id.rl_hg_fill_light);
        rl_hx_lidu = getViewById(R.id.rl_hx_lidu);
        rl_hx_speed = getViewById(R.id.rl_hx_speed);
        rl_hx_fill_light = getViewById(R.id.rl_hx_fill_light);
    }

    public static DJParamsFragment getInstance(Bundle bundle) {
        DJParamsFragment djParamsFragment = new DJParamsFragment();
        djParamsFragment.setArguments(bundle);
        return djParamsFragment;
    }

    @Override
    public void setEvent() {
        // Only the nine rows are wired; their ids arrive in doEventAction.
        rl_fy_lidu.setOnClickListener(this);
        rl_fy_speed.setOnClickListener(this);
        rl_fy_fill_light.setOnClickListener(this);
        rl_hg_lidu.setOnClickListener(this);
        rl_hg_speed.setOnClickListener(this);
        rl_hg_fill_light.setOnClickListener(this);
        rl_hx_lidu.setOnClickListener(this);
        rl_hx_speed.setOnClickListener(this);
        rl_hx_fill_light.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // numbers holds "0" to "100", so each item's index equals its value: label "42" opens the
        // wheel at index 42, showing "42". It must be filled before any row is tapped.
        for (int i = 0; i <= 100; i++) {
            numbers[i] = i + "";
        }
        ((GravityActivity) getActivity()).setid(1);
    }

    /**
     * Delivered on the main thread, so the labels can be set directly. Only cmd 5 is acted on; it
     * copies the nine stored "_2" values back onto the screen, for instance after another part of
     * the program has updated the store.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadGISwitchReceive(GIJZReceive msg) {
        int cmd = msg.getCmd();
        if (cmd == 5) {
            tv_hx_lidu.setText(TTSpHelper.getInstance(mContext).getString("tv_hx_lidu_2"));
            tv_hx_speed.setText(TTSpHelper.getInstance(mContext).getString("tv_hx_speed_2"));
            tv_hx_fill_light.setText(TTSpHelper.getInstance(mContext).getString("tv_hx_fill_light_2"));
            tv_fy_lidu.setText(TTSpHelper.getInstance(mContext).getString("tv_fy_lidu_2"));
            tv_fy_speed.setText(TTSpHelper.getInstance(mContext).getString("tv_fy_speed_2"));
            tv_fy_fill_light.setText(TTSpHelper.getInstance(mContext).getString("tv_fy_fill_light_2"));
            tv_hg_lidu.setText(TTSpHelper.getInstance(mContext).getString("tv_hg_lidu_2"));
            tv_hg_speed.setText(TTSpHelper.getInstance(mContext).getString("tv_hg_speed_2"));
            tv_hg_fill_light.setText(TTSpHelper.getInstance(mContext).getString("tv_hg_fill_light_2"));
        }
    }

    /**
     * A single picker dialog at a time; pos holds the starting index computed on the latest tap.
     */
    private BottomDialog bottomDialog;
    int pos = 0;
    private String[] numbers = new String[101];

    @Override
    public void doEventAction(final int viewId) {
        switch (viewId) {
            case R.id.rl_fy_lidu:
            case R.id.rl_fy_speed:
            case R.id.rl_fy_fill_light:
            case R.id.rl_hg_lidu:
            case R.id.rl_hg_speed:
            case R.id.rl_hg_fill_light:
            case R.id.rl_hx_lidu:
            case R.id.rl_hx_speed:
            case R.id.rl_hx_fill_light:
                // The wheel opens at the row's current number. Integer.valueOf throws
                // NumberFormatException for empty or non-numeric text. A number outside 0 to 100
                // has no matching index in numbers.
                if (viewId == R.id.rl_fy_lidu) {
                    pos = Integer.valueOf(tv_fy_lidu.getText().toString());
                } else if (viewId == R.id.rl_fy_speed) {
                    pos = Integer.valueOf(tv_fy_speed.getText().toString());
                } else if (viewId == R.id.rl_fy_fill_light) {
                    pos = Integer.valueOf(tv_fy_fill_light.getText().toString());
                } else if (viewId == R.id.rl_hg_lidu) {
                    pos = Integer.valueOf(tv_hg_lidu.getText().toString());
                } else if (viewId == R.id.rl_hg_speed) {
                    pos = Integer.valueOf(tv_hg_speed.getText().toString());
                } else if (viewId == R.id.rl_hg_fill_light) {
                    pos = Integer.valueOf(tv_hg_fill_light.getText().toString());
                } else if (viewId == R.id.rl_hx_lidu) {
                    pos = Integer.valueOf(tv_hx_lidu.getText().toString());
                } else if (viewId == R.id.rl_hx_speed) {
                    pos = Integer.valueOf(tv_hx_speed.getText().toString());
                } else if (viewId == R.id.rl_hx_fill_light) {
                    pos = Integer.valueOf(tv_hx_fill_light.getText().toString());
                }

                // A fresh picker view and listeners are built on every tap, each capturing the
                // tapped viewId.
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_num, null);
                final WheelView wheelView = view.findViewById(R.id.wheel_view);
                wheelView.setItems(Arrays.asList(numbers), pos);

                TextView tvOk = view.findViewById(R.id.tv_ok);
                TextView tvCancel = view.findViewById(R.id.tv_cancel);

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialog.dismiss();

                        // Read after dismiss; the wheel keeps its selection while the dialog
                        // closes.
                        String selected = wheelView.getSelectedItem();

                        // Only the tapped row's label and key change here. For example, picking
                        // "42" on rl_hg_speed sets tv_hg_speed to "42" and stores "42" under
                        // "tv_hg_speed_2".
                        switch (viewId) {
                            case R.id.rl_fy_lidu:
                                tv_fy_lidu.setText(selected);
                                TTSpHelper.getInstance(mContext).putString("tv_fy_lidu_2", selected);
                                break;
                            case R.id.rl_fy_speed:
                                tv_fy_speed.setText(selected);
                                TTSpHelper.getInstance(mContext).putString("tv_fy_speed_2", selected);
                                break;
                            case R.id.rl_fy_fill_light:
                                tv_fy_fill_light.setText(selected);
                                TTSpHelper.getInstance(mContext).putString("tv_fy_fill_light_2", selected);
                                break;
                            case R.id.rl_hg_lidu:
                                tv_hg_lidu.setText(selected);
                                TTSpHelper.getInstance(mContext).putString("tv_hg_lidu_2", selected);
                                break;
                            case R.id.rl_hg_speed:
                                tv_hg_speed.setText(selected);
                                TTSpHelper.getInstance(mContext).putString("tv_hg_speed_2", selected);
                                break;
                            case R.id.rl_hg_fill_light:
                                tv_hg_fill_light.setText(selected);
                                TTSpHelper.getInstance(mContext).putString("tv_hg_fill_light_2", selected);
                                break;
                            case R.id.rl_hx_lidu:
                                tv_hx_lidu.setText(selected);
                                TTSpHelper.getInstance(mContext).putString("tv_hx_lidu_2", selected);
                                break;
                            case R.id.rl_hx_speed:
                                tv_hx_speed.setText(selected);
                                TTSpHelper.getInstance(mContext).putString("tv_hx_speed_2", selected);
                                break;
                            case R.id.rl_hx_fill_light:
                                tv_hx_fill_light.setText(selected);
                                TTSpHelper.getInstance(mContext).putString("tv_hx_fill_light_2", selected);
                                break;
                        }
                        // Passes every label in fy, hg, hx order, so after this call all nine
                        // stored keys mirror the screen before the packet is built.
                        sendValues(tv_fy_lidu.getText().toString()
                                , tv_fy_speed.getText().toString()
                                , tv_fy_fill_light.getText().toString()
                                , tv_hg_lidu.getText().toString()
                                , tv_hg_speed.getText().toString()
                                , tv_hg_fill_light.getText().toString()
                                , tv_hx_lidu.getText().toString()
                                , tv_hx_speed.getText().toString()
                                , tv_hx_fill_light.getText().toString());
                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialog.dismiss();
                    }
                });
                // If a picker is already showing, the view just built is dropped and the open
                // picker stays, so a second tap cannot stack dialogs.
                if (bottomDialog != null && bottomDialog.isShowing()) {
                    return;
                }
                bottomDialog = new BottomDialog(getActivity(), R.style.ActionSheetDialogStyle);
                bottomDialog.setContentView(view);
                bottomDialog.show();
                break;
        }
    }

    /**
     * Parameter groups map 1 to fy, 2 to hg and 3 to hx. Each value is stored under its key, and
     * then the packet is built from the store, not from these arguments.
     */
    private void sendValues(String lidu1, String speed1, String fillBrightness1,
                            String lidu2, String speed2, String fillBrightness2,
                            String lidu3, String speed3, String fillbrightness3) {
        TTSpHelper.getInstance(mContext).putString("tv_fy_lidu_2", lidu1);
        TTSpHelper.getInstance(mContext).putString("tv_fy_speed_2", speed1);
        TTSpHelper.getInstance(mContext).putString("tv_fy_fill_light_2", fillBrightness1);

        TTSpHelper.getInstance(mContext).putString("tv_hg_lidu_2", lidu2);
        TTSpHelper.getInstance(mContext).putString("tv_hg_speed_2", speed2);
        TTSpHelper.getInstance(mContext).putString("tv_hg_fill_light_2", fillBrightness2);

        TTSpHelper.getInstance(mContext).putString("tv_hx_lidu_2", lidu3);
        TTSpHelper.getInstance(mContext).putString("tv_hx_speed_2", speed3);
        TTSpHelper.getInstance(mContext).putString("tv_hx_fill_light_2", fillbrightness3);

        sendValues();
    }

    private void sendValues() {
        // The list is ordered by parameter, with hg, fy, hx inside each: lidu, speed, fill_light,
        // speeda, gg, giving fifteen Integers. For example, with fy labels 10, 20, 30, hg 40, 50,
        // 60 and hx 70, 80, 90, the first nine entries are 40, 10, 70, 50, 20, 80, 60, 30, 90.
        ArrayList values = new ArrayList<>();
        values.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_lidu_2")));
        values.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_lidu_2")));
        values.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_lidu_2")));
        values.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_speed_2")));
        values.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_speed_2")));
        values.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_speed_2")));
        values.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_fill_light_2")));
        values.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_fill_light_2")));
        values.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_fill_light_2")));
        // The speeda and gg keys are never written in this class, so they must already hold
        // numeric text. Integer.valueOf throws NumberFormatException for a missing, empty or
        // non-numeric value, and then nothing is posted.
        values.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_speeda_2")));
        values.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_speeda_2")));
        values.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_speeda_2")));

        values.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_gg_2")));
        values.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_gg_2")));
        values.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_gg_2")));

        // The empty string is the command's text field; the settings travel only in the list.
        EventBus.getDefault().post(new GICmd(C.GiCmd.HQDJCS_W, "", values));
    }
}
