/*
 * Builds the early-education home screen for the selected robot: a 4-column grid of function
 * buttons, a two-tab pager of education resource lists, a banner and a battery indicator.
 * onRefresh loads two resource lists on a worker thread, and each result is handed back to the
 * main thread through refreshRunner. onDeviceSelectChanged rebuilds functionList for the device
 * type and then redraws the grid, so the grid adapter reads that shared list on every bind.
 * onViewCreated must run before the grid, pager or battery views are used, and a click on a grid
 * button is routed by the button's string resource id.
 */
package com.velleza.smartrobot.fragment

import retrofit2.Call
import retrofit2.Response
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.carlos2927.java.memoryleakfixer.InnerClassHelper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velleza.smartrobot.R
import com.velleza.smartrobot.activity.ActionControlActivity
import com.velleza.smartrobot.activity.AlarmClockAndReminderActivity
import com.velleza.smartrobot.activity.BaseActivity
import com.velleza.smartrobot.activity.ContactsActivity
import com.velleza.smartrobot.activity.CurriculumScheduleActivity
import com.velleza.smartrobot.activity.CustomKnowledgeBaseListActivity
import com.velleza.smartrobot.activity.DailyRemindersActivity
import com.velleza.smartrobot.activity.EarlyEducationActivity
import com.velleza.smartrobot.activity.ElectronicAlbumActivity
import com.velleza.smartrobot.activity.JSTEnvironmentalActivity
import com.velleza.smartrobot.activity.JSTHealthyActivity
import com.velleza.smartrobot.activity.LunchModeStartActivityForResultCompatibleActivity
import com.velleza.smartrobot.activity.PigletControlActivity
import com.velleza.smartrobot.activity.RobotVoiceActivity
import com.velleza.smartrobot.activity.SecondLevelClassificationListActivity
import com.velleza.smartrobot.activity.TrailMainActivity
import com.velleza.smartrobot.activity.WeChatActivity
import com.velleza.smartrobot.activity.WeShoppingMallActivity
import com.velleza.smartrobot.activity.WifiQrActivity
import com.velleza.smartrobot.config.IdaddyService
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.config.ThirdPartySDKJavaMemoryOptimize
import com.velleza.smartrobot.entity.Classification
import com.velleza.smartrobot.entity.Device_Bind
import com.velleza.smartrobot.entity.EduResource
import com.velleza.smartrobot.utils.HttpCallback
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.Schedulers
import com.velleza.smartrobot.utils.AndroidUtils
import com.velleza.smartrobot.utils.ApiClient
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Fragment that is also the pull-to-refresh listener of its own SwipeRefreshLayout, so a swipe
 * re-runs the same network load that view creation starts.
 */
class EarlyEducationWithMoreFunctionsFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds at most 6 bitmaps, because LruCache counts each entry as size 1 unless sizeOf is
     * overridden; callers are outside this class.
     */
    val bitmapCache = LruCache<Int, Bitmap>(6)
    /**
     * Two RecyclerViews, one per pager page, created in onViewCreated; other classes can read the
     * list but only this class can replace it.
     */
    var eduContentViews = ArrayList<RecyclerView>()
        private set
    /**
     * Width in pixels of one grid cell, set in onViewCreated and used on the first bind to size
     * every card and icon; 0 until then.
     */
    var itemWidth = 0
        private set
    /**
     * 0 means the pager height has not been requested yet, -1 means an adjustment is pending or
     * done, and a positive value is the measured height.
     */
    var pagerHeight = 0
    private var chargeAnimation: AnimationDrawable? = null
    private var batteryIcon: ImageView? = null
    private var batteryPercent: TextView? = null
    /**
     * Static battery icons by level bucket: index 0 for level 0 or below, then one index for each
     * 20 percent band up to index 5.
     */
    private val chargeIcons = intArrayOf(R.drawable.charge0, R.drawable.charge1, R.drawable.charge2, R.drawable.charge3, R.drawable.charge4, R.drawable.charge5)
    /**
     * Default function rows as {string resource id, drawable resource id}; the string id is also
     * used as the button's view id and as the click key.
     */
    private val functionTable = arrayOf(intArrayOf(R.string.child_song, R.drawable.fun_nursery_rhymes), intArrayOf(R.string.story, R.drawable.fun_story), intArrayOf(R.string.music, R.drawable.fun_music), intArrayOf(R.string.english, R.drawable.fun_english), intArrayOf(R.string.sinology, R.drawable.fun_sinology), intArrayOf(R.string.polular_science, R.drawable.fun_polular_science), intArrayOf(R.string.classic, R.drawable.fun_classic), intArrayOf(R.string.more, R.drawable.fun_more))
    /**
     * Starts as a new list holding the same IntArray rows as functionTable, so clearing or
     * refilling it never changes functionTable.
     */
    private val functionList = functionTable.toMutableList()

    /**
     * Runs a Runnable on the main thread: through the root view's queue when it exists, otherwise
     * through the main handler 250 ms later; once the fragment is destroyed the runnable is
     * dropped.
     */
    private val refreshRunner = { r: Runnable ->
        if (!isFragmentDestroyed()) {
            val v = rootView
            if (v != null) {
                v.post(r)
            } else
                Schedulers.mainScheduler.handler.postDelayed(r, 250)
        }
        Unit
    }

    /**
     * The inherited listener is an EarlyEducationHelper; the click handler later casts listener to
     * that type, so replacing it with another type would break the fallback click path.
     */
    init {
        listener = EarlyEducationHelper(this)
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show on the next grid bind.
     */
    fun getFunctionList(): MutableList<IntArray> {
        return functionList
    }

    /**
     * Lets the network callbacks, which hold only a weak reference, post UI work through the same
     * destroyed-check and fallback-delay logic.
     */
    fun getRefreshRunner(): Function1<Runnable, Unit> {
        return refreshRunner
    }

    /**
     * Sets the toolbar title only when the host is a BaseActivity with a toolbar title view, then
     * lets the listener adjust that view by its id.
     */
    override fun updateTitle() {
        val activity = context as? BaseActivity
        if (activity != null) {
            val view = activity.toolbarTitle
            if (view != null) {
                view.setText(R.string.early_edu)
                listener?.updateViewByType(view.id, view)
            }
        }
    }

    /**
     * view may already be null here, so the banner lookup is null-safe and the listener cleanup
     * gets null in that case.
     */
    override fun onDestroy() {
        ThirdPartySDKJavaMemoryOptimize.clearBannerListeners(view?.findViewById<ConvenientBanner<*>>(R.id.mFlashView))
        super.onDestroy()
    }

    /**
     * Stops the banner's auto-scroll while the fragment is paused; onResume starts it again.
     */
    override fun onPause() {
        requireView().findViewById<ConvenientBanner<*>>(R.id.mFlashView).stopTurning()
        super.onPause()
    }

    /**
     * Restarts auto-scroll with a 2500 ms page interval only when the banner can loop, is not
     * already turning and is visible, so a second start is not stacked on a running one.
     */
    override fun onResume() {
        if (requireView().findViewById<ConvenientBanner<*>>(R.id.mFlashView).isCanLoop
                && !requireView().findViewById<ConvenientBanner<*>>(R.id.mFlashView).isTurning
                && requireView().findViewById<ConvenientBanner<*>>(R.id.mFlashView).visibility == View.VISIBLE) {
            requireView().findViewById<ConvenientBanner<*>>(R.id.mFlashView).startTurning(2500)
        }
        super.onResume()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The load is started before the layout is inflated, so its results must arrive through
        // refreshRunner, which falls back to the delayed main-thread handler while rootView is
        // still null.
        onRefresh()
        BaseFragment.logger.info("TTT", "\u788e\u7247\u52a0\u8f7d1")
        // Inflated without a parent, so the root layout params from the XML are not applied
        // against a container here.
        rootView = inflater.inflate(R.layout.fragment_early_education_with_more_functions, null, false)
        // Six frames of 300 ms each with isOneShot false give a looping 1.8 second charging
        // animation; updateBatteryLevel starts and stops it.
        chargeAnimation = AnimationDrawable()
        chargeAnimation?.let { animation ->
            animation.isOneShot = false
            val resources = resources
            animation.addFrame(resources.getDrawable(R.drawable.charge_0), 300)
            animation.addFrame(resources.getDrawable(R.drawable.charge_1), 300)
            animation.addFrame(resources.getDrawable(R.drawable.charge_2), 300)
            animation.addFrame(resources.getDrawable(R.drawable.charge_3), 300)
            animation.addFrame(resources.getDrawable(R.drawable.charge_4), 300)
            animation.addFrame(resources.getDrawable(R.drawable.charge_5), 300)
        }
        return rootView
    }

    /**
     * Runs both list requests from a new background thread; every UI change goes back through
     * refreshRunner on the main thread.
     */
    override fun onRefresh() {
        object : Thread() {
            override fun run() {
                val apiClient = ApiClient.getInstance()
                // Only a weak reference to the fragment is captured, so a slow response does not
                // keep a destroyed fragment alive; each callback re-reads it and does nothing if
                // it has been collected.
                val fragmentRef = WeakReference(this@EarlyEducationWithMoreFunctionsFragment)
                InnerClassHelper.clearInnerClassInstanceAllImplicitReferences(this)
                // First request: the weekly hot list with offset 0 and limit 50. The callback is
                // wrapped by createProxyInnerClassInstance together with the fragment.
                apiClient.request("list", true, "{\"offset\":0,\"limit\":50,\"verbose\":0,\"listtype\":\"hot_week\"}",
                        IdaddyService::class.java,
                        InnerClassHelper.createProxyInnerClassInstance(true,
                                this@EarlyEducationWithMoreFunctionsFragment, object : HttpCallback<JsonObject>() {
                            // On a network failure, or on an exception rethrown from onResponse,
                            // the refresh spinner is stopped and no list is changed.
                            override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                                val fragment = fragmentRef.get()
                                if (fragment != null) {
                                    fragment.getRefreshRunner()(StopRefreshRunnable(fragment))
                                }
                            }

                            override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                                if (response != null) {
                                    try {
                                        // A null body throws here and lands in the catch below, so
                                        // it is handled like a network failure.
                                        val jo = response.body()!!
                                        // Only retcode 0 updates the list; with any other code the
                                        // list is left as it was, but the second request below is
                                        // still sent.
                                        if (jo.get("retcode").asInt == 0) {
                                            val asJsonArray = jo.getAsJsonObject("audioinfos").getAsJsonArray("contents")
                                            // Gson turns the contents array into EduResource
                                            // objects, using the type token's type because the
                                            // generic List type is erased at runtime.
                                            val list = Gson().fromJson<List<EduResource>>(asJsonArray, EduResourceListTypeTokenAlt().type)
                                            val fragment = fragmentRef.get()
                                            if (fragment != null) {
                                                fragment.getRefreshRunner()(SetAdapterDataRunnable(fragment, list))
                                            }
                                        }
                                        // Second request, for a category list with limit 50, is
                                        // sent from inside the first response, so both loads run
                                        // in sequence and it is skipped whenever the first
                                        // response is null or throws before this point.
                                        apiClient.request("list", true, "{'cat_ids':[6711],'chapter':1,'offset':0,'limit':50,'verbose':1}",
                                                IdaddyService::class.java,
                                                InnerClassHelper.createProxyInnerClassInstance(true,
                                                        this@EarlyEducationWithMoreFunctionsFragment, object : HttpCallback<JsonObject>() {
                                                    // A failure of the second request stops the refresh
                                                    // through a delayed runnable rather than the
                                                    // immediate one used by the first request.
                                                    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
                                                        val fragment = fragmentRef.get()
                                                        if (fragment != null) {
                                                            fragment.getRefreshRunner()(StopRefreshDelayedRunnable(fragment))
                                                        }
                                                    }

                                                    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
                                                        if (response != null) {
                                                            try {
                                                                val jo = response.body()!!
                                                                if (jo.get("retcode").asInt == 0) {
                                                                    val asJsonArray = jo.getAsJsonObject("audioinfos").getAsJsonArray("contents")
                                                                    val list = Gson().fromJson<List<EduResource>>(asJsonArray, EduResourceListTypeToken().type)
                                                                    val fragment = fragmentRef.get()
                                                                    if (fragment != null) {
                                                                        // This runnable both refreshes and fills the second
                                                                        // list adapter, so the spinner is expected to stop
                                                                        // only after both loads have finished.
                                                                        fragment.getRefreshRunner()(RefreshAndSetSecondAdapterRunnable(fragment, list))
                                                                    }
                                                                }
                                                            } catch (e: Exception) {
                                                                e.printStackTrace()
                                                                // Parse errors and a null body are sent on to
                                                                // onFailure, so the spinner is stopped even when the
                                                                // server reply cannot be read.
                                                                onFailure(call, e)
                                                            }
                                                        }
                                                    }
                                                }))
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        onFailure(call, e)
                                    }
                                }
                            }
                        }))
                // Runs on the worker thread right after the first request is queued, not after it
                // completes.
                val fragment = fragmentRef.get()
                if (fragment != null && fragment.pagerHeight == 0) {
                    // Setting -1 before the call makes this block run on the first refresh only;
                    // later pull-to-refresh calls see a non-zero height and skip it.
                    fragment.pagerHeight = -1
                    fragment.adjustPagerHeight()
                }
            }
        }.start()
    }

    /**
     * Rebuilds functionList for the selected device type, toggles the battery views and then
     * redraws the grid and banner. A null bind or a bind without a device leaves the list as it
     * was but still refreshes the banner and grid.
     */
    override fun onDeviceSelectChanged(bind: Device_Bind?) {
        // decides whether the shopping mall entry may be appended
        var clearSdCard = true
        if (bind != null) {
            val device = bind.Dev

            if (device != null) {
                // Both device types here get the wifi_qr entry followed by the default table
                // without sinology, 1 + 7 = 8 buttons; only the first of the two keeps clearSdCard
                // true.
                val clearVellezaCatApp = device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_TrickBear.type ||
                        device.DeviceTypeID == VellezaConfig.SupportDeivceType.HaierRobot_XiaoShuai.type

                if (clearVellezaCatApp) {
                    functionList.clear()
                    clearSdCard = device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_TrickBear.type
                    val items = functionTable.filter {
                        it[0] != R.string.sinology
                    }

                    functionList.add(intArrayOf(R.string.wifi_qr, R.drawable.fun_wifi))
                    functionList.addAll(items)
                } else if (device.DeviceTypeID == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.type) {
                    functionList.clear()
                    val items = functionTable.filter {
                        it[0] != R.string.sinology && it[0] != R.string.polular_science && it[0] != R.string.classic
                    }
                    functionList.add(intArrayOf(R.string.wifi_connection, R.drawable.fun_wifi))
                    functionList.add(intArrayOf(R.string.daily_reminders, R.drawable.fun_remindsy_1))
                    functionList.add(intArrayOf(R.string.intercom_speaking, R.drawable.fun_intercom_speaking_1))
                    functionList.addAll(items)
                    clearSdCard = false
                } else if (device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_ObedientPig.type) {
                    functionList.clear()
                    val items = functionTable.filter {
                        it[0] != R.string.sinology && it[0] != R.string.polular_science
                    }
                    functionList.add(intArrayOf(R.string.action, R.drawable.fun_action_pig))
                    functionList.add(intArrayOf(R.string.custom_knowledge_base, R.drawable.fun_custom_question_answer_new))
                    functionList.addAll(items)
                } else if (device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Wifi_NoAction.type) {
                    functionList.clear()
                    functionList.add(intArrayOf(R.string.video_monitor, R.drawable.fun_video_monitor_new))
                    functionList.add(intArrayOf(R.string.video_call, R.drawable.fun_video_chat_new))
                    functionList.add(intArrayOf(R.string.daily_reminders, R.drawable.fun_remindsy_new))
                    functionList.add(intArrayOf(R.string.smarthome, R.drawable.fun_smarthome_new))
                    functionList.add(intArrayOf(R.string.custom_knowledge_base, R.drawable.fun_custom_question_answer_new))
                    functionList.add(intArrayOf(R.string.tiny_chat, R.drawable.fun_weichat_new))
                    functionList.add(intArrayOf(R.string.curriculum_schedule, R.drawable.fun_curriculum_schedule_new))
                    functionList.add(intArrayOf(R.string.early_edu, R.drawable.fun_edu_new))
                } else if (device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_ObedientPig.type) {
                    functionList.clear()
                    val items = functionTable.filter {
                        it[0] != R.string.sinology && it[0] != R.string.polular_science
                    }
                    functionList.add(intArrayOf(R.string.action, R.drawable.fun_action_pig))
                    functionList.add(intArrayOf(R.string.custom_knowledge_base, R.drawable.fun_custom_question_answer_new))
                    functionList.addAll(items)

                } else if (device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version2.type) {
                    functionList.clear()
                    functionList.add(intArrayOf(R.string.video_monitor, R.drawable.fun_video_monitor_new))
                    functionList.add(intArrayOf(R.string.video_call, R.drawable.fun_video_chat_new))
                    functionList.add(intArrayOf(R.string.daily_reminders, R.drawable.fun_remindsy_new))
                    functionList.add(intArrayOf(R.string.smarthome, R.drawable.fun_smarthome_new))
                    functionList.add(intArrayOf(R.string.tiny_chat, R.drawable.fun_weichat_new))
                    functionList.add(intArrayOf(R.string.early_edu, R.drawable.fun_edu_new))
                    functionList.add(intArrayOf(R.string.move_trail, R.drawable.fun_phone_control))
                    functionList.add(intArrayOf(R.string.electronic_album, R.drawable.fun_electronic_album))
                } else if (device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_Version3.type) {
                    functionList.clear()
                    functionList.add(intArrayOf(R.string.video_monitor, R.drawable.fun_video_monitor_new))
                    functionList.add(intArrayOf(R.string.video_call, R.drawable.fun_video_chat_new))
                    functionList.add(intArrayOf(R.string.daily_reminders, R.drawable.fun_remindsy_new))
                    functionList.add(intArrayOf(R.string.smarthome, R.drawable.fun_smarthome_new))
                    functionList.add(intArrayOf(R.string.tiny_chat, R.drawable.fun_weichat_new))
                    functionList.add(intArrayOf(R.string.early_edu, R.drawable.fun_edu_new))
                    functionList.add(intArrayOf(R.string.move_trail, R.drawable.fun_phone_control))
                    functionList.add(intArrayOf(R.string.electronic_album, R.drawable.fun_electronic_album))
                } else if (device.DeviceTypeID == VellezaConfig.SupportDeivceType.YouBi_Robot.type) {
                    functionList.clear()
                    functionList.add(intArrayOf(R.string.video_monitor, R.drawable.fun_video_monitor_new))
                    functionList.add(intArrayOf(R.string.video_call, R.drawable.fun_video_chat_new))

                    functionList.add(intArrayOf(R.string.daily_reminders, R.drawable.fun_remindsy_new))
                    functionList.add(intArrayOf(R.string.smarthome, R.drawable.fun_smarthome_new))
                    functionList.add(intArrayOf(R.string.early_edu, R.drawable.fun_edu_new))
                    functionList.add(intArrayOf(R.string.music, R.drawable.fun_music))
                    functionList.add(intArrayOf(R.string.sinology, R.drawable.fun_sinology))
                    functionList.add(intArrayOf(R.string.custom_knowledge_base, R.drawable.fun_custom_question_answer_new))
                } else if (device.DeviceTypeID == VellezaConfig.SupportDeivceType.JinShiTongRobot.type) {
                    functionList.clear()
                    functionList.add(intArrayOf(R.string.video_monitor, R.drawable.fun_video_monitor_new))
                    functionList.add(intArrayOf(R.string.video_call, R.drawable.fun_video_chat_new))
                    functionList.add(intArrayOf(R.string.daily_reminders, R.drawable.fun_remindsy_new))
                    functionList.add(intArrayOf(R.string.smarthome, R.drawable.fun_smarthome_new))
                    functionList.add(intArrayOf(R.string.custom_knowledge_base, R.drawable.fun_custom_question_answer_new))

                    functionList.add(intArrayOf(R.string.jst_hjjc, R.drawable.fun_youbi_jktl))
                    functionList.add(intArrayOf(R.string.jst_jktl, R.drawable.fun_youbi_hjjc))
                } else if (device.DeviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_CommonVersion.type) {
                    functionList.clear()
                    val items = functionTable.filter {
                        it[0] != R.string.sinology && it[0] != R.string.polular_science
                    }
                    functionList.add(intArrayOf(R.string.action, R.drawable.fun_action_pig))

                    functionList.add(intArrayOf(R.string.video_monitor, R.drawable.fun_video_monitor_new))
                    functionList.add(intArrayOf(R.string.video_call, R.drawable.fun_video_chat_new))
                    functionList.add(intArrayOf(R.string.custom_knowledge_base, R.drawable.fun_custom_question_answer_new))
                    functionList.addAll(items)
                } else if (device.DeviceTypeID == VellezaConfig.SupportDeivceType.QiaoHuRobot.type) {
                    functionList.clear()
                    functionList.add(intArrayOf(R.string.video_monitor, R.drawable.fun_video_monitor_new))
                    functionList.add(intArrayOf(R.string.video_call, R.drawable.fun_video_chat_new))
                    functionList.add(intArrayOf(R.string.daily_reminders, R.drawable.fun_remindsy_new))
                    functionList.add(intArrayOf(R.string.smarthome, R.drawable.fun_smarthome_new))
                    functionList.add(intArrayOf(R.string.custom_knowledge_base, R.drawable.fun_custom_question_answer_new))
                    functionList.add(intArrayOf(R.string.tiny_chat, R.drawable.fun_weichat_new))
                    functionList.add(intArrayOf(R.string.curriculum_schedule, R.drawable.fun_curriculum_schedule_new))
                    functionList.add(intArrayOf(R.string.early_edu, R.drawable.fun_edu_new))
                } else if (device.DeviceTypeID == VellezaConfig.SupportDeivceType.BalanceCarRobot.type) {
                    functionList.clear()
                    functionList.add(intArrayOf(R.string.video_monitor, R.drawable.fun_video_monitor_new))
                    functionList.add(intArrayOf(R.string.video_call, R.drawable.fun_video_chat_new))
                    functionList.add(intArrayOf(R.string.tiny_chat, R.drawable.fun_weichat_new))
                    functionList.add(intArrayOf(R.string.address_book, R.drawable.fun_contacts_new))
                    functionList.add(intArrayOf(R.string.early_edu, R.drawable.fun_edu_new))
                } else {
                    functionList.clear()
                    functionList.addAll(functionTable)
                    clearSdCard = false
                }

                // Battery views are hidden only for the balance car and shown for every other
                // type; requireView throws if the view is already gone.
                if (device.DeviceTypeID == VellezaConfig.SupportDeivceType.BalanceCarRobot.type) {
                    requireView().findViewById<ImageView>(R.id.mRobotBattery).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.mRobotBatteryPercent).visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.mRobotBattery).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.mRobotBatteryPercent).visibility = View.VISIBLE
                }
                if (clearSdCard && "com.velleza.robot.mandi" == "com.velleza.smartrobot") {
                    functionList.add(intArrayOf(R.string.shopping_mall, R.drawable.fun_shopping_mall))
                }
            }
        }

        // Runs for every call, even with a null bind, so the banner always follows the current
        // selection.
        listener.refreshBannerForDevice(bind)
        // The grid adapter reads functionList directly, so one full notifyDataSetChanged is enough
        // after the rebuild above.
        requireView().findViewById<RecyclerView>(R.id.rv_main_functions).let {
            it.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * After 200 ms, so that layout has had time to measure, the pager is sized to the root height
     * minus the tab strip. For example, a root of 1800 px and tabs of 144 px give a pager of 1656
     * px.
     */
    fun adjustPagerHeight() {
        // If rootView is null at this point nothing is posted and the height stays at its current
        // value.
        this.rootView?.postDelayed({
            // Any exception, such as requireView throwing after the view has been destroyed, is
            // printed and ignored, so the pager keeps its earlier size.
            try {
                pagerHeight = (this.rootView!!.measuredHeight - requireView().findViewById<TabLayout>(R.id.tabs).measuredHeight)
                // Both the minimum height and the layout height are set, so the pager is not
                // shrunk to the wrap_content height of its pages.
                requireView().findViewById<ViewPager>(R.id.mViewPager).minimumHeight = pagerHeight
                requireView().findViewById<ViewPager>(R.id.mViewPager).layoutParams.height = pagerHeight

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 200)
    }

    /**
     * Wires the refresh listener, the two list pages, the tabs and the grid, then asks the
     * listener to load the content; all of this is skipped when rootView is null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (rootView != null) {
            batteryIcon = requireView().findViewById(R.id.mRobotBattery)
            batteryPercent = requireView().findViewById(R.id.mRobotBatteryPercent)
            // The robot battery icon starts hidden; onDeviceSelectChanged decides its visibility
            // for the selected device.
            requireView().findViewById<ImageView>(R.id.mRobotBattery).visibility = View.INVISIBLE
            requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener(this)

            // Creates exactly two list pages, matching the two tab titles below; the resource
            // adapter attaches itself to each RecyclerView through bindToRecyclerView.
            for (i in 0..1) {
                RecyclerView(context).apply {
                    layoutManager = LinearLayoutManager(context)
                    itemAnimator = DefaultItemAnimator()

                    EarlyEducationWithMoreFunctionsFragmentResourceAdapter(R.layout.list_item_eduresource,
                            this@EarlyEducationWithMoreFunctionsFragment).bindToRecyclerView(this)
                    eduContentViews.add(this)
                }
            }
            requireView().findViewById<ViewPager>(R.id.mViewPager).let {
                it.adapter = object : PagerAdapter() {
                    // instantiateItem returns the page view itself as the key object, so a plain
                    // equality check identifies the page.
                    override fun isViewFromObject(view: View, `object`: Any): Boolean {
                        return view == `object`
                    }

                    override fun getCount(): Int {
                        return eduContentViews.size
                    }

                    // Pages are built once in onViewCreated and only attached here, so their
                    // adapters and loaded data stay in place across page switches.
                    override fun instantiateItem(container: ViewGroup, position: Int): Any {
                        eduContentViews[position].let {
                            container.addView(it)
                            //高度自适应
                            it.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            return it
                        }
                    }

                    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                        // Removes by child index, which relies on the container's child order
                        // matching the page positions.
                        container.removeViewAt(position)
                    }

                    override fun getPageTitle(position: Int): CharSequence {
                        // Position 0 gets the hot list title and every other position the story
                        // title; with two pages this gives one title per tab.
                        return context.getString(if (position == 0) R.string.hot_list else R.string.wonderful_story)
                    }
                }
            }
            // Tabs follow the pager's adapter and its page titles; the fixed mode and fill gravity
            // split the width evenly between the two tabs.
            requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById(R.id.mViewPager))
            requireView().findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_FIXED
            requireView().findViewById<TabLayout>(R.id.tabs).tabGravity = TabLayout.GRAVITY_FILL

            (VellezaConfig.getConfig(VellezaConfig.Config.ScreenWidth, Int::class.java)!!.toInt() - DensityUtils.dp2px(context, 6f) * 6).let {
                itemWidth = it / 4
            }

            // The grid needs itemWidth, so it is set up only after the width above is computed.
            initFunctionGrid()

            listener.refreshContent()
        }
    }

    /**
     * Sets up the function grid on rv_main_functions: 4 columns with vertical scrolling turned
     * off, 16 dp of padding at top and bottom, and an adapter that binds functionList row by row.
     */
    fun initFunctionGrid() {
        requireView().findViewById<RecyclerView>(R.id.rv_main_functions).let {
            // canScrollVertically returns false, so the grid never scrolls on its own however many
            // rows functionList produces.
            it.layoutManager = object : GridLayoutManager(context, 4) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

            val p = DensityUtils.dp2px(context, 16f)
            requireView().findViewById<RecyclerView>(R.id.rv_main_functions).setPadding(0, p, 0, p)

            it.itemAnimator = DefaultItemAnimator()
            it.adapter = object : RecyclerView.Adapter<StatedButtonHolder>() {
                // The row's string id becomes the button's view id, and the shared click listener
                // later reads that id back to pick the action.
                override fun onBindViewHolder(holder: StatedButtonHolder, position: Int) {
                    val fun_item = functionList[position]
                    holder.button.id = fun_item[0]
                    holder.button.setOnClickListener(clickListener)

                    val vl = holder.button.layoutParams as ViewGroup.MarginLayoutParams
                    holder.button.setText(fun_item[0])
                    val drawable = context.resources.getDrawable(fun_item[1])
                    // The card width and icon scale are computed once, from the first bound icon,
                    // and then reused for every item. With itemWidth 243, cardWidth becomes (243 ×
                    // 0.92).toInt() = 223, and a 96 px wide icon gives a scale of 243 × 0.5 / 96 ≈
                    // 1.27.
                    if (cardWidth == 0 || drawableScale == 0f) {
                        cardWidth = (itemWidth * 0.92).toInt()
                        val width = itemWidth.toFloat()
                        functionList.size
                        drawableScale = width * 0.5f / drawable.intrinsicWidth
                    }
                    vl.width = cardWidth
                    vl.topMargin = 0

                    // The button draws its top icon scaled by the shared factor, so the icons take
                    // about half the cell width whatever their own size.
                    holder.button.setDrawableScale(drawableScale)
                    holder.button.setBackgroundDrawable(null)
                    holder.button.setDrawableScaleEnabled(true)
                    holder.button.setCompoundDrawables(null, drawable, null, null)
                }

                override fun getItemCount(): Int {
                    return functionList.size
                }

                // One listener shared by all grid buttons. It picks a target by the button's
                // string id, builds an Intent or starts a screen directly, and falls back to the
                // helper's onPageSelected when no Intent was built.
                private var clickListener = View.OnClickListener {
                    var gp: Intent? = null

                    val device = VellezaConfig.getCurrentDevice()
                    when (it.id) {
                        // early_edu and more both open the same education screen.
                        R.string.early_edu, R.string.more -> gp = Intent(context, EarlyEducationActivity::class.java)
                        R.string.electronic_album -> gp = Intent(context, ElectronicAlbumActivity::class.java)
                        R.string.custom_knowledge_base -> if (device != null) gp = Intent(context, CustomKnowledgeBaseListActivity::class.java)
                        R.string.curriculum_schedule -> gp = Intent(context, CurriculumScheduleActivity::class.java)

                        R.string.video_call -> {
                            // Request codes 112, 113 and 115 are passed to the compatible launcher
                            // activity, which starts these screens directly instead of through gp.
                            LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(context, 112)
                        }
                        R.string.video_monitor -> {
                            if (device != null) {
                                // Devices of this type open the action control screen for video
                                // monitoring; all others go through the launcher with request code
                                // 113.
                                if (device.deviceTypeID == VellezaConfig.SupportDeivceType.SmartRobot_JiaYuan.type) {
                                    gp = Intent(context, ActionControlActivity::class.java)
                                } else {
                                    LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(context, 113)
                                }
                            }
                        }

                        R.string.wifi_connection, R.string.wifi_qr -> {
                            var wicaptype = 0
                            // The connect-way extra is 2 only for the wifi_connection button on
                            // the two listed device types, and 0 in every other case, including
                            // every wifi_qr click.
                            if (R.string.wifi_connection == it.id && device != null && (device.deviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot.type || device.deviceTypeID == VellezaConfig.SupportDeivceType.HongKaiDesktopRobot.type)) {
                                wicaptype = 2
                            }

                            gp = Intent(context, WifiQrActivity::class.java)
                            gp!!.putExtra("DeviceWifiConnectWay", wicaptype)
                        }

                        R.string.jst_jktl -> {
                            gp = Intent(context, JSTHealthyActivity::class.java)
                        }

                        R.string.jst_hjjc -> {
                            gp = Intent(context, JSTEnvironmentalActivity::class.java)
                        }

                        R.string.child_song ->
                            gp = Intent(context, SecondLevelClassificationListActivity::class.java).apply {
                                // Each category button passes a Classification built from a fixed
                                // numeric id and the button's own label, so the second-level list
                                // screen shows that label.
                                putExtra("Classification_FFAB78365CB03", Classification(6707, context.getString(it.id)) as Parcelable)
                            }

                        R.string.story ->
                            gp = Intent(context, SecondLevelClassificationListActivity::class.java).apply {
                                putExtra("Classification_FFAB78365CB03", Classification(6708, context.getString(it.id)) as Parcelable)
                            }

                        R.string.music ->
                            gp = Intent(context, SecondLevelClassificationListActivity::class.java).apply {
                                putExtra("Classification_FFAB78365CB03", Classification(6948, context.getString(it.id)) as Parcelable)
                            }

                        R.string.sinology ->
                            gp = Intent(context, SecondLevelClassificationListActivity::class.java).apply {
                                putExtra("Classification_FFAB78365CB03", Classification(7716, context.getString(it.id)) as Parcelable)
                            }

                        R.string.polular_science ->
                            gp = Intent(context, SecondLevelClassificationListActivity::class.java).apply {
                                putExtra("Classification_FFAB78365CB03", Classification(16815, context.getString(it.id)) as Parcelable)
                            }

                        R.string.english ->
                            gp = Intent(context, SecondLevelClassificationListActivity::class.java).apply {
                                putExtra("Classification_FFAB78365CB03", Classification(7156, context.getString(it.id)) as Parcelable)
                            }

                        R.string.classic ->
                            gp = Intent(context, SecondLevelClassificationListActivity::class.java).apply {
                                putExtra("Classification_FFAB78365CB03", Classification(17164, context.getString(it.id)) as Parcelable)
                            }

                        // Reminders open the alarm clock screen when the host activity reports a
                        // desktop robot, and the daily reminders screen otherwise; nothing is
                        // built when no device is selected.
                        R.string.daily_reminders -> if (device != null)
                            gp = Intent(context,
                                    if ((context as BaseActivity).isDesktopRobot)
                                        AlarmClockAndReminderActivity::class.java
                                    else
                                        DailyRemindersActivity::class.java)

                        R.string.smarthome -> {
                            if (device != null) {
                                // Smart home opens a provider selection dialog instead of an
                                // activity, so gp stays null for this button.
                                BaseDialogFragment.show(context as AppCompatActivity, SelectSmarthomeProviderDialogFragment::class.java, null)
                            }
                        }

                        R.string.tiny_chat -> {
                            gp = Intent(context, WeChatActivity::class.java)
                            gp.putExtra("Sender", VellezaConfig.getCurrentSerialNumber())
                            gp.putExtra("Receiver", VellezaConfig.getCurrentUser().loginName)
                            // The chat screen is started with FLAG_ACTIVITY_NEW_TASK and gets the
                            // current serial number as Sender and the user's login name as
                            // Receiver.
                            gp.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        R.string.address_book -> {
                            gp = Intent(context, ContactsActivity::class.java)
                        }

                        R.string.move_trail -> {
                            gp = Intent(context, TrailMainActivity::class.java)
                        }

                        R.string.action -> {
                            // The action button opens the piglet control screen only for the two
                            // device types that list it; for any other type gp stays null and the
                            // helper fallback handles the click.
                            if (device != null && (device.deviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_ObedientPig.type || device.deviceTypeID == VellezaConfig.SupportDeivceType.DesktopRobot_CommonVersion.type)) {
                                gp = Intent(context, PigletControlActivity::class.java)
                            }
                        }

                        R.string.robot_voice -> gp = Intent(context, RobotVoiceActivity::class.java)

                        R.string.shopping_mall -> gp = Intent(context, WeShoppingMallActivity::class.java)
                        R.string.intercom_speaking -> LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(context, 115)
                    }

                    // When no device is selected, the click shows a toast and returns before
                    // anything built above is launched or passed to the helper.
                    if (device == null) {
                        showToast(R.string.tips_no_controled_device)
                        return@OnClickListener
                    }

                    // Buttons without an Intent, such as smart home or an action on an unsupported
                    // device, are passed to the helper by their string id.
                    if (gp != null) {
                        launchActivity(gp)
                    } else {
                        (listener as EarlyEducationHelper).onPageSelected(it.id)
                    }
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatedButtonHolder {
                    // Inflated without a parent, so the adapter sets the width itself through
                    // MarginLayoutParams on each bind.
                    val view = View.inflate(context, R.layout.rv_item_function, null)
                    return StatedButtonHolder(view)
                }

                // 0 here, together with a drawableScale of 0, makes the next bind compute both
                // values.
                private var cardWidth: Int = 0

                private var drawableScale: Float = 0F
            }
        }
    }

    /**
     * Updates the battery views only while their parent group is visible. power 1 shows the
     * looping charge animation as the icon background; any other value stops the animation and
     * shows a static icon chosen by level.
     */
    fun updateBatteryLevel(power: Int, level: Int) {
        val localBatteryIcon = batteryIcon
        if (localBatteryIcon != null) {
            AndroidUtils.getParentGroup(localBatteryIcon)?.let {
                if (it.visibility == View.VISIBLE) {
                    if (power == 1) {
                        batteryPercent?.text = "$level%"
                        var ca = chargeAnimation
                        if (ca != null) {
                            // The animation becomes the icon's background each time, and start is
                            // skipped when it is already running so the frames do not restart.
                            batteryIcon?.let { AndroidUtils.setBackgroundCompat(it, ca) }
                            if (!ca.isRunning) {
                                ca.start()
                            }
                        }
                    } else {
                        chargeAnimation?.stop()

                        // Levels map to icons by 20-percent bands: 0 or below gives index 0, 1 to
                        // 20 gives 1, 45 gives 3, and 81 or above, including 100, gives 5.
                        var resId = chargeIcons[0]
                        if (1 <= level && 20 >= level) {
                            resId = chargeIcons[1]
                        } else if (21 <= level && 40 >= level) {
                            resId = chargeIcons[2]
                        } else if (41 <= level && 60 >= level) {
                            resId = chargeIcons[3]
                        } else if (61 <= level && 80 >= level) {
                            resId = chargeIcons[4]
                        } else if (81 <= level ) {
                            resId = chargeIcons[5]
                        }
                        // setBackgroundResource replaces the animation set as background while
                        // charging, so the static icon shows once charging ends.
                        batteryIcon?.setBackgroundResource(resId)
                        batteryPercent?.text = "$level%"
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
