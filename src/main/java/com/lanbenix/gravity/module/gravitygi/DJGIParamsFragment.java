/*
 * Edits nine numeric settings, each shown in a label and saved through TTSpHelper under the
 * label's own name (tv_fy_lidu, tv_hg_speed and so on), with every value picked from 0 to 100 on a
 * wheel in a bottom dialog. Tapping a row opens the wheel at that row's current value. Confirming
 * writes the value to the label and to storage, then sendValues turns fifteen saved integers into
 * a GICmd posted on EventBus. A GIJZReceive event with command 5 reloads all nine labels from
 * storage. The fragment registers with EventBus in onResume, unregisters in onDestroy, and reports
 * id 1 to its GravityGIActivity host in initData and 0 on destroy.
 */
package com.lanbenix.gravity.module.gravitygi;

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

/**
 * The host activity must be a GravityGIActivity, because initData and onDestroy cast getActivity()
 * to it without checking.
 */
public class DJGIParamsFragment extends PFragment {

    private RelativeLayout rl_fy_lidu;
    private RelativeLayout rl_fy_speed;
    private RelativeLayout rl_fy_fill_light;
    private RelativeLayout rl_hg_lidu;
    private RelativeLayout rl_hg_speed;
    private RelativeLayout rl_hg_fill_light;
    private RelativeLayout rl_hx_lidu;
    private RelativeLayout rl_hx_speed;
    private RelativeLayout rl_hx_fill_light;
    private TextView tv_fy_lidu;
    private TextView tv_fy_speed;
    private TextView tv_fy_fill_light;
    private TextView tv_hg_lidu;
    private TextView tv_hg_speed;
    private TextView tv_hg_fill_light;
    private TextView tv_hx_lidu;
    private TextView tv_hx_speed;
    private TextView tv_hx_fill_light;
    /**
     * Start index for the wheel. It is set from the tapped row's label just before the wheel is
     * filled, and nothing else reads it.
     */
    int pos = 0;
    /**
     * The dialog now or last shown. The OK and Cancel listeners read this field when they are
     * clicked, and doEventAction checks it so a second dialog is not stacked on an open one.
     */
    private BottomDialog bottomDialog;

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs each time the fragment comes back to the foreground, while registration
        // lasts until onDestroy. EventBus throws if the same subscriber registers twice, so the
        // check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((GravityGIActivity) getActivity()).setid(0);
        // Ends GIJZReceive delivery once the fragment is gone, pairing with the registration in
        // onResume; the host has already been told 0, pairing with the setid(1) in initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        // Each label pairs with the row of the same suffix below; doEventAction reads the label
        // that belongs to the tapped row.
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

