/*
 * Drives a robot over BLE with a joystick or the accelerometer, and sends commands chosen from
 * resource lists. The rudder and sensor callbacks write the shared static speedX/speedY; a
 * background thread started in onCreate wakes about every 250 ms and turns them into a 6-byte
 * joystick packet through sendJoystickPacket, pausing after repeated all-zero packets until input
 * resumes. Tapping a list item or a delete button sends a string command, and added voice text is
 * uploaded in 15-byte segments that advance only when a reply arrives. Replies come as
 * notifications on NOTIFY_UUID and update lists or show toasts on the UI thread. Failed writes
 * other than the -63 command are retried through the handler, and onDestroy stops the thread,
 * sensor, receiver and connection.
 */
package com.velleza.smartrobot.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.utils.AndroidUtils;
import com.velleza.smartrobot.utils.ProtocolUtils;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.DeviceUtils;
import com.velleza.smartrobot.view.Rudder;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class BleControlActivity extends Activity implements  View.OnClickListener,Rudder.RudderListener{
	private    ImageView voiceButton; //语音
	private    ImageView  imageButton;//图片
	private    ImageView  musicButton; //音乐
	private    ImageView  videoButton; //视频
	private    ImageView  emotionButton; //表情
	private    ImageView gameActionView;//游戏动作
    private  TextView addActionButton;
	private LinearLayout sensorLayout;
	private RelativeLayout controlLayout;
	private ActionListAdapter actionAdapter;
	private ListView actionListView;
	private Rudder rudder;
	private TextView sensorTopView, sensorLeftView, sensorRightView, sensorBottomView;
	private FrameLayout sensorTopLayout;
	private TextView controlBgView;
	private  TextView sensorSwitchView;
	private TextView titleView;
	private  TextView actionTitleView;
	private  TextView actionHintView;
	private  ImageView menuView;
	private PopupWindow modePopup;
    private   SensorManager sensorManager;
	/**
	 * 服务和特征值的 UUID
	 */
	public static String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
	public static String WRITE_UUID = "0000fff3-0000-1000-8000-00805f9b34fb";
	public static String NOTIFY_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
	public static String CHARACTERISTIC_UUID_FFF4 = "0000fff4-0000-1000-8000-00805f9b34fb";
	private BleDevice bleDevice;
    /**
     * Written on the UI thread by the rudder, sensor and mode callbacks, and read by the polling
     * thread in sendControlData; they are static, so they are reset to 0 in onDestroy, switchMode,
     * unregisterSensor and onTouchUp.
     */
    private static float speedX,speedY;
	/**
	 * Keeps the polling thread looping; set true in onCreate and false in onDestroy, after which
	 * the thread exits once its current sleep ends.
	 */
	private  static boolean   running;
	/**
	 * While true, the polling thread skips sendControlData. It is set by sendJoystickPacket after
	 * repeated zero packets and cleared by joystick movement, by starting sensor mode and by a
	 * finished segmented upload.
	 */
	private static boolean isSending;
	private boolean sensorMode = false;//模式切换 true 是体感
	/**
	 * Number of consecutive all-zero joystick packets; reset whenever a non-zero packet is sent.
	 */
	private static int stillCount;
	/**
	 * One-shot flag so the background sizing in onWindowFocusChanged runs only on the first focus
	 * change.
	 */
	private boolean needsLayoutSize = true;
	/**
	 * Receives setupViews at the end of onCreate and handleEvent calls from selectTab.
	 */
	private ActivityHandler activityHandler = new BleControlLayoutHelper(this);
	/**
	 * Bytes per segment in sendNextSegment; the ceiling in sendSegmented divides by the literal
	 * 15, so both must change together.
	 */
	private int segmentSize = 15; //分段的大小
	/**
	 * Index of the next segment to send; these two fields hold the state of one upload, so only
	 * one segmented upload can run at a time.
	 */
	private int segmentIndex = 0;
	/**
	 * Segments not yet sent; also passed as the frame value, so frames count down, and
	 * waitForSendAck treats 0 as upload complete.
	 */
	private int segmentsRemaining = 0;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉Activity上面的标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏顶部的系统栏 全屏显示
         setContentView(R.layout.activity_ble_control);
		initViews();
		initPopup();
		// Reads the sensor bar views, so it must run after initViews has looked them up.
		initSensorPivots();
		sensorManager =  (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		//设置默认按钮 为语音列表
		onClick(voiceButton);
		bleDevice = getIntent().getParcelableExtra("key_data");
		running = true;
		// Polling loop: sleeps 250 ms, then sends the current speeds unless sending is paused, so
		// the robot keeps receiving the latest joystick state while input changes.
		new Thread(){
			@Override
			public void run() {
				super.run();
				while (running) {
					try {
						sleep(250);
						if (!isSending) {
							sendControlData();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		// Closes this screen when the disconnect broadcast arrives; unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cityeasy.ble.DisConnected");
		registerReceiver(disconnectReceiver, intentFilter);
		activityHandler.setupViews();
	}


	/**
	 * Maps accelerometer readings (already ×10) to speeds. The X sign is inverted, and the Y sign
	 * flips depending on the sign of speedX. Example: x=-25, y=15 gives level 0.6, so speedX=60;
	 * speedX ≥ 0 and y ≥ 0 give speedY = -400×0.4 = -160, which sendControlData turns into -3200.
	 */
	public void setSensorSpeed(int   x,int y) {
		Log.d("ZZZZ","setBleControl:X:"+x+" Y:"+y);
		//X速度处理
		int   speed_x = Math.abs(x);
		int   speed_y = Math.abs(y);
		if (x<0) {
			speedX = toSpeedLevel(speed_x) * 100;
		} else {
			speedX = - toSpeedLevel(speed_x) * 100;
		}

		if (speedX >=0){ //当x>=0的时候，y取反
			if (y<0) {
				speedY =   400 * toSpeedLevel(speed_y);
			} else {
				speedY =  -400 * toSpeedLevel(speed_y);
			}
		} else {
			if (y<0) {
				speedY = -400 * toSpeedLevel(speed_y);
			} else {
				speedY =  400 * toSpeedLevel(speed_y);
			}

			}
		}
	//当传感器数据发生变化的时候 页面显示也跟着变化
	 public void  updateSensorAnimation(int x,int y){

		if (x<0) {
			setSensorScaleY(sensorTopView, (int) (sensorTopLayout.getHeight() * scaleRatio(Math.abs(x))));
			setSensorScaleY(sensorBottomView, 0);
		} else {
			setSensorScaleY(sensorBottomView, (int)(sensorTopLayout.getHeight() * scaleRatio(Math.abs(x))));
			setSensorScaleY(sensorTopView, 0);
		}

		if (y<0) {
		    setSensorScaleX(sensorLeftView, (int)(sensorTopLayout.getHeight() * scaleRatio(Math.abs(y))));
			setSensorScaleX(sensorRightView, 0);
		} else {
			setSensorScaleX(sensorRightView,  (int)(sensorTopLayout.getHeight() * scaleRatio(Math.abs(y))));
			setSensorScaleX(sensorLeftView, 0);
		}
	}

	//转动轴初始化
	private  void  initSensorPivots() {
		// Index order matters: 0 top, 1 bottom, 2 left, 3 right. Each bar copies its parent's
		// size, and the parent's layout params must be MarginLayoutParams for the cast to succeed.
		View[] sensorOri = {sensorTopView, sensorBottomView, sensorLeftView, sensorRightView};
		for (int i = 0; i < sensorOri.length; i++) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)AndroidUtils.getParentGroup(sensorOri[i]).getLayoutParams();
			ViewGroup.LayoutParams clp = sensorOri[i].getLayoutParams();
			clp.height = mlp.height;
			clp.width = mlp.width;
			//上、下两个绕水平中线缩放，左、右两个绕垂直中线缩放，各自固定在靠近中心的一边
			if (i > 1) {
				sensorOri[i].setPivotX(i%2 == 0 ? mlp.width : 0);
				sensorOri[i].setPivotY(mlp.height / 2);
			} else {
				sensorOri[i].setPivotX(mlp.width /2);//x轴中点
				sensorOri[i].setPivotY(i%2 == 0 ? mlp.height : 0);
			}
		}
	}
	/**
	 * Converts a target pixel length into a scale factor relative to the view's current height, so
	 * the view must already be laid out with a non-zero height.
	 */
	public void setSensorScaleY(TextView sensor, int anim_num) {
		float scaleY = anim_num *1.0f / sensor.getHeight();
		sensor.setScaleY(scaleY);
		Log.i("ZZZZ", "setSensorControlAnimH anim_num " + anim_num + " scaleY " + scaleY);
	}

	public  void setSensorScaleX(TextView sensor, int anim_num) {
		float scaleX = anim_num *1.0f / sensor.getWidth();
		sensor.setScaleX(scaleX);
		Log.i("ZZZZ", "setSensorControlAnimW anim_num " + anim_num + " scaleX " + scaleX);
	}

	/**
	 * An empty entry only shows a toast and leaves the dialog open. Otherwise the dialog closes
	 * and, after 250 ms on a background thread, the text is sent as UTF-8 in segments with command
	 * -94, the same byte waitForSendAck checks before adding it to the voice list.
	 */
	public void   showAddActionDialog(){
		final  Dialog  dialog = new Dialog(BleControlActivity.this, R.style.DialogStyle);
		View  contentView =  LayoutInflater.from(BleControlActivity.this).inflate(R.layout.dialog_ble_action_voice_add,null);
		final EditText input= contentView.findViewById(R.id.et_dialog_action_add);
		contentView.findViewById(R.id.tv_dialog_action_add).setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(input.getText().toString())) {
					Toast.makeText(BleControlActivity.this, "输入内容为空，无法添加", Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.dismiss();
				new Thread(){
	              @Override
				  public  void  run() {
		 				super.run();
					 try {
						 sleep(250);
						 sendSegmented((byte) -94, input.getText().toString().getBytes(StandardCharsets.UTF_8));
					 } catch (InterruptedException e) {
						 e.printStackTrace();
					 }
				  }
				}.start();
			}
		});
		dialog.setContentView(contentView);
		dialog.show();
	}

    /**
     * Starting registers the accelerometer and clears isSending so the polling thread resumes;
     * stopping unregisters it and zeroes the speeds. The switch label shows the action the next
     * tap will take.
     */
    private  void  toggleSensorMode(TextView view) {
		if (!sensorMode) {
			sensorMode = true;
			view.setBackgroundResource(R.drawable.ble_sensor_state_off);
			view.setText("STOP");
			registerSensor();
			isSending = false;
		} else  {
			sensorMode = false;
			view.setBackgroundResource(R.drawable.ble_sensor_state_on);
			view.setText("STRAT");
			unregisterSensor();
		}
	 }

   /**
    * SENSOR_DELAY_GAME delivers frequent updates; each one overwrites speedX/speedY through
    * sensorListener.
    */
   private void  registerSensor() {
	   sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
   }

   /**
    * Null-checked because onDestroy and onPause call it too. Zeroing the speeds makes the polling
    * thread send stop packets until it pauses.
    */
   private  void  unregisterSensor() {
	   if (sensorManager != null) sensorManager.unregisterListener(sensorListener);
	   speedY = 0;
	   speedX = 0;
   }

   //初始化view
   private  void  initViews(){
	   rudder = findViewById(R.id.rd_ble_control);
	   rudder.setRudderListener(this);
	   actionListView = (ListView) findViewById(R.id.lv_ble_control);
	   functionListContainer = (ViewGroup) findViewById(R.id.mFunctionListDialogContainer);
	   sensorTopView = (TextView) findViewById(R.id.tv_ble_sensor_top);
	   sensorLeftView = (TextView) findViewById(R.id.tv_ble_sensor_left);
	   sensorRightView = (TextView) findViewById(R.id.tv_ble_sensor_right);
	   sensorBottomView = (TextView) findViewById(R.id.tv_ble_sensor_bottom);
	   sensorTopLayout = (FrameLayout) findViewById(R.id.ll_ble_sensor_top);
	   sensorLayout = (LinearLayout) findViewById(R.id.ll_sensor_view);
	   controlBgView = (TextView) findViewById(R.id.tv_ble_control_bg);
	   controlLayout = (RelativeLayout) findViewById(R.id.rl_control_view);
	   titleView = (TextView) findViewById(R.id.tv_ble_control_title);
	   actionTitleView = (TextView) findViewById(R.id.tv_ble_control_action_title);
	   actionHintView = (TextView) findViewById(R.id.tv_ble_control_action_hint);
	   titleView = findViewById(R.id.tv_ble_control_title);
	   voiceButton = (ImageView) findViewById(R.id.iv_ble_control_voice);
	   imageButton = (ImageView) findViewById(R.id.iv_ble_control_image);
	   videoButton = (ImageView) findViewById(R.id.iv_ble_control_video);
	   musicButton = (ImageView) findViewById(R.id.iv_ble_control_music);
	   emotionButton = (ImageView) findViewById(R.id.iv_ble_control_emotion);
	   gameActionView = (ImageView) findViewById(R.id.iv_ble_control_game_action);
	   addActionButton = (TextView) findViewById(R.id.tv_ble_control_action_add);
	   sensorSwitchView = (TextView) findViewById(R.id.tv_ble_sensor_switch);
	   menuView = (ImageView) findViewById(R.id.iv_ble_control_menu);
	   voiceButton.setOnClickListener(this);
	   imageButton.setOnClickListener(this);
	   videoButton.setOnClickListener(this);
	   musicButton.setOnClickListener(this);
	   // findViewById returns null when the layout lacks this view, so it is guarded here and in
	   // selectTab.
	   if (gameActionView != null) {
		   gameActionView.setOnClickListener(this);
	   }
	   emotionButton.setOnClickListener(this);
	   sensorSwitchView.setOnClickListener(this);
	   menuView.setOnClickListener(this);
	   addActionButton.setOnClickListener(this);
	   stillCount = 0;
   }

   //发送控制数据
   public  void   sendControlData(){
	    // The cast binds before the multiplication, so speedY is truncated and then scaled by 20;
	    // e.g. -50.7 becomes -50 and then -1000.
	    sendJoystickPacket((int)speedX,(int)speedY * 20);
   }



	/**
	 * Packet body is [signX, x byte 1, x byte 0, signY, y byte 1, y byte 0]; magnitudes are sent
	 * unsigned and a sign byte of 1 means negative. The sixth consecutive zero packet sets
	 * isSending, but that packet is still written. The write goes to WRITE_UUID, unlike
	 * sendBleData.
	 */
	public  void  sendJoystickPacket(  int   x,int y) {
		Log.e("zzzz",x+" | "+y);
		//连续多次静止后停止循环发送
		if (x == 0 && y == 0) {
			stillCount++;
		} else {
			stillCount = 0;
		}
		if (stillCount > 5) {
			isSending = true;
		}
		byte send[] = new byte[6];
		//体感模式下限制数值范围
		byte data_x[] = ProtocolUtils.intToBytes(sensorMode ? Math.min(128, Math.abs(x)) : Math.abs(x));
		byte data_y[] = ProtocolUtils.intToBytes(sensorMode ? Math.min(6400, Math.abs(y)) : Math.abs(y));
		send[0] = (byte) (x < 0 ? 1 : 0);
		send[1] = data_x[1];
		send[2] = data_x[0];
		send[3] = (byte) (y < 0 ? 1 : 0);
		send[4] = data_y[1];
		send[5] = data_y[0];
		byte data[] = ProtocolUtils.buildPacket((byte) -63, send, 1);
		BleManager.getInstance().write(bleDevice, SERVICE_UUID, WRITE_UUID, data,
				InnerClassHelper.createProxyInnerClassInstance(true, this, new BleWriteCallback() {
					@Override
					public void onWriteSuccess(int current, int total, byte[] justWrite) {
						Log.d("ZZZZ", current+"| "+total+ new String(justWrite));
					}
					@Override
					public void onWriteFailure(BleException exception) {
						Log.d("ZZZZ", "onWriteFailure： " + exception.toString());
					}
				}));
	}


	/**
	 * onCreate() 中无法得到组件的宽高，第一次获得焦点时再按 rudder 的高度设置背景大小
     */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Sizes are not known in onCreate, so the first focus change makes the background a square
		// the height of the rudder.
		if (needsLayoutSize) {
			needsLayoutSize = false;
			RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams)controlBgView.getLayoutParams();
			clp.width = rudder.getHeight();
			clp.height = rudder.getHeight();
			controlBgView.setLayoutParams(clp);
		}
	}

	/**
	 * The popup is focusable, so a tap outside closes it. Each item highlights itself, clears the
	 * other item's background and switches mode (1 joystick, 2 sensor).
	 */
	private   void initPopup() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mPopWindow = layoutInflater.inflate(R.layout.popupwindow_ble_control_mode, null, false);
		final LinearLayout controlItem = (LinearLayout) mPopWindow.findViewById(R.id.ll_popupwindow_control);
		final LinearLayout sensorItem = (LinearLayout) mPopWindow.findViewById(R.id.ll_popupwindow_sensor);
		controlItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controlItem.setBackgroundResource(R.drawable.popupwindow_ble_control_mode_clk_bg);
				sensorItem.setBackgroundColor(Color.parseColor("#00000000"));
				switchMode(1);
			}
		});
		sensorItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controlItem.setBackgroundColor(Color.parseColor("#00000000"));
				sensorItem.setBackgroundResource(R.drawable.popupwindow_ble_control_mode_clk_bg);
				switchMode(2);
			}
		});
		modePopup = new PopupWindow(mPopWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	//切换模式
	private   void switchMode(int action) {
		dismissMenu();
		speedY = 0;
		speedX = 0;
		switch(action) {
			case 1:
				titleView.setText("摇杆模式");
				sensorLayout.setVisibility(View.INVISIBLE);
				controlLayout.setVisibility(View.VISIBLE);
				unregisterSensor();
				sensorMode = false;
				sensorSwitchView.setBackgroundResource(R.drawable.ble_sensor_state_on);
				sensorSwitchView.setText("STRAT");
				break;
			case 2:
				sensorMode = true;
				titleView.setText("体感模式");
				controlLayout.setVisibility(View.INVISIBLE);
				sensorLayout.setVisibility(View.VISIBLE);
				toggleSensorMode(sensorSwitchView);
				break;
			default:
				break;
		}
	}

	private  void   showMenu() {
		// The 43 dp and 55 dp offsets are converted to pixels for the current screen density.
		modePopup.showAtLocation(menuView, Gravity.TOP | Gravity.LEFT, DeviceUtils.dipToPx(43, this),  DeviceUtils.dipToPx(55, this));
	}

	private void dismissMenu() {
		modePopup.dismiss();
	}

   	//显示对应类型的资源列表
	public  void   showActionList(List<String>  actionList,final String  actionType) {
		if (actionType.equals("VO")) {
			setActionHint(actionList.size(), "您还没有添加任何语音文件哦，快点击下面按钮快去添加吧~");
		} else {
			setActionHint(actionList.size(), "您还没有添加任何资源文件哦，快去机器人里面添加资源吧~");
		}
		actionAdapter = new ActionListAdapter(BleControlActivity.this, actionList, actionType);
		actionListView.setAdapter(actionAdapter);
		actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				//发送 类型:序号
				sendStringData((byte) -95, actionType + ":" + index);
			}
		});
	}



	/**
	 * The float divisor makes the ceiling work: 40 bytes gives ceil(2.67) = 3 segments. Only the
	 * first segment is sent here; the rest follow from replies in waitForSendAck.
	 */
	public  void   sendSegmented(final  byte cmd,byte[]  data) {
		Log.d("ZZZZ", data.length+" | "+ bytesToHex(data));
		segmentIndex = 0;
		segmentsRemaining = (int)Math.ceil(data.length / 15.0f); //向上取整
		//逐段发送数据
		sendNextSegment(cmd, data);
	}
     //发送下一段，收到应答后再继续
	private  void  sendNextSegment(final  byte cmd,byte[]  data) {
		Log.d("ZZZZ",segmentsRemaining +"|"+segmentIndex);
		int data_len = segmentSize;
		if (data.length -(segmentIndex + 1) * segmentSize < 0) {
			data_len = data.length - segmentIndex * segmentSize;
		}

		byte [] data_segment = new byte[data_len];
		System.arraycopy(data,segmentIndex * segmentSize,data_segment,0,data_len);
		segmentIndex ++;
		sendBleData(cmd,data_segment,segmentsRemaining);
		segmentsRemaining --;
		Log.d("ZZZZ","data_len" +data_len);
		waitForSendAck(cmd,data);
   }


	@SuppressLint("NewApi")
	public void  sendStringData(final byte cmd,final String data) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					sleep(250);
		        sendBleData(cmd,data.getBytes(StandardCharsets.UTF_8),1);
		        listenForAck();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Only replies that pass checkPacket and have -45 as their first byte count. When nothing
	 * remains, polling resumes; if byte 4 is -94, the uploaded text is decoded with the default
	 * charset, appended to the shared voice list and redisplayed. Otherwise, if byte 4 is -94, the
	 * next segment is sent.
	 */
	public   void  waitForSendAck(final byte cmd,final  byte[]   data){
		BleManager.getInstance().notify(bleDevice, SERVICE_UUID, NOTIFY_UUID, new BleNotifyCallback() {
			@Override
			public void onNotifySuccess() {
			}
			@Override
			public void onCharacteristicChanged(byte[] value) {
				Log.d("ZZZZ", "onCharacteristicChanged:" + BleControlActivity.bytesToHex(value));
				//判断是否校验成功
				if (ProtocolUtils.checkPacket(value)) {
					//接收成功
					if (value[0] == -45) {
						if (segmentsRemaining == 0) {
							Log.d("ZZZZ", "onCharacteristicChanged:发送成功 2");
							isSending = false;
							if (value[4] == -94) {
								TrailMainActivity.resource.voice_List.add(new String(data));
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showActionList(TrailMainActivity.resource.voice_List, "VO");
										ToastUtils.showCenteredToast(BleControlActivity.this,"添加成功");
									}
								});
							} else {
								ToastUtils.showCenteredToast(BleControlActivity.this, "发送成功");
							}
						} else {
							if (value[4] == -94) {
								sendNextSegment(cmd, data);
							}
						}
					}
				} else {
					Log.d("ZZZZ", "onCharacteristicChanged:校验失败");
				}
			}

			@Override
			public void onNotifyFailure(BleException exception) {
			}
		});
   }
    //发送后校验是否发送成功
	public  void   listenForAck(){
		BleManager.getInstance().notify(bleDevice, SERVICE_UUID, NOTIFY_UUID, new BleNotifyCallback() {
			@Override
			public void onNotifySuccess() {
			}
			@Override
			public void onCharacteristicChanged(byte[] data) {
				Log.d("ZZZZ", "onCharacteristicChanged:" + BleControlActivity.bytesToHex(data));
				if (ProtocolUtils.checkPacket(data)) {
					//接收成功
					if (data[0] == -45) {
						Log.d("ZZZZ", "onCharacteristicChanged:发送成功 1");
						if (data[4] == -43) {
							//删除语音
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									actionAdapter.removeItem(actionAdapter.selectedIndex);
								}
							});
						} else {
							ToastUtils.showCenteredToast(BleControlActivity.this, "发送成功");
						}
					}
				} else {
					Log.d("ZZZZ", "onCharacteristicChanged:校验失败");
				}
			}
			@Override
			public void onNotifyFailure(BleException exception) {
			}
		});
	 }


     //发送数据
	public  void  sendBleData(final byte cmd,  byte data[],int frame){
		Log.d("ZZZZ", "sendBleData："+cmd+"|"+ bytesToHex(data)+"|"+frame);
		byte   send[] = ProtocolUtils.buildPacket(cmd,data,frame);
		BleManager.getInstance().write(bleDevice, SERVICE_UUID, NOTIFY_UUID, send,
				InnerClassHelper.createProxyInnerClassInstance(true, this, new BleWriteCallback() {
					@Override
					public void onWriteSuccess(int current, int total, byte[] justWrite) {
						Log.d("ZZZZ", "onWriteSuccess： write success, current: " + current
								+ " total: " + total
								+ " justWrite: " + new String(justWrite));
					}
					@Override
					public void onWriteFailure(BleException exception) {
						if (cmd != -63) {
							Log.d("ZZZZ", "onWriteFailure： 数据错误重新发送");
							Message message = new Message();
							message.what = DATA_REPEA_SEND;
							message.obj = new PendingWrite(cmd,data,frame);
							handler.sendMessageDelayed(message, 250);
						} else {
							Log.d("ZZZZ", "onWriteFailure： " + exception.toString());
						}
					}
				}));
	}
	public static final  int DATA_REPEA_SEND = 0;
	//重写 handler
	@SuppressLint("HandlerLeak")
	private  Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == DATA_REPEA_SEND) {
				Log.d("ZZZZ", "DATA_REPEA_SEND:"+msg.what);
				//重新发送 数据
				final  PendingWrite   pw = (PendingWrite) msg.obj;
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							sleep(200);
							sendBleData(pw.type,pw.data,pw.index);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	};




	//寄存数据的 对象
	class   PendingWrite {
		byte[] data;
		byte   type;
		int index;
		public  PendingWrite(byte type,byte[] data,int index) {
			this.type = type;
			this.data = data;
			this.index = index;
		}
	}


	/**
	 * Each byte is masked to 0–255 and written as two lowercase hex digits; e.g. {0x0A, -1} gives
	 * "0aff". Null or empty input returns null.
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder("");
		if (bytes != null && bytes.length > 0) {
			for (int i = 0; i < bytes.length; i++) {
				int v = bytes[i] & 0xFF;
				String hv = Integer.toHexString(v);
				if (hv.length() < 2) {
					sb.append(0);
				}
				sb.append(hv);
			}

			return sb.toString();
		} else {
			return null;
		}
	}



     //蓝牙断开时关闭页面
	BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.cityeasy.ble.DisConnected".equals(action)) {
				finish();
			}
		}
	};

	//传感器
	SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Accelerometer values are scaled by 10 and truncated, e.g. 2.57 becomes 25; both the
			// speed and the bar animation get the same values.
			setSensorSpeed((int)(event.values[0]*10),(int)(event.values[1]*10));
			updateSensorAnimation((int)(event.values[0] * 10),(int)(event.values[1] * 10));
		}
	};

	/**
	 * Linear up to 40 and then clamped: 20 gives 0.5, 55 gives 1. Callers pass absolute values.
	 */
	public float scaleRatio(int scale) {
		if (scale <=40)  {
			return  scale/40f;
		}
		return    1;
	}

	/**
	 * Step mapping of a scaled reading: below 10 gives 0, 10–19 gives 0.4, 20–29 gives 0.6, 30–39
	 * gives 0.8, and 40 or more gives 1.
	 */
	public float    toSpeedLevel(int level) {
		if (level < 10) {
			return 0.0f;
		} else if (10 <= level && level <20) {
			return 0.4f;
		} else if (20 <= level && level < 30) {
			return 0.6f;
		} else if (30 <=level && level <40) {
			return 0.8f;
		} else {
			return 1f;
		}
	}

	@Override
	public void  onSteeringWheelChanged(int direction,float r,float angle) {//弧度
		isSending = false;
		Log.d("tttt", "radius:" + r + "\nradian:" + angle);

		Log.d("tttt", "onSteeringWheelChanged "+speedX +"  "+ speedY);
		 speedX = (float) (r * Math.cos(angle)) / rudder.mWheelRadius * 100;
		if ( speedX > 0) {
			speedY = (float) -(r * Math.sin(angle));
			speedX = speedX < 40?40:speedX;
		} else if (speedX < 0){
			speedY = (float) (r * Math.sin(angle));
			speedX = speedX > -40?-40:speedX;
		} else {
			speedY = (float) (r * Math.sin(angle));
		}

	}

	@Override
	public void  onTouchUp(){
		Log.e("zzzz","onTouchUp");
		speedX = 0;
		speedY = 0;
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending retries are dropped first so none fire after teardown; the device is
		// disconnected only if it is still connected.
		handler.removeCallbacksAndMessages(null);
		running = false;
		unregisterSensor();
		unregisterReceiver(disconnectReceiver);
		if (BleManager.getInstance().isConnected(bleDevice)) {
			BleManager.getInstance().disconnect(bleDevice);
		}
		speedY = 0;
		speedX = 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the listener is removed and the speeds zeroed; sensorMode and the switch view are
		// left unchanged.
		unregisterSensor();
	}

	@Override
	public void  finish(){
		super.finish();
	}

	ViewGroup functionListContainer;

	/**
	 * Keeps a reference to the list passed in, so removeItem also changes the list held in
	 * TrailMainActivity.resource. selectedIndex links a delete tap to the later removal in
	 * listenForAck.
	 */
	public class ActionListAdapter extends BaseAdapter {
		private   List<String> content_List;
		private int selectedIndex = -1;
		private String actionType = "";
		private LayoutInflater inflater;

		@Override
		public Object getItem(int i) {
			return getItemText(i);
		}

		ActionListAdapter(Context context, List<String> data, String type) {
			inflater = LayoutInflater.from(context);
			content_List = data;
			actionType = type;
			selectedIndex = -1;
		}

		@Override
		public int getCount() {
			return content_List.size();
		}

		public String getItemText(int position) {
			return content_List.get(position);
		}


		@Override
		public View getView(final int position, View view, final  ViewGroup viewGroup) {
			View viewTag = view;
			ViewHolder holder = null;
			if (viewTag == null) {
				holder = new ViewHolder();
				viewTag = inflater.inflate(R.layout.view_control_action_list_item, null);
				holder.contentView = (TextView) viewTag.findViewById(R.id.tv_ble_control_action_content);
				holder.deleteButton = (ImageView) viewTag.findViewById(R.id.iv_ble_control_action_delete);
                 viewTag.setTag(holder);
			} else {
				holder = (ViewHolder) viewTag.getTag();
			}
			 Log.d("TTT","content_List:"+content_List.get(position));
			holder.contentView.setText(content_List.get(position));
			if (! actionType.equals("VO")){ //不是语音 隐藏删除按钮
				holder.deleteButton.setVisibility(View.GONE);
			} else {
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedIndex = position;
						sendStringData((byte) -43,"VO:"+position);
					}
				});

			}
			return viewTag;
		}

 		/**
 		 * Refreshes the list and shows the voice hint when the last entry is removed.
 		 */
 		public void  removeItem(int  position) {
			content_List.remove(position);
			notifyDataSetChanged();
			setActionHint(content_List.size(), "您还没有添加任何语音文件哦，快点击下面按钮快去添加吧~");
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	class ViewHolder {
		TextView contentView;
		ImageView deleteButton;
	}


	private  void  showHelpDialog() {
		final Dialog  dialog = new Dialog(this, R.style.DialogStyle);
		View  contentVeiw = LayoutInflater.from(BleControlActivity.this).inflate(R.layout.dialog_ble_control_hint,null);
		contentVeiw.findViewById(R.id.tv_ble_control_hint_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(contentVeiw);
		dialog.show();
	}

   /**
    * Type 1–6 selects voice, image, music, video, emotion or game action. The selected tab gets
    * the plain drawable and the others the "_clk" variant, and the helper is told whether the
    * game-action tab is selected.
    */
   public  void selectTab(int type) {
	//只有语音列表显示添加按钮
	addActionButton.setVisibility(type ==1? View.VISIBLE:View.GONE);
	voiceButton.setBackgroundResource(type ==1?R.drawable.ble_control_voice:R.drawable.ble_control_voice_clk);
	imageButton.setBackgroundResource(type==2?R.drawable.ble_control_image:R.drawable.ble_control_image_clk);
	musicButton.setBackgroundResource(type==3?R.drawable.ble_control_music:R.drawable.ble_control_music_clk);
	videoButton.setBackgroundResource(type ==4?R.drawable.ble_control_video:R.drawable.ble_control_video_clk);
	emotionButton.setBackgroundResource(type==5?R.drawable.ble_control_emotion:R.drawable.ble_control_emotion_clk);
	if (gameActionView != null) {
		gameActionView.setBackgroundResource(type==6?R.drawable.ble_control_game_action:R.drawable.ble_control_game_action_clk);
	}
	if (type == 6) {
		activityHandler.handleEvent(R.id.iv_ble_control_game_action,true);
	} else {
		activityHandler.handleEvent(R.id.iv_ble_control_game_action,false);
	}

}

	/**
	 * The hint is visible only while the list is empty.
	 */
	public  void   setActionHint(int listSize,String hintContent) {
		if (listSize == 0) {
			actionHintView.setText(hintContent);
			actionHintView.setVisibility(View.VISIBLE);
		} else {
			actionHintView.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.iv_ble_control_voice:
				showActionList(TrailMainActivity.resource.voice_List,"VO");
				actionTitleView.setText("语音列表");
				selectTab(1);
				break;
			case R.id.iv_ble_control_image:
				showActionList(TrailMainActivity.resource.image_List,"IM");
				actionTitleView.setText("图片列表");
				selectTab(2);
				break;
			case R.id.iv_ble_control_music:
				showActionList(TrailMainActivity.resource.audio_List,"MU");
				actionTitleView.setText("音乐列表");
				selectTab(3);
				break;
			case R.id.iv_ble_control_video:
				showActionList(TrailMainActivity.resource.video_List,"VI");
				actionTitleView.setText("视频列表");
				selectTab(4);
				break;
			case R.id.iv_ble_control_emotion:
				showActionList(TrailMainActivity.resource.emotionList,"EM");
				actionTitleView.setText("表情列表");
				selectTab(5);
				break;
			case R.id.iv_ble_control_back:
				finish();
				break;
				//添加语音
			case R.id.tv_ble_control_action_add:
				showAddActionDialog();
				break;
			case R.id.iv_ble_control_menu:
				showMenu();
            	break;
			case R.id.tv_ble_sensor_switch:
				toggleSensorMode(sensorSwitchView);
				break;
	       case R.id.iv_ble_control_help:
				showHelpDialog();
				break;
			case R.id.iv_ble_control_game_action:
				selectTab(6);
				break;
	   }

	}





}
