/*
 * Scans for nearby Wi‑Fi networks in a dialog and hands the network the user taps back as a
 * ScanResult, either to a target fragment or to the hosting activity's onActivityResult.
 * showWifiDialog is the entry point: on Android M and later it first requires location services,
 * then asks the toolbar controller to run the dialog once the four Wi‑Fi and location permissions
 * are granted. onCreateView builds the list and calls onRefresh, which runs scanWifi; a broadcast
 * receiver and a 13‑second fallback both write the shared scanResults field and report through
 * ScanCallback. On success the list drops blank SSIDs, reads the current connection, and passes
 * the data to the adapter, whose cached connected SSID is reset by setNewData so the highlight is
 * worked out again.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.util.AddressConfig;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.util.DimenUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WifiConfigGetDialogFragment extends BaseCyDialogFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onAttach; onCreateView, onRefresh and the divider decoration all read it, so onAttach
     * must run before the view is built.
     */
    Activity activity;
    private ToolbarController pageNavigator;
    private RecyclerView wifiListView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Refreshed after each successful scan; the adapter compares every row against it to pick the
     * highlight colour.
     */
    private WifiInfo connectionInfo;
    /**
     * Written by the receiver or by the delayed fallback in scanWifi, then read in onScanSuccess
     * to build the list.
     */
    private List<ScanResult> scanResults;
    private WifiManager wifiManager;
    private Button closeButton;
    private TextView titleView;
    private TextView emptyView;
    /**
     * Binds one ScanResult per row: the name, a highlight colour for the network the phone is on,
     * a lock flag, and one of four signal icons.
     */
    private BaseQuickAdapter<ScanResult, BaseViewHolder> wifiAdapter = new BaseQuickAdapter<ScanResult, BaseViewHolder>(R.layout.cy_item_wifi) {

        // Cached unquoted SSID of the current connection; null means it has not been worked out
        // yet for the current data set.
        private String connectedSsid;

        @Override
        protected void convert(BaseViewHolder helper, ScanResult item) {
            convertItem(helper, item);
        }

        @Override
        public void setNewData(@Nullable List<ScanResult> data) {
            super.setNewData(data);
            connectedSsid = null;
        }

        protected void convertItem(BaseViewHolder helper, ScanResult item) {
            helper.setText(R.id.tv_wifi_name, item.SSID);
            // Worked out only once per data set, at the first row bound after setNewData, instead
            // of once per row.
            if (connectionInfo != null && connectedSsid == null) {
                connectedSsid = connectionInfo.getSSID();
                // The length check leaves one character or more between the quotes, so a value of
                // "\"Home\"" becomes Home.
                if (!TextUtils.isEmpty(connectedSsid) && connectedSsid.length() > 2) {
                    // strip the surrounding quotes
                    connectedSsid = connectedSsid.substring(1, connectedSsid.length() - 1);
                }
            }

            // A row is coloured blue only when both its BSSID and its SSID match the current
            // connection, so another access point with the same name stays black.
            helper.setTextColor(R.id.tv_wifi_name, connectionInfo != null && item.BSSID != null && item.BSSID.equals(connectionInfo.getBSSID()) && connectedSsid.equals(item.SSID) ? 0xFF0BBEF9 : 0xFF000000);
            helper.setVisible(R.id.flag_jiami, AddressConfig.isEncrypted(item));

            // Maps the RSSI in dBm onto a 0–99 scale. For example, a scaled value of 85 picks
            // wifi_signal3, 50 picks wifi_signal1 because the comparisons are strict, and 20 or
            // less picks wifi_signal0.
            int level = WifiManager.calculateSignalLevel(item.level, 100);
            int res;
            if (level > 80) {
                res = R.drawable.wifi_signal3;
            } else if (level > 50) {
                res = R.drawable.wifi_signal2;
            } else if (level > 20) {
                res = R.drawable.wifi_signal1;
            } else {
                res = R.drawable.wifi_signal0;
            }
            helper.setImageResource(R.id.iv_wifi_signal, res);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity that also implements ToolbarControllerGetter, or the casts
        // throw ClassCastException.
        activity = (Activity) context;
        pageNavigator = ((ToolbarController.ToolbarControllerGetter) context).getToolbarController();
        pageNavigator.setActivity(activity);
    }


    /**
     * Returns true if the GPS provider or the network provider is on. showWifiDialog uses this on
     * M and later before it starts a scan.
     */
    static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gps_enabled || network_enabled;
    }

    /**
     * Shows the dialog when location is on and the permissions are granted. Otherwise it shows a
     * prompt that leads to the location settings. The result goes to fragment when one is given,
     * else to activity.
     */
    public static void showWifiDialog(final AppCompatActivity activity, final BaseSmartHomeFragment fragment) {
        final Runnable showDialog = new Runnable() {
            @Override
            public void run() {
                ToolbarController c = ((ToolbarController.ToolbarControllerGetter) activity).getToolbarController();
                // The inner Runnable runs only after runWhenGranted has the four permissions
                // listed below, and it uses the same request code as setTargetFragment.
                c.runWhenGranted(fragment, R.id.open_wifi_setting_dialog, new Runnable() {
                    @Override
                    public void run() {
                        WifiConfigGetDialogFragment dialog = new WifiConfigGetDialogFragment();
                        if (fragment != null) {
                            //noinspection ConstantConditions
                            dialog.setTargetFragment(fragment, R.id.open_wifi_setting_dialog);
                        }
                        //noinspection ConstantConditions
                        dialog.show(fragment != null ? fragment.getFragmentManager() : activity.getSupportFragmentManager(), "WifiConfigGetDialogFragment");
                    }
                }, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION
                });
            }
        };

        // Before M, location services are not checked and the dialog is requested at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isLocationEnabled(activity)) {
                showDialog.run();
            } else {
                showLocationDialog(activity);
            }
        } else {
            showDialog.run();
        }
    }

    @SuppressLint("MissingPermission")
    void scanWifi(final Context context, final Handler handler, final ScanCallback callback) {
        final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getAction();
                // Results arrived: the pending fallback is cancelled through the handler and
                // success is reported, even when the list is empty.
                if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    scanResults = wifiManager.getScanResults();
                    handler.removeCallbacksAndMessages(null);
                    callback.onScanSuccess();
                    try {
                        // The unregister is wrapped because the fallback may already have
                        // unregistered this receiver, and a second unregister throws.
                        c.unregisterReceiver(this);
                    } catch (Exception e) {
                    }
                } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) && !isInitialStickyBroadcast()) {
                    switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                        // Wi‑Fi has just come on, usually because of setWifiEnabled below, so the
                        // scan is started from here.
                        case WifiManager.WIFI_STATE_ENABLED:
                            wifiManager.startScan();
                            break;
                        // Wi‑Fi went off during the scan: the fallback is cancelled and failure is
                        // reported.
                        case WifiManager.WIFI_STATE_DISABLED:
                            handler.removeCallbacksAndMessages(null);
                            callback.onScanFailure();
                            try {
                                c.unregisterReceiver(this);
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(wifiReceiver, intentFilter);
        // Short‑circuits: enabling is tried only when Wi‑Fi is off, and startScan is called only
        // when Wi‑Fi is on or enabling was accepted.
        if ((wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true)) && wifiManager.startScan()) {
            /* fallback in case the scan results broadcast does not arrive in time */
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanResults = wifiManager.getScanResults();
                    // Unlike the receiver path, the fallback counts an empty or null list as a
                    // failure.
                    if (scanResults != null && !scanResults.isEmpty()) {
                        callback.onScanSuccess();
                    } else {
                        callback.onScanFailure();
                    }
                    try {
                        context.unregisterReceiver(wifiReceiver);
                    } catch (Exception e) {
                    }
                }
            }, 13000L);
        } else {
            // No fallback was posted, so the receiver is removed here at once.
            context.unregisterReceiver(wifiReceiver);
            callback.onScanFailure();
        }
    }

    private static void showLocationDialog(final Activity activity) {
        String message = activity.getString(R.string.cy_tips_open_location_service_to_scan_wifi);
        SpannableString spannedError = new SpannableString(message);
        // The span runs from '[' to ']', with both brackets included, so the localized string is
        // expected to contain that bracketed part.
        spannedError.setSpan(new ForegroundColorSpan(0xFFFF0000), message.indexOf('['), message.indexOf(']') + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The positive button opens the location settings. Both buttons dismiss the dialog.
        ToolbarController.create(activity).createDialogWithRes(null, activity.getString(R.string.cy_tips), spannedError, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    openLocationSettings(activity);
                }
                dialog.dismiss();
            }
        }, R.string.cy_cancel, R.string.cy_to_setting).show();
    }

    /**
     * Tries the location settings screen first and falls back to the general settings screen if no
     * activity handles it. NEW_TASK lets a non‑activity context start it.
     */
    static void openLocationSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                context.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Runs after super.onStart, when the dialog window exists: full width, transparent background
     * so the layout draws its own, and 50% dim behind it.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setAttributes(params);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.cy_fragment_wifi_config_get_dialog, null);
        // Uses the application context, so the WifiManager is not bound to this activity.
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        wifiListView = (RecyclerView) contentView.findViewById(R.id.rv_wifi_list);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        closeButton = (Button) contentView.findViewById(R.id.btn_close_dialog);

        // Relies on the layout placing the RecyclerView directly inside the SwipeRefreshLayout.
        refreshLayout = (SwipeRefreshLayout) wifiListView.getParent();
        refreshLayout.setOnRefreshListener(this);

        // Built in code and attached to the adapter only after the first scan result. Tapping it
        // starts a new scan.
        TextView textView = new TextView(activity);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16.0F);
        textView.setTextColor(activity.getResources().getColor(R.color.text_color_light_black));
        textView.setText(R.string.cy_no_wifi_nearby);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        emptyView = textView;

        wifiListView.setLayoutManager(new LinearLayoutManager(activity));
        wifiListView.setItemAnimator(new DefaultItemAnimator());
        // Draws a light‑grey divider 1dp tall, indented 16dp from the left, below each row except
        // the last visible one. An extra top gap goes above the first item.
        wifiListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int dividerHeight = 0;
            private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            private int leftInset;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // A dividerHeight of 0 marks the sizes as not yet set, so they are worked out
                // once, at the first layout. For example, at density 2 the divider is 2px and the
                // inset is 32px.
                if (dividerHeight == 0) {
                    dividerHeight = DimenUtil.dpToPx(activity, 1.0F);
                    leftInset = 16 * dividerHeight;
                    dividerPaint.setColor(Color.LTGRAY);
                }
                // Every row gets room for a divider below it, and adapter position 0 also gets the
                // same gap above it.
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? dividerHeight : 0;
                outRect.bottom = dividerHeight;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getChildCount();
                int left = parent.getPaddingLeft() + leftInset;
                int right = parent.getWidth() - parent.getPaddingRight();
                // Stops one short of childCount, so no divider is drawn under the last attached
                // child.
                for (int i = 0; i < childCount - 1; ++i) {
                    View child = parent.getChildAt(i);
                    parent.getChildAdapterPosition(child);
                    c.drawRect(left, child.getBottom(), right, child.getBottom() + dividerHeight, dividerPaint);
                }
            }
        });
        wifiAdapter.bindToRecyclerView(wifiListView);
        wifiAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The ScanResult is Parcelable and is sent under the "SelectedWifi" extra with
                // RESULT_OK.
                ScanResult scanResult = (ScanResult) adapter.getItem(position);
                if (scanResult != null) {

                    Intent intent = new Intent();
                    intent.putExtra("SelectedWifi", scanResult);

                    Fragment targetFragment = getTargetFragment();
                    // A target fragment is present when showWifiDialog was given a fragment. It
                    // receives the request code set there.
                    if (targetFragment != null) {
                        targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    } else {
                        try {
                            // no target fragment: deliver the result to the hosting activity via reflection
                            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                            if (method != null) {
                                // Activity.onActivityResult is protected, so it must be made
                                // accessible before invoke.
                                method.setAccessible(true);
                                method.invoke(getActivity(), getTargetRequestCode(), Activity.RESULT_OK, intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Allows state loss, so the dialog can close even after the host has saved its
                    // state.
                    dismissAllowingStateLoss();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // The first scan starts as soon as the view is built, with no pull needed.
        onRefresh();
        return contentView;
    }

    @Override
    public void onRefresh() {
        titleView.setText(R.string.cy_tips_scanning_wifi_network);
        scanWifi(activity, new Handler(), new ScanCallback() {
            @Override
            public void onScanSuccess() {
                refreshLayout.setRefreshing(false);
                // Read after the scan, so the highlight reflects the network the phone is on now.
                connectionInfo = wifiManager.getConnectionInfo();
                final List<ScanResult> data = new ArrayList<ScanResult>();
                for (ScanResult result : scanResults) {
                    // Networks with an empty or null SSID are left out of the list.
                    if (!TextUtils.isEmpty(result.SSID)) {
                        data.add(result);
                    }
                }
                // A null parent means the empty view has not been given to the adapter yet, so it
                // is attached only once.
                if (emptyView.getParent() == null) {
                    wifiAdapter.setEmptyView(emptyView);
                }

                titleView.setText(R.string.cy_wifi_list);
                emptyView.setText(R.string.cy_no_wifi_nearby);
                // setNewData also clears the cached connected SSID, so the adapter reads
                // connectionInfo again.
                wifiAdapter.setNewData(data);
            }

            @Override
            public void onScanFailure() {
                refreshLayout.setRefreshing(false);
                titleView.setText(R.string.cy_wifi_list);
                if (emptyView.getParent() == null) {
                    wifiAdapter.setEmptyView(emptyView);
                }
                // The empty message tells apart "Wi‑Fi could not be turned on" from "no networks
                // found".
                emptyView.setText(wifiManager.isWifiEnabled() ? R.string.cy_no_wifi_nearby : R.string.cy_tips_can_not_open_wifi_service);
                // A null list clears the rows, so the empty view with the message above is shown.
                wifiAdapter.setNewData(null);
            }
        });

    }

    /**
     * scanWifi reports each scan's outcome through this interface. onRefresh's implementation
     * updates the title, the refresh spinner and the list.
     */
    private interface ScanCallback {
        void onScanSuccess();
        void onScanFailure();
    }

}
