/*
 * Sends the push library's message-received broadcast with a JSON payload and checks the
 * notification the receiver posts. push() idles the main looper after each broadcast so the
 * receiver has run before any assertion. A type 1 message with title, content and URL must become
 * notification 1, whose content intent carries that URL as data. Other types, or a type 1 message
 * missing fields, must post nothing.
 */
package com.DORLAVIO.biaori.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** Job 11: a custom push message of type 1 becomes a notification that opens its URL. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private void push(String message) {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message));
		// Broadcast delivery happens on the main looper, so it must be idled before notifications
		// are inspected.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void typeOneMessageNotifiesWithItsUrl() {
		push("{\"type\":1,\"title\":\"新课程\",\"content\":\"第2单元已上线\",\"url\":\"http://example.com/news\"}");
		// The receiver posts under id 1, the only id the tests read.
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("新课程", shadowOf(notification).getContentTitle());
		assertEquals("http://example.com/news", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void otherTypesAndIncompleteMessagesPostNothing() {
		push("{\"type\":2,\"title\":\"t\",\"content\":\"c\",\"url\":\"http://example.com\"}");
		// One message has the wrong type and the other lacks content and url. Neither may post, so
		// id 1 stays empty.
		push("{\"type\":1,\"title\":\"t\"}");
		assertNull(shadowOf(notifications).getNotification(1));
	}
}
