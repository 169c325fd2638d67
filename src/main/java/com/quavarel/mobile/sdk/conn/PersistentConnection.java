package com.quavarel.mobile.sdk.conn;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.hubinfo.Packet;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.service.IoService;
import org.apache.mina.core.service.IoServiceListener;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

final class PersistentConnection extends Thread {
	
	interface ConnectionListener2 {
		/**
		 * 连接已断开事件
		 */
		void onDisconnected();
		/**
		 * 已连接
		 */
		void onConnected();
		/**
		 * 收到Push消息事件
		 * @param packet Packet对象
		 */
		void onPacketReceived(Packet packet);
	}
	
	// 是否已查询过服务器配置
	private volatile static boolean serverConfigQueried = false;

	// 查询服务器配置时是否发生致命错误
	private volatile static boolean serverConfigFatalError = false;
	
	private volatile boolean stopped;
	private volatile boolean connectAttempted;
	private ConnectFuture connectFuture;
	private ConnectionListener2 listener;
	private Object stateLock = new Object();
	private Object connectLock = new Object();
	private IoSession session;
	private IoConnector connector;
	
	PersistentConnection() {
	}

	/**
	 * 开始长连接
	 */
	public void startConnect() {
		synchronized(stateLock) {
			if (stopped)
				throw new IllegalStateException("PersistentConnection has already stopped connect.");
			
			start();
			AppLog.debug("PersistentConnectionImpl", "start connect");
		}
	}

	/**
	 * 停止长连接
	 */
	public void stopConnect2() {
		synchronized(stateLock) {
			try {
				if (stopped == false) {
					stopped = true;
					
					if (session != null && session.isConnected()) {
						AppLog.debug("PersistentConnectionImpl", "stopConnect() mSession.close(true)");
						session.close(true);
					}

					AppLog.debug("PersistentConnectionImpl", "stopConnect() interrupt()");
					interrupt();
					
					// 取消正在进行的连接
					AppLog.debug("PersistentConnectionImpl", "stopConnect() mConnFuture.cancel()");
					connectFuture.cancel();
				} else {
					AppLog.debug("PersistentConnectionImpl", "stopConnect() mHasStoppedConnect==true");
				}
			} catch (Exception ex) {
				AppLog.error("PersistentConnectionImpl", ex);
			}
		}
	}
	
	final void sendPacket(Packet packet) {
		synchronized(stateLock) {
			try {
				if (stopped == true)
					return;

				if (session == null || session.isConnected() == false)
					return;

				session.write(packet);
			} catch (Exception ex) {
				AppLog.error("PersistentConnectionImpl", ex);
			}
		}
	}
	
	/**
	 * 建立长连接；连接失败时每秒重试一次，直到连接成功或已停止
	 */
	private void connect2() {
		if (stopped == true) {
			AppLog.debug("PersistentConnectionImpl", "connect() mHasStoppedConnect==true, return;");
			return;
		}
		
		synchronized(connectLock) {
			AppLog.debug("PersistentConnectionImpl", "connect() begin.");

			if (session != null && session.isConnected())
				return;
			
			synchronized (stateLock) {
				if (stopped == true) {
					AppLog.debug("PersistentConnectionImpl", "connect() mHasStoppedConnect = true, return;");
					return;
				}
				
				if (session != null && listener != null) {
					AppLog.debug("PersistentConnectionImpl", "connect() mConnectionListener.onDisconnected()");
					listener.onDisconnected();
				}
			}

			while(true) {
				try {
					AppLog.debug("PersistentConnectionImpl", "connect() mConnector.connect()");
					Log.w("connect", "开始重连......");
					connectFuture = connector.connect();
					connectFuture.await();
					session = connectFuture.getSession();
					if (session != null && session.isConnected()) {
						AppLog.debug("PersistentConnectionImpl", "connect() connect success");
						Log.w("connect", "发送心跳包");
						this.sendPacket(new Packet(1, Packet.nextSequence(), null));
						synchronized (stateLock) {
							if (stopped == false && listener != null) {
								AppLog.debug("PersistentConnectionImpl", "connect() mConnectionListener.onConnected()");
								listener.onConnected();
							}
						}
						break;
					} else {
						AppLog.debug("PersistentConnectionImpl", "connect() connect failed");
					}
				} catch (InterruptedException ex) {
					AppLog.debug("PersistentConnectionImpl", "connect() catch InterruptedException");
					break;
				} catch (Exception ex) {
					AppLog.error("PersistentConnectionImpl", "connect() connect failed ", ex);
				} finally {
					connectAttempted = true;
				}

				if (stopped == true) {
					break;
				}
				
				try {
					TimeUnit.MILLISECONDS.sleep(1000);
				} catch (InterruptedException ex) {}
			}

			if (stopped == true) {
				AppLog.debug("PersistentConnectionImpl", "connect() mHasStoppedConnect==true, return;");
				return;
			}

			try {
				TimeUnit.MILLISECONDS.sleep(1000);
			} catch (InterruptedException ex) {}
		}
	}
	
