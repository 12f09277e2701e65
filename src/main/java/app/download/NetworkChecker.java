package app.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.DORLAVIO.biaori.R;

/**
 * Whether a download may use the network now: 0 yes, 1 no network, 3 the Wi-Fi-only setting is on
 * and this is not Wi-Fi. A refusal is also shown as a toast through the handler.
 */
public class NetworkChecker {

	/**
	 * The network check comes first, so with no network the result is 1 even when Wi-Fi-only is
	 * on. A null handler skips the toast, but the code is still returned.
	 */
	public static int checkNetwork(Context context, Handler handler, boolean onlyWifi) {
		if (!AppUtils.isNetworkAvailable(context)) {
			toast(handler, context.getString(R.string.network_unavaliable));
			return 1;
		}
		if (onlyWifi && !AppUtils.isWifi(context)) {
			toast(handler, "当前不是WiFi网络，已暂停下载");
			return 3;
		}
		return 0;
	}

	private static void toast(Handler handler, String text) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			// The receiving handler reads the text under the "msg" key.
			data.putString("msg", text);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
