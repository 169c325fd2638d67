/*
 * Shows a home screen made of a looping image banner, an optional grid of function buttons and a
 * paged attendance list, and picks which parts appear from the current user's role. onViewCreated
 * sets the role-based mode, wires the list, banner and grid, then calls onRefresh, which routes to
 * loadDailyStatistics for group views or to loadChildrenRecords for the student view. Both loaders
 * keep their paging state in shared fields (mCalendar, dateOffset, loading) and hand results to
 * one of two BaseQuickAdapter instances; the load-more listener calls them again with an earlier
 * offset. Network work goes through requestSender with anonymous ApiAction objects: createCall
 * builds the JSON body, while onResult and onError update views and restore paging state. A local
 * broadcast receiver, registered in onViewCreated and removed in onDestroyView, schedules a
 * database query for unread voice messages.
 */
package com.velleza.smartrobot.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.carlos2927.java.memoryleakfixer.InnerClassHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velleza.smartrobot.ImageUrlHelper
import com.velleza.smartrobot.R
import com.velleza.smartrobot.activity.AttendanceRecordActivity
import com.velleza.smartrobot.activity.BaseActivity
import com.velleza.smartrobot.activity.CustomKnowledgeBaseListActivity
import com.velleza.smartrobot.activity.DeviceManageActivity
import com.velleza.smartrobot.activity.KqDepartmentListActivity
import com.velleza.smartrobot.activity.LunchModeStartActivityForResultCompatibleActivity
import com.velleza.smartrobot.activity.MainActivity
import com.velleza.smartrobot.activity.ScanningBindDeviceActivity1
import com.velleza.smartrobot.activity.TrailMainActivity
import com.velleza.smartrobot.activity.WeChatActivity
import com.velleza.smartrobot.config.Api
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.config.ThirdPartySDKJavaMemoryOptimize
import com.velleza.smartrobot.entity.AttendanceSetting
import com.velleza.smartrobot.entity.AttendanceStatisticsResult
import com.velleza.smartrobot.entity.ChildAttendanceInfo
import com.velleza.smartrobot.entity.KqDepartment
import com.velleza.smartrobot.getLoginAccount
import com.velleza.smartrobot.hasNoDepartmentOrGroup
import com.velleza.smartrobot.isDepartmentStaffWithoutGroup
import com.velleza.smartrobot.isParent
import com.velleza.smartrobot.isTeacherWithGroupAndDepartment
import com.velleza.smartrobot.callback.OnPositionChangeListener
import com.velleza.smartrobot.push.MG_UserMsgM
import com.velleza.smartrobot.utils.ApiAction
import com.velleza.smartrobot.utils.BitmapUtils
import com.velleza.smartrobot.utils.CircleCropTransform
import com.velleza.smartrobot.utils.ColorDividerDecoration
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.GenericDao
import com.velleza.smartrobot.utils.HttpCallback
import com.velleza.smartrobot.utils.Schedulers
import com.velleza.smartrobot.utils.SmartRobotDbHelper
import com.velleza.smartrobot.utils.ToastUtils
import com.velleza.smartrobot.utils.AndroidUtils.createStateDrawable
import com.velleza.smartrobot.utils.AndroidUtils.hide
import com.velleza.smartrobot.utils.AndroidUtils.show
import kotlinx.android.synthetic.main.fragment_home_mandi.*
import okhttp3.OkHttpClient
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class HomeFragmentMandi : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener, OnPositionChangeListener {

    /**
     * Width in pixels of one function-grid cell. It is set once in onViewCreated from the real
     * screen width, and drawableScale is derived from it when the grid first binds.
     */
    var itemWidth: Int = 0
        private set
    var dateOffset = 0 // 向前追溯了多少天

    /**
     * Stops loadMoreListener from starting a second page request while one is in flight. Only
     * loadMoreListener sets it true; the result and error handlers of requestStatistics
     * (asynchronous calls only) and of loadChildrenRecords clear it.
     */
    var loading = false
    /**
     * Attendance setting for the current account. It is null until read from config or fetched by
     * openScanBind, and while it is null every loadDailyStatistics call asks the server for it
     * again.
     */
    var attendanceSetting: AttendanceSetting? = null

    /**
     * Decoded banner bitmaps keyed by drawable resource id. LruCache counts entries by default, so
     * at most six bitmaps are kept.
     */
    val bitmapCache = LruCache<Int, Bitmap>(6)
    /**
     * Each entry is [title string id, icon drawable id, second icon id for createStateDrawable].
     * The title id also becomes the button's view id, which onClick switches on, so an entry added
     * here needs a matching branch there.
     */
    val functionItems =
        listOf(
            intArrayOf(
                R.string.video_monitor,
                R.drawable.fun_video_monitor_md,
                R.drawable.fun_video_monitor_md_clk
            ),
            intArrayOf(
                R.string.bind_device_,
                R.drawable.fun_dev_bind,
                R.drawable.fun_dev_bind_clk
            ),
            intArrayOf(
                R.string.device_list,
                R.drawable.fun_dev_list,
                R.drawable.fun_dev_list_clk
            ),
            intArrayOf(
                R.string.video_call,
                R.drawable.fun_video_chat_md,
                R.drawable.fun_video_chat_md_clk
            ),
            intArrayOf(
                R.string.tiny_chat,
                R.drawable.fun_wechat_new,
                R.drawable.fun_wechat_new_clk
            ),
            intArrayOf(
                R.string.remote_control,
                R.drawable.fun_remote_control,
                R.drawable.fun_remote_control_clk
            )
        )

    /**
     * Scale applied to every grid icon. It is computed once from the first bound icon as itemWidth
     * divided by that icon's intrinsic width.
     */
    var drawableScale = 1f
    /**
     * Shared cursor for date paging. loadDailyStatistics resets it on every call.
     * loadChildrenRecords keeps it between calls, so each page starts just before the previous
     * page's first day.
     */
    val mCalendar: Calendar = Calendar.getInstance()

    /**
     * Backing list handed to mKaoqinAdapter.setNewData after a full refresh; later pages are added
     * through the adapter.
     */
    val results = ArrayList<AttendanceStatisticsResult>()
    /**
     * Initial backing list of mChildKaoqinAdapter; setNewData in loadChildrenRecords swaps in a
     * freshly built list.
     */
    private val childRecords = ArrayList<ChildRecord>()

    /**
     * Sentinel stored when a statistics response is not an AttendanceStatisticsResult. Callers
     * compare against it with ==/!= to tell an answer without data apart from a null return, which
     * means no answer was recorded.
     */
    val emptyResult = AttendanceStatisticsResult()
    /**
     * Days stepped back per student page. A page spans dayCount + 1 calendar days with both ends
     * included, for example today back to three days ago.
     */
    private val dayCount = 3
    private val modeStudent = 3
    private val modeGroup = 2
    private val modeDepartment = 1
    private val modeAll = 0
    /**
     * Defaults to the student view. It stays that way when there is no current user or when none
     * of the role checks in onViewCreated matches.
     */
    private var userMode = modeStudent

    /**
     * Flattened department and group entries filled by loadDepartmentGroup and passed to
     * KqDepartmentListActivity. They are reloaded only while the list is empty.
     */
    private var departments = mutableListOf<KqDepartment>()
    /**
     * Display format for list dates. onCreateView replaces it with the pattern from
     * R.string.format_date.
     */
    internal var dateFormat = SimpleDateFormat("M月d日 E")
    /**
     * Formats the yyyy-MM-dd strings passed to KqDepartmentListActivity and parses the request
     * dates that requestStatistics attaches to each result.
     */
    internal val isoDateFormat = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Reacts only to the message-updated action. A voice message sent from the current device's
     * serial number to the current user's login name cancels any pending voiceCheckTask and posts
     * it again 200 ms later, so a burst of broadcasts ends in a single query.
     */
    private val messageReceiver: BroadcastReceiver = InnerClassHelper.createProxyInnerClassInstance(true, this, object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.velleza.smartrobot.Action.MessageUpated" == intent.action) {
                val from = intent.getStringExtra("Sender")
                val to = intent.getStringExtra("Receiver")
                val isVoice = intent.getBooleanExtra("IsVoice", false)
                if (isVoice && from != null && from == VellezaConfig.getCurrentSerialNumber() && to != null) {
                    val user = VellezaConfig.getCurrentUser()

                    if (to == user.loginName) {
                        rv_main_functions.removeCallbacks(voiceCheckTask)
                        rv_main_functions.postDelayed(voiceCheckTask, 200)
                    }
                }
            }
        }
    })

    /**
     * Runs on the main thread through rv_main_functions.postDelayed. It opens the app database and
     * reads up to 100 unread voice rows sent from the current device to the current user, oldest
     * first.
     */
    private val voiceCheckTask = Runnable {
        val dao =
            GenericDao(context, SmartRobotDbHelper.DATABASE_NAME, null, SmartRobotDbHelper.DATABASE_VERSION, 1)

        val user = VellezaConfig.getCurrentUser()
        val loginName = VellezaConfig.getCurrentSerialNumber()

        val messageList: List<MG_UserMsgM>? = dao.queryList(
            MG_UserMsgM::class.java,
            true,
            null,
            "SMARTROBOT_From=? and SMARTROBOT_To=?  and SMARTROBOT_UserId=? and SMARTROBOT_Desc == '[SHX520_434B_Voice]' and SMARTROBOT_IsRead = 0",
            arrayOf(loginName, user.loginName, user.loginName),
            null,
            null,
            "SMARTROBOT_CreateTime asc",
            "0,100"
        )

        if (messageList != null && messageList.size > 0) {
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Reading the localized pattern needs an attached Context, so it cannot be done in the
        // field initializer, which runs when the fragment is constructed.
        dateFormat = SimpleDateFormat(getString(R.string.format_date))
        // The layout is inflated without a parent, so layout_* attributes on its root are not
        // applied from XML.
        return inflater.inflate(R.layout.fragment_home_mandi, null)
    }

    override fun onDestroyView() {
        // Banner listeners are cleared and the receiver is unregistered before the view is
        // released, so no broadcast runs against the synthetic view properties after this point.
        ThirdPartySDKJavaMemoryOptimize.clearBannerListeners(mFlashView)
        LocalBroadcastManager.getInstance(context)
            .unregisterReceiver(messageReceiver)
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // userMode comes from the first role check that holds; if more than one would hold, the
        // earlier one wins.
        val user = VellezaConfig.getCurrentUser()
        if (user != null) {
            if (user.isParent()) {
                userMode = modeStudent
            } else if (user.hasNoDepartmentOrGroup()) {
                userMode = modeAll
            } else if (user.isTeacherWithGroupAndDepartment()) {
                userMode = modeGroup
            } else if (user.isDepartmentStaffWithoutGroup()) {
                userMode = modeDepartment
            }
        }

        // rv_kq must be assigned before any loader or adapter touches it. The onRefresh call at
        // the end of this method is the first such use.
        rv_kq = rv_edu_content
        hide(mBatteryContainer)

        mRefreshLayout.setOnRefreshListener(this)
        rv_kq.layoutManager = LinearLayoutManager(context)
        rv_kq.itemAnimator = DefaultItemAnimator()

        // Adds a 12 dp gap between attendance items. Paint colour 0 makes the divider fully
        // transparent, so it acts only as spacing, and no gap is drawn after the last item.
        val lineItemDecoration = ColorDividerDecoration(
            DensityUtils.dp2px(context, 12f)
            , 0
        )
        lineItemDecoration.setDrawLastDivider(false)
        lineItemDecoration.setDividerPadding(0)
        val paint = lineItemDecoration.dividerPaint
        paint.color = 0x0
        rv_kq.addItemDecoration(lineItemDecoration)
        (messageReceiver as InnerClassHelper.SimpleInnerClassProxyClassForBroadcastReceiver).notifyNeedCheck()
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(messageReceiver, IntentFilter("com.velleza.smartrobot.Action.MessageUpated"))

        val dm = DisplayMetrics()
        val windowManager = activity!!.windowManager
        val defaultDisplay = windowManager.defaultDisplay
        // getRealMetrics includes system decoration areas and exists only from API 17, so older
        // devices fall back to getMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            defaultDisplay.getRealMetrics(dm)
        } else {
            defaultDisplay.getMetrics(dm)
        }
        // Four columns share the width left after six 6 dp gaps. For example, 1080 px at density 3
        // gives (1080 - 6 × 18) / 4 = 243 px.
        this.itemWidth = (dm.widthPixels - DensityUtils.dp2px(context, 6f) * 6) / 4

        // Only the all-departments mode shows and fills the function grid.
        when (userMode) {
            modeAll -> {
                show(rv_main_functions)
                setupFunctionGrid()
            }
        }
        if (userMode != modeStudent) {
            hide(container_student_info)
        }

        // The banner gets a single page, so its height comes from that one image's aspect ratio.
        setupBanner(
            mFlashView as ConvenientBanner<Int>, listOf(
                R.drawable.ad_mandi_1
            )
        )


        // Student mode pages through per-child day records, and every other mode pages through
        // per-date statistics. Both adapters share loadMoreListener, which checks userMode again
        // to route the request.
        val adapter = when (userMode) {
            modeStudent -> {
                mChildKaoqinAdapter
            }
            modeAll, modeGroup, modeDepartment -> mKaoqinAdapter
            else -> mChildKaoqinAdapter
        }
        adapter.bindToRecyclerView(rv_kq)

        val scrollListener = ScrollLoadMoreListener(mScrollView, adapter)

        mScrollView.setOnScrollChangeListener1(scrollListener)
        adapter.setOnLoadMoreListener(loadMoreListener, rv_kq)

        if (userMode != modeStudent) {
            // Clicking a date row clears AttendanceRecordActivity.cachedRecords and opens the
            // department list for that date, along with the filtered departments. That list may
            // still be empty if loadDepartmentGroup has not returned yet.
            adapter.setOnItemClickListener { _, _, position ->
                AttendanceRecordActivity.cachedRecords.clear()

                val activity = context as BaseActivity
                val intent = Intent(context, KqDepartmentListActivity::class.java)
                intent.putExtra("Date", isoDateFormat.format(mKaoqinAdapter.data[position].date))
                intent.putExtra("DepartmentList", departments as ArrayList<out Parcelable>)
                activity.startActivityWithTransition(intent)
            }
        }

        val setting =
            VellezaConfig.getConfig(
                VellezaConfig.Config.Key_KaoqinSetting,
                AttendanceSetting::class.java
            )
        // A cached setting is reused only when its user field equals the current user's
        // parLoginName. Otherwise it stays null, and openScanBind fetches it during the refresh
        // below.
        this.attendanceSetting =
            if (setting != null && setting.user == VellezaConfig.getCurrentUser().parLoginName) setting else null
        // Starts the first load. Later loads come from swipe-to-refresh and from loadMoreListener.
        onRefresh()
    }

    /**
     * Fetches the attendance setting only when none is held. On a parsed result it tags the
     * setting with the login account, saves it to config and relabels two column titles: Model "1"
     * selects text_student_id and text_class, and any other value selects text_no and text_group.
     * It then redraws any statistics rows already shown.
     */
    private fun openScanBind() {
        if (attendanceSetting === null) {
            val user = VellezaConfig.getCurrentUser()
            val loginAccount = user.getLoginAccount()

            requestSender.execute(Api.Kaoqin_Setting, object : ApiAction() {
                override fun createCall(
                    api: Api?,
                    service: Class<*>?,
                    callback: HttpCallback<*>?
                ): retrofit2.Call<*> {
                    // Here the first argument is false and onResult casts the result to a single
                    // object. The calls that pass true cast their results to lists.
                    callback?.init(false, AttendanceSetting::class.java)
                    val jsonStr =
                        "{'LoginName':'$loginAccount'}"
                    val call = dataStore.request(api?.name, false, jsonStr, service, callback)
                    return call
                }

                override fun onResult(data: Any?, isCache: Boolean) {
                    val setting = data as? AttendanceSetting
                    if (setting != null){
                        attendanceSetting = setting
                        setting.user = loginAccount
                        VellezaConfig.saveConfig(
                            VellezaConfig.Config.Key_KaoqinSetting,
                            setting
                        )
                        title_student_id.setText(if (setting.Model == "1") R.string.text_student_id else R.string.text_no)
                        title_class.setText(if (setting.Model == "1") R.string.text_class else R.string.text_group)
                        val adapterData = mKaoqinAdapter.data
                        if (!adapterData.isEmpty()){
                            mKaoqinAdapter.notifyDataSetChanged()
                        }
                    }
                }
            })
        }
    }


    /**
     * Swipe-to-refresh and the initial load both restart from offset 0, which replaces the
     * adapter's data instead of appending to it.
     */
    override fun onRefresh() {
        if (userMode != modeStudent) {
            loadDailyStatistics(0)
        } else {
            loadChildrenRecords(0)
        }
    }

    /**
     * Positive offsets are ignored. Offset 0 loads today and yesterday in one background pass. A
     * negative offset loads that single earlier day asynchronously and appends it.
     */
    private fun loadDailyStatistics(offset: Int) {
        if (offset > 0) {
            return
        }
        // Clears records cached by AttendanceRecordActivity and, when no setting is held, starts
        // the setting fetch before anything else.
        AttendanceRecordActivity.cachedRecords.clear()
        openScanBind()
        // The list stays disabled until a result or error handler enables it again.
        rv_kq.isEnabled = false
        // dateOffset is set before the request so that requestStatistics.onError can step it back
        // by one on failure. For example, from -1 a load-more call sets -2, and a failed request
        // restores -1.
        dateOffset = offset
        mCalendar.time = Date()
        if (offset < 0) {
            mCalendar.add(Calendar.DAY_OF_YEAR, offset)
        }

        logger.debug(tag, "loadKaoqinTongjiDataByDateOffset $offset")

        // date is the requested day as yyyy-MM-dd. With offset 0, dateReference is the day before,
        // so a refresh fetches two days.
        val date = String.format(
            "%d-%02d-%02d", mCalendar.get(Calendar.YEAR),
            mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH)
        )
        // An empty dateReference selects the single-day path below.
        var dateReference = ""
        if (offset == 0) {
            mCalendar.add(Calendar.DAY_OF_YEAR, -1)
            dateReference = String.format(
                "%d-%02d-%02d", mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH)
            )
        }

        if (dateReference.isNotEmpty()) {

            // The spinner is shown only when the list is empty, so a refresh over existing rows
            // keeps them visible.
            if (mKaoqinAdapter.data.isEmpty()) {
                show(mLoadingProgress)
                hide(tv_error_msg)
            }
            // Both days are fetched one after another on the I/O scheduler with enableAsyncPost =
            // false, and every view update is posted back to the main scheduler.
            // isFragmentDestroyed is checked after each blocking step because the view may be gone
            // by then.
            Schedulers.ioScheduler.execute {
                if (isFragmentDestroyed) return@execute
                // Departments are requested before the statistics, so the item-click handler has
                // them once rows appear.
                if (departments.isEmpty()) {
                    loadDepartmentGroup()
                }
                if (isFragmentDestroyed) return@execute
                val loadedResult = ArrayList<AttendanceStatisticsResult>()
                // A null return means no handler stored a value before requestStatistics returned;
                // in that case nothing further in this block runs.
                val result = requestStatistics(date, false)
                if (!isFragmentDestroyed && result != null) {
                    if (result != emptyResult) {
                        loadedResult.add(result)
                    }
                    // noData ends up true when either day came back as emptyResult. For example,
                    // today empty and yesterday with data gives loadedResult = [yesterday] with
                    // noData true.
                    var noData = result == emptyResult
                    val result1 = requestStatistics(
                        dateReference, false
                    )
                    if (result1 != null && result1 != emptyResult) {
                        loadedResult.add(result1)
                        // When yesterday has data, the next load more asks for offset -2. When it
                        // has none, dateOffset stays 0 and the next load more asks for offset -1,
                        // which is yesterday again.
                        dateOffset = -1
                    }
                    if (!noData) {
                        noData = result1 == emptyResult
                    }

                    if (isFragmentDestroyed) return@execute
                    if (loadedResult.isEmpty() && !noData) {
                        Schedulers.mainScheduler.execute {
                            if (isFragmentDestroyed) return@execute
                            rv_kq.isEnabled = true
                            mRefreshLayout.isRefreshing = false
                        }
                    } else {
                        // Replaces the list with the days that had data, today first. This list is
                        // empty when both days came back empty.
                        Schedulers.mainScheduler.execute {
                            if (isFragmentDestroyed) return@execute
                            results.clear()
                            results.addAll(loadedResult)
                            hide(mLoadingProgress)
                            hide(tv_error_msg)
                            mRefreshLayout.isRefreshing = false
                            rv_kq.isEnabled = true
                            mKaoqinAdapter.setNewData(results)
                        }
                    }
                }
            }
        } else {
            // For a negative offset the asynchronous requestStatistics adds the day in its own
            // onResult, so its return value is not used here.
            requestStatistics(date)
        }
    }

    /**
     * Loads the department tree and keeps only what the current role may see. Users without a
     * department or group get the whole tree, parents get nothing, teachers get their department
     * plus their own group, and department staff get their department plus all its groups. The
     * department entry is copied with an empty child list and each kept group has its children
     * cleared, so departments holds a flat list.
     */
    private fun loadDepartmentGroup() {
        requestSender.execute(Api.GetDepartmentGroup, object : ApiAction() {
            override fun createCall(api: Api?, service: Class<*>?, callback: HttpCallback<*>?): retrofit2.Call<*> {

                callback?.init(true, KqDepartment::class.java)
                val user = VellezaConfig.getCurrentUser()
                val jsonStr =
                    "{'ParLoginName':'" + user.getLoginAccount() + "'}"
                val call = dataStore.request(api?.name, true, jsonStr, service, callback)
                return call
            }

            override fun onResult(data: Any?, isCache: Boolean) {
                val list = data as? MutableList<KqDepartment> ?: return

                val user = VellezaConfig.getCurrentUser()
                if (user.hasNoDepartmentOrGroup()) {
                    departments = list
                    return
                }
                if (user.isParent()) {
                    return
                }
                val department = user.department
                if (user.isTeacherWithGroupAndDepartment()) {
                    // Returns without changing departments when the user's department, or below it
                    // the user's group, has no entry with a matching text.
                    val d = list.firstOrNull { it.text == department } ?: return
                    departments.clear()
                    departments.add(KqDepartment(d.id, d.text, listOf()))
                    if (d.children != null) {
                        val g = d.children!!.firstOrNull { it.text == user.group } ?: return
                        g.children = null
                        departments.add(g)
                    }
                } else if (user.isDepartmentStaffWithoutGroup()) {
                    val d = list.firstOrNull { it.text == department } ?: return
                    departments.clear()
                    departments.add(KqDepartment(d.id, d.text, listOf()))
                    if (d.children != null) {
                        for(g in d.children!!) {
                            g.children = null
                            departments.add(g)
                        }
                    }
                }
            }
        })
    }


    /**
     * Requests statistics for one yyyy-MM-dd day. With enableAsyncPost false, the outcome is read
     * from result[0] once execute returns: the parsed result, emptyResult for an unusable
     * response, or null when no handler has stored anything yet. With true, onResult and onError
     * update the list and the paging state directly.
     */
    private fun requestStatistics(
        date: String,
        enableAsyncPost: Boolean = true
    ): AttendanceStatisticsResult? {
        // A one-element array lets the anonymous ApiAction write a value that the enclosing
        // function can return.
        val result = arrayOfNulls<AttendanceStatisticsResult?>(1)
        requestSender.execute(Api.Kaoqin_TJ, object : ApiAction() {


            // Statistics calls get their own client with a 25 s connect timeout and a 45 s read
            // timeout.
            override fun createOkHttpClient(): OkHttpClient {
                val builder = OkHttpClient.Builder()
                    .connectTimeout(25, TimeUnit.SECONDS)
                    .readTimeout(45, TimeUnit.SECONDS)
                return builder.build()
            }

            override fun createCall(api: Api?, service: Class<*>?, callback: HttpCallback<*>?): retrofit2.Call<*> {
                callback?.init(false, AttendanceStatisticsResult::class.java)
                val user = VellezaConfig.getCurrentUser()
                // DepartmentorGroup is "ALL," for users without a department or group. Otherwise
                // it is the department followed by a comma, plus the group and another comma for
                // teachers; for example, department X and group Y give "X,Y,".
                var parms = "ALL,"
                if (!user.hasNoDepartmentOrGroup()) {
                    parms = user.department + ","
                    if (user.isTeacherWithGroupAndDepartment()) {
                        parms += user.group
                        parms += ","
                    }
                }
                val jsonStr =
                    "{'LoginName':'" + user.getLoginAccount() + "','date':'" + date + "','DepartmentorGroup':'" + parms + "'}"
                val call = dataStore.request(api?.name, !enableAsyncPost, jsonStr, service, callback)
                return call
            }

            override fun isSuccess(data: Any?): Boolean {
                return super.isSuccess(data)
            }

            // Undoes the dateOffset step made by loadDailyStatistics. The async path clears
            // loading, re-enables the list and ends load-more if it was running. The blocking path
            // instead hides the spinner and shows the error text.
            override fun onError(e: Throwable?) {
                super.onError(e)
                if (dateOffset < 0) {
                    dateOffset = dateOffset + 1
                }
                if (enableAsyncPost) {
                    loading = false
                    Schedulers.mainScheduler.execute {
                        rv_kq.isEnabled = true
                        if (mKaoqinAdapter.isLoading) {
                            mKaoqinAdapter.loadMoreEnd()
                        }
                        mRefreshLayout.isRefreshing = false
                    }
                } else {
                    Schedulers.mainScheduler.execute {
                        hide(mLoadingProgress)
                        show(tv_error_msg)
                        mRefreshLayout.isRefreshing = false
                    }
                }
            }

            // Tags the statistics with the requested date and records them for a blocking caller.
            // The async path also clears loading and seeds the adapter with results if it is
            // empty. It then appends this day, disables load-more and re-registers
            // loadMoreListener after 60 ms, which turns load-more back on in BaseQuickAdapter.
            override fun onResult(data: Any?, isCache: Boolean) {
                val statistics = data as? AttendanceStatisticsResult
                if (statistics != null) {
                    statistics.date = isoDateFormat.parse(date)
                    result[0] = statistics
                    if (enableAsyncPost) {
                        rv_kq.isEnabled = true
                        loading = false
                        mRefreshLayout.isRefreshing = false
                        if (mKaoqinAdapter.data.isEmpty()){
                            mKaoqinAdapter.setNewData(results)
                        }
                        hide(mLoadingProgress)
                        hide(tv_error_msg)
                        mKaoqinAdapter.addData(statistics)
                        mKaoqinAdapter.loadMoreComplete()
                        mKaoqinAdapter.setEnableLoadMore(false)
                        rv_kq.postDelayed({
                            mKaoqinAdapter.setOnLoadMoreListener(loadMoreListener)
                        }, 60)
                    }
                } else {
                    // Any other response is stored as emptyResult; the async path then just ends
                    // the load-more round without adding a row.
                    result[0] = emptyResult
                    if (enableAsyncPost) {
                        rv_kq.isEnabled = true
                        loading = false
                        mRefreshLayout.isRefreshing = false
                        mKaoqinAdapter.loadMoreComplete()
                    }
                }
            }
        })
        return result[0]
    }

    /**
     * Assigned from rv_edu_content in onViewCreated; any access before that throws.
     */
    lateinit var rv_kq: RecyclerView

    /**
     * Both adapters call this when their end is reached. The loading flag drops requests while one
     * is in flight. Statistics step back one day per page, and student records step back dayCount
     * days.
     */
    val loadMoreListener = BaseQuickAdapter.RequestLoadMoreListener {
        logger.debug(tag, "loadKaoqinTongjiDataByDateOffset onLoadMoreRequested  " + loading)
        if (!loading) {
            loading = true
            if (userMode != modeStudent) {
                loadDailyStatistics(dateOffset - 1)
            } else {
                loadChildrenRecords(dateOffset - dayCount)
            }
        }
    }


    /**
     * Loads one page of the child's records. Offset 0 ends the page now. Any other offset ends it
     * one day before the previous page's start day, where mCalendar was left. Each page runs from
     * endDate back dayCount days: first today to three days ago, then four to seven days ago.
     */
    private fun loadChildrenRecords(offset: Int) {
        // Saved together with lastDateOffset so onError can put the cursor back and a retry
        // requests the same window.
        val lastCalendarTime = mCalendar.timeInMillis
        if (offset == 0) {
            mCalendar.time = Date()
        } else{
            mCalendar.add(Calendar.DAY_OF_YEAR, -1)
        }
        // endDate is passed to buildChildRecords, which derives the page's first day from it.
        val endDate = mCalendar.time

        val endDateStr = String.format(
            "%d-%02d-%02d", mCalendar.get(Calendar.YEAR),
            mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH)
        )
        // mCalendar is left on the page's start day, which the next call steps back from.
        mCalendar.add(Calendar.DAY_OF_YEAR, -dayCount)
        val startDateStr = String.format(
            "%d-%02d-%02d", mCalendar.get(Calendar.YEAR),
            mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH)
        )


        val lastDateOffset = dateOffset
        dateOffset = offset
        logger.info(
            "gyTest",
            "loadChildrenKaoqinRecord dateOffset $offset  startDateStr $startDateStr 00:00:00" +
                    "  endDateStr $endDateStr  23:59:59"
        )

        requestSender.execute(Api.KaoqinStudentInfo, object : ApiAction() {

            override fun createCall(api: Api?, service: Class<*>?, callback: HttpCallback<*>?): retrofit2.Call<*> {
                // The response is parsed as a list, and only its first entry is used.
                callback?.init(true, ChildAttendanceInfo::class.java)
                val user = VellezaConfig.getCurrentUser()
                val jsonStr =
                    "{'UserId':'" + user.userId + "','UseLoginName':'" + user.getLoginAccount() + "','StartDate':'$startDateStr 00:00:00','EndDate':'$endDateStr 23:59:59'}"
                val call = dataStore.request(api?.name, false, jsonStr, service, callback)
                return call
            }

            override fun isSuccess(data: Any?): Boolean {
                return super.isSuccess(data)
            }

            // Restores mCalendar and dateOffset so the failed window is the one requested next. It
            // also clears loading and, on the main scheduler, re-enables the list and stops the
            // refresh spinner.
            override fun onError(e: Throwable?) {
                super.onError(e)
                mCalendar.timeInMillis = lastCalendarTime
                dateOffset = lastDateOffset
                loading = false
                Schedulers.mainScheduler.execute {
                    rv_kq.isEnabled = true
                    if (mChildKaoqinAdapter.isLoading) {
                        mChildKaoqinAdapter.loadMoreEnd()
                    }
                    mRefreshLayout.isRefreshing = false
                }
            }

            // Fills the header from the first info entry (photo cropped to a circle, name, user
            // id, class) and then builds the page's day rows.
            override fun onResult(data: Any?, isCache: Boolean) {
                val infoList = data as? List<ChildAttendanceInfo>
                val info = infoList?.firstOrNull()
                if (info != null) {
                    Glide.with(this@HomeFragmentMandi)
                        .load(ImageUrlHelper.getImageUrl(info._id))
                        .centerCrop()
                        .transform(CircleCropTransform(iv_student_icon.context))
                        .into(iv_student_icon)
                    tv_name.setText(info.userName)
                    tv_student_id.text = info.userId
                    // Shows the group alone when it already contains the department name, and
                    // otherwise the department followed by the group.
                    tv_class.setText(if (info.group.contains(info.department)) info.group else info.department + info.group)
                    // Paging stops once |dateOffset| reaches 90. With dayCount 3 the offsets run
                    // 0, -3, -6 and so on, and the page at -90 is not added.
                    if (Math.abs(dateOffset) >= 90) {
                        mChildKaoqinAdapter.loadMoreEnd()
                    } else {
                        rv_kq.isEnabled = true
                        loading = false
                        mRefreshLayout.isRefreshing = false
                        // Later pages append, and offset 0 replaces the list.
                        if (offset < 0) {
                            mChildKaoqinAdapter.addData(buildChildRecords(info, endDate))
                        } else {
                            mChildKaoqinAdapter.setNewData(buildChildRecords(info, endDate))
                        }
                        mChildKaoqinAdapter.loadMoreComplete()
                        // Disabling load-more and re-registering the listener after 60 ms turns
                        // load-more back on, the same sequence requestStatistics uses.
                        mChildKaoqinAdapter.setEnableLoadMore(false)
                        rv_kq.postDelayed({
                            mChildKaoqinAdapter.setOnLoadMoreListener(loadMoreListener)
                        }, 60)
                    }
                } else {
                    // A response without an info entry is handled as a failure.
                    onError(null)
                }
            }


        })
    }

    /**
     * Turns the raw punch records into one row per day, newest day first, with one line per punch
     * showing time and temperature. If fewer than dayCount + 1 rows result, rows with the
     * no-record text are inserted for missing days or appended after the last day.
     */
    private fun buildChildRecords(
        info: ChildAttendanceInfo,
        endDate: Date
    ): List<ChildRecord> {

        val childRecords = ArrayList<ChildRecord>()
        val records = info.records
        if (records != null && !records.isEmpty()) {
            // Sorted ascending and walked from the end, so records are seen newest first and each
            // day's lines run from the latest punch to the earliest.
            val recordList = records.sortedBy { it.dDate }
            var recordItem: ChildRecord? = null
            val timeLabel = getString(R.string.text_punch_time)
            for (i in recordList.indices.reversed()) {
                val r = recordList[i]
                // temp is used for the threshold check and shown in the text; r.temperature is
                // used only for its length.
                val temp = r.temperature.toFloat()
                val d = Calendar.getInstance()
                d.setTimeInMillis(r.dDate!!.getTime())
                val time = String.format(
                    "%02d:%02d:%02d",
                    d.get(Calendar.HOUR_OF_DAY),
                    d.get(Calendar.MINUTE),
                    d.get(Calendar.SECOND)
                )
                val recordText = "$timeLabel: $time   $temp°C"
                // Two records share a row when their year and day of year match, and each row is
                // dated with the time of its newest record.
                var sameDay = false
                if (recordItem === null) {
                    sameDay = true
                    recordItem = ChildRecord(r.dDate!!, info.userId, SpannableStringBuilder())
                } else {
                    val lastRecordDate = Calendar.getInstance()
                    lastRecordDate.setTimeInMillis(recordItem.date.getTime())
                    sameDay =
                        d.get(Calendar.YEAR) == lastRecordDate.get(Calendar.YEAR) && d.get(Calendar.DAY_OF_YEAR) == lastRecordDate.get(
                            Calendar.DAY_OF_YEAR
                        )
                }
                // A new day closes the current row and starts another, so rows are added in
                // descending date order.
                if (!sameDay) {
                    childRecords.add(recordItem!!)
                    recordItem = ChildRecord(r.dDate!!, info.userId, SpannableStringBuilder())
                }
                val existedRecordsText = recordItem!!.records as SpannableStringBuilder
                // lastIndex is -1 on an empty builder, so the separator is added only before the
                // second and later lines.
                val startIndex = existedRecordsText.lastIndex
                if (startIndex > 0) {
                    existedRecordsText.append("\r\n")
                }
                existedRecordsText.append(recordText)
                // 红色字体表示体温过高
                if (temp >= 37.3f) {
                    // The span ends at the builder's current end, so it colours the reading and
                    // its °C on the line just appended.
                    val s = startIndex + recordText.length - r.temperature.length - 2
                    existedRecordsText.setSpan(
                        ForegroundColorSpan(0xfffd0000.toInt()),
                        s, existedRecordsText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
            // Closes the last row, which holds the oldest day.
            childRecords.add(recordItem!!)
        }
        // startDate is the page's first day, dayCount days before endDate, and day gaps are
        // measured from it.
        val startDate = Calendar.getInstance()
        startDate.setTimeInMillis(endDate.getTime())
        startDate.add(Calendar.DAY_OF_YEAR, -dayCount)
        val startYear = startDate.get(Calendar.YEAR)
        val startDayOfYear = startDate.get(Calendar.DAY_OF_YEAR)
        val minimumItemsLength = dayCount + 1
        val notFound = getString(R.string.text_no_punch_record)
        if (childRecords.isNotEmpty()) {
            // Gap filling works oldest first, so short lists are reversed here and reversed back
            // after the loop. Lists that already hold dayCount + 1 rows skip both steps.
            val needSort = childRecords.size < minimumItemsLength
            if (needSort) {
                childRecords.reverse()
            }
            // 进行一次补缺操作
            // 如果存在着缺档，那么遍历找到时间不连续的位置，插入丢失的天数
            // 丢失数据天数为 遍历到的数据的日子相减
            // 但是 可能会有多天数据同时拉取不到，那就直接在最后加上
            while (childRecords.size < minimumItemsLength) {
                // Each pass compares every row's day distance from startDate with its index. At
                // the first mismatch it inserts a no-record row dated one day before that row and
                // starts a new pass. For example, with rows on start and start+2, index 1 holds
                // distance 2, so start+1 is inserted.
                val displayRecords = childRecords.size
                var recordLoadedLength = 0
                val startIndex = 0
                var deleted = false
                for (i in startIndex until displayRecords) {
                    recordLoadedLength++
                    val r1 = childRecords[i]
                    val d1 = Calendar.getInstance()
                    d1.timeInMillis = r1.date.time
                    val year1 = d1.get(Calendar.YEAR)
                    val day1 = d1.get(Calendar.DAY_OF_YEAR)
                    // Across a year boundary the distance adds the rest of startDate's year. For
                    // example, a start on day 364 of a 365-day year and a row on day 1 give 365 -
                    // 364 + 1 = 2. Rows from an earlier year count as 0.
                    val diffDay = if (year1 == startYear) {
                        day1 - startDayOfYear
                    } else if (year1 >= startYear) {
                        d1.set(Calendar.YEAR, startYear)
                        val max1 = d1.getActualMaximum(Calendar.DAY_OF_YEAR)
                        max1 - startDayOfYear + day1
                    } else {
                        0
                    }
                    if (diffDay == i) {
                        // 跳过
                    } else {
                        deleted = true
                        // 某一天的数据丢失了
                        d1.set(Calendar.YEAR, year1)
                        d1.set(Calendar.DAY_OF_YEAR, day1)
                        d1.add(Calendar.DAY_OF_YEAR, -1)

                        childRecords.add(
                            i,
                            ChildRecord(d1.time, info.userId, notFound)
                        )
                        break
                    }
                }
                // When every row matched and the list is still short, rows are appended one day
                // after the current last row, up to dayCount + 1. For example, rows for start to
                // start+2 get start+3 appended.
                if (!deleted && recordLoadedLength == childRecords.size && recordLoadedLength < minimumItemsLength) {
                    // 往后添加
                    for (i in recordLoadedLength until minimumItemsLength) {
                        val endDataRecord = childRecords[i - 1]
                        val endDate = Calendar.getInstance()
                        endDate.setTimeInMillis(endDataRecord.date.getTime())
                        endDate.add(Calendar.DAY_OF_YEAR, 1)

                        childRecords.add(
                            ChildRecord(
                                endDate.time,
                                info.userId,
                                notFound
                            )
                        )
                    }
                }
            }
            if (needSort) {
                childRecords.reverse()
            }
        } else {
            // With no records at all, dayCount + 1 placeholder rows run from startDate to
            // endDate's day and are then reversed to newest first.
            childRecords.add(ChildRecord(startDate.time, info.userId, notFound))
            for (i in 0 until dayCount) {
                // 添加缺的数据
                startDate.add(Calendar.DAY_OF_YEAR, 1)
                childRecords.add(
                    ChildRecord(
                        startDate.time,
                        info.userId,
                        notFound
                    )
                )
            }
            childRecords.reverse()
        }
        return childRecords
    }

    /**
     * Student-mode adapter over the childRecords field. Each row shows the day through dateFormat
     * and the prepared multi-line text, which is set as a CharSequence so its colour spans are
     * kept.
     */
    private val mChildKaoqinAdapter =
        object : BaseQuickAdapter<ChildRecord, BaseViewHolder>(R.layout.rv_kq_child, childRecords) {
            override fun convert(helper: BaseViewHolder?, item: ChildRecord?) {
                if (helper != null && item != null) {
                    helper.setText(R.id.tv_date, dateFormat.format(item.date))
                    helper.setText(R.id.tv_kq_recordList, item.records)
                }
            }
        }
    /**
     * Statistics adapter for every non-student mode; the item-click handler in onViewCreated reads
     * its data to get the clicked row's date.
     */
    private val mKaoqinAdapter = HomeFragmentMandiKaoqinAdapter(this, R.layout.rv_kq)


    /**
     * The host activity must be a BaseActivity, or this cast throws.
     */
    override fun updateTitle() {
        (context as BaseActivity).getToolbarTitle().setText(R.string.home)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * The banner stops turning while the fragment is paused.
     */
    override fun onPause() {
        mFlashView.stopTurning()
        super.onPause()
    }

    override fun onResume() {
        // Turning restarts only when the banner can loop, is not already turning and is visible,
        // at the same 2.5 s interval that setupBanner uses.
        if (mFlashView.isCanLoop && !mFlashView.isTurning && mFlashView.visibility == View.VISIBLE) {
            mFlashView.startTurning(2500)
        }
        super.onResume()
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are also passed to handleCameraPermissionResult, which pairs with
        // requestCameraPermission in the bind-device branch of onClick.
        handleCameraPermissionResult(requestCode, grantResults)
    }

    fun openScanBindDevice(){
        launchActivity(Intent(context, ScanningBindDeviceActivity1::class.java))
    }

    /**
     * Dispatches on the view id, which setupFunctionGrid sets to the function's title string id.
     * Apart from action_control and bind_device_, every id reaches the device check. Without a
     * current device it shows a toast and opens nothing, even for the device list.
     */
    override fun onClick(v: View?) {
        if (v == null){
            return
        }
        var intent: Intent? = null
        val resId = v.id
        var device = VellezaConfig.getCurrentDevice()
        when (resId) {
            R.string.action_control -> {
                ToastUtils.showToast(context, R.string.tips_function_in_developing)
                return
            }
            R.string.custom_knowledge_base -> {
                if (device != null) {
                    intent = Intent(context, CustomKnowledgeBaseListActivity::class.java)
                }
            }

            R.string.bind_device_ -> {
                requestCameraPermission()
                return
            }

            R.string.device_list -> {
                intent = Intent(context, DeviceManageActivity::class.java)
            }

            R.string.video_monitor -> {
                if (device != null) {
                    LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(context, 113)
                    return
                }
            }

            R.string.remote_control -> {
                if (device != null) {
                    intent = Intent(context, TrailMainActivity::class.java)
                }
            }

            R.string.tiny_chat -> {
                if (device != null) {
                    intent = Intent(context, WeChatActivity::class.java)
                    // The chat screen gets the same Sender and Receiver pair that the broadcast
                    // receiver matches on, along with a new-task flag.
                    intent.putExtra("Sender", VellezaConfig.getCurrentSerialNumber())
                    val user = VellezaConfig.getCurrentUser()
                    intent.putExtra("Receiver", user.loginName)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            }

            R.string.video_call -> {
                if (device != null) {
                    LunchModeStartActivityForResultCompatibleActivity.startWithRequestCode(context, 112)
                    return
                }
            }
        }
        if (device == null) {
            showToast(R.string.tips_no_controled_device)
            return
        }
        if (intent != null) {
            launchActivity(intent)
        }
    }

    /**
     * Builds a fixed four-column grid that never scrolls by itself, with one button per
     * functionItems entry, each sending its clicks to this fragment.
     */
    private fun setupFunctionGrid() {
        rv_main_functions.setBackgroundColor(0xffffffff.toInt())
        rv_main_functions.layoutManager = object : GridLayoutManager(context, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rv_main_functions.itemAnimator = DefaultItemAnimator()
        rv_main_functions.adapter = object : RecyclerView.Adapter<ButtonViewHolder>() {
            private var scaledSize: Int = 0

            override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
                val setting = functionItems[position]
                holder.button.setText(setting[0])
                holder.button.id = setting[0]
                val icon = ContextCompat.getDrawable(
                    context,
                    setting[1]
                )
                // The zero check makes this run on the first bind only. drawableScale comes from
                // the first icon bound and is reused for every button, so icons of other widths
                // get the same factor; for example, itemWidth 243 and a 162 px icon give 1.5.
                if (scaledSize == 0) {
                    scaledSize = (itemWidth * 0.85f).toInt()

                    drawableScale = itemWidth * 1.0f / icon!!.intrinsicWidth
                }
                val params = holder.button.getLayoutParams() as ViewGroup.MarginLayoutParams
                params.topMargin = 0
                holder.button.setDrawableScale(drawableScale)
                holder.button.setBackgroundDrawable(null)
                holder.button.setDrawableScaleEnabled(true)

                // The top compound drawable is a state drawable built from the entry's two icons.
                holder.button.setCompoundDrawables(
                    null,
                    createStateDrawable(
                        icon!!,
                        ContextCompat.getDrawable(context, setting[2])!!
                    ),
                    null, null
                )
                holder.button.setOnClickListener(this@HomeFragmentMandi)
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
                val view = View.inflate(context, R.layout.rv_item_function, null)
                return ButtonViewHolder(view)
            }

            override fun getItemCount(): Int {
                return functionItems.size
            }
        }
    }



    /**
     * Sizes the banner to the configured screen width at the first image's aspect ratio, then sets
     * a looping page set whose holders decode, scale and cache each image. For example, a 750 ×
     * 300 image on a 1080 px wide screen gives a height of 300 × 1080 / 750 = 432 px.
     */
    private fun setupBanner(mFlashView: ConvenientBanner<Int>, list: List<Int>) {
        mFlashView.visibility = View.VISIBLE
        val key = list[0]
        val bannerParams = mFlashView.layoutParams
        val res = context!!.resources
        val options = BitmapFactory.Options()
        // inJustDecodeBounds reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(res, key, options)
        val wh = intArrayOf(options.outWidth, options.outHeight)
        // Throws if ScreenWidth has not been saved to config.
        bannerParams.width = VellezaConfig.getConfig(VellezaConfig.Config.ScreenWidth, Int::class.java)!!
        bannerParams.height = wh[1] * bannerParams.width / wh[0]

        mFlashView.setPages(
            InnerClassHelper.createProxyInnerClassInstance(true, this, object : CBViewHolderCreator {
                override fun createHolder(itemView: View): Holder<*> {
                    return object : Holder<Int>(itemView) {
                        private var imageView: ImageView? = null

                        override fun initView(itemView: View) {
                            imageView = itemView as ImageView
                        }

                        override fun updateUI(widgetId: Int?) {
                            try {
                                // A cache miss decodes a sampled RGB_565 bitmap, scales it to
                                // exactly the banner size and caches it under the page's resource
                                // id. Any failure is printed and leaves the page's image
                                // unchanged.
                                var bitmap: Bitmap? = bitmapCache[widgetId]
                                if (bitmap == null) {
                                    val res = context!!.resources
                                    bitmap = Bitmap.createScaledBitmap(
                                        BitmapUtils.decodeSampledBitmap(
                                            res,
                                            widgetId!!, bannerParams.width, bannerParams.height, Bitmap.Config.RGB_565
                                        ),
                                        bannerParams.width, bannerParams.height, true
                                    )
                                    bitmapCache.put(widgetId, bitmap)
                                }
                                if (imageView != null) {
                                    imageView?.setImageBitmap(bitmap)
                                    imageView?.layoutParams?.height = bannerParams.height
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                override fun getLayoutId(): Int {
                    return R.layout.banner_layout
                }
            }), list
        )
            .setCanLoop(true)
        // A banner click asks the host to refresh its steering engine data when the host is a
        // MainActivity; otherwise nothing happens.
        mFlashView.setOnItemClickListener {
            val activity = context as? MainActivity
            activity?.refreshSteeringEngineData(null)
        }
        // Pages change every 2.5 s; onPause and onResume stop and restart this.
        mFlashView.startTurning(2500)
    }


    override fun onPositionChanged(current: Int, total: Int) {
    }


    /**
     * One row of the student list: the day (the time of its newest punch, or a derived placeholder
     * date), the child's user id, and either the formatted punch lines or the no-record text.
     */
    private data class ChildRecord(val date: Date, val studentID: String, val records: CharSequence)
}
