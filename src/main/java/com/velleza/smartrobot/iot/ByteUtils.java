package com.velleza.smartrobot.iot;

import com.velleza.smartrobot.utils.DataEncryptor;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Objects;

/**
 * 字节工具类, 以及Iot数据包(DataPackage)的编码/解码.
 * <p>
 * 数据帧格式(多字节整数均为大端序):
 * <pre>
 * 帧头      2字节  FA F5
 * 版本      1字节  0x01
 * 标志      1字节  bit0:内容已加密(gzip后Digest) bit1:由服务端发出 bit2:源地址为十六进制 bit3:目的地址为十六进制
 * Api       2字节  {@link Api#getApiId()}
 * 会话id    4字节  {@link DataPackage#sessionId}
 * 数据长度  4字节  后面TLV数据的字节数
 * TLV数据   N字节  类型(1字节) 长度(2字节) 值: 01源地址 02目的地址 03内容(超过65535字节时分为多个)
 * 校验      1字节  版本到TLV数据末尾所有字节的异或值
 * 帧尾      2字节  F5 FA
 * </pre>
 * 帧头帧尾的字节不会出现在UTF-8文本中.
 */
public class ByteUtils {
    /** 帧头 */
    public static final byte[][] head = {{(byte) 0xFA, (byte) 0xF5}};
    /** 帧尾 */
    public static final byte[][] tail = {{(byte) 0xF5, (byte) 0xFA}};
    /** 全0地址(心跳包的目的地址), 复制到IotConfig.zeroMask */
    public static final byte[][] zeroPadding = {{0x00, 0x00, 0x00, 0x00}};
    /** 全FF地址, 复制到IotConfig.onesMask */
    public static final byte[][] emptyBlock = {{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}};
    /** 发送的内容是否加密, IotService按IotConfig.encrypted设置 */
    public static final boolean[] sentinelFlag = {false};
    /** 是否以服务端(云端)身份发送, IotService按IotConfig.autoRetry设置 */
    public static final boolean[] reservedFlag = {false};

    private static final byte VERSION = 0x01;
    private static final int FLAG_ENCRYPTED = 0x01;
    private static final int FLAG_FROM_SERVER = 0x02;
    private static final int FLAG_SRC_HEX = 0x04;
    private static final int FLAG_DEST_HEX = 0x08;
    private static final byte TAG_SRC_ADDR = 0x01;
    private static final byte TAG_DEST_ADDR = 0x02;
    private static final byte TAG_CONTENT = 0x03;
    private static final int MAX_TLV_LENGTH = 0xFFFF;
    /** 帧头之后到TLV数据之前的字节数: 版本 标志 Api 会话id 数据长度 */
    private static final int FIXED_HEADER_LENGTH = 1 + 1 + 2 + 4 + 4;

    /**
     * 将数据包编码为数据帧
     *
     * @param data      数据包, 内容依次取 content, out, IotResponse, in(JSON)
     * @param secretKey 加密内容所用的密钥
     */
    public static byte[] encodePackage(DataPackage data, byte[] secretKey) {
        byte[] payload = payloadOf(data);
        int flags = 0;
        if (sentinelFlag[0] && payload != null) {
            flags |= FLAG_ENCRYPTED;
            payload = Digest.encode(GzipUtils.compress(payload), secretKey);
        }
        if (reservedFlag[0]) {
            flags |= FLAG_FROM_SERVER;
        }
        DataPackage.Address src = data.getSrcAddr();
        DataPackage.Address dest = data.getDestAddr();
        if (src != null && src.isUseHexStrConvertByteArray) {
            flags |= FLAG_SRC_HEX;
        }
        if (dest != null && dest.isUseHexStrConvertByteArray) {
            flags |= FLAG_DEST_HEX;
        }

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeTlv(body, TAG_SRC_ADDR, src == null ? null : src.addrByteArray, 0, -1);
        writeTlv(body, TAG_DEST_ADDR, dest == null ? null : dest.addrByteArray, 0, -1);
        if (payload != null) {
            int offset = 0;
            do {
                int length = Math.min(MAX_TLV_LENGTH, payload.length - offset);
                writeTlv(body, TAG_CONTENT, payload, offset, length);
                offset += length;
            } while (offset < payload.length);
        }
        byte[] tlv = body.toByteArray();

        Api api = data.getApi();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(head[0], 0, head[0].length);
        frame.write(VERSION);
        frame.write(flags);
        writeInt(frame, api == null ? 0 : api.getApiId(), 2);
        writeInt(frame, data.sessionId, 4);
        writeInt(frame, tlv.length, 4);
        frame.write(tlv, 0, tlv.length);
        byte[] checked = frame.toByteArray();
        frame.write(xor(checked, head[0].length, checked.length));
        frame.write(tail[0], 0, tail[0].length);
        return frame.toByteArray();
    }

