/*
 * Lists four facts about a device: type, name, location and model, taken from the serialized "dev"
 * argument. Each row pairs a label resource with its value. When "isCanEditName" is true, tapping
 * the name row opens the base class's rename flow, which updates that row when done. The page
 * title and positions are then set on pageHost.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavarel.mobile.sdk.dev.Device;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DimenUtil;

public class DeviceDetailFragment extends BaseSmartHomeFragment {

    /**
     * Order must match the labels array built in onCreateView; getCount uses this length, so both
     * must stay at four entries.
     */
    private int[] labelIds = new int[]{ R.string.cy_device_type_,
            R.string.cy_device_name_,
            R.string.cy_device_location_,
            R.string.cy_device_model_};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cy_fragment_device_detail, null);
        // The layout's root view itself is cast to ListView.
        ListView deviceDetailListView = (ListView) rootView;

        final Device device = (Device) getArguments().getSerializable("dev");
        final boolean canEditName = getArguments().getBoolean("isCanEditName", false);

        // A null device leaves the list without an adapter; the title is still set below.
        if(device != null) {
            final String[] labels = new String[]{ device.getType().getName(),
                    device.getName(),
                    device.getLocation().getLocateValue(),
                    device.getModel()};

            // Converts 52 dp row height and 16 dp side padding to pixels once, before the adapter
            // is built.
            final int rowHeight = DimenUtil.dpToPx(activity, 52);
            final int padding = DimenUtil.dpToPx(activity, 16);

            deviceDetailListView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return labelIds.length;
                }

                @Override
                public Object getItem(int i) {
                    return null;
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(final int i, View convertView, ViewGroup viewGroup) {
                    TextView labelView, valueView;
                    // A new row is a FrameLayout with the label as child 0 (left) and the value as
                    // child 1 (right). Recycled rows are read back by those indexes, so the child
                    // order must not change.
                    if(convertView == null){
                        FrameLayout frameLayout = new FrameLayout(activity);
                        convertView = frameLayout;
                        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                        frameLayout.setPadding(padding, 0, padding, 0);

                        labelView = new TextView(activity);
                        labelView.setTextColor(Color.BLACK);
                        labelView.setTextSize(16);
                        frameLayout.addView(labelView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ((FrameLayout.LayoutParams)labelView.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

                        valueView = new TextView(activity);
                        valueView.setTextColor(Color.BLACK);
                        valueView.setTextSize(16);
                        frameLayout.addView(valueView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        ((FrameLayout.LayoutParams)valueView.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    } else {
                        ViewGroup frameLayout = (ViewGroup) convertView;
                        labelView = (TextView) frameLayout.getChildAt(0);
                        valueView = (TextView) frameLayout.getChildAt(1);
                    }
                    labelView.setText(labelIds[i]);
                    valueView.setText(labels[i]);

                    // Only row 1, the name, gets a click listener, and only when editing was
                    // allowed.
                    if(canEditName && i == 1){
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                renameDevice(device, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        // After renaming, the new name is copied into the shared
                                        // labels array and the list is redrawn so row 1 shows it.
                                        labels[i] = device.getName();
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    }
                    return convertView;
                }
            });
        }

        // pageHost can be null; the two setPosition calls run in this order after the title is
        // set.
        if(pageHost != null) {
            pageHost.setTitleRes(R.string.cy_device_info);
            pageHost.setPosition(2, 8);
            pageHost.setPosition(0, 0);
        }

        return rootView;
    }

}
