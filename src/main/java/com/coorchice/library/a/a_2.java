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
    private int a=Color.TRANSPARENT;
    // 绘制背景用的画笔
    private Paint g;
    // 点按时文字的颜色，-99 表示未设置
    private int b=-99;
    // 未点按时文字的颜色，-99 表示尚未记录
    private int c=-99;
    // 是否处于点按状态
    private boolean d=false;

    // 背景的圆角路径
    private Path e;
    // 背景的绘制区域
    private RectF f;

    public a_2(int fillColor){
        this.a=fillColor;
        setOpportunity(Opportunity.BEFORE_DRAWABLE);
        b();
    }

    private void b(){
        if(g==null)
            g=new Paint();
        g.reset();
        g.setAntiAlias(true);
        g.setDither(true);
    }

    /**
     * @param pressTextColor 点按的时候文字的颜色
     */
    public SuperTextView.Adjuster a(int pressTextColor){
        this.b=pressTextColor;
        return this;
    }

    /**
     * @param fillColor 点按的时候背景的颜色
     */
    public SuperTextView.Adjuster b(int fillColor){
        this.a=fillColor;
        return this;
    }

    @Override public void adjust(SuperTextView stv,Canvas canvas){
        if(d){
            if(e==null)
                e=new Path();
            else
                e.reset();
            if(f==null)
                f=new RectF();
            else
                f.setEmpty();

            float inset=stv.getStrokeWidth();
            f.set(inset,
                    inset,
                    stv.getWidth()-inset,
                    stv.getHeight()-inset);
            e.addRoundRect(f,stv.getCorners(),Path.Direction.CW);

            g.setStyle(Paint.Style.FILL);
            g.setColor(a);
            canvas.drawPath(e,g);
        }
    }

    @Override public boolean onTouch(SuperTextView stv,MotionEvent event){
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(c==-99)
                    c=stv.getCurrentTextColor();
                if(b!=-99&&stv.getCurrentTextColor()!=b)
                    stv.setTextColor(b);
                d=true;
                stv.postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(c!=-99&&stv.getCurrentTextColor()!=c)
                    stv.setTextColor(c);
                d=false;
                stv.postInvalidate();
                break;
        }
        return true;
    }
}
