/*
 * Drives a control screen for one LED light: it queries the device's status and saved modes in the
 * background, then shows them in a power button, a color swatch, brightness and color-temperature
 * seek bars and a list of modes. Subclasses supply a type check, run in onCreate, and a bit mask
 * of supported features, which onViewCreated turns into the four supports flags that hide unused
 * controls. Each user action (power toggle, seek bar release, palette result, mode tap or delete)
 * sends one command to the device with a StatusCallback whose methods post their UI work to
 * mainHandler. After a query or command ends, onOperationSucceeded re-reads the device object and
 * redraws the controls from it.
 */
package com.velleza.smarthome.cylife.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quavarel.mobile.sdk.dev.DeviceControlBiz;
import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.bean.LEDMode;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.dev.CeilingLED;
import com.quavarel.mobile.sdk.dev.ColorLED;
import com.quavarel.mobile.sdk.dev.DeviceDataCenter;
import com.quavarel.mobile.sdk.dev.DimmingLED;
import com.quavarel.mobile.sdk.dev.DumbDevice;
import com.quavarel.mobile.sdk.dev.LEDLight;
import com.quavarel.mobile.sdk.dev.LEDModeBiz;
import com.quavarel.mobile.sdk.dev.Light;
import com.quavarel.mobile.sdk.dev.TempAdjustingLED;
import com.quavarel.mobile.sdk.dev.WhiteLED;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;
import com.velleza.smarthome.cylife.R;
import com.velleza.smarthome.cylife.util.DimenUtil;
import com.velleza.smarthome.cylife.widgets.BottomMenu;
import com.velleza.smarthome.cylife.widgets.LightView;

import java.util.List;

import org.json.JSONObject;

/**
 * Also acts as click listener for the power and color buttons and as change listener for both seek
 * bars. The callbacks tell their sources apart by view id or by comparing against the stored seek
 * bar fields.
 */
