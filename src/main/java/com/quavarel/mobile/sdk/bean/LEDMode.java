package com.quavarel.mobile.sdk.bean;

import java.io.Serializable;

/**
 * LED灯的灯光模式(颜色, 亮度, 色温)
 */
public class LEDMode implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 所属设备的ID */
    public String dev_id;

    private int id;
    private String name;
    private String iconUrl;
    private int red;
    private int green;
    private int blue;
    private int brightness;
    private int colorTemperature;
    /** 是否为系统默认模式(不可删除) */
    private boolean isDefault;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getColorTemperature() {
        return colorTemperature;
    }

    public void setColorTemperature(int colorTemperature) {
        this.colorTemperature = colorTemperature;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
