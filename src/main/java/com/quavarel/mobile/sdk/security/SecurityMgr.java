/*
 * Static entry point for the security features: it sends arming, device, camera and lock requests
 * to the server through SecurityBiz off the caller's thread, and it relays alarm push messages to
 * registered listeners. Each request method wraps one blocking SecurityBiz call in a Runnable
 * handed to ThreadUtils.runInBackground. A network error is reported first with a localized
 * string, then a non-success result with the server's code and message, and otherwise the result
 * or plain success is delivered. The cached arming flag in SecurityDataCenter is written only by
 * open and close, and only after success; isSecurityOpen and getSecurityDevInfoList read that
 * cache without a request. The three notify methods first update devAlarmRecord and then call
 * every listener while holding the listener set's lock.
 */
package com.quavarel.mobile.sdk.security;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.msg.AlarmClearMsg;
import com.quavarel.mobile.sdk.msg.AlarmTriggerMsg;
import com.quavarel.mobile.sdk.msg.AllAlarmClearMsg;
import com.quavarel.mobile.sdk.user.SecurityDataLoader;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SecurityMgr {

	/**
	 * Callbacks run while the lock on the listener set is held, so a slow listener delays the
	 * rest. A listener must not add or remove listeners from inside a callback, because the set is
	 * being iterated at that moment.
	 */
	public interface SecurityAlarmListener {
	    void onAlarmTrigger(AlarmTriggerMsg alarmTriggerMsg);
	    void onAlarmClear(AlarmClearMsg alarmClearMsg);
	    void onAllAlarmClear(AllAlarmClearMsg allAlarmClearMsg);
	}
	
	/**
	 * Maps an alarm id to a SecurityDevInfo built from the latest trigger message. An entry is
	 * added by notifyAlarmOccur, removed by notifyAlarmClear, and the map is emptied by
	 * notifyAllAlarmClear and by clear(). Server-side alarm clears made through this class do not
	 * touch it.
	 */
	public static HashMap<String, SecurityDevInfo> devAlarmRecord = new HashMap<String, SecurityDevInfo>();
	
	/**
	 * A HashSet, so registering the same listener twice keeps one entry and the order of
	 * notification is unspecified. add, remove and notify lock on this set.
	 */
	private static Set<SecurityAlarmListener> mSecurityAlarmListeners = new HashSet<SecurityAlarmListener>();
	
	/**
	 * Drops every alarm record and every listener; nothing is notified again until listeners are
	 * re-added. The cached arming flag and device list in SecurityDataCenter are left as they are.
	 */
	public static void clear() {
		devAlarmRecord.clear();
		mSecurityAlarmListeners.clear();
	}
	
	/**
	 * 方法名称：loadData
	 * 方法描述：加载布防相关数据
	 * @param callback
	 */
	public static void loadData(final StatusCallback callback) {
		// Delegates fully: the callback is passed on unchanged, and this class adds no threading
		// or error mapping of its own.
		SecurityDataLoader.loadSecurityData(callback);
	}
	
	/**
	 * 方法名称：isSecurityOpen
	 * 方法描述：是否开启布防,以本地缓存为准
	 * @return 是否开启布防
	 */
	public static boolean isSecurityOpen() {
		// Reads only the local cache, with no request. The value reflects the last successful open
		// or close, or whatever else writes SecurityDataCenter.
		return SecurityDataCenter.isSecurityOpen();
	}
	
	/**
	 * 方法名称：queryOpenStatus
	 * 方法描述：查询布防的开关状态，并缓存结果
	 * @param callback
	 */
	public static void queryOpenStatus(final DataCallback<Boolean> callback) {
		
		// The same shape repeats in every request method below. Each callback call is
		// null-checked, so a null callback still lets the request run, with the outcome simply
		// discarded.
		ThreadUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}
				
				// Blocks inside the Runnable until the server answers.
				HttpResult result = SecurityBiz.queryOpenStatus();
				// The network case is tested before isSuccess, so the caller gets the localized
				// network message instead of result.message. The code passed along is still
				// result.code.
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					return;
				}
				
				// A server-side failure passes the server's own code and message straight through.
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					return;
				}
				
				if (callback != null) {
					// The value delivered is the cached flag, not a field of result. This method
					// writes nothing to the cache, so the answer is only as fresh as whatever
					// SecurityBiz or SecurityDataCenter stored.
					callback.onSuccess(isSecurityOpen());
				}
			}
		});
	}

	/**
	 * 方法名称：open
	 * 方法描述：开启布防，并缓存开启状态
	 * @param callback
	 */
	public static void open(final StatusCallback callback) {
		
		ThreadUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					callback.onFinish();
				}
				
				HttpResult result = SecurityBiz.openSecurity();
				
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					
					return;
				}
				
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					
					return;
				}
				
				// The flag is set only after a successful response, so a failed request leaves the
				// cache unchanged. It is set before onSuccess, so a callback that calls
				// isSecurityOpen already sees true.
				SecurityDataCenter.setSecurityOpen(true);
				
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}
	
	/**
	 * 方法名称：close
	 * 方法描述：关闭布防，并缓存关闭状态
	 * @param callback
	 */
	public static void close(final StatusCallback callback) {
		
		ThreadUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					callback.onFinish();
				}
				
				HttpResult result = SecurityBiz.closeSecurity();
				
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					
					return;
				}
				
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					
					return;
				}
				
				// The same ordering as open applies: the cache turns false only on success, and it
				// does so before onSuccess runs.
				SecurityDataCenter.setSecurityOpen(false);
				
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}
	
	/**
	 * 方法名称：querySecurityDevInfo
	 * 方法描述：查询指定安防设备信息
	 * @param devId
	 * @param callback
	 */
	public static void querySecurityDevInfo(final String devId, final DataCallback<SecurityDevInfo> callback) {
		
		ThreadUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}
				
				// devId is passed to SecurityBiz unchecked, including null.
				HttpResult result = SecurityBiz.querySecurityDevInfo(devId);
				
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					
					return;
				}
				
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					
					return;
				}
				
				if (callback != null) {
					// result.data is cast directly. If it holds another type, a ClassCastException
					// is thrown inside the background Runnable, and no callback method is reached.
					callback.onSuccess((SecurityDevInfo)result.data);
				}
			}
		});
	}
	
	/**
	 * 方法名称：clearSensorDevAlarm
	 * 方法描述：清除指定传感器设备报警
	 * @param devId
	 * @param callback
	 */
	public static void clearSensorDevAlarm(final String devId, final StatusCallback callback) {
		
		ThreadUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					callback.onFinish();
				}
				
				// This only clears the alarm on the server. The local devAlarmRecord entry goes
				// away only when an AlarmClearMsg later reaches notifyAlarmClear.
				HttpResult result = SecurityBiz.clearSensorDevAlarm(devId);
				
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					
					return;
				}
				
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					
					return;
				}
				
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}
	
	/**
	 * 方法名称：clearLockAlarm
	 * 方法描述：清除指定智能门锁设备报警
	 * @param devId
	 * @param callback
	 */
	public static void clearLockAlarm(final String devId, final StatusCallback callback) {
		
		ThreadUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					callback.onFinish();
				}
				
				HttpResult result = SecurityBiz.clearLockAlarm(devId);
				
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					
					return;
				}
				
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					
					return;
				}
				
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}
	
	/**
	 * 方法名称：querySecurityDevInfoList
	 * 方法描述：查询安防设备信息列表
	 * @param callback
	 */
	public static void querySecurityDevInfoList(final DataCallback<List<SecurityDevInfo>> callback) {
		
		ThreadUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}
				
				// The fetched list goes only to the callback. getSecurityDevInfoList still returns
				// the cache and does not see this result.
				HttpResult result = SecurityBiz.querySecurityDevInfoList();
				
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					
					return;
				}
				
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					
					return;
				}
				
				if (callback != null) {
					// The generic cast checks nothing about the elements, so a wrong element type
					// only surfaces when the caller reads the list.
					callback.onSuccess((List<SecurityDevInfo>)result.data);
				}
			}
		});
	}
	
	/**
	 * 方法名称：getSecurityDevInfoList
	 * 方法描述：获取安防设备信息列表，以本地缓存为准
	 * @return 安防设备信息列表
	 */
	public static List<SecurityDevInfo> getSecurityDevInfoList() {
		// Served from SecurityDataCenter with no request; use querySecurityDevInfoList to fetch
		// from the server.
		return SecurityDataCenter.getSecurityDevInfoList();
	}
	
	/**
	 * 方法名称：querySensorDevTriggerRecordList
	 * 方法描述：查询指定传感器设备的触发记录
	 * @param devId
	 * @param callback
	 */
	public static void querySensorDevTriggerRecordList(final String devId, final DataCallback<List<SensorDevTriggerRecord>> callback) {
		
		ThreadUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}
				
				HttpResult result = SecurityBiz.querySensorDevTriggerRecordList(devId);
				
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					
					return;
				}
				
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					
					return;
				}
				
				if (callback != null) {
					callback.onSuccess((List<SensorDevTriggerRecord>)result.data);
				}
			}
		});
	}
	
	/**
	 * 方法名称：queryLejiaCameraInfoList
	 * 方法描述：查询摄像头信息列表
	 * @param callback
	 */
	public static void queryLejiaCameraInfoList(final DataCallback<List<LejiaCamera>> callback) {
		
		ThreadUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}
				
				HttpResult result = SecurityBiz.queryLejiaCameraInfoList();
				
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					
					return;
				}
				
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					
					return;
				}
				
				if (callback != null) {
					callback.onSuccess((List<LejiaCamera>)result.data);
				}
			}
		});
	}
	
	/**
	 * 方法名称：addLejiaCamera
	 * 方法描述：添加摄像头
	 * @param cameraID
	 * @param devName
	 * @param userName
	 * @param password
	 * @param callback
	 */
	public static void addLejiaCamera(final String cameraID, final String devName, final String userName, final String password, final StatusCallback callback) {
		
		ThreadUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					callback.onFinish();
				}
				
				// The four values are forwarded as given, with no checks for null or empty input
				// here.
				HttpResult result = SecurityBiz.addLejiaCamera(cameraID, devName, userName, password);
				
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					
					return;
				}
				
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					
					return;
				}
				
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}
	
	/**
	 * 方法名称：modifyLejiaCamera
	 * 方法描述：修改摄像头
	 * @param cameraID
	 * @param devName
	 * @param userName
	 * @param password
	 * @param callback
	 */
	public static void modifyLejiaCamera(final String cameraID, final String devName, final String userName, final String password, final StatusCallback callback) {
		
		ThreadUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					callback.onFinish();
				}
				
				HttpResult result = SecurityBiz.modifyLejiaCamera(cameraID, devName, userName, password);
				
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					
					return;
				}
				
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					
					return;
				}
				
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}
	
	/**
	 * 方法名称：delLejiaCamera
	 * 方法描述：删除摄像头
	 * @param cameraID
	 * @param callback
	 */
	public static void delLejiaCamera(final String cameraID, final StatusCallback callback) {
		
		ThreadUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					callback.onFinish();
				}
				
				HttpResult result = SecurityBiz.delLejiaCamera(cameraID);
				
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					
					return;
				}
				
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					
					return;
				}
				
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}
	
	/**
	 * 方法名称：queryLockOpenRecordList
	 * 方法描述：查询指定门锁的开锁记录列表
	 * @param devId
	 * @param callback
	 */
	public static void queryLockOpenRecordList(final String devId, final DataCallback<List<LockRecord>> callback) {
		
		ThreadUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}
				
				// This method and queryLockAlertRecordList return the same LockRecord type and
				// differ only in which SecurityBiz query runs.
				HttpResult result = SecurityBiz.queryLockOpenRecordList(devId);
				
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					
					return;
				}
				
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					
					return;
				}
				
				if (callback != null) {
					callback.onSuccess((List<LockRecord>)result.data);
				}
			}
		});
	}
	
	/**
	 * 方法名称：queryLockAlertRecordList
	 * 方法描述：查询指定门锁的报警记录列表
	 * @param devId
	 * @param callback
	 */
	public static void queryLockAlertRecordList(final String devId, final DataCallback<List<LockRecord>> callback) {
		
		ThreadUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}
				
				HttpResult result = SecurityBiz.queryLockAlertRecordList(devId);
				
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					
					return;
				}
				
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					
					return;
				}
				
				if (callback != null) {
					callback.onSuccess((List<LockRecord>)result.data);
				}
			}
		});
	}
	
	/**
	 * 方法名称：notifyAlarmOccur
	 * 方法描述：通知报警发生
	 * @param alarmTriggerMsg
	 */
	public static void notifyAlarmOccur(AlarmTriggerMsg alarmTriggerMsg) {
		// A new object is built for each trigger and replaces any earlier entry with the same id,
		// so only the latest time is kept. For example, triggers for id A at t1 and then t2 leave
		// one entry for A with lastAlarmTime t2.
		SecurityDevInfo securityDevInfo = new SecurityDevInfo();
		securityDevInfo.setDevId(alarmTriggerMsg.getAlarmId());
		securityDevInfo.setAlarm(true);
		securityDevInfo.setLastAlarmTime(alarmTriggerMsg.getSendTime());
		// The map is updated before listeners run, so a listener reading devAlarmRecord already
		// sees this alarm.
		devAlarmRecord.put(alarmTriggerMsg.getAlarmId(), securityDevInfo);
		
		// Holding the lock blocks add and remove for the whole dispatch.
		synchronized(mSecurityAlarmListeners) {
			for (SecurityAlarmListener l : mSecurityAlarmListeners) {
				l.onAlarmTrigger(alarmTriggerMsg);
			}
		}
	}
	
	/**
	 * 方法名称：notifyAlarmClear
	 * 方法描述：通知报警解除
	 * @param alarmClearMsg
	 */
	public static void notifyAlarmClear(AlarmClearMsg alarmClearMsg) {
		// Removing an id that is not in the map does nothing; listeners are notified anyway.
		devAlarmRecord.remove(alarmClearMsg.getAlarmId());
		
		synchronized(mSecurityAlarmListeners) {
			for (SecurityAlarmListener l : mSecurityAlarmListeners) {
				l.onAlarmClear(alarmClearMsg);
			}
		}
	}
	
	/**
	 * 方法名称：notifyAllAlarmClear
	 * 方法描述：通知所有报警解除
	 * @param allAlarmClearMsg
	 */
	public static void notifyAllAlarmClear(AllAlarmClearMsg allAlarmClearMsg) {
		// The whole map is emptied whatever the message contains.
		devAlarmRecord.clear();
		
		synchronized(mSecurityAlarmListeners) {
			for (SecurityAlarmListener l : mSecurityAlarmListeners) {
				l.onAllAlarmClear(allAlarmClearMsg);
			}
		}
	}
	
	/**
	 * 方法名称：addSecurityAlarmListener
	 * 方法描述：添加安防报警监听器
	 * @param l
	 */
	public static void addSecurityAlarmListener(SecurityAlarmListener l) {
		synchronized(mSecurityAlarmListeners) {
			// Adding a listener that is already present leaves the set unchanged.
			mSecurityAlarmListeners.add(l);
		}
	}
	
	/**
	 * 方法名称：removeListener
	 * 方法描述：移除安防报警监听器
	 * @param l
	 */
	public static void removeListener(SecurityAlarmListener l) {
		synchronized(mSecurityAlarmListeners) {
			// Matching uses the listener's equals and hashCode. Removing one that was never added
			// is a no-op.
			mSecurityAlarmListeners.remove(l);
		}
	}
}
