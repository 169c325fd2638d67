/*
 * Lets the user choose what one relation slot of a RelateDevice points to: a device, or a service
 * such as a scene, security service or home weather. The "Type" bitmask argument decides which
 * tabs appear, and selectionMode (2 for services, 4 for devices) decides which list the adapter
 * loads from relateDevice. The choice lives in relation, which starts as the relation already
 * stored at the slot. Each tap toggles relation to a new target object or null. Confirm writes it
 * back with setRelation to the same slot index, and on finish passes the slot key to the target
 * fragment.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.RelateDevice;
import com.quavarel.mobile.sdk.dev.WisePanel;
import com.quavarel.mobile.sdk.relation.DeviceTarget;
import com.quavarel.mobile.sdk.relation.RelationTarget;
import com.quavarel.mobile.sdk.relation.SceneTarget;
import com.quavarel.mobile.sdk.relation.ServiceTarget;
import com.quavarel.mobile.sdk.relation.TimerTarget;
import com.quavarel.mobile.sdk.scene.HomeWeather;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.scene.SecurityService;
import com.quavarel.mobile.sdk.scene.Service;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.util.DeviceUtils;
import com.velleza.smarthome.cylife.util.DimenUtil;
import com.velleza.smarthome.cylife.util.DrawableUtil;
import com.velleza.smarthome.cylife.util.ViewHolder;

import java.lang.reflect.Method;
import java.util.List;

public class RelationConfigDialogFragment extends BaseCyDialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach; used to inflate rows and to resolve rows' resources.
     */
    Activity activity;
    /**
     * Main-looper handler so the StatusCallback work below always runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private RadioGroup wayGroup;
    private RadioButton serviceButton;
    private RadioButton deviceButton;
    private ListView listView;
    private Button cancelButton;
    private Button confirmButton;
    private ToolbarController progressHost;

    /**
     * The pending choice; null means the slot is cleared, and it is passed unchanged to
     * setRelation on confirm.
     */
    RelationTarget relation;
    RelateDevice relateDevice;
    // selectionMode: 4 lists devices, 2 lists services
    int selectionMode, type, key;

    /**
     * Two row layouts: view type 0 is a service row and view type 1 is a device row.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        private List items;

        @Override
        public int getCount() {
            return items==null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type depends only on the current mode, not the position, so all rows in one
            // list share a layout; mode 2 gives 0 and every other mode gives 1.
            return selectionMode== 2 ? 0 : 1;
        }

        @Override
        public void notifyDataSetChanged() {
            // Reset first so a mode other than 2 or 4 (it is 0 if no tab applied) yields an empty
            // list instead of a stale one.
            items = null;
            if(selectionMode== 4)
                items = relateDevice.getAvailableRelateDevList();
            else if(selectionMode== 2)
                items = relateDevice.getAvailableRelateServiceList();
            super.notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView hands back a convertView only of the same view type, so an existing view
            // already matches the layout chosen here.
            int type = getItemViewType(position);
            if (convertView == null){
                switch (type){
                    case 0:
                        convertView = View.inflate(activity, R.layout.cy_lv_item_related_service, null);
                        break;
                    case 1:
                        convertView = View.inflate(activity, R.layout.cy_lv_item_related_device, null);
                        break;
                }
            }
            ImageView imageView = (ImageView) ViewHolder.findViewCached(convertView, R.id.iv_icon);
            ImageView imageViewSelected = (ImageView) ViewHolder.findViewCached(convertView, R.id.iv_selected_flag);
            TextView textView = (TextView) ViewHolder.findViewCached(convertView, R.id.tv_name);
            TextView locationView = (TextView) ViewHolder.findViewCached(convertView, R.id.tv_location);
            if(type==0){
                Service item = (Service) getItem(position);
                // The service logo must be a StateListDrawable (the cast throws otherwise); the
                // image shown is the one it registers for the pressed state.
                StateListDrawable drawable = (StateListDrawable) item.getLogoIcon();
                imageView.setImageDrawable(findDrawableForState(drawable,android.R.attr.state_pressed));
                textView.setText(item.getName());
                // A service row is marked only when relation is one of the three target types that
                // service taps create and has the same id.
                imageViewSelected.setVisibility(!(relation instanceof ServiceTarget || relation instanceof DeviceTarget || relation instanceof TimerTarget)
                        || !relation.getId().equals(item.getId()) ? View.GONE : View.VISIBLE);
            }else if(type==1){
                Device item = (Device) getItem(position);
                // Device icons are always drawn in their ON state, whatever the device's status.
                imageView.setImageResource(DeviceUtils.getDeviceIcon(item.getType(),null, DumbDevice.SwitchStatus.ON));
                textView.setText(item.getName());
                locationView.setText(item.getLocation().getLocateValue());
                // A device row is marked only when relation is a SceneTarget with the same id,
                // which is the type device taps create.
                imageViewSelected.setVisibility(!(relation instanceof SceneTarget) || !relation.getId().equals(item.getId()) ? View.GONE : View.VISIBLE);
            }
            return convertView;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        // The host context must be an Activity implementing ToolbarControllerGetter, or these
        // casts throw.
        progressHost = ((ToolbarController.ToolbarControllerGetter)context).getToolbarController();
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.5f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable(0x0));
        window.setAttributes(lp);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        relateDevice = (RelateDevice) args.getSerializable("RelateDevice");
        type = args.getInt("Type",0);
        key = args.getInt("Key",0);
        // WisePanel slot keys are offset by 2 from the relation index, for example key 3 reads
        // index 1; onClick applies the same offset when writing, so both stay in step.
        relation = relateDevice.getRelationAt((relateDevice instanceof WisePanel) ? key-2 : key);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cy_fragment_relation_config_dialog, null);
        wayGroup = (RadioGroup) root.findViewById(R.id.rg_select_ways);
        serviceButton = (RadioButton) root.findViewById(R.id.rb_way_service);
        deviceButton = (RadioButton) root.findViewById(R.id.rb_way_device);
        listView = (ListView) root.findViewById(R.id.lv_related_targets);
        cancelButton = (Button) root.findViewById(R.id.btn_cancel);
        confirmButton = (Button) root.findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Bit 4 enables the device tab and bit 2 the service tab. For example, 6 shows both, 4
        // only devices and 2 only services. With 0, no branch below runs, selectionMode stays 0
        // and the list is empty.
        boolean support_for_device = ((type & 4) == 4);
        boolean support_for_scene = ((type & 2) == 2);

        final int radius = DimenUtil.dpToPx(activity, 8);

        // Both support flags are stored as tags on the service button, keyed by the two tab ids.
        serviceButton.setTag(R.id.rb_way_service,support_for_scene);
        serviceButton.setTag(R.id.rb_way_device,support_for_device);

        if(support_for_device&&support_for_scene){
            // With both tabs, the dialog opens on the service list.
            selectionMode = 2;

            // In the two-tab layout the colours are reversed from the single-tab case: checked is
            // 0 (transparent) and unchecked is 0xFFF0F0F0.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{0}
            }, states2 = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{0xFFF0F0F0}
            };

            // Each tab puts the 8 dp radius (converted to pixels) in a different slot of its
            // radius array: the first for services, the second for devices.
            serviceButton.setBackgroundDrawable(DrawableUtil.createShapeStateList(0, new float[]{radius, 0, 0, 0}, states, states2));
            deviceButton.setBackgroundDrawable(DrawableUtil.createShapeStateList(0, new float[]{0, radius, 0, 0}, states, states2));

            serviceButton.setChecked(true);

            progressHost.setFragmentData(this,deviceButton);
            progressHost.setFragmentData(this,serviceButton);

        }else if(support_for_device){
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{0xFFF0F0F0}
            }, states2 = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{0}
            };

            // Single device tab: the service tab is hidden, and the device tab is checked with
            // white text.
            serviceButton.setVisibility(View.GONE);

            deviceButton.setBackgroundDrawable(DrawableUtil.createShapeStateList(0, new float[]{radius,radius, 0,0}, states, states2));
            deviceButton.setChecked(true);
            deviceButton.setTextColor(0xFFFFFFFF);

            selectionMode = 4;

            progressHost.setFragmentData(this,deviceButton);

        }else if(support_for_scene){
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{0xFFF0F0F0}
            }, states2 = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{0}
            };

            // Single service tab: the device tab is hidden, mirroring the device-only branch.
            deviceButton.setVisibility(View.GONE);

            serviceButton.setBackgroundDrawable(DrawableUtil.createShapeStateList(0, new float[]{radius,radius, 0,0}, states, states2));

            serviceButton.setChecked(true);
            serviceButton.setTextColor(0xFFFFFFFF);

            selectionMode = 2;

            progressHost.setFragmentData(this,serviceButton);
        }

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Any checked id other than the device tab maps to the service list; relation is kept
        // across tab switches, so a choice made in one tab stays selected.
        wayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch(checkedId){
                    case R.id.rb_way_device:
                        selectionMode = 4;
                        break;
                    default:
                        selectionMode = 2;
                }
                // Re-running notify reloads items from the list for the new mode.
                adapter.notifyDataSetChanged();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(selectionMode== 4){
                    Device item = (Device) adapter.getItem(position);
                    // Tapping the selected device clears the choice; otherwise the device's id is
                    // wrapped in a SceneTarget labelled with its name.
                    if(relation!=null && relation.getId().equals(item.getId())){
                        relation = null;
                    }else{
                        relation = new SceneTarget(item.getId());
                        relation.setLabel(item.getName());
                    }
                }else if(selectionMode== 2){
                    Service item = (Service) adapter.getItem(position);
                    if(relation!=null && relation.getId().equals(item.getId()))
                        relation = null;
                    else{
                        // Scenes map to ServiceTarget, security services to TimerTarget and home
                        // weather to DeviceTarget; any other Service subclass leaves relation as
                        // it was.
                        if(item instanceof Scene){
                            relation = new ServiceTarget(item.getId());
                            relation.setLabel(item.getName());
                        }else if(item instanceof SecurityService){
                            relation = new TimerTarget(item.getId());
                            relation.setLabel(item.getName());
                        }else if(item instanceof HomeWeather){
                            relation = new DeviceTarget(item.getId());
                            relation.setLabel(item.getName());
                        }
                    }
                }
                // Refresh so the check mark moves to the new choice or disappears.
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
                // Confirm always writes, so a cleared choice stores null in the slot; the
                // WisePanel offset matches the one used in onCreate.
                relateDevice.setRelation((relateDevice instanceof WisePanel) ? key-2 : key, relation, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                    @Override
                    public void onSuccess() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(progressHost!=null){
                                    // onSuccess only clears the subtitle; closing happens in
                                    // onFinish.
                                    progressHost.setSubtitle("");
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final int code, final String message) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the SDK's message for the code, then replaces it with the
                                // generic failure text after 200 ms; the dialog stays open.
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
                                progressHost.refresh();
                                progressHost.setTitleResArgs(R.string.cy_tips_operate_successed);

                                Fragment target = getTargetFragment();
                                if(target!=null){
                                    // The result carries the slot under "Key" so the target
                                    // fragment knows which relation changed.
                                    Intent intent = new Intent();
                                    intent.putExtra("Key",key);
                                    target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                                }
                                // Dismissed with state loss allowed because this can run after the
                                // host has saved its state.
                                dismissAllowingStateLoss();
                            }
                        });
                    }
                }));
        }
    }

    // Finds the drawable registered for the given state through StateListDrawable's hidden methods
    Drawable findDrawableForState(StateListDrawable drawable, int state){
        // Returns null if any reflective step fails or no entry lists the state; the caller then
        // sets a null image.
        Drawable result = null;
        Method getStateCount = null;
        Method getStateSet = null;
        Method getStateDrawable = null;
        // The three methods are looked up by name on StateListDrawable and made accessible; any
        // exception here or below is printed and ends the search.
        try {
            getStateCount = StateListDrawable.class.getDeclaredMethod("getStateCount");
            getStateSet = StateListDrawable.class.getDeclaredMethod("getStateSet", int.class);
            getStateDrawable = StateListDrawable.class.getDeclaredMethod("getStateDrawable", int.class);
            getStateCount.setAccessible(true);
            getStateSet.setAccessible(true);
            getStateDrawable.setAccessible(true);

            // Entries are scanned in order and the first one whose state set contains the state
            // wins. For example, with entries [{pressed}, {}] and state_pressed, entry 0 is
            // returned. A matching drawable that is not a BitmapDrawable fails the cast and ends
            // in the catch.
            int c = (int) getStateCount.invoke(drawable);
            int[] stateSet;
            for (int i = 0; i < c; i++) {
                stateSet = (int[]) getStateSet.invoke(drawable, i);
                for (int aStateSet : stateSet) {
                    if (aStateSet == state) {
                        result = (BitmapDrawable) getStateDrawable.invoke(drawable, i);
                        break;
                    }
                }
                // Stops the outer scan once the inner loop has found a match.
                if (result != null)
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
