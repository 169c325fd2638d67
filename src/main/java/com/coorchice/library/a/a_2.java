/*
 * Draws a rounded pressed-state fill and swaps the text color while a SuperTextView is being
 * touched. onTouch sets the pressed flag on a down event and clears it on up or cancel, then
 * requests a redraw. adjust paints the fill only while that flag is set. The value -99 marks a
 * text color that has not been set or recorded yet.
 */
package com.coorchice.library.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.coorchice.library.SuperTextView;

/**
 * 文字点按状态背景效果调节者
 */

public class a_2 extends SuperTextView.Adjuster{
    // 点按时背景的颜色
    private int pressBgColor=Color.TRANSPARENT;
    // 绘制背景用的画笔
    private Paint paint;
    // 点按时文字的颜色，-99 表示未设置
    private int pressTextColor=-99;
    // 未点按时文字的颜色，-99 表示尚未记录
    private int normalTextColor=-99;
    // 是否处于点按状态
    private boolean pressed=false;

    // 背景的圆角路径
    private Path path;
    // 背景的绘制区域
    private RectF rectF;

    /**
     * Registers for the BEFORE_DRAWABLE opportunity, so adjust is called at that stage of the
     * view's drawing.
     */
    public a_2(int fillColor){
        this.pressBgColor=fillColor;
        setOpportunity(Opportunity.BEFORE_DRAWABLE);
        initPaint();
    }

    /**
     * Reuses the existing Paint and resets it, so calling this again clears any earlier style or
     * color.
     */
    private void initPaint(){
        if(paint==null)
            paint=new Paint();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    /**
     * @param pressTextColor 点按的时候文字的颜色
     */
    public SuperTextView.Adjuster setPressTextColor(int pressTextColor){
        // Returns the adjuster so calls can be chained, but the declared type is the base
        // Adjuster, so chaining setPressBgColor after it needs a cast.
        this.pressTextColor=pressTextColor;
        return this;
    }

    /**
     * @param fillColor 点按的时候背景的颜色
     */
    public SuperTextView.Adjuster setPressBgColor(int fillColor){
        this.pressBgColor=fillColor;
        return this;
    }

    /**
     * Path and RectF are created on first use and reset on later frames, so a new pressed frame
     * never adds to the old shape.
     */
    @Override public void adjust(SuperTextView stv,Canvas canvas){
        if(pressed){
            if(path==null)
                path=new Path();
            else
                path.reset();
            if(rectF==null)
                rectF=new RectF();
            else
                rectF.setEmpty();

            // Insets by the stroke width so the fill sits inside the border; for a 200x80 view
            // with stroke 4 the fill rect is (4,4)-(196,76).
            float inset=stv.getStrokeWidth();
            rectF.set(inset,
                    inset,
                    stv.getWidth()-inset,
                    stv.getHeight()-inset);
            // Uses the float-array overload, which expects eight radii as x/y pairs for the four
            // corners, so getCorners must supply that layout.
            path.addRoundRect(rectF,stv.getCorners(),Path.Direction.CW);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pressBgColor);
            canvas.drawPath(path,paint);
        }
    }

    @Override public boolean onTouch(SuperTextView stv,MotionEvent event){
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The normal color is captured only on the first down, so later presses restore to
                // that first recorded value.
                if(normalTextColor==-99)
                    normalTextColor=stv.getCurrentTextColor();
                // Text is recolored only when a press color was set and differs from the current
                // color.
                if(pressTextColor!=-99&&stv.getCurrentTextColor()!=pressTextColor)
                    stv.setTextColor(pressTextColor);
                pressed=true;
                // The redraw makes adjust run again with the new pressed flag.
                stv.postInvalidate();
                break;
            // Up and cancel both restore the normal color and clear the fill, so a gesture that
            // leaves the view does not stay highlighted.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(normalTextColor!=-99&&stv.getCurrentTextColor()!=normalTextColor)
                    stv.setTextColor(normalTextColor);
                pressed=false;
                stv.postInvalidate();
                break;
        }
        // Returns true for every action, including ones not handled by the switch.
        return true;
    }
}
