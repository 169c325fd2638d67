/*
 * Stand-in for ImmersionBar 2.x (com.gyf.barlibrary:barlibrary; not served by any registry here).
 * Written from this app's callers: a per-activity builder of status/navigation bar settings that
 * init() applies through the framework Window APIs (bar colours, light/dark status bar icons, content
 * drawn under the status bar, title bar padding, soft-input mode and a keyboard show/hide listener).
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

public class ImmersionBar {

    private static final Map<Activity, ImmersionBar> BARS = new WeakHashMap<>();

    private final Activity activity;
    private final Window window;

    // bar settings; reset() puts them back
    private int statusBarColor;
    private int navigationBarColor;
    private float statusBarAlpha;
    private float navigationBarAlpha;
    private boolean darkFont;
    private boolean darkFontSet;
    private int flymeFontColor;
    private boolean flymeFontColorSet;
    private boolean fullScreen;
    private boolean fitsSystemWindows;
    private boolean keyboardEnable;
    private int keyboardMode;
    private OnKeyboardListener keyboardListener;
    private View titleBar;

    // state of what init() applied
    private final Map<View, Integer> titleBarPadding = new WeakHashMap<>();
    private ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher;
    private boolean keyboardShown;
    private int keyboardHeight;
    private int contentPaddingBottom = -1;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
        this.window = activity.getWindow();
        reset();
    }

    /** The builder of this activity (one per activity until destroy()). */
    public static ImmersionBar with(Activity activity) {
        synchronized (BARS) {
            ImmersionBar bar = BARS.get(activity);
            if (bar == null) {
                bar = new ImmersionBar(activity);
                BARS.put(activity, bar);
            }
            return bar;
        }
    }

    public ImmersionBar reset() {
        statusBarColor = Color.TRANSPARENT;
        navigationBarColor = Color.BLACK;
        statusBarAlpha = 0f;
        navigationBarAlpha = 0f;
        darkFont = false;
        darkFontSet = false;
        flymeFontColorSet = false;
        fullScreen = false;
        fitsSystemWindows = false;
        keyboardEnable = false;
        keyboardMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        keyboardListener = null;
        titleBar = null;
        return this;
    }

    /** Both bars take the colour resource. */
    public ImmersionBar barColor(int colorRes) {
        return barColorInt(activity.getResources().getColor(colorRes, activity.getTheme()));
    }

    public ImmersionBar barColorInt(int color) {
        statusBarColor = color;
        navigationBarColor = color;
        return this;
    }

    public ImmersionBar statusBarColorInt(int color) {
        statusBarColor = color;
        return this;
    }

    public ImmersionBar transparentBar() {
        statusBarColor = Color.TRANSPARENT;
        navigationBarColor = Color.TRANSPARENT;
        return this;
    }

    /** Darkens the navigation bar colour towards black by alpha (0..1). */
    public ImmersionBar navigationBarAlpha(float alpha) {
        navigationBarAlpha = alpha;
        return this;
    }

    /**
     * Dark (or light) status bar icons; where the system can't draw dark icons, the status
     * bar colour is darkened by alpha instead so that white icons stay readable.
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float alpha) {
        darkFont = isDarkFont;
        darkFontSet = true;
        statusBarAlpha = isDarkFont ? alpha : 0f;
        return this;
    }

    /**
     * Flyme OS paints status bar text in any colour; stock Android only has light or dark icons,
     * so the colour picks the icon tone when statusBarDarkFont() was not given.
     */
    public ImmersionBar flymeOSStatusBarFontColorInt(int color) {
        flymeFontColor = color;
        flymeFontColorSet = true;
        return this;
    }

    /** Lets the content go under the navigation bar too. */
    public ImmersionBar fullScreen(boolean isFullScreen) {
        fullScreen = isFullScreen;
        return this;
    }

    /** Whether the content view keeps clear of the system bars (fitsSystemWindows). */
    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    /** Keeps inputs above the soft keyboard (pads the content by the keyboard height). */
    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    /** Soft input mode (WindowManager.LayoutParams.SOFT_INPUT_*) applied by init(). */
    public ImmersionBar keyboardMode(int mode) {
        keyboardMode = mode;
        return this;
    }

    public ImmersionBar setOnKeyboardListener(OnKeyboardListener listener) {
        keyboardListener = listener;
        return this;
    }

    /** A title bar at the top of the content: it gets the status bar height as extra top padding. */
    public ImmersionBar titleBar(View view) {
        titleBar = view;
        return this;
    }

    /** Applies the settings to the activity's window. */
    public void init() {
        if (window == null) {
            return;
        }
        applyBars();
        applyFitsSystemWindows();
        applyTitleBar();
        applyKeyboard();
    }

    private void applyBars() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        boolean dark = darkFontSet ? darkFont : flymeFontColorSet && isDarkColor(flymeFontColor);
        boolean canDarkIcons = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        float statusAlpha = dark && !canDarkIcons ? statusBarAlpha : 0f;
        window.setStatusBarColor(blend(statusBarColor, statusAlpha));
        window.setNavigationBarColor(blend(navigationBarColor, navigationBarAlpha));

        // content is drawn under the status bar (and under the navigation bar when fullScreen)
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (canDarkIcons) {
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.setSystemBarsAppearance(
                        dark ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        }
    }

    private void applyFitsSystemWindows() {
        View content = contentChild();
        if (content != null) {
            content.setFitsSystemWindows(fitsSystemWindows);
            content.requestApplyInsets();
        }
    }

    private void applyTitleBar() {
        if (titleBar == null) {
            return;
        }
        int statusHeight = getStatusBarHeight(activity);
        Integer applied = titleBarPadding.get(titleBar);
        int extra = statusHeight - (applied == null ? 0 : applied);
        if (extra == 0) {
            return;
        }
        ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += extra;
            titleBar.setLayoutParams(lp);
        }
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + extra,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        titleBarPadding.put(titleBar, statusHeight);
    }

    private void applyKeyboard() {
        if (keyboardEnable) {
            window.setSoftInputMode(keyboardMode);
        }
        final View decor = window.getDecorView();
        if (keyboardWatcher != null || (!keyboardEnable && keyboardListener == null)) {
            return;
        }
        keyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged(decor);
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
    }

    private void onLayoutChanged(View decor) {
        int height = 0;
        WindowInsets insets = decor.getRootWindowInsets();
        if (insets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (insets.isVisible(WindowInsets.Type.ime())) {
                height = insets.getInsets(WindowInsets.Type.ime()).bottom
                        - insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
            }
        } else {
            Rect frame = new Rect();
            decor.getWindowVisibleDisplayFrame(frame);
            height = decor.getHeight() - frame.bottom;
            if (hasNavigationBar(activity)) {
                height -= getNavigationBarHeight(activity);
            }
        }
        height = Math.max(0, height);
        boolean shown = height > 0;
        if (shown == keyboardShown && height == keyboardHeight) {
            return;
        }
        keyboardShown = shown;
        keyboardHeight = height;
        if (keyboardEnable && !fitsSystemWindows && resizes()) {
            View content = contentChild();
            if (content != null) {
                if (contentPaddingBottom < 0) {
                    contentPaddingBottom = content.getPaddingBottom();
                }
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop(),
                        content.getPaddingRight(), contentPaddingBottom + height);
            }
        }
        if (keyboardListener != null) {
            keyboardListener.onKeyboardChange(shown, height);
        }
    }

    // adjustPan moves the window itself; only a resizing mode needs the content padded
    private boolean resizes() {
        int adjust = keyboardMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        return adjust != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                && adjust != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
    }

    /** Stops watching the keyboard and forgets this activity's builder. */
    public void destroy() {
        if (keyboardWatcher != null && window != null) {
            window.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
        }
        keyboardWatcher = null;
        keyboardListener = null;
        titleBar = null;
        synchronized (BARS) {
            if (BARS.get(activity) == this) {
                BARS.remove(activity);
            }
        }
    }

    private View contentChild() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null;
    }

    private static int blend(int color, float blackAlpha) {
        if (blackAlpha <= 0f) {
            return color;
        }
        float keep = 1f - Math.min(1f, blackAlpha);
        int a = Color.alpha(color);
        if (a == 0) {
            // a transparent bar gets a black veil of that alpha
            return Color.argb(Math.round(255 * blackAlpha), 0, 0, 0);
        }
        return Color.argb(a, Math.round(Color.red(color) * keep),
                Math.round(Color.green(color) * keep), Math.round(Color.blue(color) * keep));
    }

    private static boolean isDarkColor(int color) {
        double lum = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return lum < 128;
    }

    // ---- system bar sizes ----

    public static int getStatusBarHeight(Activity activity) {
        WindowInsets insets = rootInsets(activity);
        if (insets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int top = insets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars()).top;
            if (top > 0) {
                return top;
            }
        }
        return dimen(activity.getResources(), "status_bar_height");
    }

    public static boolean hasNavigationBar(Activity activity) {
        WindowInsets insets = rootInsets(activity);
        if (insets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            android.graphics.Insets nav = insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
            return nav.bottom > 0 || nav.left > 0 || nav.right > 0;
        }
        Resources res = activity.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id) && getNavigationBarHeight(activity) > 0;
    }

    public static int getNavigationBarHeight(Activity activity) {
        WindowInsets insets = rootInsets(activity);
        if (insets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int bottom = insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()).bottom;
            if (bottom > 0) {
                return bottom;
            }
        }
        return dimen(activity.getResources(), "navigation_bar_height");
    }

    private static WindowInsets rootInsets(Activity activity) {
        Window w = activity.getWindow();
        return w == null ? null : w.getDecorView().getRootWindowInsets();
    }

    private static int dimen(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }

    /** Soft keyboard shown/hidden, with its height in px. */
    public interface OnKeyboardListener {
        void onKeyboardChange(boolean isPopup, int keyboardHeight);
    }
}
