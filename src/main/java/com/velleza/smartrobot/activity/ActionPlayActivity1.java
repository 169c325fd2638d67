/*
 * Shows a list of robot actions one at a time and lets the user step through it, send the current
 * action to the controlled device, praise it and comment on it. The action list and current index
 * are shared by every click handler and by setLastIndex, which refreshes the header and tells the
 * comment page which action to load. A two-page ViewPager holds the action list (page 0) and
 * comments (page 1); the scrollable header asks whichever page is attached whether it can scroll.
 * EventBus messages from the pages move the current index and reopen comment sending, so the pager
 * must be built before setLastIndex runs.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.ActionComment;
import com.velleza.smartrobot.entity.ActionPlayMessage;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.entity.PageMessage;
import com.velleza.smartrobot.entity.RobotActionInfo;
import com.velleza.smartrobot.fragment.BasePageFragmnet;
import com.velleza.smartrobot.fragment.actionplay.ActionPlayFragmentOne;
import com.velleza.smartrobot.fragment.actionplay.ActionPlayFragmentTwo;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.BitmapTransform;
import com.velleza.smartrobot.utils.RequestThrottle;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.EditTextClearable;
import com.velleza.smartrobot.view.StatedButton;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;
import ru.noties.scrollable.ScrollableLayout;

/**
 * 机器人动作播放器
 */
public class ActionPlayActivity1 extends BaseActivity implements RippleView.OnRippleCompleteListener{
    /**当前机器人动作列表*/
    private List<RobotActionInfo> actionInfoList = null;
    /**当前动作在列表中的索引*/
    private int currentActionIndex;
    private int commentPageSize = 30;
    /**
     * Saved and restored across recreation together with the action list and index.
     */
    private int commentCount;
    /**当前动作评论的页码索引*/
    private int commentPageIndex;
    /**当前动作评论列表*/
    private List<ActionComment> commentList = null;
    /**
     * Created only after the ViewPager has its adapter, because the finder reads the adapter in
     * its constructor; the scroll delegates use it.
     */
    private CurrentFragmentProvider fragmentProvider;
    /**当前登陆的用户*/
    private VellezaUser currentUser;
    /**当前动作的图标*/
    private ImageView actionIcon;
    /**是否允许发送评论*/
    private boolean canSendComment = true;
    /**是否允许点赞*/
    private boolean canPraise = true;

    /**播放当前的动作*/
    RippleView sendActionButton;
    /**上一个动作*/
    RippleView previousButton;
    /**下一个动作*/
    RippleView nextButton;
    /**点赞*/
    private RippleView praiseButton;

    /**当前动作的点赞数量*/
    private TextView praiseCountText;
    /**当前动作的点赞数量+1*/
    private TextView addPraiseText;
    /**当前动作的下载数量*/
    private TextView downloadCountText;
    /**切换两个分页的标签*/
    TabLayout tabLayout;
    /**下面的分页布局*/
    private ViewPager viewPager;
    /**
     * Header area above the tabs; its vertical scrolling is coordinated with the current page's
     * list through the delegates set in loadViewAndDataAfterOnCreate.
     */
    private ScrollableLayout scrollableLayout;

    /**评论输入框布局*/
    private View bottomInputBox;
    /**评论输入框*/
    private EditText commentEditText;
    /**评论发送按钮*/
    private Button sendCommentButton;
    /**发送评论*/
    private StatedButton statedSendButton;
    /**动作列表和评论列表的分页适配器*/
    private TitledFragmentAdapter pagerAdapter;

    /**
     * activityHelper is assigned here so it already exists when loadViewAndDataAfterOnCreate calls
     * setupViews at its end.
     */
    public ActionPlayActivity1() {
        super();
        activityHelper = new ActionPlayActivityHandler(this);
    }

