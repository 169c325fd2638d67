/*
 * Shows paged comments for the robot item named by the "ID" argument, and posts new comments whose
 * text arrives as PageMessage events. Pages of pageSize rows are fetched through RequestManager
 * and ApiClient. The fragment keeps one growing comments list, the server's totalCount, and the
 * last page loaded successfully; the load-more listener uses these to decide whether to request
 * another page. refreshComments resets that state and loads page 1, retrying every 250 ms until
 * onViewCreated has set requestManager. After a comment is added, the page the new comment should
 * fall on is reloaded and the list scrolls to its end.
 */
package com.velleza.smartrobot.fragment.actionplay;

import retrofit2.Call;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.TypeOrParameterMarker;
import com.velleza.smartrobot.entity.ActionComment;
import com.velleza.smartrobot.entity.ActionPlayMessage;
import com.velleza.smartrobot.entity.EasyUIDataGrid;
import com.velleza.smartrobot.entity.PageMessage;
import com.velleza.smartrobot.fragment.BasePageFragmnet;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.ApiClient;
import com.velleza.smartrobot.utils.DateUtil;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.RequestManager;
import com.velleza.smartrobot.utils.Schedulers;
import com.velleza.smartrobot.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 动作播放 字典动作  子Fragment 2
 */

public class ActionPlayFragmentTwo extends BasePageFragmnet {

    BaseQuickAdapter<ActionComment, BaseViewHolder> commentAdapter;
    private ApiClient dataClient;
    private RequestManager requestManager;
    private List<ActionComment> comments = new ArrayList<ActionComment>();
    /**
     * Total row count reported by the last successful page response. Zero means nothing has been
     * loaded, or the server reported none.
     */
    private int totalCount;
    /**
     * Rows asked for per request. It is also used to work out where a given page starts inside
     * comments.
     */
    private int pageSize = 30;
    /**
     * One-based index of the last page loaded successfully. Zero before any load and after a
     * refresh.
     */
    private int pageIndex;

    private String robotId = "";
    private String account = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page, null, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(tag, "onHiddenChanged " + hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Requires an arguments bundle holding "ID" and "Account". The robot ID also becomes the
        // default target for refreshComments and for posted comments.
        robotId = getArguments().getString("ID");
        account = getArguments().getString("Account");
        // refreshComments polls for this field being set, so it is safe to call before the view
        // exists.
        requestManager = RequestManager.getInstance(getActivity());
        dataClient = ApiClient.getInstance();
        initAdapter();
    }

