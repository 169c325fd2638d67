/*
 * Styles the forgot-password screen of ForgetPasswordActivity and answers its view events with
 * shared resources. onViewEvent loads and caches the verification-code background, the send
 * button, the get-code view and a two-state login drawable on its first call. It then returns an
 * object chosen by viewId, or hands back the argument unchanged. setupViews reads verificationBg,
 * so onViewEvent must have run at least once before it, or the non-null assertion there throws.
 * setupViews also gives every input row, the get-code button and the send button one height taken
 * from the screen width.
 */
package com.velleza.smartrobot.activity

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.gyf.barlibrary.ImmersionBar
import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.AndroidUtils
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.DrawableUtils
import com.velleza.smartrobot.view.EditTextClearable
import com.velleza.smartrobot.view.StatedButton

class ForgetPasswordHelper(val forgetPasswordActivity: ForgetPasswordActivity) : ActivityHandler() {

    /**
     * These four fields are filled on the first onViewEvent call and reused afterwards; all of
     * them stay null until then.
     */
    private var verificationBg: Drawable? = null
    private var sendButton: StatedButton? = null
    private var getCodeView: TextView? = null
    private var stateDrawable: Drawable? = null

    override fun setupViews() {
        forgetPasswordActivity.toolbarTitle?.run {
            setTextColor(0xff000000.toInt())
        }

        val leftRippleView = forgetPasswordActivity.leftRippleView
        leftRippleView?.let { AndroidUtils.show(it) }
        if (leftRippleView is ViewGroup) {
            leftRippleView.getChildAt(0)?.run {
                setBackgroundResource(R.drawable.ic_return_new)
            }
        }

        // The same light gray is used for the bar color and for the content parent's background,
        // so the bar blends into the page.
        val bgColor = 0xFFF5F6F8.toInt()

        val immersionBar = ImmersionBar.with(forgetPasswordActivity)
                .statusBarDarkFont(true, 0.8f)
                .flymeOSStatusBarFontColorInt(0x8f000000.toInt())
                .barColorInt(bgColor)
                .fullScreen(true)
                .fitsSystemWindows(false)

        // The bar settings are applied only when the layout contains top_view; without it, init is
        // never called and the bar keeps its previous look.
        forgetPasswordActivity.findViewById<View>(R.id.top_view)?.run {
            immersionBar.init()
            AndroidUtils.getParentGroup(this)?.setBackgroundColor(bgColor)
        }

        forgetPasswordActivity.rightRippleView?.let { AndroidUtils.hide(it) }

        val metrics = DisplayMetrics()
        val wm: WindowManager = forgetPasswordActivity.windowManager
        val display = wm.defaultDisplay
        // getRealMetrics (API 17+) reports the full display including system bar areas; older
        // devices fall back to getMetrics, which can report a smaller size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics)
        } else {
            display.getMetrics(metrics)
        }

        // root is the send button: its left margin plus the scroll content's left padding, doubled
        // for both sides, is subtracted from the screen width.
        val root = forgetPasswordActivity.findViewById<View>(com.velleza.robot.mandi.R.id.btn_send)
        val getCodeBtn: StatedButton = forgetPasswordActivity.findViewById(com.velleza.robot.mandi.R.id.btn_get_code)
        // Input rows keep a fixed 147:1035 height-to-width ratio of the usable content width
        val contentWidth = metrics.widthPixels - 2 * ((root.layoutParams as ViewGroup.MarginLayoutParams).leftMargin +
                forgetPasswordActivity.findViewById<View>(R.id.mScrollContent).paddingLeft)
        // Integer math truncates: a 1080 px wide screen with a 40 px margin and no padding gives
        // contentWidth 1000 and height 147000 / 1035 = 142.
        val height = contentWidth * 147 / 1035

        forgetPasswordActivity.findViewById<View>(com.velleza.robot.mandi.R.id.et_phone_code).run {
            layoutParams.height = height
        }

        forgetPasswordActivity.findViewById<EditText>(com.velleza.robot.mandi.R.id.et_phone).run {
            layoutParams.height = height

            // The clear button gets normal and pressed icons, an 8 dp right margin and a 24 dp
            // square size; the two password fields below repeat the same block.
            EditTextClearable.getEditTextClearable(this)?.run {
                val clearBtn = btn_clear
                AndroidUtils.setStateBackgroundRes(clearBtn, R.drawable.ic_clear_normal, R.drawable.ic_clear_pressed)
                val layoutParams = clearBtn.layoutParams as ViewGroup.MarginLayoutParams
                AndroidUtils.setRightMarginCompat(layoutParams, DensityUtils.dp2px(forgetPasswordActivity, 8f))
                layoutParams.width = DensityUtils.dp2px(forgetPasswordActivity, 24f)
                layoutParams.height = layoutParams.width
            }
        }

