/*
 * Runs a password-recovery screen. In phone mode it collects a country code, phone number, new
 * password twice and an SMS code, asks the server to send a verification SMS, then submits the
 * reset. An email mode that sends only the login name also exists, but its selector is hidden.
 * Each text field's watcher records whether that field is non-empty into one bit of validFlags.
 * Those bits, together with phoneMode and countDownTimer, decide whether the get-code and send
 * buttons are enabled. Network calls go through helper.execute with ApiAction callbacks, each
 * guarded by a per-view lock that onError and onResult release. The country picker answers through
 * onActivityResult, which stores phoneCode and reinstalls the phone formatter.
 */
package com.velleza.smartrobot.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.view.ViewCompat
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.hbb20.InternationalPhoneTextWatcher
import com.velleza.smartrobot.R
import com.velleza.smartrobot.config.Api
import com.velleza.smartrobot.config.ExpandProtocol_582
import com.velleza.smartrobot.utils.ApiAction
import com.velleza.smartrobot.utils.AndroidUtils
import com.velleza.smartrobot.utils.DensityUtils
import com.velleza.smartrobot.utils.DrawableUtils
import com.velleza.smartrobot.utils.HttpCallback
import com.velleza.smartrobot.utils.MaskedInputWatcher
import com.velleza.smartrobot.utils.ToastUtils
import com.velleza.smartrobot.view.EditTextClearable
import com.velleza.smartrobot.view.StatedButton
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import retrofit2.Call
import kotlin.experimental.and
import org.json.JSONException
import org.json.JSONObject

class ForgetPasswordActivity : BaseActivity() {
    init {
        // Assigned during construction, so activityHelper already exists before any lifecycle
        // callback, including the onViewEvent calls made while the views are set up.
        activityHelper = ForgetPasswordHelper(this)
    }

    /**
     * Chooses which rule the input watchers and the send button apply; only the rg_ways listener
     * changes it, and that listener is driven into phone mode at startup.
     */
    var phoneMode = true
    /**
     * Passed to startActivityForResult for the country picker and matched again in
     * onActivityResult to recognise that picker's answer.
     */
    val requestCode = 0x67
    /**
     * Dialing code from the picker as a digit string such as "86"; it stays empty until a pick
     * returns, and the get-code request converts it with toInt.
     */
    var phoneCode = ""
        private set
    // 每个输入框是否非空的位标记，位序与 addInputWatchers 的参数顺序一致
    var validFlags: Byte = 0b0

    /**
     * Created on the first showPhoneCode call and reused for every later hint.
     */
    private var phoneNumberUtil: PhoneNumberUtil? = null
    /**
     * The formatter currently attached to et_phone, kept so it can be detached before a new one is
     * added when the country changes.
     */
    private var phoneTextWatcher: TextWatcher? = null

    /**
     * The original btn_send background, captured once and reused whenever any button is enabled.
     */
    private lateinit var enabledBackground : Drawable
    /**
     * A tinted bitmap copy of enabledBackground, used whenever any button is disabled.
     */
    private lateinit var disabledBackground : Drawable
    /**
     * Non-null while the resend countdown runs; the watchers check it so they never re-enable
     * get-code mid-countdown, and onFinish sets it back to null.
     */
    var countDownTimer : CountDownTimer? = null
    /**
     * 初始化 Toolbar
     */
    override fun initToolbar2() {
        // The base toolbar is set up first; then the left button's container is hidden and the
        // right button's container is emptied and given a single close label.
        super.initToolbar2()

        toolbarTitle?.setText(R.string.forget_password)

        leftButton?.let{
            AndroidUtils.getParentGroup(it)?.visibility = View.GONE
        }

        rightButton?.let{ btn ->
            AndroidUtils.getParentGroup(btn)?.let { lay ->
                lay.removeAllViews()
                lay.visibility = View.VISIBLE

                val btnClose = TextView(this)
                btnClose.setTextSize(16f)
                btnClose.setTextColor(Color.WHITE)
                btnClose.gravity = Gravity.CENTER
                btnClose.setText(R.string.close)
                btnClose.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                btnClose.isClickable = true
                lay.addView(btnClose)
                // The finish listener is attached to the container, not to the label itself.
                lay.setOnClickListener {
                    finish()
                }
            }
        }
    }

