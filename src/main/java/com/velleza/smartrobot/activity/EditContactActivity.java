/*
 * Lets the user add a contact or edit one in a phone-book list, then uploads the whole list to a
 * server as JSON. The contact list, the target index and the edit flag come from saved state or,
 * on first start, from the intent extras under the same keys. On the desktop-robot layout the head
 * is a relation icon picked in a dialog, and the relation is stored as an "@relation" suffix on
 * the name. On the other layout the head is a photo that goes through camera or gallery, then crop
 * and compression, and ends as a Base64 string. Three request-code fields record which photo step
 * is pending, so onActivityResult can route results that use none of its fixed codes.
 */
package com.velleza.smartrobot.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.CompressConfig;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.TypeOrParameterMarker;
import com.velleza.smartrobot.entity.ContactsEntity;
import com.velleza.smartrobot.fragment.BaseFragment;
import com.velleza.smartrobot.fragment.ContactIconSelectDialogFragment;
import com.velleza.smartrobot.utils.AndroidUtils;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.CircleCropTransform;
import com.velleza.smartrobot.utils.DeviceUtils;
import com.velleza.smartrobot.utils.DrawableUtils;
import com.velleza.smartrobot.utils.HeadImageStore;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.ImageCompressor;
import com.velleza.smartrobot.utils.ImageUtils;
import com.velleza.smartrobot.utils.MaskedInputWatcher;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.LoadingDialog;
import com.velleza.smartrobot.view.StatedButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions callbacks so results of the camera permission request come back here
 * and can rerun cameraTask.
 */
