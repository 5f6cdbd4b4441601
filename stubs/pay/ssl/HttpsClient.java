// Stand-in for the ICBC pay SDK (billing: answers unpaid), which is not served here.
package pay.ssl;

/**
 * Stand-in for the ICBC pay SDK's HTTPS client, which its socket factory and trust manager are
 * made for. The bank can't be reached from here, so the client makes no connection and holds
 * nothing.
 */
public class HttpsClient {
}
