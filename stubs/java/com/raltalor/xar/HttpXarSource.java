// Stand-in for the xar archive library (com.raltalor.xar; not served by the registries here).
package com.raltalor.xar;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** A xar archive read over HTTP with Range requests (a server ignoring Range sends it whole: the wanted part is cut out). */
public class HttpXarSource extends XarSource {
    private final String url;
    private final OkHttpClient client;

    public HttpXarSource(String url, OkHttpClient client) {
        this.url = url;
        this.client = client;
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected InputStream openRange(long offset, long length) throws IOException {
        Request request = new Request.Builder().url(url)
                .header("Range", "bytes=" + offset + "-" + (offset + length - 1)).get().build();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new HttpException(response);
        }
        ResponseBody body = response.body();
        InputStream in = body.byteStream();
        if (response.code() != 206) {
            long skipped = 0;
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                if (n <= 0) {
                    response.close();
                    throw new XarException("archive shorter than " + offset + " bytes: " + url);
                }
                skipped += n;
            }
        }
        return new FilterInputStream(in) {
            private long remaining = length;

            @Override
            public int read() throws IOException {
                if (remaining <= 0) return -1;
                int b = super.read();
                if (b >= 0) remaining--;
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (remaining <= 0) return -1;
                int n = super.read(b, off, (int) Math.min(len, remaining));
                if (n > 0) remaining -= n;
                return n;
            }

            @Override
            public long skip(long n) throws IOException {
                long skipped = super.skip(Math.min(n, remaining));
                remaining -= skipped;
                return skipped;
            }

            @Override
            public int available() throws IOException {
                return (int) Math.min(super.available(), remaining);
            }

            @Override
            public void close() throws IOException {
                response.close();
            }
        };
    }
}
