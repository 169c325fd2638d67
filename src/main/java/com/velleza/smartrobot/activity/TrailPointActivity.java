/*
 * Shows the points of one trail in a list, lets the user add or edit points through
 * TrailPointEditActivity, and hands the edited list back to the caller. The TrailListVO arrives as
 * an intent extra. Its trailVOList is the same list object TrailAdapter reads, so adds and edits
 * made in onActivityResult appear after notifyDataSetChanged. In start mode 2 the list is
 * read-only: it is sent to the device over MQTT, a broadcast receiver reports which point is
 * running, and the handler moves the adapter's highlight to that row. A saved list goes back with
 * result code 200, and a back press goes back with 100.
 */
package com.velleza.smartrobot.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.TrailListVO;
import com.velleza.smartrobot.entity.TrailVO;
import com.velleza.smartrobot.entity.XM_TRAIL_CMD;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.MqttApi;
import com.velleza.smartrobot.iot.MqttHelper;
import com.velleza.smartrobot.iot.engine.MqttIotEngine;
import com.velleza.smartrobot.utils.DeviceUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrailPointActivity extends BaseActivity {


    private TrailAdapter adapter;
    private ListView listView;
    private LinearLayout hintLayout;
    private Button saveButton;
    private TrailListVO trailListVO;
    /**
     * Extra key used both to read the incoming trail list and to return it in the result intent.
     */
    public static String trailListKey = "trailListVO_key";
    /**
     * Set by the row click just before the editor starts with request code 200; onActivityResult
     * writes the edited point back at this index.
     */
    private int selectedIndex = -1;//待编辑的坐标点

    /**
     * Start mode read from TrailModeActivity.startTrailKey, default 0. The value 2 switches the
     * screen to its running state: the list is sent to the device, rows can't be edited, the add
     * action is hidden and the button exits. saveTrail returns the value unchanged.
     */
    private int mode = 0;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_trail);
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
        // initViews must run before initToolbar2, which reads trailListVO for the title and mode
        // to hide the add action.
        initViews();
        initToolbar2();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                logger.info("MqttIotEngine", "TrailPointActivity ");
                // Only the row whose position equals playingIndex shows the animation, so
                // redrawing moves it from the old row to the new one.
                adapter.playingIndex = msg.arg1;
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void initViews() {

        mode = getIntent().getIntExtra(TrailModeActivity.startTrailKey, 0);

        // Precondition: the caller must put a TrailListVO under trailListKey. The adapter is
        // handed its trailVOList itself, so later changes to that list only need
        // notifyDataSetChanged.
        trailListVO = (TrailListVO) getIntent().getSerializableExtra(trailListKey);
        listView = (ListView) findViewById(R.id.listView_trailList);
        adapter = new TrailAdapter(this, trailListVO.trailVOList);
        listView.setAdapter(adapter);

        saveButton = (Button) findViewById(R.id.button_save_trailList);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check comes first, so with no points the button opens the editor for a
                // new point (request code 100), even in mode 2.
                if (trailListVO.trailVOList.size() == 0) {
                    Intent intent = new Intent(TrailPointActivity.this, TrailPointEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("trailVO_key", new TrailVO());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                } else {
                    // In mode 2 the button asks the device to stop rather than returning the list.
                    if (mode == 2) {
                        exitTrail();
                    } else {
                        saveTrail();
                    }

                }
            }
        });

        hintLayout = (LinearLayout) findViewById(R.id.ll_trail_hint);
        // With no points the hint replaces the list and the button becomes an add action;
        // onActivityResult reverses this after the first add.
        if (trailListVO.trailVOList.size() == 0) {
            hintLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            saveButton.setText("添加巡航点");
        } else {
            hintLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            saveButton.setText("完成编辑");
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are editable only outside mode 2. The position is stored before the editor
                // starts so the result can be placed back at the same index.
                if (mode != 2) {
                    selectedIndex = position;

                    Intent intent = new Intent(TrailPointActivity.this, TrailPointEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("trailVO_key", adapter.getTrail(position));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 200);
                }
            }
        });

        // Running mode: broadcasts with action action.mqttApi.TrailCmdReq drive the row highlight.
        // The receiver is created only here, which is why onDestroy checks it for null.
        if (mode == 2) {
            logger.info("MqttIotEngine", "registerReceiver");
            receiver = new TrailPointBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action.mqttApi.TrailCmdReq");
            registerReceiver(receiver, intentFilter);

            sendTrailList(trailListVO);

            // Replaces the label chosen above for the empty or non-empty list.
            saveButton.setText("退出巡航");
        }
    }

    /**
     * Sends COMMAND_Trail_Exit with an empty TrailListVO to the current main device over MQTT. The
     * screen closes when the reply callback fires, even if the callback gets null.
     */
    public void exitTrail() {

        String recv_topic = ((IotConfig) VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class)).topic;
        // The topic needs at least three underscore-separated parts. For a topic "a.b_c_d" the
        // parts are a.b, c and d, which give the Userid "U_a^b_d_c" once dots become ^.
        String[] topics = recv_topic.split("_");
        //按 0、2、1 的顺序重组 topic 各段作为用户编号

        logger.info("TTT", "USERID:" + String.format("U_%s_%s_%s", topics[0], topics[2], topics[1]).replaceAll("\\.", "^"));

        XM_TRAIL_CMD xm_trail_cmd = new XM_TRAIL_CMD();
        xm_trail_cmd.Userid = String.format("U_%s_%s_%s", topics[0], topics[2], topics[1]).replaceAll("\\.", "^");
        xm_trail_cmd.Serialnumber = VellezaConfig.getCurrentSerialNumber();
        xm_trail_cmd.Command = MqttApi.COMMAND_Trail_Exit;
        xm_trail_cmd.Data = new TrailListVO();

        // The request goes to the same CurMainIotConfig whose topic built the Userid.
        MqttHelper.sendRequest(this, VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class)
                , MqttApi.xm_trail_cmd
                , new Gson().toJson(xm_trail_cmd)
                , new MqttHelper.MqttIotRequest() {

                    @Override
                    public void onMessage(MqttIotEngine.MqttCustomMessage customMessage) {
                        if (customMessage != null) {
                            logger.info("TTT", "customMessage:" + customMessage.data);
                        }
                        finish();
                    }
                });
    }

    /**
     * Builds the same Userid as exitTrail and sends COMMAND_Trail_List_Auto with the whole list as
     * data. The direct reply is only logged by TrailPointActivityMessageLogger; row updates come
     * only through TrailPointBroadcastReceiver.
     */
    public void sendTrailList(TrailListVO trailListVO) {

        String recv_topic = ((IotConfig) VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class)).topic;
        String[] topics = recv_topic.split("_");
        //按 0、2、1 的顺序重组 topic 各段作为用户编号

        logger.info("TTT", "USERID:" + String.format("U_%s_%s_%s", topics[0], topics[2], topics[1]).replaceAll("\\.", "^"));

        XM_TRAIL_CMD xm_trail_cmd = new XM_TRAIL_CMD();
        xm_trail_cmd.Userid = String.format("U_%s_%s_%s", topics[0], topics[2], topics[1]).replaceAll("\\.", "^");
        xm_trail_cmd.Serialnumber = VellezaConfig.getCurrentSerialNumber();
        xm_trail_cmd.Command = MqttApi.COMMAND_Trail_List_Auto;
        xm_trail_cmd.Data = trailListVO;

        MqttHelper.sendRequest(this, VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class)
                , MqttApi.xm_trail_cmd
                , new Gson().toJson(xm_trail_cmd)
                , new TrailPointActivityMessageLogger());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 200) {
            TrailVO trailVO = (TrailVO) data.getSerializableExtra("trailVO_key");
            if (trailVO != null) {
                if (requestCode == 100) {//添加
                    hintLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    trailListVO.trailVOList.add(trailVO);
                    saveButton.setText("完成编辑");
                } else {//编辑
                    trailListVO.trailVOList.set(selectedIndex, trailVO);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Needs at least two points: a one-point list shows a toast and the screen stays open.
     * Otherwise it returns the edited list object and the mode under code 200 and closes.
     */
    private void saveTrail() {
        if (trailListVO.trailVOList.size() < 2) {
            Toast.makeText(this, "轨迹点长度小于2！无法保存", Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(trailListKey, trailListVO);
        logger.info("TTT", "SIZE:" + trailListVO.trailVOList.size());
        Intent intent = new Intent();
        intent.putExtra(TrailModeActivity.startTrailKey, mode);
        intent.putExtras(bundle);
        setResult(200, intent);

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not return the edited points: the caller gets a new, empty TrailListVO under
        // result code 100.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            TrailListVO trailListVO = new TrailListVO();
            Bundle bundle = new Bundle();
            bundle.putSerializable(trailListKey, trailListVO);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(100, intent);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(trailListVO.trail_name);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("添加");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.info("TTT", "tv_right 3");

                Intent intent = new Intent(TrailPointActivity.this, TrailPointEditActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("trailVO_key", new TrailVO());
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
        });

        if (mode == 2) {
            rightText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is non-null only in mode 2, the one case that registered it.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private TrailPointBroadcastReceiver receiver;

    /**
     * Expects a JSON string extra "data" holding an integer "index". The value -1 ends the run and
     * closes the screen; any other value goes to the handler as the row to highlight. Malformed
     * JSON or a missing index is logged and otherwise ignored.
     */
    public class TrailPointBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.info("MqttIotEngine", "onReceive:" + intent.getAction());
            if (intent.getAction().equals("action.mqttApi.TrailCmdReq")) {
                String data = intent.getStringExtra("data");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    logger.info("MqttIotEngine", "jsonObject:" + jsonObject.toString());
                    int curIndex = jsonObject.getInt("index");
                    if (curIndex != -1) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = curIndex;
                        handler.sendMessage(msg);
                    } else {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    logger.debug("TTT", "TrailCmdReq:" + e.getMessage());
                }

            }
        }
    }

    /**
     * Adapter over the activity's point list; playingIndex, -1 for none, marks the row that shows
     * the running animation.
     */
    class TrailAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<TrailVO> trailList;
        AnimationDrawable animation;
        int playingIndex = -1;

        public TrailAdapter(Context context, List<TrailVO> list) {
            // One AnimationDrawable is shared by all rows. With seven frames of 200 ms each, one
            // cycle lasts 1.4 s.
            animation = new AnimationDrawable();
            trailList = list;
            inflater = LayoutInflater.from(context);

            animation.addFrame(getResources().getDrawable(R.drawable.xm_trail_point_anim0), 200);
            animation.addFrame(getResources().getDrawable(R.drawable.xm_trail_point_anim1), 200);
            animation.addFrame(getResources().getDrawable(R.drawable.xm_trail_point_anim2), 200);
            animation.addFrame(getResources().getDrawable(R.drawable.xm_trail_point_anim3), 200);
            animation.addFrame(getResources().getDrawable(R.drawable.xm_trail_point_anim4), 200);
            animation.addFrame(getResources().getDrawable(R.drawable.xm_trail_point_anim5), 200);
            animation.addFrame(getResources().getDrawable(R.drawable.xm_trail_point_anim6), 200);
        }

        @Override
        public int getCount() {
            return trailList.size();
        }

        public TrailVO getTrail(int position) {
            return trailList.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getTrail(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"NewApi", "SetTextI18n"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TrailItemHolder holder;
            // A recycled row reuses the holder kept in its tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new TrailItemHolder();
                convertView = inflater.inflate(R.layout.trail_list_item, null);
                holder.animIcon = (ImageView) convertView.findViewById(R.id.iv_trail_list_item_anim);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_trail_list_item_name);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_trail_list_item_contert);
                convertView.setTag(holder);
            } else {
                holder = (TrailItemHolder) convertView.getTag();
            }

            // Both branches set the background, because a recycled view may still carry the
            // animation from the row it showed before.
            if (playingIndex == position) {
                holder.animIcon.setBackground(animation);
                animation.start();
            } else {
                holder.animIcon.setBackgroundResource(R.drawable.xm_trail_point_bg);
            }

            TrailVO trailVO = trailList.get(position);

            holder.nameText.setText(trailVO.name);
            // The second line shows the translated action type, a full-width colon, and then the
            // content.
            holder.contentText.setText(DeviceUtils.translateContentType(trailVO.action_type) + "：" + trailVO.content);


            return convertView;
        }


    }

    class TrailItemHolder {
        ImageView animIcon;
        TextView nameText;
        TextView contentText;
    }
}
