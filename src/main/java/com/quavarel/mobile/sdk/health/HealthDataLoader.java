/*
 * Runs the HealthBiz queries away from the caller and reports back through a DataCallback.
 * loadHealthData chains the weight, blood pressure, blood sugar and, when enabled, temperature
 * queries in a TaskGraph, with each task naming the previous one as a dependency. Every task
 * writes its list into one shared HealthDataLists, which the graph's finish listener passes to
 * onSuccess. Each single-list getter runs one query inside ThreadUtils.runInBackground and, after
 * onStart, calls either onError or onSuccess.
 */
package com.quavarel.mobile.sdk.health;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.SdkManager;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.util.ThreadUtils;
import com.quavarel.mobile.sdk.threadtaskpool.ResultType;
import com.quavarel.mobile.sdk.threadtaskpool.Task;
import com.quavarel.mobile.sdk.threadtaskpool.TaskGraph;

import java.util.List;

public class HealthDataLoader {
	public static void loadHealthData(final String userId, final boolean enableTemperature, 
			final DataCallback<HealthDataLists> callback){
		// Shared by all tasks and the finish listener. Each task writes only its own field, so the
		// fields are not written concurrently.
		final HealthDataLists lists = new HealthDataLists();
		TaskGraph qTaskGraph = new TaskGraph(SdkManager.getContext());
		
		// onSuccess receives the shared lists object. Any field whose task did not assign it stays
		// null, and temperatureList is always null when enableTemperature is false.
		qTaskGraph.setFinishListener(new TaskGraph.TaskGroupFinishListener(){
			@Override
			public void onFinish() {
				if(callback != null){
					callback.onSuccess(lists);
				}
			}
		});
		
		if(callback != null){
			// onStart runs on the calling thread before the graph starts, unlike the getters
			// below, which call it from their background runnable.
			callback.onStart();
		}
		
		qTaskGraph.addTask("query_weight_data", new Task(){
			@Override
			public ResultType execute() {
				HttpResult result = HealthBiz.queryWeightData2(userId);
				// The network check comes first, so a network failure reports the localized
				// network-error string instead of the server message.
				if (result.isNetworkError()) {
					if(callback != null){
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}

					return ResultType.RET_FAILED;
				}
				
				if(!result.isSuccess()){
					if(callback != null){
						callback.onError(result.code, result.message);
					}
					
					return ResultType.RET_FAILED;
				}
				
				// This unchecked cast relies on HealthBiz having replaced data with the parsed
				// list.
				lists.weightList = (List<WeightData>) result.data;
				return ResultType.RET_SUCCESS;
			}
		}, null, true);
		
		qTaskGraph.addTask("query_bp_data", new Task(){
			@Override
			public ResultType execute() {
				HttpResult result = HealthBiz.queryBpData2(userId);
				if (result.isNetworkError()) {
					if(callback != null){
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}

					return ResultType.RET_FAILED;
				}
				
				if(!result.isSuccess()){
					if(callback != null){
						callback.onError(result.code, result.message);
					}
					
					return ResultType.RET_FAILED;
				}
				
				lists.bpList = (List<BpData>) result.data;
				return ResultType.RET_SUCCESS;
			}
		}, new String[]{"query_weight_data"}, true);
		
		qTaskGraph.addTask("query_bs_data", new Task(){
			@Override
			public ResultType execute() {
				HttpResult result = HealthBiz.queryBloodSugarData2(userId);
				if (result.isNetworkError()) {
					if(callback != null){
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}

					return ResultType.RET_FAILED;
				}
				
				if(!result.isSuccess()){
					if(callback != null){
						callback.onError(result.code, result.message);
					}
					
					return ResultType.RET_FAILED;
				}
				
				lists.bloodSugarList = (List<BloodSugarData>) result.data;
				return ResultType.RET_SUCCESS;
			}
		}, new String[]{"query_bp_data"}, true);

		// When temperature is disabled, the graph ends after the blood sugar task.
		if(enableTemperature){
			qTaskGraph.addTask("query_temp_data", new Task(){
				@Override
				public ResultType execute() {
					HttpResult result = HealthBiz.queryTemperatureData2(userId);
					if (result.isNetworkError()) {
						if(callback != null){
							callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
						}

						return ResultType.RET_FAILED;
					}
					
					if(!result.isSuccess()){
						if(callback != null){
							callback.onError(result.code, result.message);
						}
						
						return ResultType.RET_FAILED;
					}
					
					lists.temperatureList = (List<TemperatureData>) result.data;
					return ResultType.RET_SUCCESS;
				}
			}, new String[]{"query_bs_data"}, true);
		}
		
		// Nothing runs until start; all tasks must be added before this call.
		qTaskGraph.start();
	}

	/**
	 * Each getter has the same three outcomes: network-error text, server message, or the parsed
	 * list.
	 */
	public static void getWeightList(final String userId, final DataCallback<List<WeightData>> callback){
		ThreadUtils.runInBackground(new Runnable(){
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				
				HttpResult result = HealthBiz.queryWeightData2(userId);
				if (result.isNetworkError()) {
					if(callback != null){
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
				}
				else if(!result.isSuccess()){
					if(callback != null){
						callback.onError(result.code, result.message);
					}
				}
				else{
					if(callback != null){
						// Success means HealthBiz finished parsing, so data is a List here.
						callback.onSuccess((List<WeightData>)result.data);
					}
				}
			}
		});
	}
	
	public static void getBpList(final String userId, final DataCallback<List<BpData>> callback){
		ThreadUtils.runInBackground(new Runnable(){
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				
				HttpResult result = HealthBiz.queryBpData2(userId);
				if (result.isNetworkError()) {
					if(callback != null){
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
				}
				else if(!result.isSuccess()){
					if(callback != null){
						callback.onError(result.code, result.message);
					}
				}
				else{
					if(callback != null){
						callback.onSuccess((List<BpData>)result.data);
					}
				}
			}
		});
	}
	
	public static void getTemperatureList(final String userId, final DataCallback<List<TemperatureData>> callback){
		ThreadUtils.runInBackground(new Runnable(){
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				
				HttpResult result = HealthBiz.queryTemperatureData2(userId);
				if (result.isNetworkError()) {
					if(callback != null){
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
				}
				else if(!result.isSuccess()){
					if(callback != null){
						callback.onError(result.code, result.message);
					}
				}
				else{
					if(callback != null){
						callback.onSuccess((List<TemperatureData>)result.data);
					}
				}
			}
		});
	}
	
	public static void getBloodSugarList(final String userId, final DataCallback<List<BloodSugarData>> callback){
		ThreadUtils.runInBackground(new Runnable(){
			@Override
			public void run() {
				if(callback != null){
					callback.onStart();
				}
				
				HttpResult result = HealthBiz.queryBloodSugarData2(userId);
				if (result.isNetworkError()) {
					if(callback != null){
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
				}
				else if(!result.isSuccess()){
					if(callback != null){
						callback.onError(result.code, result.message);
					}
				}
				else{
					if(callback != null){
						callback.onSuccess((List<BloodSugarData>)result.data);
					}
				}
			}
		});
	}
	
	/**
	 * Result holder filled by loadHealthData; a field is null until its task succeeds.
	 */
	public static class HealthDataLists{
		public List<WeightData> weightList;
		public List<BpData> bpList;
		public List<BloodSugarData> bloodSugarList;
		public List<TemperatureData> temperatureList;
	}
}
