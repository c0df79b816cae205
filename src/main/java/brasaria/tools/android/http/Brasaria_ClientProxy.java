package brasaria.tools.android.http;

import java.net.InetSocketAddress;
import java.net.Proxy;

/** Plain HTTP client, optionally through a proxy. */
public class Brasaria_ClientProxy extends Brasaria_Client {

	public void setProxy(String host, int port) {
		proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
	}
}
