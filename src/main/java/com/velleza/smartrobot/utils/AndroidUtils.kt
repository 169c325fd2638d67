package com.velleza.smartrobot.utils

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.support.annotation.DrawableRes
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.telephony.PhoneNumberUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.carlos2927.java.memoryleakfixer.JavaReflectUtils
import com.hbb20.CCPCountry
import com.hbb20.CountryCodePicker
import com.velleza.smartrobot.R
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.io.File
import java.util.Locale

/**
 * 文件大小计算
 */
fun File.getTotalSize(): Long {
    return if (isFile) {
        length()
    } else {
        var sum = 0L
        walk().forEach {
            sum += it.length()
        }
        return sum
    }
}

/**
 * 格式化文件大小字符串
 */
fun File.formatFileSize(totalSize: Long): String {
    return if (totalSize < 1024) {
        if (totalSize < 0) "0B" else "${totalSize}B"
    } else if (totalSize < 1024 * 1024) {
        val kbs = totalSize * 1.0f / 1024
        "%.2fKB".format(kbs)
    } else if (totalSize < 1024 * 1024 * 1024) {
        val mbs = totalSize * 1.0f / (1024 * 1024)
        "%.2fMB".format(mbs)
    } else if (totalSize < 1024L * 1024 * 1024 * 1024) {
        val gbs = totalSize * 1.0f / (1024 * 1024 * 1024)
        "%.2fGB".format(gbs)
    } else if (totalSize < 1024L * 1024 * 1024 * 1024 * 1024) {
        val tbs = totalSize * 1.0f / (1024L * 1024 * 1024 * 1024)
        "%.2fTB".format(tbs)
    } else {
        val pbs = totalSize * 1.0f / (1024L * 1024 * 1024 * 1024 * 1024)
        "%.2fPB".format(pbs)
    }
}

/**
 * 获取本地设置的语言
 */
fun Context.getLocale(): Locale {
    val resources = resources
    val configuration = resources.configuration
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        configuration.locales[0]
    } else {
        configuration.locale
    }
}

/**
 * R.id.content
 */
fun Activity.getContentView(): View {
    return findViewById(android.R.id.content)
}

/**
 * R.id.content child
 */
fun Activity.getContentChild(): View? {
    val contentView = getContentView()
    if (contentView is ViewGroup) {
        return contentView.getChildAt(0)
    }
    return null
}

/**
 * 设置view的background
 *
 * @param background 要设置的background
 */
fun View.setBackgroundCompat(background: Drawable?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        setBackground(background)
    } else {
        @Suppress("DEPRECATION")
        setBackgroundDrawable(background)
    }
}

/**
 * 帮助我们创建一个synchronized锁代码块，降低代码编写复杂度以及降低出错的机率
 *
 * @param lock  锁对象
 * @param block 锁代码块
 */
inline fun <T, R> runSynchronized(lock: T, block: (Any) -> R): R {
    val monitor = lock as java.lang.Object
    synchronized(monitor) {
        return block(monitor)
    }
}

/**
 * 获取本View的父ViewGroup
 */
fun View.getParentGroup(): ViewGroup? {
    return parent as? ViewGroup
}

fun FragmentTransaction.commitTransaction(fragmentManager: FragmentManager) {
    if (fragmentManager.isStateSaved) {
        commitAllowingStateLoss()
    } else {
        commit()
    }
}

/**
 * 截取两个char之间的内容
 */
fun String.substringBetween(
    firstChar: Char = '\n',
    startIndex: Int = 0,
    endIndex: Int = length,
    secondChar: Char = '\n',
): String {
    if (firstChar == '\n' && secondChar == '\n') return this
    val range = if (startIndex == 0 && endIndex == length) this else substring(
        startIndex,
        endIndex
    )
    val firstCharIndex = if (firstChar == '\n') 0 else range.indexOf(firstChar)
    val secondCharIndex = if (secondChar == '\n') range.length else range.lastIndexOf(secondChar)
    return range.substring(firstCharIndex, secondCharIndex)
}

/**
 * 尝试修复本程序的内存泄露问题
 */
fun fixMemoryLeak() {
    Schedulers.ioScheduler.execute(MemoryLeakFixTask)
}

fun getRelationIconRes(value: String) = when (value) {
    "father" -> R.drawable.type_58_index01
    "mother" -> R.drawable.type_58_index02
    "grandpa" -> R.drawable.type_58_index03
    "grandma" -> R.drawable.type_58_index04
    "uncle" -> R.drawable.type_58_index05
    "auntie" -> R.drawable.type_58_index06
    "other" -> R.drawable.type_58_index07
    else -> R.drawable.type_58_index07
}

/**
 * Country Code匹配
 */
fun CCPCountry.matchesCountryQuery(queryStr: String): Boolean {
    val query = queryStr.toLowerCase()
    return name.toLowerCase().contains(query)
            || nameCode.toLowerCase().contains(query)
            || phoneCode.toLowerCase().contains(query)
            || englishName.toLowerCase().contains(query)
}

/**
 * 获取defaultLanguage
 */
fun Context.getDefaultLanguage(): CountryCodePicker.Language {
    val locale = getLocale()
    for (lang in CountryCodePicker.Language.values()) {
        if (lang.code.equals(locale.language, ignoreCase = true)) {
            if (lang.country == null) {
                // no country defined, the language alone matches
                return lang
            }
            if (lang.country.equals(locale.country, ignoreCase = true)) {
                // region is required and it matches.
                return lang
            }
            // otherwise the script has to match, if the language defines one
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (lang.script == null || lang.script.equals(
                    locale.script,
                    ignoreCase = true
                ))
            ) {
                return lang
            }
        }
    }
    return CountryCodePicker.Language.ENGLISH
}

