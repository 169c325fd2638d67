/*
 * Holds the TV and AC brand data version numbers. It is built either from a server JSON object or
 * from locally saved values.
 */
package com.quavarel.mobile.sdk.data;

import org.json.JSONObject;

public class DataVerInfo {
    
    private int tvBrandVersion;
    
    private int acBrandVersion;

    public DataVerInfo() {}
    
    public DataVerInfo(int tvBrandVersion, int acBrandVersion) {
        super();
        this.tvBrandVersion = tvBrandVersion;
        this.acBrandVersion = acBrandVersion;
    }

    /**
     * A missing or non-numeric key gives 0. A locally unsaved version reads as -1, so the two
     * never compare equal by accident.
     */
    public static DataVerInfo parse(JSONObject data) {
        DataVerInfo dataInfo = new DataVerInfo();
        dataInfo.tvBrandVersion = data.optInt("tv_brand_ver", 0);
        dataInfo.acBrandVersion = data.optInt("cond_brand_ver", 0);
        return dataInfo;
    }

    public int getTvBrandVersion() {
        return tvBrandVersion;
    }

    public int getAcBrandVersion() {
        return acBrandVersion;
    }

    @Override
    public String toString() {
        return "DataVerInfo [tvBrandVersion=" + tvBrandVersion + ", acBrandVersion=" + acBrandVersion + "]";
    }

}