    /**加载标题*/
    @Override
    protected void initToolbar2() {
        // The home title set here is replaced by the current action's name as soon as setLastIndex
        // runs.
        super.initToolbar2();
        toolbarTitle.setText(R.string.home);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read back in the restore branch; the index and list keys are
        // also the Intent extra names used on first launch.
        outState.putInt("mCurRobotActionInfoIndex", currentActionIndex);
        outState.putInt("curActionCommentCount", commentCount);
        outState.putInt("mCurActionCommentPageIndex", commentPageIndex);
        // putParcelableArrayList needs an ArrayList, so the list is cast; it comes from
        // getParcelableArrayListExtra or getParcelableArrayList, which both return ArrayList.
        outState.putParcelableArrayList("mRobotActionInfoList", (ArrayList) actionInfoList);
        outState.putSerializable("mCurActionCommentList", (Serializable) commentList);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the screen in a fixed order: layout, state, views, pager pages, listeners, then the
     * first setLastIndex. Reordering breaks lookups that rely on the pager and its adapter already
     * existing.
     */
    @Override
    protected void loadViewAndDataAfterOnCreate(final Bundle savedInstanceState) {
        /**注册EventBus*/
        org.simple.eventbus.EventBus.getDefault().register(this);
        // Must come before every findView call below, or they find nothing.
        setContentView(R.layout.activity_action_play);
        /**取得当前登陆用户*/
        currentUser = VellezaConfig.getConfig(VellezaConfig.Config.CurUser, VellezaUser.class);
        /**接收从动作列表那边传过来的待操作动作列表*/
        if (savedInstanceState == null) {
            /**初始化评论列表*/
            commentList = new ArrayList<>();

            // First launch: the caller passes the full action list and the selected index; the
            // index defaults to 0.
            Intent intent = getIntent();
            /**接收上个页面传过来的当前选中的机器人动作索引*/
            currentActionIndex = intent.getIntExtra("mCurRobotActionInfoIndex", 0);
            /**接收上个页面传过来的机器人动作集合*/
            actionInfoList = intent.getParcelableArrayListExtra("mRobotActionInfoList");
        } else {
            /**恢复保存的页面数据*/
            currentActionIndex = savedInstanceState.getInt("mCurRobotActionInfoIndex");
            // Recreation: values come from onSaveInstanceState instead of the Intent.
            commentCount = savedInstanceState.getInt("curActionCommentCount");
            actionInfoList = savedInstanceState.getParcelableArrayList("mRobotActionInfoList");
            commentList = (List<ActionComment>) savedInstanceState.getSerializable("mCurActionCommentList");
        }
        /**加载标题*/
        initToolbar2();
        // Repaints the toolbar with the app's toolbar colour after initToolbar2.
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
        actionIcon = (ImageView) ViewUtils.findView(this, R.id.iv_action_icon);
        sendActionButton = (RippleView) ViewUtils.findView(this, R.id.btn_action_send);
        previousButton = (RippleView) ViewUtils.findView(this, R.id.btn_previous);
        nextButton = (RippleView) ViewUtils.findView(this, R.id.btn_next);
        praiseButton = (RippleView) ViewUtils.findView(this, R.id.btn_praise);
        praiseCountText = (TextView) ViewUtils.findView(this, R.id.tv_praise_count);
        addPraiseText = (TextView) ViewUtils.findView(this, R.id.tv_add_praise);
        downloadCountText = (TextView) ViewUtils.findView(this, R.id.tv_download_count);
        tabLayout = (TabLayout) ViewUtils.findView(this, com.velleza.robot.mandi.R.id.tabs);
        viewPager = (ViewPager) ViewUtils.findView(this, R.id.viewpager);
        bottomInputBox = ViewUtils.findView(this, R.id.ll_bottom_input_box);
        commentEditText = (EditText) ViewUtils.findView(bottomInputBox, R.id.et_comment_enter);
        sendCommentButton = (Button) ViewUtils.findView(bottomInputBox, R.id.btn_comment_send);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        // Pages are added in order, so position 0 is the action list and position 1 the comments;
        // findPageFragment and the casts below rely on these positions.
        pagerAdapter = new TitledFragmentAdapter(getSupportFragmentManager());
        /**第一页：动作列表*/
        final ActionPlayFragmentOne actionListFragment = new ActionPlayFragmentOne();
        pagerAdapter.addPage(getResources().getString(R.string.action_list), actionListFragment);
        // Requires a non-empty list, since get(0) throws otherwise; setLastIndex later points the
        // comment page at the current action.
        RobotActionInfo mRobotActionInfo = actionInfoList.get(0);
        /**第二页：评论列表*/
        ActionPlayFragmentTwo actionCommentFragment = new ActionPlayFragmentTwo();
        // A freshly constructed fragment has no arguments, so this fills ID and Account for it.
        if (actionCommentFragment.getArguments() == null) {
            Bundle args = new Bundle();
            args.putString("ID", mRobotActionInfo._id);
            // Requires a logged-in user in config, or getAccount throws.
            args.putString("Account", currentUser.getAccount());
            actionCommentFragment.setArguments(args);
        }
        pagerAdapter.addPage(getResources().getString(R.string.comments_section), actionCommentFragment);
        viewPager.setAdapter(pagerAdapter);
        final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                /**切换到评论页时显示输入框*/
                if(position > 0) {
                    bottomInputBox.setVisibility(View.VISIBLE);
                } else {
                    bottomInputBox.setVisibility(View.GONE);
                }
                /**切换到第一页时把动作列表交给它刷新*/
                if (position == 0) {
                    PageMessage pageMessage = new PageMessage();
                    pageMessage.data = actionInfoList;
                    ((ActionPlayFragmentOne) findPageFragment(0)).logPageMessage(pageMessage);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(listener);
        // Tab titles come from TitledFragmentAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // Dragging the tab strip scrolls the header.
        scrollableLayout.setDraggableView(tabLayout);

        EditTextClearable.addClearable(commentEditText);
        sendActionButton.setOnRippleCompleteListener(this);
        previousButton.setOnRippleCompleteListener(this);
        nextButton.setOnRippleCompleteListener(this);
        praiseButton.setOnRippleCompleteListener(this);
        /**输入框有内容时才允许发送评论*/
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The button follows raw emptiness; the click handler additionally trims, so
                // whitespace-only text enables the button but is not sent.
                sendCommentButton.setEnabled(!TextUtils.isEmpty(s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        /**发送评论*/
        statedSendButton = (StatedButton) findViewById(R.id.btn_comment_send);
        // Looks up the same view id as sendCommentButton, here as a StatedButton to take the
        // click.
        statedSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second send until the comment page reports completion through
                // ActionPlayMessage type 30.
                if (!canSendComment) {
                    return;
                }
                final String content = commentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                canSendComment = false;
                // Checks that position 1 exists before casting it to the comment page; the page
                // sends the comment.
                if(pagerAdapter != null && pagerAdapter.getCount() >= 2) {
                    /**把评论内容交给评论页处理*/
                    ActionPlayFragmentTwo actionPlayFragmentTwo = (ActionPlayFragmentTwo) findPageFragment(1);
                    PageMessage pageMessage = new PageMessage();
                    pageMessage.data = content;
                    actionPlayFragmentTwo.logPageMessage(pageMessage);
                }
            }
        });

        // Built after setAdapter, since CurrentPageFragmentFinder reads viewPager.getAdapter in
        // its constructor.
        fragmentProvider = new CurrentPageFragmentFinder(viewPager, getSupportFragmentManager());
        scrollableLayout.setCanScrollVerticallyDelegate(InnerClassHelper.createProxyInnerClassInstance(true, activity, new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                // With no attached page fragment this returns false, so the header handles the
                // scroll itself.
                final BasePageFragmnet fragment = fragmentProvider.getCurrentFragment();
                return fragment != null && fragment.canScrollList(direction);
            }
        }));
        scrollableLayout.setOnFlingOverListener(InnerClassHelper.createProxyInnerClassInstance(true, activity, new OnFlingOverListener() {
            @Override
            public void onFlingOver(int velocityY, long duration) {
                // A fling that reaches the end of the header is passed on to the current page's
                // list with its velocity and duration.
                final BasePageFragmnet fragment = fragmentProvider.getCurrentFragment();
                if (fragment != null) {
                    fragment.scrollListBy(velocityY, duration);
                }
            }
        }));
        logger.debug(className, "onCreate " + pagerAdapter.getCount());
        /**播放当前动作*/
        this.findViewById(R.id.btn_action_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without a controlled device, shows a centred tip and sends nothing.
                if (VellezaConfig.getCurrentDevice() == null) {
                    ToastUtils.showCenteredToast(activity, R.string.tips_no_controled_device);
                    return;
                }
                // Guards against a missing list or an index outside 0..size-1 before get is
                // called.
                if (actionInfoList == null || currentActionIndex < 0 || currentActionIndex >= actionInfoList.size()) {
                    return;
                }

                /**防止重复点击*/
                final RequestThrottle requestThrottle = RequestThrottle.getOrCreate(v);
                if (requestThrottle != null) {
                    if (requestThrottle.isRapidRepeat()) {
                        return;
                    }

                    requestThrottle.locked = true;
                    requestThrottle.intervalMillis = 1500;
                }

                // Destination is the config's token and source its topic, both as non-group
                // addresses.
                IotConfig iotConfig = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
                DataPackage dataPackage = new DataPackage();
                //Api
                dataPackage.setApi(Api.ExecuteNetworkAction);
                //DestAddr
                dataPackage.setDestAddr(DataPackage.Address.create(iotConfig.token, false));
                //SrcAddr
                dataPackage.setSrcAddr(DataPackage.Address.create(iotConfig.topic, false));
                //Content
                RobotActionInfo actionInfo = actionInfoList.get(currentActionIndex);
                // Example: Name "Wave" and _id "a1" give "name:Wave;id:a1", sent as UTF-8 bytes.
                String content = String.format("name:%s;id:%s", actionInfo.Name, actionInfo._id);
                try {
                    dataPackage.content = content.getBytes("UTF-8");
                } catch (UnsupportedEncodingException exception) {
                    exception.printStackTrace();
                }
                //send package
                iotManager.sendRequest(iotConfig, dataPackage, InnerClassHelper.createProxyInnerClassInstance(true, this, new IotRequest() {
                    @Override
                    public void onResult(boolean success, DataPackage responsePackage) {
                        requestThrottle.locked = false;
                        ToastUtils.showCenteredToast(activity, success ? R.string.tips_send_successed : R.string.tips_send_failed);
                    }
                }));
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionInfoList == null || actionInfoList.size() <= 0) {
                    return;
                }