/**
 * 设置PhoneHint
 */
fun EditText.setPhoneHint(phoneNumberUtil: PhoneNumberUtil, nameCode: String, phoneCode: String) {
    val phoneNumber: PhoneNumberUtil = phoneNumberUtil
    val exampleNumber =
        phoneNumber.getExampleNumberForType(nameCode, PhoneNumberUtil.PhoneNumberType.MOBILE)
    hint = if (exampleNumber != null) {
        var number = exampleNumber.nationalNumber.toString()
        val formatNumber = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PhoneNumberUtils.formatNumber("+$phoneCode$number", nameCode)
        } else {
            PhoneNumberUtils.formatNumber("+$phoneCode$number")
        }
        number = formatNumber.substring(("+$phoneCode").length).trim().replace("\\d".toRegex(), "X")
            .replace(" ", "-")
        number
    } else ""
}

/**
 * 获取请求频率控制对象
 */
fun View.getRequestLock(): RequestLock {
    return RequestLock.getRequestLock(this)
}

/**
 * 尝试对请求进行频率控制
 *
 * @param aIntelIntervalInMillis 请求频率最高间隔(ms)，小于该时间点内重复执行同一个请求，方法将返回true，表示不应该被继续执行请求
 * @return true表示因为频繁重复的请求发生了限制行为，不应该继续执行该请求；false表示本次重复的请求有效，不受频率限制影响，需要继续执行
 */
fun View.tryAcquireLock(aIntelIntervalInMillis: Int = 250): Boolean {
    val requestLock = getRequestLock()
    val result = requestLock.isRapidRepeat()
    if (!result) {
        requestLock.locked = true
        requestLock.intervalMillis = aIntelIntervalInMillis
    }
    return result
}

/**
 * 释放该View正在请求的锁
 */
fun View.releaseLock() {
    val requestLock = getRequestLock()
    requestLock.locked = false
}

/**
 * 获取layoutParams.getRule
 */
fun RelativeLayout.LayoutParams.getRuleValue(verb: Int): Int {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return getRule(verb)
    } else {
        val rules = JavaReflectUtils.getField(RelativeLayout.LayoutParams::class.java, "mRules")
            ?.get(this) as? IntArray
        return rules?.get(verb) ?: 0
    }
}

/**
 * 设置LeftMargin
 */
fun ViewGroup.MarginLayoutParams.setLeftMarginCompat(leftMargin: Int) {
    this.leftMargin = leftMargin
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        setMarginStart(leftMargin)
    }
}

/**
 * 设置RightMargin
 */
fun ViewGroup.MarginLayoutParams.setRightMarginCompat(rightMargin: Int) {
    this.rightMargin = rightMargin
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        setMarginEnd(rightMargin)
    }
}

/**
 * view.visibility = View.GONE
 */
fun View.hide(): View {
    visibility = View.GONE
    return this
}

/**
 * view.visibility = View.VISIBLE
 */
fun View.show(): View {
    visibility = View.VISIBLE
    return this
}

/**
 * view.visibility = View.INVISIBLE
 */
fun View.makeInvisible(): View {
    visibility = View.INVISIBLE
    return this
}

/**
 * 当view被pressed的时候，需要让颜色产生一定的变化
 *
 * @param normalColor  non-Pressed的时候的颜色
 * @param pressedColor 被pressed的时候，需要变成的颜色
 */
fun TextView.setTextColorStates(normalColor: Int, pressedColor: Int) {
    setTextColor(ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf()
        ),
        intArrayOf(
            pressedColor,  // 按下状态下的颜色
            normalColor  // 正常状态的颜色
        )
    ))
}

/**
 * 生产一个StateList Background
 */
fun View.setPressedStateBackground(
    normalDrawable: Drawable, pressedDrawable: Drawable,
    block: ((stateListDrawable: StateListDrawable) -> Unit)? = null,
): StateListDrawable {
    val drawable = createStateDrawable(normalDrawable, pressedDrawable, block)
    setBackgroundCompat(drawable)
    return drawable
}

/**
 * 通过StateListDrawable，创建Drawable
 *
 * @param normalDrawable  drawable when not pressed
 * @param pressedDrawable drawable in pressed state
 * @return StateListDrawable
 */
fun createStateDrawable(
    normalDrawable: Drawable, pressedDrawable: Drawable,
    block: ((stateListDrawable: StateListDrawable) -> Unit)? = null,
): StateListDrawable {
    val stateListDrawable = StateListDrawable()
    stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled),
        pressedDrawable)
    block?.invoke(stateListDrawable)
    // enabled, not pressed
    stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), normalDrawable)
    // any other state
    stateListDrawable.addState(intArrayOf(), normalDrawable)
    return stateListDrawable
}

/**
 * 通过StateListDrawable，创建Drawable
 */
fun View.setStateBackgroundRes(
    @DrawableRes normalDrawableResId: Int, @DrawableRes pressedDrawableResId: Int,
    block: ((stateListDrawable: StateListDrawable) -> Unit)? = null,
): StateListDrawable {
    val context = context
    val normalDrawable = ContextCompat.getDrawable(context, normalDrawableResId)!!
    val pressedDrawable = ContextCompat.getDrawable(context, pressedDrawableResId)!!
    return setPressedStateBackground(normalDrawable, pressedDrawable, block)
}

/**
 * 将组合的手机号码进行处理
 *
 * @return 有效的国际号码的拼接
 */
fun toInternationalCode(phoneCode: String): String {
    return "+" + if (Regex("1[1-9][0-9]+").matches(phoneCode))
        "1 " + phoneCode.substring(1) else phoneCode
}
