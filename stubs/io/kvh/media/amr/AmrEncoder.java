/*
 * Stand-in for opencore-amr-android's AmrEncoder (io.kvh:amr, not served by any registry; the real
 * one wraps the native opencore AMR-NB encoder). This one hands the encoding to the platform's
 * AMR-NB encoder (MediaCodec "audio/3gpp", 8 kHz mono, bit rate of the mode): encode takes one
 * 20 ms frame of 16-bit PCM (160 samples; fewer are padded with silence) and writes the AMR frames
 * the codec gives back, each with its storage-format header byte (as in a "#!AMR\n" file), into
 * out; it returns the byte count, 0 while the codec still holds the frame (it comes out with a
 * later call; frames still held at exit are dropped). DTX is not offered (init's flag must be 0).
 * Without an AMR-NB encoder on the platform, encode throws IllegalStateException.
 */
package io.kvh.media.amr;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AmrEncoder {
    /** AMR-NB modes in opencore's order (ordinal = mode number). */
    public enum Mode {
        MR475, MR515, MR59, MR67, MR74, MR795, MR102, MR122
    }

    private static final int[] BIT_RATES = {4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200};
    private static final int SAMPLE_RATE = 8000;
    private static final int FRAME_SAMPLES = 160;
    private static final long FRAME_US = 20000;
    private static final long WAIT_US = 10000;
    private static final int WAIT_ROUNDS = 20; // up to 200 ms for a frame

    private static MediaCodec codec;
    private static int codecMode = -1;
    private static long presentationUs;
    private static int framesInCodec;
    private static final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    private AmrEncoder() {
    }

    public static synchronized void init(int dtx) {
        if (dtx != 0) {
            throw new IllegalArgumentException("DTX is not supported");
        }
        exit();
    }

    public static synchronized int encode(int mode, short[] in, byte[] out) {
        if (mode < 0 || mode >= BIT_RATES.length) {
            throw new IllegalArgumentException("mode " + mode);
        }
        if (codec == null || codecMode != mode) {
            start(mode);
        }
        queueFrame(in);
        drain();
        int count = Math.min(out.length, pending.size());
        byte[] all = pending.toByteArray();
        System.arraycopy(all, 0, out, 0, count);
        pending.reset();
        pending.write(all, count, all.length - count);
        return count;
    }

    public static synchronized void exit() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
                // released below all the same
            }
            codec.release();
            codec = null;
        }
        codecMode = -1;
        presentationUs = 0;
        framesInCodec = 0;
        pending.reset();
    }

    private static void start(int mode) {
        exit();
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATES[mode]);
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (IOException | RuntimeException e) {
            if (codec != null) {
                codec.release();
                codec = null;
            }
            throw new IllegalStateException("no AMR-NB encoder on this platform", e);
        }
        codecMode = mode;
    }

    private static void queueFrame(short[] in) {
        int index = -1;
        for (int i = 0; i < WAIT_ROUNDS && index < 0; i++) {
            index = codec.dequeueInputBuffer(WAIT_US);
        }
        if (index < 0) {
            throw new IllegalStateException("AMR-NB encoder takes no input");
        }
        ByteBuffer buffer = codec.getInputBuffer(index);
        buffer.clear();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < FRAME_SAMPLES; i++) {
            buffer.putShort(in != null && i < in.length ? in[i] : 0);
        }
        codec.queueInputBuffer(index, 0, FRAME_SAMPLES * 2, presentationUs, 0);
        presentationUs += FRAME_US;
        framesInCodec++;
    }

    /** Collects the frames ready; waits a little for the one just queued. */
    private static void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int waits = 0;
        while (framesInCodec > 0) {
            boolean waitForOne = pending.size() == 0 && waits < WAIT_ROUNDS;
            int index = codec.dequeueOutputBuffer(info, waitForOne ? WAIT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!waitForOne) {
                    return;
                }
                waits++;
            } else if (index >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(index);
                    byte[] frame = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(frame);
                    pending.write(frame, 0, frame.length);
                    framesInCodec--;
                }
                codec.releaseOutputBuffer(index, false);
            }
            // INFO_OUTPUT_FORMAT_CHANGED / BUFFERS_CHANGED: just read on
        }
    }
}
