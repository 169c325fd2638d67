/*
 * Adapts an early-education fragment's screen to the currently bound robot type. It moves the
 * fragment's battery indicator group into the host activity's right toolbar slot, sets the toolbar
 * title and shows or hides that slot per device type, and fills the fragment's image banner with
 * drawables chosen for the device. refreshContent stores the slot in contentView, and
 * setContentVisibility does nothing until that has happened. updateViewByType is the shared
 * device-type switch: R.id.toolbar_title selects the title text, and id 1 decides whether the slot
 * is shown. setupBanner sizes the banner from its first image's bounds and decodes pages lazily
 * into the fragment's bitmapCache.
 */
package com.velleza.smartrobot.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.carlos2927.java.memoryleakfixer.InnerClassHelper
import com.velleza.smartrobot.R
import com.velleza.smartrobot.activity.BaseActivity
import com.velleza.smartrobot.activity.MainActivity
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.Device_Bind
import com.velleza.smartrobot.utils.BitmapUtils
import java.util.Arrays

class EarlyEducationHelper(private val educationWithMoreFunctionsFragment: EarlyEducationWithMoreFunctionsFragment) : FragmentHelper() {

    /**
     * Toolbar slot taken from the activity by refreshContent; it stays null until refreshContent
     * finds a BaseActivity with a non-null rightRippleView.
     */
    private var contentView: View? = null

    /**
     * A true showTitle hides the slot outright. Otherwise visibility falls back to the device-type
     * rule of updateViewByType(1, ...), so the slot reappears only for the six robot types listed
     * there.
     */
    override fun setContentVisibility(showTitle: Boolean) {
        val view = contentView
        if (view != null) {
            if (showTitle) {
                view.setVisibility(View.GONE)
            } else {
                updateViewByType(1, view)
            }
        }
    }

