package com.velleza.smartrobot.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.hbb20.CCPCountry
import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.getDefaultLanguage
import com.velleza.smartrobot.utils.matchesCountryQuery

/**
 * 选择国家/地区的电话区号：可按名称、地区码或区号搜索；选中后以 "PhoneCode"、"NameCode"、"Name" 返回。
 */
class CountryCodePickActivity : BaseListActivity() {

    init {
        activityHelper = CountryCodePickBackgroundHandler(this)
    }

    private var countries: List<CCPCountry> = emptyList()

    private val countryAdapter = object : BaseQuickAdapter<CCPCountry, BaseViewHolder>(android.R.layout.simple_list_item_2) {
        override fun convert(helper: BaseViewHolder, item: CCPCountry) {
            helper.setText(android.R.id.text1, item.name)
            helper.setText(android.R.id.text2, "+" + item.phoneCode)
            helper.itemView.setOnClickListener { pick(item) }
        }
    }

    override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {
        super.loadViewAndDataAfterOnCreate(savedInstanceState)
        toolbarTitle.setText(R.string.hint_input_country_code)

        // 搜索框放在标题栏下
        val searchInput = EditText(this)
        val padding = DensityUtils.dp2px(this, 16f)
        searchInput.setPadding(padding, padding / 2, padding, padding / 2)
        searchInput.setHint(R.string.label_search)
        (getContentView() as? LinearLayout)?.addView(searchInput, 1,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                showCountries(s?.toString()?.trim() ?: "")
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        countryAdapter.bindToRecyclerView(recyclerView)
        countries = CCPCountry.getLibraryMasterCountryList(this, getDefaultLanguage())
        showCountries("")
        activityHelper.setupViews()
    }

    override fun onRefresh() {
        refreshLayout.isRefreshing = false
    }

    private fun showCountries(query: String) {
        countryAdapter.setNewData(if (query.isEmpty()) countries else countries.filter { it.matchesCountryQuery(query) })
        loadingLayout.setStatus(if (countryAdapter.data.isEmpty()) 1 else 0)
    }

    private fun pick(country: CCPCountry) {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("PhoneCode", country.phoneCode)
            putExtra("NameCode", country.nameCode)
            putExtra("Name", country.name)
        })
        finish()
    }
}
