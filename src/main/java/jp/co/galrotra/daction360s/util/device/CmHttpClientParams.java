/*
 * Holds a URL and an optional Content-type and opens a GET connection to that URL, with 10-second
 * connect and read timeouts and Cache-Control: no-cache. connect() keeps the connection it
 * returns, and disconnect() closes and forgets it. A second connect replaces the kept connection,
 * so each connect should be paired with one disconnect.
 */
package jp.co.galrotra.daction360s.util.device;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class CmHttpClientParams {

    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIME_OUT_MILLIS   = 10000;

    private URL mUrl;
    private String mContentType;

    private HttpURLConnection connection;

    private CmHttpClientParams(){}

    protected CmHttpClientParams(@NonNull URL url){
        mUrl = url;
        mContentType = null;
    }

    protected CmHttpClientParams(@NonNull URL url, String contentType){
        mUrl = url;
        mContentType = contentType;
    }

    protected URL getUrl() {
        return mUrl;
    }

    protected HttpURLConnection connect() throws IOException {
        connection = (HttpURLConnection) mUrl.openConnection();
        connection.setConnectTimeout(TIME_OUT_MILLIS);
        connection.setReadTimeout(TIME_OUT_MILLIS);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Cache-Control", "no-cache");
        if (mContentType!=null) connection.setRequestProperty("Content-type", mContentType);
        // The connection is only opened here; the response status and body are read by whoever
        // holds the returned connection.
        connection.connect();
        return connection;
    }

    protected void disconnect(){
        if (connection != null){
            connection.disconnect();
            connection = null;
        }
    }
}
