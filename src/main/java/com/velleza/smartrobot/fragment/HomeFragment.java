/*
 * Shows the home screen for the selected robot: a rotating ad banner, a three-column grid of
 * function tiles, a battery indicator and a two-column list of recommended actions. onViewCreated
 * finds the views and sizes the tiles, then builds the charge animation and registers two
 * broadcast receivers. It then asks the HomeFragmentHelper listener to refresh.
 * onDeviceSelectChanged rebuilds the shared static displayFunctions list from functionItems by
 * device type, redraws the banner and grid and loads recommendations. A tile tap is routed by the
 * tile's label string id, which onBindViewHolder stores as the RippleView's view id.
 */
package com.velleza.smartrobot.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.ActionControlActivity;
import com.velleza.smartrobot.activity.ActionListActivity;
import com.velleza.smartrobot.activity.ActionPlayActivity1;
import com.velleza.smartrobot.activity.AlarmClockAndReminderActivity;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.activity.CheckSelfActivity;
import com.velleza.smartrobot.activity.ContactsActivity;
import com.velleza.smartrobot.activity.CySmartHomeActivity;
import com.velleza.smartrobot.activity.DailyRemindersActivity;
import com.velleza.smartrobot.activity.InfraredDeviceListActivity;
import com.velleza.smartrobot.activity.LunchModeStartActivityForResultCompatibleActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.OneKeyRechargeActivity;
import com.velleza.smartrobot.activity.WeChatActivity;
import com.velleza.smartrobot.activity.WifiQrActivity;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.VellezaConfig.SupportDeivceType;
import com.velleza.smartrobot.config.ThirdPartySDKJavaMemoryOptimize;
import com.velleza.smartrobot.entity.ActionClassification;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.RobotActionInfo;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.BitmapTransform;
import com.velleza.smartrobot.utils.BitmapUtils;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeFragment extends BaseFragment {

	/**
	 * Each row pairs a label string resource with its icon drawable. The label id also becomes the
	 * tile's view id and the switch key in rippleListener, so no two rows may share a label.
	 */
	static final int[][] functionItems = new int[][] {
			{ R.string.video_monitor, R.drawable.fun_video_monitor },
			{ R.string.address_book, R.drawable.fun_contacts },
			{ R.string.video_call, R.drawable.fun_video_chat },
			{ R.string.daily_reminders, R.drawable.fun_remindsy },
			{ R.string.wifi_qr, R.drawable.fun_wifi_qr },
			{ R.string.smarthome, R.drawable.fun_home_control } };

	/**
	 * Static, mutable and shared by every instance. HomeAdapter reads it by position, and
	 * onDeviceSelectChanged resets and edits it in place before setupFunctionGrid installs a fresh
	 * adapter over it.
	 */
	public final static List<int[]> displayFunctions = new ArrayList<>(Arrays.asList(functionItems));

	public HomeFragment() {
		// The helper gets this fragment and serves as the listener that gates clicks through
		// isEnabled, refreshes content and adjusts banner pages per device.
		setListener(new HomeFragmentHelper(this));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the root view gets no layout params from the container.
		rootView = inflater.inflate(R.layout.fragment_home1, null, false);
		return rootView;
	}

	private RecyclerView recommendedRecycler;

	ConvenientBanner banner;
	private RecyclerView functionsRecycler;
	private Button moreActionsButton;

	private int itemWidth;//功能块的宽度
	private TextView recommendationLabel;//推荐列表的标签
	private ActionClassification recommendation;//最新推荐的动作分类
	ImageView batteryIcon;//电池电量图片
	private TextView batteryPercent;//电量百分比

	private AnimationDrawable chargeAnimation;//充电动画
	/**
	 * Static battery images indexed by charge band in updateBattery; index 5 is used only at 100
	 * percent or more.
	 */
	private int[] chargeIcons = new int[]{R.drawable.charge0, R.drawable.charge1, R.drawable.charge2, R.drawable.charge3, R.drawable.charge4, R.drawable.charge5};
	DownloadManager downloadManager;//系统下载管理器
	private long downloadId;//待安装的智能家居apk的下载id

	/**
	 * Holds up to five decoded banner bitmaps keyed by drawable id, so returning to a page reuses
	 * its scaled bitmap instead of decoding again.
	 */
	android.util.LruCache<Integer, Bitmap> bitmapCache = new android.util.LruCache<>(5);
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateTitle();

		banner = (ConvenientBanner)view.findViewById(com.velleza.robot.mandi.R.id.mFlashView);
		batteryIcon = (ImageView)view.findViewById(com.velleza.robot.mandi.R.id.mRobotBattery);
		batteryPercent = (TextView)view.findViewById(com.velleza.robot.mandi.R.id.mRobotBatteryPercent);
		functionsRecycler = (RecyclerView)view.findViewById(com.velleza.robot.mandi.R.id.rv_main_functions);
		moreActionsButton = (Button) view.findViewById(R.id.btn_more_actions);
		recommendedRecycler = (RecyclerView)view.findViewById(R.id.rv_newest_recommended_actions);
		recommendationLabel = (TextView)view.findViewById(R.id.tv_lastest_recommendation);

		// Starts with device type 0, which takes the non-JiaYuan image set, until a device is
		// selected.
		setupBanner(0);

		// Screen width minus six 8dp gaps, two per tile, then split in three. For example, a
		// 1080px screen at 3x density gives 1080 - 24*6 = 936, so itemWidth is 312px.
		itemWidth = ((Integer)VellezaConfig.getConfig(VellezaConfig.Config.ScreenWidth, Integer.class))
				- DensityUtils.dpToPx(activity, 8.0F)*6;

		itemWidth /= 3;

		setupFunctionGrid();
		// Placeholder with the same flag and name that loadRecommendedActions searches for. Its
		// Data stays null until a search result replaces it, so the click handler shows the
		// no-device toast until then.
		recommendation = new ActionClassification();
		recommendation.IsTypeName = false;
		recommendation.Name = "最新推荐";

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks do nothing while the helper is disabled; otherwise the current
				// recommendation is passed as a Parcelable to the full action list.
				if (((HomeFragmentHelper) HomeFragment.this.listener).isEnabled()) {
					if (recommendation.Data != null) {
						Intent intent = new Intent(activity, ActionListActivity.class);
						intent.putExtra("mActionClassification", (Parcelable) recommendation);
						launchActivity(intent);
					}else ToastUtils.showCenteredToast(activity, R.string.tips_no_controled_device);
				}
			}
		};

		((View)recommendationLabel.getParent()).setOnClickListener(clickListener);
		moreActionsButton.setOnClickListener(clickListener);

		// Six frames of 300ms each, looped, give a 1.8s cycle. updateBattery uses it as the icon
		// background while charging.
		chargeAnimation = new AnimationDrawable();
		chargeAnimation.setOneShot(false);
		final Resources resource = getResources();
		Drawable frame = resource.getDrawable(R.drawable.charge_0);
		chargeAnimation.addFrame(frame, 300);
		frame = resource.getDrawable(R.drawable.charge_1);
		chargeAnimation.addFrame(frame, 300);
		frame = resource.getDrawable(R.drawable.charge_2);
		chargeAnimation.addFrame(frame, 300);
		frame = resource.getDrawable(R.drawable.charge_3);
		chargeAnimation.addFrame(frame, 300);
		frame = resource.getDrawable(R.drawable.charge_4);
		chargeAnimation.addFrame(frame, 300);
		frame = resource.getDrawable(R.drawable.charge_5);
		chargeAnimation.addFrame(frame, 300);

		((InnerClassHelper.SimpleInnerClassProxyClassForBroadcastReceiver) downloadReceiver).notifyNeedCheck();//监测是否下载了智能家居包，如果有，则下载后自动安装
		// Both receivers are registered on the activity rather than the fragment, and onDestroy
		// unregisters them.
		activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED intents carry a package: URI, so without this scheme the filter
		// would match nothing.
		filter.addDataScheme("package");//监测是否安装了智能家居app
		((InnerClassHelper.SimpleInnerClassProxyClassForBroadcastReceiver) packageReceiver).notifyNeedCheck();
		activity.registerReceiver(packageReceiver, filter);

		//最新推荐列表
		recommendedRecycler.setVisibility(View.VISIBLE);
		recommendedRecycler.setHasFixedSize(true);
		recommendedRecycler.setLayoutManager(new GridLayoutManager(activity, 2));
		recommendedRecycler.setItemAnimator(new DefaultItemAnimator());
		// The quick adapter fills each row through convertAction; it is filled by
		// loadRecommendedActions and cleared by onDeviceSelectChanged.
		actionAdapter.bindToRecyclerView(recommendedRecycler);

		// Runs last, so every view, the animation and both receivers are ready before the helper
		// refreshes.
		listener.refreshContent();
	}

	@Override
	public void onPause() {
		// Rotation stops while paused. onResume restarts it only when the banner can loop and is
		// not already turning, so it never starts twice.
		banner.stopTurning();
		super.onPause();
	}

	@Override
	public void onResume() {
		//轮播广告
		if (banner.isCanLoop() && !banner.isTurning())
			banner.startTurning(2500);
		super.onResume();
	}

	private void setupBanner(int deviceType) {
		// Rotation is stopped before the pages are replaced and restarted at the end with the same
		// 2.5s interval.
		if (banner.isTurning()) banner.stopTurning();

		// JiaYuan robots get two ad images; every other type, including the initial 0, gets three.
		List<Integer> mList = Arrays.asList(
					deviceType == SupportDeivceType.SmartRobot_JiaYuan.getType()
							? new Integer[]{R.drawable.ad1_jiayuan,
							R.drawable.ad2_jiayuan}
							: new Integer[]{R.drawable.ad1,
							R.drawable.ad2,
							R.drawable.ad3}
		);

		final List<Integer> list = new ArrayList<>(mList);
		// The copy is mutable, so the helper may change the pages. The sizing below reads whatever
		// ends up first, so the list must not be empty.
		listener.updateViewByType(0, list);

		final int intValue = (int)list.get(0);
		final Integer[] integers = BitmapUtils.getBitmapSize(activity.getResources(), intValue);
		final ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
		layoutParams.width = (Integer) VellezaConfig.getConfig(VellezaConfig.Config.ScreenWidth, Integer.class);
		// Keeps the first image's aspect ratio at full screen width, reading index 0 as width and
		// 1 as height. A 1080px screen and a 750x300 image give 1080*300/750 = 432px.
		layoutParams.height = layoutParams.width * integers[1] / integers[0];
		//设置轮播页
		banner.setPages(InnerClassHelper.createProxyInnerClassInstance(true, this, new CBViewHolderCreator() {
			@Override
			public Holder createHolder(View itemView) {
				return new Holder<Integer>(itemView){
					private ImageView imageView;
					@Override
					protected void initView(View itemView) {
						imageView = (ImageView) itemView;
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}

					@Override
					public void updateUI(Integer data) {//data，某个页的广告图片资源id
						try {
							Bitmap bitmap = bitmapCache.get(data);
							if (bitmap == null) {
								// Decoded with subsampling near the target size in RGB_565, two
								// bytes per pixel, then scaled to exactly the banner size. Any
								// failure is printed and leaves the page's image unchanged.
								bitmap = BitmapUtils.decodeSampledBitmap(activity.getResources(), data, layoutParams.width, layoutParams.height, Bitmap.Config.RGB_565);
								bitmap = Bitmap.createScaledBitmap(bitmap, layoutParams.width, layoutParams.height, true);
								bitmapCache.put(data, bitmap);
							}
							imageView.setImageBitmap(bitmap);
							imageView.getLayoutParams().height = layoutParams.height;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				};
			}

			//广告列表项布局
			@Override
			public int getLayoutId() {
				return R.layout.banner_layout;
			}

		}), list);
		// Any page click calls MainActivity's refresh with the banner and ignores the position, so
		// the host activity must be a MainActivity.
		banner.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				((MainActivity) activity).refreshSteeringEngineData(banner);
			}
		});//轮播广告图片点击事件
		banner.startTurning(2500);//轮播广告
	}

	/**
	 * Grid adapter over displayFunctions. Tile width and icon scale are worked out on the first
	 * bind and reused for every later tile of this adapter instance.
	 */
	class HomeAdapter extends RecyclerView.Adapter<HomeItemHolder> {

		float scale;
		int itemWidthPx;

		RippleView.OnRippleCompleteListener rippleListener = new RippleView.OnRippleCompleteListener() {

			@Override
			public void onComplete(RippleView rippleView) {
				// Chooses the action from the tile's id. A case either builds an intent, starts a
				// request-code activity or a dialog directly, or leaves the intent null so
				// onPageSelected handles it.
				Intent intent = null;
				int id = rippleView.getId();
				Device currentDevice = VellezaConfig.getCurrentDevice();
				switch (id) {
					case R.string.address_book:
						intent = new Intent(activity, ContactsActivity.class);
						break;
					case R.string.wifi_qr:
					case R.string.wifi_connection:
						// Only the wifi_connection tile on a desktop robot passes way 2; the QR
						// tile and all other devices pass 0.
						int type = 0;
						if (id == R.string.wifi_connection && currentDevice != null) {
							type = currentDevice.getDeviceTypeID();
							type = type == SupportDeivceType.DesktopRobot.getType() || type == SupportDeivceType.HongKaiDesktopRobot.getType() || type == SupportDeivceType.DesktopRobot_Wifi.getType() ? 2 : 0;
						}
						intent = new Intent(activity, WifiQrActivity.class);
						intent.putExtra("DeviceWifiConnectWay", type);
						break;
					case R.string.daily_reminders:
						if (currentDevice != null) {
							// Both desktop robot variants open AlarmClockAndReminderActivity;
							// every other type opens DailyRemindersActivity.
							intent = new Intent(activity, currentDevice
									.DeviceTypeID != VellezaConfig.SupportDeivceType.DesktopRobot.getType() && currentDevice
									.DeviceTypeID != VellezaConfig.SupportDeivceType.DesktopRobot_Wifi.getType()
									? DailyRemindersActivity.class : AlarmClockAndReminderActivity.class);
						}
						break;
					case R.string.smarthome:
						if (currentDevice != null) {
							BaseDialogFragment.show(HomeFragment.this, SelectSmarthomeProviderDialogFragment.class, null);
						}
						break;
					case R.string.video_monitor:
						if (currentDevice != null) {
							if (currentDevice.getDeviceTypeID() == SupportDeivceType.SmartRobot_JiaYuan.getType()) {
								intent = new Intent(activity, ActionControlActivity.class);
							} else {
								LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(activity, 113);
							}
						}
						break;
					case R.string.video_call:
						// Runs before the device check below, so with no device selected it still
						// starts and the toast is also shown.
						LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(activity, 112);
						break;
					case R.string.tiny_chat:
						intent = new Intent(activity, WeChatActivity.class);
						intent.putExtra("Sender", VellezaConfig.getCurrentSerialNumber());
						intent.putExtra("Receiver", VellezaConfig.getCurrentUser().getLoginName());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						break;
					case R.string.self_check:
						intent = new Intent(activity, CheckSelfActivity.class);
						break;
					case R.string.intercom_speaking:
						LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(HomeFragment.this.activity, 115);
						break;
					case R.string.remote_control:
						intent = new Intent(activity, InfraredDeviceListActivity.class);
						break;
					case R.string.one_key_recharge:
						intent = new Intent(activity, OneKeyRechargeActivity.class);
						break;
				}

				// Comes after the switch, so starts and dialogs made inside it have already
				// happened; only the intent launch and onPageSelected are blocked here.
				if (currentDevice == null) {
					showToast(R.string.tips_no_controled_device);
					return;
				}

				// A null intent comes from the smart-home, video-call, intercom and non-JiaYuan
				// monitor tiles, and from any id the switch does not list.
				if (intent != null) {
					launchActivity(intent);
				} else {
					((HomeFragmentHelper) listener).onPageSelected(rippleView.getId());
				}
			}
		};

		@Override
		public HomeItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new HomeItemHolder(HomeFragment.this, View.inflate(activity, R.layout.rv_item_function, null));
		}

		@Override
		public void onBindViewHolder(HomeItemHolder holder, int position) {
			int[] function = displayFunctions.get(position);

			holder.rippleView.setId(function[0]);
			holder.rippleView.setOnRippleCompleteListener(rippleListener);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)holder.itemButton.getLayoutParams();

			holder.itemButton.setText(function[0]);
			Drawable drawable = activity.getResources().getDrawable(function[1]);

			// On the first bind, the tile width is 85% of itemWidth. The icon is scaled to 75% of
			// itemWidth, or 52% when there are more than six tiles, relative to the first bound
			// drawable. For example, with itemWidth 312 and a 144px icon, itemWidthPx is 265 and
			// scale is 312*0.75/144 = 1.625.
			if (itemWidthPx == 0 || scale == 0) {
				itemWidthPx = (int) (itemWidth * 0.85d);
				scale = itemWidth * 0.75f / drawable.getIntrinsicWidth();
				if (displayFunctions.size() > 6) {
					scale = itemWidth * 0.52f / drawable.getIntrinsicWidth();
				}
			}
			layoutParams.width = itemWidthPx;
			layoutParams.topMargin = 0;
			holder.itemButton.setDrawableScale(scale);
			holder.itemButton.setBackgroundDrawable(null);
			holder.itemButton.setDrawableScaleEnabled(true);
			holder.itemButton.setCompoundDrawables(null, drawable, null, null);
		}

		@Override
		public int getItemCount() {
			return displayFunctions.size();
		}
	}

	BaseQuickAdapter<RobotActionInfo, BaseViewHolder> actionAdapter = new BaseQuickAdapter<RobotActionInfo, BaseViewHolder>(R.layout.rv_item_action) {
		@Override
		protected void convert(BaseViewHolder helper, RobotActionInfo item) {
			convertAction(helper, item);
		}

		@Override
		public int getItemCount() {
			return super.getItemCount();
		}

		protected void convertAction(BaseViewHolder holder, RobotActionInfo info) {
			if (info == null) return;
			Button iv = holder.getView(R.id.iv_action_icon);
			// Glide loads Img_url through BitmapTransform into a custom target that sets the
			// button background, using the error drawable on failure.
			Glide.with(activity).load(Uri.parse(info.Img_url)).transform(new BitmapTransform(activity)).error(R.drawable.jiazaitu).into(new ViewTarget<Button, GlideDrawable>(iv) {
				@Override
				public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
					iv.setBackgroundDrawable(resource);
				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					iv.setBackgroundDrawable(errorDrawable);
				}
			});

			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, ActionPlayActivity1.class);
					// Passes the whole list and this item's index so the player can step through
					// the actions. The cast needs the adapter's data to be an ArrayList.
					List<RobotActionInfo> list = (List<RobotActionInfo>) getData();
					intent.putParcelableArrayListExtra("mRobotActionInfoList", (ArrayList<RobotActionInfo>) list);
					intent.putExtra("mCurRobotActionInfoIndex", list.indexOf(info));
					launchActivity(intent);
				}
			});

			holder.setText(R.id.tv_action_name, info.Name);
			holder.setText(R.id.tv_action_download_count, ""+info.DownCount);
		}
	};

	@Override
	public void onDeviceSelectChanged(Device_Bind deviceBind) {
		Log.e(tag, "onDeviceSelectChanged"+deviceBind);
		// With no binding, the recommendations are cleared and the click handler falls back to its
		// toast. The banner and grid keep their previous state.
		if (deviceBind == null) {
			actionAdapter.setNewData(null);
			if (recommendation != null)
				recommendation.Data = null;
			return;
		}

		// Reset from functionItems each time so additions for a previous device don't pile up. The
		// clone is shallow, but the rows are never mutated: the Wi-Fi row is replaced with a new
		// array instead.
		displayFunctions.clear();
		displayFunctions.addAll(Arrays.asList(functionItems.clone()));

		int deviceType = deviceBind.Dev.DeviceTypeID;
		// XiaoE and MiKa get remote control prepended; JiaYuan gets recharge and self-check
		// appended. Either way the list grows past six, which selects the smaller icon scale.
		if (SupportDeivceType.SmartRobot_XiaoE.getType() == deviceType || SupportDeivceType.SmartRobot_MiKa.getType() == deviceType)
			displayFunctions.add(0, new int[]{R.string.remote_control, R.drawable.fun_remote_controller});
		else if (deviceType == SupportDeivceType.SmartRobot_JiaYuan.getType()) {
			displayFunctions.add(new int[]{R.string.one_key_recharge, R.drawable.fun_one_key_recharge});
			displayFunctions.add(new int[]{R.string.self_check, R.drawable.fun_checkself});
		}
		//桌面机器人：二维码功能项改为WiFi连接，并按机型删除部分功能项
		if (deviceType == SupportDeivceType.DesktopRobot.getType()
				|| deviceType == SupportDeivceType.DesktopRobot_Wifi.getType()
				|| deviceType == SupportDeivceType.HongKaiDesktopRobot.getType()) {
			// One pass finds the contacts and Wi-Fi rows and swaps the QR label for the Wi-Fi
			// connection label. In the default order contacts is at 1 and Wi-Fi at 4. Removing
			// Wi-Fi first keeps the contacts index valid.
			int wifiIndex = -1, contactIndex = -1;
			for (int i = 0; i < displayFunctions.size(); i++) {
				int[] funcItem = displayFunctions.get(i);
				if (funcItem[0] == R.string.wifi_qr) {
					funcItem = new int[]{R.string.wifi_connection, funcItem[1]};
					displayFunctions.set(i, funcItem);
					wifiIndex = i;
				}
				if (funcItem[0] == R.string.address_book) {
					contactIndex = i;
				}
				if (contactIndex >= 0 && wifiIndex >= 0) {
					break;
				}
			}
			//DesktopRobot和DesktopRobot_Wifi，删除WiFi功能项
			if (wifiIndex != -1 && (deviceType == SupportDeivceType.DesktopRobot.getType() || deviceType == SupportDeivceType.DesktopRobot_Wifi.getType()))
				displayFunctions.remove(wifiIndex);
			//DesktopRobot_Wifi，删除通讯录功能项
			if (contactIndex != -1 && deviceType == SupportDeivceType.DesktopRobot_Wifi.getType())
				displayFunctions.remove(contactIndex);
		}
		//机器人类型变化，会影响到功能窗口和轮播横幅的显示
		if (listener != null)
			listener.refreshBannerForDevice(deviceBind);

		setupBanner(deviceType);
		setupFunctionGrid();
		loadRecommendedActions(deviceBind);
	}

	@Override
	public void onDestroy() {
		// Clears the banner's listeners before the receivers are unregistered. This requires
		// onViewCreated to have registered them.
		ThirdPartySDKJavaMemoryOptimize.clearBannerListeners(banner);
		activity.unregisterReceiver(downloadReceiver);
		activity.unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	/**
	 * Vertical scrolling is turned off so the grid stays fixed. Each call installs a new adapter,
	 * which resets its cached width and scale.
	 */
	private void setupFunctionGrid() {
		functionsRecycler.setLayoutManager(new GridLayoutManager(activity, 3) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		});
		functionsRecycler.setItemAnimator(new DefaultItemAnimator());
		functionsRecycler.setAdapter(new HomeAdapter());
	}

	@Override
	protected void updateTitle() {
		((BaseActivity)activity).getToolbarTitle().setText(R.string.home);
	}

	private LoadingDialog loadingDialog;

	/**
	 * When the package named below is installed, its launch intent is started. A package: URI's
	 * scheme-specific part is the package name. Any exception, such as a missing launch intent, is
	 * printed.
	 */
	private BroadcastReceiver packageReceiver = InnerClassHelper.createProxyInnerClassInstance(true, this, new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = "com.cy_life.mobile";
			Uri data = intent.getData();
			if (data != null && packageName.equals(data.getSchemeSpecificPart())) {
				try {
					PackageManager pkgmanager = context.getPackageManager();
					Intent openApk = pkgmanager.getLaunchIntentForPackage(packageName);
					startActivity(openApk);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	});

	//最新推荐列表
	private void loadRecommendedActions(final Device_Bind device_bind) {
		// Only while the helper is enabled; otherwise the list is emptied.
		if (((HomeFragmentHelper) listener).isEnabled()) {
			requestSender.execute(Api.R_SearchActionLibs_V3, new ApiAction() {

				@Override
				public void doInBackground(Api api, Handler target) {
					// Requests the action libraries for the device type and keeps the first
					// non-type-name entry whose name matches the placeholder. The match, or null,
					// is posted to the handler.
					List<ActionClassification> actions = dataStore.requestList(api.name(), String.format("{'DeviceTypeId':%s}", device_bind.Dev.DeviceTypeID), ActionClassification.class);
					ActionClassification lastest = null;
					if (actions != null) {
						for (ActionClassification ac : actions) {
							if (!ac.IsTypeName && "最新推荐".equals(ac.Name)) {
								lastest = ac;
								break;
							}
						}
					}
					Message.obtain(target, 0, lastest).sendToTarget();
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
				}

				@Override
				public void onResult(Object result, boolean cached) {
					ActionClassification lastest = (ActionClassification) result;
					// A null result leaves the current list and recommendation unchanged.
					if (lastest != null) {
						actionAdapter.setNewData(lastest.Data);
						recommendation = lastest;
					}
				}
			});
		} else actionAdapter.setNewData(null);
	}

	/**
	 * Status 1 means charging and shows the looping animation. Other statuses use bands: up to 20
	 * uses icon 0, 21–40 icon 1, 41–50 icon 2, 51–80 icon 3, 81–99 icon 4, and 100 or more icon 5,
	 * so 65 shows charge3. Calls made before onViewCreated do nothing.
	 */
	public void updateBattery(int status, int percent) {
		if (batteryIcon == null) return;
		if (status == 1) {//充电
			batteryPercent.setText(percent+"%");
			batteryIcon.setBackgroundDrawable(chargeAnimation);
			if (!chargeAnimation.isRunning())
				chargeAnimation.start();
		} else {//未充电
			chargeAnimation.stop();
			int iconRes = chargeIcons[0];
			if (percent <= 20) {
				iconRes = chargeIcons[0];
			} else if (percent > 20 && percent <= 40) {
				iconRes = chargeIcons[1];
			} else if (percent > 40 && percent <= 50) {
				iconRes = chargeIcons[2];
			} else if (percent > 50 && percent <= 60) {
				iconRes = chargeIcons[3];
			} else if (percent > 60 && percent <= 80) {
				iconRes = chargeIcons[3];
			} else if (percent > 80 && percent <= 99) {
				iconRes = chargeIcons[4];
			} else if (percent >= 100) {
				iconRes = chargeIcons[5];
			}
			batteryIcon.setBackgroundResource(iconRes);
			batteryPercent.setText(percent+"%");
		}
	}

	@Override
	public void onDialogResult(BaseDialogFragment fragment, int requestCode, Object... results) {
		// Only the smart-home provider dialog's result is handled; it opens the smart-home
		// activity with a MainFragment.
		if (requestCode == SelectSmarthomeProviderDialogFragment.getRequestKey()) {
			CySmartHomeActivity.startWithFragment((BaseActivity) activity, new MainFragment());
		}
	}
	//智能家居apk下载完成后启动安装
	private BroadcastReceiver downloadReceiver = InnerClassHelper.createProxyInnerClassInstance(true, this, new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			// Acts only on a completion broadcast whose id matches a non-zero downloadId, reading
			// the file's local URI from the download query.
			long receivedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (downloadId != 0 && downloadId == receivedId) {
				loadingDialog.dismiss();
				Cursor cursor = null;
				DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
				try {
					cursor = downloadManager.query(query);
					if (cursor != null && cursor.moveToFirst()) {
						//获取下载文件存放路径
						String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						//下载完成后找到下载文件，启动文件安装
						logger.info("turnToOrInstallSmarthome()", "安装智能家居app:"+filePath);
						Intent install = new Intent(Intent.ACTION_VIEW);
						if (Build.VERSION.SDK_INT >= 24) {//Android7.0及以上
							filePath = filePath.substring(filePath.indexOf(':')+1);
							Uri downloadedFileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
							install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							install.setDataAndType(downloadedFileUri, "application/vnd.android.package-archive");
							startActivity(install);
						} else {
							install.setDataAndType(Uri.parse(filePath), "application/vnd.android.package-archive");
							startActivity(install);
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					// The cursor is closed in finally, so it is released even when the install
					// start throws.
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
	});
}
