// Stand-in for the robot's electronic album (on the robot): the FTP service the app uploads pictures, music and
// videos to (RobotConnector), on 127.0.0.1 at the app's port; it logs the robot's account in and keeps the files
// stored, by path.
package com.velleza.robot;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class AlbumPart {

    private final String user;
    private final String password;
    /** Path -> content of the files uploaded. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    public final Set<String> directories = new CopyOnWriteArraySet<String>();
    private ServerSocket server;

    public AlbumPart(String user, String password) {
        this.user = user;
        this.password = password;
        directories.add("/");
    }

    public synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> session(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    private void session(Socket socket) {
        String dir = "/";
        String name = null;
        boolean loggedIn = false;
        ServerSocket passive = null;
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            reply(out, "220 robot album ready");
            for (String line; (line = in.readLine()) != null; ) {
                String verb = line.split(" ", 2)[0].toUpperCase();
                String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
                String path = arg.startsWith("/") ? arg : (dir.endsWith("/") ? dir : dir + "/") + arg;
                if ("USER".equals(verb)) {
                    name = arg;
                    reply(out, "331 password please");
                } else if ("PASS".equals(verb)) {
                    loggedIn = user.equals(name) && password.equals(arg);
                    reply(out, loggedIn ? "230 logged in" : "530 login incorrect");
                } else if ("QUIT".equals(verb)) {
                    reply(out, "221 bye");
                    return;
                } else if (!loggedIn) {
                    reply(out, "530 not logged in");
                } else if ("TYPE".equals(verb) || "NOOP".equals(verb)) {
                    reply(out, "200 ok");
                } else if ("CWD".equals(verb)) {
                    if (directories.contains(path)) {
                        dir = path;
                    }
                    reply(out, directories.contains(path) ? "250 ok" : "550 no such directory");
                } else if ("MKD".equals(verb)) {
                    directories.add(path);
                    reply(out, "257 created");
                } else if ("PASV".equals(verb)) {
                    passive = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                    int p = passive.getLocalPort();
                    reply(out, "227 Entering Passive Mode (127,0,0,1," + (p / 256) + "," + (p % 256) + ")");
                } else if ("STOR".equals(verb) && passive != null) {
                    reply(out, "150 sending");
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    try (Socket data = passive.accept(); InputStream stream = data.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = stream.read(buffer)) > 0; ) {
                            content.write(buffer, 0, n);
                        }
                    }
                    passive.close();
                    passive = null;
                    files.put(path, content.toByteArray());
                    reply(out, "226 stored");
                } else {
                    reply(out, "502 not implemented");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void reply(Writer out, String line) throws IOException {
        out.write(line + "\r\n");
        out.flush();
    }
}
