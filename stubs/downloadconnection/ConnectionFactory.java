/*
 * Stand-in for an OkDownload-style connection factory (the library is not served here). No
 * network: it makes no connections.
 */
package downloadconnection;

public class ConnectionFactory {
}
