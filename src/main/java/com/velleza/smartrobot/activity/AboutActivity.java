/*
 * Shows the About screen. It builds the layout and toolbar, writes the installed version name into
 * a label, and adds the agreement links. A tap on the update control asks the Bugly Beta SDK to
 * check for an upgrade, and rapid repeat taps are ignored.
 */
package com.velleza.smartrobot.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.utils.RequestThrottle;
import com.velleza.smartrobot.utils.ViewUtils;
import com.tencent.bugly.beta.Beta;

public class AboutActivity extends BaseActivity {

    private TextView versionView;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));

        versionView = ViewUtils.findView(this, R.id.curent_vision);

        //获取packagemanager的实例
        PackageManager packageManager = activity.getPackageManager();
        //getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            // A null versionName is shown as the literal text "null" rather than leaving the label
            // blank.
            String version = packInfo.versionName == null ? "null" : packInfo.versionName;
            String code = packInfo.versionCode + "";

            // The label reads as the current_version string, a colon, then the version name, e.g.
            // "<current_version>:1.2.0".
            versionView.setText(getResources().getString(R.string.current_version) + ":" + version);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, only the stack trace is printed and the label keeps the
            // text from the layout.
            e.printStackTrace();
        }


        PrivacyPolicyActivity.createAgreementLinks(this);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.about);
    }

    /**
     * Click callback for the update control. The throttle is obtained per tapped view, so a tap it
     * judges a rapid repeat returns before any upgrade check starts.
     */
    public void updateVersion(View view) {
        if (RequestThrottle.getOrCreate(view).isRapidRepeat())
            return;
        Beta.checkUpgrade();
    }
}
