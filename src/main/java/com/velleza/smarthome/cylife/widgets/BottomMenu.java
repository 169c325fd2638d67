package com.velleza.smarthome.cylife.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 底部菜单
 */
public class BottomMenu {
    /**
     * 分发item点击事件的接口
     */
    public interface OnMenuItemClickListener {
        void onItemSelected(PopupWindow window, int position);
    }

    /**
     * MenuHost的接口定义 对于特定的context，只要去继承MeunHost并实现即可显示菜单
     * 当然，它也显示底部菜单，但是一般使用默认的实现DefaultMenuHost
     */
    public interface MenuHost {
        void setup(Context context, int defaultStyle,
                   CharSequence[] items, int[] colors, OnMenuItemClickListener listener);

        PopupWindow getPopupWindow();
    }

    private MenuHost host;
    private MenuHost fallbackHost = new DefaultMenuHost(this);

    /**
     *
     * @param context 上下文
     * @param colors 每个item的颜色
     * @param listener 点击项目的回调
     * @param texts 项目的文字
     */
    public BottomMenu(Context context, int defaultStyle, OnMenuItemClickListener listener,
                      int[] colors, CharSequence... texts) {
        // A context that implements MenuHost draws the menu itself; any other context gets the
        // DefaultMenuHost.
        if (MenuHost.class.isInstance(context)) {
            //如果 context 是 menuhost 类的实例，将直接使用它显示菜单
            host = (MenuHost) context;
        } else {
            // context 不是menuhost 类的实例，显示还是要显示的
            // 使用默认的DefaultMenuHost作为显示菜单的实现
            host = fallbackHost;
        }
        //把参数配置给host
        host.setup(context, defaultStyle, texts, colors, listener);
    }

    /**
     * show the menu in the window of the target view,
     * skipped when the owning activity is finishing or destroyed
     */
    public BottomMenu show(View target) {
        PopupWindow popupWindow = host.getPopupWindow();
        View contentView = popupWindow.getContentView();
        if (contentView != null) {
            Context context = contentView.getContext();
            if (context instanceof Activity) {
                // Showing a popup on a finishing or destroyed activity fails, so the call is
                // skipped. isDestroyed only exists from API 17, hence the version check.
                if (((Activity) context).isFinishing()
                        || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && ((Activity) context).isDestroyed()) {
                    return this;
                }
            }
        }
        //底部显示
        popupWindow.showAtLocation(target, Gravity.CENTER, 0, 0);
        return this;
    }
}