	boolean isSessionConnected() {
		IoSession mySession = session;
		return (mySession != null && mySession.isConnected());
	}
	
	boolean hasServerAddress() {
		return !TextUtils.isEmpty(ServerConfig.getServerHost());
	}

	boolean isServerConfigQueried() {
		return serverConfigQueried;
	}

	boolean isServerConfigFatalError() {
		return serverConfigFatalError;
	}

	/**
	 * 是否已尝试过连接；只要尝试过一次，无论成功与否，此值都为true
	 */
	boolean isConnectAttempted() {
		return connectAttempted;
	}

	String getLocalHost() {
		IoSession myConnSession = session;
		if (myConnSession == null) {
			return "127.0.0.1";
		}
		
		String[] strArr = myConnSession.getLocalAddress().toString().split("/");
		if(strArr.length < 2){
			return "127.0.0.1";
		}
		
		String[] ipArr = strArr[1].split(":");
		if (ipArr.length == 2) { // IPv4: 地址:端口
			return ipArr[0];
		}
		if (ipArr.length < 4) {
			return "127.0.0.1";
		} else {
			return ipArr[0] + ":" + ipArr[1] + ":" + ipArr[2]+ ":" + ipArr[3];
		}
	}

	@Override
	public void run() {
		if (hasServerAddress() == false) {
			HttpResult mrdInfo;
			do {
				AppLog.debug("PersistentConnectionImpl", "run() ServerConfigBiz.queryServerConfig()");
				mrdInfo = ServerConfigBiz.queryServerConfig();
				serverConfigQueried = true;
				
				if (stopped == true) {
					AppLog.debug("PersistentConnectionImpl", "run() mHasStoppedConnect==true, return;");
					return;
				}
				
				if (mrdInfo.isSuccess() == false && mrdInfo.isFatalError()) {
					serverConfigFatalError = true;
					AppLog.debug("PersistentConnectionImpl", "run() mRetriveServerConfigFatalError = true");
					try {
						TimeUnit.SECONDS.sleep(1);
					} catch (InterruptedException ex) {
						AppLog.debug("PersistentConnectionImpl", "run() catch  InterruptedException, return;");
						return;
					}
				} else {
					serverConfigFatalError = false;
				}
			} while (stopped == false && mrdInfo.isSuccess() == false);
		}
		
		if (stopped == true) {
			AppLog.debug("PersistentConnectionImpl", "run() mHasStoppedConnect==true, return;");
			return;
		}
		
		AppEnv.initUrl();

		AppLog.debug("PersistentConnectionImpl", "host=" + ServerConfig.getServerHost() + ", port=" + ServerConfig.getServerPort());
		
		connector = new NioSocketConnector();
		
		connector.setConnectTimeoutMillis(1000 * 10);
		connector.getSessionConfig().setMaxReadBufferSize(2048);
		// 写空闲时间1秒
		connector.getSessionConfig().setWriterIdleTime(1);
		
		connector.setDefaultRemoteAddress(new InetSocketAddress(ServerConfig.getServerHost(), ServerConfig.getServerPort()));
		
		// 加入自定义的数据编解码器
		connector.getFilterChain().addFirst("cy_packet_codec", new ProtocolCodecFilter(new PacketCodecFactory()));
		
		// 心跳设置
		KeepAliveFilter myFilter = new KeepAliveFilter(new HeartBeatFactory(), IdleStatus.WRITER_IDLE, new KeepAliveRequestTimeoutHandler(){
			// 心跳请求超时时重新连接
			@Override
			public void keepAliveRequestTimedOut(KeepAliveFilter filter, IoSession session) {
				Log.e("keepAliveRequestTimeOut", "心跳包请求超时，重新连接");
				// 关闭失效的连接，由sessionDestroyed重新连接
				session.close(true);
			}});

		myFilter.setForwardEvent(true);
		// 心跳间隔180秒
		myFilter.setRequestInterval(60 * 3);
		// 心跳请求超时90秒
		myFilter.setRequestTimeout(60 * 1 + 30);
		// 将心跳数据包监听加入监听链中
		connector.getFilterChain().addLast("cy_heart_beat", myFilter);
		connector.setHandler(new MessageHandler());
		connector.addListener(new ServiceListener());

		AppLog.debug("PersistentConnectionImpl", "run() connect()");
		connect2();
	}

	void setConnectionListener(ConnectionListener2 listener) {
		this.listener = listener;
	}
    
    private class ServiceListener implements IoServiceListener {
    	@Override
		public void serviceActivated(IoService arg0) {
			AppLog.info("PersistentConnectionImpl", "IOListener serviceActivated");
		}

		@Override
		public void serviceDeactivated(IoService arg0) {
			AppLog.info("PersistentConnectionImpl", "IOListener serviceDeactivated");
		}

		@Override
		public void serviceIdle(IoService arg0, IdleStatus arg1) {
			AppLog.info("PersistentConnectionImpl", "IOListener serviceIdle");
		}

		@Override
		public void sessionCreated(IoSession arg0) {
			AppLog.info("PersistentConnectionImpl", "IOListener sessionCreated");
		}

