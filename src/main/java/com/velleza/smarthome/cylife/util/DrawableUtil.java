/*
 * Builds StateListDrawables for touch feedback and reads them back. A source drawable is rendered
 * to a bitmap, a color-matrix filter darkens it, and the darker copy is used for the
 * pressed-and-enabled state while the source covers the other states. createShapeStateList instead
 * builds one GradientDrawable per item and collects them in a TrackedStateDrawable, which records
 * every state set it receives. findStateDrawable uses reflection to look up an entry in any
 * StateListDrawable by exact state set.
 */
package com.velleza.smarthome.cylife.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DrawableUtil {

  /**
   * 创建一个 被按下时变暗的 StateListDrawable
   */
  public static StateListDrawable createPressedStateDrawable(Drawable d) {
    // A drawable with no intrinsic size reports -1, leaving no size to render the bitmap at, so
    // null is returned.
    if(d.getIntrinsicWidth()>0 && d.getIntrinsicHeight()>0) {
      StateListDrawable stateDrawable = new StateListDrawable();
      Drawable pressedDrawable = toGrayscaleDrawable(drawableToBitmap(d, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
      stateDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
      stateDrawable.addState(new int[]{android.R.attr.state_enabled}, d);
      // StateListDrawable uses the first entry whose set matches, so pressed must precede enabled,
      // and the empty set comes last as the catch-all.
      stateDrawable.addState(new int[]{}, d);
      return stateDrawable;
    }else {
      return null;
    }
  }

  /**
   * 创建一个固定大小的 被按下时变暗的 StateListDrawable
   */
  public static StateListDrawable createSizedStateDrawable(Drawable d, int w, int h) {
    StateListDrawable stateDrawable = new StateListDrawable();
    // w and h are used as given; Bitmap.createBitmap rejects values that are zero or negative.
    Drawable pressedDrawable = toGrayscaleDrawable(drawableToBitmap(d, w, h));
    stateDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
    stateDrawable.addState(new int[]{android.R.attr.state_enabled}, d);
    stateDrawable.addState(new int[]{}, d);
    return stateDrawable;
  }


  /**
   * 将drawable 转化为bitmap
   */
  public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
    // Opaque drawables need no alpha channel, so they go into the smaller RGB_565 format; anything
    // translucent keeps ARGB_8888.
    Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    // This changes the caller's drawable, which keeps these bounds afterwards, including when it
    // is added to the state list.
    drawable.setBounds(0, 0, width, height);
    drawable.draw(canvas);
    return bitmap;
  }

  /**
   *  获取 变暗的drawable（RGB 各减 67）
   */
  private static Drawable toGrayscaleDrawable(Bitmap bmpOriginal) {
    Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(),
        bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
    ColorMatrix cm = new ColorMatrix();
    // The fifth value in each row is an offset, and results are clamped at 0 while alpha is
    // untouched: a pixel (200, 120, 40) becomes (133, 53, 0).
    cm.set(new float[] { 1, 0, 0, 0, -67, 0, 1, 0, 0, -67, 0, 0, 1, 0, -67, 0, 0, 0, 1, 0 });
    Paint paint = new Paint();
    paint.setColorFilter(new ColorMatrixColorFilter(cm));
    Canvas canvas = new Canvas(bmpGrayscale);
    canvas.drawBitmap(bmpOriginal, 0, 0, paint);
    return new BitmapDrawable(bmpGrayscale);
  }

  /**
   * 通过反射查找与给定状态集完全匹配的 drawable，找不到或出错时返回 null
   */
  public static Drawable findStateDrawable(StateListDrawable stateListDrawable, Integer... states) {
    try {
      // If any lookup or invoke throws, the catch below returns null.
      Method countMethod = StateListDrawable.class.getDeclaredMethod("getStateCount");
      Method getStateSetMethod = StateListDrawable.class.getDeclaredMethod("getStateSet", int.class);
      Method getDrawableMethod = StateListDrawable.class.getDeclaredMethod("getStateDrawable", int.class);
      countMethod.setAccessible(true);
      getStateSetMethod.setAccessible(true);
      getDrawableMethod.setAccessible(true);
      int count = (int) countMethod.invoke(stateListDrawable);
      Set<Integer> stateSet = new HashSet<>();
      stateSet.addAll(Arrays.asList(states));
      for (int i=0;i<count;i++) {
        int item[] = (int[])getStateSetMethod.invoke(stateListDrawable, i);
        // A match needs the same count of states, each present in the request, in any order:
        // {enabled, pressed} finds an entry added as {pressed, enabled}, and no arguments find the
        // empty set.
        if(item.length == states.length) {
          int num = 0;
          for (int k : item) {
            if (stateSet.contains(k)) {
              num++;
            }
          }
          if(num==item.length) {
            // Only the first match is returned; a drawable that is not a BitmapDrawable throws
            // ClassCastException here, and the catch turns that into null.
            return (BitmapDrawable)getDrawableMethod.invoke(stateListDrawable, i);
          }

        }
      }
    }catch (Exception e) {
      return null;
    }
    return null;
  }

  /**
   * 每个 item 为 {状态集, {填充色, 描边色, 描边宽度}}，描边部分可省略
   */
  public static TrackedStateDrawable createShapeStateList(int shape, float[] corners, int[][] ...items) {
    TrackedStateDrawable tsd = new TrackedStateDrawable();
    for (int i = 0; i < items.length; i++) {
      int [][] item = items[i];
      // Any malformed item makes the whole call return null, discarding the items already built.
      if(item==null || item.length!=2)
        return null;
      int states [] = item[0];
      int colors [] = item[1];
      if(states==null||colors==null) {
        return null;
      }
      GradientDrawable gd = new GradientDrawable();
      gd.setShape(shape);

      // One value sets all corners and eight are passed through as x/y pairs; four are expanded
      // below, and any other length leaves square corners.
      if(corners != null) {
        if(corners.length==1) {
          gd.setCornerRadius(corners[0]);
        }else if(corners.length==8){
          gd.setCornerRadii(corners);
        }else if(corners.length==4){
          float cornerRadius[] = new float[8];
          // Each radius fills both the x and y slot of its corner: {4, 8, 0, 2} becomes {4, 4, 8,
          // 8, 0, 0, 2, 2}.
          for (int k = 0; k < corners.length; k++) {
            cornerRadius[k*2] = corners[k];
            cornerRadius[k*2+1] = corners[k];
          }
          gd.setCornerRadii(cornerRadius);
        }
      }
      // colors needs at least one element; a length of 2 sets only the fill, because a stroke
      // needs both color and width.
      gd.setColor(colors[0]);
      if (colors.length>=3) {
        // setStroke takes width first, so colors[2] is the width in pixels and colors[1] the
        // color.
        gd.setStroke(colors[2], colors[1]);
      }
      // Items are added in argument order, so an empty state set given early hides every later
      // item.
      tsd.addState(states, gd);
    }
    return tsd;
  }

  /**
   * Keeps a public list of every added state set and drawable, so callers can read entries back
   * without reflection.
   */
  public static class TrackedStateDrawable extends StateListDrawable {

    public List<StateEntry> entries = new ArrayList<>();

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
      super.addState(stateSet, drawable);
      StateEntry entry = new StateEntry();
      // The array is stored by reference, so later changes by the caller show up in the entry.
      entry.states = stateSet;
      entry.drawable = drawable;
      entries.add(entry);
    }

    public class StateEntry {
      public int []states;
      public Drawable drawable;
    }
  }

}
