/*
 * Static HTTP helpers built on the Apache client. postData sends a signed, gzip-compressed JSON
 * POST and maps the response to an int code. httpGetString returns a GET body or a sentinel string
 * from the table. requestBytes and fetchBytes fetch bytes with retries and a minimum-length check,
 * and downloadFile hands the work to FileDownloadTask on its own thread. Header names, values and
 * log prefixes come from STRINGS, which the static initializer fills once. createClient supplies
 * the client for the GET paths and the download, and each GET attempt sets requesting to true.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/* HTTP utilities
 *
 */
public final class HttpUtil {

	/**
	 * Holds 39 entries read by fixed index throughout this class; they are filled in the static
	 * initializer and never written again here.
	 */
	private static final String[] STRINGS;

	/**
	 * Public and unsynchronized; it is set true at the start of every attempt in httpGetString and
	 * requestBytes, and in this file it is reset only at the end of the static initializer.
	 */
	public static boolean requesting = false;

	// Builds the string table by XOR-ing every character with a five-value key
	static {
		// Each pass transforms the current encoded text into value and stores it at index. state
		// starts at -1, so the default branch fills slot 0, cases 0 to 36 fill slots 1 to 37 in
		// order, and case 37 fills slot 38.
		String[] decoded = new String[39];
		int index = 0;
		String encoded = "";
		int state = -1;
		while (true) {
			char[] chars;
			int length = (chars = encoded.toCharArray()).length;
			int pos = 0;
			do {
				char ch = chars[pos];
				int key;
				// The key depends only on the character position modulo 5, so positions 0, 5 and
				// 10 share one key.
				switch (pos % 5) {
					case 0:
						key = 31;
						break;
					case 1:
						key = 67;
						break;
					case 2:
						key = 121;
						break;
					case 3:
						key = 4;
						break;
					default:
						key = 117;
						break;
				}
				chars[pos] = (char) (ch ^ key);
			} while (length > ++pos);
			// Interned, so equal table entries share one instance.
			String value = new String(chars).intern();
			switch (state) {
				case 0:
					decoded[index] = value;
					index = 2;
					encoded = "";
					state = 1;
					continue;
				case 1:
					decoded[index] = value;
					index = 3;
					encoded = "";
					state = 2;
					continue;
				case 2:
					decoded[index] = value;
					index = 4;
					encoded = "";
					state = 3;
					continue;
				case 3:
					decoded[index] = value;
					index = 5;
					encoded = "";
					state = 4;
					continue;
				case 4:
					decoded[index] = value;
					index = 6;
					encoded = "";
					state = 5;
					continue;
				case 5:
					decoded[index] = value;
					index = 7;
					encoded = "";
					state = 6;
					continue;
				case 6:
					decoded[index] = value;
					index = 8;
					encoded = "";
					state = 7;
					continue;
				case 7:
					decoded[index] = value;
					index = 9;
					encoded = "";
					state = 8;
					continue;
				case 8:
					decoded[index] = value;
					index = 10;
					encoded = "";
					state = 9;
					continue;
				case 9:
					decoded[index] = value;
					index = 11;
					encoded = "";
					state = 10;
					continue;
				case 10:
					decoded[index] = value;
					index = 12;
					encoded = "";
					state = 11;
					continue;
				case 11:
					decoded[index] = value;
					index = 13;
					encoded = "";
					state = 12;
					continue;
				case 12:
					decoded[index] = value;
					index = 14;
					encoded = "";
					state = 13;
					continue;
				case 13:
					decoded[index] = value;
					index = 15;
					encoded = "";
					state = 14;
					continue;
				case 14:
					decoded[index] = value;
					index = 16;
					encoded = "";
					state = 15;
					continue;
				case 15:
					decoded[index] = value;
					index = 17;
					encoded = "";
					state = 16;
					continue;
				case 16:
					decoded[index] = value;
					index = 18;
					encoded = "";
					state = 17;
					continue;
				case 17:
					decoded[index] = value;
					index = 19;
					encoded = "";
					state = 18;
					continue;
				case 18:
					decoded[index] = value;
					index = 20;
					encoded = "";
					state = 19;
					continue;
				case 19:
					decoded[index] = value;
					index = 21;
					encoded = "";
					state = 20;
					continue;
				case 20:
					decoded[index] = value;
					index = 22;
					encoded = "";
					state = 21;
					continue;
				case 21:
					decoded[index] = value;
					index = 23;
					encoded = "";
					state = 22;
					continue;
				case 22:
					decoded[index] = value;
					index = 24;
					encoded = "";
					state = 23;
					continue;
				case 23:
					decoded[index] = value;
					index = 25;
					encoded = "";
					state = 24;
					continue;
				case 24:
					decoded[index] = value;
					index = 26;
					encoded = "";
					state = 25;
					continue;
				case 25:
					decoded[index] = value;
					index = 27;
					encoded = "";
					state = 26;
					continue;
				case 26:
					decoded[index] = value;
					index = 28;
					encoded = "";
					state = 27;
					continue;
				case 27:
					decoded[index] = value;
					index = 29;
					encoded = "";
					state = 28;
					continue;
				case 28:
					decoded[index] = value;
					index = 30;
					encoded = "";
					state = 29;
					continue;
				case 29:
					decoded[index] = value;
					index = 31;
					encoded = "";
					state = 30;
					continue;
				case 30:
					decoded[index] = value;
					index = 32;
					encoded = "";
					state = 31;
					continue;
				case 31:
					decoded[index] = value;
					index = 33;
					encoded = "";
					state = 32;
					continue;
				case 32:
					decoded[index] = value;
					index = 34;
					encoded = "";
					state = 33;
					continue;
				case 33:
					decoded[index] = value;
					index = 35;
					encoded = "";
					state = 34;
					continue;
				case 34:
					decoded[index] = value;
					index = 36;
					encoded = "";
					state = 35;
					continue;
				case 35:
					decoded[index] = value;
					index = 37;
					encoded = "";
					state = 36;
					continue;
				case 36:
					decoded[index] = value;
					index = 38;
					encoded = "";
					state = 37;
					continue;
				case 37:
					decoded[index] = value;
					// STRINGS is final, so it is assigned exactly once here, after all 39 slots
					// are set; the break below then leaves the outer loop.
					STRINGS = decoded;
					requesting = false;
					break;
				default:
					decoded[index] = value;
					index = 1;
					encoded = "";
					state = 0;
					continue;
			}
			break;
		}
	}

