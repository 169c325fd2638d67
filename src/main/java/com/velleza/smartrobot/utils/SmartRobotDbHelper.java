/*
 * Creates and upgrades the SQLite schema holding the MG_UserMsgM message table, whose columns
 * carry the SMARTROBOT_ prefix that GenericDao adds and strips. The constructor records the given
 * version in the systemSet preferences and in the static DATABASE_VERSION. onUpgrade drops and
 * recreates the table when coming from before version 2, and from versions 2 or 3 rebuilds it
 * through migrateTable, copying the columns getColumnNames reads. The path from 2 then scans rows
 * without location data in pages and fills OffsetLatlng and Local_desc from the first link in each
 * message text.
 */
package com.velleza.smartrobot.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.velleza.smartrobot.push.MG_UserMsgM;

import java.util.List;

public class SmartRobotDbHelper extends SQLiteOpenHelper {

    static int state = -1;
	 public static String DATABASE_NAME = "SMARTROBOT.db";
     /**
      * Overwritten by each constructor call with the version it was given.
      */
     public static  int DATABASE_VERSION = 4;
    private String databaseName;
    /**
     * Set by onCreate; onUpgrade reads it only after migrateTable has run onCreate, so it is
     * filled on that path.
     */
    private String createSql;

	/**
	 * 构造方法
	 * @param name 数据库名称
	 * @param version 数据库版本号
	 */
	public SmartRobotDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// A null factory selects the default cursor factory.
		super(context, name,null, version);
		
