/*
 * Shows the control page for a smart lock: an open/close button, a list of unlock records and, for
 * locks with product code 2001 when MultipleHubApi.isProvider3() is true, a list of scenes tied to
 * unlock events. onViewCreated builds these views and wires the lock button to a password dialog
 * that calls open or close on the SmartLock. Once such a call finishes, onOperationFinished
 * reloads the unlock records and then the related events, and CountdownMgr ticks keyed by
 * lockDeviceId update the button and a seconds label. The nested
 * SmartLockRelateSceneDialogFragment lets the user pick a scene for an unlock way and hands the
 * created event back through onActivityResult with request code 100. The overflow menu from
 * buildMenuItems and showMoreMenu adds an update-password entry whose result comes back with
 * request code 69649.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.Device;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.SmartLock;
import com.quavarel.mobile.sdk.multiple_hub.MultipleHubApi;
import com.quavarel.mobile.sdk.multiple_hub.RelatedEvent;
import com.quavarel.mobile.sdk.scene.Scene;
import com.quavarel.mobile.sdk.scene.SceneMgr;
import com.quavarel.mobile.sdk.security.LockRecord;
import com.quavarel.mobile.sdk.security.SecurityMgr;
import com.quavarel.mobile.sdk.user.UserSession;
import com.quavarel.mobile.sdk.util.CountdownMgr;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.util.DimenUtil;
import com.velleza.smarthome.cylife.util.DrawableUtil;
import com.velleza.smarthome.cylife.util.PlaceholderHelper;
import com.velleza.smarthome.cylife.util.ViewHolder;
import com.velleza.smarthome.cylife.widgets.BottomMenu;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Works through fields it inherits rather than declares here, such as device, activity, pageHost,
 * mainHandler, mainFunctionContainer, lockButton and lockDurationTextView. It assumes device is a
 * SmartLock from onViewCreated onward.
 */
