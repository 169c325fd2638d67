/*
 * Shows a paged list of robot actions for one action classification of the current device, with
 * pull-to-refresh and load-more. The classification comes from the launching intent or from saved
 * state, and its Data list is the list the adapter displays. loadActions builds a request on a
 * background thread and posts the resulting list to a handler. onResult then replaces or extends
 * classification.Data and hands it to the adapter. Classifications flagged IsTypeName are fetched
 * a page at a time from a search endpoint. Others are reloaded whole by finding the server's
 * classification of the same name. Tapping a row opens the player with the full list and the
 * tapped index.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.ActionClassification;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.entity.EasyUIDataGrid;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.entity.RobotActionInfo;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.BitmapTransform;
import com.velleza.smartrobot.view.StatedButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActionListActivity extends BaseListActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the rows being shown in Data; in non-IsTypeName mode loadActions may replace it with
     * the server's matching object, and the saved-state bundle keeps that replacement.
     */
    private ActionClassification classification;

    private Device device;
    /**
     * Set from the server's total only in IsTypeName mode; onResult compares it with the list size
     * to decide whether more pages remain.
     */
    private int totalCount = 0;

    /**
     * Both the requested page size and the divisor used to turn a row count into a page number.
     */
    private int pageSize = 30;

    private String account;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("mActionClassification", classification);
        outState.setClassLoader(ActionClassification.class.getClassLoader());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        device = VellezaConfig.getCurrentDevice();
        // A saved bundle takes priority over the intent extra, so a classification replaced while
        // loading survives recreation.
        classification = savedInstanceState == null ? getIntent().getParcelableExtra("mActionClassification") : savedInstanceState.getParcelable("mActionClassification");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {

        super.loadViewAndDataAfterOnCreate(savedInstanceState);

        account = VellezaConfig.getConfig(VellezaConfig.Config.CurUser, VellezaUser.class).getAccount();

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // With no rows yet, a fresh adapter is bound and page 1 is requested; otherwise the
        // existing rows move into a new adapter bound to the current RecyclerView without any
        // request.
        if (adapter == null || adapter.getData() == null || adapter.getData().isEmpty()) {
            adapter = createAdapter();
            adapter.bindToRecyclerView(recyclerView);
            loadActions(1, pageSize);
        } else {
            List<RobotActionInfo> datas = adapter.getData();
            adapter = createAdapter();
            adapter.bindToRecyclerView(recyclerView);
            adapter.setNewData(datas);
        }
        adapter.openLoadAnimation(4);
        // Load-more is wired only for IsTypeName classifications, because the other mode gets the
        // whole Data list in one response.
        if (classification.IsTypeName) {
            adapter.disableLoadMoreIfNotFullPage();
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    if (classification.Data == null || classification.Data.isEmpty()) {
                        return;
                    }
                    // Derives the next 1-based page from the loaded row count: 60 rows give page 2
                    // with remainder 0, so page 3 is asked for; 10 rows give page 0, which is
                    // raised to 1 and makes onResult replace the list.
                    int mod = classification.Data.size() % pageSize;
                    int page = classification.Data.size() / pageSize;
                    if (mod == 0) {
                        page++;
                    }
                    if (page == 0) {
                        page = 1;
                    }
                    loadActions(page, pageSize);
                }
            }, recyclerView);
        }
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(classification.Name);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        int page = 1;
        // Refresh asks for page 1 sized to the current row count so the list keeps its length,
        // capped at three pages: 100 rows give 100/30 = 3 and keep 100, while 120 rows give 4 and
        // are cut to 90; the count only affects the IsTypeName request.
        int count = classification.Data == null || classification.Data.isEmpty() ? pageSize : classification.Data.size();
        int mod = count / pageSize;
        if (mod > 3) {
            count = 3 * pageSize;
        }
        this.loadActions(page, count);
    }

    private void loadActions(final int page, final int count) {
        // Disabled for the duration of the request; both onResult and onError enable it again.
        recyclerView.setEnabled(false);
        helper.execute(classification.IsTypeName ? Api.R_SearchActionLibs_V1 : Api.R_SearchActionLibs_V3, new ApiAction() {
            @Override
            public void doInBackground(final Api api, Handler handler) {
                List datas = null;
                if (classification.IsTypeName) {
                    // Sends the classification name as 'type', the device type, and page and count
                    // as PageIndex and PageSize, with Name and LoginName left empty and IsStateOk
                    // true.
                    JSONObject jsonObject = manager.requestObject(api.name(), String.format("{'opt':{'Name':'%s','IsStateOk':%s,'type':'%s','LoginName':'%s','Device_TypeId':%s,'PageIndex':%s,'PageSize':%s}}", "", true, classification.Name, "", device.DeviceTypeID, page, count), JSONObject.class);
                    if (jsonObject != null) {
                        // EasyUIDataGrid splits the response into total, which feeds totalCount,
                        // and the rows of this page.
                        EasyUIDataGrid<RobotActionInfo> data = new EasyUIDataGrid<RobotActionInfo>();
                        data.setValue(jsonObject, RobotActionInfo.class);
                        totalCount = data.total;
                        datas = data.rows;
                    }
                } else {
                    // Fetches every classification for the device type and adopts the first
                    // non-IsTypeName one with the same name; if the list is null or nothing
                    // matches, the current Data is returned unchanged.
                    List<ActionClassification> list = manager.requestList(api.name(), String.format("{'DeviceTypeId':%s}", device.DeviceTypeID), ActionClassification.class);
                    if (list != null) {
                        for (ActionClassification action : list) {
                            if (!action.IsTypeName && classification.Name.equals(action.Name)) {
                                classification = action;
                                break;
                            }
                        }
                    }
                    datas = classification.Data;
                }
                // The list, which may be null, goes out as the message object with what 0.
                android.os.Message.obtain(handler, 0, datas).sendToTarget();
            }

            @Override
            public boolean isSuccess(final Object o) {
                return super.isSuccess(o);
            }

            @Override
            public void onResult(Object o, boolean succeed) {
                refreshLayout.setRefreshing(false);
                recyclerView.setEnabled(true);
                if (succeed) {
                    List<RobotActionInfo> data = (List<RobotActionInfo>) o;
                    // Page 1 replaces everything: an empty result sets status 1 and ends
                    // load-more, and a result as large as totalCount also ends it.
                    if (page == 1) {
                        adapter.setEnableLoadMore(true);
                        if (data == null || data.isEmpty()) {
                            loadingLayout.setStatus(1);
                            adapter.loadMoreEnd();
                        } else {
                            loadingLayout.setStatus(0);
                            if(data.size() == totalCount){
                                adapter.loadMoreEnd();
                            }else {
                                adapter.loadMoreComplete();
                            }
                        }
                        classification.Data = data;
                        adapter.setNewData(classification.Data);
                    } else {
                        // temp is the number of rows beyond the last full page; with 75 rows it is
                        // 15, so the list is cut to 60 before the fetched rows are appended.
                        int temp = classification.Data.size() % pageSize;
                        // An empty later page completes the load-more without ending it, so
                        // another attempt can follow.
                        if (data == null || data.size() <= 0) {
                            adapter.loadMoreComplete();
                        } else {
                            if (temp == 0) {
                                classification.Data.addAll(data);
                            } else {
                                classification.Data = new ArrayList<RobotActionInfo>(classification.Data.subList(0, classification.Data.size() - temp));
                                classification.Data.addAll(data);
                            }
                            adapter.setNewData(classification.Data);
                            if(totalCount == classification.Data.size()) {
                                adapter.loadMoreEnd();
                            }else {
                                adapter.loadMoreComplete();
                            }
                        }
                    }
                } else {
                    adapter.loadMoreFail();
                    loadingLayout.setStatus(1);
                }
                // Runs after every result, so load-more switches off whenever the rows do not fill
                // the screen.
                adapter.disableLoadMoreIfNotFullPage();
            }

            @Override
            public void onError(Throwable e) {
                // Only a failed first page changes the loading layout to status 2; a failed later
                // page keeps the rows and marks load-more as failed.
                if (e != null) {
                    e.printStackTrace();
                }
                refreshLayout.setRefreshing(false);
                recyclerView.setEnabled(true);
                adapter.loadMoreFail();
                if (page == 1) {
                    loadingLayout.setStatus(2);
                }
            }
        });
    }


    /**
     * Null until loadViewAndDataAfterOnCreate; its rows are carried over whenever that method
     * builds a new adapter.
     */
    private BaseQuickAdapter<RobotActionInfo, BaseViewHolder> adapter = null;

    private BaseQuickAdapter<RobotActionInfo, BaseViewHolder> createAdapter() {
        return new BaseQuickAdapter<RobotActionInfo, BaseViewHolder>(R.layout.rv_item_action1) {

            @Override
            protected void convert(BaseViewHolder holder, RobotActionInfo item) {
                bindAction(holder, item);
            }

            // Raised by the layout-id overload just before it delegates, so the View overload
            // styles a row only when reached through that path and then lowers the flag.
            private boolean flag;

            @Override
            protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
                flag = true;
                return super.createBaseViewHolder(parent, layoutResId);
            }

            @Override
            protected BaseViewHolder createBaseViewHolder(View view) {
                if (flag) {
                    flag = false;
                    Drawable selected = activity.getResources().getDrawable(R.drawable.listview_item_on);
                    Drawable drawable = StatedButton.parseSescribedBackgroundDrawable(activity, "$shape{'Shape':'rectangle','SolidColor':'#FFFFFF'}");
                    // Row background is a selector built from a plain white rectangle and the
                    // listview_item_on drawable.
                    view.setBackgroundDrawable(StatedButton.newSelector(drawable, selected));
                }
                return super.createBaseViewHolder(view);
            }

            protected void bindAction(BaseViewHolder holder, final RobotActionInfo data) {
                if (data == null) {
                    return;
                }
                final ImageView iconView = (ImageView) holder.getView(R.id.iv_action_icon);
                // The icon goes through BitmapTransform and is set as the view's background rather
                // than its image; on failure the picture drawable is used as the background.
                Glide.with(activity).load(Uri.parse(data.Img_url)).transform(new BitmapTransform(activity)).error(R.drawable.picture).into(new ViewTarget<ImageView, GlideDrawable>(iconView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        iconView.setBackgroundDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        iconView.setBackgroundDrawable(errorDrawable);
                    }
                });
                // Forces the icon into a 64dp square regardless of the layout's size.
                iconView.getLayoutParams().height = DensityUtils.dpToPx(activity, 64);
                iconView.getLayoutParams().width = iconView.getLayoutParams().height;
                TextView textView = (TextView) holder.getView(R.id.tv_action_name);
                textView.setTextSize(14f);
                textView.setText(data.Name);

                StatedButton textView2 = (StatedButton) holder.getView(R.id.tv_action_download_count);
                textView2.setTextSize(12f);
                // Appending an empty string turns the count into text for setText.
                textView2.setText(data.DownCount + "");

                StatedButton textView3 = (StatedButton) holder.getView(R.id.tv_action_praise_count);
                textView3.setTextSize(12f);
                textView3.setDrawableScale(1.5f);
                textView3.setText(data.FabulousCount + "");

                RippleView rippleView = (RippleView) holder.itemView;
                rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView v) {
                        Intent intent = new Intent(activity, ActionPlayActivity1.class);
                        // Sends the adapter's whole list plus the tapped item's position; the cast
                        // needs the data to be an ArrayList, and indexOf returns the first equal
                        // item.
                        ArrayList<RobotActionInfo> list = (ArrayList<RobotActionInfo>) getData();
                        intent.putParcelableArrayListExtra("mRobotActionInfoList", list);
                        intent.putExtra("mCurRobotActionInfoIndex", list.indexOf(data));
                        // Request code 10; onActivityResult only passes results to the superclass,
                        // so nothing here reacts to them.
                        startActivityForResult(intent, 10);
                        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_close_exit);
                    }
                });
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
