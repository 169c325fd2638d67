package com.velleza.smartrobot.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.velleza.smartrobot.AppState;
import com.velleza.smartrobot.R;
import com.yzx.db.UserInfoDBManager;

import java.lang.ref.WeakReference;

/**
 * 启动页
 */
public class RunningActivity extends BaseActivity {

    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here
     * runs on the UI thread.
     */
    private final Handler handler = new Handler();
    private View controlsView;
    private int splashDelayMs = 3000;
    /**
     * A weak reference, so this static field never keeps a finished splash alive.
     */
    public static WeakReference<? extends BaseActivity> instance;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_running);

        instance = new WeakReference<>(this);
        // 沉浸式状态栏
        immersionBar.transparentBar()
                .init();

        controlsVisible = true;
        controlsView = findViewById(R.id.fullscreen_content_controls);

        // Set up the user interaction to manually show or hide the system UI.
        fullscreenContent = findViewById(R.id.fullscreen_content);
        fullscreenContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleControls();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppState.getInstance().setState(2);
        super.onCreate(savedInstanceState);
        // When the launcher opens the app while its task already exists, this copy finishes at
        // once instead of stacking a second splash.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
    }

    /**
     * Runs on every onStart. Each start spawns a new thread that opens LoginActivity after
     * splashDelayMs (3000 ms) and finishes this one.
     */
    @Override
    protected void onStart() {
        super.onStart();


        //当前最后一个自动登录用户
        UserInfoDBManager.getInstance().getCurrentLoginUser();

        //延迟后跳转到登录页
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt only cuts the wait short, and the jump to login still happens.
                    Thread.sleep(splashDelayMs);
                } catch (InterruptedException e) {
                    // Ignore
                }

                Intent intent = new Intent(RunningActivity.this, LoginActivity.class);
                startActivityWithTransition(intent);

                finish();
            }
        });
        t.start();

    }

    /**
     * Delay between UI widget updates and a change of the status and navigation bar.
     */
    private final int UI_ANIMATION_DELAY = 300;
    /**
     * Hides the status and navigation bars. It is posted UI_ANIMATION_DELAY (300 ms) after the
     * controls are hidden.
     */
    private final Runnable hideUiRunnable = new Runnable() {
        @SuppressLint("InlinedApi")
        public void run() {
            // Delayed removal of status and navigation bar

            // Note that some of these constants are new as of API 16 (Jelly Bean)
            // and API 19 (KitKat). It is safe to use them, as they are inlined
            // at compile-time and do nothing on earlier devices.
            fullscreenContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
    private final Runnable showUiRunnable = new Runnable() {
        public void run() {
            // Delayed display of UI elements
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            controlsView.setVisibility(View.VISIBLE);
        }
    };
    private boolean controlsVisible;
    private View fullscreenContent;
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Touch listener that delays hiding the system UI.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            setLastIndex(splashDelayMs);
            return false;
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide shortly after the activity has been created.
        setLastIndex(100);
    }

    private void toggleControls() {
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * The action bar and controls hide at once, and the system bars hide 300 ms later. A pending
     * show is cancelled so a quick toggle cannot bring the controls back afterwards.
     */
    private void hideControls() {
        // Hide UI first
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        controlsView.setVisibility(View.GONE);
        controlsVisible = false;

        // Schedule a runnable to remove the status and navigation bar after a delay
        handler.removeCallbacks(showUiRunnable);
        handler.postDelayed(hideUiRunnable, UI_ANIMATION_DELAY);
    }

    /**
     * The system bars show at once, and the controls appear 300 ms later. A pending hide is
     * cancelled for the same reason as in hideControls.
     */
    @SuppressLint("InlinedApi")
    private void showControls() {
        // Show the system bar
        fullscreenContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        controlsVisible = true;

        // Schedule a runnable to display UI elements after a delay
        handler.removeCallbacks(hideUiRunnable);
        handler.postDelayed(showUiRunnable, UI_ANIMATION_DELAY);
    }

    /**
     * Schedules a call to hideControls() in delay milliseconds, canceling any
     * previously scheduled calls.
     */
    private void setLastIndex(int delayMillis) {
        // Removing first means only the latest delay counts. For example, calling with 100 and
        // then 3000 hides once, after 3000 ms.
        handler.removeCallbacks(autoHideRunnable);
        handler.postDelayed(autoHideRunnable, delayMillis);
    }
}
