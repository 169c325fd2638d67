/*
 * Shows a scrolling list of robot actions under group titles and turns taps into commands. Once
 * the view exists, the fragment hands its page list to PageAdapter, which picks a row layout from
 * each PageBean's type. Tapping a type-20 title row sends that group's name through the IoT
 * manager as a request to run the group. A per-view throttle blocks repeat taps until the result
 * comes back. Tapping a type-10 action row opens the action player with every action in the list
 * and the position of the tapped one.
 */
package com.velleza.smartrobot.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.activity.ActionPlayActivity1;
import com.velleza.smartrobot.activity.BaseActivity;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.PageBean;
import com.velleza.smartrobot.entity.RobotActionInfo;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.iot.IotRequest;
import com.velleza.smartrobot.utils.RequestThrottle;
import com.velleza.smartrobot.utils.BitmapTransform;
import com.velleza.smartrobot.view.StatedButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ActionPlayItemFragment extends Fragment {

    private RecyclerView recyclerView;
    private PageAdapter adapter;

    /**
     * The adapter keeps this same list object rather than a copy. Any change to it shows on screen
     * only after the adapter is notified.
     */
    private List<PageBean> pageList = new ArrayList<>();

    /**
     * @param container If non-null, this is the parent view that the fragment's
     *                  UI should be attached to. The fragment should not add the view itself,
     *                  but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page, null, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("Fragmnet", "onHiddenChanged "+hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that changes to its items never change its own size, so it can
        // skip measuring itself again on updates.
        recyclerView.setHasFixedSize(true);
        bindAdapter();
    }

    /**
     * Creates the adapter at most once, and only after onViewCreated has found the RecyclerView;
     * before that, the call does nothing.
     */
    private void bindAdapter() {
        if (adapter == null) {
            if (recyclerView != null) {
                adapter = new PageAdapter(getActivity());
                adapter.setItems(pageList);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * A raw adapter, so onBindViewHolder must cast each holder to the class that
     * onCreateViewHolder made for that row's type.
     */
    private static class PageAdapter extends RecyclerView.Adapter {

        private Activity activity;
        private List<PageBean> items;

        public PageAdapter(Activity activity) {
            this.activity = activity;
            // Starts with an empty list so getItemCount returns 0 before setItems is called.
            items = new ArrayList<>();
        }

        public void setItems(List<PageBean> list) {
            // Stores the caller's list reference, so later changes to the fragment's list are read
            // directly by getItemCount and onBindViewHolder.
            this.items = list;
            Log.e("Fragment", "add list=" + list.size() + ";" + this.items.size());
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The PageBean type doubles as the view type. RecyclerView then reuses a holder only
            // for rows of the same type, which keeps the casts in onBindViewHolder valid for types
            // 10 and 20.
            int view = this.items.get(position).type;
            return view;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 10: single action item, anything else: action group title
            if (viewType == 10) {
                View itemView = LayoutInflater.from(activity)
                        .inflate(R.layout.item_page_fragment, parent, false);
                return new ActionViewHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(activity)
                        .inflate(R.layout.item_page_fragment1, parent, false);
                return new TitleViewHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            PageBean pageBean = this.items.get(position);
            // For a title row, the data object's toString() is both the shown text and the group
            // name sent to the robot.
            if (pageBean.type == 20) {
                final String action1 = pageBean.data.toString();
                TitleViewHolder vh = ((TitleViewHolder) holder);
                vh.titleView.setText(action1);
                vh.itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // One throttle per clicked view. A tap is dropped when the
                                // throttle reports a rapid repeat.
                                final RequestThrottle throttle = RequestThrottle.getOrCreate(v);
                                if (throttle.isRapidRepeat()) {
                                    return;
                                }
                                // Set before the request goes out and cleared only in onResult,
                                // for both success and failure, so a second tap is held off while
                                // a request is in flight.
                                throttle.locked = true;
                                // Destination address comes from the stored config's token, source
                                // address from its topic, both with false as the second argument.
                                IotConfig config = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig.class);
                                DataPackage data = new DataPackage();
                                data.setApi(Api.ExcuteActionGroupByName);
                                data.setDestAddr(DataPackage.Address.create(config.token, false));
                                data.setSrcAddr(DataPackage.Address.create(config.topic, false));
                                try {
                                    // The group name travels as UTF-8 bytes. The Java platform
                                    // always supports UTF-8, so the catch branch does not run and
                                    // content is always set.
                                    data.content = action1.getBytes("UTF-8");
                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                }

                                Log.w("excuteActionGroup()", "开始执行动作组[" + action1 + "]");
                                // The result arrives through the callback. It logs the group name
                                // and whether the run succeeded, and releases the throttle.
                                IotManager.getInstance().sendRequest(config, data, new IotRequest() {
                                    @Override
                                    public void onResult(boolean success, DataPackage response) {
                                        throttle.locked = false;
                                        Log.w("excuteActionGroup()", "动作组[" + action1 + "]执行" + (success ? "成功" : "失败") + "!");
                                    }
                                });
                            }
                        }
                );

            } else if (pageBean.type == 10) {
                // Action rows carry a RobotActionInfo as their data, so this cast matches the
                // type-10 check above.
                RobotActionInfo action = ((RobotActionInfo) this.items.get(position).data);
                ActionViewHolder vh = ((ActionViewHolder) holder);
                vh.bind(action);
                vh.itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(activity, ActionPlayActivity1.class);
                                ArrayList<RobotActionInfo> mRobotActionInfoList = new ArrayList<>();
                                int curIndex = 0;
                                // Collects only type-10 rows, in list order, and counts those
                                // before the tapped position to find its index in the new list.
                                // For row types [20,10,10,20,10] and a tap at position 4, the list
                                // holds 3 actions and curIndex is 2, which is the tapped action.
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i).type != 10) {
                                        continue;
                                    }
                                    if (i < position) {
                                        curIndex++;
                                    }
                                    mRobotActionInfoList.add(
                                            (RobotActionInfo) items.get(i).data);
                                }
                                // The list travels as a Parcelable array list, which requires
                                // RobotActionInfo to be Parcelable.
                                intent.putParcelableArrayListExtra("mRobotActionInfoList", mRobotActionInfoList);
                                intent.putExtra("mCurRobotActionInfoIndex", curIndex);
                                ((BaseActivity) activity).startActivityWithTransition(intent);
                            }
                        }
                );
            }
        }

        private class TitleViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;

            public TitleViewHolder(View itemView) {
                super(itemView);
                titleView = ((TextView) itemView.findViewById(R.id.title));
            }
        }

        private class ActionViewHolder extends RecyclerView.ViewHolder {

            private TextView nameView;
            private StatedButton downloadCountView;
            private ImageView iconView;
            /**
             * Remembers the last Glide target for this holder, so a later bind can cancel that
             * load before starting a new one.
             */
            private SimpleTarget<GlideDrawable> iconTarget;

            public ActionViewHolder(View itemView) {
                super(itemView);
                nameView = ((TextView) itemView.findViewById(R.id.tv_action_name));
                downloadCountView = ((StatedButton) itemView.findViewById(R.id.tv_action_download_count));
                iconView = ((ImageView) itemView.findViewById(R.id.iv_action_icon));
            }

            public void bind(RobotActionInfo action) {
                nameView.setText(action.Name);
                downloadCountView.setText(action.DownCount + "");
                // A recycled holder may still have an icon load running for its previous action.
                // Clearing it stops that late result from overwriting the new icon.
                if (iconTarget != null) {
                    Glide.clear(iconTarget);
                }
                // Loads the image URL through BitmapTransform and falls back to R.drawable.picture
                // on error. The result is set as the view's background, not its image source.
                Glide.with(activity).load(Uri.parse(action.Img_url)).
                        transform(new BitmapTransform(activity)).
                        error(R.drawable.picture).
                                into(iconTarget = new SimpleTarget<GlideDrawable>() {
                                    @Override
                                    public void onResourceReady(GlideDrawable bitmap, GlideAnimation<? super GlideDrawable> animation) {
                                        iconView.setBackgroundDrawable(bitmap);
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        // errorDrawable here is the R.drawable.picture fallback
                                        // given to error() above.
                                        iconView.setBackgroundDrawable(errorDrawable);
                                    }
                                }
                        );
            }
        }
    }
}
