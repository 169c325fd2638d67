/*
 * Provides a screen for creating or editing a scene: a name row, an execution-time row and a list
 * of device actions, plus a nested dialog for picking the execution time. onCreateView reads the
 * Scene and IsAdd arguments and builds the action list with its empty view and footer, while
 * onHiddenChanged sets up the shared host toolbar each time the page is shown. Child screens
 * report back through onActivityResult: request 100 carries a TriggerTime from the dialog, and
 * 1001 or 1002 carry an updated Scene from the action chooser. Server calls go through SceneMgr or
 * Scene, and their callbacks post UI work to mainHandler; a create or delete then tells the target
 * fragment with code 101 and navigates back.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.scene.Action;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.scene.SceneMgr;
import com.quavarel.mobile.sdk.scene.TriggerTime;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.util.DeviceUtils;
import com.velleza.smarthome.cylife.util.DimenUtil;
import com.velleza.smarthome.cylife.widgets.BottomMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses pageHost, activity, mainHandler, rootView and tag, which are not declared here and so come
 * from BaseSmartHomeFragment; the Scene argument must be present before onCreateView runs.
 */
public class EditSceneFragment extends BaseSmartHomeFragment {
    /**
     * Scene being edited; it is replaced wholesale after a rename succeeds or an action chooser
     * returns, so no other code should hold on to an older reference.
     */
    Scene scene;
    /**
     * True when creating a new scene, and the default when the IsAdd argument is absent; it
     * switches the toolbar button, the name row and how a chosen trigger time is saved.
     */
    boolean isAdd;
    private RecyclerView actionList;
    /**
     * Adapter over the scene's device actions; it also carries the empty view and the footer with
     * the edit button.
     */
    private BaseQuickAdapter<Action, BaseViewHolder> adapter;
    private View sceneNameRow;
    private View executeTimeRow;
    private View divider;
    private TextView sceneNameView;
    TextView executeTimeView;
    /**
     * Footer row appended after the actions; it holds only the edit button.
     */
    private ViewGroup footerContainer;
    /**
     * Latest time returned by the dialog; in add mode it is only stored here and handed to
     * createScene, so it stays null if the user never picks a time.
     */
    private TriggerTime triggerTime;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The toolbar belongs to the host and other pages change it, so its title, slots and
        // listeners are set again every time this page becomes visible.
        if (!hidden && pageHost != null) {
            if (isAdd) {
                pageHost.setTitleRes(R.string.cy_add_new_scene);
            } else {
                pageHost.setTitle(scene.getName());
            }
            pageHost.setPosition(2, 0);
            pageHost.setPosition(0, 0);
            pageHost.setClickListener(0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Slot 0 acts as the back button.
                    activity.onBackPressed();
                }
            });
            // Slot 2 shows save text in add mode and a more icon in edit mode; the same slot's
            // click listener branches on isAdd in the same way.
            if (isAdd) {
                pageHost.setMenuItemRes(2,R.string.cy_save,-1);
            } else {
                pageHost.setMenuItemRes(2,-1,R.drawable.cy_icon_more);
            }

            pageHost.setClickListener(2,new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In edit mode slot 2 opens a bottom menu of rename, delete and cancel; in add
                    // mode it submits the new scene.
                    if (!isAdd) {
                        Resources res = activity.getResources();
                        String[] menuTitles = {res.getString(R.string.cy_modify_scene_name),
                                res.getString(R.string.cy_delete),
                                res.getString(R.string.cy_cancel)
                        };
                        // Each color pairs by index with the title at the same position in
                        // menuTitles.
                        int[] colors = {
                                res.getColor(R.color.theme_main_blue),
                                0x88FF0000,
                                0xFF0000FF
                        };
                        new BottomMenu(activity, 0, new BottomMenu.OnMenuItemClickListener() {
                            @Override
                            public void onItemSelected(final PopupWindow popupWindow, int position) {
                                Log.w(tag,"onItemClick:"+position);
                                // The position follows the order of menuTitles: 0 rename, 1
                                // delete, 2 cancel.
                                switch (position) {
                                    case 0:
                                        // Passes true so the new name goes through
                                        // SceneMgr.updateScene, since in edit mode the scene is
                                        // not held back for a later create.
                                        showRenameDialog(true);
                                        popupWindow.dismiss();
                                        break;
                                    case 1:
                                        // Deletes by scene id; the callback is wrapped through
                                        // InnerClassHelper with the popup window as the first
                                        // argument, and the popup stays open until an error or
                                        // finish callback closes it.
                                        SceneMgr.deleteScene(scene.getId(), InnerClassHelper.createProxyInnerClassInstance(popupWindow, new StatusCallback() {
                                            @Override
                                            public void onSuccess() {
                                                // Every callback body is posted to mainHandler
                                                // instead of touching views directly.
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showLoading(getString(R.string.cy_submitting));
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(int errorCode, String msg) {
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissLoading();
                                                        // The server's error text is shown first, then after
                                                        // 200 ms it is replaced by the generic failure tip.
                                                        pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode, new String[]{}));
                                                        popupWindow.dismiss();
                                                        mainHandler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                pageHost.setTitleResArgs(R.string.cy_tips_operate_failed);
                                                            }
                                                        },200);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFinish() {
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissLoading();
                                                        popupWindow.dismiss();
                                                        pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                                                        // Reports request code 101 to the fragment that
                                                        // opened this page before going back; if no target
                                                        // fragment was set, this line throws a
                                                        // NullPointerException.
                                                        getTargetFragment().onActivityResult(
                                                                101,0,null);
                                                        activity.onBackPressed();
                                                    }
                                                });
                                            }
                                        }));
                                        break;
                                    case 2:
                                        popupWindow.dismiss();
                                        break;
                                }
                            }
                        }, colors, menuTitles).show(view);
                    } else {
                        createScene();
                    }
                }
            });
        }

    }

    /**
     * Submits the scene together with the pending triggerTime, which is null if no time was
     * picked; on finish it reports code 101 and leaves the page, and on error the page stays open
     * showing the message and then the failure tip.
     */
    private void createScene() {
        SceneMgr.createScene(scene, triggerTime, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(getString(R.string.cy_submitting));
                    }
                });
            }

            @Override
            public void onError(int errorCode, String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode, new String[]{}));
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.setTitleResArgs(R.string.cy_tips_operate_failed);
                            }
                        },200);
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
                        getTargetFragment().onActivityResult(
                                101,0,null);
                        activity.onBackPressed();
                    }
                });
            }
        }));
    }

    /**
     * Asks for a new scene name in a dialog with cancel and confirm buttons. With saveToServer
     * false the name only changes the local scene, which is the add-mode path where the name is
     * sent later by createScene. With true, a renamed copy is sent to the server.
     */
    private void showRenameDialog(final boolean saveToServer) {
        final AppCompatEditText nameInput = new AppCompatEditText(activity);
        nameInput.setText(this.scene.getName());
        // Computed now but applied after show(), because the input only gets layout params once
        // the dialog has placed it.
        int padding = DimenUtil.dpToPx(activity, 24);
        pageHost.createDialogWithRes(nameInput, getString(R.string.cy_modify_scene_name), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String name = nameInput.getEditableText().toString().trim();
                    // A name that is blank after trimming, such as three spaces, shows a tip and
                    // closes the dialog with nothing changed.
                    if (TextUtils.isEmpty(name)) {
                        pageHost.setTitleResArgs(R.string.cy_tips_input_not_null);
                        dialog.dismiss();
                        return;
                    } else if(!saveToServer){
                        scene.setName(name);
                        sceneNameView.setText(name);
                        dialog.dismiss();
                        return;
                    }

                    // Renames a deep clone, so the scene on screen keeps its old name if the
                    // update fails.
                    final Scene newScene = (Scene) scene.deepClone();
                    newScene.setName(name);
                    SceneMgr.updateScene(newScene, InnerClassHelper.createProxyInnerClassInstance(dialog, new StatusCallback() {
                        @Override
                        public void onSuccess() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(getString(R.string.cy_submitting));
                                }
                            });
                        }

                        @Override
                        public void onError(final int i, String s) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    pageHost.setTitleArgs(ErrorMessages.getMessage(i, new String[]{}));
                                    dialog.dismiss();
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            pageHost.setTitleResArgs(R.string.cy_tips_operate_failed);
                                        }
                                    },200);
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
                                    dialog.dismiss();
                                    // The clone is adopted only once the server reports finish.
                                    scene = newScene;
                                    sceneNameView.setText(scene.getName());
                                }
                            });
                        }
                    }));
                } else {
                    // The cancel button, or any button other than confirm, just closes the dialog.
                    dialog.dismiss();
                }
            }
        }, new int[]{R.string.cy_cancel, R.string.cy_confirm}).show();
        // The cast assumes the dialog's container gives the input margin-capable layout params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) nameInput.getLayoutParams();
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() must be non-null and hold a Scene; a missing IsAdd counts as add mode.
        Bundle args = getArguments();
        scene = (Scene) args.getSerializable("Scene");
        isAdd = args.getBoolean("IsAdd", true);
        rootView = inflater.inflate(R.layout.cy_fragment_edit_scene, null);
        executeTimeRow = rootView.findViewById(R.id.rl_execute_time);
        sceneNameRow = rootView.findViewById(R.id.rl_scene_name);
        divider = rootView.findViewById(R.id.line_divider);
        sceneNameView = (TextView) rootView.findViewById(R.id.tv_scene_name);
        executeTimeView = (TextView) rootView.findViewById(R.id.tv_execute_time);
        actionList = (RecyclerView) rootView.findViewById(R.id.rv_action_list);
        // Add mode shows the editable name row; edit mode hides it and shows the scene's existing
        // trigger time, if it has one.
        if (isAdd) {
            sceneNameRow.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            sceneNameView.setText(scene.getName());
        } else {
            sceneNameRow.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            TriggerTime triggerTime = scene.getTriggerTime();
            if (triggerTime != null)
                executeTimeView.setText(triggerTime.getDescription());
        }
        // The execute-time row's click handling lives in a separate listener class that receives
        // this fragment.
        executeTimeRow.setOnClickListener(new EditSceneFragmentExecuteTimeClickListener(this));
        sceneNameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Local-only rename, because this row is visible only in add mode.
                showRenameDialog(false);
            }
        });
        //设置动作列表
        actionList.setLayoutManager(new LinearLayoutManager(activity));
        actionList.setItemAnimator(new DefaultItemAnimator());
        adapter = new BaseQuickAdapter<Action, BaseViewHolder>(R.layout.cy_rv_item_layout) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, Action action) {
                bindAction(baseViewHolder, action);
            }

            // Icons always use the device type's ON appearance, whatever the action itself does.
            protected void bindAction(BaseViewHolder holder, Action action) {
                holder.setImageResource(R.id.iv_item_icon, DeviceUtils.getDeviceIcon(action.getDevType(), null, DumbDevice.SwitchStatus.ON));
                holder.setText(R.id.tv_item_name, action.getDevType().getName());
                holder.setText(R.id.tv_item_value, action.getDescription());
                // Hides the divider on the last data row: with 3 actions, positions 0 and 1 show
                // it and position 2 does not, since 2 < 3 - 1 is false.
                holder.setVisible(R.id.line_divider, holder.getLayoutPosition() < mData.size() - 1);
            }
        };
        adapter.bindToRecyclerView(actionList);
        // Shown by the adapter when the scene has no actions: a tip with an add button centered
        // below it.
        ViewGroup emptyView = new ConstraintLayout(activity);
        emptyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //提示文字
        final TextView textTips = new TextView(activity);
        // The id is needed so the add button can point at this view through topToBottom.
        textTips.setId(R.id.tv_test_tips);
        textTips.setTextSize(14f);
        textTips.setTextColor(Color.BLACK);
        textTips.setText(R.string.cy_tips_add_action);
        ConstraintLayout.LayoutParams tipsLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The value 0 is ConstraintLayout's parent id, so the tip is centered on both axes, and
        // the bias of 0.55 moves it slightly below the middle.
        tipsLayoutParams.startToStart = 0;
        tipsLayoutParams.leftToLeft = 0;
        tipsLayoutParams.endToEnd = 0;
        tipsLayoutParams.rightToRight = 0;
        tipsLayoutParams.topToTop = 0;
        tipsLayoutParams.bottomToBottom = 0;
        tipsLayoutParams.verticalBias = 0.55f;
        textTips.setLayoutParams(tipsLayoutParams);
        //添加按钮
        Button addBtn = new Button(new ContextThemeWrapper(activity, R.style.CyNormalButtonStyle1), null, 0);
        addBtn.setTextSize(14f);
        addBtn.setText(R.string.cy_add_action);
        int buttonPadding = DimenUtil.dpToPx(activity, 8);
        addBtn.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        // On API 16 and above, relative padding is also set so start and end padding hold in
        // right-to-left layouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            addBtn.setPaddingRelative(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        }
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true selects request code 1002 in openActionChooser.
                openActionChooser(true);
            }
        });
        ConstraintLayout.LayoutParams addBtnLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        addBtnLayoutParams.startToStart = 0;
        addBtnLayoutParams.leftToLeft = 0;
        addBtnLayoutParams.endToEnd = 0;
        addBtnLayoutParams.rightToRight = 0;
        addBtnLayoutParams.topToBottom = R.id.tv_test_tips;
        // Half of 8 dp, so the button sits about 4 dp below the tip.
        addBtnLayoutParams.topMargin = buttonPadding / 2;
        addBtn.setLayoutParams(addBtnLayoutParams);
        emptyView.addView(textTips);
        emptyView.addView(addBtn);
        footerContainer = new FrameLayout(activity);
        // Edit button for a scene that already has actions; it uses twice the horizontal padding
        // of the add button.
        Button editButton = new Button(new ContextThemeWrapper(activity, R.style.CyNormalButtonStyle), null, 0);
        editButton.setTextSize(14f);
        editButton.setText(R.string.cy_edit);
        editButton.setPadding(buttonPadding * 2, buttonPadding, buttonPadding * 2, buttonPadding);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            editButton.setPaddingRelative(buttonPadding * 2, buttonPadding, buttonPadding * 2, buttonPadding);
        }
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false selects request code 1001.
                openActionChooser(false);
            }
        });
        FrameLayout.LayoutParams editBtnLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        editBtnLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        editBtnLayoutParams.bottomMargin = DimenUtil.dpToPx(activity, 16);
        // Top margin is 2.4 times the bottom margin: at a density of 2, 16 dp gives a bottom of 32
        // px and a top of (int) 76.8 = 76 px.
        editBtnLayoutParams.topMargin = (int) (editBtnLayoutParams.bottomMargin * 2.4);
        editButton.setLayoutParams(editBtnLayoutParams);
        footerContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        footerContainer.addView(editButton);
        // The footer and empty view are attached before data is set, so the first bind already
        // knows about them.
        adapter.addFooterView(footerContainer);
        adapter.setEmptyView(emptyView);
        adapter.setNewData(scene.getDevActions());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the action chooser on the host's slot 0 with the current scene. The chooser is
     * expected to return the updated scene through onActivityResult.
     */
    private void openActionChooser(boolean newScene) {
        BaseSmartHomeFragment cyFragment = new ChooseSceneActionsFragment();
        cyFragment.setPageHost(pageHost);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Scene", scene);
        cyFragment.setArguments(bundle);
        // newScene picks 1002 for the empty-view add button and 1001 for the footer edit button;
        // onActivityResult treats both the same.
        cyFragment.setTargetFragment(this, newScene ? 1002 : 1001);
        pageHost.showFragment(0, cyFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 comes from the time dialog's confirm button, and data must carry a
        // TriggerTime or the next lines throw.
        if (requestCode == 100) {
            triggerTime = (TriggerTime) data.getSerializableExtra("TriggerTime");
            // In add mode the time is only stored and shown, and it reaches the server later
            // through createScene.
            if (isAdd)
                executeTimeView.setText(triggerTime.getDescription());
            else {
                // In edit mode the time is pushed at once; the label changes only on finish, and
                // on error only the generic failure tip is shown, without the server message.
                scene.setTriggerTime(triggerTime, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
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
                    public void onError(int i, String s) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                pageHost.setTitleResArgs(R.string.cy_tips_operate_failed);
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
                                executeTimeView.setText(triggerTime.getDescription());
                            }
                        });
                    }
                }));
            }
        } else if (requestCode == 1002 || requestCode == 1001) {
            // The chooser returns a whole Scene, which replaces the current one before the list is
            // reloaded from its actions.
            scene = (Scene) data.getSerializableExtra("Scene");
            adapter.setNewData(scene.getDevActions());
        }
    }

    /**
     * Dialog for picking the hour, minute and repeat mode of a scene trigger time. It returns the
     * result by calling the target fragment's onActivityResult directly with request 100.
     */
    public static class SetSceneExecutionTimeDialogFragment extends BaseCyDialogFragment implements View.OnClickListener {
        Handler handler = new Handler(Looper.getMainLooper());
        Activity activity;
        private ToolbarController dialogHost;
        private Button cancelButton;
        private Button confirmButton;
        private WheelPicker minutePicker;
        private WheelPicker hourPicker;
        private RadioGroup repeatModeGroup;
        private TriggerTime triggerTime;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            activity = (Activity) context;
            // The host activity must implement ToolbarController.ToolbarControllerGetter,
            // otherwise this cast throws ClassCastException.
            dialogHost = ((ToolbarController.ToolbarControllerGetter) context).getToolbarController();
        }

        @Override
        public void onStart() {
            super.onStart();
            // Window attributes are applied in onStart because the dialog's window exists only
            // once the dialog has been created. Here the window spans the full width, dims what is
            // behind it by half, and gets a transparent background.
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = 0.5f;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setAttributes(layoutParams);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // getArguments() must be non-null; a missing TriggerTime leaves the pickers and the
            // repeat group at their layout defaults.
            triggerTime = (TriggerTime) getArguments().getSerializable("TriggerTime");
            View contentView = inflater.inflate(R.layout.cy_fragment_set_scene_execution_time_dialog, null);
            cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
            confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
            hourPicker = (WheelPicker) contentView.findViewById(R.id.wheel_hour);
            minutePicker = (WheelPicker) contentView.findViewById(R.id.wheel_min);
            repeatModeGroup = (RadioGroup) contentView.findViewById(R.id.rg_repeat_mode);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);
            List<String> hourList = new ArrayList<>();
            // 24 entries, so a picker position from 0 to 23 is used directly as the hour; the
            // minute list below works the same way with 60 entries.
            for (int i = 0; i < 24; i++) {
                String text = String.format("", i);
                hourList.add(text);
            }
            hourPicker.setData(hourList);
            List<String> minuteList = new ArrayList<>();
            for (int i = 0; i < 60; i++) {
                String text = String.format("", i);
                minuteList.add(text);
            }
            minutePicker.setData(minuteList);
            TriggerTime triggerTime = this.triggerTime;
            if (triggerTime!=null){
                // Preselects by position, which relies on the hour and minute lists starting at 0.
                hourPicker.setSelectedItemPosition(triggerTime.getHour());
                minutePicker.setSelectedItemPosition(this.triggerTime.getMinute());
                // A repeat mode other than these three leaves the radio group as the layout set
                // it.
                switch (this.triggerTime.getRepeatMode()) {
                    case EVERYDAY:
                        repeatModeGroup.check(R.id.rb_mode_every);
                        break;
                    case ONLY_WORKDAY:
                        repeatModeGroup.check(R.id.rb_mode_work_days);
                        break;
                    case ONLY_HOLIDAY:
                        repeatModeGroup.check(R.id.rb_mode_weekends);
                        break;
                }
            }
            return contentView;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_cancel) {
                dismissAllowingStateLoss();
            } else if (id == R.id.btn_confirm) {
                // A new TriggerTime is made when none was passed in; otherwise the passed object
                // itself is changed.
                if (this.triggerTime == null) {
                    this.triggerTime = new TriggerTime();
                }
                // If no radio button is checked the id is -1, no branch matches, and the repeat
                // mode stays unchanged.
                int repeatModeId = repeatModeGroup.getCheckedRadioButtonId();
                if (repeatModeId == R.id.rb_mode_every) {
                    triggerTime.setRepeatMode(TriggerTime.RepeatMode.EVERYDAY);
                } else if (repeatModeId == R.id.rb_mode_work_days) {
                    triggerTime.setRepeatMode(TriggerTime.RepeatMode.ONLY_WORKDAY);
                } else if (repeatModeId == R.id.rb_mode_weekends) {
                    triggerTime.setRepeatMode(TriggerTime.RepeatMode.ONLY_HOLIDAY);
                }
                // The picker position is stored as the value: position 7 on the hour wheel means
                // hour 7.
                triggerTime.setHour(hourPicker.getCurrentItemPosition());
                triggerTime.setMinute(minutePicker.getCurrentItemPosition());
                Fragment targetFragment = getTargetFragment();
                Intent data = new Intent();
                data.putExtra("TriggerTime", triggerTime);
                // getTargetFragment() must have been set by whoever opened the dialog; request 100
                // is the code EditSceneFragment.onActivityResult handles as a trigger time.
                targetFragment.onActivityResult(100, 0, data);
                dismissAllowingStateLoss();
            }
        }
    }
}