		SharedPreferences.Editor editor = context.getSharedPreferences("systemSet", context.MODE_PRIVATE).edit();
		editor.putInt("DataBaseVersion", version);
		// commit writes synchronously, so the version is stored before the constructor returns.
		editor.commit();
		DATABASE_VERSION = version;
		this.databaseName = name;
	}
	
    /*========================================生命周期方法===================================================*/

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// "if not exists" makes this a no-op for an existing table; inside migrateTable the old
		// table was just renamed, so a fresh table is built.
		createSql = new StringBuffer("create table if not exists ").
				append("MG_UserMsgM ").append("(").append("_id char(100) primary key,")
				.append("SMARTROBOT_IsRead integer,")
				.append("SMARTROBOT_UserId char(100),")
		     	.append("SMARTROBOT_SendState integer,")
		     	.append("SMARTROBOT_DownloadState integer,")
		     	.append("SMARTROBOT_From varchar(20),")
		     	.append("SMARTROBOT_To varchar(20),")
		     	.append("SMARTROBOT_MsgType integer,")
		     	.append("SMARTROBOT_Url char(200),")
		     	.append("SMARTROBOT_CreateTime datetime,")
		     	.append("SMARTROBOT_Title char(30),")
		     	.append("SMARTROBOT_Context char(10000),")
		     	.append("SMARTROBOT_ContextData char(100),")
		     	.append("SMARTROBOT_Desc char(40),")
		     	.append("SMARTROBOT_From_Id integer,")
		     	.append("SMARTROBOT_From_U_Image char(200),")
		     	.append("SMARTROBOT_FromName char(100),")
 		     	.append("SMARTROBOT_IsTODevice varchar(5),")
		     	.append("SMARTROBOT_IIsSender integer,")
		     	.append("SMARTROBOT_Local_desc varchar(100),")
    	        .append("SMARTROBOT_OffsetLatlng varchar(30))")
                .toString();
		db.execSQL(createSql);
	}

    /**
     * columns must name columns that exist in both the old and the new table, or the copy fails.
     */
    protected void migrateTable(final SQLiteDatabase db, final String tableName, final String columns) {
        try {
            db.beginTransaction();
            final String tableTemp = tableName + "_temp";
            // 将表修改为临时表
            db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableTemp);
            // 调用该函数创建了新的数据表
            onCreate(db);
            // 数据插入
            db.execSQL("INSERT INTO " + tableName + " (" + columns + ") "
                    + " SELECT " + columns + " FROM " + tableTemp);
            // 删除临时表
            db.execSQL("DROP TABLE IF EXISTS " + tableTemp);
            // Only reached when every step succeeded; without it endTransaction would undo the
            // rebuild.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
           // Any failure ends the transaction unmarked, so the rename and copy are rolled back and
           // the old table is kept.
           e.printStackTrace();
        } catch ( final Exception e ) {
                e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    protected String[] getColumnNames(final SQLiteDatabase db, final String tableName) {
        Cursor cursor = null;
        String[] columnNames = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor == null) {
                return null;
            }
            final int columnIndex = cursor.getColumnIndex("name");
            if (-1 == columnIndex) {
                return null;
            }
            columnNames = new String[cursor.getCount()];
            int i = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                columnNames[i] = cursor.getString(columnIndex);
                i++;
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
            	cursor.close();
            }
        }
        return columnNames;
    }

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {

        Log.w("onUpgrade()", "\u6570\u636e\u5e93\u6570\u636e\u4ece\u7248\u672c" + oldVersion + "\u5347\u7ea7\u5230\u7248\u672c" + newVersion);

		// Tables from before version 2 are discarded with their rows; drop without "if exists"
		// throws when the table is missing.
		if(newVersion >= 2 && oldVersion < 2) {
			db.execSQL("drop table MG_UserMsgM");
			onCreate(db);
		}
		
		// V2 升级到V3执行的数据库升级处理，数据迁移
		if(oldVersion == 2 && newVersion >= 3) {
            // The first and last characters of the joined names are cut off before use as the
            // column list; a null string falls back to *, which copies columns by position.
            final String columns = JsonUtils.arrayToString(getColumnNames(db, "MG_UserMsgM"));
            migrateTable(db, "MG_UserMsgM",
                    columns == null ? "*" : columns.substring(1, columns.length()-1));

			// The row count decides whether the location backfill runs and when paging stops.
			final Cursor countCursor = db.rawQuery("select count(*) from MG_UserMsgM", null);
			countCursor.moveToLast();
			final long count = countCursor.getLong(0);
			countCursor.close();
			// createSql was just rebuilt by onCreate inside migrateTable, so these checks confirm
			// the new table has both location columns.
			if(count > 0 && createSql.contains("OffsetLatlng") && createSql.contains("Local_desc")) {
				
				final int SIZE = 100;
				int page = 0;
				boolean hasNext = true;
				Log.w("onUpgrade()", "\u65e7\u7248\u672c\u6570\u636e\u5e93\u6709\u6570\u636e,\u5f00\u59cb\u8fdb\u884c\u6570\u636e\u5347\u7ea7\u5904\u7406...");
				db.beginTransaction();
				// 分页处理尚未解析地图信息的消息
				int offset = 0;
				while(hasNext) {
					page++;
					try {
						final String sql = String.format("select * from MG_UserMsgM where " +
								"SMARTROBOT_Local_desc is null and " +
								"SMARTROBOT_OffsetLatlng is null " +
								"limit %s offset %s", SIZE, offset);
						
						// cursorToList closes the raw cursor and maps columns to MG_UserMsgM
						// fields by stripping the prefix.
						List<MG_UserMsgM> msgList =GenericDao.cursorToList(MG_UserMsgM.class, db.rawQuery(sql, null));
						// Updated rows no longer match the null filter, so offset grows by the
						// page size and then drops once per update; e.g. a page of 100 with 30
						// updates moves offset by 70, the rows still unmatched.
						offset = offset + msgList.size();
						
						for(MG_UserMsgM msg : msgList) {
							if(!TextUtils.isEmpty(msg.Context)) {
								final String text = msg.Context;

								// 取出文本中的第一个网址
								String url = RegexUtils.findFirstMatch(text, "(?x:                                                \n  \\b                                               \n  (?:                                               \n    (?: ftp | http s? ): // [-\\w]+(\\.\\w[-\\w]*)+ \n   |                                                \n    (?:(?i:[a-z0-9]|[a-z0-9][-a-z0-9]*[a-z0-9])\\.)+(?x-i:com\\b        \n     |edu\\b        \n     |biz\\b        \n     |in(?:t|fo)\\b \n     |mil\\b        \n     |net\\b        \n     |org\\b        \n     |[a-z][a-z]\\b \n)                   \n                                \n  )                                                 \n  (?: : (?:                          \n  [0-5]?[0-9]{1,4}           \n  |                          \n  6(?:                       \n     [0-4][0-9]{3}           \n     |                       \n     5(?:                    \n        [0-4][0-9]{2}        \n        |                    \n        5(?:                 \n           [0-2][0-9]        \n           |                 \n           3[0-5]            \n         )                   \n      )                      \n   )                         \n) )?                             \n  (?: /[^;:\"'<>()\\[\\]{}\\s\\x7F-\\xFF!\\.,\\?\uff1b\u3002\uff0c]*([!\\.,\\?\uff1b\u3002\uff0c]+[^;:\"'<>()\\[\\]{}\\s\\x7F-\\xFF!\\.,\\?\uff1b\u3002\uff0c]+)*)?                            \n)");

								if(!TextUtils.isEmpty(url)) {

									// One trailing comma is trimmed before coordinates are
									// searched.
									if(url.endsWith(",")) {
										url = url.substring(0, url.length() - 1);
									}

									// Looks for two decimal numbers joined by a comma, e.g.
									// 39.9,116.4; OffsetLatlng takes the first such pair.
									final String offset1 = RegexUtils.findFirstMatch(url, "[0-9]+\\.?[0-9]*,[0-9]+\\.?[0-9]*");
									msg.OffsetLatlng = offset1;

									if(!TextUtils.isEmpty(offset1)) {

										// Position of the pair in the link; if the next character
										// is not &, the link is cut right after the pair, e.g.
										// ...q=1.5,2.5/z becomes ...q=1.5,2.5, while
										// ...q=1.5,2.5&z=1 is kept whole.
										final int lastIndexOf = url.indexOf(offset1);
										// 如果经纬度值后面不是“&”，去掉地址连接中经纬度值之后的内容
										if(msg.OffsetLatlng.length() + lastIndexOf < url.length() && '&' != url.charAt(msg.OffsetLatlng.length() + lastIndexOf)) {
											url = url.substring(0, lastIndexOf + msg.OffsetLatlng.length());
										}
										msg.Local_desc = url;

										// Only messages with a coordinate pair are written back;
										// the others keep both columns null and are stepped over
										// by offset.
										final ContentValues values = GenericDao.toContentValues(msg);
										db.update("MG_UserMsgM", values, "_id = ?", new String[] {
												msg._id
										});
										offset--;
									}
								}
							}
						}
						
						// Stops once offset reaches count - 1 or a page comes back empty.
						if(offset == (count - 1 ) || msgList.size() == 0) {
							break;
						}
						
					} catch (final Exception e) {
                        Log.w("onUpgrade()", e.toString());
						// A failed page is logged and skipped; hasNext turns false once pages have
						// covered count rows.
						if(SIZE * page >= count) {
							hasNext = false;
						}
					} finally {
						// Repeated in finally so the loop ends after enough pages even without
						// errors, e.g. count 250 stops after page 3, since 300 >= 250.
						if(SIZE * page >= count) {
							hasNext = false;
						}
					}
				}
				
				// Commits the backfill as a transaction nested inside the one SQLiteOpenHelper
				// opens around onUpgrade.
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			
		} else if(oldVersion == 3 && newVersion >= 4) {		
			// From version 3 only the rebuild runs, taking onCreate's current definition while
			// keeping the rows.
			final String columns = JsonUtils.arrayToString(getColumnNames(db, "MG_UserMsgM"));
			migrateTable(db, "MG_UserMsgM",
					columns == null ? "*" : columns.substring(1, columns.length()-1));				
		}
        
        Log.w("onUpgrade()", "\u6570\u636e\u5e93\u6570\u636e\u5347\u7ea7\u5904\u7406\u5b8c\u6210");
	}
}
