/*
 * Fills each list row with one educational resource. The list base calls convert for every shown
 * item, and convert hands it to bind, which sets the texts and starts a Glide load whose
 * round-cropped icon arrives through EduIconTarget. Each row gets its selector background once,
 * when its holder is created. Tapping a row asks the owning fragment to open
 * EduResourcePlayActivity with the tapped item and the whole current list.
 */
package com.velleza.smartrobot.fragment

import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.view.View

import com.bumptech.glide.Glide
import com.velleza.smartrobot.R
import com.velleza.smartrobot.activity.EduResourcePlayActivity
import com.velleza.smartrobot.entity.EduResource
import com.velleza.smartrobot.utils.AndroidUtils
import com.velleza.smartrobot.utils.CircleCropTransform
import com.velleza.smartrobot.view.StatedButton

class EarlyEducationWithMoreFunctionsFragmentResourceAdapter(layoutResId: Int,
                         private val fragment: EarlyEducationWithMoreFunctionsFragment)
    : com.chad.library.adapter.base.BaseQuickAdapter<EduResource, com.chad.library.adapter.base.BaseViewHolder>(layoutResId) {
    override fun convert(holder: com.chad.library.adapter.base.BaseViewHolder, item: EduResource) {
        bind(holder, item)
    }

    override fun createBaseViewHolder(view: View): com.chad.library.adapter.base.BaseViewHolder {
        // White item background with a pressed-state highlight
        val btn = StatedButton.parseSescribedBackgroundDrawable(fragment.context,
                "\$shape{'Shape':'rectangle','SolidColor':'#FFFFFF'}")
        // The selector is built once per holder, so reused rows keep it and bind never has to set
        // it again.
        AndroidUtils.setBackgroundCompat(view, StatedButton.newSelector(btn,
                fragment.context.resources.getDrawable(R.drawable.listview_item_on)))
        return super.createBaseViewHolder(view)
    }

    protected fun bind(holder: com.chad.library.adapter.base.BaseViewHolder, item: EduResource) {
        // The listener captures this item and is replaced on every bind, so a reused row always
        // opens the resource it now shows.
        holder.itemView.setOnClickListener {
            val intent = Intent(fragment.context, EduResourcePlayActivity::class.java)
            intent.putExtra("Key_CurEduResource", item as Parcelable)
            // The list is read when the row is tapped, so data given later through setNewData is
            // what gets sent.
            val resources = data as java.util.ArrayList<out Parcelable>
            intent.putParcelableArrayListExtra("Key_EduResourceList", resources)
            fragment.launchActivity(intent)
        }
        // A null icon string gives Glide a null model, and that load ends with the edu_default
        // drawable.
        Glide.with(fragment.context)
                .load(item.icon?.let { Uri.parse(it) })
                .transform(CircleCropTransform(fragment.context))
                .placeholder(R.drawable.edu_default)
                .error(R.drawable.edu_default)
                .into(EduIconTarget(holder))
        holder.setText(R.id.tv_edu_name, item.name)
        holder.setText(R.id.tv_edu_performer, item.performer)
        // With zero chapters the label is hidden; a count of 5 is put into the chapters format
        // string instead.
        if (item.chapter_count == 0) {
            holder.setVisible(R.id.tv_edu_chapters, false)
        } else {
            holder.setVisible(R.id.tv_edu_chapters, true)
            val chapters_format = fragment.context.getString(R.string.format_chapters)
            val chapters_data = String.format(chapters_format, item.chapter_count)
            holder.setText(R.id.tv_edu_chapters, chapters_data)
        }

        // The price is compared exactly with 0f; a paid price such as 12.5 goes into the format as
        // the text 12.5.
        if (item.price == 0f) {
            holder.setText(R.id.tv_edu_price, R.string.free)
            holder.setTextColor(R.id.tv_edu_price, 0xFF767676.toInt())
        } else {
            val price = fragment.context.getString(R.string.format_price)
            val price_data = String.format(price, item.price.toString())
            holder.setText(R.id.tv_edu_price, price_data)
            holder.setTextColor(R.id.tv_edu_price, 0xFF3B70F6.toInt())
        }

        // This formatted text replaces the plain performer text set above, so only the formatted
        // version shows.
        val performer_format = fragment.context.getString(R.string.format_performer)
        val performer_data = String.format(performer_format, item.performer)
        holder.setText(R.id.tv_edu_performer, performer_data)


        // Ages 3 and 6 become the range text 3-6 inside the age format.
        val age_format = fragment.context.getString(R.string.format_age)
        val age_data = String.format(age_format, item.age_from.toString() + "-" + item.age_to)
        holder.setText(R.id.tv_edu_age, age_data)
    }
}
