/*
 * Serves as the base for the app's fragments. onAttach fills in the activity, request, API and IoT
 * handles that subclasses use. Most lifecycle callbacks log themselves and forward to an optional
 * FragmentHelper, which must be set with setListener before onAttach to see the whole lifecycle. A
 * destroyed flag answers isFragmentDestroyed: onDestroyView, onDestroy and onDetach set it, and
 * onResume clears it.
 */
package com.velleza.smartrobot.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.carlos2927.java.memoryleakfixer.FragmentDestroyStateGetter;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device_Bind;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.utils.ApiClient;
import com.velleza.smartrobot.utils.RequestManager;
import com.velleza.smartrobot.utils.ToastUtils;

public class BaseFragment extends Fragment implements FragmentDestroyStateGetter, BaseDialogFragment.BindResultListener {
    /**
     * Intent action names prefixed with the app's package name.
     */
    public static final String ACTION_DEVICE_SELECTED_CHANGED = VellezaConfig.getAppPackageName() + ".Action_DeviceSelectedChangaged";
    public static final String ACTION_NEED_TO_UPDATE = VellezaConfig.getAppPackageName() + ".Action_NeedToUpdate";
    protected static IotManager.IotLogger logger = IotManager.logger;
    /**
     * The runtime subclass's simple name, for example ActionsFragment, used as the log tag.
     */
    protected String tag = getClass().getSimpleName();
    protected Activity activity;
    protected RequestManager requestSender;
    protected ApiClient dataStore;
    protected IotManager iotManager;
    /**
     * May be null; each forwarding call checks it first.
     */
    protected FragmentHelper listener;
    protected View rootView;
    private boolean destroyed;

    public void onIntent(Intent intent) {
    }

    public void onDeviceSelectChanged(Device_Bind deviceBind) {
    }

    public final void setListener(FragmentHelper listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        logger.debug(tag, tag + "---->onAttach()");
        super.onAttach(context);
        // Requires the context to be an Activity.
        activity = (Activity) context;
        requestSender = RequestManager.getInstance(context);
        dataStore = ApiClient.getInstance();
        iotManager = IotManager.getInstance();

        // The helper is notified only after the handles above are filled in.
        if (listener != null) {
            listener.onAttach(context);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment updates the toolbar title before the helper is told.
        if (!hidden) {
            updateTitle();
        }
        if (listener != null) {
            listener.onHiddenChanged(hidden);
        }
    }

    protected void updateTitle() {
    }

    /**
     * Requires the host activity to be a BaseActivity.
     */
    public void launchActivity(Intent intent) {
        ((BaseActivity) activity).startActivityWithTransition(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        logger.debug(tag, tag + "---->onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        if (listener != null) {
            listener.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug(tag, tag + "---->onCreate()");
        super.onCreate(savedInstanceState);
        if (listener != null) {
            listener.onCreate(savedInstanceState);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.warn(tag, tag + "---->onSaveInstanceState()");
        if (listener != null) {
            listener.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming clears the flag, so a fragment brought back after onDestroyView reports itself
        // alive again.
        destroyed = false;
        logger.warn(tag, tag + "---->onResume()");
        if (listener != null) {
            listener.onResume();
        }
    }

    @Override
    public void onStart() {
        logger.debug(tag, tag + "---->onStart()");
        super.onStart();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        logger.debug(tag, tag + "---->onStop()");
        super.onStop();
        if (listener != null) {
            listener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        logger.debug(tag, tag + "---->onDestroy()");
        super.onDestroy();
        if (listener != null) {
            listener.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        destroyed = true;
        logger.debug(tag, tag + "---->onDestroyView()");
        super.onDestroyView();
        if (listener != null) {
            listener.onDestroyView();
        }
    }

    @Override
    public void onDetach() {
        // onDetach sets the flag but, unlike the other callbacks, does not log or notify the
        // helper.
        destroyed = true;
        super.onDetach();
    }

    @Override
    public void onPause() {
        logger.debug(tag, tag + "---->onPause()");
        super.onPause();
        if (listener != null) {
            listener.onPause();
        }
    }

    public void showToast(String t) {
        ToastUtils.showCenteredToast(activity, t);
    }

    public void showToast(int resId) {
        showToast(getResources().getString(resId));
    }

    @Override
    public boolean isFragmentDestroyed() {
        return destroyed;
    }

    @Override
    public void onDialogResult(BaseDialogFragment dialogFragment, int requestCode, Object... args) {
    }
}
