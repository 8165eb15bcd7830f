/*
 * Builds the client lazily on the first call and hands out that same instance afterwards. The
 * method is synchronized, so two threads racing on the first call cannot each build a client.
 */
package com.brasavel.capsule.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient all API calls share, with BaseApi's 20 s timeouts.
 */
public class GetOkhttpClient {
	/**
	 * 20000 ms, i.e. 20 s, applied separately to connect, read and write.
	 */
	private static final long TIMEOUT_MILLIS = 20000;
	private static OkHttpClient client;

	public static synchronized OkHttpClient getInstance() {
		if (client == null) {
			client = new OkHttpClient.Builder()
					.connectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
					.readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
					.writeTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
					.build();
		}
		return client;
	}
}
