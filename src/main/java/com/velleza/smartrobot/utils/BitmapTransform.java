package com.velleza.smartrobot.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 变换：图片圆角（默认 10dp）
 */
public class BitmapTransform extends BitmapTransformation {
    private final float radius;

    public BitmapTransform(Context context) {
        this(context, 10);
    }

    /**
     * @param radiusDp 圆角半径（dp）
     */
    public BitmapTransform(Context context, int radiusDp) {
        super(context);
        radius = DensityUtils.dpToPx(context, radiusDp);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return transform(toTransform, pool, radius);
    }

    /**
     * 把图片画成圆角图片
     *
     * @param pool 可为 null；有时从中取复用的 Bitmap
     */
    public static Bitmap transform(Bitmap source, BitmapPool pool, float radius) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool == null ? null : pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        return "com.velleza.smartrobot.utils.BitmapTransform:" + radius;
    }
}
