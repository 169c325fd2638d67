/*
 * Shows the departments and groups the user may pick, as a list with sticky header rows, and opens
 * AttendanceRecordActivity for a tapped row. The departments come from the "DepartmentList" extra,
 * or from Api.GetDepartmentGroup when that list is empty. The fetched list is narrowed by the
 * current user's role in onResult. buildItems then flattens departments into header and clickable
 * DepartmentItem rows for the adapter. The adapter builds header views in code and inflates the
 * other rows, giving them the theme's selectable background resolved at startup.
 */
package com.velleza.smartrobot.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.Api
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.KqDepartment
import com.velleza.smartrobot.isDepartmentStaffWithoutGroup
import com.velleza.smartrobot.getLoginAccount
import com.velleza.smartrobot.hasNoDepartmentOrGroup
import com.velleza.smartrobot.isParent
import com.velleza.smartrobot.isTeacherWithGroupAndDepartment
import com.velleza.smartrobot.utils.ApiAction
import com.velleza.smartrobot.utils.HttpCallback
import com.velleza.smarthome.cylife.util.DimenUtil
import com.oubowu.stickyitemdecoration.StickyHeadRecyclerViewAdapter
import com.oubowu.stickyitemdecoration.StickyHeadEntity

class KqDepartmentListActivity : BaseListActivity() {
    /**
     * Resolved selectableItemBackground resource, or 0 if the attribute did not resolve; applied
     * only to rows created after it is set.
     */
    private var selectableBackgroundId: Int = 0
    /**
     * Source entries for buildItems: an entry with non-null children becomes a header, and an
     * entry whose children are null becomes a clickable row.
     */
    private var departments: MutableList<KqDepartment> = ArrayList()

    private val adapter = object : StickyHeadRecyclerViewAdapter<DepartmentItem, BaseViewHolder>(0) {
        override fun getLayoutId(viewType: Int): Int {
            return when (viewType) {
                TYPE_DEPARTMENT -> R.layout.rv_item_department
                TYPE_GROUP -> TYPE_GROUP
                else -> 0
            }
        }

        // Header rows get a TextView built here with fixed padding, colours and size; other rows
        // are inflated by the superclass and given the selectable background.
        override fun createBaseViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            if (viewType == TYPE_GROUP) {
                val textView = TextView(activity)
                val layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val padding = DimenUtil.dpToPx(activity, 16F)
                textView.setPadding(padding, padding, padding, padding)
                // Relative padding is only available from API 17, so older devices keep the plain
                // padding set just above.
                if (Build.VERSION.SDK_INT >= 17) {
                    textView.setPaddingRelative(padding, padding, padding, padding)
                }
                textView.layoutParams = layoutParams
                textView.setBackgroundColor(-1381654)
                textView.textSize = 16F
                textView.setTextColor(-14671840)
                return super.createBaseViewHolder(textView)
            } else {
                val baseViewHolder = super.createBaseViewHolder(parent, viewType)
                if (selectableBackgroundId != 0) {
                    baseViewHolder.itemView.setBackgroundResource(selectableBackgroundId)
                }
                return baseViewHolder
            }
        }

        // Both row types show data cast to String, which holds because buildItems always stores
        // entry text there.
        override fun convert(holder: BaseViewHolder?, viewType: Int, position: Int, subItem: DepartmentItem?) {
            if (viewType == TYPE_GROUP) {
                (holder!!.itemView as TextView).text = subItem!!.data as String
            } else {
                holder!!.setText(R.id.tv_department, subItem!!.data as String)
            }
        }

