/*
 * Groups logging and small utility helpers. The six log methods pass the message through
 * formatMessage, pad the tag, and hand both to android.util.Log. While debugEnabled is true,
 * formatMessage prefixes the text with the thread id and the first caller frame outside this
 * class. The class also serves as a banner listener that only logs events, and it holds file,
 * duration, settings-screen and payload-writing helpers.
 */
package app.log;

import dispatch.ResponseDispatcher;

import payload.Payload;

import listener.ResultListener;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import callback.AdCallback;

import util.Logger;

public class LogUtil
implements ResultListener,UnifiedBannerADListener
{
    /**
     * When false, formatMessage skips the stack walk and returns only the formatted text.
     */
    public static boolean debugEnabled = true;

    /**
     * Both constructors ignore their input; instances carry no state.
     */
    public LogUtil(Object owner) {
    }

    public LogUtil() {
    }

    /**
     * Returns false for null or whitespace-only paths and for an existing non-directory. An
     * existing directory gives true; otherwise the result is that of mkdirs, which also creates
     * missing parents.
     */
    public static boolean createDirectory(String path) {
        boolean isBlankOrNull = true;
        if (path != null) {
            for (int i = 0; i < path.length(); i++) {
                if (!Character.isWhitespace(path.charAt(i))) {
                    isBlankOrNull = false;
                    break;
                }
            }
        }
        File dir = null;
        if(!isBlankOrNull) {
            dir = new File(path);
        }
        return (dir != null) && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    @Override
    public void onADReceive() {
        Logger.info("GDTADManager", String.format("fetchCommonRecordAD onADReceive"));
    }

    @Override
    public void onADClicked() {
        Logger.info("GDTADManager", String.format("fetchCommonRecordAD onADClicked"));
    }

    @Override
    public void onADExposure() {
        Logger.info("GDTADManager", String.format("fetchCommonRecordAD onADExposure"));
    }

    @Override
    public void onADClosed() {
        Logger.info("GDTADManager", String.format("fetchCommonRecordAD onADClosed"));
    }

    @Override
    public void onADLeftApplication() {
        Logger.info("GDTADManager", String.format("fetchCommonRecordAD onADLeftApplication"));
    }

    @Override
    public void onNoAD(AdError adError) {
        Logger.info("GDTADManager", String.format("fetchCommonRecordAD onNoAD, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
    }

    /**
     * Casts the dispatcher's static writer to ResponseWriter and writes the payload for the
     * callback; an IOException from the write reaches the caller.
     */
    public static void writePayload(Payload payload, AdCallback callback)
            throws IOException
    {
        ((ResponseDispatcher.ResponseWriter)ResponseDispatcher.responseWriter)
                .write(callback, payload);
    }

    /**
     * Folds the high 32 bits into the low: for (1L<<32)|1 the halves are 1 and 1, so the result is
     * 0.
     */
    public static int hashLong(long j) {
        return (int)(j ^ j >>> 32);
    }

    public static String formatMessage(String msg, Object[] args)
    {
        String text = "";
        try{
        // Arguments are applied with Locale.US, so numbers do not pick up a device's digits or
        // separators.
        if((args != null) && (args.length > 0))
        {
            msg = String.format(Locale.US, msg, args);
        }

            if(!debugEnabled)
            {
                return msg;
            }
            StackTraceElement[] stackElements = new Throwable().fillInStackTrace().getStackTrace();
            // 跳過 formatMessage 與日誌方法本身的堆疊
            int classNameIndex = 2;
            int lineNumber = 0;
            String lineText = "";
            String fileName = "";
            boolean searchRequired = true;

            while ((searchRequired) && (classNameIndex < stackElements.length))
            {
                //辨別stack中是否有在此class內呼叫的物件。
                if(!stackElements[classNameIndex].getClassName().equals(LogUtil.class.getName()))
                {

                    String className = stackElements[classNameIndex].getClassName();
                    text = className.substring(className.lastIndexOf('.') + 1);
                    lineText = stackElements[classNameIndex].getMethodName();
                    fileName = stackElements[classNameIndex].getFileName();
                    lineNumber = stackElements[classNameIndex].getLineNumber();
                    searchRequired= false;
                }

                classNameIndex += 1;
            }

            String threadNumber = String.format(Locale.US, "[%03d] %s.%s(%s:%d)", Thread.currentThread().getId(), text, lineText, fileName, lineNumber);
            threadNumber = padWithEquals(threadNumber, 93);
            msg = String.format(Locale.US, "%s> %s", threadNumber, msg);

        }
        catch (Exception e) {
            // A bad format string or similar failure is logged and replaced by a fixed marker
            // string, so it is not thrown to the caller.
            logError(e, "LogUtil", e.getMessage());
            return "----->ERROR LOG STRING<------";

        }
        return msg;
    }

    /**
     * Throws an IllegalArgumentException with no message when the condition is false.
     */
    public static void checkArgument(boolean z) {
        if (!z) {
            throw new IllegalArgumentException();
        }
    }

    public static void logDebug(String tag, String msg, Object... values) {
        String text = formatMessage(msg, values);

        // Each log method prefixes the tag with "^_^" and pads it with '=' to 28 characters, so
        // "Net" becomes "^_^Net" followed by 22 '='.
        tag = padWithEquals("^_^" + tag, 28);
            Log.d(tag, text);
    }

    public static void logError(Throwable throwable, String tag, String msg, Object... values) {
        String text = formatMessage(msg, values);

        tag = padWithEquals("^_^" + tag, 28);
            Log.e(tag, text, throwable);
    }

    public static void logErrorMessage(String tag, String msg, Object... values) {
        String text = formatMessage(msg, values);

        tag = padWithEquals("^_^" + tag, 28);
        Log.e(tag, text);
    }

    /**
     * Text at or above len is returned unchanged; shorter text gets '=' up to len, taken from one
     * fixed run, so the gap cannot be longer than that run.
     */
    public static String padWithEquals(String text, int len) {
        StringBuilder result = new StringBuilder();

        String srcStr;
        int srcLen = text.length();
        result.append(text);
        if (srcLen < len) {
            srcStr = "====================================================================================================";
            srcStr = srcStr.substring(0, len - text.length());
            result.append(srcStr);
        }
        return result.toString();
    }

    /**
     * Turns a count of seconds into clock text: under 60 gives "00:SS", under 3600 "MM:SS", under
     * 86400 "HH:MM:SS", and 86400 or more gives days, "天", then HH:MM:SS; null gives "--". Example
     * 3725: 3725/3600 = 1, 3725/60%60 = 2 and 3725%60 = 5, giving "01:02:05". A negative count
     * such as -5 takes the first branch and gives "00:-5".
     */
    public static String formatDuration(Integer num) {
        StringBuilder sb;
        if (num == null)
            return "--";
        String s = padTwoDigits(0);
        if (num < 60) {
            s = s + ":" + padTwoDigits(num);
        } else {if (num < 3600) {
            sb = new StringBuilder();
            sb.append(padTwoDigits(num / 60));
            sb.append(":");
            sb.append(padTwoDigits(num % 60));
            s = sb.toString();
        } else {if (num < 86400) {
            sb = new StringBuilder();
            sb.append(padTwoDigits(num / 60 /60));
            sb.append(":");
            sb.append(padTwoDigits(num / 60 % 60));
            sb.append(":");
            sb.append(padTwoDigits(num  % 60));
            s = sb.toString();
        } else {if (num < 86400) {
            s = "--";
        } else {
            sb = new StringBuilder();
            sb.append(padTwoDigits(num / 60/60/24));
            sb.append("天");
            sb.append(padTwoDigits(num / 60/60 % 24));
            sb.append(":");
            sb.append(padTwoDigits(num / 60 % 60));
            sb.append(":");
            sb.append(padTwoDigits(num % 60));
            s = sb.toString();
        }}}}
        return s;
    }

    public static void logInfo(String tag, String msg, Object... values) {
        String text = formatMessage(msg, values);
        tag = padWithEquals("^_^" + tag, 28);
        Log.i(tag, text);
    }

    /**
     * Looks up Looper by reflection so the check also runs off Android. It returns false when the
     * class or method is missing or the call fails, and true only when a main looper exists.
     */
    public static boolean hasMainLooper() {
        try {
            return Class.forName("android.os.Looper").getDeclaredMethod("getMainLooper", new Class[0]).invoke((Object) null, new Object[0]) != null;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return false;
        }
    }


    /**
     * Returns false for null, for a missing path and for a directory.
     */
    public static boolean isExistingFile(File file) {
        return file != null && file.exists() && file.isFile();
    }



    /**
     * NEW_TASK lets a non-activity context start the screen. If the accessibility settings cannot
     * be opened, the general settings screen is tried instead, and a failure there propagates.
     */
    public static void openAccessibilitySettings(Context context) {
        try {
            Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);//开始跳转无障碍页面
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    public static void logVerbose(String tag, String msg, Object... values) {
        String message = formatMessage(msg, values);
        tag = padWithEquals("^_^" + tag, 28);
        Log.v(tag, message);
    }



    /**
     * Strings shorter than two characters get a leading "0". Longer ones, including
     * negatives such as "-5", are returned as they are.
     */
    public static String padTwoDigits(int n) {
        String s = String.valueOf(n);
        if (String.valueOf(n).length() < 2) {
            s = "0" + n;
        }

        return s;
    }
    public static void logWarning(String tag, String msg, Object... values) {
        String text = formatMessage(msg, values);
        tag = padWithEquals("^_^" + tag, 28);
        Log.w(tag, text);
    }



}
