/*
 * Main screen that hosts the app's pages in one container under a custom toolbar, and adds
 * MainFragment once the SDK login finishes. Pages drive the toolbar through the shared
 * fragmentHost by setting the title and button visibility and by registering click listeners,
 * which the buttons look up at click time. Pages sent to position 3 or 8 open in TestActivity; all
 * others stack here, and going back re-runs the uncovered page's onHiddenChanged(false).
 */
package com.velleza.smarthome.cylife.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.user.UserManager;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.ui.fragments.BaseSmartHomeFragment;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;

public class SmartHomeActivity extends AppCompatActivity implements ToolbarController.ToolbarControllerGetter {
    private Toolbar toolbar;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    /**
     * Only the members shown are overridden; getClickListener and setActivity, with the state they
     * use, come from ToolbarController itself.
     */
    ToolbarController fragmentHost = new ToolbarController() {
        @Override
        public void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        @Override
        public void setPosition(int position, int visibility) {
            // Position 0 is the left button and 2 is the right one; any other position changes
            // nothing.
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
        public void setTitleArgs(CharSequence title, int... arg1) {
            // Shows the text as a toast, not in the title. The first extra int is the toast
            // duration, and it is 0 (Toast.LENGTH_SHORT) when none is given.
            Toast.makeText(SmartHomeActivity.this, title, arg1 != null && arg1.length > 0 ? arg1[0] : 0).show();
        }

        @Override
        public void showFragment(int whichPosition, BaseSmartHomeFragment fragment) {
            // These two positions hand the page to TestActivity as its class plus its arguments.
            // The page class therefore needs a public no-argument constructor so TestActivity can
            // rebuild it.
            if (whichPosition == 3 || whichPosition == 8) {
                Intent intent = new Intent(SmartHomeActivity.this, TestActivity.class);
                intent.putExtra("FragmentData", fragment.getArguments());
                intent.putExtra("FragmentTarget", fragment.getClass());
                startActivity(intent);
                return;
            }
            // add rather than replace keeps the covered page in the container, and the back-stack
            // entry lets back remove just this page.
            getSupportFragmentManager().beginTransaction().add(R.id.mfragment_container, fragment).addToBackStack(null).commit();
        }
    };

    @Override
    public void onBackPressed() {
        // The support activity pops the back stack immediately here, so the lookup below already
        // sees the uncovered page; with an empty stack the activity finishes instead.
        super.onBackPressed();
        // if current fragment shows,execute the onHiddenChanged to refresh toolbar
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.mfragment_container);
        if (null != currentFragment)
            currentFragment.onHiddenChanged(false);
    }

    @Override
    public ToolbarController getToolbarController() {
        return this.fragmentHost;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cy_activity_smart_home);

        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.leftButton = (Button) this.toolbar.findViewById(R.id.btn_left);
        this.rightButton = (Button) this.toolbar.findViewById(R.id.btn_right);

        // The listener is fetched from fragmentHost on every click, so whichever page last
        // registered for position 2 handles it; with none registered, the click does nothing.
        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View.OnClickListener newClickListener = SmartHomeActivity.this.fragmentHost.getClickListener(2);
                if (newClickListener != null) {
                    newClickListener.onClick(v);
                }
            }
        });

        this.leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View.OnClickListener newClickListener = SmartHomeActivity.this.fragmentHost.getClickListener(0);
                if (newClickListener != null) {
                    newClickListener.onClick(v);
                }
            }
        });

        this.titleView = (TextView) this.toolbar.findViewById(R.id.toolbar_title);
        // Blanks the toolbar's own title so that only titleView shows text.
        this.toolbar.setTitle("");
        this.titleView.setText(R.string.app_name);

        this.setSupportActionBar(this.toolbar);

        fragmentHost.setActivity(this);

        //登录SDK，回调登录回来后显示主界面
        UserManager.login("", "123456", InnerClassHelper.<StatusCallback>createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onError(int errorCode, String errMsg) {
                //登录错误
                Log.e("login", "errorCode:" + errorCode + ",errMsg:" + errMsg);
            }

            @Override
            public void onFinish() {
                //登录完成，显示主界面（重建时主界面已恢复）; 主界面不入返回栈, 在它上面返回即关闭
                if (savedInstanceState != null) {
                    return;
                }
                BaseSmartHomeFragment fragment = new MainFragment();
                fragment.setPageHost(fragmentHost);
                // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws
                // if login finishes after the activity's state was saved.
                getSupportFragmentManager().beginTransaction().add(R.id.mfragment_container, fragment).commitAllowingStateLoss();
            }

            @Override
            public void onSuccess() {

            }
        }));
    }
}
