/*
 * Builds a screen from a pull-to-refresh container, a two-page tabbed list of sample entries, and
 * a four-column grid of function buttons. loadViewAndDataAfterOnCreate sets the layout and creates
 * two RecyclerViews that the ViewPager adapter pages through. It links the TabLayout to the pager
 * and wires the ScrollableLayout so its scroll checks and fling leftovers go to whichever list
 * page is current. It then computes itemWidth before calling setupFunctionGrid, whose adapter
 * sizes buttons from that width. Each grid button carries its label string resource as its view
 * id, and one shared click listener maps that id to a screen to open, showing a toast instead when
 * no current device is set.
 */
package com.velleza.smartrobot.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.carlos2927.java.memoryleakfixer.InnerClassHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velleza.smarthome.cylife.ui.fragments.MainFragment
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.Classification
import com.velleza.smartrobot.utils.AndroidUtils
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.view.StatedButton
import kotlinx.android.synthetic.main.activity_test.*
import ru.noties.scrollable.CanScrollVerticallyDelegate
import ru.noties.scrollable.OnFlingOverListener
import ru.noties.scrollable.ScrollableLayout
import java.util.Arrays

class TestActivity : BaseActivity() , SwipeRefreshLayout.OnRefreshListener{

    /**
     * Nothing is reloaded; the refresh indicator is simply turned off after the 2000 delay passed
     * to postDelayed3.
     */
    override fun onRefresh() {
        postDelayed3({ findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false },2000)
    }

