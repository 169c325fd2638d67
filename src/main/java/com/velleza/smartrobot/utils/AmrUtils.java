/*
 * Encodes raw PCM audio read from a stream into AMR frames held in memory, optionally prefixed
 * with the "#!AMR\n" file header. encodeToAmr runs AmrEncoder between init and exit and pulls
 * fixed 320-byte frames of 160 samples through readFrame. One byte buffer holds each frame's PCM
 * input and then its encoded output.
 */
package com.velleza.smartrobot.utils;

import io.kvh.media.amr.AmrEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * @ClassName: AmrUtils
 * @Description: PCM数据编码为AMR
 */
public class AmrUtils {

    public static byte[] encodeToAmr(InputStream input, boolean isAddAMRHeader) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        //add AMR header
        if (isAddAMRHeader) {
            buffer.write("#".getBytes()[0]);
            buffer.write("!".getBytes()[0]);
            buffer.write("A".getBytes()[0]);
            buffer.write("M".getBytes()[0]);
            buffer.write("R".getBytes()[0]);
            buffer.write("\n".getBytes()[0]);
        }
        int bufferSize = 320;
        byte[] buf = new byte[bufferSize];
        int frameSize = 160;
        short[] samples = new short[frameSize];
        AmrEncoder.init(0);
        final int mode = AmrEncoder.Mode.MR122.ordinal();
        try {
            // readFrame zero-pads a short final read, so a partial last frame is still encoded. A
            // return of 0 at end of stream ends the loop.
            while (readFrame(input, buf) > 0) {
                for (int i = 0; i < samples.length; i++) {
                    // Samples are read as little-endian 16-bit values: the bytes 0x34 then 0x12
                    // give 0x1234.
                    samples[i] = (short) (((0xFF & buf[i * 2 + 1]) << 8) | (0xFF & buf[i * 2]));
                }
                int outSize = AmrEncoder.encode(mode, samples, buf);
                buffer.write(buf, 0, outSize);
            }
        } catch (Error e) {
            e.printStackTrace();
        }
        AmrEncoder.exit();
        byte[] audioBuffer = buffer.toByteArray();
        buffer.close();
        return audioBuffer;
    }

    private static int readFrame(InputStream input, byte[] buf) throws IOException {
        int total = 0;
        while (total < buf.length) {
            int n = input.read(buf, total, buf.length - total);
            if (n == -1) {
                break;
            }
            total += n;
        }
        Arrays.fill(buf, total, buf.length, (byte) 0);
        return total;
    }
}