public abstract class AbstractLEDLightControlFragment extends BaseDeviceControlFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    protected Button powerButton;
    protected Button colorButton;
    protected Button addModeButton;
    protected LightView lightView;

    protected TextView colorText, colorTempText, brightnessText, ledModeText;
    protected View ledModeLine;
    protected RecyclerView ledModeList;
    protected SeekBar colorTempSeekBar, brightnessSeekBar;

    /**
     * Set from getSupportFlags in onViewCreated and false until then. They gate both visibility
     * and which device casts are attempted, so a true flag requires the device to be of the
     * matching SDK type; for example, supportsColorTemp requires a TempAdjustingLED.
     */
    boolean supportsColor, supportsBrightness, supportsColorTemp, supportsMode;

    /**
     * Local mirror of the device's switch state. onClick flips it before sending open or close,
     * and onOperationSucceeded overwrites it from the device.
     */
    protected boolean powerOn;
    /**
     * Background of colorButton, recolored to show the light's current color.
     */
    protected GradientDrawable colorDrawable;

    /**
     * Stays null unless supportsMode is set, so code that reloads the list checks for null first.
     */
    protected BaseQuickAdapter<LEDMode, BaseViewHolder> modeAdapter = null;

    /**
     * Runs both network queries on a background thread. Index 0 of captured holds the LED mode
     * list result and index 1 the device status result. The Runnable is wrapped by
     * InnerClassHelper with this fragment as its outer instance. The loading indicator is posted
     * first, and every outcome branch below dismisses it.
     */
    @Override
    protected void queryDeviceStatus() {
        ThreadUtils.runInBackground(InnerClassHelper.createProxyInnerClassInstance(true, this, new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(activity.getString(R.string.cy_loading));
                    }
                });
                final HttpResult[] captured = new HttpResult[2];
                captured[0] = LEDModeBiz.queryLEDLightModes(device.getId());

                // The status query goes through the hub with the command "query" and an empty
                // payload. typeCode is built from the device type and product code.
                String typeCode = DeviceCommands.typeName(device.getType(), device.getProductCode());
                captured[1] = DeviceControlBiz.commit(
                        DeviceDataCenter.getHubDeviceId(), typeCode, "query", "", device.getAddr(), device.getId(), device.getProductCode());

                ((DumbDevice) device).setAvailableByRetCode(captured[1].code);
                // Availability is updated from the status code whether or not the query succeeded.
                // On success the JSON payload is parsed into the device. A parse exception is only
                // printed, so the mode list below is still applied and the outcome is still judged
                // by the two result codes.
                if (captured[1].isSuccess()) {
                    LEDLight led = (LEDLight) device;
                    try {
                        led.setLedStatus((JSONObject) captured[1].data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The mode list is stored on the device only on success; otherwise the list stored
                // earlier stays.
                if (captured[0].isSuccess()) {
                    ((LEDLight) device).setLEDModeList((List<LEDMode>) captured[0].data);
                }
                // Three outcomes follow: both failed, exactly one failed, or both succeeded. When
                // both fail, the mode query's error message becomes the title.
                // onOperationSucceeded still runs, so the controls redraw from whatever the device
                // object already holds.
                if (!captured[0].isSuccess() && !captured[1].isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            pageHost.setTitleArgs(ErrorMessages.getMessage(captured[0].code), new int[]{});
                            onOperationSucceeded();
                            onOperationFinished();
                        }
                    });
                } else if (!captured[0].isSuccess() || !captured[1].isSuccess()) {
                    // Exactly one query failed. A failure shows its message as the title unless
                    // its code is 58, and it sets handled only if it is a login error; a success
                    // sets handled. Example: modes fail with a non-login code, status succeeds and
                    // the codes differ. Index 0 sets the title and index 1 sets handled, so the
                    // controls redraw and the operation finishes.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            boolean handled = false;
                            for (int i = 0; i < captured.length; i++) {
                                if (!captured[i].isSuccess()) {
                                    if (captured[i].code != 58) {
                                        pageHost.setTitleArgs(ErrorMessages.getMessage(captured[i].code), new int[]{});
                                    }
                                    handled = handled || ErrorMessages.isLoginError(captured[i].code);
                                } else {
                                    handled = true;
                                }
                                // both queries failed with the same code: report it once and stop
                                if (captured[0].code == captured[1].code) {
                                    // Returning here skips both onOperationSucceeded and
                                    // onOperationFinished for this query. The loading indicator
                                    // was already dismissed above.
                                    return;
                                }
                            }
                            // Redraws only if some query succeeded or a failure was a login error;
                            // onOperationFinished runs either way.
                            if (handled) {
                                onOperationSucceeded();
                            }
                            onOperationFinished();
                        }
                    });
                } else {
                    // Both succeeded: dismiss loading, redraw from the freshly loaded device, then
                    // finish.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            onOperationSucceeded();
                            onOperationFinished();
                        }
                    });
                }
            }
        }));
    }

    /**
     * Rebuilds the controls from the device object. It is called after every query and command,
     * including error paths, so the widgets return to whatever the device reports. It reads views
     * bound in onViewCreated, so those must be bound before it runs.
     */
    @Override
    protected void onOperationSucceeded() {
        super.onOperationSucceeded();
        powerOn = ((DumbDevice) device).getSwitchStatus() == DumbDevice.SwitchStatus.ON;
        // Shows "OFF" when the light is off and empty text when it is on.
        powerButton.setText(powerOn ? "" : "OFF");

        lightView.setLightStatus(powerOn);
        // Brightness is read through the concrete SDK type, and the bar's range is 0 to 255, set
        // in onViewCreated. A device of none of these five types leaves the bar where it is.
        if (supportsBrightness) {
            if (device instanceof ColorLED) {
                brightnessSeekBar.setProgress(((ColorLED) device).getBrightness());
            } else if (device instanceof WhiteLED) {
                brightnessSeekBar.setProgress(((WhiteLED) device).getBrightness());
            } else if (device instanceof DimmingLED) {
                brightnessSeekBar.setProgress(((DimmingLED) device).getBrightness());
            } else if (device instanceof TempAdjustingLED) {
                brightnessSeekBar.setProgress(((TempAdjustingLED) device).getBrightness());
            } else if (device instanceof CeilingLED) {
                brightnessSeekBar.setProgress(((CeilingLED) device).getBrightness());
            }
        }
        // The cast requires a TempAdjustingLED whenever color temperature is flagged as supported.
        if (supportsColorTemp) {
            colorTempSeekBar.setProgress(((TempAdjustingLED) device).getColorTemperature());
        }
        // Packs the three channels as 0xRRGGBB, then forces full alpha. For example, red 0x12,
        // green 0x34 and blue 0x56 give 0x123456 and then 0xFF123456 for both drawables. All-zero
        // channels leave the swatch and the light view unchanged.
        if (supportsColor) {
            ColorLED led = (ColorLED) device;
            int rgb = (led.getRed() << 16) | (led.getGreen() << 8) | led.getBlue();
            if (rgb != 0) {
                rgb |= 0xFF000000;
                colorDrawable.setColor(rgb);
                lightView.setLightColor(rgb);
            }
        }
        // The mode list refreshes only when modes are supported and the adapter exists.
        if (supportsMode && null != modeAdapter) {
            modeAdapter.setNewData(((LEDLight) device).getLEDModeList());
        }
    }

    /**
     * Checked in onCreate; returning false there aborts creation with an exception.
     */
    protected abstract boolean isSupportedType();

    /**
     * Fails fast with UnsupportedOperationException when the subclass rejects the device. When no
     * device is set, the message shows null in place of the type name.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isSupportedType()) {
            throw new UnsupportedOperationException("Unsupported Device Type:" + (null != device ? device.getType().getName() : null));
        }
    }

    /**
     * Each row binds only the mode name into tv_item_name. It is used in onViewCreated only when
     * modes are supported.
     */
    @Override
    protected BaseQuickAdapter createAdapter(){
        return new BaseQuickAdapter<LEDMode, BaseViewHolder>(R.layout.cy_rv_item_layout) {

            @Override
            protected void convert(BaseViewHolder helper, LEDMode item) {
                helper.setText(R.id.tv_item_name, item.getName());
            }
        };
    }

    /**
     * Binds views from rootView, which onCreateView inflated, then decodes the feature flags and
     * hides each control whose feature is off. Both seek bars get a 0 to 255 range before any
     * progress is set on them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        powerButton = (Button) rootView.findViewById(R.id.btn_power);
        colorButton = (Button) rootView.findViewById(R.id.btn_light_color);
        addModeButton = (Button) rootView.findViewById(R.id.btn_mode_add);

        lightView = (LightView) rootView.findViewById(R.id.mLightView);

        colorText = (TextView) rootView.findViewById(R.id.tv_color);

        colorTempText = (TextView) rootView.findViewById(R.id.tv_color_temp);
        brightnessText = (TextView) rootView.findViewById(R.id.tv_brightness);

        ledModeText = (TextView) rootView.findViewById(R.id.tv_led_mode);
        ledModeLine = rootView.findViewById(R.id.line_led_mode);
        ledModeList = (RecyclerView) rootView.findViewById(R.id.rv_led_modes);
        colorTempSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_color_temp);
        brightnessSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_brightness);

        powerButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);

        colorTempSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setOnSeekBarChangeListener(this);

        brightnessSeekBar.setMax(255);
        colorTempSeekBar.setMax(255);

        // bit flags: 1 color, 2 brightness, 4 color temperature, 8 modes
        int flags = getSupportFlags();
        supportsColor = (flags & 1) == 1;
        supportsBrightness = (flags & 2) == 2;
        supportsColorTemp = (flags & 4) == 4;
        supportsMode = (flags & 8) == 8;

        colorText.setVisibility(supportsColor ? View.VISIBLE : View.GONE);
        colorButton.setVisibility(supportsColor ? View.VISIBLE : View.GONE);
        // The cast requires the button's layout background to be a GradientDrawable. It is taken
        // even when color is unsupported.
        colorDrawable = (GradientDrawable) colorButton.getBackground();

        brightnessText.setVisibility(supportsBrightness ? View.VISIBLE : View.GONE);
        brightnessSeekBar.setVisibility(supportsBrightness ? View.VISIBLE : View.GONE);

        colorTempText.setVisibility(supportsColorTemp ? View.VISIBLE : View.GONE);
        colorTempSeekBar.setVisibility(supportsColorTemp ? View.VISIBLE : View.GONE);

        ledModeText.setVisibility(supportsMode ? View.VISIBLE : View.GONE);
        ledModeLine.setVisibility(supportsMode ? View.VISIBLE : View.GONE);
        ledModeList.setVisibility(supportsMode ? View.VISIBLE : View.GONE);
        addModeButton.setVisibility(supportsMode ? View.VISIBLE : View.GONE);
        // With mode support on, this wires the add button to the config dialog, sets up the list's
        // layout and dividers, and attaches the adapter with its tap and long-press handlers.
        // Without it, modeAdapter stays null.
        if (supportsMode) {
            addModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LedModeConfigDialogFragment.showConfigDialog(activity, AbstractLEDLightControlFragment.this, device.getId());
                }
            });
            ledModeList.setLayoutManager(new LinearLayoutManager(activity));
            ledModeList.setItemAnimator(new DefaultItemAnimator());
            ledModeList.addItemDecoration(new RecyclerView.ItemDecoration() {
                // Divider metrics are computed on the first getItemOffsets call, with a
                // dividerHeight of 0 meaning not yet set. The inset is 16 times the height; if one
                // dp is 3 px, the inset is 48 px.
                Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                int dividerHeight = 0, dividerInset;

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (dividerHeight == 0) {
                        dividerHeight = DimenUtil.dpToPx(activity, 1f);
                        dividerInset = dividerHeight * 16;
                        dividerPaint.setColor(Color.LTGRAY);
                    }
                    // Only adapter position 0 reserves space above itself for a top line; every
                    // item reserves one line below.
                    outRect.top = parent.getChildAdapterPosition(view) == 0 ? dividerHeight : 0;
                    outRect.bottom = dividerHeight;
                }

                @Override
                public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                    // Draws a line under each attached child except the last. It also draws a line
                    // above the child at adapter position 0 when that child is attached and not
                    // last. Lines start after the left padding plus the inset and end at the right
                    // padding.
                    int childCount = parent.getChildCount();
                    int left = parent.getPaddingLeft() + dividerInset;
                    int right = parent.getWidth() - parent.getPaddingRight();
                    for (int i = 0; i < childCount - 1; i++) {
                        View child = parent.getChildAt(i);
                        int position = parent.getChildAdapterPosition(child);
                        canvas.drawRect(left, child.getBottom(), right, child.getBottom() + dividerHeight, dividerPaint);
                        if (position == 0) {
                            canvas.drawRect(left, child.getTop() - dividerHeight, right, child.getTop(), dividerPaint);
                        }
                    }
                }
            });
            // The adapter starts with the list already stored on the device, which may come from
            // an earlier query.
            modeAdapter = createAdapter();
            modeAdapter.bindToRecyclerView(ledModeList);
            modeAdapter.setNewData(((LEDLight) device).getLEDModeList());
            // A long press opens a two-item bottom menu: delete or cancel. Positions outside the
            // adapter return true without showing the menu.
            modeAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    if (position < 0 || position >= adapter.getItemCount()) return true;
                    Resources resources = activity.getResources();
                    // colors and items are parallel two-element arrays handed to BottomMenu.
                    final int[] colors = new int[]{0x88FF0000, 0xFF0000FF};
                    final LEDMode mode = (LEDMode) adapter.getItem(position);
                    final String[] items = new String[]{resources.getString(R.string.cy_delete), resources.getString(R.string.cy_cancel)};
                    BottomMenu menu = new BottomMenu(activity, 0, new BottomMenu.OnMenuItemClickListener() {
                        @Override
                        public void onItemSelected(final PopupWindow window, int position) {
                            Log.w(tag, "onItemClick:" + position);
                            switch (position) {
                                case 0:
                                    ((LEDLight) device).deleteMode(mode, InnerClassHelper.createProxyInnerClassInstance(window, new StatusCallback() {
                                        @Override
                                        public void onSuccess() {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pageHost.setSubtitle("");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(final int errorCode, String msg) {
                                            // An error refreshes the page, shows the error as the
                                            // title and closes the menu, without reloading the
                                            // list.
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pageHost.refresh();
                                                    pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode), new int[]{});
                                                    window.dismiss();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFinish() {
                                            // On finish the menu closes and the list reloads from
                                            // the mode list stored on the device.
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pageHost.refresh();
                                                    pageHost.setTitleResArgs(R.string.cy_tips_operate_successed, new int[]{});
                                                    window.dismiss();
                                                    modeAdapter.setNewData(((LEDLight) device).getLEDModeList());
                                                }
                                            });
                                        }
                                    }));
                                    break;
                                case 1:
                                    window.dismiss();
                                    break;
                            }
                        }
                    }, colors, items);
                    menu.show(rootView);
                    return true;
                }
            });
            modeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                // Tapping a row applies that mode to the device. When the call finishes, the page
                // refreshes and the controls redraw from the device.
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    ((LEDLight) device).applyMode(modeAdapter.getItem(position), InnerClassHelper.createProxyInnerClassInstance(AbstractLEDLightControlFragment.this, new StatusCallback() {
                        @Override
                        public void onSuccess() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pageHost.setSubtitle("");
                                }
                            });
                        }

                        @Override
                        public void onError(final int errorCode, String msg) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pageHost.refresh();
                                    pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode), new int[]{});
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pageHost.refresh();
                                    onOperationSucceeded();
                                }
                            });
                        }
                    }));
                }
            });
        }


        // The light preview is hidden when it would show neither color nor brightness.
        if (!supportsBrightness && !supportsColor) {
            lightView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the status query before inflating, so the background work runs while the view is
     * created. The layout is inflated without a parent, and rootView is kept for onViewCreated and
     * the bottom menu.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        queryDeviceStatus();
        rootView = inflater.inflate(R.layout.cy_fragment_controller_led_light, null);
        return rootView;
    }

    /**
     * For the power button, powerOn is flipped first and the open or close call is chosen from the
     * new value. Light is tested before the LED types, so a device that is both takes the Light
     * branch. A device of none of these types gets no command.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_power) {
            powerOn = !powerOn;
            // One callback serves whichever of open or close runs. Success only clears the
            // subtitle; the redraw happens on finish or error.
            StatusCallback callback = InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                @Override
                public void onSuccess() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.setSubtitle("");
                        }
                    });
                }

                @Override
                public void onError(final int errorCode, String msg) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.refresh();
                            pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode), new int[]{});
                            // On error powerOn is flipped back, then onOperationSucceeded redraws
                            // and sets powerOn from the device's switch state.
                            powerOn = !powerOn;
                            onOperationSucceeded();
                        }
                    });
                }

                @Override
                public void onFinish() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.refresh();
                            onOperationSucceeded();
                        }
                    });
                }
            });
            if (device instanceof Light) {
                if (powerOn) {
                    ((Light) device).open(callback);
                } else {
                    ((Light) device).close(callback);
                }
            } else if (device instanceof ColorLED) {
                if (powerOn) {
                    ((ColorLED) device).open(callback);
                } else {
                    ((ColorLED) device).close(callback);
                }
            } else if (device instanceof WhiteLED) {
                if (powerOn) {
                    ((WhiteLED) device).open(callback);
                } else {
                    ((WhiteLED) device).close(callback);
                }
            } else if (device instanceof DimmingLED) {
                if (powerOn) {
                    ((DimmingLED) device).open(callback);
                } else {
                    ((DimmingLED) device).close(callback);
                }
            } else if (device instanceof TempAdjustingLED) {
                if (powerOn) {
                    ((TempAdjustingLED) device).open(callback);
                } else {
                    ((TempAdjustingLED) device).close(callback);
                }
            }
        } else if (id == R.id.btn_light_color) {
            // Opens the palette seeded with the current color as opaque ARGB; for example,
            // channels 0x12, 0x34 and 0x56 give 0xFF123456.
            ColorLED led = (ColorLED) device;
            int rgb = 0xFF000000 | (led.getRed() << 16) | (led.getGreen() << 8) | (led.getBlue());
            ColorPaletteDialogFragment.show(activity, this, rgb);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -2004457831: color palette result, -2004457882: LED mode config result
        if (requestCode == -2004457831 && resultCode == Activity.RESULT_OK) {
            // A SelectColor of 0, which is also the default when the extra is absent, is ignored.
            // Otherwise the value is split into channels, since shift binds tighter than &; for
            // example, 0xFF123456 gives 0x12, 0x34 and 0x56. These are sent with the current
            // brightness.
            final int selectedColor = data.getIntExtra("SelectColor", 0);
            if (selectedColor == 0) return;
            ColorLED led = (ColorLED) device;
            led.setColor(
                    selectedColor >> 16 & 0xFF,
                    selectedColor >> 8 & 0xFF,
                    selectedColor & 0xFF,
                    led.getBrightness(),
                    InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                        @Override
                        public void onSuccess() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Success only shows the submitting subtitle. The swatch and
                                    // preview change in onFinish, which uses the chosen value with
                                    // its alpha.
                                    pageHost.setSubtitle(activity.getString(R.string.cy_submitting));
                                }
                            });
                        }

                        @Override
                        public void onError(final int errorCode, String msg) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pageHost.refresh();
                                    pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode), new int[]{});
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pageHost.refresh();
                                    pageHost.setTitleResArgs(R.string.cy_tips_operate_successed, new int[]{});
                                    colorDrawable.setColor(selectedColor);
                                    lightView.setLightColor(selectedColor);
                                }
                            });
                        }
                    }));
        } else if (requestCode == -2004457882 && resultCode == Activity.RESULT_OK) {
            // The mode config result reloads the list from the device object; nothing is queried
            // here.
            if (null != modeAdapter) {
                modeAdapter.setNewData(((LEDLight) device).getLEDModeList());
            }
        }
    }

    /**
     * While dragging, this only updates the local preview, and no command is sent until the touch
     * ends. For the color temperature bar, only the preview's power state is set.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == brightnessSeekBar) {
            lightView.setLightStatus(powerOn);
            lightView.setLightBrightness(progress);
        } else {
            lightView.setLightStatus(powerOn);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The released value is clamped to at least 1, so dragging to 0 sends 1.
        int progress = seekBar.getProgress();
        if (progress < 1) {
            progress = 1;
        }
        // Brightness is dispatched by concrete type, and types outside the four listed get no
        // command. Errors and finishes both redraw from the device, which moves the bar back to
        // the device's value.
        if (seekBar == brightnessSeekBar) {
            if (supportsBrightness) {
                StatusCallback callback = InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                    @Override
                    public void onSuccess() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.setSubtitle("");
                            }
                        });
                    }

                    @Override
                    public void onError(final int errorCode, String msg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.refresh();
                                pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode), new int[]{});
                                onOperationSucceeded();
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pageHost.refresh();
                                onOperationSucceeded();
                            }
                        });
                    }
                });
                if (device instanceof ColorLED) {
                    ((ColorLED) device).setBrightness(progress, callback);
                } else if (device instanceof WhiteLED) {
                    ((WhiteLED) device).setBrightness(progress, callback);
                } else if (device instanceof DimmingLED) {
                    ((DimmingLED) device).setBrightness(progress, callback);
                } else if (device instanceof TempAdjustingLED) {
                    ((TempAdjustingLED) device).setBrightness(progress, callback);
                }
            }
        } else if (seekBar == colorTempSeekBar && supportsColorTemp) {
            // Color temperature uses the same value clamped to the 1 to 255 range. The cast
            // requires a TempAdjustingLED.
            TempAdjustingLED led = (TempAdjustingLED) device;
            led.setColorTemperature(progress, InnerClassHelper.createProxyInnerClassInstance(this, new StatusCallback() {
                @Override
                public void onSuccess() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.setSubtitle("");
                        }
                    });
                }

                @Override
                public void onError(final int errorCode, String msg) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.refresh();
                            pageHost.setTitleArgs(ErrorMessages.getMessage(errorCode), new int[]{});
                            onOperationSucceeded();
                        }
                    });
                }

                @Override
                public void onFinish() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHost.refresh();
                            onOperationSucceeded();
                        }
                    });
                }
            }));
        }
    }

    /**
     * The feature bit mask is read once, in onViewCreated. Later changes to its return value do
     * not affect the flags already derived from it.
     */
    abstract protected int getSupportFlags();
}