	/*
	 * Send data with HTTP-POST
	 */
	public static int postData(Context context, JSONObject sendData, boolean useEncrypt) {

		// Returns the server outcome as 200, 401, 404, 429 or 500 (for any 5xx), or a negative
		// local code: -1 for a non-HTTP host from ReportCache.resolveHost or a transport failure,
		// -2 for an empty body, -3 if signing or encoding fails, -4 if the body cannot be encoded
		// or compressed, and -5 for any other status.
		String url = ReportCache.resolveHost();
		if (URLUtil.isHttpUrl(url) == false) {
			Logger.logError();
			return -1;
		}
		HttpPost post = new HttpPost(url);

        //timeout
		BasicHttpParams httpParams = new BasicHttpParams();
        // Connect and read timeouts are both 30 seconds; this client is built directly, not
        // through createClient, so it gets none of the user agent or charset settings.
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        // Reading the active network needs the permission named by STRINGS[23]; without that
        // permission the network check is skipped and no extra host parameter is set.
        if (PackageManager.PERMISSION_GRANTED ==
            context.getPackageManager().checkPermission(
                STRINGS[23], context.getPackageName())) {
            ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(STRINGS[30]);
            NetworkInfo info =  connectivity.getActiveNetworkInfo();
            // Only a non-Wi-Fi active network whose extra info equals one of three table entries
            // gets a port-80 HttpHost stored under client parameter STRINGS[26]. getExtraInfo can
            // return null, hence the check.
            if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
                String extraInfo = info.getExtraInfo();
                if (extraInfo != null && (extraInfo.equals(STRINGS[25]) || extraInfo.equals(STRINGS[31]) || extraInfo.equals(STRINGS[36]))){
                    HttpHost host = new HttpHost(STRINGS[24], 80);
                    httpClient.getParams().setParameter(STRINGS[26], host);
                }
            }
        }
		// A null sendData, or one that serializes to empty text, returns -2 before any header is
		// added.
		String postBody = "";
			if (sendData != null)
				postBody = sendData.toString();
			if (StringUtils.isEmpty(postBody)) {
				Logger.logDebug();
				return -2;
			}

			boolean isOK = true;

