/*
 * Builds the actions screen: an image banner above five category buttons and a three-tab pager,
 * all inside a scrollable layout with pull-to-refresh. When a device is bound and selected, a
 * refresh sends two requests. An IoT request returns a bracketed, comma-separated reply that
 * becomes the group names for the last page. A server request returns up to two classifications,
 * which are kept in classifications and passed to the first two pages by dispatchPageData. When no
 * device is usable, or when the device changes, each page gets an empty PageMessage. Pages are
 * looked up by adapter position and cast to PageFragmentOne, Two or Three, so the order in which
 * pages are added matters.
 */
package com.velleza.smartrobot.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.ActionListActivity;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.ThirdPartySDKJavaMemoryOptimize;
import com.velleza.smartrobot.entity.ActionClassification;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.entity.PageMessage;
import com.velleza.smartrobot.fragment.action.PageFragmentOne;
import com.velleza.smartrobot.fragment.action.PageFragmentThree;
import com.velleza.smartrobot.fragment.action.PageFragmentTwo;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;
import ru.noties.scrollable.ScrollableLayout;

public class ActionsFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private Button basicActionButton;
    private Button danceButton;
    private Button songButton;
    private Button poemButton;
    private Button storyButton;
    private ViewPager viewPager;
    private SwipeRefreshLayout refreshLayout;
    ConvenientBanner banner;
    private ScrollableLayout scrollableLayout;
    TabLayout tabLayout;
    private ActionsPagerAdapter pagerAdapter;
    /**
     * Holds decoded banner bitmaps keyed by drawable resource id. LruCache counts entries by
     * default, so the limit of 6 means at most six bitmaps.
     */
    private LruCache<Integer, Bitmap> bitmapCache = new LruCache<>(6);
    /**
     * A value of -1 means no device is selected. onRefresh and onDeviceSelectChanged recompute it
     * from the current device, and the background task can overwrite it with the desktop robot
     * type.
     */
    private int deviceTypeId = -1;
    /**
     * This list outlives the view. onViewCreated fills it only when it is empty, so a rebuilt view
     * reuses the same three page fragments.
     */
    private List<Fragment> pageFragments = new ArrayList<>();

    /**
     * Group names parsed from the IoT reply. A successful reply replaces them, and a refresh with
     * no device sets them to null.
     */
    private ArrayList<String> actionGroupNames = null;
    /**
     * Holds at most two entries after filtering. Index 0 feeds the first page and index 1 the
     * second, through dispatchPageData.
     */
    private List<ActionClassification> classifications = null;
    /**
     * Limits onHiddenChanged to one refresh per fragment instance; onDestroy resets it.
     */
    private boolean refreshRequested=false;

    /**
     * The helper is set in the constructor so it already exists when BaseFragment forwards
     * onAttach and onCreate to it.
     */
    public ActionsFragment() {
        super();
        setListener(new ActionsFragmentHolder(this));
    }


    @Override
    protected void updateTitle() {
        ((BaseActivity) activity).getToolbarTitle().setText(R.string.actions);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, so the root's XML layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_actions2, null,
                false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        banner = (ConvenientBanner) rootView.findViewById(com.velleza.robot.mandi.R.id.mFlashView);
        basicActionButton = (Button) rootView.findViewById(R.id.btn_basic_action);
        danceButton = (Button) rootView.findViewById(R.id.btn_dance);
        songButton = (Button) rootView.findViewById(R.id.btn_song);
        poemButton = (Button) rootView.findViewById(R.id.btn_poem);
        storyButton = (Button) rootView.findViewById(R.id.btn_story);
        tabLayout = (TabLayout) rootView.findViewById(com.velleza.robot.mandi.R.id.tabs);
        scrollableLayout = (ScrollableLayout) rootView.findViewById(R.id.scrollable_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh);
        scrollableLayout.setDraggableView(tabLayout);
        // The holders below share this layout params object. Its width and height are assigned a
        // few lines later, and updateUI reads them when it draws, not when the holder is created.
        final ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        // Arrays.asList is wrapped in an ArrayList, so updateViewByType receives a list that
        // supports add and remove. The list must stay non-empty, because the first entry is read
        // next.
        List<Integer> images = new ArrayList<>(Arrays.asList(R.drawable.action_banner));
        listener.updateViewByType(0,images);
        // The first image also fixes the banner's aspect ratio further down.
        final int resId=images.get(0);
        banner.setPages(InnerClassHelper.createProxyInnerClassInstance(true, this, new CBViewHolderCreator() {
            @Override
            public Holder<Integer> createHolder(View itemView) {
                return new Holder<Integer>(itemView) {
                    private ImageView imageView;
                    @Override
                    protected void initView(View itemView) {
                        imageView = (ImageView) itemView;
                    }

                    @Override
                    public void updateUI(Integer data) {

                        try {
                            Bitmap bitmap = bitmapCache.get(data);
                            if (bitmap == null) {
                                Bitmap sampled = BitmapUtils.decodeSampledBitmap(activity.getResources(), data, layoutParams.width, layoutParams.height, Bitmap.Config.RGB_565);
                                // The sampled bitmap is scaled to exactly layoutParams.width by
                                // layoutParams.height, so every cached entry matches the banner's
                                // size.
                                bitmap= Bitmap.createScaledBitmap(sampled, layoutParams.width, layoutParams.height,true);
                                bitmapCache.put(data, bitmap);
                            }

                            imageView.setImageBitmap(bitmap);
                            // Gives each page view the banner height derived from the first
                            // image's ratio.
                            imageView.getLayoutParams().height=layoutParams.height;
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
        }), images);

        // Reads the first image's dimensions so its ratio can be kept at full screen width.
        Integer[] size=BitmapUtils.getBitmapSize(activity.getResources(),resId);
        layoutParams.width=VellezaConfig.getConfig(VellezaConfig.Config.ScreenWidth,Integer.class);
        // Height follows the image's ratio. For a 750 by 300 image on a 1080-pixel screen,
        // 300*1080/750 = 432. Multiplying before dividing avoids losing precision to integer
        // division.
        layoutParams.height=size[1]*layoutParams.width/size[0];
        refreshLayout.setOnRefreshListener(this);
        basicActionButton.setOnClickListener(this);
        danceButton.setOnClickListener(this);
        songButton.setOnClickListener(this);
        poemButton.setOnClickListener(this);
        storyButton.setOnClickListener(this);
        listener.refreshContent();
        // Auto-turning every 2500 ms only applies when there is more than one image. onResume
        // checks the loop flag set here.
        if (images.size() > 1) {
            banner.setCanLoop(true);
            banner.startTurning(2500);
        } else {
            banner.setCanLoop(false);
        }

        pagerAdapter = new ActionsPagerAdapter(getFragmentManager());
        // Page fragments are created once per fragment instance. A rebuilt view wraps the same
        // pages in a new adapter.
        if (pageFragments.size() <= 0) {
            pageFragments.add(new PageFragmentOne());
            pageFragments.add(new PageFragmentTwo());
            pageFragments.add(new PageFragmentThree());
        }
        // Each page gets TYPE 1 except the last, which gets 0, so three pages end up with 1, 1, 0.
        // A page that already has arguments has its existing bundle edited in place rather than
        // replaced.
        for(int i=0;i<pageFragments.size();i++){
            if(pageFragments.get(i).getArguments()==null) {
                Bundle args=new Bundle();
                args.putInt("TYPE",1);
                if(i==pageFragments.size()-1){
                    args.putInt("TYPE",0);
                }
                pageFragments.get(i).setArguments(args);
            }else{
                pageFragments.get(i).getArguments().putInt("TYPE",1);
                if(i==pageFragments.size()-1){
                    pageFragments.get(i).getArguments().putInt("TYPE",0);
                }
            }
        }


        // The order here fixes the positions: 0 is PageFragmentOne, 1 is PageFragmentTwo and 2 is
        // PageFragmentThree. The casts in onDeviceSelectChanged, onRefresh and dispatchPageData
        // rely on this order.
        pagerAdapter.addPage(getResources().getString(R.string.lastest_upload),pageFragments.get(0));
        pagerAdapter.addPage(getResources().getString(R.string.latest_recommendation),pageFragments.get(1));
        pagerAdapter.addPage(getResources().getString(R.string.local_action),pageFragments.get(2));

        // Set up the ViewPager with the sections adapter.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.e(tag, "onPageSelected pos=" + position);
                dispatchPageData(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tab labels come from getPageTitle, which returns the titles added above.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Created after setAdapter, because the locator reads the adapter from the ViewPager in
        // its constructor.
        PageLocator pageLocator=new PageFragmentLocator(viewPager, getFragmentManager());
        scrollableLayout.setCanScrollVerticallyDelegate(InnerClassHelper.createProxyInnerClassInstance(true, this, new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                BasePageFragmnet page = pageLocator.getCurrentPage();
                return page != null && page.canScrollList(direction);
            }
        }));
        scrollableLayout.setOnFlingOverListener(InnerClassHelper.createProxyInnerClassInstance(true, this, new OnFlingOverListener() {
            @Override
            public void onFlingOver(int dY, long duration) {
                BasePageFragmnet page = pageLocator.getCurrentPage();
                if (page != null) {
                    page.scrollListBy(dY, duration);
                }
            }
        }));
    }


    @Override
    public void onPause(){
        // Auto-turning stops while the fragment is paused. onResume restarts it only when looping
        // was enabled.
        banner.stopTurning();
        super.onPause();
    }

    @Override
    public void onResume() {
        if(banner.isCanLoop()){
            banner.startTurning(2500);
        }
        super.onResume();
    }

    @Override
    public void onDeviceSelectChanged(Device_Bind deviceBind) {
        int deviceCount;
        Log.e(tag, "onDeviceSelectChanged");

        // A device counts as usable only when at least one binding exists and a current device is
        // selected.
        List<Device_Bind> deviceBinds = VellezaConfig.getConfigList(VellezaConfig.Config.DeviceBinds, Device_Bind.class);
        deviceCount = deviceBinds != null ? deviceBinds.size() : 0;
        Device curSelectedDevice = VellezaConfig.getCurrentDevice();
        this.deviceTypeId = curSelectedDevice != null ? curSelectedDevice.DeviceTypeID : -1;
        if (deviceTypeId == -1 || deviceCount <= 0) {
            // no bound device: clear all pages
            Fragment page3=pagerAdapter.getItem(pagerAdapter.getCount()-1);
            Fragment page1=pagerAdapter.getItem(0);
            Fragment page2=pagerAdapter.getItem(1);
            final PageMessage pageMessage=new PageMessage();
            pageMessage.data = null;
            ((PageFragmentThree) page3).logPageMessage(pageMessage);
            ((PageFragmentOne) page1).logPageMessage(pageMessage);
            ((PageFragmentTwo) page2).logPageMessage(pageMessage);
            return;
        }else if(pagerAdapter!=null && pagerAdapter.getCount()>=3){
            Fragment page3=pagerAdapter.getItem(pagerAdapter.getCount()-1);
            Fragment page1=pagerAdapter.getItem(0);
            Fragment page2=pagerAdapter.getItem(1);
            final PageMessage pageMessage=new PageMessage();
            pageMessage.data = null;
            ((PageFragmentThree) page3).logPageMessage(pageMessage);
            ((PageFragmentOne) page1).logPageMessage(pageMessage);
            ((PageFragmentTwo) page2).logPageMessage(pageMessage);
        }
        if (listener != null) {
            listener.refreshBannerForDevice(deviceBind);
        }
        onRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(tag,"onHiddenChanged "+hidden);
        if(!hidden&&refreshLayout!=null&&!refreshRequested){
            refreshRequested = true;
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the helper reports the fragment as inactive.
        if(!((ActionsFragmentHolder)listener).getActive()){
            return;
        }
        int id = v.getId();
        // IsTypeName marks this as a category entry, the same flag that doInBackground skips when
        // choosing groups. An id matching no case leaves Name unset.
        ActionClassification classification = new ActionClassification();
        classification.IsTypeName = true;
        switch (id) {
            case R.id.btn_basic_action:
                classification.Name = "基础动作";
                break;
            case R.id.btn_dance:
                classification.Name = "舞蹈";
                break;
            case R.id.btn_song:
                classification.Name = "儿歌";
                break;
            case R.id.btn_poem:
                classification.Name = "古诗";
                break;
            case R.id.btn_story:
                classification.Name = "故事";
                break;
        }
        Intent intent = new Intent(activity, ActionListActivity.class);
        // Sent as a Parcelable, with the entity's class loader set on the extras so the receiver
        // can unparcel it.
        intent.putExtra("mActionClassification", (Parcelable) classification);
        intent.setExtrasClassLoader(ActionClassification.class.getClassLoader());
        launchActivity(intent);
    }

    @Override
    public void onRefresh() {
        int deviceCount;
        List<Device_Bind> deviceBinds = VellezaConfig.getConfigList(VellezaConfig.Config.DeviceBinds, Device_Bind.class);
        deviceCount = deviceBinds != null ? deviceBinds.size() : 0;
        Device curSelectedDevice = VellezaConfig.getCurrentDevice();
        this.deviceTypeId = curSelectedDevice != null ? curSelectedDevice.DeviceTypeID : -1;
        if (deviceTypeId != -1 && deviceCount > 0) {

            // The IoT config supplies the token as the destination address and the topic as the
            // source address.
            IotConfig config = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig,
                    IotConfig.class);
            DataPackage dataPackage = new DataPackage();
            dataPackage.setApi(Api.GetActionGroupList);
            dataPackage.setDestAddr(DataPackage.Address.create(config.token, false));
            dataPackage.setSrcAddr(DataPackage.Address.create(config.topic, false));
            iotManager.sendRequest(config, dataPackage, new IotRequest() {
                @Override
                public void onResult(boolean success, DataPackage response) {
                    if (!((ActionsFragmentHolder) listener).getActive()) {
                        refreshLayout.setRefreshing(false);
                    }

                    // A null response or empty output leaves actionGroupNames as it was.
                    String data = response == null ? null : response.getOut();


                    BaseFragment.logger.error(tag, "请求动作库" + data);
                    if (!TextUtils.isEmpty(data)) {
                        data = data.trim();
                        ArrayList<String> groupNames = new ArrayList<>();
                        BaseFragment.logger.error(tag, "请求动作库1" + data);
                        // Only a reply wrapped in square brackets is parsed. For "[a, b ,c]", the
                        // brackets are cut off, the text is split on commas and each part is
                        // trimmed, giving a, b and c.
                        if (data.startsWith("[") && data.endsWith("]")) {
                            data = data.substring(1, data.length() - 1);
                            String[] names = data.split(",");
                            BaseFragment.logger.error(tag, "请求动作库2" + names);
                            if (names != null) {
                                for (String name : names) {
                                    groupNames.add(name.trim());
                                }
                                actionGroupNames = groupNames;
                                // Group names go only to the last page, as message type 10.
                                if (pagerAdapter != null && pagerAdapter.getCount() >= 3) {
                                    Fragment page = pagerAdapter.getItem(pagerAdapter.getCount()-1);
                                    if (page != null) {
                                        final PageMessage pageMessage = new PageMessage();
                                        pageMessage.type = 10;
                                        pageMessage.data = actionGroupNames;
                                        BaseFragment.logger.error(tag, "请求动作库3" + pageMessage.data);
                                        ((PageFragmentThree) page).logPageMessage(pageMessage);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // When the fragment is inactive, the server query is skipped, but the IoT request
            // above has already been sent.
            if(!((ActionsFragmentHolder)listener).getActive()){
                return;
            }

            requestSender.execute(com.velleza.smartrobot.config.Api.R_SearchActionLibs_V3, InnerClassHelper.createProxyInnerClassInstance(true, this, new ApiAction() {

                @Override
                public void doInBackground(com.velleza.smartrobot.config.Api api, Handler localHandler) {
                    // The BeiBeiBo type is mapped to the DesktopRobot type before the query, and
                    // the mapped value stays in deviceTypeId.
                    if (deviceTypeId == VellezaConfig.SupportDeivceType.DesktopRobot_BeiBeiBo.getType()) {
                        deviceTypeId = VellezaConfig.SupportDeivceType.DesktopRobot.getType();
                    }
                    // The parameter text puts the id into a single-quoted object, for example
                    // {'DeviceTypeId':3} for id 3.
                    List<ActionClassification> datas = (List<ActionClassification>) dataStore
                            .requestList(api.name(), String.format("{'DeviceTypeId':%s}", deviceTypeId),
                                    ActionClassification.class);
                    if (datas != null) {
                        // keep only the latest upload and latest recommendation groups, in that order
                        ActionClassification uploaded = null, recommended = null;
                        // Category entries (IsTypeName) are skipped. The scan stops as soon as
                        // both named groups are found, and until then a later entry with the same
                        // name replaces an earlier one.
                        for (ActionClassification classification : datas) {
                            if (classification.IsTypeName) {
                                continue;
                            }
                            String name = classification.Name;
                            if ("最新推荐".equals(name)) {
                                recommended = classification;
                            } else if ("最新上传".equals(name)) {
                                uploaded = classification;
                            }
                            if (recommended != null && uploaded != null) {
                                break;
                            }
                        }
                        // The list is rebuilt with the upload group first and the recommendation
                        // group second. A missing group makes the list shorter, possibly empty.
                        datas.clear();
                        if (uploaded != null) {
                            datas.add(uploaded);
                        }
                        if (recommended != null) {
                            datas.add(recommended);
                        }
                    }
                    // The list, or null, is posted to localHandler as message 0.
                    Message.obtain(localHandler, 0, datas).sendToTarget();
                }

                @Override
                public boolean isSuccess(Object data) {
                    List<ActionClassification> datas = (List<ActionClassification>) data;
                    return datas != null && datas.size() > 0;
                }

                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onResult(Object data, boolean fromCache) {
                    refreshLayout.setRefreshing(false);
                    Log.e(tag, "response " + fromCache);
                    Log.e(tag, "response1 " + data);
                    if(!fromCache){
                        return;
                    }

                    List<ActionClassification> datas = (List<ActionClassification>) data;
                    Log.e(tag, "response2 " + datas.size());
                    classifications = datas;
                    Log.e(tag, "response1 " + datas.toString());
                    dispatchPageData(-1);
                }
            }));
        } else {
            refreshLayout.setRefreshing(false);
            actionGroupNames=null;
            classifications=null;
            if(pagerAdapter!=null && pagerAdapter.getCount()>=3) {
                Fragment page3 = pagerAdapter.getItem(pagerAdapter.getCount() - 1);

                Fragment page1 = pagerAdapter.getItem(0);
                Fragment page2 = pagerAdapter.getItem(1);
                final PageMessage pageMessage = new PageMessage();
                pageMessage.data = null;
                ((PageFragmentThree) page3).logPageMessage(pageMessage);
                ((PageFragmentOne) page1).logPageMessage(pageMessage);
                ((PageFragmentTwo) page2).logPageMessage(pageMessage);
            }
        }
    }

    /**
     * Keeps titles and pages in parallel lists indexed by position. addPage appends one of each
     * and notifies the pager.
     */
    private class ActionsPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager=null;
        private final List<Fragment> pages = new ArrayList<Fragment>();
        private final Map<Integer, String> tagMap = new HashMap<Integer, String>();
        private final List<CharSequence> titles = new ArrayList<>();

        public ActionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addPage(CharSequence title, Fragment fragment) {
            titles.add(title);
            pages.add(fragment);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            Log.e(tag,"getItem="+String.valueOf(pages.get(position)));
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onDestroy() {
        refreshRequested=false;
        ThirdPartySDKJavaMemoryOptimize.clearBannerListeners(banner);
        super.onDestroy();
    }

    /**
     * Position -1 pushes classifications to both the first and second pages. A non-negative
     * position pushes only that page's entry, and only if classifications has one at that index.
     * For example, with two entries, position 1 sends classifications.get(1).Data and position 2
     * sends nothing.
     */
    private void dispatchPageData(int position) {
        if ((position < 0 && (classifications != null && classifications.size() >= 1))) {
            if (pagerAdapter != null && pagerAdapter.getCount() >= 3) {
                Fragment page1 = pagerAdapter.getItem(0);
                Fragment page2 = pagerAdapter.getItem(1);
                if (page1 != null) {
                    final PageMessage pageMessage = new PageMessage();
                    pageMessage.type = 20;
                    pageMessage.data = classifications.get(0).Data;
                    ((PageFragmentOne) page1).logPageMessage(pageMessage);
                }
                // The second page is updated only when a second classification exists.
                if (page2 != null && classifications.size() > 1) {
                    final PageMessage pageMessage = new PageMessage();
                    pageMessage.type = 20;
                    pageMessage.data = classifications.get(1).Data;
                    ((PageFragmentTwo) page2).logPageMessage(pageMessage);
                }
            }
        } else if ((classifications != null && (position >= 0 && position < classifications.size()))) {
            if (pagerAdapter != null && pagerAdapter.getCount() >= 3) {
                Fragment page = pagerAdapter.getItem(position);
                if (page != null) {
                    final PageMessage pageMessage = new PageMessage();
                    pageMessage.type = 20;
                    pageMessage.data = classifications.get(position).Data;
                    ((BasePageFragmnet) page).logPageMessage(pageMessage);
                }
            }
        }
    }

    /**
     * Finds the fragment that FragmentPagerAdapter actually attached for the current position,
     * looked up by its tag in the fragment manager. This can be a different instance from the one
     * stored in the adapter's pages list.
     */
    private static class PageFragmentLocator implements PageLocator {
        private final ViewPager viewPager;
        private final ActionsPagerAdapter adapter;
        private final FragmentManager fragmentManager;

        PageFragmentLocator(ViewPager viewPager,FragmentManager fragmentManager) {
            this.viewPager = viewPager;
            this.fragmentManager=fragmentManager;
            this.adapter = (ActionsPagerAdapter) viewPager.getAdapter();
        }

        @Nullable
        @Override
        public BasePageFragmnet getCurrentPage() {
            final int position = viewPager.getCurrentItem();
            // Returns null for an empty adapter or an out-of-range position.
            if (position < 0 || position >= adapter.getCount()) {
                return null;
            }
            // FragmentPagerAdapter uses the position as the item id by default, so a pager with
            // view id 42 at position 1 gives the tag android:switcher:42:1.
            final long id = adapter.getItemId(position);
            final String tag = buildFragmentTag(viewPager.getId(), id);
            final Fragment fragment = fragmentManager.findFragmentByTag(tag);
            // Returns null when that page has not been attached yet.
            return fragment != null ? (BasePageFragmnet) fragment : null;
        }

        // same tag format FragmentPagerAdapter uses for its fragments
        private static String buildFragmentTag(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }
    }

    /**
     * Lets the scroll callbacks ask for the visible page without knowing how the pager tags its
     * fragments.
     */
    private interface PageLocator {
        @Nullable
        BasePageFragmnet getCurrentPage();
    }
}
