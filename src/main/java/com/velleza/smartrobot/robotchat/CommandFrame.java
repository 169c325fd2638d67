/*
 * Holds one command byte with an optional payload and converts between frames and raw bytes. In a
 * stream each frame is a two-byte length, then the command byte, then length minus one payload
 * bytes, so the length counts the command byte.
 */
package com.velleza.smartrobot.robotchat;

import com.velleza.smartrobot.iot.ByteUtils;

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
        // The copy shares the same payload array, because the varargs constructor stores the array
        // it is given.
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
            // A null from copyRange ends parsing and keeps the frames already read.
            if(lens == null) break;

            int len = ByteUtils.bytesToInt(lens);

            CommandFrame frame = new CommandFrame();

            frame.command = bytes[i + 2];
            if (len > 1) {
                frame.payload = ByteUtils.copyRange(i + 3, i + 3 + len -1, bytes);
            }

            frames.add(frame);

            // Skips the two length bytes plus len. A length of 3 reads the command and a 2-byte
            // payload, then moves i forward by 5.
            i += (len + 2);
        }

        return frames;
    }
}
