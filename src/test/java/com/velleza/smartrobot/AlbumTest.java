package com.velleza.smartrobot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.velleza.robot.AlbumPart;
import com.velleza.robot.mandi.Screens;
import com.velleza.smartrobot.activity.ElectronicAlbumActivity;
import com.velleza.smartrobot.activity.MainActivity;
import com.velleza.smartrobot.config.StandInVellezaApplication;
import com.velleza.smartrobot.utils.RobotConnector;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The electronic album: the phone's camera pictures and videos uploaded to the robot's album service at the address
 * typed in. Opened as the desktop robots' album tile opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInVellezaApplication.class)
public class AlbumTest {

    private final AlbumPart album = StandInVellezaApplication.album;
    private static File picture;
    private static File video;

    /** The phone's media store: a camera picture and a video. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[]{picture.getPath()});
            } else if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[]{video.getPath()});
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void uploadToTheRobot() throws Exception {
        ElectronicAlbumActivity page = open();
        connect(page, "1");
        Screens.await(() -> page.findViewById(R.id.ll_electronic_upload_file).getVisibility() == View.VISIBLE);
        assertTrue(Screens.toasted("\u8fde\u63a5\u6210\u529f"));

        GridView grid = page.findViewById(R.id.gridView_electronic);
        assertEquals(1, grid.getCount());
        shadowOf(grid).performItemClick(0);
        page.findViewById(R.id.button_electronic_upload).performClick();
        Screens.await(() -> album.files.containsKey("/RobotsRec/cat.jpg"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), album.files.get("/RobotsRec/cat.jpg"));
        Screens.await(() -> Screens.toasted("\u6587\u4ef6\u53d1\u9001\u6210\u529f"));

        page.findViewById(R.id.tv_electronic_video).performClick();
        shadowOf(grid).performItemClick(0);
        page.findViewById(R.id.button_electronic_upload).performClick();
        Screens.await(() -> album.files.containsKey("/RobotsRec/walk.mp4"));
    }

    @Test
    public void albumChecks() throws Exception {
        ElectronicAlbumActivity page = open();
        // nothing answers at that address
        connect(page, "2");
        Screens.await(() -> Screens.toasted("\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u6d4bIP\u548c\u7f51\u7edc"));
        connect(page, "1");
        Screens.await(() -> page.findViewById(R.id.ll_electronic_upload_file).getVisibility() == View.VISIBLE);
        // no picture chosen
        page.findViewById(R.id.button_electronic_upload).performClick();
        Screens.await(() -> Screens.toasted("\u672a\u9009\u62e9\u56fe\u7247\uff0c\u65e0\u6cd5\u53d1\u9001"));
        assertTrue(album.files.isEmpty());
    }

    private static ElectronicAlbumActivity open() throws Exception {
        File dcim = Files.createTempDirectory("phone").resolve("DCIM").toFile();
        dcim.mkdirs();
        picture = new File(dcim, "cat.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4, 5});
        video = new File(dcim, "walk.mp4");
        Files.write(video.toPath(), new byte[]{6, 7, 8});
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        StandInVellezaApplication.album.start(RobotConnector.port);

        MainActivity main = LoginTest.logIn();
        return Robolectric.buildActivity(ElectronicAlbumActivity.class,
                new Intent(main, ElectronicAlbumActivity.class)).setup().get();
    }

    /** Types the robot's address 127.0.0.last and connects. */
    private static void connect(ElectronicAlbumActivity page, String last) {
        ((EditText) page.findViewById(R.id.et_electronic_id_01)).setText("127");
        ((EditText) page.findViewById(R.id.et_electronic_id_02)).setText("0");
        ((EditText) page.findViewById(R.id.et_electronic_id_03)).setText("0");
        ((EditText) page.findViewById(R.id.et_electronic_id_04)).setText(last);
        page.findViewById(R.id.button_electronic_connect).performClick();
    }
}