    /**
     * 将一个完整的数据帧解码为数据包
     *
     * @return 数据帧不完整、校验失败或无法解密时返回null
     */
    public static DataPackage decodePackage(byte[] frame, byte[] secretKey) {
        if (!verifyChecksum(frame)) {
            IotManager.logger.warn("decodePackage()", "数据帧校验失败:" + toHexString(frame));
            return null;
        }
        int pos = head[0].length;
        int flags = frame[pos + 1] & 0xFF;
        int apiId = bytesToInt(copyRange(pos + 2, pos + 4, frame));
        int sessionId = bytesToInt(copyRange(pos + 4, pos + 8, frame));
        int bodyLength = bytesToInt(copyRange(pos + 8, pos + 12, frame));
        int end = pos + FIXED_HEADER_LENGTH + bodyLength;
        pos += FIXED_HEADER_LENGTH;

        byte[] srcAddr = new byte[0];
        byte[] destAddr = new byte[0];
        byte[] content = null;
        while (pos + 3 <= end) {
            byte tag = frame[pos];
            int length = bytesToInt(copyRange(pos + 1, pos + 3, frame));
            pos += 3;
            if (pos + length > end) {
                return null;
            }
            byte[] value = length == 0 ? new byte[0] : copyRange(pos, pos + length, frame);
            pos += length;
            if (tag == TAG_SRC_ADDR) {
                srcAddr = value;
            } else if (tag == TAG_DEST_ADDR) {
                destAddr = value;
            } else if (tag == TAG_CONTENT) {
                content = content == null ? value : append(content, value);
            }
        }

        if (content != null && (flags & FLAG_ENCRYPTED) != 0) {
            try {
                content = GzipUtils.decompress(Digest.encode(content, secretKey));
            } catch (Exception e) {
                IotManager.logger.error("decodePackage()", "数据包内容解密失败", e);
                return null;
            }
        }

        DataPackage dataPackage = new DataPackage();
        dataPackage.setApi(Api.getApiById(apiId));
        dataPackage.sessionId = sessionId;
        dataPackage.setSrcAddr(DataPackage.Address.create(srcAddr, (flags & FLAG_SRC_HEX) != 0));
        dataPackage.setDestAddr(DataPackage.Address.create(destAddr, (flags & FLAG_DEST_HEX) != 0));
        dataPackage.content = content;
        if (content != null) {
            try {
                dataPackage.setOut(new String(content, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return dataPackage;
    }

    /**
     * 检查数据帧是否完整: 帧头、帧尾、数据长度和校验值都正确
     */
    public static boolean verifyChecksum(byte[] frame) {
        int headLength = head[0].length;
        int tailLength = tail[0].length;
        int minLength = headLength + FIXED_HEADER_LENGTH + 1 + tailLength;
        if (frame == null || frame.length < minLength) {
            return false;
        }
        if (!deepEquals(copyRange(0, headLength, frame), head[0])
                || !deepEquals(copyRange(frame.length - tailLength, frame.length, frame), tail[0])) {
            return false;
        }
        int bodyLength = bytesToInt(copyRange(headLength + 8, headLength + 12, frame));
        int checksumIndex = headLength + FIXED_HEADER_LENGTH + bodyLength;
        if (bodyLength < 0 || checksumIndex != frame.length - tailLength - 1) {
            return false;
        }
        return frame[checksumIndex] == xor(frame, headLength, checksumIndex);
    }

    private static byte[] payloadOf(DataPackage data) {
        if (data.content != null) {
            return data.content;
        }
        String text = null;
        if (data.getOut() != null) {
            text = data.getOut();
        } else if (data.IotResponse != null) {
            text = data.IotResponse.toJson().toString();
        } else if (data.getIn() != null) {
            text = new JSONObject(data.getIn()).toString();
        }
        try {
            return text == null ? null : text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void writeTlv(ByteArrayOutputStream out, byte tag, byte[] value, int offset, int length) {
        if (length < 0) {
            length = value == null ? 0 : value.length;
        }
        out.write(tag);
        writeInt(out, length, 2);
        if (length > 0) {
            out.write(value, offset, length);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int size) {
        for (int i = size - 1; i >= 0; i--) {
            out.write(value >>> (8 * i));
        }
    }

    private static byte xor(byte[] bytes, int start, int end) {
        byte value = 0;
        for (int i = start; i < end; i++) {
            value ^= bytes[i];
        }
        return value;
    }

    /**
     * 复制 [start, end) 范围内的字节, 范围无效或为空时返回null
     */
    public static byte[] copyRange(int start, int end, byte[] src) {
        if (src == null || start < 0 || start >= end || end > src.length) {
            return null;
        }
        byte[] ret = new byte[end - start];
        System.arraycopy(src, start, ret, 0, ret.length);
        return ret;
    }

    /**
     * 拼接两个字节数组, 任一为null时返回另一个
     */
    public static byte[] append(byte[] first, byte[] second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        byte[] ret = new byte[first.length + second.length];
        System.arraycopy(first, 0, ret, 0, first.length);
        System.arraycopy(second, 0, ret, first.length, second.length);
        return ret;
    }

    public static boolean deepEquals(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }

    /**
     * 大端序字节转整数, 超过4个字节时取最后4个, 为空时返回null
     */
    public static Integer bytesToInt(byte... bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        int value = 0;
        for (int i = Math.max(0, bytes.length - 4); i < bytes.length; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * 大端序字节转short, 超过2个字节时取最后2个, 为空时为0
     */
    public static Short bytesToShort(byte... bytes) {
        Integer value = bytesToInt(bytes);
        return value == null ? 0 : (short) value.intValue();
    }

    /**
     * 字节数组转大写十六进制字符串(无分隔符)
     */
    public static String toHexString(byte[] bytes) {
        return bytes == null ? null : DataEncryptor.toHex(bytes);
    }

    /**
     * 字节数组转以空格分隔的十六进制字符串, 用于日志
     */
    public static String format(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 是否为非空、偶数长度的十六进制字符串
     */
    public static boolean isHexString(String text) {
        return text != null && text.length() > 0 && text.length() % 2 == 0 && text.matches("[0-9a-fA-F]+");
    }

    /**
     * 十六进制字符串转字节数组, 不是十六进制字符串时返回null
     */
    public static byte[] hexToBytes(String hex) {
        if (!isHexString(hex)) {
            return null;
        }
        byte[] ret = new byte[hex.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return ret;
    }
}
