/*
 * Base for list screens: it lays out a pull-to-refresh RecyclerView inside a LoadingLayout and
 * sends the layout's reload action to onRefresh, so pull and reload share one loading routine.
 * onRefresh and onLoadMoreRequested do nothing here; subclasses fill them in.
 */
package com.velleza.smartrobot.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.utils.ViewUtils;
import com.weavey.loading.lib.LoadingLayout;

public abstract class BaseListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener{

    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected LoadingLayout loadingLayout;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_list);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));

        refreshLayout = (SwipeRefreshLayout) ViewUtils.findView(this, com.velleza.robot.mandi.R.id.mRefreshLayout);
        loadingLayout = (LoadingLayout) ViewUtils.findView(this, R.id.mLoadingLayout);

        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        recyclerView = (RecyclerView) ViewUtils.findView(this, com.velleza.robot.mandi.R.id.mRecyclerView);
        refreshLayout.setOnRefreshListener(this);
        // A reload from the error or empty view goes through the same path as a swipe.
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View view) {
                onRefresh();
            }
        });

        // Only a fresh start is put into the loading state; a restored activity is not reset to
        // it.
        if (savedInstanceState == null) {

            // show the loading state
            loadingLayout.setStatus(4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Paging hook from BaseQuickAdapter; it does nothing unless a subclass overrides it.
     */
    @Override
    public void onLoadMoreRequested() {

    }

    @Override
    public void onRefresh() {

    }
}
