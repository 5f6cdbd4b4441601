/*
 * Adapts a TLS context, whose only trust manager is the delegating one, into the HTTP client's
 * socket factory. Both socket methods take sockets from that context instead of from the
 * superclass.
 */
package pay.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class DefaultTrustSocketFactory extends SSLSocketFactory {

	/**
	 * Field initializers run after super returns but before the constructor body, so the init
	 * below sees this context.
	 */
	public SSLContext sslContext = SSLContext.getInstance("TLS");

	public DefaultTrustSocketFactory(HttpsClient client, KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		DefaultTrustManager tm = new DefaultTrustManager(this, client);

		// Null key managers send no client certificate; null randomness uses the default source.
		this.sslContext.init(null, new TrustManager[]{tm}, null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return this.sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket, as when tunnelling through a proxy.
		return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
