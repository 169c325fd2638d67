/*
 * Draws a line chart with values placed one per column in a seven-column grid, each column having
 * a vertical grid line, a dot, the value and a label under a shared baseline. setData stores the
 * points and derives the vertical scale in computeRange at once, using the line type read from XML
 * attributes in the constructor. onMeasure derives every pixel position from the given width
 * alone, with the height set to half of it. onDraw reads both results.
 */
package com.velleza.smarthome.cylife.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velleza.smarthome.cylife.R;

import java.util.List;

/**
 * 健康曲线View
 */
public class HealthCurveView extends View {

    /**
     * Drawn one per column from the left in list order; null or empty draws only the axis and the
     * grid.
     */
    private List<DataPoint> points;
    /**
     * When true, value labels are cast to int before drawing, so 72.8 shows as 72.
     */
    private boolean intLabels;

    private Paint paint=new Paint();

    private int graphWidth;
    private int graphHeight;
    private int columnWidth;
    private int leftMargin,rightEdge,topPadding,baselineY;
    /**
     * Vertical scale from computeRange: maxValue maps to topPadding and minValue to baselineY.
     */
    private float maxValue,minValue;

    private int graphColor,textColor;
    /**
     * From the brokenLineType attribute; only values 3 and 0 change how computeRange picks the
     * scale.
     */
    private int lineType;


    public HealthCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.HealthCurveView);
        graphColor=a.getColor(R.styleable.HealthCurveView_graph_color, Color.GRAY);
        textColor=a.getColor(R.styleable.HealthCurveView_txt_color, Color.GRAY);
        lineType=a.getInt(R.styleable.HealthCurveView_brokenLineType, 0);
        a.recycle();
    }

    /**
     * The range is computed before invalidate so the next onDraw uses a scale that matches these
     * points.
     */
    public synchronized void setData(List<DataPoint> points, boolean intLabels){
        this.points = points;
        this.intLabels = intLabels;
        computeRange();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec is used: for 705 px, columnWidth is 100, width 700 (the remainder is
        // dropped), the axis runs 25 to 675, the height is 350 and the plot spans y 35 to 315.
        int size= MeasureSpec.getSize(widthMeasureSpec);

        columnWidth=size/7;
        graphWidth=columnWidth*7;
        leftMargin=columnWidth/4;
        rightEdge=graphWidth-columnWidth/4;

        graphHeight=size/2;

        topPadding=graphHeight/10;
        baselineY=graphHeight*9/10;

        setMeasuredDimension(graphWidth, graphHeight);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(null);
        paint.setAntiAlias(true);

        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(1);

        canvas.drawLine(leftMargin, baselineY, rightEdge, baselineY, paint);


        for(int i=0;i<7;i++){
            final float x = columnWidth * i + columnWidth / 2;
            canvas.drawLine(x, topPadding, x, baselineY, paint);
        }

        if (points == null || points.size() == 0) {
            return;
        }
        float txtHeight=measureTextHeight(26);
        for(int i=0;i<points.size();i++){
            DataPoint bf = points.get(i);
            // Maps the value linearly so maxValue lands on topPadding and minValue on baselineY:
            // with a plot of 35..315 and a range of 50..100, a value of 75 gives y = 35 + 280 * 25
            // / 50 = 175.
            final float x = columnWidth * i + columnWidth / 2, y = topPadding + (baselineY - topPadding) * (maxValue - bf.value) / (maxValue - minValue);
            //使线不超出屏幕
            final float sY = maxValue - bf.value <= 0 ? topPadding : y;
            // Together with sY, pins values at or above maxValue to topPadding and values at or
            // below minValue to baselineY, so dots stay inside the plot.
            final float yy = minValue >= bf.value ? baselineY : sY;

            paint.setColor(graphColor);
            canvas.drawCircle(x, yy, columnWidth / 10, paint);
            paint.setStrokeWidth(columnWidth / 16);
            //画折线
            if(i<points.size()-1){
                DataPoint bfNext = points.get(i+1);
                // The next point's y is computed and clamped the same way, so the segment ends
                // exactly at the next dot.
                final float xNext = columnWidth * (i+1) + columnWidth / 2, yNext = topPadding + (baselineY - topPadding) * (maxValue - bfNext.value) / (maxValue - minValue);
                //使线不超出屏幕
                final float sYNext = maxValue  <= bfNext.value ? topPadding : yNext;
                final float yyNext = minValue >= bfNext.value ? baselineY : sYNext;
                //画线
                canvas.drawLine(x, yy, xNext, yyNext, paint);
            }

            paint.setTextSize(26);
            paint.setColor(textColor);
            // If the dot is within one text height plus a quarter column of the top, the value
            // goes below it (with columnWidth 100, 37 px down); otherwise it goes a quarter column
            // above it.
            float valueDy = yy <= txtHeight + columnWidth / 4 ? yy + columnWidth / 4 + columnWidth / 8 : yy
                    - columnWidth / 4;
            if (intLabels) {
                canvas.drawText("" + (int) bf.value, x, valueDy, paint);
            } else {
                canvas.drawText("" + bf.value, x, valueDy, paint);
            }

            // The column label sits a third of a column below the baseline, in the text colour set
            // above.
            canvas.drawText(bf.label, x, baselineY + columnWidth / 3, paint);
        }

    }

    /**
     * Pads the observed min and max so the curve stays off the plot edges; a null or empty list
     * keeps the previous range.
     */
    private void computeRange(){
        if(null == points || points.isEmpty()){
            return;
        }

        float max = Float.MIN_VALUE;
        float min = Float.MAX_VALUE;
        float sum = 0;
        for(DataPoint bf : points){
            //计算平均值
            sum += bf.value;
            //判断最小值
            if(bf.value < min) {
                min = bf.value;
            }
            //判断最大值
            if(bf.value > max){
                max = bf.value;
            }
        }

        //判断最大值和最小值差值
        float diff = max - min;
        //设置均值
        float avg = sum / points.size();

        //差值在1以内,上下差值0.6
        if(lineType ==3 && diff <= 1){
            // Type 3 with a spread of at most 1 centres the scale on the mean: a mean of 36.5
            // gives 35.9 to 37.1.
            maxValue = avg + 0.6f;
            minValue = avg - 0.6f;
            //差值在2以内,上下差值1.2
        }else if(lineType ==0 && diff <= 2){
            // Type 0 with a spread of at most 2 uses the mean plus or minus 1.2, so for that type
            // it takes precedence over the flat-data branch below.
            maxValue = avg + 1.2f;
            minValue = avg - 1.2f;
            //差值为零,上下浮动均值的一半
        }else if(Math.abs(diff) < 0.01f){
            // For near-identical values in any other case, the scale spans half to one and a half
            // times the mean: all 80 gives 40 to 120.
            maxValue = avg * 1.5f;
            minValue = avg * 0.5f;
        }else{ //上下浮动2/10
            // Otherwise each side is padded by diff / 0.6 * 0.2, a third of the spread: 60 to 90
            // becomes 50 to 100.
            final float gapEvery = diff / 0.6f;
            final float gapFour = gapEvery * 0.2f;
            minValue =  min - gapFour;
            maxValue = max + gapFour;
        }
    }

    /**
     * 获取标签文本所占据的高度
     */
    private float measureTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();

        // Height from the top of the tallest glyph to the descent, rounded up plus 2 px; it only
        // decides whether a value label flips below its dot.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    public static class DataPoint{
        public float value;
        public String label;
    }
}
