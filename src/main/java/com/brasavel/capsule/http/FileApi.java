/*
 * Builds one upload request from a file path and the stored token, then passes it to
 * BaseApi.postMultipart. The token is read from Hawk on every call, so a token stored later is
 * used without any reset.
 */
package com.brasavel.capsule.http;

import com.orhanobut.hawk.Hawk;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls to the file host (App.REAL_FILE_HOST). Its replies reach the callback as raw text.
 */
public class FileApi extends BaseApi {

	/**
	 * Uploads the file at filePath as the multipart part "file", with the upload token that login
	 * (or GET_QINIU_TOKEN) stored under "uptoken". The reply names the stored file under "file".
	 */
	public static void uploadFileAsync(Callback cb, String filePath, Object tag) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Hawk.get("uptoken", ""));
		postMultipart(ApiEnum.UPLOAD_FILE, params, cb, filePath, tag);
	}
}
