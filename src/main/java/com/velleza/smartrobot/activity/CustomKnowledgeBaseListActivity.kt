/*
 * Shows a list of custom question-and-answer entries fetched page by page through IoT requests,
 * with add, edit and swipe-to-delete. After setup, onRefresh starts the first load. Scrolling to
 * the end calls onLoadMoreRequested, which fetches the next page. Both paths go through loadPage,
 * which sends the request and fills the adapter. The editor screen is opened for result with
 * request code 100 and a position extra, and onActivityResult uses that position to tell a new
 * entry from an edited one. currentPage and pageSize are shared by all of these, and loadPage
 * moves currentPage back when a later page fails or comes back empty.
 */
package com.velleza.smartrobot.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.entity.CustomKnowledgeBase
import com.velleza.smartrobot.iot.Api
import com.velleza.smartrobot.iot.DataPackage
import com.velleza.smartrobot.iot.IotConfig
import com.velleza.smartrobot.iot.IotRequest
import com.velleza.smartrobot.utils.AndroidUtils
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.JsonUtils
import com.velleza.smartrobot.utils.ToastUtils
import com.velleza.smartrobot.view.StatedButton
import com.velleza.smartrobot.view.SwipeMenuBuilder
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class CustomKnowledgeBaseListActivity : BaseListActivity() {

    /**
     * Nullable so that loadViewAndDataAfterOnCreate can tell whether an earlier adapter already
     * holds rows to carry over.
     */
    private var adapter: BaseQuickAdapter<CustomKnowledgeBase, BaseViewHolder>? = null

    /**
     * Sets the title and turns the right toolbar button into a square add icon that opens the
     * editor for a new entry.
     */
    override fun initToolbar2() {
        super.initToolbar2()
        toolbarTitle.setText(R.string.custom_knowledge_base)

        val rb = this.rightButton
        if (rb != null) {
            rb.visibility = View.VISIBLE
            var params = rb.layoutParams
            params.height = DensityUtils.dpToPx(activity, 32f)
            // The layout params are changed in place, so copying the height makes the button 32dp
            // square.
            params.width = params.height
            rb.setBackgroundResource(R.drawable.icon_add)
            rb.setOnClickListener {
                val it = Intent(activity, CustomKnowledgeBaseActivity::class.java)
                // -1 marks a new entry; onActivityResult reads the same key back to choose between
                // reloading and replacing a row.
                it.putExtra(CustomKnowledgeBaseActivity.positionKey, -1)
                startActivityForResult(it, 100)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only results for request code 100 with data are handled; a cancelled editor changes
        // nothing.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            val pos = data.getIntExtra(CustomKnowledgeBaseActivity.positionKey, -1)
            val kb = data.getParcelableExtra<CustomKnowledgeBase>(CustomKnowledgeBaseActivity.knowledgeBaseKey)
            if (pos == -1) {
                adapter?.run {
                    // If the loaded pages are not full, the new entry may land inside them, so the
                    // list reloads from the start. Otherwise the next page is fetched. Example:
                    // currentPage 2 gives 60; with 45 items 60 > 45 refreshes, while with 60 items
                    // it loads more.
                    if (pageSize * currentPage > itemCount) {
                        this@CustomKnowledgeBaseListActivity.onRefresh()
                    } else {
                        this@CustomKnowledgeBaseListActivity.onLoadMoreRequested()
                    }
                }
            } else {
                // An edited entry replaces the row at the position the editor was opened with.
                adapter?.setData(pos, kb)
            }
        }
    }

    override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState)

        //设置导航栏
        initToolbar2()
        resetToolbar(resources.getColor(R.color.toolbar_bgcolor))

        // The Long literal is needed because 0xFFF6F6F6 does not fit in a signed Int; toInt keeps
        // the same ARGB bits.
        contentView.setBackgroundColor(0xFFF6F6F6L.toInt())

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.itemAnimator = DefaultItemAnimator()
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, 0)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.itemAnimator = DefaultItemAnimator()

        // True when there is no adapter, no data or an empty list; only then is the network
        // queried. Otherwise the old rows are moved to a new adapter bound to the current
        // RecyclerView.
        if (adapter?.data?.isEmpty() != false) {
            adapter = createAdapter()
            adapter?.bindToRecyclerView(recyclerView)
            onRefresh()
        } else {
            val list = adapter?.data
            adapter = createAdapter()
            adapter?.bindToRecyclerView(recyclerView)
            adapter?.setNewData(list)
        }

        // Fires for itemContent, which createBaseViewHolder registers. It sends the item and its
        // position so the editor can return both.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val it = Intent(activity, CustomKnowledgeBaseActivity::class.java)
            it.putExtra(CustomKnowledgeBaseActivity.knowledgeBaseKey, adapter.getItem(position) as CustomKnowledgeBase)
            it.putExtra(CustomKnowledgeBaseActivity.positionKey, position)
            startActivityForResult(it, 100)
        }

        adapter?.openLoadAnimation(4)
        // Makes this activity the load-more listener, so reaching the list end calls
        // onLoadMoreRequested.
        adapter?.setOnLoadMoreListener(this, recyclerView)

    }

    /**
     * Builds an adapter that wraps each inflated row in a swipe-menu layout and binds the first
     * question and the first reply.
     */
    private fun createAdapter(): BaseQuickAdapter<CustomKnowledgeBase, BaseViewHolder> {
        return object : BaseQuickAdapter<CustomKnowledgeBase, BaseViewHolder>(R.layout.rv_item_custom_knowledge_base) {

            override fun convert(helper: BaseViewHolder, item: CustomKnowledgeBase) {
                bindItem(helper, item)
            }

            /**
             * Set only by the parent/layout overload and cleared after use, so only a view that
             * arrives right after a row inflation gets the swipe wrapper. Calls without the flag
             * pass their view through unchanged.
             */
            private var pendingSetup: Boolean = false

            override fun createBaseViewHolder(parent: ViewGroup, layoutResId: Int): BaseViewHolder {
                pendingSetup = true
                return super.createBaseViewHolder(parent, layoutResId)
            }

            override fun createBaseViewHolder(view: View?): BaseViewHolder {
                var swipeMenuBuilder: SwipeMenuBuilder? = null
                if (pendingSetup && view != null) {
                    // Captured before wrapping so that the swipe layout can take over the row's
                    // original layout params.
                    val lp = view.layoutParams
                    view.isClickable = true
                    pendingSetup = false
                    //创建滑动菜单
                    val btnCD = "\$shape{'Shape':'rectangle','SolidColor':'#FFFFFF'}"
                    val shape = StatedButton.parseSescribedBackgroundDrawable(activity, btnCD)
                    AndroidUtils.setBackgroundCompat(view, StatedButton.newSelector(shape, activity.resources.getDrawable(R.drawable.listview_item_on)))

                    swipeMenuBuilder = SwipeMenuBuilder().setContentView(view).build()

                    // Hides the second menu button, which leaves right_menu_1 as the only action:
                    // delete.
                    swipeMenuBuilder?.setVisibility(R.id.right_menu_2, false)
                    swipeMenuBuilder?.getSwipeMenuLayout()?.layoutParams = lp
                }

                // Rows that were not wrapped, or a null view, fall back to the original view.
                val v = swipeMenuBuilder?.getSwipeMenuLayout() ?: view

                val holder = super.createBaseViewHolder(v)
                holder.addOnClickListener(R.id.itemContent)
                return holder
            }

            /**
             * Runs on every bind. The delete listener is attached again each time so that it
             * captures the item now shown in this reused holder.
             */
            private fun bindItem(holder: BaseViewHolder?, item: CustomKnowledgeBase?) {
                if (item != null) {
                    SwipeMenuBuilder.getSwipeMenuBuilder(holder?.itemView)?.run {
                        //设置按钮点击事件
                        setOnClickListener(R.id.right_menu_1, object : View.OnClickListener {
                            override fun onClick(v: View?) {

                                // The holder may already be detached when the button is tapped; in
                                // that case nothing is sent.
                                if (holder?.adapterPosition == RecyclerView.NO_POSITION) {
                                    return
                                }

                                val getDP = DataPackage()
                                val config = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig::class.java)
                                getDP.setApi(Api.SetCustomQuestionWithAnswer)
                                // The token is the destination and the topic is the source. The !!
                                // throws if no main IoT config is stored.
                                getDP.setDestAddr(DataPackage.Address.create(config!!.token, false))
                                getDP.setSrcAddr(DataPackage.Address.create(config.topic, false))
                                // The request body carries only the entry's _id.
                                getDP.content = "{\"_id\":\"${item._id}\"}".toByteArray()

                                iotManager?.sendRequest(config, getDP, object : IotRequest() {
                                    override fun onResult(isSucc: Boolean, responseDP: DataPackage?) {

                                        if (isSucc) {
                                            holder?.let {
                                                // The position is read again at response time
                                                // because rows may have moved while the request was
                                                // in flight.
                                                val adapterPos = it.adapterPosition
                                                if (adapterPos != RecyclerView.NO_POSITION) {
                                                    // The item is removed by value, not by index, then
                                                    // removal is announced at the freshly read position.
                                                    getData().remove(item)
                                                    notifyItemRemoved(adapterPos)
                                                    // Rebinds the rows from the removed index onward so
                                                    // that their positions stay current.
                                                    notifyItemRangeChanged(adapterPos, itemCount)
                                                }
                                            }

                                            ToastUtils.showCenteredToast(activity, R.string.tips_delete_successed)
                                        } else {
                                            ToastUtils.showCenteredToast(activity, R.string.tips_delete_failed)
                                        }
                                    }
                                })
                            }
                        })
                    }

                    item.questions?.let {
                        if (it.isNotEmpty()) holder?.setText(R.id.tv_question, it[0])
                    }

                    item.replies?.let {
                        if (it.isNotEmpty()) holder?.setText(R.id.tv_answer, it[0])
                    }
                }
            }
        }
    }

    /**
     * Reloads everything shown so far in one request, capped at three pages. Example: currentPage
     * 5 is capped to 3, giving loadPage(1, 90). Afterwards currentPage goes back to 3, so the next
     * load-more asks for page 4 with size 30, which matches the 90 rows.
     */
    override fun onRefresh() {
        if (currentPage > 3) {
            currentPage = 3
        }

        val pages = currentPage
        loadPage(1, pages * pageSize)
        // loadPage set currentPage to 1, so it is put back here. Page 1 is never rolled back in
        // the callback.
        currentPage = pages
    }

    /**
     * Requests one page and applies the result. Page 1 replaces the list and later pages append.
     * currentPage is set first and moved back if a later page fails or is empty.
     */
    private fun loadPage(page: Int, size: Int) {
        currentPage = page

        val getDP = DataPackage()
        val config = VellezaConfig.getConfig(VellezaConfig.Config.CurMainIotConfig, IotConfig::class.java)
        getDP.setApi(Api.GetCustomQuestionWithAnswers)
        getDP.setDestAddr(DataPackage.Address.create(config!!.token, false))
        getDP.setSrcAddr(DataPackage.Address.create(config.topic, false))
        getDP.content = "{\"page\":$page,\"pageSize\":$size}".toByteArray()

        // Disabled while the request is pending; the callback turns it back on whatever the
        // outcome.
        recyclerView.isEnabled = false

        iotManager?.sendRequest(config, getDP, object : IotRequest() {
            override fun onResult(isSucc: Boolean, responseDP: DataPackage?) {
                recyclerView.isEnabled = true
                refreshLayout.isRefreshing = false

                if (isSucc) {
                    if (responseDP != null) {
                        try {
                            val json = String(responseDP.content)

                            // A lone "]" is treated as an empty list instead of being parsed.
                            val lst = if ("]" == json) ArrayList<CustomKnowledgeBase>() else {
                                JsonUtils.fromJson(json, ArrayList::class.java, CustomKnowledgeBase::class.java)
                            } as? ArrayList<CustomKnowledgeBase>

                            adapter?.run {
                                if (lst != null && lst.size > 0) {
                                    if (page == 1) {
                                        setNewData(lst)
                                        loadingLayout.setStatus(0)
                                    } else {
                                        addData(lst)
                                    }

                                    if (lst.size <= size) {
                                        loadMoreComplete()
                                    }
                                } else if (page == 1) {
                                    loadingLayout.setStatus(1)
                                    loadMoreEnd(false)
                                } else {
                                    // Moving back means the next load-more asks for the same page
                                    // again. Example: page 3 empty gives currentPage 2, and ++
                                    // then asks for 3.
                                    currentPage = page - 1
                                    loadMoreComplete()
                                }

                                // Lets the library switch off load-more when the rows do not fill
                                // the screen.
                                disableLoadMoreIfNotFullPage()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            // A response that cannot be parsed leaves the list unchanged and only
                            // switches the loading layout's status.
                            loadingLayout.setStatus(2)
                        }
                    }
                } else {
                    if (page == 1) {
                        loadingLayout.setStatus(1)
                    } else {
                        currentPage = page - 1
                    }

                    // Marks the load as failed so that the user can retry it from the list footer.
                    adapter?.loadMoreFail()
                    ToastUtils.showCenteredToast(activity, R.string.tips_operate_fail_cause_device_maybe_offline)
                }

            }
        })
    }

    /**
     * Ignored while the list is empty, because onRefresh handles the first page. Pre-incrementing
     * means currentPage 2 requests page 3 with 30 rows.
     */
    override fun onLoadMoreRequested() {
        val l = adapter?.data?.size ?: 0
        if (l > 0) {
            loadPage(++currentPage, pageSize)
        }
    }

    fun getAdapter() = adapter

    /**
     * 1-based index of the last page loaded. It is shared by onRefresh, loadPage,
     * onLoadMoreRequested and onActivityResult.
     */
    var currentPage = 1

    /**
     * Rows per request. onRefresh multiplies it by the page count, and onActivityResult uses it to
     * judge whether the loaded pages are full.
     */
    private val pageSize = 30
}
