/*
 * Shows the full usage-time ranking of devices. On load it requests the device use statistic
 * report and keeps the device list of the first group, or an empty list when there are no groups.
 * It then posts message 0 to a handler, which attaches a fresh adapter. The adapter draws medal
 * images for the top three rows and the reported index for the rest. Each row also shows a masked
 * serial number and the total use time scaled to hours, minutes or seconds.
 */
package com.velleza.smartrobot.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.entity.Device_Use_Statistic_Group;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.ViewUtils;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前类注释:
 * 全部排名
 */

public class RankingAllActivity extends BaseActivity {

    /**
     * Stays null until the first successful response. The adapter reads it directly, so the
     * adapter is only created once this is set.
     */
    private List<Device_Use_Statistic_Group.GroupListBean.DeviceUseStatisticBean> deviceUseList;
    private ListView listView;
    private RankingAdapter adapter;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 数据拉取成功
                    // Guards against a message arriving before any data, since getCount would fail
                    // on a null list.
                    if (deviceUseList == null) return;
                    logger.info("TTT", "刷新数据");
                    // A new adapter is made for each refresh instead of notifying the old one.
                    adapter = new RankingAdapter();
                    listView.setAdapter(adapter);
                    break;
            }
        }
    };
    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        // Initializes the Bugly Beta module with the application and its debug flag.
        Beta.init(VellezaApplication.getInstance(), VellezaApplication.getInstance().isApkInDebug());
        immersionBar.transparentBar()
                .navigationBarAlpha(0.075f)
                .fullScreen(true)
                .init();
        setContentView(R.layout.activity_ranking_all);

        listView = findViewById(R.id.listView_all_ranking);
        // The request starts before the status bar and back button are set up; the list is filled
        // later through the handler.
        loadStatisticData();

        View statusBarView = ViewUtils.findView(RankingAllActivity.this, R.id.ranking_top_view);
        // The top view is handed to ImmersionBar as the title bar so it clears the transparent
        // status bar, and its parent gets the toolbar background.
        immersionBar.statusBarColorInt(0).titleBar(statusBarView).init();
        ViewGroup parent = (ViewGroup) statusBarView.getParent();
        parent.setBackgroundResource(R.drawable.toolbar_bg);

        findViewById(R.id.imageView_ranking_all_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadStatisticData() {
        helper.execute(Api.Get_Device_Use_Statistic_Report, new ApiAction() {
            @Override
            public retrofit2.Call createCall(Api api, Class brigde, HttpCallback callback) {
                // Tells the callback to parse the response as Device_Use_Statistic_Group before
                // the request is built.
                callback.init(false, Device_Use_Statistic_Group.class);
                return manager.request(api.name(), false, "", brigde, callback);
            }

            @Override
            public boolean isSuccess(Object value) {
                return super.isSuccess(value);
            }

            @Override
            public void onError(Throwable t) {
                // Errors are only logged, so the list keeps its previous state and no refresh
                // message is posted.
                super.onError(t);
                logger.info("TTT", String.valueOf(t.getMessage()));
            }

            @Override
            public void onResult(Object data, boolean success) {
                super.onResult(data, success);
                if (success) {
                    logger.info("TTT", "请求成功");
                    Device_Use_Statistic_Group group = (Device_Use_Statistic_Group) data;
                    // Only the first group's list is shown. An empty group list gives an empty
                    // ranking rather than leaving deviceUseList null.
                    if (group.getGroupList().isEmpty()) {
                        deviceUseList = new ArrayList<>();
                    } else {
                        deviceUseList = group.getGroupList().get(0).getDevice_Use_Statistic();
                    }
                    // Adapter creation goes through the handler rather than being done in this
                    // callback.
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Caches the four row views in the row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder{
        ImageView indexIcon;
        TextView indexText;
        TextView idText;
        TextView useTimeText;
    }

    @SuppressLint("DefaultLocale")
    public String formatUseTime(String time) {
        String timeStr = "";
        Double t = Double.valueOf(time);
        if (t > 60 * 60){  //一个小时以上的使用时间
            t = t / 3600.0;
            timeStr = String.format("%.1fH", t);
        } else if (t > 60){ //一分钟以上的使用时间
            t = t / 60.0;
            timeStr = String.format("%.1fM", t);
        } else { //在一分钟以内的使用时间
            timeStr = String.format("%.1fS", t);
        }
        return timeStr;
    }

    class RankingAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return deviceUseList.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceUseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated only when there is no recycled view; otherwise the holder is taken
            // back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(RankingAllActivity.this).inflate(R.layout.view_all_ranking_item, null);
                holder.indexIcon = convertView.findViewById(R.id.imageView_index);
                holder.indexText = convertView.findViewById(R.id.textView_index);
                holder.idText = convertView.findViewById(R.id.textView_id);
                holder.useTimeText = convertView.findViewById(R.id.textView_UseAllTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The top three positions show a medal image with blank text. Other rows show the
            // bean's own index on a transparent background, which also clears a medal left on a
            // recycled row.
            switch(position){
                case 0:
                    holder.indexText.setText("");
                    holder.indexIcon.setBackgroundResource(R.drawable.ranking_1);
                    break;
                case 1:
                    holder.indexText.setText("");
                    holder.indexIcon.setBackgroundResource(R.drawable.ranking_2);
                    break;
                case 2:
                    holder.indexText.setText("");
                    holder.indexIcon.setBackgroundResource(R.drawable.ranking_3);
                    break;
                default:
                    holder.indexText.setText("" + deviceUseList.get(position).getIndex());
                    holder.indexIcon.setBackgroundColor(Color.argb(0, 0, 0, 0));
                    break;
            }

            //ID显示首尾各四位，中间用6个*代替
            String idStr = deviceUseList.get(position).getSerialnumber();
            // The serial needs at least four characters, or substring throws, and a serial shorter
            // than eight repeats characters. Example: "ABCDEFGHIJ" shows as "ABCD******GHIJ".
            String beginStr = idStr.substring(0, 4);
            String endStr = idStr.substring(idStr.length()-4, idStr.length());
            String IDStr = beginStr+"******"+endStr;
            holder.idText.setText(IDStr);

            //转化时间形式并绘制
            holder.useTimeText.setText(formatUseTime(deviceUseList.get(position).getUseAllTime_Str()));
            return convertView;
        }
    }
}
