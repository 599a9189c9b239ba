package com.garvivel.unium;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GFuncs {
	
	/**
	 * Returns -1 for any text that is not a valid int, so a real -1 cannot be told apart from a
	 * failure.
	 */
	public static int StringToInt(String sIn) {
		int iReturn = -1;

		try {
			iReturn = Integer.parseInt(sIn);
		} catch (NumberFormatException nfe) {
			iReturn = -1;
		}
		return iReturn;
	}
	
	public static String UnicodeToChinese(String string) {

		// 将unicode的字符串
		String[] strs = string.replace("\\u", ",").split(",");
		// 结果以一个空格开头
		String result = " ";
		// 将十六进制转成字符的形式
		for (int i = 1; i < strs.length; i++) {
			result = result + (char) Integer.parseInt(strs[i], 16);
		}

		return result;

	}

	public static String ChineseToUnicode(String string) {

		String[] str = new String[string.length()];

		String result = "";

		for (int i = 0; i < str.length; i++) {

			str[i] = Integer.toHexString(string.charAt(i) & 0xffff);

			result = result + "\\u" + str[i];

		}

		return result;

	}

	public static String GetDateTimeFormat(String sIn) {

		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(sIn);

		return sdf.format(now);
	}
	
	/**
	 * Appends one line stamped with the date and 12-hour time to the file named after today's
	 * yyyyMMdd digits, creating the file first if needed. Only the exact message "ReStart" also
	 * deletes yesterday's file. IO errors are printed, not rethrown.
	 */
	public static void LogToHRFile(String stacktrace) {
		try {
			OutputStreamWriter writer;

			Calendar now = Calendar.getInstance();
			now.add(Calendar.DATE, -1);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			String sOld = sdf.format(now.getTime()).replace("/", "");

			String sNow = GetDateTimeFormat("yyyy/MM/dd").replace("/", "");

			File fileNow = new File(com.garvivel.unium.AppGlobal.mLogPath +	 "RH_TPCLOG_" + sNow + ".log");
			File fileOld = new File(com.garvivel.unium.AppGlobal.mLogPath +	 "RH_TPCLOG_" + sOld + ".log");

			if (!fileNow.exists()) {
				fileNow.createNewFile();
			}
			if (stacktrace.equals("ReStart")) {
				if (fileOld.exists())
					fileOld.delete();
			}

			String mDate = sdf.format(new Date());
			SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm:ss");
			String mTime = sdf1.format(new Date());

			writer = new OutputStreamWriter(new FileOutputStream(fileNow, true), "UTF-8");
			BufferedWriter bos = new BufferedWriter(writer);
			bos.append("[" + mDate + " " + mTime + "]:" + stacktrace);
			bos.newLine();
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
