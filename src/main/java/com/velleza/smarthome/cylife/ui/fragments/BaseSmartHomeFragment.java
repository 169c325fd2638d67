/*
 * Provides the shared base for the smart-home fragments: lifecycle logging, a link to the host's
 * ToolbarController, and dialogs that rename, relocate or delete a device. onAttach keeps the
 * activity, and onCreate asks it for the toolbar controller unless setPageHost already supplied
 * one. Later calls route subtitles, titles, dialogs and page changes through that controller.
 * Device edits either change the Device object directly in local mode, or call the SDK with a
 * StatusCallback whose results are posted back onto mainHandler. onDestroyView marks the view
 * destroyed and clears every queued mainHandler message, and isFragmentDestroyed reports that flag
 * back out.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.carlos2927.java.memoryleakfixer.FragmentDestroyStateGetter;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.InfraredControlledSweepRobot;
import com.quavarel.mobile.sdk.dev.WirelessSwitchPanel;
import com.quavarel.mobile.sdk.dev.WiseDevice;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.util.DimenUtil;

public class BaseSmartHomeFragment extends Fragment implements FragmentDestroyStateGetter {
    /**
     * Handler on the main looper; SDK callbacks post their UI work here, and onDestroyView drops
     * anything still queued.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Toolbar controller shared with the host. It may be injected through setPageHost before
     * onCreate, or else fetched from the activity. openDeviceDetail and the dialog helpers use it
     * without a null check, so they need it set.
     */
    protected ToolbarController pageHost;
    protected View rootView;
    protected AppCompatActivity activity;
    /**
     * Taken from the runtime subclass name, so each subclass logs its lifecycle under its own tag.
     */
    protected String tag = getClass().getSimpleName();

    @Override
    public void onAttach(Context context) {
        Log.d(tag, tag + "---->onAttach()");
        super.onAttach(context);
        // The cast requires the host to be an AppCompatActivity; any other context throws
        // ClassCastException here.
        activity = (AppCompatActivity) context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(tag, tag + "---->onCreate()");
        super.onCreate(savedInstanceState);
        // The controller is fetched only when none was injected, so one set through setPageHost
        // wins. The activity must implement ToolbarControllerGetter, or the cast fails.
        if (pageHost == null) {
            pageHost = ((ToolbarController.ToolbarControllerGetter) activity).getToolbarController();
        }
    }

    /**
     * Prefers the controller's layout id when it is non-zero; for example, getLayoutId() returning
     * 0 falls back to layoutId. With a null parent, the root's XML layout params are not applied.
     */
    protected View inflateLayout(LayoutInflater inflater, @LayoutRes int layoutId) {
        View result;
        if (pageHost != null) {
            result = inflater.inflate(pageHost.getLayoutId() != 0 ? pageHost.getLayoutId() : layoutId, null);
        } else {
            result = inflater.inflate(layoutId, null);
        }
        return result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(tag, tag + "---->onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // A clickable root consumes touches itself, so they do not fall through to views
            // beneath it.
            view.setClickable(true);
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.w(tag, tag + "---->onSaveInstanceState()");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (pageHost != null) {
            // Re-registers this fragment with the controller on each visibility change, and also
            // on every resume through onResume.
            pageHost.setFragment(this);
        }
        Log.w(tag, tag + "---->onHiddenChanged()  hidden:" + hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reuses onHiddenChanged so that resuming re-registers the fragment with the controller.
        // Clearing viewDestroyed makes isFragmentDestroyed report false again.
        onHiddenChanged(false);
        viewDestroyed = false;
        Log.w(tag, tag + "---->onResume()");
    }

    @Override
    public void onStart() {
        Log.d(tag, tag + "---->onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(tag, tag + "---->onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(tag, tag + "---->onDestroy()");
        if (pageHost != null) {
            pageHost.refresh();
        }
        super.onDestroy();
    }

    /**
     * Set in onDestroyView and cleared in onResume; read back through isFragmentDestroyed.
     */
    private boolean viewDestroyed;

    @Override
    public void onDestroyView() {
        Log.d(tag, tag + "---->onDestroyView()");
        viewDestroyed = true;
        // A null token removes every queued runnable and message, so SDK results posted after the
        // view is gone never run.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.d(tag, tag + "---->onPause()");
        super.onPause();
    }

    public void setPageHost(ToolbarController pageHost) {
        this.pageHost = pageHost;
    }

    /**
     * Loading is shown as the controller's subtitle, and is undone by dismissLoading, which calls
     * refresh.
     */
    public void showLoading(CharSequence txtProgressBar) {
        if (pageHost != null) {
            pageHost.setSubtitle(txtProgressBar);
        }
    }

    public void dismissLoading() {
        if (pageHost != null) {
            pageHost.refresh();
        }
    }

    /**
     * True only when a hub device exists and reports online; with no hub the result is false.
     */
    protected boolean isHubOnline() {
        WiseDevice hubDevice = DeviceMgr.getHubDevice();
        return hubDevice != null && hubDevice.isOnline();
    }

    /**
     * Opens the detail page with the device under "dev". Name editing is allowed only when this is
     * an InfraredDumbDeviceControlFragment and the device is an InfraredControlledSweepRobot or
     * WirelessSwitchPanel. For example, a sweep robot opened from any other fragment gets
     * isCanEditName false.
     */
    protected void openDeviceDetail(Device device) {
        BaseSmartHomeFragment fragment = new DeviceDetailFragment();
        fragment.setPageHost(pageHost);
        Bundle args = new Bundle();
        args.putSerializable("dev", device);
        boolean isFromEditor = this instanceof InfraredDumbDeviceControlFragment;
        boolean isVirtualDevice = device instanceof InfraredControlledSweepRobot||device instanceof WirelessSwitchPanel;
        args.putBoolean("isCanEditName",isFromEditor&&isVirtualDevice);
        fragment.setArguments(args);
        pageHost.showFragment(2, fragment);
    }

    /**
     * Shows a name dialog whose field is seeded with the current name. Blank input shows a tip and
     * closes the dialog. Local mode sets the name at once; otherwise the name is set locally and
     * onSuccess runs only from the SDK's onFinish, after DeviceDataCenter is updated. Cancel only
     * dismisses.
     */
    protected void renameDevice(Device device, boolean isLocalMode, Runnable onSuccess) {
        AppCompatEditText editText = new AppCompatEditText(activity);
        editText.setText(device.getName());
        int margin = DimenUtil.dpToPx(activity, 24.0F);
        pageHost.createDialogWithRes(editText,
                getString(R.string.cy_modify_name),
                null,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        //确定改名
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Trimmed, so a name made only of spaces counts as empty.
                            final String newName = editText.getEditableText().toString().trim();
                            if (TextUtils.isEmpty(newName)) {
                                pageHost.setTitleResArgs(R.string.cy_tips_input_not_null, new int[0]);
                                dialog.dismiss();
                            } else if (isLocalMode) {
                                device.setName(newName);
                                if (onSuccess != null) {
                                    onSuccess.run();
                                }
                                dialog.dismiss();
                            } else {
                                // The callback is handed to InnerClassHelper together with this
                                // fragment, whose isFragmentDestroyed exposes viewDestroyed.
                                device.setName(newName,
                                        InnerClassHelper.createProxyInnerClassInstance(BaseSmartHomeFragment.this, new
                                                StatusCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        // UI updates are posted to mainHandler rather than
                                                        // run inside the callback, so they execute on the
                                                        // main looper thread.
                                                        mainHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                showLoading(getString(R.string.cy_submitting));
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onError(final int errorCode, String
                                                            exception) {
                                                        mainHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                pageHost.refresh();
                                                                // The SDK error text is shown first, followed 200 ms
                                                                // later by the generic operation-failed tip.
                                                                pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode, new String[]{}), new int[0]);
                                                                dialog.dismiss();
                                                                mainHandler.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        pageHost.setTitleResArgs(R.string.cy_tips_operate_failed, new int[0]);
                                                                    }
                                                                }, 200);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        // DeviceDataCenter is updated on the callback's
                                                        // thread, before the UI step is posted; the local
                                                        // name is applied only inside the posted runnable.
                                                        DeviceDataCenter.updateDevice(device);
                                                        mainHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dismissLoading();
                                                                dialog.dismiss();
                                                                device.setName(newName);
                                                                if (onSuccess != null) {
                                                                    onSuccess.run();
                                                                }
                                                            }
                                                        });
                                                    }
                                                })
                                );
                            }
                        } else { //取消改名
                            dialog.dismiss();
                        }
                    }
                },
                new int[]{R.string.cy_cancel, R.string.cy_confirm}
        ).show();
        // The margins are set after show(), since a view's layout params come from the parent it
        // is added to. The cast assumes that parent gives MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
        layoutParams1.leftMargin = margin;
        layoutParams1.rightMargin = margin;
    }

    /**
     * Single-choice dialog over the cy_locations labels, with the device's current Location
     * ordinal preselected. The array order must match Device.Location.values(), because indices
     * are used as ordinals.
     */
    protected void changeLocation(Device device, boolean isLocalMode, Runnable onSuccess) {
        String[] locations = activity.getResources().getStringArray(R.array.cy_locations);
        final int currentOrdinal = device.getLocation().ordinal();
        pageHost.createSingleChoiceDialog(
                activity.getString(R.string.cy_modify_location),
                null,
                locations,
                currentOrdinal,
                new DialogInterface.OnClickListener() {
                    // Starts at -1, meaning no item has been tapped yet.
                    int selectedIndex = -1;

                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        //选择完毕
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Confirming with no pick, or with the current location, changes
                            // nothing; for example, current ordinal 2 and selectedIndex 2 just
                            // dismisses.
                            if (selectedIndex == currentOrdinal || selectedIndex == -1) {
                                dialog.dismiss();
                                return;
                            }
                            // The chosen index maps straight to the enum by position.
                            final Device.Location location = Device.Location.values()[selectedIndex];
                            if (isLocalMode) {
                                device.setLocation(location);
                                if (onSuccess != null) {
                                    onSuccess.run();
                                }
                                dialog.dismiss();
                            } else {
                                device.setLocation(location,
                                        InnerClassHelper.createProxyInnerClassInstance(BaseSmartHomeFragment.this, new StatusCallback() {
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
                                            public void onError(final int errorCode, String
                                                    exception) {
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pageHost.refresh();
                                                        pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode, new String[]{}), new int[0]);
                                                        dialog.dismiss();
                                                        mainHandler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                pageHost.setTitleResArgs(R.string.cy_tips_operate_failed, new int[0]);
                                                            }
                                                        }, 200);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFinish() {
                                                DeviceDataCenter.updateDevice(device);
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissLoading();
                                                        dialog.dismiss();
                                                        device.setLocation(location);
                                                        if (onSuccess != null) {
                                                            onSuccess.run();
                                                        }
                                                    }
                                                });
                                            }
                                        }));
                            }
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();

                        } else {
                            // Any other code, here the tapped item's index, is kept until the user
                            // confirms.
                            selectedIndex = which;
                        }
                    }
                },
                new CharSequence[]{activity.getString(R.string.cy_cancel),
                        activity.getString(R.string.cy_confirm)}
        ).show();


    }

    /**
     * Asks for confirmation, then deletes through DeviceMgr; there is no local mode. On finish it
     * shows the deleted tip, closes the dialog and presses back to leave the page. On error it
     * shows the SDK message, then the delete-failed tip 200 ms later.
     */
    protected void confirmDeleteDevice(Device device) {
        pageHost.createDialog(null, null, activity.getString(R.string.cy_tips_sure_to_delete_the_device),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        //确定删除
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            DeviceMgr.deleteDevice(device, InnerClassHelper.createProxyInnerClassInstance(BaseSmartHomeFragment.this, new
                                    StatusCallback() {
                                        @Override
                                        public void onSuccess() {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // An empty subtitle serves as the loading state
                                                    // during deletion.
                                                    showLoading("");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(final int errorCode, String exception) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pageHost.refresh();
                                                    pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode, new String[]{}), new int[0]);
                                                    dialog.dismiss();
                                                    mainHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            pageHost.setTitleResArgs(R.string.cy_del_dev_failed, new int[0]);
                                                        }
                                                    }, 200);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFinish() {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dismissLoading();
                                                    pageHost.setTitleResArgs(R.string.cy_tips_device_has_been_deleted, new int[0]);
                                                    dialog.dismiss();
                                                    // Going back leaves the page of a device that no
                                                    // longer exists.
                                                    activity.onBackPressed();
                                                }
                                            });

                                        }
                                    }));
                        } else { //取消删除
                            dialog.dismiss();
                        }
                    }
                },
                new CharSequence[]{activity.getString(R.string.cy_cancel),
                        activity.getString(R.string.cy_confirm)}
        ).show();

    }

    /**
     * Returns null here; callers must handle null unless a subclass overrides this.
     */
    protected BaseQuickAdapter createAdapter() {
        return null;
    }

    /**
     * True from onDestroyView until the next onResume.
     */
    @Override
    public boolean isFragmentDestroyed() {
        return viewDestroyed;
    }
}
