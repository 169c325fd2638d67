package com.velleza.smarthome.cylife.ui.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.scene.NormalScene;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.scene.SceneMgr;
import com.quavarel.mobile.sdk.scene.Service;
import com.quavarel.mobile.sdk.scene.TriggerTime;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.widgets.BottomMenu;

/**
 * 情景列表: 点击执行情景, 长按编辑/删除, 右上角添加新情景
 */
public class SceneListFragment extends BaseSmartHomeFragment {
    // EditSceneFragment reports a created or deleted scene with this request code
    private static final int REQUEST_EDIT_SCENE = 101;

    private EasyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<Scene, BaseViewHolder> adapter;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pageHost != null) {
            pageHost.setTitleRes(R.string.cy_scene);
            pageHost.setMenuItemRes(2, R.string.cy_add, -1);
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
                    Scene scene = new NormalScene();
                    scene.setName(activity.getString(R.string.cy_scene) + " " + (adapter.getData().size() + 1));
                    scene.setLogo(Service.ID_SCENE_OTHER);
                    openSceneEditor(scene, true);
                }
            });
            // back from the editor: show what it saved
            if (adapter != null) {
                adapter.setNewData(SceneMgr.getScenes());
            }
        }
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new BaseQuickAdapter<Scene, BaseViewHolder>(R.layout.cy_rv_item_layout) {
            @Override
            protected void convert(BaseViewHolder helper, Scene item) {
                Drawable logo = item.getLogoIcon();
                if (logo != null) {
                    ((ImageView) helper.getView(R.id.iv_item_icon)).setImageDrawable(logo);
                } else {
                    helper.setImageResource(R.id.iv_item_icon, R.drawable.img_scene_normal_off);
                }
                helper.setText(R.id.tv_item_name, item.getName());
                TriggerTime triggerTime = item.getTriggerTime();
                helper.setText(R.id.tv_item_value, triggerTime != null ? triggerTime.getDescription() : "");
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
        adapter.setNewData(SceneMgr.getScenes());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                if (position < 0 || position >= adapter.getData().size()) return;
                executeScene(adapter.getItem(position));
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter a, View view, int position) {
                if (position < 0 || position >= adapter.getData().size()) return true;
                showSceneMenu(adapter.getItem(position));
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
                loadScenes();
            }
        });
        refreshLayout.autoRefresh(500L);
        return rootView;
    }

    private void loadScenes() {
        SceneMgr.loadData(InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(final int errorCode, String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode), new int[0]);
                    }
                });
            }

            @Override
            public void onFinish() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                        adapter.setNewData(SceneMgr.getScenes());
                    }
                });
            }
        }));
    }

    private void executeScene(Scene scene) {
        SceneMgr.execute(scene, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(activity.getString(R.string.cy_submitting));
                    }
                });
            }

            @Override
            public void onError(final int errorCode, String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode), new int[0]);
                    }
                });
            }

            @Override
            public void onFinish() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                    }
                });
            }
        }));
    }

    private void showSceneMenu(final Scene scene) {
        int color = activity.getResources().getColor(R.color.theme_main_blue);
        String[] items = new String[]{activity.getString(R.string.cy_edit),
                activity.getString(R.string.cy_delete),
                activity.getString(R.string.cy_cancel)};
        new BottomMenu(activity, 0, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onItemSelected(final PopupWindow window, int position) {
                switch (position) {
                    case 0:
                        window.dismiss();
                        // edit a copy: unsaved changes must not reach the SDK's list
                        openSceneEditor((Scene) scene.deepClone(), false);
                        break;
                    case 1:
                        deleteScene(scene, window);
                        break;
                    default:
                        window.dismiss();
                        break;
                }
            }
        }, new int[]{color, 0x88FF0000, 0xFF0000FF}, items).show(rootView);
    }

    private void deleteScene(Scene scene, final PopupWindow window) {
        SceneMgr.deleteScene(scene.getId(), InnerClassHelper.createProxyInnerClassInstance(window, new StatusCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(activity.getString(R.string.cy_submitting));
                    }
                });
            }

            @Override
            public void onError(final int errorCode, String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        window.dismiss();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode), new int[0]);
                    }
                });
            }

            @Override
            public void onFinish() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        window.dismiss();
                        pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                        adapter.setNewData(SceneMgr.getScenes());
                    }
                });
            }
        }));
    }

    private void openSceneEditor(Scene scene, boolean isAdd) {
        BaseSmartHomeFragment fragment = new EditSceneFragment();
        fragment.setPageHost(pageHost);
        Bundle args = new Bundle();
        args.putSerializable("Scene", scene);
        args.putBoolean("IsAdd", isAdd);
        fragment.setArguments(args);
        fragment.setTargetFragment(this, REQUEST_EDIT_SCENE);
        pageHost.showFragment(0, fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_SCENE && adapter != null) {
            adapter.setNewData(SceneMgr.getScenes());
        }
    }
}
