/*
 * Shows the robot's phone book, lets the user add, edit and delete entries, and keeps the server
 * copy in step. A refresh fetches three parallel arrays (numbers, names, icons) and fills two
 * views of the same data: the compacted contacts list that the adapter displays, and fixed
 * ten-slot arrays indexed by server position. A delete blanks the matching slot, uploads all ten
 * slots, and restores the slot through a Runnable if the server refuses. Family mode swaps photo
 * icons for stock relation icons picked from a suffix of the name, and sends the add button to an
 * icon picker instead of the permission-gated add flow.
 */
package com.velleza.smartrobot.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.andexert.library.RippleView;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.TypeOrParameterMarker;
import com.velleza.smartrobot.entity.ContactsEntity;
import com.velleza.smartrobot.fragment.ContactIconSelectDialogFragment;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.BitmapUtils;
import com.velleza.smartrobot.utils.CircleCropTransform;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.ImageUtils;
import com.velleza.smartrobot.utils.MaskedInputWatcher;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.view.LoadingDialog;
import com.velleza.smartrobot.view.StatedButton;
import com.velleza.smartrobot.view.SwipeMenuBuilder;
import com.weavey.loading.lib.LoadingLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends BaseListActivity implements LoadingLayout.OnReloadListener {

    /**
     * Static, so every instance and any other class share it; it mirrors the numbers of the shown
     * contacts, is emptied on load and on each successful refresh, loses a number on delete and
     * gets it back on rollback.
     */
    public static final HashSet<String> phoneNumbers = new HashSet<>(10);
    private List<ContactsEntity> contacts = new ArrayList<>();
    private BaseQuickAdapter<ContactsEntity, BaseViewHolder> contactAdapter;
    /**
     * These three arrays stay ten long and are indexed by the entry's position in the server
     * arrays, not in contacts, because deleteContact uploads them whole as the new phone book.
     */
    private String[] contactIcons = {"", "", "", "", "", "", "", "", "", ""};
    private String[] contactNumbers = {"", "", "", "", "", "", "", "", "", ""};
    private String[] contactNames = {"", "", "", "", "", "", "", "", "", ""};
    private LoadingDialog loadingDialog;
    /**
     * Per-serial folder for head images, filled in loadViewAndDataAfterOnCreate; files are named
     * by adapter position, e.g. the third row uses "2_head.jpg".
     */
    private String iconDirectory = "";
    /**
     * Set once from isDesktopRobot() when views load; it decides icon source, the add-button
     * action, and whether the refresh loop is capped at ten.
     */
    private boolean familyMode = false;

    /**
     * Only deleteContact assigns this; dismissing the loading dialog cancels whatever it holds.
     */
    Call pendingCall;
    /**
     * Held between setContacts and startEditContactActivity, which clears it after use.
     */
    private List<ContactsEntity> pendingContacts;

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(activity.getString(R.string.address_book).replaceAll("\\n", " "));
        // Taps are handled by the ripple view around the button, so the button loses its listener
        // and becomes a hidden 24dp square icon whose visibility the refresh and delete results
        // set later.
        rightButton.setOnClickListener(null);
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setBackgroundResource(R.drawable.icon_add);
        rightButton.setText("");
        rightButton.getLayoutParams().width = DensityUtils.dp2px(activity, 24);
        rightButton.getLayoutParams().height = rightButton.getLayoutParams().width;
        rightRippleView.setVisibility(View.VISIBLE);
        rightRippleView.setEnabled(true);
        rightRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // In family mode the icon picker opens; its result comes back through
                // onActivityResult. Otherwise the add flow starts only while canAddContact allows
                // it.
                if (familyMode) {
                    ContactIconSelectDialogFragment fragment = new ContactIconSelectDialogFragment();
                    fragment.show(activity.getSupportFragmentManager(), "ContactIconSelectDialogFragment");

                } else if (canAddContact()) {
                    setContacts(contacts);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned intent is redirected to EditContactActivity with position -1 instead of a
        // list index, plus the current list, unlike the row-tap path which passes the tapped
        // index.
        if (requestCode == 16720717 && resultCode == Activity.RESULT_OK && data != null) {
            data.setComponent(new ComponentName(activity, EditContactActivity.class));
            Bundle bundle = data.getExtras();
            bundle.putInt("Position_165563", -1);
            bundle.putParcelableArrayList("PhoneListBeanList_489646", (ArrayList<? extends Parcelable>) contacts);
            // The category name comes from R.array.user_type_56 at the index the picker put in
            // Key_ContactIconTypePosition.
            bundle.putString("Name",activity.getResources().getStringArray(R.array.user_type_56)[bundle.getInt("Key_ContactIconTypePosition")]);// 分类名称
            data.putExtras(bundle);
            startActivityWithTransition(data);
        }
    }
    /**
     * Returns false when the list is null or at least ten entries have a non-blank name, and true
     * otherwise; for example nine named entries plus blanks gives true, ten named gives false.
     */
    public boolean canAddContact() {
        if (contacts == null) {
            return false;
        }
        if (contacts != null) {
            int emptyContact = 0;
            ContactsEntity model;
            for (int i = 0; i < contacts.size(); i++) {
                model = contacts.get(i);
                String name = model.getContactName();
                if (name != null && name.trim().length() > 0) {
                    emptyContact++;
                }
            }
            if (emptyContact >= 10) {
                return false;
            }
        } else {
            if (contactAdapter == null || (contactAdapter != null && contactAdapter.getItemCount() >= 10)) {
                return false;
            }

            if (contacts != null && contacts.size() >= 10) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the list for startEditContactActivity and hands the permission check to
     * ContactsPermissions; the permission result returns through onRequestPermissionsResult.
     */
    public void setContacts(List<ContactsEntity> contacts) {
        pendingContacts = contacts;
        ContactsPermissions.requestContacts(this, contacts);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ContactsPermissions.onContactsPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Opens the add-friend screen with the given list and IsEdit false, under request code 888.
     */
    void startNewFriendActivity(List<ContactsEntity> contacts) {
        Intent intent = new Intent(activity, NewFriendActivity.class);
        intent.putExtra("IsEdit_515665", false);
        intent.putParcelableArrayListExtra("PhoneListBeanList_489646", (ArrayList<ContactsEntity>) contacts);
        startActivityForResult(intent, 888); // 跳转到新增朋友页面
    }

    /**
     * Reads pendingContacts, so it must run after setContacts; the field is cleared afterwards so
     * a later call can't reuse a stale list.
     */
    void startEditContactActivity() {
        Intent intent = new Intent(activity, EditContactActivity.class);
        intent.putExtra("IsEdit_515665", false);
        intent.putParcelableArrayListExtra("PhoneListBeanList_489646", (ArrayList<ContactsEntity>) pendingContacts);
        startActivityForResult(intent, 888); // 跳转到新增朋友页面
        pendingContacts = null;
    }

    @Override
    protected void onRefreshIntent(Intent intent) {
        // The dialog is made lazily here or in deleteContact, whichever runs first, and both
        // attach the same dismiss listener, which stops the animation and cancels pendingCall.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog.cancelAnim();
                    if(pendingCall != null){
                        pendingCall.cancel();
                    }
                }
            });
        }
        loadingDialog.show();
        onRefresh(); // 刷新显示好友列表
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState);

        familyMode = isDesktopRobot();
        // The static set may still hold numbers from an earlier instance, so it is emptied before
        // the first fetch.
        phoneNumbers.clear();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshLayout.setOnRefreshListener(this);
        loadingLayout.setOnReloadListener(this);
        loadingLayout.setEmptyImageRes(R.drawable.contact_placehold);
        loadingLayout.setErrorImageRes(R.drawable.contact_placehold);

        contactAdapter = createContactAdapter();
        contactAdapter.bindToRecyclerView(recyclerView);
        // Fired by btn_item, which each holder registers; it opens the editor with the tapped
        // position and IsEdit true.
        contactAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(activity, EditContactActivity.class);
                intent.putExtra("Position_165563", position);
                intent.putExtra("IsEdit_515665", true);
                intent.putParcelableArrayListExtra("PhoneListBeanList_489646", (ArrayList<ContactsEntity>) contacts);
                activity.startActivityForResult(intent, 888); // 跳转到编辑页面
            }
        });

        getContentView().setBackgroundColor(activity.getResources().getColor(R.color.app_bgcolor));
        // Icons are stored per robot serial, so switching robots doesn't mix head images.
        iconDirectory = ImageUtils.ROOT_PATH + VellezaConfig.getCurrentSerialNumber() + File.separator + "images" + File.separator;
        ImageUtils.createDirectory(iconDirectory);
        onRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private BaseQuickAdapter<ContactsEntity, BaseViewHolder> createContactAdapter() {

        // Each row holds a name, a number and an icon, and is wrapped in a swipe menu whose first
        // action deletes the contact.
        return new BaseQuickAdapter<ContactsEntity, BaseViewHolder>(R.layout.list_item_eduresource_small) {
            private HashMap<String, Integer> iconMap = new HashMap<>(7);
            private boolean needsSetup;

            @Override
            protected void convert(BaseViewHolder helper, ContactsEntity item) {
                bindContact(helper, item);
            }

            @Override
            protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
                needsSetup = true;
                // Filled once, on the first holder created in family mode, with seven name
                // suffixes mapped to drawables.
                if (familyMode && iconMap.isEmpty()) {
                    iconMap.put("@father", R.drawable.type_58_index01);
                    iconMap.put("@mother", R.drawable.type_58_index02);
                    iconMap.put("@grandpa", R.drawable.type_58_index03);
                    iconMap.put("@grandma", R.drawable.type_58_index04);
                    iconMap.put("@uncle", R.drawable.type_58_index05);
                    iconMap.put("@auntie", R.drawable.type_58_index06);
                    iconMap.put("@other", R.drawable.type_58_index07);
                }
                return super.createBaseViewHolder(parent, layoutResId);
            }

            @Override
            protected BaseViewHolder createBaseViewHolder(View view) {
                // needsSetup is raised by createBaseViewHolder(ViewGroup, int), so only a view
                // arriving after that call gets the selector background and swipe-menu wrapper;
                // the flag is lowered at once so the same view isn't wrapped twice.
                if (needsSetup) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    view.setClickable(true);

                    needsSetup = false;
                    view.setBackgroundDrawable(
                            StatedButton.newSelector(StatedButton.parseSescribedBackgroundDrawable(activity,
                                    "$shape{'Shape':'rectangle','SolidColor':'#FFFFFF'}"),
                                    activity.getResources().getDrawable(R.drawable.listview_item_on)));
                    SwipeMenuBuilder builder = new SwipeMenuBuilder().setContentView(view).build();
                    builder.setVisibility(R.id.right_menu_2, false);// 隐藏
                    // The holder is built on the swipe layout instead of the inflated row, which
                    // passes its layout params on so the row keeps its size.
                    view = builder.getSwipeMenuLayout();
                    view.setLayoutParams(layoutParams);
                }
                BaseViewHolder holder = super.createBaseViewHolder(view);
                holder.addOnClickListener(R.id.btn_item);
                return holder;
            }

            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void setNewData(@Nullable List data) {
                super.setNewData(data);
            }

            protected void bindContact(BaseViewHolder helper, final ContactsEntity item) {
                // Worked out by equality search in the adapter data at bind time, and captured by
                // the delete listener and the icon file name below.
                final int position = getData().indexOf(item);
                SwipeMenuBuilder builder = SwipeMenuBuilder.getSwipeMenuBuilder(helper.itemView);
                builder.setOnClickListener(R.id.right_menu_1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry is replaced rather than removed, so indices stay stable until
                        // the server answers; the success path then removes it at the same
                        // position.
                        contacts.set(position, new ContactsEntity());
                        if (!familyMode) {
                            ImageUtils.deleteFile(new File(iconDirectory + position + "_head.jpg"));
                        }
                        // The slot is found by number because contacts is compacted while the
                        // arrays keep server positions; with contactNumbers ["123","456",""…] and
                        // number "456", slot is 1.
                        final int slot = Arrays.asList(contactNumbers).indexOf(item.getContactNumber());
                        contactNumbers[slot] = "";
                        contactNames[slot] = "";
                        contactIcons[slot] = "";
                        phoneNumbers.remove(item.getContactNumber());
                        // restores the removed entry if the server rejects the deletion
                        deleteContact(position, new Runnable() {
                            @Override
                            public void run() {
                                contacts.set(position, item);
                                phoneNumbers.add(item.getContactNumber());
                                contactNumbers[slot] = item.getContactNumber();
                                contactNames[slot] = item.getContactName();
                                contactIcons[slot] = item.getIconStr();
                            }
                        });
                    }
                });

                // The grey placeholder stays whenever no icon is found or decoding throws.
                helper.setImageResource(R.id.iv_edu_icon,R.drawable.gray_head);
                if (familyMode) {
                    String familyName = item.getContactName();
                    // In family mode the name is cut at the last character of code 64; the part
                    // before it is shown, and the part from it on picks an icon only if it exactly
                    // matches an iconMap key.
                    int index = familyName.lastIndexOf(64);
                    helper.setText(R.id.tv_edu_name, (index != -1) ? familyName.substring(0, index) : familyName);
                    Integer iconResid = null;
                    if (index != -1) {
                        iconResid = iconMap.get(familyName.substring(index));
                    }

                    if (iconResid != null) {
                        ((ImageView) helper.getView(R.id.iv_edu_icon)).setImageBitmap(CircleCropTransform.toCircleBitmap(null,
                                BitmapFactory.decodeResource(activity.getResources(), iconResid)));
                    }

                } else {
                    helper.setText(R.id.tv_edu_name, item.getContactName());
                }

                helper.setText(R.id.tv_edu_performer, item.getContactNumber());
                if (!familyMode) {
                    try {
                        File file = new File(iconDirectory + position + "_head.jpg");
                        // The stored icon string is written to disk on every bind and then read
                        // back, so the file always reflects the current item at this position.
                        ImageUtils.writeIconToFile(item.getIconStr(), iconDirectory + position + "_head.jpg");
                        if (file.exists() && file.length() > 0) {
                            Bitmap bitmap;
                            // Files over 30000 bytes go through BitmapUtils.decodeCompressed;
                            // smaller ones are decoded directly.
                            if (file.length() > 30000) {
                                bitmap = BitmapUtils.decodeCompressed(file.getAbsolutePath());
                            } else {
                                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            }
                            ((ImageView) helper.getView(R.id.iv_edu_icon)).setImageBitmap(CircleCropTransform.toCircleBitmap(null,bitmap));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        rightButton.setVisibility(View.INVISIBLE);
        // Without a robot serial no request is made; only the dialog is closed.
        if(TextUtils.isEmpty(VellezaConfig.getCurrentSerialNumber())){
            if(loadingDialog!=null)loadingDialog.dismiss();
            return;
        }
        helper.execute(Api.SHX520GetPhoneBook_V2, new ApiAction() {
            @Override
            public Call createCall(Api api, @TypeOrParameterMarker Class parameterType, HttpCallback callback) {
                HttpCallback httpCallback = new HttpCallback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        callback.onResponse(call,response);
                    }

                    @Override
                    public OkHttpClient getRequest() {
                        // Each request gets its own client with 40-second connect, read and write
                        // timeouts.
                        return new OkHttpClient.Builder().connectTimeout(40, TimeUnit.SECONDS)
                                .readTimeout(40, TimeUnit.SECONDS).writeTimeout(40, TimeUnit.SECONDS).build();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        callback.onFailure(call,t);
                    }
                };
                // JSONObject.class here matches the cast that onResult applies to the response.
                callback.init(false, JSONObject.class);
                // The request body is a single-quoted JSON object holding only the current serial.
                String format = String.format("{'Serialnumber':'%s'}", VellezaConfig.getCurrentSerialNumber());
                return manager.request(api.name(), false, format, parameterType, httpCallback);
            }

            @Override
            public void onError(Throwable throwable) {
                if(loadingDialog!=null)loadingDialog.dismiss();
                refreshLayout.setRefreshing(false);// 停止刷新
                loadingLayout.setStatus(2);
                throwable.printStackTrace();
            }

            @Override
            public void onResult(Object response, boolean success) {
                Log.e(className, "response " + success + ";" + response);
                refreshLayout.setRefreshing(false);// 停止刷新
                if(loadingDialog!=null)loadingDialog.dismiss();
                if (success) {
                    JSONObject jsonObject = (JSONObject) response;

                    try {
                        // If any of the three arrays is missing, the length calls below throw, and
                        // the catch sends the exception to onError, which shows the error status.
                        JSONArray numbers = jsonObject.optJSONArray("PL");
                        JSONArray names = jsonObject.optJSONArray("Name");
                        JSONArray icons = jsonObject.optJSONArray("Icon");
                        // Only indices present in all three arrays are read; with PL of 3, Name of
                        // 2 and Icon of 3, minLen is 2.
                        int minLen = Math.min(Math.min(numbers.length(), names.length()), icons.length());
                        contacts.clear();
                        phoneNumbers.clear();
                        Arrays.fill(contactNumbers, "");
                        Arrays.fill(contactNames, "");
                        Arrays.fill(contactIcons, "");
                        // Outside family mode the loop always runs ten times, so indices at or
                        // past minLen leave blank entries that the check below skips.
                        int maxCount = familyMode ? numbers.length() : 10;
                        for (int i = 0; i < maxCount; i++) {
                            String name = "";
                            String phoneNumber = "";
                            ContactsEntity model = new ContactsEntity();
                            if (i < minLen) {
                                if (numbers != null) {
                                    phoneNumber = MaskedInputWatcher.stripNonDigits(numbers.getString(i));
                                    model.setContactNumber(phoneNumber);
                                    contactNumbers[i] = phoneNumber;
                                }

                                if (icons != null) {
                                    model.setIconStr(icons.getString(i));
                                    contactIcons[i] = icons.getString(i);
                                }

                                if (names != null) {
                                    name = names.getString(i);
                                    model.setContactName(name);
                                    contactNames[i] = name;
                                }
                            }
                            // An entry lacking either a name or a number is left out of contacts
                            // and phoneNumbers, though the arrays keep whatever was read for its
                            // slot.
                            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phoneNumber)) {
                                continue;
                            }
                            phoneNumbers.add(model.getContactNumber());
                            contacts.add(model);
                        }

                        if (contacts.size() <= 0) {
                            loadingLayout.setStatus(1);
                        } else {
                            // The add ripple shows only while fewer than ten contacts are listed.
                            activity.getRightRippleView().setVisibility((contacts.size() < 10) ? View.VISIBLE : View.INVISIBLE);
                            loadingLayout.setStatus(0);
                        }

                        // The adapter gets the same list object that later deletions change.
                        contactAdapter.setNewData(contacts);
                        if (canAddContact()) {
                            rightButton.setVisibility(View.VISIBLE);
                        } else {
                            rightButton.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        onError(e);
                    }
                } else {
                    // A server response marked unsuccessful shows the empty status but still lets
                    // the user add.
                    loadingLayout.setStatus(1);
                    rightButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onReload(View v) {
        onRefresh();
    }

    private void deleteContact(final int position, Runnable callbackRunnable) {
        // The Runnable is wrapped by InnerClassHelper unless it is already a
        // SimpleInnerClassProxyClassForRunnable, so repeated wrapping is avoided.
        if (callbackRunnable != null && !InnerClassHelper.SimpleInnerClassProxyClassForRunnable.class.isInstance(callbackRunnable)) {
            callbackRunnable = InnerClassHelper.createProxyInnerClassInstance(this, callbackRunnable);
        }
        rightButton.setVisibility(View.INVISIBLE);

        JSONObject object = new JSONObject();
        JSONArray numbers = new JSONArray();
        JSONArray names = new JSONArray();
        JSONArray icons = new JSONArray();
        // The caller has already blanked the deleted slot, so this upload is the full ten-slot
        // book without it.
        for (int i = 0; i < contactNumbers.length; i++) {
            numbers.put(contactNumbers[i]);
            names.put(contactNames[i]);
            icons.put(contactIcons[i]);
        }
        try {
            object.put("_id", VellezaConfig.getCurrentSerialNumber());
            object.put("PL", numbers);
            object.put("Name", names);
            object.put("Icon", icons);
            // The server expects the book wrapped as
            // {"entity":{"_id":serial,"PL":[…],"Name":[…],"Icon":[…]}}.
            final String body = "{\"entity\":" + object.toString() + "}";

            if(loadingDialog==null){
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        loadingDialog.cancelAnim();
                        if(pendingCall != null){
                            pendingCall.cancel();
                        }
                    }
                });
            }
            loadingDialog.show();
            // A final copy is needed for the anonymous callbacks to reach the possibly rewrapped
            // Runnable.
            final Runnable temp = callbackRunnable;
            helper.execute(Api.SHX520SetPhoneBook_V2, new ApiAction() {
                @Override
                public Call createCall(Api api, @TypeOrParameterMarker Class parameterType, HttpCallback callback) {
                    HttpCallback httpCallback = new HttpCallback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            callback.onResponse(call,response);
                        }

                        @Override
                        public OkHttpClient getRequest() {
                            return new OkHttpClient.Builder().connectTimeout(40, TimeUnit.SECONDS)
                                    .readTimeout(40, TimeUnit.SECONDS)
                                    .writeTimeout(40, TimeUnit.SECONDS).build();
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            callback.onFailure(call,t);
                        }
                    };
                    callback.init(false, String.class);
                    // Kept so that dismissing the loading dialog can cancel this upload while it
                    // is in flight.
                    pendingCall = manager.request(api.name(), false, body, parameterType, httpCallback);
                    return pendingCall;
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    loadingDialog.dismiss();
                    ToastUtils.showCenteredToast(activity, R.string.tips_delete_failed);
                    pendingCall = null;
                    // On a transport error the rollback puts the entry back in contacts,
                    // phoneNumbers and the slot arrays.
                    if (temp != null) temp.run();
                }

                @Override
                public void onResult(Object response, boolean success) {
                    // Cleared before the dismiss so that the dismiss listener doesn't cancel a
                    // call that has already completed.
                    pendingCall = null;
                    loadingDialog.dismiss();
                    if (success) {
                        // Removes the blank entry placed at this position when the delete began,
                        // then rebuilds the empty status and add-button visibility as a refresh
                        // would.
                        contacts.remove(position);
                        if (contacts.size() <= 0) {
                            loadingLayout.setStatus(1);
                        } else {
                            activity.getRightRippleView().setVisibility((contacts.size() < 10) ? View.VISIBLE : View.INVISIBLE);
                            loadingLayout.setStatus(0);
                        }
                        contactAdapter.setNewData(contacts);
                        if (canAddContact()) {
                            rightButton.setVisibility(View.VISIBLE);
                        } else {
                            rightButton.setVisibility(View.INVISIBLE);
                        }
                        ToastUtils.showCenteredToast(activity, R.string.tips_delete_successed);
                    } else {
                        if (temp != null) temp.run();
                        ToastUtils.showCenteredToast(activity, R.string.tips_delete_failed);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the warning comes back until notifications are allowed.
        if (!isNotificationEnabled(getApplicationContext())) {
            showToast("通知权限未授予，您可能接收不到消息通知");
        }
    }

    @SuppressLint("NewApi")
    public static boolean isNotificationEnabled(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // OP_POST_NOTIFICATION is read as a static field, so the object passed to get is
            // ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Any reflection failure is printed and counts as notifications being off.
        return false;
    }

}
