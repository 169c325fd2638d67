/*
 * Runs the remote-control page for an infrared TV taken from the inherited device field.
 * onCreateView wires five buttons to onClick for volume, power, menu and mute, and sets up a
 * DiskView whose sector taps reach onDiskClick for center and the four arrow keys. Both handlers
 * build a StatusCallback that shows loading on success, then updates the title through
 * mainHandler. They differ only in their texts: infrared-send texts for the buttons, generic
 * operate texts for the disk.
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
import com.quavarel.mobile.sdk.dev.InfraredControlledTV;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.widgets.DiskView;

public class InfraredControlledTVFragment extends BaseInfraredControlledDeviceFragment
        implements View.OnClickListener, DiskView.DiskClickListener {

    private InfraredControlledTV tv;
    private DiskView diskView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflateLayout(inflater, R.layout.cy_fragment_controller_infrared_tv);

        diskView = (DiskView) rootView.findViewById(R.id.mDiskView);
        // Held in a final local so the anonymous DiskConfig can return it.
        final int primaryColor = activity.getResources().getColor(R.color.colorPrimary);
        // Only the center sector is filled, with the primary color. Fill, cross and border return
        // 0 otherwise, and every sector gets the same fixed color value.
        diskView.setDiskConfig(new DiskView.DiskConfig() {
            @Override
            public int getFillColor(int direction) {
                // 9 is the center sector
                if (direction == 9) {
                    return primaryColor;
                }

                return 0;
            }

            @Override
            public float computeInnerRadius(float diskRadius) {
                // The inner radius is 42% of the disk radius, so a radius of 100 gives 42.
                return diskRadius * 0.42F;
            }

            @Override
            public int getCrossColor() {
                return 0;
            }

            @Override
            public int getSectorColor(int direction) {
                return 0x7F000000;
            }

            @Override
            public int getBorderColor() {
                return 0;
            }

        });
        // Sector taps are routed to onDiskClick with the sector index.
        diskView.setDiskClickListener(this);

        int[] deviceControlViewIds = new int[]{
                R.id.btn_vol_add,
                R.id.btn_vol_reduce,
                R.id.btn_power,
                R.id.btn_menu,
                R.id.btn_mute,
        };

        for (int deviceControlViewId : deviceControlViewIds) {
            rootView.findViewById(deviceControlViewId).setOnClickListener(this);
        }

        // Taken from the inherited device field. Both click handlers return early while it is
        // null.
        tv = (InfraredControlledTV) this.device;

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (tv == null) {
            return;
        }

        // On error the title shows the SDK message for the code, then 200 ms later the infrared
        // send-failed text. On finish it shows the send-success text.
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
            public void onError(final int errorCode, String s) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode));
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.setTitleResArgs(R.string.cy_tips_infrared_code_send_failed);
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
                        pageHost.setTitleResArgs(R.string.cy_tips_infrared_code_send_successed);
                    }
                });
            }
        });

        int viewId = v.getId();
        // Dispatches by view id. An id not listed sends nothing, although the callback has already
        // been built.
        if (viewId == R.id.btn_vol_add) {
            tv.volumeUp(statusCallback);
        } else if (viewId == R.id.btn_vol_reduce) {
            tv.volumeDown(statusCallback);
        } else if (viewId == R.id.btn_power) {
            tv.powerOnOff(statusCallback);
        } else if (viewId == R.id.btn_menu) {
            tv.menu(statusCallback);
        } else if (viewId == R.id.btn_mute) {
            tv.mute(statusCallback);
        }
    }

    @Override
    public void onDiskClick(int direction) {
        if (tv == null) {
            return;
        }

        // This callback matches the one in onClick, except that it uses the generic operate-failed
        // and operate-successed texts.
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
            public void onError(final int errorCode, String s) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode));
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.setTitleResArgs(R.string.cy_tips_operate_failed);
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
                        pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                    }
                });
            }
        });

        // sector indices reported by DiskView
        switch (direction) {

            // 9 sends the center key, matching the only filled sector in getFillColor. 7, 5, 8 and
            // 6 send left, right, up and down, and any other index sends nothing.
            case 9:
                tv.keyCenter(statusCallback);
                break;
            case 7:
                tv.keyLeft(statusCallback);
                break;
            case 5:
                tv.keyRight(statusCallback);
                break;
            case 8:
                tv.keyUp(statusCallback);
                break;
            case 6:
                tv.keyDown(statusCallback);
                break;
            default:
                break;
        }
    }
}
