/*
 * Shows a grid of top-level early-education categories loaded from a remote list request. Creating
 * the view and each pull-to-refresh both go through onRefresh, whose callback parses the
 * response's "cats" array, replaces the classifications field and tells the adapter to redraw. The
 * adapter reads that field and the tile size computed in onCreateView, picks a local icon for each
 * category id, and opens the second-level list screen for the tapped category. The grid shows
 * nothing until the first request with retcode 0 returns a non-empty list.
 */
package com.velleza.smartrobot.fragment;

import retrofit2.Response;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.activity.SecondLevelClassificationListActivity;
import com.velleza.smartrobot.config.IdaddyService;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Classification;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.StatedButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 早幼教栏目
 */
public class EarlyEducationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private GridView gridView;
    /**
     * Null until the first parsed response; after that the callback replaces the whole list rather
     * than editing it.
     */
    private List<Classification> classifications;
    int columnCount;
    /**
     * Tile width in pixels, set in onCreateView before the adapter is attached, so getView can
     * read it.
     */
    int itemWidth;
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Null and empty both give 0, so the grid can be drawn before any data arrives.
            return (classifications != null && !classifications.isEmpty()) ? classifications.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Classification c = classifications.get(position);
            if (null == convertView) {
                convertView = View.inflate(activity, R.layout.item_edu, null);
            }
            // The icon is sized on every bind: the minimum height is three quarters of itemWidth,
            // so 264 px wide gives 198 px tall.
            StatedButton iv_icon = ViewUtils.ViewHolder.findCachedView(convertView, R.id.iv_icon);
            iv_icon.setMinHeight(3 * itemWidth / 4);
            iv_icon.setMinimumWidth(itemWidth);
            TextView tv_name = ViewUtils.ViewHolder.findCachedView(convertView, com.velleza.robot.mandi.R.id.tv_name);
            tv_name.setText(c.cat_name);
            // Categories with no entry in the custom icon map fall back to the default education
            // drawable.
            Integer iconResId = Classification.CustomCatIconStore.get(c.cat_id);
            if (iconResId != null) {
                iv_icon.setBackgroundResource(iconResId);
            } else {
                iv_icon.setBackgroundResource(R.drawable.edu_default);
            }
            // The tag carries the bound Classification, so the one shared listener can tell which
            // tile was tapped even when cells are reused.
            iv_icon.setTag(c);
            iv_icon.setOnClickListener(mListener);
            return convertView;
        }

        View.OnClickListener mListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        SecondLevelClassificationListActivity.class);
                // The second-level screen must read the category back with this exact extra key.
                intent.putExtra("Classification_FFAB78365CB03", (Classification) v.getTag());
                launchActivity(intent);
            }
        };
    };

    @Override
    protected void updateTitle() {
        ((BaseActivity) activity).getToolbarTitle().setText(R.string.early_edu);
    }

    public EarlyEducationFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_early_education, null);
        refreshLayout = ViewUtils.findView(rootView, com.velleza.robot.mandi.R.id.mRefreshLayout);
        gridView = ViewUtils.findView(rootView, com.velleza.robot.mandi.R.id.mGridView);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        // The column count comes from a string resource, so different resource qualifiers can set
        // it.
        columnCount = Integer.valueOf(getString(R.string.gridview_item_cat_columns));
        int height = VellezaConfig.getConfig(VellezaConfig.Config.ScreenHeight, Integer.class);
        int width = VellezaConfig.getConfig(VellezaConfig.Config.ScreenWidth, Integer.class);
        // Uses the shorter screen side, so the result is the same in both orientations, and
        // integer math. Example: a 1080x1920 screen with 3 columns and 16dp equal to 48 px gives
        // 1080/3 - 2*48 = 264.
        itemWidth = Math.min(height, width) / columnCount - (columnCount - 1) * DensityUtils.dp2px(activity, 16.0F);
        gridView.setAdapter(adapter);
        // Starts the first load as soon as the view is built, without waiting for a swipe.
        onRefresh();
        return rootView;
    }

    @Override
    public void onRefresh() {
        // Asks for the first 50 entries from offset 0.
        final String args = "{'offset':0,'limit':50,'cat_ids':['']}";
        dataStore.request("list", false, args, IdaddyService.class,
                InnerClassHelper.createProxyInnerClassInstance(true, this, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                // Stops the spinner before parsing, so it stops whether parsing succeeds or
                // throws.
                refreshLayout.setRefreshing(false);
                JsonObject json = response.body();
                try {
                    // Only retcode 0 is accepted; any other code leaves the current list and grid
                    // as they were.
                    if (0 == json.get("retcode").getAsInt()) {
                        JsonObject jaudioinfos = json.getAsJsonObject("audioinfos");
                        JsonArray jstorys = jaudioinfos.getAsJsonArray("cats");
                        classifications = new Gson().fromJson(jstorys, new TypeToken<ArrayList<Classification>>() {
                        }.getType());
                        // An empty parse result still replaces the field, but the grid is not
                        // notified.
                        if (classifications != null && !classifications.isEmpty()) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse error, such as a missing body or field, goes to the same path as a
                    // network failure.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                refreshLayout.setRefreshing(false);
            }
        }));
    }
}
