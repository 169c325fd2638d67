/*
 * Listens for MQTT messages about another user binding, unbinding or changing authorization on a
 * device, and shows each one as a modal notice dialog, one at a time. onMessage parses the JSON
 * payload and picks a string resource from its "opt" field. It formats that string as HTML and
 * queues a Runnable that builds and shows the dialog. The dispatching flag, guarded by the
 * listener's monitor, lets only one drainTask be posted to the UI thread at a time. Each dialog's
 * OK button, or a failure to show it, runs drainTask again to show the next notice, except when
 * the logged-in user's own binding is removed, which logs out and drops the queue.
 */
package com.velleza.smartrobot.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.iot.MqttListenerRegistry;
import com.velleza.smartrobot.iot.engine.MqttIotEngine;
import com.velleza.smartrobot.utils.ActivityStackManager;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.FontTagHandler;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONObject;

class MainActivityBindChangeListener implements MqttListenerRegistry.MqttMessageListener {
    final MainActivity mainActivity;
    /**
     * FIFO of dialog tasks waiting their turn; it is only read or changed while holding this
     * listener's lock.
     */
    Queue<Runnable> pendingMessages;
    /**
     * True from the moment a drain is posted until drainTask finds the queue empty, so messages
     * that arrive while a dialog is up are only queued, not posted again.
     */
    boolean dispatching;
    /**
     * Takes the next queued task and runs it outside the lock; with an empty queue it sets
     * dispatching back to false, so the next onMessage posts a new drain.
     */
    Runnable drainTask;
    MainActivityBindChangeListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.pendingMessages = new LinkedList<Runnable>();
        drainTask = new Runnable() {
            @Override
            public void run() {
                Runnable runnable;
                // Polling and updating the flag under the same lock onMessage uses means a message
                // added in between is either polled here or sees dispatching false and posts its
                // own drain.
                synchronized (MainActivityBindChangeListener.this) {
                    runnable = pendingMessages.poll();
                    dispatching = runnable != null;
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        };
    }

    @Override
    public void onMessage(MqttIotEngine.MqttCustomMessage customMessage) {
        try {
            //已经destroy
            if (mainActivity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && mainActivity.isDestroyed())) {
                return;
            }
            BaseActivity.logger.info("TTT", "customMessage:" + customMessage.data);
            JSONObject json = new JSONObject(customMessage.data);
            VellezaUser user = VellezaConfig.getCurrentUser();
            String serialNumber = VellezaConfig.getCurrentSerialNumber();
            // Nothing is shown without a logged-in user and a selected device; user is also needed
            // later by the OK handler.
            if (user == null || TextUtils.isEmpty(serialNumber)) {
                return;
            }

            // optString returns an empty string for a missing key instead of throwing.
            String loginName = json.optString("LoginName");
            String opUser = json.optString("opt_User");
            String serialnumber = json.optString("Serialnumber");
            String opt = json.optString("opt");

            //其他用户绑定/解绑/修改用户当前控制设备
            int rid = -1;
            // Example: opt "update" with a non-empty opt_User and a State key gives an enable or
            // disable notice; "update" without them gives the generic update notice; any other opt
            // leaves rid at -1 and the message is dropped.
            switch (opt) {
                case "update":
                    rid = R.string.tips_user_bind_device_update;
                    if (!TextUtils.isEmpty(opUser) && json.has("State")) {
                        boolean enable = json.optBoolean("State", false);
                        rid = enable ? R.string.tips_user_bind_device_auth_enable : R.string.tips_user_bind_device_auth_disable;
                    }
                    break;
                case "insert":
                    rid = R.string.tips_user_bind_device;
                    break;
                case "remove":
                    rid = R.string.tips_user_unbind_device;
                    break;
                default:
                    break;
            }
            if (rid == -1) {
                return;
            }
            // The dialog goes on the front activity, falling back to MainActivity's activity when
            // none is tracked or when the front one is a bind screen.
            Activity activity = ActivityStackManager.getCurrentActivity();
            if (activity == null) {
                activity = mainActivity.activity;
            }
            if (activity instanceof BindDeviceActivity || activity instanceof ScanningBindDeviceActivity1) {
                activity = mainActivity.activity;
            }
            String html;
            // This must test the same condition as the auth branch above, because those templates
            // take nine arguments (operator, login name, serial) while the others take six
            // (serial, then login name).
            if ("update".equals(opt) && !TextUtils.isEmpty(opUser) && json.has("State")) {
                html = String.format(mainActivity.getString(rid),
                        "#F84E4E", 16.0f, opUser, "#F84E4E", 16.0f,
                        loginName, "#F84E4E", 16.0f, serialnumber);
            } else {
                html = String.format(mainActivity.getString(rid), "#F84E4E", 16.f, serialnumber, "#F84E4E", 16.f, loginName);
            }
            final Context context = activity;
            // Built now but run later on the UI thread, when drainTask reaches it in the queue.
            Runnable message = InnerClassHelper.createProxyInnerClassInstance(mainActivity.activity, new Runnable() {
                @Override
                public void run() {
                    // If the host activity died while this waited, skip straight to the next
                    // notice so the queue does not stall.
                    if (InnerClassHelper.isActivityDestroyed((Activity) context)) {
                        drainTask.run();
                        return;
                    }
                    TextView tv = new TextView(context);
                    tv.setTextSize(14.f);
                    tv.setTextColor(0xff000000);
                    tv.setGravity(Gravity.CENTER);

                    // 12 dp in pixels for this screen, e.g. 36 px at density 3.
                    int padding = DensityUtils.dpToPx(context, 12.f);
                    ViewCompat.setPaddingRelative(tv, padding, padding, padding, padding);
                    // The four-argument Html.fromHtml exists only from API 24; older devices use
                    // the three-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tv.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, null, new FontTagHandler(context)));
                    } else {
                        tv.setText(Html.fromHtml(html, null, new FontTagHandler(mainActivity.activity)));
                    }

                    final AlertDialog dialog = new AlertDialog.Builder(context).
                            setTitle(R.string.notification).
                            setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    //当前用户的控制设备被授权物主或所有者取消授权/删除
                                    if ("remove".equals(opt) && loginName.equals(user.getLoginName())) {
                                        VellezaConfig.logout(mainActivity.activity);
                                        synchronized (MainActivityBindChangeListener.this) {
                                            pendingMessages.clear();
                                            dispatching = false;
                                        }
                                    } else {
                                        // Any other notice moves the queue on to the next one.
                                        drainTask.run();
                                    }
                                }
                            }).setView(tv).create();
                    // The dialog can only be closed with OK, so that button is the only normal way
                    // the queue advances.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setOnShowListener(VellezaApplication.getInstance());
                    try {
                        dialog.show();
                        dispatching = true;
                    } catch (Exception e) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e1) {
                        }
                        drainTask.run();
                    }
                }
            });
            boolean post;
            // Enqueuing and the check-and-set of dispatching are one atomic step, so only the
            // first message of an idle period posts drainTask.
            synchronized (this) {
                pendingMessages.add(message);
                post = !dispatching;
                dispatching = true;
            }
            if (post) {
                // Dialogs must be built on the UI thread of the activity that hosts them.
                activity.runOnUiThread(drainTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
