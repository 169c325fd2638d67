package com.velleza.smartrobot.iot.engine;

/**
 * 引擎发送队列中的一个待发送数据包: 所属会话id和要发出的字节.
 */
public class TlvPacket {
    /** 会话id, 发送失败时用于取消对应的请求 */
    public final int sessionId;
    /** 要发出的数据 */
    public final byte[] payload;

    public TlvPacket(int sessionId, byte[] payload) {
        this.sessionId = sessionId;
        this.payload = payload;
    }
}
