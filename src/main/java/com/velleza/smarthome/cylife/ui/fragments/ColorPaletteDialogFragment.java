/*
 * Shows a color-wheel dialog and returns the picked color to whoever opened it. show() stores the
 * starting color under "DefaultColor" and can attach a target fragment. onCreateView reads that
 * color, paints it into a round swatch and calls simulateTouchOnColor. That method searches the
 * wheel bitmap on a background thread and replays a tap where the color sits. selectedColor is
 * shared by the wheel listener, the starting argument and the OK handler, which sends it as the
 * "SelectColor" extra with request code -2004457831.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.velleza.smarthome.cylife.R;
import com.skydoves.multicolorpicker.MultiColorPickerView;
import com.skydoves.multicolorpicker.listeners.ColorListener;

import java.lang.reflect.Method;

public class ColorPaletteDialogFragment extends BaseCyDialogFragment implements View.OnClickListener {

    Button okButton,closeButton;
    View flagView;
    MultiColorPickerView colorPickerView;
    /**
     * Starts as the "DefaultColor" argument and is overwritten on every wheel selection; zero
     * means OK delivers nothing.
     */
    int selectedColor;
    /**
     * Oval swatch used as flagView's background; the wheel listener recolors it on each selection.
     */
    private GradientDrawable selectorDrawable;

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, when the dialog's window exists; the dialog fills the screen width and
        // its window background is transparent, so only the layout's own background is drawn.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        param.dimAmount = 0.5f;//设置0-1，0为完全不变暗
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable(0));//这一句是为了自定义窗口
        window.setAttributes(param);
    }

    /**
     * The request code here must match the one onClick passes; with a null target fragment the
     * result goes to the host activity through reflection instead.
     */
    public static void show(AppCompatActivity context, Fragment targetFragment, int defColor){
        Bundle args = new Bundle();
        args.putInt("DefaultColor", defColor);
        ColorPaletteDialogFragment fragment = new ColorPaletteDialogFragment();
        fragment.setArguments(args);
        if(targetFragment != null) fragment.setTargetFragment(targetFragment, -2004457831);
        fragment.show(context.getSupportFragmentManager(), "ColorPaletteDialogFragment");
    }

    public static void simulateTouchOnColor(final MultiColorPickerView pickerView, final int color) {
        // Arithmetic shift of the alpha byte: 0xFF336699 >> 24 is -1 and is searched, while 0 or
        // any color with zero alpha (0x00FF0000 >> 24 == 0) is skipped.
        if ((color >> 24) != 0) {
            pickerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int w = pickerView.getMeasuredWidth();
                    final int h = pickerView.getMeasuredHeight();
                    // The search needs the view's measured size to map points, so it re-posts
                    // itself every 100 ms until layout has happened.
                    if (w == 0 || h == 0) {
                        pickerView.postDelayed(this, 100);
                        return;
                    }

                    final ImageView imageView = (ImageView) pickerView.getChildAt(0);
                    // Only a BitmapDrawable can be read pixel by pixel; any other wheel drawable
                    // ends the search silently.
                    if (imageView.getDrawable() == null || !(imageView.getDrawable() instanceof BitmapDrawable)) {
                        return;
                    }

                    // Copies every pixel once and scans off the UI thread; only the final touch is
                    // posted back to the view.
                    new Thread() {
                        @Override
                        public void run() {
                            BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
                            int[] pixels = new int[bd.getIntrinsicWidth() * bd.getIntrinsicHeight()];
                            bd.getBitmap().getPixels(pixels, 0, bd.getBitmap().getWidth(), 0, 0, bd.getBitmap().getWidth(), bd.getBitmap().getHeight());

                            // Scan the wheel from its center for the given color and replay a touch there
                            for(int i = w / 2; i <= w; i++) {
                                // Order of the walk: columns w/2..w, then i jumps to -w/2 so |i|
                                // covers w/2-1 down to 0; rows do the same within each column.
                                // With w = h = 400 that is columns 200..400 then 199..0, and in
                                // each column rows 200..400 then 199..0.
                                for(int j = h / 2; j <= h; j++) {
                                    Matrix m = new Matrix();
                                    imageView.getImageMatrix().invert(m);
                                    // Negative i and j stand for the upper-left halves, so
                                    // Math.abs turns them back into view coordinates before the
                                    // inverse image matrix maps them into bitmap pixels.
                                    float[] p = new float[] { (float) Math.abs(i), (float) Math.abs(j) };
                                    m.mapPoints(p);
                                    // Points that map outside the bitmap are not looked up, which
                                    // keeps the pixels[] index in range.
                                    if(p[0] > 0 && p[1] > 0 && p[0] < bd.getIntrinsicWidth() && p[1] < bd.getIntrinsicHeight()) {
                                        int pixel = pixels[(bd.getIntrinsicWidth() * (int) p[1]) + (int) p[0]];
                                        // A transparent pixel marks the wheel's edge: in the lower
                                        // half the scan jumps to the upper half, and in the upper
                                        // half it ends the column.
                                        if (pixel == 0) {
                                            if(j > 0)
                                                j = -h/2;
                                            else
                                                break;
                                        }
                                        // Exact ARGB match only; the first hit ends the whole
                                        // search, and if no pixel matches nothing is dispatched.
                                        if (pixel == color) {
                                            long downTime = SystemClock.uptimeMillis();
                                            // Only an ACTION_DOWN at the view coordinate is built;
                                            // it is dispatched on the UI thread and recycled right
                                            // after.
                                            final MotionEvent motionEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, (float)Math.abs(i), (float)Math.abs(j), 0);
                                            pickerView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pickerView.dispatchTouchEvent(motionEvent);
                                                    motionEvent.recycle();
                                                }
                                            });
                                            return;
                                        }
                                    }

                                    // Ends the column once the upper half reaches row 0, or starts
                                    // the upper half after row h.
                                    if(j >= 0 && j < h /2)
                                        break;
                                    else if(j == h)
                                        j = -h/2;
                                }

                                // Same switch for columns; the loop ends after column 0.
                                if(i == w)
                                    i = -w/2;
                                else if(i == 0)
                                    break;
                            }
                        }
                    }.start();
                }
            }, 100);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root parameters come from the dialog window.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.cy_fragment_color_palette_dialog,null);
        flagView = rootView.findViewById(R.id.flagView);
        colorPickerView = rootView.findViewById(R.id.multiColorPickerView);
        okButton=rootView.findViewById(R.id.btn_ok);
        closeButton=rootView.findViewById(R.id.btn_close_dialog);
        closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        colorPickerView.setSelectedAlpha(1.0f);
        colorPickerView.addSelector(getResources().getDrawable(R.drawable.cy_wheel),
                new ColorListener(){
                    @Override
                    public void onColorSelected(com.skydoves.multicolorpicker.ColorEnvelope colorEnvelope) {
                        // Every wheel selection updates both the value OK will send and the
                        // swatch.
                        selectedColor = colorEnvelope.getColor();
                        selectorDrawable.setColor(selectedColor);
                    }
                });

        selectorDrawable = new GradientDrawable();
        selectorDrawable.setShape(GradientDrawable.OVAL);
        selectorDrawable.setStroke(2, 0xff8a8a8a);
        selectedColor = getArguments().getInt("DefaultColor");
        // A zero default shows a light grey swatch, but selectedColor stays 0, so OK sends nothing
        // until the user picks.
        int bgColor = selectedColor == 0 ? 0xfff0f0f0 : selectedColor;
        selectorDrawable.setColor(bgColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flagView.setBackground(selectorDrawable);
        } else {
            flagView.setBackgroundDrawable(selectorDrawable);
        }

        // Called before the view is attached; the delayed retries inside wait for measurement.
        simulateTouchOnColor(colorPickerView, selectedColor);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_ok:
                // With a target fragment the result is passed by calling it directly. Otherwise
                // Activity.onActivityResult is found by reflection, made accessible and run on the
                // host activity. Any exception is only printed, and the dialog is dismissed either
                // way.
                if(selectedColor != 0){
                    Fragment fragment = getTargetFragment();
                    Intent data = new Intent();
                    data.putExtra("SelectColor", selectedColor);
                    if(fragment != null){
                        fragment.onActivityResult(-2004457831, Activity.RESULT_OK, data);
                    }else {
                        Method triggerResultMethod = null;
                        try {
                            triggerResultMethod = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                            if(triggerResultMethod != null){
                                triggerResultMethod.setAccessible(true);
                                triggerResultMethod.invoke(getActivity(), -2004457831, Activity.RESULT_OK, data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // dismissAllowingStateLoss lets the dialog close even after the activity's state
                // has been saved.
                dismissAllowingStateLoss();
                break;
            case R.id.btn_close_dialog:
                dismissAllowingStateLoss();
                break;
        }
    }
}
