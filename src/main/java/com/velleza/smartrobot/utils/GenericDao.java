/*
 * Maps plain value objects to SQLite rows by reflection: a class's simple name is its table, and
 * each field with a matching setter is a column, prefixed with SMARTROBOT_ except for _id.
 * toContentValues turns an object into column values for insert, update and execute, while
 * cursorToList reads rows back by stripping the prefix and calling setters chosen by field type.
 * Instances share one SmartRobotDbHelper per Context through the static HELPERS map, and release
 * or closeAll drop those entries. Dates are stored as text formatted in UTC by a per-thread
 * formatter.
 */
package com.velleza.smartrobot.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velleza.smartrobot.iot.IotManager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class GenericDao {

    /**
     * Entries stay here until release or closeAll removes them, so every GenericDao built on the
     * same Context works through one helper and one open database.
     */
    public static final Map<Context, SmartRobotDbHelper> HELPERS = new HashMap<>();

    private SmartRobotDbHelper helper;

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; toContentValues
     * and cursorToList both use it, so written and parsed date text share one pattern and zone.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss"); // SQL格式
            // UTC keeps stored text independent of the device zone, so a Date written and read
            // back on devices in different zones gives the same instant.
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f;
        }
    };


    /*========================================API===================================================*/


    /**
     * 每个Context共用一个数据库帮助类
     */
    public GenericDao(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, int singleDbConnection) {
        // Locking on the Context makes the lookup and the insert one step for callers sharing that
        // Context, so only one helper is created for it.
        synchronized (context) {
            helper = HELPERS.get(context);
            if (helper == null) {
                // name, factory and version only matter for the first DAO built on this Context;
                // later constructions reuse the stored helper and ignore them.
                helper = new SmartRobotDbHelper(context, name, factory, version);
                HELPERS.put(context, helper);
            }
        }
    }


    /**
     * 获取连接数据库对象
     */
    public SQLiteDatabase getDatabase() {
        // getWritableDatabase opens the database on first use, which runs the helper's onCreate or
        // onUpgrade when needed.
        return helper.getWritableDatabase();
    }


    /**
     * 执行写SQL，参数值按列名从VO中取得
     */
    public <T> void execute(String SQL, String[] params, T vo) {
        // params lists column names in the order of the SQL's ? placeholders, e.g. {"_id",
        // "SMARTROBOT_Title"} binds the object's _id and then the value its Title getter returns.
        helper.getWritableDatabase().execSQL(SQL, toBindArgs(params, vo));
    }

    /**
     * A name missing from the converted values binds null, i.e. SQL NULL; names must carry the
     * SMARTROBOT_ prefix for every column except _id.
     */
    private <T> Object[] toBindArgs(String[] params, T vo) {
        List<Object> list = new ArrayList<Object>();
        ContentValues values = GenericDao.toContentValues(vo);
        for (int i = 0; i < params.length; i++) {
            list.add(values.get(params[i]));
        }
        return list.toArray();
    }


    /**
     * 批量插入数据
     */
    public <T> void insertAll(List<T> datas) {
        final SQLiteDatabase database = helper.getWritableDatabase();
        // All rows go into one transaction, so they are committed together by a single
        // endTransaction.
        database.beginTransaction();
        try {
            for (T vo : datas) {
                ContentValues values = GenericDao.toContentValues(vo);
                // A failing row is printed and skipped here, so the transaction still commits the
                // other rows.
                try {
                    database.insert(vo.getClass().getSimpleName(), null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached even when some rows failed above; only an exception outside the per-row
            // catch, such as a null element, leaves the transaction unmarked, and endTransaction
            // then rolls it back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }


    /**
     * 插入VO的数据
     */
    public <T> long insert(T vo) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = toContentValues(vo);
        // Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails, e.g. on
        // a duplicate _id.
        return db.insert(vo.getClass().getSimpleName(), null, values);
    }


    /**
     * 在指定表中添加或更新数据
     */
    public <T> long insertOrUpdate(T vo, String id) {
        // A null result, whether no row matched or the query threw, leads to an insert instead of
        // an update.
        Object cacheData = findById(vo.getClass(), id);

        long rows = 0;
        if (cacheData != null) {
            rows = updateById(vo, id);
        } else {
            rows = insert(vo);
        }

        // rows is an update count when the row existed and a row id or -1 after an insert, so rows
        // > 0 logs true for success in either case.
        IotManager.logger.info("addOrUpdate", vo.getClass().getSimpleName() + ": " + (rows > 0));

        return rows;
    }


    /**
     * 根据ID删除表中某行数据
     */
    public <T> int deleteById(String _id, Class<T> clazz) {
        // Returns the number of rows deleted, 0 when no row has that _id.
        return helper.getWritableDatabase().delete(clazz.getSimpleName(), "_id = ?", new String[]{_id});
    }


    /**
     * 根据ID更新表中某行数据
     */
    public <T> int updateById(T vo, String _id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Fields whose getter returns null are left out of the values, so their columns keep what
        // is stored; _id is included, so the row's key becomes vo's _id if it differs from the _id
        // argument.
        ContentValues values = toContentValues(vo);
        return db.update(vo.getClass().getSimpleName(), values, "_id = ?", new String[]{_id});
    }


    /**
     * 根据ID进行查询单条数据
     */
    public <T> T findById(Class<T> clazz, String _id) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        List<T> list = null;
        try {
            String tableName = clazz.getSimpleName();

            // A null column list selects every column, so cursorToList can fill each mapped field;
            // only the first matching row is returned.
            cursor = db.query(tableName, null, "_id=?", new String[]{_id}, null,
                    null, null);

            list = GenericDao.cursorToList(clazz, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns null both when no row matches and when the query or conversion threw.
        return list == null || list.size() == 0 ? null : list.get(0);
    }


    /**
     * sql查询，游标已移到第一行
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        // The returned cursor stays open and the caller must close it; null means the query threw.
        final SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
            // On an empty result moveToFirst returns false, which is not reported, so callers
            // check getCount before reading.
            cursor.moveToFirst();
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 查询多条数据列表
     */
    public <T> List<T> findList(Class<T> clazz, String sql, String[] selectionArgs) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        List<T> list = null;
        try {
            // sql must select the stored column names, with the SMARTROBOT_ prefix, for
            // cursorToList to map them; the result is null if the query throws and an empty list
            // when no rows match.
            cursor = db.rawQuery(sql, selectionArgs);
            list = GenericDao.cursorToList(clazz, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * 释放静态内存
     */
    public static void release(Context context) {
        // Closing the helper closes the database shared by every GenericDao built on this Context.
        SmartRobotDbHelper dbHelper = HELPERS.get(context);
        if (dbHelper != null) {
            dbHelper.close();
        }
        HELPERS.remove(context);
    }


    /**
     * 查询数据列表
     */
    public <T> List<T> queryList(Class<T> clazz, boolean distinct, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
                                 String orderBy, String limit) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        // Unlike findList, exceptions from the query reach the caller; cursorToList closes the
        // cursor when it is done.
        Cursor cursor = db.query(distinct, clazz.getSimpleName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        return GenericDao.cursorToList(clazz, cursor);
    }


    /*========================================Static工具方法===================================================*/


    /**
     * Object转换为DB对象的ContentValues对象
     */
    public static <T> ContentValues toContentValues(T vo) {
        ContentValues values = new ContentValues();
        Class<?> clazz = vo.getClass();
        // Setters are checked among methods declared on the object's own class, so fields whose
        // setter is inherited are not stored.
        Method[] methods = clazz.getDeclaredMethods(); // 获取实体类的所有方法，返回Method数组
        Field[] properties = clazz.getDeclaredFields(); // 获取实体类的所有属性，返回Field数组
        try {
            for (int i = 0; i < properties.length; i++) {

                Field p = properties[i];
                p.setAccessible(true);

                String key = p.getName();
                String setMethodName = JsonUtils.toAccessorName(key, "set");
                String getMethodName = JsonUtils.toAccessorName(key, "get");

                // A field is a column only if it lacks IgnoreColumn and has a matching setter, so
                // fields without a setter are never written.
                if (p.isAnnotationPresent(IgnoreColumn.class) || !JsonUtils.hasMethod(methods, setMethodName)) {
                    continue;
                }

                // getMethod finds only public getters; a missing one throws NoSuchMethodException,
                // which ends the loop, and the values collected so far are returned.
                Object value = clazz.getMethod(getMethodName).invoke(vo);

                // _id keeps its name so the "_id = ?" clauses match; e.g. field Title becomes
                // column SMARTROBOT_Title.
                if (!key.equals("_id")) {
                    key = "SMARTROBOT_" + key; // 表的列字段保护
                }

                // Null values and types not listed below are left out of the values.
                if (value instanceof Integer) {
                    values.put(key, (Integer) value);
                } else if (value instanceof Byte) {
                    values.put(key, (Byte) value);
                } else if (value instanceof Short) {
                    values.put(key, (Short) value);
                } else if (value instanceof byte[]) {
                    values.put(key, (byte[]) value);
                } else if (value instanceof Double) {
                    values.put(key, (Double) value);
                } else if (value instanceof Boolean) {
                    // SQLite stores a Boolean as 1 or 0, which matches the == 1 check in
                    // cursorToList.
                    values.put(key, (Boolean) value);
                } else if (value instanceof Float) {
                    values.put(key, (Float) value);
                } else if (value instanceof Long) {
                    values.put(key, (Long) value);
                } else if (value instanceof Date) {
                    Date date = (Date) value;
                    String d = DATE_FORMAT.get().format(date);
                    values.put(key, d);
                } else if (value instanceof String) {
                    values.put(key, (String) value);
                } else if (value instanceof UUID) {
                    // A UUID _id is fitted to the field's declared type: its hashCode for int, its
                    // high 64 bits for long, its text for String; other types put nothing.
                    if ("_id".equals(key)) {
                        Class<?> type = properties[i].getType();
                        if (type == Integer.TYPE || type == Integer.class) {
                            values.put(key, value.hashCode());
                        } else if (type == Long.TYPE || type == Long.class) {
                            values.put(key, ((UUID) value).getMostSignificantBits());
                        } else if (type == String.class) {
                            values.put(key, value.toString());
                        }
                    } else {
                        values.put(key, value.toString());
                    }
                }
            }
        } catch (SecurityException e) {
            // Any reflection failure is logged and the partly filled values are returned, so the
            // caller may write fewer columns without an error.
            IotManager.logger.error("ContentValues()", e);
        } catch (NoSuchMethodException e) {
            IotManager.logger.error("ContentValues()", e);
        } catch (IllegalArgumentException e) {
            IotManager.logger.error("ContentValues()", e);
        } catch (IllegalAccessException e) {
            IotManager.logger.error("ContentValues()", e);
        } catch (InvocationTargetException e) {
            IotManager.logger.error("ContentValues()", e);
        }
        return values;
    }


    /**
     * 游标转换为指定VO的对象数组，游标用完后关闭
     */
    public static <T> List<T> cursorToList(Class<T> clazz, Cursor cursor) {
        List<T> list = new ArrayList<T>();

        Method[] methods = clazz.getDeclaredMethods(); // 获取实体类的所有方法，返回Method数组
        // Column names drive the mapping; columns with no matching setter on clazz are skipped.
        String[] cols = cursor.getColumnNames();
        try {
            if (cursor.moveToFirst()) {
                do {
                    // clazz needs an accessible no-argument constructor; otherwise the exception
                    // ends conversion and the rows converted so far are returned.
                    T vo = clazz.newInstance();

                    for (int i = 0; i < cols.length; i++) {
                        String key = cols[i];
                        // e.g. column SMARTROBOT_Title maps to field Title; replace removes every
                        // occurrence of the prefix, not only a leading one.
                        if (!key.equals("_id")) {
                            key = key.replace("SMARTROBOT_", ""); // 表的列字段保护
                        }
                        String setMethodName = JsonUtils.toAccessorName(key, "set");

                        if (!JsonUtils.hasMethod(methods, setMethodName)) {
                            continue;
                        }

                        // A setter without a field of exactly this name throws
                        // NoSuchFieldException, which ends conversion; the current row is not
                        // added.
                        Field p = clazz.getDeclaredField(key);
                        p.setAccessible(true);

                        Class<?> type = p.getType();
                        // The setter must be public and take exactly the field's type.
                        Method setMethod = clazz.getMethod(setMethodName, new Class[]{type});
                        // A field type not listed below gets null, and passing null to a primitive
                        // setter throws IllegalArgumentException, ending conversion.
                        Object value = null;
                        if (type == String.class) {
                            value = cursor.getString(i);
                        } else if (type == Integer.class || type == Integer.TYPE) {
                            value = cursor.getInt(i);
                        } else if (type == Short.class || type == Short.TYPE) {
                            value = cursor.getShort(i);
                        } else if (type == Long.class || type == Long.TYPE) {
                            value = cursor.getLong(i);
                        } else if (type == Double.class || type == Double.TYPE) {
                            value = cursor.getDouble(i);
                        } else if (type == Boolean.class || type == Boolean.TYPE) {
                            // Any stored value other than 1, including 0, reads as false.
                            value = cursor.getInt(i) == 1 ? true : false;
                        } else if (type == Float.class || type == Float.TYPE) {
                            value = cursor.getFloat(i);
                        } else if (type == Date.class) {
                            String dateStr = cursor.getString(i);
                            // A NULL column stays null without being parsed; text in another
                            // pattern throws ParseException.
                            value = dateStr == null ? null : DATE_FORMAT.get().parse(dateStr);
                        } else if (type == Byte.class || type == Byte.TYPE) {
                            // Bytes are read as short and narrowed, e.g. stored 300 becomes 44.
                            value = (byte) cursor.getShort(i);
                        } else if (type == byte[].class) {
                            value = cursor.getBlob(i);
                        }

                        setMethod.invoke(vo, value);
                    }
                    list.add(vo);
                } while (cursor.moveToNext());
            }
        } catch (IllegalAccessException e) {
            IotManager.logger.error("ContentValues()", e);
        } catch (InstantiationException e) {
            IotManager.logger.error("ContentValues()", e);
        } catch (SecurityException e) {
            IotManager.logger.error("ContentValues()", e);
        } catch (NoSuchMethodException e) {
            IotManager.logger.error("ContentValues()", e);
        } catch (NoSuchFieldException e) {
            IotManager.logger.error("ContentValues()", e);
        } catch (IllegalArgumentException e) {
            IotManager.logger.error("ContentValues()", e);
        } catch (InvocationTargetException e) {
            IotManager.logger.error("ContentValues()", e);
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even on error, so passing a cursor here hands over ownership of
            // it.
            cursor.close();
        }
        return list;
    }


    /*========================================生命周期方法===================================================*/


    /** 关闭连接 */
    public void closeAll() {
        // Only this instance's database is closed, while clear drops the helper entries of every
        // Context, so later constructions build new helpers.
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database != null) {
            database.close();
        }
        HELPERS.clear();
    }


    /*========================================注解列===================================================*/


    /** 注解列声明：标注的字段不写入数据库 */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public static @interface IgnoreColumn {
    }
}
