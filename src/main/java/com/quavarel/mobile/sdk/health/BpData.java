package com.quavarel.mobile.sdk.health;

import java.io.Serializable;
import java.util.Date;

/**
 * 血压计测量记录
 */
public class BpData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private int systolicPressure;   // 收缩压
    private int diastolicPressure;  // 舒张压
    private int heartRate;          // 心率
    private Date measureTime;

    public void setId(String id) {
        this.id = id;
    }

    public int getSystolicPressure() {
        return systolicPressure;
    }

    public void setSystolicPressure(int systolicPressure) {
        this.systolicPressure = systolicPressure;
    }

    public int getDiastolicPressure() {
        return diastolicPressure;
    }

    public void setDiastolicPressure(int diastolicPressure) {
        this.diastolicPressure = diastolicPressure;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }
}
