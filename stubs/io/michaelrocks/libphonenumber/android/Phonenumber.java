/*
 * Stand-in for libphonenumber-android's Phonenumber (io.michaelrocks:libphonenumber-android, not served).
 * Holds PhoneNumber: a country calling code and a national number.
 */
package io.michaelrocks.libphonenumber.android;

public final class Phonenumber {

    private Phonenumber() {
    }

    public static class PhoneNumber {
        private final int countryCode;
        private final long nationalNumber;

        PhoneNumber(int countryCode, long nationalNumber) {
            this.countryCode = countryCode;
            this.nationalNumber = nationalNumber;
        }

        public long getNationalNumber() {
            return nationalNumber;
        }

        @Override
        public String toString() {
            return "Country Code: " + countryCode + " National Number: " + nationalNumber;
        }
    }
}