    /**
     * Sets enabled state and uses whatever activityHelper.onViewEvent returns for the button id
     * and chosen drawable as the background; both drawables are lateinit, so this must not run
     * before loadViewAndDataAfterOnCreate assigns them.
     */
    fun setButtonEnabled(btn: StatedButton, value:Boolean) {
        btn.isEnabled = value
        ViewCompat.setBackground(btn, activityHelper.onViewEvent(btn.id,
                if(value)enabledBackground else
                    disabledBackground
        ))
        btn.canReCreateStatedDrawable()
    }

    /**
     * Attaches one watcher per view; the loop index i is the bit that view owns in validFlags, so
     * reordering the arguments changes which fields the masks below test.
     */
    private fun addInputWatchers(vararg views: TextView) {
        val dp36 = DensityUtils.sp2px(activity, 36f)
        for ((i, v) in views.withIndex()) {
            v.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Whitespace-only text and a null Editable both count as empty.
                    val isValid = s?.trim()?.isNotEmpty() ?: false
                    validFlags = ExpandProtocol_582
                            .changeBitValue(validFlags, i, if(isValid ) 1 else 0)
                    if (phoneMode) {
                        // Mask 0b111110 covers bits 1 to 5 and leaves out bit 0 (email). Example:
                        // with phone code, phone, both passwords and code filled, validFlags and
                        // 0b111110 equals 0b111110 whatever the email bit is, so send is enabled;
                        // clearing the code field drops bit 5 and send is disabled.
                        if (0b111110.toByte() == validFlags and 0b111110.toByte()) {
                            setButtonEnabled(findViewById<StatedButton>(R.id.btn_send),true)
                        }else if(findViewById<StatedButton>(R.id.btn_send).isEnabled) {
                            setButtonEnabled(findViewById<StatedButton>(R.id.btn_send), false)
                        }

                        // Get-code is re-evaluated only when the phone code (bit 1) or phone (bit
                        // 2) field changes, and it needs both bits, mask 0b000110.
                        if((i == 1) or (i == 2)){
                            if(0b000110.toByte() == validFlags and 0b000110.toByte()){
                                // While a countdown runs the button stays disabled even with both
                                // fields filled; onFinish re-checks the same mask when the
                                // countdown ends.
                                if(countDownTimer == null){
                                    setButtonEnabled(findViewById<StatedButton>(R.id.btn_get_code), true)
                                }
                            }else if(findViewById<StatedButton>(R.id.btn_get_code).isEnabled) {
                                setButtonEnabled(findViewById<StatedButton>(R.id.btn_get_code), false)
                            }
                        }
                    }else{
                        // In email mode the send button simply follows the emptiness of whichever
                        // watched field changed last.
                        setButtonEnabled(findViewById<StatedButton>(R.id.btn_send),isValid)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
    }

    /**
     * 显示所选电话区号
     * @param nameCode 国家代码
     * @param phoneCode 手机区号，如 86
     * @param flagId 国旗图片資源id
     */
    private fun showPhoneCode(nameCode: String, phoneCode: String, flagId: Int, name:String?) {
        // For example name "China", nameCode "cn" and phoneCode "86" display as "China (CN)  +86".
        findViewById<TextView>(R.id.et_phone_code).text= "$name (${nameCode.uppercase()})  +$phoneCode"
        if (phoneNumberUtil == null)
            phoneNumberUtil = PhoneNumberUtil.createInstance(this)

        findViewById<EditText>(R.id.et_phone).let {
            AndroidUtils.setPhoneHint(it, phoneNumberUtil!!, nameCode, phoneCode)
            // Removing the previous watcher first keeps exactly one formatter on the field after
            // repeated country picks.
            it.removeTextChangedListener(phoneTextWatcher)
            phoneTextWatcher = if (it.hint.toString().isEmpty())
                InternationalPhoneTextWatcher(this, nameCode, phoneCode.toInt())
            else
                MaskedInputWatcher(it, it.hint.toString())
            it.addTextChangedListener(phoneTextWatcher)
        }
    }

    /**
     * Builds the screen and wires all listeners; btn_send's two backgrounds are captured before
     * the explicit disable calls that need them.
     */
    override fun loadViewAndDataAfterOnCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_forget_password)
        initToolbar2()
        resetToolbar(resources.getColor(R.color.toolbar_bgcolor))
        findViewById<TextView>(R.id.tv_tips).text = String.format(getString(R.string.tips_forget_password), "v2.1.4_20180516")
        // The array order fixes the bit positions: email 0, phone code 1, phone 2, new password 3,
        // repeated password 4, SMS code 5.
        arrayOf(
                findViewById<TextView>(R.id.et_email),
                findViewById<TextView>(R.id.et_phone_code),
                findViewById<TextView>(R.id.et_phone),
                findViewById<TextView>(R.id.et_new_password),
                findViewById<TextView>(R.id.et_new_password_again),
                findViewById<TextView>(R.id.et_code)
        ).let(::addInputWatchers)
        // The picker's answer comes back in onActivityResult under this request code.
        findViewById<TextView>(R.id.et_phone_code).setOnClickListener {
            startActivityForResult(Intent(activity, CountryCodePickActivity::class.java), requestCode)
        }

        findViewById<RadioGroup>(R.id.rg_ways).setOnCheckedChangeListener{group, checkedId ->
            if (checkedId == R.id.rb_phone) {
                findViewById<LinearLayout>(R.id.mFindPwdByPhoneContainer).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_email).visibility = View.GONE
                phoneMode = true
            } else if (checkedId == R.id.rb_email) {
                findViewById<LinearLayout>(R.id.mFindPwdByPhoneContainer).visibility = View.GONE
                findViewById<EditText>(R.id.et_email).visibility = View.VISIBLE
                phoneMode = false
            }

            // Re-setting the email text fires its watcher, so button states are recomputed under
            // the newly chosen mode.
            findViewById<EditText>(R.id.et_email).let{
                it.setText(it.text)
            }
        }
        // Checking phone mode here runs the listener above once at startup.
        findViewById<RadioGroup>(R.id.rg_ways).check(R.id.rb_phone)

