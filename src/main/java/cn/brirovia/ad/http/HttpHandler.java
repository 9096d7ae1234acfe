/*
 * Performs one JSON POST on whatever thread runs it: writes body as UTF-8, reads the whole reply,
 * and hands it to listener.onResponse, or any IOException to listener.onError. Both callbacks run
 * on that same worker thread, so a caller must switch threads itself before touching views, as
 * MenueAdLayout does with its Handler.
 */
package cn.brirovia.ad.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以POST发送JSON请求，把应答或失败交给监听器（可为null）
 */
public class HttpHandler implements Runnable {
	public interface HttpListener {
		public abstract void onResponse(String response);

		public abstract void onError(IOException e);
	}

	private String url;
	private String body;
	private HttpListener listener;

	public HttpHandler(String url, String body, HttpListener listener) {
		this.url = url;
		this.body = body;
		this.listener = listener;
	}

	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// Must be set before getOutputStream, which sends the body and turns the request into
			// one that carries content.
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// For an HTTP error status getInputStream throws, so such a reply goes to onError
			// instead of onResponse.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder response = new StringBuilder();
			String line;
			// readLine drops line breaks, so a multi-line reply arrives joined into one line; JSON
			// parsing of it is unaffected.
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			reader.close();
			conn.disconnect();
			if (listener != null) {
				listener.onResponse(response.toString());
			}
		} catch (IOException e) {
			if (listener != null) {
				listener.onError(e);
			}
		}
	}
}
