/*
 * Stand-in for CountryCodePicker (com.hbb20:ccp 2.x; the served 2.7.3 needs AndroidX). The app picks
 * countries in its own activity and uses only the picker's Language enum: the languages the
 * built-in country list (CCPCountry) has names in, with the locale parts to match them against.
 */
package com.hbb20;

public class CountryCodePicker {

    private CountryCodePicker() {
    }

    public enum Language {
        CHINESE_SIMPLIFIED("zh", "CN", "Hans"),
        CHINESE_TRADITIONAL("zh", "TW", "Hant"),
        ENGLISH("en", null, null);

        private final String code;
        private final String country;
        private final String script;

        Language(String code, String country, String script) {
            this.code = code;
            this.country = country;
            this.script = script;
        }

        /** ISO 639 language code, e.g. "zh". */
        public String getCode() {
            return code;
        }

        /** Region the language needs, e.g. "TW", or null. */
        public String getCountry() {
            return country;
        }

        /** ISO 15924 script, e.g. "Hant", or null. */
        public String getScript() {
            return script;
        }
    }
}
