/*
 * Handles push broadcasts from the JPush library. Notification actions are ignored, and actions
 * the receiver does not know are only logged. For a custom message, the receiver parses the
 * message text as JSON and dispatches on its integer "type". Type 1 posts a system notification
 * that opens the message's "url" when tapped.
 */
package com.DORLAVIO.biaori.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.DORLAVIO.biaori.R;

import android.support.v4.app.NotificationCompat;
import app.download.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 极光推送,接收消息处理类
 * </p>
 */
public class PushMessageReceiver extends BroadcastReceiver {

	private static final String TAG = "PushMessageReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Notification-received and notification-opened actions fall into this empty branch and
		// are not processed further.
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()) || JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 通知类消息不做处理
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			try {
				JSONObject json = new JSONObject(message);
				// A missing or non-integer "type" throws a JSONException. That exception is caught
				// below, and no notification is shown.
				int type = json.getInt("type");
				// Only type 1 has a branch; any other type value is dropped silently.
				switch (type) {
				case 1:
					showNotification(context, json);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Logger.log(TAG, "Unhandled intent - " + intent.getAction());
		}

	}

	/**
	 * <p>
	 * 通知栏
	 * </p>
	 * 
	 * @param context
	 * @param json
	 */
	private void showNotification(Context context, JSONObject json) {
		try {
			// All three keys are required. If any one is missing, getString throws and the catch
			// below prints it, so no notification is posted.
			String content = json.getString("content");
			String title = json.getString("title");
			String url = json.getString("url");
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(content);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// FLAG_ONE_SHOT lets the pending intent be used only once. Request code 0 is the same
			// for every message.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			builder.setContentIntent(contentIntent);
			builder.setAutoCancel(true);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification id is always 1, so each new message replaces the previous
			// notification instead of adding another.
			notificationManager.notify(1, builder.getNotification());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
