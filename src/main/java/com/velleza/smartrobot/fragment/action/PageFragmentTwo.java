/*
 * Shows a scrollable list of either action-group titles or robot action cards, depending on the
 * type of the incoming page message. logPageMessage turns the message data into PageBean rows kept
 * in one list shared with PageAdapter. The adapter uses each bean's type as its view type: type 10
 * becomes an action card with name, download count and image, and any other type becomes a title.
 * Tapping a title sends that group name to the robot as an execute-action-group request. Finishing
 * the ripple on an action card opens the action player with the whole list and the tapped index.
 * Messages that arrive before the view and adapter exist are not kept.
 */
package com.velleza.smartrobot.fragment.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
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

public class PageFragmentTwo extends BasePageFragmnet {
    private PageAdapter adapter;
    /**
     * setItems stores this list by reference, so refilling it changes the adapter's rows directly.
     */
    private List<PageBean> pageBeans=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page,null,false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(tag, "onHiddenChanged "+hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView= (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        TextView bg= (TextView) view.findViewById(R.id.bg);
        bg.setBackgroundColor(Color.RED);

        initAdapter();
    }

    /**
     * Repeated calls are harmless. It creates the adapter only when neither the field nor the
     * RecyclerView has one, and reattaches an existing adapter to a RecyclerView that was rebuilt
     * without one.
     */
    private void initAdapter() {
        if (adapter==null && recyclerView!=null && recyclerView.getAdapter()==null){
            adapter=new PageAdapter(getActivity());
            adapter.setItems(pageBeans);
            recyclerView.setAdapter(adapter);
        }
        if (recyclerView!=null && recyclerView.getAdapter()==null) {
            if (adapter==null){
                adapter=new PageAdapter(getActivity());
                adapter.setItems(pageBeans);
                recyclerView.setAdapter(adapter);
            }else{
                recyclerView.setAdapter(adapter);
            }
        }
    }
    /**
     * A null data clears the rows. Type 10 makes title beans (type 20), and any other type makes
     * action beans (type 10), one per data element in order; for example, type 3 with three
     * RobotActionInfo elements gives three action cards. If the adapter or RecyclerView is still
     * missing after initAdapter, nothing is done and pageBeans is left as it was.
     */
    @Override
    public void logPageMessage(PageMessage pm) {
        super.logPageMessage(pm);
        initAdapter();
        if (adapter != null && recyclerView != null) {
            if (pm.data == null) {
                // clear empties the adapter's list, which is pageBeans itself once setItems has
                // run.
                adapter.clear();
                return;
            }
            if (pm.type==10){
                if (pm.data!=null){
                    // Type 10 data must be an ArrayList, or this cast throws ClassCastException.
                    ArrayList items= (ArrayList) pm.data;
                    pageBeans.clear();
                    for (int i=0;i<items.size();i++){
                        pageBeans.add(new PageBean(20,items.get(i)));
                    }
                    adapter.setItems(pageBeans);
                }else{
                    pageBeans.clear();
                    adapter.clear();
                }
            }else {
                if (pm.data!=null){
                    List items= (List) pm.data;
                    pageBeans.clear();
                    for (int i=0;i<items.size();i++){
                        pageBeans.add(new PageBean(10,items.get(i)));
                    }
                    adapter.setItems(pageBeans);
                }else{
                    pageBeans.clear();
                    adapter.setItems(pageBeans);
                }
            }
            return;
        }
    }

    /**
     * Has two row kinds chosen by bean type: getItemViewType passes 10 or 20 straight to
     * onCreateViewHolder. setItems keeps the given list by reference, while a null argument only
     * empties the current list.
     */
    private class PageAdapter extends RecyclerView.Adapter{
        private Activity activity;
        private List<PageBean> items = new ArrayList<>();

        public PageAdapter(Activity activity) {
            this.activity = activity;
        }
        public void setItems(List<PageBean> items) {
            if (items == null){
                this.items.clear();
            }else {
                this.items = items;
            }
            Log.e(tag, "add list="+items.size()+";"+this.items.size());
            notifyDataSetChanged();
        }
        public void clear(){
            this.items.clear();
            notifyDataSetChanged();
        }
        @Override
        public int getItemCount() {
            return items.size();
        }

        private class ActionViewHolder extends RecyclerView.ViewHolder {
            private TextView name;
            private StatedButton downloadCount;
            private ImageView icon;

            public ActionViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.tv_action_name);
                downloadCount = (StatedButton) itemView.findViewById(R.id.tv_action_download_count);
                icon = (ImageView) itemView.findViewById(R.id.iv_action_icon);
            }

            /**
             * Fills the card from the action info. The image is loaded from Img_url through Glide
             * with BitmapTransform, falling back to the picture drawable on error.
             */
            public void bind(RobotActionInfo info) {
                name.setText(info.Name);
                downloadCount.setText(info.DownCount + "");
                Glide.with((Activity)activity)
                        .load(Uri.parse(info.Img_url))
                        .transform(new BitmapTransform(activity))
                        .error(R.drawable.picture)
                        .into(new ViewTarget<ImageView, GlideDrawable>(icon) {
                            // The loaded image is set as the view's background rather than its
                            // source drawable, and so is the error drawable on failure.
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                icon.setBackgroundDrawable(resource);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                icon.setBackgroundDrawable(errorDrawable);
                            }
                        });
            }
        }
        private class TitleViewHolder extends RecyclerView.ViewHolder {
            private TextView title;

            public TitleViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only view type 10 gets the action card layout; 20 and every other type get the title
            // layout.
            if (viewType == 10) {
                return new ActionViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_page_fragment, parent, false));
            } else {
                return new TitleViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_page_fragment1, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final PageBean pb = items.get(position);
            if (pb.type==20){
                final String name = (pb.data).toString();
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.title.setText(name);

                // The listener is replaced on every bind, so a recycled row view always sends the
                // name it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The throttle is tied to the clicked view, and a tap it reports as a
                        // rapid repeat is dropped. locked stays true from sending until the result
                        // callback clears it.
                        final RequestThrottle throttle=RequestThrottle.getOrCreate(v);
                        if (throttle.isRapidRepeat()) {
                            return;
                        }
                        throttle.locked=true;
                        IotConfig iotConfig = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
                        final DataPackage dp=new DataPackage();
                        dp.setApi(Api.ExcuteActionGroupByName);
                        dp.setDestAddr(DataPackage.Address.create(iotConfig.token, false));
                        dp.setSrcAddr(DataPackage.Address.create(iotConfig.topic, false));
                        try {
                            // Every Java platform must support UTF-8, so the catch branch is not
                            // expected to run.
                            dp.content=name.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Log.w("excuteActionGroup()","开始执行动作组["+name+"]");
                        IotManager.getInstance().sendRequest(iotConfig, dp, new IotRequest() {
                            @Override
                            public void onResult(boolean result, DataPackage response) {
                                // This only unlocks the throttle and logs; no toast is shown for
                                // the result here.
                                throttle.locked=false;
                                Log.w("excuteActionGroup()","动作组["+name+"]执行"+ (result ? "成功" : "失败")+"!");
                            }
                        });
                    }
                });
            }else if (pb.type == 10) {
                final RobotActionInfo info = (RobotActionInfo) items.get(position).data;
                ActionViewHolder actionViewHolder = (ActionViewHolder) holder;
                actionViewHolder.bind(info);

                ((RippleView) actionViewHolder.itemView).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rv) {
                        // The player receives every row's action info plus the tapped position,
                        // which was captured as final at bind time. Casting every row works
                        // because each message fills the list with beans of one type only, so a
                        // type-10 row means all rows are action rows.
                        Intent intent = new Intent(activity, ActionPlayActivity1.class);
                        ArrayList<RobotActionInfo> list = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            list.add((RobotActionInfo) items.get(i).data);
                        }
                        intent.putParcelableArrayListExtra("mRobotActionInfoList", list);
                        intent.putExtra("mCurRobotActionInfoIndex", position);
                        ((BaseActivity) activity).startActivityWithTransition(intent);
                    }
                });
            }
        }
    }
}
