package com.velleza.smartrobot.utils;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Reformats the bound view when its text becomes an all-digit string that fills every 'X' in the
 * mask.
 */
public class MaskedInputWatcher implements TextWatcher {
    private String mask;
    private TextView textView;
    private int placeholderCount = 0;

    /**
     * Create a MaskedInputWatcher with the given input mask.
     *
     * @param textView Textview to bind masked input to.
     * @param mask Mask to be formatted. X's represent the input placeholder. Example: XXXXXX
     */
    public MaskedInputWatcher(TextView textView, String mask) {
        this.textView = textView;
        this.mask = mask;
        textView.setInputType(InputType.TYPE_CLASS_PHONE);
        for (char maskChar : mask.toCharArray()) {
            if (maskChar == 'X') {
                placeholderCount++;
            }
        }
    }

    /**
     * Only keep digits in the input.
     */
    public static String stripNonDigits(String value) {
        // "a1-2" gives "12"; null stays null.
        return value == null ? null : value.replaceAll("[^\\d]", "");
    }

    /**
     * Apply the input mask to this string: replace X's with consecutive digits in the input.
     */
    public String formatInput(String baseValue) {
        // Only an all-digit input exactly as long as the placeholder count is formatted; e.g. mask
        // "(XXX) XXX" with "123456" gives "(123) 456". Anything else comes back unchanged.
        if (baseValue.matches("[0-9]+") && baseValue.length() == placeholderCount) {
            char[] charArray = mask.toCharArray();
            int j = 0;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < charArray.length; i++) {
                if (charArray[i] == 'X') {
                    charArray[i] = baseValue.charAt(j);
                    ++j;
                }
            }
            builder.append(charArray);
            if (j < baseValue.length()) {
                builder.append(baseValue.substring(j));
            }
            return builder.toString();
        } else {
            return baseValue;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence cs, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        final String original = editable.toString();
        final String formatted = formatInput(original);
        // setText fires this watcher again; the text is reset only when it changes, and the cursor
        // then goes to the end.
        if (!formatted.equals(original)) {
            this.textView.setText(formatted);
            if (this.textView instanceof EditText) {
                ((EditText) this.textView).setSelection(formatted.length());
            }
        }
    }
}
