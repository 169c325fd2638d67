package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.CeilingLED;
import com.quavarel.mobile.sdk.dev.ColorLED;
import com.quavarel.mobile.sdk.dev.DeviceMgr;
import com.quavarel.mobile.sdk.dev.DimmingLED;
import com.quavarel.mobile.sdk.dev.LEDLight;
import com.quavarel.mobile.sdk.dev.TempAdjustingLED;
import com.quavarel.mobile.sdk.dev.WhiteLED;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.ToolbarController;
import com.velleza.smarthome.cylife.util.DeviceUtils;

/**
 * 新增灯光模式: 输入名称, 选择颜色/亮度/色温 (按灯的类型), 保存到云端后通知目标页面刷新模式列表
 */
public class LedModeConfigDialogFragment extends BaseCyDialogFragment implements View.OnClickListener {
    // the request code AbstractLEDLightControlFragment.onActivityResult expects
    private static final int REQUEST_CODE = -2004457882;
    // ColorPaletteDialogFragment reports the picked color with this request code
    private static final int COLOR_REQUEST_CODE = -2004457831;

    Activity activity;
    Handler handler = new Handler(Looper.getMainLooper());
    private ToolbarController progressHost;

    private LEDLight led;
    private EditText nameInput;
    private SeekBar brightnessSeekBar, colorTempSeekBar;
    private GradientDrawable colorDrawable;
    private int selectedColor;

    public static void showConfigDialog(AppCompatActivity context, AbstractLEDLightControlFragment targetFragment, String devId) {
        Bundle args = new Bundle();
        args.putString("dev_id", devId);
        LedModeConfigDialogFragment fragment = new LedModeConfigDialogFragment();
        fragment.setArguments(args);
        if (targetFragment != null) fragment.setTargetFragment(targetFragment, REQUEST_CODE);
        fragment.show(context.getSupportFragmentManager(), "LedModeConfigDialogFragment");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        progressHost = ((ToolbarController.ToolbarControllerGetter) context).getToolbarController();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.5f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable(0x0));
        window.setAttributes(lp);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment target = getTargetFragment();
        if (target instanceof AbstractLEDLightControlFragment) {
            // the light the control page shows, so the new mode lands in its list
            led = (LEDLight) ((AbstractLEDLightControlFragment) target).device;
        } else {
            led = (LEDLight) DeviceMgr.getDeviceById(getArguments().getString("dev_id"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cy_fragment_led_mode_config_dialog, null);
        nameInput = (EditText) root.findViewById(R.id.et_name);
        Button colorButton = (Button) root.findViewById(R.id.btn_light_color);
        brightnessSeekBar = (SeekBar) root.findViewById(R.id.seekbar_brightness);
        colorTempSeekBar = (SeekBar) root.findViewById(R.id.seekbar_color_temp);
        colorButton.setOnClickListener(this);
        root.findViewById(R.id.btn_cancel).setOnClickListener(this);
        root.findViewById(R.id.btn_confirm).setOnClickListener(this);

        brightnessSeekBar.setMax(255);
        colorTempSeekBar.setMax(255);
        brightnessSeekBar.setProgress(getBrightness());

        // only the settings this kind of light has
        boolean supportsColor = led instanceof ColorLED;
        boolean supportsColorTemp = led instanceof TempAdjustingLED;
        boolean supportsBrightness = DeviceUtils.isSupportedLed(led);
        root.findViewById(R.id.ll_color).setVisibility(supportsColor ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.tv_brightness).setVisibility(supportsBrightness ? View.VISIBLE : View.GONE);
        brightnessSeekBar.setVisibility(supportsBrightness ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.tv_color_temp).setVisibility(supportsColorTemp ? View.VISIBLE : View.GONE);
        colorTempSeekBar.setVisibility(supportsColorTemp ? View.VISIBLE : View.GONE);

        colorDrawable = (GradientDrawable) colorButton.getBackground().mutate();
        if (supportsColor) {
            ColorLED colorLED = (ColorLED) led;
            selectedColor = 0xFF000000 | (colorLED.getRed() << 16) | (colorLED.getGreen() << 8) | colorLED.getBlue();
            colorDrawable.setColor(selectedColor);
        }
        if (supportsColorTemp) {
            colorTempSeekBar.setProgress(((TempAdjustingLED) led).getColorTemperature());
        }
        return root;
    }

    private int getBrightness() {
        if (led instanceof ColorLED) return ((ColorLED) led).getBrightness();
        if (led instanceof WhiteLED) return ((WhiteLED) led).getBrightness();
        if (led instanceof DimmingLED) return ((DimmingLED) led).getBrightness();
        if (led instanceof TempAdjustingLED) return ((TempAdjustingLED) led).getBrightness();
        if (led instanceof CeilingLED) return ((CeilingLED) led).getBrightness();
        return 255;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COLOR_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            selectedColor = data.getIntExtra("SelectColor", selectedColor);
            colorDrawable.setColor(selectedColor);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismissAllowingStateLoss();
        } else if (id == R.id.btn_light_color) {
            ColorPaletteDialogFragment.show((AppCompatActivity) activity, this, selectedColor);
        } else if (id == R.id.btn_confirm) {
            String name = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                progressHost.setTitleResArgs(R.string.cy_tips_input_not_null);
                return;
            }
            // the SDK takes 1 for the parts a light does not have
            int red = 1, green = 1, blue = 1, colorTemp = 1;
            if (led instanceof ColorLED) {
                red = selectedColor >> 16 & 0xFF;
                green = selectedColor >> 8 & 0xFF;
                blue = selectedColor & 0xFF;
            }
            if (led instanceof TempAdjustingLED) {
                colorTemp = colorTempSeekBar.getProgress();
            }
            // shown here: the callback proxy does not pass LEDLight.addMode's onStart on
            progressHost.setSubtitle(activity.getString(R.string.cy_submitting));
            led.addMode(name, red, green, blue, brightnessSeekBar.getProgress(), colorTemp,
                    InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                        @Override
                        public void onError(final int code, String msg) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressHost.refresh();
                                    progressHost.setTitleArgs(ErrorMessages.getMessage(code));
                                }
                            });
                        }

                        // LEDLight.addMode reports the saved mode through onSuccess
                        @Override
                        public void onSuccess() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressHost.refresh();
                                    progressHost.setTitleResArgs(R.string.cy_tips_operate_successed);
                                    Fragment target = getTargetFragment();
                                    if (target != null) {
                                        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                                    }
                                    dismissAllowingStateLoss();
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                        }
                    }));
        }
    }
}
