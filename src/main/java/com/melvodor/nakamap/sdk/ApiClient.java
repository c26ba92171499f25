/*
 * Each public method names an HTTP method, a path under the base URL, an optional upload param and
 * a response type, and send does the rest on a new thread. It builds the form-encoded query,
 * writes a body for POST and reads the answer as JSON. It then hands the callback either an error
 * or the typed response. setBaseUrl must be called first, and since the path is appended to the
 * base as it stands, the base should end with a slash. Callbacks run on the worker thread;
 * ApiCallback.runOnUiThread is how they reach views.
 */
package com.melvodor.nakamap.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Calls the API at the base URL that the host sets. Each call runs on a thread of its own, parses
 * the JSON answer into the ApiResponse type that its callback reads, and calls the callback on
 * that thread.
 */
public final class ApiClient {
	private static String baseUrl;

	public static void setBaseUrl(final String url) {
		baseUrl = url;
	}

	public static void getUserProfile(Map<String, String> params, ApiCallback callback) {
		send("GET", "user", params, null, ApiResponse.UserProfileResponse.class, callback);
	}

	public static void getUserImages(Map<String, String> params, ApiCallback callback) {
		send("GET", "user/images", params, null, ApiResponse.UserImagesResponse.class, callback);
	}

	public static void updateProfile(Map<String, String> params, ApiCallback callback) {
		send("POST", "me/profile", params, null, null, callback);
	}

	public static void postCoverImage(Map<String, String> params, ApiCallback callback) {
		send("POST", "me/cover", params, "cover", null, callback);
	}

	public static void postIconImage(Map<String, String> params, ApiCallback callback) {
		send("POST", "me/icon", params, "icon", ApiResponse.IconResponse.class, callback);
	}

	public static void blockUser(Map<String, String> params, ApiCallback callback) {
		send("POST", "me/blocks", params, null, ApiResponse.BlockResponse.class, callback);
	}

	public static void accuseUser(Map<String, String> params, ApiCallback callback) {
		send("POST", "user/accuse", params, null, null, callback);
	}

	public static void removeContacts(Map<String, String> params, ApiCallback callback) {
		send("POST", "me/contacts/remove", params, null, null, callback);
	}

	public static void kickGroupMember(Map<String, String> params, ApiCallback callback) {
		send("POST", "group/kick", params, null, null, callback);
	}

	public static void createPrivateChat(Map<String, String> params, ApiCallback callback) {
		send("POST", "private_chat", params, null, ApiResponse.PrivateChatResponse.class, callback);
	}

	public static void getGroup(Map<String, String> params, ApiCallback callback) {
		send("GET", "group", params, null, ApiResponse.GroupResponse.class, callback);
	}

	/**
	 * Params go form-encoded, in the query for GET and image uploads, else in the body. An image
	 * upload sends the bytes of the file whose path is the param fileKey. A null type hands on the
	 * parsed JSONObject.
	 */
	private static void send(final String method, final String path, final Map<String, String> params,
			final String fileKey, final Class<?> type, final ApiCallback callback) {
		new Thread(new Runnable() {

			@Override
			public final void run() {
				Object response;
				try {
					StringBuilder query = new StringBuilder();
					// The upload param is left out of the query because its value is a file path,
					// not data to send. For example, params a="x y" and icon="/p.jpg" with fileKey
					// icon give the query a=x+y. Pairs follow the map's iteration order.
					for (Map.Entry<String, String> param : params.entrySet()) {
						if (!param.getKey().equals(fileKey)) {
							query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
									.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
						}
					}
					// With no params the URL still ends in '?'. For an upload the query goes in
					// the URL because the body carries the raw image bytes instead.
					boolean inQuery = method.equals("GET") || fileKey != null;
					HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path
							+ (inQuery ? "?" + query : "")).openConnection();
					connection.setRequestMethod(method);
					if (method.equals("POST")) {
						byte[] body = fileKey != null ? Files.readAllBytes(Paths.get(params.get(fileKey)))
								: query.toString().getBytes("UTF-8");
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type",
								fileKey != null ? "image/jpeg" : "application/x-www-form-urlencoded");
						OutputStream out = connection.getOutputStream();
						out.write(body);
						out.close();
					}
					int code = connection.getResponseCode();
					// Answers of 400 and above are read from the error stream. Either body must be
					// JSON, or the JSONException lands in onError(Throwable).
					JSONObject json = new JSONObject(read(code < 400 ? connection.getInputStream()
							: connection.getErrorStream()));
					if (code >= 400) {
						// A missing error field gives an empty message.
						callback.onError(code, json.optString("error"));
						return;
					}
					// Response types need a public constructor taking a JSONObject, because
					// getConstructor finds only public ones. A missing constructor or one that
					// throws also ends in onError(Throwable).
					response = type == null ? json : type.getConstructor(JSONObject.class).newInstance(json);
				} catch (Exception e) {
					callback.onError(e);
					return;
				}
				// onResponse is called outside the try, so an exception thrown from it does not
				// turn into onError.
				callback.onResponse(response);
			}
		}).start();
	}

	static String read(final InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the stream, which ends the loop. The bytes are decoded as
		// UTF-8 only at the end, so a character split across two reads stays whole.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Receives one call's answer on the call's thread. The default error handlers dismiss the
	 * progress dialog and show the error as a toast, on the UI thread.
	 */
	public abstract static class ApiCallback {
		private final Context context;
		/**
		 * Set by the caller before the call when a progress dialog should close on error; null
		 * means only the toast is shown.
		 */
		protected LoadingDialog progress;

		public ApiCallback(final Context context) {
			this.context = context;
		}

		public void setProgress(final LoadingDialog progress) {
			this.progress = progress;
		}

		public abstract void onResponse(Object response);

		public void onError(final int code, final String message) {
			showError(message);
		}

		public void onError(final Throwable t) {
			showError(t.toString());
		}

		public void runOnUiThread(final Runnable runnable) {
			new Handler(Looper.getMainLooper()).post(runnable);
		}

		private void showError(final String message) {
			runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					if (progress != null) {
						progress.dismiss();
					}
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
