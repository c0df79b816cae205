/*
 * Wraps one HttpURLConnection exchange. Brasaria_Go_Http sets the address, headers and timeout
 * first, and a body or a GET on top. call then reads the whole answer into memory or a file and
 * disconnects. A response code of 400 or more becomes an IOException.
 */
package brasaria.tools.android.http;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP exchange: Brasaria_Go_Http sets the url, body, headers and timeout, then calls it.
 */
public abstract class Brasaria_Client {
	private String url;
	private byte[] postValue;
	private boolean get;
	private int timeOut;
	/**
	 * Insertion order is kept, and setting a key again replaces its value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	protected Proxy proxy = Proxy.NO_PROXY;
	private HttpURLConnection connection;

	public void update(String url) {
		this.url = url;
	}

	public void setPostValue(byte[] value) {
		postValue = value;
		// A body switches back to POST. A later SetGet wins, and the body is then not sent.
		get = false;
	}

	public void setHeader(String key, String value) {
		headers.put(key, value);
	}

	public void SetGet() {
		get = true;
	}

	public void SetTimeOut(int ms) {
		timeOut = ms;
	}

	/** Opens the connection; the HTTPS client prepares it further. */
	protected HttpURLConnection open(URL u) throws IOException {
		return (HttpURLConnection) u.openConnection(proxy);
	}

	private InputStream send() throws IOException {
		connection = open(new URL(url));
		// With 0, the default, the connection's own timeouts stay, which for HttpURLConnection
		// means waiting without limit.
		if (timeOut > 0) {
			connection.setConnectTimeout(timeOut);
			connection.setReadTimeout(timeOut);
		}
		for (Map.Entry<String, String> e : headers.entrySet())
			connection.setRequestProperty(e.getKey(), e.getValue());
		// With no body the request keeps the connection's default method, GET.
		if (!get && postValue != null) {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(postValue);
			out.close();
		}
		int code = connection.getResponseCode();
		// For example, a 404 throws "HTTP 404" before any body is read.
		if (code >= 400)
			throw new IOException("HTTP " + code);
		return connection.getInputStream();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		in.close();
	}

	public byte[] call() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(send(), out);
		isClose();
		return out.toByteArray();
	}

	public void call(String filepath) throws IOException {
		FileOutputStream out = new FileOutputStream(filepath);
		try {
			copy(send(), out);
		} finally {
			// The file and the connection are closed whether or not the copy succeeded.
			out.close();
			isClose();
		}
	}

	/**
	 * A second call finds connection null and does nothing.
	 */
	public void isClose() {
		if (connection != null)
			connection.disconnect();
		connection = null;
	}
}
