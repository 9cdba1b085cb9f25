/*
 * Static helpers that configure an Apache HttpClient's parameters: a default proxy and equal
 * connect and read timeouts. HttpApnSetting picks the proxy from the active network. Wi-Fi,
 * unknown networks and direct-access names get none, and carrier WAP access point names get a
 * fixed gateway host. For names containing "#777" it uses the proxy and port stored for the
 * preferred APN in the telephony provider. setApn always calls addProxy, passing null when no
 * proxy applies.
 */
package com.youdao.dict.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientUtils {
    public static void addProxy(HttpClient client, HttpHost proxy) {
        client.getParams().setParameter(
                ConnRoutePNames.DEFAULT_PROXY, proxy);
    }

    /**
     * The same value in milliseconds is used both for connecting and for the socket read timeout.
     */
    public static void setTimeout(HttpClient client, int timeout) {
        setTimeout(client.getParams(), timeout);
    }

    public static void setTimeout(HttpParams params, int timeout) {
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
    }

    static public class HttpApnSetting {
        private final ConnectivityManager mConnectionManager;
        private final Context mContext;

        public HttpApnSetting(Context context) {
            mContext = context;
            mConnectionManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        private HttpHost getProxy() {
            NetworkInfo networkInfo = mConnectionManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return null;
            }
            // Only mobile connections are checked; Wi-Fi and other types get no proxy.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = networkInfo.getExtraInfo();
                if (extraInfo == null) {
                    return null;
                }

                // Matching is by substring on the lowercased APN name and tests run in order, e.g.
                // "CMWAP" becomes "cmwap" and gets the gateway host, while "net" names get a
                // direct connection.
                String apn = extraInfo.toLowerCase();
                if (apn.contains("cmnet")) { // China Mobile
                    return null;
                } else if (apn.contains("cmwap")) {
                    // A host without a port uses the scheme's default port.
                    return new HttpHost("10.0.0.172");
                } else if (apn.contains("3gnet")) { // China Unicom
                    return null;
                } else if (apn.contains("3gwap")) {
                    return new HttpHost("10.0.0.172");
                } else if (apn.contains("uninet")) {
                    return null;
                } else if (apn.contains("uniwap")) {
                    return new HttpHost("10.0.0.172");
                } else if (apn.contains("ctnet")) {
                    return null; // China Telecom
                } else if (apn.contains("ctwap")) {
                    return new HttpHost("10.0.0.200");
                } else if (apn.contains("#777")) {
                    Cursor cr = null;
                    try {
                        cr = mContext.getContentResolver()
                                 .query(Uri.parse("content://telephony/carriers/preferapn"), 
                                 		new String[] { "proxy", "port" },
                                 		null, null, null);
                        // The cursor is closed in finally. A null cursor throws and is caught below,
                        // giving null.
                        if (cr.moveToFirst()) {
                            String host = cr.getString(0);
                            // Hosts of three characters or fewer are treated as unset and fall
                            // through to null.
                            if (host.length() > 3) {
                                int port;
                                try {
                                    // A missing, non-numeric or non-positive port falls back to
                                    // 80, e.g. "0" or "abc" gives port 80.
                                    port = Integer.parseInt(cr.getString(1));
                                } catch (NumberFormatException e) {
                                    port = 0;
                                }
                                if (port <= 0) {
                                    port = 80;
                                }
                                return new HttpHost(host, port);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the query, including a null host string, gives no proxy.
                        return null;
                    } finally {
                        if (cr != null) {
                            cr.close();
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Call before executing requests so the route parameter applies to them.
         */
        public void setApn(HttpClient httpClient) {
            HttpClientUtils.addProxy(httpClient, getProxy());
        }
    }
}
