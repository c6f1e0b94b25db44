// Stand-in for the xar archive library (com.raltalor.xar; not served by the registries here).
package com.raltalor.xar;

import java.io.IOException;
import okhttp3.Response;

/** An HTTP request for (a part of) a xar archive was answered with an unsuccessful code. */
public class HttpException extends IOException {
    private final Response response;

    public HttpException(Response response) {
        super("HTTP " + response.code() + " " + response.message() + " for " + response.request().url());
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
