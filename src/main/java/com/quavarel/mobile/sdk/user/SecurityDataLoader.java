/*
 * Runs security-related network requests as tasks in TaskGraphs and reports progress to a
 * StatusCallback. loadUserData hands off to DeviceDataLoader. loadSecurityData builds a graph of
 * five tasks, in which alarm clearing waits for the open-status and device-list queries. runTasks
 * wraps arbitrary tasks in a graph and can chain them so they run one after another.
 */
package com.quavarel.mobile.sdk.user;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.security.SecurityBiz;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;
import com.quavarel.mobile.sdk.security.SecurityDevInfo;
import com.quavarel.mobile.sdk.threadtaskpool.ResultType;
import com.quavarel.mobile.sdk.threadtaskpool.Task;
import com.quavarel.mobile.sdk.threadtaskpool.TaskGraph;

import java.util.List;

/**
 * 加载用户数据的工具类, 使用多任务并发加载一些网络请求
 *
 */
public class SecurityDataLoader {

	/**
	 * @param callback
	 * @see DeviceDataLoader#loadDeviceData(StatusCallback)
	 */
	public static synchronized void loadUserData(final StatusCallback callback) {
		// Takes the SecurityDataLoader class lock and then the DeviceDataLoader class lock, since
		// both methods are static synchronized.
		DeviceDataLoader.loadDeviceData(callback);
	}

