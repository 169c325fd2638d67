/*
 * Client-side entry point to an IotService object created inside this class, reached through that
 * service's connector. getInstance lazily builds a singleton. sendRequest wraps each IotRequest in
 * an IotRequestProxyClass, stores it in pendingRequests under its id, and runs the send on a
 * cached thread pool. Replies come back as broadcasts, which dataReceiver routes to finishRequest
 * or to the DataListener. The static block registers the proxy class with InnerClassHelper before
 * any instance exists. setConfig, sendMessage, getEngines, disconnect and every IotLogger call do
 * nothing while no singleton has been built.
 */
package com.velleza.smartrobot.iot;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.velleza.smartrobot.iot.engine.BaseIotServiceEngine;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IOT管理类，客户端通过调用该类IOTManager来完成和IOT服务端的连接.
 */
public class IotManager {
	/**
	 * 日志
	 */
	public static IotLogger logger = new IotLogger();
	
	/**
	 * Called from dataReceiver for type-1 broadcasts. It looks the id up in pendingRequests,
	 * passes result and data to that request's onResult, then drops the entry. An unknown id, for
	 * example one already removed by clearRequests, is skipped, and the remove does nothing.
	 */
	void finishRequest(int reqId, boolean result, DataPackage data) {
		IotRequest req = pendingRequests.get(reqId);
		if (req != null)
			req.onResult(result, data);

		pendingRequests.remove(reqId);
	}

	/**
	 * Singleton built by getInstance under the class lock; the static helpers read it without the
	 * lock and treat null as not started.
	 */
	private static IotManager instance = null;

	static {
		// 注册IotRequest内部类实例所用的代理类
		InnerClassHelper.registerSupperClassOfInnerClassProxyClass(IotRequestProxyClass.class);
	}

	/**
	 * Requests awaiting a result, keyed by requestId, which is the proxy's hash code from
	 * assignId. Entries leave only through finishRequest or clearRequests.
	 */
	private SparseArray<IotRequest> pendingRequests = new SparseArray<IotRequest>();

	/**
	 * Receives the payload of every broadcast with IotReceiveType 2, whatever its request id.
	 */
	public interface DataListener {
		public void onDataReceived(DataPackage dp);
	}

	/**
	 * 判断该引擎关联的IotManager是否不是当前实例.
	 *
	 * @param engine
	 * @return 引擎未关联当前IotManager实例时返回true
	 */
	public static boolean isEngineAttached(BaseIotServiceEngine engine) {
		// True whenever the engine's iotManager differs from the current singleton, including when
		// the singleton is still null but the engine holds a manager. False only when both are the
		// same reference.
		if (engine.iotManager != instance) {
			return true;
		}
		return false;
	}

	/**
	 * 获取IotManager单例
	 */
	public static IotManager getInstance() {
		// The class lock means creation happens once even with concurrent first calls. The
		// constructor blocks for about a second, so the first caller, and any caller waiting on
		// the lock, waits that long.
		synchronized(IotManager.class) {
			if (instance==null) {
				instance = new IotManager();
			}
		}
		return instance;
	}