    /**
     * Pixel width of one grid column; it stays 0 until loadViewAndDataAfterOnCreate sets it, and
     * the grid adapter reads it on first bind.
     */
    var itemWidth: Int = 0
        private set
    /**
     * Each pair is a label string resource followed by an icon drawable resource. The label id
     * also becomes the button's view id and the click listener's key, and array order is grid
     * order.
     */
    private val functionItems = arrayOf(
        intArrayOf(R.string.child_song, R.drawable.fun_nursery_rhymes),
        intArrayOf(R.string.story, R.drawable.fun_story),
        intArrayOf(R.string.music, R.drawable.fun_music),
        intArrayOf(R.string.english, R.drawable.fun_english),
        intArrayOf(R.string.sinology, R.drawable.fun_sinology),
        intArrayOf(R.string.polular_science, R.drawable.fun_polular_science),
        intArrayOf(R.string.classic, R.drawable.fun_classic),
        intArrayOf(R.string.more, R.drawable.fun_more)
    )
    /**
     * List form of functionItems. Its size gives getItemCount and picks the icon scale factor:
     * above 6 entries the smaller 0.46 is used.
     */
    val functionList: List<IntArray> = ArrayList(Arrays.asList(*functionItems))
    /**
     * One RecyclerView per pager page, indexed by pager position. The scroll delegate and fling
     * listener look up the current page here.
     */
    var eduContentViews = ArrayList<RecyclerView>()
        private set
    override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_test)
        findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener(this@TestActivity)

        // Two pages, matching getPageTitle, which returns hot_list for position 0 and
        // wonderful_story otherwise.
        for (i in 0..1) {
            eduContentViews.add(RecyclerView(activity).apply {
                layoutManager = LinearLayoutManager(activity)
                itemAnimator = DefaultItemAnimator()
                setHasFixedSize(true)
                // Row adapter for one sample list. Each row gets a white background with a
                // pressed-state drawable, and a click opens EduResourcePlayActivity with the
                // clicked item and the adapter's whole data list.
                object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.list_item_eduresource) {

                    override fun createBaseViewHolder(view: View): BaseViewHolder {
                        // White solid rectangle written in StatedButton's description syntax, used
                        // as the normal state of the selector built below with listview_item_on.
                        val nb = StatedButton.parseSescribedBackgroundDrawable(activity, "\$shape{'Shape':'rectangle','SolidColor':'#FFFFFF'}")
                        AndroidUtils.setBackgroundCompat(view, StatedButton.newSelector(nb, activity.resources.getDrawable(R.drawable.listview_item_on)))
                        return super.createBaseViewHolder(view)
                    }

                    override fun convert(helper: BaseViewHolder, item: String) = bindItem(helper, item)

                    protected fun bindItem(helper: BaseViewHolder, item: String) {
                        helper.itemView.setOnClickListener {
                            Intent(activity, EduResourcePlayActivity::class.java).let {
                                it.putExtra("Key_CurEduResource", item)
                                it.putParcelableArrayListExtra("Key_EduResourceList", data as ArrayList<out Parcelable>)
                                startActivityWithTransition(it)
                            }
                        }
                        helper.setText(R.id.tv_edu_name, item)
                    }
                }.bindToRecyclerView(this)

                (adapter as BaseQuickAdapter<String, BaseViewHolder>).setNewData(listOf("1", "2", "3", "2", "2", "a", "2", "a", "2", "2", "2", "a", "2", "a", "a", "2",
                    "151", "2", "2", "2", "2", "2", "2", "2", "2", "2", "2",
                    "2", "2", "2", "2", "2", "2", "2", "2"))
            }
            )
        }

        // The pages are the prebuilt RecyclerViews. instantiateItem adds that view and returns it
        // as the page key, so isViewFromObject only has to compare the two for equality.
        findViewById<ViewPager>(R.id.mViewPager).adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

            override fun getCount(): Int = eduContentViews.size

            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                eduContentViews[position].also { container.addView(it) }

            override fun destroyItem(container: ViewGroup, position: Int,  obj: Any) =
                container.removeViewAt(position)

            override fun getPageTitle(position: Int): CharSequence? =
                activity.getString(if (position == 0) R.string.hot_list else R.string.wonderful_story)
        }
        // Tab titles come from getPageTitle, so this must run after the pager adapter is set.
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById(R.id.mViewPager))
        findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_FIXED
        findViewById<TabLayout>(R.id.tabs).tabGravity = TabLayout.GRAVITY_FILL
        findViewById<ScrollableLayout>(R.id.mScrollableLayout).setDraggableView(findViewById<TabLayout>(R.id.tabs))
        // 检查当前页的View还能否向上或向下滚动
        findViewById<ScrollableLayout>(R.id.mScrollableLayout).setCanScrollVerticallyDelegate(InnerClassHelper.createProxyInnerClassInstance(true, this, object : CanScrollVerticallyDelegate {

            // Answers for the list on the page the pager currently shows. The result is logged and
            // returned unchanged.
            override fun canScrollVertically(direction: Int): Boolean {
                var selected_view = eduContentViews[findViewById<ViewPager>(R.id.mViewPager).currentItem]
                return selected_view.canScrollVertically(direction).also { logger.info("Test", "direction: $direction  canScrollVertically: $it") }
            }

        }))
        findViewById<ScrollableLayout>(R.id.mScrollableLayout).setOnFlingOverListener(
            InnerClassHelper.createProxyInnerClassInstance(true, this, object : OnFlingOverListener {
                // Hands the remaining fling distance dy to the current page's list as a smooth
                // scroll; duration is not used.
                override fun onFlingOver(dy: Int, duration: Long) {
                    var selected_view = eduContentViews[findViewById<ViewPager>(R.id.mViewPager).currentItem]
                    selected_view.smoothScrollBy(0, dy)
                    logger.info("Test", "smoothScrollBy: dy $dy")
                }

            })
        )


        // Screen width minus eight 8dp gaps, split into 4 columns. For example, 1080 px at density
        // 3 gives 8dp = 24 px, so (1080 - 192) / 4 = 222. The !! fails if the config has no
        // ScreenWidth.
        itemWidth = (VellezaConfig.getConfig(VellezaConfig.Config.ScreenWidth, Int::class.java)!! - (DensityUtils.dpToPx(activity, 8.0f) * 8)) / 4

        // Runs last because binding grid items reads itemWidth.
        setupFunctionGrid()
    }

    fun setupFunctionGrid() {
        // Four columns, with vertical scrolling switched off in the grid's own layout manager.
        rv_main_functions.layoutManager = object : GridLayoutManager(activity, 4) {
            override fun canScrollVertically(): Boolean = false
        }

        // 16dp of top and bottom padding, converted to pixels once and used for both sides.
        DensityUtils.dpToPx(activity, 16.0f).let {
            rv_main_functions.setPadding(0, it, 0, it)
        }
        rv_main_functions.itemAnimator = DefaultItemAnimator()
        rv_main_functions.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = createHolder(parent, viewType)
            // Both are cached across binds and filled on the first bind by the check in
            // bindHolder.
            private var width: Int = 0
            private var drawableScale: Float = 0.toFloat()

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindHolder(holder as FunctionViewHolder, position)

            fun createHolder(parent: ViewGroup, viewType: Int): FunctionViewHolder {
                return FunctionViewHolder(View.inflate(activity, R.layout.rv_item_function, null))
            }

            // Sets the label and id from the function entry, attaches the shared click listener,
            // and sizes the button and icon from the cached width and scale.
            fun bindHolder(holder: FunctionViewHolder, position: Int) {
                val functionItem = functionList.get(position)
                // The label's string resource doubles as the view id that clickListener switches
                // on.
                holder.button.id = functionItem[0]
                holder.button.setOnClickListener(clickListener)

                val layoutParams = holder.button.layoutParams as ViewGroup.MarginLayoutParams
                holder.button.setText(functionItem[0])
                val drawable = activity.resources.getDrawable(functionItem[1])

                // Computed once, from the first bound item's drawable. For example, itemWidth 222
                // gives width 188 (188.7 truncated), and with 8 functions and a 96 px icon
                // drawableScale = 222 * 0.46 / 96 ≈ 1.06. Later items reuse these values whatever
                // their own icon width.
                if (width == 0 || drawableScale == 0f) {
                    width = (itemWidth * 0.85).toInt()
                    drawableScale = itemWidth * (if (functionList.size > 6) 0.46f else 0.6f) / drawable.intrinsicWidth
                }

                layoutParams.width = width
                layoutParams.topMargin = 0
                // The background is cleared and the icon is placed above the label as the top
                // compound drawable, using the scale set here.
                holder.button.setDrawableScale(drawableScale)
                holder.button.setBackgroundDrawable(null)
                holder.button.setDrawableScaleEnabled(true)
                holder.button.setCompoundDrawables(null, drawable, null, null)
            }

            override fun getItemCount(): Int = functionList.size

            // Builds an Intent from the clicked view's id. Branches that call
            // LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode start their
            // screen themselves and leave intent null.
            private var clickListener = View.OnClickListener {
                var intent: Intent? = null
                // Read on every click, so both the branches and the final check see the device
                // current at that moment.
                val device = VellezaConfig.getCurrentDevice()

                when (it.id) {
                    // For the SmartRobot_JiaYuan type an ActionControlActivity intent is built.
                    // For any other type startWithRequestCode with 113 is called directly and
                    // intent stays null.
                    R.string.video_monitor -> if (device != null) intent = when (device.deviceTypeID) {
                        VellezaConfig.SupportDeivceType.SmartRobot_JiaYuan.type -> Intent(activity, ActionControlActivity::class.java)
                        else -> intent.apply { LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(activity, 113) }
                    }
                    // stage defaults to 0 and becomes 2 only for wifi_connection on a DesktopRobot
                    // or HongKaiDesktopRobot device. It is passed to WifiQrActivity as
                    // DeviceWifiConnectWay.
                    R.string.wifi_connection, R.string.wifi_qr -> {
                        intent = Intent(activity, WifiQrActivity::class.java)
                        var stage = 0
                        if (it.id == R.string.wifi_connection)
                            if (device != null)
                                when (device.deviceTypeID) {
                                    VellezaConfig.SupportDeivceType.DesktopRobot.type, VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.type -> stage = 2
                                }
                        intent.putExtra("DeviceWifiConnectWay", stage)
                    }
                    // Each content category opens SecondLevelClassificationListActivity with a
                    // Classification of a fixed numeric id and the button's label, all under the
                    // same extra key.
                    R.string.child_song -> intent = Intent(activity, SecondLevelClassificationListActivity::class.java).apply { putExtra("Classification_FFAB78365CB03", Classification(6707, activity.getString(it.id))) }
                    R.string.story -> intent = Intent(activity, SecondLevelClassificationListActivity::class.java).apply { putExtra("Classification_FFAB78365CB03", Classification(6708, activity.getString(it.id))) }
                    R.string.music -> intent = Intent(activity, SecondLevelClassificationListActivity::class.java).apply { putExtra("Classification_FFAB78365CB03", Classification(6948, activity.getString(it.id))) }
                    R.string.english -> intent = Intent(activity, SecondLevelClassificationListActivity::class.java).apply { putExtra("Classification_FFAB78365CB03", Classification(7156, activity.getString(it.id))) }
                    R.string.sinology -> intent = Intent(activity, SecondLevelClassificationListActivity::class.java).apply { putExtra("Classification_FFAB78365CB03", Classification(7716, activity.getString(it.id))) }
                    R.string.classic -> intent = Intent(activity, SecondLevelClassificationListActivity::class.java).apply { putExtra("Classification_FFAB78365CB03", Classification(17164, activity.getString(it.id))) }
                    R.string.polular_science -> intent = Intent(activity, SecondLevelClassificationListActivity::class.java).apply { putExtra("Classification_FFAB78365CB03", Classification(16815, activity.getString(it.id))) }
                    R.string.more -> intent = Intent(activity, EarlyEducationActivity::class.java)
                    R.string.address_book -> intent = Intent(activity, ContactsActivity::class.java)
                    // Leaves intent null in both cases; with a device present it opens
                    // CySmartHomeActivity hosting a new MainFragment directly.
                    R.string.smarthome -> intent = when (device?.deviceTypeID) {
                        null -> null
                        else -> null.apply {
                            CySmartHomeActivity.startWithFragment(activity, MainFragment())
                        }
                    }
                    // Both start their screen through startWithRequestCode with their own request
                    // codes and leave intent null.
                    R.string.video_call -> intent = intent.apply { LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(activity, 112) }
                    R.string.intercom_speaking -> intent = intent.apply { LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(activity, 115) }
                    // Builds the knowledge base intent only when a current device exists.
                    R.string.custom_knowledge_base -> intent = when (device?.deviceTypeID) {
                        null -> null
                        else -> Intent(activity, CustomKnowledgeBaseListActivity::class.java)
                    }
                    R.string.daily_reminders -> intent = Intent(activity, DailyRemindersActivity::class.java)
                }
                // This check runs after the when, so the direct start calls in the branches above
                // have already run; only the intent built above is withheld.
                if (device == null) {
                    showToastRes(R.string.tips_no_controled_device)
                    return@OnClickListener
                }

                // A null intent here means either the branch started its screen itself or no
                // branch matched the id.
                intent?.let(::startActivityWithTransition)
            }
        }
    }

    /**
     * Expects rv_item_function's root to be a ViewGroup whose first child is a ViewGroup whose
     * first child is the StatedButton; the casts throw if that structure changes.
     */
    class FunctionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var button: StatedButton
            private set

        init {
            val vg = itemView as ViewGroup
            val c = vg.getChildAt(0) as ViewGroup
            button = c.getChildAt(0) as StatedButton
        }
    }
}
