/*
 * Runs the login screen: it checks the typed account and password, signs in against the backend
 * API on a background worker, and opens the main screen on success. While the screen is being
 * built, the last saved user is read from config on the IO scheduler and both fields are filled on
 * the main thread; view events are forwarded to the LoginHelper. The login button and the password
 * field's keyboard action both go to LoginPermissions, while attemptLogin builds the request,
 * reuses or registers a UcsClient sub-account, and handles the result. On success it saves the
 * user, the UCS client and an MQTT IotConfig, connects UCS when a client exists, then starts
 * MainActivity and finishes.
 */
package com.velleza.smartrobot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codec.credential.CredentialEncoder;
import com.gyf.barlibrary.ImmersionBar;
import com.velleza.smartrobot.AppState;
import com.velleza.smartrobot.DeviceSupportHelper;
import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.config.VellezaConfig.Config;
import com.velleza.smartrobot.config.ThirdPartySDKJavaMemoryOptimize;
import com.velleza.smartrobot.entity.VellezaUser;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.iot.engine.BaseIotServiceEngine;
import com.velleza.smartrobot.utils.ApiAction;
import com.velleza.smartrobot.utils.DensityUtils;
import com.velleza.smartrobot.utils.JsonUtils;
import com.velleza.smartrobot.utils.RequestThrottle;
import com.velleza.smartrobot.utils.Schedulers;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.EditTextClearable;
import com.velleza.smartrobot.view.LoadingDialog;
import com.tencent.bugly.beta.Beta;
import com.ucsrtctcp.UCSManager;
import com.ucsrtctcp.data.UcsReason;
import com.ucsrtctcp.listener.ILoginListener;
import com.yzx.UscSDK;
import com.yzx.db.UserInfoDBManager;
import com.yzx.db.domain.UserInfo;
import com.yzx.im_demo.MainApplication;
import com.yzx.im_demo.userdata.UcsClient;
import com.yzx.service.ConnectionService;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    TextInputLayout accountLayout, passwordLayout;

    private EditText accountInput;
    private LoadingDialog loadingDialog;

    /**
     * Set from the IO thread once the saved CurUser config has been read, then read on the main
     * thread to refill the inputs.
     */
    private VellezaUser lastUser;

    private TextView forgetPasswordView;

    /**
     * The LoginHelper is created here, before onCreate runs, so it exists by the time views report
     * events to it.
     */
    public LoginActivity() {
        activityHelper = new LoginHelper(this);
    }

    /**
     * Logs the first public constructor of IotManager.IotRequestProxyClass in two formats;
     * indexing [0] throws if that class has no public constructor.
     */
    public void doTest(View view) {
        com.ucsrtcvideo.tools.VideoLog.d(":");
        Constructor[] constructors = IotManager.IotRequestProxyClass.class.getConstructors();
        logger.info(className, constructors[0].toGenericString());
        logger.info(className, constructors[0].toString());
    }

    /**
     * Builds the screen: layout and inputs, listeners, restoring the saved credentials, helper
     * wiring, the privacy-policy bar, and finally an upgrade check 100 ms later.
     */
    @Override
    protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
        Beta.init(VellezaApplication.getInstance(), VellezaApplication.getInstance().isApkInDebug());
        immersionBar.transparentBar().navigationBarAlpha(0.075f).fullScreen(true);
        setContentView(R.layout.activity_login);
        forgetPasswordView = ViewUtils.findView(this, R.id.tv_forget_password);
        forgetPasswordView.setText(forgetPasswordView.getText() + "?");
        accountLayout = ViewUtils.findView(this, R.id.input_user);
        accountInput = accountLayout.getEditText();
        passwordLayout = ViewUtils.findView(this, R.id.input_password);
        EditTextClearable clearable = EditTextClearable.addClearable(accountInput);
        //部分版本，需要改位置和提示语
        if ("mainBase".equals("mandiRobot")) {
            accountInput.setHint(R.string.login_name_or_phone);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) clearable.btn_clear.getLayoutParams();
            layoutParams.rightMargin = DensityUtils.dpToPx(activity, 16f);
        }

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Any change to the account clears the password, so a password can never stay paired
            // with a different account than the one it was typed or restored for.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(passwordLayout.getEditText().getText().toString())) {
                    passwordLayout.getEditText().setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                activityHelper.onViewEvent(accountInput.getId(), s);
            }
        });

        accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Next and none both move focus to the password field, so a keyboard that reports
                // no specific action still advances.
                if (id == EditorInfo.IME_ACTION_NEXT || id == EditorInfo.IME_ACTION_NONE) {
                    passwordLayout.getEditText().requestFocus();
                    return true;
                }
                return false;
            }
        });
        passwordLayout.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go or send starts a login with a null view; attemptLogin checks for a null
                // throttle at each use, so this path works without throttling.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND) {
                    LoginPermissions.requestLogin(LoginActivity.this, null);
                    return true;
                }
                return false;
            }
        });
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityWithTransition(new Intent(activity, ForgetPasswordActivity.class));
            }
        });

        // Reading config runs off the main thread, and only the view updates are posted back to
        // the main scheduler.
        Schedulers.ioScheduler.execute(new Runnable() {
            @Override
            public void run() {
                lastUser = VellezaConfig.getConfig(Config.CurUser, VellezaUser.class);
                if (null != lastUser) {
                    Schedulers.mainScheduler.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The account must be set before the password, because setting the
                            // account fires the watcher that clears the password field. The
                            // password is decoded with the account as input, matching how
                            // attemptLogin stores it through CredentialEncoder.encode(account,
                            // password).
                            accountInput.setText(lastUser.getAccount());
                            passwordLayout.getEditText().setText(CredentialEncoder.decode(lastUser.getAccount(), lastUser.getPwd()));
                        }
                    });
                }
            }
        });

        activityHelper.onViewEvent(R.id.btn_login, findViewById(R.id.btn_login));
        activityHelper.onViewEvent(R.id.btn_register, findViewById(R.id.btn_register));
        activityHelper.onViewEvent(R.id.tv_forget_password, forgetPasswordView);

        LinearLayout privacyPolicyLayout = PrivacyPolicyActivity.createAgreementLinks(this, true);
        // Keep the privacy policy bar clear of the navigation bar
        if (ImmersionBar.hasNavigationBar(this)) {
            // The bottom margin grows by the navigation bar height; for example, a 48 px bar adds
            // 48 px to the existing margin.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) privacyPolicyLayout.getLayoutParams();
            marginLayoutParams.bottomMargin += ImmersionBar.getNavigationBarHeight(this);
        }

        activityHelper.setupViews();
        postDelayed3(new Runnable() {
            @Override
            public void run() {
                Beta.checkUpgrade(true, false);
            }
        }, 100);
    }

    /**
     * The app state, JPush init and SDK memory hook all run before super.onCreate, so they are in
     * place before the base class builds the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.info(className, "onCreate():" + this.toString());
        AppState.getInstance().setState(2);
        ThirdPartySDKJavaMemoryOptimize.noOp();
        cn.jpush.android.api.JPushInterface.init(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Screen width and height are saved again every time the window gains focus, so the config
     * follows the current display size.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            VellezaConfig.saveConfig(Config.ScreenWidth, displayMetrics.widthPixels);
            VellezaConfig.saveConfig(Config.ScreenHeight, displayMetrics.heightPixels);
        }
    }

    @Override
    protected void onResume() {
        logger.info(className, "onResume():" + this.toString());
        super.onResume();

    }

    @Override
    protected void onStart() {
        logger.info(className, "onStart():" + this.toString());
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logger.info(className, "onSaveInstanceState():" + this.toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        logger.info(className, "onPause():" + this.toString());
        super.onPause();
    }

    /**
     * A dialog still showing when the activity is destroyed would leak its window, so it is
     * dismissed before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        logger.info(className, "onDestroy():" + this.toString());
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Called from the layout's click handler; permission handling comes first, and the permission
     * result arrives through onRequestPermissionsResult.
     */
    public void login(View view) {
        LoginPermissions.requestLogin(this, view);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LoginPermissions.onLoginPermissionResult(this, requestCode, grantResults);
    }

    /**
     * Validates the input, then runs the login request through helper. doInBackground builds and
     * sends the request and posts the result, and onResult or onError finish on the UI side.
     */
    void attemptLogin(View view) {
        logger.debug("TTT", "配置IM");

        VellezaConfig.switchVideoPlatform(false);
        final String account = accountInput.getText().toString().trim();
        final String password = passwordLayout.getEditText().getText().toString().trim();

        // A rapid repeat tap returns at once. Otherwise the throttle stays locked until the dialog
        // is dismissed, onError or onResult runs, or a validation check fails.
        RequestThrottle throttle = RequestThrottle.getOrCreate(view);
        if (throttle != null) {
            if (throttle.isRapidRepeat()) {
                return;
            }
            throttle.locked = true;
        }

        // The dialog is built only once per activity, so its dismiss override releases the
        // throttle from the first attempt that created it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    loadingDialog.cancelAnim();
                    if (throttle != null) {
                        throttle.locked = false;
                    }
                }
            };
            loadingDialog.setInfo(R.string.on_login);
            dialogs.add(loadingDialog);
        }
        logger.info(className, "-------------------login----------------------------");
        final String imei = VellezaConfig.getDeviceId(activity);
        VellezaApplication.getInstance().Imei = imei;
        // Each early return unlocks the throttle so the next tap is accepted. A password shorter
        // than 6 characters returns without a toast.
        if (TextUtils.isEmpty(account)) {
            if (throttle != null) {
                throttle.locked = false;
            }
            showToastRes(R.string.tips_account_can_not_be_null);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            if (throttle != null) {
                throttle.locked = false;
            }
            showToastRes(R.string.tips_password_can_not_be_null);
            return;
        }
        if (password.length() < 6) {
            if (throttle != null) {
                throttle.locked = false;
            }
            return;
        }
        hideInputMethod(view);
        loadingDialog.show();

        Api api = DeviceSupportHelper.query(5, Api.R_loginUser_V2);
        helper.execute(api, new ApiAction() {
            @Override
            public void doInBackground(Api api, Handler callBackHandler) {
                // Dots are replaced with ^ after joining the parts; for example, imei "abc",
                // package "com.velleza.smartrobot" and versionCode 12 give
                // "A_abc_com^velleza^smartrobot_examplecorp_12_pro".
                String vellezaToken = "A_" + imei + "_" + getPackageName() + "_examplecorp_" + VellezaApplication.getInstance().packageInfo.versionCode + "_pro";
                vellezaToken = vellezaToken.replaceAll("\\.", "^");

                Locale locale = VellezaApplication.getInstance().getResources().getConfiguration().locale;
                // JSONObject.quote adds its own quotes and escapes, so LoginName and PassWord have
                // none in the pattern. TimeOffsetMin is the raw offset in minutes, so UTC+8 gives
                // 28800000 / 60000 = 480. lan joins language and country, as in "en-US".
                String data = String.format("{'LoginName':%s,'PassWord':%s,'Key':'%s','Str':'%s','TimeOffsetMin':%s,'lan':'%s','ApplePushToken':''}", JSONObject.quote(account), JSONObject.quote(password), "YOUR_API_KEY", vellezaToken, TimeZone.getDefault().getRawOffset() / (1000 * 60), locale.getLanguage
                        () + "-" + locale.getCountry());
                VellezaUser vellezaUser = manager.requestObject(api.name(), data, VellezaUser.class);
                if (null != vellezaUser) {
                    // The token is saved only when the server returned a user; the UCS setup below
                    // also depends on that user.
                    VellezaConfig.saveConfig(Config.VellezaToken, vellezaToken);
                    boolean shouldRegisterUcsClient = DeviceSupportHelper.query(3, Boolean.TRUE, vellezaUser);
                    if (shouldRegisterUcsClient) {
                        //注册云之讯子账号
                        String curUcsUser = null;
                        UcsClient ucsClient = VellezaConfig.getConfig(Config.CurUcsClientUser, UcsClient.class);
                        // A stored client is reused only when it maps to this login name;
                        // otherwise a user id is derived from the login name and looked up or
                        // created.
                        if (null != ucsClient && ucsClient.isMappedRobotAccount(vellezaUser.getLoginName())) {
                            curUcsUser = ucsClient.userId;
                        }
                        if (null == curUcsUser) {
                            try {
                                curUcsUser = UcsClient.convertRobotAccountToUserId(vellezaUser.getLoginName());
                                // Polls every 100 ms until ConnectionService.isSwitchPlatform is
                                // false before calling UscSDK.
                                while (ConnectionService.isSwitchPlatform) {
                                    Thread.sleep(100);
                                }
                                ucsClient = UscSDK.getUcsClientUser(curUcsUser);//先判断是否已经注册了。
                                if (null == ucsClient) {
                                    JSONObject respObj = UscSDK.createClient(curUcsUser, vellezaUser.getNickName(), "");
                                    JSONObject resp = respObj.optJSONObject("resp");
                                    String respCode = resp.optString("respCode");
                                    // Only the response code "000000" counts as created; any other
                                    // code is logged, and ucsClient stays null.
                                    if ("000000".equals(respCode)) {
                                        ucsClient = JsonUtils.fromJson(resp.optJSONObject("client"), UcsClient.class);
                                        ucsClient.userId = curUcsUser;
                                    } else {
                                        logger.info(className, "注册云之讯子账号失败,userId=" + curUcsUser + ",");
                                    }
                                } else {
                                    ucsClient.userId = curUcsUser; //userId没有，赋值一下
                                }

                            } catch (Exception e) {
                                // A failure here is only printed, and the login still continues
                                // without a UCS client.
                                e.printStackTrace();
                            }
                        }
                        logger.info(className, "CurrentUcsUser:" + curUcsUser);
                        if (ucsClient != null) {
                            vellezaUser.mUcsClient = ucsClient;
                        }
                    }
                }
                // The user is posted to the callback handler even when it is null.
                android.os.Message.obtain(callBackHandler, 0, vellezaUser).sendToTarget();
            }

            @Override
            public boolean isSuccess(Object obj) {
                return super.isSuccess(obj);
            }

            @Override
            public void onError(Throwable e) {
                if (throttle != null) {
                    throttle.locked = false;
                }
                loadingDialog.dismiss();
                showToastRes(R.string.tips_login_fail);
            }

            @Override
            public void onResult(Object obj, boolean isInMainThread) {
                if (throttle != null) {
                    throttle.locked = false;
                }
                final VellezaUser vellezaUser = (VellezaUser) obj;
                // Shared last step: dismiss the dialog, open MainActivity, save the MQTT config
                // and device id, then finish. Without a UCS client it runs directly; otherwise it
                // runs after the UCS login callback.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        startActivityWithTransition(new Intent(activity, MainActivity.class));
                        IotConfig mainIotConfig = new IotConfig();
                        mainIotConfig.token = account;
                        mainIotConfig.serviceType = BaseIotServiceEngine.ServiceType.MQTT;
                        // The topic joins account, package and imei, for example
                        // "user1_com.velleza.smartrobot_abc".
                        mainIotConfig.topic = String.format("%s_%s_%s", account, getPackageName(), imei);
                        mainIotConfig.account = CredentialEncoder.encode(account, password);
                        mainIotConfig.deviceId = "123";
                        VellezaConfig.saveConfig(Config.CurMainIotConfig, mainIotConfig);
                        VellezaConfig.saveConfig(Config.DeviceIEMI, imei);

                        logger.info(className, "登录成功！！！！！！");
                        finish();
                    }
                };
                if (isInMainThread) {
                    if (!TextUtils.isEmpty(vellezaUser.getJiGuangId())) {
                        cn.jpush.android.api.JPushInterface.setAlias(activity.getApplicationContext(), 1, vellezaUser.getJiGuangId());
                    }
                    vellezaUser.setAccount(account);
                    // The password is stored encoded with the account, the same pair that the
                    // restore step decodes.
                    vellezaUser.setPwd(CredentialEncoder.encode(account, password));
                    vellezaUser.setLogined(true);
                    vellezaUser.setLastLoginedTime(System.currentTimeMillis());
                    VellezaConfig.saveConfig(Config.CurUser, vellezaUser);
                    if (vellezaUser.mUcsClient != null) {
                        final UcsClient ucsClient = vellezaUser.mUcsClient;
                        VellezaConfig.saveConfig(VellezaConfig.Config.CurUcsClientUser, ucsClient);
                        logger.info(className, "云之讯登录token:***");
                        MainApplication.connect(vellezaUser.mUcsClient.loginToken, new SoftReference<>(new ILoginListener() {
                            @Override
                            public void onLogin(UcsReason ucsReason) {
                                // For reason 300107 the listener removes itself and saves the UCS
                                // user to the local database. For any other reason it logs and
                                // dismisses the dialog, and the final runnable is posted to the UI
                                // thread in both cases.
                                if (300107 == ucsReason.getReason()) {
                                    UCSManager.removeLoginListener(this);
                                    UserInfo userInfo = new UserInfo(ucsClient.userId, ucsClient.friendlyName, 1, 1);
                                    UserInfoDBManager.getInstance().insert(userInfo, ucsClient.loginToken);
                                } else {
                                    logger.info(className, "yunzhixun login failed:reason:" + ucsReason.getReason() + ",msg:" + ucsReason.getMsg());
                                    loadingDialog.dismiss();
                                }
                                runOnUiThread(runnable);
                            }
                        }));
                    } else {
                        runnable.run();
                    }
                } else {
                    loadingDialog.dismiss();
                    showToastRes(R.string.tips_login_fail);
                }
            }
        });
    }

    public void test(View view) {
    }

    public void register(View view) {
        startActivityWithTransition(new Intent(activity, RegisterActivity.class));
    }

    /**
     * With result code 1002 and data present, the returned NAME extra fills the account field and
     * the password is emptied.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1002 && data != null) {
            String name = data.getStringExtra("NAME");
            accountLayout.getEditText().setText(name);
            passwordLayout.getEditText().setText("");
        }
    }
}
