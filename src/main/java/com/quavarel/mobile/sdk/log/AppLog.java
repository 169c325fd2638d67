/*
 * Routes each log call to several sinks, after checking initialization and the tag. init must run
 * first: it stores the application context, fetches the logcat, file, remote and cloud singletons,
 * and only then marks the facade ready. debug, info and warn feed logcat, file and cloud, while
 * error also feeds the remote sink. logRequest and the error overloads only build a message string
 * and pass it on to debug or error. setEnabled switches single sinks on or off by LogType.
 */
package com.quavarel.mobile.sdk.log;

import android.content.Context;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.quavarel.mobile.sdk.http.HttpResult;

import org.json.JSONObject;

/**
 * SDK logging entry point: a static facade over the logcat, file, remote
 * (error-only) and cloud sinks. Calls are ignored until {@link #init}.
 */
public final class AppLog {
    private static LogcatLogger logcatLogger;
    private static FileLogSink fileLogger;
    private static RemoteLogSink remoteLogger;
    private static CloudLogger cloudLogger;
    private static Context appContext;
    /**
     * Set only at the end of init. Every level method returns early while it is false, so calls
     * made before init are dropped and never reach the still-null sinks.
     */
    private static boolean initialized;
    /**
     * When true, only calls whose tag equals {@link #specialTag} are logged.
     * Default false: all tags are logged.
     */
    private static boolean tagFilterEnabled = false;
    /** The single tag allowed when {@link #tagFilterEnabled} is true. */
    public static String specialTag = "special_tag";
    private static Callback defaultCallback = new Callback() {};
    /** No-op. */
    public static void warmUp() {}
    /** Install the loggers. */
    public static void init(Context context) {
        // The application context is kept rather than the caller's, and the file and remote sinks
        // are built with it.
        appContext = context.getApplicationContext();
        logcatLogger = LogcatLogger.getInstance();
        fileLogger = FileLogSink.getInstance(appContext);
        remoteLogger = RemoteLogSink.getInstance(appContext);
        cloudLogger = CloudLogger.getInstance();
        initialized = true;
    }
    public static void debug(String tag, String msg) {
        if (!initialized) return;
        if (!isTagAllowed(tag)) return;
        logcatLogger.debug(tag, msg);
        fileLogger.debug(tag, msg);
        cloudLogger.debug(tag, msg);
    }
    /**
     * Builds one debug line from the request and its result, and the post body appears only when
     * it is non-null. For method "GET", url "/a", code 200 and message "OK", the line reads "GET()
     * url=/a, code=200, msg=OK, content=" followed by the data.
     */
    public static void logRequest(String tag, String method, String requestUrl, JSONObject jsonPost, HttpResult result) {
        StringBuilder logMsg = new StringBuilder();
        logMsg.append(method).append("() url=").append(requestUrl);
        if (jsonPost != null) {
            logMsg.append(", post=").append(jsonPost.toString());
        }
        logMsg.append(", code=").append(result.code);
        logMsg.append(", msg=").append(result.message);
        logMsg.append(", content=").append(result.data);
        debug(tag, logMsg.toString());
    }
    public static void info(String tag, String msg) {
        if (!initialized) return;
        if (!isTagAllowed(tag)) return;
        logcatLogger.info(tag, msg);
        fileLogger.info(tag, msg);
        cloudLogger.info(tag, msg);
    }
    public static void warn(String tag, String msg) {
        if (!initialized) return;
        if (!isTagAllowed(tag)) return;
        logcatLogger.warn(tag, msg);
        fileLogger.warn(tag, msg);
        cloudLogger.warn(tag, msg);
    }
    public static void error(String tag, String msg) {
        if (!initialized) return;
        if (!isTagAllowed(tag)) return;
        logcatLogger.error(tag, msg);
        fileLogger.error(tag, msg);
        remoteLogger.error(tag, msg);
        cloudLogger.error(tag, msg);
    }
    public static void error(String tag, String msg, Throwable e) {
        String msgSuffix = messageWithCause(msg, e);
        error(tag, msgSuffix);
    }
    public static void error(String tag, Exception e) {
        error(tag, stackTraceOf(e));
    }
    private static String stackTraceOf(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer, true));
        return writer.toString();
    }
    /**
     * Appends the throwable's localized message on a new line, so "load failed" with cause
     * "timeout" gives "load failed\ntimeout". A null throwable or an empty cause message returns
     * msg unchanged.
     */
    private static String messageWithCause(String msg, Throwable e) {
        if (e == null) return msg;
        String cause = e.getLocalizedMessage();
        if (TextUtils.isEmpty(cause)) {
            return msg;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(msg).append("\n").append(cause);
        return sb.toString();
    }

    public interface Callback {
    }

    /**
     * Both static fields are read on every call, so a change to specialTag applies from the next
     * log call.
     */
    private static boolean isTagAllowed(String tag) {
        if(!tagFilterEnabled) return true;
        return tag.equals(specialTag);
    }

    /**
     * NETWORK maps to the cloud sink. The remote sink that receives errors has no case here, so
     * this method cannot switch it.
     */
    public static void setEnabled(LogType type, boolean enabled) {
        switch (type) {
            case LOGCAT:
                logcatLogger.setEnabled(enabled);
                break;
            case FILE:
                fileLogger.setEnabled(enabled);
                break;
            case NETWORK:
                cloudLogger.setEnabled(enabled);
                break;
            default:
                break;
        }
    }

    private static long flushIntervalMillis = 2000L;

}
