/*
 * Fetches TV and air-conditioner brand and model catalogs from the IR service, groups them by
 * English brand name, stores them through BrandInfoDao and publishes them to BrandInfoMgr's
 * in-memory lists. Type code 1 means TV and 2 means air conditioner throughout, selecting the
 * query TYPE, the DAO table and the IR-file event. Every request reads home id, mobile and session
 * id from UserManager.getCurrentUser() without a null check, so a user must be current first.
 * loadTVBrandInfo and loadACBrandInfo run the fetch, save, version-record and memory-update
 * sequence, while queryIrcFileList and the verify methods work on one chosen brand or file.
 * Responses that arrive but cannot be parsed become code 600.
 */
package com.quavarel.mobile.sdk.dev;

import android.net.Uri;
import android.text.TextUtils;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.bean.BrandInfo;
import com.quavarel.mobile.sdk.bean.FiveStringBean;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.data.BrandInfoDao;
import com.quavarel.mobile.sdk.data.DataVerInfo;
import com.quavarel.mobile.sdk.data.DataVersionBiz;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.DevIdUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌型号管理类
 */
public class BrandInfoBiz {
	private static final String TAG = "BrandInfoBiz";

	/**
	 * On success, result.data becomes a sorted List<BrandInfo>, or null when both counts are zero.
	 * "count" is required, because getInt throws and the error ends as code 600, while a missing
	 * "rc_count" reads as 0. Example: count=0 and rc_count=3 still parses, reading only
	 * rc_model_list.
	 */
	public static HttpResult getTvBrandInfo() {
		UserInfo user = UserManager.getCurrentUser();
		String url = AppEnv.IRC_URL + "?eventID=qry.model";
		url += "&HOME_ID=" + user.getHomeId();
		url += "&MOBILE=" + user.getMobile();
		url += "&TYPE=" + 1;// 电视
		url += "&APP_ID=" + AppEnv.APP_ID;
		url += "&SID=" + user.getSessionId();
		url += "&CID=" + AppEnv.CHANNEL_ID;
		HttpResult result = HttpClient.get(url);
		AppLog.logRequest(TAG, "getTvBrandInfo", url, null, result);
		// Failed requests are returned untouched, so the caller sees the HttpClient code and
		// message.
		if (!result.isSuccess()) {
			return result;
		}
		try {
			JSONObject data = (JSONObject) result.data;
			int modelCount = data.getInt("count");
			int rcModelCount = data.optInt("rc_count");
			if (modelCount == 0 && rcModelCount == 0) {
				result.data = null;
			} else {
				result.data = parseTVBrandInfo(data, modelCount, rcModelCount);
			}
		} catch (JSONException e) {
			AppLog.error(TAG, e);
			// Data is cleared so a caller never receives the raw JSONObject alongside the error
			// code.
			result.code = 600;
			result.data = null;
		}
		return result;
	}

