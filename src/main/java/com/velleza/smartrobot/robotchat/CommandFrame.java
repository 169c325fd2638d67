package com.velleza.smartrobot.robotchat;

import java.util.ArrayList;
import java.util.List;

public class CommandFrame {
    public byte command;
    public byte[] payload;

    public CommandFrame() {
    }

    public CommandFrame(byte command, byte... payload) {
        this.command = command;
        this.payload = payload;
    }

    @Override
    public Object clone() {
        return new CommandFrame(command, payload);
    }

    public byte[] toBytes(){
        byte[] ret = new byte[payload!=null ? payload.length + 1 : 1];

        ret[0] = command;
        if(payload!=null){
            System.arraycopy(payload, 0, ret, 1, payload.length);
        }
        return ret;
    }

    public static List<CommandFrame> parseFrames(byte[] bytes) {
        List<CommandFrame> frames = new ArrayList<>();

        for (int i = 0; i < bytes.length;) {
            byte[] lens = ByteUtils.copyRange(i, i + 2, bytes);
            if(lens == null) break;

            int len = ByteUtils.bytesToInt(lens);

            CommandFrame frame = new CommandFrame();

            frame.command = bytes[i + 2];
            if (len > 1) {
                frame.payload = ByteUtils.copyRange(i + 3, i + 3 + len -1, bytes);
            }

            frames.add(frame);

            i += (len + 2);
        }

        return frames;
    }

    public static class ByteUtils {
        public static byte[] copyRange(int start, int end, byte[] oldByte) {
            byte[] ret = null;

            if (start >= 0 && start < end && end <= oldByte.length) {
                ret = new byte[end - start];
                for (int i = 0, count = ret.length; i < count; i++) {
                    ret[i] = oldByte[i + start];
                }
            }

            return ret;
        }

        public static Integer bytesToInt(byte... bArr) {
            Integer iRet = null;
            if (bArr != null && bArr.length > 0) {
                byte[] tempArr;
                if (bArr.length == 4) {
                    tempArr = bArr;
                } else {
                    tempArr = new byte[4];
                }
                if (bArr.length > 4) {
                    System.arraycopy(bArr, bArr.length - 4, tempArr, 0, tempArr.length);
                } else if (bArr.length < 4) {
                    System.arraycopy(bArr, 0, tempArr, tempArr.length - bArr.length, bArr.length);
                }
                int iTemp = 0;
                iRet = 0;
                for (int i = tempArr.length - 1; i >= 0; i--) {
                    //循环相加所有位的二进制并进行相应移位
                    iRet |= (tempArr[i] < 0 ? tempArr[i] + 256 : tempArr[i]) << (8 * iTemp);
                    iTemp++;
                }
            }
            return iRet;
        }
    }
}
