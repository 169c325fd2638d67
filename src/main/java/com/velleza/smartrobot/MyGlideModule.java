/*
 * Configures Glide through its OkHttp integration module: a memory cache and a bitmap pool each
 * get a budget of one eighth of the heap limit, images are cached on disk under "images" with a 30
 * MiB cap, and decoding prefers ARGB_8888.
 */
package com.velleza.smartrobot;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;

public class MyGlideModule extends OkHttpGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The cast binds before the division. For example, a heap limit of 268435456 bytes gives
        // 33554432 bytes (32 MiB), and that same figure sizes both the cache and the pool.
        int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "images", 30 * 1024 * 1024));
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);//设置图片解码格式
        builder.setBitmapPool(new LruBitmapPool(memoryCacheSize));
    }
}
