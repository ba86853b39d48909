/*
 * Runs one HTTP GET or POST per call on a new background thread. Each request sends a JSON content
 * type, a fixed Accept header and the cookie string given at construction. The status code, body
 * text and Set-Cookie values are then passed to an IHttpResponse callback on that thread. Any
 * failure is turned into status -1 with a small JSON string of the form {"body": message}. The int
 * constructor sets one timeout for both connecting and reading; the other constructors keep 15000
 * ms.
 */
package com.garvalor.uap.bq.server;

import android.text.TextUtils;
import android.util.Log;

import com.garvalor.uap.bq.activity.LoginActivity;
import com.garvalor.uap.bq.runtime.DeviceRuntime;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * http操作类
 * 
 * 
 */
public class HttpHelper {
	/**
	 * Default connect and read timeout, in milliseconds.
	 */
	public static final int SO_TIMEOUT = 15000;

	private int millSecond = SO_TIMEOUT; // HTTP连接超时时间

	/**
	 * Sent verbatim as the Cookie header on every request; empty by default.
	 */
	private String cookies = "";

	public HttpHelper() {
		super();
	}

	public HttpHelper(int so_timeout) {
		millSecond = so_timeout;
	}

	public HttpHelper(String cookies) {
		this.cookies = cookies;
	}

	/**
	 * 异步HTTP请求。
	 * @param uri 请求的url
	 * @param strData 请求参数
	 * @param strTag 请求类型，post or get
	 * @param listener 请求的回调方法，IHttpResponse的实例
	 * @return 不包含请求结果。请求结果在listener中返回。
	 */
	public boolean synchronizeRequest(String uri, String strData,
			String strTag, IHttpResponse listener) {
		boolean result = true;
		// Only the exact lowercase string "post" selects POST. Anything else, including "POST",
		// becomes GET, and a null strTag throws NullPointerException here.
		HttpMethod tag = strTag.equals("post") ? HttpMethod.POST
				: HttpMethod.GET;
		result = synchronizeRequest(uri, strData, tag, listener);
		return result;
	}

	/**
	 * 异步HTTP请求。
	 * @param uri 请求的url
	 * @param strData 请求参数
	 * @param action 请求类型，post or get
	 * @param listener 请求的回调方法，IHttpResponse的实例
	 * @return 不包含请求结果。请求结果在listener中返回。
	 *
	 */
	public boolean synchronizeRequest(final String uri, final String strData,
			final HttpMethod action, final IHttpResponse listener) {
		// The method returns before the request runs, and the listener is called on this worker
		// thread. Listeners that touch views have to switch to the main thread themselves.
		Thread thread = new Thread() {
			public void run() {
				try {
					HttpParams ps = getHttpParameter(millSecond);
					// A fresh client is built for each request, so no connection or cookie store
					// carries over between calls. Cookies travel only through the cookies field
					// and the callback.
					HttpClient httpclient = new DefaultHttpClient(ps);
					HttpResponse httpResponse = null;
					if (action == HttpMethod.GET) {
						HttpGet httpGet = new HttpGet(uri);
						httpGet.addHeader("Content-Type",
								"application/json; charset=utf-8");
						httpGet.addHeader("Accept",
								"application/json, text/plain, */*");
						httpGet.addHeader("Cookie", cookies);
						httpResponse = httpclient.execute(httpGet);

						int statusCode = httpResponse.getStatusLine()
								.getStatusCode();
						String result = StringFromResponse(httpResponse);
						String resCookies = cookiesFromResponse(httpResponse);
						listener.onHttpReceive(statusCode, result, resCookies);
					} else {
						HttpPost httppost = new HttpPost(uri);
						httppost.addHeader("Content-Type",
								"application/json; charset=utf-8");
						httppost.addHeader("Accept",
								"application/json, text/plain, */*");
						httppost.addHeader("Cookie", cookies);
						// When the listener is the login activity, the POST also carries the
						// cached device JSON from DeviceRuntime in the BQ_DEVICE_INFO header. The
						// activity serves as the context.
						if (listener instanceof LoginActivity) {
							DeviceRuntime mobileDev = new DeviceRuntime(
									(LoginActivity) listener);
							httppost.addHeader("BQ_DEVICE_INFO", mobileDev
									.getDeviceInfo(((LoginActivity) listener)).toString());

						}
						// The body is encoded as UTF-8 to match the charset declared in the
						// Content-Type header.
						StringEntity data = new StringEntity(strData, "UTF-8");
						httppost.setEntity(data);
						httpResponse = httpclient.execute(httppost);
						// statusCode 3xx为重定向
						int statusCode = httpResponse.getStatusLine()
								.getStatusCode();
						String result = StringFromResponse(httpResponse);
						String resCookies = cookiesFromResponse(httpResponse);
						// The status is passed on unchanged. No code is treated as an error here,
						// so the callback decides what each one means.
						listener.onHttpReceive(statusCode, result, resCookies);
					}
				} catch (Exception e) {
					// Log.e needs a non-null message, so the message is logged only when present.
					if (e.getMessage() != null) {
						Log.e("mobile", e.getMessage());
					}
					String errormsg = "";
					// 自定义：连接服务端有异常时的返回数据格式为{"body":"错误信息"}
					if (e instanceof SocketTimeoutException) {
						errormsg = "{\"body\":\"服务连接超时\"}";
					} else if (e instanceof HttpHostConnectException) {
						errormsg = "{\"body\":\"服务地址不可用，请检查\"}";
					} else if (e instanceof ConnectTimeoutException) {
						errormsg = "{\"body\":\"服务连接超时\"}";
					} else {
						// For any other exception, the raw message is placed inside the body
						// string; a null message becomes the text null.
						errormsg = "{\"body\":\"" + e.getMessage() + "\"}";
					}
					// Errors use tag -1 and a null cookie string, so a listener can tell them
					// apart from any real HTTP status.
					listener.onHttpReceive(-1, errormsg, null);
				}
			}
		};
		thread.start();
		// Always true: the result only reports that the thread was started.
		return true;
	}

