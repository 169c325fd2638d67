// Stand-in for the Design Support Library's TabLayout (com.android.support:design, not served on Maven
// Central). A horizontal strip of text tabs under which an indicator marks the selected tab. setupWithViewPager
// makes one tab per page of the pager's adapter (getPageTitle), keeps them in step with notifyDataSetChanged,
// moves the selection and indicator with the pager's scrolling, and a click on a tab selects that page.
// MODE_FIXED shares the width between the tabs (GRAVITY_FILL) or centres them (GRAVITY_CENTER);
// MODE_SCROLLABLE lets them keep their own width and scroll.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;
    public static final int GRAVITY_FILL = 0;
    public static final int GRAVITY_CENTER = 1;

    private final TabStrip mStrip;
    private int mMode = MODE_FIXED;
    private int mTabGravity = GRAVITY_FILL;
    private final int mTextColor;
    private final int mSelectedTextColor;

    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mStrip.setIndicator(position, positionOffset);
            if (mMode == MODE_SCROLLABLE) {
                scrollToTab(position, positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateFromPagerAdapter();
        }
    };

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        TypedArray a = context.obtainStyledAttributes(new int[] {
                android.R.attr.colorAccent, android.R.attr.textColorSecondary, android.R.attr.textColorPrimary});
        int accent = a.getColor(0, 0xFF009688);
        mTextColor = a.getColor(1, 0x8A000000);
        mSelectedTextColor = a.getColor(2, 0xDE000000);
        a.recycle();
        mStrip = new TabStrip(context, accent);
        addView(mStrip, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        applyModeAndGravity();
    }

    public void setTabMode(int mode) {
        if (mode != mMode) {
            mMode = mode;
            applyModeAndGravity();
        }
    }

    public int getTabMode() {
        return mMode;
    }

    public void setTabGravity(int gravity) {
        if (gravity != mTabGravity) {
            mTabGravity = gravity;
            applyModeAndGravity();
        }
    }

    public int getTabGravity() {
        return mTabGravity;
    }

    /** Makes the tabs from the pager's adapter and links selection both ways. */
    public void setupWithViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        if (mPagerAdapter != null) {
            mPagerAdapter.unregisterDataSetObserver(mAdapterObserver);
        }
        mViewPager = viewPager;
        mPagerAdapter = viewPager != null ? viewPager.getAdapter() : null;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
        }
        if (mPagerAdapter != null) {
            mPagerAdapter.registerDataSetObserver(mAdapterObserver);
        }
        populateFromPagerAdapter();
    }

    private void populateFromPagerAdapter() {
        mStrip.removeAllViews();
        if (mPagerAdapter == null) {
            return;
        }
        int count = mPagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            mStrip.addView(createTabView(mPagerAdapter.getPageTitle(i), i));
        }
        applyModeAndGravity();
        if (count > 0) {
            select(Math.min(mViewPager.getCurrentItem(), count - 1));
        }
    }

    private TextView createTabView(CharSequence title, final int position) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setAllCaps(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = dp(12);
        tab.setPadding(pad, 0, pad, 0);
        tab.setMinimumHeight(dp(48));
        tab.setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}},
                new int[] {mSelectedTextColor, mTextColor}));
        TypedValue outValue = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
            tab.setBackgroundResource(outValue.resourceId);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(position);
                }
            }
        });
        return tab;
    }

    private void select(int position) {
        if (position < 0 || position >= mStrip.getChildCount()) {
            return;
        }
        for (int i = 0; i < mStrip.getChildCount(); i++) {
            mStrip.getChildAt(i).setSelected(i == position);
        }
        mStrip.setIndicator(position, 0f);
        if (mMode == MODE_SCROLLABLE) {
            scrollToTab(position, 0f);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = mStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        View next = mStrip.getChildAt(position + 1);
        float center = tab.getLeft() + tab.getWidth() / 2f;
        if (next != null) {
            center += (next.getLeft() + next.getWidth() / 2f - center) * offset;
        }
        scrollTo(Math.round(center - getWidth() / 2f), 0);
    }

    private void applyModeAndGravity() {
        boolean fill = mMode == MODE_FIXED && mTabGravity == GRAVITY_FILL;
        setFillViewport(fill);
        FrameLayout.LayoutParams slp = (FrameLayout.LayoutParams) mStrip.getLayoutParams();
        slp.gravity = mMode == MODE_FIXED && mTabGravity == GRAVITY_CENTER
                ? Gravity.CENTER_HORIZONTAL : Gravity.START;
        for (int i = 0; i < mStrip.getChildCount(); i++) {
            mStrip.getChildAt(i).setLayoutParams(fill
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        mStrip.setLayoutParams(slp);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    // Row of tab views that draws the selection indicator under the selected tab.
    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final int mIndicatorHeight;
        private int mPosition = -1;
        private float mOffset;

        TabStrip(Context context, int color) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            mPaint.setColor(color);
            mIndicatorHeight = Math.round(2 * context.getResources().getDisplayMetrics().density);
        }

        void setIndicator(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = mPosition >= 0 ? getChildAt(mPosition) : null;
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            if (next != null && mOffset > 0f) {
                left += (next.getLeft() - left) * mOffset;
                right += (next.getRight() - right) * mOffset;
            }
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mPaint);
        }
    }
}
