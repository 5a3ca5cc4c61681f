/*
 * Checks when the float manager starts the float service: directly when nothing runs, not at all
 * when the float process already runs, and only after a confirm dialog once three days have passed
 * since a close. It also checks the push poll, which posts one notification for the first item
 * newer than the saved push time and ignores error or malformed replies.
 */
package com.jalmeria.floatutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.jalmeria.utils.PreferenceUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotification;

@RunWith(RobolectricTestRunner.class)
public class FloatManagerTest {

	/**
	 * 86,400,000 ms, so the three-day threshold below is 259,200,000 ms.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Rule
	public final Host host = new Host();

	/**
	 * The switch file lives on external storage, where the close action writes it.
	 */
	private final File switcher = new File(Environment.getExternalStorageDirectory(), FloatFactory.FLOAT_SWITCHER_NAME);

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void startFloatStartsTheServiceAndListensForPush() {
		FloatManager.startFloat(host.app);
		assertEquals(FloatService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
		Host.waitFor(() -> !notifications().isEmpty());
		assertEquals(1, notifications().size());
	}

	@Test
	public void startFloatLeavesARunningFloatProcessAlone() {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = FloatFactory.FLOAT_PROCESS_NAME;
		// A running process named like the float's is taken as the float already being up, so no
		// service intent is sent.
		shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		FloatManager.startFloat(host.app);
		assertNull(shadowOf(host.app).getNextStartedService());
	}

	private Activity closedSince(long millis) throws IOException {
		// Writes the close text with a trailing newline, so the reader must ignore the line end,
		// and sets the last push that many millis in the past.
		try (FileWriter writer = new FileWriter(switcher)) {
			writer.write(FloatFactory.FLOAT_CLOSE_TEXT + "\n");
		}
		PreferenceUtils.setLastPush(host.app, System.currentTimeMillis() - millis);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FloatManager.startFloat(activity);
		Host.settle();
		return activity;
	}

	@Test
	public void reopenIsOfferedThreeDaysAfterAClose() throws IOException {
		// Exactly three days is enough for the offer; no service starts until the user confirms,
		// and confirming deletes the switch file.
		closedSince(3 * DAY);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("打开生活小助手，方便生活每一天", shadowOf(dialog).getMessage());
		assertNull(shadowOf(host.app).getNextStartedService());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertFalse(switcher.exists());
		assertNotNull(shadowOf(host.app).getNextStartedService());
	}

	@Test
	public void reopenIsNotOfferedSoonerOrWithoutAClose() throws IOException {
		// One minute short of three days shows no dialog, and a last push of 0 likewise shows none
		// and starts no service.
		closedSince(3 * DAY - 60000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		PreferenceUtils.setLastPush(host.app, 0);
		FloatManager.startFloat(Robolectric.buildActivity(Activity.class).setup().get());
		Host.settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(host.app).getNextStartedService());
	}

	@Test
	public void pushNotifiesTheFirstNewerItemOnce() {
		PreferenceUtils.setLastPushTime(host.app, 1765900000000L);
		FloatManager.startFloat(host.app);
		Host.waitFor(() -> !notifications().isEmpty());
		ShadowNotification shown = shadowOf(notifications().get(0));
		assertEquals("周末出行指南", shown.getContentTitle());
		assertEquals("周末天气晴好，适合出游", shown.getContentText());
		assertEquals("http://news.example/push/2.html",
				shadowOf(notifications().get(0).contentIntent).getSavedIntent().getDataString());
		assertEquals(1765990000000L, PreferenceUtils.getLastPushTime(host.app));

		// An error_code other than 0 and a data object instead of an array must both leave the
		// notification count and the saved time unchanged.
		host.server.pushAnswer = "{\"error_code\":1,\"data\":[{\"time\":1765999999999,\"title\":\"t\",\"url\":\"http://a.example/\"}]}";
		FloatManager.startFloat(host.app);
		host.server.pushAnswer = "{\"error_code\":0,\"data\":{\"time\":1765999999999}}";
		FloatManager.startFloat(host.app);
		Host.settle();
		assertEquals(1, notifications().size());
		assertEquals(1765990000000L, PreferenceUtils.getLastPushTime(host.app));
	}
}
