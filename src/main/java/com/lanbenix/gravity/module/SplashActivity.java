/*
 * Shows the splash layout, fading its background from 0.4 to 1.0 alpha over SPLASH_DISPLAY_LENGHT
 * milliseconds. When the fade ends, it starts MainActivity and finishes itself. The back key is
 * consumed while the splash screen is shown, so the user can't leave during the fade.
 */
package com.lanbenix.gravity.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lanbenix.gravity.GravityActivity;
import com.lanbenix.gravity.R;
import com.lanbenix.gravity.constant.C;

/**
 * 加载动画类
 */
public class SplashActivity extends GravityActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
    }

    @Override
    public void setEvent() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // If the layout has no splash_bg view, this returns null and startAnimation throws.
        View view = findViewById(R.id.splash_bg);
        //渐变展示启动屏
        AlphaAnimation aa = new AlphaAnimation(0.4f, 1.0f);
        aa.setDuration(C.SPLASH_DISPLAY_LENGHT);
        view.startAnimation(aa);
        aa.setAnimationListener(animationListener);
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Starting MainActivity is driven only by the end of the fade, so the delay follows
            // the animation duration and uses no separate timer.
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            // Finishing the splash screen removes it from the back stack, so pressing back in
            // MainActivity does not return here.
            SplashActivity.this.finish();
        }
    };

    @Override
    public void doEventAction(int action) {

    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_splash;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true swallows the back key. Every other key goes to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
