/*
 * Turns a scanned QR code into a host-binding request. The query string after the last question
 * mark must carry exactly a chip_id and a numeric product_code, and these are passed to
 * UserManager.verifyCode. Each of the request's three callbacks posts its UI work through
 * mainHandler: onSuccess shows a submitting indicator, onError hides it and shows a tip chosen by
 * error code, and onFinish hides it, notifies device-list listeners and shows a success tip. The
 * return value tells the caller whether a request was sent.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.user.UserManager;
import com.velleza.smarthome.cylife.R;

public abstract class BindHostByScanningQrCodeFragment extends BaseSmartHomeFragment {
    private boolean scanEnabled = true;

    /**
     * Returns true only once verifyCode has been called; empty input, a code without a question
     * mark, missing keys or a parameter count other than two all give false. Example: for a code
     * ending in ?chip_id=AB12&product_code=7, content is chip_id=AB12&product_code=7, and the
     * request goes out with AB12 and 7.
     */
    public boolean handleQrCodeScanned(String qrCode, final Runnable onDismiss) {
        Log.w("onQrCodeScanned", "QrCode:" + qrCode);
        if (!TextUtils.isEmpty(qrCode)) {
            try {
                // query part holds "chip_id=..." and "product_code=..." in either order
                int firstQs = qrCode.lastIndexOf("?");
                String content = qrCode.substring(firstQs + 1);
                // The -1 check is what rejects a code with no question mark, because substring(0)
                // would otherwise yield the whole code as content.
                if (firstQs != -1 && content.contains("chip_id=") && content.contains("product_code=")) {
                    String[] ss = content.split("&");

                    // Exactly two non-empty parameters are accepted, so a third one such as &x=1
                    // makes the code be ignored rather than parsed.
                    if (ss.length == 2 && !TextUtils.isEmpty(ss[0]) && !TextUtils.isEmpty(ss[1])) {
                        String chip_id = null;
                        Integer product_code = null;
                        int chip_id_index = 0;
                        // Finds which half holds chip_id and treats the other half as
                        // product_code. That value is parsed with Integer.valueOf, which throws on
                        // non-digits; the throw lands in the catch below.
                        if ((chip_id_index = ss[0].indexOf("chip_id=")) == -1) {
                            chip_id_index = ss[1].indexOf("chip_id=");
                            chip_id = ss[1].substring(chip_id_index + "chip_id=".length());
                            product_code = Integer.valueOf(ss[0].substring(ss[0].indexOf("product_code=") + "product_code=".length()));
                        } else {
                            chip_id = ss[0].substring(chip_id_index + "chip_id=".length());
                            product_code = Integer.valueOf(ss[1].substring(ss[1].indexOf("product_code=") + "product_code=".length()));
                        }
                        UserManager.verifyCode(chip_id, product_code, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                            @Override
                            public void onSuccess() {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoading(activity.getString(R.string.cy_submitting));
                                    }
                                });
                            }

                            @Override
                            public void onError(final int errorCode, final String errorMessage) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        String errorTip = null;
                                        // Known codes each pick their own tip text. 611, 612 and
                                        // 614 share the network-error text; every other code falls
                                        // back to the generic failure text. In both of those cases
                                        // the code is filled into the format.
                                        if (errorCode == 5208) {
                                            errorTip = activity.getString(R.string.cy_tips_add_host_fail_you_have_bound);
                                        } else if (errorCode == 5209) {
                                            errorTip = activity.getString(R.string.cy_tips_add_host_fail_host_bound_by_other);
                                        } else if (errorCode == 5222) {
                                            errorTip = activity.getString(R.string.cy_tips_the_host_product_code_not_exist);
                                        } else if (errorCode == 1009) {
                                            errorTip = activity.getString(R.string.cy_tips_the_host_offline);
                                        } else if (errorCode == 611 || errorCode == 612 || errorCode == 614) {
                                            errorTip = String.format(activity.getString(R.string.cy_tips_network_error_with_code), errorCode);
                                        } else {
                                            errorTip = String.format(activity.getString(R.string.cy_tips_add_host_fail_with_error_code), errorCode);
                                        }
                                        pageHost.createDialogWithRes(null, activity.getString(R.string.cy_tips), errorTip,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // The caller decides what follows a failed bind.
                                                        // With no callback, the page is left through the
                                                        // back action.
                                                        if (onDismiss != null) {
                                                            onDismiss.run();
                                                        } else {
                                                            activity.onBackPressed();
                                                        }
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
                                        // Listeners are told the device list changed before the
                                        // success tip shows, and confirming that tip leaves the
                                        // page.
                                        DeviceMgr.notifyDevListDataChangedListener();
                                        pageHost.createDialogWithRes(null, activity.getString(R.string.cy_tips), activity.getString(R.string.cy_tips_operate_successed),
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
                        scanEnabled = false;
                        return true;
                    }
                }
            } catch (Exception e) {
                // A parse failure, such as a non-numeric product_code, is logged and reported
                // through the page title, then falls through to return false.
                e.printStackTrace();
                pageHost.setTitleResArgs(R.string.cy_tips_get_host_info_failed);
            }
        }
        return false;
    }

}
