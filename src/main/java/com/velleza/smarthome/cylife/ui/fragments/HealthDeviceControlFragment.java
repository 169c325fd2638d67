/*
 * Adds a relation-configuration section to a health device's control screen, with one row per user
 * slot, and lets the user bind, edit or delete the home member linked to each slot's device
 * channel. onViewCreated builds the rows and fills the parallel devChannels and relationViews
 * arrays, which refreshRelations and onRelationClicked later read by slot index. Relations are
 * loaded by loadRelations from onOperationFinished, and also reloaded from the session's cached
 * list when the config dialog returns with request code 101. refreshRelations matches the loaded
 * entries to slots and stores them in relatedUsers. A tap either opens
 * RelatedHomeMemberConfigDialogFragment or first shows an edit/delete/cancel menu, depending on
 * whether a relation is stored for that slot.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.HealthDevice;
import com.quavarel.mobile.sdk.user.UserControlDev;
import com.quavarel.mobile.sdk.user.UserDetail;
import com.quavarel.mobile.sdk.user.UserDeviceEntry;
import com.quavarel.mobile.sdk.user.UserProfileFetcher;
import com.quavarel.mobile.sdk.user.UserSession;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DeviceUtils;
import com.velleza.smarthome.cylife.util.DimenUtil;
import com.velleza.smarthome.cylife.widgets.BottomMenu;

import java.util.ArrayList;
import java.util.List;

public class HealthDeviceControlFragment extends CommonDeviceControlFragment
{
    /**
     * Device channel per row, set in onViewCreated; devChannels[i] is the channel of the slot
     * shown by relationViews[i].
     */
    private int[] devChannels;
    /**
     * The base-class device cast to HealthDevice in onCreate; it stays null when the base device
     * is null.
     */
    HealthDevice device2;
    /**
     * Relation per slot, rebuilt by refreshRelations: one entry per slot with null where nothing
     * matched, or empty when no contact mobile is cached.
     */
    private List<UserControlDev> relatedUsers;
    private TextView[] relationViews;
    
    public HealthDeviceControlFragment() {
        this.relatedUsers = new ArrayList<UserControlDev>();
    }
    
    /**
     * Starts two independent requests. The first is a profile fetch whose success redraws the rows
     * from the session's cached userControlDevs. The second is a device query whose result redraws
     * them from the returned list. Each UI step is posted through mainHandler rather than run on
     * the callback's thread.
     */
    private void loadRelations() {
        UserProfileFetcher.fetch(new DataCallback<UserDetail>() {
            // Profile fetch errors are ignored; only the device query below shows loading and
            // reports failures.
            @Override
            public void onError(final int n, final String s) {
            }
            
            @Override
            public void onStart() {
            }
            
            @Override
            public void onSuccess(final UserDetail userDetail) {
                HealthDeviceControlFragment.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        HealthDeviceControlFragment.this.refreshRelations(UserSession.userControlDevs);
                    }
                });
            }
        });
        this.device2.getRelatedUsers(new DataCallback<List<UserControlDev>>() {
            @Override
            public void onError(final int n, final String s) {
                HealthDeviceControlFragment.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        HealthDeviceControlFragment.this.dismissLoading();
                        // On failure the loading indicator is hidden and the SDK message for the
                        // error code is shown in the page title.
                        HealthDeviceControlFragment.this.pageHost.setTitleArgs(ErrorMessages.getMessage(n, new String[0]), new int[0]);
                    }
                });
            }
            
            @Override
            public void onStart() {
                HealthDeviceControlFragment.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        HealthDeviceControlFragment.this.showLoading(HealthDeviceControlFragment.this.activity.getString(R.string.cy_loading));
                    }
                });
            }
            
            @Override
            public void onSuccess(final List<UserControlDev> list) {
                HealthDeviceControlFragment.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        HealthDeviceControlFragment.this.dismissLoading();
                        HealthDeviceControlFragment.this.refreshRelations(list);
                    }
                });
            }
        });
    }
    
    /**
     * Takes the slot's relation, or null when relatedUsers is shorter than the index, for example
     * when it was left empty by refreshRelations. Builds a runnable that opens the config dialog
     * for the slot. Then it either opens the dialog, after a profile fetch if needed, when there
     * is no usable relation, or shows an edit/delete/cancel menu when there is one.
     */
    private void onRelationClicked(final int index, final TextView textView) {
        UserControlDev relatedUser;
        if (this.relatedUsers.size() > index) {
            relatedUser = this.relatedUsers.get(index);
        }
        else {
            relatedUser = null;
        }
        final UserControlDev userRelation = relatedUser;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final RelatedHomeMemberConfigDialogFragment relatedHomeMemberConfigDialogFragment = new RelatedHomeMemberConfigDialogFragment();
                // onActivityResult refreshes only for request code 101 with result -1, so this
                // value must match the check there.
                relatedHomeMemberConfigDialogFragment.setTargetFragment(HealthDeviceControlFragment.this, 101);
                final Bundle arguments = new Bundle();
                relatedHomeMemberConfigDialogFragment.setArguments(arguments);
                arguments.putSerializable("HealthDevice", HealthDeviceControlFragment.this.device2);
                // index is in range because rows are created only for indices below
                // relationViews.length, which equals devChannels.length.
                arguments.putInt("DevChannel", HealthDeviceControlFragment.this.devChannels[index]);
                if (userRelation != null) {
                    // BindUserId is added whenever a relation object exists, even one whose
                    // user_id is empty.
                    arguments.putString("BindUserId", userRelation.user_id);
                }
                relatedHomeMemberConfigDialogFragment.show(HealthDeviceControlFragment.this.activity.getSupportFragmentManager(), "RelatedHomeMemberConfigDialogFragment");
            }
        };
        // No relation yet: make sure the user profile is loaded before opening the config dialog
        if (userRelation == null || TextUtils.isEmpty(userRelation.user_id)) {
            // A cached contact with a mobile number lets the dialog open at once. Otherwise the
            // profile is fetched first behind a loading indicator, and the dialog opens only on
            // success.
            final UserDetail contactCache = UserSession.getContactCache();
            if (contactCache != null && !TextUtils.isEmpty(contactCache.getMobile())) {
                runnable.run();
                return;
            }
            UserProfileFetcher.fetch(new DataCallback<UserDetail>() {
                @Override
                public void onError(final int n, final String s) {
                    HealthDeviceControlFragment.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            HealthDeviceControlFragment.this.dismissLoading();
                            HealthDeviceControlFragment.this.pageHost.setTitleArgs(ErrorMessages.getMessage(n, new String[0]), new int[0]);
                        }
                    });
                }
                
                @Override
                public void onStart() {
                    HealthDeviceControlFragment.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            HealthDeviceControlFragment.this.showLoading(HealthDeviceControlFragment.this.activity.getString(R.string.cy_loading));
                        }
                    });
                }
                
                @Override
                public void onSuccess(final UserDetail userDetail) {
                    HealthDeviceControlFragment.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            HealthDeviceControlFragment.this.dismissLoading();
                            runnable.run();
                        }
                    });
                }
            });
        }
        else {
            final int color = this.activity.getResources().getColor(R.color.theme_main_blue);
            // The menu is built with per-item colors and labels in item order: edit and delete use
            // the theme blue and cancel uses Color.BLUE. It is anchored on the fragment's root
            // view.
            new BottomMenu(this.activity, 1, new BottomMenu.OnMenuItemClickListener() {
                @Override
                public void onItemSelected(final PopupWindow popupWindow, final int n) {
                    switch (n) {
                        default: {
                            break;
                        }
                        case 0: {
                            runnable.run();
                            popupWindow.dismiss();
                            break;
                        }
                        case 1: {
                            // Callback roles: onSuccess only shows a loading indicator; onFinish
                            // hides it, closes the menu and resets the row text to the no-relation
                            // string; onError refreshes the page, shows the SDK message and
                            // schedules the delete-failed tip.
                            HealthDeviceControlFragment.this.device2.deleteRelatedUser(userRelation, InnerClassHelper.createProxyInnerClassInstance(popupWindow, new StatusCallback() {
                                @Override
                                public void onError(final int n, final String s) {
                                    HealthDeviceControlFragment.this.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            HealthDeviceControlFragment.this.pageHost.refresh();
                                            HealthDeviceControlFragment.this.pageHost.setTitleArgs(ErrorMessages.getMessage(n, new String[0]), new int[0]);
                                            popupWindow.dismiss();
                                            // The failed tip is set 200 ms after the error
                                            // message, so it is the title left showing.
                                            HealthDeviceControlFragment.this.mainHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    HealthDeviceControlFragment.this.pageHost.setTitleResArgs(R.string.cy_tips_delete_failed, new int[0]);
                                                }
                                            }, 200L);
                                        }
                                    });
                                }
                                
                                @Override
                                public void onFinish() {
                                    HealthDeviceControlFragment.this.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            HealthDeviceControlFragment.this.dismissLoading();
                                            popupWindow.dismiss();
                                            textView.setText(R.string.cy_no_relation);
                                        }
                                    });
                                }
                                
                                @Override
                                public void onSuccess() {
                                    HealthDeviceControlFragment.this.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            HealthDeviceControlFragment.this.showLoading("");
                                        }
                                    });
                                }
                            }));
                            break;
                        }
                        case 2: {
                            popupWindow.dismiss();
                            break;
                        }
                    }
                }
            }, new int[] { color, color, Color.BLUE }, new String[] { this.activity.getString(R.string.cy_edit), this.activity.getString(R.string.cy_delete), this.activity.getString(R.string.cy_cancel) }).show(this.rootView);
        }
    }
    
    /**
     * Rebuilds relatedUsers with one entry per slot and sets the text of each matched row. A slot
     * takes the first entry whose dev_channel equals the slot's channel and whose dev_id, as a
     * string, equals the device id. For example, with channels {1, 3}, an entry with dev_channel 3
     * fills slot 1. Unmatched rows keep their current text. It reads devChannels and
     * relationViews, so onViewCreated must have run first.
     */
    private void refreshRelations(final List<UserControlDev> list) {
        final UserDetail contactCache = UserSession.getContactCache();
        this.relatedUsers.clear();
        // Without a cached contact mobile the list stays empty and no row changes, so every tap
        // then takes the no-relation path in onRelationClicked.
        if (contactCache == null || TextUtils.isEmpty(contactCache.getMobile())) {
            return;
        }
        final String deviceId = this.device2.getId();
        for (int i = 0; i < this.devChannels.length; ++i) {
            // one entry per slot (null: no relation), as onRelationClicked reads them by slot
            this.relatedUsers.add(null);
            for (final UserControlDev userControlDev : list) {
                if (this.devChannels[i] == userControlDev.dev_channel && deviceId.equals(String.valueOf(userControlDev.dev_id))) {
                    // The row shows the contact's device name when the user is among the session's
                    // contacts, else the no-relation text; the relation is stored for the slot
                    // either way.
                    final UserDeviceEntry contact = UserSession.findContact(userControlDev.user_id);
                    if (contact != null) {
                        this.relationViews[i].setText(contact.getDeviceName());
                    }
                    else {
                        this.relationViews[i].setText(R.string.cy_no_relation);
                    }
                    this.relatedUsers.set(i, userControlDev);
                    break;
                }
            }
        }
    }
    
    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
        // -1 is Activity.RESULT_OK; the refresh reuses the session's cached list instead of
        // querying the device again.
        if (n2 == -1 && n == 101) {
            this.refreshRelations(UserSession.userControlDevs);
        }
    }
    
    @Override
    public void onCreate(@Nullable final Bundle bundle) {
        super.onCreate(bundle);
        // A null device passes this check and leaves device2 null; any other device that is not a
        // HealthDevice is rejected here.
        if (this.device != null && !(this.device instanceof HealthDevice)) {
            throw new UnsupportedOperationException("不支持的设备:" + this.device);
        }
        this.device2 = (HealthDevice)this.device;
    }
    
    @Override
    protected void onOperationFinished() {
        // Relations are reloaded whenever the base class invokes this hook.
        this.loadRelations();
    }
    
    @Override
    public void onViewCreated(final View view, @Nullable final Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The slot count comes from DeviceUtils.getHealthType for the device's type and product
        // code. It sizes both the row views and the channel array.
        this.relationViews = new TextView[DeviceUtils.getHealthType(this.device2.getType(), this.device2.getProductCode())];
        this.devChannels = new int[this.relationViews.length];
        final LinearLayout linearLayout2 = new LinearLayout(this.activity);
        // Width 0 with both edges tied to the parent (0 is ConstraintLayout's parent id) stretches
        // the block across the container; -2 is WRAP_CONTENT height.
        final ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, -2);
        layoutParams.topToTop = 0;
        layoutParams.leftToLeft = 0;
        layoutParams.startToStart = 0;
        layoutParams.rightToRight = 0;
        layoutParams.endToEnd = 0;
        linearLayout2.setLayoutParams(layoutParams);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        this.mainFunctionContainer.addView(linearLayout2);
        final TextView textView = new TextView(this.activity);
        final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
        // One 16dp value serves as the heading's left, top and bottom margin and as the divider's
        // left indent.
        layoutParams2.leftMargin = DimenUtil.dpToPx(this.activity, 16.0f);
        layoutParams2.topMargin = layoutParams2.leftMargin;
        layoutParams2.bottomMargin = layoutParams2.leftMargin;
        textView.setTextSize(16.0f);
        // -16777216 is opaque black.
        textView.setTextColor(-16777216);
        textView.setText(R.string.cy_relation_configuration);
        textView.setLayoutParams(layoutParams2);
        linearLayout2.addView(textView);
        final View view2 = new View(this.activity);
        view2.setBackgroundColor(-2697514);
        // -1 is MATCH_PARENT, so the 0.8dp divider spans the width minus its left indent.
        final LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, DimenUtil.dpToPx(this.activity, 0.8f));
        layoutParams3.leftMargin = layoutParams2.leftMargin;
        view2.setLayoutParams(layoutParams3);
        linearLayout2.addView(view2);
        // One row per user slot; a single slot uses channel 1, two slots use channels 1 and 3
        for (int i = 0; i < this.relationViews.length; ++i) {
            final View inflate = View.inflate(this.activity, R.layout.cy_fun_ralated_key, null);
            final TextView textView2 = (TextView)inflate.findViewById(R.id.tv_key_name);
            // With more than two slots, rows from index 2 on keep the layout's default label and
            // channel 0, the int array's default.
            if (this.relationViews.length == 1) {
                textView2.setText(R.string.cy_related_user_default);
                this.devChannels[i] = 1;
            }
            else if (i == 0) {
                textView2.setText(R.string.cy_related_user_a);
                this.devChannels[i] = 1;
            }
            else if (i == 1) {
                textView2.setText(R.string.cy_related_user_b);
                this.devChannels[i] = 3;
            }
            (this.relationViews[i] = (TextView)inflate.findViewById(R.id.tv_related_target)).setText(R.string.cy_no_relation);
            // A final copy of i, so each click listener keeps its own row's slot.
            final int n = i;
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    HealthDeviceControlFragment.this.onRelationClicked(n, HealthDeviceControlFragment.this.relationViews[n]);
                }
            });
            // -1 and -2 make each row MATCH_PARENT wide and WRAP_CONTENT tall.
            linearLayout2.addView(inflate, -1, -2);
        }
    }
}
