/*
 * Maps expansion commands to one-byte command codes and, for most of them, a key under which their
 * settings are stored remotely; SendInfaredCode and PlayEducationResource have a null key. Static
 * helpers convert between ints and big-endian byte arrays of up to four bytes and read or set
 * single bits of a byte.
 */
package com.velleza.smartrobot.config;

public enum ExpandProtocol_582 {
    SendInfaredCode(0x01, null),
    SetNoDisturb(0x02, "NoDisturbDuration"),
    SavaRemoteControlData(0x03, "RemoteControlData"),
    SetSleepCheck(0x04, "SleepCheckSetting"),
    SetFallOffAlarm(0x05, "FallOffAlarmSetting"),
    SetTimeZone(0x06, "TimeZoneSetting"),
    SetGameTime(0x07, "GameTimeSetting"),
    SetDeviceBluetoothName(0x08, "DeviceBluetoothNameSetting"),
    SetSuperAlarmClock(0x09, "SuperAlarmClockSetting"),
    SetNoDisturb2(0x0A, "NoDisturbDurationSetting"),
    SetTimerReminder(0x0B, "TimerReminderSetting"),
    PlayEducationResource(0x0C, null),
    SetTimerReminderAndAlarmClock(0x0D, "TimerReminderAndAlarmClockSetting");

    private int cmd;
    private String cloudDataKey;

    ExpandProtocol_582(int cmd, String cloudDataKey) {
        this.cmd = cmd;
        this.cloudDataKey = cloudDataKey;
    }

    public int getCmd() {
        return cmd;
    }

    public String getCloudDataKey() {
        return cloudDataKey;
    }

    /**
     * 高位在前
     */
    public static byte[] intToBytes(int value, int length) {
        // Lengths of zero or less give an empty array. Lengths above 4 are clamped to 4, since an
        // int has only four bytes.
        if (length <= 0) return new byte[0];

        if (length > 4) {
            length = 4;
        }

        byte[] bytes = new byte[length];
        // Index i counts down from the last byte while j counts the shift up. For value 0x1234 and
        // length 3 this gives {0x00,0x12,0x34}. Shorter lengths drop the high bytes: 0x12345 with
        // length 2 gives {0x23,0x45}.
        for (int i = bytes.length - 1, j = 0; i >= 0; i--, j++) {
            bytes[i] = (byte) ((value >> (j * 8)) & 0xff);
        }
        return bytes;
    }

    /**
     * Returns null for null or empty input. More than four bytes keeps only the last four, and
     * fewer are left-padded with zeros before a big-endian read.
     */
    public static Integer bytesToInt(byte... bytes) {
        if (bytes != null && bytes.length > 0) {
            byte[] newBytes = null;
            if (bytes.length == 4) {
                newBytes = bytes;
            } else {
                newBytes = new byte[4];
            }

            if (bytes.length > 4) {
                System.arraycopy(bytes, bytes.length - 4, newBytes, 0, newBytes.length);
            } else if (bytes.length < 4) {
                System.arraycopy(bytes, 0, newBytes, newBytes.length - bytes.length, bytes.length);
            }


            int result = 0;
            for (int i = newBytes.length - 1, j = 0; i >= 0; i--, j++) {
                // Adding 256 turns a signed byte into 0..255 so it does not sign-extend over
                // higher bits. For {0x01,0xFF}, padding gives {0,0,1,0xFF} and the result is 255 +
                // 256 = 511. A full four-byte input whose first byte is 0x80 or above comes out
                // negative.
                int d = (newBytes[i] < 0 ? newBytes[i] + 256 : newBytes[i]) << (j * 8);
                result = result | d;
            }
            return result;
        }

        return null;
    }

    /**
     * Bit indices count from the least significant bit. Any bitValue other than 1 clears the bit.
     * For example, src 0x05 with bitIndex 1 and bitValue 1 gives 0x07.
     */
    public static byte changeBitValue(byte src, int bitIndex, int bitValue) {
        if (bitValue == 1) {
            src = (byte) ((src | (1 << bitIndex)) & 0xff);
        } else {
            src = (byte) ((src & ~(1 << bitIndex)) & 0xff);
        }

        return src;
    }

    /**
     * Always yields 0 or 1, even for negative src, because the mask keeps only the lowest bit
     * after shifting.
     */
    public static byte getBitValue(byte src, int bitIndex) {
        return (byte) ((src >> bitIndex) & 0x01);
    }
}
