/*
 * Shows the current user's stored share messages in a bottom-anchored list, paging them from
 * ShareMsgDao on a single background thread and applying each result on the main thread through
 * mainHandler. Scrolling near the top triggers onUpFetch, which prepends a page; load-more appends
 * a page; a MessageCenter push reloads from the last item. The list is capped at 500 entries by
 * trimming the end opposite to where a page was added, and the matching paging direction is
 * re-enabled so trimmed items can be fetched again. Health-data confirmation messages get two
 * buttons that either submit the data through ShareMsgManager or ask to ignore it, with the
 * outcome reported back through a Handler.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.data.ShareMsgDao;
import com.quavarel.mobile.sdk.msg.MessageCenter;
import com.quavarel.mobile.sdk.msg.ShareMsgManager;
import com.quavarel.mobile.sdk.user.UserInfo;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.DateUtils;
import com.quavarel.mobile.sdk.video.ShareMsg;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DimenUtil;
import com.velleza.smarthome.cylife.util.TimeFormatter;
import com.velleza.smarthome.cylife.widgets.BottomMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageListFragment extends BaseSmartHomeFragment implements
        BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.UpFetchListener, MessageCenter.Listener {

    /**
     * Root view of the fragment; its pull-to-refresh indicator only serves as a busy marker while
     * a page is prepended, and is switched on and off around each load.
     */
    EasyRefreshLayout  refreshLayout;

    private RecyclerView recyclerView;
    private BaseQuickAdapter<ShareMsg, BaseViewHolder> adapter;
    /**
     * Backing list of the adapter, which is handed this same list through setNewData, so adapter
     * add and remove calls change it directly; structural edits outside the adapter are guarded by
     * synchronizing on it.
     */
    private List<ShareMsg> messages = new ArrayList<>();

    /**
     * Assigned in onCreateView, so every method that touches the message store assumes the view
     * has been created.
     */
    private ShareMsgDao messageManager;

    /**
     * Single worker thread, so store queries run one at a time in the order they were submitted
     * and their results are posted back in that order.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * Unregisters the MessageCenter listener added in onCreateView, so pushes stop reaching a
     * fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        MessageCenter.removeListener(this);
        super.onDestroyView();
    }

    /**
     * Each time the fragment becomes visible it reconfigures the shared title bar of the host,
     * because other fragments change the same slots.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden && pageHost != null) {
            pageHost.setTitleRes(R.string.cy_message);
            pageHost.setPosition(2, 0);
            // Slot 2 becomes the clear-all menu item with no icon, while slot 0 is wired to
            // navigate back.
            pageHost.setMenuItemRes(2, R.string.cy_clear, -1);
            pageHost.setPosition(0, 0);
            pageHost.setClickListener(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });

            pageHost.setClickListener(2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageHost.createDialogWithRes(null, activity.getString(R.string.cy_tips_clear_all_message),null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the confirm button deletes; the store is cleared for
                                    // the current user's mobile number first, then the in-memory
                                    // list and the view, and any button closes the dialog.
                                    if(which == DialogInterface.BUTTON_POSITIVE) {
                                        messageManager.cleanMsgs(UserManager.getCurrentUser().getMobile());
                                        messages.clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                    dialog.dismiss();
                                }
                            }, new int[]{R.string.cy_cancel, R.string.cy_confirm}).show();
                }
            });
        }
    }

    /**
     * Deletes the message from the store by id even when it is not in the list; the list entry is
     * then removed through the adapter so its removal is animated.
     */
    private void removeMessage(String vmsgId) {
        messageManager.delMsgById(vmsgId);
        ShareMsg message = null;
        for(ShareMsg msg : messages) {
            if (msg._id.equals(vmsgId)) {
                message = msg;
                break;
            }
        }

        if(message != null) {
            // The index is looked up again under the lock because the list may have changed since
            // the search above.
            synchronized (messages) {
                int index = messages.indexOf(message);
                if(index != -1) {
                    adapter.remove(index);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view hierarchy is built in code, a refresh layout wrapping a full-size RecyclerView,
        // with the layout's own load-more turned off since the adapter handles paging.
        refreshLayout = new EasyRefreshLayout(activity);
        refreshLayout.setLoadMoreModel(LoadModel.NONE);

        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.addView(recyclerView);
        rootView = refreshLayout;

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        // Stacking from the end anchors the items to the bottom of the screen, so a short list
        // sits at the bottom like a chat.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Draws a 1 dp light-grey line under every visible item except the last, indented 16 dp
        // from the left, and gives the first item an equal gap above it.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int dividerHeight = 0;
            private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);//分割线画笔
            private int leftInset;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Sizes are computed on first use because a context is needed; for example, at 2
                // px per dp the line is 2 px tall and the indent 32 px.
                if(dividerHeight == 0) {
                    dividerHeight = DimenUtil.dpToPx(activity, 1.0F);
                    leftInset = dividerHeight * 16;
                    paint.setColor(Color.LTGRAY);
                }
                int position = parent.getChildAdapterPosition(view);
                // Only adapter position 0 gets a top offset, while every item reserves
                // dividerHeight at its bottom for the line drawn in onDraw.
                outRect.top = position == 0 ? dividerHeight : 0;
                outRect.bottom = dividerHeight;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getChildCount();
                int start = parent.getPaddingLeft() + leftInset;
                int end = parent.getWidth() - parent.getPaddingRight();
                // Stops one child short so no line is drawn under the last visible child.
                for (int i = 0; i < childCount - 1; i++) {
                    View view = parent.getChildAt(i);
                    int position = parent.getChildAdapterPosition(view);

                    c.drawRect(start, view.getBottom(), end, view.getBottom() + dividerHeight, paint);
                }
            }
        });

        adapter = new BaseQuickAdapter<ShareMsg, BaseViewHolder>(R.layout.cy_rv_item_message){
            @Override
            protected void convert(BaseViewHolder helper, ShareMsg item) {
                convertMessage(helper, item);
            }

            protected void convertMessage(BaseViewHolder helper, final ShareMsg msg) {
                helper.setText(R.id.tv_title, msg.getTitle());
                helper.setText(R.id.tv_message, msg.getShowingMsgContent());

                Date date = DateUtils.parseDate(msg.send_time);
                helper.setText(R.id.tv_time, TimeFormatter.formatTime(activity, date.getTime(), true));

                Button btnOk = helper.getView(R.id.btn_ignore);
                Button btnJoin = helper.getView(R.id.btn_join_health_record);

                // Only these five message types show the ignore and join buttons; for any other
                // type both are hidden so recycled rows do not keep them.
                if(msg.type.equals("bp.confirm")
                        || msg.type.equals("step.confirm")
                        || msg.type.equals("weight.confirm")
                        || msg.type.equals("temp.confirm")
                        || msg.type.equals("blood.confirm")) {
                    btnOk.setVisibility(View.VISIBLE);
                    btnJoin.setVisibility(View.VISIBLE);
                    pageHost.setFragmentData(MessageListFragment.this, btnJoin);
                    pageHost.setFragmentData(MessageListFragment.this, btnOk);
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View btn) {
                            // One listener serves both buttons and tells them apart by view id.
                            final boolean joinHealthRecord = (btn.getId() == R.id.btn_join_health_record);
                            // Clicks do nothing unless a user is logged in.
                            if(!UserManager.getCurrentUser().isLogined()) return;
                            // Receives the outcome of the chosen action; what is -1 reports an
                            // error text in obj, and what is 0 reports success with the message id
                            // in arg1.
                            final Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message message) {
                                    pageHost.refresh();
                                    if(message.what == -1) {
                                        pageHost.setTitleArgs(message.obj.toString());
                                        // Even on error the message is removed from the list for
                                        // these two specific result codes in arg2.
                                        if(message.arg2 == 5450 || message.arg2 == 5451) {
                                            removeMessage(String.valueOf(message.arg1));
                                        }

                                    }else if(message.what == 0) {
                                        // A successful join removes the message at once, while a
                                        // successful ignore first asks for confirmation naming the
                                        // data type.
                                        if(joinHealthRecord) {
                                            pageHost.setTitleResArgs(R.string.cy_joined_health_record);
                                            removeMessage(String.valueOf(message.arg1));
                                        }else {
                                            // Maps the message type to the name shown in the
                                            // dialog; an unmatched type leaves -1 and no dialog is
                                            // shown.
                                            int id = -1;
                                            switch (msg.type) {
                                                case "bp.confirm":
                                                    id = R.string.cy_bfp;
                                                    break;
                                                case "step.confirm":
                                                    id = R.string.cy_steps;
                                                    break;
                                                case "weight.confirm":
                                                    id = R.string.cy_weight;
                                                    break;
                                                case "temp.confirm":
                                                    id = R.string.cy_temperature;
                                                    break;
                                                case "blood.confirm":
                                                    id = R.string.cy_blood_pressure;
                                                    break;
                                            }
                                            if (id != -1) {
                                                // The id is copied into a final local because the
                                                // Message object is not used after handleMessage
                                                // returns.
                                                final String indexValue = String.valueOf(message.arg1);
                                                pageHost.createDialogWithRes(null, activity.getString(R.string.cy_tips),
                                                        String.format(activity.getString(R.string.cy_format_whether_ignore_health_data),
                                                                activity.getString(id)),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                if(which == DialogInterface.BUTTON_POSITIVE) {
                                                                    removeMessage(indexValue);
                                                                    pageHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                                                                }
                                                                dialog.dismiss();
                                                            }
                                                        }, new int[] {R.string.cy_cancel, R.string.cy_confirm}).show();
                                            }
                                        }
                                    }
                                }
                            };

                            // Each runnable either submits the health data through ShareMsgManager
                            // with the handler as callback, or, for ignore, posts a success
                            // message carrying the parsed numeric id straight to the handler.
                            Runnable operate = null;
                            switch (msg.type) {
                                case "bp.confirm":
                                    operate = new Runnable() {
                                        @Override
                                        public void run() {
                                            if(joinHealthRecord) {
                                                pageHost.setSubtitle(activity.getString(R.string.cy_submitting));
                                                ShareMsgManager.saveBloodPressure(handler, msg);
                                            }else {
                                                // The id is parsed as an int to fit arg1, so a
                                                // non-numeric _id throws NumberFormatException here.
                                                Message.obtain(handler, 0, Integer.parseInt(msg._id), 0).sendToTarget();
                                            }
                                        }
                                    };
                                    break;
                                case "step.confirm":
                                    break;
                                case "weight.confirm":
                                    operate = new Runnable() {
                                        @Override
                                        public void run() {
                                            if(joinHealthRecord) {
                                                pageHost.setSubtitle(activity.getString(R.string.cy_submitting));
                                                ShareMsgManager.saveHealthData(handler, msg, true);
                                            }else {
                                                Message.obtain(handler, 0, Integer.parseInt(msg._id), 0).sendToTarget();
                                            }
                                        }
                                    };
                                    break;
                                case "temp.confirm":
                                    operate = new Runnable() {
                                        @Override
                                        public void run() {
                                            if(joinHealthRecord) {
                                                pageHost.setSubtitle(activity.getString(R.string.cy_submitting));
                                                ShareMsgManager.saveBodyTemp(handler, msg, true);
                                            }else {
                                                Message.obtain(handler, 0, Integer.parseInt(msg._id), 0).sendToTarget();
                                            }
                                        }
                                    };
                                    break;
                                case "blood.confirm":
                                    operate = new Runnable() {
                                        @Override
                                        public void run() {
                                            if(joinHealthRecord) {
                                                pageHost.setSubtitle(activity.getString(R.string.cy_submitting));
                                                ShareMsgManager.saveBloodSugar(handler, msg, true);
                                            }else {
                                                Message.obtain(handler, 0, Integer.parseInt(msg._id), 0).sendToTarget();
                                            }
                                        }
                                    };
                                    break;

                            }
                            // The runnable runs synchronously on the click thread; the executor is
                            // not used here.
                            if(operate != null) {
                                operate.run();
                            }
                        }
                    };
                    btnJoin.setOnClickListener(listener);
                    btnOk.setOnClickListener(listener);
                }
                else {
                    btnOk.setVisibility(View.GONE);
                    btnJoin.setVisibility(View.GONE);
                }
            }
        };
        // Binding first lets the adapter attach its up-fetch and load-more handling to this
        // RecyclerView.
        adapter.bindToRecyclerView(recyclerView);
        adapter.openLoadAnimation(4);

        // Up-fetch starts when the list is scrolled to within two items of the top and calls
        // onUpFetch to prepend a page.
        adapter.setUpFetchListener(this);
        adapter.setStartUpFetchPosition(2);
        adapter.setUpFetchEnable(true);

        adapter.setOnLoadMoreListener(this, recyclerView);
        // Load-more starts disabled and is only switched on after a prepend trims entries from the
        // end of the list.
        adapter.setEnableLoadMore(false);
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setPreLoadNumber(3);

        // Passing the field itself makes adapter and fragment share one list object.
        adapter.setNewData(messages);
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // A position outside the list consumes the long click without opening the menu.
                if(position < 0 || position >= messages.size()) return true;
                Resources res = activity.getResources();
                int color = res.getColor(R.color.theme_main_blue);
                // One color per menu item: the two delete options use the theme blue and cancel
                // uses plain blue.
                int[] colors = new int[]{color, color, Color.BLUE};
                final ShareMsg msg = messages.get(position);
                String[] items = new String[]{
                        res.getString(R.string.cy_clear_the_message),
                        res.getString(R.string.cy_clear_showing_message),
                        res.getString(R.string.cy_cancel)};
                new BottomMenu(activity, 0, new BottomMenu.OnMenuItemClickListener() {
                    @Override
                    public void onItemSelected(PopupWindow window, int itemIndex) {
                        Log.w(tag, "onItemClick:" + itemIndex);
                        switch (itemIndex) {
                            case 0:
                                removeMessage(msg._id);
                                window.dismiss();
                                break;
                            case 1:
                                // Deletes from the store the range of ids from the first to the
                                // last message currently shown, then empties the list; entries
                                // trimmed earlier beyond those ids are outside this range.
                                messageManager.delMsgInRange(UserManager.getCurrentUser().getMobile(),
                                        messages.get(0)._id,
                                        messages.get(messages.size() - 1)._id);
                                messages.clear();
                                MessageListFragment.this.adapter.notifyDataSetChanged();
                                window.dismiss();
                                break;
                            case 2:
                                window.dismiss();
                                break;
                        }
                    }
                }, colors, items).show(rootView);
                return true;
            }
        });

        // Store and listener are set up after the adapter so that the initial load and any
        // incoming push find both ready.
        messageManager = ShareMsgDao.getInstance();
        MessageCenter.addListener(this);
        MessageCenter.clearNewMessageAlert();

        // Initial load with an empty id and a page size of 50, going through the prepend path.
        onUpFetch();


        return rootView;
    }

    /**
     * A new message triggers a reload after the last shown id; the query is posted to the main
     * thread so the id is read there.
     */
    @Override
    public void onMsg(ShareMsg msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With an empty list the empty string is passed as the starting id.
                String id = messages.size() > 0 ? messages.get(messages.size() - 1)._id : "";
                loadMessages(id, 0);
            }
        });
    }

    @Override
    public void onMsgList(List<ShareMsg> msgs) {
        // Nothing shown means nothing to remove.
        if(messages.size() <= 0) return;
        List<ShareMsg> removedMessages = new ArrayList();
        for(ShareMsg msgItem : msgs) {
            for (ShareMsg messageItem : messages) {
                // Matches on msg_id rather than _id, and collects every list entry that matches
                // any entry of the incoming list.
                if(msgItem.msg_id.equals(messageItem.msg_id)) {
                    removedMessages.add(messageItem);
                }
            }
        }
        if(removedMessages.size() > 0) {
            synchronized (messages) {
                messages.removeAll(removedMessages);
            }
            // After the removal the adapter is reset with the same list on the main thread so the
            // view redraws every row.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setNewData(messages);
                }
            });
        }
    }

    /**
     * Appends a page queried after id with direction flag false and size top, then trims the front
     * of the list to keep at most 500 entries.
     */
    private void loadMessages(final String id, final int top) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<ShareMsg> msgs;
                final UserInfo user = UserManager.getCurrentUser();
                // Without a logged-in user msgs stays null, which skips adding and leaves the
                // load-more setting unchanged.
                if(user.isLogined()) {
                    msgs = messageManager.queryMsgs(user.getMobile(), id, false, top);
                }
                else {
                    msgs = null;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The load-more state is completed first, whatever the result, so the
                        // adapter can request again.
                        adapter.loadMoreComplete();
                        synchronized (messages) {
                            if(msgs != null && msgs.size() > 0) {
                                // Checked before addData because addData grows messages; for
                                // example, 480 shown plus 50 loaded exceeds the cap.
                                boolean exceedLimit = msgs.size() + messages.size() > 500;
                                adapter.addData(msgs);

                                if(exceedLimit) {
                                    // With 530 entries after the add, count is 30 and indices 29
                                    // down to 0 are removed from the front, highest first so the
                                    // remaining indices do not shift.
                                    int count = messages.size() - 500;
                                    for(int i = count - 1; i >= 0; i--) {
                                        messages.remove(i);
                                    }
                                    adapter.notifyItemRangeRemoved(0, count);
                                    adapter.notifyItemRangeChanged(0, 500);
                                    // Entries were dropped from the top, so up-fetch is turned
                                    // back on to fetch them again.
                                    adapter.setUpFetchEnable(true);
                                }
                            }
                        }
                        // Scrolls to the last item after every completed load.
                        recyclerView.smoothScrollToPosition(messages.size() - 1);
                        // An empty page means nothing lies beyond the last item, so load-more is
                        // turned off; a null result does not count as empty.
                        if(msgs != null && msgs.size() == 0) {
                            adapter.setEnableLoadMore(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Prepends a page queried from id with direction flag true and size top, then trims the end of
     * the list to keep at most 500 entries.
     */
    private void loadNewerMessages(final String id, final int top) {
        adapter.setUpFetching(true);
        // The refresh indicator is shown only when there is a starting id, so the initial load
        // with an empty id shows none.
        if(!TextUtils.isEmpty(id)) {
            refreshLayout.setRefreshing(true);
            refreshLayout.setEnablePullToRefresh(true);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<ShareMsg> msgs;
                final UserInfo user = UserManager.getCurrentUser();
                if(user.isLogined()) {
                    msgs = messageManager.queryMsgs(user.getMobile(), id, true, top);
                }
                else {
                    msgs = null;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setUpFetching(false);
                        refreshLayout.setRefreshing(false);
                        synchronized (messages) {
                            if(msgs != null && msgs.size() > 0) {
                                boolean exceedLimit = msgs.size() + messages.size() > 500;
                                // Inserting at index 0 puts the fetched page above the items
                                // already shown.
                                adapter.addData(0, msgs);

                                if(exceedLimit) {
                                    // With 530 entries after the insert, end is 529 and indices
                                    // 529 down to 500 are removed, leaving exactly 500.
                                    int end = messages.size() - 1;
                                    for(int i = end; i >= 500; i--) {
                                        messages.remove(i);
                                    }
                                    // The count end - 499 equals the number of removed entries, 30
                                    // in the example above.
                                    adapter.notifyItemRangeRemoved(500, end - 499);
                                    adapter.notifyItemRangeChanged(500, end);
                                    // Entries were dropped from the end, so load-more is enabled
                                    // to fetch them again; when nothing was trimmed it is turned
                                    // off.
                                    adapter.setEnableLoadMore(true);
                                }else {
                                    adapter.setEnableLoadMore(false);
                                }
                            }
                        }
                        // Pull-to-refresh is disabled after every prepend so the user cannot drag
                        // to refresh manually.
                        refreshLayout.setEnablePullToRefresh(false);
                        // An empty page means nothing lies before the first item, so up-fetch
                        // stops; a null result leaves it enabled.
                        if(msgs != null && msgs.size() == 0) {
                            adapter.setUpFetchEnable(false);
                        }
                    }
                });
            }
        });
    }

    // UpFetchListener
    @Override
    public void onUpFetch() {
        // Starts from the first shown id, or from the empty string when the list is empty.
        String vmsgId = "";
        if(messages.size() > 0) vmsgId = messages.get(0)._id;
        loadNewerMessages(vmsgId, 50);
    }

    //load msgs listener
    @Override
    public void onLoadMoreRequested() {
        // Starts from the last shown id, or from the empty string when the list is empty.
        String vmsgID = "";
        if(messages.size() > 0) vmsgID = messages.get(messages.size() - 1)._id;
        loadMessages(vmsgID, 50);
    }
}
