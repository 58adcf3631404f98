package util;

import json.serializer.AdUtils;
import text.LogTextHelper;

import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.StringJoiner;

public class Logger {

    /**
     * Appends one line to a per-day file in the log directory. str is the level letter, str2 the
     * tag, and a null message is written as "null".
     */
    public static void writeLog(String str, String str2, String str3) {
        if (str3 == null) {
            str3 = "null";
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Line layout: timestamp, pid-tid, level/tag: message.
        String format = String.format("%s  %d-%d %s/%s: %s", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Long.valueOf(currentTimeMillis)), Integer.valueOf(Process.myPid()), Integer.valueOf(Process.myTid()), str, str2, str3);
        try {
            String logDir = AdUtils.getLogDir();
            File file = new File(logDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Named by the current day as yyyyMMdd.log, so each day starts a new file.
            File file2 = new File(logDir, new SimpleDateFormat("yyyyMMdd").format(Long.valueOf(currentTimeMillis)) + ".log");
            if (!file2.exists()) {
                file2.createNewFile();
            }
            // Opened in append mode and closed on every call, also when write throws.
            try (FileWriter fileWriter = new FileWriter(file2, true)) {
                fileWriter.flush();
                fileWriter.write(format + "\n");
            }
        } catch (Exception e) {
            String message = e.getMessage();
            // A message containing "Permission denied" goes to Logcat with a storage-permission
            // hint. Any other failure only prints its stack trace.
            if (message == null || !message.contains("Permission denied")) {
                e.printStackTrace();
            } else {
                Log.e(LogTextHelper.buildTag("singleman_", str2), LogTextHelper.buildMessage("请检查存储权限\n").append(Log.getStackTraceString(e)).toString());
            }
        }
    }

    public static void debug(String str, Object... objArr) {
        writeLog("D", str, joinMessages(objArr));
    }

    public static void error(String str, Object... objArr) {
        writeLog("E", str, joinMessages(objArr));
    }

    public static void info(String str, Object... objArr) {
        writeLog("I", str, joinMessages(objArr));
    }

    /**
     * Joins arguments with a full-width comma, and a Throwable becomes a newline plus its stack
     * trace. ("a", 1) gives "a，1", and no arguments give "". Both branches give the same output.
     */
    public static String joinMessages(Object... objArr) {
        int lastIndexOf;
        if (Build.VERSION.SDK_INT >= 24) {
            StringJoiner stringJoiner = new StringJoiner("，");
            for (Object obj : objArr) {
                if (obj instanceof Throwable) {
                    obj = LogTextHelper.buildMessage("\n").append(Log.getStackTraceString((Throwable) obj)).toString();
                }
                stringJoiner.add(String.valueOf(obj));
            }
            return stringJoiner.toString();
        }
        StringBuilder sb = new StringBuilder();
        for (Object obj2 : objArr) {
            if (obj2 instanceof Throwable) {
                sb.append(LogTextHelper.buildMessage("\n").append(Log.getStackTraceString((Throwable) obj2)).toString());
            } else {
                sb.append(obj2);
            }
            sb.append("，");
        }
        // Drops the trailing separator. lastIndexOf is negative only when there were no arguments.
        return (lastIndexOf = sb.lastIndexOf("，")) < 0 ? sb.toString() : sb.deleteCharAt(lastIndexOf).toString();
    }

    public static void warn(String str, Object... objArr) {
        writeLog("W", str, joinMessages(objArr));
    }
}
