/*
 * Shows a device-binding walkthrough as a swipeable ViewPager of guide steps, chosen by the device
 * type passed under HubDeviceType. Each step is a child fragment whose arguments also receive that
 * type under WiseDeviceType. MyBindDevGuideUIFragment steps read their name, text and image from
 * arguments; when a device type is selected, they open either the QR-code binding page or the hub
 * registration page. Whenever the walkthrough becomes visible, it sets the page title and wires
 * the host's back control to move one page back.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavarel.mobile.sdk.bean.DeviceType;
import com.velleza.smarthome.cylife.R;

import java.util.ArrayList;
import java.util.List;

public class BindHubDeviceGuideUIFragment extends BaseSmartHomeFragment {
    private ViewPager viewPager;
    private List<BaseSmartHomeFragment> fragments = new ArrayList<BaseSmartHomeFragment>();
    DeviceType deviceType;

    /**
     * Generic guide step whose content comes entirely from its arguments, so it has to be built
     * through createGuideStep. A step created without arguments would fail in onCreateView, where
     * the fields are filled before the base view is made.
     */
    public static class MyBindDevGuideUIFragment extends BindDevGuideUIFragment {
        String stepName = "";
        int guideImage;
        int guideText;

        public static MyBindDevGuideUIFragment createGuideStep(String stepName, int guideText, int guideImage) {
            MyBindDevGuideUIFragment instance = new MyBindDevGuideUIFragment();
            Bundle bundle = new Bundle();
            bundle.putString("StepName", stepName);
            bundle.putInt("GuideText", guideText);
            bundle.putInt("GuideImage", guideImage);
            instance.setArguments(bundle);
            return instance;
        }

        public static MyBindDevGuideUIFragment createGuideStep(int guideText, int guideImage) {
            return createGuideStep("", guideText, guideImage);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            // Missing keys read as an empty name, and as resource id 0 for the text and the image.
            stepName = arguments.getString("StepName", "");
            guideImage = arguments.getInt("GuideImage");
            guideText = arguments.getInt("GuideText");
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onDeviceTypeSelected(DeviceType deviceType) {
            // Only OTT_BOX and HUB_VO_SPEAKER lead anywhere; any other selected type is ignored.
            // Each new page receives this step's page host before it is shown.
            if (deviceType == DeviceType.OTT_BOX) {
                BaseSmartHomeFragment target = new MyBindHostByScanningQrCodeFragment();
                target.setPageHost(pageHost);
                pageHost.showFragment(6, target);
            } else if (deviceType == DeviceType.HUB_VO_SPEAKER) {
                BaseSmartHomeFragment target = new HubRegisterFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("device_type", deviceType);
                Bundle arguments = getArguments();
                // The Wi-Fi name and password are forwarded from this step's own arguments, so any
                // key that is absent arrives as null.
                bundle.putString("WifiSSID", arguments.getString("WifiSSID"));
                bundle.putString("WifiPassword", arguments.getString("WifiPassword"));

                target.setPageHost(pageHost);
                target.setArguments(bundle);
                pageHost.showFragment(7, target);
            }
        }

        @Override
        public String getGuideText() {
            return activity.getString(guideText);
        }

        @Override
        public String getStepName() {
            return stepName;
        }

        @Override
        public int getGuideImageRes() {
            return guideImage;
        }
    }

    /**
     * Concrete subclass that lets the abstract QR-code handler be instantiated; onAttach only
     * defers to the base class.
     */
    public static class MyBindHostByScanningQrCodeFragment extends BindHostByScanningQrCodeFragment {
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (pageHost != null) {
                // The voice speaker gets a fixed resource title while other types use their own
                // name. deviceType must therefore already be set by onCreateView, because a null
                // type would throw here.
                pageHost.setTitle(deviceType == DeviceType.HUB_VO_SPEAKER ? activity.getString(R.string.cy_smart_voice_speaker) : deviceType.getName());
                pageHost.setPosition(2, View.GONE);
                pageHost.setPosition(0, View.VISIBLE);
                pageHost.setClickListener(0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int c = viewPager.getCurrentItem();
                        if (c > 0) {
                            viewPager.setCurrentItem(c - 1, true);
                        } else {
                            activity.onBackPressed();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true after moving one page back. It returns false on the first page so the caller
     * can handle the back action itself.
     */
    public boolean goToPreviousPage() {
        int c = viewPager.getCurrentItem();
        if (c > 0) {
            viewPager.setCurrentItem(c - 1, true);
            return true;
        }
        return false;
    }

    @SuppressLint("ValidFragment")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires arguments holding HubDeviceType and a non-null container. The container is used
        // only to obtain layout params, and the pager is detached from it before being returned.
        deviceType = (DeviceType) getArguments().getSerializable("HubDeviceType");
        viewPager = new ViewPager(activity);
        // attached only briefly so that layout params get created
        container.addView(viewPager);
        viewPager.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        viewPager.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        viewPager.setBackgroundColor(Color.WHITE);
        // FragmentPagerAdapter tags its pages with the pager's view id, so the pager needs an id
        // before the adapter is set.
        viewPager.setId(R.id.mfragment_container);
        container.removeView(viewPager);
        // The list is rebuilt each time the view is created, so a recreated view does not append a
        // second copy of the steps.
        fragments.clear();
        // OTT_BOX has five steps and HUB_ROUTER has four. HUB_VO_SPEAKER has three, or two when
        // IsReConfigNetwork is true and the power-on step is skipped. Any other type leaves the
        // pager empty.
        if (deviceType == DeviceType.OTT_BOX) {
            fragments.add(MyBindDevGuideUIFragment.createGuideStep(R.string.cy_guide_ott_box_turn_on_the_power, R.drawable.icon_guide_ott_box_1));//guide step 1
            fragments.add(MyBindDevGuideUIFragment.createGuideStep(R.string.cy_guide_ott_box_connect_tv, R.drawable.icon_guide_ott_box_2));//guide step 2
            fragments.add(MyBindDevGuideUIFragment.createGuideStep(R.string.cy_guide_ott_box_switch_signal, R.drawable.icon_guide_ott_box_3));//guide step 3
            fragments.add(MyBindDevGuideUIFragment.createGuideStep(R.string.cy_guide_ott_box_config_network, R.drawable.icon_guide_ott_box_4));//guide step 4
            fragments.add(MyBindDevGuideUIFragment.createGuideStep(R.string.cy_guide_ott_box_get_qr_code, R.drawable.icon_guide_ott_box_5));//guide step 5
        } else if (deviceType == DeviceType.HUB_ROUTER) {
            fragments.add(MyBindDevGuideUIFragment.createGuideStep(R.string.cy_guide_router_turn_on_the_power, R.drawable.icon_guide_router_1));//guide step 1
            fragments.add(MyBindDevGuideUIFragment.createGuideStep(R.string.cy_guide_router_config_network, R.drawable.icon_guide_router_2));//guide step 2
            fragments.add(MyBindDevGuideUIFragment.createGuideStep(R.string.cy_guide_router_reset, R.drawable.icon_guide_router_3));//guide step 3
            fragments.add(new BindDevGuideUIFragment4router());//guide step 4
        } else if (deviceType == DeviceType.HUB_VO_SPEAKER) {
            if (!getArguments().getBoolean("IsReConfigNetwork", false)) {
                fragments.add(MyBindDevGuideUIFragment.createGuideStep(activity.getString(R.string.cy_boot), R.string.cy_guide_vo_speaker_open, R.drawable.icon_guide_vo_speaker_1));//guide step 1
            }
            fragments.add(new BindDevGuideUIFragment2vo_speaker());//guide step 2
            fragments.add(MyBindDevGuideUIFragment.createGuideStep(activity.getString(R.string.cy_access), R.string.cy_guide_vo_speaker_access, R.drawable.icon_guide_vo_speaker_2));//guide step 3
        }
        // Steps made by createGuideStep already carry a bundle, which is updated in place. Steps
        // created with new may have none, so a fresh bundle is attached and no existing arguments
        // are replaced.
        for (BaseSmartHomeFragment fragment : fragments) {
            Bundle bundle = fragment.getArguments();
            boolean needSet = true;
            if (bundle == null) {
                bundle = new Bundle();
                needSet = false;
            }
            bundle.putSerializable("WiseDeviceType", deviceType);
            if (!needSet) {
                fragment.setArguments(bundle);
            }
        }
        // The child fragment manager is used because the pages live inside this fragment; getItem
        // hands back the prebuilt instances by position.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int pos) {
                return fragments.get(pos);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        rootView = viewPager;
        return rootView;
    }
}
