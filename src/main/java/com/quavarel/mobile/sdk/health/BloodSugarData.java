package com.quavarel.mobile.sdk.health;

import java.io.Serializable;
import java.util.Date;

/**
 * 血糖仪测量记录
 */
public class BloodSugarData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private float bloodSugar;
    private String result;  // 测量结论
    private Date measureTime;

    public void setId(String id) {
        this.id = id;
    }

    public float getBloodSugar() {
        return bloodSugar;
    }

    public void setBloodSugar(float bloodSugar) {
        this.bloodSugar = bloodSugar;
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