	/**
	 * Sleeps 100 ms before each of ten submissions, so the calling thread is held for about one
	 * second. Each task sleeps 300 ms, which makes the cached pool start threads. A thread that
	 * has finished its task can be reused by a later submission, so fewer than ten threads may be
	 * created.
	 */
	private IotManager() {
		executor = Executors.newCachedThreadPool();
		// 预先在线程池中创建线程
		for (int i = 0; i < 10; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			executor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Field initializers run before the constructor body whatever their position, so this null is
	 * written first and the constructor's assignment replaces it.
	 */
	private ExecutorService executor = null;

	/**
	 * 设置数据接收监听器，当收到数据可在监听器内响应用户操作
	 * @param dl
	 */
	public void setReceiveListener(DataListener dl) {
		// Replaces any earlier listener; null stops delivery of type-2 data.
		this.receiveListener = dl;
	}

	private ServiceConnection serviceConnection = null;
	/**
	 * Must stay declared before remoteConnector, whose initializer reads this object's connector;
	 * fields initialize in textual order.
	 */
	IotService service = new IotService();
	// 与IotService是同一个进程
	private IRemoteIotConnector remoteConnector= service.connector;

	/**
	 * Acts only on the package-prefixed RECEIVE_IOT_SERVICE_DATA action. Type 1 with a request id
	 * other than -1 completes that request, with result false when that extra is absent. Type 2
	 * forwards the data to the listener. The data is null when its extra is missing.
	 */
	private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(context.getPackageName()+".IOT.RECEIVE_IOT_SERVICE_DATA")) {
				int request_id = intent.getIntExtra("IotRequestId", -1);
				int action_type = intent.getIntExtra("IotReceiveType", -1);
				DataPackage recv_data = intent.getParcelableExtra("IotRequestReturnData");

				if ((request_id != -1) && (action_type == 1)) {
					boolean result = intent.getBooleanExtra("IotRequestResult", false);
					finishRequest(request_id, result, recv_data);
				}

				if (action_type == 2) {
					if (receiveListener != null)
						receiveListener.onDataReceived(recv_data);
				}
			}
		}
	};

	DataListener receiveListener;

	boolean connected;

	/**
	 * 读取某个IOT引擎配置项是否可用,返回true代表该配置可用,否则为不可用
	 * @param config
	 * @return
	 */
	public boolean isConfigValid(IotConfig config) {
		// Any exception from the connector counts as not valid.
		try {
			return remoteConnector.isIotEngineRunning(config);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * 添加/重置了关键配置项后执行该方法，更新IOT引擎的状态
	 * @param config
	 */
	public void updateConfig(IotConfig config) {
		// Asks the connector to close the service for this config; a failure is only printed, so
		// the caller cannot tell it happened.
		try {
			remoteConnector.closeIOTService(config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置某个引擎的自己定义属性
	 * @param config
	 */
	public static void setConfig(IotConfig config) {
		// No effect before the singleton exists or with a null config; otherwise removes the
		// engine for this config through the connector.
		if (instance !=null && config != null) {
			try {
				instance.remoteConnector.removeIotEngine(config);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭某个IOT引擎
	 * @param deviceCode
	 */
	public static void sendMessage(String deviceCode) {
		// No effect before the singleton exists; otherwise closes the engine bound to deviceCode
		// through the connector.
		if (instance != null) {
			try {
				instance.remoteConnector.closeIotEngineByDevice(deviceCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取当前IOT引擎集合，通过集合可以操作每个IOT引擎
	 * @return
	 */
	public static Map<String,BaseIotServiceEngine> getEngines() {
		// Returns the service's own map, not a copy, so changes made through it change the
		// service's map. Returns null before the singleton exists.
		if (instance != null) {
			return instance.service.engines;
		}
		return null;
	}

	/**
	 * 清空所有Request请求队列.
	 *
	 */
	public void clearRequests() {
		// Drops pending callbacks without notifying them; a result that arrives later finds no
		// entry and is ignored by finishRequest.
		pendingRequests.clear();
	}

	/**
	 * 启动IOT服务
	 *
	 * @param context
	 * @param config
	 */
	public synchronized void startService(Context context, IotConfig config) {
		// Synchronized with stop, so a start and a stop never interleave. The context is attached
		// before openIotService so the service already has it when the engine opens.
		logger.warn(TAG,"启动IotService...");
		service.attachContext(context);

		//此处的启动是使用本地进程启动
		try {
			remoteConnector.openIotService(config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止IOT服务.
	 */
	public synchronized void stop() {
		try {
			// Requests are cleared first, so even if closeIotService throws, the queue is left
			// empty.
			clearRequests();
			remoteConnector.closeIotService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送IOT请求, 通过IotRequest中onResult()回调函数获取结果.
	 * @param dataPackage
	 * @param req
	 * @return
	 */
	public IotRequestProxyClass sendRequest(final IotConfig config, final DataPackage dataPackage, final IotRequest req) {
		// A request that is already a proxy is used as is. Any other is wrapped by
		// InnerClassHelper, and if that yields null the request is neither queued nor sent.
		IotRequestProxyClass proxy = null;
		if(IotRequestProxyClass.class.isInstance(req)){
			proxy = (IotRequestProxyClass)req;
		}else{
			proxy = (IotRequestProxyClass) InnerClassHelper.createProxyInnerClassInstance(req);
		}
		if(proxy == null){
			return null;
		}
		if (proxy != null) {
			// The id comes from the proxy's hash code, not the caller's request.
			// SparseArray.append falls back to put when the key is not above the last one, so an
			// equal id replaces the earlier entry.
			proxy.assignId();
			pendingRequests.append(proxy.requestId, proxy);
		}
		try {
			final IotRequest task = proxy;
			// The send runs on a pool thread: onStart, then the connector call, then onFinish. If
			// the connector throws, onFinish is skipped and the request stays in pendingRequests
			// until a result, clearRequests or stop removes it.
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {

						// Shows the API index one-based, so index 0 appears as [1]. A null
						// dataPackage or API makes this line throw, and the catch then skips the
						// whole send.
						IotManager.logger.error("sendIotRequest()","线程池开始执行任务-->"+dataPackage.getApi() + "["+(dataPackage.getApi().getIndex() + 1)+"]");
						task.onStart();
						remoteConnector.sendIotRequest(config, dataPackage, task);
						task.onFinish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The returned proxy's requestId is the id that cancelRequest takes.
		return proxy;
	}

	/**
	 * 取消指定的Request.
	 * @param requestId
	 */
	public void cancelRequest(int requestId) {
		// Delegates to the connector by id. Nothing is removed from pendingRequests here, and only
		// RemoteException is caught.
		try {
			remoteConnector.handleRequestIfSendFailed(requestId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过定时器设置IOT的心跳间隔
	 * @param time
	 */
	public void setHeartbeatInterval(long time) {
		try {
			// time is passed unchanged to the connector's timer task, which decides its unit.
			remoteConnector.runTimerAlarmTask(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * IOT连接请求
	 */
	public void connect() {
		try {
			// Fires the connector's connection test; failures are only printed.
			remoteConnector.sendConectionTest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * IOT断开连接请求
	 */
	public static void disconnect() {
		if (instance != null) {
			try {
				// Static; does nothing before the singleton exists, otherwise runs the connector's
				// heart action.
				instance.remoteConnector.doHeartAction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isMainProcess(Context ctx) {
		// True when this process's name equals the package name, which Android gives an app's
		// default process. An empty name from getCurrentProcessName gives false.
		return ctx.getPackageName().equals( getCurrentProcessName( ctx ) );
	}
	public static String getCurrentProcessName(Context ctx) {

		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Finds the entry whose pid matches this process; returns an empty string when the list is
		// null or has no match.
		List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		if(procList != null)
		{
			for(ActivityManager.RunningAppProcessInfo appProcess : procList)
			{
				if(appProcess.pid == android.os.Process.myPid())
				{
					return appProcess.processName;
				}
			}
		}
		return "";
	}


	/**
	 * Each method first returns -1 without logging if the singleton is not built or
	 * IotConfig.loggingEnabled is false. Otherwise it returns the android.util.Log call's result.
	 */
	public static final class IotLogger{
		public int debug(String tag, String msg) {
			if (instance == null) {
				return -1;
			}
			if (IotConfig.loggingEnabled == false) {
				return -1;
			}
			return Log.d(tag, msg);
		}

		public int info(String tag, String msg) {
			if (instance == null) {
				return -1;
			}
			if (IotConfig.loggingEnabled == false) {
				return -1;
			}
			return Log.i(tag, msg);
		}

		public int warn(String tag, String msg) {
			if (instance == null) {
				return -1;
			}
			if (IotConfig.loggingEnabled == false) {
				return -1;
			}
			return Log.w(tag, msg);
		}

		public int warn(String msg) {
			if (instance == null) {
				return -1;
			}
			if (IotConfig.loggingEnabled == false) {
				return -1;
			}
			// Logs with an empty tag.
			return Log.w("", msg);
		}

		public int error(String tag, String msg) {
			if(instance == null)
				return -1;
			if(IotConfig.loggingEnabled == false)
				return -1;
			return Log.e(tag, msg);
		}

		public int error(String tag, Throwable tr) {
			if(instance == null)
				return -1;
			if(IotConfig.loggingEnabled == false)
				return -1;
			// Logs the throwable's toString, or "null", without its stack trace; the guards run
			// again inside error(tag, msg).
			return error( tag, tr == null ? "null" : tr.toString() );
		}

		public int error(String tag, String msg, Throwable tr) {
			if(instance == null)
				return -1;
			if(IotConfig.loggingEnabled == false)
				return -1;
			return Log.e(tag, msg, tr);
		}
	}

	/**
	 * Stands in for a caller's IotRequest so that every callback is routed through
	 * InnerClassHelper.handleInnerClassInstanceTask. It holds the state the helper's interfaces
	 * ask for: field list, checker, delayed task, clear flag and lifecycle object. Each callback
	 * catches exceptions thrown by the wrapped request.
	 */
	public static class IotRequestProxyClass  extends IotRequest implements  //继承IotRequest的所有public成员
			InnerClassHelper.InnerClassTarget,
			InnerClassHelper.LifeCycleObjectDirectGetter//这是内部类协助器专用
	{
		/**
		 * Volatile, so a null written by clearInnerClassInstance is seen by the executor thread
		 * that runs onStart and onFinish.
		 */
		private volatile IotRequest innerRequest;//保存这个内部类生成实例对象
		private List<Field> implicitReferenceFields;//保存内部类实例对象的实现中藏的类成员引用
		private InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
		public IotRequestProxyClass(IotRequest r){
			innerRequest = r;
			// Copies the timestamp so the proxy carries the wrapped request's timing value.
			timestamp = r.timestamp;
		}
		public IotRequest getInnerRequest(){
			return innerRequest;
		}
		@Override
		public void clearInnerClassInstance(){
			// Drops every held reference, after which no callback can reach the wrapped request.
			innerRequest = null;
			implicitReferenceFields = null;
			implicitReferenceChecker = null;
			lifeCycleObject = null;
		}
		@Override
		public Object getInnerClassInstance(){
			return getInnerRequest();
		}

		/**
		 * 必须实现这4个方法
		 * @param fields
		 */
		@Override
		public void setImplicitReferenceFields(List fields){
			implicitReferenceFields = fields;
		}
		@Override
		public List<Field> getImplicitReferenceFields(){
			return implicitReferenceFields;
		}
		@Override
		public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker checker){
			implicitReferenceChecker = checker;
		}
		@Override
		public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker(){
			return implicitReferenceChecker;
		}

		private Runnable delayCheckTask;
		@Override
		public void setDelayCheckTask(Runnable task){
			delayCheckTask = task;
		}
		@Override
		public void notifyNeedCheck(){
			// Runs the stored check at most once, then forgets it.
			if(delayCheckTask != null) {
				delayCheckTask.run();
				delayCheckTask = null;
			}
		}

		boolean needClearImplicitReferences;
		@Override
		public boolean isNeedClearInnerClassInstanceImplicitReferences(){
			return needClearImplicitReferences;
		}
		@Override
		public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean b){
			needClearImplicitReferences = b;
		}


		@Override
		public void onResult(final boolean success, final DataPackage data) {
			// The wrapped onResult runs through the helper; an exception from it is printed and
			// not passed back to finishRequest.
			InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
				@Override
				public void run() {
					try{
						innerRequest.onResult(success, data);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		protected void onFinish() {
			InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
				@Override
				public void run() {
					try{
						innerRequest.onFinish();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		protected void onStart() {
			InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {

				@Override
				public void run() {
					try {
						innerRequest.onStart();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		Object lifeCycleObject;
		@Override
		public Object _getLifeCycleObject(){
			return lifeCycleObject;
		}
		@Override
		public void _setLifeCycleObject(Object obj){
			lifeCycleObject = obj;
		}
	}

	/**
	 * Tag used by startService's log line.
	 */
	private final static String TAG = "IotManager";
}
