/*
 * Shows a summary of the current user's health data and opens a detailed history table for one
 * kind of measurement when its title is tapped. onCreateView inflates the layout, looks up the
 * charts and labels, and starts RecordsLoader when a user is signed in. The loader fetches all
 * lists in one HealthDataLoader call and keeps them in records. It then fills the blood pressure
 * graph and the weight and blood sugar curves, each with a year label. onClick passes the matching
 * stored list to a new HealthHistoryFragment so that page can skip its own fetch.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.health.BloodSugarData;
import com.quavarel.mobile.sdk.health.HealthDataLoader;
import com.quavarel.mobile.sdk.health.HealthDataLoader.HealthDataLists;
import com.quavarel.mobile.sdk.health.WeightData;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.DateUtils;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.widgets.HealthCurveView;
import com.velleza.smarthome.cylife.widgets.HealthGraphView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HealthRecordsFragment extends BaseSmartHomeFragment implements View.OnClickListener {

    private HealthGraphView graphBp;
    private HealthCurveView curveWeight, curveBloodSugar, curveTemperature;
    private TextView weightYear, bpYear, bloodSugarYear, temperatureYear;
    private TextView weightUnit, bpUnit, bloodSugarUnit, temperatureUnit;
    private LinearLayout temperatureLayout;

    /**
     * Lists from the last successful load. While it is null, onClick sends no list and the history
     * page fetches its own.
     */
    private HealthDataLists records;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pageHost != null) {
            pageHost.setTitleRes(R.string.cy_health_records);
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
        rootView = inflater.inflate(R.layout.cy_fragment_health_records, null);
        graphBp = (HealthGraphView) rootView.findViewById(R.id.hgv_bp);
        temperatureLayout = (LinearLayout) rootView.findViewById(R.id.ll_temp);
        curveWeight = (HealthCurveView) rootView.findViewById(R.id.hcv_weight);
        curveBloodSugar = (HealthCurveView) rootView.findViewById(R.id.hcv_bs);
        curveTemperature = (HealthCurveView) rootView.findViewById(R.id.hcv_temp);
        weightYear = (TextView) rootView.findViewById(R.id.tv_weight_year);
        bpYear = (TextView) rootView.findViewById(R.id.tv_bp_year);
        bloodSugarYear = (TextView) rootView.findViewById(R.id.tv_bs_year);
        temperatureYear = (TextView) rootView.findViewById(R.id.tv_temp_year);
        weightUnit = (TextView) rootView.findViewById(R.id.tv_weight_unit);
        bpUnit = (TextView) rootView.findViewById(R.id.tv_bp_unit);
        bloodSugarUnit = (TextView) rootView.findViewById(R.id.tv_bs_unit);
        temperatureUnit = (TextView) rootView.findViewById(R.id.tv_temp_unit);
        // All four title views share onClick, which tells them apart by view id.
        rootView.findViewById(R.id.tv_weight).setOnClickListener(this);
        rootView.findViewById(R.id.tv_bs).setOnClickListener(this);
        rootView.findViewById(R.id.tv_bp).setOnClickListener(this);
        rootView.findViewById(R.id.tv_temp).setOnClickListener(this);

        // Unit labels; only the blood sugar label gets an explicit unit after the word.
        weightUnit.setText(activity.getString(R.string.cy_unit)+"");
        bpUnit.setText(activity.getString(R.string.cy_unit)+"");
        bloodSugarUnit.setText(activity.getString(R.string.cy_unit)+":mmol/L");
        temperatureUnit.setText(activity.getString(R.string.cy_unit)+"");

        // Without a signed-in user nothing is loaded, and the charts keep their initial state.
        if (UserManager.getCurrentUser() != null) {
            loader.userId = UserManager.getCurrentUser().getUserId();
            loader.run();
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        int id = v.getId();
        if (id == R.id.tv_weight) {
            bundle.putInt("HeathDataHeathDataType", 0);
            if (records != null) {
                bundle.putSerializable("HeathData", (Serializable) records.weightList);
            }
        } else if (id == R.id.tv_bs) {
            bundle.putInt("HeathDataHeathDataType", 2);
            if (records != null) {
                bundle.putSerializable("HeathData", (Serializable) records.bloodSugarList);
            }
        } else if (id == R.id.tv_bp) {
            bundle.putInt("HeathDataHeathDataType", 1);
            if (records != null) {
                bundle.putSerializable("HeathData", (Serializable) records.bpList);
            }
        } else if (id == R.id.tv_temp) {
            bundle.putInt("HeathDataHeathDataType", 3);
            if (records != null) {
                bundle.putSerializable("HeathData", (Serializable) records.temperatureList);
            }
        }

        // The new page shares this fragment's page host, so its own onHiddenChanged can set the
        // title and back action there.
        BaseSmartHomeFragment historyFragment = new HealthHistoryFragment();
        historyFragment.setPageHost(pageHost);
        historyFragment.setArguments(bundle);
        pageHost.showFragment(0, historyFragment);
    }

    /**
     * Created together with the fragment; onCreateView sets userId before calling run.
     */
    private RecordsLoader loader = new RecordsLoader();

    /**
     * Fetches all health lists for userId in one call. userId must be set before run is called.
     */
    private class RecordsLoader implements Runnable {

        String userId;

        @Override
        public void run() {
            // onStart shows a loading subtitle, and onError dismisses loading and shows the
            // message for the error code in the title.
            HealthDataLoader.loadHealthData(userId, false, new DataCallback<HealthDataLists>() {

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
                public void onSuccess(final HealthDataLists dataLists) {
                    // Stored inside the callback before posting, so onClick can already pass the
                    // lists while the view update is still queued.
                    records = dataLists;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            String format = activity.getString(R.string.format_year);
                            Calendar cal = Calendar.getInstance();
                            // Each section updates only when its list is non-empty; otherwise that
                            // view keeps what it showed. The year label comes from element 0's
                            // measure time, inserted into the format_year string.
                            if (dataLists.bpList != null && dataLists.bpList.size() > 0) {
                                graphBp.setRecords(dataLists.bpList);
                                cal.setTime(dataLists.bpList.get(0).getMeasureTime());
                                bpYear.setText(String.format(format, cal.get(Calendar.YEAR)));
                            }

                            if (dataLists.weightList != null && dataLists.weightList.size() > 0) {
                                List<HealthCurveView.DataPoint> points = new ArrayList<>();
                                // The curve shows at most 7 entries. start is the smaller of 7 and
                                // the list size, and the loop walks from start-1 down to 0, so
                                // points come out in reverse list order. For example, 10 entries
                                // give indices 6 to 0, and 3 entries give 2, 1, 0. Null entries
                                // are skipped, so the curve may hold fewer points than start.
                                int start = Math.min(7, dataLists.weightList.size());
                                for (int i = start - 1; i >= 0; i--) {
                                    WeightData weightData = dataLists.weightList.get(i);
                                    if (weightData != null) {
                                        HealthCurveView.DataPoint dataPoint = new HealthCurveView.DataPoint();
                                        // Each point is labelled with the relative day of its
                                        // measure time and carries the weight as its value.
                                        dataPoint.label = DateUtils.formatRelativeDay(weightData.getMeasureTime());
                                        dataPoint.value = weightData.getWeight();
                                        points.add(dataPoint);
                                    }
                                }

                                cal.setTime(dataLists.weightList.get(0).getMeasureTime());
                                weightYear.setText(String.format(format, cal.get(Calendar.YEAR)));

                                curveWeight.setData(points, false);
                            }

                            if (dataLists.bloodSugarList != null && dataLists.bloodSugarList.size() > 0) {
                                List<HealthCurveView.DataPoint> points = new ArrayList<>();
                                // Same selection as for weight: up to the first 7 blood sugar
                                // entries, walked in reverse, with null entries skipped.
                                int start = Math.min(7, dataLists.bloodSugarList.size());
                                for (int i = start - 1; i >= 0; i--) {
                                    BloodSugarData bloodSugarData = dataLists.bloodSugarList.get(i);
                                    if (bloodSugarData != null) {
                                        HealthCurveView.DataPoint dataPoint = new HealthCurveView.DataPoint();
                                        dataPoint.label = DateUtils.formatRelativeDay(bloodSugarData.getMeasureTime());
                                        dataPoint.value = bloodSugarData.getBloodSugar();
                                        points.add(dataPoint);
                                    }
                                }

                                cal.setTime(dataLists.bloodSugarList.get(0).getMeasureTime());
                                bloodSugarYear.setText(String.format(format, cal.get(Calendar.YEAR)));

                                curveBloodSugar.setData(points, false);
                            }
                        }
                    });
                }
            });
        }
    }
}
