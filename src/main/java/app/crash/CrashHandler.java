/*
 * Replaces uncaught exception handling with a report-and-kill path. handleException fills
 * deviceInfo with version and Build fields, appends stack traces for the throwable and its causes,
 * and writes the text to the app's logs directory under a timestamp name. It returns true for any
 * non-null throwable, so defaultHandler is reached only for a null one. Otherwise the handler
 * logs, finishes all activities, notifies the analytics agent and kills the process. context must
 * be set before a crash arrives.
 */
package app.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.obvevia.callrecord.App;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;

import util.Logger;

/**
 * Process-wide crash handler. It gathers build and device fields and the full cause chain, writes
 * both to a file, then kills the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	
	public Thread.UncaughtExceptionHandler defaultHandler;
	public static CrashHandler instance;
	public Context context;
	public Map<String, String> deviceInfo = new HashMap<String, String>();
	/**
	 * The timestamps have a resolution of one second, so two crashes in the same second produce
	 * the same file name.
	 */
	public DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
	
	@Override
	public void uncaughtException(Thread thread, Throwable throwable)
	{
		boolean handled = handleException(throwable);
		if (!handled && defaultHandler != null)
		{
			defaultHandler.uncaughtException(thread, throwable);
		}
		else
		{
			Logger.error("crashlog_", "KILL\n" + Log.getStackTraceString(throwable));
			App.instance.finishAllActivities();
			MobclickAgent.onKillProcess(context);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	private boolean handleException(Throwable throwable)
	{
		if (throwable == null)
			return false;
		
		collectPackageInfo(context);
		collectDeviceInfo(context);
		StringBuffer sb = new StringBuffer();
		// deviceInfo is kept across calls, so new values overwrite old ones by key, and HashMap
		// gives no fixed order for the lines.
		for (Map.Entry<String, String> entry : deviceInfo.entrySet())
		{
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
		
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		Throwable cause = throwable;
		// Starts at the outermost throwable and prints each cause's trace in turn until getCause
		// returns null.
		while (cause != null)
		{
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		try
		{
			String time = dateFormat.format(new Date());
			// The path is <files dir>/logs/<time>.tmp. The logs directory must already exist, or
			// opening the sink throws and the catch below only prints it.
			String fileName = String.format("%s/%s/%s.tmp", App.instance.getFilesDirPath(), "logs", time);
			File file = new File(fileName);
			BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
			bufferedSink.writeUtf8(sb.toString());
			bufferedSink.close();
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Returns true even when the write failed, so the kill path still runs.
		return true;
	}
	
	/**
	 * 收集应用版本信息
	 */
	private void collectPackageInfo(Context ctx)
	{
		try
		{
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null)
			{
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("crashlog_", "an error occured when collect package info", e);
		}
		
	}
	
	/**
	 * 收集设备参数信息
	 */
	private void collectDeviceInfo(Context ctx)
	{
		// Reads every declared Build field statically. A null value or a failed access throws
		// inside the loop and is logged, and the remaining fields are still collected.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields)
		{
			try
			{
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
			}
			catch (Exception e)
			{
				Log.e("crashlog_", "an error occured when collect crash info", e);
			}
		}
	}
}
