/*
 * Helpers that build bitmaps and drawables for UI feedback: tinting a bitmap with one color, and
 * making a press-state drawable whose pressed image is a darkened copy of the normal one.
 * createPressedStateDrawable renders the drawable to a bitmap through drawableToBitmap, darkens
 * that bitmap in toGrayscale, then combines both images in a StateListDrawable.
 */
package com.velleza.smartrobot.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {

	public static int getResourceId(Context context, String type, String name) {
		// Looks a resource up by name and type in this app's package; Resources.getIdentifier
		// returns 0 when nothing matches.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static Bitmap tint(Bitmap src, int color) {
		if (src == null) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		// SRC_IN keeps the source alpha and replaces the color, so opaque pixels become the tint
		// and transparent ones stay transparent.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, paint);
		return out;
	}

	public static StateListDrawable createPressedStateDrawable(Drawable normalDrawable) {
		// Drawables without an intrinsic size, such as a ColorDrawable reporting -1, cannot be
		// rendered to a bitmap here, so null is returned and the caller must handle it.
		if (normalDrawable.getIntrinsicWidth() <= 0 || normalDrawable.getIntrinsicHeight() <= 0) {
			return null;
		}
		StateListDrawable states = new StateListDrawable();
		Bitmap bitmap = drawableToBitmap(normalDrawable, normalDrawable.getIntrinsicWidth(), normalDrawable.getIntrinsicHeight());
		Drawable grayDrawable = toGrayscale(bitmap);
		// StateListDrawable uses the first state set that matches, so pressed-and-enabled must
		// come before enabled, and the empty set last catches the disabled state.
		states.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, grayDrawable);
		states.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
		states.addState(new int[]{}, normalDrawable);

		return states;
	}

	public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		// Opaque drawables use RGB_565 since they need no alpha channel; anything translucent or
		// transparent gets ARGB_8888.
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	private static Drawable toGrayscale(Bitmap bmpOriginal) {
		int width = bmpOriginal.getWidth();
		int height = bmpOriginal.getHeight();
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final ColorMatrix colorMatrix = new ColorMatrix();
		final float oneDelta = 67;
		// Subtracts 67 from each of red, green and blue, clamped at 0, and leaves alpha unchanged,
		// so a pixel (200, 100, 50) becomes (133, 33, 0): the result is darker but not
		// desaturated.
		colorMatrix.set(new float[] {
                1, 0, 0, 0, -oneDelta,
                0, 1, 0, 0, -oneDelta,
                0, 0, 1, 0, -oneDelta,
                0, 0, 0, 1, 0
        });
		final Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		Canvas c = new Canvas(bmpGrayscale);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		Drawable result = new BitmapDrawable(bmpGrayscale);
		return result;
	}
}
