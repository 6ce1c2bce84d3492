/*
 * Static, in-memory server address: a host and three port strings, namely the typed port, the
 * link's HTTP port and the link's HTTPS port. getActivePort() chooses among them and getScheme()
 * derives the scheme from that choice, so callers such as NetManager read both instead of storing
 * a port. Nothing here is synchronized.
 */
package com.jalrovik.net.util;

/**
 * The server the app talks to: a host and its ports, set from the join link (accessServer,
 * httpPort, httpsPort), the login screen's server field, "account@@server" and the guest screen's
 * "host[:port]". It holds no address of its own: until one is set, the host is "localhost".
 * After a change, NetManager.reset() and ApiManager.init() rebuild the clients on it.
 */
public final class ServerConfig {

    private static final String DEFAULT_HOST = "localhost";

    private static final String DEFAULT_PORT = "443";

    private static String host = DEFAULT_HOST;

    /**
     * Empty means no port was typed, so getActivePort() falls through to the link's ports.
     */
    private static String port = "";

    private static String httpPort = "";

    private static String httpsPort = "";

    private ServerConfig() {
    }

    public static String getHost() {
        return host;
    }

    public static void setHost(String host) {
        ServerConfig.host = host;
    }

    public static String getServerAddress() {
        return host;
    }

    public static void setServerAddress(String address) {
        host = address;
    }

    /**
     * setHost, setServerAddress and setServer all write the same field and leave every port as it
     * was.
     */
    public static void setServer(String server) {
        host = server;
    }

    /**
     * The port typed with the host; empty when none was.
     */
    public static String getPort() {
        return port;
    }

    public static void setPort(String port) {
        ServerConfig.port = port;
    }

    public static void setHttpPort(String port) {
        httpPort = port;
    }

    public static void setHttpsPort(String port) {
        httpsPort = port;
    }

    /**
     * A server given as "host", "host:port" or a bare port.
     */
    public static void setMixServer(String server) {
        // A bare port such as "8080" replaces only the typed port and keeps the host.
        if (StringUtils.isNumeric(server)) {
            port = server;
            return;
        }
        // The last colon is used; index > 0 rules out a leading colon. For example, "h:8443" gives
        // host "h" and port "8443", while "h:abc" becomes the whole host with the port unchanged.
        // A plain host also leaves any earlier typed port in place.
        int index = server.lastIndexOf(':');
        if (index > 0 && StringUtils.isNumeric(server.substring(index + 1))) {
            port = server.substring(index + 1);
            server = server.substring(0, index);
        }
        host = server;
    }

    /**
     * The port in use: the typed one, else the link's HTTPS port, else its HTTP port, else 443.
     */
    public static String getActivePort() {
        if (StringUtils.isNotEmpty(port)) {
            return port;
        }
        if (StringUtils.isNotEmpty(httpsPort)) {
            return httpsPort;
        }
        return StringUtils.isNotEmpty(httpPort) ? httpPort : DEFAULT_PORT;
    }

    /**
     * "https" on port 443 or the link's HTTPS port, "http" on any other port.
     */
    public static String getScheme() {
        String active = getActivePort();
        // Typed "8080" with no link ports gives "http". A typed port equal to the link's HTTPS
        // port gives "https", and so does no port at all, since the active port then falls back to
        // 443.
        return active.equals(DEFAULT_PORT) || active.equals(httpsPort) ? "https" : "http";
    }
}
