package com.velleza.smartrobot.config;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;

import com.quavarel.mobile.sdk.NotificationHelper;
import com.velleza.smarthome.cylife.config.ELifeApplication;
import com.velleza.smartrobot.DeviceSupportHelper;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.CyHomeSecurityActivity;
import com.velleza.smartrobot.push.PushMessageService;
import com.velleza.smartrobot.utils.ActivityStackManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 机器人应用的 Application：在智能家居模块的启动工作（{@link ELifeApplication}：SDK 初始化、
 * 广播动作名）之外，初始化机器人应用的配置、通知渠道、界面栈与网络变化通知。
 * 对话框显示时统一按钮颜色（{@link DialogInterface.OnShowListener}）。
 */
public class VellezaApplication extends ELifeApplication implements DialogInterface.OnShowListener {
    private static final String TAG = "VellezaApplication";
    private static final String ACTION_CONNECTIVITY_CHANGE = "com.velleza.smartrobot.CONNECTIVITY_CHANGE";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final String NOTIFICATION_CHANNEL_ID = "velleza_notification";

    private static VellezaApplication instance;

    /** 进程内的配置缓存（见 {@link VellezaConfig}） */
    public static final Map<Object, Object> staticStore = Collections.synchronizedMap(new HashMap<Object, Object>());

    /** 设备序列号 -> 主监护人登录名 */
    public final Map<String, String> MainGuardianDevcieBindMap = Collections.synchronizedMap(new HashMap<String, String>());
    public final String NotificationChannelId = NOTIFICATION_CHANNEL_ID;
    public PackageInfo packageInfo;
    public String Imei;

    private final Set<Long> apkDownloads = Collections.synchronizedSet(new HashSet<Long>());
    private BroadcastReceiver downloadReceiver;

    public static VellezaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = new PackageInfo();
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        VellezaConfig.saveConfig(VellezaConfig.Config.ScreenWidth, metrics.widthPixels);
        VellezaConfig.saveConfig(VellezaConfig.Config.ScreenHeight, metrics.heightPixels);

        createNotificationChannel();
        ActivityStackManager.init(this);
        DeviceSupportHelper.Companion.initDeviceSupport(this);
        if (isAppRunningInAPI21AndUp()) {
            listenNetworkChanges();
        }
        if (VellezaConfig.isUserLoggedIn()) {
            Intent bootUp = new Intent(PushMessageService.PushHeartKeepingBroadcastReceiver.Action);
            bootUp.setClass(this, PushMessageService.PushHeartKeepingBroadcastReceiver.class);
            bootUp.putExtra("AppId", getPackageName());
            bootUp.putExtra(PushMessageService.PushHeartKeepingBroadcastReceiver.Extra_IsBootUp, true);
            sendBroadcast(bootUp);
        }
    }

    public boolean isApkInDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** API 21 起网络变化由应用自己监听，并以 com.velleza.smartrobot.CONNECTIVITY_CHANGE 广播 */
    public boolean isAppRunningInAPI21AndUp() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (dialog instanceof AlertDialog) {
            int color = getResources().getColor(R.color.colorPrimary);
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null) {
                    button.setTextColor(color);
                }
            }
        }
    }

    /**
     * 智能家居 SDK 的通知（SDK 的 NotificationHelper 通过反射调用）：点击后打开智能家居界面，
     * 由其按 action 显示消息、安防或新设备页面
     */
    public static void sendCyNotification(Context context, String action, String title, String text, Bundle extras) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        int id = NotificationHelper.getNotificationId(context, action);
        if (id == -1) {
            id = Math.abs(action == null ? 0 : action.hashCode());
        }
        Intent intent = new Intent(context, CyHomeSecurityActivity.class);
        intent.setAction(action);
        intent.putExtra("Cy_IsFromNotification", true);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    /**
     * 下载并安装应用（智能家居模块通过反射调用）
     *
     * @return 下载 id，失败时为 -1
     */
    public long installApp(String url, String apkName, String title) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return -1;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setTitle(title)
                    .setDescription(apkName)
                    .setMimeType(APK_MIME_TYPE)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, apkName);
            registerDownloadReceiver();
            long downloadId = downloadManager.enqueue(request);
            apkDownloads.add(downloadId);
            return downloadId;
        } catch (Exception e) {
            Log.w(TAG, "installApp " + url + ": " + e);
            return -1;
        }
    }

    private synchronized void registerDownloadReceiver() {
        if (downloadReceiver != null) {
            return;
        }
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (!apkDownloads.remove(downloadId)) {
                    return;
                }
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Uri apk = downloadManager == null ? null : downloadManager.getUriForDownloadedFile(downloadId);
                if (apk == null) {
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(apk, APK_MIME_TYPE);
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(install);
                } catch (Exception e) {
                    Log.w(TAG, "install " + apk + ": " + e);
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, filter);
        }
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    private void listenNetworkChanges() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            manager.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    notifyConnectivityChange();
                }

                @Override
                public void onLost(Network network) {
                    notifyConnectivityChange();
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "listenNetworkChanges: " + e);
        }
    }

    private void notifyConnectivityChange() {
        Intent intent = new Intent(ACTION_CONNECTIVITY_CHANGE);
        intent.setPackage(getPackageName());
        intent.putExtra("AppId", getPackageName());
        sendBroadcast(intent);
    }
}
