/*
 * Shows a smart lock's current temporary password and lets the user create a new one or cancel the
 * current one. The lock arrives as the serializable "Lock" argument. onCreateView wires the three
 * buttons and at once runs queryTempPassword, which sends the request on a background thread and
 * posts each UI change back through mainHandler. Cancelling runs cancelTempPassword in the
 * background, and once it finishes, queryTempPassword runs again so the screen matches the server.
 * temporaryPassword holds the last queried password, or null when none is active.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.SmartLock;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.security.LockTempPwd;
import com.quavarel.mobile.sdk.security.SecurityBiz;
import com.quavarel.mobile.sdk.util.ThreadUtils;
import com.velleza.smarthome.cylife.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SmartLockTemporaryPasswordFragment extends BaseSmartHomeFragment implements View.OnClickListener {

    /**
     * Lock whose temporary password is shown; it is read from the "Lock" argument and passed on
     * unchanged to the set-password screen.
     */
    private SmartLock lock;

    private TextView tempPasswordView, tipsView;
    private Button setPasswordButton, sendPasswordButton, cancelPasswordButton;
    /**
     * Built in onCreateView from a pattern held in a string resource, and used to print the
     * password's expiry time.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Last password returned by the query, or null after a query that found none.
     */
    private String temporaryPassword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_smartlock_temporary_password, null);
        tempPasswordView = (TextView) rootView.findViewById(R.id.tv_temp_password);
        tipsView = (TextView) rootView.findViewById(R.id.tv_tips_temp_password);
        setPasswordButton = (Button) rootView.findViewById(R.id.btn_set_temp_password);
        sendPasswordButton = (Button) rootView.findViewById(R.id.btn_send_temp_password);
        cancelPasswordButton = (Button) rootView.findViewById(R.id.btn_cancel_temp_password);
        setPasswordButton.setOnClickListener(this);
        sendPasswordButton.setOnClickListener(this);
        cancelPasswordButton.setOnClickListener(this);

        // getArguments() must hold a "Lock" entry of type SmartLock: with no arguments this line
        // throws, and an entry of another type fails the cast.
        this.lock = (SmartLock) getArguments().getSerializable("Lock");
        dateFormat = new SimpleDateFormat(activity.getString(R.string.cy_format_left_date));
        // The first query starts as soon as the view exists, so the loading indicator shows while
        // the screen opens.
        queryTempPassword(this.lock);
        return rootView;
    }

    /**
     * The callbacks run on the background thread, so each one posts its work to mainHandler before
     * touching views or the loading dialog.
     */
    private void queryTempPassword(final DumbDevice lock) {
        final DataCallback<LockTempPwd> callback = new DataCallback<LockTempPwd>() {
            @Override
            public void onStart() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(activity.getString(R.string.cy_loading));
                    }
                });
            }

            @Override
            public void onError(final int ec, final String em) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // Only the error code reaches the user; ErrorMessages turns it into text.
                        pageHost.setTitleArgs(ErrorMessages.getMessage(ec));
                    }
                });
            }

            @Override
            public void onSuccess(final LockTempPwd pwd) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // A null result means no temporary password is active.
                        if (pwd != null) {
                            temporaryPassword = pwd.getPassword();
                            cancelPasswordButton.setVisibility(View.VISIBLE);
                            tempPasswordView.setText(pwd.getPassword());
                            // Expiry is the current time plus the remaining minutes: at 10:00 with
                            // getLeftMinutes() = 90, the tip shows 11:30 in dateFormat's pattern,
                            // next to the remaining use count.
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.MINUTE, pwd.getLeftMinutes());
                            tipsView.setText(String.format(activity.getString(R.string.cy_tips_use_temporary_password),
                                    pwd.getLeftCount(), dateFormat.format(cal.getTime())));
                        } else {
                            // With no password, both the send and cancel buttons are hidden, so
                            // setting a new password is the only action left.
                            temporaryPassword = null;
                            tipsView.setText(R.string.cy_tips_no_available_temporary_password);
                            sendPasswordButton.setVisibility(View.GONE);
                            cancelPasswordButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        // The three outcomes exclude each other: a network error reports the SDK's network-error
        // text, any other failure reports the server's message, and success casts the result data
        // to LockTempPwd, which may be null.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onStart();
                HttpResult httpResult = SecurityBiz.queryLockTempPassword(lock);
                if (httpResult.isNetworkError()) {
                    if (callback != null)
                        callback.onError(httpResult.code, ResourceHelper.getString2(com.quavarel.mobile.sdk.R.string.cy_network_error));
                } else if (!httpResult.isSuccess()) {
                    if (callback != null)
                        callback.onError(httpResult.code, httpResult.message);
                } else {
                    if (callback != null)
                        callback.onSuccess((LockTempPwd) httpResult.data);
                }
            }
        });
    }

    /**
     * The StatusCallback works in three steps: onSuccess fires before the request as a start
     * signal, then onError with a code and message on failure, or onFinish once the server accepts
     * the cancel.
     */
    private void cancelTempPassword(final DumbDevice lock, final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess();
                HttpResult httpResult = SecurityBiz.cancelLockTempPassword(lock);
                if (httpResult.isNetworkError()) {
                    if (callback != null)
                        callback.onError(httpResult.code, ResourceHelper.getString2(com.quavarel.mobile.sdk.R.string.cy_network_error));
                } else if (!httpResult.isSuccess()) {
                    if (callback != null)
                        callback.onError(httpResult.code, httpResult.message);
                } else {
                    if (callback != null)
                        callback.onFinish();
                }
            }
        });
    }

    /**
     * When the fragment becomes visible and a page host is attached, this restores the page title
     * and hides page-host position 2.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pageHost != null) {
            pageHost.setTitleRes(R.string.cy_temporary_password);
            pageHost.setPosition(2, View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_temp_password:
                // Opens the set-password screen for the same lock under the same "Lock" key,
                // sharing this fragment's page host, and shows it with index 0.
                BaseSmartHomeFragment fragment = new SetSmartLockTemporaryPasswordFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("Lock", lock);
                fragment.setArguments(bundle);
                fragment.setPageHost(pageHost);
                pageHost.showFragment(0, fragment);
                break;
            case R.id.btn_send_temp_password:

                break;
            case R.id.btn_cancel_temp_password:
                // This callback's onSuccess only starts the loading indicator, because
                // cancelTempPassword fires it before sending the request.
                cancelTempPassword(lock, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {

                    @Override
                    public void onSuccess() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(activity.getString(R.string.cy_loading));
                            }
                        });
                    }

                    @Override
                    public void onError(final int errorCode, final String msg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                // On failure the title first gets the generic failure text and
                                // then the message for the error code.
                                pageHost.setTitleResArgs(R.string.cy_tips_operate_failed);
                                pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode));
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
                                // Queries again after a successful cancel, so the password, tips
                                // and buttons are rebuilt from the server's answer.
                                queryTempPassword(lock);
                            }
                        });
                    }
                }));
                break;
            default:
                break;
        }
    }
}
