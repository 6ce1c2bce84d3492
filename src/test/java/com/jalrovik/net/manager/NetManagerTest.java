/*
 * Each case resets NetManager, so getBaseUrl is derived again from ServerConfig's current
 * settings. The settings build on one another, so the order of the steps matters.
 */
package com.jalrovik.net.manager;

import static org.junit.Assert.assertEquals;

import com.jalrovik.net.util.ServerConfig;

import org.junit.After;
import org.junit.Test;

/**
 * The REST base URL that each way of naming the server gives.
 */
public class NetManagerTest {

    @After
    public void tearDown() {
        // ServerConfig is static, so the ports are cleared to keep later tests from inheriting
        // them.
        ServerConfig.setPort("");
        ServerConfig.setHttpPort("");
        ServerConfig.setHttpsPort("");
    }

    private static String baseUrl() {
        // The reset comes first so the URL is built from the settings just made.
        NetManager.reset();
        return NetManager.getBaseUrl();
    }

    @Test
    public void eachWayOfNamingTheServerGivesItsBaseUrl() {
        ServerConfig.setServerAddress("meet.example");
        assertEquals("https://meet.example:443/api/rest/", baseUrl());

        // join link: accessServer, httpPort, httpsPort
        ServerConfig.setServer("link.example");
        ServerConfig.setHttpPort("8080");
        assertEquals("http://link.example:8080/api/rest/", baseUrl());
        ServerConfig.setHttpsPort("8443");
        assertEquals("https://link.example:8443/api/rest/", baseUrl());

        // login field "address:port" and account "user@@host:port"
        ServerConfig.setMixServer("9000");
        // A mix value holding only a port keeps the join link's host and gives http. A host:port
        // value replaces both. A bare host keeps the port set before it, here 9100.
        assertEquals("http://link.example:9000/api/rest/", baseUrl());
        ServerConfig.setMixServer("other.example:9100");
        assertEquals("http://other.example:9100/api/rest/", baseUrl());
        ServerConfig.setMixServer("third.example");
        assertEquals("http://third.example:9100/api/rest/", baseUrl());
    }
}
