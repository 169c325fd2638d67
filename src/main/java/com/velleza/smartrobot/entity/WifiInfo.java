package com.velleza.smartrobot.entity;

/**
 * 扫描到的 Wi-Fi 热点
 */
public class WifiInfo {
	public String SSID;// 名称
	public String BSSID;// MAC 地址
	public boolean isConnected;// 是否为当前连接的热点
}
