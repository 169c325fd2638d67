/*
 * Lists the robot's alarm-clock reminders, lets the user add, edit, toggle and delete them, and
 * saves the whole list back to the server in one request. onRefresh fetches the list for the
 * current serial number, and the adapter keeps only the usable entries. Adding or editing goes
 * through EditDailyRemindersActivity, and its result is written into the adapter at the remembered
 * position. A delete removes the row locally first and puts it back if saving fails. The fields
 * operate and position carry the current action and row from the click handlers to the edit result
 * and the network callbacks.
 */
package com.velleza.smartrobot.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.andexert.library.RippleView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.TypeOrParameterMarker;
import com.velleza.smartrobot.entity.SHX520Alarmclock;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.JsonUtils;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.view.LoadingDialog;
import com.velleza.smartrobot.view.SlideSwitch;
import com.velleza.smartrobot.view.StatedButton;
import com.velleza.smartrobot.view.SwipeMenuBuilder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class DailyRemindersActivity extends BaseListActivity implements SlideSwitch.SlideListener {
    /**
     * Read at construction and read again in loadViewAndDataAfterOnCreate. onRefresh queries with
     * this value, while a save reads the serial number afresh from config.
     */
    String serialNumber = VellezaConfig.getCurrentSerialNumber();

    private BaseQuickAdapter<SHX520Alarmclock.SHX520AlarmClockEntity, BaseViewHolder> alarmAdapter = new BaseQuickAdapter<SHX520Alarmclock.SHX520AlarmClockEntity, BaseViewHolder>(R.layout.list_item_daily_reminders) {
        // Set by the layout-id overload of createBaseViewHolder, so that the View overload that
        // follows wraps the row in a swipe menu and clears the flag.
        private boolean pendingSwipeMenu;

        @Override
        protected void convert(BaseViewHolder baseViewHolder, SHX520Alarmclock.SHX520AlarmClockEntity shx520AlarmClockEntity) {
            bindAlarmItem(baseViewHolder, shx520AlarmClockEntity);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
            pendingSwipeMenu = true;
            return super.createBaseViewHolder(parent, layoutResId);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            if (pendingSwipeMenu){
                // The row's own layout params are moved onto the swipe layout that wraps it, so
                // the row keeps its size. The second menu button is hidden, which leaves
                // right_menu_1 as the delete action.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                pendingSwipeMenu = false;
                SwipeMenuBuilder swipeMenuBuilder = new SwipeMenuBuilder().setContentView(view).build();
                swipeMenuBuilder.setVisibility(R.id.right_menu_2, false);
                view = swipeMenuBuilder.getSwipeMenuLayout();
                view.setLayoutParams(layoutParams);
            }
            return super.createBaseViewHolder(view);
        }

        @Override
        public void setNewData(@Nullable List<SHX520Alarmclock.SHX520AlarmClockEntity> data) {
            // Entities whose isUseable() is false are dropped. A null list becomes an empty
            // result, which puts loadingLayout into status 1.
            List<SHX520Alarmclock.SHX520AlarmClockEntity> results = new ArrayList<>();
            if (data != null) {
                for (SHX520Alarmclock.SHX520AlarmClockEntity entity : data){
                    if (entity.isUseable()){
                        results.add(entity);
                    }
                }
            }
            loadingLayout.setStatus(results.isEmpty() ? 1 : 0); // 标记空数据显示
            super.setNewData(results);
        }

        protected void bindAlarmItem(BaseViewHolder baseViewHolder, final SHX520Alarmclock.SHX520AlarmClockEntity entity) {
            SwipeMenuBuilder.getSwipeMenuBuilder(baseViewHolder.itemView).setOnClickListener(R.id.right_menu_1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // operate 0 marks a delete. The index is looked up at click time, so it is
                    // still correct after earlier rows have been removed.
                    operate = 0;
                    submitAlarmClocks(getData().indexOf(entity));
                }
            });
            // Captured at bind time; it sets the divider margin and the edit position for this
            // row.
            final int indexOf = getData().indexOf(entity);
            // Both fields are padded to two digits; for example, h=7 and s=5 give "07:05".
            String curTime = entity.getH() < 10 ? ("0" + entity.getH()) : String.valueOf(entity.getH());
            curTime += ":";
            curTime += entity.getS() < 10 ? "0" + entity.getS() : String.valueOf(entity.getS());
            baseViewHolder.setText(R.id.tv_time, curTime);
            baseViewHolder.setText(R.id.tv_remark, entity.getRemork());
            SlideSwitch slideSwitch = baseViewHolder.getView(R.id.switch_daily_reminders);
            // A mode of 0 shows the switch off and any other value shows it on. The entity is kept
            // as the view's tag so that toggled can write the new mode back to it.
            slideSwitch.setStateWithoutNoListener(entity.getMode() != 0);
            slideSwitch.setTag(entity);
            slideSwitch.setSlideListener(DailyRemindersActivity.this);
            ((ViewGroup.MarginLayoutParams)baseViewHolder.getView(R.id.id_line).getLayoutParams()).leftMargin = indexOf == getData().size() - 1 ? -1 :
                    DensityUtils.dp2px(activity, 16);
            baseViewHolder.getView(R.id.content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers this row so onActivityResult replaces it. Operate 0 marks an edit,
                    // and request code 1 is shared with the add button.
                    position = indexOf;
                    Intent intent = new Intent(activity, EditDailyRemindersActivity.class);
                    intent.putExtra("CurDailyReminders", entity);
                    intent.putExtra("Operate", 0);
                    startActivityForResult(intent, 1);
                }
            });
        }
    };

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.daily_reminders);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.icon_add);
        rightButton.getLayoutParams().width = DensityUtils.dp2px(activity, 24);
        rightButton.getLayoutParams().height = rightButton.getLayoutParams().width;
        rightRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // A new reminder goes at the end: position equals the current size, so
                // onActivityResult appends instead of replacing.
                position = alarmAdapter.getData() == null ? 0 : alarmAdapter.getData().size();
                Intent intent = new Intent(activity, EditDailyRemindersActivity.class);
                intent.putExtra("CurDailyReminders", new SHX520Alarmclock.SHX520AlarmClockEntity());
                intent.putExtra("Operate", 1);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState);
        getContentView().setBackgroundColor(0xffe6e8e8);
        loadingLayout.setEmptyImageRes(R.drawable.reminder_placehold);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        alarmAdapter.bindToRecyclerView(recyclerView);
        serialNumber = VellezaConfig.getCurrentSerialNumber();

        // The save button is put in a footer view, so it sits below the last reminder in the list.
        FrameLayout footerLayout = new FrameLayout(this);
        footerLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -1));
        final StatedButton button = new StatedButton(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, DensityUtils.dp2px(this, 48f));
        layoutParams.topMargin = DensityUtils.dp2px(this, 36f);
        button.setMinimumWidth(DensityUtils.dp2px(this, 200f));
        layoutParams.leftMargin = DensityUtils.dp2px(this, 48f + 8f);
        layoutParams.bottomMargin = DensityUtils.dp2px(this, 16f);
        layoutParams.rightMargin = layoutParams.leftMargin;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        button.setLayoutParams(layoutParams);
        button.setText(R.string.save);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DensityUtils.dp2px(this, 5f));
        drawable.setColor(0xFF2A48FF);
        button.setBackgroundDrawable(drawable);
        footerLayout.addView(button);
        alarmAdapter.addFooterView(footerLayout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // operate 1 marks a save. Index 0 is not used for removal because
                // submitAlarmClocks removes a row only when operate is 0.
                operate = 1;
                submitAlarmClocks(0);
            }
        });

        // Runs the first load once the list and its footer are set up.
        onRefresh();
    }

    int operate;
    private LoadingDialog loadingDialog;

    int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            SHX520Alarmclock.SHX520AlarmClockEntity entity = (SHX520Alarmclock.SHX520AlarmClockEntity)
                    data.getSerializableExtra("CurDailyReminders");
            // operate is taken from the edit screen's result, so a save or delete that follows
            // uses whatever mode the edit screen returned.
            operate = data.getIntExtra("Operate", 0);
            ArrayList<SHX520Alarmclock.SHX520AlarmClockEntity> results = (ArrayList<SHX520Alarmclock.SHX520AlarmClockEntity>) alarmAdapter.getData();
            if (results == null){
                results = new ArrayList<>();
            }
            // position was set by the click that opened the editor: if it equals the size the
            // entity is appended, otherwise it replaces that row. Then setNewData filters again,
            // so an entity that comes back unusable is dropped.
            if (results.size() == position){
                results.add(entity);
            } else {
                results.set(position, entity);
            }
            alarmAdapter.setNewData(results);
        }
    }

    private void submitAlarmClocks(final int index){
        final SHX520Alarmclock.SHX520AlarmClockEntity deleted;
        // A delete removes the row from the adapter data before the request, so the list that is
        // sent no longer has it. The removed entity is kept so it can be put back if the save
        // fails.
        if (operate == 0){
            deleted = alarmAdapter.getData().get(index);
            alarmAdapter.getData().remove(index);
        } else {
            deleted = null;
        }
        // The dialog is created once and reused; each dismissal stops its animation.
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog.cancelAnim();
                }
            });
        }
        loadingDialog.show();
        helper.execute(Api.SHX5200SetAlarmclock_V2, new ApiAction() {
            @Override
            public Call createCall(Api api, @TypeOrParameterMarker Class cls, HttpCallback callback) {
                // The save response is read as plain text, which onResult then checks.
                callback.init(false, String.class);
                SHX520Alarmclock shx520Alarmclock = new SHX520Alarmclock();
                shx520Alarmclock.set_id(VellezaConfig.getCurrentSerialNumber());
                List<SHX520Alarmclock.SHX520AlarmClockEntity> lists = alarmAdapter.getData();
                // An empty list is never sent: after the last reminder has been deleted, a blank
                // entity with an empty remark is sent in its place.
                if (lists.size() == 0){
                    SHX520Alarmclock.SHX520AlarmClockEntity entity = new SHX520Alarmclock.SHX520AlarmClockEntity();
                    entity.setRemork("");
                    lists.add(entity);
                }
                shx520Alarmclock.setSHX520AlarmClockEntity(lists);
                // Puts the serialized object under a single key, giving
                // {"SHX520AlarmClock":{...}}.
                String content = "{" + String.format("\"SHX520AlarmClock\":%s", JsonUtils.toJson(shx520Alarmclock)) + "}";
                return manager.request(api.name(), false, content, cls, callback);
            }

            @Override
            public void onResult(Object response, boolean success) {
                loadingDialog.dismiss();
                // Success is judged by the response text matching a fixed confirmation string, not
                // by the success flag.
                if ("命令提交成功".equals(response)){
                    ToastUtils.showCenteredToast(activity, operate == 1 ? R.string.tips_has_saved : R.string.tips_delete_successed);
                    if (operate == 0){ // 立即刷新
                        // After a delete, setNewData filters again and updates the empty-state
                        // check for the shortened list.
                        alarmAdapter.setNewData(alarmAdapter.getData());
                    }
                } else {
                    if (operate == 0){ // 回复显示
                        // A failed delete puts the entity back at its old index, and appends it
                        // when that index is now the end of the list.
                        if (index == alarmAdapter.getData().size()){
                            alarmAdapter.addData(deleted);
                        } else {
                            alarmAdapter.addData(index, deleted);
                        }
                    }
                    ToastUtils.showCenteredToast(activity, R.string.tips_operate_failed);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showCenteredToast(activity, R.string.tips_operate_failed);
                loadingDialog.dismiss();
                if (operate == 0){ // 回复显示
                    if (index == alarmAdapter.getData().size()){
                        alarmAdapter.addData(deleted);
                    } else {
                        alarmAdapter.addData(index, deleted);
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        helper.execute(Api.SHX520Getalarmclock, new ApiAction() {
            @Override
            public Call createCall(Api api, @TypeOrParameterMarker Class cls, HttpCallback callback) {
                callback.init(false, SHX520Alarmclock.class);
                // The query is single-quoted JSON that carries the serial number held in the
                // field.
                return manager.request(api.name(), false, String.format("{'Serialnumber':'%s'}", serialNumber), cls, callback);
            }

            @Override
            public boolean isSuccess(Object response) {
                return super.isSuccess(response);
            }

            @Override
            public void onResult(Object response, boolean success) {
                refreshLayout.setRefreshing(false);
                if (success){
                    SHX520Alarmclock shx520Alarmclock = (SHX520Alarmclock) response;
                    List<SHX520Alarmclock.SHX520AlarmClockEntity> lists = shx520Alarmclock.getSHX520AlarmClockEntity();
                    alarmAdapter.setNewData(lists);
                } else {
                    // A response that is not a success shows the same status 1 as an empty list; a
                    // network error below uses status 2.
                    loadingLayout.setStatus(1);
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingLayout.setStatus(2);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void toggled(View v, final boolean state) {
        ((SHX520Alarmclock.SHX520AlarmClockEntity)v.getTag()).setMode(state ? 1 : 0);
    }
}
