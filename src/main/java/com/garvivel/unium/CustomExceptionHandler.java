package com.garvivel.unium;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to a log file in the given folder, then hands
 * the exception on to the handler that was the default before this one.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultUEH;
	private String localPath;

	public CustomExceptionHandler(String localPath) {
		this.localPath = localPath;
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		// 每個畫面都會重設一次，避免串接到自己
		while (defaultUEH instanceof CustomExceptionHandler)
			defaultUEH = ((CustomExceptionHandler) defaultUEH).defaultUEH;
	}

	public void uncaughtException(Thread t, Throwable e) {
		String filename = "RH_CRASH_" + GFuncs.GetDateTimeFormat("yyyyMMdd") + ".log";
		try {
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(localPath + filename, true), "UTF-8"));
			writer.println("[" + GFuncs.GetDateTimeFormat("yyyy/MM/dd HH:mm:ss") + "] " + t.getName());
			e.printStackTrace(writer);
			writer.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (defaultUEH != null)
			defaultUEH.uncaughtException(t, e);
	}
}
