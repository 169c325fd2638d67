/*
 * Base for one step page of the device-binding guide, hosted in a ViewPager. onCreateView reads
 * the DeviceType argument and fills a guide image, a text and an optional step name from abstract
 * hooks that subclasses supply. The next button calls goNext, which moves to the following pager
 * page. On the last page it instead warns that a hub is already bound, when the product provider
 * is 1 and a hub exists, or else hands the device type to onDeviceTypeSelected.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.velleza.smarthome.cylife.R;

public abstract class BindDevGuideUIFragment extends BaseSmartHomeFragment {
    private ViewPager pager;

    /**
     * Subclasses may override this with a layout that keeps the ids iv_guide, tv_guide and
     * btn_next.
     */
    protected int getLayoutId() {
        return R.layout.cy_frag_bind_dev_guide_ui;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view sits directly in the ViewPager, so its parent is the pager. It is looked
        // up once, on first resume, and goNext relies on that having happened.
        if (pager == null) {
            pager = (ViewPager) rootView.getParent();
        }
    }

    private DeviceType deviceType;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Requires arguments carrying "WiseDeviceType"; a missing Bundle throws here.
        deviceType = (DeviceType) arguments
                .getSerializable("WiseDeviceType");
        View root = inflater.inflate(getLayoutId(), null);
        ImageView ivDeviceGuide = (ImageView) root.findViewById(R.id.iv_guide);
        TextView tvGuide = (TextView) root.findViewById(R.id.tv_guide);
        TextView tvStepName = (TextView) root.findViewById(R.id.tv_stepName);
        ivDeviceGuide.setImageResource(getGuideImageRes());
        tvGuide.setText(getGuideText());
        // The step-name view is optional in the layout.
        if (tvStepName != null) {
            tvStepName.setText(getStepName());
        }
        root.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
        rootView = root;
        return rootView;
    }

    /**
     * For example, with 3 pages and the current index at 1, it moves to index 2; from index 2 it
     * takes the last-page branches.
     */
    public void goNext() {
        int i = pager.getCurrentItem();
        int count = pager.getAdapter().getCount();
        if (i < count - 1) {
            pager.setCurrentItem(i + 1, true);
        } else if (AppEnv.getProductProvider() == 1
                && DeviceMgr.getHubDevice() != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    pageHost.createDialogWithRes(null,
                            activity.getString(R.string.cy_tips),
                            activity.getString(R.string.cy_tips_the_host_has_been_bind),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },
                            new int[]{R.string.cy_i_known}).show();
                }
            });
        } else {
            onDeviceTypeSelected(deviceType);
        }
    }

    public abstract String getStepName();

    @DrawableRes
    public abstract int getGuideImageRes();

    public abstract String getGuideText();

    /**
     * Empty by default; subclasses override it to start the next stage.
     */
    public void onDeviceTypeSelected(DeviceType deviceType) {
    }
}
