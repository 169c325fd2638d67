/*
 * Shows one kind of health measurement (weight, blood pressure, blood sugar or temperature) as a
 * table: a fixed header row sits above a scrolling list of rows. onCreateView reads an integer
 * kind code and an optional ready-made list from the fragment arguments. It sizes the columns from
 * the header titles and fetches the list through HealthDataLoader when none was passed.
 * refreshData turns whichever list is set into rows of display values and hands them to
 * HealthRowAdapter. The adapter's getItemView builds both the header and every row, with one cell
 * per column weight, so the kind-specific branch must set columnWeights before the adapter creates
 * any view.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.health.BloodSugarData;
import com.quavarel.mobile.sdk.health.BpData;
import com.quavarel.mobile.sdk.health.HealthDataLoader;
import com.quavarel.mobile.sdk.health.TemperatureData;
import com.quavarel.mobile.sdk.health.WeightData;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.DateUtils;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DimenUtil;

import java.util.ArrayList;
import java.util.List;

public class HealthHistoryFragment extends BaseSmartHomeFragment {

    /**
     * The four measurement lists. onCreateView fills only the one matching the kind code, either
     * from the arguments or from a loader callback. refreshData uses the first non-null list in
     * the order weight, blood pressure, blood sugar, temperature.
     */
    public List<WeightData> weightList;
    public List<BpData> bpList;
    public List<BloodSugarData> bloodSugarList;
    public List<TemperatureData> temperatureList;

    private RecyclerView recyclerView;
    /**
     * Header row built with the same code as a data row, so its cells line up with the rows. It is
     * placed in the root layout above the RecyclerView rather than inside it, so it stays in place
     * while the rows scroll.
     */
    private ViewGroup headerView;

    /**
     * One Object array per measurement, holding each column's display value in header order. It
     * stays null until a list is available, and while it is null the header is hidden.
     */
    private List<Object[]> rows;

    private HealthRowAdapter adapter;
    /**
     * Relative width of each column, one entry per header title. Its length sets how many cells
     * getItemView creates and how many values bindRow reads from each row.
     */
    private float[] columnWeights;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pageHost != null) {
            pageHost.setTitleRes(R.string.cy_health_history);
            pageHost.setPosition(2, View.GONE);
            pageHost.setPosition(0, View.VISIBLE);
            pageHost.setClickListener(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(activity);
        root.setBackgroundColor(activity.getResources().getColor(R.color.cy_theme_gray));
        rootView = root;
        root.setOrientation(LinearLayout.VERTICAL);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Draws thin light gray separators between rows, indented on the left.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            private int lineHeight = 0;
            private int sideInset;
            private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Sizes are resolved on first use, because the activity is needed to convert dp to
                // pixels, and then cached; a lineHeight of 0 marks them as not yet set. For
                // example, with 3 px per dp the line is 3 px high and the side inset is 12 px.
                if (lineHeight == 0) {
                    lineHeight = DimenUtil.dpToPx(activity, 1f);
                    sideInset = lineHeight * 4;
                    paint.setColor(Color.LTGRAY);
                }
                // Only adapter position 0 gets a top gap. Every item reserves a bottom gap one
                // line high, and onDraw paints the separator into that gap.
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? lineHeight : 0;
                outRect.bottom = lineHeight;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getChildCount();
                // Each separator runs from the left padding plus the inset to the right edge minus
                // the right padding.
                int paddingStart = parent.getPaddingLeft() + sideInset;
                int paddingEnd = parent.getWidth() - parent.getPaddingRight();
                // The loop stops before the last attached child, so no separator is painted under
                // the bottom visible row, although its gap is still reserved.
                for (int i = 0; i < childCount - 1; i++) {
                    View view = parent.getChildAt(i);
                    parent.getChildAdapterPosition(view);
                    c.drawRect(paddingStart, view.getBottom(), paddingEnd, view.getBottom() + lineHeight, paint);
                }
            }
        });

        Bundle data = getArguments();
        // A missing kind code defaults to 0, the weight table.
        int type = data.getInt("HeathDataHeathDataType", 0);
        String[] titles = null;
        final String userId = UserManager.getCurrentUser().getUserId();
        if (type == 0) {
            // A list passed in the arguments is used as is and no fetch is made; only a null list
            // triggers the loader call below.
            weightList = (List<WeightData>) data.getSerializable("HeathData");
            columnWeights = new float[3];
            String time = activity.getString(R.string.cy_time);
            String weight = activity.getString(R.string.cy_weight);
            String fat = activity.getString(R.string.cy_bfp);
            // Each column's weight is its title's share of the summed title lengths. For example,
            // titles of 4, 6 and 3 characters give 4/13, 6/13 and 3/13, about 0.31, 0.46 and 0.23.
            // The lengths come from the bare resource strings, so unit suffixes appended to the
            // titles afterwards do not widen their columns.
            int length = time.length() + weight.length() + fat.length();
            columnWeights[0] = time.length() * 1f / length;
            columnWeights[1] = weight.length() * 1f / length;
            columnWeights[2] = fat.length() * 1f / length;
            titles = new String[]{time, weight + "", fat + "(%)"};
            if (weightList == null) {
                // onStart shows a loading subtitle. onError dismisses loading and puts the message
                // for the error code in the title. onSuccess stores the list and rebuilds the
                // rows. Each step is posted to mainHandler instead of touching views inside the
                // callback itself.
                HealthDataLoader.getWeightList(userId, new DataCallback<List<WeightData>>() {
                    @Override
                    public void onStart() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.setSubtitle(activity.getString(R.string.cy_loading));
                            }
                        });
                    }

                    @Override
                    public void onError(final int errCode, final String errDesc) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                pageHost.setTitleArgs(ErrorMessages.getMessage(errCode, new String[]{}), new int[0]);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final List<WeightData> weightDatas) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                weightList = weightDatas;
                                refreshData();
                            }
                        });
                    }
                });
            }
        } else if (type == 1) {
            bpList = (List<BpData>) data.getSerializable("HeathData");
            columnWeights = new float[4];
            String time = activity.getString(R.string.cy_time);
            String systolic = activity.getString(R.string.cy_systolic_pressure);
            String diastolic = activity.getString(R.string.cy_diastolic_pressure);
            String pulse = activity.getString(R.string.cy_heart_rate);
            // Four columns here, with the same length-share rule as the weight branch.
            int length = time.length() + systolic.length() + diastolic.length() + pulse.length();
            columnWeights[0] = time.length() * 1f / length;
            columnWeights[1] = systolic.length() * 1f / length;
            columnWeights[2] = diastolic.length() * 1f / length;
            columnWeights[3] = pulse.length() * 1f / length;
            // The pulse header gets its unit on a second line, which does not change its column
            // weight.
            titles = new String[]{time, systolic + "", diastolic + "", pulse + "\n(" + activity.getString(R.string.cy_format_heart_rate) + ")"};
            if (bpList == null) {
                // Same callback flow as the weight fetch, filling bpList on success.
                HealthDataLoader.getBpList(userId, new DataCallback<List<BpData>>() {
                    @Override
                    public void onStart() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.setSubtitle(activity.getString(R.string.cy_loading));
                            }
                        });
                    }

                    @Override
                    public void onError(final int errCode, final String errDesc) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                pageHost.setTitleArgs(ErrorMessages.getMessage(errCode, new String[]{}), new int[0]);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final List<BpData> bpDatas) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                bpList = bpDatas;
                                refreshData();
                            }
                        });
                    }
                });
            }
        } else if (type == 2) {
            bloodSugarList = (List<BloodSugarData>) data.getSerializable("HeathData");
            columnWeights = new float[3];
            String time = activity.getString(R.string.cy_time);
            String bs = activity.getString(R.string.cy_blood_sugar);
            String result = activity.getString(R.string.cy_result);
            int length = time.length() + bs.length() + result.length();
            columnWeights[0] = time.length() * 1f / length;
            columnWeights[1] = bs.length() * 1f / length;
            columnWeights[2] = result.length() * 1f / length;
            // The blood sugar header shows its unit on a second line.
            titles = new String[]{time, bs + "\n(mmol/L)", result};
            if (bloodSugarList == null) {
                // Same callback flow as the weight fetch, filling bloodSugarList on success.
                HealthDataLoader.getBloodSugarList(userId, new DataCallback<List<BloodSugarData>>() {
                    @Override
                    public void onStart() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.setSubtitle(activity.getString(R.string.cy_loading));
                            }
                        });
                    }

                    @Override
                    public void onError(final int errCode, final String errDesc) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                pageHost.setTitleArgs(ErrorMessages.getMessage(errCode, new String[]{}), new int[0]);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final List<BloodSugarData> bloodSugarDatas) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                bloodSugarList = bloodSugarDatas;
                                refreshData();
                            }
                        });
                    }
                });
            }
        } else if (type == 3) {
            temperatureList = (List<TemperatureData>) data.getSerializable("HeathData");
            columnWeights = new float[3];
            String time = activity.getString(R.string.cy_time);
            String temp = activity.getString(R.string.cy_temperature);
            String result = activity.getString(R.string.cy_result);
            int length = time.length() + temp.length() + result.length();
            columnWeights[0] = time.length() * 1f / length;
            columnWeights[1] = temp.length() * 1f / length;
            columnWeights[2] = result.length() * 1f / length;
            titles = new String[]{time, temp + "", result};
            if (temperatureList == null) {
                // Same callback flow as the weight fetch, filling temperatureList on success.
                HealthDataLoader.getTemperatureList(userId, new DataCallback<List<TemperatureData>>() {
                    @Override
                    public void onStart() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.setSubtitle(activity.getString(R.string.cy_loading));
                            }
                        });
                    }

                    @Override
                    public void onError(final int errCode, final String errDesc) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                pageHost.setTitleArgs(ErrorMessages.getMessage(errCode, new String[]{}), new int[0]);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final List<TemperatureData> temperatureDatas) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                temperatureList = temperatureDatas;
                                refreshData();
                            }
                        });
                    }
                });
            }
        }

        // The layout id is unused, because the overridden getItemView builds its views in code and
        // never reads it.
        adapter = new HealthRowAdapter(0);
        adapter.bindToRecyclerView(recyclerView);
        // Reuses the row builder to make the header, so header cells get exactly the same weights
        // as the data cells.
        headerView = (ViewGroup) adapter.getItemView(0, recyclerView);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.bottomMargin = DimenUtil.dpToPx(activity, 8f);
        headerView.setLayoutParams(headerParams);

        root.addView(headerView);
        root.addView(recyclerView);
        // Hidden while rows is null; when a list came in the arguments, the refreshData call below
        // makes it visible.
        headerView.setVisibility(rows == null ? View.GONE : View.VISIBLE);

        // The adapter shows this view when it holds no rows. It uses RecyclerView layout params
        // because the adapter places it inside the list.
        TextView emptyView = new TextView(activity);
        emptyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(16);
        emptyView.setTextColor(activity.getResources().getColor(R.color.text_color_light_black));
        emptyView.setText(R.string.cy_tips_no_data);
        adapter.setEmptyView(emptyView);
        // Header cells are filled by position; in each branch titles has as many entries as
        // columnWeights, so every cell gets a title.
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                TextView textView = (TextView) headerView.getChildAt(i);
                textView.setText(titles[i]);
            }
        }
        // Builds the rows at once when the list came from the arguments. When a fetch is running,
        // rows is still null here and the success callback calls refreshData again.
        refreshData();
        return rootView;
    }

    /**
     * Adapter over the row arrays. It creates its row views in code and binds each cell's text by
     * column position.
     */
    private class HealthRowAdapter extends BaseQuickAdapter<Object[], BaseViewHolder> {

        /**
         * Vertical row padding in pixels, computed from 16dp when the first view is created and
         * reused afterwards.
         */
        int padding;

        @Override
        protected void convert(BaseViewHolder helper, Object[] item) {
            bindRow(helper, item);
        }

        public HealthRowAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        public View getItemView(int layoutResId, ViewGroup parent) {
            LinearLayout root = new LinearLayout(activity);
            root.setBackgroundColor(Color.WHITE);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (padding == 0) {
                padding = DimenUtil.dpToPx(activity, 16f);
            }
            root.setPadding(0, padding, 0, padding);
            // one cell per column, widths weighted by the header title lengths
            for (float wp : columnWeights) {
                TextView text = new TextView(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = wp;
                params.gravity = Gravity.CENTER_VERTICAL;
                text.setLayoutParams(params);
                text.setGravity(Gravity.CENTER_HORIZONTAL);
                text.setTextSize(16);
                text.setTextColor(Color.BLACK);
                root.addView(text);
            }
            return root;
        }

        protected void bindRow(BaseViewHolder helper, Object[] item) {
            // Writes item[i] into the i-th cell for each column, so each item must hold at least
            // as many values as there are columns. A value whose text is empty is shown as "--".
            ViewGroup row = (ViewGroup) helper.itemView;
            for (int i = 0; i < columnWeights.length; i++) {
                TextView text = (TextView) row.getChildAt(i);
                String txt = item[i].toString();
                if (TextUtils.isEmpty(txt)) {
                    txt = "--";
                }
                text.setText(txt);
            }
        }
    }

    /**
     * Rebuilds rows from the first non-null list. Each row holds the measure time formatted with
     * style 1, followed by that kind's values in header column order. When all four lists are
     * null, rows keeps whatever value it had before.
     */
    private void refreshData() {
        if (weightList != null) {
            rows = new ArrayList<>();
            for (WeightData weightData : weightList) {
                Object[] data = new Object[]{
                        DateUtils.formatByStyle(weightData.getMeasureTime(), 1),
                        weightData.getWeight(),
                        weightData.getFat()
                };
                rows.add(data);
            }
        } else if (bpList != null) {
            rows = new ArrayList<>();
            for (BpData bpData : bpList) {
                // Four values, matching the four blood pressure columns.
                Object[] data = new Object[]{
                        DateUtils.formatByStyle(bpData.getMeasureTime(), 1),
                        bpData.getSystolicPressure(),
                        bpData.getDiastolicPressure(),
                        bpData.getHeartRate()
                };
                rows.add(data);
            }
        } else if (bloodSugarList != null) {
            rows = new ArrayList<>();
            for (BloodSugarData bloodSugarData : bloodSugarList) {
                Object[] data = new Object[]{
                        DateUtils.formatByStyle(bloodSugarData.getMeasureTime(), 1),
                        bloodSugarData.getBloodSugar(),
                        bloodSugarData.getResult()
                };
                rows.add(data);
            }
            // Only for blood sugar with at least one row, a footer with the standards tip is added
            // below the list, padded 20dp on every side.
            if(rows.size()>0){
                TextView text = new TextView(activity);
                text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.BLACK);
                int p = DimenUtil.dpToPx(activity, 20f);
                text.setPadding(p, p, p, p);
                if (Build.VERSION.SDK_INT >= 16) {
                    text.setPaddingRelative(p, p, p, p);
                }
                text.setText(R.string.cy_blood_sugar_standard_tips);
                adapter.setFooterView(text);
            }
        } else if (temperatureList != null) {
            rows = new ArrayList<>();
            for (TemperatureData temperatureData : temperatureList) {
                Object[] data = new Object[]{
                        DateUtils.formatByStyle(temperatureData.getMeasureTime(), 1),
                        temperatureData.getTemperature(),
                        temperatureData.getResult()
                };
                rows.add(data);
            }
        }
        // The header is shown whenever rows is non-null, even when it is empty; in that case the
        // adapter's empty view appears below the header.
        adapter.setNewData(rows);
        headerView.setVisibility(rows == null ? View.GONE : View.VISIBLE);
    }
}
