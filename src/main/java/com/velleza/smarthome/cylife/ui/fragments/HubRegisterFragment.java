/*
 * Runs the hub registration screen: a 60-second countdown ring, and for HUB_ROUTER a HubInfoFinder
 * search. onCreateView reads the device type, starts the finder only for HUB_ROUTER, and starts
 * the ring. When the ring ends it calls the same listener's onStopped as a stopped search does. A
 * found hub stops the search, and its id and verify code go to UserManager.verifyCode. The search
 * error, the timeout and the verify result each end in a dialog whose confirm button leaves the
 * page through onBackPressed. stopFinder is called first in every listener callback and again in
 * onDestroyView.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.hubinfo.HubInfoFinder;
import com.quavarel.mobile.sdk.user.UserManager;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.widgets.CircleProgressView;

public class HubRegisterFragment extends BaseSmartHomeFragment {

    /**
     * Set from the "device_type" argument in onCreateView. It decides whether a finder is started,
     * which dialog texts are shown and what the page title says.
     */
    private DeviceType deviceType;

    private CircleProgressView progressView;
    private Button cancelButton;
    /**
     * Stays null unless startFinder ran, which happens only for HUB_ROUTER, so stopFinder has to
     * check it.
     */
    private HubInfoFinder hubInfoFinder;

    /**
     * Shared by the finder and by the ring's end listener, which calls onStopped directly. Every
     * callback first calls stopFinder and then posts its UI work through mainHandler instead of
     * doing it on the calling thread.
     */
    private HubInfoFinder.HubInfoListener hubInfoListener = new HubInfoFinder.HubInfoListener() {

        @Override
        public void onError(final int i, String s) {
            stopFinder();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String message;
                    // The voice speaker gets one fixed failure text. Any other type gets the
                    // generic failure text with the code appended after a colon, so code 3
                    // produces the text followed by ":3".
                    if (deviceType == DeviceType.HUB_VO_SPEAKER) {
                        message = activity.getString(R.string.cy_bind_vo_speaker_fail);
                    } else {
                        message = activity.getString(R.string.cy_tips_get_host_info_failed) + ":" + i;
                    }
                    // The only dialog button dismisses the dialog and then leaves the page with
                    // onBackPressed.
                    pageHost.createDialogWithRes(null,
                            activity.getString(R.string.cy_tips),
                            message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    activity.onBackPressed();
                                }
                            }, R.string.cy_confirm).show();
                }
            });
        }

        @Override
        public void onStopped() {
            // Reached either when the finder stops or when the 60-second ring ends, so this is the
            // timeout path for every device type.
            stopFinder();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String message;
                    if (deviceType == DeviceType.HUB_VO_SPEAKER) {
                        message = activity.getString(R.string.cy_bind_vo_speaker_fail);
                    } else {
                        message = activity.getString(R.string.cy_tips_get_host_info_timeout);
                    }
                    pageHost.createDialogWithRes(null,
                            activity.getString(R.string.cy_tips),
                            message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Here going back waits 100 ms after the dismiss, while the
                                    // error path goes back at once.
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.onBackPressed();
                                        }
                                    }, 100);
                                }
                            }, R.string.cy_confirm).show();
                }
            });
        }

        @Override
        public void onHubFound(final String gatewayId, final String verifyCode) {
            // The search and the countdown are stopped before verifying, so the ring's timeout
            // cannot fire onStopped while verification is running.
            stopFinder();

            // Integer.valueOf parses the code string, and a non-numeric code throws
            // NumberFormatException here, before any callback runs. The callback is passed through
            // InnerClassHelper.createProxyInnerClassInstance together with this fragment.
            UserManager.verifyCode(gatewayId, Integer.valueOf(verifyCode),
                    InnerClassHelper.createProxyInnerClassInstance(HubRegisterFragment.this, new StatusCallback() {
                @Override
                public void onSuccess() {
                    // onSuccess only shows the "submitting" loading. The outcome arrives through
                    // onError or onFinish, and both of them dismiss the loading.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(activity.getString(R.string.cy_submitting));
                        }
                    });
                }

                @Override
                public void onError(final int errorCode, final String s) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();

                            String message;
                            // 5208, 5209, 5222 and 1009 each pick their own message. 611, 612 and
                            // 614 share a network-error format filled with the code. Any other
                            // code fills the add-failed format, so 700 shows that text with 700.
                            switch (errorCode) {
                                case 5208:
                                    message = activity.getString(R.string.cy_tips_add_host_fail_you_have_bound);
                                    break;
                                case 5209:
                                    message = activity.getString(R.string.cy_tips_add_host_fail_host_bound_by_other);
                                    break;
                                case 5222:
                                    message = activity.getString(R.string.cy_tips_the_host_product_code_not_exist);
                                    break;
                                case 1009:
                                    message = activity.getString(R.string.cy_tips_the_host_offline);
                                    break;
                                case 611:
                                case 612:
                                case 614:
                                    message = String.format(activity.getString(R.string.cy_tips_network_error_with_code), errorCode);
                                    break;
                                default:
                                    message = String.format(activity.getString(R.string.cy_tips_add_host_fail_with_error_code), errorCode);
                                    break;
                            }

                            pageHost.createDialogWithRes(null,
                                    activity.getString(R.string.cy_tips),
                                    message,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            activity.onBackPressed();
                                        }
                                    }, R.string.cy_confirm).show();
                        }
                    });
                }

                @Override
                public void onFinish() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();

                            // Device-list listeners are notified before the success dialog
                            // appears, because a hub has just been added.
                            DeviceMgr.notifyDevListDataChangedListener();
                            pageHost.createDialogWithRes(null,
                                    activity.getString(R.string.cy_tips),
                                    activity.getString(R.string.cy_tips_operate_successed),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            activity.onBackPressed();
                                        }
                                    }, R.string.cy_confirm).show();
                        }
                    });
                }
            }));
        }
    };

    /**
     * When the page becomes visible, the title is the "adding" format filled with a type text: the
     * speaker string for the voice speaker, otherwise deviceType.getName(). Nothing happens while
     * pageHost is null.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (null != pageHost) {
                String typeString = null;
                if (deviceType == DeviceType.HUB_VO_SPEAKER) {
                    typeString = activity.getString(R.string.cy_smart_voice_speaker);
                } else {
                    typeString = deviceType.getName();
                }
                String message = String.format(activity.getString(R.string.cy_format_host_adding), typeString);
                pageHost.setTitle(message);
            }
        }
    }

    /**
     * The null check covers device types other than HUB_ROUTER, which never create a finder. The
     * listener is cleared before stopSearch.
     */
    private void stopFinder() {
        // the search is over: its 60-second countdown no longer times it out
        progressView.pause();
        if (hubInfoFinder != null) {
            hubInfoFinder.setListener(null);
            hubInfoFinder.stopSearch();
        }
    }

    private void applyWifiCredentials (String SSID, String password){
        // no-op
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the search when the view goes away. It then clears the ring's end listener so the
        // countdown can no longer reach onStopped and open a dialog.
        stopFinder();
        progressView.setProgressEndListener(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // This has to be read before the branches below, and the listener callbacks and
        // onHiddenChanged compare against it.
        deviceType = (DeviceType) getArguments().getSerializable("device_type");

        // Only the voice speaker reads the "WifiSSID" and "WifiPassword" arguments.
        if (deviceType == DeviceType.HUB_VO_SPEAKER) {
            String SSID = getArguments().getString("WifiSSID");
            String password = getArguments().getString("WifiPassword");
            applyWifiCredentials(SSID, password);
        }

        // Inflated with a null parent, so no layout params from the container are applied to the
        // root.
        rootView = inflater.inflate(R.layout.cy_fragment_hub_register, null);
        progressView = (CircleProgressView) rootView.findViewById(R.id.mCircleProgressView);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel_connect);

        // Only HUB_ROUTER starts a search. Other types still run the countdown and reach onStopped
        // when it ends.
        if (deviceType == DeviceType.HUB_ROUTER) {
            startFinder();
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // When the ring ends it takes the same path as a stopped search, which is how the
        // 60-second timeout shows its dialog.
        progressView.setProgressEndListener(new CircleProgressView.ProgressEndListener() {
            @Override
            public void onProgressEnd() {
                hubInfoListener.onStopped();
            }
        });

        // 60 * 1000 = 60000 ms, or 60 seconds. The maximum is set before start.
        progressView.setProgressMax(60 * 1000L);
        progressView.start();

        return rootView;
    }

    private void startFinder() {
        // The finder is built with HUB_ROUTER's int code. The listener is attached before start so
        // the first results reach it.
        hubInfoFinder = new HubInfoFinder(activity, DeviceType.HUB_ROUTER.toInt());
        hubInfoFinder.setListener(hubInfoListener);
        hubInfoFinder.start();
    }
}
