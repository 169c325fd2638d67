/*
 * Builds the home screen: a battery readout, an auto-turning ad banner chosen by device type, a
 * four-column grid of feature shortcuts, and a list of education categories loaded from a remote
 * service. Attaching the fragment starts the category request through onRefresh. The response
 * fills EduCategoryAdapter, and each of its rows carries a nested grid of child categories.
 * Selecting a device rebuilds the shared static funList and the banner. The grid adapter reads
 * funList at bind time, and onClick dispatches on the view id, which is the label's string
 * resource id. Ids that produce no Intent go to the HomeFragmentNewHelper listener. A local
 * broadcast receiver lives from onCreateView to onDestroyView.
 */
package com.velleza.smartrobot.fragment;

import retrofit2.Response;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.coorchice.library.SuperTextView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velleza.smarthome.cylife.ui.fragments.MainFragment;
import com.velleza.smarthome.cylife.util.DrawableUtil;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.ActionControlActivity;
import com.velleza.smartrobot.activity.AlarmClockAndReminderActivity;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.activity.CheckSelfActivity;
import com.velleza.smartrobot.activity.ContactsActivity;
import com.velleza.smartrobot.activity.CurriculumScheduleActivity;
import com.velleza.smartrobot.activity.CustomKnowledgeBaseListActivity;
import com.velleza.smartrobot.activity.CySmartHomeActivity;
import com.velleza.smartrobot.activity.DailyRemindersActivity;
import com.velleza.smartrobot.activity.EduResourceListActivity;
import com.velleza.smartrobot.activity.InfraredDeviceListActivity;
import com.velleza.smartrobot.activity.LunchModeStartActivityForResultCompatibleActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.OneKeyRechargeActivity;
import com.velleza.smartrobot.activity.TrailMainActivity;
import com.velleza.smartrobot.activity.WeChatActivity;
import com.velleza.smartrobot.activity.WeShoppingMallActivity;
import com.velleza.smartrobot.activity.WifiQrActivity;
import com.velleza.smartrobot.config.IdaddyService;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.ThirdPartySDKJavaMemoryOptimize;
import com.velleza.smartrobot.entity.Classification;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.push.MG_UserMsgM;
import com.velleza.smartrobot.utils.BitmapUtils;
import com.velleza.smartrobot.utils.DateUtil;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.GenericDao;
import com.velleza.smarthome.cylife.util.GridSpacingDecoration;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.SmartRobotDbHelper;
import com.velleza.smartrobot.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HomeFragmentNew extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Each row is {label string resource, icon drawable}, and this is the base set of shortcuts in
     * display order. onDeviceSelectChanged clones these rows into funList, so in-place edits such
     * as renaming the wifi label only touch the copies and leave these templates intact.
     */
    static final int[][] funItems = {
            {R.string.video_monitor, R.drawable.fun_video_monitor_new},
            {R.string.address_book, R.drawable.fun_contacts_new},
            {R.string.video_call, R.drawable.fun_video_chat_new},
            {R.string.daily_reminders, R.drawable.fun_remindsy_new},
            {R.string.wifi_qr, R.drawable.fun_wifi_qr_new},
            {R.string.smarthome, R.drawable.fun_smarthome_new},
    };

    /**
     * Static and public, so all instances share it. The grid adapter reads it directly in
     * onBindViewHolder and getItemCount, so every change must be followed by notifyDataSetChanged.
     * Until a device is selected, it holds the same row arrays as funItems, not copies.
     */
    public static final List<int[]> funList = new ArrayList<>(Arrays.asList(funItems));

    ConvenientBanner banner;

    ViewGroup batteryContainer;
    SuperTextView batteryText;
    TextView batteryUpdateTime;

    RecyclerView mainFunctionsView;
    RecyclerView eduContentView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Created lazily by the first successful category response and reused by later refreshes.
     */
    EduCategoryAdapter eduAdapter;

    /**
     * With the default sizeOf of 1 per entry, it holds at most five decoded banner bitmaps keyed
     * by drawable resource id, evicting the least recently used. The largest banner set has four
     * images, so one set fits entirely.
     */
    android.util.LruCache<Integer, Bitmap> bitmapCache = new android.util.LruCache<>(5);

    /**
     * The anonymous receiver goes through InnerClassHelper.createProxyInnerClassInstance together
     * with this fragment. onCreateView casts the result to
     * SimpleInnerClassProxyClassForBroadcastReceiver, so whatever is returned here must be of that
     * type.
     */
    private BroadcastReceiver messageReceiver = InnerClassHelper.createProxyInnerClassInstance(true, this, new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Must equal the action in the IntentFilter registered in onCreateView.
            if ("com.velleza.smartrobot.Action.MessageUpated".equals(intent.getAction())) {
                String sender = intent.getStringExtra("Sender");
                String receiver = intent.getStringExtra("Receiver");
                // Only voice messages sent by the currently selected device to the logged-in user
                // count. A null sender or receiver is rejected before equals is called.
                if (intent.getBooleanExtra("IsVoice", false) && sender != null
                        && sender.equals(VellezaConfig.getCurrentSerialNumber()) && receiver != null
                        && receiver.equals(VellezaConfig.getCurrentUser().getLoginName())) {
                    // Cancelling before re-posting debounces bursts: if three broadcasts arrive 50
                    // ms apart, each resets the 200 ms wait, and the query runs once, 200 ms after
                    // the last one. Posting through mainFunctionsView runs it on the UI thread.
                    mainFunctionsView.removeCallbacks(unreadVoiceQueryTask);
                    mainFunctionsView.postDelayed(unreadVoiceQueryTask, 200L);
                }
            }
        }
    });

    // queries the unread voice messages from the current device; the result is not used yet
    private Runnable unreadVoiceQueryTask = new Runnable() {
        @Override
        public void run() {
            GenericDao dao = new GenericDao(activity, SmartRobotDbHelper.DATABASE_NAME, null, SmartRobotDbHelper.DATABASE_VERSION, 1);
            VellezaUser user = VellezaConfig.getCurrentUser();
            // The selection matches sender equal to the device serial, recipient and user id both
            // equal to the login name, the fixed Desc marker, and IsRead 0. Rows are ordered
            // oldest first, and the SQLite-style limit "0,100" means offset 0 with at most 100
            // rows.
            List list = dao.queryList(MG_UserMsgM.class, true, null,
                    "SMARTROBOT_From=? and SMARTROBOT_To=?  and SMARTROBOT_UserId=? and SMARTROBOT_Desc == '[SHX520_434B_Voice]' and SMARTROBOT_IsRead = 0",
                    new String[]{VellezaConfig.getCurrentSerialNumber(), user.getLoginName(), user.getLoginName()}, null, null,
                    "SMARTROBOT_CreateTime asc", "0,100");
            if (list != null) {
                list.size();
            }
        }
    };

    {
        // The instance initializer runs before any constructor body, so listener is set from the
        // start. onClick casts listener to HomeFragmentNewHelper, so it must keep that type.
        listener = new HomeFragmentNewHelper(this);
    }

    @Override
    protected void updateTitle() {
        ((BaseActivity) activity).getToolbarTitle().setText(R.string.home);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The request starts before onCreateView has built the views, which is why the callback
        // waits for eduContentView through runOnViewReady.
        onRefresh();
    }


    /**
     * Ignored while batteryText is null, i.e. before the view exists. If either of the two low
     * bits of battery_state is set, the battery counts as charging: state 2 gives true, state 4
     * gives false. Not charging with percent 0 shows the unknown-battery text. Text is green above
     * 20% and red at 20% or less. batteryUpdateTime is assumed to exist whenever batteryText does.
     */
    public void updateBatteryState(int battery_state, int percent) {
        if (batteryText != null) {
            // any of the two lowest state bits means the battery is charging
            boolean recharging = ((battery_state & 3) > 0);
            batteryText.setDrawable(recharging ? R.drawable.icon_battery_capacity_recharging : R.drawable.icon_battery_capacity);
            if (recharging || percent != 0) {
                batteryText.setText(String.format("%d%%", percent));
            } else {
                batteryText.setText(R.string.unknown_battery);
            }
            batteryText.setTextColor(percent > 20 ? 0xFF37B34A : 0xFFFF0000);

            batteryUpdateTime.setText(DateUtil.format(new Date()));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_new, null);

        batteryContainer = ViewUtils.findView(rootView, com.velleza.robot.mandi.R.id.mBatteryContainer);

        banner = ViewUtils.findView(rootView, com.velleza.robot.mandi.R.id.mFlashView);

        batteryText = ViewUtils.findView(rootView, R.id.tv_battery);
        batteryUpdateTime = ViewUtils.findView(rootView, R.id.tv_battery_update_time);
        mainFunctionsView = ViewUtils.findView(rootView, com.velleza.robot.mandi.R.id.rv_main_functions);
        eduContentView = ViewUtils.findView(rootView, com.velleza.robot.mandi.R.id.rv_edu_content);

        refreshLayout = ViewUtils.findView(rootView, com.velleza.robot.mandi.R.id.mRefreshLayout);
        // Pull-to-refresh calls onRefresh, which clears the spinner on both success and failure.
        refreshLayout.setOnRefreshListener(this);

        eduContentView.setLayoutManager(new LinearLayoutManager(activity));
        eduContentView.setItemAnimator(new DefaultItemAnimator());

        ((InnerClassHelper.SimpleInnerClassProxyClassForBroadcastReceiver) messageReceiver).notifyNeedCheck();
        // Paired with unregisterReceiver in onDestroyView, so each view lifetime holds exactly one
        // registration.
        LocalBroadcastManager.getInstance(activity).registerReceiver(messageReceiver, new IntentFilter("com.velleza.smartrobot.Action.MessageUpated"));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Banner listeners are cleared and the receiver unregistered before the base class tears
        // down the view.
        ThirdPartySDKJavaMemoryOptimize.clearBannerListeners(banner);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(messageReceiver);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The grid must have its adapter before any device change calls notifyDataSetChanged. The
        // banner starts with the XiaoE set until a device is selected.
        setupFunctionGrid();

        loadBannerAds(VellezaConfig.SupportDeivceType.SmartRobot_XiaoE);
    }

    /**
     * Chooses the image list and one reference image for the device type, then sizes the banner
     * from that reference and restarts auto-turning. Turning is stopped first because this also
     * runs on every device change, replacing the pages of a running banner.
     */
    private void loadBannerAds(VellezaConfig.SupportDeivceType smartRobot) {
        if (banner.isTurning()) {
            banner.stopTurning();
        }

        List<Integer> imagePaths = new ArrayList<>();
        // This default stays for Mandi, XiaoE and the default case, since their first image is the
        // same drawable.
        int res = R.drawable.ad_xiao_e_1;
        switch (smartRobot) {
            case DesktopRobot:
            case DesktopRobot_Wifi:
            case DesktopRobot_Wifi_NoAction:
                imagePaths.add(R.drawable.ad_xiaoman_1);
                imagePaths.add(R.drawable.ad_xiaoman_2);
                imagePaths.add(R.drawable.ad_xiaoman_3);
                res = R.drawable.ad_xiaoman_1;
                break;
            case DesktopRobot_BeiBeiBo:
                imagePaths.add(R.drawable.ad_beibeibo_1);
                imagePaths.add(R.drawable.ad_beibeibo_2);
                imagePaths.add(R.drawable.ad_beibeibo_3);
                imagePaths.add(R.drawable.ad_beibeibo_4);
                res = R.drawable.ad_beibeibo_1;
                break;

            case SmartRobot_Mandi:
                imagePaths.add(R.drawable.ad_xiao_e_1);
                imagePaths.add(R.drawable.ad_xiao_e_2);
                imagePaths.add(R.drawable.ad_xiao_e_3);
                break;
            case SmartRobot_JiaYuan:
                imagePaths.add(R.drawable.ad1_jiayuan);
                imagePaths.add(R.drawable.ad2_jiayuan);
                res = R.drawable.ad1_jiayuan;
                break;
            case SmartRobot_MiKa:
                imagePaths.add(R.drawable.ad_mika_1);
                imagePaths.add(R.drawable.ad_mika_2);
                imagePaths.add(R.drawable.ad_mika_3);
                res = R.drawable.ad_mika_1;
                break;
            case SmartRobot_XiaoE:
                imagePaths.add(R.drawable.ad_xiao_e_1);
                imagePaths.add(R.drawable.ad_xiao_e_2);
                imagePaths.add(R.drawable.ad_xiao_e_3);
                break;
            case SmartRobot_XiaoE2:
                imagePaths.add(R.drawable.ad_xiao_e2_1);
                imagePaths.add(R.drawable.ad_xiao_e2_2);
                imagePaths.add(R.drawable.ad_xiao_e2_3);
                res = R.drawable.ad_xiao_e2_1;
                break;
            case HongKaiDesktopRobot:
                imagePaths.add(R.drawable.ad1_jiujiang);
                imagePaths.add(R.drawable.ad2_jiujiang);
                imagePaths.add(R.drawable.ad3_jiujiang);
                res = R.drawable.ad1_jiujiang;
                break;
            case LiangZiDaNaoRobot:
                imagePaths.add(R.drawable.ad_xiaoman_1_base);
                imagePaths.add(R.drawable.ad_xiaoman_2);
                imagePaths.add(R.drawable.ad_xiaoman_3_base);
                res = R.drawable.ad_xiaoman_1_base;
                break;
            default:
                imagePaths.add(R.drawable.ad_xiao_e_1);
                imagePaths.add(R.drawable.ad_xiao_e_2);
                imagePaths.add(R.drawable.ad_xiao_e_3);
                break;
        }

        // Only the reference image sets the banner height; other pages are scaled into it. Height
        // keeps the reference aspect ratio, using bmpSize[0] as width and bmpSize[1] as height,
        // with integer division after multiplying. Example: a 750x300 image on a 1080-px screen
        // gives 300*1080/750 = 432 px. lp is changed in place, and the holder below also reads it
        // as the decode target size.
        Integer[] bmpSize = BitmapUtils.getBitmapSize(activity.getResources(), res);
        ViewGroup.LayoutParams lp = banner.getLayoutParams();
        lp.width = VellezaConfig.getConfig(VellezaConfig.Config.ScreenWidth, Integer.class);
        lp.height = bmpSize[1] * lp.width / bmpSize[0];

        banner.setPages(InnerClassHelper.createProxyInnerClassInstance(true, this, new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
            @Override
            public com.bigkoo.convenientbanner.holder.Holder createHolder(View itemView) {
                return new com.bigkoo.convenientbanner.holder.Holder<Integer>(itemView) {
                    private ImageView imageView;

                    @Override
                    protected void initView(View itemView) {
                        imageView = (ImageView) itemView;
                    }

                    @Override
                    public void updateUI(Integer data) {
                        try {
                            // On a cache miss, the drawable is decoded at the banner's size in
                            // RGB_565, which uses 2 bytes per pixel and no alpha. Any exception is
                            // only printed, leaving the ImageView as it was.
                            Bitmap bmp = bitmapCache.get(data);
                            if (bmp == null) {
                                bmp = BitmapUtils.decodeSampledBitmap(activity.getResources(), data, lp.width, lp.height, Bitmap.Config.RGB_565);
                                bitmapCache.put(data, bmp);
                            }

                            imageView.setImageBitmap(bmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            @Override
            public int getLayoutId() {
                return R.layout.banner_layout;
            }
        }), imagePaths);

        // Pages advance every 2500 ms; onResume restarts turning with the same interval.
        banner.startTurning(2500);
        // Every page, whatever its position, calls MainActivity.refreshSteeringEngineData, so the
        // host must be a MainActivity.
        banner.setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ((MainActivity) activity).refreshSteeringEngineData(banner);
            }
        });
    }


    @Override
    public void onDeviceSelectChanged(Device_Bind bind) {
        super.onDeviceSelectChanged(bind);
        if (bind != null) {
            loadBannerAds(VellezaConfig.SupportDeivceType.getSmartRobot(bind.Dev.getDeviceTypeID()));
        }

        if (bind == null) return;

        funList.clear();
        for (int[] funItem : funItems) {
            funList.add(funItem.clone());
        }

        int deviceTypeID = bind.Dev.DeviceTypeID;

        if (VellezaConfig.SupportDeivceType.SmartRobot_XiaoE.getType() == deviceTypeID
                || VellezaConfig.SupportDeivceType.SmartRobot_MiKa.getType() == deviceTypeID) {
            funList.add(0, new int[]{R.string.remote_control, R.drawable.fun_remote_controller_new});
        } else if (deviceTypeID == VellezaConfig.SupportDeivceType.SmartRobot_JiaYuan.getType()) {
            funList.add(new int[]{R.string.one_key_recharge, R.drawable.fun_one_key_recharge_new});
            funList.add(new int[]{R.string.self_check, R.drawable.fun_check_self_new});
        } else {
            VellezaConfig.SupportDeivceType.SmartRobot_JiaYuan.getType();
        }
        if (deviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot.getType()
                || deviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi.getType()
                || deviceTypeID == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.getType()
                || deviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version2.getType()
                || deviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version3.getType()) {
            // indexWeChat records the position of the renamed wifi row, and indexAddressBook the
            // address book row; -1 means not found.
            int indexAddressBook = -1;
            int indexWeChat = -1;
            int index = -1;
            // The rename happens inside the cloned row, so funItems keeps wifi_qr. The scan stops
            // as soon as both rows are found.
            for (int[] funItem : funList) {
                index++;
                if (funItem[0] == R.string.wifi_qr) {
                    funItem[0] = R.string.wifi_connection;
                    indexWeChat = index;
                }

                if (funItem[0] == R.string.address_book) {
                    indexAddressBook = index;
                }
                if (indexWeChat >= 0 && indexAddressBook >= 0) break;
            }
            // In base order, the address book (index 1) comes before the wifi row (index 4).
            // Removing the wifi row first therefore leaves indexAddressBook pointing at the right
            // row; reversing the order would shift it.
            if (((BaseActivity) activity).isDesktopRobot()) {
                if (indexWeChat != -1) {
                    funList.remove(indexWeChat);
                }

                if (indexAddressBook != -1) {
                    if (deviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi.getType())
                        funList.remove(indexAddressBook);
                }

                // 自定义知识库
                funList.add(new int[]{R.string.custom_knowledge_base, R.drawable.fun_custom_question_answer_new});
                // 微聊
                funList.add(new int[]{R.string.tiny_chat, R.drawable.fun_weichat_new});

                funList.add(new int[]{R.string.curriculum_schedule, R.drawable.fun_curriculum_schedule_new});
            }
        }

        // The helper gets the same bind after the list is rebuilt.
        if (listener != null) {
            listener.refreshBannerForDevice(bind);
        }

        // The adapter is null if this runs before setupFunctionGrid; the grid then picks up
        // funList when its adapter is set.
        RecyclerView.Adapter adapter = mainFunctionsView.getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Auto-turning stops while the fragment is not visible.
        banner.stopTurning();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Turning only restarts if the banner is set up to loop.
        if (banner.isCanLoop()) {
            banner.startTurning(2500);
        }
        super.onResume();
    }

    private void setupFunctionGrid() {
        // Four columns with vertical scrolling disabled, so the grid shows all its rows and the
        // page scrolls as a whole.
        mainFunctionsView.setLayoutManager(new GridLayoutManager(activity, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mainFunctionsView.setItemAnimator(new DefaultItemAnimator());
        mainFunctionsView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Computed once, on the first view creation, as 48 dp in pixels, and reused for every
            // later cell.
            int cellSize = 0;

            @Override
            @NonNull
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                SuperTextView view = new SuperTextView(activity);
                view.setShowState(true);
                view.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                view.setStateDrawableMode(SuperTextView.DrawableMode.CENTER.code);

                if (cellSize == 0) cellSize = DensityUtils.dp2px(activity, 48);
                view.setTextSize(13);
                view.setTextColor(0xFF58646D);
                view.setPressTextColor(0xFF58646D);

                view.setStateDrawableHeight((float) cellSize);
                view.setStateDrawableWidth((float) cellSize);
                // Width -1 is MATCH_PARENT. Height is the icon plus twice 14 sp: at density and
                // scaled density 3, that is 144 + 2*42 = 228 px.
                view.setLayoutParams(new RecyclerView.LayoutParams(-1, cellSize + DensityUtils.sp2px(activity, 14) * 2));

                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                int[] data = funList.get(position);

                SuperTextView view = (SuperTextView) holder.itemView;
                view.setText(data[0]);
                // The id is the label's string resource id, which is how onClick tells shortcuts
                // apart, so labels in funList must be unique.
                view.setId(data[0]);
                Drawable normal = ContextCompat.getDrawable(activity, data[1]);
                view.setDrawable(DrawableUtil.createPressedStateDrawable(normal));
                view.setOnClickListener(HomeFragmentNew.this);
            }

            @Override
            public int getItemCount() {
                return funList.size();
            }
        });
    }

    @Override
    public void onRefresh() {
        logger.info(tag, "onRefresh 获取儿童早教数据");
        // Asks IdaddyService's "list" call with a JSON body giving offset 0, limit 5 and depth 2.
        dataStore.request("list", false, "{'offset':0,'limit':5,'depth':2,'cat_ids':['']}",
                IdaddyService.class,
                InnerClassHelper.createProxyInnerClassInstance(true, this, new HttpCallback<JsonObject>() {
                    @Override
                    public void onResponse(retrofit2.Call<JsonObject> call, final Response<JsonObject> response) {
                        logger.info(tag, "onRefresh 儿童早教数据刷新");
                        runOnViewReady(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                try {
                                    JsonObject result = response.body();
                                    // Only retcode 0 updates the list. Any exception, such as a
                                    // null body or a missing field, goes to onFailure, which only
                                    // stops the spinner.
                                    int retcode = result.get("retcode").getAsInt();
                                    if (retcode == 0) {
                                        // Each element of audioinfos.cats becomes one category
                                        // row, and its own "cats" array fills that row's nested
                                        // grid.
                                        JsonArray array = result.getAsJsonObject("audioinfos").getAsJsonArray("cats");
                                        List<JsonObject> listCats = new Gson().fromJson(array, new TypeToken<ArrayList<JsonObject>>() {
                                        }.getType());

                                        if (eduAdapter == null) {
                                            eduAdapter = new EduCategoryAdapter();
                                            eduAdapter.bindToRecyclerView(eduContentView);
                                        }
                                        // Replaces the whole list, so a refresh never appends
                                        // duplicates.
                                        eduAdapter.setNewData(listCats);
                                    }
                                } catch (Exception e) {
                                    onFailure(call, e);
                                }
                            }
                        });
                    }

                    // If the views do not exist yet, the runnable is retried once after 500 ms on
                    // the main thread and runs without a second check.
                    private void runOnViewReady(Runnable runnable) {
                        if (eduContentView == null) {
                            new Handler(Looper.getMainLooper()).postDelayed(runnable, 500);
                        } else runnable.run();
                    }

                    @Override
                    public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                        logger.error(tag, "onRefresh 儿童早教数据刷新失败");
                        if (t != null) t.printStackTrace();
                        runOnViewReady(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Stays true unless a case clears it. Only shopping_mall and the two wifi entries work
        // without a selected device.
        boolean needDevice = true;
        final Device device = VellezaConfig.getCurrentDevice();
        int id = v.getId();
        // Cases that act directly inside the switch, such as video_call, intercom_speaking and
        // video_monitor for non-JiaYuan devices, do so before the device check below.
        switch (v.getId()) {
            case R.string.move_trail:
                intent = new Intent(activity, TrailMainActivity.class);
                break;
            // 智能家居
            case R.string.smarthome:
                if (device != null) {
                    // The dialog appears only when a device is selected; its result comes back
                    // through onDialogResult.
                    BaseDialogFragment.show(this, SelectSmarthomeProviderDialogFragment.class, null);
                }
                break;

            case R.string.self_check:
                intent = new Intent(activity, CheckSelfActivity.class);
                break;

            // 一键充值
            case R.string.one_key_recharge:
                intent = new Intent(activity, OneKeyRechargeActivity.class);
                break;

            case R.string.video_call:
                LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(activity, 112);
                break;
            case R.string.intercom_speaking:
                LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(activity, 115);
                break;

            // 遥控器
            case R.string.remote_control:
                intent = new Intent(activity, InfraredDeviceListActivity.class);

                break;

            // 课程表
            case R.string.curriculum_schedule:
                intent = new Intent(activity, CurriculumScheduleActivity.class);
                break;

            // 商城
            case R.string.shopping_mall:
                intent = new Intent(activity, WeShoppingMallActivity.class);
                needDevice = false;
                break;

            // 微聊
            case R.string.tiny_chat:
                intent = new Intent(activity, WeChatActivity.class);
                intent.putExtra("Sender", VellezaConfig.getCurrentSerialNumber());
                intent.putExtra("Receiver", VellezaConfig.getCurrentUser().getLoginName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;

            // wifi连接
            case R.string.wifi_connection:
            case R.string.wifi_qr:
                // Stays 0 for wifi_qr, and becomes 2 for wifi_connection on DesktopRobot,
                // HongKaiDesktopRobot or DesktopRobot_Wifi. WifiQrActivity receives the value as
                // DeviceWifiConnectWay.
                int deviceWifiConnectWay = 0;
                if (id == R.string.wifi_connection && device != null) {
                    int deviceType = device.getDeviceTypeID();
                    if (deviceType == VellezaConfig.SupportDeivceType.DesktopRobot.getType()
                            || deviceType == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.getType()
                            || deviceType == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi.getType()) {
                        deviceWifiConnectWay = 2;
                    }
                }
                intent = new Intent(activity, WifiQrActivity.class);
                intent.putExtra("DeviceWifiConnectWay", deviceWifiConnectWay);
                needDevice = false;
                break;

            // 每日提醒
            case R.string.daily_reminders:
                if (device != null)
                    intent = new Intent(activity, ((BaseActivity) activity).isDesktopRobot() ? AlarmClockAndReminderActivity.class : DailyRemindersActivity.class);
                break;


            // 自定义知识库
            case R.string.custom_knowledge_base:
                intent = new Intent(activity, CustomKnowledgeBaseListActivity.class);
                break;

            // 视频监控
            case R.string.video_monitor:
                if (device != null) {
                    if (device.getDeviceTypeID() == VellezaConfig.SupportDeivceType.SmartRobot_JiaYuan.getType()) {
                        intent = new Intent(activity, ActionControlActivity.class);
                    } else {
                        LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(activity, 113);
                    }
                }
                break;

            // 通讯录
            case R.string.address_book:
                // Falls through to default, which only breaks, so the intent set here is kept.
                intent = new Intent(activity, ContactsActivity.class);
            default:
                break;
        }
        if (device == null && needDevice) {
            showToast(R.string.tips_no_controled_device);
            return;
        }
        // With no Intent, the id goes to the helper's onPageSelected. This includes unmatched ids
        // and cases that already acted or did nothing inside the switch.
        if (intent != null) {
            launchActivity(intent);
        } else ((HomeFragmentNewHelper) listener).onPageSelected(id);
    }

    @Override
    public void onDialogResult(BaseDialogFragment dialog, int resultCode, Object... args) {
        // Only the smart-home provider dialog's key opens CySmartHomeActivity, which hosts a new
        // MainFragment.
        if (resultCode == SelectSmarthomeProviderDialogFragment.getRequestKey()) {
            CySmartHomeActivity.startWithFragment((BaseActivity) activity, new MainFragment());
        }
    }

    /**
     * Each outer row shows a first-level category name above a three-column grid of its children.
     * The outer adapter is also the click listener for every nested grid.
     */
    private class EduCategoryAdapter extends BaseQuickAdapter<JsonObject, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {
        /**
         * Computed once, in the first child view creation, and shared by all nested grids.
         */
        int cellWidth = 0;
        int cellHeight = 0;

        private Gson gson = new Gson();

        public EduCategoryAdapter() {
            super(R.layout.rv_item_home_edu_classification);
        }

        @Override
        protected void convert(BaseViewHolder holder, JsonObject item) {
            convertCategory(holder, item);
        }

        /**
         * A recycled row keeps its nested RecyclerView, so layout manager, adapter, click listener
         * and spacing decoration are set up only once. Later binds only swap the data, which
         * avoids stacking decorations on each rebind.
         */
        protected void convertCategory(BaseViewHolder holder, JsonObject jsonObject) {
            holder.setText(R.id.tv_first_class_name, jsonObject.get("cat_name").getAsString());
            RecyclerView recyclerView = holder.getView(R.id.rv_child_class);
            ChildClassAdapter adapter = (ChildClassAdapter) recyclerView.getAdapter();
            List<Classification> children = gson.fromJson(jsonObject.get("cats").getAsJsonArray(), new TypeToken<ArrayList<Classification>>() {
            }.getType());
            if (adapter == null) {
                recyclerView.setLayoutManager(new GridLayoutManager(activity, 3) {
                });
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                adapter = new ChildClassAdapter(children);
                adapter.bindToRecyclerView(recyclerView);
                adapter.setOnItemClickListener(this);
                recyclerView.addItemDecoration(new GridSpacingDecoration(3, DensityUtils.dp2px(activity, 8), false));
            } else {
                adapter.setNewData(children);
            }
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Intent intent = new Intent(activity, EduResourceListActivity.class);
            // The clicked item is cast to Parcelable, so Classification must implement it.
            intent.putExtra("Classification_FFAB78365C58A", (Parcelable) ((ChildClassAdapter) adapter).getItem(position));
            launchActivity(intent);
        }

        private class ChildClassAdapter extends BaseQuickAdapter<Classification, BaseViewHolder> {
            public ChildClassAdapter(@Nullable List<Classification> data) {
                super(data);
            }

            @Override
            protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
                SuperTextView view = new SuperTextView(activity);
                view.setShowState(true);
                view.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                view.setStateDrawableMode(SuperTextView.DrawableMode.TOP.code);
                view.setTextSize(12);
                view.setTextColor(0xFF000000);
                view.setPressTextColor(0xFF58646D);
                if (cellWidth == 0) {
                    // Four 8 dp gaps are subtracted and the rest split into three columns.
                    // Example: screen width 1080 at density 3 makes each gap 24 px, giving (1080 -
                    // 96) / 3 = 328, and height 328 * 2 / 3 = 218.
                    cellWidth = (VellezaConfig.getConfig(VellezaConfig.Config.ScreenWidth, int.class, 0) - DensityUtils.dp2px(activity, 8) * 4) / 3;
                    cellHeight = cellWidth * 2 / 3;
                }
                view.setStateDrawableHeight((float) cellHeight);
                view.setStateDrawableWidth((float) cellWidth);
                // Row height is the icon height plus the text size in pixels plus 16.
                view.setLayoutParams(new RecyclerView.LayoutParams(-1, (int) (cellHeight + view.getTextSize() + 16)));
                return new BaseViewHolder(view);
            }

            @Override
            protected void convert(BaseViewHolder holder, Classification item) {
                convertClassification(holder, item);
            }

            protected void convertClassification(BaseViewHolder holder, Classification item) {
                SuperTextView textView = (SuperTextView) holder.itemView;
                textView.setText(item.cat_name);
                // A custom ViewTarget sends the placeholder, the loaded image and the error image
                // to SuperTextView's drawable, not to an ImageView. Both the placeholder and the
                // error image are edu_default.
                Glide.with(activity).load(Uri.parse(item.cat_icon_url))
                        .placeholder(R.drawable.edu_default)
                        .error(R.drawable.edu_default)
                        .into(new com.bumptech.glide.request.target.ViewTarget<SuperTextView, com.bumptech.glide.load.resource.drawable.GlideDrawable>(textView) {
                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable model, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                                textView.setDrawable(model);
                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                textView.setDrawable(placeholder);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                textView.setDrawable(errorDrawable);
                            }
                        });
            }
        }
    }
}