	/**
	 * 拉取安防相关数据
	 * @param callback
	 */
	public static synchronized void loadSecurityData(final StatusCallback callback) {
		// 初始化加载数据.
		TaskGraph taskGroup = new TaskGraph(SdkManager.getContext());
		// 全部数据加载完成.
		taskGroup.setFinishListener(new TaskGraph.TaskGroupFinishListener() {
			@Override
			public void onFinish() {
				if(callback != null) {
					callback.onFinish();
				}
			}
		});

		// Unlike loadDeviceData, no earlier graph is cancelled here; each call starts a separate
		// graph.
		if (callback != null) {
			callback.onStart();
		}

		// 查询安防服务是否开通
		taskGroup.addTask("query_security_service", new Task() {
			@Override
			public ResultType execute() {
				HttpResult httpr = SecurityBiz.queryOpenStatus();
				// A network error passes the network-error string to onError; any other failure
				// passes the server's code and message. query_security_devs does the same, so one
				// load can produce two onError calls.
				if (httpr.isNetworkError()) {
					if(callback != null) {
						callback.onError(httpr.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					return ResultType.RET_FAILED;
				}

				if (!httpr.isSuccess()) {
					if(callback != null) {
						callback.onError(httpr.code, httpr.message);
					}
					return ResultType.RET_FAILED;
				}

				return ResultType.RET_SUCCESS;
			}
		}, null, true);

		// 查询安防设备信息列表
		taskGroup.addTask("query_security_devs", new Task() {
			@Override
			public ResultType execute() {
				HttpResult httpr = SecurityBiz.querySecurityDevInfoList();
				if (httpr.isNetworkError()) {
					if(callback != null) {
						callback.onError(httpr.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					return ResultType.RET_FAILED;
				}

				if (!httpr.isSuccess()) {
					if(callback != null) {
						callback.onError(httpr.code, httpr.message);
					}
					return ResultType.RET_FAILED;
				}

                return ResultType.RET_SUCCESS;
            }
        }, null, true);

		// 安防未开启时, 清除各个安防设备的告警状态.
		taskGroup.addTask("clear_all_dev_alarms", new Task() {
			@Override
			public ResultType execute() {
				// This task is declared to depend on the open-status and device-list tasks, so it
				// runs after both.
				boolean isSecurityOpened = SecurityDataCenter.isSecurityOpen();
				// 安防-未开启
				if(!isSecurityOpened) {
					List<SecurityDevInfo> securityDevInfoList = SecurityDataCenter.getSecurityDevInfoList();
					boolean needClearAlarms = false;
					// Flags are cleared in place while holding the list's monitor, so other code
					// that locks the same list never sees a partial update.
					synchronized(securityDevInfoList) {
						for (SecurityDevInfo devInfo : securityDevInfoList) {
							if(devInfo.isAlarm()) {
								needClearAlarms = true;
								devInfo.setAlarm(false);
							} 
						}
					}
					
					// The server clear request is sent only if at least one flag was set. Only a
					// network error fails the task; a server-side error is ignored.
					if(needClearAlarms) {// 有设备需要清除告警状态
						if(SecurityBiz.clearSensorDevAlarm(null).isNetworkError()) {
							// 网络异常, 则本次加载失败
							return ResultType.RET_FAILED;
						}
					}
				}

				return ResultType.RET_SUCCESS;
			}
		},  new String[] { "query_security_service", "query_security_devs" } , true);

		// 查询摄像头Secret Key和摄像头App设备列表
		taskGroup.addTask("query_camera_app_infos", new Task() {
			@Override
			public ResultType execute() {
				// The app device list is queried only after the secret key request succeeds, and a
				// failure in either request fails the task.
				HttpResult httpr = SecurityBiz.queryCameraSecretKey();
				if (httpr.isNetworkError()) {
					return ResultType.RET_FAILED;
				} else if (!httpr.isSuccess()) {
					AppLog.error("loadSecurityData", "" + httpr.code + ", msg=" + httpr.message);
					return ResultType.RET_FAILED;
				}

				httpr = SecurityBiz.queryCameraAppInfoList();
				if (httpr.isNetworkError()) {
					return ResultType.RET_FAILED;
				} else if (!httpr.isSuccess()) {
					AppLog.error("loadSecurityData", "" + httpr.code + ", msg=" + httpr.message);
					return ResultType.RET_FAILED;
				}

                return ResultType.RET_SUCCESS;
			}
		}, null, true);

		// 查询乐家无线摄像头列表
		taskGroup.addTask("query_lejia_camera_infos", new Task() {
			@Override
			public ResultType execute() {
				HttpResult httpr = SecurityBiz.queryLejiaCameraInfoList();
				if (httpr.isNetworkError()) {
					return ResultType.RET_FAILED;
				} else if (!httpr.isSuccess()) {
					// A failure other than a network error is only logged, and the task still
					// succeeds.
					AppLog.error("loadSecurityData", "乐家无线套装摄像头列表信息获取失败, code="
							+ httpr.code + ", msg=" + httpr.message);
				}
                return ResultType.RET_SUCCESS;
            }
        }, null, true);

		taskGroup.start();
	}

	/**
	 * 运行多个任务.
	 * 
	 * @param callback
	 * @param names
	 *            与tasks一一对应时按顺序依次执行, 否则使用默认任务名
	 * @param tasks
	 */
	public static TaskGraph runTasks(final StatusCallback callback, String[] names,
			Task... tasks) {
		// Uses the same class lock as the static synchronized methods above.
		synchronized (SecurityDataLoader.class) {
			// 初始化加载数据.
			TaskGraph taskGroup = new TaskGraph(SdkManager.getContext());
			// 全部数据加载完成.
			taskGroup.setFinishListener(new TaskGraph.TaskGroupFinishListener() {
				@Override
				public void onFinish() {
					if (callback != null) {
						callback.onFinish();
					}
				}
			});

			if (tasks != null) {
				boolean tranOrder;
				// tranOrder starts false and becomes true when the loop meets the element that is
				// the same object as the last name; the loop stops at the first empty name.
				// Example: with names {"a","b"}, "b" is the last name, so tranOrder becomes true.
				if (names != null && names.length == tasks.length) {
					tranOrder = false;
					for (String name : names) {
						if (TextUtils.isEmpty(name) || name.equals(null)) {
							break;
						}
						if (name == names[names.length - 1]) {
							tranOrder = true;
						}
					}
				} else {
					tranOrder = false;
				}

				String beforeName = null;
				for (int i = 0; i < tasks.length; i++) {
					Task task = tasks[i];
					// With tranOrder and names {"a","b"}, task a is added and then b, which
					// depends on a. Without tranOrder the tasks are named Task-0, Task-1 and so
					// on, with no dependencies.
					String name = tranOrder ? names[i] : "Task-" + i;
					if (tranOrder) {
						taskGroup.addTask(name, task, new String[] { beforeName },
								true);
					} else {
						taskGroup.addTask(name, task, null, true);
					}

					// Remembered so that the next task, when chained, depends on this one.
					beforeName = name;
				}
			}

			taskGroup.start();

			// The graph is returned already started, so the caller can keep a handle to it.
			return taskGroup;
		}
	}

}
