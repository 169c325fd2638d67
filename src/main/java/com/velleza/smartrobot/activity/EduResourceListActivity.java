/*
 * Shows one Classification's educational resources as a paged list. The classification comes from
 * the intent or from saved state and supplies the title and cat_id. loadData posts a "list"
 * request through IdaddyService. Its callback replaces the adapter data when the offset is 0 (from
 * onRefresh) or appends to it (from onLoadMoreRequested), and updates the loading layout and the
 * adapter's load-more state. Tapping an item opens EduResourcePlayActivity with that item and the
 * whole loaded list.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.IdaddyService;
import com.velleza.smartrobot.entity.Classification;
import com.velleza.smartrobot.entity.EduResource;
import com.velleza.smartrobot.utils.CircleCropTransform;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.view.StatedButton;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class EduResourceListActivity extends BaseListActivity {

    /**
     * The size of this adapter's data is both the offset for the next page and the limit for a
     * refresh.
     */
    private BaseQuickAdapter<EduResource, BaseViewHolder> adapter;
    private Classification classification;
    /**
     * Holds the number of items per load-more page; it is also the unit for the refresh cap in
     * loadData.
     */
    private int pageSize = 50;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The classification is saved under the same key the intent uses, so onCreate restores it
        // the same way.
        outState.putParcelable("Classification_FFAB78365C58A", classification);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(classification.cat_name);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {

        super.loadViewAndDataAfterOnCreate(savedInstanceState);

        getContentView().setBackgroundColor(0xffe6e8e8);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 0);

        // A fresh or empty adapter triggers a first load. Otherwise the loaded items move to a new
        // adapter bound to this recyclerView, and no new request is made.
        boolean shouldCreateAdapter = adapter == null || adapter.getData() == null || adapter.getData().isEmpty();
        if (shouldCreateAdapter) {
            adapter = createAdapter();
            adapter.bindToRecyclerView(recyclerView);
            onRefresh();
        } else {
            List<EduResource> list = adapter.getData();
            adapter = createAdapter();
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(list);
        }
        adapter.openLoadAnimation(4);
        adapter.setOnLoadMoreListener(this, recyclerView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The classification is assigned before super.onCreate, so it is already set when the base
        // class's creation code runs; initToolbar2 reads cat_name from it.
        classification = savedInstanceState == null ?
                (Classification) getIntent().getParcelableExtra("Classification_FFAB78365C58A") :
                (Classification) savedInstanceState.getParcelable("Classification_FFAB78365C58A");
        super.onCreate(savedInstanceState);
    }

    private BaseQuickAdapter<EduResource, BaseViewHolder> createAdapter() {
        return new BaseQuickAdapter<EduResource, BaseViewHolder>(R.layout.list_item_eduresource) {

            @Override
            protected BaseViewHolder createBaseViewHolder(View view) {
                // Each item's background comes from StatedButton.newSelector, built from a white
                // rectangle and the listview_item_on drawable.
                view.setBackgroundDrawable(StatedButton.newSelector(
                        StatedButton.parseSescribedBackgroundDrawable(activity, "$shape{'Shape':'rectangle','SolidColor':'#FFFFFF'}"),
                        activity.getResources().getDrawable(R.drawable.listview_item_on)));
                return super.createBaseViewHolder(view);
            }

            @Override
            protected void convert(BaseViewHolder baseViewHolder, final EduResource resource) {
                bindView(baseViewHolder, resource);
            }

            protected void bindView(final BaseViewHolder holder, final EduResource resource) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, EduResourcePlayActivity.class);
                        intent.putExtra("Key_CurEduResource", resource);
                        // The adapter's whole data list is sent along, so the player gets every
                        // item loaded so far, not only the tapped one.
                        intent.putParcelableArrayListExtra("Key_EduResourceList", (ArrayList<? extends Parcelable>) adapter.getData());
                        startActivityWithTransition(intent);
                    }
                });

                // A null icon loads null and ends on the edu_default error drawable. The custom
                // target sets every drawable it receives (placeholder, result or error) as the
                // ImageView's background rather than its image.
                Glide.with(activity)
                        .load(resource.icon == null ? null : Uri.parse(resource.icon))
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransform(activity)})
                        .placeholder(R.drawable.edu_default)
                        .error(R.drawable.edu_default)
                        .into(new com.bumptech.glide.request.target.ViewTarget<ImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable>((ImageView) holder.getView(R.id.iv_edu_icon)) {
                            @Override
                            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                                ((ImageView) holder.getView(R.id.iv_edu_icon)).setBackgroundDrawable(resource);
                            }

                            @Override
                            public void onLoadStarted(Drawable drawable) {
                                ((ImageView) holder.getView(R.id.iv_edu_icon)).setBackgroundDrawable(drawable);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable drawable) {
                                ((ImageView) holder.getView(R.id.iv_edu_icon)).setBackgroundDrawable(drawable);
                            }

                        });

                holder.setText(R.id.tv_edu_name, resource.name);
                holder.setText(R.id.tv_edu_performer, resource.performer);

                // A chapter count of zero hides the chapters label.
                if (resource.chapter_count == 0)
                    holder.setVisible(R.id.tv_edu_chapters, false);
                else {
                    holder.setVisible(R.id.tv_edu_chapters, true);
                    holder.setText(R.id.tv_edu_chapters, String.format(activity.getString(R.string.format_chapters), resource.chapter_count));
                }

                // A price of 0 shows the "free" string in grey; any other price is formatted and
                // shown in blue.
                if (resource.price == 0) {
                    holder.setText(R.id.tv_edu_price, R.string.free);
                    holder.setTextColor(R.id.tv_edu_price, 0xff767676);
                } else {
                    holder.setText(R.id.tv_edu_price, String.format(activity.getString(R.string.format_price), String.valueOf(resource.price)));
                    holder.setTextColor(R.id.tv_edu_price, 0xff3b70f6);
                }
                // This formatted text replaces the plain performer name set above.
                holder.setText(R.id.tv_edu_performer, String.format(activity.getString(R.string.format_performer), resource.performer));
                // Example: an age_from of 3 and an age_to of 6 pass "3-6" into format_age.
                holder.setText(R.id.tv_edu_age, String.format(activity.getString(R.string.format_age), resource.age_from + "-" + resource.age_to));
            }
        };
    }

    /**
     * Requests limit items from offset for this classification. With pageSize 50, a refresh asking
     * for 200 is cut to 100, while one asking for 120 stays at 120, since only limits above 150
     * are cut.
     */
    private void loadData(final int offset, int limit) {
        // a refresh of a long list reloads at most two pages
        if (offset == 0 && limit > pageSize * 3)
            limit = pageSize * 2;
        Log.w("load()", String.format("cat_id=%s,offset=%s,limit=%s", classification.cat_id, offset, limit));
        // The body is a single-quoted JSON-like string with cat_ids, offset and limit filled in,
        // and chapter and verbose fixed at 1.
        manager.request("list",
                false,
                String.format("{'cat_ids':[%s],'chapter':%s,'offset':%s,'limit':%s,'verbose':%s}", classification.cat_id, 1, offset, limit, 1),
                IdaddyService.class,
                InnerClassHelper.createProxyInnerClassInstance(true, activity, new HttpCallback<JsonObject>() {
                    @Override
                    public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                        // The recyclerView is re-enabled on every response, undoing the disable in
                        // onLoadMoreRequested.
                        recyclerView.setEnabled(true);
                        try {
                            JsonObject obj = response.body();
                            Log.w("load()", obj.toString());
                            // A retcode of 0 means success, and the items are read from
                            // audioinfos.contents.
                            if (obj.get("retcode").getAsInt() == 0) {
                                JsonArray arr = obj.getAsJsonObject("audioinfos")
                                        .getAsJsonArray("contents");
                                List<EduResource> list = new Gson().fromJson(arr, new TypeToken<ArrayList<EduResource>>() {
                                }.getType());
                                for (EduResource resource : list) {
                                    // Each item is stamped with this classification's cat_id
                                    // before initCats runs.
                                    resource.catId = classification.cat_id;
                                    resource.initCats();
                                }
                                refreshLayout.setRefreshing(false);
                                // An empty first page sets loading status 1, and an empty later
                                // page leaves the list as it is; in both cases load-more is ended
                                // just below.
                                if (list == null || list.isEmpty()) {
                                    if (offset == 0)
                                        loadingLayout.setStatus(1);
                                } else {
                                    // An offset of 0 replaces the list and sets status 0; a later
                                    // page is appended instead.
                                    if (offset == 0) {
                                        adapter.setNewData(list);
                                        loadingLayout.setStatus(0);
                                    } else {
                                        adapter.addData(list);
                                    }
                                    adapter.loadMoreComplete();
                                }
                                if (list == null || list.isEmpty())
                                    adapter.loadMoreEnd(false);
                            } else {
                                // A non-zero retcode also sets status 1 on a first page, and it
                                // marks load-more as failed.
                                if (offset == 0)
                                    loadingLayout.setStatus(1);
                                refreshLayout.setRefreshing(false);
                                adapter.loadMoreFail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse problem, such as a missing field or body, goes through the
                            // same path as a network failure.
                            onFailure(call, e);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                        Log.e("load()", t.toString());
                        recyclerView.setEnabled(true);
                        refreshLayout.setRefreshing(false);
                        // A failed later page marks load-more as failed and keeps the list; a
                        // failed first page sets status 2.
                        if (offset > 0)
                            adapter.loadMoreFail();
                        else
                            loadingLayout.setStatus(2);
                    }
                }));
    }

    @Override
    public void onRefresh() {
        // A refresh reloads as many items as are shown, or one page when the list is empty. For
        // example, 80 shown gives a limit of 80, and 200 shown gives 200, which loadData cuts to
        // 100.
        int limit = adapter.getData() == null || adapter.getData().isEmpty() ? pageSize : adapter.getData().size();
        loadData(0, limit);
    }

    @Override
    public void onLoadMoreRequested() {
        // Runs only once something is loaded. The recyclerView is disabled until the response
        // arrives, and the offset is the current count; for example, 50 items load 50 more from
        // offset 50.
        if (adapter.getData() != null && adapter.getData().size() > 0) {
            recyclerView.setEnabled(false);
            loadData(adapter.getData().size(), pageSize);
        }
    }
}
