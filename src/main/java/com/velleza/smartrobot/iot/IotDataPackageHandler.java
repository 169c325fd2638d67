/*
 * Reassembles IoT frames from raw engine chunks, where a frame may span chunks and a chunk may
 * hold several frames. onIotData renders each chunk as hex and passes both forms to assembleFrame,
 * which finds byte-aligned head and tail markers via findMarkerIndexes, keeps an unfinished frame
 * in pendingBytes between calls, and recurses on whatever follows a completed frame. handleData
 * decodes each completed frame with secretKey, ends its session and, for non-heartbeat packages
 * from the expected source, caches it on the engine and posts the session id to the Handler.
 * Several branches compare a candidate frame's length against 17 bytes before decoding it; UDP
 * chunks are skipped.
 */
package com.velleza.smartrobot.iot;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.velleza.smartrobot.iot.engine.BaseIotServiceEngine;

import java.io.UnsupportedEncodingException;

/**
 * 用于处理物联网数据, 主要是负责数据包拼接
 *
 */
public class IotDataPackageHandler {
    //原始数据字节数组
    private byte[] pendingBytes;
    //解析出数据包后通过该handler发送会话id
    private Handler handler = null;
    //期望的数据包来源地址, 不匹配时不处理数据
    private String expectedSrcAddr;
    //用于解密数据包的密钥
    private byte[] secretKey;
    //当前使用的通信引擎
    private BaseIotServiceEngine engine;
    String payloadPrefix = "";
    private String unusedTextK = "";
    private String unusedTextL= "";
    /**
     * Hex text of the first head and tail markers, searched in each chunk's hex dump; one byte is
     * two hex chars, so char offsets are halved to get byte offsets and marker lengths are doubled
     * when cutting the string.
     */
    private String startMarker;
    private String endMarker;
    private int startMarkerLength;
    private int endMarkerLength;

    public IotDataPackageHandler(Handler handler) {
        this.handler = handler;
        startMarker = ByteUtils.toHexString(ByteUtils.head[0]);
        endMarker = ByteUtils.toHexString(ByteUtils.tail[0]);
        startMarkerLength = ByteUtils.head[0].length;
        endMarkerLength = ByteUtils.tail[0].length;
    }

    /**
     * 在十六进制字符串中查找帧头和帧尾标识的位置, 只接受偶数位置, 未找到时为-1
     * @param hexString
     * @param from
     * @return {帧头位置, 帧尾位置}
     */
    private int[] findMarkerIndexes(String hexString,int from) {
        // An odd char offset would start the marker in the middle of a byte, e.g. char 3 is the
        // second nibble of byte 1, so the loops search again past it. A miss gives -1, and -1 % 2
        // is -1 in Java, which ends the loop and leaves the slot at -1.
        int[] indexes = new int[]{-1, -1};
        int startIndex = hexString.indexOf(startMarker, from);
        while (startIndex % 2 == 1) {
            startIndex = hexString.indexOf(startMarker, startIndex + 1);
        }
        int endIndex = hexString.indexOf(endMarker, from);
        while (endIndex % 2 == 1) {
            endIndex = hexString.indexOf(endMarker, endIndex + 1);
        }
        if (startIndex >= 0 && 0 == startIndex % 2)
            indexes[0] = startIndex ;
        if (endIndex >= 0 && 0 == endIndex % 2)
            indexes[1] = endIndex ;
        return indexes;
    }

    /**
     * Every decoded package has its session looked up with getApiByIndex(id, false) and then ended
     * with getApiByIndex(id, true) on all paths, so a heartbeat or a package from an unexpected
     * source still closes its session but is neither cached on the engine nor posted as a what=1
     * message.
     */
    private void handleData(String tag, byte[] originData) {
        IotManager.logger.info(tag,""+ByteUtils.toHexString(originData));
        DataPackage dataPackage = ByteUtils.decodePackage(originData, secretKey);
        if (dataPackage != null) {
            Api api = dataPackage.getApi();
            String addrStr = dataPackage.getSrcAddr().addrStr;
            IotManager.logger.info(tag, "" + addrStr + "]发来的数据包[" + api.name() + "]--->" + dataPackage.getOut());
            Api currentRequestingApi = Api.getApiByIndex(dataPackage.sessionId,false);
            if (currentRequestingApi == null) {
                IotManager.logger.warn(tag,"handleIotData()-->当前回话已经结束，该数据包无效!");
            }
            if (Api.HeartPackage != currentRequestingApi) {
                //判断数据包来源地址是否为期望的地址
                if (TextUtils.isEmpty(expectedSrcAddr) || expectedSrcAddr.equals(dataPackage.getSrcAddr().addrStr)) {
                    //当前回话结束
                    Api.getApiByIndex(dataPackage.sessionId,true);
                    engine.cachePackage(dataPackage);
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = dataPackage.sessionId;
                    handler.sendMessage(message);
                } else {
                    Api.getApiByIndex(dataPackage.sessionId,true);
                }
            } else {
                //心跳包会话直接结束
                Api.getApiByIndex(dataPackage.sessionId,true);
            }
        } else {
            IotManager.logger.info(tag, "");
        }
    }

