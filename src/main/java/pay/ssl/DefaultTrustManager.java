/*
 * Implements an X509 trust manager that hands every certificate check to the platform's default
 * trust manager. The constructor asks the default TrustManagerFactory for its managers and keeps
 * the first X509 one. The check and issuer methods then forward their arguments unchanged, so
 * their results and exceptions are the platform's.
 */
package pay.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DefaultTrustManager implements X509TrustManager {

	// platform trust manager that performs the actual certificate checks
	private final X509TrustManager platformManager;

	public DefaultTrustManager(DefaultTrustSocketFactory factory, HttpsClient client) throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the platform's default trusted certificates.
		tmf.init((KeyStore) null);
		X509TrustManager found = null;
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				found = (X509TrustManager) tm;
				break;
			}
		}
		// Fails construction instead of leaving the delegate null.
		if (found == null) {
			throw new KeyStoreException("No X509TrustManager available");
		}
		platformManager = found;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
		platformManager.checkClientTrusted(cert, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
		platformManager.checkServerTrusted(cert, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platformManager.getAcceptedIssuers();
	}

}
