package com.quavarel.mobile.sdk.health;

import java.io.Serializable;
import java.util.Date;

/**
 * 体重秤测量记录
 */
public class WeightData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private float weight;     // 体重
    private float water;      // 水分
    private float muscle;     // 肌肉
    private float bone;       // 骨量
    private float fat;        // 脂肪
    private float amr;        // 活动代谢
    private float bmr;        // 基础代谢
    private float obesity;    // 肥胖度
    private Date measureTime;

    public void setId(String id) {
        this.id = id;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setWater(float water) {
        this.water = water;
    }

    public void setMuscle(float muscle) {
        this.muscle = muscle;
    }

    public void setBone(float bone) {
        this.bone = bone;
    }

    public float getFat() {
        return fat;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    public void setAmr(float amr) {
        this.amr = amr;
    }

    public void setBmr(float bmr) {
        this.bmr = bmr;
    }

    public void setObesity(float obesity) {
        this.obesity = obesity;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }
}
