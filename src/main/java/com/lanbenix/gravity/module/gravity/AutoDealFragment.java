/*
 * Shows a small dialog pinned to the left edge of the screen, offering three load ranges. Touching
 * a tile gives pressed feedback, and releasing it posts a GICmd with code SZYHID and value "0",
 * "1" or "2", then dismisses the dialog. A sticky Leftevents with cmd 3 marks the matching tile as
 * selected. The tile labels come from stored user names when their flags are set, otherwise from
 * built-in defaults. Destroying the fragment always posts Showevents(0).
 */
package com.lanbenix.gravity.module.gravity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbenix.gravity.R;
import com.lanbenix.gravity.common.PDialogFragment;
import com.lanbenix.gravity.constant.C;
import com.lanbenix.gravity.events.GICmd;
import com.lanbenix.gravity.events.Leftevents;
import com.lanbenix.gravity.events.Showevents;
import com.lanbenix.gravity.util.TTSpHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoDealFragment extends PDialogFragment {

    private RelativeLayout rl_root;
    private TextView tv_3kg, tv_5kg, tv_8kg;

    /**
     * The bundle is attached as the fragment's arguments; nothing in this class reads it.
     */
    public static AutoDealFragment getInstance(Bundle bundle) {
        AutoDealFragment autoDealFragment = new AutoDealFragment();
        autoDealFragment.setArguments(bundle);
        return autoDealFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root keeps its own size and becomes the
        // whole dialog content.
        rootView = getActivity().getLayoutInflater().inflate(this.getRootView(), null);
        dialog = new Dialog(getActivity(), R.style.style_dialog);
        dialog.setContentView(rootView);
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消

        // Left gravity, zero decor padding and wrap-content width and height together place the
        // dialog flush against the left edge at exactly the size of its content.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.LEFT);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        // initView fills the view fields that setEvent then wires, so they must run in this order;
        // reversed, setEvent would hit a null rl_root.
        initView();
        setEvent();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, and EventBus refuses to register the
        // same subscriber twice, so the check keeps repeat resumes harmless. Registering also
        // delivers the latest sticky Leftevents at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted on every destroy path, whether a tile was chosen, the root was tapped or the user
        // touched outside, and before unregistering.
        EventBus.getDefault().post(new Showevents(0));
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shared with the touch listeners and doEventAction, which dismiss it; it is set in
     * onCreateDialog before any listener exists.
     */
    Dialog dialog;

    /**
     * Being sticky, the last Leftevents posted before this dialog opened is replayed on
     * registration, so the current choice is highlighted as soon as the dialog appears.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onStickyEvent(Leftevents msg) {
        int cmd = msg.getCmd();
        String content = msg.getContent();

        // Only cmd 3 is handled, and only contents "0", "1" and "2"; any other content leaves the
        // backgrounds unchanged.
        if (cmd == 3) {
            if (content.equals("0")) {
                setButtonMode(true, false, false);
            }
            if (content.equals("1")) {
                setButtonMode(false, true, false);
            }
            if (content.equals("2")) {
                setButtonMode(false, false, true);
            }
        }
    }

    /**
     * Each tile gets the selected image if its flag is true and the plain image otherwise. For
     * example, (false, true, false) highlights only tv_5kg and resets the other two.
     */
    private void setButtonMode(boolean is3kg, boolean is5kg, boolean is8kg) {
        tv_3kg.setBackgroundResource(is3kg ? R.mipmap.item_dialog_left_selete : R.mipmap.item_dialog_left);
        tv_5kg.setBackgroundResource(is5kg ? R.mipmap.item_dialog_left_selete : R.mipmap.item_dialog_left);
        tv_8kg.setBackgroundResource(is8kg ? R.mipmap.item_dialog_left_selete : R.mipmap.item_dialog_left);
    }

    @Override
    public void initView() {
        rl_root = getViewById(R.id.rl_root);
        tv_3kg = getViewById(R.id.tv_3kg);
        tv_5kg = getViewById(R.id.tv_5kg);
        tv_8kg = getViewById(R.id.tv_8kg);
    }

    @Override
    public void setEvent() {
        rl_root.setOnClickListener(this);

        tv_3kg.setOnClickListener(this);
        tv_5kg.setOnClickListener(this);
        tv_8kg.setOnClickListener(this);

        // ACTION_DOWN shows the pressed image. ACTION_UP restores the plain image, posts value "0"
        // and closes the dialog. Returning false leaves the event unconsumed, so the view's click
        // listener still receives the tap.
        tv_3kg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    tv_3kg.setBackgroundResource(R.mipmap.item_dialog_left);
                    EventBus.getDefault().post(new GICmd(C.GiCmd.SZYHID, "0"));
                    dialog.dismiss();
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv_3kg.setBackgroundResource(R.mipmap.item_dialog_left_down);
                }
                return false;
            }
        });
        tv_5kg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    tv_5kg.setBackgroundResource(R.mipmap.item_dialog_left);
                    EventBus.getDefault().post(new GICmd(C.GiCmd.SZYHID, "1"));
                    dialog.dismiss();
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv_5kg.setBackgroundResource(R.mipmap.item_dialog_left_down);
                }
                return false;
            }
        });
        tv_8kg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    tv_8kg.setBackgroundResource(R.mipmap.item_dialog_left);
                    EventBus.getDefault().post(new GICmd(C.GiCmd.SZYHID, "2"));
                    dialog.dismiss();
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv_8kg.setBackgroundResource(R.mipmap.item_dialog_left_down);
                }
                return false;
            }
        });

    }

    /**
     * Only a tap on the root closes the dialog here; the tiles act through their touch listeners.
     */
    @Override
    public void doEventAction(int viewId) {
        if (viewId == R.id.rl_root) {
            dialog.dismiss();
        }
    }

    /**
     * Each tile uses its stored custom label only when its flag string contains "1". For example,
     * if is_set_5kg holds "1", tv_5kg shows the value stored under "5-8kg"; otherwise it shows the
     * literal text "5-8kg".
     */
    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        if (TTSpHelper.getInstance(mContext).getString("is_set_3kg").contains("1")) {
            tv_3kg.setText(TTSpHelper.getInstance(mContext).getString("3-5kg"));
        } else {
            tv_3kg.setText("3-5kg");
        }

        if (TTSpHelper.getInstance(mContext).getString("is_set_5kg").contains("1")) {
            tv_5kg.setText(TTSpHelper.getInstance(mContext).getString("5-8kg"));
        } else {
            tv_5kg.setText("5-8kg");
        }

        if (TTSpHelper.getInstance(mContext).getString("is_set_8kg").contains("1")) {
            tv_8kg.setText(TTSpHelper.getInstance(mContext).getString("8-12kg"));
        } else {
            tv_8kg.setText("8-12kg");
        }
    }

    @Override
    protected int getRootView() {
        return R.layout.fragment_auto_deal_gi;
    }
}
