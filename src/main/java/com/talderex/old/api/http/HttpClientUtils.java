/*
 * Builds an Apache HttpClient whose pooled connection manager lets several threads send requests
 * through one client at once. Each call makes a new client with its own pool, so requests share
 * connections only when the caller keeps one instance.
 */
package com.talderex.old.api.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Builds the HTTP client that the Api classes share between threads.
 */
public class HttpClientUtils {

    /**
     * 20 s to connect, and 30 s of silence on a read before it times out.
     */
    private static final int CONNECT_TIMEOUT = 20 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    /**
     * The per-route cap equals the total, so requests to a single host may use all 20 connections.
     */
    private static final int MAX_CONNECTIONS = 20;

    public static HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
        PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
        manager.setMaxTotal(MAX_CONNECTIONS);
        manager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
        return new DefaultHttpClient(manager, params);
    }

    /**
     * Changes the client's params in place, so every later request from that client sends the new
     * agent.
     */
    public static void setUserAgent(HttpClient client, String userAgent) {
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
    }
}
