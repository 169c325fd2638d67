/*
 * Shows the phone's local media in a grid, lets the user pick one entry, and uploads that file to
 * a robot reached at a typed IPv4 address. There are three kinds of media: images under a DCIM
 * folder, audio, and video. setLastIndex refills the single fileList in place. The grid's
 * AlbumAdapter holds that same list, and the upload thread also reads it, together with the
 * adapter's selectedPosition. Connecting and sending run on plain threads. Each of those threads
 * reports back through messageHandler, which shows the text and closes the progress dialog. The
 * upload panel only becomes visible after a successful connect, so sendFile normally follows
 * connectRobot.
 */
package com.velleza.smartrobot.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.entity.UploadFileVO;
import com.velleza.smartrobot.utils.FileTimeComparator;
import com.velleza.smartrobot.utils.RobotConnector;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ElectronicAlbumActivity extends BaseActivity implements View.OnClickListener{
    private GridView gridView;
    private TextView pictureTab,musicTab,videoTab;
    private AlbumAdapter adapter;
    /**
     * The adapter is given this exact instance, so clearing and refilling it in setLastIndex
     * changes what the grid shows. Reassigning the field would leave the adapter on the old list.
     */
    private List<UploadFileVO> fileList = new ArrayList<UploadFileVO>();

    private RobotConnector robotClient;
    private ProgressDialog progressDialog;

    private LinearLayout connectIpLayout;
    private LinearLayout uploadFileLayout;
    private EditText  ipPart1,ipPart2,ipPart3,ipPart4;
    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_electronic_album);
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));

        // Loads the picture list before initViews builds the adapter, so the grid opens on images.
        setLastIndex(0);

        initViews();
    }

    private void initViews(){
        ipPart1 = (EditText) findViewById(R.id.et_electronic_id_01);
        ipPart2 = (EditText) findViewById(R.id.et_electronic_id_02);
        ipPart3 = (EditText) findViewById(R.id.et_electronic_id_03);
        ipPart4 = (EditText) findViewById(R.id.et_electronic_id_04);
        connectIpLayout = (LinearLayout) findViewById(R.id.ll_electronic_connect_ip);
        uploadFileLayout = (LinearLayout) findViewById(R.id.ll_electronic_upload_file);
        connectIpLayout.setVisibility(View.VISIBLE);
        uploadFileLayout.setVisibility(View.GONE);


        pictureTab = (TextView) findViewById(R.id.tv_electronic_picture);
        musicTab = (TextView) findViewById(R.id.tv_electronic_music);
        videoTab = (TextView) findViewById(R.id.tv_electronic_video);
        pictureTab.setOnClickListener(this);
        musicTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gridView_electronic);
        adapter = new AlbumAdapter(this, fileList);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Tapping the selected item again clears the selection. For example, with 2
                // selected, tapping 2 gives -1 and tapping 5 gives 5.
                adapter.selectedPosition = adapter.selectedPosition == position ? -1 : position;
                adapter.notifyDataSetChanged();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        // The connector is obtained with getInstance, so its state is shared beyond this screen;
        // init runs every time the views are set up.
        robotClient = RobotConnector.getInstance();
        robotClient.init();

        findViewById(R.id.button_electronic_connect).setOnClickListener(this);
        findViewById(R.id.button_electronic_upload).setOnClickListener(this);
    }

    /**
     * The dialog is made non-cancelable in initViews. It stays up until messageHandler dismisses
     * it, and every branch of connectRobot and sendFile ends by posting such a message.
     */
    public void showProgress(String message) {
        progressDialog.setTitle(message);
        progressDialog.show();
    }

    /**
     * The Handler is created during field initialisation on the main thread, so handleMessage runs
     * there and worker threads can post to it. Code 0 also refreshes the grid, which sendFile's
     * selection checks rely on; code 1 only shows the text.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String errorString = (String) msg.obj;
                    if (!TextUtils.isEmpty(errorString)) {
                        showToast(errorString);
                    }

                    // 刷新列表
                    adapter.notifyDataSetChanged();
                    if (progressDialog.isShowing())progressDialog.dismiss();
                    break;
                case 1:
                    String error = (String) msg.obj;
                    if (!TextUtils.isEmpty(error)) {
                        showToast(error);
                    }
                    if (progressDialog.isShowing())progressDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Can be called from any thread, because it goes through messageHandler with code 1.
     */
    public void showMessage(String message) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = message;
        messageHandler.sendMessage(msg);
    }

    /**
     * 按类型（0 图片，1 音乐，2 视频）读取本地媒体文件列表并排序
     */
    public void setLastIndex(int module) {
        // Clearing first makes a tab switch replace the list instead of appending to it. A module
        // other than 0, 1 or 2 leaves the list empty.
        fileList.clear();
        switch (module) {
            case 0:
                // Null projection, selection and sort order return every column of every row. Only
                // paths containing "/DCIM/" are kept: ".../DCIM/Camera/a.jpg" is kept and
                // ".../Download/b.png" is dropped.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                while(cursor.moveToNext()){
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (path.contains("/DCIM/")){
                        fileList.add(new UploadFileVO(new File(path),0));
                    }
                }
                break;
            case 1:
                Cursor audioCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                while(audioCursor.moveToNext()){
                    String path = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    fileList.add(new UploadFileVO(new File(path),1));
                }
                break;
            case 2:
                Cursor v = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
                while(v.moveToNext()){
                    String path = v.getString(v.getColumnIndex(MediaStore.Video.Media.DATA));
                    fileList.add(new UploadFileVO(new File(path),2));
                }
                break;
        }
        // The order comes from FileTimeComparator. Indices in selectedPosition refer to this
        // sorted order.
        Collections.sort(fileList, new FileTimeComparator());

    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        //设置标题
        toolbarTitle.setText(R.string.electronic_album);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connector is shared, so its cachedHost outlives this activity; it is emptied when
        // the screen goes away.
        robotClient.cachedHost = "";
    }

    /**
     * Adapter over the activity's fileList. selectedPosition is an index into that list, or -1 for
     * no selection, and the activity reads and writes it directly.
     */
    public class AlbumAdapter extends BaseAdapter {
        private int selectedPosition = -1;
        private Context context;
        private List<UploadFileVO>files;
        private LayoutInflater inflater;

        public Object getItem(int arg0) {
            return getFileAt(arg0);
        }
        public AlbumAdapter(Context context, List<UploadFileVO>files){
            this.context = context;
            this.files = files;
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return files.size();
        }

        public UploadFileVO getFileAt(int position) {
            return files.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView thumbnail;
            LinearLayout selectLayer,musicLayout;
            TextView nameText;
        }
        @SuppressLint("CheckResult")
        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.electronic_grid_view_item,
                        null);
                holder.thumbnail = (ImageView)convertView.findViewById(R.id.imageView_img);
                holder.selectLayer = (LinearLayout)convertView.findViewById(R.id.linearLayout_select);
                holder.nameText = (TextView)convertView.findViewById(R.id.tv_music_name);
                holder.musicLayout = (LinearLayout)convertView.findViewById(R.id.ll_music);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Both branches set every part's visibility because a recycled row may last have shown
            // the other media type.
            if (files.get(position).type == 1){
                holder.musicLayout.setVisibility(View.VISIBLE);
                holder.thumbnail.setVisibility(View.GONE);
                holder.selectLayer.setVisibility(View.GONE);
                holder.nameText.setText(files.get(position).file.getName());
                if (selectedPosition == position){
                    // 0xFF03A9F4 is an opaque ARGB colour. The 0 in the else branch is fully
                    // transparent, which clears a highlight left on a recycled row.
                    holder.musicLayout.setBackgroundColor(0xFF03A9F4);
                }else {
                    holder.musicLayout.setBackgroundColor(0);
                }
            }else {
                holder.musicLayout.setVisibility(View.GONE);
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.selectLayer.setVisibility(View.VISIBLE);
                Glide.with(context).load(files.get(position).file.getPath()).into(holder.thumbnail);
                if (selectedPosition == position){
                    holder.selectLayer.setVisibility(View.VISIBLE);
                }else {
                    holder.selectLayer.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }
        public void updateList(List<UploadFileVO> list) {
            // The shared list has already been refilled by this point. Resetting the selection
            // stops an old index from marking an unrelated file, for example index 4 of the images
            // pointing at the fifth audio file.
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        // Each tab case first clears all tab styles, then highlights its own tab, then reloads
        // that media type.
        switch (v.getId()){
            case R.id.button_electronic_connect:
                connectRobot();
                break;
            case R.id.button_electronic_upload:
                sendFile();
                break;
            case R.id.tv_electronic_picture:
                resetTabs();
                pictureTab.setBackgroundResource(R.drawable.trail_week_select_bg);
                pictureTab.setTextColor(Color.WHITE);
                switchMediaType(0);
                break;
            case R.id.tv_electronic_music:
                resetTabs();
                musicTab.setBackgroundResource(R.drawable.trail_week_select_bg);
                musicTab.setTextColor(Color.WHITE);
                switchMediaType(1);
                break;
            case R.id.tv_electronic_video:
                resetTabs();
                videoTab.setBackgroundResource(R.drawable.trail_week_select_bg);
                videoTab.setTextColor(Color.WHITE);
                switchMediaType(2);
                break;
        }
    }

    // 通过code得到一个模块，切换模块，
    public void switchMediaType(int type) {
        // Audio gets one column so that names read as a list. Images, video and an empty list get
        // a three-column grid.
        setLastIndex(type);
        if (fileList.size() > 0 && fileList.get(0).type ==1){
            gridView.setNumColumns(1);
        }else {
            gridView.setNumColumns(3);
        }
        adapter.updateList(fileList);
    }

    // 机器人连接
    public void connectRobot(){
        String ip = ipPart1.getText().toString()+"."+ipPart2.getText().toString()+"."+ipPart3.getText().toString()+"."+ipPart4.getText().toString();
        robotClient.connect(ip,RobotConnector.port, RobotConnector.user,RobotConnector.password);
        showProgress("连接机器人");
        // The connection check runs off the UI thread. Panel visibility changes go through
        // runOnUiThread, and messages go through the handler.
        new Thread(){
            @Override
            public void run() {
                super.run();

                if (robotClient.isConnected()){
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showMessage("连接成功");
                            // On success the IP entry panel is swapped for the upload panel.
                            connectIpLayout.setVisibility(View.GONE);
                            uploadFileLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }else{
                    showMessage("连接失败，请检测IP和网络");
                }
            }
        }.start();
    }

    // 发送文件
    public void sendFile() {
        showProgress("发送文件...");
        new Thread(){
            public void run() {
                super.run();
                // The checks run in a fixed order: no selection, then an index past the end, then
                // the connection. For example, with 3 files and selectedPosition 5, 3-1 < 5
                // triggers the refresh message. The first two checks use code 0 so that the grid
                // is redrawn.
                if (adapter.selectedPosition == -1){
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = "未选择图片，无法发送";
                    messageHandler.sendMessage(msg);
                }else if (fileList.size()-1 < adapter.selectedPosition){

                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = "数据异常,请刷新数据";
                    messageHandler.sendMessage(msg);
                }else if(robotClient.isConnected()){
                    File file = new File(fileList.get(adapter.selectedPosition).file.getPath());
                    if (file.isFile()) {
                        logger.info("FTP", "文件类型");
                    }
                    // The size is checked before uploading. Zero is rejected, and so is anything
                    // over 30000000 in the units checkFileSize returns, which the message calls
                    // 30MB.
                    final long size = robotClient.checkFileSize(file);
                    // Integer division, so 1234567 is logged as 1234.
                    logger.info("FTP", "文件大小:" + size/1000);
                    if (size == 0) {
                        showMessage("文件异常，请换一个文件，或者重新发送");
                        return;
                    }else if (size > 30000000){
                        showMessage("文件大小不能超过30MB，请重新选择文件");
                        return;
                    }
                    // Blocks this worker thread until the connector reports a result. The file
                    // goes into "/RobotsRec" under its own name.
                    final boolean uploaded = robotClient.uploadFile("/RobotsRec",file.getName(),file);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (uploaded){
                                showMessage("文件发送成功");
                                // After a successful send the selection is cleared, so another
                                // send needs a fresh pick.
                                adapter.selectedPosition = -1;
                                adapter.notifyDataSetChanged();
                            }else{
                                showMessage("文件发送失败，请检测网络，并重新发送");
                            }
                        }
                    });
                }else{
                    // If the connection is gone, the screen returns to the IP entry panel so the
                    // user can reconnect.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage("连接失败，请重新连接机器人");
                            connectIpLayout.setVisibility(View.VISIBLE);
                            uploadFileLayout.setVisibility(View.GONE);
                        }
                    });
                }
            };
        }.start();
    }
    /**
     * Puts all three tabs back in their unselected look before onClick highlights one.
     */
    public void resetTabs(){
        pictureTab.setBackgroundResource(R.drawable.trail_week_bg);
        musicTab.setBackgroundResource(R.drawable.trail_week_bg);
        videoTab.setBackgroundResource(R.drawable.trail_week_bg);
        pictureTab.setTextColor(Color.BLACK);
        musicTab.setTextColor(Color.BLACK);
        videoTab.setTextColor(Color.BLACK);
    }
}
