/*
 * Drives a manual control screen: four rows open wheel pickers, two offering 0–100 and two
 * offering 0–30, and four buttons post GICmd events over EventBus to add, delete or reset lettered
 * points and to start a run with a typed number. Each picker choice is saved through TTSpHelper
 * under a fixed key, and then sendValues reads fifteen stored numbers and posts them together.
 * Incoming GIJZReceive events with cmd 5 reload the four labels from those same keys, so storage
 * is the state that the pickers and the receiver share. The host must be a GravityGIActivity,
 * because setid is called on it with 1 in initData and 0 in onDestroy.
 */
package com.lanbenix.gravity.module.gravitygi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SDGIFragment extends PFragment {

    private RelativeLayout rl_hx_speed, rl_hx_gg, rl_fy_speed, rl_fy_gg;
    private TextView tv_hx_speed, tv_hx_gg, tv_fy_speed, tv_fy_gg, tv_points;
    private Button bt_reset, bt_start, bt_del, bt_add;
    private EditText et_cxsj;
    private BottomDialog bottomDialog, bottomDialogSpeed;
    /**
     * Wheel start index, set from the tapped row's current label just before a picker is built.
     * Both picker kinds share it.
     */
    int pos = 0;
    /**
     * Number of points added so far. bt_add keeps it within 0..20, and bt_reset sets it back to 0.
     */
    int pointCount = 0;
    /**
     * Label per point count: 21 slots, so index 20 holds the last letter.
     */
    private String[] POINTS = new String[21];
    /**
     * Picker items "0".."100", so an item's index equals its numeric value and a label of "7"
     * opens the wheel at index 7.
     */
    private String[] SPEEDS = new String[101];
    /**
     * Picker items "0".."30", indexed the same way as SPEEDS.
     */
    private String[] GGS = new String[31];

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run many times over the fragment's life, and the check keeps it from
        // registering again while already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((GravityGIActivity) getActivity()).setid(0);
        // Matches the registration in onResume, so no GIJZReceive events are delivered after
        // destroy.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        // Every view setEvent and the handlers use is looked up here, so this must run before
        // setEvent dereferences these fields.
        rl_hx_speed = getViewById(R.id.rl_hx_speed);
        rl_hx_gg = getViewById(R.id.rl_hx_gg);
        rl_fy_speed = getViewById(R.id.rl_fy_speed);
        rl_fy_gg = getViewById(R.id.rl_fy_gg);

        tv_hx_speed = getViewById(R.id.tv_hx_speed);
        tv_hx_gg = getViewById(R.id.tv_hx_gg);
        tv_fy_speed = getViewById(R.id.tv_fy_speed);
        tv_fy_gg = getViewById(R.id.tv_fy_gg);

        bt_reset = getViewById(R.id.bt_reset);
        bt_start = getViewById(R.id.bt_start);
        bt_del = getViewById(R.id.bt_del);
        bt_add = getViewById(R.id.bt_add);

        et_cxsj = getViewById(R.id.et_cxsj);
        tv_points = getViewById(R.id.tv_points);

    }

    /**
     * Creates the fragment with the given Bundle as its arguments.
     */
    public static SDGIFragment getInstance(Bundle args) {
        SDGIFragment fragment = new SDGIFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getRootView() {
        return R.layout.fragment_sd_gi;
    }

    @Override
    public void setEvent() {
        // The fragment is the listener for all eight views, and doEventAction switches on their
        // ids.
        rl_hx_speed.setOnClickListener(this);
        rl_hx_gg.setOnClickListener(this);
        rl_fy_speed.setOnClickListener(this);
        rl_fy_gg.setOnClickListener(this);

        bt_reset.setOnClickListener(this);
        bt_start.setOnClickListener(this);
        bt_del.setOnClickListener(this);
        bt_add.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Fills the picker item arrays before any row can be tapped. The wheels index them by
        // value, so the loop bounds must match the array sizes.
        for (int i = 0; i <= 100; i++) {
            SPEEDS[i] = i + "";
        }
        for (int i = 0; i <= 30; i++) {
            GGS[i] = i + "";
        }

        // POINTS[0] is '@', POINTS[1..20] are 'A'..'T'
        for (char i = '@'; i < 'U'; i++) {
            POINTS[i - 64] = i + "";
        }
        ((GravityGIActivity) getActivity()).setid(1);
    }

    /**
     * 接收遥控反馈
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadGISwitchReceive(GIJZReceive event) {
        // Only cmd 5 is handled. The labels are reloaded from the keys that the picker OK handlers
        // and sendValues write, and "tv_hx_speeda"/"tv_fy_speeda" carry the trailing "a" that
        // those writers use.
        if (event.getCmd() == 5) {
            tv_hx_speed.setText(TTSpHelper.getInstance(mContext).getString("tv_hx_speeda"));
            tv_hx_gg.setText(TTSpHelper.getInstance(mContext).getString("tv_hx_gg"));
            tv_fy_speed.setText(TTSpHelper.getInstance(mContext).getString("tv_fy_speeda"));
            tv_fy_gg.setText(TTSpHelper.getInstance(mContext).getString("tv_fy_gg"));
            Log.e("SDGIFragment","====--");
        }
    }

    @Override
    public void doEventAction(int viewId) {
        // Handles the eight views wired in setEvent. Picker rows read the current label as an int,
        // so a label that isn't a number makes Integer.valueOf throw NumberFormatException.
        switch (viewId) {
            case R.id.bt_add:
                System.out.println("==bt_add");
                // pointCount stays within 0..20, so POINTS[pointCount] never leaves the array; the
                // 21st add only shows a toast.
                if (pointCount < 20) {
                    System.out.println("POINTS=" + POINTS[pointCount] + "==" + pointCount);
                    pointCount++;
                    System.out.println("POINTS=" + POINTS[pointCount] + "==" + pointCount);
                    tv_points.setText(POINTS[pointCount]);
                    // After the increment, pointCount - 1 is the zero-based point index: the first
                    // add shows "A" and sends "0".
                    EventBus.getDefault().post(new GICmd(C.GiCmd.ZJWZD, String.valueOf(pointCount - 1)));
                } else {
                    ToastUtil.showToast(mContext, R.drawable.error, getString(R.string.points20));
                }
                break;
            case R.id.bt_del:
                System.out.println("==bt_del");
                // With no points added, nothing is posted and pointCount stays 0.
                if (pointCount > 0) {
                    System.out.println("POINTS=" + POINTS[pointCount] + "==" + pointCount);
                    // pointCount never drops below 1 here, so at one point the label stays "A" and
                    // "0" is sent again; from 3 it goes to 2 and sends "1".
                    if (pointCount > 1) {
                        pointCount--;
                    }
                    System.out.println("POINTS=" + POINTS[pointCount] + "==" + pointCount);
                    tv_points.setText(POINTS[pointCount]);
                    EventBus.getDefault().post(new GICmd(C.GiCmd.SCWZD, String.valueOf(pointCount - 1)));
                } else {
                    System.out.println("POINTS=over");
                }
                break;
            case R.id.bt_reset:
                // Acts only when either field has text, so pressing reset on an empty screen posts
                // nothing. Once it acts, pointCount 0 makes the next add show "A" again.
                if (!et_cxsj.getText().toString().isEmpty() || !tv_points.getText().toString().isEmpty()) {

                    System.out.println("==bt_reset");
                    EventBus.getDefault().post(new GICmd(C.GiCmd.JSYSPS));
                    et_cxsj.setText("");
                    tv_points.setText("");
                    pointCount = 0;
                }
                break;
            case R.id.bt_start: {
                // The isEmpty test comes first, so Integer.valueOf only sees non-empty text. Empty
                // text or a value of 0 or less focuses the field, opens the keyboard and shows a
                // toast instead of sending.
                if (et_cxsj.getText().toString().isEmpty() || Integer.valueOf(et_cxsj.getText().toString()) <= 0) {
                    et_cxsj.setFocusable(true);
                    et_cxsj.setFocusableInTouchMode(true);
                    et_cxsj.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_cxsj.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_cxsj, 0);
                    ToastUtil.showToast(mContext, R.drawable.error, getString(R.string.intd));
                } else {

                    // The typed text is sent as-is, and the start command follows it.
                    EventBus.getDefault().post(new GICmd(C.GiCmd.SDYSSXSJ, et_cxsj.getText().toString()));

                    // Start command 16 follows 500 ms later, posted so that the UI thread doesn't
                    // block in between.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("==bt_start");
                            EventBus.getDefault().post(new GICmd(C.GiCmd.KSYSPS));
                        }
                    }, 500);

                }
            }
            break;

            case R.id.rl_hx_speed:
            case R.id.rl_fy_speed:
                if (viewId == R.id.rl_hx_speed) {
                    pos = Integer.valueOf(tv_hx_speed.getText().toString());
                } else if (viewId == R.id.rl_fy_speed) {
                    pos = Integer.valueOf(tv_fy_speed.getText().toString());
                }

                // A fresh picker view is built on each tap, with its wheel opened at pos.
                final View viewSpeed = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_num, null);
                final WheelView wva = viewSpeed.findViewById(R.id.wheel_view);
                wva.setItems(Arrays.asList(SPEEDS), pos);
                TextView tvOk = viewSpeed.findViewById(R.id.tv_ok);
                TextView tvCancel = viewSpeed.findViewById(R.id.tv_cancel);

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refers to the field, which by the time OK is tapped holds the dialog
                        // that shows this view.
                        bottomDialogSpeed.dismiss();
                        String selectItem = wva.getSelectedItem();
                        // viewId is the method parameter captured by the listener, so OK updates
                        // the row that opened this picker.
                        switch (viewId) {
                            case R.id.rl_hx_speed:
                                tv_hx_speed.setText(selectItem);
                                TTSpHelper.getInstance(mContext).putString("tv_hx_speeda", selectItem);
                                break;
                            case R.id.rl_fy_speed:
                                tv_fy_speed.setText(selectItem);
                                TTSpHelper.getInstance(mContext).putString("tv_fy_speeda", selectItem);
                                break;
                        }

                        // Arguments go in the order gg, gg, speed, speed to match sendValues'
                        // parameters. Both rows are resent even though only one changed.
                        sendValues(tv_hx_gg.getText().toString(), tv_fy_gg.getText().toString(), tv_hx_speed.getText().toString(), tv_fy_speed.getText().toString());

                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialogSpeed.dismiss();
                    }
                });
                // If a speed picker is already up, the method returns here and the view just built
                // is never shown. The listeners above are already attached to it, but they can't
                // be reached.
                if (bottomDialogSpeed != null && bottomDialogSpeed.isShowing()) {
                    return;
                }
                bottomDialogSpeed = new BottomDialog(getActivity(), R.style.ActionSheetDialogStyle);
                bottomDialogSpeed.setContentView(viewSpeed);
                bottomDialogSpeed.show();
                break;
            case R.id.rl_hx_gg:
            case R.id.rl_fy_gg:

                // Same flow as the speed rows, but using GGS and a separate dialog field, so a
                // speed picker and this picker can be open at once.
                if (viewId == R.id.rl_hx_gg) {
                    pos = Integer.valueOf(tv_hx_gg.getText().toString());
                } else if (viewId == R.id.rl_fy_gg) {
                    pos = Integer.valueOf(tv_fy_gg.getText().toString());
                }
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_num, null);
                final WheelView wva2 = view.findViewById(R.id.wheel_view);
                wva2.setItems(Arrays.asList(GGS), pos);
                TextView tvOk2 = view.findViewById(R.id.tv_ok);
                TextView tvCancel2 = view.findViewById(R.id.tv_cancel);

                tvOk2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialog.dismiss();
                        String selectItem = wva2.getSelectedItem();
                        switch (viewId) {
                            case R.id.rl_hx_gg:
                                tv_hx_gg.setText(selectItem);
                                TTSpHelper.getInstance(mContext).putString("tv_hx_gg", selectItem);
                                break;
                            case R.id.rl_fy_gg:
                                tv_fy_gg.setText(selectItem);
                                TTSpHelper.getInstance(mContext).putString("tv_fy_gg", selectItem);
                                break;
                        }


                        sendValues(tv_hx_gg.getText().toString(), tv_fy_gg.getText().toString(), tv_hx_speed.getText().toString(), tv_fy_speed.getText().toString());

                    }
                });
                tvCancel2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialog.dismiss();
                    }
                });
                // Returning here leaves the open picker untouched and drops the newly inflated
                // view.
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
     * 同步缓存
     */
    private void sendValues(String hx_gg, String fy_gg, String hx_speed, String fy_speed) {
        // Stores the four shown values and forces both "hg" keys to "0" before the bulk send, so
        // the no-arg sendValues reads numbers for those keys.
        TTSpHelper.getInstance(mContext).putString("tv_hx_gg", hx_gg);
        TTSpHelper.getInstance(mContext).putString("tv_fy_gg", fy_gg);
        TTSpHelper.getInstance(mContext).putString("tv_hg_gg", "0");
        TTSpHelper.getInstance(mContext).putString("tv_hx_speeda", hx_speed);
        TTSpHelper.getInstance(mContext).putString("tv_fy_speeda", fy_speed);
        TTSpHelper.getInstance(mContext).putString("tv_hg_speeda", "0");
        // Must come after the writes above, because it reads back the keys they just set.
        sendValues();

    }



    /**
     * 同步缓存
     */
    private void sendValues() {
        // Builds fifteen Integers in five groups of three, each group ordered hg, fy, hx: lidu,
        // speed, fill_light, gg, then speeda. Any stored value that is missing or not numeric
        // makes Integer.valueOf throw, and nothing is posted.
        ArrayList<Object> allData = new ArrayList<>();
        allData.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_lidu")));
        allData.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_lidu")));
        allData.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_lidu")));

        allData.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_speed")));
        allData.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_speed")));
        allData.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_speed")));


        allData.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_fill_light")));
        allData.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_fill_light")));
        allData.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_fill_light")));

        allData.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_gg")));
        allData.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_gg")));
        allData.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_gg")));

        allData.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hg_speeda")));
        allData.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_fy_speeda")));
        allData.add(Integer.valueOf(TTSpHelper.getInstance(mContext).getString("tv_hx_speeda")));
        // The list goes out in one GICmd with an empty string argument. Its order is fixed by the
        // adds above, so changing an add moves every later entry.
        EventBus.getDefault().post(new GICmd(C.GiCmd.HXLDSZ, "", allData));
    }

}
