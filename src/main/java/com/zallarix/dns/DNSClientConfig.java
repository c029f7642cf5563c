package com.zallarix.dns;

/**
 * Settings of a {@link ZallarixDNSClient}; the push service uses the defaults.
 */
public class DNSClientConfig {
}
