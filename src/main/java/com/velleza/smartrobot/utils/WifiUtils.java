/*
 * Wraps the system WifiManager in one lazily created instance that keeps the manager, a snapshot
 * of the connection info and the last fetched scan results. Callers build a WifiConfiguration with
 * createConfiguration, pass it to addAndEnableNetwork and check the outcome with isConnectedTo.
 * getScanResults returns null until updateScanResults or scanWifi has filled it. scanWifi
 * registers a broadcast receiver plus a delayed fallback on the caller's Handler, and the first of
 * the two to finish cancels the other. Static helpers run a shell ping and check or open the
 * location settings.
 */
package com.velleza.smartrobot.utils;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;

import com.velleza.smartrobot.iot.IotManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class WifiUtils {
    /**
     * Created on the first getInstance call. Later calls return the same instance and ignore the
     * context they pass.
     */
    private static WifiUtils instance = null;

    /**
     * Set in the constructor and refreshed only by isConnectedTo, so getNetworkId reflects
     * whichever of those two ran last.
     */
    private WifiInfo connectionInfo;
    private List<ScanResult> scanResults;
    public WifiManager wifiManager;

    public static WifiUtils getInstance(Context context) {
        if (instance == null) {
            instance = new WifiUtils(context);
        }
        return instance;
    }

    /**
     * Returns true only when the ping process exits with status 0. A null host, an IOException or
     * an interruption returns false, and result is used only for the log line in finally.
     */
    public static final boolean ping(String hostname) {
        if (hostname == null) {
            return false;
        }
        Process ping = null;
        String result = null;
        try {
            IotManager.logger.warn("------ping-----", "开始Ping:" + hostname + " ...");
            // Runs the system ping binary with 3 echo requests and a 100-second overall deadline,
            // passing the host as a separate argument.
            ping = Runtime.getRuntime().exec(new String[]{"ping", "-c", "3", "-w", "100", hostname});


            StringBuffer sb = new StringBuffer();
                    /* convert stream to String */
            InputStream is = ping.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            // The whole output is drained before waitFor, so the child process is not left blocked
            // writing into a full pipe.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            IotManager.logger.debug("------ping-----", "result content : " + sb.toString());
            int status = ping.waitFor();

            if (status == 0) {
                result = "success";
                return true;
            } else {
                result = "failed";
                return false;
            }
        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            IotManager.logger.warn("----ping---", "result = " + result);
        }
        return false;
    }

    /**
     * The application context is used so the singleton does not keep a reference to a short-lived
     * caller context.
     */
    private WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        connectionInfo = wifiManager.getConnectionInfo();
    }

    private WifiConfiguration findConfiguration(String ssid) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations == null) {
            return null;
        }

        for (WifiConfiguration configuration : configurations) {
            // Saved configurations keep the SSID in double quotes, so an ssid of Home is compared
            // with "Home" in quotes. The first match wins.
            if (configuration.SSID.equals("\"" + ssid + "\"")) {
                return configuration;
            }
        }
        return null;
    }

    public boolean enableWifi() {
        if (!wifiManager.isWifiEnabled()) {
            // Returns the result of the enable request only when Wi-Fi is off. An adapter that is
            // already on returns true without a call.
            return wifiManager.setWifiEnabled(true);
        }
        return true;
    }

    public void disableWifi() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    public int addAndEnableNetwork(WifiConfiguration wifiConfiguration) {
        // addNetwork returns -1 if the add fails. The id is written back into the configuration
        // and also used for enableNetwork and as the return value.
        int netId = wifiManager.addNetwork(wifiConfiguration);
        wifiConfiguration.networkId = netId;
        wifiManager.enableNetwork(netId, true);
        return netId;
    }

    public DhcpInfo getDhcpInfo() {
        return wifiManager.getDhcpInfo();
    }

    public boolean isConnectedTo(String SSID) {
        connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
            // The reported SSID is quoted, so Home is compared as "Home" in quotes.
            return connectionInfo.getSSID().equals(String.format("\"%s\"", SSID));
        }
        return false;
    }

    // Type 1: no password, 2: WEP, otherwise WPA
    public WifiConfiguration createConfiguration(String SSID, String password, int Type, String authMode) {
        // All five bitsets are cleared so that only the flags set below end up in the
        // configuration.
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();

        // In "wt" mode the SSID and keys are wrapped in quotes, and any Type other than 1 or 2
        // becomes WPA-PSK with TKIP and CCMP. Any other mode keeps the SSID and password as given
        // and treats only Type 3 as WPA.
        if (authMode.equals("wt")) {
            configuration.SSID = "\"" + SSID + "\"";
            WifiConfiguration existConfig = findConfiguration(SSID);
            // Any saved network with the same SSID is removed here, before the new configuration
            // is returned.
            if (existConfig != null) wifiManager.removeNetwork(existConfig.networkId);
            if (Type == 1) { // no password
                configuration.wepKeys[0] = "";
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.wepTxKeyIndex = 0;
            } else if (Type == 2) {
                configuration.hiddenSSID = true;
                configuration.wepKeys[0] = "\"" + password + "\"";
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.wepTxKeyIndex = 0;
            } else {
                configuration.preSharedKey = "\"" + password + "\"";
                configuration.hiddenSSID = true;
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            }
        } else {
            // These base flags stay set for every Type: shared auth, all four group ciphers, key
            // management NONE and key index 0. A Type other than 1, 2 or 3 returns just this base.
            configuration.SSID = SSID;
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.wepTxKeyIndex = 0;

            if (Type == 1) { // no password
                configuration.wepKeys[0] = "";
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.wepTxKeyIndex = 0;
            } else if (Type == 2) {
                configuration.hiddenSSID = true;
                configuration.wepKeys[0] = password;
            } else if (Type == 3) {
                configuration.preSharedKey = password;
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            }
        }
        return configuration;
    }


    public int getNetworkId() {
        // Returns -1 when there is no connection snapshot.
        return connectionInfo == null ? -1 : connectionInfo.getNetworkId();
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public List<ScanResult> getScanResults() {
        return scanResults;
    }

    public void updateScanResults() {
        // Copies the manager's latest results into the field read by getScanResults and by
        // scanWifi's fallback.
        scanResults = wifiManager.getScanResults();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.
                getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on when either the GPS provider or the network provider is enabled.
        boolean gpsLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkLocationEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsLocationEnabled || networkLocationEnabled;
    }

    public static void openLocationSettings(Context context) {
        Intent mapIntent = new Intent();
        mapIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets a non-Activity context start the screen. If no activity handles the
        // location action, the general settings screen is tried instead, and a second failure is
        // only printed.
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            mapIntent.setAction(Settings.ACTION_SETTINGS);
            try {
                context.startActivity(mapIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 扫描Wifi
     */
    public void scanWifi(Context context, Handler handler, WifiScanCallback callback) {
        // When scan results arrive, the receiver refreshes them and clears every pending callback
        // and message on the handler, including the 13000 ms fallback. It then reports success and
        // unregisters itself.
        BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getAction();
                if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    updateScanResults();
                    handler.removeCallbacksAndMessages(null);
                    callback.onScanSuccess();
                    try {
                        c.unregisterReceiver(this);
                    } catch (Exception ignored) {
                    }
                } else if ((action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))) {
                    // Enabled starts a scan, which covers an adapter that enableWifi has only just
                    // switched on. Disabled reports failure and tears down the same way. Other
                    // states, including the 0 default for a missing extra, are ignored.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_ENABLED:
                            wifiManager.startScan();
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            handler.removeCallbacksAndMessages(null);
                            callback.onScanFailed();
                            try {
                                c.unregisterReceiver(this);
                            } catch (Exception ignored) {
                            }
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(wifiReceiver, filter);
        // The scan is armed only if Wi-Fi could be enabled and startScan accepted the request.
        // Otherwise the receiver is removed at once and failure is reported.
        if (enableWifi() && wifiManager.startScan()) {
            // After 13000 ms without a broadcast, this reads whatever results the manager holds
            // and reports success only for a non-empty list, then unregisters the receiver.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateScanResults();
                    if (scanResults == null || scanResults.isEmpty()) callback.onScanFailed();
                    else callback.onScanSuccess();
                    try {
                        context.unregisterReceiver(wifiReceiver);
                    } catch (Exception ignored) {
                    }
                }
            }, 13000);
        } else {
            context.unregisterReceiver(wifiReceiver);
            callback.onScanFailed();
        }
    }


    /**
     * onScanSuccess means scanResults has just been refreshed and can be read with getScanResults.
     */
    public interface WifiScanCallback {
        void onScanSuccess();

        void onScanFailed();
    }



}
