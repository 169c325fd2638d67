/*
 * Shows a title-less input dialog that asks for a non-empty name and passes it to an
 * EditDialogListener. onCreate binds the input field and the OK and cancel buttons, and prepares a
 * ToastDialog that warns when the trimmed input is empty. show sizes the window to 80% of the
 * screen width and forces the soft keyboard up. dismiss closes the dialog and then hides the
 * keyboard. The listener is called only after the dialog has been dismissed with valid text.
 */
package com.velleza.smartrobot.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velleza.smartrobot.R;

public class EditDialog extends Dialog {

    /**
     * Activity the warning toast is built on; ToastDialog's constructor takes an Activity rather
     * than a plain Context.
     */
    private Activity mAtv;
    private EditText mInput;
    private EditDialogListener mListener;
    /**
     * Width basis for the window in pixels. 0 means it has not been read yet, and show fills it
     * from the display metrics on first use.
     */
    private int mWidht = 0;
    private ToastDialog mToast;

    public EditDialog(@NonNull Activity context) {
        super(context, R.style.MD_Dark1);
        this.mAtv = context;
    }

    public EditDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
        this.mAtv = context;
    }

    public EditDialog(@NonNull Activity context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mAtv = context;
    }

    /**
     * Returns this so it can be chained after construction. Set the listener before OK is tapped
     * with text, because requestOk is called without a null check.
     */
    public EditDialog setEditDialogListener(EditDialogListener listener) {
        this.mListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, which is why it comes ahead of the content setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);
        this.mInput = (EditText) findViewById(R.id.dialog_edit_input);
        this.mToast = new ToastDialog(mAtv, "");
        // Pressing back while the warning is up closes this dialog too. Supplying a listener also
        // stops ToastDialog from finishing the activity or launching the home screen.
        this.mToast.setOnKeyDownListener(new ToastDialog.OnKeyDownListener() {
            @Override
            public void onKeydown() {
                EditDialog.this.dismiss();
            }
        });
        findViewById(R.id.dialog_edit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty.
                String name = EditDialog.this.mInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    // Does not re-show a warning that is already visible, so repeated taps don't
                    // restart its animation.
                    if (EditDialog.this.mToast != null && !EditDialog.this.mToast.isShowing()) {
                        EditDialog.this.mToast.setMessage(EditDialog.this.getContext().getResources().getString(R.string.tips_name_can_not_be_null));
                        EditDialog.this.mToast.show();
                    }
                    // Leaves the dialog open so the user can correct the name.
                    return;
                }
                // Dismissed first, so the keyboard is already hidden when the listener runs.
                EditDialog.this.dismiss();
                EditDialog.this.mListener.requestOk(name);
            }
        });
        findViewById(R.id.dialog_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Read once and kept. For example, a 1080 px wide display gives a window 864 px wide.
            if (mWidht <= 0) {
                mWidht = getContext().getResources().getDisplayMetrics().widthPixels;
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = (int) (mWidht * 0.8f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.alpha = 1f;
            // Centered horizontally, and the height follows the content.
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            window.setAttributes(lp);
        }
        // mInput is set in onCreate, which super.show triggers on first display, so it is normally
        // non-null here.
        if (mInput != null) {
            InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED raises the keyboard even though the user has not tapped the field.
            imm.showSoftInput(mInput, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        hideInput();
    }

    private void hideInput() {
        // Closes the keyboard opened in show, using the input field's window token; it is skipped
        // if onCreate never ran.
        if (mInput != null) {
            InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mInput.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public interface EditDialogListener {
        void requestOk(String name);
    }
}
