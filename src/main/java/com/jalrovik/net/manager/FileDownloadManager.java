/*
 * Wraps a blocking OkHttp call in an Observable that runs only when subscribed, on whatever
 * scheduler the subscriber chooses. It streams a successful body into a file. The Response it
 * emits is already closed, so a caller may read its status and headers but not its body.
 */
package com.jalrovik.net.manager;

import com.jalrovik.net.api.ServiceFactory;

import java.io.File;

import io.reactivex.Observable;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads a URL, as it is, into a local file (its folder made when missing). The response is handed on after a successful body has been
 * written to the file; an unsuccessful one is handed on with nothing written.
 */
public class FileDownloadManager {

    private static final FileDownloadManager INSTANCE = new FileDownloadManager();

    public static FileDownloadManager getInstance() {
        return INSTANCE;
    }

    public Observable<Response> download(String url, String localPath) {
        return Observable.fromCallable(() -> {
            Response response = ServiceFactory.newCall(new Request.Builder().url(url).header("RestVersion", "EMPTY").build()).execute();
            if (response.isSuccessful()) {
                // Creates any missing parent folders before the sink opens the file; the sink then
                // overwrites an existing file.
                new File(localPath).getParentFile().mkdirs();
                try (BufferedSink sink = Okio.buffer(Okio.sink(new File(localPath)))) {
                    sink.writeAll(response.body().source());
                }
            }
            // Closed on both paths so that the connection is released.
            response.close();
            return response;
        });
    }
}