    private void initAdapter() {

        // When an adapter is built for the first time, comments that were kept from an earlier
        // view are shown again. If there are none, the paging counters are reset so the next load
        // starts at page 1.
        if (commentAdapter == null && recyclerView != null) {
            commentAdapter = new BaseQuickAdapter<ActionComment, BaseViewHolder>(R.layout.rv_item_comment) {
                @Override
                protected void convert(BaseViewHolder helper, ActionComment item) {
                    helper.setText(R.id.tv_user, item.CreateUser);
                    helper.setText(R.id.tv_comment_date, DateUtil.format(item.CreateTIme));
                    helper.setText(R.id.tv_comment_content, item.Context);
                }
            };
            commentAdapter.setEmptyView(createEmptyView());
            commentAdapter.bindToRecyclerView(recyclerView);
            // Load-more is requested once the list scrolls near its last item.
            commentAdapter.setAutoLoadMoreSize(1);
            commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // Example with pageSize 30 and totalCount 75: at pageIndex 2, 60 < 75, so page
                    // 3 is requested; at pageIndex 3, 90 >= 75, so load-more ends. An empty list
                    // or a zero total only disables load-more when the rows do not fill the
                    // screen.
                    if (comments.size() > 0 && totalCount > 0) {
                        if (pageIndex * pageSize < totalCount) {
                            loadComments(robotId, pageIndex + 1, null);
                        } else {
                            commentAdapter.loadMoreEnd();
                        }
                    } else {
                        commentAdapter.disableLoadMoreIfNotFullPage();
                    }
                }
            }, recyclerView);
            if (comments != null && comments.size() > 0) {
                commentAdapter.setNewData(comments);
            } else {
                comments.clear();
                totalCount = 0;
                pageIndex = 0;
            }
        }
        // Runs when the current recyclerView has no adapter even though one already exists, for
        // example a new view after recreation. It builds a fresh adapter bound to this view and
        // shows the comments already held.
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            commentAdapter = new BaseQuickAdapter<ActionComment, BaseViewHolder>(R.layout.rv_item_comment) {
                @Override
                protected void convert(BaseViewHolder helper, ActionComment item) {
                    helper.setText(R.id.tv_user, item.CreateUser);
                    helper.setText(R.id.tv_comment_date, DateUtil.format(item.CreateTIme));
                    helper.setText(R.id.tv_comment_content, item.Context);
                }
            };
            commentAdapter.setEmptyView(createEmptyView());
            commentAdapter.bindToRecyclerView(recyclerView);
            commentAdapter.setAutoLoadMoreSize(1);
            commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    if (comments.size() > 0 && totalCount > 0) {
                        if (pageIndex * pageSize < totalCount) {
                            loadComments(robotId, pageIndex + 1, null);
                        } else {
                            commentAdapter.loadMoreEnd();
                        }
                    } else {
                        commentAdapter.disableLoadMoreIfNotFullPage();
                    }
                }
            }, recyclerView);
            commentAdapter.setNewData(comments);
        }
    }

    /**
     * While the list is empty, the adapter shows this view: a progress bar 56 dp square,
     * horizontally centred, with 56 dp margins above and below. loadComments hides it once a
     * result or an error arrives.
     */
    private View createEmptyView() {
        FrameLayout emptyView = new FrameLayout(getActivity());
        emptyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ProgressBar progressView = new ProgressBar(getActivity());
        int size = DensityUtils.dp2px(getActivity(), 56.0F);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(size, size);
        frameParams.gravity = Gravity.CENTER_HORIZONTAL;
        frameParams.topMargin = size;
        frameParams.bottomMargin = size;
        progressView.setLayoutParams(frameParams);
        emptyView.addView(progressView);
        return emptyView;
    }

    /**
     * Runs on the main looper. Used only for the delayed retries in refreshComments.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void refreshComments(final String robotId) {
        if (requestManager == null) {
            // Dropping pending retries first means only the most recent robotId is retried, every
            // 250 ms, until onViewCreated has run.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshComments(robotId);
                }
            }, 250);
            return;
        }
        if (!this.robotId.equals(robotId)) {
            this.robotId = robotId;
        }
        // The cleared list, visible spinner and zeroed counters make the page-1 load start from an
        // empty state.
        comments.clear();
        if (commentAdapter != null) {
            commentAdapter.setNewData(comments);
            commentAdapter.getEmptyView().setVisibility(View.VISIBLE);
            totalCount = 0;
            pageIndex = 0;
        }
        loadComments(this.robotId, 1, null);
    }


    /**
     * The pageIndex parameter shadows the field. The field is only advanced after a successful
     * response. A non-null callback is wrapped by InnerClassHelper for this fragment, unless it
     * already is such a proxy.
     */
    private void loadComments(final String robotId, final int pageIndex, Runnable runnable) {
        final Runnable finalRunnable = runnable == null || runnable instanceof InnerClassHelper.SimpleInnerClassProxyClassForRunnable ? runnable : InnerClassHelper.createProxyInnerClassInstance(this, runnable);
        requestManager.execute(Api.R_Get_Robot_DZ_Comment_V1, new ApiAction() {
            @Override
            public void doInBackground(Api type, Handler handler) {
                // Builds a single-quoted, JSON-like body from the robot ID, page and page size. It
                // hands the parsed grid, or null when no object came back, to the given handler as
                // message 0.
                JSONObject jsonObject = dataClient.requestObject(type.name(),
                        String.format("{'Robot_DZ_Id':'%s','PageIndex':%s,'PageCount':%s}",
                                robotId, pageIndex, pageSize), JSONObject.class);
                EasyUIDataGrid<ActionComment> data;
                if (jsonObject != null) {
                    data = new EasyUIDataGrid<>();
                    data.setValue(jsonObject, ActionComment.class);
                } else {
                    data = null;
                }
                Message.obtain(handler, 0, data).sendToTarget();
            }

            @Override
            public void onError(Throwable throwable) {
                // Switches to the main scheduler before touching the adapter. It marks the load as
                // failed and hides the spinner.
                Schedulers.mainScheduler.execute(new Runnable() {
                    @Override
                    public void run() {
                        commentAdapter.loadMoreFail();
                        commentAdapter.getEmptyView().setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResult(Object result, boolean success) {
                commentAdapter.getEmptyView().setVisibility(View.GONE);
                if (success) {
                    EasyUIDataGrid<ActionComment> data = (EasyUIDataGrid<ActionComment>) result;
                    totalCount = data.total;
                    // Page 1 replaces everything. For page n, rows from index (n-1)*pageSize
                    // onward are removed first, so a reloaded page replaces its old rows instead
                    // of being appended twice. Example: with 45 rows held, reloading page 2 drops
                    // indices 30 to 44 and then appends the fresh rows.
                    if (pageIndex == 1) {
                        comments.clear();
                    } else if (comments.size() > (pageIndex - 1) * pageSize) {
                        comments.subList((pageIndex - 1) * pageSize, comments.size()).clear();
                    }
                    comments.addAll(data.rows);
                    commentAdapter.setNewData(comments);
                    ActionPlayFragmentTwo.this.pageIndex = pageIndex;
                    commentAdapter.loadMoreComplete();
                    // Runs only after the new rows are in the adapter. The comment flow uses it to
                    // scroll to the end.
                    if (finalRunnable != null) {
                        finalRunnable.run();
                    }
                } else {
                    commentAdapter.loadMoreFail();
                }
                // Runs whether the load succeeded or failed, so a short list never keeps a pending
                // load-more.
                commentAdapter.disableLoadMoreIfNotFullPage();
            }
        });
    }

    // Keeps quotes and backslashes typed by the user from breaking the single-quoted JSON request.
    private static String escapeQuotes(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added before each
        // quote is not doubled again. Example: a\b'c becomes a\\b\'c. A null value stays null, and
        // String.format then writes the text "null".
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }


    /**
     * Treats the event payload as the comment text. Nothing is sent while VellezaConfig has no
     * current device; a toast is shown instead.
     */
    @org.simple.eventbus.Subscriber
    @Override
    public void logPageMessage(PageMessage message) {
        super.logPageMessage(message);

        final String content = (String) message.data;
        if (VellezaConfig.getCurrentDevice() == null) {
            ToastUtils.showCenteredToast(getActivity(), R.string.tips_no_controled_device);
            return;
        }

        requestManager.execute(Api.R_Add_Robot_DZ_Comment_V1, new ApiAction() {
            @Override
            public Call createCall(Api type, @TypeOrParameterMarker Class tClass, HttpCallback callback) {
                callback.init(false, String.class);
                return dataClient.request(type.name(), false, String.format("{'Robot_DZ_Id':'%s','CreateUser':'%s','Context':'%s'}",
                        robotId, account, escapeQuotes(content)), tClass, callback);
            }

            @Override
            public void onError(Throwable throwable) {
                // Both the error path and the result path post a type 30 message before anything
                // else.
                ActionPlayMessage message = new ActionPlayMessage();
                message.type = 30;
                org.simple.eventbus.EventBus.getDefault().post(message);
                ToastUtils.showCenteredToast(getActivity(), R.string.tips_send_failed);
            }

            @Override
            public void onResult(Object result, boolean success) {
                ActionPlayMessage message = new ActionPlayMessage();
                message.type = 30;
                org.simple.eventbus.EventBus.getDefault().post(message);
                // A send counts as successful only if the call succeeded and returned a non-empty
                // string.
                if (success && !TextUtils.isEmpty(result.toString())) {
                    ToastUtils.showCenteredToast(getActivity(), R.string.tips_send_successed);
                    // Picks the page to reload. With no known total, or fewer than pageSize rows
                    // held, it reloads page 1. Otherwise it keeps the current page, or moves one
                    // page on when more exist. Example: pageIndex 2 with 60 rows and total 61
                    // gives 60 < 61, so page 3 is loaded.
                    int pageIndex = ActionPlayFragmentTwo.this.pageIndex;
                    if (totalCount == 0) {
                        pageIndex = 1;
                    } else {
                        if (comments != null && comments.size() >= pageSize) {
                            if (pageIndex * pageSize < totalCount) {
                                pageIndex = pageIndex + 1;
                            }
                        } else {
                            pageIndex = 1;
                        }
                    }
                    loadComments(robotId, pageIndex, new Runnable() {
                        @Override
                        public void run() {
                            // Scrolls to the last row after the reloaded page has been merged.
                            recyclerView.getLayoutManager().scrollToPosition(comments.size() - 1);
                        }
                    });
                } else {
                    ToastUtils.showCenteredToast(getActivity(), R.string.tips_send_failed);
                }
            }
        });
    }
}