	/**
	 * Merges both lists into one BrandInfo per English brand name. The first entry seen for a
	 * brand supplies its id, Chinese name and rank, and later entries only add models. Each list
	 * is read only when its count is positive, so a positive count with a missing list throws
	 * JSONException. Example: (SONY, A1) and (SONY, B2) in model_list plus (SONY, RC9) in
	 * rc_model_list give one SONY item with models A1 and B2 and rc model RC9.
	 */
	private static List<BrandInfo> parseTVBrandInfo(JSONObject jsonObj, int modelCount, int rcModelCount)
			throws JSONException {
		Map<String, BrandInfo> map = new HashMap<String, BrandInfo>();
		// 处理TV型号
		if (modelCount > 0) {
			JSONArray jsonArray = jsonObj.getJSONArray("model_list");
			AppLog.debug(TAG, "TV MODEL LIST = " + jsonArray.toString());
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String brandNameEn = obj.getString("brand");
				BrandInfo item = map.get(brandNameEn);
				if (item == null) {
					item = new BrandInfo();
					item.setId(obj.getString("id"));
					item.setBrandNameEn(brandNameEn);
					item.setBrandNameCn(obj.getString("brand_cn_name"));
					item.setSortId(obj.getInt("brand_rank"));
					map.put(brandNameEn, item);
				}
				// 添加型号信息
				String model = obj.getString("model");
				// Empty model strings and any containing the "未知型号" placeholder are not added. The
				// brand itself is still kept, so a brand can end up with rc models only, or with
				// no models at all.
				if (!TextUtils.isEmpty(model)) {
					// 抛弃“未知型号”
					int index = model.indexOf("未知型号");
					if (index == -1) {
						item.addModel(model);
					}
				}
			}// for
		}
		// 处理rc型号
		if (rcModelCount > 0) {
			JSONArray jsonArray = jsonObj.getJSONArray("rc_model_list");
			AppLog.debug(TAG, "TV RC MODEL LIST = " + jsonArray.toString());
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String brandNameEn = obj.getString("brand");
				BrandInfo item = map.get(brandNameEn);
				if (item == null) {
					item = new BrandInfo();
					item.setId(obj.getString("id"));
					item.setBrandNameEn(brandNameEn);
					item.setBrandNameCn(obj.getString("brand_cn_name"));
					item.setSortId(obj.getInt("brand_rank"));
					map.put(brandNameEn, item);
				}
				// Rc models are added without the empty or placeholder filter that plain models go
				// through.
				item.addRcModel(obj.getString("rc_model"));
			}// for
		}
		List<BrandInfo> result = new ArrayList<BrandInfo>(map.values());
		// Ordering comes from BrandInfo's own compareTo. Without this sort, the list would follow
		// the HashMap's arbitrary iteration order.
		Collections.sort(result);
		return result;
	}

	/**
	 * Same query as the TV one but with TYPE=2 and no count check, so the response is always
	 * parsed and both lists must be present.
	 */
	private static HttpResult getAcBrandInfo() {
		UserInfo user = UserManager.getCurrentUser();
		String url = AppEnv.IRC_URL + "?eventID=qry.model";
		url += "&HOME_ID=" + user.getHomeId();
		url += "&MOBILE=" + user.getMobile();
		url += "&TYPE=" + 2;// 空调
		url += "&APP_ID=" + AppEnv.APP_ID;
		url += "&SID=" + user.getSessionId();
		url += "&CID=" + AppEnv.CHANNEL_ID;
		HttpResult result = HttpClient.get(url);
		AppLog.logRequest(TAG, "", url, null, result);
		if (!result.isSuccess()) {
			return result;
		}
		try {
			result.data = parseAcBrandInfo((JSONObject) result.data);
		} catch (JSONException e) {
			AppLog.error(TAG, e);
			result.code = 600;
			result.data = null;
		}
		return result;
	}

	/**
	 * Unlike the TV parser, both model_list and rc_model_list are required: a missing key throws
	 * JSONException, which getAcBrandInfo turns into code 600. Brand merging and the model filter
	 * follow the TV rules.
	 */
	private static List<BrandInfo> parseAcBrandInfo(JSONObject jsonObj) throws JSONException {
		Map<String, BrandInfo> map = new HashMap<String, BrandInfo>();
		// 处理红外型号
		JSONArray jsonArray = jsonObj.getJSONArray("model_list");
		AppLog.debug(TAG, "AC MODEL LIST = " + jsonArray.toString());
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			String brandNameEn = obj.getString("brand");
			BrandInfo item = map.get(brandNameEn);
			if (item == null) {
				item = new BrandInfo();
				item.setId(obj.getString("id"));
				item.setBrandNameEn(brandNameEn);
				item.setBrandNameCn(obj.getString("brand_cn_name"));
				item.setSortId(obj.getInt("brand_rank"));
				map.put(brandNameEn, item);
			}
			// 添加型号信息
			String model = obj.getString("model");
			if (!TextUtils.isEmpty(model)) {
				// 抛弃“未知型号”
				int index = model.indexOf("未知型号");
				if (index == -1) {
					item.addModel(model);
				}
			}
		}// for
			// 处理rc型号
		jsonArray = jsonObj.getJSONArray("rc_model_list");
		AppLog.debug(TAG, "AC RC MODEL LIST = " + jsonArray.toString());
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			String brandNameEn = obj.getString("brand");
			BrandInfo item = map.get(brandNameEn);
			if (item == null) {
				item = new BrandInfo();
				item.setId(obj.getString("id"));
				item.setBrandNameEn(brandNameEn);
				item.setBrandNameCn(obj.getString("brand_cn_name"));
				item.setSortId(obj.getInt("brand_rank"));
				map.put(brandNameEn, item);
			}
			item.addRcModel(obj.getString("rc_model"));
		}// for
		List<BrandInfo> result = new ArrayList<BrandInfo>(map.values());
		Collections.sort(result);
		return result;
	}

	/**
	 * 保存电视品牌型号到本地
	 * 
	 * @param brandInfos
	 */
	public static void saveTVBrandInfoToLocal(final Collection<BrandInfo> brandInfos) {
		saveBrandInfoToLocal(1, brandInfos);
	}

	/**
	 * 保存空调品牌型号到本地
	 * 
	 * @param brandInfos
	 */
	public static void saveACBrandInfoToLocal(final Collection<BrandInfo> brandInfos) {
		saveBrandInfoToLocal(2, brandInfos);
	}

	/**
	 * Sums plain and rc model counts across all brands and is used only in debug log lines.
	 * Example: brands with 3+1 and 2+0 models give 6.
	 */
	private static int getAllItemsCount(Collection<BrandInfo> brandInfos) {
		int count = 0;
		for (BrandInfo brandInfo : brandInfos) {
			count += brandInfo.getModels().size();
			count += brandInfo.getRcModels().size();
		}
		return count;
	}

	/**
	 * Static synchronized, so two clear-then-save runs cannot interleave. Null or empty input
	 * returns early, so an empty fetch never wipes the stored catalog. Unknown type codes do
	 * nothing.
	 */
	private static synchronized void saveBrandInfoToLocal(int type, final Collection<BrandInfo> brandInfos) {
		if (brandInfos == null || brandInfos.isEmpty()) {
			AppLog.warn(TAG, "saveBrandInfoToLocal() 更新本地库中品牌型号信息，输入品牌列表为空!");
			return;
		}
		switch (type) {
		case 1:
			// Clearing first makes the save replace the stored TV catalog instead of merging into
			// it.
			BrandInfoDao.getInstance().clearTvBrands();
			BrandInfoDao.getInstance().saveTvBrands(brandInfos);
			break;
		case 2:
			BrandInfoDao.getInstance().clearAcBrands();
			BrandInfoDao.getInstance().saveAcBrands(brandInfos);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取本地库电视品牌型号
	 */
	public static List<BrandInfo> getLocalTVBrandInfo() {
		return getLocalBrandInfo(1);
	}

	/**
	 * 获取本地库空调品牌型号
	 */
	public static List<BrandInfo> getLocalACBrandInfo() {
		return getLocalBrandInfo(2);
	}

	private static List<BrandInfo> getLocalBrandInfo(int type) {
		return BrandInfoDao.getInstance().queryBrands(type);
	}

	/**
	 * Unknown type codes yield 0, the same as an empty table.
	 */
	private static int getLocalBrandCount(int type) {
		int count = 0;
		switch (type) {
		case 1:
			count = BrandInfoDao.getInstance().countTvBrands();
			break;
		case 2:
			count = BrandInfoDao.getInstance().countAcBrands();
			break;
		default:
			break;
		}
		return count;
	}

	/**
	 * 加载电视品牌型号信息信息，并更新至本地，先更新到本地再更新至内存中
	 */
	public static HttpResult loadTVBrandInfo(DataVerInfo serverDataVersion) {
		// This fresh result is what gets returned only if getTvBrandInfo itself throws.
		HttpResult result = new HttpResult();
		DataVerInfo localDataVersion = DataVersionBiz.getLocalVersion();
		// The local version and count are only logged on this path: TV data is always fetched from
		// the server, unlike loadACBrandInfo.
		int localCount = getLocalBrandCount(1);
		AppLog.debug(TAG, "loadTVBrandInfo() serverDataVersion=" + serverDataVersion + "localDataVersion="
				+ localDataVersion + ", localCount=" + localCount);

		try {
			result = getTvBrandInfo();
			if (!result.isSuccess()) {
				return result;
			}
			@SuppressWarnings("unchecked")
			List<BrandInfo> tvBrandInfos = (List<BrandInfo>) result.data;
			// The catalog is stored first, then the server version is recorded, then memory is
			// updated. If an earlier step throws, the later ones are skipped, but the successful
			// result is still returned.
			saveTVBrandInfoToLocal(tvBrandInfos);
			DataVersionBiz.saveTvBrandVersion(serverDataVersion.getTvBrandVersion());
			BrandInfoMgr.setTVBrandInfos(tvBrandInfos);
			AppLog.debug(TAG, "tv brand infos size=" + BrandInfoMgr.getTVBrandInfos().size() + ", items size="
					+ getAllItemsCount(BrandInfoMgr.getTVBrandInfos()));
		} catch (Exception e) {
			AppLog.error(TAG, e);
		}

		return result;
	}

	/**
	 * 加载空调品牌型号信息，并更新至本地，先更新到本地再更新至内存中
	 */
	public static HttpResult loadACBrandInfo(DataVerInfo serverDataVersion) {
		HttpResult result = new HttpResult();
		DataVerInfo localDataVersion = DataVersionBiz.getLocalVersion();
		int localCount = getLocalBrandCount(2);
		AppLog.debug(TAG, "loadACBrandInfo() serverDataVersion=" + serverDataVersion + "localDataVersion="
				+ localDataVersion + ", localCount=" + localCount);

		List<BrandInfo> acBrandInfos;
		// The local catalog is used only when its AC version is at least the server's and the
		// table is non-empty. Example: local 5, server 5 with 40 rows reads locally with no
		// request; local 4, server 5 refetches; local 5 with 0 rows refetches. In the local case
		// the caller gets the default new HttpResult.
		if (localDataVersion.getAcBrandVersion() >= serverDataVersion.getAcBrandVersion() && localCount != 0) {
			acBrandInfos = getLocalACBrandInfo();
		} else {
			result = getAcBrandInfo();
			if (!result.isSuccess()) {
				return result;
			}
			@SuppressWarnings("unchecked")
			List<BrandInfo> newinfos = (List<BrandInfo>) result.data;
			acBrandInfos = newinfos;
			// Data is saved before its version is recorded, so a stored version never runs ahead
			// of the stored catalog.
			saveACBrandInfoToLocal(acBrandInfos);
			DataVersionBiz.saveAcBrandVersion(serverDataVersion.getAcBrandVersion());
		}
		// Both branches end here, so memory always matches what was just read or fetched.
		BrandInfoMgr.setACBrandInfos(acBrandInfos);
		AppLog.debug(TAG, "ac brand infos size=" + BrandInfoMgr.getACBrandInfos().size() + ", items size="
				+ getAllItemsCount(BrandInfoMgr.getACBrandInfos()));

		return result;
	}

	/**
	 * 查询电视型号对应的红外文件列表
	 * 
	 * @param brandInfo
	 */
	public static HttpResult queryTvIrcFileList(BrandInfo brandInfo) {
		return queryIrcFileList(1, brandInfo);
	}

	/**
	 * 查询空调型号对应的红外文件列表
	 * 
	 * @param brandInfo
	 */
	public static HttpResult queryAcIrcFileList(BrandInfo brandInfo) {
		return queryIrcFileList(2, brandInfo);
	}

	/**
	 * Lists IR files for one brand, with the English brand name URI-encoded. On success, data
	 * becomes a List<FiveStringBean>: first is the file path (irc_path for TV, file_name for AC),
	 * second the model, third the rc model, fourth and fifth the brand's Chinese and English
	 * names. A missing or empty "list" yields an empty list, not null.
	 */
	public static HttpResult queryIrcFileList(int type, BrandInfo brandInfo) {
		UserInfo user = UserManager.getCurrentUser();
		String url = AppEnv.IRC_URL;
		if (type == 1) {
			url += "?eventID=qry.tv_file_list";
		} else if (type == 2) {
			url += "?eventID=qry.ir_file_list";
		}
		url += "&MOBILE=" + user.getMobile();
		url += "&BRAND=" + Uri.encode(brandInfo.getBrandNameEn());
		url += "&HOME_ID=" + user.getHomeId();
		url += "&CID=" + AppEnv.CHANNEL_ID;
		url += "&SID=" + user.getSessionId();
		url += "&APP_ID=" + AppEnv.APP_ID;
		HttpResult result = HttpClient.get(url);
		AppLog.logRequest(TAG, "qryIrcFileList", url, null, result);
		if (!result.isSuccess())
			return result;
		try {
			List<FiveStringBean> fiveStringBeans = new ArrayList<FiveStringBean>();
			JSONArray jsonArray = ((JSONObject) result.data).optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String irFileName = "";
					if (type == 1) {
						irFileName = jsonObject.getString("irc_path");
					} else if (type == 2) {
						irFileName = jsonObject.getString("file_name");
					}
					// Entries with an empty path are dropped. The optString calls give "" for an
					// absent model or rc_model.
					if (!TextUtils.isEmpty(irFileName)) {
						FiveStringBean fiveStringBean = new FiveStringBean();
						fiveStringBean.setFirst(irFileName);
						fiveStringBean.setSecond(jsonObject.optString("model"));
						fiveStringBean.setThird(jsonObject.optString("rc_model"));
						fiveStringBean.setFourth(brandInfo.getBrandNameCn());
						fiveStringBean.setFifth(brandInfo.getBrandNameEn());
						fiveStringBeans.add(fiveStringBean);
					}
				}
			}
			result.data = fiveStringBeans;
		} catch (JSONException e) {
			AppLog.error(TAG, e);
			// result.data still holds the response JSONObject here, because it is only replaced
			// after the loop completes.
			result.code = 600;
		}
		return result;
	}

	/**
	 * 验证空调红外文件
	 * 
	 * @param ircDeviceId
	 * @param addr
	 * @param fiveStringBean
	 * @param cmd
	 */
	public static HttpResult verifyAcIrcFile(String ircDeviceId, String addr, FiveStringBean fiveStringBean, String cmd) {
		// Posts a JSON body to verify.ir_cmd with the device id, addr, the file path taken from
		// the bean's first field and the command. Code 601 marks a failure to build that body,
		// returned before any network call.
		HttpResult result = new HttpResult();
		UserInfo user = UserManager.getCurrentUser();
		String url = AppEnv.IRC_URL + "?eventID=verify.ir_cmd";
		url += "&HOME_ID=" + user.getHomeId();
		url += "&MOBILE=" + user.getMobile();
		url += "&CID=" + AppEnv.CHANNEL_ID;
		url += "&SID=" + user.getSessionId();
		url += "&APP_ID=" + AppEnv.APP_ID;
		JSONObject json = new JSONObject();
		try {
			json.put("dev_id", DevIdUtil.parseInt(ircDeviceId, 0));
			json.put("addr", addr);
			json.put("file_name", fiveStringBean.getFirst());// 文件路径
			json.put("cmd", cmd);// 验证指令
		} catch (JSONException e) {
			AppLog.error(TAG, e);
			result.code = 601;
			return result;
		}

		result = HttpClient.post(url, json);
		AppLog.logRequest(TAG, "verifyAcIrcFile", url, json, result);
		return result;
	}

	/**
	 * 验证电视红外文件
	 * 
	 * @param ircDeviceId
	 * @param addr
	 * @param fiveStringBean
	 * @param cmd
	 * @return HttpResult
	 */
	public static HttpResult verifyTvIrcFile(String ircDeviceId, String addr, FiveStringBean fiveStringBean, String cmd) {
		// Sends everything as GET parameters. Brand, model and rc model are URI-encoded, while
		// CMD, DEV_ID and ADDR are appended as given. MODEL and RC_MODEL are added only when
		// non-empty: a file listed with model X1 and no rc_model sends MODEL=X1 alone.
		UserInfo user = UserManager.getCurrentUser();
		String url = AppEnv.IRC_URL + "?eventID=verify.tv_cmd";
		url += "&CMD=" + cmd;// 验证指令
		url += "&HOME_ID=" + user.getHomeId();
		url += "&MOBILE=" + user.getMobile();
		url += "&CID=" + AppEnv.CHANNEL_ID;
		url += "&SID=" + user.getSessionId();
		url += "&APP_ID=" + AppEnv.APP_ID;
		url += "&DEV_ID=" + ircDeviceId;
		url += "&BRAND=" + Uri.encode(fiveStringBean.getFifth());
		url += "&ADDR=" + addr;

		if (!TextUtils.isEmpty(fiveStringBean.getSecond())) {
			url += "&MODEL=" + Uri.encode(fiveStringBean.getSecond());
		}
		if (!TextUtils.isEmpty(fiveStringBean.getThird())) {
			url += "&RC_MODEL=" + Uri.encode(fiveStringBean.getThird());
		}
		HttpResult result = HttpClient.get(url);
		AppLog.logRequest(TAG, "verifyTvIrFile", url, null, result);
		return result;
	}
}
