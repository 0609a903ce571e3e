/*
 * Stand-in for ExoPlayer's OkHttp extension (not served by Maven Central): an HttpDataSource
 * factory whose sources load through an OkHttp client. Only the members the player calls.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final Call.Factory callFactory;
    private final String userAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return new OkHttpDataSource(defaultRequestProperties.getSnapshot());
    }

    private final class OkHttpDataSource extends BaseDataSource implements HttpDataSource {

        private final Map<String, String> requestProperties = new HashMap<>();
        private DataSpec dataSpec;
        private Response response;
        private InputStream body;

        OkHttpDataSource(Map<String, String> defaults) {
            super(true);
            requestProperties.putAll(defaults);
        }

        @Override
        public long open(DataSpec dataSpec) throws HttpDataSourceException {
            this.dataSpec = dataSpec;
            transferInitializing(dataSpec);
            // Unlike ExoPlayer's OkHttp source, every request here is a plain GET that ignores the
            // DataSpec's HTTP method and body, and no Accept-Encoding: identity header is added
            // when gzip is not allowed.
            Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
            Map<String, String> headers = new HashMap<>(requestProperties);
            headers.putAll(dataSpec.httpRequestHeaders);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            if (userAgent != null) {
                request.header("User-Agent", userAgent);
            }
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                request.header("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            try {
                response = callFactory.newCall(request.build()).execute();
            } catch (IOException e) {
                throw new HttpDataSourceException("Unable to connect", e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            if (!response.isSuccessful()) {
                int code = response.code();
                Map<String, List<String>> responseHeaders = response.headers().toMultimap();
                response.close();
                throw new InvalidResponseCodeException(code, responseHeaders, dataSpec);
            }
            // When a server answers a range request with 200, ExoPlayer's source skips ahead to
            // dataSpec.position. It also stops reading once the requested length has been read.
            // This stub does neither, so it reads whatever body the server sends and depends on
            // the server honouring the Range header.
            body = response.body().byteStream();
            transferStarted(dataSpec);
            long contentLength = response.body().contentLength();
            return dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : contentLength;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
            try {
                int read = body.read(buffer, offset, length);
                if (read == -1) {
                    return C.RESULT_END_OF_INPUT;
                }
                bytesTransferred(read);
                return read;
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
            }
        }

        @Override
        public void close() {
            if (response != null) {
                response.close();
                response = null;
                body = null;
                transferEnded();
            }
        }

        @Override
        public Uri getUri() {
            return response == null ? null : Uri.parse(response.request().url().toString());
        }

        @Override
        public int getResponseCode() {
            return response == null ? -1 : response.code();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return response == null ? Collections.emptyMap() : response.headers().toMultimap();
        }

        @Override
        public void setRequestProperty(String name, String value) {
            requestProperties.put(name, value);
        }

        @Override
        public void clearRequestProperty(String name) {
            requestProperties.remove(name);
        }

        @Override
        public void clearAllRequestProperties() {
            requestProperties.clear();
        }
    }
}