        // After each data swap the loading layout shows status 0 when there are rows, and status 1
        // when the list is null or empty.
        override fun setNewData(data: MutableList<DepartmentItem>?) {
            super.setNewData(data)
            loadingLayout.setStatus(if (data != null && data.isNotEmpty()) 0 else 1)
        }
    }

    override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState)
        // An empty list here makes the screen fetch departments itself instead of rendering what
        // the caller passed.
        this.departments = intent.getParcelableArrayListExtra<KqDepartment>("DepartmentList")
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(recyclerView)
        if (departments.isEmpty()) {
            onRefresh()
        } else {
            buildItems()
        }
        //获取selectableItemBackground的ResourceId
        val value = TypedValue()
        theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        this.selectableBackgroundId = value.resourceId
        //点击后进入指定班级的考勤界面
        val date = intent.getStringExtra("Date")
        adapter.setOnItemClickListener { adapter, view, position ->
            //点击group后跳转
            val item = (adapter as StickyHeadRecyclerViewAdapter<DepartmentItem, BaseViewHolder>).getItem(position)
            // Header taps do nothing; a row passes its header text as "Department" and its own
            // text as "Group", along with the incoming "Date".
            if (item != null && item.itemType == TYPE_DEPARTMENT) {
                (activity as BaseActivity).startActivityWithTransition(Intent(activity, AttendanceRecordActivity::class.java)
                        .putExtra("Date", date)
                        .putExtra("Department", item.department)
                        .putExtra("Group", item.data as String)
                )
            }
        }
    }

    override fun initToolbar2() {
        super.initToolbar2()
        toolbarTitle.setText(R.string.text_select)
    }

    /**
     * Entries with id -1 are skipped, and department remembers the last header, so a childless
     * entry lands under it. Example: [A with children a1 and a2, then b with none] gives header A
     * and rows a1, a2 and b, each with department "A".
     */
    private fun buildItems() {
        val list: MutableList<DepartmentItem> = ArrayList()
        var department = ""
        departments.forEach {
            if (it.id != -1) {
                val subItem = DepartmentItem(department = it.text)
                if (it.children == null) {
                    subItem.department = department
                    subItem.itemType = TYPE_DEPARTMENT
                    subItem.data = it.text
                    list.add(subItem)
                } else {
                    subItem.itemType = TYPE_GROUP
                    department = it.text
                    subItem.data = it.text
                    list.add(subItem)
                    it.children!!.forEach {
                        val subItem2 = DepartmentItem(department = department)
                        subItem2.itemType = TYPE_DEPARTMENT
                        subItem2.data = it.text
                        list.add(subItem2)
                    }
                }
            }
        }
        adapter.setNewData(list)
    }

    override fun onRefresh() {
        // The result handling below replaces or reshapes departments and then rebuilds the rows.
        helper.execute(Api.GetDepartmentGroup, object : ApiAction() {
            override fun createCall(api: Api?, retType: Class<*>?, callback: HttpCallback<*>?): retrofit2.Call<*> {
                callback?.init(true, KqDepartment::class.java)
                val user = VellezaConfig.getCurrentUser()
                // The request body names the current user's login account under ParLoginName.
                return manager.request(api?.name, false, "{'ParLoginName':'${user.getLoginAccount()}'}", retType, callback)
            }

            override fun onResult(o: Any?, test: Boolean) {
                // The spinner stops whatever the result; a result that is not a list leaves
                // departments unchanged.
                refreshLayout.isRefreshing = false
                (o as? MutableList<KqDepartment>)?.let { list ->
                    val user = VellezaConfig.getCurrentUser()
                    // Users with no department or group see the whole fetched tree; parents keep
                    // the current list untouched.
                    if (user.hasNoDepartmentOrGroup()) {
                        this@KqDepartmentListActivity.departments = list
                    } else if (!user.isParent()) {
                        val department = user.department
                        // If no fetched entry matches the user's department, departments stays as
                        // it was.
                        if (user.isTeacherWithGroupAndDepartment()) {
                            //老师获取本园班级
                            list.firstOrNull { it.text == department }?.let {
                                departments.clear()
                                // The copy has an empty, non-null children list, so buildItems
                                // turns it into a header with no rows of its own.
                                departments.add(KqDepartment(it.id, it.text, emptyList()))
                                if (it.children != null) {
                                    val group = user.group
                                    it.children!!.firstOrNull { it.text == group }?.let {
                                        // Clearing children makes buildItems show the user's group
                                        // as a clickable row under that header.
                                        it.children = null
                                        departments.add(it)
                                    }
                                }
                            }
                        } else if (user.isDepartmentStaffWithoutGroup()) {
                            //园领导员工获取本园考勤记录
                            list.firstOrNull { it.text == department }?.let {
                                departments.clear()
                                departments.add(KqDepartment(it.id, it.text, emptyList()))
                                // Every group of the matched department becomes a clickable row
                                // under one header.
                                it.children?.forEach {
                                    it.children = null
                                    departments.add(it)
                                }
                            }
                        }
                    }
                }
                // Runs on every result, so a list left unchanged is simply rendered again.
                buildItems()
            }

            override fun onError(e: Throwable?) {
                // On failure the current rows stay in place, and the loading layout switches to
                // status 2.
                loadingLayout.setStatus(2)
                refreshLayout.isRefreshing = false
            }
        })
    }

    /**
     * department is the header text a row sits under; data and itemType are set by buildItems.
     */
    private class DepartmentItem(var department: String = "") : StickyHeadEntity() {

    }

    companion object {
        /**
         * TYPE_GROUP marks header rows and TYPE_DEPARTMENT marks clickable rows; both values are
         * checked in the adapter and in the click handler.
         */
        private const val TYPE_GROUP: Int = 2
        private const val TYPE_DEPARTMENT: Int = 1
    }
}
