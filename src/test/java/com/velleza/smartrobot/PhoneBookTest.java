package com.velleza.smartrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.andexert.library.RippleView;
import com.velleza.cloud.RobotCloud;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.ContactsActivity;
import com.velleza.smartrobot.activity.EditContactActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.activity.NewFriendActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** The robot's phone book, kept in the robot cloud: a contact added from the phone's contacts with a photo, edited, deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class PhoneBookTest {

    private static JSONObject book() {
        return StandInVellezaApplication.phoneBooks.books.get(RobotCloud.ROBOT_SERIAL);
    }

    /** Answers the activity's request for a result, as the page it started would. */
    private static void answer(Activity activity, Intent result) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** A picture written where the camera or the cropper is told to put it. */
    private static void picture(Uri uri) throws Exception {
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The phone's contacts: one contact with a number. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor phone = new MatrixCursor(projection);
            phone.addRow(new Object[]{"Grandma", "139 1234 5678", 0L, 1L});
            return phone;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void addFromPhoneContactsWithPhotoEditAndDelete() throws Exception {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
        MainActivity main = LoginTest.logIn();
        ContactsActivity list = RemindersTest.open(main, ContactsActivity.class);
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        Screens.await(() -> list.findViewById(R.id.btn_right).getVisibility() == android.view.View.VISIBLE);

        // add: the phone's contacts, one of them taken to the edit page
        RemindersTest.tap((RippleView) list.getRightRippleView());
        NewFriendActivity friends = Screens.next(list);
        RecyclerView phoneRows = friends.findViewById(R.id.mRecyclerView);
        Screens.await(() -> Screens.item(phoneRows, "Grandma") != null);
        Screens.item(phoneRows, "Grandma").findViewById(R.id.btn_add).performClick();
        EditContactActivity edit = Screens.next(friends);
        EditText name = edit.findViewById(R.id.et_name);
        EditText number = edit.findViewById(com.velleza.robot.mandi.R.id.et_phone);
        assertEquals("Grandma", name.getText().toString());

        // checks: a name, a number, a valid number
        name.setText("");
        edit.findViewById(R.id.btn_add).performClick();
        assertTrue(Screens.toasted(edit.getString(R.string.hint_please_input_name)));
        name.setText("Grandma");
        String picked = number.getText().toString();
        number.setText("");
        edit.findViewById(R.id.btn_add).performClick();
        assertTrue(Screens.toasted(edit.getString(R.string.hint_please_input_phone)));
        number.setText("12");
        edit.findViewById(R.id.btn_add).performClick();
        assertTrue(Screens.toasted(edit.getString(R.string.tips_invaild_telephone_num)));
        number.setText(picked);

        // a photo taken with the camera (through the file provider) and cropped
        edit.findViewById(R.id.iv_head).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_carmera).performClick();
        Intent camera = shadowOf(edit).peekNextStartedActivityForResult().intent;
        picture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        answer(edit, new Intent());
        Intent crop = shadowOf(edit).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        picture((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        ImageView head = edit.findViewById(R.id.iv_head);
        Drawable before = head.getDrawable();
        answer(edit, new Intent());
        Screens.await(() -> head.getDrawable() != before);
        edit.findViewById(R.id.btn_add).performClick();
        Screens.await(() -> book() != null && Screens.toasted(edit.getString(R.string.tips_add_successed)));
        assertEquals("Grandma", book().getJSONArray("Name").getString(0));
        assertEquals("13912345678", book().getJSONArray("PL").getString(0));
        assertTrue(book().getJSONArray("Icon").getString(0).length() > 100);
        answer(friends, shadowOf(edit).getResultIntent());
        assertTrue(friends.isFinishing());
        Screens.await(() -> Screens.item(rows, "Grandma") != null);

        // edited from its row
        Screens.item(rows, "Grandma").findViewById(R.id.btn_item).performClick();
        EditContactActivity change = Screens.next(list);
        ((EditText) change.findViewById(R.id.et_name)).setText("Granny");
        change.findViewById(R.id.btn_add).performClick();
        Screens.await(() -> "Granny".equals(book().optJSONArray("Name").optString(0)));
        Screens.await(() -> Screens.item(rows, "Granny") != null);

        // deleted from its swipe menu
        Screens.item(rows, "Granny").findViewById(R.id.right_menu_1).performClick();
        Screens.await(() -> "".equals(book().optJSONArray("Name").optString(0)) && Screens.toasted(list.getString(R.string.tips_delete_successed)));
    }

    @Test
    public void deleteTwoContactsOneAfterTheOther() throws Exception {
        // a phone book of two contacts already on the robot
        StandInVellezaApplication.phoneBooks.books.put(RobotCloud.ROBOT_SERIAL, new JSONObject().put("_id", RobotCloud.ROBOT_SERIAL)
                .put("PL", new JSONArray().put("13912345678").put("13987654321"))
                .put("Name", new JSONArray().put("Grandma").put("Grandpa"))
                .put("Icon", new JSONArray().put("").put("")));
        MainActivity main = LoginTest.logIn();
        ContactsActivity list = RemindersTest.open(main, ContactsActivity.class);
        RecyclerView rows = list.findViewById(R.id.mRecyclerView);
        Screens.await(() -> Screens.item(rows, "Grandpa") != null);

        // deleted from their swipe menus, one after the other: the second moves up into the first one's row
        Screens.item(rows, "Grandma").findViewById(R.id.right_menu_1).performClick();
        Screens.await(() -> Screens.item(rows, "Grandma") == null);
        ShadowToast.reset();
        Screens.item(rows, "Grandpa").findViewById(R.id.right_menu_1).performClick();
        Screens.await(() -> Screens.toasted(list.getString(R.string.tips_delete_successed)));
        assertFalse(book().getJSONArray("Name").toString().contains("Grandma"));
        assertFalse(book().getJSONArray("Name").toString().contains("Grandpa"));
        assertFalse(book().getJSONArray("PL").toString().contains("13987654321"));
    }
}
