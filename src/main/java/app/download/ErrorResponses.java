/*
 * Builds the JSON bodies returned in place of a server reply when a request fails: one for a
 * connection error, one for a timeout.
 */
package app.download;

import java.util.Hashtable;

public class ErrorResponses {

	public static String getConnectionErrorJson() {
		Hashtable ht = new Hashtable();
		ht.put("status", "999999");
		ht.put("message", "连接异常，请检查您的网络或稍后重试");

		return JsonHelper.toJson(ht).toString();
	}

	public static String getTimeoutJson() {
		Hashtable ht = new Hashtable();
		ht.put("status", "999991");
		ht.put("message", "连接超时，请稍后重试");

		return JsonHelper.toJson(ht).toString();
	}
}
