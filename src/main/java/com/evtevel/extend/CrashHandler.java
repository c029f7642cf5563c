/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it starts a
 * toast thread, records the app version and the Build fields into infos, and writes them with the
 * stack trace to a log file on external storage; it then waits 3 seconds and kills the process.
 * init must run before any crash, because it stores the Context that collectDeviceInfo,
 * saveCrashLog and ToastThread read and keeps the previous handler for delegation.
 */
package com.evtevel.extend;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{

	/**
	 * Handler that was installed before init; it is used only when handleException returns false.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance = new CrashHandler();

	private Map<String, String> infos = new HashMap<String, String>();
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// Must be read before the next line replaces it, or this handler would get itself back as
		// the one to delegate to.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();//获取系统默认的异常处理器
		Thread.setDefaultUncaughtExceptionHandler(this);//设置默认的异常处理器
	}

	/**
	 * 当uncaughtException 发生时会转入该函数来处理
	 */
	public void uncaughtException(Thread thread, Throwable e) {
		// handleException returns false only for a null Throwable, so every real exception takes
		// the kill path; a null Throwable with no previous handler does too.
		if (!handleException(e) && defaultHandler != null) {
			//如果用户没有处理异常则让系统默认的异常处理器来处理
			defaultHandler.uncaughtException(thread, e);
		} else {
			try {
				// The pause gives the toast thread time to show its message before the process
				// ends.
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				Log.e("CrashHandler", "error : ", e1);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * 自定义异常处理:收集错误信息
	 * @param e
	 * @return 处理了该异常返回true，否则false
	 */
	private boolean handleException(Throwable e) {
		if (e == null) {
			return false;
		}
		// The toast runs on its own thread while collection and file writing continue here.
		new ToastThread(this).start();
		collectDeviceInfo(context);//收集设备参数信息
		saveCrashLog(e);//保存错误日志文件

		return true;
	}

	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();//获得包管理器
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),PackageManager.GET_ACTIVITIES);//得到该应用的信息
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				infos.put("versionName", versionName);
				infos.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("CrashHandler", "an error occured when collect package info",e);
		}
		// get(null) reads static fields; any field that throws, for example on a null value passed
		// to toString, is logged and skipped so the remaining fields are still recorded.
		Field[] fields = Build.class.getDeclaredFields();//反射机制
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				infos.put(field.getName(), field.get(null).toString());
				Log.d("CrashHandler", field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e("CrashHandler", "an error occured when collect crash info",e);
			}
		}
	}

	/** 保存错误信息到文件中 @param e @return 返回文件名称 */
	private String saveCrashLog(Throwable e) {
		//将设备信息 + 错误信息输出到stringBuffer
		StringBuffer sb = new StringBuffer();
		// infos is a HashMap, so the key=value lines come out in no fixed order.
		for (Map.Entry<String, String> entry : infos.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);

		//通过PrintWriter套接StringWriter,输出异常信息到StringWrier上
		e.printStackTrace(printWriter);
		Throwable cause = e.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();

		sb.append(writer.toString());
		try {
			String time = dateFormat.format(new Date());

			String name = "";
			int versionCode = 0;
			if(context != null)
			{
				// 获取应用包名和版本号
				name = context.getPackageName();
				PackageManager manager = context.getPackageManager();
				PackageInfo info;
				try {
					info = manager.getPackageInfo(name, 0);
					versionCode = info.versionCode;
				} catch (PackageManager.NameNotFoundException ex) {
					ex.printStackTrace();
				}
			}
			else
			{
				name = "no-application";
			}

			//组装生成 log 文件名
			String filename = "crash-" + name+"-v"+versionCode+"-"+time+".log";

			// When external storage is not mounted, nothing is written but the file name is still
			// returned.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				//创建新的目录结构
				String path = Environment.getExternalStorageDirectory().getPath()+"/crash/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				//输出文件
				FileOutputStream fos = new FileOutputStream(path + filename);
				try {
					fos.write(sb.toString().getBytes());
				} finally {
					fos.close();
				}
			}
			return filename;
		} catch (Exception e2) {
			Log.e("CrashHandler", "an error occured while writing file...", e2);
		}

		// Reached only when formatting, the package lookup or the file write threw.
		return null;
	}
}