        // With the selector hidden, the user cannot leave phone mode.
        findViewById<RadioGroup>(R.id.rg_ways).visibility = View.GONE
        findViewById<TextView>(R.id.tv_tips).visibility = View.GONE

        activityHelper.onViewEvent(R.drawable.btn_rectangle_blue_gradient_round_corners, findViewById<StatedButton>(R.id.btn_send))

        // enabledBackground is the button's current background; the disabled one is that drawable
        // drawn into a bitmap of screen width minus 20 dp by 40 dp, then tinted with 0xffd2d2d2.
        findViewById<StatedButton>(R.id.btn_send).run{
            enabledBackground = background
            disabledBackground = BitmapDrawable(resources, DrawableUtils.drawableToBitmap(
                    background,
                    resources.displayMetrics.widthPixels - DensityUtils.dpToPx(activity, 20f),
                    DensityUtils.dpToPx(activity, 40f)).let{
                DrawableUtils.tint(it, 0xffd2d2d2.toInt())
            })
        }
        // Both buttons start disabled until the watchers see the required fields filled.
        setButtonEnabled(findViewById<StatedButton>(R.id.btn_send), false)
        setButtonEnabled(findViewById<StatedButton>(R.id.btn_get_code), false)

        EditTextClearable.addClearable(findViewById<EditText>(R.id.et_email))
        EditTextClearable.addClearable(findViewById<EditText>(R.id.et_new_password))
        EditTextClearable.addClearable(findViewById<EditText>(R.id.et_new_password_again))
        EditTextClearable.addClearable(findViewById<EditText>(R.id.et_phone))

