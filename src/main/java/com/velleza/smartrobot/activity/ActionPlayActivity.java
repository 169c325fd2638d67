/*
 * Shows one robot action from a list passed in by the intent or restored from saved state: the
 * toolbar shows its name, and the header shows its icon and its praise and download counts. A
 * two-page pager below holds the full action list and a paged comment list. Previous/next (which
 * wrap around) and tapping a row all change mCurRobotActionInfoIndex and call setLastIndex, which
 * refreshes the header and reloads comments. loadComments merges pages into mCurActionCommentList
 * and updates curActionCommentCount and mCurActionCommentPageIndex; load-more and posting a
 * comment both pick the next page from these three values. Other buttons send the selected action
 * to the current device over IoT or praise it over HTTP, and RequestThrottle guards against rapid
 * repeats.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.TypeOrParameterMarker;
import com.velleza.smartrobot.entity.ActionComment;
import com.velleza.smartrobot.entity.EasyUIDataGrid;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.entity.RobotActionInfo;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.utils.ApiAction;
import retrofit2.Call;
import com.velleza.smartrobot.utils.BitmapTransform;
import com.velleza.smartrobot.utils.DateUtil;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.RequestThrottle;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.EditTextClearable;
import com.velleza.smartrobot.view.MyLinearLayoutManager;
import com.velleza.smartrobot.view.StatedButton;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the ripple listener so the send, previous, next and praise header buttons all end up
 * in onComplete once their ripple finishes.
 */
public class ActionPlayActivity extends BaseActivity implements RippleView.OnRippleCompleteListener {

    /**
     * Actions that can be shown; mCurRobotActionInfoIndex indexes into it, and the same list is
     * handed to the action page's adapter.
     */
    private List<RobotActionInfo>  robotActionInfoList = null;
    /**
     * Index of the action on screen; previous/next wrap it to stay within 0 to size-1, and a row
     * tap sets it from the row's position in the adapter data.
     */
    private int mCurRobotActionInfoIndex;