		@Override
		public void sessionDestroyed(IoSession arg0) {
			AppLog.error("PersistentConnectionImpl", "IOListener sessionDestroyed");
			// 在后台线程重连, 不阻塞I/O线程
			ThreadUtils.runInBackground(new Runnable() {
				@Override
				public void run() {
					PersistentConnection.this.connect2();
				}
			});
		}
    }

    private class PacketCodecFactory implements ProtocolCodecFactory {
    	
    	private PacketEncoder encoder;
		private PacketDecoder decoder;

		PacketCodecFactory() {
			this.encoder = new PacketEncoder();
			this.decoder = new PacketDecoder();
		}

		@Override
		public ProtocolDecoder getDecoder(IoSession arg0) {
			return decoder;
		}

		@Override
		public ProtocolEncoder getEncoder(IoSession arg0) {
			return encoder;
		}

    }
    
    private class PacketEncoder extends ProtocolEncoderAdapter {

		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput output) {
			
			 if (!(message instanceof Packet)) {
		            return;
		     }
		        
			Packet pack = (Packet) message;
			byte[] bytes = pack.toBytes();
			IoBuffer buffer = IoBuffer.allocate(bytes.length, false);
			buffer.put(bytes);
			buffer.flip();
			output.write(buffer);
		}

    }
    
    private class PacketDecoder extends CumulativeProtocolDecoder {

    	@Override
		public boolean doDecode(IoSession session, IoBuffer buffer, ProtocolDecoderOutput output) {

    		int bytesSize = buffer.remaining();
    		Log.w("PacketDecoder", "接收到"+bytesSize+"个字节数据");
    		// 一个包: 10字节包头(第7、8字节为内容长度)加内容；不足一个包时等待后续数据
    		if(bytesSize >= 10){
    			int packetSize = (buffer.getShort(buffer.position() + 7) & 0xFFFF) + 10;
    			if (bytesSize >= packetSize) {
    				byte[] bytes = new byte[packetSize];
    				buffer.get(bytes,0, packetSize);
    				output.write(Packet.decode(bytes));
    				return true;
    			}
    		}
    		return false;
		}

    }
    
    private class HeartBeatFactory implements KeepAliveMessageFactory {

		/**
		 * 判断是否是心跳反馈包
		 */
		@Override
		public boolean isResponse(IoSession arg0, Object arg1) {
			if (arg1 != null && arg1 instanceof Packet) {
				return ((Packet) arg1).getType() == -127;
			}
			return false;
		}

		/**
		 * 判断是否是心跳请求包
		 */
		@Override
		public boolean isRequest(IoSession arg0, Object arg1) {
			if (arg1 != null && arg1 instanceof Packet) {
				return ((Packet) arg1).getType() == 1;
			}
			return false;
		}

		/**
		 * 生成心跳请求包
		 */
		@Override
		public Object getRequest(IoSession arg0) {
			AppLog.debug("PersistentConnectionImpl", "HeartBeatKeepAliveFactory getRequest()");
			Log.w("HeartBeatKeepAlive", "发送心跳包");
			return new Packet(1, Packet.nextSequence(), null);
		}

		/**
		 * 不回复心跳请求
		 */
		@Override
		public Object getResponse(IoSession session, Object request) {
			return null;
		}

	}

	private class MessageHandler extends IoHandlerAdapter {

		@Override
		public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
			super.exceptionCaught(session, cause);
			AppLog.error("PersistentConnectionImpl", "IOHandler exceptionCaught", cause);
			
			if (Looper.getMainLooper() == Looper.myLooper()) {
				AppLog.warn("PersistentConnectionImpl", "exceptionCaught:网络发生异常在子线程重连...");
				PersistentConnection.this.startConnect();
				return;
			} else {
				AppLog.warn("PersistentConnectionImpl", "exceptionCaught:网络发生异常开始重连...");
				PersistentConnection.this.connect2();
				return;
			}
		}

		@Override
		public void messageReceived(IoSession session, Object message) throws Exception {
			super.messageReceived(session, message);
			AppLog.info("PersistentConnectionImpl", "IOHandler messageReceived message=" + message);
			if (message != null && (message instanceof Packet)) {
				if (listener != null) {
					listener.onPacketReceived((Packet)message);
				}
			}
		}
		
		@Override
		public void messageSent(IoSession session, Object message) throws Exception {
			super.messageSent(session, message);
			AppLog.info("PersistentConnectionImpl", "IOHandler messageSent message=" + message);
		}

		@Override
		public void sessionCreated(IoSession session) throws Exception {
			super.sessionCreated(session);
			AppLog.info("PersistentConnectionImpl", "IOHandler sessionCreated");
		}

		@Override
		public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
			super.sessionIdle(session, status);
			AppLog.info("PersistentConnectionImpl", "IOHandler sessionIdle");
		}

		@Override
		public void sessionOpened(IoSession session) throws Exception {
			super.sessionOpened(session);
			AppLog.info("PersistentConnectionImpl", "IOHandler sessionOpened");
		}
		
	}
}
