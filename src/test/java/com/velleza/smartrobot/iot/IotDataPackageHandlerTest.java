package com.velleza.smartrobot.iot;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.velleza.smartrobot.iot.engine.CloudIotEngine;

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
}
