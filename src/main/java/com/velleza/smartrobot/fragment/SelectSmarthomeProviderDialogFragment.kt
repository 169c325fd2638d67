/*
 * Shows a single-choice list of product providers, preselects the one AppEnv currently reports,
 * and counts a tip text down from 5 so that the OK button is clicked automatically when the count
 * reaches zero. onViewCreated wires everything: the countdown runnable is posted on the tip
 * TextView, and tapping the list area, choosing an item, closing or confirming removes it from
 * that same view so it cannot fire later. The selection lives in productProvider, which only the
 * OK handler writes back to AppEnv before reporting to a host that implements BindResultListener.
 */
package com.velleza.smartrobot.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.quavarel.mobile.sdk.AppEnv
import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.AndroidUtils
import com.velleza.smartrobot.view.StatedButton

/**
 * 提示用户选择智能家居解决方案，倒计时结束后自动确认当前选项。
 */
class SelectSmarthomeProviderDialogFragment : BaseDialogFragment() {
    companion object {

        /**
         * Request id taken from the String.hashCode of a fixed key, so it is the same int on every
         * run; the OK handler sends it with the result so the host can tell this dialog's result
         * apart from others.
         */
        private val keyHash = "Key_SelectSmarthomeProvider_____2tweaoasiet0w".hashCode()

        @JvmStatic
        fun getRequestKey(): Int {
            return keyHash
        }

    }

    /**
     * Seeded from AppEnv when the fragment is created, set to 1 or 3 by item clicks, and saved
     * back only when OK is pressed; closing the dialog leaves AppEnv unchanged.
     */
    private var productProvider = AppEnv.getProductProvider()

    // 每秒更新倒计时提示，归零时自动点击确定按钮
    private class CountdownRunnable(
        private val text: String,
        private val fragment: SelectSmarthomeProviderDialogFragment
    ) : Runnable {

        // Starts at 5 to match the 5 the tip is first formatted with; each run decrements before
        // formatting, so the tip shows 4, 3, 2, 1, 0 one second apart and the OK click happens on
        // the run that reaches 0, about five seconds after the first post.
        private var remaining: Int = 5

        override fun run() {
            // Once the fragment's view is gone the safe call yields null and nothing is reposted,
            // so the countdown stops quietly.
            fragment.view?.findViewById<TextView>(R.id.tv_tips_auto_select)
                ?.apply {
                    remaining--
                    text = String.format(this@CountdownRunnable.text, remaining)
                    if (0 == remaining) {
                        // Clicking the button sends the auto-confirm through the same OK listener
                        // as a manual tap, so AppEnv and the host are updated the same way.
                        fragment.requireView().findViewById<Button>(R.id.btn_ok).performClick()
                    } else {
                        // Reposts on the tip view itself, the same view every listener calls
                        // removeCallbacks on; posting on another view would make those removals
                        // miss it.
                        postDelayed(this@CountdownRunnable, 1000)
                    }
                }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host context does not implement BindResultListener; the OK handler then
        // only saves the provider and dismisses.
        bindResultListener = context as? BindResultListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_select_smarthome_provider_dialog,
            null
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Everything below runs only while a context is attached; this@hostContext is that
        // context, used for the adapter and its string array.
        context?.apply hostContext@{
            // 提示信息
            val tips = getString(R.string.tips_auto_select_smarthome_solution)

            val countdownRunnable = CountdownRunnable(tips, this@SelectSmarthomeProviderDialogFragment)

            requireView().findViewById<TextView>(R.id.tv_tips_auto_select)
                .apply {
                    // Shows the starting value at once; the first runnable call one second later
                    // shows 4.
                    text = String.format(tips, 5)
                    postDelayed(countdownRunnable, 1000)
                }

            // 关闭
            requireView().findViewById<StatedButton>(R.id.btn_close_dialog)
                .setOnClickListener {
                    // Cancels the pending countdown so the auto-click cannot confirm after the
                    // user has closed the dialog.
                    requireView().findViewById<TextView>(R.id.tv_tips_auto_select)
                        .apply { removeCallbacks(countdownRunnable) }

                    dismissAllowingStateLoss()
                }

            // 解决方案列表
            requireView().findViewById<ListView>(R.id.mSmartHomeSolutionList)
                .apply {
                    // 点击列表所在区域时隐藏提示并停止倒计时
                    AndroidUtils.getParentGroup(this)?.setOnClickListener {
                        // The visibility check makes the tip act as a flag: only the first tap
                        // hides it and cancels the countdown, later taps change nothing.
                        requireView().findViewById<TextView>(R.id.tv_tips_auto_select)
                            .apply {
                                if (visibility == View.VISIBLE) {
                                    visibility = View.INVISIBLE
                                    removeCallbacks(countdownRunnable)
                                }
                            }
                    }
                    // 创建 Adapter
                    adapter = ArrayAdapter<String>(
                        this@hostContext,
                        android.R.layout.simple_list_item_single_choice,
                        android.R.id.text1,
                        this@hostContext.resources.getStringArray(R.array.product_provider_array)
                    )

                    itemsCanFocus = false
                    choiceMode = AbsListView.CHOICE_MODE_SINGLE

                    // 设置默认选项
                    setItemChecked(toProviderIndex(productProvider), true)

                    // Item 点击监听
                    onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                        // 提示信息 隐藏
                        requireView().findViewById<TextView>(R.id.tv_tips_auto_select)
                            .apply {
                                if (visibility == View.VISIBLE) {
                                    visibility = View.INVISIBLE
                                    removeCallbacks(countdownRunnable)
                                }
                            }

                        // Row 1 maps to provider 3 and every other row to provider 1, the reverse
                        // of toProviderIndex; tapping row 0 sets 1, and toProviderIndex(1) gives 0
                        // back.
                        when (position) {
                            1 -> {
                                productProvider = 3
                            }
                            else -> {
                                productProvider = 1
                            }
                        }
                    }
                }

            // 确定按钮
            requireView().findViewById<Button>(R.id.btn_ok)
                .setOnClickListener {
                    // 删除自动轮播提示更新。
                    requireView().findViewById<TextView>(R.id.tv_tips_auto_select)
                        .apply { removeCallbacks(countdownRunnable) }

                    // 设置相应的产品
                    AppEnv.setProductProvider(productProvider)

                    // 传递状态给宿主，包含宿主 Activity
                    bindResultListener?.onDialogResult(this@SelectSmarthomeProviderDialogFragment,
                        getRequestKey()
                    )

                    // Dismissing with state loss allowed lets the countdown's automatic click
                    // dismiss the dialog even after the host's state has been saved.
                    dismissAllowingStateLoss()
                }
        }
    }

    /**
     * Maps a provider value to its list row: 1 to row 0, 3 to row 1, and any other value to -1,
     * which is not a list position.
     */
    fun toProviderIndex(productProvider: Int): Int {
        return when(productProvider) {
            1 -> {
                0
            }
            3 -> {
                1
            }
            else -> -1
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
