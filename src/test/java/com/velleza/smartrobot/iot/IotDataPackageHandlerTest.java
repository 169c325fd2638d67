package com.velleza.smartrobot.iot;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.velleza.smartrobot.iot.engine.CloudIotEngine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The cloud engine's frame assembly: a frame is found by its head and tail markers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IotDataPackageHandlerTest {

    /** The tail's bytes (F5 FA) inside the frame's first 17 bytes, here its session id, don't end it early. */
    @Test
    public void tailPatternInsideTheFrameHeader() {
        DataPackage sent = new DataPackage("Are you there", Api.RobotChat);
        sent.sessionId = 0xF5FA0001;
        sent.setSrcAddr(DataPackage.Address.create("robot", false));
        sent.setDestAddr(DataPackage.Address.create("app", false));
        Handler handler = new Handler(Looper.getMainLooper());
        CloudIotEngine engine = new CloudIotEngine(RuntimeEnvironment.getApplication(), null, handler);
        IotDataPackageHandler frames = new IotDataPackageHandler(handler);
        frames.setSecretKey("key");

        frames.onIotData(engine, ByteUtils.encodePackage(sent, frames.getSecretKey()));
        assertEquals("Are you there", engine.takePackage(sent.sessionId).getOut());
    }

    /**
     * Frames that come in pieces: a marker's bytes at an odd place of the hex string (0F 5F A0) are no marker, and the
     * start of a frame read together with the end of the one before it is kept for the rest.
     */
    @Test
    public void framesInPieces() {
        Handler handler = new Handler(Looper.getMainLooper());
        CloudIotEngine engine = new CloudIotEngine(RuntimeEnvironment.getApplication(), null, handler);
        IotDataPackageHandler frames = new IotDataPackageHandler(handler);
        frames.setSecretKey("key");
        byte[] first = frame(0x0F5FA001, "first", frames);
        byte[] second = frame(0xFAF50002, "second", frames);
        byte[] third = frame(0x00000003, "third", frames);

        frames.onIotData(engine, Arrays.copyOfRange(first, 0, 4));
        frames.onIotData(engine, Arrays.copyOfRange(first, 4, first.length));
        assertEquals("first", engine.takePackage(0x0F5FA001).getOut());

        frames.onIotData(engine, Arrays.copyOfRange(second, 0, 4));
        byte[] read = Arrays.copyOf(Arrays.copyOfRange(second, 4, second.length), second.length - 4 + 10);
        System.arraycopy(third, 0, read, second.length - 4, 10);
        frames.onIotData(engine, read);
        frames.onIotData(engine, Arrays.copyOfRange(third, 10, third.length));
        assertEquals("second", engine.takePackage(0xFAF50002).getOut());
        assertEquals("third", engine.takePackage(3).getOut());
    }

    private static byte[] frame(int sessionId, String text, IotDataPackageHandler frames) {
        DataPackage sent = new DataPackage(text, Api.RobotChat);
        sent.sessionId = sessionId;
        sent.setSrcAddr(DataPackage.Address.create("robot", false));
        sent.setDestAddr(DataPackage.Address.create("app", false));
        return ByteUtils.encodePackage(sent, frames.getSecretKey());
    }
}