	/**
	 * 取得从服务端返回的结果。
	 * @param httpResponse 请求的返回结果。
	 * @return 字符串形式的请求结果。
	 */
	private String StringFromResponse(HttpResponse httpResponse) {
		try {
			String pLine = "";
			StringBuilder str = new StringBuilder();
			BufferedReader rd = null;

			// Decodes with the platform default charset and joins lines without separators, so
			// line breaks in the body are dropped. On any read error, null is returned.
			rd = new BufferedReader(new InputStreamReader(httpResponse
					.getEntity().getContent()));
			while ((pLine = rd.readLine()) != null)
				str.append(pLine);

			return str.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 取得请求的返回结果中包含的cookie
	 * @param httpResponse 请求的返回结果
	 * @return cookies
	 */
	private String cookiesFromResponse(HttpResponse httpResponse) {
		StringBuilder cookies = new StringBuilder();
		Header[] headers = httpResponse.getHeaders("Set-Cookie");
		for (Header hd : headers) {
			hd.getElements();
			// Each Set-Cookie value is followed by ";&&". For example, two headers a=1 and b=2
			// give "a=1;&&b=2;&&". With no headers the result is an empty string.
			cookies.append(hd.getValue()).append(";&&");
		}
		return cookies.toString();
	}

	/**
	 * 取得此前与服务端取得连接时的返回的cookie，以便连接时再次传递给服务端。
	 * @param httpClient 之前的连接时取得的返回值。
	 * @return cookie
	 */
	private String cookiesFromHttpClient(HttpClient httpClient) {
		// Reads the client's own cookie store, which requires an AbstractHttpClient such as
		// DefaultHttpClient. Any other client type throws ClassCastException.
		List<Cookie> cookies = ((AbstractHttpClient) httpClient)
				.getCookieStore().getCookies();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String name = cookie.getName();// cookie名称
			String value = cookie.getValue();// cookie内容
			// Skips cookies whose name or value is empty. Each kept cookie is written as
			// name=value;, for example sid=42;.
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
				buffer.append(name + "=");
				// BQC_TOKEN is the only cookie whose value is wrapped in double quotes, giving
				// BQC_TOKEN="v";.
				if (name.equals("BQC_TOKEN")) {
					buffer.append("\"" + value + "\";");
				} else {
					buffer.append(value + ";");
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * HTTP中的get、post方式枚举型
	 */
	public enum HttpMethod {
		GET, POST
	};

	/**
	 * HTTP操作的回调接口。
	 * 
	 */
	public interface IHttpResponse {
		/**
		 * tag is the HTTP status code, or -1 on failure. cookies is the joined Set-Cookie string,
		 * or null on failure.
		 */
		public void onHttpReceive(int tag, String result, String cookies);
	}

	/**
	 * 取得请求时的连接参数。
	 * 
	 * @return HttpParams
	 */
	private HttpParams getHttpParameter(int millSecond) {
		HttpParams parameters = new BasicHttpParams();
		// The same value limits both the connection attempt and each wait for data.
		HttpConnectionParams.setConnectionTimeout(parameters, millSecond);
		HttpConnectionParams.setSoTimeout(parameters, millSecond);
		return parameters;
	}
}
