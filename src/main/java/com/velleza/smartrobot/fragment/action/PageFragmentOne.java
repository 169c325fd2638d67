/*
 * Shows one page of robot content, filled by PageMessage objects that arrive through
 * logPageMessage. A message of type 10 becomes a list of title rows (PageBean type 20). Tapping a
 * title row sends its text over IoT as an "execute action group by name" request. Any other
 * message becomes action rows (PageBean type 10) showing a name, download count and Glide-loaded
 * icon. Tapping an action row opens ActionPlayActivity1 with the whole list and the tapped index.
 * The pageBeans list is handed to the adapter by reference, so the fragment and the adapter share
 * one list.
 */
package com.velleza.smartrobot.fragment.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.ActionPlayActivity1;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.PageBean;
import com.velleza.smartrobot.entity.PageMessage;
import com.velleza.smartrobot.entity.RobotActionInfo;
import com.velleza.smartrobot.fragment.BasePageFragmnet;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.utils.BitmapTransform;
import com.velleza.smartrobot.utils.RequestThrottle;
import com.velleza.smartrobot.view.StatedButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PageFragmentOne extends BasePageFragmnet {
    private PageAdapter adapter;
    /**
     * After the first setItems this is the same list object as the adapter's items, so clearing
     * either one empties both.
     */
    private List<PageBean> pageBeans = new ArrayList<>();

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
        TextView bg = (TextView) view.findViewById(R.id.bg);
        bg.setBackgroundColor(Color.BLACK);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // Called here and again from logPageMessage, so the adapter is ready whichever comes
        // first, the view or a message.
        initAdapter();
    }

    private void initAdapter() {
        Log.e(tag, "initAdapter" + recyclerView + ";" + adapter + ";");
        // Creates the adapter once, and only when the RecyclerView exists and has no adapter.
        if (adapter == null && recyclerView != null && recyclerView.getAdapter() == null) {
            adapter = new PageAdapter(getActivity());
            adapter.setItems(pageBeans);
            recyclerView.setAdapter(adapter);
        }

        // Reattaches the existing adapter to a newly created RecyclerView that has none.
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            if (adapter != null) {
                recyclerView.setAdapter(adapter);
            } else {
                adapter = new PageAdapter(getActivity());
                adapter.setItems(pageBeans);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void logPageMessage(PageMessage message) {
        super.logPageMessage(message);
        Log.e(tag, "onRefresh " + message.toString());
        initAdapter();
        // A message that arrives before the view exists does nothing and is not stored for later.
        if (adapter != null && recyclerView != null) {
            if (message.data == null) {
                adapter.clearItems();
                return;
            }
            List<Object> objs = null;
            // Message type 10 maps to bean type 20 (title rows); every other message type maps to
            // bean type 10 (action rows).
            if (message.type == 10) {
                // 动作组
                if (message.data == null) {
                    pageBeans.clear();
                    adapter.clearItems();
                    return;
                }
                objs = (ArrayList<Object>) message.data;
                // Clears pageBeans in place, which also empties the adapter's shared list until
                // setItems below notifies it.
                pageBeans.clear();
                for (int i = 0; i < objs.size(); i++) {
                    pageBeans.add(new PageBean(20, objs.get(i)));
                }
                adapter.setItems(pageBeans);
            } else {
                if (message.data == null) {
                    pageBeans.clear();
                    adapter.setItems(pageBeans);
                    return;
                }
                objs = (List<Object>) message.data;
                Log.e(tag, "onRefresh " + objs.size());
                pageBeans.clear();
                for (int i = 0; i < objs.size(); i++) {
                    pageBeans.add(new PageBean(10, objs.get(i)));
                }
                adapter.setItems(pageBeans);
            }
        }
    }

    private class PageAdapter extends RecyclerView.Adapter {
        private List<PageBean> items = new ArrayList<>();
        private Activity activity;

        public PageAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Stores the caller's list itself rather than a copy. With null it empties the current
         * list instead.
         */
        public void setItems(List<PageBean> items) {
            if (items == null) {
                this.items.clear();
            } else {
                this.items = items;
            }
            Log.e(tag, "add list=" + (items == null ? 0 : items.size()) + ";" + this.items.size());
            notifyDataSetChanged();
        }

        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The bean type doubles as the view type, so 10 and 20 choose the holder in
            // onCreateViewHolder.
            return items.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only type 10 gets the action layout; every other type, 20 included, gets the title
            // layout.
            if (viewType == 10) {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_page_fragment, parent, false);
                return new ActionViewHolder(view);
            } else {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_page_fragment1, parent, false);
                return new TitleViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            PageBean pageBean = items.get(position);
            if (pageBean.type == 20) {
                // The row's text is the data's toString(), and that same text is sent as the
                // action-group name when the row is tapped.
                final String actionInfos = pageBean.data.toString();
                TitleViewHolder viewHolder = (TitleViewHolder) holder;
                viewHolder.titleView.setText(actionInfos);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One throttle is bound to each clicked view. A rapid repeat tap returns
                        // before anything is sent.
                        final RequestThrottle throttle=RequestThrottle.getOrCreate(v);
                        if(throttle.isRapidRepeat()){
                            return;
                        }
                        // Set before the request and cleared in onResult, whether the request
                        // succeeds or fails.
                        throttle.locked=true;
                        IotConfig iotConfig = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
                        DataPackage dataPackage = new DataPackage();
                        dataPackage.setApi(Api.ExcuteActionGroupByName);
                        // The destination address is built from the IoT config's token and the
                        // source address from its topic.
                        dataPackage.setDestAddr(DataPackage.Address.create(iotConfig.token, false));
                        dataPackage.setSrcAddr(DataPackage.Address.create(iotConfig.topic, false));
                        try {
                            // The action-group name is sent as UTF-8 bytes.
                            dataPackage.content = actionInfos.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Log.w("excuteActionGroup()", "开始执行动作组[" + actionInfos + "]");
                        IotManager.getInstance().sendRequest(iotConfig, dataPackage,
                                InnerClassHelper.createProxyInnerClassInstance(PageFragmentOne.this, new IotRequest(){
                            @Override
                            public void onResult(boolean success, DataPackage result) {
                                throttle.locked=false;
                                Log.w("excuteActionGroup()", "动作组[" + actionInfos + "]执行" + (success ? "成功" : "失败") + "!");
                            }
                        }));
                    }
                });
            } else if (pageBean.type == 10) {
                // The holder type matches because onCreateViewHolder chose ActionViewHolder for
                // this same bean type.
                RobotActionInfo robotActionInfo = (RobotActionInfo) items.get(position).data;
                ActionViewHolder viewHolder = (ActionViewHolder) holder;
                // 绑定数据
                viewHolder.bind(robotActionInfo);
                ((RippleView) viewHolder.itemView).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        Intent intent = new Intent(activity, ActionPlayActivity1.class);
                        List<RobotActionInfo> robotActionInfoList = new ArrayList<>();
                        // Casts every row's data to RobotActionInfo. This holds because each
                        // message fills the list with one bean type only.
                        for (int i = 0; i < items.size(); i++) {
                            robotActionInfoList.add(((RobotActionInfo) items.get(i).data));
                        }
                        intent.putParcelableArrayListExtra("mRobotActionInfoList",
                                (ArrayList<? extends Parcelable>) robotActionInfoList);
                        // The position captured at bind time is also the index into the list
                        // above, because that list is built one-to-one from items.
                        intent.putExtra("mCurRobotActionInfoIndex", position);
                        ((BaseActivity) activity).startActivityWithTransition(intent);
                    }
                });
            }
        }

        private class TitleViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;

            public TitleViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
            }
        }

        private class ActionViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private StatedButton downloadCountView;
            private ImageView iconView;
            private SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable> iconTarget;

            public ActionViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_action_name);
                downloadCountView = (StatedButton) itemView.findViewById(R.id.tv_action_download_count);
                iconView = (ImageView) itemView.findViewById(R.id.iv_action_icon);
            }

            /**
             * Called on every bind, including when a holder is reused for another row.
             */
            public void bind(RobotActionInfo actionInfo) {
                nameView.setText(actionInfo.Name);
                // Adding an empty string turns the numeric count into text; passing a bare int to
                // setText would be read as a resource id.
                downloadCountView.setText(actionInfo.DownCount + "");
                if (iconTarget != null) {
                    // Cancels the previous row's icon load, so a reused holder does not show an
                    // image that finishes late.
                    Glide.clear(iconTarget);
                }
                // Loads from Img_url through BitmapTransform and falls back to the picture
                // drawable on error. Both outcomes set the view's background, not its image.
                iconTarget = Glide.with((Activity) activity).load(Uri.parse(actionInfo.Img_url)).transform(new BitmapTransformation[]{new BitmapTransform(activity)}).error(R.drawable.picture).into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                        iconView.setBackgroundDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        iconView.setBackgroundDrawable(errorDrawable);
                    }

                });
            }
        }
    }

}