        forgetPasswordActivity.findViewById<EditText>(com.velleza.robot.mandi.R.id.et_new_password).run {
            layoutParams.height = height
            EditTextClearable.getEditTextClearable(this)?.run {
                val clearBtn = btn_clear
                AndroidUtils.setStateBackgroundRes(clearBtn, R.drawable.ic_clear_normal, R.drawable.ic_clear_pressed)
                val layoutParams = clearBtn.layoutParams as ViewGroup.MarginLayoutParams
                AndroidUtils.setRightMarginCompat(layoutParams, DensityUtils.dp2px(forgetPasswordActivity, 8f))
                layoutParams.width = DensityUtils.dp2px(forgetPasswordActivity, 24f)
                layoutParams.height = layoutParams.width
            }
        }

        forgetPasswordActivity.findViewById<EditText>(com.velleza.robot.mandi.R.id.et_new_password_again).run {
            layoutParams.height = height
            EditTextClearable.getEditTextClearable(this)?.run {
                val clearBtn = btn_clear
                AndroidUtils.setStateBackgroundRes(clearBtn, R.drawable.ic_clear_normal, R.drawable.ic_clear_pressed)
                val layoutParams = clearBtn.layoutParams as ViewGroup.MarginLayoutParams
                AndroidUtils.setRightMarginCompat(layoutParams, DensityUtils.dp2px(forgetPasswordActivity, 8f))
                layoutParams.width = DensityUtils.dp2px(forgetPasswordActivity, 24f)
                layoutParams.height = layoutParams.width
            }
        }

        forgetPasswordActivity.findViewById<View>(com.velleza.robot.mandi.R.id.et_code).run {
            layoutParams.height = height
        }

        // The first color is full opacity; the second is the same RGB at alpha 0x6f.
        AndroidUtils.setTextColorStates(getCodeBtn, 0xff5857ff.toInt(), 0x6f5857ff)
        // This needs verificationBg already loaded by onViewEvent and backed by a bitmap, or the
        // !! or the cast throws; the pressed background is that bitmap tinted with the faded
        // color.
        AndroidUtils.setPressedStateBackground(getCodeBtn, verificationBg!!, BitmapDrawable(forgetPasswordActivity.resources,
                DrawableUtils.tint((verificationBg as BitmapDrawable).bitmap, 0x6f5857ff)!!))
        getCodeBtn.layoutParams.height = height

        root.layoutParams.height = height

        // The width fits the label at setup time: left padding + text width + right padding + 2.5
        // px, truncated, e.g. 20 + 97.3 + 20 + 2.5 = 139.8 → 139. A later text change is not
        // re-measured here.
        getCodeBtn.layoutParams.width = (getCodeBtn.paddingLeft + getCodeBtn.paint.measureText(getCodeBtn.text.toString())
                + getCodeBtn.paddingRight + 2.5f).toInt()
    }

    /**
     * Each call first fills any still-null cached field, so the first call pays for the lookups.
     * The result is cast unchecked to T, so the caller must expect the type that matches viewId.
     */
    override fun <T> onViewEvent(viewId: Int, t: T): T {
        if (verificationBg == null) {
            verificationBg = ContextCompat.getDrawable(forgetPasswordActivity, R.drawable.btn_verification_code_bg)
        }

        if (sendButton == null) {
            sendButton = forgetPasswordActivity.findViewById(com.velleza.robot.mandi.R.id.btn_send)
        }

        if (getCodeView == null) {
            getCodeView = forgetPasswordActivity.findViewById(com.velleza.robot.mandi.R.id.btn_get_code)
        }

        if (stateDrawable == null) {
            stateDrawable = AndroidUtils.createStateDrawable(
                    ContextCompat.getDrawable(forgetPasswordActivity, R.drawable.btn_login_normal_new)!!, ContextCompat.getDrawable(forgetPasswordActivity, R.drawable.btn_login_click_new)!!)
        }

        when (viewId) {
            1 -> {
                // viewId 1 builds a 120 s countdown that ticks every 100 ms; it is only
                // constructed here, and nothing in this method starts it.
                return object : CountDownTimer(120 * 1000L, 100L) {
                    override fun onTick(millisUntilFinished: Long) {
                        getCodeView?.run {
                            // The label shows whole seconds left, truncated: 119950 ms becomes
                            // "119''".
                            text = (millisUntilFinished / 1000).toString() + "''"
                        }
                    }

                    override fun onFinish() {
                        // This clears the activity's reference to the finished timer, then
                        // restores the original label.
                        forgetPasswordActivity.countDownTimer = null
                        getCodeView?.run {
                            setText(R.string.text_get_verification_code)
                        }
                    }
                } as T
            }
            com.velleza.robot.mandi.R.id.btn_get_code -> {
                // Returns the cached background in place of t.
                return verificationBg as T
            }
            com.velleza.robot.mandi.R.id.btn_send -> {
                // Only an enabled send button gets the two-state drawable; when the button is
                // disabled or not found, control falls through to return t.
                if (sendButton?.isEnabled == true) {
                    return stateDrawable as T
                }
            }
        }

        return t
    }
}