    /**
     * Wraps the bundle as arguments; MainGIFragment passes null, and this class reads no
     * arguments.
     */
    public static DJGIParamsFragment getInstance(final Bundle bundle) {
        DJGIParamsFragment fragment = new DJGIParamsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setEvent() {
        // All nine rows send their clicks to this fragment, and doEventAction receives the row's
        // view id.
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

    /**
     * Holds the strings "0" to "100", so index and value match: the item at index 37 is "37". This
     * lets a label's number serve directly as the wheel's start index.
     */
    private String[] numbers = new String[101];

    @Override
    public void initData(final Bundle bundle) {
        // i <= 100 fills all 101 slots, one for each value from 0 to 100.
        for (int i = 0; i <= 100; i++) {
            numbers[i] = i + "";
        }
        ((GravityGIActivity) getActivity()).setid(1);

    }

    /**
     * MAIN delivery keeps the label updates on the UI thread, whichever thread posted the event.
     * Only command 5 is handled; it shows whatever storage holds for the nine keys at that moment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadGISwitchReceive(GIJZReceive item) {
        switch (item.getCmd()) {
            case 5:
                tv_fy_lidu.setText(TTSpHelper.getInstance(mContext).getString("tv_fy_lidu"));
                tv_fy_speed.setText(TTSpHelper.getInstance(mContext).getString("tv_fy_speed"));
                tv_fy_fill_light.setText(TTSpHelper.getInstance(mContext).getString("tv_fy_fill_light"));
                tv_hg_lidu.setText(TTSpHelper.getInstance(mContext).getString("tv_hg_lidu"));
                tv_hg_speed.setText(TTSpHelper.getInstance(mContext).getString("tv_hg_speed"));
                tv_hg_fill_light.setText(TTSpHelper.getInstance(mContext).getString("tv_hg_fill_light"));
                tv_hx_lidu.setText(TTSpHelper.getInstance(mContext).getString("tv_hx_lidu"));
                tv_hx_speed.setText(TTSpHelper.getInstance(mContext).getString("tv_hx_speed"));
                tv_hx_fill_light.setText(TTSpHelper.getInstance(mContext).getString("tv_hx_fill_light"));
                break;
        }
    }

    @Override
    public void doEventAction(final int id) {
        // All nine row ids share one branch. The if-chain picks which label seeds the wheel, and
        // the shared code after it builds the dialog. id is final so the OK listener can switch on
        // it when clicked later.
        switch (id) {
            case R.id.rl_hg_lidu:
            case R.id.rl_fy_lidu:
            case R.id.rl_hx_lidu:
            case R.id.rl_fy_speed:
            case R.id.rl_hg_speed:
            case R.id.rl_hx_speed:
            case R.id.rl_hg_fill_light:
            case R.id.rl_hx_fill_light:
            case R.id.rl_fy_fill_light:
                // Each label is expected to hold a whole number from 0 to 100, which doubles as an
                // index into numbers. For example, a label reading 50 gives pos 50 and opens the
                // wheel on "50".
                if (id == R.id.rl_fy_lidu) {
                    pos = Integer.valueOf(tv_fy_lidu.getText().toString());
                } else if (id == R.id.rl_fy_speed) {
                    pos = Integer.valueOf(tv_fy_speed.getText().toString());
                } else if (id == R.id.rl_fy_fill_light) {
                    pos = Integer.valueOf(tv_fy_fill_light.getText().toString());
                } else if (id == R.id.rl_hg_lidu) {
                    pos = Integer.valueOf(tv_hg_lidu.getText().toString());
                } else if (id == R.id.rl_hg_speed) {
                    pos = Integer.valueOf(tv_hg_speed.getText().toString());
                } else if (id == R.id.rl_hg_fill_light) {
                    pos = Integer.valueOf(tv_hg_fill_light.getText().toString());
                } else if (id == R.id.rl_hx_lidu) {
                    pos = Integer.valueOf(tv_hx_lidu.getText().toString());
                } else if (id == R.id.rl_hx_speed) {
                    pos = Integer.valueOf(tv_hx_speed.getText().toString());
                } else if (id == R.id.rl_hx_fill_light) {
                    pos = Integer.valueOf(tv_hx_fill_light.getText().toString());
                }
                // A new dialog view is inflated on every tap. Its parent is null because the
                // BottomDialog takes it as content view further down.
                View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_num, null);
                final WheelView wva = outerView.findViewById(R.id.wheel_view);
                wva.setItems(Arrays.asList(numbers), pos);
                TextView tvOk = outerView.findViewById(R.id.tv_ok);
                TextView tvCancel = outerView.findViewById(R.id.tv_cancel);

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the dialog first, then reads the wheel's choice. The switch on
                        // the captured id picks which label and storage key receive it.
                        bottomDialog.dismiss();
                        String value = wva.getSelectedItem();
                        switch (id) {
                            case R.id.rl_hg_lidu:
                                tv_hg_lidu.setText(value);
                                TTSpHelper.getInstance(mContext).putString("tv_hg_lidu", value);
                                break;
                            case R.id.rl_fy_lidu:
                                tv_fy_lidu.setText(value);
                                TTSpHelper.getInstance(mContext).putString("tv_fy_lidu", value);
                                break;
                            case R.id.rl_hx_lidu:
                                tv_hx_lidu.setText(value);
                                TTSpHelper.getInstance(mContext).putString("tv_hx_lidu", value);
                                break;
                            case R.id.rl_fy_speed:
                                tv_fy_speed.setText(value);
                                TTSpHelper.getInstance(mContext).putString("tv_fy_speed", value);
                                break;
                            case R.id.rl_hg_speed:
                                tv_hg_speed.setText(value);
                                TTSpHelper.getInstance(mContext).putString("tv_hg_speed", value);
                                break;
                            case R.id.rl_hx_speed:
                                tv_hx_speed.setText(value);
                                TTSpHelper.getInstance(mContext).putString("tv_hx_speed", value);
                                break;
                            case R.id.rl_hg_fill_light:
                                tv_hg_fill_light.setText(value);
                                TTSpHelper.getInstance(mContext).putString("tv_hg_fill_light", value);
                                break;
                            case R.id.rl_hx_fill_light:
                                tv_hx_fill_light.setText(value);
                                TTSpHelper.getInstance(mContext).putString("tv_hx_fill_light", value);
                                break;
                            case R.id.rl_fy_fill_light:
                                tv_fy_fill_light.setText(value);
                                TTSpHelper.getInstance(mContext).putString("tv_fy_fill_light", value);
                                break;

                            default:
                                break;
                        }
                        // After one value changes, all nine current label texts are saved again
                        // and the whole parameter set is sent, not only the changed value.
                        sendValues(tv_fy_lidu.getText().toString(),
                                tv_fy_speed.getText().toString(),
                                tv_fy_fill_light.getText().toString(),
                                tv_hg_lidu.getText().toString(),
                                tv_hg_speed.getText().toString(),
                                tv_hg_fill_light.getText().toString(),
                                tv_hx_lidu.getText().toString(),
                                tv_hx_speed.getText().toString(),
                                tv_hx_fill_light.getText().toString());
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog; labels and storage keep their values.
                        bottomDialog.dismiss();
                    }
                });
                // If a dialog is already open, the view just built and its listeners are dropped
                // and the open dialog stays. The check comes after inflation, so a repeat tap
                // still inflates once.
                if (bottomDialog != null && bottomDialog.isShowing()) {
                    return;
                }
                // A new BottomDialog is made each time, and the field now points to it; that is
                // the dialog the OK and Cancel listeners will dismiss.
                bottomDialog = new BottomDialog(getActivity(), R.style.ActionSheetDialogStyle);
                bottomDialog.setContentView(outerView);
                bottomDialog.show();
                break;
        }
    }

    /**
     * Arguments come in fy, hg, hx order per group, while sendValues() builds its list as hg, fy,
     * hx. Each argument is tied to its key by name, so the two orders need not match.
     */
    private void sendValues(String tv_fy_lidu, String tv_fy_speed, String tv_fy_fill_light, String tv_hg_lidu, String tv_hg_speed, String tv_hg_fill_light, String tv_hx_lidu, String tv_hx_speed, String tv_hx_fill_light) {
        TTSpHelper.getInstance(mContext).putString("tv_fy_lidu", tv_fy_lidu);
        TTSpHelper.getInstance(mContext).putString("tv_fy_speed", tv_fy_speed);
        TTSpHelper.getInstance(mContext).putString("tv_fy_fill_light", tv_fy_fill_light);
        TTSpHelper.getInstance(mContext).putString("tv_hg_lidu", tv_hg_lidu);
        TTSpHelper.getInstance(mContext).putString("tv_hg_speed", tv_hg_speed);
        TTSpHelper.getInstance(mContext).putString("tv_hg_fill_light", tv_hg_fill_light);
        TTSpHelper.getInstance(mContext).putString("tv_hx_lidu", tv_hx_lidu);
        TTSpHelper.getInstance(mContext).putString("tv_hx_speed", tv_hx_speed);
        TTSpHelper.getInstance(mContext).putString("tv_hx_fill_light", tv_hx_fill_light);
        sendValues();
    }

    /**
     * Parses fifteen saved strings to Integers, in the order the HXLDSZ command carries them:
     * three lidu, three speed, three fill_light, three gg, three speeda, each group ordered hg,
     * fy, hx. This file never writes the gg and speeda keys, so they are read as whatever storage
     * holds.
     */
    private void sendValues() {

        ArrayList<Integer> gi_gunPaList = new ArrayList<Integer>();

        // 电机
        gi_gunPaList.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_lidu")));
        gi_gunPaList.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_lidu")));
        gi_gunPaList.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_lidu")));
        gi_gunPaList.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_speed")));
        gi_gunPaList.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_speed")));
        gi_gunPaList.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_speed")));
        gi_gunPaList.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_fill_light")));
        gi_gunPaList.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_fill_light")));
        gi_gunPaList.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_fill_light")));
        gi_gunPaList.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_gg")));
        gi_gunPaList.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_gg")));
        gi_gunPaList.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_gg")));
        gi_gunPaList.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_speeda")));
        gi_gunPaList.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_speeda")));
        gi_gunPaList.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_speeda")));

        // Posts with an empty string as second argument and the list as payload. The fragment
        // neither waits for nor checks any reply.
        EventBus.getDefault().post(new GICmd(C.GiCmd.HXLDSZ, "", gi_gunPaList));
    }

    @Override
    protected int getRootView() {
        return R.layout.fragment_djparams;
    }


}
