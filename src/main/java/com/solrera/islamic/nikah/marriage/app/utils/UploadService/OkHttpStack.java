/*
 * Adapts UploadService's HttpStack to OkHttp. Each createNewConnection returns a connection that
 * collects headers and the body length, and getResponse builds and runs the request in one
 * blocking call. The body is a one-shot RequestBody whose writeTo hands the upload task a
 * SinkBodyWriter over OkHttp's sink, so the task writes its bytes while OkHttp sends them. Code,
 * body bytes and headers are copied into a ServerResponse, and close releases the response
 * afterwards.
 */
package com.solrera.islamic.nikah.marriage.app.utils.UploadService;

import net.gotev.uploadservice.NameValue;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.http.BodyWriter;
import net.gotev.uploadservice.http.HttpConnection;
import net.gotev.uploadservice.http.HttpStack;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * UploadService's HTTP stack done with OkHttp. The request body is streamed: the upload task
 * writes it straight into OkHttp's sink while the request is sent.
 */
public class OkHttpStack implements HttpStack {

    private OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpConnection createNewConnection(String method, String url) throws IOException {
        return new OkHttpStackConnection(client, method, url);
    }

    private static class OkHttpStackConnection implements HttpConnection {

        private OkHttpClient client;
        private Request.Builder requestBuilder;
        private String method;
        private String contentType;
        /**
         * -1 tells OkHttp the length is unknown, which makes it send the body chunked.
         */
        private long bodyLength = -1;
        private Response response;

        OkHttpStackConnection(OkHttpClient client, String method, String url) {
            this.client = client;
            this.method = method;
            requestBuilder = new Request.Builder().url(url);
        }

        @Override
        public HttpConnection setHeaders(List<NameValue> requestHeaders) throws IOException {
            for (NameValue header : requestHeaders) {
                requestBuilder.addHeader(header.getName(), header.getValue());
                // Every header is added unchanged. The Content-Type value is also kept aside
                // because OkHttp sets the body's Content-Type from RequestBody.contentType.
                if ("Content-Type".equalsIgnoreCase(header.getName())) {
                    contentType = header.getValue();
                }
            }
            return this;
        }

        /**
         * With a fixed length the body is sent with that Content-Length, otherwise chunked.
         */
        @Override
        public HttpConnection setTotalBodyBytes(long totalBodyBytes, boolean isFixedLengthStreamingMode) {
            bodyLength = isFixedLengthStreamingMode ? totalBodyBytes : -1;
            return this;
        }

        @Override
        public ServerResponse getResponse(final RequestBodyDelegate delegate) throws IOException {
            // GET and HEAD carry no body; every other method sends the one the task writes.
            RequestBody body = null;
            if (!method.equals("GET") && !method.equals("HEAD")) {
                body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return contentType == null ? null : MediaType.parse(contentType);
                    }

                    @Override
                    public long contentLength() {
                        return bodyLength;
                    }

                    // The delegate reads the files as it writes, so the body cannot be written twice.
                    @Override
                    public boolean isOneShot() {
                        return true;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        delegate.onBodyReady(new SinkBodyWriter(sink));
                    }
                };
            }
            // execute blocks until the response headers arrive, and writeTo, with the delegate's
            // writing of the body, runs inside this call. Request.Builder.method rejects a body
            // for GET and HEAD and requires one for methods such as POST and PUT, which is why
            // body stays null only for those two.
            response = client.newCall(requestBuilder.method(method, body).build()).execute();

            LinkedHashMap<String, String> headers = new LinkedHashMap<>();
            Headers responseHeaders = response.headers();
            for (int i = 0; i < responseHeaders.size(); i++) {
                // A name that appears more than once keeps only its last value, since the map
                // holds one value per name.
                headers.put(responseHeaders.name(i), responseHeaders.value(i));
            }
            // bytes() reads the whole body into memory and closes it; response stays set so
            // close() still works.
            return new ServerResponse(response.code(), response.body().bytes(), headers);
        }

        @Override
        public void close() {
            // Null when getResponse was never called or execute threw.
            if (response != null) {
                response.close();
            }
        }
    }

    private static class SinkBodyWriter extends BodyWriter {

        private BufferedSink sink;

        SinkBodyWriter(BufferedSink sink) {
            this.sink = sink;
        }

        @Override
        public void write(byte[] bytes) throws IOException {
            sink.write(bytes);
        }

        @Override
        public void write(byte[] bytes, int lengthToWriteFromStart) throws IOException {
            // Writes only the first lengthToWriteFromStart bytes, since the buffer may be only
            // partly filled.
            sink.write(bytes, 0, lengthToWriteFromStart);
        }

        @Override
        public void flush() throws IOException {
            sink.flush();
        }
    }
}
