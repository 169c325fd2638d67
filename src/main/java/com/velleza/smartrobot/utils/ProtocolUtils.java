package com.velleza.smartrobot.utils;

/**
 * 蓝牙控制协议的数据包：
 * [命令][帧号][数据长度高字节][数据长度低字节][数据...][校验和]，校验和为之前所有字节之和的低 8 位。
 * 每包数据最多 15 字节（加上 5 字节包头包尾正好 20 字节的 BLE 默认写入长度）。
 */
public class ProtocolUtils {

    private static final int HEADER_SIZE = 4;

    public static byte[] buildPacket(byte cmd, byte[] data, int frame) {
        int length = data == null ? 0 : data.length;
        byte[] packet = new byte[HEADER_SIZE + length + 1];
        packet[0] = cmd;
        packet[1] = (byte) frame;
        packet[2] = (byte) (length >> 8);
        packet[3] = (byte) length;
        if (length > 0) {
            System.arraycopy(data, 0, packet, HEADER_SIZE, length);
        }
        packet[packet.length - 1] = checksum(packet, packet.length - 1);
        return packet;
    }

    /** 包长度与声明的数据长度一致且校验和正确 */
    public static boolean checkPacket(byte[] packet) {
        if (packet == null || packet.length < HEADER_SIZE + 1) {
            return false;
        }
        int length = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
        return packet.length == HEADER_SIZE + length + 1
                && packet[packet.length - 1] == checksum(packet, packet.length - 1);
    }

    /** int 转为 4 字节，低字节在前 */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    private static byte checksum(byte[] bytes, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += bytes[i] & 0xFF;
        }
        return (byte) sum;
    }
}
