/*
 * Shows the phone contacts on the device in a list that can be searched by number, and opens an
 * editor to add one of them or a new contact. loadViewAndDataAfterOnCreate reads phoneList from
 * the intent or from saved state, then builds the toolbar, the adapter and the search watcher.
 * After that, loadPhoneContacts queries the contacts provider and starts filterRunnable on a new
 * thread. The runnable either takes a snapshot of the loaded contacts or filters that snapshot by
 * the search text, and posts the result to handler, which updates loadingLayout and the adapter on
 * the UI thread. An OK result from the editor, under request code 888, is passed back to this
 * activity's caller and the activity finishes.
 */
package com.velleza.smartrobot.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.ContactEntity;
import com.velleza.smartrobot.entity.ContactsEntity;
import com.velleza.smartrobot.utils.ImageUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.StatedButton;
import com.weavey.loading.lib.LoadingLayout;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NewFriendActivity extends BaseActivity {

    private LoadingLayout loadingLayout;

    /**
     * Filled on the calling thread by loadPhoneContacts, with one entry per phone row that has a
     * non-empty number; filterRunnable copies it once into snapshotContacts.
     */
    private List<ContactEntity> loadedContacts = new ArrayList<>();
    /**
     * The list that filtering reads; an empty search hands this same list object to the adapter.
     */
    private List<ContactEntity> snapshotContacts = new ArrayList<>();

    /**
     * True until the first text change, and never set back to true; it decides whether
     * filterRunnable takes the snapshot or filters it.
     */
    private boolean initialLoad = true;

    /**
     * Message codes for handler: MSG_FILTER_RESULT carries the filtered list in obj, while
     * MSG_COPY_DONE carries nothing and shows snapshotContacts.
     */
    private final int MSG_FILTER_RESULT = 16;
    private final int MSG_COPY_DONE = 17;
    /**
     * Written on the UI thread by the text watcher and read by filterRunnable on its worker
     * thread.
     */
    private String searchText = "";
    /**
     * Each start runs on a new Thread, and its result reaches the views only through a handler
     * message.
     */
    final Runnable filterRunnable = new Runnable() {
        public void run() {
            if (initialLoad) {
                snapshotContacts = copyContacts(loadedContacts);
                handler.sendEmptyMessage(MSG_COPY_DONE);
            } else {
                filterContacts(searchText);
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there and may touch loadingLayout and the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FILTER_RESULT:
                    List<ContactEntity> filteredList = (List<ContactEntity>) msg.obj;
                    if (filteredList != null && !filteredList.isEmpty()) {
                        // Status 0 when the list has entries, 1 when it is null or empty;
                        // MSG_COPY_DONE below uses the same mapping.
                        loadingLayout.setStatus(0);
                    } else {
                        loadingLayout.setStatus(1);
                    }
                    adapter.setNewData(filteredList);
                    break;
                case MSG_COPY_DONE:
                    if (snapshotContacts == null || snapshotContacts.isEmpty()) {
                        loadingLayout.setStatus(1);
                    } else {
                        loadingLayout.setStatus(0);
                    }
                    adapter.setNewData(snapshotContacts);
                    break;
            }
        }
    };

    private BaseQuickAdapter<ContactEntity, BaseViewHolder> adapter;
    private List<ContactsEntity> phoneList;
    private String imageDir;
    private RecyclerView recyclerView;
    private EditText searchEdit;

    /**
     * loadPhoneContacts reads columns by position, so this order fixes the indexes: 0 name, 1
     * number, 2 photo id, 3 contact id.
     */
    private static final String[] PHONE_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Photo.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID};


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key as the intent extra, so loadViewAndDataAfterOnCreate can read
        // either bundle with one key.
        outState.putParcelableArrayList("PhoneListBeanList_489646", (ArrayList<ContactsEntity>) phoneList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.new_friend);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundDrawable(null);
        rightButton.setTextSize(16);
        rightButton.setTextColor(Color.WHITE);
        rightButton.setText(R.string.add);
        rightButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightButton.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar Add button opens the editor with only phoneList, no name or number,
                // and uses the same request code 888 as the per-row buttons.
                Intent intent = new Intent(activity, EditContactActivity.class);
                intent.putParcelableArrayListExtra("PhoneListBeanList_489646", (ArrayList<ContactsEntity>) phoneList);


                startActivityForResult(intent, 888);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both editor launches use 888; when data is null the activity stays open and nothing is
        // forwarded.
        if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        Bundle extras;
        setContentView(R.layout.activity_new_friend);

        // On a fresh start the list comes from the launching intent; after recreation it comes
        // from the bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
        } else {
            extras = savedInstanceState;
        }

        phoneList = extras.getParcelableArrayList("PhoneListBeanList_489646");

        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
        searchEdit = (EditText) ViewUtils.findView(this, R.id.et_Search);
        loadingLayout = (LoadingLayout) ViewUtils.findView(this, R.id.mLoadingLayout);
        recyclerView = (RecyclerView) ViewUtils.findView(this, com.velleza.robot.mandi.R.id.mRecyclerView);

        loadingLayout.setEmptyImageRes(R.drawable.contact_placehold);
        loadingLayout.setErrorImageRes(R.drawable.contact_placehold);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setBackgroundColor(getResources().getColor(R.color.app_bgcolor));

        adapter = new BaseQuickAdapter<ContactEntity, BaseViewHolder>(R.layout.list_item_contact) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, ContactEntity item) {
                bindContactItem(baseViewHolder, item);
            }

            // A row counts as added when ContactsActivity.phoneNumbers holds exactly its number;
            // that row gets a grey rectangle background and the "has added" text, and its button
            // is disabled.
            protected void bindContactItem(BaseViewHolder baseViewHolder, final ContactEntity contact) {
                baseViewHolder.setImageBitmap(R.id.iv_icon, contact.getPhoto());
                baseViewHolder.setText(com.velleza.robot.mandi.R.id.tv_name, contact.getName());
                baseViewHolder.setText(R.id.tv_num, contact.getNumber());
                StatedButton addButton = baseViewHolder.getView(R.id.btn_add);
                boolean isAdded = ContactsActivity.phoneNumbers.contains(contact.getNumber());
                String drawableDesc;
                if (isAdded) {
                    drawableDesc = "$shape{'Shape':'rectangle','SolidColor':'#B2B2B8','CornersRadius':['5dp']}";
                } else {
                    drawableDesc = getString(R.string.describedDrawable_btn_pair);
                }
                addButton.setBackgroundDrawable(StatedButton.parseSescribedBackgroundDrawable(activity, drawableDesc));
                addButton.setText(isAdded ? R.string.has_added : R.string.add);

                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a real provider photo (photoid > 0) is saved, to imageDir plus
                        // "-1_head.jpg"; the default grey head is not written; imageDir is set in
                        // loadViewAndDataAfterOnCreate before any row can be clicked.
                        Bitmap photo = contact.getPhoto();
                        long photoid = contact.getPhotoid();
                        if (photo != null && photoid > 0) {
                            ImageUtils.saveBitmap(photo, imageDir + "-1_head.jpg");
                        }
                        Intent intent = new Intent(activity, EditContactActivity.class);
                        // Marks the editor as adding rather than editing, and pre-fills it with
                        // this row's name and number.
                        intent.putExtra("IsEdit_515665", false);
                        intent.putExtra("Name", contact.getName());
                        intent.putExtra("Number", contact.getNumber());
                        intent.putParcelableArrayListExtra
                                ("PhoneListBeanList_489646", (ArrayList<ContactsEntity>) phoneList);

                        startActivityForResult(intent, 888);
                    }
                });

                addButton.setEnabled(!isAdded);
            }
        };
        adapter.bindToRecyclerView(recyclerView);

        // Builds the per-device image folder: ROOT_PATH, then the current serial number, then
        // "images", with a trailing separator.
        imageDir = ImageUtils.ROOT_PATH + VellezaConfig.getCurrentSerialNumber() + File.separator + "images" + File.separator;

        // Every text change starts a new thread, so runs can overlap; filterContacts serializes
        // them on the activity's lock, but their results are posted in the order they finish.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchText = s.toString();
                // The first keystroke switches filterRunnable from snapshotting to filtering, for
                // this run and every later one.
                if (initialLoad) {
                    initialLoad = false;
                }
                new Thread(filterRunnable).start();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Called after the adapter and the watcher are set up, so the runnable it starts can post
        // to a ready adapter.
        loadPhoneContacts();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Runs on the calling thread. A contact with several numbers yields several rows. If the
     * cursor is null, or an exception is thrown before the loop ends, filterRunnable is not
     * started here and the list is not filled.
     */
    private void loadPhoneContacts() {
        ContentResolver resolver = activity.getContentResolver();
        try {
            // 获取手机联系人
            Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PHONE_PROJECTION, null, null, null);

            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    //得到手机号码
                    String phoneNumber = phoneCursor.getString(1);
                    //当手机号码为空的或者为空字段 跳过当前循环
                    if (TextUtils.isEmpty(phoneNumber))
                        continue;
                    //得到联系人名称
                    String contactName = phoneCursor.getString(0);
                    //联系人ID
                    Long contactid = phoneCursor.getLong(3);
                    //联系人头像ID
                    Long photoid = phoneCursor.getLong(2);
                    Bitmap contactPhoto = null;
                    //photoid 大于0 表示联系人有头像 如果没有给此人设置头像则给他一个默认的
                    if (photoid > 0) {
                        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
                        contactPhoto = BitmapFactory.decodeStream(input);
                    } else {
                        // Contacts without a photo get their own decoded copy of the grey default
                        // head.
                        contactPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.gray_head);
                    }
                    // The contact id is not stored in the entity; it is used only to build the
                    // photo URI.
                    ContactEntity contact = new ContactEntity(contactName, phoneNumber, contactPhoto, photoid);

                    loadedContacts.add(contact);
                }
                phoneCursor.close();
                new Thread(filterRunnable).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a new ContactEntity for each entry with the same name, number, photo id and Bitmap
     * reference, so the list objects are new but the bitmaps are shared.
     */
    private List<ContactEntity> copyContacts(List<ContactEntity> contacts) {
        List<ContactEntity> result = new ArrayList<ContactEntity>();
        ContactEntity contact;
        for (int index = 0; index < contacts.size(); index++) {
            contact = contacts.get(index);
            ContactEntity copiedContact = new ContactEntity();
            copiedContact.setName(contact.getName());
            copiedContact.setNumber(contact.getNumber());
            copiedContact.setPhoto(contact.getPhoto());
            copiedContact.setPhotoid(contact.getPhotoid());
            result.add(copiedContact);
        }
        return result;
    }


    /**
     * An empty search returns the snapshot itself; otherwise it keeps contacts whose number
     * contains the text. For example, "138" matches "13812345678" and "0213800"; names are never
     * matched.
     */
    private void filterContacts(String searchText) {
        synchronized (this) {
            List<ContactEntity> finalContactList = new ArrayList<ContactEntity>();
            if (TextUtils.isEmpty(searchText)) {
                finalContactList = snapshotContacts;
            } else {
                finalContactList.clear();
                for (ContactEntity contact : snapshotContacts) {
                    if (contact.getNumber().contains(searchText)) {
                        finalContactList.add(contact);
                    }
                }
            }
            // obtainMessage puts the list in obj, and sendToTarget delivers it to handleMessage on
            // the handler's thread.
            Message msg = handler.obtainMessage(MSG_FILTER_RESULT, finalContactList);
            msg.sendToTarget();
        }
    }
}
