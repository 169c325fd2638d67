/*
 * Shows the message history between the selected device and the logged-in user, read from the
 * local database. loadMessages queries the oldest 100 matching rows on a background thread. It
 * hands the list to the adapter on the UI thread, then marks messages read. A reload is triggered
 * by a matching launch or new intent, by a local broadcast for a message from this device to this
 * user, and after the toolbar's clean-up action deletes the conversation. A message whose text
 * contains an http or https link from Local_desc, and that has coordinates, gets a tappable span
 * that opens a map app or falls back to the link.
 */
package com.velleza.smartrobot.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.push.MG_UserMsgM;
import com.velleza.smarthome.cylife.util.TimeFormatter;
import com.velleza.smartrobot.utils.GenericDao;
import com.velleza.smartrobot.utils.SmartRobotDbHelper;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.CircleImageView;
import com.weavey.loading.lib.LoadingLayout;

import java.util.List;

public class MessageActivity extends BaseActivity {
    private ListView listView;

    private MessageAdapter adapter;
    /**
     * Serial number of the device whose messages this screen shows; read once at setup and
     * compared against every intent and broadcast.
     */
    private String peerId;

    private LoadingLayout loadingLayout;

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message);

        listView = (ListView) ViewUtils.findView(this, R.id.listview_msg);
        loadingLayout = (LoadingLayout) ViewUtils.findView(this, R.id.mLoadingLayout);

        loadingLayout.setEmptyImageRes(R.drawable.message_placehold);
        loadingLayout.setErrorImageRes(R.drawable.message_placehold);

        peerId = VellezaConfig.getCurrentSerialNumber();
        // finish() does not return, so the rest of this setup still runs after it.
        if (TextUtils.isEmpty(peerId)) {
            finish();
        }
        initToolbar2();
        resetToolbar(getResources().getColor(R.color.toolbar_bgcolor));
        handleIntent();

        ((InnerClassHelper.SimpleInnerClassProxyClassForBroadcastReceiver) messageReceiver).notifyNeedCheck();
        // Registered only within this process and only for this action name, spelled as shown; it
        // is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("com.velleza.smartrobot.Action.MessageUpated"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Device device = VellezaConfig.getCurrentDevice();
        if (device != null) {
            toolbarTitle.setText(device.DeviceName);
        }
    }

    /**
     * True when at least one installed activity can handle the intent; used to decide whether the
     * geo: intent can be launched.
     */
    private boolean hasActivityFor(Intent intent) {
        return activity.getPackageManager().queryIntentActivities(intent, 0).size() != 0;
    }

    private void bindContent(TextView contentView, final MG_UserMsgM message) {
        String message_content = message.Context;
        final String offsetLatlng = message.OffsetLatlng;
        CharSequence ssb;
        if (!TextUtils.isEmpty(message_content) && !TextUtils.isEmpty(message.OffsetLatlng) &&
                !TextUtils.isEmpty(message.Local_desc) && (message.Local_desc.startsWith("http://") || message.Local_desc.startsWith("https://")) && message_content.contains(message.Local_desc)) {
            //固定使用该文本带有跳转功能
            final String url = message.Local_desc;
            // The span covers the first occurrence, e.g. an 11-character Local_desc found at index
            // 4 spans 4 to 15.
            int start = message_content.indexOf(message.Local_desc);

            ssb = new SpannableStringBuilder(message_content);
            ((SpannableStringBuilder) ssb).setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //打开地图
                    String serialnumber = VellezaConfig.getCurrentSerialNumber();
                    // The map label uses the current device's name when the message came from it,
                    // otherwise the raw sender.
                    String device = serialnumber != null && message.From.equals(serialnumber) ? VellezaConfig.getCurrentDevice().DeviceName : message.From;
                    // geo:0,0?q= with the coordinates followed by a label in parentheses asks a
                    // map app to drop a labelled pin.
                    Intent intent1 = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format("geo:0,0?q=%s(%s)", offsetLatlng, String.format(activity.getString(R.string.device_location), device))));
                    // Without any map handler, open the link from Local_desc instead.
                    if (!hasActivityFor(intent1)) {
                        intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    }
                    activity.startActivity(intent1);
                }
            }, start, start + url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ssb = null;
        }
        if (ssb == null) {
            // The plain path renders the content as HTML, with null shown as empty text. It also
            // clears the movement method and auto-link mask, because recycled rows may carry them
            // from a linked message.
            CharSequence fContent = Html.fromHtml(message_content == null ? "" : message_content);
            contentView.setText(fContent);
            contentView.setMovementMethod(null);
            contentView.setAutoLinkMask(0);
        } else {
            contentView.setText(ssb);
            // LinkMovementMethod is what makes the ClickableSpan respond to taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setAutoLinkMask(Linkify.WEB_URLS);
        }
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        Device device = VellezaConfig.getCurrentDevice();
        if (device != null) {
            toolbarTitle.setText(device.DeviceName);
        }
        // Replaces the base toolbar's right button with a "clean up" text button in the same
        // parent.
        ViewGroup parent = (ViewGroup) rightButton.getParent();
        parent.removeView(rightButton);

        TextView tvBack = new TextView(this);
        tvBack.setText(R.string.clean_up);
        tvBack.setTextSize(16.f);
        tvBack.setTextColor(0xffffffff);
        tvBack.setGravity(Gravity.CENTER);
        tvBack.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        tvBack.setLines(1);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete prompt appears only when the list has rows.
                if (adapter != null && adapter.getCount() > 0) {
                    final AlertDialog dialog = new AlertDialog.Builder(MessageActivity.this.activity)
                            .setTitle(R.string.tips)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    GenericDao dao = new GenericDao(activity,
                                            SmartRobotDbHelper.DATABASE_NAME, null,
                                            SmartRobotDbHelper.DATABASE_VERSION, 0);
                                    MG_UserMsgM msg = new MG_UserMsgM();
                                    msg.From = peerId;
                                    msg.To = VellezaConfig.getCurrentUser().getLoginName();
                                    msg.UserId = msg.To;
                                    // Deletes this device's messages to the user with the same
                                    // filter the list query uses, so voice-tagged rows stay. The
                                    // three column names pick which fields of msg are bound to the
                                    // placeholders.
                                    dao.execute("delete from MG_UserMsgM where SMARTROBOT_From=? and SMARTROBOT_To=? and SMARTROBOT_UserId=? and SMARTROBOT_Desc != '[SHX520_434B_Voice]'",
                                            new String[]{"SMARTROBOT_From", "SMARTROBOT_To", "SMARTROBOT_UserId"}, msg);
                                    // Reload so the list and the empty state reflect the deletion.
                                    loadMessages();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).setMessage(R.string.title_sure_to_delete)
                            .create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setOnShowListener(VellezaApplication.getInstance());
                    dialog.show();
                }
            }
        });
        parent.addView(tvBack);
    }

    /**
     * Fires for each message-updated local broadcast while registered; it reloads only for the
     * conversation on screen.
     */
    private BroadcastReceiver messageReceiver = InnerClassHelper.createProxyInnerClassInstance(true, this, new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("Sender");
            String to = intent.getStringExtra("Receiver");
            VellezaUser user = VellezaConfig.getCurrentUser();
            if (user == null) {
                //登录用户已退出，无法继续查看消息
                finish();
                return;
            }
            //仅更新本界面正在处理的消息
            if (from == null || MessageActivity.this.peerId == null || to == null || !MessageActivity.this.peerId.equals(from) || !to.equals(user.getLoginName())) {
                return;
            }
            loadMessages();
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GenericDao.release(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes handleIntent read the new extras rather than the launch intent's.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        String from = intent.getStringExtra("Sender");
        String to = intent.getStringExtra("Receiver");

        Device device = VellezaConfig.getCurrentDevice();
        // Without a controlled device there is nothing to show, so only a toast appears.
        if (device == null) {
            ToastUtils.showCenteredToast(activity, R.string.tips_no_controled_device);
            return;
        }
        VellezaUser user = VellezaConfig.getCurrentUser();
        if (user == null) {
            //登录用户已退出，无法继续查看消息
            finish();
            return;
        }
        //仅处理本界面正在处理的消息
        if (from == null || peerId == null || to == null || !from.equals(peerId) || !to.equals(user.getLoginName())) {
            return;
        }

        loadMessages();
    }

    private void loadMessages() {
        // The query runs off the main thread with its own DAO; results go back through
        // runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                GenericDao dao = new GenericDao(activity,
                        SmartRobotDbHelper.DATABASE_NAME, null,
                        SmartRobotDbHelper.DATABASE_VERSION, 0);
                //显示当前指定设备和当前登录用户间的消息记录
                VellezaUser user = VellezaConfig.getCurrentUser();
                // To and UserId are both the login name. Ascending creation time with limit
                // "0,100" returns the oldest 100 rows.
                final List<MG_UserMsgM> messages = dao.queryList(MG_UserMsgM.class, true, null, "SMARTROBOT_From=? and SMARTROBOT_To=?  and SMARTROBOT_UserId=? and SMARTROBOT_Desc != '[SHX520_434B_Voice]'",
                        new String[]{VellezaConfig.getCurrentSerialNumber(), user.getLoginName(), user.getLoginName()}, null, null, "SMARTROBOT_CreateTime asc", "0,100");
                // If the activity was destroyed during the query, nothing is posted and nothing is
                // marked read.
                if (InnerClassHelper.isActivityDestroyed(activity)) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 0 when there are messages, 1 when the list is null or empty.
                        if (messages != null && !messages.isEmpty()) {
                            loadingLayout.setStatus(0);
                        } else {
                            loadingLayout.setStatus(1);
                        }
                        // The first load creates and attaches the adapter; later loads swap the
                        // list in and notify.
                        if (adapter == null) {
                            adapter = new MessageAdapter();
                            adapter.setItems(messages);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setItems(messages);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                // Runs on the background thread right after posting, without waiting for the UI
                // update.
                if (messages != null) {
                    markRead(messages);
                }
            }
        }.start();
    }

    private void markRead(List<MG_UserMsgM> list) {
        GenericDao dao = new GenericDao(activity,
                SmartRobotDbHelper.DATABASE_NAME, null,
                SmartRobotDbHelper.DATABASE_VERSION, 1);
        if (list != null) {
            MG_UserMsgM msg = new MG_UserMsgM();
            msg.IsRead = 1;
            // The where clause only tests IsRead = 0, so every unread row in the table is updated,
            // not just the given list; the list only decides whether the update runs.
            dao.execute("update MG_UserMsgM set " + "SMARTROBOT_IsRead" + " = ? where " + "SMARTROBOT_IsRead" + " = 0",
                    new String[]{"SMARTROBOT_IsRead"}, msg);
        }
    }

    private class MessageAdapter extends BaseAdapter {
        private List<MG_UserMsgM> items;
        /**
         * Keeps the list reference; the caller must call notifyDataSetChanged after replacing it.
         */
        public void setItems(List<MG_UserMsgM> items) {
            this.items = items;
        }
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MG_UserMsgM item = (MG_UserMsgM) getItem(i);
            // Reuses convertView when given; bindContent resets the text and link handling for
            // each row, so recycled views show nothing stale.
            if (view == null) {
                view = View.inflate(activity, R.layout.list_item_message, null);
            }
            CircleImageView imgView = (CircleImageView) ViewUtils.ViewHolder.findCachedView(view, R.id.message_receiver);
            //富文本显示
            TextView contentView = (TextView) ViewUtils.ViewHolder.findCachedView(view, R.id.message_content);
            TextView timeView = (TextView) ViewUtils.ViewHolder.findCachedView(view, R.id.message_time);
            bindContent(contentView, item);
            // Timestamp formatted from the message's creation time in milliseconds.
            timeView.setText(TimeFormatter.formatTime(activity, item.getCreateTime().getTime(), true));
            return view;
        }
    }
}