public class EditContactActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Set only on the default layout, to a per-serial-number images folder; the head file names
     * used below are relative to it.
     */
    private String imageDir = "";// 存放图像的基本路径
    /**
     * A value of -1 means no slot is chosen yet; onButtonClick then picks a free slot or appends.
     */
    private int position = -1;// 对于编辑，是列表的索引；对于添加，是第几个空闲位置的索引
    private List<ContactsEntity> contacts;
    private boolean isEdit; // 进入此Activity的原因，是编辑已有联系人还是添加新的联系人
    private ImageView headView;
    private EditText nameEdit;
    private EditText phoneEdit;
    private Bitmap headBitmap = null;
    /**
     * Head file names are the slot index plus this suffix: slot 3 gives "3_head.jpg", and add mode
     * gives "-1_head.jpg".
     */
    private String headFileSuffix = "_head.jpg";
    private File headFile;
    private HeadImageStore headImageStore;

    /**
     * Source image for the crop step: the camera output file or the gallery pick.
     */
    private Uri pickedImageUri = Uri.parse("");
    /**
     * Crop output file; after a successful compression it is replaced by the compressed file's
     * path.
     */
    private Uri cropImageUri = Uri.parse("");
    /**
     * At most one of these three codes holds a real request code at a time; each photo step sets
     * its own and resets the other two to -1.
     */
    private int pendingRequestCode = -1;
    private int cameraRequestCode = -1;
    private int cropRequestCode = -1;
    /**
     * Base64 JPEG of the latest cropped and compressed head; null until a new photo is produced.
     */
    private String iconStr = null;
    private Uri compressedUri = null;
    private ImageCompressor compressor;
    private String contactName;
    private String contactNumber;
    private String userType;// 通话人类型
    /**
     * True on the desktop robot; it switches the layout, the head handling, the name suffix and
     * the list padding.
     */
    private boolean useCustomLayout = false;
    private PopupWindow cameraPopup;
    private Bitmap defaultHead;
    private LoadingDialog loadingDialog;
    /**
     * The in-flight save request, kept so that dismissing the loading dialog can cancel it.
     */
    retrofit2.Call apiCall;

    /**
     * The helper is created at construction, so it already exists when
     * loadViewAndDataAfterOnCreate calls handleEvent on it.
     */
    public EditContactActivity() {
        activityHelper = new EditContactBackgroundHandler(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written under the same keys that loadViewAndDataAfterOnCreate reads, so a recreated
        // activity restores from this bundle instead of the intent; contacts must be an ArrayList
        // of Parcelable for the cast to hold.
        outState.putParcelableArrayList("PhoneListBeanList_489646", (java.util.ArrayList<? extends android.os.Parcelable>) contacts);
        outState.putInt("Position_165563", position);
        outState.putBoolean("IsEdit_515665", isEdit);
        if (isEdit) {
            outState.putString("Name", contactName);
            outState.putString("Number", contactNumber);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        // The title depends on isEdit, so isEdit must be read before this runs, as
        // loadViewAndDataAfterOnCreate does.
        toolbarTitle.setText(isEdit ? R.string.edit_contact : R.string.add_contact);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset the text of a pooled accessibility node
        AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
        info.setText(null);
        info.recycle();
    }

    /**
     * Requests READ_CONTACTS through the helper; once granted it opens the system contact picker
     * with request code 108, which onActivityResult turns into name and number via fillFromCursor.
     * No rationale is ever shown.
     */
    public void showSystemContacts(View view) {
        LunchModeStartActivityForResultCompatibleActivity.startPermissionRequest(this, new LunchModeStartActivityForResultCompatibleActivity.PermissionRequest() {
            @Override
            public void grant() {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 108);
            }

            @Override
            public void proceed() {
            }

            @Override
            public boolean shouldShowRationale() {
                return false;
            }
        }, Manifest.permission.READ_CONTACTS);
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        // The robot type decides the layout once, and every later branch reads useCustomLayout.
        useCustomLayout = isDesktopRobot();
        setContentView(useCustomLayout ? R.layout.activity_edit_contact_xiaomanzaijia : R.layout.activity_edit_contact);

        // 恢复状态
        if (savedInstanceState == null) {
            // With no saved state, the intent extras must carry the same keys: the edit flag, the
            // position, the contact list, and Name/Number for add mode.
            savedInstanceState = getIntent().getExtras();
        }

        isEdit = savedInstanceState.getBoolean("IsEdit_515665");

        initToolbar2();
        int toolbarMainColor = getResources().getColor(R.color.toolbar_bgcolor);
        resetToolbar(toolbarMainColor);

        activityHelper.handleEvent(R.drawable.btn_rectangle_blue_gradient_round_corners, findViewById(R.id.btn_add));

        if (useCustomLayout) {
            // Tints the contacts button image with the toolbar color; this requires its background
            // to be a BitmapDrawable.
            StatedButton btnContract = (StatedButton) findViewById(R.id.btn_contacts);
            AndroidUtils.setBackgroundCompat(btnContract, new BitmapDrawable(DrawableUtils.tint(((BitmapDrawable) btnContract.getBackground()).getBitmap(), toolbarMainColor)));
        }

        headView = (ImageView) ViewUtils.findView(this, R.id.iv_head);
        nameEdit = (EditText) ViewUtils.findView(this, R.id.et_name);
        phoneEdit = (EditText) ViewUtils.findView(this, com.velleza.robot.mandi.R.id.et_phone);

        // format phone num
        phoneEdit.addTextChangedListener(new MaskedInputWatcher(phoneEdit, getString(R.string.format_phone)));
        if (!useCustomLayout) {
            // The gray circle is the fallback head; on the custom layout the head is instead set
            // from userType at the end of this method.
            defaultHead = CircleCropTransform.toCircleBitmap(null, BitmapFactory.decodeResource(getResources(), R.drawable.gray_head));
            headView.setImageBitmap(defaultHead);
        }

        // 恢复状态
        position = savedInstanceState.getInt("Position_165563");
        contacts = savedInstanceState.getParcelableArrayList("PhoneListBeanList_489646");
        if (!useCustomLayout) {
            /** 照片路径 */
            imageDir = ImageUtils.ROOT_PATH + VellezaConfig.getCurrentSerialNumber() + File.separator + "images" + File.separator;
            headImageStore = new HeadImageStore(this, imageDir);
            // Uses the same name fillFields builds by hand, and the name saveContacts deletes
            // after a successful upload.
            headImageStore.setFileName((isEdit ? position : -1) + headFileSuffix);
        }

        if (isEdit) {
            ContactsEntity contact = null;
            if (contacts != null) {
                // In edit mode the position must be a valid index into the restored list.
                contact = contacts.get(position);
            }

            // When there is no list, the name field is emptied and the phone field gets null.
            fillFields(contact != null ? contact.getContactName() : "", contact != null ? contact.getContactNumber() : null);
        } else {
            if (!useCustomLayout) {
                // Forcing -1 on the default layout makes onButtonClick search for the first blank
                // slot; the custom layout keeps the restored position.
                position = -1;
            }

            // Add mode can be prefilled from the optional Name and Number extras.
            contactName = savedInstanceState.getString("Name");
            contactNumber = savedInstanceState.getString("Number");
            fillFields(contactName, contactNumber);
        }

        if (useCustomLayout) {
            // fillFields sets userType in every custom-layout branch, and substring(1) strips the
            // '@': "@mother" gives "mother".
            headView.setImageResource(AndroidUtils.getRelationIconRes(userType.substring(1, userType.length())));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    /**
     * Fills the form for both layouts: on the default layout it loads the stored head photo, and
     * on the custom layout it splits the relation suffix off the name into userType.
     */
    private void fillFields(String name, String number) {
        phoneEdit.setText(number);
        Editable edt = nameEdit.getText();
        if (!useCustomLayout) {
            nameEdit.setText(name);
            // Same path as the HeadImageStore name, for example imageDir + "2_head.jpg" when
            // editing slot 2.
            headFile = new File(imageDir + (isEdit ? position : -1) + headFileSuffix);
            // 如果头像存在，设置头像
            if (headFile.exists() && headFile.length() > 0) {
                headBitmap = BitmapFactory.decodeFile(headFile.getAbsolutePath(), null);
                headView.setImageBitmap(CircleCropTransform.toCircleBitmap(null, headBitmap));
            } else {// 不存在，设置默认头像
                headView.setImageBitmap(defaultHead);
            }
        } else {
            // 名字后缀 "@关系" 决定联系人类型
            if (!TextUtils.isEmpty(name)) {
                // The last '@' splits name from relation: "Tom@father" gives "@father" and shows
                // "Tom", while "Tom@cousin" gives "@other". A leading '@' (index 0) does not count
                // as a suffix.
                int number_off = name.lastIndexOf("@");
                if (number_off > 0) {
                    String relationStr = name.substring(number_off + 1, name.length());
                    switch (relationStr) {
                        case "father": {
                            userType = "@father";
                            break;
                        }
                        case "mother": {
                            userType = "@mother";
                            break;
                        }
                        case "grandpa": {
                            userType = "@grandpa";
                            break;
                        }
                        case "grandma": {
                            userType = "@grandma";
                            break;
                        }
                        case "uncle": {
                            userType = "@uncle";
                            break;
                        }
                        case "auntie": {
                            userType = "@auntie";
                            break;
                        }
                        default: {
                            userType = "@other";
                        }
                    }
                    nameEdit.setText(name.substring(0, number_off));
                } else {
                    userType = "@other";
                }
            } else {
                userType = "@other";
            }

        }
        nameEdit.setSelection(edt.length());
    }

    /**
     * Sends every entry, blanks included, as three parallel arrays, so index i in PL, Name and
     * Icon always belongs to the same contact.
     */
    private void saveContacts() {
        JSONObject obj = new JSONObject();
        JSONArray phoneList = new JSONArray();
        JSONArray nameList = new JSONArray();
        JSONArray iconList = new JSONArray();
        for (ContactsEntity entity : contacts) {
            phoneList.put(entity.getContactNumber());
            nameList.put(entity.getContactName());
            iconList.put(entity.getIconStr());
        }
        try {
            obj.put("_id", VellezaConfig.getCurrentSerialNumber());
            obj.put("PL", phoneList);
            obj.put("Name", nameList);
            obj.put("Icon", iconList);
            // For example {"entity":{"_id":serial,"PL":[...],"Name":[...],"Icon":[...]}}; if
            // building the JSON throws, no dialog opens and no request is sent.
            final String json = "{\"entity\":" + obj.toString() + "}";
            // The dialog is created once and reused; its dismiss listener also cancels any call
            // still in flight, so closing the dialog aborts the upload.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        loadingDialog.cancelAnim();
                        if (apiCall != null) apiCall.cancel();
                    }
                });
            }
            loadingDialog.show();

            // createCall wraps the caller's callback only to supply an OkHttp client with
            // 40-second connect, read and write timeouts; both results are passed straight
            // through.
            helper.execute(Api.SHX520SetPhoneBook_V2, new ApiAction() {
                @Override
                public retrofit2.Call createCall(final Api api, @TypeOrParameterMarker Class type, final HttpCallback callback) {
                    HttpCallback httpCallback = new HttpCallback<JsonObject>() {
                        @Override
                        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                            callback.onFailure(call, t);
                        }

                        @Override
                        public okhttp3.OkHttpClient getRequest() {
                            return new okhttp3.OkHttpClient.Builder().connectTimeout(40L, TimeUnit.SECONDS).readTimeout(40L, TimeUnit.SECONDS).writeTimeout(40L, TimeUnit.SECONDS).build();
                        }

                        @Override
                        public void onResponse(retrofit2.Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                            callback.onResponse(call, response);
                        }
                    };
                    callback.init(false, String.class);
                    // Stored so the dismiss listener can cancel it.
                    apiCall = manager.request(api.name(), false, json, type, httpCallback);
                    return apiCall;
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                    // dismiss runs before apiCall is cleared, so the listener cancels the failed
                    // call.
                    loadingDialog.dismiss();
                    showToastRes(R.string.tips_add_failed);
                    apiCall = null;
                }

                @Override
                public void onResult(Object result, boolean successful) {
                    // Cleared before dismiss so the dismiss listener does not cancel a call that
                    // has already finished.
                    apiCall = null;
                    loadingDialog.dismiss();
                    if (successful) {// 成功
                        // On the default layout the local head file is deleted, since the uploaded
                        // list now carries the icon.
                        if (!useCustomLayout) {
                            // 清理图片缓存
                            ImageUtils.deleteFile(new File(imageDir + headImageStore.getFileName()));
                        }
                        showToastRes(R.string.tips_add_successed);
                        Intent resultData = new Intent();
                        // Returns the entry just written, at the resolved position, to the caller,
                        // and broadcasts that lists must refresh.
                        resultData.putExtra("NewFriend41964815618", contacts.get(position));// 新增的
                        setResult(RESULT_OK, resultData);
                        activity.sendBroadcast(new Intent(BaseFragment.ACTION_NEED_TO_UPDATE));
                        finish();
                    } else {// 失败
                        showToastRes(R.string.tips_add_failed);
                    }
                }
            });
        } catch (JSONException e) {
            // JSON building errors are only logged, and the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * 创建临时图片文件
     */
    private File createTempImageFile() {
        // mkdir creates only the "temp" folder under external storage, named by current
        // milliseconds; a failed createNewFile is only logged and the File is still returned.
        File parentDir = new File(Environment.getExternalStorageDirectory(), "temp");
        if (!parentDir.exists()) {
            parentDir.mkdir();
        }
        File file = new File(parentDir, System.currentTimeMillis() + ".jpg");
        try {
            if (file.exists()) {
                file.delete();// 删除tempFile
            }
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 显示相机弹出菜单
     */
    private void showCameraPopup(View anchor) {
        //设置布局文件
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_pop_camera, null);
        // The popup fills the screen and is focusable, so it takes touches until a button
        // dismisses it; all three buttons share popupClickListener.
        Button cameraBtn = (Button) contentView.findViewById(R.id.btn_carmera);
        Button photoBtn = (Button) contentView.findViewById(R.id.btn_photo);
        Button cancelBtn = (Button) contentView.findViewById(com.velleza.robot.mandi.R.id.btn_cancel);
        //设置表示view的宽高
        cameraPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        cameraBtn.setOnClickListener(popupClickListener);
        photoBtn.setOnClickListener(popupClickListener);
        cancelBtn.setOnClickListener(popupClickListener);
        //设置透明背景
        cameraPopup.setBackgroundDrawable(new ColorDrawable(0));
        //设置位置
        cameraPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Cancel only closes the popup, camera starts cameraTask, and photo opens the gallery picker.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == com.velleza.robot.mandi.R.id.btn_cancel) {
                if (cameraPopup != null && cameraPopup.isShowing()) {
                    cameraPopup.dismiss();
                }
            } else if (id == R.id.btn_carmera) {
                if (cameraPopup != null && cameraPopup.isShowing()) {
                    cameraPopup.dismiss();
                }
                cameraTask();
            } else if (id == R.id.btn_photo) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Setting pendingRequestCode before launching lets onActivityResult send the
                // picked image to the crop step.
                pendingRequestCode = REQUEST_PHOTO;
                cropRequestCode = -1;
                cameraRequestCode = -1;
                activity.grantUriPermission(activity.getPackageName(), cropImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_PHOTO);
                if (cameraPopup != null && cameraPopup.isShowing()) {
                    cameraPopup.dismiss();
                }
            }
        }
    };

    private static final int REQUEST_PHOTO = 10002; // 从相册获取一张图片
    private static final int REQUEST_CAMERA = 10001; // 打开摄像头获取一张图片
    /**
     * REQUEST_TUCAO is the request code used for the crop step.
     */
    private static final int REQUEST_TUCAO = 10003;

    /**
     * Reads the first row of the picked contact; if it has a phone, it scans that contact's
     * numbers and keeps the first one still non-empty after every character other than a digit or
     * '+' is removed, e.g. "+1 (555) 010-0000" becomes "+15550100000".
     */
    private void fillFromCursor(Cursor cursor) {
        String contactId;
        String name;
        String hasPhone;
        String number = "";

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // 获取联系人姓名
                name = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));

                // 获取是否含有电话号码
                hasPhone = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER));

                // 获取_id
                contactId = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.Contacts._ID));

                // HAS_PHONE_NUMBER is stored as the string "1" when the contact has at least one
                // number.
                if ("1".equals(hasPhone)) {
                    Cursor phones = getContentResolver().
                            query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                                    null,
                                    null);
                    if (phones != null) {
                        while (phones.moveToNext()) {

                            // 获取联系人的电话号码
                            number = phones.getString(phones.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));


                            // 去掉特殊字符
                            if (!TextUtils.isEmpty(number)) {
                                String regEx = "[^0-9\\+]";
                                Pattern p = Pattern.compile(regEx);
                                Matcher m = p.matcher(number);
                                number = m.replaceAll("");
                                if (!TextUtils.isEmpty(number)) {
                                    break;
                                }
                            }
                        }
                        // With no usable number both fields stay as they were; the name is filled
                        // only when the name field is blank, and the phone is always overwritten.
                        if (!TextUtils.isEmpty(number)) {
                            if (nameEdit.getText().toString().trim().isEmpty()) {
                                nameEdit.setText(name);
                            }
                            phoneEdit.setText(number);
                        }
                    }
                }
            }
        }
    }

    /**
     * Codes 108 and 16720717 are handled directly; any other code is routed by the photo-step
     * fields rather than by arg0, checking crop first, then camera, then gallery.
     */
    @Override
    public void onActivityResult(int arg0, int resultCode, Intent data) {
        if (108 == arg0) {
            // -1 is RESULT_OK.
            if (resultCode == -1 && data != null) {
                Uri uri = data.getData();
                Cursor cursor = null;
                // Below API 11 managedQuery is used; otherwise the CursorLoader is run
                // synchronously on this thread through loadInBackground.
                if (Build.VERSION.SDK_INT < 11) {
                    cursor = managedQuery(uri, null, null, null, null);
                } else {
                    CursorLoader cursorLoader = new CursorLoader(this, uri, null, null, null, null);
                    cursor = cursorLoader.loadInBackground();
                }
                fillFromCursor(cursor);
            }
        } else if (16720717 == arg0) {
            if (resultCode == -1 && data != null) {
                String[] users = activity.getResources().getStringArray(R.array.user_type_56);
                // The returned position indexes the user_type_56 array, with 6 used when the extra
                // is missing.
                int res = data.getIntExtra("Key_ContactIconTypePosition", 6);
                userType = users[res];
                // Everything up to the last '@' is dropped: "@uncle" gives "uncle".
                headView.setImageResource(AndroidUtils.getRelationIconRes(userType.substring(userType.lastIndexOf('@') + 1)));
                // A blank name is filled with contactName for a named relation and left empty for
                // "@other".
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    if (userType.equals("@other")) {
                        nameEdit.setText("");
                    } else {
                        nameEdit.setText(contactName);
                    }
                }
            }
        } else {
            // A cancelled or failed step leaves the step fields as they were.
            if (resultCode == RESULT_OK) {
                initCompressor();
                Log.e(className, "onActivityResult crop=" + cropRequestCode + ";result=" + resultCode + ";");
                if (cropRequestCode == REQUEST_TUCAO) {
                    logger.debug(className, "onActivityResult 裁剪");
                    pendingRequestCode = -1;
                    cameraRequestCode = -1;
                    cropRequestCode = -1;
                    // initCompressor has just run, so this returns early only if the compressor
                    // could not be created.
                    if (compressor == null) return;
                    // On success the compressed file is decoded at reduced size, encoded into
                    // iconStr and shown as a circle; on failure nothing changes, and iconStr keeps
                    // its previous value.
                    compressor.compress(cropImageUri.getPath(), new ImageCompressor.CompressListener() {
                        @Override
                        public void onCompressSuccess(String filepath) {
                            cropImageUri = Uri.parse(filepath);
                            Bitmap bitmap = decodeSampledBitmap(cropImageUri.getPath());
                            logger.debug(className, "onCompressSuccess1 $mImageUri.path");
                            iconStr = encodeBase64(bitmap);
                            compressedUri = Uri.parse(filepath);
                            headView.setImageBitmap(CircleCropTransform.toCircleBitmap(null, bitmap));
                        }

                        @Override
                        public void onCompressFailed(String filepath, String exceptionMsg) {

                        }
                    });


                } else if (cameraRequestCode == REQUEST_CAMERA) {// 拍照
                    // After the camera step, the captured file is cropped to a 400x400 square
                    // written to a new temp file, and cropRequestCode routes the crop result to
                    // the branch above.
                    pendingRequestCode = -1;
                    cameraRequestCode = -1;
                    cropRequestCode = REQUEST_TUCAO;
                    cropImageUri = Uri.fromFile(createTempImageFile());
                    Intent pictureIntent = new Intent("com.android.camera.action.CROP");
                    pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    pictureIntent.setDataAndType(pickedImageUri, "image/*");
                    pictureIntent.putExtra("crop", "true");
                    pictureIntent.putExtra("aspectX", 400);
                    pictureIntent.putExtra("aspectY", 400);
                    pictureIntent.putExtra("outputX", 400);
                    pictureIntent.putExtra("outputY", 400);
                    pictureIntent.putExtra("scale", true);
                    pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
                    pictureIntent.putExtra("return-addedContacts", DeviceUtils.isLenovoDevice());
                    pictureIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    pictureIntent.putExtra("noFaceDetection", true); // no face detection
                    activity.grantUriPermission(activity.getPackageName(), cropImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(pictureIntent, cropRequestCode);
                } else if (pendingRequestCode == REQUEST_PHOTO) {// 从相册获取一张图片
                    // The gallery result starts the same crop as the camera branch, using the
                    // picked image's URI as its source.
                    logger.debug(className, "onActivityResult 相册返回" + data);
                    pendingRequestCode = -1;
                    cameraRequestCode = -1;
                    cropRequestCode = REQUEST_TUCAO;
                    // Without data, no crop is started even though cropRequestCode is already set.
                    if (data != null) {
                        Uri uri = data.getData();
                        logger.debug(className, "onActivityResult 相册返回1" + uri);
                        pickedImageUri = uri;
                        cropImageUri = Uri.fromFile(createTempImageFile());
                        Intent pictureIntent = new Intent("com.android.camera.action.CROP");
                        pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        pictureIntent.setDataAndType(pickedImageUri, "image/*");
                        pictureIntent.putExtra("crop", "true");
                        pictureIntent.putExtra("aspectX", 400);
                        pictureIntent.putExtra("aspectY", 400);
                        pictureIntent.putExtra("outputX", 400);
                        pictureIntent.putExtra("outputY", 400);
                        pictureIntent.putExtra("scale", true);
                        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
                        pictureIntent.putExtra("return-addedContacts", DeviceUtils.isLenovoDevice());
                        pictureIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        pictureIntent.putExtra("noFaceDetection", true); // no face detection
                        startActivityForResult(pictureIntent, cropRequestCode);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onButtonClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add) {
            String name = nameEdit.getText().toString().trim();
            // The stripped phone must be an optional '+' followed by 3 to 20 digits: "12" fails
            // and "13800000000" passes.
            String phone = MaskedInputWatcher.stripNonDigits(phoneEdit.getText().toString().trim());

            /** 输入内容校验 */
            if (TextUtils.isEmpty(name)) {
                showToastRes(R.string.hint_please_input_name);
                return;
            }
            if (TextUtils.isEmpty(phone)) {
                showToastRes(R.string.hint_please_input_phone);
                return;
            }
            if (!phone.matches("\\+?[0-9]{3,20}")) {
                showToastRes(R.string.tips_invaild_telephone_num);
                return;
            }
            // On the custom layout the relation is stored in the name, e.g. "Tom" becomes
            // "Tom@father", which fillFields parses back.
            if (useCustomLayout) {
                if (userType != null && !userType.isEmpty()) {
                    name = name + userType;
                } else {
                    name = name + "@other";
                }
            }

            /** 列表、列表位置校验 */
            if (contacts == null) {
                contacts = new ArrayList<>(10);
            }
            // The default layout keeps exactly 10 slots: longer lists are cut to the first 10, and
            // a list of 7 gets 3 blank entries appended.
            if (!useCustomLayout) {
                // 固定为10个联系人
                if (contacts.size() > 10) {
                    contacts = new ArrayList<>(contacts.subList(0, 10));
                } else {
                    int toAddCount = 10 - contacts.size();
                    for (int i = 0; i < toAddCount; i++) {
                        ContactsEntity contact = new ContactsEntity();
                        contact.setContactName("");
                        contact.setContactNumber("");
                        contact.setIconStr("");
                        contacts.add(contact);
                    }
                }
            }

            // 存在，覆盖；不存在，查询空闲的
            if (position <= -1) {
                // The default layout takes the first entry with both name and number empty; if
                // none exists, the last slot (index 9) is overwritten. The custom layout appends a
                // new entry at the end.
                if (!useCustomLayout) {
                    final int size = contacts.size();
                    for (int i = 0; i < size; i++) {
                        ContactsEntity contact = contacts.get(i);
                        if (TextUtils.isEmpty(contact.getContactNumber()) && TextUtils.isEmpty(contact.getContactName()) && position <= -1) {
                            position = i;
                            break;
                        }
                    }
                    if (position <= -1) {
                        position = size - 1;
                    }
                } else {
                    position = contacts.size();
                    ContactsEntity newContact = new ContactsEntity();
                    contacts.add(newContact);
                }
            }

            /** 确定头像 */
            ContactsEntity entity = contacts.get(position);
            // Keeps the entry's existing icon (2 or more characters) when no new photo was made,
            // meaning iconStr is null or at most 2 characters.
            if (!useCustomLayout && entity != null && entity.getIconStr().trim().length() >= 2 && (iconStr == null || iconStr.trim().length() <= 2)) {// icon为空，直接赋值原始数据
                iconStr = entity.getIconStr();
            }
            if (iconStr == null) {
                iconStr = "";
            }

            // The custom layout always sends an empty icon, since the relation travels in the name
            // suffix.
            entity.setIconStr(useCustomLayout ? "" : iconStr);
            entity.setContactName(name);
            entity.setContactNumber(phone);
            // saveContacts uploads the whole list, not just this entry.
            saveContacts();
        } else if (id == R.id.iv_head) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            // The custom layout opens the relation icon picker; the default layout offers camera
            // or gallery.
            if (useCustomLayout) {
                ContactIconSelectDialogFragment fragment = new ContactIconSelectDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("Key_ShowSelectHead", true);
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "ContactIconSelectDialogFragment");
            } else {
                showCameraPopup(headView);
            }
        }
    }

    /**
     * Built lazily once and reused for every later photo result.
     */
    private void initCompressor() {
        if (compressor == null) {
            CompressConfig config = new CompressConfig.Builder()
                    .setMaxSize(1000)
                    .setMaxPixel(800)
                    .setKeepOriginal(true)
                    .build();
            compressor = new ImageCompressor(this, config);
        }
    }

    /**
     * Encodes as JPEG at quality 100, then Base64 with DEFAULT flags, which adds line breaks; it
     * returns null for a null bitmap or an IOException.
     */
    private String encodeBase64(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream outputStream = null;
            String headStr = null;
            try {
                outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                headStr = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return headStr;
        } else {
            return null;
        }
    }

    private Bitmap decodeSampledBitmap(String path) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 480, 800);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Integer division runs before Math.round, so each ratio is rounded down, and the smaller
     * ratio wins. For example, 1920x2560 against 480x800 gives min(4, 3) = 3; 500x700 gives min(1,
     * 0) = 0, which BitmapFactory treats as 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round(height / reqHeight);
            final int widthRatio = Math.round(width / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passing results to EasyPermissions lets it call the @AfterPermissionGranted(123) method,
        // cameraTask, once the camera permission is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing to do here, because cameraTask reruns through its annotation.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // When the user has denied the permission for good, the only path left is the app settings
        // screen.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Without the camera permission it requests it under code 123, and the annotation reruns this
     * method once granted. With it, the camera writes to a new temp file, and cameraRequestCode
     * sends the result to the crop step.
     */
    @AfterPermissionGranted(123)
    public void cameraTask() {
        if (hasCameraPermission()) {
            File tempFile = createTempImageFile();
            if (Build.VERSION.SDK_INT >= 24) {
                pickedImageUri = FileProvider.getUriForFile(activity, "com.velleza.robot.mandi.fileprovider", tempFile);
            } else {
                pickedImageUri = Uri.fromFile(tempFile);
            }
            // create intent to capture an image
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction("android.media.action.IMAGE_CAPTURE");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, pickedImageUri);
            cameraRequestCode = REQUEST_CAMERA;
            pendingRequestCode = -1;
            cropRequestCode = -1;
            activity.grantUriPermission("com.velleza.robot.mandi", pickedImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), 123, Manifest.permission.CAMERA);
        }
    }

    /**
     * Checks only CAMERA; storage access for the temp files is not checked here.
     */
    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
    }
}
