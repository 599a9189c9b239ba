/*
 * Checks that chained handlers log an uncaught exception once and then pass it to the handler that
 * was the default before them. A lambda records what reaches it. Two CustomExceptionHandlers are
 * installed in turn, and the second must skip the first rather than wrap it. The finally block
 * restores the JVM-wide default so that later tests are unaffected.
 */
package com.garvivel.unium;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class CustomExceptionHandlerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesTheStackTraceThenHandsTheExceptionOn() throws Exception {
		// A one-element array lets the lambda store the exception it receives.
		Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		try {
			Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(folder.getRoot().getPath() + "/"));
			// a second screen installs its own: the exception is still logged once and handed on
			Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(folder.getRoot().getPath() + "/"));
			IllegalStateException boom = new IllegalStateException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
			assertSame(boom, handedOn[0]);
			File[] logs = folder.getRoot().listFiles();
			String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
			// indexOf equal to lastIndexOf means "boom" appears once, so only one handler wrote to
			// the log; logs[0] relies on the log being the folder's only file.
			assertTrue(log, log.contains("java.lang.IllegalStateException: boom") && log.indexOf("boom") == log.lastIndexOf("boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
