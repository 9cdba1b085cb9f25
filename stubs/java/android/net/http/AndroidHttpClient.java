/*
 * Stand-in for android.net.http.AndroidHttpClient, which the Android SDK used here no longer has:
 * an Apache HttpClient (httpclient 4.5) that sends the given user agent.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        // Sets only the user agent, unlike Android's, which also set timeouts.
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
