/*
 * Lets the user pick one entry from the contact cache's device list as the related user of one
 * channel of a health device, then submits that choice. The host activity and its toolbar
 * controller are captured in onAttach, and the arguments are read in onCreate. onCreateView then
 * builds the list through an adapter that reloads from the cache on every notifyDataSetChanged.
 * Tapping a row toggles bindUserId, and confirm sends it with addOrUpdateRelatedUser. The
 * callbacks are posted to the main thread, where they update the toolbar controller, notify the
 * target fragment and dismiss the dialog.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.HealthDevice;
import com.quavarel.mobile.sdk.user.UserDeviceEntry;
import com.quavarel.mobile.sdk.user.UserSession;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.util.DimenUtil;
import com.velleza.smarthome.cylife.util.DrawableUtil;
import com.velleza.smarthome.cylife.util.ViewHolder;

import java.util.List;

public class RelatedHomeMemberConfigDialogFragment extends BaseCyDialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach; used to inflate rows and read strings, so it must be set before the list is
     * shown or a callback runs.
     */
    Activity activity;
    /**
     * Bound to the main looper, so work posted from the StatusCallback methods runs on the UI
     * thread whatever thread invokes them.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private ListView listView;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Supplied by the host activity in onAttach; receives the submitting, error and success
     * titles.
     */
    private ToolbarController progressHost;

    private HealthDevice device;
    private int deviceChannel;
    /**
     * Remark of the selected entry, or empty when nothing is selected; it starts as the BindUserId
     * argument, or "" if that is absent.
     */
    private String bindUserId;

    /**
     * Single-type adapter over contact cache entries; items stays null until the first
     * notifyDataSetChanged, so until then getCount reports 0.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        private List<UserDeviceEntry> items;

        @Override
        public int getCount() {
            return items==null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public void notifyDataSetChanged() {
            // Every notify re-reads the device list from the contact cache, so each selection
            // change also picks up any change in the cache.
            items = UserSession.getContactCache().getDevices();
            super.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = View.inflate(activity, R.layout.cy_lv_item_related_service, null);

            ImageView imageView = (ImageView) ViewHolder.findViewCached(convertView, R.id.iv_icon);
            ImageView imageViewSelected = (ImageView) ViewHolder.findViewCached(convertView, R.id.iv_selected_flag);
            TextView textView = (TextView) ViewHolder.findViewCached(convertView, R.id.tv_name);

            UserDeviceEntry item = items.get(position);

            imageView.setImageResource(R.mipmap.ic_launcher);
            textView.setText(item.getDeviceName());
            // The check mark follows bindUserId: only rows whose remark equals it show it, and
            // with "" no row matches unless a remark is also empty.
            imageViewSelected.setVisibility(bindUserId.equals(item.getRemark()) ? View.VISIBLE : View.GONE);

            return convertView;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity that also implements ToolbarControllerGetter, otherwise
        // these casts throw ClassCastException.
        activity = (Activity) context;
        progressHost = ((ToolbarController.ToolbarControllerGetter)context).getToolbarController();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() must be non-null and carry the device under "HealthDevice"; the channel
        // defaults to 1 when "DevChannel" is missing.
        device = (HealthDevice) args.getSerializable("HealthDevice");
        deviceChannel = args.getInt("DevChannel", 1);
        bindUserId = args.getString("BindUserId", "");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Done in onStart because the dialog window exists by then: half dim behind, full screen
        // width, and a transparent window background so only the layout's own drawing shows.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.5f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable(0x0));
        window.setAttributes(lp);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cy_fragment_relation_config_dialog, null);

        RadioGroup wayGroup = (RadioGroup) root.findViewById(R.id.rg_select_ways);
        RadioButton serviceButton = (RadioButton) root.findViewById(R.id.rb_way_service);

        // The shared layout offers two tabs; the device tab is removed, so the service tab is the
        // only one and is relabelled to pick a user.
        wayGroup.removeView(root.findViewById(R.id.rb_way_device));

        listView = (ListView) root.findViewById(R.id.lv_related_targets);
        cancelButton = (Button) root.findViewById(R.id.btn_cancel);
        confirmButton = (Button) root.findViewById(R.id.btn_confirm);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        final int radius = DimenUtil.dpToPx(activity, 8);

        serviceButton.setText(R.string.cy_select_related_user);

        // Each array pairs a state spec row with a colour row: checked gets 0xFFF0F0F0, unchecked
        // gets 0 (fully transparent).
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{0xFFF0F0F0}
        }, states2 = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{0}
        };

        serviceButton.setBackgroundDrawable(DrawableUtil.createShapeStateList(0, new float[]{radius,radius, 0,0}, states, states2));

        progressHost.setFragmentData(this,serviceButton);

        serviceButton.setChecked(true);

        listView.setAdapter(adapter);
        // The first notify loads the items, since the adapter starts with none.
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserDeviceEntry item = (UserDeviceEntry) adapter.getItem(position);

                // Single selection toggle: tapping the selected row clears the choice, and tapping
                // any other row selects its remark.
                if(bindUserId.equals(item.getRemark())){
                    bindUserId = "";
                }else{
                    bindUserId = item.getRemark();
                }
                adapter.notifyDataSetChanged();
            }
        });

        return root;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_cancel:
                dismissAllowingStateLoss();
                break;
            case R.id.btn_confirm:

                // With no selection, confirm does nothing and the dialog stays open.
                if(TextUtils.isEmpty(bindUserId)) return;

                // The callback goes through InnerClassHelper.createProxyInnerClassInstance with
                // this fragment as the outer instance before it reaches the SDK.
                device.addOrUpdateRelatedUser(bindUserId, deviceChannel, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {

                    @Override
                    public void onSuccess() {
                        // onSuccess only shows the submitting subtitle; closing happens in
                        // onFinish.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(progressHost!=null){
                                    progressHost.setSubtitle(activity.getString(R.string.cy_submitting));
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final int code, final String message) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the SDK's message for the error code, then 200 ms later
                                // replaces it with the generic failure text; the dialog stays open
                                // so the user can retry.
                                progressHost.refresh();
                                progressHost.setTitleArgs(ErrorMessages.getMessage(code, new String[0]));

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressHost.setTitleResArgs(R.string.cy_tips_operate_failed);
                                    }
                                }, 200);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On finish it shows success, then reports RESULT_OK with no data
                                // to the target fragment, if one is set, before dismissing.
                                // Dismissing with state loss allowed lets this run even after
                                // state has been saved.
                                progressHost.refresh();
                                progressHost.setTitleResArgs(R.string.cy_tips_operate_successed);

                                Fragment target = getTargetFragment();
                                if(target!=null){
                                    target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                                }
                                dismissAllowingStateLoss();
                            }
                        });
                    }

                }));
        }
    }

}
