/*
 * Stand-in for CountryCodePicker's CCPCountry (com.hbb20:ccp 2.x; the served 2.7.3 needs AndroidX).
 * A country of the picker's list: region code, calling code, English name and the name in the
 * picker language. getLibraryMasterCountryList() gives the built-in list (the regions the
 * phone-number stand-in has data for), named in the requested language.
 */
package com.hbb20;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CCPCountry {

    // nameCode, phoneCode, English, simplified Chinese, traditional Chinese
    private static final String[][] COUNTRIES = {
            {"cn", "86", "China", "中国", "中國"},
            {"hk", "852", "Hong Kong", "中国香港", "中國香港"},
            {"mo", "853", "Macao", "中国澳门", "中國澳門"},
            {"tw", "886", "Taiwan", "中国台湾", "中國台灣"},
            {"us", "1", "United States", "美国", "美國"},
            {"ca", "1", "Canada", "加拿大", "加拿大"},
            {"gb", "44", "United Kingdom", "英国", "英國"},
            {"jp", "81", "Japan", "日本", "日本"},
            {"kr", "82", "South Korea", "韩国", "韓國"},
            {"sg", "65", "Singapore", "新加坡", "新加坡"},
            {"my", "60", "Malaysia", "马来西亚", "馬來西亞"},
            {"th", "66", "Thailand", "泰国", "泰國"},
            {"vn", "84", "Vietnam", "越南", "越南"},
            {"ph", "63", "Philippines", "菲律宾", "菲律賓"},
            {"id", "62", "Indonesia", "印度尼西亚", "印度尼西亞"},
            {"in", "91", "India", "印度", "印度"},
            {"au", "61", "Australia", "澳大利亚", "澳大利亞"},
            {"nz", "64", "New Zealand", "新西兰", "紐西蘭"},
            {"de", "49", "Germany", "德国", "德國"},
            {"fr", "33", "France", "法国", "法國"},
            {"it", "39", "Italy", "意大利", "義大利"},
            {"es", "34", "Spain", "西班牙", "西班牙"},
            {"ru", "7", "Russia", "俄罗斯", "俄羅斯"},
    };

    private final String nameCode;
    private final String phoneCode;
    private final String name;
    private final String englishName;

    private CCPCountry(String nameCode, String phoneCode, String name, String englishName) {
        this.nameCode = nameCode;
        this.phoneCode = phoneCode;
        this.name = name;
        this.englishName = englishName;
    }

    /** The built-in countries, named in the given language (English when null). */
    public static List<CCPCountry> getLibraryMasterCountryList(Context context, CountryCodePicker.Language language) {
        int column = 2;
        if (language == CountryCodePicker.Language.CHINESE_SIMPLIFIED) {
            column = 3;
        } else if (language == CountryCodePicker.Language.CHINESE_TRADITIONAL) {
            column = 4;
        }
        List<CCPCountry> list = new ArrayList<>();
        for (String[] c : COUNTRIES) {
            list.add(new CCPCountry(c[0], c[1], c[column], c[2]));
        }
        return list;
    }

    /** Region code in lower case, e.g. "cn". */
    public String getNameCode() {
        return nameCode;
    }

    /** Country calling code without "+", e.g. "86". */
    public String getPhoneCode() {
        return phoneCode;
    }

    /** Name in the list's language. */
    public String getName() {
        return name;
    }

    public String getEnglishName() {
        return englishName;
    }
}
