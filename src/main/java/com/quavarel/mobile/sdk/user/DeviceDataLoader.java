/*
 * Loads device-related data from the server by running seven HTTP request tasks in a TaskGraph and
 * reports start and finish to a StatusCallback. loadDeviceData cancels any graph still running,
 * builds a new one, links the callback's onFinish to the graph's finish listener, registers the
 * tasks through addLoadTasks and starts the graph. The wireless list, dumb list, data version and
 * service list tasks have no dependencies. The dumb switch status task waits for both device
 * lists, and the TV and AC brand tasks wait for the data version task because they read the static
 * dataVersion it stores. No task hands data back to the caller; the lists go into DeviceDataCenter
 * and the version goes into dataVersion.
 */
package com.quavarel.mobile.sdk.user;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.JavaMemoryOptimize;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.data.DataVerInfo;
import com.quavarel.mobile.sdk.data.DataVersionBiz;
import com.quavarel.mobile.sdk.dev.BrandInfoBiz;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DumbDeviceBiz;
import com.quavarel.mobile.sdk.dev.WiseDeviceBiz;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.scene.ServiceBiz;
import com.quavarel.mobile.sdk.threadtaskpool.ResultType;
import com.quavarel.mobile.sdk.threadtaskpool.Task;
import com.quavarel.mobile.sdk.threadtaskpool.TaskGraph;

import java.util.List;

/**
 * 加载设备相关数据的工具类, 使用多任务并发加载
 *
 */
class DeviceDataLoader {

	/**
	 * Shared state: the data-version task replaces it and both brand tasks read it. It starts as
	 * an empty DataVerInfo, so it is not null before the first load finishes.
	 */
	private static DataVerInfo dataVersion = new DataVerInfo();
	/**
	 * Most recently started graph, kept so that a new load can cancel one that is still running.
	 * It is only read or replaced inside the synchronized loadDeviceData.
	 */
	private static TaskGraph loadTaskGroup;