    /**
     * Both branches leave the target untouched when there is no current device, and ids other than
     * R.id.toolbar_title and 1 are ignored. The safe casts mean a target of the wrong view type is
     * skipped rather than failing.
     */
    override fun updateViewByType(viewId: Int, target: Any) {
        if (viewId == R.id.toolbar_title) {
            val device = VellezaConfig.getCurrentDevice()
            if (device != null) {
                // The six listed types get the "home" title, and every other type gets the
                // early-education title; for example, DesktopRobot_Version2 is not listed, so it
                // shows early_edu.
                when (device.DeviceTypeID) {
                    VellezaConfig.SupportDeivceType.BalanceCarRobot.type,
                    VellezaConfig.SupportDeivceType.DesktopRobot_Wifi_NoAction.type,
                    VellezaConfig.SupportDeivceType.HaierRobot_XiaoShuai.type,
                    VellezaConfig.SupportDeivceType.DesktopRobot_ObedientPig.type,
                    VellezaConfig.SupportDeivceType.DesktopRobot_TrickBear.type,
                    VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.type -> {
                        (target as? TextView)?.setText(R.string.home)
                    }

                    else -> {
                        (target as? TextView)?.setText(R.string.early_edu)
                    }
                }
            }
        } else if (viewId == 1) {
            val device = VellezaConfig.getCurrentDevice()
            if (device != null) {
                when (device.DeviceTypeID) {
                    VellezaConfig.SupportDeivceType.BalanceCarRobot.type,
                    VellezaConfig.SupportDeivceType.DesktopRobot_Wifi_NoAction.type,
                    VellezaConfig.SupportDeivceType.HaierRobot_XiaoShuai.type,
                    VellezaConfig.SupportDeivceType.DesktopRobot_ObedientPig.type,
                    VellezaConfig.SupportDeivceType.DesktopRobot_TrickBear.type,
                    VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.type -> {
                        // For the same six types, both the slot and its first child are made
                        // visible. After refreshContent has run, that first child is the moved
                        // battery group, so both levels must be shown for the indicator to appear.
                        val viewGroup = target as? ViewGroup
                        if (viewGroup != null) {
                            viewGroup.visibility = View.VISIBLE
                            val child = viewGroup.getChildAt(0)
                            child?.visibility = View.VISIBLE
                        }
                    }

                    else -> {
                        // Every other type hides the whole target, and a target that is not a View
                        // is skipped.
                        val view = target as? View
                        view?.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * requireView throws if the fragment has no view yet, so this must run after the fragment's
     * layout exists. The battery image must still be inside the fragment's view, and both it and
     * its parent must sit in ViewGroups for the casts below to succeed.
     */
    override fun refreshContent() {
        if (educationWithMoreFunctionsFragment != null) {
            val flashView = educationWithMoreFunctionsFragment.requireView().findViewById<ConvenientBanner<Int>>(R.id.mFlashView)
            flashView.visibility = View.GONE
            val mBatteryImg = educationWithMoreFunctionsFragment.requireView().findViewById<ImageView>(R.id.mRobotBattery)
            val insideGroup = mBatteryImg.parent as ViewGroup
            val superGroup = insideGroup.parent as ViewGroup

            // Move the battery indicator group into the activity's toolbar slot
            superGroup.removeView(insideGroup)
            val activity = context as? BaseActivity
            if (activity != null) {
                val contentView = activity.rightRippleView
                if (contentView != null) {
                    this.contentView = contentView
                    // Slot visibility is set for the current device before the slot's old children
                    // are cleared and the battery group is added.
                    updateViewByType(1, contentView)
                    val viewGroup = contentView as ViewGroup
                    // Clears the slot's existing children without requesting a layout pass; the
                    // addView below requests one.
                    viewGroup.removeAllViewsInLayout()
                    // New wrap-content params replace those the group had in its old parent, whose
                    // layout type may differ from the slot's.
                    insideGroup.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    viewGroup.addView(insideGroup)
                }
            }
        }
    }

    /**
     * Does nothing for a null bind or a bind without Dev. It re-applies slot visibility and then
     * picks a drawable list by DeviceTypeID. For example, TrickBear gets a two-page banner, while
     * an unmatched type hides the banner and stops its auto-scroll.
     */
    override fun refreshBannerForDevice(bind: Device_Bind?) {
        if (bind != null) {
            val device = bind.Dev
            if (device != null) {
                val activity = context as? BaseActivity
                if (activity != null) {
                    val contentView = activity.rightRippleView
                    if (contentView != null) {
                        updateViewByType(1, contentView)
                    }
                }

                if (educationWithMoreFunctionsFragment != null) {
                    val flashView = educationWithMoreFunctionsFragment.requireView().findViewById<View>(R.id.mFlashView) as ConvenientBanner<Int>
                    if (flashView != null) {
                        val deviceType = device.DeviceTypeID
                        if (deviceType == VellezaConfig.SupportDeivceType.BalanceCarRobot.type) {
                            val resIds = Arrays.asList(
                                R.drawable.ad1_balancecar,
                                R.drawable.ad2_balancecar,
                                R.drawable.ad3_balancecar
                            )
                            setupBanner(flashView, resIds)
                        } else if (deviceType == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.type) {
                            val resIds = Arrays.asList(
                                R.drawable.ad1_jiujiang,
                                R.drawable.ad2_jiujiang,
                                R.drawable.ad3_jiujiang
                            )
                            setupBanner(flashView, resIds)
                        } else if (deviceType == VellezaConfig.SupportDeivceType.DesktopRobot_TrickBear.type) {
                            val resIds = Arrays.asList(
                                R.drawable.ad_trick_bear_1,
                                R.drawable.ad_trick_bear_2
                            )
                            setupBanner(flashView, resIds)
                        } else if (deviceType == VellezaConfig.SupportDeivceType.DesktopRobot_ObedientPig.type) {
                            val resIds = Arrays.asList(
                                R.drawable.ad_obedient_pig_1,
                                R.drawable.ad_obedient_pig_2,
                                R.drawable.ad_obedient_pig_3
                            )
                            setupBanner(flashView, resIds)
                        } else if (deviceType == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi_NoAction.type) {
                            val resIds = Arrays.asList(
                                R.drawable.ad_xiaoman_1,
                                R.drawable.ad_xiaoman_2,
                                R.drawable.ad_xiaoman_3
                            )
                            setupBanner(flashView, resIds)
                        } else if (deviceType == VellezaConfig.SupportDeivceType.DesktopRobot_Version2.type) {
                            // Version2 and Version3 share the same single-image list.
                            val resIds = Arrays.asList(
                                R.drawable.ad_xiaoman2_1
                            )
                            setupBanner(flashView, resIds)
                        } else if (deviceType == VellezaConfig.SupportDeivceType.DesktopRobot_Version3.type) {
                            val resIds = Arrays.asList(
                                R.drawable.ad_xiaoman2_1
                            )
                            setupBanner(flashView, resIds)
                        } else {
                            flashView.visibility = View.GONE
                            flashView.stopTurning()
                        }
                    }
                }
            }
        }
    }

    /**
     * networkImages must be non-empty, because its first entry is read for sizing. The width is
     * the configured screen width, and the height keeps the first image's aspect ratio.
     */
    private fun setupBanner(banner: ConvenientBanner<Int>, networkImages: List<Int>) {
        banner.visibility = View.VISIBLE
        val sampleRes = networkImages[0]
        val layoutParams = banner.layoutParams
        val resources = context!!.resources
        // Read only the image bounds to derive the banner's aspect ratio
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeResource returns no bitmap and allocates no pixels;
        // it only fills outWidth and outHeight.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, sampleRes, options)
        val bImgSize = arrayOf(options.outWidth, options.outHeight)
        layoutParams.width = VellezaConfig.getConfig<Int?>(
            VellezaConfig.Config.ScreenWidth,
            Int::class.java
        )!!.toInt()
        // Multiplying before dividing keeps integer precision. For example, a screen width of 1080
        // and a 750x300 image give 300 * 1080 / 750 = 432, and any remainder is truncated.
        layoutParams.height = bImgSize[1] * layoutParams.width / bImgSize[0]
        banner.setPages(
            InnerClassHelper.createProxyInnerClassInstance(true, educationWithMoreFunctionsFragment, object : CBViewHolderCreator {
                // Each page is built from R.layout.banner_layout, and initView casts the item view
                // directly, so that layout's root must be an ImageView.
                override fun createHolder(itemView: View): Holder<*> {
                    return object : Holder<Int?>(itemView) {
                        private var imageView: ImageView? = null

                        override fun initView(itemView: View) {
                            imageView = itemView as ImageView
                        }

                        override fun updateUI(data: Int?) {
                            try {
                                // Bitmaps are cached by drawable id in the fragment's bitmapCache,
                                // so a looping banner decodes each resource only once. A
                                // subsampled RGB_565 decode is scaled to the exact banner size
                                // before it is stored.
                                var bitmap = educationWithMoreFunctionsFragment.bitmapCache[data]
                                if (bitmap == null) {
                                    bitmap = BitmapUtils.decodeSampledBitmap(
                                        context!!.resources,
                                        data!!,
                                        layoutParams.width,
                                        layoutParams.height,
                                        Bitmap.Config.RGB_565
                                    )
                                    bitmap = Bitmap.createScaledBitmap(
                                        bitmap,
                                        layoutParams.width,
                                        layoutParams.height,
                                        true
                                    )
                                    educationWithMoreFunctionsFragment.bitmapCache.put(data, bitmap)
                                }
                                if (imageView != null) {
                                    imageView!!.setImageBitmap(bitmap)
                                    // Matches each page's height to the banner height computed in
                                    // setupBanner.
                                    imageView!!.layoutParams.height = layoutParams.height
                                }
                            } catch (e: Exception) {
                                // Any decode or scaling error is printed, and the page keeps
                                // whatever image it already had.
                                e.printStackTrace()
                            }
                        }
                    }
                }

                override fun getLayoutId(): Int {
                    return R.layout.banner_layout
                }
            }),
            networkImages
        )
        // The pages loop endlessly and advance automatically every 2500 ms once startTurning runs.
        banner.setCanLoop(true)
        // A tap on any page calls refreshSteeringEngineData(null) only when the host context is a
        // MainActivity.
        banner.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                (context as? MainActivity)?.refreshSteeringEngineData(null)
            }
        })
        banner.startTurning(2500)
    }

    /**
     * Accepts page-selection callbacks and ignores them.
     */
    fun onPageSelected(position: Int) {
    }
}
