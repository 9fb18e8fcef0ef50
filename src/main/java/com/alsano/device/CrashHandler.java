/*
 * Installs itself as the process-wide uncaught-exception handler. On a crash it writes the stack
 * trace and each nested cause into the app log file, passes the exception to whichever handler was
 * installed before it, and then ends the process. init must run first so the context needed for
 * the log file is set.
 */
package com.alsano.device;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private final String tag = getClass().getSimpleName();
	
	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	
	// 上下文对象
	private Context context;
	
	private CrashHandler() {
		// 私有空构造函数
	}
	
	public static CrashHandler getInstance() {
		if(instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}
	
	private void handleException(Throwable ex) {
		// 保存错误日志文件
		saveCrashLog(ex);
	}
	
	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 *            异常信息
	 */
	private void saveCrashLog(Throwable ex) {
		if(ex == null) {
			return;
		}
		
		Writer info =  new StringWriter();			
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Appends each cause's full trace in turn, from the direct cause down to the deepest one.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		try {
			String result = info.toString();
			printWriter.close();
			info.close();
			
			LogFile file = new LogFile(context);
			file.appendLog(result);

			Logger.debug(tag, result);
		} catch (Exception e) {
			Logger.error(tag, e);
		}
	}
	
	/**
	 * 初始化
	 */
	public void init(Context context) {
		this.context = context;

		// Saved before replacing, so a crash can still be passed on to the earlier handler.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 处理Exception
		handleException(ex);
		
		// 交给原有的默认异常处理器处理
		if(defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
		
		// Ends the process even when there was no earlier handler or the earlier one returned.
		System.exit(0);
	}

}
