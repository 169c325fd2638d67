package com.velleza.smartrobot.iot;

/**
 * 舵机(机器人控制板)协议, 通过 {@link com.velleza.smartrobot.iot.Api#UnvarnishedTransmissionData} 透传给机器人,
 * 机器人以同样格式的帧应答.
 * <pre>
 * 帧头 FF FF | 长度N | 指令 | 参数... | 校验
 * 长度N = 参数个数 + 2 (指令和校验)
 * 校验 = ~(长度 + 指令 + 参数) & 0xFF
 * </pre>
 * 舵机状态应答的参数为每个舵机5字节: 舵机id, 状态(0x0D有数据/0x0E无数据), 数据(2字节, 无数据时第1字节为错误码), 保留.
 */
public class SteeringEngineProtocol {

    private static final byte HEAD = (byte) 0xFF;

    public enum Api {
        /**
         * 读取电量: 参数 00 00, 应答参数为 充电状态(bit0-1充电中, bit3找到充电桩), 电量百分比
         */
        ReadBatteryCapacity(0x0B);

        private final byte command;

        Api(int command) {
            this.command = (byte) command;
        }
    }

    private final Api api;
    private final byte[] data;

    private SteeringEngineProtocol(Api api, byte[] data) {
        this.api = api;
        this.data = data == null ? new byte[0] : data;
    }

    public static SteeringEngineProtocol create(Api api, byte[] data) {
        return new SteeringEngineProtocol(api, data);
    }

    public byte[] toBytes() {
        byte[] frame = new byte[data.length + 5];
        frame[0] = HEAD;
        frame[1] = HEAD;
        frame[2] = (byte) (data.length + 2);
        frame[3] = api.command;
        System.arraycopy(data, 0, frame, 4, data.length);
        frame[frame.length - 1] = checksum(frame, 2, frame.length - 1);
        return frame;
    }

    /**
     * 解析机器人应答的帧
     *
     * @return 指令及参数(第0字节为指令), 不是完整有效的帧时返回null
     */
    public static byte[] parse(byte[] frame) {
        if (frame == null) {
            return null;
        }
        for (int start = 0; start + 5 <= frame.length; start++) {
            if (frame[start] != HEAD || frame[start + 1] != HEAD) {
                continue;
            }
            int length = frame[start + 2] & 0xFF;
            int end = start + 3 + length; // 校验之后
            if (length < 2 || end > frame.length) {
                continue;
            }
            if (frame[end - 1] == checksum(frame, start + 2, end - 1)) {
                return ByteUtils.copyRange(start + 3, end - 1, frame);
            }
        }
        return null;
    }

    private static byte checksum(byte[] frame, int start, int end) {
        int sum = 0;
        for (int i = start; i < end; i++) {
            sum += frame[i] & 0xFF;
        }
        return (byte) ~sum;
    }
}
