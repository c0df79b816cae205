package brasaria.tools.android.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS client. It accepts the server without checking the host name, because the HTTP-DNS retry
 * connects to an IP address and names the host in a header.
 */
public class Brasaria_SSLClientProxy_ex extends Brasaria_Client {

	@Override
	protected HttpURLConnection open(URL u) throws IOException {
		HttpURLConnection c = super.open(u);
		if (c instanceof HttpsURLConnection) {
			try {
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(null, new TrustManager[] { new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String type) {}
					public void checkServerTrusted(X509Certificate[] chain, String type) {}
					public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
				} }, new SecureRandom());
				((HttpsURLConnection) c).setSSLSocketFactory(ssl.getSocketFactory());
				((HttpsURLConnection) c).setHostnameVerifier((host, session) -> true);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		return c;
	}
}
