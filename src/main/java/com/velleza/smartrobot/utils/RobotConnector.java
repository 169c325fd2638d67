package com.velleza.smartrobot.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 与机器人的文件传输（电子相册）：机器人上运行 FTP 服务，本类是一个只会登录与上传的 FTP 客户端。
 * connect() 只记下地址与账号（在主线程调用），真正的连接与登录在工作线程里调用 isConnected() 时进行。
 */
public class RobotConnector {

    public static final int port = 2121;
    public static final String user = "robot";
    public static final String password = "robot";

    private static final int TIMEOUT_MILLIS = 10000;
    private static final Pattern PASV_REPLY = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");

    private static RobotConnector instance;

    /** 要连接的机器人地址；清空后不再自动重连 */
    public volatile String cachedHost = "";
    private int cachedPort = port;
    private String cachedUser = user;
    private String cachedPassword = password;

    private Socket control;
    private BufferedReader reader;
    private Writer writer;

    public static synchronized RobotConnector getInstance() {
        if (instance == null) {
            instance = new RobotConnector();
        }
        return instance;
    }

    private RobotConnector() {
    }

    /** 断开之前的连接，回到未连接状态 */
    public synchronized void init() {
        closeQuietly();
        cachedHost = "";
    }

    public synchronized void connect(String host, int port, String user, String password) {
        if (!host.equals(cachedHost) || port != cachedPort) {
            closeQuietly();
        }
        cachedHost = host;
        cachedPort = port;
        cachedUser = user;
        cachedPassword = password;
    }

    /** 已登录返回 true；尚未连接时先连接并登录（网络操作，须在工作线程调用） */
    public synchronized boolean isConnected() {
        if (control != null && control.isConnected() && !control.isClosed()) {
            try {
                return command("NOOP") == 200;
            } catch (IOException e) {
                closeQuietly();
            }
        }
        if (cachedHost == null || cachedHost.isEmpty()) {
            return false;
        }
        try {
            control = new Socket();
            control.connect(new InetSocketAddress(cachedHost, cachedPort), TIMEOUT_MILLIS);
            control.setSoTimeout(TIMEOUT_MILLIS);
            reader = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
            writer = new OutputStreamWriter(control.getOutputStream(), StandardCharsets.UTF_8);
            if (readReply() != 220) {
                throw new IOException("FTP service not ready");
            }
            int code = command("USER " + cachedUser);
            if (code == 331) {
                code = command("PASS " + cachedPassword);
            }
            if (code != 230 || command("TYPE I") != 200) {
                throw new IOException("FTP login failed: " + code);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly();
            return false;
        }
    }

    /** 本地文件的大小（字节），不存在时为 0 */
    public long checkFileSize(File file) {
        return file != null && file.isFile() ? file.length() : 0;
    }

    /** 上传文件到机器人的 remoteDir 目录下（目录不存在时创建） */
    public synchronized boolean uploadFile(String remoteDir, String remoteName, File file) {
        if (!isConnected()) {
            return false;
        }
        try {
            if (command("CWD " + remoteDir) != 250) {
                command("MKD " + remoteDir);
                if (command("CWD " + remoteDir) != 250) {
                    return false;
                }
            }
            Socket data = openPassiveDataSocket();
            int code = command("STOR " + remoteName);
            if (code != 125 && code != 150) {
                data.close();
                return false;
            }
            InputStream in = new FileInputStream(file);
            OutputStream out = data.getOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.flush();
            } finally {
                in.close();
                data.close();
            }
            return readReply() == 226;
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly();
            return false;
        }
    }

    private Socket openPassiveDataSocket() throws IOException {
        writer.write("PASV\r\n");
        writer.flush();
        String line = readReplyLine();
        Matcher m = PASV_REPLY.matcher(line);
        if (!line.startsWith("227") || !m.find()) {
            throw new IOException("PASV failed: " + line);
        }
        int dataPort = Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));
        Socket data = new Socket();
        // 用控制连接的地址：机器人在局域网内，回复里的地址可能不可达
        data.connect(new InetSocketAddress(control.getInetAddress(), dataPort), TIMEOUT_MILLIS);
        data.setSoTimeout(TIMEOUT_MILLIS);
        return data;
    }

    private int command(String command) throws IOException {
        writer.write(command + "\r\n");
        writer.flush();
        return readReply();
    }

    private int readReply() throws IOException {
        String line = readReplyLine();
        try {
            return Integer.parseInt(line.substring(0, 3));
        } catch (NumberFormatException e) {
            throw new IOException("bad FTP reply: " + line);
        }
    }

    /** 读一条回复（多行回复读到以 "代码 空格" 开头的末行），返回末行 */
    private String readReplyLine() throws IOException {
        String line = reader.readLine();
        if (line == null || line.length() < 3) {
            throw new IOException("FTP connection closed");
        }
        if (line.length() > 3 && line.charAt(3) == '-') {
            String end = line.substring(0, 3) + " ";
            do {
                line = reader.readLine();
                if (line == null) {
                    throw new IOException("FTP connection closed");
                }
            } while (!line.startsWith(end));
        }
        return line;
    }

    private void closeQuietly() {
        if (control != null) {
            try {
                control.close();
            } catch (IOException ignored) {
            }
        }
        control = null;
        reader = null;
        writer = null;
    }
}
