/*
 * Shows a light bulb in three layers: the view's own background is an oval overlay whose alpha
 * grows as brightness falls, a full-size child view holds a coloured oval, and an inset ImageView
 * shows the on or off icon. setLightStatus switches the icon, sets the colour circle to white or
 * clear, attaches or removes the overlay and reports to the listener. setLightBrightness and
 * setLightColor adjust the overlay and the circle in place.
 */
package com.velleza.smarthome.cylife.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DimenUtil;

public class LightView extends FrameLayout{
	private View backgroundView;
	private ImageView lightImage;
	private LightStatusListener statusListener;
	private TrackedColorDrawable brightnessDrawable;//亮度遮罩圆形
	private GradientDrawable colorDrawable;//用于背景颜色的圆形
	private int[] iconIds = new int[]{R.drawable.cy_light_off, R.drawable.cy_light_on};
	private boolean lightOn;//灯是开启还是关闭
	/**
	 * Starts at 0xff, full brightness, which matches the fully transparent overlay set in
	 * initViews.
	 */
	private int brightness=0xff;
	private int lightColor;
	private int margin;
	private LayoutParams imageParams;
	
	public LightView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	/**
	 * The colour holds until the next setLightStatus, which resets the circle to white or
	 * transparent; lightColor is only stored.
	 */
	public void setLightColor(int Color){
		lightColor = Color;
		colorDrawable.setColor(Color);
	}
	
	public void setLightBrightness(int brightness){
		this.brightness = brightness;
		// 亮度越高遮罩越透明，保留原有RGB
		brightnessDrawable.setColor((0xff-brightness)<<24|(brightnessDrawable.getTrackedColor() & 0x00ffffff));
		if(lightOn){
			// While the light is on, brightness below 20 shows the off icon; while it is off, the
			// icon is left unchanged.
			if(brightness<20){
				lightImage.setImageResource(iconIds[0]);
			}else{
				lightImage.setImageResource(iconIds[1]);
			}
		}
	}
	
	public boolean getLightStatus(){
		return lightOn;
	}
	
	public void setOnLightStatusChanagedListener(LightStatusListener listener){
		statusListener = listener;
	}
	
	public GradientDrawable getLightBrightnessControlDrawable(){
		return brightnessDrawable;
	}
	
	public GradientDrawable getLightColorContrilDrawable(){
		return colorDrawable;
	}
	
	/**
	 * Fires the listener on every call, even when the state does not change; turning on always
	 * shows the on icon, whatever the brightness.
	 */
	public void setLightStatus(boolean on){
		lightOn = on;
		if(on){
			lightImage.setImageResource(iconIds[1]);
			colorDrawable.setColor(0xffffffff);
			setLightBrightnessDrawable(brightnessDrawable);
		}else{
			lightImage.setImageResource(iconIds[0]);
			colorDrawable.setColor(0x00000000);
			setLightBrightnessDrawable(null);
		}
		if(statusListener != null){
			statusListener.onStatusChanged(on);
		}
	}
	
	private void initViews() {
		
		// 创建灯泡的开启和关闭
		lightImage = new ImageView(getContext());
		imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Must run after imageParams exists, because setLightMargin writes into it; this gives a
		// 16 dp inset on all sides.
		setLightMargin(DimenUtil.dpToPx(getContext(), 16f));
		imageParams.gravity = Gravity.CENTER;
		lightImage.setLayoutParams(imageParams);

		// 创建亮度圆形框
		brightnessDrawable = new TrackedColorDrawable();
		brightnessDrawable.setShape(GradientDrawable.OVAL);
		brightnessDrawable.setStroke(1, 0xff999999);
		brightnessDrawable.setColor(0x00000000);
		
		backgroundView = new View(getContext());
		backgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		colorDrawable = new GradientDrawable();
		colorDrawable.setShape(GradientDrawable.OVAL);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			backgroundView.setBackground(colorDrawable);
		}else{
			backgroundView.setBackgroundDrawable(colorDrawable);
		}

		setLightBrightnessDrawable(brightnessDrawable);
		// Runs before any listener can be set, so it only sets the initial off look: a clear
		// circle and no overlay.
		setLightStatus(false);

		// Added in this order so the icon is drawn above the colour circle.
		addView(backgroundView);
		addView(lightImage);

		// In the layout editor, the preview shows a lit bulb on a blue circle.
		if (isInEditMode()) {
			setLightStatus(true);
			colorDrawable.setColor(0xff0000ff);
		}

	}
	
	private void setLightBrightnessDrawable(Drawable drawable){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			setBackground(drawable);
		}else{
			setBackgroundDrawable(drawable);
		}
	}
	
	/**
	 * Mutates the params object already attached to the icon; on API 17 and later, start and end
	 * margins are set too, so RTL layouts get the same inset.
	 */
	public void setLightMargin(int margin){
		this.margin = margin;
		imageParams.leftMargin = margin;
		imageParams.rightMargin = margin;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
			imageParams.setMarginStart(margin);
			imageParams.setMarginEnd(margin);
		}
		imageParams.topMargin = margin;
		imageParams.bottomMargin = margin;
	}
	
	public interface LightStatusListener{
		public void onStatusChanged(boolean on);
	}

	/**
	 * Remembers the last ARGB passed to setColor, so setLightBrightness can keep the RGB while
	 * replacing the alpha.
	 */
	public static class TrackedColorDrawable extends GradientDrawable{
		int color;

		@Override
		public void setColor(int argb) {
			color = argb;
			super.setColor(argb);
		}

		public int getTrackedColor(){
			return color;
		}
	}
}
