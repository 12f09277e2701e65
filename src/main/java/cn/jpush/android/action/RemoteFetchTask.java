/*
 * Runs on its own thread to download a message body from the URL it was given, trying up to four
 * times. A usable body is passed to PushDispatcher.handleRawMessage, which can start another fetch
 * if that body is again of type 2. When every attempt fails, it sends two status reports, 1021
 * with device details and then 996.
 */
package cn.jpush.android.action;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.cache.DeviceHelper;
import cn.jpush.android.cache.HttpUtil;
import cn.jpush.android.cache.Logger;
import cn.jpush.android.service.ServiceInterface;

final class RemoteFetchTask extends Thread {

	final String url;
	final Context context;
	final String appKey;

	RemoteFetchTask(String url, Context context, String appKey) {
		this.url = url;
		this.context = context;
		this.appKey = appKey;
	}

	@Override
	public final void run() {
		String result = null;
		boolean flag = false;

		// The loop stops at the first response that is not invalid. If attempts 1 and 2 fail and
		// attempt 3 succeeds, flag is true; if all four fail, flag stays false.
		for (int i = 0; i < 4; i++) {
			result = HttpUtil.httpGetString(url, 5, 8000L);
			if (!HttpUtil.isInvalidResponse(result)) {
				flag = true;
				break;
			}
			flag = false;
		}

		// Even a response that passed the check is treated as a failure when it is empty.
		if (!flag || TextUtils.isEmpty(result)) {
			ServiceInterface.reportMessageStatusWithInfo(appKey, 1021, DeviceHelper.buildDeviceJson(context, url), context);
			ServiceInterface.reportMessageStatus(appKey, 996, context);
			Logger.debug();
			return;
		}
		PushDispatcher.handleRawMessage(context, result);
	}
}