public class SmartLockControlFragment extends CommonDeviceControlFragment {
    /**
     * Holds the unlock records. It is created in onViewCreated, filled by onOperationFinished and
     * replaced wholesale on each successful query.
     */
    private BaseQuickAdapter<LockRecord, BaseViewHolder> recordAdapter;
    /**
     * Only created in the product-code-2001 / isProvider3 branch of onViewCreated and stays null
     * otherwise. The code that reaches it (refreshTask, request code 100 and the long-press
     * handler) runs only under that same condition.
     */
    private BaseQuickAdapter<RelatedEvent, BaseViewHolder> relatedAdapter;
    /**
     * Same object as the inherited device field, cast once so the SmartLock-specific calls (open,
     * close, qryEvent, addEvent, delEvent, updatePassword) can be made directly.
     */
    private SmartLock lock;
    private TextView titleView;
    private RecyclerView recordList;
    private TextView relatedTitleView;
    private RecyclerView relatedList;
    private Button addRelatedButton;
    /**
     * Integer key for CountdownMgr, taken from the hash of the lock's id string. It is assigned
     * near the end of onViewCreated, and the dialog callback that starts the countdown only runs
     * after a click, so it is set by then.
     */
    private int lockDeviceId;
    /**
     * Second half of the CountdownMgr registration key. register in onViewCreated and unregister
     * in onDestroyView must use the same pair.
     */
    private String lockCountKey = "Lock-Count";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs first so the inherited views (mainFunctionContainer, lockButton, statusTextView and
        // so on) and the device field exist before this method uses them.
        super.onViewCreated(view, savedInstanceState);

        // Throws ClassCastException if the page was opened for a device that is not a SmartLock.
        lock = (SmartLock) device;
        // One decoration instance is shared by both lists, so its lazily computed sizes are
        // computed once for both.
        RecyclerView.ItemDecoration divider = new RecyclerView.ItemDecoration() {
            // Zero doubles as the "not yet measured" flag. The real sizes need activity for the dp
            // conversion, so they are filled in on first use.
            private int dividerHeight = 0;
            private int indent;
            private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // First call only: the divider becomes 1dp and the indent 16 times that. For
                // example, at density 3 that is a 3px line and a 48px left indent.
                if (dividerHeight == 0) {
                    dividerHeight = DimenUtil.dpToPx(activity, 1);
                    indent = dividerHeight * 16;
                    dividerPaint.setColor(Color.LTGRAY);
                }
                // Only adapter position 0 gets a top gap, which is where onDraw paints the line
                // above the first row. Every row gets a bottom gap for the line under it.
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? dividerHeight : 0;
                outRect.bottom = dividerHeight;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // getChildCount covers only attached, visible children, so lines are drawn just
                // for rows on screen.
                int childCount = parent.getChildCount();
                // Lines start after the left padding plus the indent and run to the right padding,
                // leaving an inset at the left.
                int childLeft = parent.getPaddingLeft() + indent;
                int childRight = parent.getWidth() - parent.getPaddingRight();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    int pos = parent.getChildAdapterPosition(child);
                    // Fills the bottom gap reserved in getItemOffsets with a dividerHeight-tall
                    // line.
                    c.drawRect(childLeft, child.getBottom(), childRight, child.getBottom() + dividerHeight, dividerPaint);
                    // The first row also gets a line in its top gap, so the list is closed off
                    // above as well as below.
                    if (pos == 0) {
                        c.drawRect(childLeft, child.getTop() - dividerHeight, childRight, child.getTop(), dividerPaint);
                    }
                }
            }
        };

        // Adds the shared title-plus-list layout into the inherited container. titleView and
        // recordList below are looked up from it, so this must come before those lookups.
        View.inflate(activity, R.layout.cy_function_extend, mainFunctionContainer);
        titleView = mainFunctionContainer.findViewById(R.id.tv_fun_title);
        recordList = mainFunctionContainer.findViewById(R.id.lv_data);

        // Related-scene section, built only for product code 2001 when the multiple-hub provider
        // check passes. In that case the status text is hidden and three views are created in code
        // and placed in the ConstraintLayout above the record section.
        if (lock.getProductCode() == 2001 && MultipleHubApi.isProvider3()) {
            statusTextView.setVisibility(View.GONE);
            relatedTitleView = new AppCompatTextView(activity);
            // ConstraintLayout constraints refer to views by id, so each new view needs one.
            // View.generateViewId exists from API 17. Older devices get the fixed ids 1, 2 and 3
            // for title, list and button.
            int titleViewId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? View.generateViewId() : 1;
            relatedTitleView.setId(titleViewId);
            relatedTitleView.setText(R.string.cy_open_door_relate_scene);
            relatedTitleView.setTextSize(16);
            relatedTitleView.setTextColor(Color.BLACK);
            relatedList = new RecyclerView(activity);
            int listViewId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? View.generateViewId() : 2;
            relatedList.setId(listViewId);
            addRelatedButton = new AppCompatButton(activity);
            int buttonId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? View.generateViewId() : 3;
            addRelatedButton.setId(buttonId);
            ViewCompat.setBackground(addRelatedButton, DrawableUtil.createPressedStateDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_cy_add)));
            // The add button opens the unlock-way menu, which then opens the scene picker dialog.
            addRelatedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUnlockWayMenu(v);
                }
            });

            // Moves the inflated record title to sit under the related list (listViewId) with a
            // 16dp gap. topToTop is unset so the old top-of-parent constraint does not also pull
            // it up. The resulting order is related title, related list, record title, record
            // list.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.topToBottom = listViewId;
            layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.topMargin = DimenUtil.dpToPx(activity, 16);

            // The related title is pinned to the parent's top-left corner (0 is ConstraintLayout's
            // parent id) with 8dp above it and 16dp to its left.
            ConstraintLayout.LayoutParams relationTitleParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            relationTitleParams.leftToLeft = 0;
            relationTitleParams.topToTop = 0;
            relationTitleParams.topMargin = DimenUtil.dpToPx(activity, 8);
            relationTitleParams.leftMargin = DimenUtil.dpToPx(activity, 16);
            // On API 17+ the start margin is set to the same value so the layout also holds for
            // right-to-left text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                relationTitleParams.setMarginStart(relationTitleParams.leftMargin);
            }
            relatedTitleView.setLayoutParams(relationTitleParams);
            mainFunctionContainer.addView(relatedTitleView);

            // A 32dp square button against the parent's right edge. Its top and bottom are tied to
            // the related title's, which centres it vertically on that title.
            ConstraintLayout.LayoutParams buttonParams = new ConstraintLayout.LayoutParams(DimenUtil.dpToPx(activity, 32), DimenUtil.dpToPx(activity, 32));
            buttonParams.rightToRight = 0;
            buttonParams.topToTop = titleViewId;
            buttonParams.bottomToBottom = titleViewId;
            // Reuses the title's 16dp left margin on the right so both sides are inset equally.
            buttonParams.rightMargin = relationTitleParams.leftMargin;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                buttonParams.setMarginEnd(buttonParams.rightMargin);
            }
            addRelatedButton.setLayoutParams(buttonParams);
            mainFunctionContainer.addView(addRelatedButton);

            // Width 0 with both left/start and right/end tied to the parent makes the related list
            // span the full width. It sits 8dp below the related title, and
            // matchConstraintMaxHeight is given 250dp.
            relationTitleParams = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            relationTitleParams.leftToLeft = 0;
            relationTitleParams.startToStart = 0;
            relationTitleParams.rightToRight = 0;
            relationTitleParams.endToEnd = 0;
            relationTitleParams.topToBottom = titleViewId;
            relationTitleParams.topMargin = DimenUtil.dpToPx(activity, 8);
            relationTitleParams.matchConstraintMaxHeight = DimenUtil.dpToPx(activity, 250);

            relatedList.setLayoutParams(relationTitleParams);
            mainFunctionContainer.addView(relatedList);

            // Same divider instance as the record list uses further down.
            relatedList.addItemDecoration(divider);
            relatedList.setLayoutManager(new LinearLayoutManager(activity));
            relatedList.setItemAnimator(new DefaultItemAnimator());
            // Each related event is shown as one line of its event_name in android's
            // simple_list_item_1 row, restyled with a 16sp size and a fixed text color.
            relatedAdapter = new BaseQuickAdapter<RelatedEvent, BaseViewHolder>(android.R.layout.simple_list_item_1) {
                @Override
                protected void convert(BaseViewHolder helper, RelatedEvent item) {
                    TextView tv = helper.getView(android.R.id.text1);
                    tv.setText(item.event_name);
                    tv.setTextColor(-9868951);
                    tv.setTextSize(16);
                }
            };
            // A long press asks for confirmation and then deletes the event on the lock. The row
            // is removed locally only once the delete call reports onFinish.
            relatedAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                    // The event id is read when the press happens, and position is captured for
                    // the later remove call.
                    final String eventId = relatedAdapter.getItem(position).event_id;
                    // The dialog's negative button is cy_no and its positive button is cy_delete.
                    // Any answer other than BUTTON_NEGATIVE goes ahead with the delete.
                    pageHost.createDialogWithRes(null, activity.getString(R.string.cy_sure_to_delete), null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                                        dialog.dismiss();
                                    } else {
                                        // The stored event id is a String, but delEvent takes an
                                        // integer, so it is parsed here. A non-numeric id would
                                        // throw NumberFormatException before any call is made.
                                        lock.delEvent(Integer.valueOf(eventId), InnerClassHelper.createProxyInnerClassInstance(SmartLockControlFragment.this, new StatusCallback() {
                                            @Override
                                            public void onSuccess() {
                                                // Each callback body is posted to mainHandler
                                                // because it touches views and the page host, which
                                                // must happen on the main thread.
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        pageHost.setSubtitle("");
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(final int i, final String s) {
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // On failure the confirm dialog closes, the host is
                                                        // refreshed and the mapped error text for code i is
                                                        // shown as the title. The row stays in the list.
                                                        dialog.dismiss();
                                                        pageHost.refresh();
                                                        pageHost.setTitleArgs(ErrorMessages.getMessage(i));
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFinish() {
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Removes the row at the position captured at
                                                        // long-press time. If the list changed in between, a
                                                        // different row would be at that index.
                                                        dialog.dismiss();
                                                        pageHost.refresh();
                                                        relatedAdapter.remove(position);
                                                    }
                                                });
                                            }
                                        }));

                                    }
                                }
                            }, R.string.cy_no, R.string.cy_delete).show();
                    // Returning true consumes the long press so no click is fired as well.
                    return true;
                }
            });

            // Attaches the adapter to the new RecyclerView. bindToRecyclerView also sets it as
            // that view's adapter.
            relatedAdapter.bindToRecyclerView(relatedList);

        }
        // Set in both branches: the record title keeps its text whether or not the related section
        // was added above it.
        titleView.setText(R.string.cy_unlocked_record);

        // Beep is not offered for a lock. The duration label is shown because the countdown
        // listener below writes seconds into it.
        beepButton.setVisibility(View.GONE);
        lockDurationTextView.setVisibility(View.VISIBLE);
        // Checked state maps to the open icon and unchecked to the closed icon. The countdown
        // listener and onOperationFinished later replace this with a plain drawable.
        StateListDrawable lockButtonDrawable = new StateListDrawable();
        // Kept final so the countdown listener can set exactly these two drawables directly.
        final Drawable openDrawable = activity.getResources().getDrawable(R.drawable.icon_dev_door_lock_open);
        final Drawable closedDrawable = activity.getResources().getDrawable(R.drawable.icon_dev_door_lock_close);
        lockButtonDrawable.addState(new int[]{android.R.attr.state_checked}, openDrawable);
        lockButtonDrawable.addState(new int[]{-android.R.attr.state_checked}, closedDrawable);
        lockButton.setBackgroundDrawable(lockButtonDrawable);
        lockButton.setVisibility(View.VISIBLE);
        // Two unlock flows are chosen by product code. Code 1581 asks for the app account password
        // and can only open the lock. Every other code asks for the lock password and can open it
        // (with a delay choice) or close it.
        lockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // App-password flow for product code 1581.
                if (lock.getProductCode() == 1581) {
                    // Nothing happens while the lock already reports ON, since this flow has no
                    // close path.
                    if (lock.getSwitchStatus() == DumbDevice.SwitchStatus.ON) {
                        return;
                    }
                    final AppCompatEditText edit = new AppCompatEditText(activity);
                    edit.setText(device.getName());
                    final int wrapPadding = DimenUtil.dpToPx(activity, 24);
                    pageHost.createDialogWithRes(edit, getString(R.string.cy_tips_unlocked_need_app_password), null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    // The trimmed input must equal the logged-in user's password
                                    // from UserSession. On a mismatch no lock call is made.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        String v = edit.getEditableText().toString().trim();
                                        if (v.equals(UserSession.getUserInfo().getPassword())) {
                                            // After the local check passes, open is called with an
                                            // empty password and a delay of 0.
                                            lock.open(
                                                    InnerClassHelper.createProxyInnerClassInstance(SmartLockControlFragment.this, new StatusCallback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            mainHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // onSuccess shows the loading indicator. onError and
                                                                    // onFinish are what dismiss it.
                                                                    showLoading("");
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onError(final int code, final String message) {
                                                            mainHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    dismissLoading();
                                                                    pageHost.setTitleArgs(ErrorMessages.getMessage(code));
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onFinish() {
                                                            mainHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Starts a 5000 ms CountdownMgr run for this lock,
                                                                    // whose ticks drive the seconds label registered
                                                                    // below. onOperationFinished then reloads the button
                                                                    // state and lists.
                                                                    dialog.dismiss();
                                                                    dismissLoading();
                                                                    CountdownMgr.start(lockDeviceId, 5000L);
                                                                    onOperationFinished();
                                                                }
                                                            });
                                                        }
                                                    }), "", 0);
                                        }
                                    } else {
                                        dialog.dismiss();
                                    }
                                }
                            }, R.string.cy_cancel, R.string.cy_ok).show();

                    // The margins are adjusted only after show(). edit never gets layout params of
                    // its own, so they exist only once the dialog has added it to a parent, and
                    // the cast assumes that parent uses margin params.
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) edit.getLayoutParams();
                    lp.leftMargin = wrapPadding;
                    lp.rightMargin = wrapPadding;

                } else {
                    // Lock-password flow. A vertical wrapper holds the password field and, when
                    // opening, a choice between the default delay and staying open.
                    final LinearLayout wrapper = new LinearLayout(activity);
                    final int padding = DimenUtil.dpToPx(activity, 12);
                    wrapper.setPadding(padding, padding, padding, padding);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        wrapper.setPaddingRelative(padding, padding, padding, padding);
                    }
                    wrapper.setOrientation(LinearLayout.VERTICAL);
                    // A full-width, 48dp-tall field with 12dp left padding, set both as left
                    // padding and, on API 17+, as start padding.
                    final AppCompatEditText edit = new AppCompatEditText(activity);
                    edit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(activity, 48)));
                    edit.setBackgroundResource(R.drawable.cy_editext_box1);
                    edit.setPadding(padding, 0, 0, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        edit.setPaddingRelative(padding, 0, 0, 0);
                    }
                    wrapper.addView(edit);

                    // Two radio buttons: "default" (id0) and "always open" (id1), with a 12dp gap
                    // above the group and a 16dp gap before the second button.
                    final RadioGroup lengthGroup = new RadioGroup(activity);
                    lengthGroup.setOrientation(LinearLayout.HORIZONTAL);
                    RadioGroup.LayoutParams layoutParams0 = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams0.topMargin = DimenUtil.dpToPx(activity, 12);
                    lengthGroup.setLayoutParams(layoutParams0);
                    wrapper.addView(lengthGroup);

                    RadioButton btn = new AppCompatRadioButton(activity);
                    // Same API 17 id fallback as above: 1 and 2 on older versions. Either way the
                    // two buttons get distinct ids within the group.
                    int id0 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? View.generateViewId() : 1;
                    btn.setId(id0);
                    btn.setText(R.string.cy_default);
                    lengthGroup.addView(btn, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    btn = new AppCompatRadioButton(activity);
                    int id1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? View.generateViewId() : 2;
                    btn.setId(id1);
                    btn.setText(R.string.cy_always_open);
                    RadioGroup.LayoutParams layoutParams1 = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams1.leftMargin = DimenUtil.dpToPx(activity, 16);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        layoutParams1.setMarginStart(layoutParams1.leftMargin);
                    }
                    btn.setLayoutParams(layoutParams1);
                    lengthGroup.addView(btn);
                    // "Default" starts selected, so an untouched dialog opens with the auto-close
                    // delay.
                    lengthGroup.check(id0);
                    // When the lock reports ON, the positive button closes it, and the delay
                    // choice does not apply, so it is hidden.
                    if (lock.getSwitchStatus() == DumbDevice.SwitchStatus.ON) {
                        lengthGroup.setVisibility(View.GONE);
                    }
                    // Copied into a final local so the dialog listener can compare against it.
                    final int finalId = id0;
                    pageHost.createDialogWithRes(wrapper, getString(R.string.cy_tips_unlocked_need_lock_password), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                String v = edit.getEditableText().toString().trim();
                                // A single callback serves both the close and the open call.
                                // Loading shows on success and is cleared on error or finish, and
                                // onFinish triggers the reload.
                                StatusCallback cb = InnerClassHelper.createProxyInnerClassInstance(SmartLockControlFragment.this, new StatusCallback() {
                                    @Override
                                    public void onSuccess() {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showLoading("");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(final int code, final String message) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoading();
                                                pageHost.setTitleArgs(ErrorMessages.getMessage(code));
                                                dialog.dismiss();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFinish() {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                dismissLoading();
                                                onOperationFinished();
                                            }
                                        });
                                    }
                                });

                                // The current switch status decides the call: ON closes the lock
                                // with the typed password, anything else opens it.
                                if (lock.getSwitchStatus() == DumbDevice.SwitchStatus.ON) {
                                    lock.close(cb, v);
                                } else {
                                    // The delay is 30 when "default" is checked and 0 for "always
                                    // open". For example, an untouched dialog calls open(cb,
                                    // password, 30).
                                    int autoCloseDelay = 0;
                                    if (lengthGroup.getCheckedRadioButtonId() == finalId) {// auto shutdown
                                        autoCloseDelay = 30;
                                    }
                                    lock.open(cb, v, autoCloseDelay);
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }
                    }, R.string.cy_cancel, R.string.cy_ok).show();

                }
            }
        });

        // The record list gets its adapter from createAdapter and shares the divider with the
        // related list.
        recordAdapter = createAdapter();
        recordList.setLayoutManager(new LinearLayoutManager(activity));
        recordList.setItemAnimator(new DefaultItemAnimator());
        recordList.addItemDecoration(divider);
        recordAdapter.bindToRecyclerView(recordList);

        // Turns the lock's string id into the int that CountdownMgr is keyed on. The same value is
        // used in start, register and unregister.
        lockDeviceId = lock.getId().hashCode();
        // Ticks may come off the main thread, so each one is posted to mainHandler. The value
        // remain is either one of two special values handled below or a millisecond count.
        CountdownMgr.register(lockDeviceId, lockCountKey, new CountdownMgr.TickListener() {
            @Override
            public void onTick(final long remain) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        long r = remain;
                        // -1001 puts the plain open icon on the button, and -1002 puts the closed
                        // icon back and clears the label. Any other value is shown as a second
                        // count.
                        if (r == -1001) {
                            lockButton.setBackgroundDrawable(openDrawable);
                        } else if (r == -1002) {
                            lockButton.setBackgroundDrawable(closedDrawable);
                            lockDurationTextView.setText("");
                        } else {
                            // Whole seconds plus one, capped at 5. For example, 4200 gives 4+1=5,
                            // 3999 gives 3+1=4, 0 gives 1, and 5000 gives 6, capped to 5.
                            String t = Math.min(5, (int) (r / 1000) + 1) + "";
                            lockDurationTextView.setText(t);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only delegates to the base query. Kept as an explicit override point.
     */
    @Override
    protected void queryDeviceStatus() {
        super.queryDeviceStatus();
    }

    /**
     * Only delegates to the base handler.
     */
    @Override
    public void onOperationSucceeded() {
        super.onOperationSucceeded();
    }

    /**
     * Opens a bottom menu of five unlock ways plus cancel. The index of the chosen way becomes the
     * UnlockWay argument for the scene picker.
     */
    private void showUnlockWayMenu(View v) {
        String[] names = new String[6];
        int[] colors = new int[names.length];
        // Every entry gets the theme blue except the last, which is overridden with Color.BLUE in
        // case 5.
        for (int i = 0; i < names.length; i++) {
            colors[i] = ContextCompat.getColor(activity, R.color.theme_main_blue);
            switch (i) {
                case 0: {
                    names[i] = activity.getString(R.string.cy_unlock_by_key);
                    break;
                }
                case 1: {
                    names[i] = activity.getString(R.string.cy_unlock_by_app);
                    break;
                }
                case 2: {
                    names[i] = activity.getString(R.string.cy_unlock_by_fingerprint);
                    break;
                }
                case 3: {
                    names[i] = activity.getString(R.string.cy_unlock_by_password);
                    break;
                }
                case 4: {
                    names[i] = activity.getString(R.string.cy_unlock_by_card);
                    break;
                }
                case 5: {
                    names[i] = activity.getString(R.string.cy_cancel);
                    colors[i] = Color.BLUE;
                    break;
                }
            }
        }
        // Positions 0–4 open the scene picker with UnlockWay set to position + 1, so 1–5 matches
        // the switch in the dialog's confirm handler. For example, fingerprint at position 2 is
        // sent as 3. Position 5 (cancel) only closes the menu.
        new BottomMenu(activity, 0, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onItemSelected(PopupWindow popMenu, int position) {
                if (position < 5) {
                    SmartLockRelateSceneDialogFragment dialog = new SmartLockRelateSceneDialogFragment();
                    // Request code 100 is how the dialog's result is recognised in
                    // onActivityResult.
                    dialog.setTargetFragment(SmartLockControlFragment.this, 100);
                    Bundle args = new Bundle();

                    args.putInt("UnlockWay", position + 1);
                    args.putString("BindDevId", lock.getId());
                    dialog.setArguments(args);
                    dialog.show(getFragmentManager(), "SmartLockRelateSceneDialogFragment");
                }
                popMenu.dismiss();
            }
        }, colors, names).show(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is called directly by SmartLockRelateSceneDialogFragment on success, carrying
        // the new event under "NewRelatedEvent". It is appended to the related list without
        // reloading.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                RelatedEvent evt = (RelatedEvent) data.getSerializableExtra("NewRelatedEvent");
                relatedAdapter.addData(evt);
            }
        } else if (requestCode == 69649 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String curPassword = data.getStringExtra("Password");
                String newPassword = data.getStringExtra("Password1");
                // Shows a submitting subtitle on success and refreshes the host when finished. On
                // error it prefers the server message and falls back to the mapped error code text
                // when that message is empty.
                lock.updatePassword(curPassword, newPassword, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                    @Override
                    public void onSuccess() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.setSubtitle(activity.getString(R.string.cy_submitting));
                            }
                        });
                    }

                    @Override
                    public void onError(final int code, final String msg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.refresh();
                                pageHost.setTitleArgs((TextUtils.isEmpty(msg) ? ErrorMessages.getMessage(code) : msg));
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.refresh();
                            }
                        });
                    }
                }));

            }
        }
    }

    @Override
    public BaseQuickAdapter createAdapter() {
        return new BaseQuickAdapter<LockRecord, BaseViewHolder>(R.layout.cy_rv_item_lock_record) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            @Override
            protected void convert(BaseViewHolder helper, LockRecord item) {
                helper.setText(R.id.tv_lock, item.getType());
                helper.setText(R.id.tv_lock_time, df.format(item.getCreateTime()));
            }
        };
    }

    @Override
    protected void onOperationFinished() {
        // Replaces the state-list drawable with a fixed icon, so from here on the icon follows
        // getSwitchStatus and not the button's checked state.
        lockButton.setBackgroundResource(lock.getSwitchStatus() == DumbDevice.SwitchStatus.ON ? R.drawable.icon_dev_door_lock_open : R.drawable.icon_dev_door_lock_close);
        showLoading("");
        // Runs on the main thread from either record callback, so related events are reloaded even
        // when the record query fails. Outside the 2001/provider case it only clears the loading
        // indicator.
        final Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                if (lock.getProductCode() == 2001 && MultipleHubApi.isProvider3()) {
                    // Puts the adapter's load-more state into loading before the event query
                    // starts.
                    relatedAdapter.notifyLoadMoreToLoading();
                    lock.qryEvent(new DataCallback<List<RelatedEvent>>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onError(final int code, final String t) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    pageHost.setTitleArgs(ErrorMessages.getMessage(code));
                                }
                            });

                        }

                        @Override
                        public void onSuccess(final List<RelatedEvent> data) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    // Replaces the related list with the fresh query result.
                                    relatedAdapter.setNewData(data);
                                }
                            });

                        }
                    });
                } else {
                    dismissLoading();
                }
            }
        };
        // The first of the chained queries. Both of its outcomes clear loading and then run
        // refreshTask, which may show loading again for its own query.
        SecurityMgr.queryLockOpenRecordList(lock.getId(), new DataCallback<List<LockRecord>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(final int code, final String t) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        pageHost.setTitleArgs(ErrorMessages.getMessage(code));
                        refreshTask.run();
                    }
                });

            }

            @Override
            public void onSuccess(final List<LockRecord> data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        recordAdapter.setNewData(data);
                        refreshTask.run();
                    }
                });
            }
        });

    }

    @Override
    public void onDestroyView() {
        CountdownMgr.unregister(lockDeviceId, lockCountKey);
        super.onDestroyView();
    }

    /**
     * Scene picker for one unlock way. It is static, so it gets the lock id and unlock way only
     * through its arguments and returns its result by calling the target fragment's
     * onActivityResult.
     */
    public static class SmartLockRelateSceneDialogFragment extends BaseCyDialogFragment implements View.OnClickListener {

        Activity activity;
        /**
         * Bound to the main looper, so every posted callback body below runs on the UI thread.
         */
        Handler handler = new Handler(Looper.getMainLooper());
        private ListView sceneList;
        private Button cancelButton;
        private Button confirmButton;
        private SmartLock lock;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.activity = (Activity) context;
            this.dialogHost = ((ToolbarController.ToolbarControllerGetter) context).getToolbarController();
        }

        /**
         * Toolbar controller from the host activity, used for subtitles, error titles, refresh and
         * the placeholder's navigation item.
         */
        private ToolbarController dialogHost;
        private int unlockWay;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            lock = (SmartLock) DeviceMgr.getDeviceById(args.getString("BindDevId"));
            unlockWay = args.getInt("UnlockWay");
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            Window w = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = w.getAttributes();
            layoutParams.dimAmount = 0.5f;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            w.setBackgroundDrawable(new ColorDrawable(0));
            w.setAttributes(layoutParams);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Inflated without a parent because the dialog supplies the window the view goes into.
            View base = inflater.inflate(R.layout.cy_fragment_relation_config_dialog, null);
            RadioGroup group = base.findViewById(R.id.rg_select_ways);
            RadioButton sceneBtn = base.findViewById(R.id.rb_way_service);
            // Removes the device option from the group, leaving the scene option as the only way
            // to link.
            group.removeView(base.findViewById(R.id.rb_way_device));
            sceneList = base.findViewById(R.id.lv_related_targets);
            cancelButton = base.findViewById(R.id.btn_cancel);
            confirmButton = base.findViewById(R.id.btn_confirm);
            cancelButton.setOnClickListener(this);
            confirmButton.setOnClickListener(this);

            int radius = DimenUtil.dpToPx(activity, 8);

            sceneBtn.setText(R.string.cy_select_related_scene);
            final int[][] states = {new int[]{android.R.attr.state_checked}, new int[]{0xfff0f0f0}};
            final int[][] unstates = {new int[]{-android.R.attr.state_checked}, new int[]{0}};
            float[] radii = {radius, radius, 0, 0};
            ViewCompat.setBackground(sceneBtn, DrawableUtil.createShapeStateList(Color.TRANSPARENT, radii, states, unstates));
            dialogHost.setFragmentData(this, sceneBtn);

            // The scene option is pre-checked, as it is the only option left.
            sceneBtn.setChecked(true);

            // The list data is pulled from SceneMgr.getScenes() each time notifyDataSetChanged is
            // called. Until the first notify, scenes is null and getCount returns 0.
            final BaseAdapter sceneAdapter = new BaseAdapter() {
                List<Scene> scenes = null;

                @Override
                public int getCount() {
                    return scenes == null ? 0 : scenes.size();
                }

                @Override
                public Object getItem(int position) {
                    return scenes.get(position);
                }

                @Override
                public void notifyDataSetChanged() {
                    this.scenes = SceneMgr.getScenes();
                    super.notifyDataSetChanged();
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = View.inflate(activity, R.layout.cy_lv_item_related_service, null);
                    }

                    ImageView logo = (ImageView) ViewHolder.findViewCached(convertView, R.id.iv_icon);
                    ImageView check = (ImageView) ViewHolder.findViewCached(convertView, R.id.iv_selected_flag);
                    TextView name = (TextView) ViewHolder.findViewCached(convertView, R.id.tv_name);

                    Scene bean = scenes.get(position);
                    logo.setImageDrawable(bean.getLogoIcon());
                    logo.setPressed(true);
                    name.setText(bean.getName());

                    // The checkmark shows only on the row whose Scene is the same object as
                    // selectedScene.
                    check.setVisibility(selectedScene == bean ? View.VISIBLE : View.GONE);
                    return convertView;
                }
            };

            sceneList.setAdapter(sceneAdapter);
            // The first notify loads the cached scenes into the adapter.
            sceneAdapter.notifyDataSetChanged();
            // With no cached scenes, a placeholder fills the list's area and SceneMgr.loadData
            // runs. The placeholder gets one setState value on success and one on error, and on
            // finish a value chosen by whether scenes now exist.
            if (SceneMgr.getScenes().isEmpty()) {
                // 设置占位view
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(sceneList.getLayoutParams());
                params.topToBottom = R.id.rg_select_ways;
                params.startToStart = 0;
                params.endToEnd = 0;
                params.bottomToTop = R.id.btn_cancel;
                final PlaceholderHelper.Placeholder placeholder = PlaceholderHelper.attachPlaceholder(dialogHost.getNavigationItem(0), sceneList, params);

                // The ListView shows this placeholder view whenever the adapter count is 0.
                sceneList.setEmptyView(placeholder.getView());

                SceneMgr.loadData(InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                    @Override
                    public void onSuccess() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                placeholder.setState(1);
                            }
                        });
                    }

                    @Override
                    public void onError(final int code, final String msg) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialogHost.setTitleArgs(ErrorMessages.getMessage(code));
                                placeholder.setState(2);
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only when scenes arrived does the adapter get notified, which
                                // pulls the new list in from SceneMgr.
                                if (SceneMgr.getScenes().isEmpty()) {
                                    placeholder.setState(0);
                                } else {
                                    placeholder.setState(3);
                                    sceneAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }));
                // 设置占位view结束
            }

            // Tapping a row only records the selection and redraws so the checkmark moves. Nothing
            // is saved until confirm.
            sceneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Scene s = (Scene) sceneAdapter.getItem(position);
                    selectedScene = s;
                    sceneAdapter.notifyDataSetChanged();
                }
            });
            return base;
        }

        /**
         * Null until a row is tapped. Confirm does nothing while it is null.
         */
        private Scene selectedScene;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel: {
                    // Cancel closes the dialog without sending any result to the target fragment.
                    this.dismissAllowingStateLoss();
                    return;
                }
                case R.id.btn_confirm: {
                    if (selectedScene == null) {
                        return;
                    }
                    String title = null;
                    // unlockWay 1–5 picks the matching label, the same order as showUnlockWayMenu.
                    // Any other value leaves title null.
                    switch (unlockWay) {
                        case 1:
                            title = activity.getString(R.string.cy_unlock_by_key);
                            break;
                        case 2:
                            title = activity.getString(R.string.cy_unlock_by_app);
                            break;
                        case 3:
                            title = activity.getString(R.string.cy_unlock_by_fingerprint);
                            break;
                        case 4:
                            title = activity.getString(R.string.cy_unlock_by_password);
                            break;
                        case 5:
                            title = activity.getString(R.string.cy_unlock_by_card);
                            break;
                    }
                    title = String.format("", selectedScene.getName(), title);
                    // Creates the event on the lock, linking the selected scene's id to this
                    // unlock way, with 1 as the third argument.
                    lock.addEvent(title, selectedScene.getId(), 1, unlockWay, new DataCallback<RelatedEvent>() {
                        @Override
                        public void onStart() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialogHost.setSubtitle(activity.getString(R.string.cy_submitting));
                                }
                            });
                        }

                        @Override
                        public void onError(final int code, final String err) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialogHost.refresh();
                                    dialogHost.setTitleArgs(ErrorMessages.getMessage(code));
                                    // On failure the dialog stays open, so the user can pick
                                    // again. The mapped error text is shown first and replaced 200
                                    // ms later by the generic failure text.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialogHost.setTitleResArgs(R.string.cy_tips_operate_failed);
                                        }
                                    }, 200);
                                }
                            });
                        }

                        @Override
                        public void onSuccess(final RelatedEvent data) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialogHost.refresh();
                                    dialogHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                                    // On success the new event is passed to the target fragment
                                    // under the request code it was given (100 from
                                    // showUnlockWayMenu), and then the dialog closes. With no
                                    // target it only closes.
                                    Fragment target = getTargetFragment();
                                    if (target != null) {
                                        Intent intent = new Intent();
                                        intent.putExtra("NewRelatedEvent", data);
                                        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                                    }
                                    dismissAllowingStateLoss();
                                }
                            });
                        }
                    });
                    return;
                }
            }

        }
    }

    @Override
    public BaseDeviceControlFragment.ActionItem[] buildMenuItems() {

        int colorHighlight = activity.getResources().getColor(R.color.theme_main_blue);
        int colorWarning = 0x88FF0000;
        int colorCancel = Color.BLUE;
        int[] colors = new int[]{colorHighlight, colorHighlight, colorHighlight, colorHighlight, colorWarning, colorCancel};
        BaseDeviceControlFragment.ActionItem[] items = new BaseDeviceControlFragment.ActionItem[colors.length];
        final boolean useGateway;
        // True only for product code 2001 when the multiple-hub provider check passes. This is the
        // same condition that builds the related-scene section.
        if (lock.getProductCode() == 2001) {
            useGateway = MultipleHubApi.isProvider3();
        } else {
            useGateway = false;
        }
        for (int i = 0; i < items.length; i++) {
            items[i] = new BaseDeviceControlFragment.ActionItem();
            items[i].colorValue = colors[i];
            switch (i) {
                case 0: {
                    // Action 5 has a different label depending on useGateway. showMoreMenu checks
                    // the same condition again to choose which password fragment to open.
                    items[i].titleResId = useGateway ? R.string.cy_add_temp_password : R.string.cy_temporary_password;
                    items[i].actionId = 5;
                    break;
                }
                case 1: {
                    items[i].titleResId = R.string.cy_modify_name;
                    items[i].actionId = 2;
                    break;
                }
                case 2: {
                    items[i].titleResId = R.string.cy_modify_location;
                    items[i].actionId = 3;
                    break;
                }
                case 3: {
                    items[i].titleResId = R.string.cy_detail_info;
                    items[i].actionId = 1;
                    break;
                }
                case 4: {
                    items[i].titleResId = R.string.cy_delete_device;
                    items[i].actionId = 4;
                    break;
                }
                case 5: {
                    items[i].titleResId = R.string.cy_cancel;
                    items[i].actionId = 0;
                    break;
                }
            }
        }

        if (useGateway) {
            BaseDeviceControlFragment.ActionItem[] newItems = new BaseDeviceControlFragment.ActionItem[items.length + 1];
            newItems[0] = new BaseDeviceControlFragment.ActionItem();
            newItems[0].colorValue = colorHighlight;
            newItems[0].titleResId = R.string.cy_update_password;
            // This item carries its own handler, so showMoreMenu calls perform instead of
            // switching on actionId, which is left at its default.
            newItems[0].handler = new BaseDeviceControlFragment.ActionItem.ActionHandler() {
                @Override
                public void perform(PopupWindow popupMenu, Device device) {
                    // Request code 69649 sends the dialog's result back to onActivityResult, which
                    // then calls updatePassword.
                    SetSmartLockTemporaryPasswordFragment.SmartLockSetPasswordDialogFragment.showPasswordDialog(SmartLockControlFragment.this, 69649, 1);
                    popupMenu.dismiss();
                }
            };
            // Shifts the six standard items one place to the right behind the new item. For
            // example, temporary password moves from index 0 to 1.
            System.arraycopy(items, 0, newItems, 1, items.length);
            items = newItems;
        }

        return items;
    }

    @Override
    public void showMoreMenu(View view) {
        // No menu is shown before a device is set.
        if (device == null) {
            return;
        }
        final BaseDeviceControlFragment.ActionItem[] items = buildMenuItems();
        String[] textArray = new String[items.length];
        int[] colorArray = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            textArray[i] = activity.getString(items[i].titleResId);
            colorArray[i] = items[i].colorValue;
        }

        new BottomMenu(activity, 0, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onItemSelected(PopupWindow popMenu, int position) {
                Log.w(tag, "onItemClick:" + position);
                BaseDeviceControlFragment.ActionItem item = items[position];
                if (item == null) {
                    return;
                }

                // A per-item handler takes precedence over the actionId switch.
                if (item.handler != null) {
                    item.handler.perform(popMenu, device);
                } else {
                    switch (item.actionId) {
                        case 0: {
                            popMenu.dismiss();
                            break;
                        }
                        case 1: {
                            openDeviceDetail(device);
                            popMenu.dismiss();
                            break;
                        }
                        case 2: {
                            renameDevice(device, false, new Runnable() {
                                @Override
                                public void run() {
                                    // After a rename or a location change, refreshDeviceInfo
                                    // reloads the shown device data.
                                    refreshDeviceInfo();
                                }
                            });
                            popMenu.dismiss();
                            break;

                        }
                        case 3: {
                            popMenu.dismiss();
                            changeLocation(device, false, new Runnable() {
                                @Override
                                public void run() {
                                    refreshDeviceInfo();
                                }
                            });
                            break;
                        }
                        case 4: {
                            popMenu.dismiss();
                            // The popup is closed before the delete confirmation opens.
                            confirmDeleteDevice(device);
                            break;
                        }
                        case 5: {
                            // Chooses between the two temporary-password pages using the same
                            // 2001/provider condition as buildMenuItems. The device is passed
                            // under "Lock" and the page is shown through the current host.
                            BaseSmartHomeFragment fragment;
                            if (lock.getProductCode() == 2001 && MultipleHubApi.isProvider3()) {
                                fragment = new SetSmartLockTemporaryPasswordFragment();
                            } else {
                                fragment = new SmartLockTemporaryPasswordFragment();
                            }
                            Bundle args = new Bundle();
                            args.putSerializable("Lock", device);
                            fragment.setArguments(args);
                            fragment.setPageHost(pageHost);
                            pageHost.showFragment(0, fragment);
                            popMenu.dismiss();
                            break;
                        }
                    }
                }
            }
        }, colorArray, textArray).show(view);


    }
}
