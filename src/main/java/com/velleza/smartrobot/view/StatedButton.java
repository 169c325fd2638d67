/*
 * Gives a Button a pressed look for its background or one compound icon, either by pairing two
 * supplied bitmaps or by drawing a darkened copy of a single drawable. init reads the styled
 * attributes to choose a mode and its drawables, and in the plain mode can turn a "$shape" or
 * "$selector" JSON string into a background. The state-aware drawables are built lazily on the
 * first onDraw, guarded by hasCreateStatedDrawable, so that sizes come from the laid-out view;
 * setMode and canReCreateStatedDrawable clear that guard so the next draw rebuilds them.
 * setCompoundDrawables is overridden to scale each compound drawable by drawableScale, and when
 * the context is not an Activity, an android:onClick handler is bound to the enclosing Activity by
 * reflection.
 */
package com.velleza.smartrobot.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.velleza.smartrobot.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

// 一个可以自动根据按钮的状态改变图片的button
public class StatedButton extends AppCompatButton {
    /**
     * Unpressed image, read from attribute index 4 or set through setLayerUpDrawable; used in
     * Mode_Layer, Mode_State and Mode_StateDrawableWithText.
     */
    private BitmapDrawable layer_up;
    /**
     * Pressed image (attribute index 3) for Mode_State and Mode_StateDrawableWithText; in
     * Mode_Layer it is the bottom layer drawn under layer_up.
     */
    private BitmapDrawable layer_down;
    /**
     * Set once onDraw has built the selectors, so they are not rebuilt on every frame; clearing it
     * makes the next onDraw build them again.
     */
    boolean hasCreateStatedDrawable = false;
    /**
     * Values match the integer read from attribute index 5 in init; any other value matches no
     * case in onDraw, so nothing is built.
     */
    public static final int
            Mode_Normal = 0, Mode_Layer = 1, Mode_State = 2,
    Mode_DrawableWithText = 3, Mode_StateDrawableWithText = 4;
    /**
     * Which compound-drawable side the icon occupies in the two WithText modes.
     */
    public static final int Direction_Up = 0,
            Direction_Down = 1, Direction_Left = 2, Direction_Right = 3;
    private int drawable_direction = Direction_Up;
    private int mode = Mode_Normal;
    private Drawable describedBackgroundDrawable;
    /**
     * Multiplier applied to intrinsic icon sizes in setCompoundDrawables; kept above zero by
     * setDrawableScale.
     */
    private float drawableScale = 1.0f;
    private boolean isDrawableScaleEnabled = true;

    /**
     * Fallback size given by setwidth/setheight, used by getwidth/getheight while the view still
     * reports a size of zero.
     */
    private int Width;
    private int Height;

    /**
     * Maps the state names used in a "$selector" description to framework state attributes; a name
     * not listed here yields no entry.
     */
    private static final HashMap<String, Integer> Selector_Status = new HashMap<String, Integer>();

    static {
        Selector_Status.put("enabled", android.R.attr.state_enabled);
        Selector_Status.put("pressed", android.R.attr.state_pressed);
        Selector_Status.put("accelerated", android.R.attr.state_accelerated);
        Selector_Status.put("activated", android.R.attr.state_activated);
        Selector_Status.put("checked", android.R.attr.state_checked);
        Selector_Status.put("checkable", android.R.attr.state_checkable);
        Selector_Status.put("active", android.R.attr.state_active);
        Selector_Status.put("drag_can_accept", android.R.attr.state_drag_can_accept);
        Selector_Status.put("drag_hovered", android.R.attr.state_drag_hovered);
        Selector_Status.put("first", android.R.attr.state_first);
        Selector_Status.put("focused", android.R.attr.state_focused);
        Selector_Status.put("hovered", android.R.attr.state_hovered);
        Selector_Status.put("last", android.R.attr.state_last);
        Selector_Status.put("middle", android.R.attr.state_middle);
        Selector_Status.put("selected", android.R.attr.state_selected);
        Selector_Status.put("single", android.R.attr.state_single);
        Selector_Status.put("window_focused", android.R.attr.state_window_focused);
    }