	public static synchronized void loadDeviceData(StatusCallback callback) {
		// Any callback that is not already of the memory-optimised inner-class type is swapped for
		// a proxy from InnerClassHelper, and everything below uses only that proxy.
		if (!JavaMemoryOptimize.InnerClassInstanceForRequestCallback.class.isInstance(callback)) {
			callback = InnerClassHelper.createProxyInnerClassInstance(callback);
		}
		if(callback != null) {
			// onStart runs on the caller's thread before the new graph exists, so it always comes
			// before the graph's onFinish.
			callback.onStart();
		}
		// 若当前存在加载中的任务(未执行完成), 先停止当前的任务, 以最新的任务为准.
		if (loadTaskGroup != null && !loadTaskGroup.isDone()){
			// Cancelling happens under the class lock, so two overlapping calls cannot both keep a
			// live graph in loadTaskGroup.
			loadTaskGroup.cancel();
		}
		
		loadTaskGroup = new TaskGraph(SdkManager.getContext());
		// Copied into a final local because callback is reassigned above, and an anonymous class
		// can only capture an effectively final variable.
		final StatusCallback finishCallback = callback;
		loadTaskGroup.setFinishListener(new TaskGraph.TaskGroupFinishListener() {
			@Override
			public void onFinish() {
				if(finishCallback != null) {
					finishCallback.onFinish();
				}
			}
		});
		addLoadTasks(loadTaskGroup);
		
		loadTaskGroup.start();
	}

	
	/**
	 * 添加设备数据相关的加载任务.
	 * @param taskGroup
	 */
	public static void addLoadTasks(TaskGraph taskGroup) {
		// 查询无线设备列表
		taskGroup.addTask("load_wise_dev_list", new Task() {
			@Override
			public ResultType execute() {
				HttpResult httpr = WiseDeviceBiz.queryWiseDeviceList();
				// Same pattern in most tasks here: a network error fails the task silently, and
				// any other non-success reply is logged with its code and message and also fails
				// it.
				if(httpr.isNetworkError()) {
					return ResultType.RET_FAILED;
				} else if(!httpr.isSuccess()) {
					AppLog.error("UserDataLoader", "loadDeviceDataInner() WiseDeviceBiz.queryWiseDeviceList() code="
							+ httpr.code + ", msg=" + httpr.message);
					return ResultType.RET_FAILED;
				}else {
					DeviceDataCenter.setWiseDevices((List) httpr.data);
				}

				return ResultType.RET_SUCCESS;
			}
		}, null, true);

		// 查询哑设备列表
		taskGroup.addTask("load_dumb_dev_list", new Task() {
			@Override
			public ResultType execute() {
				HttpResult httpr = DumbDeviceBiz.queryDumbDeviceList();
				if(httpr.isNetworkError()) {
					return ResultType.RET_FAILED;
				} else if(!httpr.isSuccess()) {
					AppLog.error("UserDataLoader", "loadDeviceDataInner() DumbDeviceBiz.queryDumbDeviceList() code=" 
							+ httpr.code + ", msg=" + httpr.message);
					return ResultType.RET_FAILED;
				} else {
					DeviceDataCenter.setDumbDevices((List) httpr.data);
				}
				
				return ResultType.RET_SUCCESS;
			}
		}, null, true);

		// 查询哑设备列表的开关状态
		taskGroup.addTask("load_dumb_dev_switch_status", new Task() {
			@Override
			public ResultType execute() {
				// This task is declared to depend on both list tasks, so it runs after them. With
				// no dumb devices there is nothing to query, and it succeeds at once.
				if(DeviceDataCenter.getDumbDevices().isEmpty()) {
					return ResultType.RET_SUCCESS;
				}
				
				HttpResult httpr = DumbDeviceBiz.querySwitchStatus();
				if(httpr.isNetworkError()) {
					return ResultType.RET_FAILED;
				} else if(!httpr.isSuccess()) {
					// A server-side error is only logged, using the text from ErrorMessages. The
					// task still returns success, so only a network error can fail it.
					AppLog.error("UserDataLoader", "loadDeviceDataInner() DumbDeviceBiz.querySwitchStatus() code="
							+ httpr.code + ", msg=" + ErrorMessages.getMessage(httpr.code, new String[]{}));
				}

				return ResultType.RET_SUCCESS;
			}
		}, new String[] { "load_wise_dev_list", "load_dumb_dev_list" }, true);

		// 获取数据版本信息
		taskGroup.addTask("load_data_version", new Task() {
			@Override
			public ResultType execute() {
				HttpResult httpr = DataVersionBiz.queryDataVersion2();
				if(httpr.isNetworkError()) {
					return ResultType.RET_FAILED;
				} else if(!httpr.isSuccess()) {
					AppLog.error("UserDataLoader", "loadDeviceDataInner() DataVersionBiz.queryDataVersion() code="
							+ httpr.code + ", msg=" + httpr.message);
					return ResultType.RET_FAILED;
				} else {
					// The TV and AC brand tasks read this value, and both list this task as their
					// dependency.
					dataVersion = (DataVerInfo) httpr.data;
				}

				return ResultType.RET_SUCCESS;
			}
		}, null, true);

		// 查询服务列表
		taskGroup.addTask("load_data_service", new Task() {
			@Override
			public ResultType execute() {
				// Called with two null arguments. The reply is not stored here; only its status
				// decides whether the task passes.
				HttpResult httpr = ServiceBiz.getServiceList(null, null);
				if(httpr.isNetworkError()) {
					return ResultType.RET_FAILED;
				} else if(!httpr.isSuccess()) {
					AppLog.error("UserDataLoader", "loadDeviceDataInner() ServiceBiz.getServiceList() code="
							+ httpr.code + ", msg=" + httpr.message);
					return ResultType.RET_FAILED;
				}

				return ResultType.RET_SUCCESS;
			}
		}, null, true);

		// 加载电视品牌信息
		taskGroup.addTask("load_tv_bm_list", new Task() {
			@Override
			public ResultType execute() {
				// Passes the dataVersion stored by load_data_version, which this task waits for.
				HttpResult httpr = BrandInfoBiz.loadTVBrandInfo(dataVersion);
				if(httpr.isNetworkError()) {
					return ResultType.RET_FAILED;
				} else if(!httpr.isSuccess()) {
					AppLog.error("UserDataLoader", "loadDeviceDataInner() BrandInfoBiz.loadTVBrandInfo() code="
							+ httpr.code + ", msg=" + httpr.message);
					return ResultType.RET_FAILED;
				}

				return ResultType.RET_SUCCESS;
			}
		}, new String[] { "load_data_version" }, true);

		// 加载空调品牌信息
		taskGroup.addTask("load_ac_bm_list", new Task() {
			@Override
			public ResultType execute() {
				// Same dependency and dataVersion use as the TV brand task above.
				HttpResult httpr = BrandInfoBiz.loadACBrandInfo(dataVersion);
				if(httpr.isNetworkError()) {
					return ResultType.RET_FAILED;
				} else if(!httpr.isSuccess()) {
					AppLog.error("UserDataLoader", "loadDeviceDataInner() BrandInfoBiz.loadACBrandInfo() code="
							+ httpr.code + ", msg=" + httpr.message);
					return ResultType.RET_FAILED;
				}

				return ResultType.RET_SUCCESS;
			}
		}, new String[] { "load_data_version" }, true);

	}
}
