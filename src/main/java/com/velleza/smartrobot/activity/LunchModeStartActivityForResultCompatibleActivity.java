/*
 * Hosts a short-lived, mostly invisible screen that handles one job per launch, chosen by the
 * "requestCode" extra: camera and audio permission flows, device-manager results, overlay and
 * write-settings checks before video monitoring or calls, and generic runtime-permission requests.
 * A generic request is parked in the static pendingRequest by startPermissionRequest, claimed in
 * loadViewAndDataAfterOnCreate, and resolved in onRequestPermissionsResult or through
 * PermissionCallback. Settings screens return to onActivityResult, which either opens the monitor
 * or call, relaunches itself, or shows a toast and finishes. A 10-second handler message closes
 * the screen if a started call or monitor does not take over first.
 */
package com.velleza.smartrobot.activity;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.robotchat.RobotChatActivity;
import com.velleza.smartrobot.utils.AndroidUtils;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.ToastUtils;
import com.ucsrtctcp.tools.CustomLog;
import com.yzx.im_demo.VideoConverseActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import permissions.dispatcher.PermissionUtils;

public class LunchModeStartActivityForResultCompatibleActivity extends BaseActivity {

    /**
     * Job selector read from the launching intent; it defaults to 0, which matches no case, so
     * such a launch does nothing.
     */
    int requestCode;
    private FrameLayout loadingContainer;
    private TextView messageView;
    /**
     * Guards onResume so the loading overlay is attached only once, because adding a view that
     * already has a parent throws.
     */
    private boolean addedToWindow;
    /**
     * Static so that a request object can cross an activity launch, since the intent carries only
     * the permission names; it is cleared as soon as an instance claims it.
     */
    private static PermissionRequest pendingRequest;
    private String[] permissionsToCheck;
    /**
     * The request claimed from pendingRequest; onRequestPermissionsResult reports the outcome to
     * it.
     */
    private PermissionRequest permissionRequest;
    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        // The switch below dispatches on this code; codes 112, 113 and 115 pass this activity to
        // LunchModePermissions, and 114 opens the device manager for a result.
        requestCode = getIntent().getIntExtra("requestCode", 0);
        switch (requestCode){
            case 112: LunchModePermissions.requestCameraAudioAlt(LunchModeStartActivityForResultCompatibleActivity.this);
                break;
            case 113:  LunchModePermissions.requestCameraAudio(LunchModeStartActivityForResultCompatibleActivity.this);
                break;
            case 114:
                // The result comes back to onActivityResult under code 114, where the current
                // device is chosen again.
                startActivityForResult(new Intent(activity,DeviceManageActivity.class), 114);
                break;
            case 115:
                LunchModePermissions.requestRecordAudio(LunchModeStartActivityForResultCompatibleActivity.this);
                break;
            case 35071:
                // The permission names arrive in the intent while the request object comes through
                // the static field; both must describe the same set before anything is asked.
                permissionsToCheck = getIntent().getStringArrayExtra("WillCheckedPermissions");
                if(pendingRequest == null || pendingRequest.joinedPermissions == null){//如果申请权限的请求信息为空，或者申请权限的标记信息为空，将不通过
                    finish();
                    return;
                }
                if(null != permissionsToCheck && permissionsToCheck.length>0){
                    // Rebuilds the key exactly as startPermissionRequest built it: non-empty names
                    // joined with no separator, so {"A", "", "B"} gives "AB".
                    String tempStr = "";
                    for (String permission : permissionsToCheck) {//简单点处理，不做更复杂的判断。
                        if(TextUtils.isEmpty(permission)) continue;//该权限为空，不处理
                        tempStr+= permission;
                    }
                    // A key that differs means the parked request belongs to another set of
                    // permissions, so it is left unclaimed and the screen closes.
                    if(!pendingRequest.joinedPermissions.equals(tempStr)){
                        finish();//权限不匹配，不予处理
                        return;
                    }
                    // Taking the request and clearing the static slot means a second launch with
                    // the same names finds nothing and finishes.
                    permissionRequest = pendingRequest;//保存请求信息
                    pendingRequest = null;

                    // Three outcomes follow: everything already granted, a rationale shown through
                    // the request's own callback, or a direct system prompt. The last two finish
                    // through onRequestPermissionsResult or PermissionCallback.
                    if(PermissionUtils.hasSelfPermissions(LunchModeStartActivityForResultCompatibleActivity.this, permissionsToCheck)){
                        //当前应用已经被准许
                        permissionRequest.setSettingsFlags(false,true);
                        permissionRequest.grant();
                        finish();
                    }else if(PermissionUtils.shouldShowRequestPermissionRationale(LunchModeStartActivityForResultCompatibleActivity.this,permissionsToCheck) && permissionRequest.shouldShowRationale()){
                        //当前应用没有准许，需要先向用户说明申请理由
                        PermissionRequest request = permissionRequest;
                        // requestWithCallback does nothing in the base class, so a request that
                        // does not override it leaves this screen open with no further action.
                        request.requestWithCallback(new PermissionCallback(LunchModeStartActivityForResultCompatibleActivity.this,request,permissionsToCheck),permissionsToCheck);
                    }else{
                        //当前应用没有准许，直接申请权限
                        permissionRequest.setSettingsFlags(true,false);
                        // The system answer arrives in onRequestPermissionsResult under the same
                        // code, 35071.
                        ActivityCompat.requestPermissions(LunchModeStartActivityForResultCompatibleActivity.this,permissionsToCheck, 35071);
                    }
                }else{
                    finish();
                }
                break;
        }

    }
    /**
     * Starts a fresh instance for the given code. When the caller is itself this activity, it
     * finishes, so the new instance replaces the old one.
     */
    public static void startWithRequestCode(Context context, int requestCode){
        Intent intent = new Intent(context,LunchModeStartActivityForResultCompatibleActivity.class);
        intent.putExtra("requestCode", requestCode);
        context.startActivity(intent);
        if(context instanceof LunchModeStartActivityForResultCompatibleActivity){//如果启动自己自己，就关闭自己
            ((LunchModeStartActivityForResultCompatibleActivity)context).finish();
        }
    }

    /**
     * 申请权限的用户授权后得到的结果，
     * @param layout
     */
    @Override
    public void onRequestPermissionsResult(int layout, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The parameter named layout carries the request code. Every result is first passed to
        // LunchModePermissions, whatever its code.
        super.onRequestPermissionsResult(layout, permissions, grantResults);
        LunchModePermissions.onLunchModePermissionResult(this,layout,grantResults);

        // Only the generic permission flow is settled here; all other codes are handled by the
        // call above.
        if(layout == 35071){
            // All granted: the request is told so and the screen closes.
            if(PermissionUtils.verifyPermissions(grantResults)){
                permissionRequest.grant();
                finish();
            }else{
                // Denied, and the system would show no rationale now; the request gets denied()
                // with the names. If a rationale is still allowed, proceed() is called instead.
                // Every path finishes the screen.
                if(!PermissionUtils.shouldShowRequestPermissionRationale(LunchModeStartActivityForResultCompatibleActivity.this,permissionsToCheck)){
                    permissionRequest.denied(permissionsToCheck);
                    finish();
                }else{
                    permissionRequest.proceed();
                    finish();
                }
            }
        }
    }
    /**
     * 权限申请信息
     */
    public static abstract class PermissionRequest{
        /**
         * Key built by startPermissionRequest and compared in loadViewAndDataAfterOnCreate; null
         * makes the check fail and the screen close.
         */
        String joinedPermissions;
        /**
         * Empty here; a subclass that wants a rationale step overrides it and later calls proceed
         * or cancel on the passed callback.
         */
        public void requestWithCallback(permissions.dispatcher.PermissionRequest permissionCallback, String... permissionsToCheck) {
        }

        /**
         * Called with (false, true) when everything is already granted and with (true, false) just
         * before a system prompt; the base class ignores both.
         */
        public void setSettingsFlags(boolean showRationale, boolean setSettingsFlags) {

        }

        /**
         * Must return true as well as the system's own rationale check before requestWithCallback
         * is used.
         */
        public abstract boolean shouldShowRationale();

        public abstract void proceed();

        public abstract void grant();

        public void denied(String... permissions) {

        }
    }
    /**
     * Adapts the PermissionsDispatcher rationale callback to this screen. It holds the activity
     * weakly, so keeping the callback does not keep the activity reachable.
     */
    private static class PermissionCallback implements permissions.dispatcher.PermissionRequest {
        private final WeakReference<LunchModeStartActivityForResultCompatibleActivity> activityRef;
        private String[] permissions;
        private PermissionRequest request;
        /**
         * The permission array is stored as given and reused for the system prompt in proceed.
         */
        private PermissionCallback(LunchModeStartActivityForResultCompatibleActivity weakTarget, PermissionRequest request, String... permissions) {
            this.activityRef = new WeakReference<>(weakTarget);
            this.request = request;
            this.permissions = permissions;
        }

        /** 说明理由后继续申请权限 */
        @Override
        public void proceed() {
            // Once the activity has been collected, proceed and cancel both do nothing.
            LunchModeStartActivityForResultCompatibleActivity target = activityRef.get();
            if (target != null) {
                request.setSettingsFlags(true, false);
                // Re-enters the normal path: the answer arrives in onRequestPermissionsResult
                // under 35071.
                ActivityCompat.requestPermissions(target, permissions, 35071);
            }
        }

        /** 说明理由后不再申请 */
        @Override
        public void cancel() {
            // Declining the rationale reports denial with the stored names and closes the screen.
            LunchModeStartActivityForResultCompatibleActivity target = activityRef.get();
            if (target != null) {
                request.denied(permissions);
                target.finish();
            }
        }
    }
    /**
     * Entry point for any caller. It parks the request in the static slot, then launches this
     * screen, which verifies the names and asks only when needed.
     */
    public static void startPermissionRequest(Context context, PermissionRequest request,String ...permissions){

        // With null or no names the key is not rebuilt, and the launched screen finishes at its
        // empty-array or null-key check.
        if(null != permissions && permissions.length>0){
            request.joinedPermissions = "";//置空操作，防止多选的竞争
            for (String permission : permissions) {//简单点处理，不做更复杂的判断。
                if(TextUtils.isEmpty(permission)) continue;//该权限为空，不处理
                request.joinedPermissions+= permission;
            }
        }
        // Overwrites any request still parked, so only the latest call can be claimed.
        pendingRequest = request;//存放需要申请权限的请求信息
        Intent intent = new Intent(context,LunchModeStartActivityForResultCompatibleActivity.class);//跳到处理页面看看有没有权限。
        intent.putExtra("requestCode",35071);//权限检测的请求码
        // The raw array, empty names included, goes in the intent; the screen filters it again
        // when rebuilding the key.
        intent.putExtra("WillCheckedPermissions",permissions);//保持需要检测的权限
        context.startActivity(intent);
    }
    /**
     * 创建全屏的页面
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the loading overlay in code: a full-size frame holding a centered vertical column
        // with a 56 dp spinner above a white 16 sp message.
        loadingContainer = new FrameLayout(this);
        LinearLayout manager = new LinearLayout(this);
        // -2 is WRAP_CONTENT; addView creates FrameLayout.LayoutParams here, which is what makes
        // the cast and the gravity setting below work.
        loadingContainer.addView(manager, -2, -2);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) manager.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        ProgressBar pb = new ProgressBar(activity);
        final int size = DensityUtils.dp2px(LunchModeStartActivityForResultCompatibleActivity.this,56f);
        manager.setOrientation(LinearLayout.VERTICAL);
        manager.setGravity(Gravity.CENTER_HORIZONTAL);
        manager.addView(pb, size, size);
        messageView = new TextView(LunchModeStartActivityForResultCompatibleActivity.this);
        messageView.setTextSize(16);
        messageView.setTextColor(Color.WHITE);
        // Translucent black backdrop; the overlay is only built here and is attached to the window
        // in onResume.
        loadingContainer.setBackgroundColor(0x8F000000);
        manager.addView(messageView, -2, -2);
        loadingContainer.setVisibility(View.GONE); //默认设置为不可见。
    }

    /**
     * 在加入渲染层
     *
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set even when no content view is found, so attaching is never retried.
        if(!addedToWindow){
            addedToWindow = true;
            // -1 is MATCH_PARENT, so the overlay covers the whole content area.
            ViewGroup content = (ViewGroup) AndroidUtils.getContentView(this);
            if (content != null){
                content.addView(loadingContainer, -1, -1);
            }
        }
    }

    /**
     * 显示加载状态的蒙层
     * @param message
     */
    private void showMessage(String message){
        // Used with an empty string while onActivityResult waits for the overlay permission to
        // show up.
        messageView.setText(message);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载数据的蒙层
     */
    private void hideMessage(){
        loadingContainer.setVisibility(View.GONE);
    }
    boolean dialogShown = false;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keeps the ACTION_DOWN notification that Activity normally sends before dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onUserInteraction();
        }
        // The window's views get the event first; whatever they do, true is returned.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Because true is returned here as well, onTouchEvent of this activity is never reached.
        return true;
    }
    /**
     * 开启机器聊天
     */
    void openRobotChat(){
        // Opens the chat for the current serial number; this screen has nothing more to do, so it
        // closes.
        RobotChatActivity.start(activity, VellezaConfig.getCurrentSerialNumber(),null);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static slot, which drops any request still waiting to be claimed when this
        // instance goes away.
        pendingRequest = null;
        super.onDestroy();
    }
    /**
     * 开启视频监控
     */
    void checkOverlayForMonitor() {
        // From API 23, overlay and write-settings access must both be present; otherwise
        // setLastIndex opens a settings screen and the flow continues in onActivityResult under
        // 113.
        if (Build.VERSION.SDK_INT >= 23) {
            // True only when both permissions are already granted.
            if (setLastIndex(113)) {
                openMonitor();
            }
        }else{
            openMonitor();
        }
    }

    /**
     * 权限申请
     * @param requestCode
     * @return
     */
    @TargetApi(23)
    private boolean setLastIndex(int requestCode) {
        // Returns true when both are granted. Otherwise it asks for one at a time, overlay first,
        // and returns false; the answer comes back to onActivityResult with the given code.
        boolean canDrawOverlays = Settings.canDrawOverlays(this);
        boolean canWriteSettings = Settings.System.canWrite(this);
        if (!canDrawOverlays || !canWriteSettings) {
            // Records which screen is being opened; onActivityResult uses it to tell a finished
            // overlay step from a finished write-settings step.
            needOverlay = !canDrawOverlays;
            Uri uri = Uri.parse("package:" + getPackageName());
            Intent intent;
            if (needOverlay) {
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
            } else {
                intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, uri);
            }
            try {
                // Clears dialogShown so that the result of this launch is processed.
                startActivityForResult(intent, requestCode);
                dialogShown = false;
            } catch (Exception ex) {
                ex.printStackTrace();
                // No settings screen could be opened, so a dialog takes over and onActivityResult
                // ignores the code that comes back.
                dialogShown = true;
                String message = getString(R.string.tips_can_not_request_special_permissions);
                // The position of '@' is taken before replacing it, so the span covers the
                // inserted names: '@' at 6 with a 20-character replacement colors characters 6 to
                // 26.
                int index = message.indexOf('@');
                String replace = getString(R.string.permission_overlay_window) + ","+getString(R.string.permission_write_settings);
                message = message.replace("@", replace);

                SpannableString spanString = new SpannableString(message);
                ForegroundColorSpan span = new ForegroundColorSpan(0xFFF74C31);
                int flag = Spannable.SPAN_INCLUSIVE_EXCLUSIVE;
                spanString.setSpan(span, index, index + replace.length(), flag);
                final Uri finalUri = uri;
                // The dialog cannot be dismissed by touch or back; both buttons finish the screen,
                // and OK first tries this app's details page in system settings.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.tips)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, finalUri));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                finish();
                            }
                        }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).setMessage(spanString).create();
                // Its show listener is the application instance.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setOnShowListener(VellezaApplication.getInstance());
                dialog.show();
            }
        } else {
            return true;
        }
        return false;
    }
    void close(){
        finish();
    }
    /**
     * 开启机器视频监控
     */
    private void openMonitor(){
        // No network, or a 2G link, shows a toast and closes the screen.
        if(!checkNetworkForCall(LunchModeStartActivityForResultCompatibleActivity.this, false)){
            finish();
            return;
        }
        // Without a current device there is nothing to monitor, so the screen closes.
        final Device device = VellezaConfig.getCurrentDevice();
        if(device != null) {
            final Context appContext = getApplicationContext();
            // The target is started only after login completes, from a runnable wrapped by
            // InnerClassHelper.createProxyInnerClassInstance.
            VellezaConfig.loginUcsThenRun(this, InnerClassHelper.createProxyInnerClassInstance(true, this, new Runnable() {
                @Override
                public void run() {
                    Intent i;
                    int deviceTypeId = device.getDeviceTypeID();
                    // Balance-car and JiaYuan types, and any robot for which isDesktopRobot() is
                    // true, use the JiaYuan monitor; every other type uses VideoMonitorActivity.
                    if (deviceTypeId == VellezaConfig.SupportDeivceType.BalanceCarRobot.getType() ||
                            VellezaConfig.SupportDeivceType.SmartRobot_JiaYuan.getType() == deviceTypeId ||
                            isDesktopRobot()) {
                        i = new Intent(appContext, JiaYuanVideoMonitorActivity.class);
                    } else {
                        i = new Intent(appContext, VideoMonitorActivity.class);
                    }
                    i.putExtra("userId", VellezaConfig.getCurrentSerialNumber());
                    i.putExtra("isMonitor", true);
                    i.putExtra("deviceTypeId",deviceTypeId);
                    // The application context is not an activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    logger.info("TTT","device2:" + device.getDeviceTypeID());
                    appContext.startActivity(i);
                }
            }));
            // If login or the start takes longer than 10 seconds, message 1 finishes this screen.
            timeoutHandler.sendEmptyMessageDelayed(1, 10 * 1000L);
        }else {
            finish();
        }
    }
    /**
     * Main-looper handler whose only message, 1, is the timeout that closes the screen.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    finish();
                    break;
            }
        }
    };
    @Override
    public void finish() {
        // Dropping queued messages means a pending timeout cannot call finish again after the
        // screen has already closed.
        timeoutHandler.removeCallbacksAndMessages(null);
        super.finish();
    }

    /**
     * 上次申请的是否为悬浮窗权限
     */
    private boolean needOverlay = true;
    /**
     * Same as checkOverlayForMonitor, but for a video call, using code 112.
     */
    void checkOverlayForCall(){
        if (Build.VERSION.SDK_INT >= 23) {
            if (setLastIndex(112)) {
                openVideoCall();
            }
        }else{
            openVideoCall();
        }
    }

    /**
     * 打开视频通话
     */
    private void openVideoCall(){
        // Same network rule as the monitor: no connection or 2G ends the flow.
        if (!checkNetworkForCall(LunchModeStartActivityForResultCompatibleActivity.this, false)) {
            finish();
            return;
        }
        final Device device = VellezaConfig.getCurrentDevice();
        if(device != null) {
            final Context appContext = getApplicationContext();
            VellezaConfig.loginUcsThenRun(this, InnerClassHelper.createProxyInnerClassInstance(true, this, new Runnable() {
                @Override
                public void run() {
                    Intent i;
                    // Only the JiaYuan type uses the JiaYuan screen for calls; every other type
                    // uses VideoConverseActivity.
                    if (VellezaConfig.SupportDeivceType.SmartRobot_JiaYuan.getType() == device.getDeviceTypeID()) {
                        i = new Intent(appContext, JiaYuanVideoMonitorActivity.class);
                    } else {
                        i = new Intent(appContext, VideoConverseActivity.class);
                    }

                    // setFlags replaces any earlier flags, so it must run before addFlags adds
                    // NEW_TASK further down.
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    String phone = device.getSerialNumber();
                    i.putExtra("userName",phone);
                    i.putExtra("userId", phone);
                    i.putExtra("call_phone", phone);
                    i.putExtra("isMonitor", false);
                    i.putExtra("deviceTypeId",device.getDeviceTypeID());
                    logger.info("TTT", "device:" + device.getDeviceTypeID());
                    // Required because the start uses the application context.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(i);
                }
            }));

            // Same 10-second safety timeout as openMonitor.
            timeoutHandler.sendEmptyMessageDelayed(1, 10 * 1000L);
        }else {
            finish();
        }
    }

    /**
     * 判断是否有渲染层权限
     * @param context
     * @return
     */
    public static boolean canDrawOverlay(Context context){
        // Below API 23 the permission needs no runtime grant. From API 27 only
        // Settings.canDrawOverlays is used. Between the two, a negative answer is checked again
        // through AppOps.
        if (Build.VERSION.SDK_INT < 23) return true;
        else if (Build.VERSION.SDK_INT >= 27) return Settings.canDrawOverlays(context);
        else {
            if (Settings.canDrawOverlays(context)) return true;
            else {
                try {
                    AppOpsManager mAppOpsManager = (AppOpsManager)context.getSystemService(APP_OPS_SERVICE);
                    // The op is checked by name for this app's uid and package; checkOpNoThrow
                    // returns a mode instead of throwing.
                    int mode = mAppOpsManager.checkOpNoThrow("android:system_alert_window", Process.myUid(), context.getPackageName());
                    logger.info("LunchModeStartActivityForResultCompatibleActivity","android:system_alert_window: mode=" + mode);
                    // Only MODE_ALLOWED counts, and any exception counts as not allowed.
                    return (mode == AppOpsManager.MODE_ALLOWED);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the overlay and write-settings screens; on API 23 and above the runnable
        // below chooses what follows, and below 23 nothing is done for these codes.
        if(requestCode == 112 || requestCode == 113){
            if (Build.VERSION.SDK_INT >= 23) {
                // Set when no settings screen could be opened and the dialog is already handling
                // it.
                if(dialogShown){
                    return;
                }

                // Inside this runnable, requestCode is the result's code, not the field, and it
                // decides between monitor (113) and call (112).
                final Runnable runnable = InnerClassHelper.createProxyInnerClassInstance(new Runnable() {
                    @Override
                    public void run() {
                        hideMessage();
                        boolean canDrawOverlays = Settings.canDrawOverlays(LunchModeStartActivityForResultCompatibleActivity.this) ;
                        if(!canDrawOverlays){
                            canDrawOverlays = canDrawOverlay(LunchModeStartActivityForResultCompatibleActivity.this);
                        }
                        boolean canWriteSettings = Settings.System.canWrite(LunchModeStartActivityForResultCompatibleActivity.this);


                        // Both granted: the requested feature opens directly.
                        if (canDrawOverlays && canWriteSettings) {
                            LunchModeStartActivityForResultCompatibleActivity.this.needOverlay = false;
                            if (requestCode == 113) {
                                openMonitor();
                            } else {
                                openVideoCall();
                            }
                        } else if (canDrawOverlays && !canWriteSettings && needOverlay) {
                            // Overlay granted, write-settings still missing, and the last step was
                            // the overlay one: relaunch for the next step. For example, both
                            // missing → overlay screen → overlay granted → new instance opens
                            // write-settings.
                            LunchModeStartActivityForResultCompatibleActivity.this.needOverlay = false;
                            startWithRequestCode(LunchModeStartActivityForResultCompatibleActivity.this, requestCode);
                            finish();
                        } else {
                            // Any other case is final: a toast names the missing permission,
                            // overlay taking priority, then the screen closes.
                            LunchModeStartActivityForResultCompatibleActivity.this.needOverlay = true;
                            String message = getString(R.string.tips_no_permissions_do_this_opreate);
                            // The span starts two characters after the colon, where the format
                            // placeholder is expected: "No permission: %s" has its colon at 13, so
                            // coloring starts at 15.
                            int index = message.indexOf(':') + 2;

                            String replace = getString(canDrawOverlays ? R.string.permission_write_settings : R.string.permission_overlay_window);
                            // The name is substituted by String.format, so the colored range is
                            // the inserted name's length from that index.
                            message = String.format(message, replace);
                            SpannableStringBuilder spanString = new SpannableStringBuilder(message);
                            ForegroundColorSpan span = new ForegroundColorSpan(0xFFE88D7F);
                            spanString.setSpan(span, index, index + replace.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ToastUtils.showCenteredToast(LunchModeStartActivityForResultCompatibleActivity.this, spanString);
                            finish();
                        }
                    }
                });
                // If the grant is already visible it runs now; otherwise the overlay shows and the
                // check is polled.
                if (Settings.canDrawOverlays(LunchModeStartActivityForResultCompatibleActivity.this)) {
                    runnable.run();
                } else {
                    showMessage("");
                    // Polls every 100 ms for up to 1.5 s. A positive tick cancels the timer and
                    // runs the runnable at once; if none comes, onFinish runs it after 1.5 s
                    // anyway.
                    new CountDownTimer(1500, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Also accepts the AppOps answer from canDrawOverlay, which can be
                            // true while Settings.canDrawOverlays is still false.
                            if (Settings.canDrawOverlays(LunchModeStartActivityForResultCompatibleActivity.this)||canDrawOverlay(LunchModeStartActivityForResultCompatibleActivity.this)) {
                                cancel();
                                onFinish();
                            }
                        }

                        @Override
                        public void onFinish() {
                            runnable.run();
                        }
                    }.start();
                }
            }

        }else if(requestCode == 114){
            // Back from the device manager: the current binding is chosen again from the saved
            // list.
            List<Device_Bind> binds = VellezaConfig.getConfigList(VellezaConfig.Config.DeviceBinds, Device_Bind.class);
            if(VellezaConfig.ensureDeviceBound(LunchModeStartActivityForResultCompatibleActivity.this, binds)){
                VellezaUser user = VellezaConfig.getConfig(VellezaConfig.Config.CurUser, VellezaUser.class);
                Device_Bind curBind = VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind, Device_Bind.class);
                // A saved binding with another login name is dropped and removed from storage.
                if(curBind != null && !curBind.LoginName.equals(user.getLoginName())) {
                    //当前绑定不属于当前用户时清除
                    curBind = null;
                    VellezaConfig.saveConfig(VellezaConfig.Config.CurDeviceBind, (Object) null);
                }
                int allSize = 0;
                int binCount = 0;
                Device_Bind selectedBind;
                selectedBind = null;
                // Walks the list for an eligible binding, meaning enabled or main. It counts every
                // eligible one seen in allSize and, in binCount, those whose serial differs from
                // the current one.
                for (Device_Bind bind : binds) {
                    // Bindings that are neither enabled nor main are skipped and count toward
                    // neither total.
                    if(bind.IsEnable || bind.IsMain){
                        ++allSize;
                    }else{
                        continue;
                    }

                    // Serial comparison assumes non-null serial numbers.
                    if(curBind != null && !curBind.Serialnumber.equals(bind.Serialnumber)){
                        ++binCount;
                    }

                    // Remembers the first eligible binding as the fallback.
                    if(selectedBind == null){
                        selectedBind = bind;
                    }
                    // With no current binding the first eligible one is taken. Otherwise the loop
                    // stops at the entry with the same serial, replacing curBind with that list
                    // entry.
                    if(curBind == null || curBind.Serialnumber.equals(bind.Serialnumber)){
                        curBind = bind;
                        break;
                    }

                }
                // Equal counts mean no eligible entry matched. For example, with A, B, C eligible
                // and current B, the counts are 2 and 1 and B stays. With current D, they are 3
                // and 3, so the fallback A is used.
                if(allSize == binCount){
                    curBind = null;
                }

                // With no eligible binding both values are null, and null is what gets passed.
                VellezaConfig.switchDevice2(curBind == null ? selectedBind : curBind);
                // The screen closes only if a bound device is confirmed after switching.
                if(VellezaConfig.ensureDeviceBound(LunchModeStartActivityForResultCompatibleActivity.this, binds)){
                    finish();
                }
            }
        }
    }
    /**
     * isTel adds a SIM check for phone calls. Both callers here pass false, so only the connection
     * type matters.
     */
    public static boolean checkNetworkForCall(Context mContext, boolean isTel){
        int NETWORKIS = getNetworkType(mContext);
        // Type 0 means no connected network.
        if(NETWORKIS == 0){
            ToastUtils.showCenteredToast(mContext, "网络连接错误，请检查网络是否已连接");
            return false;
        }else if((NETWORKIS == 2) && (!isTel)){
            ToastUtils.showCenteredToast(mContext, "呼叫失败(网络状态差)");
            return false;
        }else{
            // For phone calls every state other than SIM_STATE_READY is refused with a toast.
            if(isTel){
                TelephonyManager telMgr= (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                int simState = telMgr.getSimState();
                switch (simState) {
                    case TelephonyManager.SIM_STATE_READY:
                        return true;
                    default:
                        ToastUtils.showCenteredToast(mContext, "SIM 卡状态错误");
                        return false;
                }
            }
            return true;
        }
    }
    /**
     * Returns 0 when not connected, 1 for Wi-Fi, 2 for 2G mobile, 3 for 3G/4G mobile or any other
     * connected type, and 4 for Ethernet.
     */
    public static int getNetworkType(Context context) {
        int netType = 0;  // 未连接
        NetworkInfo networkInfo = getActiveNetworkInfo2(context);
        int subType = -1;
        if (networkInfo != null) {
            subType = networkInfo.getSubtype();

            CustomLog.v("getCurrentNetWorkType getTypeName():" + networkInfo.getTypeName());
            CustomLog.v("getCurrentNetWorkType getSubtype():" + networkInfo.getSubtype());
        } else {
            CustomLog.v("activeNetInfo == null");
        }
        // A network that is present but not connected stays 0.
        if (networkInfo != null && networkInfo.isConnected()) {
            // Type names are compared without regard to case: "WIFI" must match exactly, while
            // mobile and Ethernet only need to contain the word.
            if ("WIFI".equalsIgnoreCase(networkInfo.getTypeName())) {
                netType = 1;  //WIFI
            } else if (networkInfo.getTypeName() != null && networkInfo.getTypeName().toLowerCase().contains("mobile")) {
                // Only these subtypes count as 3G/4G; any other mobile subtype, including an
                // unknown one, is treated as 2G.
                if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                        || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                        || subType == TelephonyManager.NETWORK_TYPE_HSPA
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || subType == TelephonyManager.NETWORK_TYPE_EHRPD
                        || subType == TelephonyManager.NETWORK_TYPE_HSPAP
                        || subType == TelephonyManager.NETWORK_TYPE_LTE) {
                    netType = 3;    // 3G/4G
                } else {
                    netType = 2;    // 2G
                }
            } else if (networkInfo.getTypeName() != null && networkInfo.getTypeName().toUpperCase().contains("ETHERNET")) {
                // Type 4 is allowed for calls, as 1 and 3 are.
                netType = 4;  //ETHERNET
            } else {
                // A connected network of any other type is treated like 3G/4G.
                netType = 3;  //OTHER
            }
        }
        return netType;
    }

    /**
     * Returns the active network's info, or null when there is none, which getNetworkType turns
     * into 0.
     */
    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