			post.addHeader(STRINGS[22], STRINGS[29]);
			post.addHeader(STRINGS[33], STRINGS[37]);

            // The app key is sent exactly as DeviceHelper returns it, with no emptiness check,
            // unlike the body and the signature.
            String appKey = DeviceHelper.getAppKey(context);
            post.addHeader(STRINGS[35], appKey);

			String content;
			String sign;

			// The signature is computed over the uncompressed JSON text, passed through
			// ReportCache.encode and appended to the STRINGS[34] prefix in the STRINGS[21] header;
			// an empty result at either step gives -3.
			sign = ReportCache.buildSign(context, postBody);
			if (StringUtils.isEmpty(sign)) {
				Logger.logDebug();
				isOK = false;
			} else {
				content = ReportCache.encode(sign);
				if (StringUtils.isEmpty(content)) {
					Logger.logDebug();
					isOK = false;
				} else {
					post.addHeader(STRINGS[21], STRINGS[34] + content);
				}
			}


			if (! isOK) {
				Logger.logDebug();
				return -3;
			}



			try {
				// Encoded with the STRINGS[0] charset, the same one createClient uses, then
				// gzip-compressed; the entity's content encoding is STRINGS[37], the same value
				// already sent in the STRINGS[33] header.
				byte[] bytes = postBody.getBytes(STRINGS[0]);
				byte[] gzbytes = compress(bytes);
				ByteArrayEntity entity = new ByteArrayEntity(gzbytes);
				entity.setContentEncoding(STRINGS[37]);
				post.setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				return -4;
			} catch (IOException e) {
				return -4;
			}

			try {
				HttpResponse response = httpClient.execute(post);
				int statusCode = response.getStatusLine().getStatusCode();
				new StringBuilder(STRINGS[27]).append(statusCode).toString();
				Logger.logDebug();
				switch(statusCode) {
					case 200:
						//success
						return 200;
					case 401:
						Logger.logWarn();
						return 401;
					case 404:
						return 404;
					case 429:
						return 429;
					default:
						// Example: 503 / 100 is 5, so 503 maps to 500, while 302 or 204 fall
						// through to -5.
						if (statusCode / 100 == 5) {
							return 500;
						}
						return -5;
				}
			} catch (ClientProtocolException e) {
				new StringBuilder(STRINGS[28]).append(e.getMessage()).toString();
				Logger.logError();
			} catch (IOException e) {
				new StringBuilder(STRINGS[32]).append(e.getMessage()).toString();
				Logger.logError();
			}

