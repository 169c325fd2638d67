/*
 * Drives an OTTBox from a remote-control screen. The view built in onCreateView has a circular
 * DiskView for the direction and OK keys and five buttons for volume, home, menu and back, and all
 * of them report back to this fragment. Each tap builds a StatusCallback and sends the matching
 * command to ottBox, which is cast from the inherited device field. The callback posts every
 * reaction through mainHandler, so the loading and title feedback run on the UI thread. Taps do
 * nothing while ottBox is null, so onCreateView must run before any command can be sent.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.OTTBox;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.widgets.DiskView;

public class OttBoxControlFragment extends BaseDeviceControlFragment implements View.OnClickListener ,DiskView.DiskClickListener
{
    /**
     * Circular pad whose tapped sector index reaches onDiskClick through the listener set below.
     */
    private DiskView diskView;
    /**
     * Set only in onCreateView. While it is null, both click handlers return at once.
     */
    private OTTBox ottBox;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_controller_ott_box,null);
        diskView = (DiskView) rootView.findViewById(R.id.mDiskView);
        // Read once and captured by the anonymous config, so getFillColor can return it on every
        // draw without going back to activity.
        final int primaryColor = activity.getResources().getColor(R.color.colorPrimary);
        diskView.setDiskConfig(new DiskView.DiskConfig() {
            @Override
            public int getBorderColor() {
                // 0 is a fully transparent ARGB color; the same value is used for the cross and
                // for every fill except the center.
                return 0;
            }

            @Override
            public int getFillColor(int position) {
                // only the center key is highlighted
                if(position == 9){
                    return primaryColor;
                }
                return 0;
            }

            @Override
            public int getSectorColor(int position) {
                // Every sector gets the same color: alpha 0x7f is about half opacity, and the RGB
                // part is zero, so black.
                return 0x7f000000;
            }

            @Override
            public float computeInnerRadius(float radius) {
                // The inner radius is 42% of the outer one, so an outer radius of 100 px gives an
                // inner radius of 42 px.
                return radius * 0.42f;
            }

            @Override
            public int getCrossColor() {
                return 0;
            }
        });
        diskView.setDiskClickListener(this);
        // All five buttons share this fragment as listener, and onClick tells them apart by view
        // id.
        for(int id:new int[]{R.id.btn_vol_add,R.id.btn_vol_reduce,R.id.btn_home,R.id.btn_menu,R.id.btn_back}){
            rootView.findViewById(id).setOnClickListener(this);
        }
        // Throws ClassCastException if the inherited device is not an OTTBox.
        ottBox = (OTTBox) device;
        initControls();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initControls() {
        refreshDeviceInfo();
    }


    @Override
    public void onClick(View v) {
        if(ottBox==null)return;
        // The callback is created through InnerClassHelper with this fragment as the outer
        // instance. onSuccess shows the loading view, onError shows the SDK error text and then
        // the generic failure tip, and onFinish hides loading and shows the success tip.
        StatusCallback statusCallback = InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading("");
                    }
                });
            }

            @Override
            public void onError(final int i, String s) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // The SDK message for code i appears first, and 200 ms later the generic
                        // failure string replaces it in the title.
                        pageHost.setTitleArgs(ErrorMessages.getMessage(i,new String[0]), new int[0]);
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.setTitleResArgs(R.string.cy_tips_operate_failed, new int[0]);
                            }
                        }, 200);
                    }
                });
            }

            @Override
            public void onFinish() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleResArgs(R.string.cy_tips_operate_successed, new int[0]);
                    }
                });
            }
        });
        // Each button id maps to exactly one OTTBox command.
        int id = v.getId();
        if(id == R.id.btn_vol_add){
            ottBox.volumeUp(statusCallback);
        }else if(id == R.id.btn_vol_reduce){
            ottBox.volumeDown(statusCallback);
        }else if(id == R.id.btn_home){
            ottBox.home(statusCallback);
        }else if(id == R.id.btn_menu){
            ottBox.menu(statusCallback);
        }else if(id == R.id.btn_back){
            ottBox.back(statusCallback);
        }
    }

    @Override
    public void onDiskClick(int index) {
        if(ottBox==null)return;
        // Works the same way as the callback in onClick.
        StatusCallback statusCallback = InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading("");
                    }
                });
            }

            @Override
            public void onError(final int i, String s) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(i,new String[0]), new int[0]);
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.setTitleResArgs(R.string.cy_tips_operate_failed, new int[0]);
                            }
                        }, 200);
                    }
                });
            }

            @Override
            public void onFinish() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleResArgs(R.string.cy_tips_operate_successed, new int[0]);
                    }
                });
            }
        });
        // Only indices 5 to 9 send a key: 5 right, 6 down, 7 left, 8 up and 9 center. Index 9
        // matches the sector that getFillColor highlights. Any other index sends nothing.
        switch (index){
            case 5:
                ottBox.keyRight(statusCallback);
                break;
            case 6:
                ottBox.keyDown(statusCallback);
                break;
            case 7:
                ottBox.keyLeft(statusCallback);
                break;
            case 8:
                ottBox.keyUp(statusCallback);
                break;
            case 9:
                ottBox.keyCenter(statusCallback);
                break;

        }
    }
}
