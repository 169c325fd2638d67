/*
 * Shows a non-cancelable dialog in which the signed-in user retypes their password before an
 * R_loginOut_V2 request is sent. The companion factory places a button over a BaseActivity's
 * content that opens this dialog. The unbind button stays disabled until the field holds text. On
 * tap, the text is compared with the password decoded from the current user's stored credentials,
 * and only a match sends the request. The reply text then picks a success dialog that logs out on
 * OK, a bound-devices notice, or a toast. hostActivity comes from onAttach, which must run before
 * any of these callbacks.
 */
package com.velleza.smartrobot.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialogFragment
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.codec.credential.CredentialEncoder
import com.velleza.smartrobot.R
import com.velleza.smartrobot.activity.BaseActivity
import com.velleza.smartrobot.config.Api
import com.velleza.smartrobot.config.VellezaConfig
import com.velleza.smartrobot.utils.ApiAction
import com.velleza.smartrobot.utils.ApiClient
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.HttpCallback
import com.velleza.smartrobot.utils.RequestManager
import com.velleza.smartrobot.utils.ToastUtils
import retrofit2.Call

class UserAccountLogoutDialogFragment : AppCompatDialogFragment() {

    /**
     * Set in onAttach. Reading it earlier throws UninitializedPropertyAccessException, and the
     * callbacks below cast it to BaseActivity, so a different host fails with ClassCastException
     * on tap.
     */
    lateinit var hostActivity: Activity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Back presses and outside taps cannot close the dialog, so only the cancel button or a
        // finished request dismisses it.
        isCancelable = false
        return inflater.inflate(R.layout.fragment_user_account_logout_dialog, null)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = context as Activity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.btn_unbind).apply {
            // A ColorStateList uses the first matching state, so pressed wins over disabled, and
            // the empty set must come last as the fallback. Pressed gives the enabled colour at
            // alpha 0x99 (153 of 255), and disabled gives 0xFFAFC5C2.
            val states = arrayOf(
                    intArrayOf(android.R.attr.state_pressed),
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf()
            )
            val colors = intArrayOf(
                    0x99008577.toInt(),
                    0xFFAFC5C2.toInt(),
                    0xFF008577.toInt()
            )
            setTextColor(ColorStateList(states, colors))

            // Starts disabled because the field starts empty, and the text watcher below is the
            // only place that enables it.
            isEnabled = false
        }

        requireView().findViewById<TextView>(R.id.btn_cancel).apply {
            setTextColor(ColorStateList(
                    arrayOf(
                            intArrayOf(android.R.attr.state_pressed),
                            intArrayOf()
                    ),
                    intArrayOf(
                            0x99008577.toInt(),
                            0xFF008577.toInt()
                    )
            ))
        }

        requireView().findViewById<EditText>(R.id.et_input).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Enables the button for any non-empty text, spaces included. Typing "a" enables
                // it, and deleting back to "" disables it again.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    requireView().findViewById<TextView>(R.id.btn_unbind).apply {
                        isEnabled = !(s == null || s.isEmpty())
                    }
                }
            })
        }

        requireView().findViewById<TextView>(R.id.btn_cancel).apply {
            setOnClickListener {
                // Allowing state loss lets the dismiss go through even after the host has saved
                // its instance state.
                dismissAllowingStateLoss()
            }
        }

        requireView().findViewById<TextView>(R.id.btn_unbind).apply {
            // Looked up once when the listener is installed, not on each tap.
            val requestManager = RequestManager.getInstance(requireContext())
            setOnClickListener {
                // The text is read at tap time, so it is whatever the field holds when the button
                // is pressed.
                val inputText = requireView().findViewById<EditText>(R.id.et_input).text.toString()
                val currentUser = VellezaConfig.getCurrentUser()
                // the entered text must match the password derived from the stored credentials
                if (inputText != CredentialEncoder.decode(currentUser.account, currentUser.pwd)) {
                    (hostActivity as BaseActivity).hideInputMethod(requireView().findViewById<EditText>(R.id.et_input))
                    // On a mismatch nothing is sent and the dialog stays open for another try.
                    ToastUtils.showToast(requireContext(), R.string.tips_password_error)
                } else {
                    // createCall builds the network call, and the outcome is handed to onResult.
                    requestManager.execute(Api.R_loginOut_V2, object : ApiAction() {
                        override fun createCall(api: Api?, responseClass: Class<*>?, callback: HttpCallback<*>?): Call<*> {
                            // The String class given to the callback here matches onResult, which
                            // reads the result as a String.
                            when (callback) {
                                null -> throw NullPointerException()
                                else -> callback.init(false, String::class.java)
                            }
                            // The body is built by concatenation in single-quoted JSON style; for
                            // account "abc" it is {'LoginName':'abc'}.
                            return ApiClient.getInstance().request(
                                    api?.name,
                                    false,
                                    "{'LoginName':'" + currentUser.account + "'}",
                                    responseClass,
                                    callback
                            )
                        }

                        override fun onResult(result: Any?, success: Boolean) {
                            // The dialog is dismissed before the reply is inspected, so it closes
                            // on every outcome, including failure.
                            dismissAllowingStateLoss()
                            (hostActivity as BaseActivity).hideInputMethod(view?.findViewById<EditText>(R.id.et_input))
                            // A null or non-String result becomes null and leads to the generic
                            // failure toast.
                            val message = result as? String
                            when (message) {
                                null -> ToastUtils.showToast(hostActivity, R.string.tips_operate_failed)
                                else ->
                                    if (message.contains("操作完成")) {
                                        // Not cancelable, so OK is the only way out, and OK always
                                        // ends in VellezaConfig.logout.
                                        AlertDialog.Builder(hostActivity as BaseActivity).apply {
                                            setMessage(R.string.tips_operate_successed)
                                            setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int ->
                                                dialog.dismiss()
                                                VellezaConfig.logout(hostActivity)
                                            }
                                        }.create().apply {
                                            setCanceledOnTouchOutside(false)
                                            setCancelable(false)
                                            show()
                                        }
                                    } else if (message.contains("有其他设备存在")) {
                                        AlertDialog.Builder(hostActivity as BaseActivity).apply {
                                            setMessage(R.string.tips_logout_fail_because_bound_devices)
                                            // This notice only dismisses itself and leaves the
                                            // user signed in.
                                            setPositiveButton(R.string.ok, DismissDialogListener.instance)
                                        }.create().apply {
                                            setCanceledOnTouchOutside(false)
                                            setCancelable(false)
                                            show()
                                        }
                                    } else {
                                        // Any other reply text is shown to the user verbatim.
                                        ToastUtils.showToast(hostActivity, message)
                                    }
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    private class DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }

        companion object {
            val instance = DismissDialogListener()
        }
    }

    companion object {

        @JvmStatic
        fun createLogoutButton(target: BaseActivity) = createButton(target)

        /**
         * Both colour parameters go into the text colour, one for pressed and one as the default,
         * despite the bg prefix. Each call adds one more view to the activity's content
         * FrameLayout, anchored bottom-centre 16dp above the edge.
         */
        fun createButton(target: BaseActivity, bgNormalARGB: Int = 0xFF72AC34.toInt(), bgPressedARGB: Int = 0x9972AC34.toInt()): TextView {
            // also returns the new TextView after it is attached, so the caller keeps a reference
            // to the view that was added.
            return TextView(target).also {
                target.findViewById<FrameLayout>(android.R.id.content).apply {
                    addView(
                            it.apply {
                                layoutParams = FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    this.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                                    this.bottomMargin = DensityUtils.dp2px(context, 16.0f)
                                }
                                DensityUtils.dp2px(context, 8.0f).also {
                                    // Bottom padding is half the others and uses integer division.
                                    // If 8dp converts to 21px, the bottom gets 10px.
                                    setPadding(it, it, it, it / 2)
                                }
                                setText(R.string.text_user_account_logout)
                                this.textSize = 16.0f
                                setTextColor(ColorStateList(
                                        arrayOf(
                                                intArrayOf(android.R.attr.state_pressed),
                                                intArrayOf()
                                        ),
                                        intArrayOf(
                                                bgPressedARGB,
                                                bgNormalARGB
                                        )
                                ))

                                this.setOnClickListener {
                                    // Each tap shows a fresh dialog instance with no tag, so
                                    // repeated taps can stack dialogs.
                                    UserAccountLogoutDialogFragment().show(target.supportFragmentManager, null)
                                }
                            })
                }
            }
        }
    }
}
