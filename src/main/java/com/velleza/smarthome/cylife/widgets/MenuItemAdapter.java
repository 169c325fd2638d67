/*
 * Renders each menu text as a Button built in code, and picks its background and top margin from
 * the row count and position. The result is a rounded card of options, with the last row set apart
 * as its own rounded button once there are two or more rows. getItemView creates the buttons,
 * convert hands each one to bindItem, and bindItem asks createDrawable for one of four backgrounds
 * built by the host's createBackground.
 */
package com.velleza.smarthome.cylife.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smarthome.cylife.util.DimenUtil;

class MenuItemAdapter extends BaseQuickAdapter<CharSequence, BaseViewHolder> {
    final DefaultMenuHost host;
    final Context context;
    final int padding;
    final int[] colors;
    final int dividerHeight;

    MenuItemAdapter(DefaultMenuHost host, int layoutResId, Context context, int padding, int[] colors, int dividerHeight) {
        super(layoutResId);
        this.host = host;
        this.context = context;
        this.padding = padding;
        this.colors = colors;
        this.dividerHeight = dividerHeight;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, CharSequence item) {
        bindItem(baseViewHolder, item);
    }


    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        // Only layout id 0, the value DefaultMenuHost passes, builds a Button here; other ids fall
        // back to the base adapter.
        if (layoutResId == 0) {
            Button btn = new Button(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Clearing the state list animator removes the elevation change that buttons show
                // on press from Lollipop on.
                btn.setStateListAnimator(null);
            }
            btn.setGravity(Gravity.CENTER);
            btn.setPadding(0, padding, 0, padding);
            RecyclerView.LayoutParams lp =
                    new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT);
            btn.setLayoutParams(lp);
            btn.setClickable(true);
            btn.setTextSize(16);
            return btn;
        } else {
            return super.getItemView(layoutResId, parent);
        }

    }

    /**
     * Mode 1 rounds all corners, 2 only the top two, 3 only the bottom two and 4 none; any other
     * mode returns null, which clears the background.
     */
    private Drawable createDrawable(int dividerMode) {

        //圆角位置控制
        float corndradius = DimenUtil.dpToPx(context, 8);
        switch (dividerMode) {
            case 1:
                return host.createBackground(GradientDrawable.RECTANGLE, 0xffffffff, 0xffECECEC, 0, 0, corndradius);
            case 2:
                return host.createBackground(GradientDrawable.RECTANGLE, 0xffffffff, 0xffECECEC, 0, 0, corndradius, corndradius, corndradius, corndradius, 0, 0, 0, 0);
            case 3:
                return host.createBackground(GradientDrawable.RECTANGLE, 0xffffffff, 0xffECECEC, 0, 0, 0, 0, 0, 0, corndradius, corndradius, corndradius, corndradius);
            case 4:
                return host.createBackground(GradientDrawable.RECTANGLE, 0xffffffff, 0xffECECEC, 0, 0);
            default:
                return null;
        }
    }

    protected void bindItem(BaseViewHolder holder, CharSequence item) {
        // Layout position picks both the text colour and the corner style.
        int position = holder.getLayoutPosition();
        int total = getItemCount();
        Button btn = (Button) holder.itemView;
        btn.setTextColor(colors[position]);
        btn.setText(item);
        MarginLayoutParams lp = (MarginLayoutParams) btn.getLayoutParams();
        // A single row is one fully rounded button, and its margin stays as created.
        if (total == 1) {
            btn.setBackgroundDrawable(createDrawable(1));
        } else if (total == 2) {
            // Two rows become two separate rounded buttons; the second is pushed down three
            // divider heights, which is 3dp with a 1dp divider.
            btn.setBackgroundDrawable(createDrawable(1));
            lp.topMargin = position != 0 ? dividerHeight * 3 : 0;
        } else if (total == 3) {
            // With three rows, the first two form one card (top corners, then bottom corners) and
            // the third stands apart.
            switch (position) {
                case 0:
                    btn.setBackgroundDrawable(createDrawable(2));
                    lp.topMargin = 0;
                    break;
                case 1:
                    lp.topMargin = 0;
                    btn.setBackgroundDrawable(createDrawable(3));
                    break;
                case 2:
                    lp.topMargin = dividerHeight * 3;
                    btn.setBackgroundDrawable(createDrawable(1));
                    break;
            }
        } else if (total >= 4) {
            // Reset first, because a recycled button may still carry the extra margin of a former
            // last row.
            lp.topMargin = 0;
            // With five rows, row 0 gets top corners, rows 1 and 2 are square, row 3 gets bottom
            // corners and row 4 is the separate rounded button.
            if(position == 0) {
                //顶部圆角
                btn.setBackgroundDrawable(createDrawable(2));
            } else if (position == total - 2) {
                //底部除取消按钮外圆角
                btn.setBackgroundDrawable(createDrawable(3));
            } else if(position == total - 1){
                //取消按钮单独间隔
                lp.topMargin = dividerHeight * 3;
                btn.setBackgroundDrawable(createDrawable(1));
            }  else {
                //普通项无圆角
                btn.setBackgroundDrawable(createDrawable(4));
            }
        }
    }
}
