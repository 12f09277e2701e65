/*
 * Sends a POST to a server path and returns the response body as a string, or a marker or error
 * JSON when the request cannot complete. post checks connectivity, resolves the path through
 * AppUtils.serverUrl, attaches the body from buildEntity and runs it on a new client from
 * createHttpClient. No-response and connect-timeout errors map to ErrorResponses JSON; other
 * failures give null.
 */
package app.download;

import com.DORLAVIO.biaori.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Posting data using the HttpClient library.
 */
public class HttpPoster {

	private static final String CHARSET = "UTF-8";

	public static String post(String postURL, Object param) {

		// Connectivity is checked before the URL, so with no network even a null path yields the
		// literal marker string rather than null.
		if (!AppUtils.isNetworkAvailable(MyApplication.getInstance()
				.getApplicationContext())) {
			Logger.debug("result:network_unavaliable");
			return "network_unavaliable";
		}

		String result = null;

		if (postURL == null) {
			Logger.debug("result is null");
			return null;
		}

		try {
			HttpPost httpRequest = new HttpPost(AppUtils.serverUrl(postURL));

			HttpEntity entity = buildEntity(param);

			if (entity != null) {
				httpRequest.setEntity(entity);
			}

			HttpClient httpClient = createHttpClient();
			HttpResponse response = httpClient.execute(httpRequest);

			// Only status 200 returns the body; any other status falls through to the null return
			// below.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
				Logger.debug("result:" + result);
				return result;
			}

		} catch (NoHttpResponseException e) {
			e.printStackTrace();
			Logger.error("HttpClientRequest", e.toString());
			return ErrorResponses.getConnectionErrorJson();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			Logger.error("HttpClientRequest", e.toString());
			return ErrorResponses.getTimeoutJson();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("HttpClientRequest", e.toString());
		}

		Logger.debug("result is null");
		return null;
	}

	/**
	 * A String becomes a UTF-8 text body; null, types other than String or Map, or an encoding
	 * failure give null, and post then sends no body.
	 */
	private static HttpEntity buildEntity(Object object) {
		if (object == null)
			return null;
		try {
			if (object instanceof String) {
				Logger.debug("StringEntity===>" + object.toString());
				return new StringEntity((String) object, CHARSET);
			} else if (object instanceof Map) {
				List<NameValuePair> entities = new ArrayList<NameValuePair>();

				return new UrlEncodedFormEntity(entities, CHARSET);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static DefaultHttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();

		// Connect and read timeouts are both 5000 ms; a fresh client is built for each request, so
		// nothing is shared between calls.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 5000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		return new DefaultHttpClient(params);
	}
}
