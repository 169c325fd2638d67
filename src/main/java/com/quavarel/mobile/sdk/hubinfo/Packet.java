/*
 * Encodes and decodes the hub's UDP frame: bytes 0xFA 0x01, a type byte, a 4-byte big-endian
 * sequence, a 2-byte big-endian content length, a ret byte at offset 9, then UTF-8 content. decode
 * checks the minimum size and that the length field matches the frame size; on any mismatch it
 * returns the shared INVALID_PACKET. nextSequence hands out increasing numbers shared by all
 * packets.
 */
package com.quavarel.mobile.sdk.hubinfo;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class Packet {

    /**
     * A single shared instance, so callers test for it by identity.
     */
    public static final Packet INVALID_PACKET = new Packet(0, 0, "INVALID PACKET");

    private static int sequenceCounter = 1;

    protected int type;
    protected int sequence; // 包序号
    protected int ret; // 结果码
    protected String content;

    protected Packet() {
    }

    public Packet(int type, int sequence, String content) {
        this(type, sequence, 0, content);
    }

    protected Packet(int type, int sequence, int ret, String content) {
        super();
        this.type = type;
        this.sequence = sequence;
        this.ret = ret;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public byte[] toBytes() {
        return Packet.encode(this.type, this.sequence, this.ret, this.content);
    }

    /**
     * Static and synchronized so that callers on different threads get distinct numbers.
     */
    public synchronized static int nextSequence() {
        return sequenceCounter++;
    }

    public static Packet decode(byte[] data) {
        // Only the size is checked; the 0xFA 0x01 marker bytes are not verified.
        if (data == null || data.length < 10) {
            Log.e("Packet", "decode() packet data length < 10");
            return INVALID_PACKET;
        }

        byte[] contentLenBytes = new byte[2];
        System.arraycopy(data, 7, contentLenBytes, 0, 2);
        // For example, bytes 0x00 0x05 give 5, so the frame must be exactly 15 bytes. A length
        // with the high bit set reads as negative and never matches.
        short contentLength = Packet.bytesToShort(contentLenBytes);

        if (data.length != contentLength + 10) {
            Log.e("Packet", "decode() packet contentLength is incorrect.");
            return INVALID_PACKET;
        }

        // The no-argument constructor leaves content null, and it stays null for a zero-length
        // body.
        Packet packet = new Packet();
        // A signed byte, so types from 0x80 upward come out negative.
        packet.type = data[2];

        byte[] sequenceBytes = new byte[4];
        System.arraycopy(data, 3, sequenceBytes, 0, 4);
        packet.sequence = Packet.bytesToInt(sequenceBytes);

        // ret
        packet.ret = data[9];

        // content
        if (contentLength > 0) {
            byte[] contentBytes = new byte[contentLength];
            System.arraycopy(data, 10, contentBytes, 0, contentLength);
            String content = "";
            try {
                content = new String(contentBytes, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // ignore
            }
            packet.content = content;
        }

        return packet;
    }

    public static byte[] encode(int type, int sequence, int ret, String content) {
        // Null or empty content encodes as a frame with a zero-length body.
        if (TextUtils.isEmpty(content)) {
            return Packet.encode(type, sequence, ret, new byte[0]);
        }

        byte[] contentBytes;
        try {
            contentBytes = content.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            contentBytes = new byte[0];
        }
        return Packet.encode(type, sequence, ret, contentBytes);
    }

    public static byte[] encode(int type, int sequence, int ret, byte[] content) {
        int len = content == null ? 0 : content.length;

        // Ten fixed header bytes come before the content.
        byte[] result = new byte[10 + len];

        result[0] = (byte) 0xFA;
        result[1] = (byte) 0x01;

        result[2] = (byte) type;
        byte[] sequenceBytes = Packet.intToBytes(sequence);
        System.arraycopy(sequenceBytes, 0, result, 3, 4);

        // 内容长度
        byte[] contentLengthBytes = Packet.shortToBytes((short) len);
        // Written big-endian at offsets 7 and 8, the same place decode reads from.
        System.arraycopy(contentLengthBytes, 0, result, 7, 2);

        result[9] = (byte) ret;

        if (len > 0) {
            System.arraycopy(content, 0, result, 10, len);
        }

        return result;
    }

    private static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        // Big-endian: 258 becomes 00 00 01 02.
        src[0] = (byte) (value >> 24);
        src[1] = (byte) (value >> 16);
        src[2] = (byte) (value >> 8);
        src[3] = (byte) (value >> 0);
        return src;
    }

    private static int bytesToInt(byte[] src) {
        int value;
        // Each byte is masked with 0xFF so its sign doesn't spread into the higher bits.
        value = ((src[0] & 0xFF) << 24)
                | ((src[1] & 0xFF) << 16)
                | ((src[2] & 0xFF) << 8)
                | ((src[3] & 0xFF) << 0);
        return value;
    }

    private static byte[] shortToBytes(short value) {
        byte[] src = new byte[2];
        src[0] = (byte) (value >> 8);
        src[1] = (byte) (value >> 0);
        return src;
    }

    public static short bytesToShort(byte[] src) {
        short value = (short) ((src[0] & 0xFF) << 8 | (src[1] & 0xFF) << 0);
        return value;
    }

    @Override
    public String toString() {
        return "Packet [type=" + type + ", sequence=" + sequence + ", ret=" + ret + ", content=" + content + "]";
    }

}
