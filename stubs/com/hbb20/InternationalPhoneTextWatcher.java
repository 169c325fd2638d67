/*
 * Stand-in for CountryCodePicker's InternationalPhoneTextWatcher (com.hbb20:ccp 2.x; the served 2.7.3
 * needs AndroidX). Formats the phone field as the user types, in the selected country's national
 * format; the work is done by the framework's PhoneNumberFormattingTextWatcher for that region.
 */
package com.hbb20;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;

import java.util.Locale;

public class InternationalPhoneTextWatcher extends PhoneNumberFormattingTextWatcher {

    /**
     * @param countryNameCode  region code of the country, e.g. "cn"
     * @param countryPhoneCode its calling code, e.g. 86 (the region code already implies it)
     */
    public InternationalPhoneTextWatcher(Context context, String countryNameCode, int countryPhoneCode) {
        super(countryNameCode.toUpperCase(Locale.ROOT));
    }
}
