/*
 * Writes tagged log lines to a per-day file. debug, info, warn and error join their varargs with
 * joinMessages and pass a one-letter level to writeLog. writeLog formats timestamp, pid-tid, level
 * and tag and appends the line to yyyyMMdd.log under AdUtils.getLogDir(). Errors never reach the
 * caller: they are printed, or sent to Logcat for permission failures.
 */
package util;

import json.serializer.AdUtils;

import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.StringJoiner;

public class Logger {

    /**
     * Appends one line to a per-day file in the log directory. A null message is written as
     * "null".
     */
    public static void writeLog(String level, String tag, String msg) {
        if (msg == null) {
            msg = "null";
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Produces "<time>  pid-tid level/tag: msg"; for example pid 1234, tid 5678, level D and
        // tag Main give "<time>  1234-5678 D/Main: started". A new SimpleDateFormat is built on
        // each call, so threads share no formatter.
        String line = String.format("%s  %d-%d %s/%s: %s", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(currentTimeMillis), Process.myPid(), Process.myTid(), level, tag, msg);
        try {
            String logDir = AdUtils.getLogDir();
            File dir = new File(logDir);
            // The mkdirs result is ignored; if the directory is still missing, the file calls
            // below throw into the catch.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File logFile = new File(logDir, new SimpleDateFormat("yyyyMMdd").format(currentTimeMillis) + ".log");
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Opened in append mode and closed on every call, also when write throws.
            try (FileWriter fileWriter = new FileWriter(logFile, true)) {
                fileWriter.flush();
                fileWriter.write(line + "\n");
            }
        } catch (Exception e) {
            String message = e.getMessage();
            // Only exceptions whose message contains "Permission denied" go to Logcat, under
            // "singleman_" plus the tag, with a storage hint; others, including those with a null
            // message, print their stack trace.
            if (message == null || !message.contains("Permission denied")) {
                e.printStackTrace();
            } else {
                Log.e("singleman_" + tag, "请检查存储权限\n" + Log.getStackTraceString(e));
            }
        }
    }

    public static void debug(String tag, Object... messages) {
        writeLog("D", tag, joinMessages(messages));
    }

    public static void error(String tag, Object... messages) {
        writeLog("E", tag, joinMessages(messages));
    }

    public static void info(String tag, Object... messages) {
        writeLog("I", tag, joinMessages(messages));
    }

    /**
     * Both branches join with the full-width comma "，" and turn each Throwable into a newline plus
     * its stack trace; for example ("a", 1, null) gives "a，1，null" and no arguments give "".
     */
    public static String joinMessages(Object... messages) {
        int lastIndexOf;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StringJoiner stringJoiner = new StringJoiner("，");
            for (Object obj : messages) {
                if (obj instanceof Throwable) {
                    obj = "\n" + Log.getStackTraceString((Throwable) obj);
                }
                stringJoiner.add(String.valueOf(obj));
            }
            return stringJoiner.toString();
        }
        StringBuilder sb = new StringBuilder();
        for (Object obj : messages) {
            if (obj instanceof Throwable) {
                sb.append("\n").append(Log.getStackTraceString((Throwable) obj));
            } else {
                sb.append(obj);
            }
            sb.append("，");
        }
        // The loop adds a separator after every element, so the last one is deleted; with no
        // elements there is none and the empty string is returned.
        return (lastIndexOf = sb.lastIndexOf("，")) < 0 ? sb.toString() : sb.deleteCharAt(lastIndexOf).toString();
    }

    public static void warn(String tag, Object... messages) {
        writeLog("W", tag, joinMessages(messages));
    }
}
