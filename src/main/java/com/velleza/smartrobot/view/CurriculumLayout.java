/*
 * Draws a week timetable in a FrameLayout: a month label, a header row of dates and weekday names,
 * grid lines, a "+" in each of the 7×8 cells, and child buttons for lesson numbers and stored
 * courses. setData, setCurriculum and deleteCurriculum fill a weekday→lesson→CurriculumInfo
 * SparseArray but do not redraw. Callers then call notifDataChanaged, whose flag makes the next
 * onDraw build the lesson buttons and post a task that re-adds all children. Runs of adjacent
 * same-name lessons become one coloured button. The first onLayout fixes cell sizes at five
 * columns per visible width, and a tap on an empty cell places an add button.
 */
package com.velleza.smartrobot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.velleza.smarthome.cylife.util.DrawableUtil;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurriculumLayout extends FrameLayout {

    /**
     * The grid has MAX_LESSONS rows below the header and MAX_DAYS columns right of the lesson
     * column; the drawing loops and the measured size both use these counts.
     */
    public static final int MAX_LESSONS = 8;
    public static final int MAX_DAYS = 7;

    /**
     * The outer key is the column index 0–6, where 0 is the Monday computed in init; the inner key
     * is the zero-based lesson row. A day's inner array may exist but be empty, for example after
     * a tap on an empty cell.
     */
    private SparseArray<SparseArray<CurriculumInfo>> lessons;

    /**
     * Stays zero until the first onLayout, and that zero test is what limits the size computation
     * to a single run.
     */
    float curriculumInfoWidth;//课程表每格宽度，顶部星期行除外
    float curriculumInfoHeight;//课程表每格高度，左侧的课程行除外

    private String[] months;
    private String[] weeks;
    private String format_day;

    private View.OnClickListener mOnCurriculumClickLestener;
    private View.OnLongClickListener mOnCurriculumDeleteLestener;
    private OnLessonClickLestener mOnLessonClickLestener;

    private Paint mPaint;
    private TextPaint mTextPaint;
    private Paint.FontMetrics fm;
    /**
     * Fourteen colour ints. setData hands them out at random, one per distinct course name, and
     * addStatedButton falls back to them for names that got none.
     */
    private Integer[] colors = new Integer[]{-14254099, -13982737, -9126634, -630617, -4895001, -1096897, -2779846, -2134715, -15890765, -10870560, -2812561, -5906393, -15621345, -16677129};

    /**
     * Maps a course name to its background colour so every block of the same course shares one
     * colour; only setData clears it.
     */
    private Map<String, Integer> curriculumColors = new HashMap<String, Integer>();

    /**
     * Starts true so the first draw builds the child buttons; onDraw clears it and
     * notifDataChanaged sets it again.
     */
    private boolean isDataChanaged = true;

    private GestureDetectorCompat mDetector;

    private int weekDaysLayoutHeight = 0;//显示星期的行高度
    private int lessonsLayoutWidth = 0;//显示课程行列宽度
    private int dividerLineSize = 0;//线的宽度
    /**
     * The single add button placed by a tap on an empty cell; it is replaced on each such tap and
     * removed with all other children when the buttons are rebuilt.
     */
    private StatedButton addButton;

    private int dividerLineColor = -7777637;//划线默认颜色
    private int todayWeekDayColor = -16711152;//今天的星期颜色
    private int lessonButtonNormalColor = 0x00000000;
    private int lessonButtonPressedColor = -1886825829;

    /**
     * Zero-based Calendar.MONTH of this week's Monday, used to index months.
     */
    private int showMonth;//显示第几个月份
    /**
     * Day-of-month numbers for Monday through Sunday of the current week, e.g. 29, 30, 1, 2, 3, 4,
     * 5 when the week crosses into a 30-day month's successor.
     */
    private int[] days = new int[7];//显示日期
    private int todayInWeek;//今天是星期几(1-7)
    private int showingDays = 5;//显示可见天数

    /**
     * Fallback sizes, read by onLayout only when the measured size is not positive; init fills
     * them from the display metrics.
     */
    private int showingWidth;
    private int showingHeight;

    public CurriculumLayout(Context context) {
        super(context);
        init();
    }

    public CurriculumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurriculumLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    //每个课程数据信息的类
    public static class CurriculumInfo {
        public int lesson;//第几节课
        public int weekday;//星期几
        public int centX;
        public int centY;
        public String name;//名称


        public CurriculumInfo() {
        }

    }

    /**
     * @return float
     * @Title: getCurriculumInfoWidth
     * @Description: 获取每大格的宽度
     * 包含线的宽度,线头顶部星期行为第0行,课程表左侧课程行为第0列
     */
    public float getCurriculumInfoWidth() {
        return curriculumInfoWidth;
    }

    /**
     * @return float
     * @Title: getCurriculumInfoHeight
     * @Description: 获取每大格的高度
     * 包含线的宽度, 线头顶部星期行为第0行,课程表左侧课程行为第0列
     */
    public float getCurriculumInfoHeight() {
        return curriculumInfoHeight;
    }


    /**
     * @return int
     * @Title: getWeekDaysLayoutHeight
     * @Description: 获得星期一行的高度，单位为px
     */
    public int getWeekDaysLayoutHeight() {
        return this.weekDaysLayoutHeight;
    }

    /**
     * @return int
     * @Title: getLessonsLayoutWidth
     * @Description: 获得显示课程列的宽度，单位为px
     */
    public int getLessonsLayoutWidth() {
        return this.lessonsLayoutWidth;
    }

    /**
     * @return void
     * @Title: setWeekDaysLayoutHeight
     * @Description: 设置星期一行高度，单位为px
     */
    public void setWeekDaysLayoutHeight(int weekDaysLayoutHeight) {
        // Cell heights are computed once in the first onLayout from this value, so a later change
        // shifts the drawing offsets but not the cell height.
        this.weekDaysLayoutHeight = weekDaysLayoutHeight;
    }

    /**
     * @return void
     * @Title: setLessonsLayoutWidth
     * @Description: 设置显示课程列的宽度
     */
    public void setLessonsLayoutWidth(int lessonsLayoutWidth) {
        // Cell widths are computed once in the first onLayout from this value, so a later change
        // shifts the drawing offsets but not the cell width.
        this.lessonsLayoutWidth = lessonsLayoutWidth;
    }

    /**
     * @return void
     * @Title: setDividerLineSize
     * @Description: 设置网格线的粗细，单位为px
     */
    public void setDividerLineSize(int dividerLineSize) {
        // Read on every draw, so a change shows after the next invalidate.
        this.dividerLineSize = dividerLineSize;
    }

    /**
     * @return void
     * @Title: setLessonButtonNormalColor
     * @Description: 设置每节课按钮未被选中时的背景色
     */
    public void setLessonButtonNormalColor(int lessonButtonNormalColor) {
        // Read only when onDraw rebuilds the lesson-number buttons, so it applies after the next
        // notifDataChanaged.
        this.lessonButtonNormalColor = lessonButtonNormalColor;
    }

    /**
     * @return void
     * @Title: setLessonButtonPressedColor
     * @Description: 设置每节课按钮被选中时的背景色
     */
    public void setLessonButtonPressedColor(int lessonButtonPressedColor) {
        // Like the normal colour, this is read only when the lesson-number buttons are rebuilt.
        this.lessonButtonPressedColor = lessonButtonPressedColor;
    }

    /**
     * @return void
     * @Title: setShowingWidth
     * @Description: 设置课程表的宽度
     * 此方法应该在首次布局以前调用,否则不会生效
     */
    public void setShowingWidth(int width) {
        // init runs in the constructor and fills this from the display width, so this call
        // replaces that value; onLayout reads it only when the measured width is zero or less.
        this.showingWidth = width;
    }

    /**
     * @return void
     * @Title: setShowingHeight
     * @Description: 设置课程表的高度
     * 此方法应该在首次布局以前调用,否则不会生效
     */
    public void setShowingHeight(int height) {
        // Replaces the display height set by init; onLayout reads it only when the measured height
        // is zero or less.
        this.showingHeight = height;
    }

    /**
     * @return void
     * @Title: clearAddButton
     * @Description: 清除添加课程按钮
     */
    public void clearAddButton() {
        // Removes the view without requesting a layout pass; the field still refers to the removed
        // button.
        if (addButton != null) {
            removeViewInLayout(addButton);
        }
    }

    /**
     * @return int
     * @Title: getRealDayOfWeek
     * @Description: 获取星期几，换算为周一为1、周日为7
     */
    private int getRealDayOfWeek(Calendar calendar) {
        // Calendar.DAY_OF_WEEK is 1 for Sunday through 7 for Saturday whatever the first day of
        // the week is, so both branches map alike: Wednesday (4) gives 3 and Sunday (1) gives 7.
        int fstDayOfWeek = calendar.getFirstDayOfWeek();
        boolean isSunFirst = fstDayOfWeek == Calendar.SUNDAY;
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (isSunFirst) {
            dayOfWeek--;
            if (dayOfWeek == 0) {
                dayOfWeek = 7;
            }
            return dayOfWeek;
        }
        return dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
    }

    private void init() {
        // In a freshly constructed view the size, column and line fields are still zero here, so
        // these checks fill in their defaults.
        if (showingWidth == 0)
            showingWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
        if (showingHeight == 0)
            showingHeight = this.getContext().getResources().getDisplayMetrics().heightPixels;
        this.lessons = new SparseArray<SparseArray<CurriculumInfo>>();
        Calendar calendar = Calendar.getInstance();

        todayInWeek = getRealDayOfWeek(calendar);

        //今天对月份和日期的显示
        if (todayInWeek > 1) {
            // Moves the calendar back to this week's Monday: on Wednesday the 10th, 10 + 1 - 3
            // gives the 8th. A result below 1 is rolled into the previous month by the lenient
            // default Calendar, which is why showMonth is read only afterwards.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1 - todayInWeek);
        }
        showMonth = calendar.get(Calendar.MONTH);
        //获取当前周的日期
        for (int i = 0; i < days.length; i++) {
            days[i] = calendar.get(Calendar.DAY_OF_MONTH);
            // Advances one day per pass; setting the 31st of a 30-day month rolls to the 1st of
            // the next, so days stays correct across a month end.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        }

        months = getResources().getStringArray(R.array.month_array);
        weeks = getResources().getStringArray(R.array.week_array);
        format_day = getResources().getString(R.string.format_day);
        if (dividerLineSize == 0)
            dividerLineSize = 2;
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtils.sp2px(getContext(), 12f));
        // The lesson column is made wide enough for this month's name at 12sp plus 20dp of
        // padding, converted to pixels.
        if (lessonsLayoutWidth == 0)
            lessonsLayoutWidth = (int) (textPaint.measureText(months[showMonth]) + DensityUtils.dp2px(getContext(), 20f));
        // The header height is 32sp plus 20dp, converted to pixels.
        if (weekDaysLayoutHeight == 0)
            weekDaysLayoutHeight = DensityUtils.sp2px(getContext(), 32f) + DensityUtils.dp2px(getContext(), 20f);
        //初始化手势
        mDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Maps the tap to a column by truncating the offset past the lesson column; -1
                // means the lesson column itself. With a 100 px lesson column and 150 px cells, x
                // = 420 gives (420 - 100) / 150 = 2.13, so column 2.
                int weekday = event.getX() <= lessonsLayoutWidth ? -1 : (int) ((event.getX() - lessonsLayoutWidth) * 1f / curriculumInfoWidth);
                // The same mapping for rows below the header; -1 means the header row.
                int lesson = event.getY() <= weekDaysLayoutHeight ? -1 : (int) ((event.getY() - weekDaysLayoutHeight) * 1f / curriculumInfoHeight);
                Log.w("onSingleTapUp()", "weekday:" + weekday + ",lesson:" + lesson + ",  x:" + event.getX() + ",y:" + event.getY());
                if (weekday >= 0 && lesson >= 0) {
                    SparseArray<CurriculumInfo> __lessons = lessons.get(weekday);
                    // Only empty cells get the add button: no day array, no entry, or an entry
                    // with an empty name.
                    if (__lessons == null || __lessons.get(lesson) == null || TextUtils.isEmpty(__lessons.get(lesson).name)) {

                        // Removes the previous add button so at most one is shown.
                        clearAddButton();
                        addButton = new StatedButton(getContext());
                        Drawable drawable = getResources().getDrawable(R.drawable.add_curriculum);
                        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        // Centres the drawable in the cell: with 150 px cells, a 100 px lesson
                        // column, a 60 px icon and column 2, the margin is 2·150 + 45 + 100 = 445.
                        frameLayoutParams.leftMargin = (int) (weekday * curriculumInfoWidth + (curriculumInfoWidth - frameLayoutParams.width) / 2.0f + lessonsLayoutWidth);
                        frameLayoutParams.topMargin = (int) (lesson * curriculumInfoHeight + (curriculumInfoHeight - frameLayoutParams.height) / 2.0f + weekDaysLayoutHeight);
                        addView(addButton, frameLayoutParams);
                        addButton.setBackgroundDrawable(drawable);
                        SparseArray<CurriculumInfo> lesl = __lessons;
                        // Stores a new empty day array for this column; the CurriculumInfo built
                        // below is not put into it.
                        if (lesl == null) {
                            lesl = new SparseArray<CurriculumInfo>();
                            lessons.put(weekday, lesl);
                        }
                        CurriculumInfo curriculumInfo = lesl.get(lesson);

                        List<CurriculumInfo> curriculumInfo1 = new ArrayList<CurriculumInfo>();
                        if (curriculumInfo == null) {
                            curriculumInfo = new CurriculumInfo();
                            curriculumInfo.lesson = lesson;
                            curriculumInfo.weekday = weekday;
                        }

                        // The tag is a list, the same shape addStatedButton uses, so one click
                        // listener can read both kinds of button.
                        curriculumInfo1.add(curriculumInfo);
                        addButton.setTag(curriculumInfo1);
                        addButton.setOnClickListener(mOnCurriculumClickLestener);
                        // Returning true marks the tap as handled; taps on filled cells, the
                        // header row or the lesson column return false.
                        return true;
                    }
                }
                return false;
            }
        });

        // ViewGroups skip onDraw by default; without this the grid and labels would not be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Fills four sample slots; nothing shows until notifDataChanaged is called.
     */
    public void test() {
        setCurriculum(0, 0, "语文");
        setCurriculum(1, 1, "语文");
        setCurriculum(2, 1, "语文");
        setCurriculum(3, 4, "音乐");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs once; the cell sizes then stay fixed even if the view is later laid out at another
        // size.
        if (curriculumInfoWidth == 0) {
            int measuredWidth = getMeasuredWidth() <= 0 ? showingWidth : getMeasuredWidth();
            int measuredHeight = getMeasuredHeight() <= 0 ? showingHeight : getMeasuredHeight();
            //每屏显示5天
            curriculumInfoWidth = (measuredWidth - lessonsLayoutWidth) * 1.0f / 5;
            // Eight rows share the height under the header: 1920 px with a 150 px header gives
            // 221.25 px per row.
            curriculumInfoHeight = (measuredHeight - weekDaysLayoutHeight) * 1.0f / MAX_LESSONS;
            setMeasuredDimension((int) curriculumInfoWidth * MAX_DAYS + lessonsLayoutWidth, (int) (curriculumInfoHeight * MAX_LESSONS + weekDaysLayoutHeight));
            // The minimum sizes keep later measure passes from shrinking the view below the full
            // seven-column grid.
            setMinimumHeight(getMeasuredHeight());
            setMinimumWidth(getMeasuredWidth());
            // Forces the children to be laid out against the new size.
            changed = true;
        }
        Log.w("onLayout()", "measuredWidth:" + getMeasuredWidth());
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.w("CurriculumLayout", "onDraw()");
        String degue = null;
        // Paints are built on the first draw; mPaint draws the month, grid lines and "+" marks,
        // and its font metrics are cached for the baseline maths.
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setTextSize(DensityUtils.sp2px(getContext(), 14f));
            mPaint.setColor(dividerLineColor);
            fm = mPaint.getFontMetrics();
        }
        if (mTextPaint == null) {
            mTextPaint = new TextPaint();
        }

        //月份
        degue = months[showMonth];
        // Centres the month name in the top-left corner; the baseline is half the header height,
        // minus descent, plus half the font's full height, which puts the text's middle near the
        // header's middle.
        canvas.drawText(degue, lessonsLayoutWidth / 2 - mPaint.measureText(months[showMonth]) / 2.0f, weekDaysLayoutHeight / 2 - fm.descent + (fm.bottom - fm.top) / 2f, mPaint);
        for (int i = 0; i < MAX_DAYS; i++) {
            // todayInWeek is 1–7 and columns are 0–6, so column i is today when i + 1 matches;
            // that column is drawn larger and in the today colour.
            if (todayInWeek == i + 1) {
                mTextPaint.setTextSize(DensityUtils.sp2px(getContext(), 14f));
                mTextPaint.setColor(todayWeekDayColor);
            } else {
                mTextPaint.setTextSize(DensityUtils.sp2px(getContext(), 12f));
                mTextPaint.setColor(dividerLineColor);
            }
            degue = String.format(format_day, days[i]) + "\n" + weeks[i];
            // The newline splits the text into two centred lines within the cell width less 4 px;
            // the canvas is then moved to the cell's centre and back so later drawing keeps the
            // original origin.
            StaticLayout staticLayout = new StaticLayout(degue, mTextPaint, (int) (curriculumInfoWidth - 4), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, true);
            int offY = (weekDaysLayoutHeight - staticLayout.getHeight()) / 2;
            int offX = (int) ((curriculumInfoWidth - staticLayout.getWidth()) * 1f / 2 + lessonsLayoutWidth + i * curriculumInfoWidth);
            canvas.translate(offX, offY);
            staticLayout.draw(canvas);
            canvas.translate(-offX, -offY);
        }
        //划线
        for (int i = 0; i < 9; i++) {
            int measuredHeight = 0;
            int offX = 0;
            if (i == 0) {
                measuredHeight = getMeasuredHeight();
            } else if (i == 1) {
                offX = lessonsLayoutWidth - dividerLineSize / 2;
                measuredHeight = getMeasuredHeight();
            } else if (i == 8) {
                offX = getMeasuredWidth() - dividerLineSize;
                measuredHeight = getMeasuredHeight();
            } else {
                offX = (int) (lessonsLayoutWidth + (i - 1) * curriculumInfoWidth - dividerLineSize * 1f / 2);
                measuredHeight = weekDaysLayoutHeight;
            }
            canvas.drawRect(offX, 0, offX + dividerLineSize, measuredHeight, mPaint);
        }

        // Ten horizontal rects, each drawn just above its y: the top edge, the header's bottom and
        // the grid's bottom span the full width, while the seven between lessons, i = 2 to 8,
        // cross only the lesson column.
        for (int i = 0; i < 10; i++) {
            int width = 0;
            int offY = 0;
            if (i == 0) {
                width = getMeasuredWidth();
                offY = dividerLineSize;
            } else if (i == 1) {
                width = getMeasuredWidth();
                offY = weekDaysLayoutHeight;
            } else if (i == 9) {
                width = getMeasuredWidth();
                offY = (int) (weekDaysLayoutHeight + curriculumInfoHeight * (i - 1));
            } else {
                width = lessonsLayoutWidth;
                offY = (int) (weekDaysLayoutHeight + curriculumInfoHeight * (i - 1));
            }
            canvas.drawRect(0, offY - dividerLineSize, width, offY, mPaint);
        }
        //画每节课能点击的按钮
        //设置每节课能点击到的位置，也就是画在相应位置上的"+"图标
        //按课程大格，每节课，每天轮询
        //每节课显示 "1、2、3、4、、、"等字样
        StatedButton[] statedButtons = null;
        // The lesson-number buttons are rebuilt only when data was flagged as changed.
        if (isDataChanaged) {
            statedButtons = new StatedButton[MAX_LESSONS];
        }
        float txtW = mPaint.measureText("+");
        for (int i = 0; i < MAX_DAYS; i++) {
            for (int j = 0; j < MAX_LESSONS; j++) {
                float startY = curriculumInfoHeight / 2f - fm.descent + (fm.bottom - fm.top) / 2f + curriculumInfoHeight * j + weekDaysLayoutHeight;
                // Centres a "+" in every cell, filled or not; course buttons added as children are
                // drawn after onDraw and cover the filled ones.
                canvas.drawText("+", (curriculumInfoWidth - txtW) / 2f + i * curriculumInfoWidth + lessonsLayoutWidth, startY, mPaint);

                if (isDataChanaged) {
                    // Only the first column's pass builds these buttons, giving one per lesson
                    // row.
                    if (i == 0 && j < MAX_LESSONS) {
                        final int lesson = j;
                        StatedButton statedButton = new StatedButton(getContext());
                        statedButton.setGravity(Gravity.CENTER);
                        statedButton.setTextSize(14);
                        statedButton.setTextColor(dividerLineColor);
                        statedButton.setText(String.valueOf(j + 1));

                        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                                lessonsLayoutWidth - 4, (int) (curriculumInfoHeight - 4));
                        frameLayoutParams.leftMargin = 2;
                        // Places the button 2 px inside row j of the lesson column, below the
                        // header.
                        frameLayoutParams.topMargin = (int) (curriculumInfoHeight * (float) (j) + weekDaysLayoutHeight + 2.0f);
                        statedButton.setLayoutParams(frameLayoutParams);
                        // The background switches between the normal and pressed colours with the
                        // button's pressed state.
                        statedButton.setBackgroundDrawable(DrawableUtil.createShapeStateList(0, new float[]{(float) 8},
                                new int[][]{new int[]{-android.R.attr.state_pressed},
                                        new int[]{lessonButtonNormalColor}},
                                new int[][]{new int[]{android.R.attr.state_pressed},
                                        new int[]{lessonButtonPressedColor, -2039584, 1}}));
                        statedButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                if (mOnLessonClickLestener != null) {
                                    // Reports the zero-based row, while the button text shows j +
                                    // 1.
                                    mOnLessonClickLestener.onLessonClick(lesson);
                                }
                            }
                        });
                        statedButtons[j] = statedButton;
                    }

                }
            }
        }
        if (isDataChanaged) {
            // Cleared now so later redraws skip the rebuild until notifDataChanaged is called
            // again.
            isDataChanaged = false;
            final StatedButton[] lessonButtons = statedButtons;
            // Child views are changed in a posted task instead of during this draw pass.
            post(new Runnable() {
                @Override
                public void run() {
                    // Removes every child, including old course buttons and any add button, before
                    // re-adding the current set.
                    removeAllViewsInLayout();
                    if (lessonButtons != null)
                        for (StatedButton lessonButton : lessonButtons) {
                            if (lessonButton != null)
                                addView(lessonButton);
                        }
                    if (lessons.size() == 0) {
                        return;
                    }
                    // For each column, walks rows 0–7 and groups consecutive rows with the same
                    // name into one button. For example, Math in rows 0, 1 and 3 gives one button
                    // over rows 0–1 and another for row 3, because the empty row 2 leaves no
                    // previous entry to match.
                    for (int i = 0; i < MAX_DAYS; i++) {
                        SparseArray<CurriculumInfo> arrayLessons = lessons.get(i);
                        if (arrayLessons != null && arrayLessons.size() > 0) {
                            int size = arrayLessons.size();
                            List<CurriculumInfo> curriculumInfos = new ArrayList<CurriculumInfo>();
                            CurriculumInfo curriculumInfo1 = null;
                            CurriculumInfo curriculumInfo2 = null;
                            //只有一节课时已在循环中添加
                            boolean addedSingle = false;
                            for (int k = 0; k < MAX_LESSONS; k++) {
                                // Holds the previous row's entry, or null if that row had none.
                                curriculumInfo2 = curriculumInfo1;

                                curriculumInfo1 = arrayLessons.get(k);
                                if (curriculumInfo1 == null || TextUtils.isEmpty(curriculumInfo1.name)) {
                                    continue;
                                }
                                // size counts stored entries, including ones with empty names;
                                // with exactly one entry it is added on its own and the loop
                                // stops.
                                if (size > 1) {

                                    if (curriculumInfos.isEmpty() || (curriculumInfo2 != null && curriculumInfo1.name.equals(curriculumInfo2.name))) {
                                        curriculumInfos.add(curriculumInfo1);
                                    } else if (curriculumInfos.size() > 0) {
                                        addStatedButton(curriculumInfos);
                                        curriculumInfos = new ArrayList<CurriculumInfo>();
                                        curriculumInfos.add(curriculumInfo1);
                                    } else {
                                        curriculumInfos.add(curriculumInfo1);
                                    }
                                } else if (size == 1) {
                                    curriculumInfos.add(curriculumInfo1);
                                    StatedButton statedButton = addStatedButton(curriculumInfos);
                                    addedSingle = true;
                                    break;
                                }
                            }
                            // Flushes the last run, which the loop leaves pending.
                            if (!addedSingle && curriculumInfos.size() > 0) {
                                curriculumInfo2 = curriculumInfos.get(0);
                                StatedButton statedButton = addStatedButton(curriculumInfos);
                            }
                        }
                    }

                }
            });
        }
        super.onDraw(canvas);
    }

    /**
     * @return void
     * @Title: deleteCurriculum
     * @Description: 删除指定课程
     */
    public void deleteCurriculum(int lesson, int weekday) {
        // Removes only the stored entry; the name's colour stays, and the view changes only after
        // notifDataChanaged.
        SparseArray<CurriculumInfo> arrayLessons = lessons.get(weekday);
        if (arrayLessons != null) {
            arrayLessons.remove(lesson);
        }
    }

    /**
     * @return void
     * @Title: setData
     * @Description: 设置课程表数据
     */
    public void setData(List<CurriculumInfo> curriculumInfos) {
        // Replaces all data: colours and lessons are cleared before the new entries are stored.
        this.curriculumColors.clear();
        this.lessons.clear();
        // A mutable copy of the palette; each colour taken is removed so distinct names get
        // distinct colours until all fourteen are used, and the copy is refilled before the next
        // pick.
        List<Integer> __colors = new ArrayList<Integer>(Arrays.asList(colors));
        // A null list leaves the table empty.
        if (curriculumInfos != null) {

            // Collects the names only to learn whether any of them is non-empty.
            String[] degue = new String[curriculumInfos.size()];
            int i = degue.length;
            for (CurriculumInfo curriculumInfo : curriculumInfos) {
                degue[--i] = curriculumInfo.name;
                setCurriculum(curriculumInfo.lesson, curriculumInfo.weekday, curriculumInfo.name);
                if (__colors.isEmpty()) {
                    __colors = new ArrayList<Integer>(Arrays.asList(colors));
                }
                if (!TextUtils.isEmpty(curriculumInfo.name) && !curriculumColors.containsKey(curriculumInfo.name)) {
                    int k = (int) (Math.random() * __colors.size());
                    curriculumColors.put(curriculumInfo.name, __colors.get(k));
                    __colors.remove(k);
                }
            }
            boolean containNoNullValue = false;
            for (int j = 0; j < degue.length; j++) {
                if (!TextUtils.isEmpty(degue[j])) {
                    containNoNullValue = true;
                }
            }
            // A non-null list with no named course, including an empty list, gets a placeholder
            // entry with the none_course text at column 0, row 0, and its own colour.
            if (containNoNullValue == false) {
                SparseArray<CurriculumInfo> arrayLessons = lessons.get(0);
                if (arrayLessons == null)
                    arrayLessons = new SparseArray<CurriculumInfo>();

                CurriculumInfo curriculumInfo = new CurriculumInfo();
                curriculumInfo.lesson = 0;
                curriculumInfo.weekday = 0;
                curriculumInfo.name = getResources().getString(R.string.none_course);

                int k = (int) (Math.random() * __colors.size());
                curriculumColors.put(getResources().getString(R.string.none_course), __colors.get(k));
                __colors.remove(k);


                arrayLessons.put(0, curriculumInfo);
                lessons.put(0, arrayLessons);

            }
        }

    }

    /**
     * @return void
     * @Title: setCurriculum
     * @Description: 设置单个课程的数据, weekday表示星期几，lesson表示第几节，name表示课程的名称
     */
    public void setCurriculum(int lesson, int weekday, String name) {
        // Replaces any entry in the same slot; the argument order is lesson, then weekday. No
        // colour is assigned here, so addStatedButton picks one when the button is built.
        SparseArray<CurriculumInfo> arrayLessons = lessons.get(weekday);
        if (arrayLessons == null)
            arrayLessons = new SparseArray<CurriculumInfo>();
        CurriculumInfo curriculumInfo = new CurriculumInfo();
        curriculumInfo.lesson = lesson;
        curriculumInfo.weekday = weekday;
        curriculumInfo.name = name;
        arrayLessons.put(lesson, curriculumInfo);
        lessons.put(weekday, arrayLessons);
    }

    /**
     * @Title: notifDataChanaged
     * @Description: 在更改过数据以后调用此方法以显示数据
     * @return void
     */
    public void notifDataChanaged() {
        // The flag makes the next onDraw rebuild all child buttons, and invalidate schedules that
        // draw.
        isDataChanaged = true;
        invalidate();
    }

    /**
     * @Title: addStatedButton
     * @Description: 添加状态按钮,在相应的位置显示课程
     * @param curriculumInfos
     * @return StatedButton
     */
    private StatedButton addStatedButton(List<CurriculumInfo> curriculumInfos) {
        StatedButton statedButton = new StatedButton(getContext());
        CurriculumInfo curriculumInfo = curriculumInfos.get(0);
        Log.w("addStatedButtonc()", "size:" + curriculumInfos.size());
        // The size spans the run: the cell width less 10 by n rows less 10, so two rows of 221.25
        // px give 432 px. The margins place it 5 px inside the first entry's cell, which is the
        // run's top row because rows are grouped in ascending order.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams((int) (curriculumInfoWidth - 10), (int) (curriculumInfoHeight * curriculumInfos.size() - 10));
        frameLayoutParams.leftMargin = (int) (curriculumInfo.weekday * curriculumInfoWidth + 5 + lessonsLayoutWidth);
        frameLayoutParams.topMargin = (int) (curriculumInfo.lesson * curriculumInfoHeight + 5 + weekDaysLayoutHeight);
        addView(statedButton, frameLayoutParams);
        statedButton.setwidth((int) (curriculumInfoWidth - 10));
        statedButton.setheight((int) (curriculumInfoHeight * curriculumInfos.size() - 10));
        statedButton.setTag(curriculumInfos);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(20);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(2, -5329234);
        // Names with no colour yet, such as ones added through setCurriculum, get a random palette
        // colour that is stored so later rebuilds reuse it.
        Integer color = curriculumColors.get(curriculumInfo.name);
        if (color == null) {
            color = colors[(int) (Math.random() * colors.length)];
            curriculumColors.put(curriculumInfo.name, color);
        }
        gradientDrawable.setColor(color);
        statedButton.setBackgroundDrawable(gradientDrawable);
        statedButton.setGravity(Gravity.CENTER);
        statedButton.setTextColor(Color.WHITE);
        statedButton.setTextSize(14);
        statedButton.setText(curriculumInfo.name);

        // The listeners are bound when the button is built, so listeners set later apply only
        // after the next rebuild; both receive the button whose tag is the run's list.
        statedButton.setOnClickListener(mOnCurriculumClickLestener);
        statedButton.setOnLongClickListener(mOnCurriculumDeleteLestener);
        return statedButton;
    }


    public void setOnCurriculumClickLestener(View.OnClickListener lestener) {
        this.mOnCurriculumClickLestener = lestener;
    }

    public void setOnCurriculumDeleteLestener(View.OnLongClickListener lestener) {
        this.mOnCurriculumDeleteLestener = lestener;
    }

    /**
     * @param lestener
     * @return void
     * @Title: setOnLessonClickLestener
     * @Description: 设置每节课被点击的事件监听
     */
    public void setOnLessonClickLestener(OnLessonClickLestener lestener) {
        this.mOnLessonClickLestener = lestener;
    }

    /**
     * The lesson index passed is zero-based.
     */
    public interface OnLessonClickLestener {
        public void onLessonClick(int lesson);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true keeps this view receiving the rest of each gesture, which the detector
        // needs in order to report a tap when the finger lifts.
        mDetector.onTouchEvent(ev);
        return true;
    }


}
