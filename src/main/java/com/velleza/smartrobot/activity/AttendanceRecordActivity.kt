/*
 * Shows attendance records in a list in one of two modes chosen by an intent flag. In fixed mode
 * the rows come from the intent's parcelable list, or from the shared cachedRecords if that list
 * is absent, and refresh and paging are off. Otherwise rows are fetched page by page from
 * Api.Kaoqin_List for one department, group and day, with pull-to-refresh and load-more. Fetched
 * pages are appended to records, which is the adapter's data list, and page 1 clears it first. The
 * adapter binds each row and loads its photo either from a URL or by decoding inline Base64 data.
 */
package com.velleza.smartrobot.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.util.Base64
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velleza.smartrobot.ImageUrlHelper
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.Api
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.AttendanceRecord
import com.velleza.smartrobot.getLoginAccount
import com.velleza.smartrobot.utils.AndroidUtils
import com.velleza.smartrobot.utils.ApiAction
import com.velleza.smartrobot.utils.BitmapTransform
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.HttpCallback
import com.velleza.smartrobot.utils.Schedulers
import kotlinx.android.synthetic.main.activity_attendance_record.*
import retrofit2.Call
import org.json.JSONObject
import java.util.regex.Matcher
import java.util.regex.Pattern

class AttendanceRecordActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    companion object {
        /**
         * Used as the fixed-mode rows when the intent carries no AttendanceRecordList.
         */
        val cachedRecords = ArrayList<AttendanceRecord>()
    }

    /**
     * Chosen once in loadViewAndDataAfterOnCreate; it switches row binding, the toolbar title and
     * whether paging runs.
     */
    private var onlyShowFixedRecord = false
    /**
     * Set to 1 by onRefresh before the request, and otherwise only after a page arrives, so it
     * holds the last page that was loaded.
     */
    private var currentPage = 0
    /**
     * Stays 0 (no limit) until an empty page is seen; loadNextPage stops once currentPage reaches
     * it.
     */
    private var totalPages = 0

    private var date: String = ""
    private var department: String = ""
    private var group: String = ""
    private var startDate: String = ""

    private var attendanceType = ""

    private val records = ArrayList<AttendanceRecord>()

    private val loadMoreListener = BaseQuickAdapter.RequestLoadMoreListener { -> loadNextPage() }

    private val adapter = object : BaseQuickAdapter<AttendanceRecord, BaseViewHolder>(R.layout.rv_kq_record) {
        override fun convert(holder: BaseViewHolder?, item: AttendanceRecord?) {
            if (holder == null || item == null) {
                return
            }
            // 0xFFFD0000 is opaque red, used for high temperatures.
            val red = 0xFFFD0000.toInt()
            if (onlyShowFixedRecord) {
                holder.setVisible(R.id.tv_department, true)
                holder.setVisible(R.id.tv_group, true)
                holder.setText(R.id.tv_department, item.Department)
                holder.setText(R.id.tv_group, item.Group)
            }
            holder.setText(R.id.tv_index, (holder.adapterPosition + 1).toString())
            holder.setText(com.velleza.robot.mandi.R.id.tv_name, item.UserName)
            holder.setText(R.id.tv_id, item.UserId)
            // Fixed rows show Time as given; fetched rows take the part of Dtime after the space
            // and drop the seconds, so "08:30:15" shows as "08:30".
            holder.setText(R.id.tv_time, if (onlyShowFixedRecord) item.Time else item.Dtime.split(" ")[1].let { it.substring(0, it.lastIndexOf(":")) })

            if (item.Temperature.isNotEmpty()) {
                val temperature: Float = try {
                    item.Temperature.toFloat()
                } catch (e: Exception) {
                    // Fall back to the first number found in the text
                    val matcher: Matcher = Pattern.compile("[0-9]+\\.?[0-9]?").matcher(item.Temperature)
                    if (matcher.find()) {
                        matcher.group().toFloat()
                    } else -1.0f
                }

                holder.setText(R.id.tv_temp, "$temperature°C")
                // A reading of 37.3 or more is shown in red, so 37.3 is red and 37.2 is
                // near-black.
                holder.setTextColor(R.id.tv_temp, if (temperature >= 37.3f) red else 0xFF131313.toInt())
            } else {
                holder.setText(R.id.tv_temp, "")
            }

            val photoView: ImageView = holder.getView(R.id.iv_photo)
            photoView.setImageResource(R.drawable.ic_default_user_photo)
            // Tags the view with its current item so a late decode can tell whether the recycled
            // view still belongs to that item.
            photoView.setTag(R.id.iv_photo, item)

            val photo: String = item.Photo ?: ""
            if (photo.isNotEmpty()) {
                if (onlyShowFixedRecord) {
                    Glide.with(this@AttendanceRecordActivity).load(ImageUrlHelper.getImageUrl(item.Photo)).into(photoView)
                } else {
                    // The photo arrives as Base64 data; decode it off the main thread
                    Schedulers.ioScheduler.execute {
                        try {
                            val bytes: ByteArray = Base64.decode(item.Photo, Base64.DEFAULT)
                            val origin: Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            // The corner radius is 10dp converted to pixels.
                            val bitmap: Bitmap = BitmapTransform.transform(origin, null, 1.0f * DensityUtils.dpToPx(activity, 10f))

                            Schedulers.mainScheduler.execute {
                                // The holder may have been rebound while decoding ran; the bitmap
                                // is only applied if the tag is still this item.
                                if (photoView.getTag(R.id.iv_photo) === item) {
                                    photoView.setImageBitmap(bitmap)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

            }
        }
    }

    override fun loadViewAndDataAfterOnCreate(bundle: Bundle?) {
        setContentView(R.layout.activity_attendance_record)

        onlyShowFixedRecord = intent.getBooleanExtra("IsOnlyShowFixedRecord", false)
        if (!onlyShowFixedRecord) {
            // Fetch mode needs Date, Department and Group; the request and the toolbar title are
            // built from them.
            date = intent.getStringExtra("Date")
            department = intent.getStringExtra("Department")
            group = intent.getStringExtra("Group")
            startDate = date
        } else {
            // Fixed mode shows a set list, so pull-to-refresh is turned off and the department and
            // group headers are shown.
            mRefreshLayout.isRefreshing = false
            mRefreshLayout.isEnabled = false
            AndroidUtils.show(tv_department_title)
            AndroidUtils.show(tv_group_title)
            attendanceType = intent.getStringExtra("AttendanceType")

            val list: ArrayList<AttendanceRecord>? = intent.getParcelableArrayListExtra<AttendanceRecord>("AttendanceRecordList")
            if (list != null) {
                records.addAll(list)
            } else {
                records.addAll(cachedRecords)
            }
        }

        initToolbar2()

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        adapter.bindToRecyclerView(mRecyclerView)
        // records becomes the adapter's list, so clearing or reading records in onResult acts on
        // what the adapter shows.
        adapter.setNewData(records)

        if (!onlyShowFixedRecord) {
            mRefreshLayout.setOnRefreshListener(this)
            // Loads page 1 at once instead of waiting for a pull.
            onRefresh()
            adapter.setOnLoadMoreListener(loadMoreListener, mRecyclerView)
        }
    }

    override fun onDestroy() {
        records.clear()
        super.onDestroy()
    }

    override fun initToolbar2() {
        super.initToolbar2()
        if (onlyShowFixedRecord) {
            toolbarTitle?.text = attendanceType
        } else {
            // If the group name begins with the department name, the group alone is shown; for
            // department "A", group "A-1" shows "A-1" and group "B" shows "A".
            toolbarTitle?.text = if (group.startsWith(department)) group else department
        }
    }

    override fun onRefresh() {
        currentPage = 1
        totalPages = 0
        loadPage(currentPage)
        // Sets up load-more again, since an earlier last page may have ended it with loadMoreEnd.
        adapter.setOnLoadMoreListener(loadMoreListener, mRecyclerView)
    }

    private fun loadNextPage() {
        // Guards against a negative page counter.
        if (currentPage < 0) {
            return
        }
        if (totalPages > 0 && currentPage >= totalPages) {
            return
        }
        loadPage(currentPage + 1)
    }

    private fun loadPage(page: Int) {
        mRecyclerView.isEnabled = false
        helper.execute(Api.Kaoqin_List, object : ApiAction() {
            override fun createCall(api: Api?, service: Class<*>?, callback: HttpCallback<*>?): Call<*> {
                callback?.init(true, AttendanceRecord::class.java)

                val jsonParam = JSONObject()
                val user = VellezaConfig.getCurrentUser()
                jsonParam.put("LoginName", user.getLoginAccount())
                jsonParam.put("SerialNumber", "")
                jsonParam.put("SearchKey", "")
                jsonParam.put("SearchValue", "")
                jsonParam.put("DepartmentorGroup", "DepartmentandGroup")
                // Sends both filters as one value, "department,group".
                jsonParam.put("DepartmentorGroupValue", department + "," + group)
                jsonParam.put("CurrentPage", page)
                jsonParam.put("PageSize", 10)
                // startDate is set equal to date, so the range covers that single day from
                // 00:00:00 to 23:59:59.
                jsonParam.put("StartDate", "$date 00:00:00")
                jsonParam.put("EndDate", "$startDate 23:59:59")

                return manager.request(api?.name, false, jsonParam.toString(), service, callback)
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                // Puts the view state back on the main scheduler and marks the load-more as failed
                // so it can be retried.
                Schedulers.mainScheduler.execute {
                    mRecyclerView.isEnabled = true
                    mRefreshLayout.isRefreshing = false
                    adapter.loadMoreFail()
                }
            }

            override fun onResult(o: Any?, isCacheOnly: Boolean) {
                // The page counter only moves forward once a page has arrived.
                currentPage = page
                mRecyclerView.isEnabled = true
                mRefreshLayout.isRefreshing = false
                if (page == 1) {
                    records.clear()
                }

                // A result that is not an ArrayList counts as no data; the notify below still
                // redraws a list that page 1 may have just cleared.
                val list = o as? ArrayList<AttendanceRecord>
                if (list != null) {
                    adapter.addData(list)
                } else {
                    adapter.notifyDataSetChanged()
                }

                // Nothing at all was loaded, so loading more is ended and no page limit is
                // recorded.
                if (records.isEmpty()) {
                    adapter.loadMoreEnd(true);
                } else if (list != null && list.isEmpty()) {
                    // An empty page marks the end; remember the last page that had data
                    totalPages = Math.max(page - 1, 1)
                    adapter.loadMoreEnd(true);
                } else {
                    adapter.loadMoreComplete()
                    // Turns off load-more when the rows do not fill the screen, so a short list
                    // does not trigger another page load.
                    adapter.disableLoadMoreIfNotFullPage()
                }
            }
        })
    }
}
