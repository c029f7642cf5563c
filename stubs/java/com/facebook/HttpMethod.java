// Stand-in for the Facebook SDK's HttpMethod (the methods the project's Graph requests use).
package com.facebook;

public enum HttpMethod {
    GET,
    DELETE
}
