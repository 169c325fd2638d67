/*
 * Glide target that shows the loaded icon as the background of the row's iv_edu_icon view, not as
 * its image. Each callback looks the view up again through the holder. Load start and load failure
 * both put the drawable Glide passes in, which may be null, into that background. This replaces
 * whatever icon a reused row showed before.
 */
package com.velleza.smartrobot.fragment

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseViewHolder
import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.AndroidUtils

class EduIconTarget(private val holder: BaseViewHolder)
    : com.bumptech.glide.request.target.ViewTarget<ImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable>(holder.getView(R.id.iv_edu_icon)) {
    override fun onResourceReady(resource: com.bumptech.glide.load.resource.drawable.GlideDrawable,
                   glideAnimation: com.bumptech.glide.request.animation.GlideAnimation<in com.bumptech.glide.load.resource.drawable.GlideDrawable>) {
        val iv = holder.getView<View>(R.id.iv_edu_icon) as ImageView
        AndroidUtils.setBackgroundCompat(iv, resource)
    }

    override fun onLoadStarted(errorDrawable: Drawable?) {
        val iv = holder.getView<View>(R.id.iv_edu_icon) as ImageView
        AndroidUtils.setBackgroundCompat(iv, errorDrawable)
    }

    override fun onLoadFailed(exception: Exception?, errorDrawable: Drawable?) {
        val iv = holder.getView<View>(R.id.iv_edu_icon) as ImageView
        AndroidUtils.setBackgroundCompat(iv, errorDrawable)
    }
}