    /**
     * Total comment count for the current action as reported by the last successful page response
     * (dt.total); 0 before any page arrives.
     */
    private int curActionCommentCount;
    /**
     * 1-based number of the last page merged into mCurActionCommentList; setLastIndex resets it to
     * 0 before fetching page 1.
     */
    private int mCurActionCommentPageIndex;
    /**
     * Items per comment page; with the page index it gives how much is loaded, e.g. page 2 covers
     * items 31 to 60.
     */
    private int mActionCommentPageSize = 30;
    /**
     * Comments of every loaded page in order; loadComments clears or trims it before appending,
     * and the comment adapter is given this same list.
     */
    private List<ActionComment> mCurActionCommentList = null;
    /**
     * Logged-in user from config; its account is sent as CreateUser when posting a comment.
     */
    private VellezaUser mCurUser = null;

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        // Placeholder title; setLastIndex replaces it with the action's name at the end of setup.
        toolbarTitle.setText(R.string.home);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("mCurRobotActionInfoIndex", mCurRobotActionInfoIndex);
        outState.putInt("curActionCommentCount", curActionCommentCount);
        outState.putInt("mCurActionCommentPageIndex",mCurActionCommentPageIndex);
        // The casts rely on the runtime types: the list from getParcelableArrayListExtra is an
        // ArrayList, and the comment list is created as an ArrayList.
        outState.putParcelableArrayList("mRobotActionInfoList",(ArrayList<? extends Parcelable>)robotActionInfoList);
        outState.putSerializable("mCurActionCommentList",(Serializable)mCurActionCommentList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState){
        setContentView(R.layout.activity_action_play);
        mCurUser = VellezaConfig.getConfig(VellezaConfig.Config.CurUser, VellezaUser.class);

        if(savedInstanceState == null) {
            mCurActionCommentList = new ArrayList<>();
            Intent intent = getIntent();
            // With no extra the first action is shown.
            mCurRobotActionInfoIndex = intent.getIntExtra("mCurRobotActionInfoIndex", 0);
            robotActionInfoList = intent.getParcelableArrayListExtra("mRobotActionInfoList");
        } else {
            mCurRobotActionInfoIndex = savedInstanceState.getInt("mCurRobotActionInfoIndex");
            curActionCommentCount = savedInstanceState.getInt("curActionCommentCount");
            robotActionInfoList = savedInstanceState.getParcelableArrayList("mRobotActionInfoList");
            mCurActionCommentList = (List<ActionComment>) savedInstanceState.getSerializable("mCurActionCommentList");
        }

        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));

        iv_action_icon = (ImageView) ViewUtils.findView(this, R.id.iv_action_icon);
        btn_action_send = (RippleView) ViewUtils.findView(this, R.id.btn_action_send);
        btn_previous = (RippleView) ViewUtils.findView(this, R.id.btn_previous);
        btn_next = (RippleView) ViewUtils.findView(this, R.id.btn_next);
        btn_praise = (RippleView) ViewUtils.findView(this, R.id.btn_praise);
        tv_praise_count = (TextView) ViewUtils.findView(this, R.id.tv_praise_count);
        tv_add_praise = (TextView) ViewUtils.findView(this, R.id.tv_add_praise);
        tv_download_count = (TextView) ViewUtils.findView(this, R.id.tv_download_count);
        tabLayout = (TabLayout) ViewUtils.findView(this, com.velleza.robot.mandi.R.id.tabs);
        viewPager = (ViewPager) ViewUtils.findView(this, R.id.viewpager);
        ll_bottom_input_box = ViewUtils.findView(this, R.id.ll_bottom_input_box);
        et_comment_enter = (EditText) ViewUtils.findView(ll_bottom_input_box, R.id.et_comment_enter);
        btn_comment_send = (Button) ViewUtils.findView(ll_bottom_input_box, R.id.btn_comment_send);
        // Adds the clear behaviour from EditTextClearable to the comment box.
        EditTextClearable.addClearable(et_comment_enter);

        // The two lists are created in code and become the pager's pages directly, so they need no
        // layout entry.
        action_list = new RecyclerView(this);
        comment_list = new RecyclerView(this);

        btn_action_send.setOnRippleCompleteListener(this);
        btn_previous.setOnRippleCompleteListener(this);
        btn_next.setOnRippleCompleteListener(this);
        btn_praise.setOnRippleCompleteListener(this);

        et_comment_enter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled for any non-empty text; whitespace-only text still
                // passes here but is rejected after trimming in onButtonClick.
                btn_comment_send.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        action_list.setDescendantFocusability(RecyclerView.FOCUS_AFTER_DESCENDANTS);
        action_list.setDescendantFocusability(RecyclerView.FOCUS_AFTER_DESCENDANTS);
        action_list.setLayoutParams(new ViewPager.LayoutParams());
        comment_list.setLayoutParams(new ViewPager.LayoutParams());
        action_list.setItemAnimator(new DefaultItemAnimator());
        comment_list.setItemAnimator(new DefaultItemAnimator());
        action_list.setLayoutManager(new MyLinearLayoutManager(activity));
        comment_list.setLayoutManager(new MyLinearLayoutManager(activity));
        // Type 0 builds the action row adapter and any other type the comment row adapter.
        actionAdapter = (BaseQuickAdapter<RobotActionInfo, BaseViewHolder>) this.createAdapter(0);
        actionAdapter.bindToRecyclerView(action_list);
        commentAdapter = (BaseQuickAdapter<ActionComment, BaseViewHolder>) this.createAdapter(1);
        commentAdapter.bindToRecyclerView(comment_list);
        // Load-more fires when the list is scrolled to within one item of its end.
        commentAdapter.setAutoLoadMoreSize(1);
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the next page only while the loaded pages do not cover the total, e.g.
                // total 75 with page 2 loaded: 60 < 75 so page 3 is requested; after page 3, 90 >=
                // 75 so loading ends. With nothing loaded, load-more is switched off.
                if(mCurActionCommentList.size() > 0 && curActionCommentCount > 0) {
                    if(mCurActionCommentPageIndex * mActionCommentPageSize < curActionCommentCount) {
                        loadComments(robotActionInfoList.get(mCurRobotActionInfoIndex)._id, mCurActionCommentPageIndex+1, null);
                    } else {
                        commentAdapter.loadMoreEnd();
                    }
                } else {
                    commentAdapter.disableLoadMoreIfNotFullPage();
                }
            }
        }, comment_list);

        // Fixed two-page adapter that returns each RecyclerView itself as the page key, so
        // isViewFromObject is a plain identity check.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.action_list : R.string.comments_section);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(position == 0 ? action_list : comment_list);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                RecyclerView r = (position == 0 ? action_list : comment_list);
                container.addView(r, 0);
                return r;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The comment input box is shown only on the comments page (position 1).
                ll_bottom_input_box.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        actionAdapter.setNewData(robotActionInfoList);
        setLastIndex(mCurRobotActionInfoIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private ImageView iv_action_icon;
    private RippleView btn_action_send;
    private RippleView btn_previous;
    private RippleView btn_next;
    private RippleView btn_praise;
    private TextView tv_praise_count;
    private TextView tv_add_praise;
    private TextView tv_download_count;
    private View ll_bottom_input_box;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private EditText et_comment_enter;
    private Button btn_comment_send;

    private RecyclerView action_list;
    private RecyclerView comment_list;
    private BaseQuickAdapter<RobotActionInfo, BaseViewHolder> actionAdapter;
    private BaseQuickAdapter<ActionComment, BaseViewHolder> commentAdapter;

    @Override
    public void onButtonClick(final View view) {
        final String context = et_comment_enter.getText().toString().trim();
        if(TextUtils.isEmpty(context)){
            return;
        }
        if (VellezaConfig.getCurrentDevice() == null) {
            ToastUtils.showCenteredToast(activity, R.string.tips_no_controled_device);
            return;
        }
        // If no throttle comes back, the request goes ahead with no repeat guard.
        final RequestThrottle throttle = RequestThrottle.getOrCreate(view);
        if (throttle != null) {
            if(throttle.isRapidRepeat()) {
                return;
            }
            throttle.locked = true;
        }
        helper.execute(Api.R_Add_Robot_DZ_Comment_V1, new ApiAction(){
            @Override
            public Call createCall(Api api, @TypeOrParameterMarker Class returnType, HttpCallback callback) {
                callback.init(false, String.class);
                RobotActionInfo robotActionInfo = robotActionInfoList.get(mCurRobotActionInfoIndex);
                // The comment text goes into a single-quoted JSON string
                String escapedContext = context.replace("\\", "\\\\").replace("'", "\\'");
                // Backslashes were doubled before quotes were escaped, so the backslash added in
                // front of a quote is not doubled again: it's becomes it\'s; in the other order it
                // would become it\\'s, which ends the string early.
                return manager.request(api.name(), false, String.format("{'Robot_DZ_Id':'%s','CreateUser':'%s','Context':'%s'}",
                        robotActionInfo._id, mCurUser.getAccount(), escapedContext), returnType, callback);
            }

            @Override
            public void onError(Throwable e) {
                throttle.locked = false;
                ToastUtils.showCenteredToast(activity, R.string.tips_send_failed);
            }

            @Override
            public void onResult(Object result, boolean isTrue) {
                throttle.locked = false;
                // Success needs both the helper's success flag and a non-empty response.
                if (isTrue && !TextUtils.isEmpty(result.toString())) {
                    ToastUtils.showCenteredToast(activity, R.string.tips_send_successed);
                    et_comment_enter.setText("");

                    // 重新加载评论列表
                    int pageIndex = mCurActionCommentPageIndex;
                    // Chooses the page to reload from the counts held before the post. With no
                    // comments, or less than one full page loaded, page 1 is requested. Otherwise,
                    // if the loaded pages reach the old total exactly the next page is requested,
                    // e.g. page 2 with total 60 gives 60 <= 60 and requests page 3. With total 65
                    // page 2 is requested again.
                    if(curActionCommentCount == 0) {
                        pageIndex = 1;
                    } else if(mCurActionCommentList == null || mCurActionCommentList.size() < mActionCommentPageSize) {
                        pageIndex = 1;
                    } else if(mActionCommentPageSize * pageIndex <= curActionCommentCount){
                        ++pageIndex;
                    }

                    // The completion runs only after the page has merged, so the scroll targets
                    // the new last item.
                    loadComments(robotActionInfoList.get(mCurRobotActionInfoIndex)._id, pageIndex, new Runnable(){
                        @Override
                        public void run() {
                            comment_list.getLayoutManager().scrollToPosition(mCurActionCommentList.size()-1 );
                        }
                    });
                } else {
                    ToastUtils.showCenteredToast(activity, R.string.tips_send_failed);
                }
            }
        });
    }

    /**
     * Shows the action at index: title, icon, praise and download counts. It then either reuses
     * the comment list from saved state (when the adapter has no data list and saved comments
     * exist) or resets the comment state and fetches page 1. mCurActionCommentList must be
     * non-null here, which both paths in loadViewAndDataAfterOnCreate ensure.
     */
    private void setLastIndex(int index) {
        final RobotActionInfo robotActionInfo = robotActionInfoList.get(index);
        toolbarTitle.setText(robotActionInfo.Name);

        // The image and the picture1 error drawable are set as the view's background, not its
        // source.
        Glide.with(activity).load(Uri.parse(robotActionInfo.Img_url)).transform(new BitmapTransform(activity)).
                error(R.drawable.picture1).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                iv_action_icon.setBackgroundDrawable(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                iv_action_icon.setBackgroundDrawable(errorDrawable);
            }
        });
        // Counts come from the local object, so a praise counted in onComplete shows here after
        // navigation.
        tv_praise_count.setText("" + robotActionInfo.FabulousCount);
        tv_download_count.setText("" + robotActionInfo.DownCount);
        if (commentAdapter.getData() == null && mCurActionCommentList != null && mCurActionCommentList.size() > 0) {
            commentAdapter.setNewData(mCurActionCommentList);
        } else {
            // Count and page are zeroed before fetching so load-more cannot ask for a page of the
            // previous action while page 1 is in flight.
            mCurActionCommentList.clear();
            curActionCommentCount = 0;
            mCurActionCommentPageIndex = 0;
            loadComments(robotActionInfo._id, 1, null);
        }
    }

    /**
     * Fetches one page of comments for an action and merges it into mCurActionCommentList. The
     * request runs in doInBackground, which posts the parsed grid (or null when the response is
     * null) to the handler with what = 0. onResult then updates the count, list, adapter and page
     * index and runs the optional completion.
     */
    private void loadComments(final String robotDzId, final int pageIndex, final Runnable completion) {
        // Route the callback through the inner-class proxy unless it already is one
        final Runnable proxiedCompletion = completion != null
                && !InnerClassHelper.SimpleInnerClassProxyClassForRunnable.class.isInstance(completion)
                ? InnerClassHelper.createProxyInnerClassInstance(this, completion) : completion;
        helper.execute(Api.R_Get_Robot_DZ_Comment_V1, new ApiAction() {
            @Override
            public void doInBackground(Api api, android.os.Handler handler) {
                // The page number and page size go into the JSON payload as PageIndex and
                // PageCount.
                JSONObject jobj = manager.requestObject(api.name(), String.format("{'Robot_DZ_Id':'%s','PageIndex':%s,'PageCount':%s}",
                        robotDzId, pageIndex, mActionCommentPageSize), JSONObject.class);
                EasyUIDataGrid dt = null;
                if (jobj != null) {
                    dt = new EasyUIDataGrid<ActionComment>();
                    dt.setValue(jobj, ActionComment.class);
                }
                android.os.Message.obtain(handler, 0, dt).sendToTarget();
            }

            @Override
            public void onError(Throwable e) {
                commentAdapter.loadMoreFail();
            }

            @Override
            public void onResult(Object result, boolean isTrue) {
                if (isTrue) {
                    EasyUIDataGrid dt = (EasyUIDataGrid) result;
                    curActionCommentCount = dt.total;
                    // Page 1 replaces everything; a later page first cuts the list back to the
                    // items before that page, so a page asked for again replaces its old copy.
                    // E.g. 45 items and page 2: the first 30 are kept, 15 are dropped, and the new
                    // rows are appended.
                    if(pageIndex == 1) {
                        mCurActionCommentList.clear();
                    } else if (mCurActionCommentList.size() > (pageIndex - 1) * mActionCommentPageSize) {
                        mCurActionCommentList.subList((pageIndex - 1) * mActionCommentPageSize, mCurActionCommentList.size()).clear();
                    }
                    mCurActionCommentList.addAll(dt.rows);
                    commentAdapter.setNewData(mCurActionCommentList);
                    // The page index moves only on success, so a failed load-more asks for the
                    // same page next time.
                    mCurActionCommentPageIndex = pageIndex;
                    commentAdapter.loadMoreComplete();
                    if(proxiedCompletion != null) {
                        proxiedCompletion.run();
                    }
                } else {
                    commentAdapter.loadMoreFail();
                }
                // Runs after both success and failure, turning load-more off when the list does
                // not fill the screen.
                commentAdapter.disableLoadMoreIfNotFullPage();
            }
        });
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()) {
            case R.id.btn_action_send:
                if (VellezaConfig.getCurrentDevice() == null) {
                    ToastUtils.showCenteredToast(activity, R.string.tips_no_controled_device);
                    return;
                }
                // Sends only when the index points inside the list.
                if (robotActionInfoList != null && mCurRobotActionInfoIndex >= 0 && mCurRobotActionInfoIndex < robotActionInfoList.size()) {
                    final RequestThrottle throttle = RequestThrottle.getOrCreate(rippleView);
                    if (throttle != null) {
                        if(throttle.isRapidRepeat()) {
                            return;
                        }
                        // Locks the throttle and gives it a 1500 ms interval; the IoT callback
                        // unlocks it.
                        throttle.locked = true;
                        throttle.intervalMillis = 1500;
                    }
                    // The packet is addressed from the stored IoT config: the destination comes
                    // from its token and the source from its topic. The payload is
                    // name:<Name>;id:<_id> as UTF-8 bytes.
                    IotConfig iotConfig = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
                    DataPackage dp = new DataPackage();
                    dp.setApi(com.velleza.smartrobot.iot.Api.ExecuteNetworkAction);
                    dp.setDestAddr(DataPackage.Address.create(iotConfig.token, false));
                    dp.setSrcAddr(DataPackage.Address.create(iotConfig.topic, false));
                    RobotActionInfo robotActionInfo = robotActionInfoList.get(mCurRobotActionInfoIndex);
                    String content = String.format("name:%s;id:%s", robotActionInfo.Name, robotActionInfo._id);
                    try {
                        dp.content = content.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The callback is wrapped through InnerClassHelper's proxy before being handed
                    // to the IoT manager; its result unlocks the throttle and shows a toast.
                    iotManager.sendRequest(iotConfig, dp, InnerClassHelper.createProxyInnerClassInstance(true, this, new IotRequest(){
                        @Override
                        public void onResult(boolean isTrue, DataPackage dp) {
                            throttle.locked = false;
                            ToastUtils.showCenteredToast(activity, isTrue ?
                                    R.string.tips_send_successed : R.string.tips_send_failed);
                        }}));
                }
                break;
            case R.id.btn_previous:
                if (robotActionInfoList != null && robotActionInfoList.size() > 0) {
                    // Wraps backwards, e.g. index 0 of 5 actions becomes 4.
                    --mCurRobotActionInfoIndex;
                    if(mCurRobotActionInfoIndex < 0) {
                        mCurRobotActionInfoIndex = robotActionInfoList.size()-1;
                    }
                    setLastIndex(mCurRobotActionInfoIndex);
                }
                break;
            case R.id.btn_next:
                if (robotActionInfoList != null && robotActionInfoList.size() > 0) {
                    // Wraps forwards, e.g. index 4 of 5 actions becomes 0.
                    ++mCurRobotActionInfoIndex;
                    if(mCurRobotActionInfoIndex >= robotActionInfoList.size()) {
                        mCurRobotActionInfoIndex = 0;
                    }
                    setLastIndex(mCurRobotActionInfoIndex);
                }
                break;
            case R.id.btn_praise:
                // Praise needs a controlled device even though the request itself goes over HTTP.
                if (VellezaConfig.getCurrentDevice() == null) {
                    ToastUtils.showCenteredToast(activity, R.string.tips_no_controled_device);
                    return;
                }
                helper.execute(Api.R_ActionLibs_dianzan, new ApiAction() {
                    @Override
                    public void doInBackground(Api api, Handler handler) {
                        String result = manager.requestObject(api.name(), String.format("{'_id':'%s'}",
                                robotActionInfoList.get(mCurRobotActionInfoIndex)._id), String.class);
                        Message.obtain(handler, 0, result).sendToTarget();
                    }

                    @Override
                    public boolean isSuccess(Object result) {
                        // A non-empty response string counts as success.
                        return !TextUtils.isEmpty((String) result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResult(Object result, boolean isTrue) {
                        if(isTrue) {
                            RobotActionInfo robotActionInfo = robotActionInfoList.get(mCurRobotActionInfoIndex);
                            // The count is raised locally instead of being fetched again, and
                            // stays on the list item for later display.
                            robotActionInfo.FabulousCount++;
                            tv_praise_count.setText("" + robotActionInfo.FabulousCount);
                            // The +1 label rises by its own top margin while fading out over 400
                            // ms, e.g. with a 40 px margin at value 0.5 it sits 20 px up at alpha
                            // 0.5. Resetting translation and alpha first restarts the animation
                            // from the same spot on every praise.
                            final int deltaY = ((ViewGroup.MarginLayoutParams)tv_add_praise.getLayoutParams()).topMargin;
                            ViewHelper.setTranslationY(tv_add_praise, 0.0F);
                            ViewHelper.setAlpha(tv_add_praise, 1.0F);
                            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(400L);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float value = (Float) animation.getAnimatedValue();
                                    ViewHelper.setTranslationY(tv_add_praise, -value * deltaY);
                                    ViewHelper.setAlpha(tv_add_praise, 1.0F - value);
                                }

                            });
                            animator.start();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Builds the action row adapter for type 0 and the comment row adapter for any other type.
     */
    private BaseQuickAdapter createAdapter(final int type) {
        if (type == 0) {
            return new BaseQuickAdapter<RobotActionInfo, BaseViewHolder>(R.layout.rv_item_action1) {
                @Override
                protected void convert(BaseViewHolder helper, RobotActionInfo item) {
                    bindAction(helper, item);
                }

                // Set just before the inflating overload runs and cleared on first use, so a
                // holder created from a view by any other path keeps its own background.
                private boolean needItemBackground;

                @Override
                protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
                    needItemBackground = true;
                    return super.createBaseViewHolder(parent, layoutResId);
                }

                @Override
                protected BaseViewHolder createBaseViewHolder(View view) {
                    // Only views inflated by the adapter itself get the selector background
                    if (needItemBackground) {
                        needItemBackground = false;
                        // Gives the row a state selector that combines a described white rectangle
                        // with the listview_item_on drawable.
                        view.setBackgroundDrawable(StatedButton.newSelector(StatedButton.parseSescribedBackgroundDrawable(activity,
                                "$shape{'Shape':'rectangle','SolidColor':'#FFFFFF'}"), activity.getResources().getDrawable(R.drawable.listview_item_on)));
                    }
                    return super.createBaseViewHolder(view);
                }

                protected void bindAction(BaseViewHolder helper, final RobotActionInfo item) {
                    final ImageView iv_action_icon = (ImageView) helper.getView(R.id.iv_action_icon);
                    Glide.with(activity).load(Uri.parse(item.Img_url)).
                            transform(new BitmapTransform(activity)).error(R.drawable.picture).
                            into(new ViewTarget<ImageView, GlideDrawable>(iv_action_icon) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            iv_action_icon.setBackgroundDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            iv_action_icon.setBackgroundDrawable(errorDrawable);
                        }
                    });
                    helper.setText(R.id.tv_action_name, item.Name);
                    helper.setText(R.id.tv_action_download_count, "" + item.DownCount);
                    // Rows hide their praise count; only the header shows it.
                    helper.setVisible(R.id.tv_action_praise_count, false);
                    ((RippleView)helper.itemView).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView rippleView) {
                            // The tapped item is located in the adapter data; tapping the row
                            // already shown does nothing, so its comments are not reloaded.
                            final int index = actionAdapter.getData().indexOf(item);
                            if (index != mCurRobotActionInfoIndex) {
                                mCurRobotActionInfoIndex = index;
                                setLastIndex(mCurRobotActionInfoIndex);
                            }
                        }
                    });
                }
            };
        } else {
            return new BaseQuickAdapter<ActionComment, BaseViewHolder>(R.layout.rv_item_comment) {
                @Override
                protected void convert(BaseViewHolder helper, ActionComment item) {
                    bindComment(helper, item);
                }

                protected void bindComment(BaseViewHolder helper, final ActionComment item) {
                    helper.setText(R.id.tv_user, item.CreateUser);
                    // CreateTIme is formatted through DateUtil before display.
                    helper.setText(R.id.tv_comment_date, DateUtil.format(item.CreateTIme));
                    helper.setText(R.id.tv_comment_content, item.Context);
                }
            };
        }
    }
}
