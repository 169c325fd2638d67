/*
 * Wires the register screen's two password fields. Each field's checkbox switches it between plain
 * and masked text. Each checkbox is hidden while its field is empty and shown once the field has
 * text. The editor action on the confirm field submits through registerActivity.register. The
 * first field uses PasswordWatcher, and the confirm field uses an inline watcher with the same
 * logic bound to cb2. Either checkbox may be null, in which case its watcher changes nothing.
 */
package com.velleza.smartrobot.activity

import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.velleza.smartrobot.DeviceSupportHelper
import com.velleza.smartrobot.R
import com.velleza.smartrobot.utils.AndroidUtils

class RegisterHandler(private val registerActivity: RegisterActivity) : ActivityHandler() {
    override fun <T : Any?> handleEvent(eventType: Int, target: T): T {
        return super.handleEvent(eventType, target)
    }

    override fun initViews() {
        DeviceSupportHelper.applyStatusBar(registerActivity)
        val cb = registerActivity.findViewById<CheckBox>(R.id.checkbox_password)
        cb?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
                if (checked) {
                    // HideReturnsTransformationMethod shows the typed characters, and
                    // PasswordTransformationMethod masks them with dots.
                    registerActivity.passwordEdit?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    registerActivity.passwordEdit?.transformationMethod = PasswordTransformationMethod.getInstance()
                }
            }
        })
        // The watcher gets cb even when it is null; the null checks inside then skip every show or
        // hide.
        registerActivity.passwordEdit?.addTextChangedListener(PasswordWatcher(cb))
        val cb2 = registerActivity.findViewById<CheckBox>(R.id.checkbox_password_again)
        cb2?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
                if (checked) {
                    registerActivity.confirmPasswordEdit?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    registerActivity.confirmPasswordEdit?.transformationMethod = PasswordTransformationMethod.getInstance()
                }
            }
        })
        registerActivity.confirmPasswordEdit?.apply {
            setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, id: Int, event: KeyEvent?): Boolean {
                    // IME_NULL is the id sent for a hardware Enter key, so both keyboard Done and
                    // Enter submit. Returning true consumes the action.
                    if (id == EditorInfo.IME_ACTION_NONE || id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_DONE) {
                        registerActivity.register(v)
                        return true
                    }
                    return false
                }
            })
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Empty or null text hides the checkbox, so visibility can only be toggled
                    // once something has been typed.
                    if (s == null || s.isEmpty()) {
                        if (cb2 != null) {
                            AndroidUtils.hide(cb2);
                        }
                    } else {
                        if (cb2 != null) {
                            AndroidUtils.show(cb2);
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }
    }

    companion object {
        /**
         * Holds only the checkbox reference, so one instance serves one field and its own toggle.
         */
        private class PasswordWatcher(private val cb: CheckBox?) : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    if (cb != null) {
                        AndroidUtils.hide(cb);
                    }
                } else {
                    if (cb != null) {
                        AndroidUtils.show(cb);
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        }
    }
}
