/*
 * Shows a grid of top-level education categories fetched from a remote list request, and opens a
 * second-level list when one is tapped. On creation, the activity sizes grid cells from the
 * smaller screen dimension, attaches the adapter and starts a refresh; pull-to-refresh repeats the
 * same request. The response callback fills the shared classifications list. The adapter reads
 * that list for both count and rows, loads each icon with Glide and tags the icon view with its
 * row object for the click handler.
 */
package com.velleza.smartrobot.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.carlos2927.java.memoryleakfixer.InnerClassHelper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.IdaddyService
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.Classification
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.HttpCallback
import com.velleza.smartrobot.utils.ViewUtils
import kotlinx.android.synthetic.main.activity_early_education.*
import retrofit2.Call
import retrofit2.Response

class EarlyEducationActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Stays null until a response with retcode 0 is parsed, and is replaced wholesale on each
     * successful refresh.
     */
    private var classifications: List<Classification>? = null
    /**
     * Computed once at creation; the adapter sizes every icon from it, and other classes may read
     * it but not set it.
     */
    var itemWidth: Int = 0
        private set
    private var columnCount: Int = 0

    override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_early_education)
        initToolbar2()
        resetToolbar(resources.getColor(R.color.toolbar_bgcolor))
        mRefreshLayout.setOnRefreshListener(this)
        mRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        // The column count comes from a string resource, and Integer.valueOf throws if that
        // resource is not numeric.
        columnCount = Integer.valueOf(getString(R.string.gridview_item_cat_columns))
        // Both screen dimensions must already be stored in the config, or the !! throws; taking
        // the smaller one gives the same cell width in either orientation.
        val h = VellezaConfig.getConfig<Int>(VellezaConfig.Config.ScreenHeight, Int::class.java as Class<Int>?)!!
        val w = VellezaConfig.getConfig<Int>(VellezaConfig.Config.ScreenWidth, Int::class.java as Class<Int>?)!!
        val smallW = Math.min(h, w)
        val GAP = 16f
        // Example: with 3 columns, smallW 1080 and dpToPx returning 48, itemWidth = 1080 / 3 - 2 *
        // 48 = 264, all in integer pixels.
        itemWidth = smallW / columnCount - (columnCount - 1) * DensityUtils.dpToPx(activity, GAP)

        // Attached before the first request, so the grid shows zero items until data arrives.
        mGridView.adapter = adapter
        onRefresh()
    }

    override fun initToolbar2() {
        super.initToolbar2()
        getToolbarTitle()?.setText(R.string.early_edu)
    }

    override fun onRefresh() {
        val body: String
        body = "{'offset':${0},'limit':${50},'cat_ids':['']}"
        manager.request(
            "list", false, body, IdaddyService::class.java,
            InnerClassHelper.createProxyInnerClassInstance(true, activity, object : HttpCallback<JsonObject>() {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    // The spinner is stopped before parsing, so it also stops when the body turns
                    // out to be bad.
                    mRefreshLayout.isRefreshing = (false)
                    try {
                        val json = response.body()!!
                        val retCode = json.get("retcode")
                        // Any retcode other than 0 leaves the current list and grid untouched.
                        if (retCode.asInt == 0) {
                            val cats = json.getAsJsonObject("audioinfos").getAsJsonArray("cats")
                            val gson = Gson()
                            classifications = gson.fromJson(cats, object : TypeToken<ArrayList<Classification>>() {
                            }.type)
                            if (classifications != null) {
                                if (!classifications!!.isEmpty()) {
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A null body or a missing field lands here and is handled like a network
                        // failure, which only stops the spinner.
                        onFailure(call, e)
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    mRefreshLayout.isRefreshing = (false)
                }
            })
        )
    }

    private val adapter = object : BaseAdapter() {
            // Remembers the Glide target last bound to each icon view, so a recycled view's
            // pending load can be cancelled before a new one starts.
            private val iconTargets = HashMap<ImageView, SimpleTarget<GlideDrawable>>()

            override fun getCount(): Int {
                return if (classifications != null) classifications!!.size else 0
            }

            override fun getItem(position: Int): Any? {
                return null
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getView(pos: Int, convertViewOriginal: View?, parent: ViewGroup): View? {
                val o = classifications?.get(pos)
                var convertView = convertViewOriginal
                if (o != null) {
                    convertView = if (convertView != null) convertView else View.inflate(activity, R.layout.item_edu, null)
                    val iv_icon = (ViewUtils.ViewHolder.findCachedView(convertView!!, R.id.iv_icon) as ImageView?)!!
                    // The icon is at least three quarters of the cell width, e.g. 264 * 3 / 4 =
                    // 198 px.
                    iv_icon.minimumHeight = itemWidth * 3 / 4
                    iv_icon.minimumWidth = itemWidth * 3 / 4
                    // the name view's id comes from the flavour's own R class
                    val tv_name = (ViewUtils.ViewHolder.findCachedView(convertView, com.velleza.robot.mandi.R.id.tv_name) as TextView?)!!
                    tv_name.text = o.cat_name
                    val icon_id = classifications!![pos].cat_icon_url
                    // Cancels the load started for whichever row this view showed before, so a
                    // late image cannot land on the wrong category.
                    iconTargets.remove(iv_icon)?.let { Glide.clear(it) }
                    if (!TextUtils.isEmpty(icon_id)) {
                        logger.debug("zzzz", " icon_id:" + icon_id)
                        iv_icon.tag = null
                        val target = object : SimpleTarget<GlideDrawable>() {
                                override fun onResourceReady(resource: GlideDrawable, glideAnimation: GlideAnimation<in GlideDrawable>) {
                                    iv_icon.setBackgroundDrawable(resource)
                                }

                                override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                                    iv_icon.setBackgroundDrawable(errorDrawable)
                                }
                            }
                        iconTargets[iv_icon] = target
                        Glide.with(activity)
                            .load(icon_id)
                            .placeholder(R.drawable.edu_default)
                            .into(target)

                        iv_icon.tag = icon_id
                    } else {
                        iv_icon.setBackgroundResource(R.drawable.edu_default)
                    }
                    // The click listener casts this tag to Classification, so it must hold the row
                    // object when the view is clicked.
                    iv_icon.tag = o
                    // A single listener serves every row and tells rows apart only by the tag.
                    iv_icon.setOnClickListener(itemClickListener)
                }
                return convertView
            }

            private var itemClickListener: View.OnClickListener = object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent(activity, SecondLevelClassificationListActivity::class.java)
                    // The next activity must read the row back under this same key.
                    intent.putExtra("Classification_FFAB78365CB03", v.tag as Classification)
                    startActivityWithTransition(intent)
                }

            }
        }
}
