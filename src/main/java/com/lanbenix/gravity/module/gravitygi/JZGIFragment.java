/*
 * Runs a screen with a motor switch and two calibration actions, talking over EventBus in both
 * directions. Taps post GICmd commands: the checkbox posts on or off by its new state, the two
 * calibration rows post only while the checkbox is unchecked and otherwise show a toast, and
 * tv_zdtc posts ZI_DONG_TIAO_CAN. GIJZReceive events do the rest: commands 0 and 1 set the
 * checkbox and its image, 2 shows calibration content with a success message, and 3 shows a tip
 * and, the first time, reports id 2 to the host activity.
 */
package com.lanbenix.gravity.module.gravitygi;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbenix.gravity.R;
import com.lanbenix.gravity.common.PFragment;
import com.lanbenix.gravity.constant.C;
import com.lanbenix.gravity.events.GICmd;
import com.lanbenix.gravity.events.GIJZReceive;
import com.lanbenix.gravity.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JZGIFragment extends PFragment {
    private CheckBox checkbox;
    private RelativeLayout rl_gyro_deal;
    private RelativeLayout rl_lwjz_deal;
    private TextView tv_zdtc;
    private TextView tv_lwjz_content;
    private TextView tv_tip;
    /**
     * Set on the first command 3, so the host gets setid(2) once per fragment instance however
     * many tips arrive.
     */
    private boolean getlwjz = false;

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run again while the fragment is still registered, and a second register
        // call would throw, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((GravityGIActivity) getActivity()).setid(0);
        // Pairs with the registration in onResume, stopping GIJZReceive delivery after destroy.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        checkbox = getViewById(R.id.checkbox);
        rl_gyro_deal = getViewById(R.id.rl_gyro_deal);
        rl_lwjz_deal = getViewById(R.id.rl_lwjz_deal);
        tv_zdtc = getViewById(R.id.tv_zdtc);
        tv_lwjz_content = getViewById(R.id.tv_lwjz_content);
        tv_tip = getViewById(R.id.tv_tip);
    }

    public static JZGIFragment getInstance(final Bundle bundle) {
        JZGIFragment fragment = new JZGIFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadGISwitchReceive(GIJZReceive item) {
        // Commands 0 and 1 set both the checked state and the background image, so the switch
        // follows the reported state even after a local tap.
        switch (item.getCmd()) {
            case 0:
                checkbox.setChecked(false);
                checkbox.setBackgroundResource(R.mipmap.icon_dj_off_2);
                break;
            case 1:
                checkbox.setChecked(true);
                checkbox.setBackgroundResource(R.mipmap.icon_dj_on_2);
                break;

            case 2:
                // Event content goes to tv_lwjz_content, and the fixed success text replaces any
                // tip left by command 3.
                tv_lwjz_content.setText(item.getContent());
                tv_tip.setText(getString(R.string.Calibrationsuccessful));
                break;
            case 3:
                tv_tip.setText(item.getContent());
                if (!getlwjz) {
                    getlwjz = true;
                    ((GravityGIActivity) getActivity()).setid(2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setEvent() {
        checkbox.setOnClickListener(this);
        rl_gyro_deal.setOnClickListener(this);
        rl_lwjz_deal.setOnClickListener(this);
        tv_zdtc.setOnClickListener(this);
    }

    @Override
    public void initData(final Bundle bundle) {

    }

    @Override
    public void doEventAction(final int id) {
        switch (id) {
            case R.id.checkbox:
                // A CheckBox toggles before its click listener runs, so isChecked() here is the
                // state just chosen. Tapping from unchecked to checked posts DIANJIKAI.
                if (checkbox.isChecked()) {
                    EventBus.getDefault().post(new GICmd(C.GiCmd.DIANJIKAI));
                } else {
                    EventBus.getDefault().post(new GICmd(C.GiCmd.DIANJIGUAN));
                }
                break;
            case R.id.rl_gyro_deal:
                // Calibration needs the checkbox unchecked. Because commands 0 and 1 also set it,
                // this check follows whichever came last, the reported state or the user's tap.
                if (checkbox.isChecked()) {
                    ToastUtil.showToast(mContext, R.drawable.error, getString(R.string.Pleaseturnofthemotorbeforecalibration));
                } else {
                    EventBus.getDefault().post(new GICmd(C.GiCmd.GYROJIAOZHUN));
                }
                break;
            case R.id.rl_lwjz_deal:
                if (checkbox.isChecked()) {
                    ToastUtil.showToast(mContext, R.drawable.error, getString(R.string.Pleaseturnofthemotorbeforecalibration));
                } else {
                    EventBus.getDefault().post(new GICmd(C.GiCmd.LINGWEIJIAOZHUN));
                }
                break;
            case R.id.tv_zdtc:
                EventBus.getDefault().post(new GICmd(C.GiCmd.ZI_DONG_TIAO_CAN));
                break;
            default:
                break;
        }
    }

    @Override
    protected int getRootView() {
        return R.layout.fragment_jz_gi;
    }


}
