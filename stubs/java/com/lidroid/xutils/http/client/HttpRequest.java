// Stands in for xUtils 2's HttpRequest (not served here): only its HttpMethod names.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        POST
    }
}
