package com.velleza.smartrobot.config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * The MQTT broker the robot app and the robots meet on: Debian's mosquitto, started once per run on a free port
 * of 127.0.0.1 (sessions kept across a restart, as a broker's persistence keeps them).
 */
public class Mosquitto {

    public static final String HOST = "127.0.0.1";
    private static int port;
    private static File dir;
    private static Process process;

    /** Starts the broker if it isn't running; returns "127.0.0.1:port". */
    public static synchronized String start() {
        if (process != null && process.isAlive()) {
            return address();
        }
        try {
            if (port == 0) {
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
                dir = Files.createTempDirectory("mosquitto").toFile();
                try (Writer conf = new FileWriter(new File(dir, "mosquitto.conf"))) {
                    conf.write("listener " + port + " " + HOST + "\nallow_anonymous true\n"
                            + "user root\npersistence true\npersistence_location " + dir + "/\n");
                }
                Runtime.getRuntime().addShutdownHook(new Thread(Mosquitto::stop));
            }
            process = new ProcessBuilder("/usr/sbin/mosquitto", "-c", new File(dir, "mosquitto.conf").getPath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "mosquitto.log"))).start();
            for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
                try (Socket socket = new Socket(HOST, port)) {
                    return address();
                } catch (IOException e) {
                    if (System.currentTimeMillis() > end || !process.isAlive()) {
                        throw new IllegalStateException("mosquitto did not start on " + address(), e);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the broker (its sessions are saved for the next start). */
    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static String address() {
        return HOST + ":" + port;
    }
}
