/*
 * Shows a right-aligned dialog with three mode buttons. Releasing a button posts a GICmd DJ_MODE_W
 * with "0", "1" or "2" and closes the dialog, while a click on the root view closes it without
 * sending anything. A sticky Rightevents with cmd 2 highlights the button whose index matches its
 * content. On destroy it posts Showevents(1), which MainFragment uses to restore its mode tab
 * background.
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
import com.lanbenix.gravity.events.Rightevents;
import com.lanbenix.gravity.events.Showevents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModeControlFragment extends PDialogFragment {

    private RelativeLayout rl_root;
    private TextView tv_tigan,tv_shouti,tv_gensui;
    /**
     * Set in onCreateDialog and used by the touch listeners and the root click to close the
     * dialog.
     */
    Dialog dialog;
    @Override
    public void onResume() {
        super.onResume();
        // Registering here, after onCreateDialog has built the views, delivers the latest sticky
        // Rightevents at once, so setButtonMode finds its views already bound.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted before unregistering. MainFragment turns cmd 1 into a reset of its mode tab
        // background.
        EventBus.getDefault().post(new Showevents(1));
        EventBus.getDefault().unregister(this);
    }
    public static ModeControlFragment getInstance(Bundle bundle) {
        ModeControlFragment fragment = new ModeControlFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getRootView() {
        return R.layout.fragment_mode_control_gi;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assigns the inherited rootView before initView and setEvent run at the end of this
        // method. Those calls are made here because the dialog sets its own content view.
        rootView = getActivity().getLayoutInflater().inflate(getRootView(), null);
        dialog = new Dialog(getActivity(), R.style.style_right_dialog);
        dialog.setContentView(rootView);
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Pins the window to the right edge with no decor padding and sizes it to its content.
        window.setGravity(Gravity.RIGHT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        initView();
        setEvent();
        return dialog;
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.POSTING)
    public void onStickyEvent(Rightevents rightevents) {
        // A sticky subscriber: a Rightevents posted before registration arrives on registering,
        // and later ones arrive on the poster's thread. Only cmd 2 is handled, where content "0",
        // "1" and "2" highlight the first, second and third button. Other content changes nothing.
        int cmd = rightevents.getCmd();
        String content = rightevents.getContent();
        switch (cmd){
            case 2:
                if (content.equals("0")){
                    setButtonMode(true,false,false);
                }else if (content.equals("1")){
                    setButtonMode(false,true,false);
                }else if (content.equals("2")){
                    setButtonMode(false,false,true);
                }
                break;
        }
    }

    /**
     * Each call from the sticky handler passes one true flag, so one button shows the selected
     * background and the other two show the plain one.
     */
    private void setButtonMode(boolean isButton1,boolean isButton2,boolean isButton3){
        tv_tigan.setBackgroundResource(isButton1? R.mipmap.item_dialog_right_selete:R.mipmap.item_dialog_right);
        tv_shouti.setBackgroundResource(isButton2? R.mipmap.item_dialog_right_selete:R.mipmap.item_dialog_right);
        tv_gensui.setBackgroundResource(isButton3? R.mipmap.item_dialog_right_selete:R.mipmap.item_dialog_right);
    }

    @Override
    public void initView() {
        rl_root = getViewById(R.id.rl_root);
        tv_tigan = getViewById(R.id.tv_tigan);
        tv_shouti = getViewById(R.id.tv_shouti);
        tv_gensui = getViewById(R.id.tv_gensui);

    }

    @Override
    public void setEvent() {
        rl_root.setOnClickListener(this);
        tv_tigan.setOnClickListener(this);
        tv_shouti.setOnClickListener(this);
        tv_gensui.setOnClickListener(this);
        // ACTION_DOWN shows the pressed background. ACTION_UP restores the plain one, posts
        // DJ_MODE_W with "0" and dismisses. Returning false leaves the touch to the view, so the
        // click listener set above still fires.
        tv_tigan.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    tv_tigan.setBackgroundResource(R.mipmap.item_dialog_right);
                    EventBus.getDefault().post(new GICmd(C.GiCmd.DJ_MODE_W,"0"));
                    dialog.dismiss();
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    tv_tigan.setBackgroundResource(R.mipmap.item_dialog_right_down);
                }
                return false;
            }
        });
        // Same pattern as above, sending "1".
        tv_shouti.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    tv_shouti.setBackgroundResource(R.mipmap.item_dialog_right);
                    EventBus.getDefault().post(new GICmd(C.GiCmd.DJ_MODE_W,"1"));
                    dialog.dismiss();
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    tv_shouti.setBackgroundResource(R.mipmap.item_dialog_right_down);
                }
                return false;
            }
        });
        // Same pattern, sending "2". The three strings match the content values the sticky handler
        // maps to these buttons.
        tv_gensui.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    tv_gensui.setBackgroundResource(R.mipmap.item_dialog_right);
                    EventBus.getDefault().post(new GICmd(C.GiCmd.DJ_MODE_W,"2"));
                    dialog.dismiss();
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    tv_gensui.setBackgroundResource(R.mipmap.item_dialog_right_down);
                }
                return false;
            }
        });
    }

    @Override
    public void doEventAction(int id) {
        // Only the root view acts on a click. Clicks from the three buttons reach here too but
        // match no case, because their touch listeners have already sent the command.
        switch (id) {
            case R.id.rl_root:
                dialog.dismiss();
                break;
        }
    }

    @Override
    protected void initData(@Nullable Bundle mBundle) {

    }
}
