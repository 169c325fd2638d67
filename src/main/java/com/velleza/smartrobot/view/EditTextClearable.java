package com.velleza.smartrobot.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.utils.AndroidUtils;
import com.velleza.smartrobot.utils.DensityUtils;

/**
 * 给输入框加一个“清除”按钮：把 EditText 包进本 FrameLayout，右侧叠放按钮；
 * 输入框有内容时显示按钮，点击清空内容。
 */
public class EditTextClearable extends FrameLayout implements TextWatcher {

    public final ImageView btn_clear;
    private final EditText editText;

    private EditTextClearable(Context context, EditText editText) {
        super(context);
        this.editText = editText;
        btn_clear = new ImageView(context);
        AndroidUtils.setStateBackgroundRes(btn_clear, R.drawable.ic_clear_normal, R.drawable.ic_clear_pressed, null);
        int size = DensityUtils.dpToPx(context, 24f);
        LayoutParams params = new LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL);
        params.rightMargin = DensityUtils.dpToPx(context, 8f);
        btn_clear.setVisibility(GONE);
        btn_clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextClearable.this.editText.setText("");
            }
        });
        addView(btn_clear, params);
    }

    /**
     * 给输入框加上清除按钮（已加过则返回原来的）
     */
    public static EditTextClearable addClearable(EditText editText) {
        EditTextClearable existing = getEditTextClearable(editText);
        if (existing != null) {
            return existing;
        }
        EditTextClearable clearable = new EditTextClearable(editText.getContext(), editText);
        ViewParent parent = editText.getParent();
        ViewGroup.LayoutParams editParams = editText.getLayoutParams();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(editText);
            group.removeView(editText);
            if (editParams != null) {
                group.addView(clearable, index, editParams);
            } else {
                group.addView(clearable, index);
            }
        }
        boolean wrapHeight = editParams != null && editParams.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        clearable.addView(editText, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                wrapHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL));
        // 文字不压在按钮下面
        editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(),
                editText.getPaddingRight() + DensityUtils.dpToPx(editText.getContext(), 32f), editText.getPaddingBottom());
        editText.addTextChangedListener(clearable);
        clearable.updateButton();
        return clearable;
    }

    /** 输入框已加的清除按钮，没有则为 null */
    public static EditTextClearable getEditTextClearable(EditText editText) {
        if (editText != null && editText.getParent() instanceof EditTextClearable) {
            return (EditTextClearable) editText.getParent();
        }
        return null;
    }

    private void updateButton() {
        boolean show = editText.isEnabled() && !TextUtils.isEmpty(editText.getText());
        btn_clear.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateButton();
    }
}
