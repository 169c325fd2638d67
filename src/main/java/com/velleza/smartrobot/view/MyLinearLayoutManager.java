package com.velleza.smartrobot.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 动作详情页（ViewPager 里的两个列表）用的纵向 LinearLayoutManager
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
