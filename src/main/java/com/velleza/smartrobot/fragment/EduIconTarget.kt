package com.velleza.smartrobot.fragment

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseViewHolder
import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.AndroidUtils

class EduIconTarget(private val holder: BaseViewHolder)
    : com.bumptech.glide.request.b.g<com.bumptech.glide.load.resource.a.b>() {
    override fun a(resource: com.bumptech.glide.load.resource.a.b,
                   glideAnimation: com.bumptech.glide.request.a.c<in com.bumptech.glide.load.resource.a.b>) {
        val iv = holder.getView<View>(R.id.iv_edu_icon) as ImageView
        AndroidUtils.setBackgroundCompat(iv, resource)
    }

    override fun c(errorDrawable: Drawable?) {
        val iv = holder.getView<View>(R.id.iv_edu_icon) as ImageView
        AndroidUtils.setBackgroundCompat(iv, errorDrawable)
    }

    override fun a(exception: Exception?, errorDrawable: Drawable?) {
        val iv = holder.getView<View>(R.id.iv_edu_icon) as ImageView
        AndroidUtils.setBackgroundCompat(iv, errorDrawable)
    }
}
