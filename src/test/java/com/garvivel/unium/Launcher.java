package com.garvivel.unium;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this machine, with Robolectric as its host: starts the POS server stand-in
 * (stubs/PosServer) on 127.0.0.1, writes the settings as the setup app would (port from -Dport,
 * 8240 by default), starts the main screen from its launcher intent, waits for the start-up sync
 * and prints what the screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher extends PosTestBase {
	@Test
	public void start() throws Exception {
		writeSettings(PORT);
		print(launchMain().getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			System.out.println(v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
