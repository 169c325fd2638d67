/*
 * Secondary screen that rebuilds the page SmartHomeActivity forwarded, using the fragment class
 * and argument bundle in its intent, and hosts it and any later pages under its own toolbar. Its
 * fragmentHost works like the main screen's but can also set a button's text and background, and
 * every showFragment call stacks the page here whatever the position. On creation it also asks
 * LejiaCameraHelper to set up native libraries, passing a Runnable that loads them through
 * LibSoLoadHelper.
 */
package com.velleza.smarthome.cylife.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quavarel.mobile.sdk.CySmarthomeContentProvider;
import com.quavarel.mobile.sdk.security.LejiaCameraHelper;
import com.juanvision.LibSoLoadHelper;
import com.juanvision.smartlink.SmartLink;
import com.juanvision.video.GLVideoDisplay;
import com.juanvision.video.GLVideoRender;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;

public class TestActivity extends AppCompatActivity implements ToolbarController.ToolbarControllerGetter {
    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private ToolbarController fragmentHost = new ToolbarController() {
        @Override
        public void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        @Override
        public void setPosition(int position, int visibility) {
            switch (position) {
                case 0: {
                    leftButton.setVisibility(visibility);
                    break;
                }
                case 2: {
                    rightButton.setVisibility(visibility);
                    break;
                }
                default: {
                }
            }
        }

        @Override
        public void setMenuItem(int position, CharSequence text, Drawable icon) {
            // Uses the same position numbers as setPosition. The icon replaces the button's whole
            // background, so a null icon removes it.
            switch (position) {
                case 0: {
                    leftButton.setText(text);
                    leftButton.setBackgroundDrawable(icon);
                    break;
                }
                case 2: {
                    rightButton.setText(text);
                    rightButton.setBackgroundDrawable(icon);
                    break;
                }
                default: {
                }
            }
        }

        @Override
        public void setTitleArgs(CharSequence title, int... arg1) {
            Toast.makeText(TestActivity.this, title, arg1 != null && arg1.length > 0 ? arg1[0] : 0).show();
        }

        @Override
        public void showFragment(int whichPosition, BaseSmartHomeFragment fragment) {
            // whichPosition is ignored, so pages opened from here, even at position 3 or 8, stay
            // in this activity.
            getSupportFragmentManager().beginTransaction().add(R.id.mfragment_container, fragment).addToBackStack(null).commit();
        }
    };

    @Override
    public ToolbarController getToolbarController() {
        return this.fragmentHost;
    }

    @Override
    public void onBackPressed() {
        // Works as on the main screen: the pop happens immediately, then the now-visible page
        // refreshes the toolbar; back on the first page finishes the activity.
        super.onBackPressed();
        // if current fragment shows,execute the onHiddenChanged to refresh toolbar
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
        if (null != currentFragment)
            currentFragment.onHiddenChanged(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.cy_activity_test);


        // Unlike on the main screen, these views are looked up in the whole layout, not inside a
        // toolbar.
        leftButton = (Button) this.findViewById(R.id.btn_toolbar_left);
        rightButton = (Button) this.findViewById(R.id.btn_toolbar_right);
        titleView = (TextView) this.findViewById(R.id.tv_toolbar_title);
        rightButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SmartLink smartlink = new SmartLink();
                smartlink.quitsmartLink();

                GLVideoRender render = new GLVideoRender(TestActivity.this
                        , new GLVideoDisplay(TestActivity.this));
                render.GetMode(0L);
                new Thread() {
                    public void run() {
                        CySmarthomeContentProvider.queryData(TestActivity.this, 1L);
                    }
                }.start();

                // After its other work, the right button defers to the listener the current page
                // registered for position 2, if there is one.
                View.OnClickListener newClickListener = TestActivity.this.fragmentHost.getClickListener(2);
                if (newClickListener != null) {
                    newClickListener.onClick(v);
                }
            }
        });

        this.leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View.OnClickListener newClickListener = TestActivity.this.fragmentHost.getClickListener(0);
                if (newClickListener != null) {
                    newClickListener.onClick(v);
                }
            }
        });

        fragmentHost.setActivity(this);

        // the page SmartHomeActivity.showFragment sends here
        Class<?> target = (Class<?>) getIntent().getSerializableExtra("FragmentTarget");
        // On recreation the fragment manager restores the page, so the page is only built on first
        // creation; without a target the container stays empty.
        if (target != null && savedInstanceState == null) {
            try {
                // newInstance needs a public no-argument constructor. Any failure here, including
                // a class that is not a BaseSmartHomeFragment, is printed and leaves the screen
                // without a page.
                BaseSmartHomeFragment fragment = (BaseSmartHomeFragment) target.newInstance();
                // getBundleExtra gives null when the forwarded page had no arguments.
                fragment.setArguments(getIntent().getBundleExtra("FragmentData"));
                // The page gets this activity's host, so its toolbar calls reach this screen's
                // views.
                fragment.setPageHost(fragmentHost);
                // the first page is not on the back stack: back from it closes this screen
                getSupportFragmentManager().beginTransaction().add(R.id.mfragment_container, fragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LejiaCameraHelper.initLejiaLibs(this, new Runnable() {
            @Override
            public void run() {
                try {
                    LibSoLoadHelper.loadLibs(TestActivity.this, true, "", "", "encoderaudio", "smartlink",
                            "avutil", "swresample", "swscale", "avcodec", "avformat", "jnnat", "JAVideo");

                } catch (Exception e) {
                    // A load failure is only printed, and the screen keeps running.
                    e.printStackTrace();
                }
            }
        });
    }
}
