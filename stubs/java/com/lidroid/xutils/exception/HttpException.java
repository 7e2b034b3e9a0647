// Stands in for xUtils 2's HttpException (not served here): a failed request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public HttpException(String detailMessage) {
        super(detailMessage);
    }
}