        findViewById<StatedButton>(R.id.btn_get_code).setOnClickListener{ view ->
            val phone = MaskedInputWatcher.stripNonDigits(findViewById<EditText>(R.id.et_phone).text.trim().toString())
            if(!phone.matches("[1-9][0-9]{3,}".toRegex())){
                this@ForgetPasswordActivity.showToastRes(R.string.tips_invalid_phone)
                return@setOnClickListener
            }
            // A true result drops the click; onError and onResult both release the lock again.
            if(AndroidUtils.tryAcquireLock(view))
                return@setOnClickListener

            helper.execute(Api.R_VailTel_V2, object : ApiAction() {
                override fun createCall(api: Api, cls: Class<*>, callback: HttpCallback<*>): Call<*> {
                    // The response is read as a String so isSuccess and onResult can inspect its
                    // text.
                    callback.init(false, String::class.java)
                    val countryCode = phoneCode.toInt()
                    val do86 = (phone.startsWith("0")) && ("886" == phoneCode)
                    val inputPhone = MaskedInputWatcher.stripNonDigits(findViewById<EditText>(R.id.et_phone).text.trim().toString())
                    // The body uses single-quoted keys with CountryCode and Tel as bare numbers;
                    // which template code is sent depends only on whether the dialing code is 86.
                    val body = String.format("{'CountryCode':%s,'Tel':%s,'SignName':'%s','TemplateCode':'%s'}",
                            countryCode,
                            (if(do86)inputPhone.substring(1) else inputPhone),
                            "智能机器人",
                            // 短信模板 ID
                            if(countryCode == 86) "SMS_152212092" else "SMS_152213503")
                    return manager.request(api.name, false, body, cls, callback)
                }

                // Success means the text parses as JSON whose "Code" equals "OK"; empty text or a
                // parse error counts as failure.
                override fun isSuccess(result: Any): Boolean {
                    val resultStr = result.toString()
                    try {
                        return resultStr.isNotEmpty() && ("OK" == JSONObject(resultStr).getString("Code"))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    return false
                }

                override fun onError(error: Throwable) {
                    // A failed send re-enables get-code at once so the user can retry.
                    setButtonEnabled(findViewById<StatedButton>(R.id.btn_get_code), true)
                    ToastUtils.showCenteredToast(activity, R.string.tips_send_failed)
                    AndroidUtils.releaseLock(view)
                }

                override fun onResult(t: Any?, success: Boolean) {
                    AndroidUtils.releaseLock(view)
                    if(success){
                        setButtonEnabled(findViewById<StatedButton>(R.id.btn_get_code), false)
                        // Counts 120000 ms down, ticking every 100 ms; the value
                        // activityHelper.onViewEvent returns is what gets stored and started.
                        countDownTimer = activityHelper.onViewEvent(1, object:CountDownTimer(120000, 100){
                            override fun onFinish() {
                                findViewById<TextView>(R.id.tv_remain_time).let{
                                    // Resets the label and clears countDownTimer so the watchers
                                    // manage the button again; it is re-enabled only if phone code
                                    // and phone are still filled.
                                    it.text = "120''"
                                    countDownTimer = null
                                    setButtonEnabled(findViewById<StatedButton>(R.id.btn_get_code),
                                            0b000110.toByte() == validFlags and 0b000110.toByte())
                                }
                            }

                            override fun onTick(millisUntilFinished: Long) {
                                findViewById<TextView>(R.id.tv_remain_time).let{
                                    // Integer division shows whole seconds, e.g. 119950 ms left
                                    // shows 119''.
                                    it.text = "${millisUntilFinished / 1000}''"
                                }
                            }
                        })
                        countDownTimer?.start()
                        ToastUtils.showCenteredToast(activity, R.string.tips_send_successed)
                    }else{
                        setButtonEnabled(findViewById<StatedButton>(R.id.btn_get_code), true)
                        ToastUtils.showCenteredToast(activity, R.string.tips_send_failed)
                    }

                }
            })

        }

        /** 找回密码对话框 */
        val showResultDialog = { title: String?, message: CharSequence, afterClose: Runnable? ->
            val builder = AlertDialog.Builder(this)
            if (title != null)
                builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(R.string.ok, ResultDialogClickListener(title ?: "", message, afterClose))
                        .create()
                        .show()
        }
        

        // In phone mode this checks both passwords and the phone before submitting the reset; in
        // email mode it sends only the login name.
        findViewById<StatedButton>(R.id.btn_send).setOnClickListener { view ->
            val loginName = findViewById<EditText>(R.id.et_email).text.toString().trim()
            //检测输入
            if ((!phoneMode) && loginName.isEmpty()) {
                showResultDialog(getString(R.string.tips), getString(R.string.tips_input_register_name), null)
                return@setOnClickListener
            }else if(phoneMode){
                // Both passwords are trimmed, so surrounding spaces are ignored in the comparison
                // and left out of the value sent.
                val newPassword = findViewById<EditText>(R.id.et_new_password).text.trim().toString()
                val newPasswordAgain = findViewById<EditText>(R.id.et_new_password_again).text.trim().toString()
                if(newPassword != newPasswordAgain){
                    ToastUtils.showCenteredToast(activity, R.string.tips_two_password_not_match)
                    return@setOnClickListener
                }else{
                    // The same phone rule as get-code is applied again, since the field may have
                    // changed after the code was sent.
                    val phone = MaskedInputWatcher.stripNonDigits(findViewById<EditText>(R.id.et_phone).text.trim().toString())
                    if(!phone.matches("[1-9][0-9]{3,}".toRegex())){
                        this@ForgetPasswordActivity.showToastRes(R.string.tips_invalid_phone)
                        return@setOnClickListener
                    }
                    if(AndroidUtils.tryAcquireLock(view))
                        return@setOnClickListener
                    helper.execute(Api.R_FindPwdByLoginName_Tel_V3, object : ApiAction() {
                        override fun createCall(api: Api, cls: Class<*>, callback: HttpCallback<*>): Call<*> {
                            callback.init(false, String::class.java)
                            // _id is taken from et_email even in phone mode, where that field is
                            // hidden.
                            val body = "{" +
                                    "\"_id\":\"${loginName}\"," +
                                    "\"Tel\":\"${phone}\"," +
                                    "\"telCode\":\"${findViewById<EditText>(R.id.et_code).text.trim()}\"," +
                                    "\"newpassword\":\"${newPassword}\"" +
                                    "}"
                            return manager.request(api.name, false, body, cls, callback)
                        }
                        override fun onError(error: Throwable) {
                            showResultDialog(getString(R.string.tips), getString(R.string.tips_error), null)
                            AndroidUtils.releaseLock(view)
                        }
                        override fun onResult(t: Any?, success: Boolean) {
                            AndroidUtils.releaseLock(view)
                            if (success) {
                                // The first character of the response picks the message: '0' shows
                                // success with a Runnable that calls finish(), '1' to '6' show
                                // failure messages, and any other character shows nothing.
                                when((t as String)[0]){
                                    '1'-> showResultDialog(getString(R.string.tips), getString(R.string.tips_username_not_existed), null)
                                    '2'-> showResultDialog(getString(R.string.tips), getString(R.string.tips_operate_failed), null)
                                    '3'-> showResultDialog(getString(R.string.tips), String.format(getString(R.string.tips_verify_failed), loginName), null)
                                    '4'-> showResultDialog(getString(R.string.tips), String.format(getString(R.string.tips_verify_phone_no_match), loginName), null)
                                    '5'-> showResultDialog(getString(R.string.tips), String.format(getString(R.string.tips_verify_phone_no_match1), loginName), null)
                                    '6'-> showResultDialog(getString(R.string.tips), String.format(getString(R.string.tips_operate_failed), loginName), null)
                                    '0'-> showResultDialog(getString(R.string.tips), getString(R.string.tips_operate_successed), Runnable {
                                        finish()
                                    })
                                }
                            } else {
                                showResultDialog(getString(R.string.tips), getString(R.string.tips_error), null)
                            }
                        }
                    })
                }
            }else{
                // The email path uses the same lock rule as the phone path.
                if(AndroidUtils.tryAcquireLock(view))
                    return@setOnClickListener
                helper.execute(Api.R_FindPwdByLoginName_V2, object : ApiAction() {
                    override fun createCall(api: Api, cls: Class<*>, callback: HttpCallback<*>): Call<*> {
                        callback.init(false, String::class.java)
                        // Only the login name is sent, with ext left empty.
                        return manager.request(api.name, false, "{'_id':'${loginName}','ext':''}", cls, callback)
                    }
                    override fun onError(t: Throwable) {
                        showResultDialog(getString(R.string.tips), getString(R.string.tips_error), null)
                        AndroidUtils.releaseLock(view)
                    }
                    override fun onResult(t: Any?, success: Boolean) {
                        AndroidUtils.releaseLock(view)
                        if (success) {
                            // Only '1', '2' and '3' produce a dialog; '3' formats the login name
                            // into its message.
                            when((t as String)[0]) {
                                '1'-> showResultDialog(getString(R.string.tips), getString(R.string.tips_username_not_existed), null)
                                '2'-> showResultDialog(getString(R.string.tips), getString(R.string.tips_recver_password_no_existed_email), null)
                                '3'-> showResultDialog(getString(R.string.tips), String.format(getString(R.string.tips_send_password_to_email), loginName), null)
                            }
                        } else {
                            showResultDialog(getString(R.string.tips), getString(R.string.tips_error), null)
                        }
                    }
                })
            }
        }

        activityHelper.setupViews()
    }

    /**
     * Only a RESULT_OK carrying data under the picker's request code updates phoneCode and the
     * phone field's formatting.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if ((data != null) && (resultCode == Activity.RESULT_OK)) {
            when (requestCode) {
                this.requestCode -> {
                    // The "PhoneCode" extra is what gets stored; "NameCode" and "Name" are used
                    // only for the label and the phone hint.
                    val nameCode = data.getStringExtra("PhoneCode")
                    phoneCode = nameCode
                    showPhoneCode(data.getStringExtra("NameCode")!!, phoneCode,
                            data.getIntExtra("FlagId", 0), data.getStringExtra("Name"))
                }
            }
        } else {
            validFlags = ExpandProtocol_582.changeBitValue(validFlags, 0, 0)
        }
    }

    override fun onDestroy() {
        // Cancelling keeps onTick and onFinish from touching views after the activity is
        // destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