    /**
     * Skips init, so a button built in code stays in Mode_Normal with no layer drawables until
     * setters or setMode are used.
     */
    public StatedButton(Context context) {
        super(context);
    }

    public StatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StatedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Only clears the flag; the rebuild happens on the next onDraw, which this call does not
     * request.
     */
    public void canReCreateStatedDrawable() {
        hasCreateStatedDrawable = false;
    }

    public BitmapDrawable getLayerUpDrawable() {
        return layer_up;
    }

    public BitmapDrawable getLayerDownDrawable() {
        return layer_down;
    }

    public void setLayerUpDrawable(BitmapDrawable layerUp) {
        this.layer_up = layerUp;
    }

    public void setLayerDownDrawable(BitmapDrawable layerDown) {
        this.layer_down = layerDown;
    }

    /**
     * Zero or negative values are ignored; the new scale reaches icon bounds only when
     * setCompoundDrawables runs again.
     */
    public void setDrawableScale(float drawableScale) {
        if (drawableScale > 0) {
            this.drawableScale = drawableScale;
            invalidate();
        }
    }

    /**
     * Attributes are read by index in the styleable: 0 background description, 1 scale, 2
     * direction, 3 pressed image, 4 normal image, 5 mode.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.StatedButton);
            mode = t.getInt(5, Mode_Normal);//模式 是按下后加阴影还是做的selector
            // Mode_Normal and Mode_DrawableWithText use no layer drawables, so they are read only
            // for the other modes; the cast requires bitmap resources.
            if (mode != Mode_Normal && mode != Mode_DrawableWithText) {
                layer_up = (BitmapDrawable) t.getDrawable(4);
                layer_down = (BitmapDrawable) t.getDrawable(3);
            }
            // Icon modes take direction and scale; Layer and State modes need both images and
            // otherwise fall back to Mode_Normal. Mode_StateDrawableWithText is not reset this way
            // even when an image is absent.
            if (mode == Mode_DrawableWithText || mode == Mode_StateDrawableWithText) {
                drawable_direction = t.getInt(2, Direction_Up);
                drawableScale = t.getFloat(1, 1.0f);
            } else if (layer_up == null || layer_down == null) {
                mode = Mode_Normal;
            }
            // Also reached after the fallback above, so a Layer mode with a missing image may
            // still get a described background.
            if (mode == Mode_Normal) {// 还能动态的创建背景
                String describedBackgroundDrawableString = t.getString(0);//xml----》角度 圆形 颜色 边框 大小
                this.describedBackgroundDrawable = parseSescribedBackgroundDrawable(getContext(), describedBackgroundDrawableString);//输出Drawable（图片）
                if (describedBackgroundDrawable != null) {
                    ViewCompat.setBackground(this, describedBackgroundDrawable);
                }
            }
            t.recycle();
            // Runs after recycle because it obtains its own TypedArray from the same attribute
            // set.
            fixedNoSuchMethodExceptionInAndroidOnClickAttribute(this, attrs);
        }
    }

    /**
     * Unwraps ContextWrapper base contexts until one is an Activity; returns null when the chain
     * ends at a context that is neither.
     */
    Activity getActivityFromView(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Drops the layer images, the described background and the current background, so a Layer or
     * State mode needs its images set again before the next draw.
     */
    public void setMode(int mode) {
        this.mode = mode;
        layer_up = null;
        layer_down = null;
        describedBackgroundDrawable = null;
        ViewCompat.setBackground(this, null);
        canReCreateStatedDrawable();
    }

    public int getMode() {
        return mode;
    }

    /**
     * When the view's context is an Activity, it returns at once and leaves the framework's own
     * handling of android:onClick in place. Otherwise it reads android:onClick through the
     * internal styleable by reflection, finds the enclosing Activity and installs a listener that
     * calls methodName(View) on it; any reflection failure is printed and no listener is set.
     */
    private void fixedNoSuchMethodExceptionInAndroidOnClickAttribute(View view, AttributeSet attrs) {
        Context context = view.getContext();
        if (context instanceof Activity) {
            return;
        }
        TypedArray array = null;
        try {
            Class<?> cls = Class.forName("com.android.internal.R$styleable");
            array = context.obtainStyledAttributes(attrs, (int[]) cls.getField("View").get(null));
            String methodName = array.getString((Integer) cls.getField("View_onClick").get(null));
            // With no Activity in the wrapper chain or no onClick value, the view keeps whatever
            // listener it already had.
            final Activity activity = getActivityFromView(view);
            if (activity != null && !TextUtils.isEmpty(methodName) && methodName != null) {
                view.setOnClickListener(new OnClickListener() {
                    private Method mHandler;

                    @Override
                    public void onClick(View v) {
                        // The method is looked up on the first click and cached in mHandler, so
                        // later clicks skip reflection; getMethod finds only public methods.
                        if (mHandler == null) {
                            try {
                                mHandler = activity.getClass().getMethod(methodName, View.class);
                            } catch (NoSuchMethodException e) {
                                // The view's resource entry name is added to the message only when
                                // it has an id.
                                int id = getId();
                                String idText = id == NO_ID ? "" : " with id '"
                                        + view.getContext().getResources().getResourceEntryName(id) + "'";
                                throw new IllegalStateException("Could not find a method " + methodName + "(View) in the activity "
                                        + view.getContext().getClass() + " for onClick handler" + " on view " + StatedButton.this.getClass() + idText, e);
                            }
                        }
                        // The handler gets the button itself as its View argument; access or
                        // handler exceptions are rethrown wrapped in IllegalStateException.
                        try {
                            mHandler.invoke(activity, StatedButton.this);
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException("Could not execute non "
                                    + "public method of the activity", e);
                        } catch (InvocationTargetException e) {
                            throw new IllegalStateException("Could not execute "
                                    + "method of the activity", e);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The array is recycled even when a reflection step throws partway.
            if (array != null) {
                array.recycle();
            }
        }
    }

    /**
     * Accepts a plain or decimal number followed by two or three letters from d, p, i, x, s.
     * "1.5dp" becomes 1.5 scaled by screen density, "12px" returns 12 unchanged and "10sp" is
     * scaled by the font scale. Empty text, non-matching text or a matching suffix that is not dp,
     * dip, px or sp, such as "5ii", returns -1, which callers treat as no value.
     */
    private static float parseDimensValue(Context context, String string) {
        if (!TextUtils.isEmpty(string) && string.matches("(([0-9]+\\.[0-9]+)|([0-9]+))[dpixs]{2,3}")) {
            Pattern p = Pattern.compile("([0-9]+\\.[0-9]+)|([0-9]+)");
            Matcher m = p.matcher(string);
            if (m.find()) {
                float value = Float.valueOf(m.group());
                if (string.endsWith("dp") || string.endsWith("dip")) {
                    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
                } else if (string.endsWith("px")) {
                    return value;
                } else if (string.endsWith("sp")) {
                    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getResources().getDisplayMetrics());
                }
            }
        }
        return -1;
    }

    /**
     * An empty string, which optString gives for a missing key, returns null; a malformed color
     * makes Color.parseColor throw, and that is caught by the calling parser.
     */
    private static Integer parseColor(String string) {
        if (!TextUtils.isEmpty(string)) {
            return Color.parseColor(string);
        }
        return null;
    }

    // 把描述字符串转成shape或selector类型的Drawable
    // 这个方法只能用于部分需求，透明渐变等很多效果都不支持
    public static Drawable parseSescribedBackgroundDrawable(Context context, String drawableString) {
        if (!TextUtils.isEmpty(drawableString)) {
            int shape = -1;
            // Format is "$shape" followed by a JSON object whose required "Shape" key is
            // rectangle, line, oval or ring; any other name leaves shape at -1, so null is
            // returned.
            if (drawableString.startsWith("$shape")) {
                drawableString = drawableString.replaceFirst("\\$shape", "");
                try {
                    JSONObject obj = new JSONObject(drawableString);// 这里面要是没有$shape的json对应的文件，肯定报一个json异常的错误
                    String shapeName = obj.getString("Shape");// 这里面要是少了Shape会抛出json异常
                    if (!TextUtils.isEmpty(shapeName)) {
                        switch (shapeName) {
                            case "rectangle":
                                shape = GradientDrawable.RECTANGLE;
                                break;
                            case "line":
                                shape = GradientDrawable.LINE;
                                break;
                            case "oval":
                                shape = GradientDrawable.OVAL;
                                break;
                            case "ring":
                                shape = GradientDrawable.RING;
                                break;
                        }
                        Integer solidColor = parseColor(obj.optString("SolidColor"));// 这几个参数都不是必须的
                        Integer strokeColor = parseColor(obj.optString("StrokeColor"));
                        // A missing or unparsable width gives -1, which later turns off the
                        // stroke.
                        int strokeWidth = (int) parseDimensValue(context, obj.optString("StrokeWidth"));
                        // Up to four radii are read; extra entries are ignored.
                        JSONArray cornersRadiusJSON = obj.optJSONArray("CornersRadius");
                        float[] cornersRadius = null;
                        if (cornersRadiusJSON != null) {
                            int len = cornersRadiusJSON.length();
                            if (len > 4) {
                                len = 4;//认为者就是最多四个角
                            }
                            // One radius becomes a single uniform radius; two to four fill x/y
                            // pairs of the eight-value array, leaving later corners at zero. For
                            // example ["4px","8px"] gives {4,4,8,8,0,0,0,0}, while an empty array
                            // leaves eight zeros.
                            cornersRadius = new float[len == 1 ? 1 : 8];
                            if (cornersRadius.length == 1 || cornersRadius.length == 8) {
                                for (int i = 0; i < len * 2; i += 2) {
                                    cornersRadius[i] = parseDimensValue(context, cornersRadiusJSON.optString(i / 2));
                                    // One unparsable radius discards all radii, so no corner
                                    // rounding is applied.
                                    if (cornersRadius[i] == -1) {
                                        cornersRadius = null;
                                        break;
                                    } else if (len > 1) {
                                        cornersRadius[i + 1] = cornersRadius[i];
                                    }
                                }
                            }
                        }
                        if (shape != -1) {
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setShape(shape);
                            if (cornersRadius != null && cornersRadius.length > 0) {
                                if (cornersRadius.length == 1)
                                    drawable.setCornerRadius(cornersRadius[0]);
                                else drawable.setCornerRadii(cornersRadius);
                            }
                            if (solidColor != null) {
                                drawable.setColor(solidColor);
                            }
                            // A stroke is drawn only when both a width and a color were given.
                            if (strokeWidth != -1 && strokeColor != null) {
                                drawable.setStroke(strokeWidth, strokeColor);
                            }
                            return drawable;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (drawableString.startsWith("$selector")) {
                drawableString = drawableString.replaceFirst("\\$selector", "");
                try {
                    JSONArray obj = new JSONArray(drawableString);
                    int count = obj.length();
                    if (count > 0) {
                        StateListDrawable stateListDrawable = new StateListDrawable();
                        Drawable defaultDrawable = null;
                        for (int i = 0; i < count; i++) {
                            JSONObject itemJsonObject = obj.getJSONObject(i);
                            // Each item's shape goes through the $shape branch; if any item fails,
                            // the whole selector returns null.
                            Drawable drawable = parseSescribedBackgroundDrawable(context, "$shape" + itemJsonObject.getJSONObject("shape").toString());
                            if (drawable != null) {
                                JSONArray statusJSONArray = itemJsonObject.getJSONArray("status");
                                int statusCount = statusJSONArray.length();
                                int[] status = new int[statusCount];
                                if (statusCount > 0) {
                                    for (int j = 0; j < statusCount; j++) {
                                        JSONObject statusJSONObject = statusJSONArray.getJSONObject(j);
                                        @SuppressWarnings("unchecked")
                                        String statusname = (String) statusJSONObject.keys().next();
                                        Integer statusValue = Selector_Status.get(statusname);
                                        // A false value negates the state id, which
                                        // StateListDrawable reads as a requirement that the state
                                        // be off; for example {"pressed":false} adds
                                        // -state_pressed.
                                        if (!statusJSONObject.getBoolean(statusname)) {
                                            statusValue = -statusValue;
                                        }
                                        status[j] = statusValue;
                                    }
                                    stateListDrawable.addState(status, drawable);
                                } else {//enabled
                                    stateListDrawable.addState(status, drawable);
                                    defaultDrawable = drawable;
                                }
                            } else {
                                return null;
                            }
                        }
                        // The default is appended for the enabled and empty state sets so states
                        // not covered by listed items fall back to it; with no empty-status item,
                        // defaultDrawable is still null here.
                        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, defaultDrawable);
                        stateListDrawable.addState(new int[]{}, defaultDrawable);
                        return stateListDrawable;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void setwidth(int width) {
        Width = width;
    }

    public void setheight(int height) {
        Height = height;
    }

    /**
     * getWidth() is zero before layout, so the stored Width stands in until the view has been
     * measured.
     */
    public int getwidth() {
        if (getWidth() <= 0) {
            return Width;
        } else {
            return getWidth();
        }

    }

    public int getheight() {

        if (getHeight() <= 0) {
            return Height;
        } else {
            return getHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Builds the state drawables after the first super.onDraw, when the size is known; the results
     * are set as background or compound drawables and show from the next frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 创建selector
        if (!hasCreateStatedDrawable) {
            switch (mode) {
                case Mode_Layer:
                    // layer_down fills the whole bounds, while layer_up is inset by the padding so
                    // it sits inside it; the pair is then wrapped with a darkened pressed copy.
                    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{layer_down, layer_up});
                    int pl = getPaddingLeft();
                    int pr = getPaddingRight();
                    int pt = getPaddingTop();
                    int pb = getPaddingBottom();
                    layerDrawable.setLayerInset(0, 0, 0, 0, 0);
                    layerDrawable.setLayerInset(1, pl, pt, pr, pb);
                    setBackgroundDrawable(newSelector(layerDrawable));
                    break;
                // A background that is already a StateListDrawable, such as one built from a
                // "$selector" description, is left as it is; any other background gets a darkened
                // pressed copy.
                case Mode_Normal:
                    if (getBackground() != null && !StateListDrawable.class.isInstance(getBackground())) {
                        setBackgroundDrawable(newSelector(getBackground()));
                    }
                    break;
                // Uses the two supplied images directly, with layer_up as normal and layer_down as
                // pressed.
                case Mode_State:
                    setBackgroundDrawable(newSelector(layer_up, layer_down));
                    break;
                case Mode_DrawableWithText:
                    // getCompoundDrawables returns left, top, right, bottom; only the drawable on
                    // the chosen side is wrapped, and null is passed for the other three sides.
                    Drawable[] drawables = getCompoundDrawables();
                    switch (drawable_direction) {
                        case Direction_Up:
                            Drawable drawable = drawables[1];
                            if (drawable != null) {
                                setCompoundDrawables(null, !StateListDrawable.class.isInstance(drawable) ? newSelector(drawable) : drawable, null, null);
                            }
                            break;
                        case Direction_Down:
                            drawable = drawables[3];
                            if (drawable != null) {
                                setCompoundDrawables(null, null, null, !StateListDrawable.class.isInstance(drawable) ? newSelector(drawable) : drawable);
                            }
                            break;
                        case Direction_Left:
                            drawable = drawables[0];
                            if (drawable != null) {
                                setCompoundDrawables(!StateListDrawable.class.isInstance(drawable) ? newSelector(drawable) : drawable, null, null, null);
                            }
                            break;
                        case Direction_Right:
                            drawable = drawables[2];
                            if (drawable != null) {
                                setCompoundDrawables(null, null, !StateListDrawable.class.isInstance(drawable) ? newSelector(drawable) : drawable, null);
                            }
                            break;
                    }
                    break;
                // The two images become one selector placed on the chosen side, sized through the
                // setCompoundDrawables override.
                case Mode_StateDrawableWithText:
                    StateListDrawable nodeXS = newSelector(layer_up, layer_down);
                    switch (drawable_direction) {
                        case Direction_Up:
                            setCompoundDrawables(null, nodeXS, null, null);
                            break;
                        case Direction_Down:
                            setCompoundDrawables(null, null, null, nodeXS);
                            break;
                        case Direction_Left:
                            setCompoundDrawables(nodeXS, null, null, null);
                            break;
                        case Direction_Right:
                            setCompoundDrawables(null, null, nodeXS, null);
                            break;
                    }
                    break;
            }
            // Set even when the mode matched no case or nothing was built, so no further attempt
            // is made until the flag is cleared.
            hasCreateStatedDrawable = true;
        }
    }

    public void setDrawableScaleEnabled(boolean enabled) {
        isDrawableScaleEnabled = enabled;
    }

    /**
     * When scaling is enabled, each non-null drawable gets bounds of its intrinsic size times
     * drawableScale; for example 48x48 with scale 1.5 becomes 72x72. With scaling disabled,
     * callers must set bounds themselves.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (isDrawableScaleEnabled) {
            if (left != null)
                left.setBounds(0, 0, (int) (left.getIntrinsicWidth() * drawableScale), (int) (left.getIntrinsicHeight() * drawableScale));
            if (top != null)
                top.setBounds(0, 0, (int) (top.getIntrinsicWidth() * drawableScale), (int) (top.getIntrinsicHeight() * drawableScale));
            if (right != null)
                right.setBounds(0, 0, (int) (right.getIntrinsicWidth() * drawableScale), (int) (right.getIntrinsicHeight() * drawableScale));
            if (bottom != null)
                bottom.setBounds(0, 0, (int) (bottom.getIntrinsicWidth() * drawableScale), (int) (bottom.getIntrinsicHeight() * drawableScale));
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    // 把图片整体调暗，用作按下状态
    private Drawable changeBrightnessBitmap(Bitmap source) {
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix cMatrix = new ColorMatrix();
        // The matrix keeps each channel and subtracts 67 from red, green and blue, leaving alpha
        // as is; values below zero are clamped, so dark pixels turn black.
        cMatrix.set(new float[]{1, 0, 0, 0, -67, 0, 1, 0, 0, -67, 0, 0, 1, 0, -67,
                0, 0, 0, 1, 0});
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, 0, 0, paint);
        Drawable result = new BitmapDrawable(bitmap);
        return result;
    }

    /**
     * The pressed entry comes first because StateListDrawable uses the first match; a pressed but
     * disabled button falls through to the catch-all entry and shows the normal drawable.
     */
    public StateListDrawable newSelector(Drawable normalDrawable) {
        StateListDrawable selector = new StateListDrawable();
        //把Drawable转成Bitmap
        boolean isIcon = mode == Mode_DrawableWithText;
        // Icons are drawn at their current bounds, set earlier by setCompoundDrawables;
        // backgrounds use the view size from getwidth/getheight, which must be positive or
        // createBitmap throws.
        int bitmapWidth = isIcon ? normalDrawable.getBounds().width() : getwidth();
        int bitmapHeight = isIcon ? normalDrawable.getBounds().height() : getheight();
        // drawableToBitmap resets normalDrawable's bounds to the bitmap size, and the same object
        // is used for the unpressed entries below.
        Drawable DrawableBright = changeBrightnessBitmap(drawableToBitmap(normalDrawable, bitmapWidth, bitmapHeight));
        selector.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, DrawableBright);
        selector.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        selector.addState(new int[]{}, normalDrawable);
        return selector;
    }

    /**
     * Opaque drawables use RGB_565 with no alpha channel; any other opacity gets ARGB_8888, so
     * transparent areas stay transparent.
     */
    private Bitmap drawableToBitmap(Drawable drawable, int width, int height) {     //Drawable转Bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * No darkening here: both drawables are used as given, with pressedDrawable shown only while
     * the button is both pressed and enabled.
     */
    public static StateListDrawable newSelector(Drawable normalDrawable, Drawable pressedDrawable) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressedDrawable);
        selector.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        selector.addState(new int[]{}, normalDrawable);
        return selector;
    }
}
