/*
 * Posts a URL-encoded form from a new background thread and hands the outcome back through a
 * Handler on the main looper, so callbacks may touch views. Every HTTP status, 4xx and 5xx
 * included, reaches onSuccess with status, headers and body; only an IOException reaches
 * onFailure. Both paths call onFinish before the result callback, and in the base handler onFinish
 * hides the progress dialog.
 */
package com.daldara.game.common;

import android.os.Handler;
import android.os.Looper;

import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单 POST：在后台线程请求，结果（任何 HTTP 状态）回到主线程交给 handler
 */
public class TwitterRestClient {

	public static void post(final String url, final Map<String, String> params, final SdkAsyncHttpProgressBarResponseHandler handler) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Pairs are joined with &, with none before the first; {a=1, b=x y} gives
					// a=1&b=x+y, in the map's iteration order.
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.toString().getBytes("UTF-8"));
				}
				int statusCode = connection.getResponseCode();
				// Statuses from 400 up are read from the error stream, which may be null when
				// there is no body, hence the empty array.
				InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
				byte[] body = in == null ? new byte[0] : in.readAllBytes();
				Map<String, String> headers = new HashMap<String, String>();
				// Index 0 is the status line, whose key is null, so keys are read from 1 until the
				// first null.
				for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
					headers.put(connection.getHeaderFieldKey(i), connection.getHeaderField(i));
				}
				connection.disconnect();
				mainHandler.post(() -> {
					handler.onFinish();
					handler.onSuccess(statusCode, headers, body);
				});
			} catch (IOException e) {
				mainHandler.post(() -> {
					handler.onFinish();
					handler.onFailure(e);
				});
			}
		}).start();
	}
}
