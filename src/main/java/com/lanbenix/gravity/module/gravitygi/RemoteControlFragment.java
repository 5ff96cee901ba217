/*
 * Turns two on-screen joysticks and a vertical slider into a stream of motion commands posted on
 * the EventBus. The tilt/pan rocker reports eight directions and the roll rocker two. Their
 * listeners write signed values, sized by the slider, into barvalue_up_down and
 * barvalue_left_right, and set a per-rocker active flag. A Handler loop reads that shared state
 * every 100 ms. While either flag is set, it posts a YGSX GICmd and calls setid(3) on
 * GravityGIActivity; when both rockers are centred it calls setid(0). Mode buttons post mode
 * commands, and incoming GIRemoteControlReceive events recolour the buttons and choose which
 * rocker is enabled.
 */
package com.lanbenix.gravity.module.gravitygi;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbenix.gravity.R;
import com.lanbenix.gravity.common.PFragment;
import com.lanbenix.gravity.constant.C;
import com.lanbenix.gravity.events.GICmd;
import com.lanbenix.gravity.events.GIRemoteControlReceive;
import com.lanbenix.gravity.widget.RockerView;
import com.lanbenix.gravity.widget.RockerView_right;
import com.lanbenix.gravity.widget.VerticalSeekBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteControlFragment extends PFragment {
    private RockerView mTiltPanRockerView;
    private RockerView_right mRollRockerView;

    private ImageView ivTop, ivBottom, ivLeft, ivRight, ivTopr, ivBottomr, ivLeftr, ivRightr;
    private Button bt_all, bt_hx, bt_fyhx, bt_hg;
    private TextView tv_fyhx;
    boolean mall, mfyhx, mhx, mhg;
    /**
     * Active flags: 1 while the tilt/pan rocker (up_down) or the roll rocker (left_right) is off
     * centre, and 0 when it is centred. Their sum, 0 to 2, tells the timer how many rockers are
     * held.
     */
    int bsent_up_down = 0;
    int bsent_left_right = 0;


    private VerticalSeekBar seekbar;
    /**
     * Magnitude given to every non-centre axis value. It starts at 300 to match the slider's
     * initial progress set in initData.
     */
    private int barCurrentValue = 300;

    /**
     * Signed axis values sent as the two YGSX arguments: positive for up or left, negative for
     * down or right, and 0 when idle. They are recomputed only in rocker callbacks, so a slider
     * change takes effect at the next direction change, not at once.
     */
    int barvalue_up_down, barvalue_left_right;
    // The roll rocker's own left_right value, restored when the tilt/pan rocker is released.
    int barvalue_roll;

    @Override
    public void initView() {
        mTiltPanRockerView = getViewById(R.id.tile_pan_rocker);
        mRollRockerView = getViewById(R.id.roll_rocker);

        ivTop = getViewById(R.id.iv_top);
        ivBottom = getViewById(R.id.iv_bottom);
        ivRight = getViewById(R.id.iv_right);
        ivLeft = getViewById(R.id.iv_left);
        ivTopr = getViewById(R.id.iv_topr);
        ivBottomr = getViewById(R.id.iv_bottomr);
        ivRightr = getViewById(R.id.iv_rightr);
        ivLeftr = getViewById(R.id.iv_leftr);
        bt_all = getViewById(R.id.bt_all);
        tv_fyhx = getViewById(R.id.bt_fyhx);
        bt_hx = getViewById(R.id.bt_hx);
        bt_hg = getViewById(R.id.bt_hg);

        seekbar = getViewById(R.id.seekbar);

    }

    public static RemoteControlFragment getInstance(Bundle bundle) {
        RemoteControlFragment fragment = new RemoteControlFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because onResume runs on each return to the foreground, and EventBus throws if
        // the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loop. mRunnable reposts itself on every run, so without this it would keep
        // posting commands after the fragment is destroyed.
        mHandler.removeCallbacks(mRunnable);
        EventBus.getDefault().unregister(this);


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThreadGIRemoteControlReceive(GIRemoteControlReceive event) {
        // Command 0 highlights bt_all and enables only the tilt/pan rocker. Commands 1, 2 and 3
        // highlight bt_hx, tv_fyhx or bt_hg and enable only the roll rocker. Any other value
        // changes nothing.
        switch (event.getCmd()) {

            case 0:
                setButtonMode(true, false, false, false);
                mRollRockerView.setisrun(false);
                mTiltPanRockerView.setisrun(true);
                break;

            case 1:
                setButtonMode(false, false, true, false);
                mRollRockerView.setisrun(true);
                mTiltPanRockerView.setisrun(false);
                break;

            case 2:

                setButtonMode(false, true, false, false);
                mRollRockerView.setisrun(true);
                mTiltPanRockerView.setisrun(false);
                break;

            case 3:

                setButtonMode(false, false, false, true);
                mRollRockerView.setisrun(true);
                mTiltPanRockerView.setisrun(false);
                break;

            default:
                break;
        }

    }

    /**
     * Argument order is all, fyhx, hx, hg; the chosen mode's text turns white and the rest turn
     * grey. This is called only from the receive handler, so the colours change when a
     * GIRemoteControlReceive event arrives, not when a button is clicked.
     */
    private void setButtonMode(boolean all, boolean fyhx, boolean hx, boolean hg) {
        mall = all;
        mfyhx = fyhx;
        mhx = hx;
        mhg = hg;
        bt_all.setTextColor(all ? Color.WHITE : Color.GRAY);
        tv_fyhx.setTextColor(fyhx ? Color.WHITE : Color.GRAY);
        bt_hx.setTextColor(hx ? Color.WHITE : Color.GRAY);
        bt_hg.setTextColor(hg ? Color.WHITE : Color.GRAY);

    }

    @Override
    public void setEvent() {
        bt_all.setOnClickListener(this);
        tv_fyhx.setOnClickListener(this);
        bt_hx.setOnClickListener(this);
        bt_hg.setOnClickListener(this);

        // Diagonals set both axes, while pure left or right zeroes up_down and overwrites any roll
        // value in left_right. Example at magnitude 300: UP_LEFT gives up_down 300 and left_right
        // 300, and DOWN_RIGHT gives -300 and -300.
        mTiltPanRockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_8, new RockerView.OnShakeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void direction(RockerView.Direction direction) {
                // bsent_up_down is 1 while this rocker is off centre. Centring zeroes up_down and
                // gives left_right back to the roll rocker, or zeroes it when that is centred too.
                if (direction == RockerView.Direction.DIRECTION_CENTER) {
                    bsent_up_down = 0;
                    barvalue_up_down = 0;
                    barvalue_left_right = bsent_left_right == 1 ? barvalue_roll : 0;
                } else {
                    bsent_up_down = 1;
                }
                if (direction == RockerView.Direction.DIRECTION_CENTER) {
                    setArrowImage(false, false, false, false);
                } else if (direction == RockerView.Direction.DIRECTION_UP) {
                    setArrowImage(false, true, false, false);
                    // A sum of 2 means the roll rocker is also held, so its left_right is kept;
                    // otherwise left_right is cleared. Example: with roll held right at 300,
                    // tilting UP gives up_down 300 while left_right stays -300.
                    if (bsent_up_down + bsent_left_right == 2) {
                        barvalue_up_down = barCurrentValue;
                    } else {
                        barvalue_up_down = barCurrentValue;
                        barvalue_left_right = 0;
                    }
                } else if (direction == RockerView.Direction.DIRECTION_DOWN) {
                    setArrowImage(false, false, false, true);
                    // Same rule as UP with the sign flipped: a held roll rocker keeps its
                    // left_right value.
                    if (bsent_up_down + bsent_left_right == 2) {
                        barvalue_up_down = -barCurrentValue;
                    } else {
                        barvalue_up_down = -barCurrentValue;
                        barvalue_left_right = 0;
                    }
                } else if (direction == RockerView.Direction.DIRECTION_LEFT) {
                    setArrowImage(true, false, false, false);
                    barvalue_up_down = 0;
                    barvalue_left_right = barCurrentValue;
                } else if (direction == RockerView.Direction.DIRECTION_RIGHT) {
                    setArrowImage(false, false, true, false);
                    barvalue_up_down = 0;
                    barvalue_left_right = -barCurrentValue;
                } else if (direction == RockerView.Direction.DIRECTION_UP_LEFT) {
                    setArrowImage(true, true, false, false);
                    barvalue_up_down = barCurrentValue;
                    barvalue_left_right = barCurrentValue;
                } else if (direction == RockerView.Direction.DIRECTION_DOWN_LEFT) {
                    setArrowImage(true, false, false, true);
                    barvalue_up_down = -barCurrentValue;
                    barvalue_left_right = barCurrentValue;
                } else if (direction == RockerView.Direction.DIRECTION_UP_RIGHT) {
                    setArrowImage(false, true, true, false);
                    barvalue_up_down = barCurrentValue;
                    barvalue_left_right = -barCurrentValue;
                } else if (direction == RockerView.Direction.DIRECTION_DOWN_RIGHT) {
                    setArrowImage(false, false, true, true);
                    barvalue_up_down = -barCurrentValue;
                    barvalue_left_right = -barCurrentValue;
                }

                System.out.println("方向===" + direction);
            }

            @Override
            public void onFinish() {

            }
        });

        // The roll rocker reports only left, right or centre. It saves its own value in
        // barvalue_roll for the tilt/pan listener to restore, and writes left_right directly.
        mRollRockerView.setOnShakeListener(RockerView_right.DirectionMode.DIRECTION_2_HORIZONTAL, new RockerView_right.OnShakeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void direction(RockerView_right.Direction direction) {
                // Centring clears only left_right, so an up_down value from a held tilt/pan rocker
                // keeps being sent.
                if (direction == RockerView_right.Direction.DIRECTION_CENTER) {
                    bsent_left_right = 0;
                    barvalue_left_right = 0;
                } else {
                    bsent_left_right = 1;
                }
                if (direction == RockerView_right.Direction.DIRECTION_CENTER) {
                    setArrowImageRight(false, false, false, false);
                } else if (direction == RockerView_right.Direction.DIRECTION_LEFT) {
                    setArrowImageRight(true, false, false, false);
                    barvalue_roll = barCurrentValue;
                    // When the tilt/pan rocker is also held (sum 2), its up_down value is kept;
                    // otherwise up_down is zeroed. Example at magnitude 250: roll left on its own
                    // sends up_down 0 and left_right 250.
                    if (bsent_up_down + bsent_left_right == 2) {
                        barvalue_left_right = barCurrentValue;
                    } else {
                        barvalue_up_down = 0;

                        barvalue_left_right = barCurrentValue;

                    }
                } else if (direction == RockerView_right.Direction.DIRECTION_RIGHT) {
                    setArrowImageRight(false, false, true, false);
                    barvalue_roll = -barCurrentValue;
                    if (bsent_up_down + bsent_left_right == 2) {
                        barvalue_left_right = -barCurrentValue;
                    } else {
                        barvalue_up_down = 0;
                        barvalue_left_right = -barCurrentValue;
                    }
                }

                System.out.println("方向=" + direction);
            }

            @Override
            public void onFinish() {

            }
        });

        seekbar.setOnSlideChangeListener(new VerticalSeekBar.SlideChangeListener() {
            @Override
            public void onStart(VerticalSeekBar slideView, int progress) {

            }

            @Override
            public void onProgress(VerticalSeekBar slideView, int progress) {
                // After initData sets the maximum, progress is at most 300, so axis magnitudes
                // never exceed 300.
                barCurrentValue = progress;
            }

            @Override
            public void onStop(VerticalSeekBar slideView, int progress) {

            }
        });
    }

    /**
     * Each arrow shows its _p image when its flag is true and its _n image otherwise. The
     * parameter order is left, top, right, bottom, so UP passes (false, true, false, false).
     */
    void setArrowImage(boolean left, boolean top, boolean right, boolean bottom) {
        ivLeft.setImageResource(left ? R.mipmap.ic_left_p : R.mipmap.ic_left_n);
        ivTop.setImageResource(top ? R.mipmap.ic_top_p : R.mipmap.ic_top_n);
        ivRight.setImageResource(right ? R.mipmap.ic_right_p : R.mipmap.ic_right_n);
        ivBottom.setImageResource(bottom ? R.mipmap.ic_bottom_p : R.mipmap.ic_bottom_n);
    }

    /**
     * Same mapping for the roll rocker's arrow set; the roll listener lights only the left or the
     * right arrow.
     */
    void setArrowImageRight(boolean left, boolean top, boolean right, boolean bottom) {
        ivLeftr.setImageResource(left ? R.mipmap.ic_left_p : R.mipmap.ic_left_n);
        ivTopr.setImageResource(top ? R.mipmap.ic_top_p : R.mipmap.ic_top_n);
        ivRightr.setImageResource(right ? R.mipmap.ic_right_p : R.mipmap.ic_right_n);
        ivBottomr.setImageResource(bottom ? R.mipmap.ic_bottom_p : R.mipmap.ic_bottom_n);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * mRunnable runs on that thread.
     */
    private Handler mHandler = new Handler();
    // Every 100 ms: sends the rocker values while a rocker is moved, otherwise resets the id
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            // tc counts the held rockers: 1 or 2 sends the current values, and 0 sends nothing.
            // Example: with only roll held right at 300, tc is 1 and YGSX carries "0" and "-300".
            int tc = bsent_up_down + bsent_left_right;
            if (tc > 0 && tc < 2) {

                ((GravityGIActivity) getActivity()).setid(3);
                EventBus.getDefault().post(new GICmd(C.GiCmd.YGSX,
                        String.valueOf(barvalue_up_down), String.valueOf(barvalue_left_right)));
            } else if (tc == 2) {
                ((GravityGIActivity) getActivity()).setid(3);
                EventBus.getDefault().post(new GICmd(C.GiCmd.YGSX,
                        String.valueOf(barvalue_up_down), String.valueOf(barvalue_left_right)));
            } else {
                ((GravityGIActivity) getActivity()).setid(0);
            }

            // Re-arms itself for the next tick; removeCallbacks in onDestroy is the only place
            // that stops it.
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void initData(Bundle bundle) {
        // Starts the timer, which sends nothing until a rocker leaves centre.
        mHandler.postDelayed(mRunnable, 100);

        //默认值
        seekbar.setProgress(300);
        // Sets the slider's upper bound to 300, matching barCurrentValue's starting value.
        seekbar.setMaxProgress(300);
        seekbar.setThumbSizePx(75, 75);
        seekbar.setmInnerProgressWidthPx(5);
    }

    @Override
    public void doEventAction(int id) {
        // Each mode button only posts its mode command. tv_fyhx is bound to R.id.bt_fyhx, so its
        // clicks land in that case.
        switch (id) {
            case R.id.bt_all:
                EventBus.getDefault().post(new GICmd(C.GiCmd.MODE_QUANZIWEN));
                break;
            case R.id.bt_fyhx:
                System.out.println("按下去了");
                EventBus.getDefault().post(new GICmd(C.GiCmd.MODE_YFHX));
                break;
            case R.id.bt_hx:
                EventBus.getDefault().post(new GICmd(C.GiCmd.MODE_HXGS));
                break;
            case R.id.bt_hg:
                EventBus.getDefault().post(new GICmd(C.GiCmd.MODE_HGHXGS));
                break;

            default:
                break;
        }
    }

    @Override
    protected int getRootView() {
        // Layout resource that supplies the views initView looks up by id.
        return R.layout.fragment_remote_control;
    }

}
