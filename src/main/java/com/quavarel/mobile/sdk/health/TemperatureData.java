package com.quavarel.mobile.sdk.health;

import java.io.Serializable;
import java.util.Date;

/**
 * 耳温计测量记录
 */
public class TemperatureData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private float temperature;
    private String result;  // 测量结论
    private Date measureTime;

    public void setId(String id) {
        this.id = id;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }
}
