/*
 * Overlays a status view on a target by adding it to the target's parent, so the caller can show
 * no-data, loading, failed or hidden states. attachPlaceholder falls back to a built-in
 * placeholder when given null, and calls init before attachTo, since attachTo adds the container
 * that init creates. The built-in version is an opaque white FrameLayout centering a message and a
 * spinner.
 */
package com.velleza.smarthome.cylife.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velleza.smarthome.cylife.R;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;

public class PlaceholderHelper {

  private final static HashMap<Class, SoftReference<Field[]>> fieldCache = new HashMap<>();

  public static Placeholder attachPlaceholder(Placeholder placeholder, View target, ViewGroup.LayoutParams layoutParams) {
    if(placeholder == null) {
      placeholder = new DefaultPlaceholder();
    }
    placeholder.init(target.getContext());
    placeholder.attachTo(target, layoutParams);
    return placeholder;
  }

  /**
   * attachPlaceholder calls only init and attachTo; setState and getView are left to the caller.
   */
  public interface Placeholder {

    void init(Context context);

    void setState(int state);

    void attachTo(View target, ViewGroup.LayoutParams layoutParams);

    View getView();
  }

  private static class DefaultPlaceholder implements Placeholder {

    private ViewGroup container;

    private ProgressBar progressBar;

    private TextView tipText = null;

    @Override
    public void init(Context context) {
      // Both children start visible, overlapping in the center, until setState is first called.
      container = new FrameLayout(context);
      container.setBackgroundColor(0xffffffff);
      tipText = new TextView(context);
      tipText.setTextSize(16);
      tipText.setTextColor(0xff000000);
      tipText.setText(R.string.cy_tips_data_load_fail);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER;
      container.addView(tipText, params);
      progressBar = new ProgressBar(context);
      params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER;
      container.addView(progressBar, params);
    }

    /**
     * 0: 无数据, 1: 加载中, 2: 加载失败, 3: 正常（隐藏）
     */
    @Override
    public void setState(int state) {
      // Values outside 0 to 3 leave every view unchanged; state 3 hides only the container, and
      // the visible states reset both children each time.
      switch (state) {
        case 2:
          container.setVisibility(View.VISIBLE);
          tipText.setVisibility(View.VISIBLE);
          progressBar.setVisibility(View.GONE);
          tipText.setText(R.string.cy_tips_data_load_fail);
          break;
        case 0:
          container.setVisibility(View.VISIBLE);
          tipText.setVisibility(View.VISIBLE);
          progressBar.setVisibility(View.GONE);
          tipText.setText(R.string.cy_tips_no_data);
          break;
        case 1:
          container.setVisibility(View.VISIBLE);
          tipText.setVisibility(View.GONE);
          progressBar.setVisibility(View.VISIBLE);
          break;
        case 3:
          container.setVisibility(View.GONE);
          break;
      }
    }

    /**
     * The target must already have a ViewGroup parent; the container is appended last, so in a
     * FrameLayout parent it draws above the target.
     */
    @Override
    public void attachTo(View target, ViewGroup.LayoutParams layoutParams) {
      ((ViewGroup)target.getParent()).addView(container, layoutParams);
    }

    @Override
    public View getView() {
      return container;
    }
  }

}
