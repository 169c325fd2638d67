/*
 * Draws blood-pressure readings as floating bars in seven columns, each bar running from diastolic
 * up to systolic on a fixed 10 to 240 scale over a rounded track. setRecords stores the list and
 * fixes the scale, and onMeasure derives all positions from the width. onDraw paints the axis and
 * the seven tracks, then at most seven records, each with its two values and a relative day label.
 */
package com.velleza.smarthome.cylife.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quavarel.mobile.sdk.util.DateUtils;
import com.quavarel.mobile.sdk.health.BpData;
import com.velleza.smarthome.cylife.R;

import java.util.List;

@SuppressLint("DrawAllocation")
public class HealthGraphView extends View {

    private List< BpData > records;

    private Paint paint=new Paint();

    private int graphWidth,graphHeight;
    private int columnWidth;
    private int leftMargin,rightEdge,topY,bottomY;
    private int barInset;
    /**
     * Set by setRecords to 240 and 10, so the range is 230 whenever records is non-null.
     */
    private int maxValue,minValue;

    /**
     * The LTGRAY initializer is replaced in the constructor by the attribute value, which defaults
     * to GRAY.
     */
    private int backgroundColor=Color.LTGRAY,caiTuanColor,txtColor;




    public HealthGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.HealthHistogram);
        caiTuanColor=a.getColor(R.styleable.HealthHistogram_hg_graph_color, Color.GRAY);
        backgroundColor=a.getColor(R.styleable.HealthHistogram_hg_graph_bg_color, Color.GRAY);
        txtColor=a.getColor(R.styleable.HealthHistogram_hg_txt_color, Color.GRAY);
        a.recycle();
    }

    public void setRecords(List< BpData > bpRecords){
        this.records = bpRecords;

        this.maxValue = 240;
        this.minValue = 10;

        setBackgroundColor(Color.WHITE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size= MeasureSpec.getSize(widthMeasureSpec);

        columnWidth=size/7;
        graphWidth=columnWidth*7;
        leftMargin=columnWidth/4;
        rightEdge=graphWidth-columnWidth/4;

        graphHeight=size/2;

        topY=graphHeight/10;
        bottomY=graphHeight*9/10;

        // Half-width of each bar and track: a tenth of a column on each side of the column centre.
        barInset=columnWidth/10;

        setMeasuredDimension(graphWidth, graphHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(null);
        paint.setAntiAlias(true);

        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(1);

        canvas.drawLine(leftMargin,bottomY,rightEdge,bottomY,paint);

        paint.setColor(backgroundColor);
        for(int i=0;i<7;i++){
            canvas.drawRoundRect(new RectF(columnWidth*i+columnWidth/2-barInset,topY,columnWidth*i+columnWidth/2+barInset,bottomY),columnWidth/8,columnWidth/8,paint);
        }

        if(records==null || records.size()==0){
            return;
        }

        paint.setTextSize(columnWidth/4);
        paint.setTextAlign(Paint.Align.CENTER);

        int range=maxValue-minValue;

        int graphCount=(records.size()>7 ? 7 : records.size());

        // Only the first seven entries are drawn, in reverse: entry 0 goes in the last used column
        // and entry graphCount-1 in the first.
        for(int i=0,j=graphCount-1;i<graphCount && j>=0;i++,j--){

            BpData record=records.get(j);

            //画柱
            paint.setColor(caiTuanColor);
            // Integer maths truncates: with a plot of 35..315, systolic 130 gives 35 + 280 * 110 /
            // 230 = 168 and diastolic 80 gives 315 - 280 * 70 / 230 = 230; readings beyond the
            // scale are pinned to its edge.
            int topHigh=topY+(bottomY-topY)*(maxValue-record.getSystolicPressure())/range;
            topHigh=record.getSystolicPressure()>maxValue ? topY : topHigh;
            int bottomHigh=bottomY-(bottomY-topY)*(record.getDiastolicPressure()-minValue)/range;
            bottomHigh=record.getDiastolicPressure()<minValue ? bottomY : bottomHigh;

            canvas.drawRoundRect(new RectF(columnWidth*i+columnWidth/2-barInset,topHigh,columnWidth*i+columnWidth/2+barInset,bottomHigh),columnWidth/8,columnWidth/8,paint);



            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(txtColor);

            // Values are left-aligned at the bar's right edge, with the systolic next to its top
            // and the diastolic just below its bottom.
            canvas.drawText(""+record.getSystolicPressure(),columnWidth*i+columnWidth/2+barInset,topHigh+columnWidth/20,paint);
            canvas.drawText(""+record.getDiastolicPressure(),columnWidth*i+columnWidth/2+barInset,bottomHigh+columnWidth/10,paint);

            paint.setTextAlign(Paint.Align.CENTER);
            // The date text is centred under the column, a third of a column below the axis.
            canvas.drawText( DateUtils.formatRelativeDay(record.getMeasureTime()),
                    columnWidth*i+columnWidth/2, bottomY+columnWidth/3, paint);
        }
    }
}