		// Reached only after execute throws ClientProtocolException or IOException, because every
		// status path returns inside the switch.
		return -1;
	}

	/**
	 * Closing the gzip stream before reading the buffer writes the gzip trailer; reading the
	 * buffer first would give a truncated stream.
	 */
	private static byte[] compress(byte[] input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzipOut;
		gzipOut = new GZIPOutputStream(out);
		gzipOut.write(input);
		gzipOut.close();


		byte[] result = out.toByteArray();
		out.close();
		return result;
	}

    /*
     * create
     */
    public static DefaultHttpClient createClient() {
        // Each call builds a new client with HTTP/1.1, the STRINGS[0] charset, the STRINGS[1] user
        // agent, Nagle's algorithm disabled, and 30-second connect and read timeouts; the GET
        // helpers create one per attempt.
        BasicHttpParams httpParams = new BasicHttpParams();

        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, STRINGS[0]);
        HttpProtocolParams.setUserAgent(httpParams, STRINGS[1]);

        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        return new DefaultHttpClient(httpParams);
    }

	/**
	 * Returns at once, and each call starts its own thread, so synchronized orders only the checks
	 * and the thread start, not the downloads. An empty URL or a null savePath reports failure on
	 * the caller's thread.
	 */
	public static synchronized void downloadFile(String fileUrl, final String savePath, final ResultCallback callback) {
	        new StringBuilder(STRINGS[2]).append(fileUrl).toString();
	        Logger.logInfo();
			if (TextUtils.isEmpty(fileUrl) || savePath == null) {
				callback.onResult(false, "");
				return;
			}
			// Trimming matters because FileDownloadTask takes the file name from the text after
			// the last slash.
			fileUrl = fileUrl.trim();
            Thread fileDownloadThread = new Thread(new FileDownloadTask(fileUrl, savePath, callback));
            fileDownloadThread.start();
	}

	/**
	 * True for null or empty text and for the sentinels httpGetString returns: STRINGS[14] for a
	 * 400; STRINGS[16] for 401, 404, 406, 408, 409, 5xx, other statuses or an unreadable body; and
	 * STRINGS[19] after five failed attempts. STRINGS[38] is matched as well, and other 4xx codes
	 * yield null, which is caught by the empty check.
	 */
	public static boolean isInvalidResponse(String responseStr) {
		if (TextUtils.isEmpty(responseStr))
			return true;
		if (responseStr.equals(STRINGS[16]))
			return true;
		if (responseStr.equals(STRINGS[14]))
			return true;
		if (responseStr.equals(STRINGS[19]))
			return true;
		if (responseStr.equals(STRINGS[38]))
			return true;
		return false;
	}

	/*
	 * HTTP GET strings
	 */
	public static String httpGetString(String url, int retry, long timeout) {

		// Only attempts that get no response are repeated, up to the constant five below, with a
		// sleep of timeout milliseconds between attempts.
		new StringBuilder(STRINGS[11]).append(url).toString();
		Logger.logDebug();

		String resultStr = null;
		int retryCount = 0;
		// Example: a timeout of 100 or 90000 becomes 2000, while 200 and 60000 are kept.
		if (timeout < 200 || timeout > 60 * 1000)
			timeout = 2000;
		//Get Method
		HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader(STRINGS[9], STRINGS[5]);

        HttpEntity entity = null;
		while (true) {

			HttpResponse response = null;
			try {
				requesting = true;
				// A fresh client runs the same HttpGet on each attempt; an exception leaves
				// response null and counts as a failed attempt.
				response = createClient().execute(httpGet);
			} catch (Exception e) {
				Logger.logException();
			}

			//return response
			if (response != null && response.getStatusLine() != null) {

				int statusCode = response.getStatusLine().getStatusCode();
				// Any 2xx returns the body decoded with STRINGS[0], or STRINGS[16] if reading
				// fails. The entity is consumed either way to release the connection.
				if (statusCode >= 200 && statusCode < 300) {
					try {
						//获取响应返回的实体
						entity = response.getEntity();
						resultStr = EntityUtils.toString(entity, STRINGS[0]);
						if (resultStr == null) {
							Logger.logException();
							resultStr = STRINGS[16];
						}
					} catch (Exception e) {
						Logger.logReadError();
						resultStr = STRINGS[16];
					} finally {
						if (response != null && entity != null) {
							try {
								entity.consumeContent(); //close connection
							} catch (IOException e) {
								Logger.logCloseError();
							}
						}
					}
					return resultStr;

				} else if (statusCode >= 400 && statusCode < 500) {
					if (400 == statusCode) {
						new StringBuilder(STRINGS[13]).append(url).toString();
						Logger.logDebug();
						resultStr = STRINGS[14];
					} else if (401 == statusCode) {
						new StringBuilder(STRINGS[15]).append(url).toString();
						Logger.logDebug();
						resultStr = STRINGS[16];
					} else if (404 == statusCode) {
						new StringBuilder(STRINGS[3]).append(url).toString();
						Logger.logDebug();
						resultStr = STRINGS[16];
					} else if (406 == statusCode) {
						new StringBuilder(STRINGS[20]).append(url).toString();
						Logger.logDebug();
						resultStr = STRINGS[16];
					} else if (408 == statusCode) {
						new StringBuilder(STRINGS[18]).append(url).toString();
						Logger.logDebug();
						resultStr = STRINGS[16];
					} else if (409 == statusCode) {
						new StringBuilder(STRINGS[17]).append(url).toString();
						Logger.logDebug();
						resultStr = STRINGS[16];
					}
				} else if (statusCode >= 500 && statusCode < 600) {
					new StringBuilder(STRINGS[12]).append(statusCode).append(STRINGS[4]).append(url).toString();
					Logger.logDebug();
					resultStr = STRINGS[16];
				} else {
					new StringBuilder(STRINGS[6]).append(statusCode).append(STRINGS[4]).append(url).toString();
					Logger.logDebug();
					resultStr = STRINGS[16];
				}
				return resultStr;
			}

			retryCount++;
			// Example: attempts 1 to 4 each fail and sleep timeout; the fifth failure aborts the
			// request and returns STRINGS[19], so the worst case waits four timeouts plus five
			// request times.
			if (retryCount >= 5) {
				httpGet.abort();
				return STRINGS[19];
			}

    		try {
    			Thread.sleep(timeout); //for retry
        	} catch (InterruptedException e) {
        	}
		}
	}

	/*
	 * HTTP GET bytes
	 */
	public static byte[] fetchBytes(String url, int retry, long timeout, int sleep) {
		byte[] bytes = null;

		int count = 0;
		// Runs up to four rounds of requestBytes with fixed arguments of 5 attempts and 5000 ms,
		// so there can be 20 requests in all. Because requestBytes also returns null for 400, 404
		// or a short body, those cases are repeated here too.
		while (count < 4) {
			bytes = requestBytes(url, 5, 5000);
			if (null != bytes) {
				break;
			} else {
				count ++;
			}
		}
		return bytes;
	}

	/*
	 * request bytes
	 */
	private static byte[] requestBytes(String url, int retry, long timeout) {

		// A retry outside 1 to 10 becomes 1, and a timeout outside 200 to 60000 ms becomes 2000,
		// as in httpGetString.
		if (retry <= 0 || retry >10)
			retry = 1;

		if (timeout < 200 || timeout > 60 * 1000)
			timeout = 2000;

        new StringBuilder(STRINGS[10]).append(url).toString();
        Logger.logDebug();

		byte[] resultBytes = null;

        //Get Method
		HttpGet httpGet = null;
		try {
			httpGet = new HttpGet(url);
		} catch (Exception e) {
			// an invalid URI makes HttpGet throw IllegalArgumentException
			return resultBytes;
		}
		// The same request object is reused for every attempt and is aborted only when the
		// attempts run out.
		httpGet.addHeader(STRINGS[9], STRINGS[5]);

		int count = 0;
		HttpEntity entity = null;
		while (true) {
			HttpResponse response = null;
			try {
				requesting = true;
				response = createClient().execute(httpGet);
			} catch (Exception e) {
				Logger.logException();
			}

			//return response
			if (null != response) {
				//response
				int statusCode = response.getStatusLine().getStatusCode();

				// A 200 body is returned if there is no STRINGS[7] header, if that header's value
				// is 0, or if the body is at least that long. Example: a header of 1000 with 800
				// bytes read returns null, and a non-numeric header throws into the catch and also
				// returns null.
				if (statusCode == 200) {
					try {
						//返回响应消息实体
						entity = response.getEntity();
						if (entity == null) {
							Logger.logDebug();
							return resultBytes;
						}
						//expected minimum length
						int expectedLength = 0;
						String expectedLengthString = null;
						Header expectedLengthHeader = response.getFirstHeader(STRINGS[7]);
						if (null != expectedLengthHeader) {
							expectedLengthString = expectedLengthHeader.getValue();
						}

						if (null != expectedLengthString) {
							expectedLength = Integer.parseInt(expectedLengthString);
						}
						//get response bytes
						byte[] responseBytes = EntityUtils.toByteArray(response.getEntity());

						if (expectedLength == 0) {
                            Logger.logDebug();
							return responseBytes;
						}
						//check
						if (responseBytes.length >= expectedLength) {
							resultBytes = responseBytes;
							return resultBytes;
						}
                        Logger.logDebug();
					} catch (Exception e) {
						Logger.logException();
						return resultBytes;
					} finally {
						if (entity != null) {
							try {
								entity.consumeContent(); //close connection
							} catch (IOException e) {
								Logger.logException();
							}
						}
					}
					return resultBytes;
				} else if (400 == statusCode) {
					new StringBuilder(STRINGS[8]).append(url).toString();
					Logger.logDebug();
					return resultBytes;
				} else if (404 == statusCode) {
					new StringBuilder(STRINGS[3]).append(url).toString();
					Logger.logDebug();
					return resultBytes;
				} else {
                    new StringBuilder(STRINGS[6]).append(statusCode).append(STRINGS[4]).append(url).toString();
                    Logger.logDebug();
					return resultBytes;
				}
			}

			count++;
			if (count >= retry) {
				httpGet.abort();
				return resultBytes;
			}

			try{
	    		// The backoff grows linearly: with timeout 5000 and retry 5, the waits are 5, 10,
	    		// 15 and 20 seconds before the fifth attempt.
	    		Thread.sleep(count * timeout); //for retry
	    	} catch (InterruptedException e) {
	    	}
		}
	}

}