                // Steps back with wrap-around: with 5 actions, index 0 becomes -1 and then 4.
                currentActionIndex--;
                if (currentActionIndex < 0) {
                    currentActionIndex = actionInfoList.size() - 1;
                }

                setLastIndex(currentActionIndex);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionInfoList == null || actionInfoList.size() <= 0) {
                    return;
                }

                // Steps forward with wrap-around: with 5 actions, index 4 becomes 5 and then 0.
                currentActionIndex++;
                if (currentActionIndex >= actionInfoList.size()) {
                    currentActionIndex = 0;
                }
                setLastIndex(currentActionIndex);
            }
        });

        praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Praising also needs a controlled device.
                if (VellezaConfig.getCurrentDevice() == null) {
                    showToastRes(R.string.tips_no_controled_device);
                    return;
                }
                if (!canPraise) {
                    return;
                }

                // Stays false until onError or onResult, so only one praise request runs at a
                // time.
                canPraise = false;
                helper.execute(com.velleza.smartrobot.config.Api.R_ActionLibs_dianzan, InnerClassHelper.createProxyInnerClassInstance(activity, new ApiAction() {
                    @Override
                    public void doInBackground(com.velleza.smartrobot.config.Api apiItem, Handler handler) {
                        //ID
                        String url = apiItem.name();
                        RobotActionInfo actionInfo = actionInfoList.get(currentActionIndex);
                        // Example: _id "a1" yields the body {'_id':'a1'}.
                        String parameter = String.format("{'_id':'%s'}", actionInfo._id);

                        String result = manager.requestObject(url, parameter, String.class);
                        // Passes the raw response string to the handler with what = 0; isSuccess
                        // and onResult judge it.
                        Message.obtain(handler, 0, result).sendToTarget();
                    }

                    @Override
                    public boolean isSuccess(Object result) {
                        // Any non-empty response string counts as success.
                        return !TextUtils.isEmpty((String) result);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        canPraise = true;
                    }

                    @Override
                    public void onResult(Object result, boolean executed) {
                        // Reopened whether or not the praise succeeded.
                        canPraise = true;

                        // On success only the local count is incremented and shown; nothing is
                        // fetched again.
                        if (executed) {
                            RobotActionInfo actionInfo = actionInfoList.get(currentActionIndex);
                            actionInfo.FabulousCount++;
                            praiseCountText.setText("" + actionInfo.FabulousCount);

                            /**"+1"文字向上移动并淡出*/
                            final int marginTop = ((ViewGroup.MarginLayoutParams) addPraiseText.getLayoutParams()).topMargin;
                            com.nineoldandroids.view.ViewHelper.setTranslationY(addPraiseText, 0F);
                            com.nineoldandroids.view.ViewHelper.setAlpha(addPraiseText, 1F);
                            com.nineoldandroids.animation.ValueAnimator animator = com.nineoldandroids.animation.ValueAnimator.ofFloat(0F, 1F).setDuration(400L);
                            animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator valueAnimator) {
                                    float value = (Float) valueAnimator.getAnimatedValue();
                                    // Example: topMargin 20 at value 0.5 gives translationY -10
                                    // and alpha 0.5; at 1 it is 20 px up and invisible.
                                    com.nineoldandroids.view.ViewHelper.setTranslationY(addPraiseText, -value * marginTop);
                                    com.nineoldandroids.view.ViewHelper.setAlpha(addPraiseText, 1F - value);
                                }
                            });
                            animator.start();
                        }
                    }
                }));
            }
        });

        // Shows the starting action; this must follow the pager setup because it posts a lookup of
        // page 1.
        setLastIndex(currentActionIndex);
        activityHelper.setupViews();

        /**显示第一页*/
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                listener.onPageSelected(0);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup happens in loadViewAndDataAfterOnCreate, not here.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onComplete(RippleView rippleView) {
    }

    /**显示指定索引的动作*/
    private void setLastIndex(int index) {
        // index must be within the list; callers wrap or bound it first.
        final RobotActionInfo actionInfo = actionInfoList.get(index);
        // The toolbar title shows the current action's name.
        toolbarTitle.setText(actionInfo.Name);
        //加载图片
        Glide.with(activity).load(Uri.parse(actionInfo.Img_url))
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[] {
                        new BitmapTransform(activity)
                })
                .error(R.drawable.picture1)
                .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    // The loaded image goes in as the background, not the image source.
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        actionIcon.setBackgroundDrawable(drawable);
                    }

                    @Override
                    public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                        // Falls back to the error drawable configured above.
                        actionIcon.setBackgroundDrawable(errorDrawable);
                    }
                });

        // Counts are written as strings; passing an int to setText would be read as a resource id.
        praiseCountText.setText("" + actionInfo.FabulousCount);
        downloadCountText.setText("" + actionInfo.DownCount);

        /**让评论页加载当前动作的评论*/
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                ActionPlayFragmentTwo fragment = (ActionPlayFragmentTwo) findPageFragment(1);
                fragment.refreshComments(actionInfo._id);
            }
        });
    }

    /**取得某页的Fragment，优先使用FragmentManager中已挂载的实例*/
    private Fragment findPageFragment(int position) {
        // Prefers the instance the FragmentManager restored or attached under the pager tag;
        // otherwise falls back to the adapter's own instance, which may not be attached yet.
        Fragment attached = getSupportFragmentManager().findFragmentByTag(
                CurrentPageFragmentFinder.buildFragmentTag(viewPager.getId(), pagerAdapter.getItemId(position)));
        return attached != null ? attached : pagerAdapter.getItem(position);
    }

    /**评论请求结束：可以发下一条评论；列表中选中的动作成为当前动作*/
    @org.simple.eventbus.Subscriber
    public void onActionPlayMessage(ActionPlayMessage message) {
        // Type 30 means a comment request finished, so sending reopens and the input is cleared;
        // type 20 means an action was picked on page 0.
        if (message.type == 30) {
            canSendComment = true;
            commentEditText.setText("");
        } else if (message.type == 20) {
            // The position is used as the new index as sent.
            currentActionIndex = message.position;
            setLastIndex(currentActionIndex);
        }
    }

    @Override
    protected void onDestroy() {
        /**注销EventBus*/
        org.simple.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    /**提供当前显示的分页Fragment*/
    private interface CurrentFragmentProvider {
        
        /**
         * Null when the page's fragment has not been attached yet.
         */
        @Nullable
        BasePageFragmnet getCurrentFragment();
        
    }

    /**通过FragmentManager查找ViewPager当前页的Fragment*/
    private static class CurrentPageFragmentFinder implements CurrentFragmentProvider {

        private final ViewPager viewPager;
        private final FragmentManager fragmentManager;
        private final TitledFragmentAdapter adapter;

        CurrentPageFragmentFinder(ViewPager viewPager, FragmentManager fragmentManager) {
            this.viewPager = viewPager;
            this.fragmentManager = fragmentManager;
            // Reads the adapter now, so the pager must already have it set.
            this.adapter = (TitledFragmentAdapter) viewPager.getAdapter();
        }

        @Override
        @Nullable
        public BasePageFragmnet getCurrentFragment() {
            final int currentPage = viewPager.getCurrentItem();
            BasePageFragmnet fragment = null;
            // Bounds check against the adapter before building the tag.
            if (currentPage >= 0 && currentPage < adapter.getCount()) {
                final String tag = buildFragmentTag(viewPager.getId(), adapter.getItemId(currentPage));
                final Fragment temp = fragmentManager.findFragmentByTag(tag);
                if (temp != null) {
                    // Every page added is a BasePageFragmnet subclass, so the cast holds for these
                    // pages.
                    fragment = (BasePageFragmnet) temp;
                }
            }
            return fragment;
        }

        /**FragmentPagerAdapter给页面Fragment使用的tag格式*/
        private static String buildFragmentTag(int viewId, long id) {
            // Example: view id 100 and item id 1 give "android:switcher:100:1".
            return "android:switcher:" + viewId + ":" + id;
        }

    }
    
    /**带标题的分页适配器*/
    private class TitledFragmentAdapter extends FragmentPagerAdapter {
        
        /**
         * Parallel lists: index i holds page i's fragment and title.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<CharSequence> pageTitles = new ArrayList<>();
        private final Map<Integer, String> itemIds = new HashMap<>();
        private FragmentManager manager = null;

        public TitledFragmentAdapter(FragmentManager fm) {
            super(fm);
        }
        
        /**
         * Position is the insertion order; the adapter is notified so the pager sees the new
         * count.
         */
        public void addPage(CharSequence pageTitle, Fragment frg) {
            pageTitles.add(pageTitle);
            fragments.add(frg);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            Log.e(className, "getItem=" + fragments.get(position));
            // Returns the stored instance rather than creating one.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Equal to the number of addPage calls.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
        
    }

}
