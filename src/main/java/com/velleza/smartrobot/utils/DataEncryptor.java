/*
 * Encodes a UTF-8 string as Base64 text made of a 12-byte header holding two vectors, followed by
 * the plaintext bytes in reverse order, each mixed with a keystream byte. deriveKeystream builds
 * the keystream from the two vectors and a 16-byte key, and mixByte applies it to one byte at a
 * time. toHex renders the result for the log.
 */
package com.velleza.smartrobot.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

public class DataEncryptor {
    // Default 16-byte key, used when no key is given
    private static byte[] defaultKey = {
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0
    };

    /**
     * Masking with 0xff maps negative bytes to 0–255, and single digits get a leading zero; e.g.
     * byte -1 gives "FF" and byte 10 gives "0A".
     */
    public static String toHex(byte[] b) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            int iVal = (int) (b[i] & 0xff);
            String szHx = Integer.toHexString(iVal);
            if (szHx.length() == 1)
                szHx = "0" + szHx;
            buf.append(szHx);
        }
        return buf.toString().toUpperCase();
    }
    private static byte mixByte(int idx,boolean isEncrypt,byte btKey_a, byte btKey_b) {
        // Complement applies at idx 0 or when btKey_a is a multiple of idx; e.g. idx 3 with
        // btKey_a 6 complements.
        boolean bOpposite = (idx == 0 ? true : (btKey_a % idx == 0 ? true : false));//去反

        byte bTmp = btKey_b; //内部文字处理,加密不用处理，直接使用
        // Encrypt XORs and then complements, while decrypt complements and then XORs, so decrypt
        // undoes encrypt for the same idx and btKey_a.
        if (!isEncrypt) {
            if (bOpposite) {
                bTmp = (byte) ((~btKey_b) & 0xFF);//取反
            } else {
                bTmp = btKey_b;
            }
        }
        bTmp = (byte) (bTmp ^ btKey_a);
        if (isEncrypt) {
            if (bOpposite)
                bTmp = (byte) ((~bTmp) & 0xFF);//取反
        }
        return bTmp;
    }
    /**
     * The three arrays are walked in lockstep, and each index wraps to 0 at the end of its own
     * array, so the 4-, 8- and 16-byte inputs repeat with different periods.
     */
    private static byte[] deriveKeystream(byte[] btTimeVec, byte[] btRandVec, byte[] btKey, int length) {
        byte[] btSecret = new byte[length];

        int iTimeIdx = 0, iRandIdx = 0, iKeyIdx = 0;
        for (int i = 0; i < btSecret.length; i++) {
            boolean bOpposite = (i == 0 ? true : ((btTimeVec[iTimeIdx] * btRandVec[iRandIdx]) % i == 0 ? true : false));//去反
            byte btTmp = btTimeVec[iTimeIdx];
            btTmp = (byte) (btTmp ^ btRandVec[iRandIdx]);
            // OR only sets bits, so every 1 bit in the key byte forces that bit before any
            // complement.
            btTmp = (byte) (btTmp | btKey[iKeyIdx]);
            if (bOpposite)
                btTmp = (byte) ~btTmp;
            btSecret[i] = btTmp;

            iTimeIdx++;
            iRandIdx++;
            iKeyIdx++;
            if (iTimeIdx == btTimeVec.length)
                iTimeIdx = 0;

            if (iRandIdx == btRandVec.length)
                iRandIdx = 0;

            if (iKeyIdx == btKey.length)
                iKeyIdx = 0;
        }
        return btSecret;
    }
    /**
     * Returns null for null or empty input, for a key whose length is not 16, or if any step
     * throws.
     */
    public static String encrypt2(String dataStr, byte[] bKey) {
        if (TextUtils.isEmpty(dataStr))
            return null;

        try {
            if(bKey == null)
            {
                bKey = defaultKey;
            }else if(bKey.length != 16)
            {
                return null;
            }

            System.currentTimeMillis();

            byte[] btPlainData =  dataStr.getBytes("UTF-8");

            byte[] btTimeVec = new byte[4];
            byte[] btRandVec = new byte[8];
            // Size is 12 header bytes plus the UTF-8 length; e.g. "ab" gives 14 bytes, or 20
            // Base64 characters.
            byte[] btEnPlainData = new byte[btTimeVec.length + btRandVec.length + btPlainData.length];

            int i;
            for (i = 0; i < btTimeVec.length; i++) {
                btTimeVec[i] = (byte) i;
                btEnPlainData[i] = btTimeVec[i];
            }
            for (i = 0; i < btRandVec.length; i++) {
                btRandVec[i] = (byte) (i);
                btEnPlainData[(i + btTimeVec.length)] = btRandVec[i];
            }


            byte[] btSecret = deriveKeystream(btTimeVec, btRandVec, bKey, btPlainData.length);
            int iEnIdx = btTimeVec.length + btRandVec.length;
            // Output position k after the header pairs keystream byte k with plaintext byte
            // length-1-k, using mix index length-1-k.
            for( i = btPlainData.length-1; i >= 0; i--) {
                btEnPlainData[iEnIdx] = mixByte(i,true, btSecret[btPlainData.length-1-i], btPlainData[i]);
                iEnIdx++;
            }
            {
                Log.w("MAES", "encrypt()  EncryptData: "+toHex(btEnPlainData));
            }
            return Base64.encodeToString(btEnPlainData, Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
