/*
 * Sends the app's HTTP calls through OkHttp for ApiEnum entries and hands the results back on the
 * main thread. doRequest builds a GET query string or a POST form, and the postMultipart overloads
 * send a file or byte array as a multipart "file" part or fall back to a plain form. Each call is
 * enqueued with a StringCallback, which reads the body on the OkHttp thread, turns it into a
 * String or a bean via the entry's type token, and posts it to a Callback. SampleCallback then
 * reduces a ReturnBean to one onApiResult call. init must run first, since OkHttp's addHeader
 * rejects a null app_id.
 */
package com.brasavel.capsule.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.utils.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BaseApi {
	public static final int OTHER_API = -1;
	public static final int NORMAL_API = 0;
	public static final int FILE_API = 1;
	private static HttpUtils httpUtils;
	private static final int TIMEOUT = 20000;
	/**
	 * Filled by init with the package name and read on every request; stays null until init has
	 * run.
	 */
	private static String appId;
	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String BEARER = "Bearer ";
	public static final String HASREGITER = "20001";
	public static final String NOHASMEMBER = "20002";
	public static final String HAS_INVITATION = "30002";
    
    public static void init(Context cxt) {
        appId = cxt.getPackageName();
    }

	/**
	 * Builds one shared xUtils client on the first call and returns that same instance afterwards.
	 * Both cache expiries are set to 0, so cached responses expire at once.
	 */
	protected static HttpUtils getHttp() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
			httpUtils.configTimeout(TIMEOUT);
			httpUtils.configCurrentHttpCacheExpiry(0);
			httpUtils.configDefaultHttpCacheExpiry(0);
		}

		return httpUtils;
	}

	/**
	 * The app_id header is added only when appId is non-empty, so params made before init carry no
	 * headers.
	 */
	protected static RequestParams createRequestParams() {
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(appId)) {
			params.addHeader("app_id", appId);
		}
		return params;
	}

	protected static void doRequest(final ApiEnum apiInt,
			final Map<String, Object> params, final Callback cb, Object tag) {
		// An empty map sends the call without parameters; with null params nothing is sent and
		// the callback is never invoked.
		if (params != null) {
			StringBuilder url = new StringBuilder(apiInt.getUrl());
			Request request = null;
			if (apiInt.getMethod() == HttpRequest.HttpMethod.GET) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					// The test runs on each pass, so a URL that already has a query gets "&" even
					// before its first added parameter.
					if (url.toString().contains("?")) {
						url.append(String.format("&%s=%s",
								encode(entry.getKey()),
								encode(entry.getValue().toString())));
					} else {
						url.append(String.format("?%s=%s",
								encode(entry.getKey()),
								encode(entry.getValue().toString())));
					}
				}
				// Every header value comes from App at call time, so a token or language change
				// applies to the next request.
				request = new Request.Builder()
						.url(url.toString())
						.addHeader("app_id", appId)
						.addHeader("client_id", CLIENT_ID)
						.addHeader("version", App.getVersion())
						.addHeader("Authorization",
								BEARER + App.getAuthorization())
						.addHeader("lang", App.getLang())
						.addHeader("timezone", App.getTimezone()).build();

			} else if (apiInt.getMethod() == HttpRequest.HttpMethod.POST) {
				// A builder failure is only printed; request then stays null and the check below
				// throws.
				try {
					FormBody.Builder mFormBody = new FormBody.Builder();
					for (Map.Entry<String, Object> entry : params.entrySet()) {
						mFormBody.add(entry.getKey(), entry.getValue()
								.toString());
					}
					// The login call sends only the app_id header, with no bearer token,
					// client_id, version, lang or timezone.
					if (apiInt == ApiEnum.OAUTH2_LOGIN) {
						mFormBody.build();
						request = new Request.Builder()
								.url(url.toString())
								.addHeader("app_id", appId)
								.post(mFormBody.build()).build();
					} else {
						request = new Request.Builder()
								.url(url.toString())
								.addHeader("app_id", appId)
								.addHeader("client_id", CLIENT_ID)
								.addHeader("version", App.getVersion())
								.addHeader("Authorization",
										BEARER + App.getAuthorization())
								.addHeader("lang", App.getLang())
								.addHeader("timezone", App.getTimezone())
								.post(mFormBody.build()).build();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Only GET and POST are handled; any other method fails here before anything is
				// sent.
				throw new UnsupportedOperationException("Unsupport method:"
						+ apiInt.getMethod().name() + " for API:"
						+ apiInt.name());
			}
			if (request == null) {
				throw new NullPointerException("Request null:"
						+ apiInt.getMethod().name() + " for API:"
						+ apiInt.name());
			}
			// The call runs asynchronously; its outcome reaches cb only through StringCallback.
			GetOkhttpClient.getInstance().newCall(request)
					.enqueue(new StringCallback(cb, apiInt, tag));
		}
	}

	/**
	 * URLEncoder turns spaces into "+" and "&" into "%26". If UTF-8 is not supported, the raw text
	 * goes out unchanged.
	 */
	private static String encode(String url) {
		try {
			return URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return url;
		}
	}

	private static String generateTag(int stackLayer) {
		StackTraceElement stack[] = Thread.currentThread().getStackTrace();
		if (stackLayer < 0 || stackLayer >= stack.length) {
			return "BaseApi";
		}
		StackTraceElement element = stack[stackLayer];
		String className = element.getClassName();
		String cls = className.substring(className.lastIndexOf(".") + 1);
		String method = element.getMethodName();
		int lineNum = element.getLineNumber();
		return String.format("%s.%s(L:%d)", cls, method, lineNum);
	}

	public static boolean isSuccessResult(Object object) {
		if (object != null && object instanceof ReturnBean<?>) {
			ReturnBean<?> bean = (ReturnBean<?>) object;
			// Only a ReturnBean whose code is exactly "1" counts as success; null, other types and
			// other codes return false.
			return "1".equals(bean.getCode());
		} else {
			return false;
		}
	}

	public static void postMultipart(final ApiEnum apiInt,
			final Map<String, Object> params, final Callback cb,
			String filePath, Object tag) {
		File file = null;
		if (!TextUtils.isEmpty(filePath)) {
			file = new File(filePath);
		}
		// 判断文件是否存在
		Request request = null;
		// An empty path or a missing file takes the form branch. There params must be non-null, or
		// entrySet throws inside the try, request stays null and the NullPointerException below is
		// raised.
		if (file != null && file.exists()) {
			MultipartBody.Builder multipartBody = new MultipartBody.Builder();
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					multipartBody.addFormDataPart(entry.getKey(), entry
							.getValue().toString());
				}
			}
			RequestBody fileBody = RequestBody
					.create(MediaType.parse("application/octet-stream"), file);
			// The file goes in a part named "file", with its own file name and type
			// application/octet-stream; other params become text parts.
			RequestBody requestBody = multipartBody
					.setType(MultipartBody.FORM)
					.addFormDataPart("file", file.getName(), fileBody).build();
			request = new Request.Builder().url(apiInt.getUrl())
					.post(requestBody).addHeader("app_id", appId)
					.addHeader("client_id", CLIENT_ID)
					.addHeader("version", App.getVersion())
					.addHeader("Authorization", BEARER + App.getAuthorization())
					.addHeader("lang", App.getLang())
					.addHeader("timezone", App.getTimezone()).build();

			GetOkhttpClient.getInstance().newCall(request)
					.enqueue(new StringCallback(cb, apiInt, tag));
		} else {
			try {
				FormBody.Builder mFormBody = new FormBody.Builder();
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					mFormBody.add(entry.getKey(), entry.getValue().toString());
				}
				request = new Request.Builder().url(apiInt.getUrl())
						.addHeader("app_id", appId)
						.addHeader("client_id", CLIENT_ID)
						.addHeader("version", App.getVersion())
						.addHeader("Authorization",
								BEARER + App.getAuthorization())
						.addHeader("lang", App.getLang())
						.addHeader("timezone", App.getTimezone())
						.post(mFormBody.build()).build();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (request == null) {
				throw new NullPointerException("postMultipart null:"
						+ apiInt.getMethod().name() + " for API:"
						+ apiInt.name());
			}
			GetOkhttpClient.getInstance().newCall(request)
					.enqueue(new StringCallback(cb, apiInt, tag));
		}
	}
	
	/**
	 * Same as the path overload, but with bytes in memory. A null array sends params as a plain
	 * form, and any other array, even an empty one, is sent as a multipart part.
	 */
	public static void postMultipart(final ApiEnum apiInt,
            final Map<String, Object> params, final Callback cb,
            byte[] uploadFile, Object tag) {

        if(uploadFile == null){
            Request request = null;
            try {
                FormBody.Builder mFormBody = new FormBody.Builder();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    mFormBody.add(entry.getKey(), entry.getValue().toString());
                }

                request = new Request.Builder()
                        .url(apiInt.getUrl())
                        .addHeader("app_id", appId)
                        .addHeader("client_id", CLIENT_ID)
                        .addHeader("version", App.getVersion())
                        .addHeader("Authorization",
                                BEARER + App.getAuthorization())
                        .addHeader("lang", App.getLang())
                        .addHeader("timezone", App.getTimezone())
                        .post(mFormBody.build())
                        .build();

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (request == null) {
                throw new NullPointerException("postMultipart null:"
                        +apiInt.getMethod().name() + " for API:" + apiInt.name());
            }
            GetOkhttpClient.getInstance().newCall(request).enqueue(
                    new StringCallback(cb, apiInt, tag));

        }else{
            MultipartBody.Builder multipartBody = new MultipartBody.Builder();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    multipartBody.addFormDataPart(entry.getKey(), entry.getValue()
                            .toString());
                }
            }

            // The part's file name is always "uploadImage", since a byte array carries no name.
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile);
            RequestBody requestBody = multipartBody
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", "uploadImage", fileBody).build();

            Request request = new Request.Builder()
                    .url(apiInt.getUrl())
                    .post(requestBody)
                    .addHeader("app_id", appId)
                    .addHeader("client_id", CLIENT_ID)
                    .addHeader("version", App.getVersion())
                    .addHeader("Authorization",
                            BEARER + App.getAuthorization())
                    .addHeader("lang", App.getLang())
                    .addHeader("timezone", App.getTimezone())
                    .build();

            GetOkhttpClient.getInstance().newCall(request).enqueue(
                    new StringCallback(cb, apiInt, tag));

        }
    }

	/**
	 * Bridges OkHttp's callback to Callback, keeping the ApiEnum and tag so each result can be
	 * matched to its request.
	 */
	public static class StringCallback implements okhttp3.Callback {
		private Callback callback;
		private ApiEnum apiInt;
		private Object tag;

		public StringCallback(Callback callback, ApiEnum apiInt) {
			this.callback = callback;
			this.apiInt = apiInt;
		}

		public StringCallback(Callback callback, ApiEnum apiInt, Object tag) {
			this(callback, apiInt);
			this.tag = tag;
		}

		@Override
		public void onFailure(Call call, final IOException e) {
			// A new main-looper Handler per call carries the result onto the UI thread.
			Handler handler = new Handler(Looper.getMainLooper());
			// The result is posted only when this runs off the main thread, as OkHttp's enqueue
			// callbacks do; on the main thread nothing would be delivered.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						callback.onFailure(e, apiInt, tag);
					}
				});
			}
		}

		@Override
		public void onResponse(Call call, final Response response) {
			Handler handler = new Handler(Looper.getMainLooper());
			try {
				if (response.isSuccessful()) {
					// The whole body is read here on the OkHttp thread, so the main thread only
					// gets the finished string.
					final String result = response.body().string();
					final Type t = apiInt.getTypeToken().getType();
					// A null type or String.class means the caller wants the raw text, so it is
					// passed on unparsed.
					if (t == null || "class java.lang.String".equals(t.toString())) {
						if (Looper.myLooper() != Looper.getMainLooper()) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									callback.onSuccess(result, apiInt, tag);
								}
							});
						}
					}else{
						if (Looper.myLooper() != Looper.getMainLooper()) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									// The file host URL always gets the raw string, whatever its
									// type token says.
									if (App.REAL_FILE_HOST.equals(apiInt
											.getUrl())) {
										callback.onSuccess(result, apiInt, tag);
									} else {
										// JSON is parsed into the token's type inside the posted
										// Runnable, so the parsing runs on the main thread.
										Object obj = JsonUtil.toBean(result, t);
										callback.onSuccess(obj, apiInt, tag);
									}
									if (response.body() != null) {
										response.body().close();
									}
								}
							});
						}
					}
				} else {
					if (Looper.myLooper() != Looper.getMainLooper()) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								// A non-2xx reply becomes an exception such as "404,Not Found".
								callback.onFailure(new IllegalStateException(
										response.code() + "," + response.message()), apiInt, tag);
							}
						});
					}
				}
			} catch (final Exception e) {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							callback.onFailure(e, apiInt, tag);
						}
					});
				}
			}
		}
	}

	/**
	 * StringCallback calls only these two methods. onSuccess gets a String or a parsed bean,
	 * depending on the ApiEnum's type token.
	 */
	public static interface Callback {
		public void onFailure(Exception e, ApiEnum apiInt, Object tag);

		public void onSuccess(Object obj, ApiEnum apiInt, Object tag);
	}

	/**
	 * Adds progress and start hooks, which StringCallback never calls.
	 */
	public static interface AdvancedCallback extends Callback {
		public void onLoading(long total, long current, ApiEnum apiInt,
				Object tag);

		public void onStart(ApiEnum apiInt, Object tag);
	}

	/**
	 * Leaves empty progress and start hooks and funnels every success into onApiResult.
	 */
	public static abstract class SampleCallback implements AdvancedCallback {

		public abstract void onApiResult(boolean success, String msg,
				ApiEnum apiInt, ReturnBean<?> rb, Object tag);

		@Override
		public void onLoading(long total, long current, ApiEnum apiInt,
				Object tag) {
		}

		@Override
		public void onStart(ApiEnum apiInt, Object tag) {
		}

		/**
		 * This overload takes an HttpException, so Callback.onFailure(Exception, ...) still has to
		 * be written by subclasses.
		 */
		public void onFailure(HttpException e, ApiEnum apiInt, Object tag) {
			onApiResult(false, e.getMessage(), apiInt, null, tag);
		}

		@Override
		public void onSuccess(Object obj, ApiEnum apiInt, Object tag) {
			// Code "1" gives success with the bean's message. Any other non-null result is cast to
			// ReturnBean and reported as a failure, and null gives "Json Error".
			if (isSuccessResult(obj)) {
				ReturnBean<?> rb = (ReturnBean<?>) obj;
				onApiResult(true, rb.getMessage(), apiInt, rb, tag);
			} else if (obj != null) {
				ReturnBean<?> rb = (ReturnBean<?>) obj;
				onApiResult(false, rb.getMessage(), apiInt, rb, tag);
			} else {
				onApiResult(false, "Json Error", apiInt, (ReturnBean<?>) obj,
						tag);
			}
		}

	}
	
	/**
	 * Builds an OkHttpClient whose trust manager and hostname verifier pass every check on to the
	 * platform defaults. It takes the first trust manager from the default factory and assumes it
	 * is an X509TrustManager. Any setup failure is rethrown wrapped in a RuntimeException.
	 */
	private static OkHttpClient getUnsafeOkHttpClient() {  
        try {  
            // Trust manager that delegates certificate chain checks to the platform default  
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());  
            // A null KeyStore makes the factory use the system's installed CA certificates.
            factory.init((KeyStore) null);  
            final X509TrustManager defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];  
            final TrustManager[] trustManagers = new TrustManager[] {new X509TrustManager() {  
                    @Override  
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {  
                        defaultTrustManager.checkClientTrusted(chain, authType);  
                    }  
  
                    @Override  
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {  
                        defaultTrustManager.checkServerTrusted(chain, authType);  
                    }  
  
                    @Override  
                    public X509Certificate[] getAcceptedIssuers() {  
                        return defaultTrustManager.getAcceptedIssuers();  
                    }  
                } };  
  
            // The context is built with the delegating trust managers and a fresh SecureRandom,
            // and its socket factory is what the client uses.
            final SSLContext sslContext = SSLContext.getInstance("SSL");  
            sslContext.init(null, trustManagers, new SecureRandom());  
  
            // Create an ssl socket factory with our trust manager  
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();  
  
            OkHttpClient.Builder builder = new OkHttpClient.Builder();  
            builder.sslSocketFactory(sslSocketFactory);  
            builder.hostnameVerifier(new HostnameVerifier() {  
              @Override  
              public boolean verify(String s, SSLSession sslSession) {  
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);  
              }  
            });  
  
            return builder.build();  
        } catch (Exception e) {  
            throw new RuntimeException(e);  
        }  
    }  
}
