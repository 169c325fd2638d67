/*
 * Stores TV and AC brand lists in a local SQLite table and reads them back, all through one lazily
 * built singleton. Writing flattens each brand into one row per model or rc model, tagged with a
 * type number: the Tv methods pass 1 and the Ac methods pass 2. Reading groups those rows back
 * into brands by English name. The public save and clear methods retry their private worker until
 * it succeeds or the retries run out. Every worker method locks the instance, so writes, deletes,
 * queries and counts never overlap.
 */
package com.quavarel.mobile.sdk.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.bean.BrandInfo;
import com.quavarel.mobile.sdk.log.AppLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandInfoDao {
    
    /**
     * Database version 1; onCreate runs only when the database file does not exist yet, and builds
     * the table from BrandInfo's SQL. SdkManager.getContext() is read when the singleton is first
     * constructed.
     */
    private SQLiteOpenHelper dbHelper = new SQLiteOpenHelper(SdkManager.getContext(), "cy_brand_info.db", null, 1) {
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(BrandInfo.getCreateTableSQL());
        }
    };
    
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance to another thread.
     */
    private volatile static BrandInfoDao instance = null;

    public static BrandInfoDao getInstance() {
        if (instance == null) {
            synchronized (BrandInfoDao.class) {
                if (instance == null) {
                    instance = new BrandInfoDao();
                }
            }
        }
        return instance;
    }

    private BrandInfoDao() {
    }
    
    /**
     * Used for reads too; the helper keeps the opened database, so repeated calls reuse it.
     */
    private SQLiteDatabase openDatabase() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * The loop allows up to four attempts: failures with count at 0, 1 and 2 retry, and a fourth
     * failure stops at 3 < 3. A final failure is dropped without a signal. Rows are appended, and
     * existing type 1 rows stay.
     */
    public void saveTvBrands(Collection<BrandInfo> brandInfos) {
        int count = 0;
        while (!insertBrands(1, brandInfos) && count++ < 3) {
            continue;
        }
    }
    
    public void saveAcBrands(Collection<BrandInfo> brandInfos) {
        int count = 0;
        while (!insertBrands(2, brandInfos) && count++ < 3) {
            continue;
        }
    }
    
    /**
     * Inserts every row inside one transaction, reusing one compiled statement. A brand with
     * models [A, B] and rcModels [R] gives three rows: (A, "") , (B, "") and ("", R). A brand with
     * neither list gives no row, so queryBrands will not return it. Returns false on any exception
     * after the database opens. The rollback then undoes the partial rows, so a retry does not
     * duplicate them. The database is opened outside the try, so a failure there reaches the
     * caller.
     */
    private boolean insertBrands(int tvOrAc, Collection<BrandInfo> brandInfos) {
        synchronized (this) {
            boolean ret = true;
            final SQLiteDatabase openDatabase = openDatabase();
            try {
                openDatabase.beginTransaction();
                final SQLiteStatement compileStatement = openDatabase.compileStatement("INSERT INTO t_brand_info(type, brand_id, brand_name_en, brand_name_cn, sort_id, model, rc_model) VALUES(?, ?, ?, ?, ?, ?, ?)");
                for (BrandInfo brandInfo : brandInfos) {
                    List<String> models = brandInfo.getModels();
                    if (models != null && !models.isEmpty()) {
                        for (String model : models) {
                            if (TextUtils.isEmpty(model)) {
                                continue;
                            }
                            // Type and sort id are bound as text. bindString throws on null, so a
                            // null id or brand name fails and rolls back the whole batch.
                            compileStatement.bindString(1, String.valueOf(tvOrAc));
                            compileStatement.bindString(2, brandInfo.getId());
                            compileStatement.bindString(3, brandInfo.getBrandNameEn());
                            compileStatement.bindString(4, brandInfo.getBrandNameCn());
                            compileStatement.bindString(5, String.valueOf(brandInfo.getSortId()));
                            compileStatement.bindString(6, model);
                            compileStatement.bindString(7, "");
                            compileStatement.execute();
                            // Clears the bound values before the next row binds its own.
                            compileStatement.clearBindings();
                        }
                    } 
                    // A model row stores an empty rc_model, and an rc model row stores an empty
                    // model. queryBrands relies on this to tell the two apart.
                    List<String> rcModels = brandInfo.getRcModels();
                    if (rcModels != null && !rcModels.isEmpty()) {
                        for (String rcModel : rcModels) {
                            if (TextUtils.isEmpty(rcModel)) {
                                continue;
                            }
                            compileStatement.bindString(1, String.valueOf(tvOrAc));
                            compileStatement.bindString(2, brandInfo.getId());
                            compileStatement.bindString(3, brandInfo.getBrandNameEn());
                            compileStatement.bindString(4, brandInfo.getBrandNameCn());
                            compileStatement.bindString(5, String.valueOf(brandInfo.getSortId()));
                            compileStatement.bindString(6, "");
                            compileStatement.bindString(7, rcModel);
                            compileStatement.execute();
                            compileStatement.clearBindings();
                        }
                    } 
                }
                // Marking success before endTransaction commits; without it, endTransaction rolls
                // back.
                openDatabase.setTransactionSuccessful();
                openDatabase.endTransaction();
                compileStatement.close();
            } catch (Exception e) {
                AppLog.error("BrandInfoDao", e);
                // The guard skips endTransaction when the failure came before beginTransaction
                // took effect.
                if (openDatabase.inTransaction()) {
                    openDatabase.endTransaction();
                }
                ret = false;
            }
            return ret;
        }
    }

    /**
     * Same retry pattern as saveTvBrands: at most four attempts, and a final failure is silent.
     */
    public void clearTvBrands() {
        int count = 0;
        while (!deleteByType(1) && count++ < 3) {
            continue;
        }
    }
    
    public void clearAcBrands() {
        int count = 0;
        while (!deleteByType(2) && count++ < 3) {
            continue;
        }
    }

    /**
     * The int type is concatenated into the SQL. Returns false instead of throwing, so the callers
     * can retry.
     */
    private synchronized boolean deleteByType(int type) {
        boolean ret = true;
        try {
            String sql = "DELETE FROM t_brand_info WHERE type=" + type;
            openDatabase().execSQL(sql);
        } catch (Exception e) {
            AppLog.error("BrandInfoDao", e);
            ret = false;
        }
        return ret;
    }
    
    /**
     * Rebuilds brands from rows of the given type. Brand fields come from the first row seen for
     * each English name, and later rows only add models. An empty table gives an empty list. After
     * an exception, the brands read so far are still returned. The order of the result follows
     * BrandInfo's natural ordering.
     */
    public List<BrandInfo> queryBrands(int type) {
        synchronized (this) {
            Map<String, BrandInfo> brandsMap = new HashMap<String, BrandInfo>();
            Cursor cursor;
            try {
                cursor = openDatabase().rawQuery("SELECT * FROM t_brand_info WHERE type=" + type, null);
                // On an empty cursor, isAfterLast is already true, so the loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Indices 2 to 7 assume brand_id to rc_model are the third to eighth columns
                    // of the table that BrandInfo.getCreateTableSQL() creates.
                    String id = cursor.getString(2);
                    String brandNameEn = cursor.getString(3);
                    String brandNameCn = cursor.getString(4);
                    int sortId = cursor.getInt(5);
                    String model = cursor.getString(6);
                    String rcModel = cursor.getString(7);
                    // Keyed by English name, so two brand ids with the same English name merge
                    // into one brand that keeps the first id read.
                    BrandInfo brandInfo = brandsMap.get(brandNameEn);
                    if (brandInfo == null) {
                        brandInfo = new BrandInfo();
                        brandInfo.setId(id);
                        brandInfo.setBrandNameEn(brandNameEn);
                        brandInfo.setBrandNameCn(brandNameCn);
                        brandInfo.setSortId(sortId);
                        brandsMap.put(brandNameEn, brandInfo);
                    }
                    // When a row has both values, only the model is kept. insertBrands never
                    // writes such a row.
                    if (!TextUtils.isEmpty(model)) {
                        brandInfo.addModel(model);
                    } else if (!TextUtils.isEmpty(rcModel)) {
                        brandInfo.addRcModel(rcModel);
                    } else {
                        AppLog.debug("BrandInfoDao", "EMPTY model=" + model + ", rcModel=" + rcModel);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            } catch (Exception e) {
                AppLog.error("BrandInfoDao", e);
            }
            List<BrandInfo> list = new ArrayList<BrandInfo>(brandsMap.values());
            Collections.sort(list);
            return list;
        }
    }
    
    public int countTvBrands() {
        return countByType(1);
    }
    
    public int countAcBrands() {
        return countByType(2);
    }
    
    /**
     * Counts rows, not brands. A brand saved with three models and one rc model counts as 4.
     * Returns 0 on error.
     */
    private synchronized int countByType(int type) {
        Cursor cursor;
        int count = 0;
        try {
            cursor = openDatabase().rawQuery("SELECT count(*) from t_brand_info WHERE type=" + type, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            AppLog.error("BrandInfoDao", e);
        }
        return count;
    }
}
