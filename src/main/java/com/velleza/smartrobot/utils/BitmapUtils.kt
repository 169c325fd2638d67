/*
 * Decodes images from resources and files at a reduced sample size to save memory, and sets them
 * as view backgrounds. Each decode takes two passes: a bounds-only pass fills the source size,
 * calculateInSampleSize picks a power-of-two step from it, and a second pass decodes the pixels.
 * setViewBackgroundFromResource builds on decodeSampledBitmap, using either a given size or the
 * view's measured size. It can decode on the IO scheduler and then post the result back to the
 * main scheduler.
 */
package com.velleza.smartrobot.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewTreeObserver

/**
 * Java 与 Kotlin 都以 BitmapUtils.xxx(...) 调用的图片解码工具
 */
object BitmapUtils {

    /**
     * 计算BitmapFactory.Options中的inSampleSize参数，以便解码出合适的Bitmap
     *
     * @param options   BitmapFactory.Options
     * @param reqWidth  所需宽
     * @param reqHeight 所需高
     * @return 计算得到的inSampleSize值
     */
    @JvmStatic
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // outHeight and outWidth are the source image's full size, filled by an earlier
        // bounds-only decode.
        val (height: Int, width: Int) = options.outHeight to options.outWidth
        var inSampleSize = 1
        // When both requested sizes are 0, or the image already fits within them, no sampling is
        // done and 1 is returned.
        if ((reqWidth > 0 || reqHeight > 0) && (height > reqHeight || width > reqWidth)) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                // Example: a 1000 wide by 800 high image with 200x200 requested gives halves 500
                // and 400. The loop doubles to 2 and then to 4, and stops once 400/4 = 100 falls
                // below 200. It returns 4, which decodes to about 250x200, still no smaller than
                // the request.
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Decodes a resource in two passes, so the pixel buffer is allocated only once, at the sampled
     * size chosen for reqWidth by reqHeight and in the given pixel config.
     */
    @JvmStatic
    fun decodeSampledBitmap(res: Resources, resId: Int, reqWidth: Int, reqHeight: Int, inPreferredConfig: Bitmap.Config): Bitmap {
        val options = BitmapFactory.Options()
        // In bounds-only mode decodeResource allocates no pixels and only fills outWidth and
        // outHeight, which calculateInSampleSize reads next.
        options.inJustDecodeBounds = true

        BitmapFactory.decodeResource(res, resId, options)
        options.inPreferredConfig = inPreferredConfig
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        // Must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeResource(res, resId, options)
    }

    /**
     * 解码较大的图片文件（联系人头像）：按头像显示的尺寸取样，减少内存占用
     */
    @JvmStatic
    fun decodeCompressed(path: String): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        // Samples for a 200 by 200 display size, so the result stays at least that large in both
        // dimensions when the source is.
        options.inSampleSize = calculateInSampleSize(options, 200, 200)
        options.inJustDecodeBounds = false
        // Returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * Reads only the resource's dimensions, returned as [width, height], without decoding any
     * pixels.
     */
    @JvmStatic
    fun getBitmapSize(res: Resources, resId: Int): Array<Int> {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(res, resId, options)
        return arrayOf(options.outWidth, options.outHeight)
    }

    @JvmStatic
    fun setViewBackgroundFromResource(view: View, resId: Int, async: Boolean = true, width: Int = 0, height: Int = 0, bitmapConfig: Bitmap.Config? = Bitmap.Config.RGB_565) {
        // A null bitmapConfig falls back to RGB_565.
        val config = bitmapConfig ?: Bitmap.Config.RGB_565
        when {
            // An explicit size is used only when both width and height are positive; otherwise the
            // else branch waits for layout and uses the measured size.
            width > 0 && height > 0 -> if (async) {
                // Decoding runs on the IO scheduler, and setting the background is posted back to
                // the main scheduler, where the view is updated.
                Schedulers.ioScheduler.execute {
                    val drawable: BitmapDrawable
                    drawable = BitmapDrawable(view.context.resources, decodeSampledBitmap(view.resources, resId, width, height, config))
                    Schedulers.mainScheduler.execute {
                        AndroidUtils.setBackgroundCompat(view, drawable)
                    }
                }
            } else {
                AndroidUtils.setBackgroundCompat(view, BitmapDrawable(view.context.resources, decodeSampledBitmap(view.resources, resId, width, height, config)))
            }
            else -> {
                // Without a requested size, wait until the view is measured
                var pending = true
                // Pre-draw runs after measurement, so measuredWidth and measuredHeight are known
                // here.
                view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        val observer = view.viewTreeObserver
                        if (observer.isAlive && pending) {
                            // The flag stops a second decode if onPreDraw fires again before the
                            // listener is removed.
                            pending = false
                            if (async) {
                                Schedulers.ioScheduler.execute {
                                    val drawable: BitmapDrawable
                                    drawable = BitmapDrawable(view.context.resources, decodeSampledBitmap(view.resources, resId, view.measuredWidth, view.measuredHeight, config))
                                    Schedulers.mainScheduler.execute {
                                        AndroidUtils.setBackgroundCompat(view, drawable)
                                    }
                                }
                            } else {
                                AndroidUtils.setBackgroundCompat(view, BitmapDrawable(view.context.resources, decodeSampledBitmap(view.resources, resId, view.measuredWidth, view.measuredHeight, config)))
                            }
                            // The listener is removed after the first handled pass, so later
                            // frames do not decode again.
                            view.viewTreeObserver.removeOnPreDrawListener(this)
                        }
                        // Returning true lets the current frame draw, even when the async
                        // background has not arrived yet.
                        return true
                    }
                })
            }
        }

        val tintFunction: (Bitmap?, Int) -> Bitmap? = { bitmap, color ->
            if (bitmap == null) {
                null
            } else {
                val resultBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config ?: Bitmap.Config.ARGB_8888)
                val canvas = Canvas(resultBitmap)
                val paint = Paint()
                val porterDuffColorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
                paint.colorFilter = porterDuffColorFilter
                canvas.drawBitmap(bitmap, 0f, 0f, paint)
                resultBitmap
            }
        }
    }
}
