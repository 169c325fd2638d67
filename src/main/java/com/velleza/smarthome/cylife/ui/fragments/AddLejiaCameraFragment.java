/*
 * Form page for adding a camera by cloud id, device name, account and password. Each time it
 * becomes visible it sets the toolbar title and shows both buttons: the left one goes back, and
 * the right one confirms. Confirm trims the inputs, rejects an empty id, account or name with a
 * toast, and otherwise calls SecurityMgr.addLejiaCamera. Results come back through mainHandler: an
 * error code is shown as its message, and success shows a toast and leaves the page.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.security.SecurityMgr;
import com.velleza.smarthome.cylife.R;

public class AddLejiaCameraFragment extends BaseSmartHomeFragment {
    private EditText idInput;
    private EditText nameInput;
    private EditText accountInput;
    private EditText passwordInput;
    @Override
    public void onHiddenChanged(boolean paramBoolean) {
        super.onHiddenChanged(paramBoolean);
        // paramBoolean false means the page is now shown, as when the host activities call this
        // after back. Nothing happens before a page host is set.
        if (!paramBoolean && pageHost!=null){
            pageHost.setTitleRes(R.string.cy_add_camera);

            pageHost.setMenuItemRes(2,R.string.cy_confirm,-1);
            pageHost.setPosition(2, View.VISIBLE);
            pageHost.setPosition(0, View.VISIBLE);
            pageHost.setClickListener(0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When this is the first page in TestActivity it is off the back stack, so
                    // going back closes that screen.
                    activity.onBackPressed();
                }
            });
            pageHost.setClickListener(2, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Trimming makes whitespace-only input count as empty, and the values passed
                    // on carry no edge spaces.
                    String id = idInput.getText().toString().trim();
                    String deviceName = nameInput.getText().toString().trim();
                    String account = accountInput.getText().toString().trim();
                    String password = passwordInput.getText().toString().trim();
                    // The checks run id, then account, then name, so only the first missing field
                    // is reported; the password may be empty.
                    if (TextUtils.isEmpty(id)) {
                        // The field's label, with any colon removed, fills the placeholder in the
                        // not-empty message. The empty int array leaves the toast at duration 0.
                        pageHost.setTitleArgs(String.format(activity.getString(R.string.cy_tips_not_be_null), activity.getString(R.string.cy_cloud_id_).replace(":","")),new int[0]);
                        return;
                    }
                    if (TextUtils.isEmpty(account)) {
                        pageHost.setTitleArgs(String.format(activity.getString(R.string.cy_tips_not_be_null), activity.getString(R.string.cy_device_account_).replace(":","")),new int[0]);
                        return;
                    }
                    if (TextUtils.isEmpty(deviceName)) {
                        pageHost.setTitleArgs(String.format(activity.getString(R.string.cy_tips_not_be_null), activity.getString(R.string.cy_device_name_).replace(":","")),new int[0]);
                        return;
                    }
                    // SecurityMgr.addLejiaCamera calls onFinish when it starts and onSuccess when the camera is added
                    SecurityMgr.addLejiaCamera(id, deviceName, account, password, InnerClassHelper.createProxyInnerClassInstance(AddLejiaCameraFragment.this, new StatusCallback() {
                        // Nothing is done here; results are handled in onError and onSuccess.
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onError(final int code, String msg) {
                            // UI work is posted to mainHandler instead of running inside the
                            // callback.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pageHost.setTitleArgs(ErrorMessages.getMessage(code), new int[0]);
                                }
                            });
                        }

                        @Override
                        public void onSuccess() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                                    // Leaves the form after the success toast and returns to the
                                    // previous page, or closes TestActivity when this is its first
                                    // page.
                                    activity.onBackPressed();
                                }
                            });
                        }
                    }));
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent ignores the layout parameters of the layout's root.
        rootView = inflater.inflate(R.layout.cy_fragment_add_lejia_camera,null);
        idInput = (EditText) rootView.findViewById(R.id.et_id);
        nameInput = (EditText) rootView.findViewById(R.id.et_name);
        accountInput = (EditText) rootView.findViewById(R.id.et_account);
        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        return rootView;
    }

}
