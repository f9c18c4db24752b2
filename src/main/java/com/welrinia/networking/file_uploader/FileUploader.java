/*
 * Sends one multipart POST that carries a file from disk as a JPEG part and a JSON string as a
 * UTF-8 text part, then parses the reply body as a JSON object. The status code is stored on the
 * caller's CommonModel and passed to ServerInterface.handleHttpStatusCode on success and again on
 * any exception, so the caller learns the outcome either way. A new client is built for each call,
 * and its connection manager is shut down in the finally block whether or not the request worked.
 */
package com.welrinia.networking.file_uploader;

import android.content.Context;
import android.util.Log;

import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CommonModel;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FileUploader {

	/**
	 * Returns null when building, sending, reading or parsing fails. progressListener is handed to
	 * the CustomMultiPartEntity that wraps both parts.
	 */
	public static JSONObject upload(Context context, String serverAddress, String filePath, CustomMultiPartEntity.ProgressListener progressListener, String jsonString, String imagePartKey, String jsonPartKey, CommonModel commonModel) {
		Log.d("debug_tag", "making request to: "+ serverAddress);
		Log.d("debug_tag", jsonString);
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(serverAddress);
		JSONObject jsonResult = null;
		try {
			CustomMultiPartEntity multipart = new CustomMultiPartEntity(progressListener);
			// The part's file name and MIME type are fixed, whatever the file at filePath actually
			// holds.
			FormBodyPart formBodyPart = new FormBodyPart(imagePartKey, new FileBody(new File(filePath), "image.jpg", "image/jpeg", "US-ASCII"));
			multipart.addPart(formBodyPart);
			multipart.addPart(jsonPartKey, new StringBody(jsonString, Charset.forName("UTF-8")));
			httpPost.setEntity(multipart);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			// The status is stored and handled before the body is read. If the body is not valid
			// JSON, the catch block replaces this code with the failure marker, and
			// handleHttpStatusCode runs a second time.
			commonModel.httpStatusCode = response.getStatusLine().getStatusCode();
			ServerInterface.handleHttpStatusCode(context, commonModel.httpStatusCode);
			Log.d("debug_tag", serverAddress+" status code: "+ commonModel.httpStatusCode);
			String serverResponse = EntityUtils.toString(response.getEntity());
			Log.d("debug_tag", serverAddress+" response:");
			Log.d("debug_tag", serverResponse);
			jsonResult = new JSONObject(serverResponse);
		} catch (Exception e) {
			Log.d("debug_tag", serverAddress+ " exception");
			// Integer.MIN_VALUE marks a failed request
			commonModel.httpStatusCode = Integer.MIN_VALUE;
			ServerInterface.handleHttpStatusCode(context, commonModel.httpStatusCode);
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return jsonResult;
	}
}
