/*
 * Base activity for the app's screens, built on the state reported by AppState. In onCreate, state
 * -1 opens MainActivity and finishes, while state 2 sets up the keyboard manager, the request, API
 * and IoT singletons, an ImmersionBar status-bar config and two app-local broadcast receivers,
 * then calls the subclass hook loadViewAndDataAfterOnCreate. Each lifecycle callback logs its name
 * and forwards to activityHelper. onResume may re-login on a background thread when the last
 * request is old, and a kickout broadcast shows a blocking dialog whose OK clears the session and
 * opens login. Dialogs shown here are tracked in dialogs so that onDestroy can dismiss them.
 */
package com.velleza.smartrobot.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.util.DeviceAnnotation;
import com.gyf.barlibrary.ImmersionBar;
import com.velleza.smartrobot.AppState;
import com.velleza.smartrobot.DeviceSupportHelper;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.fragment.BaseFragment;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.push.PushMessageService;
import com.velleza.smartrobot.utils.ActivityStackManager;
import com.velleza.smartrobot.utils.AndroidUtils;
import com.velleza.smartrobot.utils.ApiClient;
import com.velleza.smartrobot.utils.DateUtil;
import com.velleza.smartrobot.utils.GenericDao;
import com.velleza.smartrobot.utils.RequestManager;
import com.velleza.smartrobot.utils.SmartRobotDbHelper;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.dialog.ToastDialog;
import com.ucsrtctcp.UCSManager;
import com.yzx.tools.UIDfineAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {
	protected static IotManager.IotLogger logger = IotManager.logger;

	protected Toolbar toolbar;
	protected TextView toolbarTitle;
	protected Button rightButton;
	protected Button leftButton;
	protected RippleView leftRippleView,rightRippleView;
	protected RequestManager helper;
	protected ApiClient manager;
	protected IotManager iotManager;
	protected ImmersionBar immersionBar;
	/**
	 * Simple class name of the concrete subclass, used as the log tag in every lifecycle log line.
	 */
	protected String className = this.getClass().getSimpleName();
	/**
	 * Outer-instance reference for anonymous classes such as the re-login thread.
	 */
	protected BaseActivity activity = this;
	protected int lastIndex = -1;
	/**
	 * Dialogs currently shown by this activity: the kickout dialog adds itself after show and
	 * removes itself on dismiss, and onDestroy dismisses and clears whatever remains.
	 */
	protected List<Dialog> dialogs = new ArrayList<Dialog>();
	/**
	 * Assigned only when onCreate sees app state 2; hideInputMethod dereferences it.
	 */
	protected InputMethodManager inputMethodManager;

	public TextView rightText;
	private ToastDialog toastDialog = null;

	public LinearLayout titleLayout;

	public Toolbar getToolbar() {
		return toolbar;
	}

	public TextView getToolbarTitle() {
		return toolbarTitle;
	}


	public View getLeftRippleView() {
		return leftRippleView;
	}

	public View getRightRippleView() {
		return rightRippleView;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}


	/**
	 * Every result-launch also goes through activityHelper, whose override at the bottom of the
	 * class applies the open/close transition.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		activityHelper.onStartActivityForResult(intent, requestCode);
	}

	/**
	 * Posts to the UI thread, so background threads may call it.
	 */
	public void showToast(final String tips) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showCenteredToast(activity, tips);
 			}
		});
	}

	/**
	 * Returns true only when a current device exists and its type id equals one of the ten listed
	 * robot types; with no current device the result is false.
	 */
	public final boolean isDesktopRobot() {
		Device device = VellezaConfig.getCurrentDevice();
		if(device != null) {
			int deviceTypeID = device.getDeviceTypeID();
			if(deviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot.getType()
					|| deviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi.getType()
					|| deviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi_NoAction.getType()
					|| deviceTypeID == VellezaConfig.SupportDeivceType.QiaoHuRobot.getType()
					|| deviceTypeID == VellezaConfig.SupportDeivceType.JinShiTongRobot.getType()
					|| deviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_BeiBeiBo.getType()
					|| deviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version2.getType()
					|| deviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version3.getType()
					|| deviceTypeID == VellezaConfig.SupportDeivceType.YouBi_Robot.getType()
					|| deviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_CommonVersion.getType()
					) {
				return true;
			}
		}
		return false;
	}

	public void showToastRes(int resId) {
		this.showToast(getResources().getString(resId));
	}

	public void startActivityWithTransition(Intent intent) {
		startActivity(intent);
		this.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
	}

	/**
	 * On API 24 and later, takes the first locale of the incoming configuration, lets
	 * VellezaConfig.updateLocale build a configuration from it, and attaches a context created for
	 * that configuration; older versions attach the base context unchanged.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Resources resources = newBase.getResources();
			Locale locale = resources.getConfiguration().getLocales().get(0);
			super.attachBaseContext(newBase.createConfigurationContext(VellezaConfig.updateLocale(locale, newBase)));
		} else {
			super.attachBaseContext(newBase);
		}
	}

	@Override
	public void finish() {
		// Hiding the keyboard is best effort: any exception, e.g. from a null inputMethodManager,
		// is printed so super.finish() still runs.
		try {
			this.hideInputMethod(getContentView());
		} catch (Exception e){
			e.printStackTrace();
		}
		super.finish();
	}

	/**
	 * Returns true only for an EditText when the event point lies outside its window-space bounds.
	 * The comparisons are strict, so a point exactly on an edge counts as outside. Example: an
	 * EditText at (100,200) sized 300x50 spans x 100..400 and y 200..250; a touch at (50,220)
	 * gives true.
	 */
	private boolean isTouchOutside(View v, MotionEvent event) {
		boolean result = false;
		if(v != null && v instanceof EditText) {
			int[] loc = new int[]{0,0};
			v.getLocationInWindow(loc);
			int left = loc[0];
			int top = loc[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			result = !(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom);
		}
		return result;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		//点击屏幕“非输入框”区域,隐藏键盘
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN is checked; the event is always passed on to super so views still
			// receive the touch.
			View v = getCurrentFocus();
			if(isTouchOutside(v, event)) {
				this.hideInputMethod(v);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public void hideInputMethod(View v) {
		if(v != null) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	protected void postDelayed2(View view, Runnable runnable, final long delay) {
		view.postDelayed(runnable, delay);
	}
	protected void postDelayed3(final Runnable runnable, final long delay) {
		// The decor view hosts the runnable, so it runs on the UI thread after the delay in
		// milliseconds.
		View view = getWindow().getDecorView();
		postDelayed2(view, runnable, delay);
	}

	@Override
	@TargetApi(11)
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		View ret = super.onCreateView(parent, name, context, attrs);
		return ret;
	}

	/**
	 * First child of android.R.id.content, which is the root of the layout passed to
	 * setContentView.
	 */
	public View getContentView() {
		//获取DecorView中的contentView
		return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before super.onCreate and before any content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		logger.warn(className, "********************onCreate()****************");

		ActivityStackManager.addActivity(this);
		activityHelper.onCreate(savedInstanceState);
		// Any state other than -1 or 2 does neither branch: no receivers are registered and the
		// subclass hook is not called. onDestroy still unregisters both, which is why
		// unregisterReceiver swallows its exception.
		int appState = AppState.getInstance().getState();
		if (appState == -1) {
			goToMainActivity();
			finish();
		} else if (appState == 2) {
			inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			helper = RequestManager.getInstance(this);
			manager = ApiClient.getInstance();
			iotManager = IotManager.getInstance();


			immersionBar = ImmersionBar.with(this)
					.barColor(R.color.colorPrimary)
					.fullScreen(false)      //有导航栏的情况下，activity全屏显示，也就是activity最下面被导航栏覆盖，不写默认非全屏
					.keyboardEnable(true)  //解决软键盘与底部输入框冲突问题,默认false;还有一个重载方法，可以指定软键盘mode
					.keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)  //单独指定软键盘模式
					.fitsSystemWindows(false);

			IntentFilter intentFilter = new IntentFilter(UIDfineAction.ACTION_NET_ERROR_KICKOUT);
			registerAppReceiver(kickoutReceiver, new IntentFilter(UIDfineAction.ACTION_NET_ERROR_KICKOUT));
			registerAppReceiver(refreshReceiver, new IntentFilter(BaseFragment.ACTION_NEED_TO_UPDATE));
			((InnerClassHelper.SimpleInnerClassProxyClassForBroadcastReceiver) refreshReceiver).notifyNeedCheck();
			((InnerClassHelper.SimpleInnerClassProxyClassForBroadcastReceiver) kickoutReceiver).notifyNeedCheck();
			// The subclass hook runs last, once the singletons, the bar config and the receivers
			// are ready.
			loadViewAndDataAfterOnCreate(savedInstanceState);
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33, receivers are registered as not exported, so only broadcasts from this app
		// reach them.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	protected void goToMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("key_home_action", 1);
		startActivityWithTransition(intent);
	}

	/**
	 * When DeviceSupportHelper.applyStatusBar returns true the bar is left to it; otherwise the
	 * status bar is made color 0, R.id.top_view is used as the title bar, and its parent gets the
	 * toolbar background. The layout must contain top_view.
	 */
	protected void initStatusBar() {
		if(DeviceSupportHelper.applyStatusBar(this)) {
			return;
		}

		View view = ViewUtils.findView(this, R.id.top_view);

		immersionBar.statusBarColorInt(0).titleBar(view).init();

		ViewGroup viewGroup = (ViewGroup)view.getParent();

		viewGroup.setBackgroundResource(R.drawable.toolbar_bg);
	}

	/**
	 * Expects the layout to hold the toolbar with title, left and right buttons, each button
	 * wrapped directly in a RippleView because its parent is cast to RippleView.
	 */
	protected void initToolbar2() {
		titleLayout = (LinearLayout) findViewById(R.id.ll_tltle_viwe);
		toolbar = (Toolbar) ViewUtils.findView(this, R.id.toolbar);
		toolbar.setTitle("");
		initStatusBar();
		toolbarTitle = (TextView) ViewUtils.findView(toolbar, R.id.toolbar_title);
		rightButton = (Button) ViewUtils.findView(toolbar, R.id.btn_right);
		leftButton = (Button) ViewUtils.findView(toolbar, R.id.btn_left);
		rightText = (TextView) ViewUtils.findView(toolbar, R.id.tv_right);

		leftRippleView = (RippleView) leftButton.getParent();
		rightRippleView = (RippleView) rightButton.getParent();

		// Screen width is read once here and captured by the width listener below.
		final int screenWidth = VellezaConfig.getConfig(VellezaConfig.Config.ScreenWidth, Integer.class);
		toolbarTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each text change adds a one-shot pre-draw listener, so the width is recomputed
				// once the ripple views have their measured sizes.
				toolbarTitle.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						logger.warn("initToolbar()", "重新设置toolbar_title的宽度");
						ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) toolbarTitle.getLayoutParams();
						// Reserves twice the wider side button plus 48 so the title stays centred.
						// Example: screen 1080, left 120, right 150 gives 1080 - 2*150 - 48 = 732.
						lp.width = screenWidth - Math.max(leftRippleView.getMeasuredWidth(), rightRippleView.getMeasuredWidth()) * 2 - 48;
						// The listener removes itself after one run; isAlive is checked because
						// removing from a dead observer throws.
						if(toolbarTitle.getViewTreeObserver().isAlive()) {
							toolbarTitle.getViewTreeObserver().removeOnPreDrawListener(this);
						}
						return true;
					}
				});
			}
		});

		// The left button acts as back: once its ripple finishes, returnBack runs, which by
		// default finishes the activity.
		leftRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView view) {
				returnBack(view);
			}
		});
		setSupportActionBar(toolbar);
	}

	protected void resetToolbar(int index) {
	}

	/**
	 * Each setContentView variant re-inits ImmersionBar after the content changes, so it needs the
	 * immersionBar set in onCreate.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		immersionBar.init();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		immersionBar.init();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		immersionBar.init();
	}

	@Override
	protected void onRestart() {
		logger.warn(className, "********************onRestart()****************");
		super.onRestart();
		activityHelper.onRestart();
	}

	@Override
	protected void onStart() {
		logger.warn(className, "********************onStart()****************");
		super.onStart();
		activityHelper.onStart();
	}

	@Override
	protected void onResume() {
		logger.warn(className, "********************onResume()****************");
		super.onResume();
		ActivityStackManager.setCurrentActivity(this);
		activityHelper.onResume();

		Class thisClass = this.getClass();

		// The running, register, login and forgot-password screens skip the stale-session check.
		if(thisClass == RunningActivity.class
				|| thisClass == RegisterActivity.class
				|| thisClass == LoginActivity.class
				|| thisClass == ForgetPasswordActivity.class) {
		} else {
			final long lastRequestTime = VellezaConfig.lastRequestTime;
			// Zero means no request has been recorded; the kickout handler resets it to zero.
			if(lastRequestTime != 0l) {
				final long interval = System.currentTimeMillis() - lastRequestTime;
				// A gap of 1,000,000 ms, about 16.7 minutes, since the last request triggers a
				// re-login attempt.
				if (interval >= 1000000) {
					// reLogin2 runs on a worker thread so the UI thread is not blocked.
					Thread thread = new Thread() {
						@Override
						public void run() {
							boolean result = VellezaConfig.reLogin2();
							// On a failed re-login, the DB is closed, push service and alarm
							// stopped, client user cleared, user marked logged out and IoT
							// stopped; then this activity is finished, login opened and auto-login
							// turned off.
							if (!result) {
								new GenericDao(activity,
										SmartRobotDbHelper.DATABASE_NAME, null,
										SmartRobotDbHelper.DATABASE_VERSION, 0).closeAll();
								stopService(new Intent(activity,
										PushMessageService.class));
								PushMessageService.cancelTimerAlarmTask();
								VellezaConfig.saveConfig(
										VellezaConfig.Config.CurClientUser, null);
								VellezaUser user = VellezaConfig.getConfig(
										VellezaConfig.Config.CurUser, VellezaUser.class);
								if (user != null) {
									user.setLogined(false);
								}
								iotManager.stop();

								Intent intent = new Intent(activity, LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								ActivityStackManager.finishActivity(activity);
								startActivity(intent);

								VellezaConfig.saveConfig(VellezaConfig.Config.AutoLogin, false);
							}
						}
					};
					thread.start();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		logger.warn(className, "********************onPause()****************");
		super.onPause();
		activityHelper.onPause();
	}

	@Override
	protected void onStop() {
		logger.warn(className, "********************onStop()****************");
		super.onStop();
		activityHelper.onStop();
	}

	@Override
	protected void onDestroy() {
		logger.warn(className, "********************onDestroy()****************");
		AndroidUtils.fixMemoryLeak();

		if(immersionBar  != null) {
			immersionBar.destroy();
		}
		// Showing dialogs are dismissed before super.onDestroy so none outlives the activity's
		// window; exceptions are printed so teardown continues.
		try {
			for (Dialog dialog : dialogs) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			dialogs.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		activityHelper.onDestroy();
		// Both receivers are unregistered even if onCreate never registered them; the override
		// below swallows the resulting exception.
		unregisterReceiver(kickoutReceiver);
		unregisterReceiver(refreshReceiver);
		ActivityStackManager.removeActivity(this);

    }

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		try {
			super.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		logger.warn(className, "********************onLowMemory()****************");
		super.onLowMemory();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		logger.warn(className, "********************onSaveInstanceState()****************");
		super.onSaveInstanceState(outState);
		setLastIndex(lastIndex);
		activityHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		logger.debug(className, "********************onRestoreInstanceState()****************");
		super.onRestoreInstanceState(savedInstanceState);
		activityHelper.onRestoreInstanceState(savedInstanceState);
	}

	private static final String[] platformNames = {"Android Pad", "Android", "iPhone", "iPad", "PC", "Web"};

	public void returnBack(View v) {
		finish();
	}

    public void onButtonClick(View v) {}

	/**
	 * Kickout receiver, built through InnerClassHelper's proxy and marked with notifyNeedCheck in
	 * onCreate; only the kickout filter is registered for it.
	 */
	private BroadcastReceiver kickoutReceiver= InnerClassHelper.createProxyInnerClassInstance(true, this, new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			if(UIDfineAction.ACTION_NET_ERROR_KICKOUT.equals(intent.getAction())) {
				// No dialog is shown on an activity that is already finishing.
				if (isFinishing()) {
					return;
				}

				AlertDialog dialog = new AlertDialog.Builder(BaseActivity.this)
						.setTitle(R.string.long_distance_login)
						.setMessage(String.format(BaseActivity.this.getString(R.string.tips_kickoff), DateUtil.format(new Date()), ""))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								new GenericDao(context, SmartRobotDbHelper.DATABASE_NAME, null, SmartRobotDbHelper.DATABASE_VERSION, 0).closeAll();
								stopService(new Intent(context, PushMessageService.class));
								PushMessageService.cancelTimerAlarmTask();
								VellezaConfig.saveConfig(VellezaConfig.Config.CurClientUser, null);
								VellezaUser user = VellezaConfig.getConfig(VellezaConfig.Config.CurUser, VellezaUser.class);
								if(user != null) {
									user.setLogined(false);
								}
								VellezaConfig.saveConfig(VellezaConfig.Config.AutoLogin, false);
								VellezaApplication.staticStore.clear();
								// Zeroing lastRequestTime makes onResume skip the re-login check
								// until a new request is recorded.
								VellezaConfig.lastRequestTime = 0L;
								UCSManager.disconnect();
								iotManager.stop();

								final Intent loginIntent = new Intent(context, LoginActivity.class);
								// CLEAR_TASK with NEW_TASK empties the back stack, leaving the
								// login screen as the only activity.
								loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(loginIntent);
							}
						})
						.create();

				// Neither outside touch nor back dismisses it, so the user must press OK and go
				// through the logout.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setOnShowListener(VellezaApplication.getInstance());
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialogs.remove(dialog);
					}
				});
				dialog.show();
				// Added after show; the dismiss listener above removes it again.
				dialogs.add(dialog);
			} else if(BaseFragment.ACTION_DEVICE_SELECTED_CHANGED.equals(action)) {
				Device_Bind deviceBind = VellezaConfig.getConfig(VellezaConfig.Config.CurDeviceBind, Device_Bind.class);
				onDeviceBindChanged(deviceBind);
			}
		}

	});

	private void setLastIndex(int lastIndex) {
	}

	public void onDeviceBindChanged(Device_Bind deviceBind) {

	}

	protected void onRefreshIntent(Intent intent) {

	}

	/**
	 * Forwards ACTION_NEED_TO_UPDATE broadcasts to the onRefreshIntent hook, which subclasses
	 * override.
	 */
	private BroadcastReceiver refreshReceiver= InnerClassHelper.createProxyInnerClassInstance(true, this, new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(BaseFragment.ACTION_NEED_TO_UPDATE.equals(action)) {
				onRefreshIntent(intent);
			}
		}
	});

	/**
	 * Subclass entry point for views and data, called only from onCreate when the app state is 2.
	 */
	@DeviceAnnotation
	@Keep
	protected abstract void loadViewAndDataAfterOnCreate(Bundle savedInstanceState);

	/**
	 * Receives each lifecycle call from this class; this override also applies the open/close
	 * transition after every startActivityForResult.
	 */
	public ActivityHandler activityHelper = new ActivityHandler() {
		@Override
		public void onStartActivityForResult(Intent intent, int requestCode) {
			super.onStartActivityForResult(intent, requestCode);
			BaseActivity.this.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
		}
	};
}
