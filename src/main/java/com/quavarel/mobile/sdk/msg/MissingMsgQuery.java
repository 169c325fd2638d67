/*
 * Queries the server once for messages the app may have missed and folds the outcome into a single
 * HttpResult. It builds a GET URL from the current user, the hub device id and app constants,
 * sends it, and logs a copy with the session id masked. It then checks the HTTP status and the
 * JSON ret field. Only when ret is 0 does the result carry the raw JSON; every failure leaves just
 * a code.
 */
package com.quavarel.mobile.sdk.msg;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.http.HttpClient;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;

import org.json.JSONObject;

/**
 * 遗漏消息查询
 */
public class MissingMsgQuery {

    public static HttpResult queryMissingMsg2(String msgTime){
	    HttpResult _result = new HttpResult();

	    UserInfo _currentUser = UserManager.getCurrentUser();

	    String _urlQueryMsg = AppEnv.MOBILE_QUERY_URL + "?eventID=query.msg";
		_urlQueryMsg += "&MOBILE=" + _currentUser.getMobile();
	    _urlQueryMsg += "&DEVICE_ID=" + DeviceDataCenter.getHubDeviceId();
	    _urlQueryMsg += "&HOME_ID=" + UserManager.getCurrentUser().getHomeId();
		_urlQueryMsg += "&APP_ID=" + AppEnv.APP_ID;
		_urlQueryMsg += "&SID=" + _currentUser.getSessionId();
		_urlQueryMsg += "&CID=" + AppEnv.CHANNEL_ID;
        // MSG_TIME is appended only when it is given; an empty or null time sends the query
        // without it.
        if(!TextUtils.isEmpty(msgTime)){
            _urlQueryMsg += "&MSG_TIME=" + msgTime;
        }

	    try {
		    HttpResult _response = HttpClient.get(_urlQueryMsg);
		    // 日志中隐藏会话ID
		    AppLog.debug("MsgApi", "queryMissingMsg() 查询遗漏消息URL=" + _urlQueryMsg.replaceAll("&SID=[^&]*", "&SID=***"));
		    if(_response.isSuccess()) {
                // A null data becomes the text "null", which passes the empty check, fails to
                // parse below and ends in code 652.
                String _json = String.valueOf(_response.data);
                AppLog.debug("MsgApi", "queryMissingMsg() 定时查询消息返回结果=" + _json);
                if(TextUtils.isEmpty(_json)){
                    AppLog.error("MsgApi", "queryMissingMsg() 查询遗漏消息返回内容为空!");
                    _result.code = 651;
                }
                else {
                    JSONObject _jsonObject = new JSONObject(_json);
                    // A body without ret reads as -1, so it takes the error branch and returns -1.
                    int _ret = _jsonObject.optInt("ret", -1);
                    if (_ret == 0) {
                        _result.code = _ret;
                        _result.data = _json;
                    }
                    else {
                        AppLog.error("MsgApi", "query_missing_msg() 定时查询消息结果ret=" + _ret);
                        _result.code = _ret;
                    }
                }
		    } else {
			    AppLog.error("MsgApi", "queryMissingMsg() 定时查询遗漏的消息ret=" + _response.code);
			    _result.code = _response.code;
		    }
	    }
	    catch (Exception e){
		    e.printStackTrace();
		    AppLog.error("MsgApi", e);

		    _result.code = 652;
	    }

	    return _result;
    }
}
