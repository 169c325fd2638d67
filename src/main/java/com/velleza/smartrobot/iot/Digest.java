package com.velleza.smartrobot.iot;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 用密钥对数据加密/解密: 数据与由密钥生成的MD5密钥流逐字节异或, 对密文再次调用即可还原.
 */
public class Digest {

    /**
     * @param data 明文或密文
     * @param key  密钥, 为空时原样返回数据
     */
    public static byte[] encode(byte[] data, byte[] key) {
        if (data == null || key == null || key.length == 0) {
            return data;
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] ret = new byte[data.length];
        byte[] block = null;
        for (int i = 0; i < data.length; i++) {
            int index = i % 16;
            if (index == 0) {
                // 第n块密钥流 = MD5(密钥 + n)
                int n = i / 16;
                md5.update(key);
                md5.update(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
                block = md5.digest();
            }
            ret[i] = (byte) (data[i] ^ block[index]);
        }
        return ret;
    }
}
