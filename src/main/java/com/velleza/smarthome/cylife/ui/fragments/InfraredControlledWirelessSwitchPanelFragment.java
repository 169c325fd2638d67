/*
 * Shows a white, single-column list of the wireless switch panel's keys, where each row has an
 * open button, a close button and a name label that can be renamed. When the view is created, the
 * key info is queried from the panel and the list is filled from panel.getSwitchKeys() once the
 * query finishes. Each row view carries its SwitchKey as a tag, so the click handlers (setKeyState
 * for the buttons, onClick for the label) work out which key was touched. Every SDK callback
 * reposts its UI work through mainHandler before touching the page host, dialogs or views.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.SwitchKey;
import com.quavarel.mobile.sdk.dev.WirelessSwitchPanel;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DimenUtil;
import com.velleza.smarthome.cylife.util.DrawableUtil;

import java.util.Arrays;

/**
 * <p>红外遥控无线开关控制板
 */
public class InfraredControlledWirelessSwitchPanelFragment extends BaseDeviceControlFragment implements View.OnClickListener {
    /**
     * Built in onCreateView and returned as the fragment's whole content view.
     */
    private RecyclerView recyclerView = null;
    private BaseQuickAdapter<SwitchKey, BaseViewHolder> adapter = null;
    /**
     * The base class's device cast to a switch panel in onCreate; a device of any other type makes
     * that cast throw ClassCastException.
     */
    private WirelessSwitchPanel panel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        panel = (WirelessSwitchPanel) device;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Adding the list to the container and removing it again leaves MATCH_PARENT layout params
        // generated by the container on the view, while the fragment system still does the actual
        // attaching.
        recyclerView = new RecyclerView(activity);
        container.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.removeView(recyclerView);
        recyclerView.setBackgroundColor(Color.WHITE);
        adapter = createAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Draws a full-width line above the first row and an inset line below each visible row
        // except the last one on screen.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int dividerHeight = 0;
            private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            private int padding;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Sizes are computed lazily on the first offset pass because they need the
                // activity's display metrics. For example, at 3 px per dp the line is 3 px tall
                // and the left inset is 48 px; onDraw relies on layout having run this first.
                if (dividerHeight == 0) {
                    dividerHeight = DimenUtil.dpToPx(activity, 1);
                    padding = 16 * dividerHeight;
                    dividerPaint.setColor(Color.LTGRAY);
                }
                // Only adapter position 0 reserves room above itself for the top line; every row
                // reserves one line height below.
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? dividerHeight : 0;
                outRect.bottom = dividerHeight;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                final int count = parent.getChildCount();
                int left = parent.getPaddingLeft() + padding;
                int right = parent.getWidth() - parent.getPaddingRight();
                // The bound stops at count - 1, so no line is drawn under the last attached child.
                for (int i = 0; i < count - 1; i++) {
                    View child = parent.getChildAt(i);
                    int childAdapterPosition = parent.getChildAdapterPosition(child);
                    float top = (float) child.getBottom();
                    float bottom = (float) (child.getBottom() + dividerHeight);
                    c.drawRect(left, top, right, bottom, dividerPaint);
                    if (childAdapterPosition == 0) {
                        // The top line starts at x = 0, not at the inset, and sits in the gap
                        // reserved by getItemOffsets for position 0.
                        c.drawRect(0, (float) child.getTop() - dividerHeight, right, child.getTop(), dividerPaint);
                    }
                }
            }
        });
        // The adapter is attached before the query starts, so onFinish can hand data to a bound
        // list.
        adapter.bindToRecyclerView(recyclerView);
        SwitchKey.querySwitchKeyInfos(panel, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageHost.setSubtitle(activity.getString(R.string.cy_loading));
                    }
                });
            }

            @Override
            public void onError(final int code, String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageHost.refresh();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(code, new String[]{}), new int[0]);
                    }
                });
            }

            @Override
            public void onFinish() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageHost.refresh();
                        SwitchKey[] switchKeys = panel.getSwitchKeys();
                        // Wraps the panel's array as a list without copying it; a null array is
                        // passed straight through as null.
                        adapter.setNewData(switchKeys != null ? Arrays.asList(switchKeys) : null);
                    }
                });
            }
        }));
        return recyclerView;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new BaseQuickAdapter<SwitchKey, BaseViewHolder>(R.layout.cy_fun_switch_key_no_status) {
            // One listener is shared by every row's two buttons; the clicked view's id decides the
            // direction, so the open button means true and the close button means false.
            private View.OnClickListener keyClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setKeyState(v, v.getId() == R.id.btn_switch_open);
                }
            };

            @Override
            protected void convert(BaseViewHolder holder, SwitchKey keyStatus) {
                bindKey(holder, keyStatus);
            }

            // The row position, not the key's channel, supplies the displayed channel number, so
            // the first row shows channel 1.
            protected void bindKey(BaseViewHolder holder, final SwitchKey key) {
                int pos = holder.getLayoutPosition();
                TextView tvName = ((TextView) holder.getView(R.id.tv_key_name));
                tvName.setTag(key);
                // An empty key name shows just the formatted channel text, while a set name shows
                // that text in parentheses after it, for example "Lamp(channel 2)" in the format's
                // wording.
                tvName.setText(TextUtils.isEmpty(key.name) ? String.format(activity.getString(R.string.cy_format_switch_channel), pos + 1) : key.name + "(" + String.format(activity.getString(R.string.cy_format_switch_channel), pos + 1) + ")");
                // Label clicks go to the fragment's onClick, which opens the rename dialog for the
                // tagged key.
                tvName.setOnClickListener(InfraredControlledWirelessSwitchPanelFragment.this);
                Button button = ((Button) holder.getView(R.id.btn_switch_open));
                button.setTag(key);
                button.setOnClickListener(keyClickListener);
                ViewCompat.setBackground(button, DrawableUtil.createPressedStateDrawable(ContextCompat.getDrawable(activity, R.drawable.cy_switch_key_open)));
                button = ((Button) holder.getView(R.id.btn_switch_close));
                button.setTag(key);
                button.setOnClickListener(keyClickListener);
                ViewCompat.setBackground(button, DrawableUtil.createPressedStateDrawable(ContextCompat.getDrawable(activity, R.drawable.cy_switch_key_close)));
            }
        };
    }

    @Override
    public void onClick(View v) {
        final TextView textView = (TextView) v;
        final SwitchKey key = (SwitchKey) textView.getTag();
        if (key == null) return;
        final AppCompatEditText editText = new AppCompatEditText(activity);
        editText.setText(key.name);
        int margin = DimenUtil.dpToPx(activity, 24);
        pageHost.createDialogWithRes(editText, getString(R.string.cy_modify_touch_key_name), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    final String name = editText.getEditableText().toString().trim();
                    // A name that is empty after trimming is rejected with a tip, and the dialog
                    // closes without contacting the device.
                    if (TextUtils.isEmpty(name)) {
                        pageHost.setTitleResArgs(R.string.cy_tips_input_not_null, new int[0]);
                        dialog.dismiss();
                    } else {
                        key.modifyName(panel, name, InnerClassHelper.createProxyInnerClassInstance(InfraredControlledWirelessSwitchPanelFragment.this, new StatusCallback() {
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
                            public void onError(final int code, String message) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pageHost.refresh();
                                        pageHost.setTitleArgs(ErrorMessages.getMessage(code, new String[]{}), new int[0]);
                                        dialog.dismiss();
                                        // The generic failure tip is posted 200 ms after the
                                        // specific error message, so it replaces that message as
                                        // the title.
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
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        dialog.dismiss();
                                        pageHost.setTitleResArgs(R.string.cy_tips_operate_successed, new int[0]);
                                        // Only the label text changes here; key.name is not
                                        // assigned in this code, so a row rebound later shows
                                        // whatever name the key object holds.
                                        textView.setText(name);
                                    }
                                });
                            }
                        }));
                    }
                } else {
                    dialog.dismiss();
                }
            }
        }, R.string.cy_cancel, R.string.cy_ok).show();
        // The edit text's layout params are read only after show(), once the dialog has placed the
        // view in its layout, and they are expected to be margin params; each side gets 24 dp.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
    }

    /**
     * Sends an open or close command for the key tagged on the view. The key's switchStatus is set
     * to the requested state when the command finishes and to the opposite state on error.
     */
    public void setKeyState(View view, final boolean opened) {
        final SwitchKey key = (SwitchKey) view.getTag();
        if (key == null) return;
        StatusCallback callback = InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageHost.setSubtitle("");
                    }
                });
            }

            @Override
            public void onError(final int code, String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageHost.refresh();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(code, new String[]{}), new int[0]);
                        key.switchStatus = !opened;
                    }
                });
            }

            @Override
            public void onFinish() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pageHost.refresh();
                        key.switchStatus = opened;
                    }
                });
            }
        });
        // Channels 1 to 4 map to KeyA to KeyD. Any other channel value matches no case, so no
        // command is sent and the callback never runs.
        switch (key.channel) {
            case 1: {
                if (opened) panel.openKey(WirelessSwitchPanel.CmdKey.KeyA, callback);
                else panel.closeKey(WirelessSwitchPanel.CmdKey.KeyA, callback);
            }
            break;
            case 2: {
                if (opened) panel.openKey(WirelessSwitchPanel.CmdKey.KeyB, callback);
                else panel.closeKey(WirelessSwitchPanel.CmdKey.KeyB, callback);
            }
            break;
            case 3: {
                if (opened) panel.openKey(WirelessSwitchPanel.CmdKey.KeyC, callback);
                else panel.closeKey(WirelessSwitchPanel.CmdKey.KeyC, callback);
            }
            break;
            case 4: {
                if (opened) panel.openKey(WirelessSwitchPanel.CmdKey.KeyD, callback);
                else panel.closeKey(WirelessSwitchPanel.CmdKey.KeyD, callback);
            }
            break;
        }
    }

    @Override
    protected void queryDeviceStatus() {

    }
}
