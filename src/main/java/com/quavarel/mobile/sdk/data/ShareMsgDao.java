/*
 * Stores received share messages in a local SQLite table and reads them back for one destination
 * mobile number. A lazily created singleton opens one writable database through an anonymous open
 * helper whose onCreate builds the table from ShareMsg's own create statement, and every method
 * then shares that handle. The two query methods map each row's 30 columns onto a ShareMsg, then
 * resolveMsgInfo decodes the Base64 JSON payload into video or channel details and drops some rows
 * whose payload cannot be decoded. Deletes go through the execSql helpers, which log any exception
 * and report it as false. The static helpers reach the database through the singleton field, so
 * getInstance must have run before they are called.
 */
package com.quavarel.mobile.sdk.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.util.Base64Util;
import com.quavarel.mobile.sdk.util.DevIdUtil;
import com.quavarel.mobile.sdk.video.ChannelInfo;
import com.quavarel.mobile.sdk.video.ShareMsg;
import com.quavarel.mobile.sdk.video.VideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareMsgDao {

	private static final String TAG = "ShareMsgDao";
	
	private SQLiteOpenHelper dbHelper;
	private SQLiteDatabase database;
		
	/**
	 * Volatile so that the double-checked locking in getInstance never publishes a partly
	 * constructed instance to another thread.
	 */
	private static volatile ShareMsgDao instance = null;

	
	public static ShareMsgDao getInstance() {
		// The outer check skips the lock once the instance exists; the inner check stops two
		// threads that both saw null from each building a DAO.
		if (instance == null) {
			synchronized (ShareMsgDao.class) {
				if (instance == null) instance = new ShareMsgDao();
			}
		}
		return instance;
	}

	private ShareMsgDao() {
		// onUpgrade does nothing, so the table is only ever built by onCreate when the database
		// file is first created at version 1.
		dbHelper = new SQLiteOpenHelper(SdkManager.getContext(), "cy_share_msg.db", null, 1) {

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				//do nothing
			}

			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(ShareMsg.makeCreateTableSQL());
			}
		};
		
		// Opening here makes the first getInstance call create the file and run onCreate; the
		// handle is kept for the object's whole life and is not closed in this class.
		database = dbHelper.getWritableDatabase();
	}
		
	/**
	 * 获取指定用户收到的分享消息；sinceId不为空时按fromLast取该消息之前或之后的消息
	 * 
	 * @param mobile
	 * @param sinceId
	 * @param fromLast
	 * @param count
	 * @return 
	 */
	public List<ShareMsg> queryMsgs(String mobile, String sinceId, boolean fromLast, int count) {
		final List<ShareMsg> list = new LinkedList<ShareMsg>();
		Cursor cursor = null;
		
		try {
			String sql = "select _id,type,src_mobile,src_user_name,src_user_icon,src_home_id,src_home_name," +
						 "dest_mobile,dest_home_id,title,desc,user_comment,send_time,url,pic_url," +
						 "json_data,dev_addr,old_addr,dev_type,product_code,product_name,dev_name,chip_id," +
						 "trans_id,is_wifi,trigger_type,trigger_src,create_time,msg_id,net_mode from share_msg " +
						 "where dest_mobile=?";
			List<String> args = new ArrayList<String>();
			args.add(mobile);
			
			// Paging around sinceId: with fromLast it takes rows whose _id is below sinceId,
			// newest first, so the limit keeps those nearest sinceId; otherwise it takes rows
			// above sinceId, oldest first; with no sinceId it takes the newest rows.
			if (!TextUtils.isEmpty(sinceId)) {
				sql += (fromLast) ? 
						" and _id < ?" :
						" and _id > ?";
				args.add(sinceId);
				sql += (fromLast) ?
						" order by send_time desc, _id desc" :
						" order by send_time asc, _id asc";
			} else {
				sql += " order by send_time desc, _id desc";
			}

			// A negative count becomes 50 only when there is no sinceId; otherwise a count of zero
			// or less adds no limit. Example: sinceId empty and count -1 gives " limit 50", while
			// sinceId "120" and count -1 gives no limit clause.
			if (TextUtils.isEmpty(sinceId) && count < 0) count = 50;
			if (count > 0) {
				sql += " limit " + count;
			}
			sql += ";";
			
			AppLog.debug(TAG, "queryAllMsgByCurrentMsg() sql = " + sql);
			
			// Arguments are bound in order: mobile, then sinceId when present. The
			// getString/getInt indexes below follow the select list, so both must change together.
			cursor = database.rawQuery(sql	, args.toArray(new String[0]));
			AppLog.debug(TAG, "queryAllMsgAfterCurrentMsg() cursor size = " + cursor.getCount());
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ShareMsg msg = new ShareMsg();
				
				msg._id = cursor.getString(0);
				msg.type = cursor.getString(1);
				msg.src_mobile = cursor.getString(2);
				msg.src_user_name = cursor.getString(3);
				msg.src_user_icon = cursor.getString(4);
				msg.src_home_id = cursor.getString(5);
				msg.src_home_name = cursor.getString(6);
				msg.dest_mobile = cursor.getString(7);
				msg.dest_home_id = cursor.getString(8);
				msg.title = cursor.getString(9);
				msg.desc = cursor.getString(10);
				msg.user_comment = cursor.getString(11);
				msg.send_time = cursor.getString(12);
				msg.url = cursor.getString(13);
				msg.pic_url = cursor.getString(14);
				msg.json_data = cursor.getString(15);
				msg.dev_addr = cursor.getString(16);
				msg.old_addr = cursor.getString(17);
				msg.dev_type = cursor.getInt(18);
				msg.product_code = cursor.getString(19);
				msg.product_name = cursor.getString(20);
				msg.dev_name = cursor.getString(21);
				msg.chip_id = cursor.getString(22);
				msg.trans_id = cursor.getString(23);
				msg.is_wifi = cursor.getInt(24);
				msg.trigger_type = cursor.getString(25);
				msg.trigger_src = cursor.getString(26);
				msg.create_time = cursor.getString(27);
				msg.msg_id = cursor.getString(28);
				msg.net_mode = cursor.getString(29);
				// Rows rejected by resolveMsgInfo are skipped after the SQL limit has been
				// applied, so the list can hold fewer than count messages.
				if (resolveMsgInfo(msg)) {
					list.add(msg);
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// An exception part way through the loop is logged, and the rows already added are
			// still returned.
			e.printStackTrace();
			AppLog.error(TAG, e);
			
		} finally {
			if (cursor != null) cursor.close();
		}

		// The descending cases (no sinceId, or fromLast) are flipped, so every path returns
		// messages oldest first. Example: a descending query returning _id 9, 8, 7 yields 7, 8, 9;
		// the ascending sinceId case is already in that order.
		if ((TextUtils.isEmpty(sinceId) || fromLast) && list.size() > 0) {
			Collections.reverse(list);
		}
		
		return list;
	}

	/**
	 * True only for the three types that resolveMsgInfo gives extra handling.
	 */
	public static boolean isVideoType(String type) {
		if (type.equals("portal_video") ||
			type.equals("user_video") ||
			type.equals("chl_video")) {
			return true;
		}
		return false;
	}
	
	/**
	 * portal_video and chl_video need a decodable payload or the row is rejected; user_video falls
	 * back to an empty VideoInfo whose id is derived from the row _id through DevIdUtil; any other
	 * type passes through unchanged.
	 */
	private static boolean resolveMsgInfo(ShareMsg msg) {
		if (msg.type.equals("portal_video")) {
			VideoInfo vi = parseVideoInfo(msg.json_data);
			if (vi == null)
				return false;
			msg.video_info = vi;
		} else if (msg.type.equals("user_video")) {
			VideoInfo vi = parseVideoInfo(msg.json_data);
			if (vi == null) {
				msg.video_info = new VideoInfo();
				msg.video_info.id = DevIdUtil.fromMsgId(msg._id);
			} else {
				msg.video_info = vi;
			}
		} else if (msg.type.equals("chl_video")) {
			ChannelInfo vi = parseChannelInfo(msg.json_data);
			if (vi == null)
				return false;
			msg.channelInfo = vi;
		}
		return true;
	}
	
	private static VideoInfo parseVideoInfo(final String enc_jdata) {
		
		// A null or empty payload returns null without decoding; otherwise the result is whatever
		// VideoInfo.getVideoInfo returns, which may also be null.
		if (enc_jdata == null || enc_jdata.equals("")) {
			return null;
		}

		String jdata = Base64Util.decode(enc_jdata);
		VideoInfo vi = VideoInfo.getVideoInfo(jdata); 
		
		return vi;
	}
	
	private static ChannelInfo parseChannelInfo(final String enc_jdata) {
		
		if (enc_jdata == null || enc_jdata.equals("")) {
			return null;
		}

		String jdata = Base64Util.decode(enc_jdata);
		ChannelInfo chlInfo = null;
		// A JSON parse error is logged and leaves chlInfo null, so resolveMsgInfo rejects the row.
		try {
			JSONObject jo = new JSONObject(jdata);
			chlInfo = ChannelInfo.fromJson(jo);
		} catch (JSONException e) {
			e.printStackTrace();
			AppLog.error(TAG, e);
		}

		return chlInfo; 
	}
	
	/**
	 * 根据homeId和用户手机号获取最新一条消息的时间，如果未找到任何消息，返回一个长度为0的字符串；
	 * @param homeId
     * @param mobile
	 * @return
	 */
	public String getLatestSendTime(String homeId, String mobile) {
		// The empty string is returned when no row matches or the query throws; limit 1 means the
		// loop runs at most once.
		String ret = "";
		Cursor cursor = null;
		try {
			String sql = "select send_time from share_msg where " +
						 "dest_mobile=? and dest_home_id=?" +
			        	 " order by send_time desc limit 1";
			
			cursor = database.rawQuery(sql, new String[] { mobile, homeId });

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				ret = cursor.getString(0);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error(TAG, e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return ret;
	}

	public boolean hasMsg(String msgId, String mobile) {
		// An empty msgId returns false without touching the database.
		if (TextUtils.isEmpty(msgId)) {
			return false;
		}

		boolean ret = false;
		Cursor cursor = null;

		try {
			String sql = "select count(*) from share_msg where msg_id=?" +
					" and dest_mobile=?";
			cursor = database.rawQuery(sql, new String[] { msgId, mobile });
			cursor.moveToFirst();
			// count(*) yields exactly one row even when nothing matches, so column 0 is read
			// straight after moveToFirst.
			if (cursor.getInt(0) > 0) {
				ret = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error(TAG, e);
		} finally {
			if (cursor != null) cursor.close();
		}

		return ret;
	}

	/**
	 * 根据消息类型(type)列表选择, 结果按chip id去重
	 * @param mobile
	 * 				分享对象手机号
	 * @param types
	 * 				type名称
	 * @return
	 */
	public List<ShareMsg> queryMsgsByTypes(String mobile, List<String> types) {
		List<ShareMsg> list = new LinkedList<ShareMsg>();
		Cursor cursor = null;
		try {
			String s = "";
			List<String> args = new ArrayList<String>();
			args.add(mobile);
			if (types == null || types.size() <= 0) {
			} else {
				// Builds one placeholder per type and adds the types after mobile in the
				// arguments. Example: types [a, b] gives "(?,?," and trimming the last comma gives
				// "(?,?)".
				s+="(";
				for (int i = 0; i < types.size(); i++) {
					s +="?,";
					args.add(types.get(i));
				}
				s = s.substring(0, s.length()-1) + ")";
			}

			// With no ORDER BY, the row order, and so which duplicate dedupeByChipId keeps, is the
			// order SQLite returns.
			String sql = "select _id,type,src_mobile,src_user_name,src_user_icon,src_home_id,src_home_name," +
					 "dest_mobile,dest_home_id,title,desc,user_comment,send_time,url,pic_url," +
					 "json_data,dev_addr,old_addr,dev_type,product_code,product_name,dev_name,chip_id," +
					 "trans_id,is_wifi,trigger_type,trigger_src,create_time,msg_id,net_mode from share_msg " +
					 "where dest_mobile=? " +
					 "and type in " + s +
					 ";";
			
			cursor = database.rawQuery(sql, args.toArray(new String[0]));

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ShareMsg msg = new ShareMsg();
				
				msg._id = cursor.getString(0);
				msg.type = cursor.getString(1);
				msg.src_mobile = cursor.getString(2);
				msg.src_user_name = cursor.getString(3);
				msg.src_user_icon = cursor.getString(4);
				msg.src_home_id = cursor.getString(5);
				msg.src_home_name = cursor.getString(6);
				msg.dest_mobile = cursor.getString(7);
				msg.dest_home_id = cursor.getString(8);
				msg.title = cursor.getString(9);
				msg.desc = cursor.getString(10);
				msg.user_comment = cursor.getString(11);
				msg.send_time = cursor.getString(12);
				msg.url = cursor.getString(13);
				msg.pic_url = cursor.getString(14);
				msg.json_data = cursor.getString(15);
				msg.dev_addr = cursor.getString(16);
				msg.old_addr = cursor.getString(17);
				msg.dev_type = cursor.getInt(18);
				msg.product_code = cursor.getString(19);
				msg.product_name = cursor.getString(20);
				msg.dev_name = cursor.getString(21);
				msg.chip_id = cursor.getString(22);
				msg.trans_id = cursor.getString(23);
				msg.is_wifi = cursor.getInt(24);
				msg.trigger_type = cursor.getString(25);
				msg.trigger_src = cursor.getString(26);
				msg.create_time = cursor.getString(27);
				msg.msg_id = cursor.getString(28);
				msg.net_mode = cursor.getString(29);
				if (resolveMsgInfo(msg)) {
					list.add(msg);
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error(TAG, e);
		} finally {
			if (cursor != null) cursor.close();
		}

		// Deduplication runs on the rows that passed resolveMsgInfo.
		return dedupeByChipId(list);
	}

	/**
	 * 去重, 同一chip id只保留最后一条
	 * @param list
	 * @return
	 */
	private List<ShareMsg> dedupeByChipId(List<ShareMsg> list) {
		// A later message with a chip id already kept removes the earlier one and is appended, so
		// later rows win and survivors are ordered by their last occurrence. Example: chip ids A1,
		// B, A2 give [A1], then [A1, B], then [B, A2]. Each lookup scans the result list, so the
		// cost grows with the square of the row count.
		List<ShareMsg> l = new ArrayList<ShareMsg>();
		for (int i = 0; i < list.size(); i++) {
			ShareMsg msg = list.get(i);
			int idx = indexOfChipId(l, msg.chip_id);
			if (idx < 0) {
				l.add(msg);
			} else {
				l.remove(idx);
				l.add(msg);
			}
		}

		return l;
	}

	/**
	 * 根据chipId返回位置
	 * @param list
	 * @param chipId
	 * @return
	 */
	private int indexOfChipId(List<ShareMsg> list, String chipId) {
		// Linear scan returning the first index whose chip_id equals chipId, or -1 when none does.
		int idx = -1;
		for (int i = 0; i < list.size(); i++) {
			ShareMsg msg = list.get(i);
			if (msg.chip_id.equals(chipId)) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	/** 
	 * 保存接收到的分享消息
	 * @param msg
	 */
	public void saveMsg(ShareMsg msg, final UserInfo user_info) {
		// Only logs a warning when trigger_type is the literal text "null"; the message is still
		// saved.
		if ("null".equals(msg.trigger_type))
			Log.w("test","数据出错1了");

		SQLiteStatement stmt = null;
		
		try {
			String sql = "INSERT INTO share_msg ("
						+ "TYPE,SRC_MOBILE,SRC_USER_NAME,SRC_USER_ICON,SRC_HOME_ID,SRC_HOME_NAME,DEST_MOBILE,DEST_HOME_ID, "
						+ " TITLE,DESC,USER_COMMENT, SEND_TIME,URL,PIC_URL,JSON_DATA,DEV_ADDR,OLD_ADDR,DEV_TYPE,"
						+ "PRODUCT_CODE,PRODUCT_NAME,DEV_NAME,CHIP_ID,TRANS_ID,IS_WIFI,TRIGGER_TYPE, TRIGGER_SRC, MSG_ID, NET_MODE, CREATE_TIME) "
						+ " VALUES("
						+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,datetime('now', 'localtime'))";

			stmt = database.compileStatement(sql);
			// Destination mobile and home id are taken from user_info rather than msg, so the row
			// is filed under that user. Numbers are bound as text through + "", and a null msg_id
			// is stored as an empty string.
			int pos = 1;
			// Values must follow the column list order: 28 bound placeholders, with CREATE_TIME
			// filled by SQLite's local-time datetime.
			stmt.bindString(pos++, msg.type);
			stmt.bindString(pos++, msg.src_mobile);
			stmt.bindString(pos++, msg.src_user_name);
			stmt.bindString(pos++, msg.src_user_icon);
			stmt.bindString(pos++, msg.src_home_id);
			stmt.bindString(pos++, msg.src_home_name);
			stmt.bindString(pos++, user_info.getMobile());
			stmt.bindString(pos++, user_info.getHomeId());
			stmt.bindString(pos++, msg.title);
			stmt.bindString(pos++, msg.desc);
			stmt.bindString(pos++, msg.user_comment);
			stmt.bindString(pos++, msg.send_time);
			stmt.bindString(pos++, msg.url);
			stmt.bindString(pos++, msg.pic_url);
			stmt.bindString(pos++, msg.json_data);
			stmt.bindString(pos++, msg.dev_addr);
			stmt.bindString(pos++, msg.old_addr);
			stmt.bindString(pos++, msg.dev_type + "");
			stmt.bindString(pos++, msg.product_code);
			stmt.bindString(pos++, msg.product_name);
			stmt.bindString(pos++, msg.dev_name);
			stmt.bindString(pos++, msg.chip_id);
			stmt.bindString(pos++, msg.trans_id);
			stmt.bindString(pos++, msg.is_wifi + "");
			stmt.bindString(pos++, msg.trigger_type + "");
			stmt.bindString(pos++, msg.trigger_src + "");
			stmt.bindString(pos++, msg.msg_id == null ? "" : msg.msg_id);
			stmt.bindString(pos++, msg.net_mode + "");
			// Any failure is caught and logged, and the caller gets no result to check.
			stmt.execute();
			
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error(TAG, e);

		} finally {
			if (stmt != null) stmt.close();
		}
		
	}
	
	/**
	 * 删除一条分享消息
	 * 
	 * @param msg
	 * @return
	 */
	public boolean delMsg(ShareMsg msg) {

		boolean ret = false;
		try {
			String sql = "DELETE FROM share_msg WHERE _id=?";
			
			// Deletes by the row's local _id, not msg_id; the return value is whatever execSql
			// reports.
			ret = execSql(sql, new Object[] { msg._id });
			
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error(TAG, e);
		}

		AppLog.debug(TAG, "delShareMsg -- 删除消息操作：" + ret);
		return ret;
	}
	
	/**
	 * Runs a raw statement with no bound arguments; false means execSQL threw, and the exception
	 * is logged.
	 */
	public static boolean execSql(String sql) {

		AppLog.debug(TAG, "EXEC SQL: " + sql);

		boolean ret = true;
		
		try {
			instance.database.execSQL(sql);
			
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
			AppLog.error(TAG, e);
		}
		
		return ret;
	}
	
	/**
	 * 执行带绑定参数的SQL语句
	 * @param sql
	 * @param bindArgs
	 * @return
	 */
	private static boolean execSql(String sql, Object[] bindArgs) {

		AppLog.debug(TAG, "EXEC SQL: " + sql);

		boolean ret = true;
		
		try {
			// Binding the arguments lets mobile numbers and ids go into the SQL as values rather
			// than as part of the statement text.
			instance.database.execSQL(sql, bindArgs);
			
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
			AppLog.error(TAG, e);
		}
		
		return ret;
	}
	
	/**
	 * 清空指定用户的分享消息
	 * @param mobile
	 */
	public void cleanMsgs(String mobile) {
		try {
            String sql = "delete from share_msg where dest_mobile=?";
            // The boolean from execSql is ignored, so the debug line below is logged whether or
            // not the delete succeeded.
            execSql(sql, new Object[] { mobile });
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error(TAG, e);
		}
        AppLog.debug(TAG, "cleanShareMsg() 清空用户="+mobile+"的分享消息");
	}
	
	/**
	 * 根据消息id删除消息
	 * @param shareMsgId
	 * @return
	 */
	public boolean delMsgById(String shareMsgId) {
		boolean ret = false;
		try {
			String sql = "DELETE FROM share_msg WHERE _id=?";
			
			// Same delete as delMsg, but takes the _id directly.
			ret = execSql(sql, new Object[] { shareMsgId });
		} catch (Exception e) {
			AppLog.error(TAG, e);
		}

		AppLog.debug(TAG, "delShareMsgById() _id=" + shareMsgId + ", ret="+ret);
		return ret;
	}
	
	/**
	 * 消息id范围删除消息
	 * @param startShareMsgId
	 * @param endShareMsgId
	 * @param mobile
	 * @return
	 */
	public boolean delMsgInRange(String startShareMsgId, String endShareMsgId, String mobile) {
		boolean ret = false;
		try {
			// Both bounds are parsed to int and swapped if reversed, so the range is inclusive
			// either way. Example: "30" and "10" delete _id 10 through 30. Non-numeric input
			// throws, is logged, and returns false. Only the parsed numbers are placed in the SQL
			// text, while mobile is bound.
			int smid1 = Integer.valueOf(startShareMsgId);
			int smid2 = Integer.valueOf(endShareMsgId);
			if (smid1 > smid2) {
				int temp = smid1;
				smid1 = smid2;
				smid2 = temp;
			}
			String sql = "DELETE FROM share_msg WHERE _id >= "+smid1+" And _id <= "+smid2+" And dest_mobile = ?";

			ret = execSql(sql, new Object[] { mobile });
		} catch (Exception e) {
			AppLog.error(TAG, e);
		}

		AppLog.debug(TAG, "delShareMsgInRange() _id >=" + startShareMsgId +", _id <= " +endShareMsgId+", mobile ="+mobile);
		return ret;
	}
}
