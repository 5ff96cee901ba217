/*
 * Shows and edits three groups of settings named hx, fy and hg, each with a speed, a left angle, a
 * right angle and a test switch. A `GIJZReceive` event with command 4 fills the checkboxes and the
 * nine text views from bytes 8 to 19 of its frame. Tapping a row opens a wheel picker seeded from
 * that row's text; confirming it, or tapping a checkbox, posts every value as a `RC_CANSHU_W`
 * command through `EventBus`. The text views are the only store of current values, so `sendValues`
 * and the pickers need them to hold integer strings. The fragment registers for events in
 * `onResume` and unregisters in `onDestroy`, and tells the activity id 3 while open and 0 once
 * destroyed.
 */
package com.lanbenix.gravity.module.gravity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbenix.gravity.R;
import com.lanbenix.gravity.common.PFragment;
import com.lanbenix.gravity.constant.C;
import com.lanbenix.gravity.events.GICmd;
import com.lanbenix.gravity.events.GIJZReceive;
import com.lanbenix.gravity.module.BottomDialog;
import com.lanbenix.gravity.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YKParamsFragment extends PFragment {
    /**
     * Tappable rows: each speed row opens the speed picker and each `jd_l` or `jd_r` row opens the
     * angle picker for that group.
     */
    private RelativeLayout rl_hx_speed, rl_fy_speed, rl_hg_speed,
            rl_hx_jd_l, rl_fy_jd_l, rl_hg_jd_l,
            rl_hx_jd_r, rl_fy_jd_r, rl_hg_jd_r;
    /**
     * Current values as shown; every outgoing command is built by parsing these texts, so nothing
     * else holds the numbers.
     */
    private TextView tv_hx_speed, tv_fy_speed, tv_hg_speed,
            tv_hx_jd_l, tv_fy_jd_l, tv_hg_jd_l,
            tv_hx_jd_r, tv_fy_jd_r, tv_hg_jd_r;
    private CheckBox ck_hx_test, ck_fy_test, ck_hg_test;
    private ImageView iv_hx_test, iv_fy_test, iv_hg_test;
    /**
     * `bottomDialog` serves the three speed rows and `bottomDialog2` the six angle rows, so at
     * most one picker of each kind is tracked at a time.
     */
    private BottomDialog bottomDialog, bottomDialog2;
    /**
     * Value of the tapped row, parsed from its text, used to place the wheel on the current entry
     * before the dialog opens.
     */
    int pos = 0;
    /**
     * Filled in `initData`; the sizes 96 and 181 must equal the number of entries its loops write.
     */
    private String[] SPEEDS = new String[96];
    private String[] ANGLES = new String[181];

    @Override
    public void onResume() {
        super.onResume();
        // `onResume` can run many times in the fragment's life, and `EventBus` throws if an
        // already registered subscriber registers again, so the check keeps repeated resumes from
        // failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ((GravityActivity) getActivity()).setid(0);
        // Unregistering only at destroy means frames still update the views while the fragment is
        // paused.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        // `setEvent` dereferences these fields, so they must be bound before it runs.
        rl_hx_speed = getViewById(R.id.rl_hx_speed);
        rl_fy_speed = getViewById(R.id.rl_fy_speed);
        rl_hg_speed = getViewById(R.id.rl_hg_speed);
        rl_hx_jd_l = getViewById(R.id.rl_hx_jd_l);
        rl_fy_jd_l = getViewById(R.id.rl_fy_jd_l);
        rl_hg_jd_l = getViewById(R.id.rl_hg_jd_l);
        rl_hx_jd_r = getViewById(R.id.rl_hx_jd_r);
        rl_fy_jd_r = getViewById(R.id.rl_fy_jd_r);
        rl_hg_jd_r = getViewById(R.id.rl_hg_jd_r);
        tv_hx_speed = getViewById(R.id.tv_hx_speed);
        tv_fy_speed = getViewById(R.id.tv_fy_speed);
        tv_hg_speed = getViewById(R.id.tv_hg_speed);

        tv_hx_jd_l = getViewById(R.id.tv_hx_jd_l);
        tv_fy_jd_l = getViewById(R.id.tv_fy_jd_l);
        tv_hg_jd_l = getViewById(R.id.tv_hg_jd_l);
        tv_hx_jd_r = getViewById(R.id.tv_hx_jd_r);
        tv_fy_jd_r = getViewById(R.id.tv_fy_jd_r);
        tv_hg_jd_r = getViewById(R.id.tv_hg_jd_r);

        ck_hx_test = getViewById(R.id.ck_hx_test);
        ck_fy_test = getViewById(R.id.ck_fy_test);
        ck_hg_test = getViewById(R.id.ck_hg_test);

        iv_hx_test = getViewById(R.id.iv_hx_test);
        iv_fy_test = getViewById(R.id.iv_fy_test);
        iv_hg_test = getViewById(R.id.iv_hg_test);
    }

    /**
     * Builds a fragment with the given bundle attached as its arguments.
     */
    public static YKParamsFragment getInstance(Bundle bundle) {
        YKParamsFragment fragment = new YKParamsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getRootView() {
        return R.layout.fragment_ykparams;
    }

    @Override
    public void setEvent() {
        // The fragment itself is the click listener for every row, checkbox and image;
        // `doEventAction` switches on these same view ids.
        rl_hx_speed.setOnClickListener(this);
        rl_fy_speed.setOnClickListener(this);
        rl_hg_speed.setOnClickListener(this);
        rl_hx_jd_l.setOnClickListener(this);
        rl_fy_jd_l.setOnClickListener(this);
        rl_hg_jd_l.setOnClickListener(this);
        rl_hx_jd_r.setOnClickListener(this);
        rl_fy_jd_r.setOnClickListener(this);
        rl_hg_jd_r.setOnClickListener(this);

        ck_hx_test.setOnClickListener(this);
        ck_fy_test.setOnClickListener(this);
        ck_hg_test.setOnClickListener(this);
        iv_hx_test.setOnClickListener(this);
        iv_fy_test.setOnClickListener(this);
        iv_hg_test.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // SPEEDS holds the speed choices "5" to "100" (96 entries) and ANGLES the angle choices
        // "0" to "180" (181 entries). The array sizes set in the fields must match these loop
        // bounds.
        for (int i = 0; i <= 95; i++) {
            SPEEDS[i] = (i + 5) + "";
        }
        for (int i = 0; i <= 180; i++) {
            ANGLES[i] = "" + i;
        }
        ((GravityActivity) getActivity()).setid(3);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadGISwitchReceive(GIJZReceive rc) {
        // Only command 4 carries the parameter block; events with any other command are ignored.
        if (rc.getCmd() == 4) {
            byte[] frame = rc.getbyte();
            // bytes 8-10: test switches; bytes 11-19: speeds, left limits, right limits
            if (frame[8] == 0) {
                ck_hg_test.setChecked(false);
            } else {
                ck_hg_test.setChecked(true);
            }
            if (frame[9] == 0) {
                ck_fy_test.setChecked(false);
            } else {
                ck_fy_test.setChecked(true);
            }
            if (frame[10] == 0) {
                ck_hx_test.setChecked(false);
            } else {
                ck_hx_test.setChecked(true);
            }


            String[] hex = new String[15];
            int[] values = new int[15];
            // Bytes 11-19 map to values[0..8] in groups of three: speeds, left limits, then right
            // limits, each group in hg, fy, hx order. The frame must hold at least 20 bytes.
            for (int i = 0; i < 9; i++) {
                // Masking with `0xff` reads the byte as unsigned before formatting, so a byte of
                // -56 becomes "C8" and then 200 rather than a negative number.
                hex[i] = String.format("%02X", frame[i + 11] & 0xff);
                values[i] = Integer.parseInt(hex[i], 16);
            }
            // Values are shown as received. The speed picker later assumes a shown speed of 5 to
            // 100 and the angle picker an angle of 0 to 180.
            tv_hg_speed.setText(String.valueOf(values[0]));
            tv_fy_speed.setText(String.valueOf(values[1]));
            tv_hx_speed.setText(String.valueOf(values[2]));

            tv_hg_jd_l.setText(String.valueOf(values[3]));
            tv_fy_jd_l.setText(String.valueOf(values[4]));
            tv_hx_jd_l.setText(String.valueOf(values[5]));

            tv_hg_jd_r.setText(String.valueOf(values[6]));
            tv_fy_jd_r.setText(String.valueOf(values[7]));
            tv_hx_jd_r.setText(String.valueOf(values[8]));
        }
    }

    @Override
    public void doEventAction(int id) {
        switch (id) {
            case R.id.ck_hx_test:
                // Android has already toggled the box when the click arrives, so `isChecked` is
                // the new state. The whole parameter set is resent, not just this switch.
                boolean check = ck_hx_test.isChecked();
                System.out.println("check=" + check);
                // The same full snapshot is sent by all three checkbox cases; only the logged
                // label differs.
                sendValues(tv_hx_speed.getText().toString(), tv_fy_speed.getText().toString(), tv_hg_speed.getText().toString(),
                        tv_hx_jd_l.getText().toString(), tv_fy_jd_l.getText().toString(), tv_hg_jd_l.getText().toString(),
                        tv_hx_jd_r.getText().toString(), tv_fy_jd_r.getText().toString(), tv_hg_jd_r.getText().toString(),
                        ck_hx_test.isChecked(), ck_fy_test.isChecked(), ck_hg_test.isChecked());
                break;
            case R.id.ck_fy_test:
                boolean check1 = ck_fy_test.isChecked();
                System.out.println("check1=" + check1);
                sendValues(tv_hx_speed.getText().toString(), tv_fy_speed.getText().toString(), tv_hg_speed.getText().toString(),
                        tv_hx_jd_l.getText().toString(), tv_fy_jd_l.getText().toString(), tv_hg_jd_l.getText().toString(),
                        tv_hx_jd_r.getText().toString(), tv_fy_jd_r.getText().toString(), tv_hg_jd_r.getText().toString(),
                        ck_hx_test.isChecked(), ck_fy_test.isChecked(), ck_hg_test.isChecked());
                break;
            case R.id.ck_hg_test:
                boolean check2 = ck_hg_test.isChecked();
                System.out.println("check2=" + check2);
                sendValues(tv_hx_speed.getText().toString(), tv_fy_speed.getText().toString(), tv_hg_speed.getText().toString(),
                        tv_hx_jd_l.getText().toString(), tv_fy_jd_l.getText().toString(), tv_hg_jd_l.getText().toString(),
                        tv_hx_jd_r.getText().toString(), tv_fy_jd_r.getText().toString(), tv_hg_jd_r.getText().toString(),
                        ck_hx_test.isChecked(), ck_fy_test.isChecked(), ck_hg_test.isChecked());
                break;
            case R.id.iv_hx_test:
                System.out.println("iv_hx_test");
                // The play command names its group by index: "2" for hx, "1" for fy and "0" for
                // hg, matching the hg, fy, hx byte order of incoming frames.
                EventBus.getDefault().post(new GICmd(C.GiCmd.RC_CANSHU_PLAY, "2"));
                break;
            case R.id.iv_fy_test:
                System.out.println("iv_fy_test");
                EventBus.getDefault().post(new GICmd(C.GiCmd.RC_CANSHU_PLAY, "1"));
                break;
            case R.id.iv_hg_test:
                System.out.println("iv_hg_test");
                EventBus.getDefault().post(new GICmd(C.GiCmd.RC_CANSHU_PLAY, "0"));
                break;
            case R.id.rl_hx_speed:
            case R.id.rl_fy_speed:
            case R.id.rl_hg_speed:
                // The row's text must be an integer string; if it is empty, for example before any
                // frame has arrived, `Integer.valueOf` throws `NumberFormatException`.
                if (id == R.id.rl_hx_speed) {
                    pos = Integer.valueOf(tv_hx_speed.getText().toString());
                } else if (id == R.id.rl_fy_speed) {
                    pos = Integer.valueOf(tv_fy_speed.getText().toString());
                } else if (id == R.id.rl_hg_speed) {
                    pos = Integer.valueOf(tv_hg_speed.getText().toString());
                }
                // A fresh picker view is inflated on every tap. It is discarded unshown if a speed
                // dialog is already open.
                final View inflate = LayoutInflater.from(getActivity()).inflate(
                        R.layout.dialog_select_num, null);
                final WheelView wva = inflate.findViewById(R.id.wheel_view);
                // The wheel index is the value minus 5, because SPEEDS starts at "5"; for example
                // a speed of 20 selects index 15.
                wva.setItems(Arrays.asList(SPEEDS), pos - 5);
                TextView tv_ok = inflate.findViewById(R.id.tv_ok);
                TextView tv_cancel = inflate.findViewById(R.id.tv_cancel);
                // The listener captures the clicked row id, so it knows which text view to update
                // after the dialog closes.
                tv_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialog.dismiss();
                        // The wheel is read after dismissing. Only the item selected at confirm
                        // time counts; scrolling alone changes nothing.
                        String selectedItem = wva.getSelectedItem();
                        switch (id) {
                            case R.id.rl_hx_speed:
                                tv_hx_speed.setText(selectedItem);
                                break;
                            case R.id.rl_fy_speed:
                                tv_fy_speed.setText(selectedItem);
                                break;
                            case R.id.rl_hg_speed:
                                tv_hg_speed.setText(selectedItem);
                                break;
                        }
                        // Sent after the text is updated so the new value is part of the snapshot;
                        // cancelling sends nothing.
                        sendValues(tv_hx_speed.getText().toString(), tv_fy_speed.getText().toString(), tv_hg_speed.getText().toString(),
                                tv_hx_jd_l.getText().toString(), tv_fy_jd_l.getText().toString(), tv_hg_jd_l.getText().toString(),
                                tv_hx_jd_r.getText().toString(), tv_fy_jd_r.getText().toString(), tv_hg_jd_r.getText().toString(),
                                ck_hx_test.isChecked(), ck_fy_test.isChecked(), ck_hg_test.isChecked());
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialog.dismiss();
                    }
                });
                // A new dialog is created only when none is showing. A second tap while the picker
                // is open does nothing, and the old dialog object is replaced once it has closed.
                if (bottomDialog == null || !bottomDialog.isShowing()) {
                    bottomDialog = new BottomDialog(
                            getActivity(), R.style.ActionSheetDialogStyle);
                    bottomDialog.setContentView(inflate);
                    bottomDialog.show();
                }

                break;
            case R.id.rl_hx_jd_l:
            case R.id.rl_fy_jd_l:
            case R.id.rl_hg_jd_l:
            case R.id.rl_hx_jd_r:
            case R.id.rl_fy_jd_r:
            case R.id.rl_hg_jd_r:
                // Same flow as the speed case for the six angle rows. Here `pos` is used directly
                // as the wheel index, so an angle of 45 selects index 45.
                if (id == R.id.rl_hx_jd_l) {
                    pos =  Integer.valueOf(tv_hx_jd_l.getText().toString());
                } else if (id == R.id.rl_fy_jd_l) {
                    pos =  Integer.valueOf(tv_fy_jd_l.getText().toString());
                } else if (id == R.id.rl_hg_jd_l) {
                    pos =  Integer.valueOf(tv_hg_jd_l.getText().toString());
                } else if (id == R.id.rl_hx_jd_r) {
                    pos =  Integer.valueOf(tv_hx_jd_r.getText().toString());
                } else if (id == R.id.rl_fy_jd_r) {
                    pos =  Integer.valueOf(tv_fy_jd_r.getText().toString());
                } else if (id == R.id.rl_hg_jd_r) {
                    pos =  Integer.valueOf(tv_hg_jd_r.getText().toString());
                }
                final View inflate2 = LayoutInflater.from(getActivity()).inflate(
                        R.layout.dialog_select_num, null);
                final WheelView wva2 = inflate2.findViewById(R.id.wheel_view);
                // ANGLES starts at "0", so the angle value is also its wheel index.
                wva2.setItems(Arrays.asList(ANGLES), pos);
                TextView tv_ok2 = inflate2.findViewById(R.id.tv_ok);
                TextView tv_cancel2 = inflate2.findViewById(R.id.tv_cancel);
                tv_ok2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses `bottomDialog2`, which holds the dialog most recently opened by an
                        // angle row.
                        bottomDialog2.dismiss();
                        String selectedItem = wva2.getSelectedItem();
                        switch (id) {
                            case R.id.rl_hx_jd_l:
                                tv_hx_jd_l.setText(selectedItem);
                                break;
                            case R.id.rl_fy_jd_l:
                                tv_fy_jd_l.setText(selectedItem);
                                break;
                            case R.id.rl_hg_jd_l:
                                tv_hg_jd_l.setText(selectedItem);
                                break;
                            case R.id.rl_hx_jd_r:
                                tv_hx_jd_r.setText(selectedItem);
                                break;
                            case R.id.rl_fy_jd_r:
                                tv_fy_jd_r.setText(selectedItem);
                                break;
                            case R.id.rl_hg_jd_r:
                                tv_hg_jd_r.setText(selectedItem);
                                break;
                        }
                        // Resends every value, including the speeds and switches, not just the
                        // edited angle.
                        sendValues(tv_hx_speed.getText().toString(), tv_fy_speed.getText().toString(), tv_hg_speed.getText().toString(),
                                tv_hx_jd_l.getText().toString(), tv_fy_jd_l.getText().toString(), tv_hg_jd_l.getText().toString(),
                                tv_hx_jd_r.getText().toString(), tv_fy_jd_r.getText().toString(), tv_hg_jd_r.getText().toString(),
                                ck_hx_test.isChecked(), ck_fy_test.isChecked(), ck_hg_test.isChecked());
                    }
                });
                tv_cancel2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialog2.dismiss();
                    }
                });
                if (bottomDialog2 == null || !bottomDialog2.isShowing()) {
                    bottomDialog2 = new BottomDialog(
                            getActivity(), R.style.ActionSheetDialogStyle);
                    bottomDialog2.setContentView(inflate2);
                    bottomDialog2.show();
                }
                break;
        }
    }

    /**
     * Builds the 12 integers in the same layout as bytes 8 to 19 of a received frame: three
     * switches, then three speeds, then three left angles, then three right angles, each triple in
     * hg, fy, hx order. For example, hx on and the others off with speeds hg 10, fy 20, hx 30
     * gives 0, 0, 1, 10, 20, 30 and so on. The parameters arrive in hx, fy, hg order, so they are
     * reversed here. If any text fails to parse, an exception is thrown before the post and
     * nothing is sent.
     */
    private void sendValues(String hx_speed, String fy_speed, String hg_speed, String hx_jd_l, String fy_jd_l,
                            String hg_jd_l, String hx_jd_r, String fy_jd_r, String hg_jd_r,
                            boolean hx_test, boolean fy_test, boolean hg_test) {
        ArrayList<Integer> valueList = new ArrayList<>();
        valueList.add(Integer.valueOf(boolean2str(hg_test)));
        valueList.add(Integer.valueOf(boolean2str(fy_test)));
        valueList.add(Integer.valueOf(boolean2str(hx_test)));
        valueList.add(Integer.valueOf(hg_speed));
        valueList.add(Integer.valueOf(fy_speed));
        valueList.add(Integer.valueOf(hx_speed));
        valueList.add(Integer.valueOf(hg_jd_l));
        valueList.add(Integer.valueOf(fy_jd_l));
        valueList.add(Integer.valueOf(hx_jd_l));
        valueList.add(Integer.valueOf(hg_jd_r));
        valueList.add(Integer.valueOf(fy_jd_r));
        valueList.add(Integer.valueOf(hx_jd_r));
        // The write command carries an empty string plus the list, unlike the play command, which
        // carries only a string.
        EventBus.getDefault().post(new GICmd(C.GiCmd.RC_CANSHU_W, "", valueList));
    }

    /**
     * Produces "1" or "0", which `sendValues` parses back into 1 or 0 for the switch entries.
     */
    private String boolean2str(boolean test) {
        return test ? "1" : "0";
    }
}
