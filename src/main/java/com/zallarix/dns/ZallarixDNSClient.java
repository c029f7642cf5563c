package com.zallarix.dns;

import android.content.Context;

import java.net.InetAddress;
import java.net.URI;

/**
 * Resolves the host of a server URL to its address before the push service connects to it.
 */
public class ZallarixDNSClient {

    public ZallarixDNSClient(DNSClientConfig config, Context context) {
    }

    /**
     * Returns the URL with its host replaced by the resolved address, or the URL unchanged when it
     * cannot be resolved. https URLs keep their host name: the server's certificate names it.
     */
    public String resolveUrl(String url) {
        try {
            URI uri = new URI(url);
            if ("https".equals(uri.getScheme())) {
                return url;
            }
            String address = InetAddress.getByName(uri.getHost()).getHostAddress();
            return new URI(uri.getScheme(), uri.getUserInfo(), address, uri.getPort(),
                    uri.getPath(), uri.getQuery(), uri.getFragment()).toString();
        } catch (Exception e) {
            // A parse or lookup failure hands back the input, so the caller can still try it.
            return url;
        }
    }
}
