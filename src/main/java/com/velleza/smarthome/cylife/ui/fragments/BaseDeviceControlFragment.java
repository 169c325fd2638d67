/*
 * Base page for controlling one device, which is taken from the fragment arguments. When shown, it
 * puts the device name in the title, makes the left button go back and makes the right one open a
 * bottom menu built from buildMenuItems. Each menu entry runs either a custom handler or a
 * built-in action by id: details, rename, location, delete, or unbinding when the device is the
 * hub. queryDeviceStatus asks a DumbDevice for its status and reports the outcome through the
 * onOperationSucceeded and onOperationFinished hooks, which subclasses may override.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.user.UserManager;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.widgets.BottomMenu;

public class BaseDeviceControlFragment extends BaseSmartHomeFragment {
    /**
     * Null only if neither the manager nor the arguments supply a device; the menu and the status
     * query then do nothing.
     */
    protected Device device;//当前设备
    /**
     * Stays null unless a subclass sets it, in which case refreshDeviceInfo skips the location
     * text.
     */
    protected TextView locationText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: a page created without them fails on the lookup below.
        final Bundle argBundle = getArguments();

        // The manager's object for "dev_id" is preferred; the serialized "dev" copy is the
        // fallback when the manager has none.
        device = DeviceMgr.getDeviceById(argBundle.getString("dev_id"));
        if (device == null) {
            device = (Device) argBundle.getSerializable("dev");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onHiddenChanged(boolean paramBoolean) {
        super.onHiddenChanged(paramBoolean);
        // Runs when the page becomes visible again, including after back from a page stacked on
        // it, so the toolbar is taken back from that page.
        if (!paramBoolean && pageHost != null) {
            if (null != device) {
                // Without a device, the title keeps whatever the previous page set.
                pageHost.setTitle(device.getName());
            }
            pageHost.setPosition(2, View.VISIBLE);
            pageHost.setPosition(0, View.VISIBLE);
            pageHost.setClickListener(2, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseDeviceControlFragment.this.showMoreMenu(view);
                }
            });
            pageHost.setClickListener(0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.onBackPressed();
                }
            });
        }
    }

    /**
     * 发布/刷新查询设备状态的命令
     */
    protected void queryDeviceStatus() {
        // isInstance is also false for null, so a missing device or one that is not a DumbDevice
        // sends no query.
        if (DumbDevice.class.isInstance(device)) {
            ((DumbDevice) device).queryStatus(
                    InnerClassHelper.<StatusCallback>createProxyInnerClassInstance(this,
                            new StatusCallback() {
                                @Override
                                public void onError(final int errorCode, String errMsg) {
                                    // Each result is handled on mainHandler, so loading and toasts
                                    // are updated outside the callback.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoading();
                                            // Code 58 gets no toast; every other code is shown as
                                            // its message.
                                            if (errorCode != 58) {
                                                pageHost.setTitleArgs(com.quavarel.mobile.sdk.ErrorMessages.getMessage(errorCode, new String[0]));
                                            }
                                            // An error callback carrying a success code still
                                            // counts as success. onOperationFinished runs either
                                            // way, after the optional success hook.
                                            if (com.quavarel.mobile.sdk.ErrorMessages.isSuccessCode(errorCode)) {
                                                onOperationSucceeded();
                                            }
                                            onOperationFinished();
                                        }
                                    });
                                }

                                @Override
                                public void onFinish() {
                                    // onFinish always counts as success: loading is dismissed,
                                    // then both hooks run in order.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoading();
                                            onOperationSucceeded();
                                            onOperationFinished();
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess() {
                                    // onSuccess only shows the loading indicator, and onFinish or
                                    // onError dismisses it.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showLoading(activity.getString(R.string.cy_loading));
                                        }
                                    });
                                }
                            }));
        }
    }

    /**
     * 刷新设备信息
     */
    public void refreshDeviceInfo() {
        // Rereads the name and location from the device; the rename and location menu actions pass
        // this in as their Runnable. With no page host, nothing is updated.
        if (device != null && pageHost != null) {
            pageHost.setTitle(device.getName());
            if (locationText != null) {
                locationText.setText(device.getLocation().getLocateValue());
            }
        }
    }

    /**
     * One menu entry: titleResId and colorValue give its text and colour, and actionId picks the
     * built-in action. The default -1 matches no case, so such an item does nothing unless handler
     * is set.
     */
    protected static class ActionItem {
        public int actionId = -1;
        public int titleResId;
        public int colorValue;

        /**
         * The popup is not dismissed on this path, so the handler receives popupWindow to close
         * it.
         */
        public ActionHandler handler;//若actionId不够用可以改变handler去处理

        public interface ActionHandler {
            void perform(PopupWindow popupWindow, Device device);
        }
    }

    /**
     * 子类可以再new一个item，并在{@link #buildMenuItems()}中添加
     */
    protected ActionItem[] buildMenuItems() {
        // Builds five entries, a count that comes from the colour array; the last two use fixed
        // ARGB colours instead of the theme colour.
        int themeColor = activity.getResources().getColor(R.color.theme_main_blue);

        // A device with the hub's address is the host, so its fourth entry unbinds instead of
        // deleting.
        boolean isHost = device.getAddr().equals(DeviceMgr.getHubDevice().getAddr());

        final int[] colors = new int[]{themeColor, themeColor, themeColor, 0x88ff0000, 0xff0000ff};
        ActionItem[] items = new ActionItem[colors.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new ActionItem();
            items[i].colorValue = colors[i];
            // Index to entry: 0 is details (action 1), 1 is rename (2), 2 is location (3), 3 is
            // delete or unbind (4) and 4 is cancel (0); the default branch is never reached.
            switch (i) {
                case 0:
                    items[i].titleResId = R.string.cy_detail_info;
                    items[i].actionId = 1;
                    break;
                case 1:
                    items[i].titleResId = R.string.cy_modify_name;
                    items[i].actionId = 2;
                    break;
                case 2:
                    items[i].titleResId = R.string.cy_modify_location;
                    items[i].actionId = 3;
                    break;
                case 3:
                    items[i].titleResId = isHost ? R.string.cy_unbound : R.string.cy_delete_device;
                    items[i].actionId = 4;
                    break;
                case 4:
                    items[i].titleResId = R.string.cy_cancel;
                    items[i].actionId = 0;
                    break;
                default:
                    break;
            }
        }
        return items;
    }

    protected void showMoreMenu(View paramView) {
        // No device means no menu, which also keeps buildMenuItems and isHost from dereferencing
        // null.
        if (device == null) {
            return;
        }

        // Computed here as well because buildMenuItems may be overridden, and this value decides
        // what action 4 does.
        final boolean isHost = device.getAddr().equals(DeviceMgr.getHubDevice().getAddr());

        // Subclasses may override buildMenuItems to add or replace entries.
        final ActionItem[] items = buildMenuItems();

        String[] itemTitles = new String[items.length];
        int[] itemTitleColors = new int[items.length];
        // Titles and colours are parallel to items, so the position BottomMenu reports indexes
        // items directly.
        for (int i = 0; i < items.length; i++) {
            itemTitles[i] = this.activity.getString(items[i].titleResId);
            itemTitleColors[i] = items[i].colorValue;
        }
        BottomMenu menu = new BottomMenu(activity, 0, new BottomMenu.OnMenuItemClickListener() {
            public void onItemSelected(PopupWindow popupWindow, int position) {
                Log.w(tag, "onItemClick:" + position);
                ActionItem childAt = items[position];
                // A null entry from an overriding array ignores the tap.
                if (childAt == null) {
                    return;
                }
                // A handler takes precedence over actionId.
                if (childAt.handler != null) {
                    childAt.handler.perform(popupWindow, device);
                } else {
                    switch (childAt.actionId) {
                        // Cancel only closes the menu.
                        case 0: {
                            popupWindow.dismiss();
                            break;
                        }
                        case 1: {
                            openDeviceDetail(device);
                            popupWindow.dismiss();
                            break;
                        }
                        case 2: {
                            // The Runnable rereads the title and location through
                            // refreshDeviceInfo. For rename the popup closes after the call, while
                            // for location it closes before.
                            renameDevice(device, false, new Runnable() {
                                @Override
                                public void run() {
                                    refreshDeviceInfo();
                                }
                            });
                            popupWindow.dismiss();
                            break;
                        }
                        case 3: {
                            popupWindow.dismiss();
                            changeLocation(device, false, new Runnable() {
                                @Override
                                public void run() {
                                    refreshDeviceInfo();
                                }
                            });
                            break;
                        }
                        case 4: {
                            popupWindow.dismiss();
                            // The hub is unbound after a confirmation dialog; any other device
                            // goes to confirmDeleteDevice.
                            if (isHost) {
                                pageHost.createDialog(null, null, activity.getString(R.string.cy_tips_sure_to_unbind_the_host),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, int which) {
                                                // Only the positive button starts verification; any
                                                // other button just closes the dialog.
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    // Verifies with the device's chip id and its product
                                                    // code as a decimal string, with the dialog passed
                                                    // to InnerClassHelper as the callback's owner.
                                                    UserManager.verifyAccountCode(device.getChipId(), String.valueOf(device.getProductCode()),
                                                            InnerClassHelper.<StatusCallback>createProxyInnerClassInstance(dialog,
                                                                    new StatusCallback() {
                                                                        @Override
                                                                        public void onError(int errorCode, String errMsg) {
                                                                            // On failure, hides loading, shows the failure toast
                                                                            // and closes the dialog, leaving the page open.
                                                                            mainHandler.post(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    dismissLoading();
                                                                                    pageHost.setTitleResArgs(R.string.cy_tips_operate_failed);
                                                                                    dialog.dismiss();
                                                                                }
                                                                            });
                                                                        }

                                                                        @Override
                                                                        public void onSuccess() {
                                                                            // onSuccess only shows the submitting indicator;
                                                                            // completion is handled in onFinish.
                                                                            mainHandler.post(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    showLoading(getString(R.string.cy_submitting));
                                                                                }
                                                                            });
                                                                        }

                                                                        @Override
                                                                        public void onFinish() {
                                                                            mainHandler.post(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // Closes loading and the dialog, shows the success
                                                                                    // toast, then leaves this page for the unbound hub.
                                                                                    dismissLoading();
                                                                                    dialog.dismiss();
                                                                                    pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                                                                                    activity.onBackPressed();
                                                                                }
                                                                            });
                                                                        }
                                                                    }));
                                                } else {
                                                    dialog.dismiss();
                                                }
                                            }
                                        }, new CharSequence[]{activity.getString(R.string.cy_cancel), activity.getString(R.string.cy_ok)}).show();
                            } else {
                                // Devices other than the hub use the inherited delete
                                // confirmation.
                                confirmDeleteDevice(device);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }

        }, itemTitleColors, itemTitles);

        // Anchors the menu at the clicked view, which is the toolbar's right button when the menu
        // is opened from the toolbar.
        menu.show(paramView);

    }

    /**
     * 操作成功后调用，子类可重载
     */
    protected void onOperationSucceeded() {
    }

    /**
     * 当所有操作执行完成之后
     */
    protected void onOperationFinished() {

    }
}
