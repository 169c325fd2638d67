/*
 * Extension helpers and a Java-callable `AndroidUtils` object for files, strings, country and
 * language lookup, per-view request throttling, layout compatibility and pressed-state drawables.
 * The throttling pair shares one `RequestThrottle` per call path through `getRequestLock`.
 * `tryAcquireLock` marks it locked and stores an interval only when the request is not a rapid
 * repeat, and `releaseLock` later clears only the locked flag. The drawable helpers form a chain:
 * `setStateBackgroundRes` loads resources, then calls `setPressedStateBackground`, which calls
 * `createStateDrawable` and `setBackgroundCompat`.
 */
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
    // A plain file returns its own length. Any other path is summed over `walk()`, which visits
    // the start directory itself and then every nested entry top-down, so each directory entry's
    // own `length()` is added along with the files.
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
    // Each branch bound is 1024 times the previous one. The last two bounds start with a Long
    // literal because 1024^4 would overflow Int, while 1024^3 (1073741824) still fits. `format`
    // uses the default locale, so the decimal separator can differ by device.
    return if (totalSize < 1024) {
        if (totalSize < 0) "0B" else "${totalSize}B"
    } else if (totalSize < 1024 * 1024) {
        // Example: 1536 bytes gives 1536 / 1024 = 1.5, formatted as "1.50KB".
        val kbs = totalSize * 1.0f / 1024
        "%.2fKB".format(kbs)
    } else if (totalSize < 1024 * 1024 * 1024) {
        // Example: 5242880 bytes gives 5242880 / 1048576 = 5.0, formatted as "5.00MB".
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
 * 截取两个char之间的内容
 */
fun String.substringBetween(
    firstChar: Char = '\n',
    startIndex: Int = 0,
    endIndex: Int = length,
    secondChar: Char = '\n',
): String {
    // '\n' acts as the "not given" marker for both chars, so a real newline can't be searched for.
    // When neither char is given, the whole receiver comes back and `startIndex`/`endIndex` are
    // not applied.
    if (firstChar == '\n' && secondChar == '\n') return this
    // The substring is taken only when the window differs from the full string.
    val range = if (startIndex == 0 && endIndex == length) this else substring(
        startIndex,
        endIndex
    )
    // The search uses the first occurrence, and the result starts just after it. If the char is
    // absent, `indexOf` gives -1, so the +1 makes the start 0. Example: "a(b)c" with '(' and ')'
    // gives start 2 and end 3, so the result is "b".
    val firstCharIndex = if (firstChar == '\n') 0 else range.indexOf(firstChar) + 1
    // The search uses the last occurrence, and the result ends before it. If the char is absent
    // (-1), or it sits before the start index, `substring` throws StringIndexOutOfBoundsException.
    val secondCharIndex = if (secondChar == '\n') range.length else range.lastIndexOf(secondChar)
    return range.substring(firstCharIndex, secondCharIndex)
}

/**
 * Country Code匹配
 */
fun CCPCountry.matchesCountryQuery(queryStr: String): Boolean {
    // Kotlin's `lowercase()` uses the root locale, and matching is by substring. So an empty query
    // matches every country, and "86" matches any phone code containing 86.
    val query = queryStr.lowercase()
    return name.lowercase().contains(query)
            || nameCode.lowercase().contains(query)
            || phoneCode.lowercase().contains(query)
            || englishName.lowercase().contains(query)
}

/**
 * 获取defaultLanguage
 */
fun Context.getDefaultLanguage(): CountryCodePicker.Language {
    // Languages are tried in enum declaration order, and the first match wins. The language code
    // must match ignoring case. Then either the enum has no country, or the countries are equal,
    // or (API 21+, where `Locale.script` exists) the enum has no script or the same script. When
    // nothing matches, the result falls back to ENGLISH.
    val locale = AndroidUtils.getLocale(this)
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
 * 获取请求频率控制对象
 */
fun View.getRequestLock(): RequestThrottle {
    // Both `tryAcquireLock` and `releaseLock` reach the view's throttle through this call.
    return RequestThrottle.getOrCreate(this)
}

/**
 * 获取layoutParams.getRule
 */
fun RelativeLayout.LayoutParams.getRuleValue(verb: Int): Int {
    // `getRule(int)` exists only from API 23. Older releases read the private `mRules` array by
    // reflection, and 0 is returned when the field or its value can't be obtained.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return getRule(verb)
    } else {
        val rules = JavaReflectUtils.getField(RelativeLayout.LayoutParams::class.java, "mRules")
            ?.get(this) as? IntArray
        return rules?.get(verb) ?: 0
    }
}

/**
 * 将组合的手机号码进行处理
 *
 * @return 有效的国际号码的拼接
 */
fun toInternationalCode(phoneCode: String): String {
    // The regex must match the whole string: a 1, then a digit 1-9, then at least one more digit.
    // Example: "1234" becomes "+1 234", while "86" and "10" become "+86" and "+10".
    return "+" + if (Regex("1[1-9][0-9]+").matches(phoneCode))
        "1 " + phoneCode.substring(1) else phoneCode
}

/**
 * Java 与 Kotlin 都以 AndroidUtils.xxx(...) 调用的工具方法（原先的接收者作为第一个参数）
 */
object AndroidUtils {

    /**
     * 获取本地设置的语言
     */
    @JvmStatic
    fun getLocale(context: Context): Locale {
        // `configuration.locales` exists from API 24, and its first entry is the primary locale.
        // Earlier releases use the deprecated single `locale` field.
        val resources = context.resources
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
    @JvmStatic
    fun getContentView(activity: Activity): View {
        // The `!!` throws NullPointerException if the lookup returns null.
        return activity.findViewById<View>(android.R.id.content)!!
    }

    /**
     * R.id.content child
     */
    @JvmStatic
    fun getContentChild(activity: Activity): View? {
        val contentView = getContentView(activity)
        if (contentView is ViewGroup) {
            // `getChildAt(0)` returns null when the content view has no children.
            return contentView.getChildAt(0)
        }
        return null
    }

    /**
     * 设置view的background
     *
     * @param background 要设置的background
     */
    @JvmStatic
    fun setBackgroundCompat(view: View, background: Drawable?) {
        // `setBackground` was added in API 16. Older releases only have `setBackgroundDrawable`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background)
        } else {
            @Suppress("DEPRECATION")
            view.setBackgroundDrawable(background)
        }
    }

    /**
     * 帮助我们创建一个synchronized锁代码块，降低代码编写复杂度以及降低出错的机率
     *
     * @param lock  锁对象
     * @param block 锁代码块
     */
    @JvmStatic
    inline fun <T, R> runSynchronized(lock: T, block: (Any) -> R): R {
        // Any non-null lock casts to `java.lang.Object`, and the block receives that same monitor,
        // so it can call `wait`/`notify` on it. Because the function is inline, `synchronized`
        // releases the monitor on return or on exception.
        val monitor = lock as java.lang.Object
        synchronized(monitor) {
            return block(monitor)
        }
    }

    /**
     * 获取本View的父ViewGroup
     */
    @JvmStatic
    fun getParentGroup(view: View?): ViewGroup? {
        return view?.parent as? ViewGroup
    }

    @JvmStatic
    fun commitTransaction(transaction: FragmentTransaction, fragmentManager: FragmentManager) {
        // After the state is saved, `commit()` throws IllegalStateException.
        // `commitAllowingStateLoss()` avoids that, but the change may not survive a state restore.
        if (fragmentManager.isStateSaved) {
            transaction.commitAllowingStateLoss()
        } else {
            transaction.commit()
        }
    }

    /**
     * 尝试修复本程序的内存泄露问题
     */
    @JvmStatic
    fun fixMemoryLeak() {
        // The fix is handed to the IO scheduler instead of running on the calling thread.
        Schedulers.ioScheduler.execute(MemoryLeakFixTask)
    }

    /**
     * Matching is exact and case-sensitive. Any unlisted value gets the same icon as "other".
     */
    @JvmStatic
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
     * 设置PhoneHint
     */
    @JvmStatic
    fun setPhoneHint(editText: EditText, phoneNumberUtil: PhoneNumberUtil, nameCode: String, phoneCode: String) {
        val phoneNumber: PhoneNumberUtil = phoneNumberUtil
        val exampleNumber =
            phoneNumber.getExampleNumberForType(nameCode, PhoneNumberUtil.PhoneNumberType.MOBILE)
        // When the library has no mobile example for `nameCode`, the hint is an empty string.
        editText.hint = if (exampleNumber != null) {
            var number = exampleNumber.nationalNumber.toString()
            val formatNumber = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PhoneNumberUtils.formatNumber("+$phoneCode$number", nameCode)
            } else {
                PhoneNumberUtils.formatNumber("+$phoneCode$number")
            }
            // The "+code" prefix is cut by its length, which assumes the formatted string begins
            // with exactly that prefix. Every digit then becomes X and spaces become dashes.
            // Example: "+1 202-555-0123" with `phoneCode` "1" gives "XXX-XXX-XXXX".
            number = formatNumber.substring(("+$phoneCode").length).trim().replace("\\d".toRegex(), "X")
                .replace(" ", "-")
            number
        } else ""
    }

    /**
     * 尝试对请求进行频率控制
     *
     * @param aIntelIntervalInMillis 请求频率最高间隔(ms)，小于该时间点内重复执行同一个请求，方法将返回true，表示不应该被继续执行请求
     * @return true表示因为频繁重复的请求发生了限制行为，不应该继续执行该请求；false表示本次重复的请求有效，不受频率限制影响，需要继续执行
     */
    @JvmStatic
    fun tryAcquireLock(view: View, aIntelIntervalInMillis: Int = 250): Boolean {
        // A true result means the request was throttled, and nothing is changed. Only a request
        // that passes marks the throttle locked and stores this call's interval on it.
        val requestLock = view.getRequestLock()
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
    @JvmStatic
    fun releaseLock(view: View) {
        val requestLock = view.getRequestLock()
        // Only the locked flag is cleared. The interval saved by `tryAcquireLock` stays on the
        // throttle.
        requestLock.locked = false
    }

    /**
     * 设置LeftMargin
     */
    @JvmStatic
    fun setLeftMarginCompat(layoutParams: ViewGroup.MarginLayoutParams, leftMargin: Int) {
        // Both the absolute and the relative margin are set. On API 17+, the start margin takes
        // part in layout-direction resolution, so in right-to-left layouts it applies to the right
        // edge.
        layoutParams.leftMargin = leftMargin
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.setMarginStart(leftMargin)
        }
    }

    /**
     * 设置RightMargin
     */
    @JvmStatic
    fun setRightMarginCompat(layoutParams: ViewGroup.MarginLayoutParams, rightMargin: Int) {
        layoutParams.rightMargin = rightMargin
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.setMarginEnd(rightMargin)
        }
    }

    /**
     * view.visibility = View.GONE
     */
    @JvmStatic
    fun hide(view: View?): View? {
        // This is null-tolerant, and the view is returned so calls can be chained.
        view?.visibility = View.GONE
        return view
    }

    /**
     * view.visibility = View.VISIBLE
     */
    @JvmStatic
    fun show(view: View?): View? {
        view?.visibility = View.VISIBLE
        return view
    }

    /**
     * view.visibility = View.INVISIBLE
     */
    @JvmStatic
    fun makeInvisible(view: View?): View? {
        view?.visibility = View.INVISIBLE
        return view
    }

    /**
     * 当view被pressed的时候，需要让颜色产生一定的变化
     *
     * @param normalColor  non-Pressed的时候的颜色
     * @param pressedColor 被pressed的时候，需要变成的颜色
     */
    @JvmStatic
    fun setTextColorStates(textView: TextView, normalColor: Int, pressedColor: Int) {
        // `ColorStateList` picks the first state set that matches. The empty set matches every
        // state, so it has to stay after the pressed entry or the pressed color would never apply.
        textView.setTextColor(ColorStateList(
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
    @JvmStatic
    fun setPressedStateBackground(
        view: View, normalDrawable: Drawable, pressedDrawable: Drawable,
        block: ((stateListDrawable: StateListDrawable) -> Unit)? = null,
    ): StateListDrawable {
        // The same drawable is returned after it is set, so the caller can keep adjusting it.
        val drawable = createStateDrawable(normalDrawable, pressedDrawable, block)
        setBackgroundCompat(view, drawable)
        return drawable
    }

    /**
     * 通过StateListDrawable，创建Drawable
     *
     * @param normalDrawable  drawable when not pressed
     * @param pressedDrawable drawable in pressed state
     * @return StateListDrawable
     */
    @JvmStatic
    fun createStateDrawable(
        normalDrawable: Drawable, pressedDrawable: Drawable,
        block: ((stateListDrawable: StateListDrawable) -> Unit)? = null,
    ): StateListDrawable {
        // `StateListDrawable` also uses the first matching entry, so order decides priority.
        // Pressed-and-enabled comes first, then any states `block` adds, then enabled-only, then
        // the empty catch-all. A pressed but disabled view therefore falls through to
        // `normalDrawable`.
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
    @JvmStatic
    fun setStateBackgroundRes(
        view: View, @DrawableRes normalDrawableResId: Int, @DrawableRes pressedDrawableResId: Int,
        block: ((stateListDrawable: StateListDrawable) -> Unit)? = null,
    ): StateListDrawable {
        val context = view.context
        // The `!!` asserts that both resources load. A null from `getDrawable` throws
        // NullPointerException here.
        val normalDrawable = ContextCompat.getDrawable(context, normalDrawableResId)!!
        val pressedDrawable = ContextCompat.getDrawable(context, pressedDrawableResId)!!
        return setPressedStateBackground(view, normalDrawable, pressedDrawable, block)
    }
}
