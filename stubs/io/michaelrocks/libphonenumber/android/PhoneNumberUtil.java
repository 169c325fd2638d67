/*
 * Stand-in for libphonenumber-android's PhoneNumberUtil (io.michaelrocks:libphonenumber-android, not
 * served). The app asks it for an example mobile number of a region (to build the phone field's
 * hint), so it carries, per region the app's country list offers, the country calling code and an
 * example mobile number in national format; regions outside the table give null, as upstream does
 * for regions it has no data for.
 */
package io.michaelrocks.libphonenumber.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PhoneNumberUtil {

    public enum PhoneNumberType {
        MOBILE
    }

    /** region -> {country calling code, example mobile national number} */
    private final Map<String, String[]> mobileByRegion = new HashMap<>();

    private PhoneNumberUtil() {
        region("CN", "86", "13123456789");
        region("HK", "852", "51234567");
        region("MO", "853", "66123456");
        region("TW", "886", "912345678");
        region("US", "1", "2015550123");
        region("CA", "1", "5062345678");
        region("GB", "44", "7400123456");
        region("JP", "81", "9012345678");
        region("KR", "82", "1020000000");
        region("SG", "65", "81234567");
        region("MY", "60", "123456789");
        region("TH", "66", "812345678");
        region("VN", "84", "912345678");
        region("PH", "63", "9051234567");
        region("ID", "62", "812345678");
        region("IN", "91", "8123456789");
        region("AU", "61", "412345678");
        region("NZ", "64", "211234567");
        region("DE", "49", "15123456789");
        region("FR", "33", "612345678");
        region("IT", "39", "3123456789");
        region("ES", "34", "612345678");
        region("RU", "7", "9123456789");
    }

    private void region(String regionCode, String callingCode, String exampleMobile) {
        mobileByRegion.put(regionCode, new String[]{callingCode, exampleMobile});
    }

    public static PhoneNumberUtil createInstance(Context context) {
        return new PhoneNumberUtil();
    }

    /**
     * Example number of the given type for a region code ("CN", "cn"), or null when the region is
     * unknown.
     */
    public Phonenumber.PhoneNumber getExampleNumberForType(String regionCode, PhoneNumberType type) {
        if (regionCode == null || type != PhoneNumberType.MOBILE) {
            return null;
        }
        String[] data = mobileByRegion.get(regionCode.toUpperCase(Locale.ROOT));
        if (data == null) {
            return null;
        }
        return new Phonenumber.PhoneNumber(Integer.parseInt(data[0]), Long.parseLong(data[1]));
    }
}
