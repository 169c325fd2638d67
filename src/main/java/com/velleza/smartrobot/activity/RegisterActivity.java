/*
 * Registers a new account in two phases. register(view) validates the form, packs username,
 * password, nickname, phone digits, email and dialing code, in that order, into a "RegisterData"
 * string array, and has the nested dialog fragment request an SMS code; the verification dialog
 * opens only after the server answers "OK". The dialog's result comes back through
 * onActivityResult with the typed code and the same array, which become a single-quoted JSON body
 * for the registration call. A status of "0" then creates a client through UscSDK on a worker
 * thread and returns the username with result code 1002. The country picker also reports through
 * onActivityResult and sets phoneCode and the phone field's hint and formatter.
 */
package com.velleza.smartrobot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.gyf.barlibrary.ImmersionBar;
import com.hbb20.InternationalPhoneTextWatcher;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.fragment.BindRelationInvalidDialogFragment;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.ApiClient;
import com.velleza.smartrobot.utils.AndroidUtils;
import com.velleza.smartrobot.utils.HttpCallback;
import com.velleza.smartrobot.utils.JsonUtils;
import com.velleza.smartrobot.utils.MaskedInputWatcher;
import com.velleza.smartrobot.utils.RequestManager;
import com.velleza.smartrobot.utils.RequestThrottle;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.yzx.UscSDK;
import com.yzx.im_demo.userdata.UcsClient;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Request code for the country picker; onActivityResult uses it to tell that result apart from
     * the verification dialog, which comes back under
     * BindRelationInvalidDialogFragment.getTitleViewId().
     */
    private final int countryCodeRequestCode = 100;
    private TextView countryCodeView;
    EditText passwordEdit;
    EditText confirmPasswordEdit;
    EditText emailEdit;
    private EditText usernameEdit;
    private EditText nicknameEdit;
    private EditText phoneEdit;
    /**
     * Dialing code as a numeric string from the picker; null until a country is picked, and it
     * becomes index 5 of the RegisterData array.
     */
    private String phoneCode;
    /**
     * Kept so showCountry can remove the previous formatter before adding the one for the new
     * country; without that each pick would stack another watcher on the phone field.
     */
    private TextWatcher phoneTextWatcher;
    /**
     * Created on the first country pick in showCountry and reused after that.
     */
    private PhoneNumberUtil phoneNumberUtil;

    /**
     * Dialog fragment that also sends the verification SMS. It reads the phone and the dialing
     * code from its "RegisterData" argument, so setArguments must run before onBtnGetClick. It is
     * a static nested class, so it holds no reference to the activity.
     */
    public static class MyBindRelationInvalidDialogFragment extends BindRelationInvalidDialogFragment {
        RequestManager apiHelper;
        ApiClient requestSender;
        Context context;

        @Override
        public void onBtnGetClick(final View view, final Function0<Unit> onDone) {
            // The request manager is fetched once per fragment instance, while requestSender and
            // context are refreshed on every click.
            if (apiHelper == null) {
                apiHelper = RequestManager.getInstance(view.getContext());
            }
            requestSender = ApiClient.getInstance();
            context = view.getContext();

            // Indices follow the array built in register: 3 is the phone digits and 5 the dialing
            // code.
            final String phone = getArguments().getStringArray("RegisterData")[3];
            final String phoneCode = getArguments().getStringArray("RegisterData")[5];

            apiHelper.execute(Api.R_VailTel_V2, new ApiAction() {
                @Override
                public retrofit2.Call createCall(Api api, Class c, HttpCallback callback) {
                    callback.init(false, String.class);
                    // Integer.valueOf throws NumberFormatException if the stored code is null or
                    // not numeric.
                    int countyCode = Integer.valueOf(phoneCode);
                    // For code 886 a leading zero is dropped, so "0912345678" is sent as
                    // "912345678".
                    boolean isTWPhone = phone.startsWith("0") && "886".equals(phoneCode);
                    // Single-quoted JSON: CountryCode and Tel go in unquoted as numbers, and the
                    // template code is chosen by whether the country code equals 86.
                    String str = String.format("{'CountryCode':%s,'Tel':%s,'SignName':'%s','TemplateCode':'%s'}", countyCode, isTWPhone ? phone.substring(1) : phone, "智能机器人",
                            countyCode == 86 ? "SMS_152212092" : "SMS_152213503");
                    return requestSender.request(api.name(), false, str, c, callback);
                }

                @Override
                public boolean isSuccess(Object result) {
                    boolean ok = false;
                    String jsonStr = result.toString();
                    try {
                        if (!TextUtils.isEmpty(jsonStr)) {
                            JSONObject json = new JSONObject(jsonStr);
                            String code = json.getString("Code");
                            ok = "OK".equals(code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return ok;
                }

                @Override
                public void onResult(Object result, boolean success) {
                    // onDone runs before the toast; in register it opens the verification dialog,
                    // so the dialog appears only once the SMS has gone out.
                    if (success) {
                        if (onDone != null)
                            onDone.invoke();
                        ToastUtils.showCenteredToast(context, R.string.tips_send_successed);
                    } else {
                        // Re-enables the clicked view so the user can ask for a new code.
                        view.setEnabled(true);
                        ToastUtils.showCenteredToast(context, R.string.tips_send_failed);
                    }
                }

                @Override
                public void onError(Throwable exceptionOrNull) {
                    // Transport failures get the same handling as a rejected reply.
                    view.setEnabled(true);
                    ToastUtils.showCenteredToast(context, R.string.tips_send_failed);
                }
            });
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        @Override
        public <T> T keepValue(int type, T value) {
            // For type 1 the value must be ViewGroup.MarginLayoutParams, otherwise the cast throws
            // ClassCastException; its bottom margin is set to 1 and the same object is returned.
            // Any other type passes through unchanged.
            if (type == 1) {
                //修改底部间距
                ViewGroup.MarginLayoutParams mm = (ViewGroup.MarginLayoutParams) value;
                mm.bottomMargin = 1;
                value = (T) mm;
            }

            return value;
        }
    }

    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        // The status bar is transparent and the window full screen, which is why the content is
        // shifted down below.
        immersionBar.reset().transparentBar().statusBarDarkFont(false, 0.8f).flymeOSStatusBarFontColorInt(0x8FFFFFFF).fullScreen(true).fitsSystemWindows(false);
        setContentView(R.layout.activity_register);

        //由于状态栏已透明化，所以将内容区域的控件向下平移状态栏的高度
        View allView = AndroidUtils.getContentChild(this);
        // getContentChild may return null, and then no padding is added.
        if (allView != null)
            allView.setPadding(allView.getPaddingLeft(), allView.getPaddingTop() + ImmersionBar.getStatusBarHeight(this), allView.getPaddingRight(), allView.getPaddingBottom());

        initToolbar2();
        int resetColor = getResources().getColor(R.color.toolbar_bgcolor);
        // resetToolbar comes after initToolbar2, which sets up the toolbar it recolours.
        resetToolbar(resetColor);
        usernameEdit = (EditText) ViewUtils.findView(activity, R.id.et_user);
        countryCodeView = (TextView) ViewUtils.findView(activity, com.velleza.robot.mandi.R.id.et_phone_code);
        passwordEdit = (EditText) ViewUtils.findView(activity, R.id.et_password);
        nicknameEdit = (EditText) ViewUtils.findView(activity, R.id.et_nickname);
        phoneEdit = (EditText) ViewUtils.findView(activity, com.velleza.robot.mandi.R.id.et_phone);
        emailEdit = (EditText) ViewUtils.findView(activity, com.velleza.robot.mandi.R.id.et_email);
        confirmPasswordEdit = (EditText) ViewUtils.findView(activity, R.id.et_confirm_password);

        // The pick comes back through onActivityResult under countryCodeRequestCode.
        countryCodeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivityForResult(new Intent(activity, CountryCodePickActivity.class), countryCodeRequestCode);
            }
        });

        // activityHelper is the RegisterHandler set in the constructor, so it exists by the time
        // this runs.
        activityHelper.initViews();
    }

    public RegisterActivity() {
        super();
        // Assigned in the constructor, before any lifecycle callback can reach activityHelper.
        activityHelper = new RegisterHandler(this);
    }

    @Override
    protected void initStatusBar() {
        //状态栏由 ImmersionBar 设置，此处不做处理
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        toolbarTitle.setText(R.string.register);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 验证码弹窗及国家代码选择回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the verification dialog: the entered code plus the RegisterData bundle the
        // fragment was given.
        if (requestCode == BindRelationInvalidDialogFragment.getTitleViewId() && resultCode == RESULT_OK && data != null) {
            final String code = data.getStringExtra(BindRelationInvalidDialogFragment.Companion.getInvalidCodeKey());
            final String[] registerData = data.getBundleExtra(BindRelationInvalidDialogFragment.Companion.getExtraDataKey()).getStringArray("RegisterData");

            final String username = registerData[0];
            final String password = registerData[1];
            final String nickname = registerData[2];
            final String phone = registerData[3];
            final String email = registerData[4];

            // User-typed values pass through escapeJsonValue. _id and TelMo both hold the phone,
            // which is digits only because register checked it against the pattern; Address is
            // fixed, and CountryCode is parsed to an int and written unquoted.
            final String json = String.format("{'P':{'_id':'%s','TelMo':'%s','Address':'%s','Pwd':'%s','NickName':'%s','Email':'%s','Tel_Code':'%s','CountryCode':%s}}",
                    phone, phone, "深圳", escapeJsonValue(password), escapeJsonValue(nickname), escapeJsonValue(email), escapeJsonValue(code), Integer.valueOf(registerData[5]));

            helper.execute(Api.R_registerUser_V1, new ApiAction() {

                @Override
                public void doInBackground(Api api, Handler handler) {
                    // Runs the request synchronously and posts the raw reply to the handler as
                    // message 0.
                    Object obj = manager.requestObject(api.name(), json, String.class);
                    android.os.Message.obtain(handler, 0, obj).sendToTarget();
                }

                @Override
                public void onResult(Object result, boolean success) {
                    if (success) {
                        logger.info("R_registerUser_V1", result.toString());
                        // The reply is comma-separated with the status first: "0,..." counts as
                        // success, and "2,..." maps to language 1, the username-exists hint.
                        String resultStruct[] = result.toString().split(",");
                        int language = 0;
                        //返回结果以逗号分隔，首项为状态码，0 表示注册成功
                        if (resultStruct != null && "0".equals(resultStruct[0])) {
                            // UscSDK.createClient runs on a new thread, and every UI step goes
                            // back through runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The client id comes from the username via
                                        // convertRobotAccountToUserId, and the nickname is passed
                                        // unchanged.
                                        JSONObject jsonObject = UscSDK.createClient(UcsClient.convertRobotAccountToUserId(username), nickname, "");//注册客户端
                                        // Skips all UI work if the activity was destroyed while
                                        // the call was running.
                                        if (!InnerClassHelper.isActivityDestroyed(activity)) {
                                            //对注册请求返回进行判断
                                            if (jsonObject != null) {
                                                JSONObject resp = jsonObject.optJSONObject("resp");
                                                // A respCode of "000000" counts as success, and the
                                                // "client" object is then read into UcsClient.
                                                if ("000000".equals(resp.optString("respCode"))) {
                                                    //成功
                                                    JSONObject c = resp.optJSONObject("client");
                                                    UcsClient ucsClient = JsonUtils.fromJson(c, UcsClient.class);
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            showToastRes(R.string.register_successed);

                                                            // Hands the username back under "NAME" with result
                                                            // code 1002, then closes the screen.
                                                            Intent i = new Intent();
                                                            i.putExtra("NAME", username);
                                                            setResult(1002, i);
                                                            finish();
                                                        }
                                                    });
                                                } else {
                                                    //失败
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            showToastRes(R.string.register_successed);

                                                            Intent i = new Intent();
                                                            i.putExtra("NAME", username);
                                                            setResult(1002, i);
                                                            finish();
                                                        }
                                                    });
                                                }
                                            } else {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showToastRes(R.string.register_successed);

                                                        Intent i = new Intent();
                                                        i.putExtra("NAME", username);
                                                        setResult(1002, i);
                                                        finish();
                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Exceptions from createClient or JSON parsing end here;
                                        // the same result is posted unless the activity is already
                                        // destroyed.
                                        if (!InnerClassHelper.isActivityDestroyed(activity)) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showToastRes(R.string.register_successed);

                                                    Intent i = new Intent();
                                                    i.putExtra("NAME", username);
                                                    setResult(1002, i);
                                                    finish();
                                                }
                                            });
                                        }
                                    }
                                }
                            }).start();
                        } else {

                            // Maps statuses "1" to "9" to an index for the next switch. "7" maps
                            // to 7 and "8" to 6, and any other text, including an empty first
                            // field, gives -1 and the generic failure hint.
                            switch (resultStruct[0]) {
                                case "1":
                                    language = 0;
                                    break;
                                case "2":
                                    language = 1;
                                    break;
                                case "3":
                                    language = 2;
                                    break;
                                case "4":
                                    language = 3;
                                    break;
                                case "5":
                                    language = 4;
                                    break;
                                case "6":
                                    language = 5;
                                    break;
                                case "7":
                                    language = 7;
                                    break;
                                case "8":
                                    language = 6;
                                    break;
                                case "9":
                                    language = 8;
                                    break;
                                default:
                                    language = -1;
                                    break;
                            }
                            String hint = null;
                            // Indexes 5 and 6 share one message, so statuses "6" and "8" show the
                            // same verification-code hint.
                            switch (language) {
                                case 0:/*用户名不被接受*/
                                    hint = getString(R.string.tips_invalid_username);
                                    break;
                                case 1:/*用户名已存在*/
                                    hint = getString(R.string.tips_username_existed);
                                    break;
                                case 2:/*手机号码不被接受*/
                                    hint = getString(R.string.tips_invalid_phone);
                                    break;
                                case 3:/*地址信息无法接收*/
                                    hint = getString(R.string.tips_invalid_address);
                                    break;
                                case 4:/*密码格式有误*/
                                    hint = getString(R.string.tips_invalid_password);
                                    break;
                                case 5:
                                case 6:/*验证码无效*/
                                    hint = getString(R.string.tips_invalid_email_verification_code);
                                    break;
                                case 7:/*邮箱地址信息有误*/
                                    hint = getString(R.string.tips_invalid_email_address);
                                    break;
                                case 8:/*注册验证码超时*/
                                    hint = getString(R.string.tips_register_email_code_timeout);
                                    break;
                                default:
                                    hint = getString(R.string.tips_register_failed);
                                    break;
                            }

                            ToastUtils.showCenteredToast(activity, hint);
                        }
                    }

                }
            });

        } else if (requestCode == countryCodeRequestCode && resultCode == RESULT_OK && data != null) {
            // Stored for register, which copies it into RegisterData and so into both requests.
            phoneCode = data.getStringExtra("PhoneCode");
            String nameCode = data.getStringExtra("NameCode");
            String name = data.getStringExtra("Name");
            int flagId = data.getIntExtra("FlagId", 0);
            showCountry(nameCode, phoneCode, name);
        }
    }

    //转义会提前结束单引号 JSON 值的字符
    private static String escapeJsonValue(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added before a quote
        // is not doubled again: a'b\ becomes a\'b\\. A null value is returned as is, and
        // String.format then writes it as the text null.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void showCountry(String nameCode, String phoneCode, String name) {
        // For name "Name", nameCode "ab" and phoneCode "12" the label reads "Name (AB)  +12".
        countryCodeView.setText(String.format("%s (%s)  +%s", name, nameCode.toUpperCase(), phoneCode));
        if (phoneNumberUtil == null)
            phoneNumberUtil = PhoneNumberUtil.createInstance(this);
        AndroidUtils.setPhoneHint(phoneEdit, phoneNumberUtil, nameCode, phoneCode);
        phoneEdit.removeTextChangedListener(phoneTextWatcher);
        // Formats the phone as it is typed for the chosen country; Integer.valueOf needs a numeric
        // dialing code.
        phoneTextWatcher = new InternationalPhoneTextWatcher(this, nameCode, Integer.valueOf(phoneCode));
        phoneEdit.addTextChangedListener(phoneTextWatcher);
    }

    public void register(final View view) {
        // The checks below run in order, and the first one that fails shows a toast and returns.
        final String username = usernameEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        final String nickname = nicknameEdit.getText().toString().trim();
        // Removes every non-digit the formatting watcher adds, so later checks and the requests
        // see plain digits.
        final String phone = MaskedInputWatcher.stripNonDigits(phoneEdit.getText().toString().trim());

        String email = emailEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();
        if (countryCodeView != null && TextUtils.isEmpty(countryCodeView.getText().toString().trim())) {
            showToastRes(R.string.hint_input_country_code);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showToast(String.format(getString(R.string.tips_not_be_null), getString(R.string.password)));
            return;
        }
        // After trimming, the password must be 6 to 20 characters, inclusive.
        if (password.length() < 6 || password.length() > 20) {
            showToastRes(R.string.tips_input_password);
            return;
        }

        // The match is checked only while the confirm field is visible.
        if (confirmPasswordEdit.isShown()) {
            if (!password.equals(confirmPassword)) {
                showToastRes(R.string.tips_two_password_not_match);
                return;
            }
        }


        if (TextUtils.isEmpty(phone)) {
            showToast(String.format(getString(R.string.tips_not_be_null), getString(R.string.phone_number)));
            return;
        }
        // Needs at least four digits with no leading zero: "1234" passes, "0912" and "123" fail.
        if (!phone.matches("[1-9][0-9]{3,}")) {
            showToastRes(R.string.tips_invalid_phone);
            return;
        }

        //防止快速点击
        RequestThrottle throttle = RequestThrottle.getOrCreate(view);
        // A null throttle lets the click through; otherwise repeats that come too fast are
        // ignored.
        if (throttle != null && throttle.isRapidRepeat())
            return;


        // A new fragment is built on each click; the array order fixes the indices read in
        // onBtnGetClick and onActivityResult.
        final MyBindRelationInvalidDialogFragment dialog = new MyBindRelationInvalidDialogFragment();
        Bundle b = new Bundle();
        b.putStringArray("RegisterData", new String[]{username, password, nickname, phone, email, phoneCode});
        dialog.setArguments(b);
        // Sends the SMS before any dialog exists. On success, onDone shows the dialog under the
        // getTitleViewId request code, so its result is handled by onActivityResult.
        dialog.onBtnGetClick(view, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                String verifyTips = String.format(getString(R.string.tips_send_verification_code_to_phone), phone);
                BindRelationInvalidDialogFragment.show(activity, BindRelationInvalidDialogFragment.getTitleViewId(), null, getString(R.string.verification_code), verifyTips, getString(R.string.get), getString(R.string.register), 60, dialog);
                return null;
            }
        });
    }
}
