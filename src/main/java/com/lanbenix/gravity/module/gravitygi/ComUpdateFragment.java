/*
 * A single row whose click asks the gimbal to update its components. The click posts a GICmd on
 * the default EventBus, and GravityGIActivity.onMainThreadCmd turns it into a frame with no
 * payload.
 */
package com.lanbenix.gravity.module.gravitygi;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.lanbenix.gravity.R;
import com.lanbenix.gravity.common.PFragment;
import com.lanbenix.gravity.constant.C;
import com.lanbenix.gravity.events.GICmd;

import org.greenrobot.eventbus.EventBus;

/**
 * Component update: one row that asks the gimbal to update its components.
 */
public class ComUpdateFragment extends PFragment {
    private RelativeLayout rl_update;

    public static ComUpdateFragment getInstance(final Bundle bundle) {
        ComUpdateFragment fragment = new ComUpdateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getRootView() {
        return R.layout.fragment_com_update;
    }

    @Override
    public void initView() {
        rl_update = getViewById(R.id.rl_update);
    }

    @Override
    public void setEvent() {
        // The fragment itself is the click listener for the row.
        rl_update.setOnClickListener(this);
    }

    @Override
    protected void initData(final Bundle bundle) {
    }

    @Override
    public void doEventAction(final int id) {
        if (id == R.id.rl_update) {
            // Sending depends on whoever handles GICmd; if the link is not ready,
            // GravityGIActivity drops the frame.
            EventBus.getDefault().post(new GICmd(C.GiCmd.UPDATE_GCU));
        }
    }
}
