/*
 * Shows one educational resource (or one of its chapters) in a header, lists either the resources
 * passed in or the current resource's chapters, and sends play or stop commands for it to the
 * selected IoT device. The shared state (resourceList, currentResource, chapterIndex) is read from
 * the saved bundle or the intent in loadViewAndDataAfterOnCreate and written back in
 * onSaveInstanceState. For resources with chapters, both onRefresh and onLoadMoreRequested go
 * through loadChapters. Its response replaces currentResource, rebuilds the adapter on the first
 * page and merges later pages into it. onButtonClick reads currentResource and chapterIndex to
 * build the payload, and pendingCall keeps the latest chapter query so it can be cancelled.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.IdaddyService;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Chapter;
import com.velleza.smartrobot.entity.EduResource;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.utils.CircleCropTransform;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.RequestThrottle;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.timqi.collapsibletextview.CollapsibleTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the refresh and load-more listener, so a pull-to-refresh and reaching the end of the
 * list both lead to a chapter query.
 */
public class EduResourcePlayActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private ImageView iconView;//教育资源图标
    private TextView priceView;//价格
    private CollapsibleTextView nameView;//名称
    private CollapsibleTextView descriptionView;//描述
    private TextView performerView;//演员
    private TextView ageView;//适用年龄

    /**
     * The list that is shown when the current resource has no chapters; it is kept unchanged while
     * resources are switched.
     */
    public List<EduResource> resourceList;//教育资源列表
    private EduResource currentResource;//当前播放的教育资源[章节]
    /**
     * Index into currentResource.chapters. showCurrentResource uses it for the title and
     * onButtonClick uses it to choose the chapter to send; it is reset to 0 whenever another
     * resource is picked.
     */
    private int chapterIndex;//当前播放的章节,当currentResource没有章节时,这里为0

    /**
     * The item type is fixed when createAdapter runs (Chapter or EduResource, depending on
     * currentResource at that moment), so the adapter is rebuilt whenever that type must change.
     */
    private BaseQuickAdapter adapter;//播放列表
    /**
     * Limit for each chapter page, and also the first-refresh limit when no chapters are shown
     * yet.
     */
    protected int pageSize = 50;
    /**
     * The most recent chapter query from loadChapters. It is cancelled on destroy and before a new
     * chapter load is started on a user action.
     */
    private Call pendingCall;//挂起的调用

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The cast requires resourceList to be an ArrayList, which holds for lists read by
        // getParcelableArrayListExtra and getParcelableArrayList.
        outState.putParcelableArrayList("Key_EduResourceList", (ArrayList<EduResource>) resourceList);
        outState.putParcelable("Key_CurEduResource", currentResource);
        outState.putInt("chapterIndex", chapterIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        //取消未完成的请求
        if (pendingCall != null && pendingCall.isExecuted()) {
            pendingCall.cancel();
            pendingCall = null;
        }
        super.onDestroy();
    }

    private void showResourceInfo(String name, String performer, String age, float price, String description, String iconUrl) {
        //显示图标
        if (!TextUtils.isEmpty(iconUrl)) {
            // The icon is drawn as the view background through a SimpleTarget, so the placeholder,
            // the loaded image and the error image all replace the background in turn.
            Glide.with(activity).load(Uri.parse(iconUrl))
                    .transform(new CircleCropTransform(activity))
                    .placeholder(R.drawable.edu_default)
                    .error(R.drawable.edu_default)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable bitmap, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            iconView.setBackgroundDrawable(bitmap);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            iconView.setBackgroundDrawable(placeholder);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            iconView.setBackgroundDrawable(errorDrawable);
                        }
                    });
        } else {
            iconView.setBackgroundResource(R.drawable.edu_default);
        }
        // The same name goes to the two-line toolbar title and to the collapsible name view.
        toolbarTitle.setText(name);
        nameView.setFullString(name);
        descriptionView.setFullString(description);


        // Formats the age range and then strips every space, so a value of "3-6" ends up with no
        // spaces anywhere in the label.
        ageView.setText(String.format(getString(R.string.format_age), age).replaceAll(" ", ""));
        // An empty or null performer is replaced by a fixed fallback name before formatting.
        performerView.setText(String.format(getString(R.string.format_performer), TextUtils.isEmpty(performer) ? "轶名" : performer).replaceAll(" ", ""));

        // Only an exact zero price shows the free label, in grey; any other value is shown in blue
        // through the price format with its spaces removed.
        if (price == 0f) {
            priceView.setText(R.string.free);
            priceView.setTextColor(0xFFB8B8B8);
        } else {
            priceView.setTextColor(0xFF3B70F6);
            priceView.setText(String.format(getString(R.string.format_price), String.valueOf(price)).replaceAll(" ", ""));
        }
    }

    @Override
    public void onButtonClick(final View target) {
        //检查是否已经选择了目标设备        
        if (VellezaConfig.getCurrentDevice() == null) {
            ToastUtils.showCenteredToast(activity, R.string.tips_no_controled_device);
            return;
        }

        //检查是否允许继续请求
        final RequestThrottle throttle = RequestThrottle.getOrCreate(target);
        if (throttle != null) {
            if (throttle.isRapidRepeat()) {
                return;
            }
            throttle.locked = true;
        }

        //目标地址信息
        IotConfig config = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);

        //需要发送给IOT的数据内容
        DataPackage input = new DataPackage();
        input.setApi(Api.PlayEducationResource);
        input.setDestAddr(DataPackage.Address.create(config.token, false));
        input.setSrcAddr(DataPackage.Address.create(config.topic, false));

        try {
            Chapter chapter = null;
            // A resource with chapters needs its chapter list. If the list is not loaded yet, the
            // click cancels any running query, starts a refresh, raises the throttle interval to
            // 1500 ms so quick retaps are dropped while loading, and returns without sending
            // anything.
            if (currentResource.has_chapter == 1) {
                if (currentResource.chapters != null) {
                    // chapterIndex selects the chapter to play; it comes from a row tap or from
                    // the saved state.
                    chapter = currentResource.chapters.get(chapterIndex);
                } else {
                    if (pendingCall != null && pendingCall.isExecuted()) {
                        pendingCall.cancel();
                        pendingCall = null;
                    }
                    onRefresh();
                    throttle.intervalMillis = 1500;
                    ToastUtils.showCenteredToast(activity, R.string.tips_chapters_no_load_wait);
                    return;
                }
            } else {
                // Resources without chapters keep the short 250 ms interval.
                throttle.intervalMillis = 250;
            }
            //播放停止
            if (target.getId() == R.id.btn_stop) {
                input.content = "{'providerId':-1}".getBytes("UTF-8");
            } else {
                input.content = String.format("{'providerId':1,'resId':'%s','chapterId':'%s','chapter_no':%s}",
                        currentResource.id,//教育资源ID
                        currentResource.has_chapter == 1 ? chapter.chapter_id : "",//章节ID
                        currentResource.has_chapter == 1 ? chapter.order_no : 0//播放顺序号
                ).getBytes("UTF-8");
            }

        } catch (Exception e) {
            e.printStackTrace();
            throttle.locked = false;
            throttle.intervalMillis = 250;
            return;
        }

        //发送给指定地址上的IOT设备
        iotManager.sendRequest(config, input, InnerClassHelper.createProxyInnerClassInstance(true, this, new IotRequest() {
            @Override
            public void onResult(boolean isSuccessed, DataPackage response) {
                throttle.locked = false;
                throttle.intervalMillis = 250;
                ToastUtils.showCenteredToast(activity, isSuccessed ? R.string.tips_send_successed : R.string.tips_send_failed);
            }
        }));
    }


    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        //解析参数
        if (savedInstanceState != null) {
            currentResource = savedInstanceState.getParcelable("Key_CurEduResource");
            resourceList = savedInstanceState.getParcelableArrayList("Key_EduResourceList");
            chapterIndex = savedInstanceState.getInt("chapterIndex");
        } else {
            Intent intent = getIntent();
            currentResource = intent.getParcelableExtra("Key_CurEduResource");
            resourceList = intent.getParcelableArrayListExtra("Key_EduResourceList");
            chapterIndex = 0;
        }
        setContentView(R.layout.activity_edu_resource_play);
        initToolbar2();
        // Two lines are allowed because the title may hold a chapter name instead of the resource
        // name.
        toolbarTitle.setLines(2);
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));

        refreshLayout = (SwipeRefreshLayout) ViewUtils.findView(this, com.velleza.robot.mandi.R.id.mRefreshLayout);
        recyclerView = (RecyclerView) ViewUtils.findView(this, com.velleza.robot.mandi.R.id.mRecyclerView);
        iconView = (ImageView) ViewUtils.findView(this, R.id.iv_edu_icon);
        priceView = (TextView) ViewUtils.findView(this, R.id.tv_edu_price);
        nameView = (CollapsibleTextView) ViewUtils.findView(this, R.id.tv_edu_name);
        descriptionView = (CollapsibleTextView) ViewUtils.findView(this, R.id.tv_description);
        performerView = (TextView) ViewUtils.findView(this, R.id.tv_edu_performer);
        ageView = (TextView) ViewUtils.findView(this, R.id.tv_edu_age);

        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //如果当前已有带有章节的教育资源要显示
        if (currentResource != null && currentResource.has_chapter == 1) {
            if (currentResource.chapters == null) {
                //如果当前教育资源没有章节,则加载章节
                onRefresh();
            } else {
                //直接显示播放列表
                adapter = createAdapter();
                adapter.bindToRecyclerView(recyclerView);
                adapter.setOnLoadMoreListener(this, recyclerView);
                adapter.setNewData(currentResource.chapters);
                adapter.openLoadAnimation(4);
                showCurrentResource();
            }
        } else {
            // The header is filled before the resource list adapter is bound.
            showCurrentResource();
            adapter = createAdapter();
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(resourceList);
            adapter.openLoadAnimation(4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void showCurrentResource() {
        if (currentResource != null) {
            String name = currentResource.name;
            String performer = currentResource.performer;
            // The age text joins the two bounds with a dash, so age_from 3 and age_to 6 give
            // "3-6".
            String age = currentResource.age_from + "-" + currentResource.age_to;
            float price = currentResource.price;
            String description = currentResource.description;
            String iconUrl = currentResource.icon;

            //显示章节+资源名称
            if (currentResource.has_chapter == 1 && currentResource.chapters != null && currentResource.chapters.size() > 0) {
                name = currentResource.chapters.get(chapterIndex).name;
            }
            showResourceInfo(name, performer, age, price, description, iconUrl);
        }
    }

    /**
     * 创建教育资源列表适配器
     *
     * @return 适配器,当前教育资源为空时返回null
     */
    private BaseQuickAdapter createAdapter() {
        BaseQuickAdapter baseQuickAdapter = null;
        if (currentResource != null) {
            // The adapter's item type follows currentResource at creation, so a switch from the
            // resource list to chapters needs a new adapter, which loadChapters builds at offset
            // 0.
            if (currentResource.has_chapter == 1) {
                baseQuickAdapter = new BaseQuickAdapter<Chapter, BaseViewHolder>(R.layout.list_item_eduresource_small) {
                    @Override
                    protected void convert(BaseViewHolder viewHolder, Chapter data) {
                        bindChapter(viewHolder, data);
                    }

                    protected void bindChapter(final BaseViewHolder viewHolder, final Chapter chapter) {
                        // Every chapter row uses the current resource's icon, and a null icon URL
                        // loads null so the error drawable is shown.
                        Glide.with(activity).load(currentResource.icon == null ? null : Uri.parse(currentResource.icon))
                                .transform(new CircleCropTransform(activity))
                                .placeholder(R.drawable.edu_default)
                                .error(R.drawable.edu_default)
                                .into(new SimpleTarget<GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(GlideDrawable bitmap, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        ((ImageView) viewHolder.getView(R.id.iv_edu_icon)).setBackgroundDrawable(bitmap);
                                    }

                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {
                                        ((ImageView) viewHolder.getView(R.id.iv_edu_icon)).setBackgroundDrawable(placeholder);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        ((ImageView) viewHolder.getView(R.id.iv_edu_icon)).setBackgroundDrawable(errorDrawable);
                                    }
                                });
                        viewHolder.setText(R.id.tv_edu_name, chapter.name);
                        viewHolder.setText(R.id.tv_edu_performer, currentResource.performer);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The index is looked up in the adapter's data. A tap only updates
                                // the header; nothing is sent until a button is clicked.
                                chapterIndex = getData().indexOf(chapter);
                                showCurrentResource();
                            }
                        });
                    }
                };
            } else {
                baseQuickAdapter = new BaseQuickAdapter<EduResource, BaseViewHolder>(R.layout.list_item_eduresource_small) {
                    @Override
                    protected void convert(BaseViewHolder viewHolder, EduResource data) {
                        bindResource(viewHolder, data);
                    }

                    protected void bindResource(final BaseViewHolder viewHolder, final EduResource resource) {
                        // Unlike the chapter rows, this ViewTarget is bound to the row's image
                        // view, so Glide keeps track of the request on that view when rows are
                        // recycled.
                        Glide.with(activity).load(resource.icon == null ? null : Uri.parse(resource.icon))
                                .transform(new CircleCropTransform(activity))
                                .placeholder(R.drawable.edu_default)
                                .error(R.drawable.edu_default)
                                .into(new ViewTarget<ImageView, GlideDrawable>((ImageView) viewHolder.getView(R.id.iv_edu_icon)) {
                                    @Override
                                    public void onResourceReady(GlideDrawable bitmap, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                        ((ImageView) viewHolder.getView(R.id.iv_edu_icon)).setBackgroundDrawable(bitmap);
                                    }

                                    @Override
                                    public void onLoadStarted(Drawable placeholder) {
                                        ((ImageView) viewHolder.getView(R.id.iv_edu_icon)).setBackgroundDrawable(placeholder);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        ((ImageView) viewHolder.getView(R.id.iv_edu_icon)).setBackgroundDrawable(errorDrawable);
                                    }
                                });
                        viewHolder.setText(R.id.tv_edu_name, resource.name);
                        viewHolder.setText(R.id.tv_edu_performer, resource.performer);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the resource that is already current does nothing; ids
                                // are compared with equals.
                                if (currentResource.id.equals(resource.id)) {
                                    return;
                                }
                                chapterIndex = 0;
                                currentResource = resource;
                                // Picking a chaptered resource whose chapters are not loaded
                                // cancels the previous query and loads them. The resource list
                                // stays on screen until the first page arrives and loadChapters
                                // swaps in a chapter adapter.
                                if (currentResource.has_chapter == 1 && currentResource.chapters == null) {
                                    if (pendingCall != null && pendingCall.isExecuted()) {
                                        pendingCall.cancel();
                                        pendingCall = null;
                                    }
                                    onRefresh();
                                } else {
                                    showCurrentResource();
                                }
                            }
                        });
                    }
                };
            }
        }
        return baseQuickAdapter;
    }


    @Override
    public void onRefresh() {
        if (currentResource != null && currentResource.has_chapter == 1) {
            // A refresh always reloads from offset 0. If chapters are already shown, the limit is
            // their count, so a refresh keeps everything loaded so far; for example, 120 shown
            // chapters give limit 120. Otherwise the limit is pageSize, which is 50.
            loadChapters(0, adapter != null && adapter.getData() != null && !adapter.getData().isEmpty() && adapter.getData().get(0) instanceof Chapter ? adapter.getData().size() : pageSize);
        } else {
            // Without chapters there is nothing to reload, so the spinner is simply stopped.
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        if (currentResource != null && currentResource.has_chapter == 1) {
            // The list is disabled until the response arrives. The next page starts at the loaded
            // count, so with 50 chapters loaded the query uses offset 50 and limit 50.
            recyclerView.setEnabled(false);
            //从已加载的章节数开始加载下一页
            loadChapters((adapter != null && adapter.getData() != null && adapter.getData().size() != 0 ? adapter.getData().size() : 0), pageSize);
        } else {
            // The resource list has no paging, so load-more is completed at once and disabled when
            // the list does not fill a page.
            recyclerView.setEnabled(true);
            adapter.loadMoreComplete();
            adapter.disableLoadMoreIfNotFullPage();
        }
    }

    /**
     * 加载当前播放资源的章节
     *
     * @param offset 开始位置
     * @param limit  加载数量
     */
    private void loadChapters(final int offset, int limit) {
        // The query asks for one content id with verbose 1. The result replaces pendingCall, and
        // the callback is wrapped through InnerClassHelper with the activity.
        pendingCall = manager.request("query", false, String.format("{'content_ids':['%s'],'offset':%s,'limit':%s,'verbose':%s}", currentResource.id, offset, limit, 1), IdaddyService.class, InnerClassHelper.createProxyInnerClassInstance(true, activity, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // List and spinner are re-enabled before parsing, so they recover even if parsing
                // throws.
                recyclerView.setEnabled(true);
                refreshLayout.setRefreshing(false);
                try {
                    JsonObject json = response.body();
                    if (json.get("retcode").getAsInt() == 0) {
                        // The first content entry becomes the new currentResource, and its
                        // chapters field holds only this page.
                        JsonArray array = json.getAsJsonObject("audioinfos").getAsJsonArray("contents");//应该只有一条
                        if (array.size() > 0) {
                            currentResource = new Gson().fromJson(array.get(0), EduResource.class);
                            List<Chapter> chapters = currentResource.chapters;//章节
                            List<Chapter> mergedChapters = new ArrayList<>();
                            // For later pages, the first offset items already in the adapter are
                            // kept ahead of the new ones.
                            if (offset > 0) {
                                mergedChapters.addAll(adapter.getData().subList(0, offset));
                            }
                            // Because array.size() is already known to be above zero here, hasMore
                            // is true exactly when this page has at least one chapter.
                            boolean hasMore = array.size() != 0 && !(chapters == null || chapters.isEmpty());
                            // The first page rebuilds the adapter as a chapter adapter and
                            // refreshes the header. This is where a switch from the resource list
                            // to chapters takes effect.
                            if (offset == 0) {
                                adapter = createAdapter();
                                adapter.bindToRecyclerView(recyclerView);
                                adapter.setOnLoadMoreListener(EduResourcePlayActivity.this, recyclerView);
                                adapter.openLoadAnimation(4);
                                showCurrentResource();
                            }
                            if (hasMore) {
                                // Later pages are appended. For example, 50 kept and 50 new give
                                // 100 chapters, stored on the new currentResource and shown.
                                if (offset > 0) {
                                    mergedChapters.addAll(chapters);
                                    currentResource.chapters = chapters = mergedChapters;
                                }
                                adapter.setNewData(chapters);

                                adapter.loadMoreComplete();
                                // Load-more is turned off when the shown chapters do not fill a
                                // page, which ends paging after a short last page.
                                adapter.disableLoadMoreIfNotFullPage();
                            } else if (chapters == null || chapters.isEmpty()) {
                                if (offset > 0) {
                                    currentResource.chapters = mergedChapters;
                                }
                                adapter.loadMoreEnd(false);
                            }
                        }
                    } else {
                        // A nonzero retcode marks the load-more as failed, so the adapter lets the
                        // user retry.
                        adapter.loadMoreFail();
                        adapter.disableLoadMoreIfNotFullPage();
                    }
                } catch (Exception e) {
                    // Parsing errors, such as missing fields or a null body, take the same path as
                    // network failures, with a null call.
                    onFailure(null, e);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // An error on the first page only stops the spinners. An error on a later page
                // also marks load-more as failed, so the page can be requested again.
                logger.debug("load", t.toString());
                recyclerView.setEnabled(true);
                refreshLayout.setRefreshing(false);
                if (offset > 0) {
                    adapter.loadMoreFail();
                }
                if (t != null && t.toString().startsWith("java.net.")) {

                }
            }
        }));

    }
}
