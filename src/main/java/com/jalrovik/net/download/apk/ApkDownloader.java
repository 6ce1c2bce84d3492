/*
 * A private OkHttpClient's network interceptor wraps each response body in ProgressBody, so as the
 * caller reads the body delivered by the Observable, every read reports the running byte count to
 * the listener. @Streaming keeps Retrofit from reading the whole body up front, so progress
 * follows the caller's own reads.
 */
package com.jalrovik.net.download.apk;

import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Downloads a file as a stream and tells the listener how many bytes of it have been read, out of
 * the length the server announced, until the end.
 */
public class ApkDownloader {

    private final DownloadApi api;

    public ApkDownloader(String baseUrl, DownloadListener listener) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    okhttp3.Response response = chain.proceed(chain.request());
                    return response.newBuilder().body(new ProgressBody(response.body(), listener)).build();
                })
                .build();
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(DownloadApi.class);
    }

    /**
     * Nothing is sent until the Observable is subscribed; an absolute url replaces baseUrl.
     */
    public Observable<ResponseBody> download(String url) {
        return api.download(url);
    }

    public interface DownloadListener {
        void onProgress(long current, long contentLength, boolean done);
    }

    interface DownloadApi {
        @Streaming
        @GET
        Observable<ResponseBody> download(@Url String url);
    }

    private static class ProgressBody extends ResponseBody {

        private final ResponseBody body;

        private final DownloadListener listener;

        /**
         * Created once and reused, so the byte count survives repeated source() calls.
         */
        private BufferedSource source;

        ProgressBody(ResponseBody body, DownloadListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long current = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // -1 marks the end and adds nothing, so the last call reports done with
                        // the total so far, for example 1000 of 1000; contentLength is -1 when the
                        // length is unknown.
                        current += read == -1 ? 0 : read;
                        // Runs on whichever thread reads the body, once per read, so a listener
                        // that updates the UI must switch threads itself.
                        listener.onProgress(current, body.contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
