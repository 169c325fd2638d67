/*
 * Configures the login screen of LoginActivity: plain-text account entry, a checkbox that shows or
 * hides the password, styled clear buttons, and a transparent immersive bar. The bar's keyboard
 * listener lifts the form when the soft keyboard would cover the password field. onViewEvent
 * answers per-view requests from the activity, returning either a styled view or a value chosen by
 * viewId, and otherwise hands back the argument. State shared across calls is the measured lift
 * offset and the password checkbox, which is looked up only once.
 */
package com.velleza.smartrobot.activity

import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView

import com.gyf.barlibrary.ImmersionBar
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.Api
import com.velleza.smartrobot.utils.AndroidUtils
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.view.EditTextClearable

class LoginHelper(private val loginActivity: LoginActivity) : ActivityHandler() {

    /**
     * Looked up on the first et_user event and reused after that.
     */
    private var passwordCheckBox: CheckBox? = null
    /**
     * 0 means not yet measured; the value is set on the first keyboard popup and kept for later
     * ones.
     */
    private var translationOffset = 0f

    override fun setupViews() {

        loginActivity.accountLayout.editText?.inputType = InputType.TYPE_CLASS_TEXT
        loginActivity.passwordLayout.isHintEnabled = false
        loginActivity.accountLayout.isHintEnabled = false

        loginActivity.findViewById<CheckBox>(R.id.checkbox_password)?.run {
            // The listener only swaps the transformation method, so the typed text is kept in both
            // states.
            setOnCheckedChangeListener { buttonView, isChecked ->

                if (isChecked) {
                    // 如果选中，显示密码
                    loginActivity.passwordLayout.editText?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    // 否则隐藏密码
                    loginActivity.passwordLayout.editText?.transformationMethod = PasswordTransformationMethod.getInstance()
                }
            }

        }

        loginActivity.accountLayout.editText?.run {
            hint = loginActivity.getString(R.string.hint_input_phone_number)
        }

        EditTextClearable.getEditTextClearable(loginActivity.accountLayout.editText)?.run {
            val clearBtn = btn_clear
            AndroidUtils.setStateBackgroundRes(clearBtn, R.drawable.ic_clear_normal, R.drawable.ic_clear_pressed)
            val layoutParams = clearBtn.layoutParams as ViewGroup.MarginLayoutParams
            AndroidUtils.setRightMarginCompat(layoutParams, DensityUtils.dp2px(loginActivity, 8f))
            layoutParams.width = DensityUtils.dp2px(loginActivity, 24f)
            layoutParams.height = layoutParams.width
        }

        // The parent of the account layout is the view that gets moved; the !! throws if the
        // account layout has no parent group.
        val parent = AndroidUtils.getParentGroup(loginActivity.accountLayout)!!

        ImmersionBar.with(loginActivity)
                .reset()
                .transparentBar()
                .navigationBarAlpha(0.075f)
                .fullScreen(true)
                .keyboardEnable(true)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .setOnKeyboardListener { isPopup, keyboardHeight ->
                    if (isPopup) {

                        // Shift the form up once so the password field stays above the keyboard
                        if (this.translationOffset == 0f) {
                            // Measurement happens only while the offset is still 0, so a later
                            // change in keyboard height does not update it; a result of exactly 0
                            // is measured again on the next popup.
                            val location = intArrayOf(0, 0)
                            loginActivity.passwordLayout.getLocationOnScreen(location)
                            val metrics = DisplayMetrics()
                            val wm: WindowManager = loginActivity.windowManager
                            val display = wm.defaultDisplay
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                display.getRealMetrics(metrics)
                            } else {
                                display.getMetrics(metrics)
                            }

                            // This is the space left below the password field with the keyboard
                            // up: screen 1920, field top 1200, field height 150, keyboard 700
                            // gives 1920 − 1200 − 150 − 700 = −130, a lift of 130 px.
                            this.translationOffset = (metrics.heightPixels - location[1] - loginActivity.passwordLayout.measuredHeight - keyboardHeight) * 1f
                        }

                        // A non-negative offset means the field already clears the keyboard, so
                        // nothing moves.
                        if (this.translationOffset < 0) {
                            parent.translationY = this.translationOffset
                        }
                    } else {
                        // Hiding the keyboard puts the form back; the stored offset is kept for
                        // the next popup.
                        parent.translationY = 0f
                    }
                }
                .fitsSystemWindows(false)
                .init()
    }

    override fun <T> onViewEvent(viewId: Int, t: T): T {
        when (viewId) {
            // viewId 257 ignores t and returns Api.Kaoqin_Login_V1, cast unchecked to T.
            257 -> {
                return Api.Kaoqin_Login_V1 as T
            }
            R.id.tv_forget_password -> {
                // t must be a TextView here, or the cast throws; the same view is returned after
                // styling.
                val tvForgetPassword = t as TextView
                AndroidUtils.setTextColorStates(tvForgetPassword, 0xffa7a7a7.toInt(), 0x6ca7a7a7)
                tvForgetPassword.setText(R.string.forget_password)
                return t
            }
            R.id.btn_register -> {
                val tvRegister = t as TextView
                AndroidUtils.setTextColorStates(tvRegister, 0xffa7a7a7.toInt(), 0x6ca7a7a7)
                return t
            }
            R.id.et_user -> {
                if (passwordCheckBox == null) {
                    passwordCheckBox = loginActivity.findViewById(R.id.checkbox_password)
                }
                // t must be an Editable, or the cast throws. The password checkbox is hidden while
                // it is empty and shown once it has any text.
                t as Editable
                if (t.isNullOrEmpty()) {
                    passwordCheckBox?.run {
                        AndroidUtils.hide(this)
                    }
                } else {
                    passwordCheckBox?.run {
                        AndroidUtils.show(this)
                    }
                }
                return t
            }
        }
        return t
    }
}
