package com.velleza.smarthome.cylife.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.AppEnv;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.security.LejiaCamera;
import com.quavarel.mobile.sdk.security.SecurityDataCenter;
import com.quavarel.mobile.sdk.security.SecurityMgr;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.widgets.BottomMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 乐家无线摄像头列表: 下拉刷新, 长按删除, 右上角添加摄像头
 */
public class LejiaCameraListFragment extends BaseSmartHomeFragment {
    private EasyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<LejiaCamera, BaseViewHolder> adapter;
    private List<LejiaCamera> cameras = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        List<LejiaCamera> list = args == null ? null : (List<LejiaCamera>) args.getSerializable("lejia_camera_list");
        if (list == null) {
            list = SecurityDataCenter.getLejiaCameraInfoList();
        }
        if (list != null) {
            cameras.addAll(list);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pageHost != null) {
            pageHost.setTitleRes(R.string.cy_lejia_wireless_cameras);
            pageHost.setMenuItemRes(2, R.string.cy_add_camera, -1);
            pageHost.setPosition(2, View.VISIBLE);
            pageHost.setPosition(0, View.VISIBLE);
            pageHost.setClickListener(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
            pageHost.setClickListener(2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseSmartHomeFragment fragment = new AddLejiaCameraFragment();
                    fragment.setPageHost(pageHost);
                    pageHost.showFragment(0, fragment);
                }
            });
        }
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new BaseQuickAdapter<LejiaCamera, BaseViewHolder>(R.layout.cy_rv_item_layout) {
            @Override
            protected void convert(BaseViewHolder helper, LejiaCamera item) {
                helper.setImageResource(R.id.iv_item_icon, R.drawable.icon_lejia_camera);
                // the SDK's LejiaCamera exposes only its cloud ID
                helper.setText(R.id.tv_item_name, item.getCameraID());
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        refreshLayout = new EasyRefreshLayout(activity);
        refreshLayout.setLoadMoreModel(LoadModel.NONE);
        rootView = refreshLayout;

        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshLayout.addView(recyclerView);

        adapter = createAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setNewData(cameras);
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter a, View view, int position) {
                if (position < 0 || position >= cameras.size()) return true;
                showDeleteMenu(cameras.get(position));
                return true;
            }
        });

        refreshLayout.setEnablePullToRefresh(true);
        refreshLayout.addEasyEvent(new EasyRefreshLayout.EasyEvent() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefreshing() {
                loadCameras();
            }
        });
        return rootView;
    }

    private void loadCameras() {
        SecurityMgr.queryLejiaCameraInfoList(new DataCallback<List<LejiaCamera>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(final List<LejiaCamera> data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                        cameras.clear();
                        if (data != null) cameras.addAll(data);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(final int code, String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(code), new int[0]);
                    }
                });
            }
        });
    }

    private void showDeleteMenu(final LejiaCamera camera) {
        String[] items = new String[]{activity.getString(R.string.cy_delete), activity.getString(R.string.cy_cancel)};
        new BottomMenu(activity, 0, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onItemSelected(PopupWindow window, int position) {
                window.dismiss();
                if (position == 0) {
                    deleteCamera(camera);
                }
            }
        }, new int[]{0x88FF0000, 0xFF0000FF}, items).show(rootView);
    }

    // SecurityMgr.delLejiaCamera calls onFinish when it starts and onSuccess when the camera is deleted
    private void deleteCamera(final LejiaCamera camera) {
        SecurityMgr.delLejiaCamera(camera.getCameraID(), InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onFinish() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(activity.getString(R.string.cy_submitting));
                    }
                });
            }

            @Override
            public void onError(final int code, String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(code), new int[0]);
                    }
                });
            }

            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                        cameras.remove(camera);
                        adapter.notifyDataSetChanged();
                        // the security page's camera grid listens for this (camera ID under the "" key)
                        Intent intent = new Intent(AppEnv.ACTION_LEJIA_CAMERA_DEL);
                        intent.putExtra("", camera.getCameraID());
                        activity.sendBroadcast(intent);
                    }
                });
            }
        }));
    }
}
