/*
 * Presents a full-width sheet anchored to the bottom edge that lists Wi-Fi networks, with a title
 * and a spinning loading indicator. Callers fill it through setAdater with WifiInfo entries, mark
 * the connected network with update, and refresh it with notifyDataSetChanged. Tapping a row
 * reports that row's SSID to the ItemClickListener and closes the sheet. show slides the root
 * layout in, and dismiss plays a hide animation and removes the window only when it ends. Views
 * are looked up in onCreate, so the methods that touch them need the dialog to have been shown
 * first.
 */
package com.velleza.smartrobot.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.SpriteFactory;
import com.github.ybq.android.spinkit.Style;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.adapter.WifiListAdapter;
import com.velleza.smartrobot.entity.WifiInfo;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends Dialog {

    RelativeLayout mRoot;
    /**
     * Background color applied to the root layout at the end of onCreate.
     */
    int backgroundSnackBar = Color.parseColor("#333333");
    private List<WifiInfo> mData = new ArrayList<>();
    private WifiListAdapter mAdapter;
    private ListView mWifiList;
    private TextView mTitle;
    private SpinKitView mLoadingView;
    Activity activity;
    private ItemClickListener mListener;

    /**
     * Use this constructor when row taps should be reported. The other constructor leaves the
     * listener null, so taps only close the sheet.
     */
    public ListDialog(Activity context, ItemClickListener callback) {
        super(context, android.R.style.Theme_Translucent);
        this.activity = context;
        this.mListener = callback;
    }

    public ListDialog(Activity context, String data) {
        super(context, android.R.style.Theme_Translucent);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list);
        setCanceledOnTouchOutside(true);

        mLoadingView = (SpinKitView) findViewById(R.id.mLoadingView);
        mTitle = (TextView) findViewById(R.id.mTitle);
        mWifiList = (ListView) findViewById(R.id.mWifiList);
        mRoot = (RelativeLayout) findViewById(R.id.root);

        mWifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                // The SSID comes from the tapped row view's tag stored under R.id.mWifi_ssid, not
                // from mData by position. It is null if the row carries no such tag.
                String ssid = (String) view.getTag(R.id.mWifi_ssid);
                if (mListener != null) {
                    mListener.onItem(ssid);
                }
                // Dismisses only a visible sheet. dismiss animates first and closes the window
                // afterwards.
                if (ListDialog.this.isShowing()) {
                    ListDialog.this.dismiss();
                }
            }
        });

        Style style = Style.CIRCLE;
        // Builds a circular sprite and installs it as the spinner's indeterminate drawable;
        // startLoadingView later starts it.
        Sprite d = SpriteFactory.create(style);
        d.setColor(0xff0078d7);
        mLoadingView.setIndeterminateDrawable(d);
        mLoadingView.setIndeterminate(true);

        mRoot.setBackgroundColor(backgroundSnackBar);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.alpha = 1f;
            // Full width, content height, pinned to the bottom edge of the screen.
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            window.setAttributes(lp);
        }

        // The root is made visible before the show animation starts.
        mRoot.setVisibility(View.VISIBLE);
        mRoot.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.snackbar_show_animation));
    }

    @Override
    public void dismiss() {
        // The spinner is hidden at once, but the window stays until the hide animation ends.
        mLoadingView.setVisibility(View.GONE);

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.snackbar_hide_animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls Dialog.dismiss directly. Calling this class's dismiss here would only
                // start the animation again.
                ListDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mRoot.startAnimation(animation);

    }

    /**
     * Left empty; the back key is handled in onKeyDown, which runs the animated dismiss.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * mTitle is assigned in onCreate, so this works only after the dialog has been created.
     */
    public void setTitle(String wifiName) {
        mTitle.setText(wifiName);
    }

    @Override
    public void setTitle(int titleId) {
        // Sets the window title through Dialog and also shows the resolved string in the custom
        // title view.
        super.setTitle(titleId);
        mTitle.setText(activity.getResources().getString(titleId));
    }

    public void startLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.getIndeterminateDrawable().start();
    }

    public void stopLoadingView() {
        // Unschedules the spinner's drawable and hides the view; startLoadingView makes it visible
        // and starts it again.
        mLoadingView.unscheduleDrawable(mLoadingView.getIndeterminateDrawable());
        mLoadingView.setVisibility(View.GONE);
    }

    public void setAdater(List<WifiInfo> data) {
        // Creates and attaches an adapter on the first call, or when the list has no adapter.
        // Later calls reuse the existing one.
        if (mAdapter == null || mWifiList.getAdapter() == null) {
            mAdapter = new WifiListAdapter(activity);
            mWifiList.setAdapter(mAdapter);
        }
        // Stores the caller's list itself rather than a copy, and the adapter receives that same
        // reference.
        this.mData = data;
        mAdapter.setWifiList(mData);
    }

    public void update(android.net.wifi.WifiInfo wifiInfo) {
        // Does nothing before setAdater has created the adapter. wifiInfo must be non-null because
        // getBSSID is called on it.
        if (mAdapter != null) {
            mAdapter.setConnectedBssid(wifiInfo.getBSSID());
        }
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public interface ItemClickListener {
        void onItem(String data);
    }
}