    /**
     * 是否存在没有组成完整一帧的数据缓存
     * @return
     */
    private boolean hasPartialFrame() {
        return pendingBytes != null && pendingBytes.length > startMarkerLength
                && ByteUtils.deepEquals(ByteUtils.copyRange(0, startMarkerLength, pendingBytes), ByteUtils.head[0]);
    }

    /**
     * 重置数据收集状态
     */
    public void reset() {
        // Clears the key too, so later frames are decoded with a null key until setSecretKey is
        // called again.
        pendingBytes = null;
        secretKey = null;
    }

    /**
     * 设置秘钥
     * @param secretKey
     */
    public void setSecretKey(String secretKey) {
        try {
            this.secretKey = secretKey.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回秘钥
     * @return
     */
    public byte[] getSecretKey() {
        return secretKey;
    }

    public int charIndexToByteIndex(int charIndex) {
        // Two hex chars per byte: char 10 is byte 5. Odd offsets yield -1; negative even values
        // pass through, e.g. -4 gives -2.
        if (charIndex % 2 != 0) {
            IotManager.logger.warn("charInHexStrIndexConvertToByteArrayIndex()","charIndex不是正确的十六进制字符串字节位置!!!");
            return -1;
        }
        return charIndex / 2;
    }

    /**
     * 根据帧头和帧尾标识拼接数据帧, 拼出的帧交给handleData处理
     * @param serviceType
     * @param dataTag
     * @param hexStrWithHeadAndTail
     * @param originData
     */
    private void assembleFrame(BaseIotServiceEngine.ServiceType serviceType, String dataTag, String hexStrWithHeadAndTail, byte[] originData) {
        if (originData == null || originData.length < 2) {
            pendingBytes = null;
            return;
        }
        if (serviceType == BaseIotServiceEngine.ServiceType.UDP) {
            return;
        } else if (!hexStrWithHeadAndTail.contains(startMarker) && !hexStrWithHeadAndTail.contains(endMarker)) {
            if (hasPartialFrame()) {
                //尝试判断上包是否完整
                byte[] prevPackage = pendingBytes;
                // Before the new chunk is appended, the cached frame is checked as complete on its
                // own: over 17 bytes, ending in the tail marker, and passing the checksum; if so
                // it is decoded and the cache restarts.
                boolean completePackage =
                        prevPackage.length > 17 &&
                        ByteUtils.deepEquals(ByteUtils.copyRange(prevPackage.length - endMarkerLength, prevPackage.length, prevPackage), ByteUtils.tail[0]) &&
                        ByteUtils.verifyChecksum(prevPackage);
                if (completePackage) {
                    handleData(dataTag, pendingBytes);
                    pendingBytes = null;
                }
                //拼接当前数据
                pendingBytes = ByteUtils.append(pendingBytes,originData);
            }else {
                pendingBytes = null;
            }
            return;
        }

        int startIndex, endIndex;
        int[] indexes = findMarkerIndexes(hexStrWithHeadAndTail, 0);
        startIndex = indexes[0];
        endIndex = indexes[1];
        // Also reached when marker text occurs only at odd char offsets.
        if (startIndex == -1 && endIndex == -1) {
            //什么都没有找到
            if (hasPartialFrame()) {
                //已有剩余数据, 当前数据追加到后面
                pendingBytes = ByteUtils.append(pendingBytes,originData);
            }else {
                pendingBytes = null;
            }
            return;
        } else if (endIndex >= 0 && charIndexToByteIndex(startIndex - endIndex) == startMarkerLength) {
            //帧尾后紧跟下一帧的帧头: 结束上一帧, 从帧头开始继续解析
            if (hasPartialFrame()) {
                //将帧头之前的数据追加到缓存的帧中并处理
                if (pendingBytes.length + charIndexToByteIndex(startIndex) + 1 > 17) {
                    // Decoded only when the cached bytes plus the bytes before the head, plus one,
                    // exceed 17; otherwise they are dropped at the reset below.
                    pendingBytes = ByteUtils.append(pendingBytes, ByteUtils.copyRange(0, charIndexToByteIndex(startIndex), originData));
                    handleData(dataTag, pendingBytes);
                }
            }
            // This case means the head begins exactly startMarkerLength bytes after the tail's
            // start, e.g. with 2-byte markers a tail at char 10 and a head at char 14 give
            // (14-10)/2 = 2. The cache is cleared whether or not it was decoded, and the chunk
            // from the head onward is parsed recursively with the hex string cut at the same
            // point.
            pendingBytes = null;
            //剩余数据
            byte[] originRemainData = ByteUtils.copyRange(charIndexToByteIndex(startIndex), originData.length, originData);
            //从帧头开始继续解析
            assembleFrame(serviceType, dataTag, hexStrWithHeadAndTail.substring(startIndex), originRemainData);
            return;
        } else if (startIndex >= 0 && endIndex - startIndex > 0) {
            //帧尾在帧头之后
            if (hasPartialFrame()) {
                //已有缓存的半帧, 与帧尾之前的数据拼接
                byte[] previousPackage = pendingBytes;
                // The cache is finished by the chunk's bytes through the tail, e.g. a tail at char
                // 8 with a 2-byte marker copies up to byte offset 6, and parsing resumes after it;
                // below the threshold the cache is discarded and the rest of the chunk is not
                // parsed.
                if (previousPackage.length + charIndexToByteIndex(endIndex) + endMarkerLength > 17) {
                    //拼接数据到包后面
                    byte[] appendData = ByteUtils.copyRange(0, charIndexToByteIndex(endIndex) + endMarkerLength, originData);
                    pendingBytes = ByteUtils.append(pendingBytes, appendData);
                    //之前的数据收集完毕, 交给handleData处理
                    handleData(dataTag, pendingBytes);
                    pendingBytes = null;
                    byte[] originRemainData = ByteUtils.copyRange(charIndexToByteIndex(endIndex) + endMarkerLength, originData.length, originData);
                    assembleFrame(serviceType, dataTag, hexStrWithHeadAndTail.substring(endIndex + endMarkerLength*2), originRemainData);
                } else {
                    pendingBytes = null;
                }
            } else {
                pendingBytes = null;
                // Without a cache the span runs from head to tail end, e.g. head at char 0 and
                // tail at char 20 with a 2-byte tail give 10 + 2 = 12 bytes; if no later aligned
                // tail pushes the span past 17 bytes, nothing is decoded and the chunk is dropped,
                // as the cache was cleared above.
                int contentLength = endIndex - startIndex;
                if (charIndexToByteIndex(contentLength) + endMarkerLength <= 17) {
                    //帧长度没有超过17字节, 继续向后查找帧尾
                    int[] indexesLocal = new int[]{-1, endIndex};
                    int lastEndIndex = -1;
                    while (charIndexToByteIndex(indexesLocal[1] - startIndex) + endMarkerLength <= 17) {
                        indexesLocal = findMarkerIndexes(hexStrWithHeadAndTail, indexesLocal[1] + endMarkerLength*2);
                        if (indexesLocal[1] == -1) {
                            //已经找不到了
                            break;
                        }
                        lastEndIndex = indexesLocal[1];
                    }
                    //拼接的数据已经超过17字节, 处理拼接的数据并解析剩余数据
                    if (charIndexToByteIndex(lastEndIndex - startIndex) + endMarkerLength > 17) {
                        byte[] mergeData = ByteUtils.append(pendingBytes,ByteUtils.copyRange(0,charIndexToByteIndex(lastEndIndex) + endMarkerLength,originData));
                        //之前的数据收集完毕, 交给handleData处理
                        handleData(dataTag, mergeData);
                        pendingBytes = null;
                        byte[] originRemainData = ByteUtils.copyRange(charIndexToByteIndex(lastEndIndex) + endMarkerLength, originData.length, originData);
                        assembleFrame(serviceType, dataTag, hexStrWithHeadAndTail.substring(lastEndIndex + endMarkerLength*2), originRemainData);
                    }
                } else {
                    // A span already over 17 bytes is one frame from head through tail end;
                    // parsing resumes after the tail.
                    handleData(dataTag, ByteUtils.copyRange(charIndexToByteIndex(startIndex), charIndexToByteIndex(endIndex) + endMarkerLength, originData));
                    pendingBytes = null;
                    byte[] originRemainData = ByteUtils.copyRange(charIndexToByteIndex(endIndex) + endMarkerLength, originData.length, originData);
                    assembleFrame(serviceType, dataTag, hexStrWithHeadAndTail.substring(endIndex + endMarkerLength*2), originRemainData);
                }
            }
            return;
        } else if (endIndex >= 0 && startIndex == -1) {
            //只有帧尾, 没有帧头
            if (charIndexToByteIndex(endIndex) + endMarkerLength == originData.length) {
                // Reached when the tail closes the chunk exactly, e.g. a tail at char 12 with a
                // 2-byte marker ends at byte 8 of an 8-byte chunk; the cache is then cleared
                // whether or not it was long enough to decode.
                if (hasPartialFrame()) {
                    //如果数据包加上当前剩余数据长度大于最小数据包长度, 立即处理上一个包
                    if (pendingBytes.length + charIndexToByteIndex(endIndex) + endMarkerLength > 17) {
                        //拼接数据到包后面
                        byte[] appendData = ByteUtils.copyRange(0, charIndexToByteIndex(endIndex) + endMarkerLength, originData);
                        pendingBytes = ByteUtils.append(pendingBytes, appendData);
                        //之前的数据收集完毕, 交给handleData处理
                        handleData(dataTag, pendingBytes);
                    }
                    pendingBytes = null;
                } else {
                    pendingBytes = null;
                }
            } else if (hasPartialFrame()) {
                //帧尾不在数据末尾, 追加到缓存中
                pendingBytes = ByteUtils.append(pendingBytes,originData);
            } else {
                //没有缓存的半帧, 丢弃
                pendingBytes = null;
            }
            return;
        } else if (startIndex >= 0 && endIndex == -1){
            //数据只有包头
            if (hasPartialFrame()) {
                //上包也是半包
                pendingBytes = ByteUtils.append(pendingBytes, originData);
            } else if (startIndex == 0){
                //查找下一个帧尾标识出现的位置(不限偶数位置), 之前的数据作为缓存, 之后的数据继续解析
                int indexOfNextImhubEnd = hexStrWithHeadAndTail.indexOf(endMarker);
                if (indexOfNextImhubEnd != -1) {
                    // findMarkerIndexes found no aligned tail, so this match sits at an odd char
                    // offset and adding one reaches the next byte boundary: a match at char 7
                    // gives byte 4, so bytes 0 to 3 are cached and parsing resumes at byte 4 with
                    // the hex string cut at char 8.
                    int nextImhubEndByteIndex = charIndexToByteIndex(indexOfNextImhubEnd + 1);
                    pendingBytes = ByteUtils.copyRange(0, nextImhubEndByteIndex, originData);
                    byte[] nextOriginData = ByteUtils.copyRange(nextImhubEndByteIndex, originData.length, originData);
                    String nextImhubStartAndEndHexStr = hexStrWithHeadAndTail.substring(indexOfNextImhubEnd + 1);
                    try {
                        //继续解析剩余数据
                        assembleFrame(serviceType, dataTag, nextImhubStartAndEndHexStr, nextOriginData);
                    } finally {
                    }
                } else {
                    // No tail text at all: the whole chunk, which starts with a head, becomes the
                    // cached partial frame.
                    pendingBytes = originData;
                }
            } else {
                pendingBytes = null;
            }
            return;
        }
    }

    /**
     * Synchronized, so calls are assembled one at a time against the shared pendingBytes, with the
     * recursion in assembleFrame running inside the lock; the engine is kept because handleData
     * caches accepted packages on it.
     */
    public synchronized void onIotData(BaseIotServiceEngine engine, byte[] data) {
        this.engine = engine;
        String readableHexStr = ByteUtils.toHexString(data);
        BaseIotServiceEngine.ServiceType serviceType = engine.getServiceType();
        String dataTag = "IotDataPackageHandler[" + serviceType.name() + "]";
        IotManager.logger.info(dataTag, "" + readableHexStr);
        assembleFrame(serviceType, dataTag, readableHexStr, data);
    }
}
