/*
 * Wraps one DefaultHttpClient built with the given user agent, using the download connect timeout
 * for both connecting and reading. execute passes each request straight to that client, and
 * shutdown releases its connections by shutting down the connection manager.
 */
package app.download;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * One HTTP client for one download request, closed with shutdown().
 */
public class HttpClientWrapper {

	private final DefaultHttpClient client;

	private HttpClientWrapper(DefaultHttpClient client) {
		this.client = client;
	}

	public static HttpClientWrapper newClient(String userAgent) {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, DownloadWorker.CONNECT_TIMEOUT);
		// The same timeout also bounds each wait for data on the socket, so a stalled transfer
		// fails instead of blocking without end.
		HttpConnectionParams.setSoTimeout(params, DownloadWorker.CONNECT_TIMEOUT);
		HttpProtocolParams.setUserAgent(params, userAgent);
		return new HttpClientWrapper(new DefaultHttpClient(params));
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void shutdown() {
		client.getConnectionManager().shutdown();
	}
}
