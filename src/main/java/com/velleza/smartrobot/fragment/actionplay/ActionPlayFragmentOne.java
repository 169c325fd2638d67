/*
 * Shows a list of RobotActionInfo entries in a RecyclerView and turns a tap on a row into an
 * ActionPlayMessage on the simple EventBus. The data arrives through logPageMessage, an event
 * subscriber that first makes sure an adapter exists and is attached, then replaces or empties the
 * adapter's items. initAdapter is called from both onViewCreated and the subscriber, so whichever
 * runs first creates the adapter. After a non-null message, the fragment's actionInfos and the
 * adapter's items are the same list object. Each row shows a name, a download count and an icon
 * loaded with Glide.
 */
package com.velleza.smartrobot.fragment.actionplay;

import android.app.Activity;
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
import com.velleza.smartrobot.entity.ActionPlayMessage;
import com.velleza.smartrobot.entity.PageMessage;
import com.velleza.smartrobot.entity.RobotActionInfo;
import com.velleza.smartrobot.fragment.BasePageFragmnet;
import com.velleza.smartrobot.utils.BitmapTransform;
import com.velleza.smartrobot.view.StatedButton;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * 动作播放 字典动作  子Fragment 1
 */

public class ActionPlayFragmentOne extends BasePageFragmnet {
    private ActionPlayFragmentOneAdapter adapter;
    /**
     * Starts empty and is swapped for the list carried by each non-null message. Because setItems
     * keeps the reference rather than copying, clearing the adapter also empties this list.
     */
    private List<RobotActionInfo> actionInfos = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The RecyclerView used from here on is the one inside R.layout.fragment_page.
        // onViewCreated overwrites the field with it.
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
        initAdapter();
    }

    /**
     * Can be called any number of times. The first block builds and attaches an adapter only when
     * none exists yet. The second block re-attaches the existing adapter when the current
     * recyclerView has none, for example after a new view was created for a fragment that already
     * had an adapter.
     */
    private void initAdapter() {
        Log.e(tag, "initAdapter" + adapter + ";" + recyclerView + ";" + rootView);
        // Covers the subscriber firing while recyclerView is still unset but the inherited
        // rootView is already available.
        if (rootView != null && recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        }
        if (adapter == null && recyclerView != null) {
            adapter = new ActionPlayFragmentOneAdapter(getActivity());
            adapter.setItems(actionInfos);
            recyclerView.setAdapter(adapter);
        }
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            if (adapter == null) {
                adapter = new ActionPlayFragmentOneAdapter(getActivity());
                adapter.setItems(actionInfos);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Event entry point for the list contents. A null payload empties the list. Any other payload
     * is cast unchecked to List<RobotActionInfo>, so a payload that is not a List throws
     * ClassCastException.
     */
    @Subscriber
    @Override
    public void logPageMessage(PageMessage message) {
        super.logPageMessage(message);

        initAdapter();
        // Without a recycler view the message is dropped entirely, and the payload is not kept for
        // later.
        if (adapter == null || recyclerView == null) {
            return;
        }
        if (message.data == null) {
            // Empties the adapter's list in place. That is the same object as actionInfos once a
            // list has been received.
            adapter.clear();
        } else {
            if (message.data != null) {
                this.actionInfos = (List<RobotActionInfo>) message.data;
                Log.e(tag, "onRefresh1 " + actionInfos.size() + ";" + this.actionInfos.size());
                adapter.setItems(actionInfos);
            } else {
                actionInfos.clear();
                adapter.setItems(actionInfos);
            }

        }
    }


    private class ActionPlayFragmentOneAdapter extends RecyclerView.Adapter {
        private List<RobotActionInfo> items = new ArrayList<>();
        private Activity context;

        public ActionPlayFragmentOneAdapter(Activity context) {
            this.context = context;
        }

        /**
         * A null argument clears the current list in place. Anything else is adopted by reference,
         * so later changes the caller makes to that list appear after the next notify.
         */
        public void setItems(List<RobotActionInfo> items) {
            if (items == null) {
                this.items.clear();
            } else {
                this.items = items;
            }
            Log.e(tag, "add list=" + items.size() + ";" + this.items.size());
            this.notifyDataSetChanged();
        }

        public void clear() {
            items.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ActionViewHolder viewHolder = new ActionViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_item_action1, parent, false));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ActionViewHolder viewHolder = (ActionViewHolder) holder;
            // Rows map one-to-one to items by adapter position.
            viewHolder.bind(items.get(position));
            // A new listener replaces the old one each time a recycled holder is rebound. It
            // captures the position passed to this bind and posts it with type 20 when the ripple
            // animation ends.
            viewHolder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    ActionPlayMessage message = new ActionPlayMessage();
                    message.position = position;
                    message.type = 20;
                    org.simple.eventbus.EventBus.getDefault().post(message);
                }
            });

        }

        /**
         * Looks up the four row views from rv_item_action1 once per holder, so binding does no
         * view lookups.
         */
        private class ActionViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private StatedButton countView;
            private ImageView iconView;
            private RippleView rippleView;

            public ActionViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_action_name);
                countView = (StatedButton) itemView.findViewById(R.id.tv_action_download_count);
                iconView = (ImageView) itemView.findViewById(R.id.iv_action_icon);
                rippleView = (RippleView) itemView.findViewById(R.id.rlView);
            }

            public void bind(RobotActionInfo actionInfo) {
                nameView.setText(actionInfo.Name);
                // Concatenating with "" turns the numeric count into a String before it is shown.
                countView.setText(actionInfo.DownCount + "");
                // Loads Img_url through BitmapTransform and falls back to R.drawable.picture on
                // error. The custom ViewTarget controls where the result goes instead of Glide's
                // default target.
                Glide.with((Activity) context).load(Uri.parse(actionInfo.Img_url)).transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{
                        new BitmapTransform(context)}).error(R.drawable.picture).into(new ViewTarget<ImageView, GlideDrawable>(iconView) {

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // The loaded image is set as the view's background, not its image source.
                        iconView.setBackgroundDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // On failure the error drawable set above is used as the background in the
                        // same way.
                        iconView.setBackgroundDrawable(errorDrawable);
                    }
                });
            }
        }


    }
}
