/*
 * Holds one brand's id, English and Chinese names, sort position and two growable lists of model
 * strings. It also builds the SQL that creates the brand table. compareTo orders instances by
 * sortId alone, so sorting a list of brands puts the lowest sortId first. The SQL is a static
 * string that reads no field of any instance.
 */
package com.quavarel.mobile.sdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrandInfo implements Serializable, Comparable<BrandInfo> {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_TV = 1;
    public static final int TYPE_AC = 2;

    public static final String BRAND_INFO_TABLE = "t_brand_info";

    private String id;
    private String brandNameEn; // 品牌英文名
    private String brandNameCn; // 品牌中文名
    private int sortId;
    /**
     * Both lists start empty so addModel and addRcModel work on a new instance; after
     * setModels(null) or setRcModels(null) the matching add call throws NullPointerException.
     */
    private List<String> models = new ArrayList<>();
    private List<String> rcModels = new ArrayList<>();

    public void addModel(String model) {
        models.add(model);
    }

    public void addRcModel(String rcModel) {
        rcModels.add(rcModel);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrandNameEn() {
        return brandNameEn;
    }

    public void setBrandNameEn(String brandNameEn) {
        this.brandNameEn = brandNameEn;
    }

    public String getBrandNameCn() {
        return brandNameCn;
    }

    public void setBrandNameCn(String brandNameCn) {
        this.brandNameCn = brandNameCn;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    /**
     * Returns the field itself, so a caller that changes this list changes the bean's models too.
     */
    public List<String> getModels() {
        return models;
    }

    public void setModels(List<String> models) {
        this.models = models;
    }

    public List<String> getRcModels() {
        return rcModels;
    }

    public void setRcModels(List<String> rcModels) {
        this.rcModels = rcModels;
    }

    @Override
    public int compareTo(BrandInfo brandInfo) {
        // Compares rather than subtracts, so no overflow occurs at extreme sortId values; for
        // example sortId 3 against 5 gives -1, 5 against 3 gives 1, and equal ids give 0.
        return sortId > brandInfo.sortId ? 1 : (sortId == brandInfo.sortId ? 0 : -1);
    }

    /**
     * Because of IF NOT EXISTS, running the statement on a database that already has t_brand_info
     * leaves that table unchanged. The id column is an auto-increment integer, and model and
     * rc_model are single text columns that default to empty.
     */
    public static String getCreateTableSQL() {
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append("CREATE TABLE IF NOT EXISTS ").append(BRAND_INFO_TABLE).append("( ");
        contentBuilder.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        contentBuilder.append("type INTEGER DEFAULT 0, ");
        contentBuilder.append("brand_id TEXT, ");
        contentBuilder.append("brand_name_en TEXT, ");
        contentBuilder.append("brand_name_cn TEXT, ");
        contentBuilder.append("sort_id INTEGER DEFAULT 0, ");
        contentBuilder.append("model TEXT DEFAULT \'\', ");
        contentBuilder.append("rc_model TEXT DEFAULT \'\'");
        contentBuilder.append(")");

        return contentBuilder.toString();
    }
}
