package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.result.BizResponse;
import com.quavarel.mobile.sdk.user.HealthUserBiz;
import com.quavarel.mobile.sdk.user.HealthUserCache;
import com.quavarel.mobile.sdk.user.UserControlDev;
import com.quavarel.mobile.sdk.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * This abstract class represents health devices such as scale and glucose meter.
 * {@link HealthScale} , {@link com.quavarel.mobile.sdk.dev.GlucoseMeter}
 */
public abstract class HealthDevice extends DumbDevice {

	/**
	 * Each subclass sets this in its constructor and getRelatedUserCount returns it.
	 */
	protected int relatedUserCount;

	/**
	 * Gets users related to this HealthDevice
	 * @param	cb:	the DataCallback
	 */
	public void getRelatedUsers(final DataCallback<List<UserControlDev>> cb) {
		// The request runs on the task executor, so every callback comes from that thread and not
		// the caller's.
		TaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// 开始进行请求...
				if (cb != null) {
					cb.onStart();
				}
				
				// 注意，返回的是结果不单指成功，而是要解读。BizResponse 代表了errcode 和 data
				// 注意一下，由于UserControlDev 直接包含了user_id和._dev_id ._dev_channel 所以通过UserControlDev，可以一眼得出dev_id
				BizResponse<List<UserControlDev>> r = HealthUserBiz.queryRelatedUsers(HealthUserCache.getToken());
				
				
				if(r.isNetworkError()){ // 网络错误
					if (cb != null) {
						cb.onError(r.errCode, ResourceHelper.getString2(R.string.cy_network_error));
					}
					return;
				}
				
				if(!r.isSuccess()){ // 后台错误；错误码和错误信息都存取到BizResponse
					if (cb != null) {
						cb.onError(r.errCode,r.errMsg);
					}
					return;
				}
				
				
				String mDeviceId = HealthDevice.this.getId();
				
				// 交互后台请求成功，保存用户信息
				HealthUserCache.relationList= r.data;
				List<UserControlDev> tempUCs = new ArrayList<UserControlDev>();
				for (UserControlDev uc : HealthUserCache.relationList) {
					// dev_id is numeric and getId() is a string, so they are compared as text. For
					// example, dev_id 42 matches id "42" but not "042".
					if(String.valueOf(uc.dev_id).equals(mDeviceId)){
						tempUCs.add(uc);
					}
				}
								
				if (cb != null) {
					cb.onSuccess(tempUCs); // 注意数据都已保存，此时只要回调相应数据
				}
			}
		});
	}

	/**
	 * Deletes users related to this HealthDevice
	 * @param	cb:	the StatusCallback
	 */
	public void deleteRelatedUser(final UserControlDev uc, final StatusCallback cb) {
		TaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// 开始进行请求...
				if (cb != null) {
					cb.onSuccess();
				}
				
				// 注意，返回的是结果不单指成功，而是要解读。BizResponse 代表了errcode 和 data
				// 注意一下，由于UserControlDev 直接包含了user_id和._dev_id ._dev_channel 所以通过UserControlDev，可以一眼得出dev_id
				BizResponse r = HealthUserBiz.unrelateDev(HealthUserCache.getToken(),uc);
				
				
				if(r.isNetworkError()){ // 网络错误
					if (cb != null) {
						cb.onError(r.errCode, ResourceHelper.getString2(R.string.cy_network_error));
					}
					return;
				}
				
				if(!r.isSuccess()){ // 后台错误；错误码和错误信息都存取到BizResponse
					if (cb != null) {
						cb.onError(r.errCode,r.errMsg);
					}
					return;
				}
				
				// 从列表中删除
				int size = HealthUserCache.relationList.size();
				for (int i = 0; i < size; i++) {
					UserControlDev mAuthUC = HealthUserCache.relationList.get(i);
					// Entries match by device and channel, not by user_id.
					if (mAuthUC.dev_id==uc.dev_id && mAuthUC.dev_channel==uc.dev_channel) {
						HealthUserCache.relationList.remove(i);
						break;
					}
				}
				
				if (cb != null) {
					cb.onFinish();
				}
			}
		});
	}

	/**
	 * Adds a user or updates the related info to this HealthDevice
	 * @param userId user ID to update
	 * @param devChannel healthDevice channel
	 * @param	cb:	the StatusCallback
	 */
	public void addOrUpdateRelatedUser(final String userId, final int devChannel, final StatusCallback cb) {
		TaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// 开始进行请求...
				// 像数据缓存到变量中。。。只要更新部分数据就行了。。。
				// - UserControlDev.dev_id 对应 getId()
				// - UserControlDev.dev_channel 对应 devChannel
				// - UserControlDev.user_id 对应 userId
				
				if (cb != null) {
					cb.onSuccess();
				}
				
				BizResponse r = HealthUserBiz.relateDev(HealthUserCache.getToken(),userId,getId(),devChannel);
				
				
				if(r.isNetworkError()){ // 网络错误
					if (cb != null) {
						cb.onError(r.errCode, ResourceHelper.getString2(R.string.cy_network_error));
					}
					return;
				}
				
				if(!r.isSuccess()){ // 后台错误；错误码和错误信息都存取到BizResponse
					if (cb != null) {
						cb.onError(r.errCode,r.errMsg);
					}
					return;
				}
				
				
				// 交互后台请求成功，保存用户信息
				String mDeviceId = HealthDevice.this.getId();
				UserControlDev isExitsUC = null;
				// An entry for this device and channel gets the new user in place. If there is no
				// such entry, a new one is appended.
				for (UserControlDev uc : HealthUserCache.relationList) {
					if(String.valueOf(uc.dev_id).equals(mDeviceId) && uc.dev_channel == devChannel){
						isExitsUC = uc;
						isExitsUC.user_id = userId;
						break;
					}
				}
				// 说明本地没有记录，需要重新添加一条
				if(isExitsUC==null){
					UserControlDev newUC = new UserControlDev();
					newUC.user_id = userId;
					newUC.dev_channel = devChannel;
					// getId() must parse as an integer. Otherwise NumberFormatException ends the
					// task before onFinish.
					newUC.dev_id = Integer.valueOf(getId());
					HealthUserCache.relationList.add(newUC);
				}
								
				if (cb != null) {
					cb.onFinish(); // 注意数据都已保存，此时只要回调相应数据
				}
			}
		});
		
	}
	
	/**
	 * Logically maximum numbers of related users
	 */
	public abstract int getRelatedUserCount();

}
