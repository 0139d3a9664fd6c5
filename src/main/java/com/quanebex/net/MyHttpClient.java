/*
 * Builds one shared Apache DefaultHttpClient on first use and reuses it. getHttpClient is
 * synchronized, so callers that arrive together still create only one client, and getClient sets
 * up a pooled, thread-safe connection manager for plain http with default timeouts that
 * per-request params can override.
 */
package com.quanebex.net;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 配置HttpClient连接参数
 */
public class MyHttpClient {

	/**
	 * Created on the first getHttpClient call; no method here resets it.
	 */
	private static DefaultHttpClient hc = null;

	/**
	 * 获取DefaultHttpClient
	 * @return HttpClient
	 */
	public static synchronized DefaultHttpClient getHttpClient() {
		if (hc == null) {
			hc = getClient();
		}
		return hc;
	}

	private static DefaultHttpClient getClient() {
		HttpParams params = new BasicHttpParams();
		// Allows up to 100 pooled connections per route and 100 in total.
		ConnPerRoute connPerRoute = new ConnPerRouteBean(100);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		SchemeRegistry supportedSchemes = new SchemeRegistry();
		// These are the defaults; foreground requests in HttpClientUtil override both with 2 s.
		HttpConnectionParams.setConnectionTimeout(params, 8000);
		HttpConnectionParams.setSoTimeout(params, 100 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);

		  SocketFactory sf =  PlainSocketFactory.getSocketFactory();
		  // Only the "http" scheme on port 80 is registered, so the client can open connections
		  // for http URLs only.
		  supportedSchemes.register(new Scheme("http", sf, 80));

		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
				supportedSchemes);
		DefaultHttpClient httpClient = new DefaultHttpClient(ccm, params);
		return httpClient;
	}
}
