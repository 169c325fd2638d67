/*
 * Drives a smart lock through remote commands, each run on a background thread through
 * ThreadUtils.runInBackground, with the result reported through a callback. The lock commands
 * (open, close, password change and temporary password) build a JSON body with cmd_type
 * "wise_lock" and send it through MultipleHubApi.devControl2 for the current user's mobile, then
 * update availability from the return code. Only open also has a second path, through
 * DeviceControlBiz.commit. The event methods add, delete and list related events, turning each
 * event's stored trigger list into sets of open_lock_type values keyed by trigger name. Apart from
 * open, every method does nothing unless MultipleHubApi.isProvider3() is true.
 */
package com.quavarel.mobile.sdk.dev;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.multiple_hub.MultipleHubApi;
import com.quavarel.mobile.sdk.multiple_hub.RelatedEvent;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能门锁
 * 
 * @see DeviceType#SMART_LOCK
 * 
 */
public class SmartLock extends DumbDevice {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixes the type to SMART_LOCK, so getType() in open yields the command type name for a lock.
	 */
	public SmartLock() {
		super();
		setType(DeviceType.SMART_LOCK);
	}
	
	/**
	 * 远程开锁
	 * @param callback
	 * @param pwd             用户密码
	 * @param openDuration    开锁持续时间
	 */
	public void open(final StatusCallback callback, final String pwd, final int openDuration){
		// On the background thread, onSuccess fires before any request is made. After the reply
		// comes either onError, or onFinish once the switch status is set.
		ThreadUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if(callback != null) callback.onSuccess();
				HttpResult ret = null;
				// cmdType is used only by the non-provider3 branch below.
				String cmdType = DeviceCommands.typeName(getType(), getProductCode());
				// pwd and openDuration reach the lock only on this provider3 path; the hub commit
				// sends "open" with an empty extra argument.
				if(MultipleHubApi.isProvider3()){
					JSONObject data = new JSONObject();
					try{
						data.put("cmd_type", "wise_lock");
						data.put("cmd", "open");
						data.put("product_code", getProductCode());
						data.put("pwd", pwd);
						data.put("open_dura_time", openDuration);						
					}catch(Exception e){

					}
					// UserManager.getCurrentUser() is dereferenced directly, so a current user
					// must be set before calling.
					ret = MultipleHubApi.devControl2(SmartLock.this, UserManager.getCurrentUser().getMobile(), data);
				}else{
					ret = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), cmdType, "open", "", getAddr(), getId(), getProductCode());
				}
				// Availability is updated from the return code before any check, so failed replies
				// update it too.
				setAvailableByRetCode(ret.code);
				// A network error reports the localized resource message instead of the server's
				// message.
				if(ret.isNetworkError()){
					if(callback != null) callback.onError(ret.code, ResourceHelper.getString2(R.string.cy_network_error));
					return;
				}
				if(!ret.isSuccess()){
					if(callback != null) callback.onError(ret.code, ret.message);
					return;
				}
				// The local state changes to ON only after a successful reply; on failure it stays
				// unchanged.
				setSwitchStatus(SwitchStatus.ON);
				if(callback != null) callback.onFinish();				
			}
		});
	}
	
	/**
	 * 远程关锁
	 * @param callback
	 * @param pwd      用户密码
	 */
	public void close(final StatusCallback callback, final String pwd){
		// When isProvider3 is false, nothing runs and the callback is never called.
		if(MultipleHubApi.isProvider3()){
			ThreadUtils.runInBackground(new Runnable() {
				
				@Override
				public void run() {
					if(callback != null) callback.onSuccess();
					JSONObject data = new JSONObject();
					try{
						data.put("cmd_type", "wise_lock");
						data.put("cmd", "close");
						data.put("product_code", getProductCode());
						data.put("pwd", pwd);						
					}catch(Exception e){

					}
					HttpResult ret = MultipleHubApi.devControl2(SmartLock.this, UserManager.getCurrentUser().getMobile(), data);
					setAvailableByRetCode(ret.code);
					if(ret.isNetworkError()){
						if(callback != null) callback.onError(ret.code, ResourceHelper.getString2(R.string.cy_network_error));
						return;
					}
					if(!ret.isSuccess()){
						if(callback != null) callback.onError(ret.code, ret.message);
						return;
					}
					// Marks the lock OFF locally only after a successful reply.
					setSwitchStatus(SwitchStatus.OFF);
					if(callback != null) callback.onFinish();				
				}
			});
		
		}
	}

	/**
	 * 更改开锁密码
	 * @param pwd        原开锁密码
	 * @param pwd_new    新开锁密码
	 */
	public void updatePassword(final String pwd, final String pwd_new, final StatusCallback callback){
		// Runs only on the provider3 path; otherwise the callback is never called.
		if(MultipleHubApi.isProvider3()){
			ThreadUtils.runInBackground(new Runnable() {
				
				@Override
				public void run() {
					if(callback != null) callback.onSuccess();
					JSONObject data = new JSONObject();
					try{
						data.put("cmd_type", "wise_lock");
						data.put("cmd", "reset_pwd");
						data.put("product_code", getProductCode());
						data.put("pwd", pwd);
						data.put("pwd_new", pwd_new);
					}catch(Exception e){

					}
					HttpResult ret = MultipleHubApi.devControl2(SmartLock.this, UserManager.getCurrentUser().getMobile(), data);
					// Success does not change the switch status; only availability is updated.
					setAvailableByRetCode(ret.code);
					if(ret.isNetworkError()){
						if(callback != null) callback.onError(ret.code, ResourceHelper.getString2(R.string.cy_network_error));
						return;
					}
					if(!ret.isSuccess()){
						if(callback != null){
	                    	// Codes 2 to 12 replace the server message with a fixed text before
	                    	// onError is called, and code 2 uses the password-error resource
	                    	// string. Any other code keeps ret.message. The same table is repeated
	                    	// in setTemporaryPassword, so a change here must also be made there.
	                    	switch(ret.code){
	                    	case 2:
	                    		ret.message = ResourceHelper.getString2(R.string.cy_tips_password_error);
	                    	    break;
	                    	case 3:
	                    		ret.message = "远程开锁未开启";
	                    	    break;
	                    	case 4:
	                    		ret.message = "参数错误";
	                    		break;
	                    	case 5:
	                    		ret.message = "初始状态, 请先添加管理员"; 
	                    		break;
	                    	case 6:
	                    		ret.message = "门锁不支持此命令或操作";
	                    		break;
	    	                case 7:
	    	                	ret.message = "重复添加";
	    	                	break;
	    	                case 8:
	    	                	ret.message = "编号错误";
	    	                	break;
	    	                case 9:
	    	                	ret.message = "不允许开反锁";
	    	                	break;
	    	                case 10:
	    	                	ret.message = "系统已锁定";
	    	                	break;
	    	                case 11:
	    	                	ret.message = "存储数量已满,不允许再设置";
	    	                	break;
	    	                case 12:
	    	                	ret.message = "还有后续数据包";
	    	                	break;
	                    	}
							callback.onError(ret.code, ret.message); 
						}
						return;
					}

					if(callback != null) callback.onFinish();				
				}
			});
		}
	}
	
	/**
	 * 添加关联事件
	 * @param event_name	事件名称
	 * @param scene_id	    要使用的场景的ID
	 * @param double_exec
	 * @param open_lock_type 开锁触发类型
	 * @param callback
	 */
	public void addEvent(final String event_name, final String scene_id, final int double_exec, 
			final int open_lock_type, 
			final DataCallback<RelatedEvent> callback){
		if(MultipleHubApi.isProvider3()){
			ThreadUtils.runInBackground(new Runnable() {
				
				@Override
				public void run() {
					// This DataCallback gets onStart before the request, not onSuccess, which
					// later carries the parsed event.
					if(callback != null) callback.onStart();
					JSONObject event = new JSONObject();
					try{
						JSONArray array = new JSONArray();
						// Builds one trigger entry with number 0, type 1 and trigger "wise_lock".
						// getId() is inserted without quotes, so it must be numeric text for the
						// string to parse. For id "15" and open_lock_type 2 the result is
						// {"data":{"dev_id":15,"number":0,"open_lock_type":2,"type":1},"trigger":"wise_lock"}.
						// If parsing fails, the exception is printed and an empty event object is
						// still sent.
						JSONObject jdata = (JSONObject) new JSONObject(String.format("{\"data\":{\"dev_id\":%s,\"number\":%d,\"open_lock_type\":%d,\"type\":%d},\"trigger\":\"%s\"}", getId(), 0, open_lock_type, 1, "wise_lock"));
						array.put(jdata);
						event.put("list", array);
					}catch(Exception e){
						e.printStackTrace();
					}					
				
					// Integer.valueOf throws NumberFormatException for a non-numeric scene_id or
					// device id, and nothing here catches it.
					HttpResult ret = MultipleHubApi.addEvent2(UserManager.getCurrentUser().getMobile(), event_name, Integer.valueOf(scene_id), Integer.valueOf(getId()), double_exec, event);
					if(ret.isNetworkError()){
						if(callback != null) callback.onError(ret.code, ResourceHelper.getString2(R.string.cy_network_error));
						return;
					}
					if(!ret.isSuccess()){
						if(callback != null) callback.onError(ret.code, ret.message);
						return;
					}
					// On success ret.data is expected to be a JSONObject holding the stored event.
					RelatedEvent retEvent = RelatedEvent.parseJson((JSONObject) ret.data);
					// 解析返回事件中的触发类型
					
					if(!TextUtils.isEmpty(retEvent.event)){
						// retEvent.event is JSON text with a "list" array. Each item adds its
						// data.open_lock_type to the set for its trigger name, creating the set
						// the first time that name is seen. For example, items (wise_lock,2),
						// (wise_lock,3) and (wise_lock,2) leave wise_lock mapped to {2,3}. A
						// malformed item stops the loop, but the sets stored so far remain.
						try {
							JSONObject data = new JSONObject(retEvent.event);
							JSONArray triggerList = data.getJSONArray("list");
							for (int i = 0, j = triggerList.length(); i < j; i++) {
								JSONObject item = triggerList.getJSONObject(i);
								String trigger = item.getString("trigger");
								Set<Integer> temp = retEvent.getTriggerEvents(trigger);
								if (temp == null) {
									temp = new HashSet<Integer>();
								}
								temp.add(item.getJSONObject("data").getInt("open_lock_type"));
								// The set is stored back so that a newly created one is recorded
								// on the event.
								retEvent.putTriggerEvents(trigger, temp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(callback != null) callback.onSuccess(retEvent);				
				}
			});
		}
	}
	
	/**
	 * 删除关联事件
	 * @param eventId
	 * @param callback
	 */
	public void delEvent(final int eventId, final StatusCallback callback){
		// Runs only on the provider3 path and does not touch availability or switch status.
		if(MultipleHubApi.isProvider3()){
			ThreadUtils.runInBackground(new Runnable() {
				
				@Override
				public void run() {
					if(callback != null) callback.onSuccess();
					HttpResult ret = MultipleHubApi.delEvent2(UserManager.getCurrentUser().getMobile(), eventId);
					if(ret.isNetworkError()){
						if(callback != null) callback.onError(ret.code, ResourceHelper.getString2(R.string.cy_network_error));
						return;
					}
					if(!ret.isSuccess()){
						if(callback != null) callback.onError(ret.code, ret.message);
						return;
					}
					if(callback != null) callback.onFinish();				
				}
			});
		}
	}
	
	/**
	 * 查询设备关联事件
	 * @param callback
	 */
	public void qryEvent(final DataCallback<List<RelatedEvent>> callback){
		if(MultipleHubApi.isProvider3()){
			ThreadUtils.runInBackground(new Runnable() {
				
				@Override
				public void run() {
					// As in addEvent, onStart comes first and onSuccess later carries the parsed
					// list.
					if(callback != null) callback.onStart();
					HttpResult ret = MultipleHubApi.qryEvent2(UserManager.getCurrentUser().getMobile(), Integer.valueOf(getId()));
					if(ret.isNetworkError()){
						if(callback != null) callback.onError(ret.code, ResourceHelper.getString2(R.string.cy_network_error));
						return;
					}
					if(!ret.isSuccess()){
						if(callback != null) callback.onError(ret.code, ret.message);
						return;
					}
					
					// ret.data is expected to be a JSONArray; an empty array yields an empty list
					// passed to onSuccess.
					JSONArray data = (JSONArray) ret.data;
					int size = data.length();
					List<RelatedEvent> events = new ArrayList<RelatedEvent>();
					for(int i = 0; i < size; i++){
						// An entry that cannot be read at index i is skipped and the loop
						// continues. If only its trigger list fails to parse, the event is still
						// added with whatever sets were built.
						try {
							RelatedEvent event = RelatedEvent.parseJson(data.getJSONObject(i));
							if(!TextUtils.isEmpty(event.event)){
								try {
									JSONObject evt = new JSONObject(event.event);
									JSONArray triggerList = evt.getJSONArray("list");
									for (int j = 0, k = triggerList.length(); j < k; j++) {
										JSONObject item = triggerList.getJSONObject(j);
										String trigger = item.getString("trigger");
										Set<Integer> temp = event.getTriggerEvents(trigger);
										if (temp == null) {
											temp = new HashSet<Integer>();
										}
										temp.add(item.getJSONObject("data").getInt("open_lock_type"));
										event.putTriggerEvents(trigger, temp);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							events.add(event);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}			
					if(callback != null) callback.onSuccess(events);				
				}
			});
		}
	}

	/**
	 * 临时密码设置
	 *
	 * @param pwd            用户密码
	 * @param pwd_temp       临时密码
	 * @param pwd_valid_cnt  该密码可使用的次数
	 * @param pwd_valid_time 该密码可使用的时间
	 * @param callback
	 */
	public void setTemporaryPassword(final String pwd, final String pwd_temp, final int pwd_valid_cnt, final int pwd_valid_time, final StatusCallback callback){
		// Runs only on the provider3 path; otherwise the callback is never called.
		if(MultipleHubApi.isProvider3()){
			ThreadUtils.runInBackground(new Runnable() {
				
				@Override
				public void run() {
					if(callback != null) callback.onSuccess();
					JSONObject data = new JSONObject();
					try{
						data.put("cmd_type", "wise_lock");
						data.put("cmd", "add_tmp_pwd");
						data.put("product_code", getProductCode());
						data.put("pwd", pwd);
						data.put("pwd_temp", pwd_temp);
						// The use count and valid time are sent as given, with no range check or
						// unit conversion here.
						data.put("pwd_valid_cnt", pwd_valid_cnt);
						data.put("pwd_valid_time", pwd_valid_time);
					}catch(Exception e){

					}
					HttpResult ret = MultipleHubApi.devControl2(SmartLock.this, UserManager.getCurrentUser().getMobile(), data);
					setAvailableByRetCode(ret.code);
					if(ret.isNetworkError()){
						if(callback != null) callback.onError(ret.code, ResourceHelper.getString2(R.string.cy_network_error));
						return;
					}
					if(!ret.isSuccess()){
						if(callback != null){
	                    	// The code-to-message table is the same as in updatePassword and must
	                    	// be kept in step with it.
	                    	switch(ret.code){
	                    	case 2:
	                    		ret.message = ResourceHelper.getString2(R.string.cy_tips_password_error);
	                    	    break;
	                    	case 3:
	                    		ret.message = "远程开锁未开启";
	                    	    break;
	                    	case 4:
	                    		ret.message = "参数错误";
	                    		break;
	                    	case 5:
	                    		ret.message = "初始状态, 请先添加管理员"; 
	                    		break;
	                    	case 6:
	                    		ret.message = "门锁不支持此命令或操作";
	                    		break;
	    	                case 7:
	    	                	ret.message = "重复添加";
	    	                	break;
	    	                case 8:
	    	                	ret.message = "编号错误";
	    	                	break;
	    	                case 9:
	    	                	ret.message = "不允许开反锁";
	    	                	break;
	    	                case 10:
	    	                	ret.message = "系统已锁定";
	    	                	break;
	    	                case 11:
	    	                	ret.message = "存储数量已满,不允许再设置";
	    	                	break;
	    	                case 12:
	    	                	ret.message = "还有后续数据包";
	    	                	break;
	                    	}
							callback.onError(ret.code, ret.message); 
						}
						return;
					}

					if(callback != null) callback.onFinish();				
				}
			});
		}
	}
}
