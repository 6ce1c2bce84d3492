package android.utils;

import android.content.Context;
import android.log.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's log to the log server with the user's feedback text: the log is saved to a file
 * in the log folder, the files are zipped, and the zip is posted as multipart form data (fields
 * type, feedback and file). Runs on a thread of its own.
 */
public class UploadLogUtil {

    private static final String TAG = "UploadLogUtil";

    public enum UploadType {
        UploadTypeLog
    }

    public interface UploadListener {
        void onUploadFinished(boolean success);
    }

    private final File logDir;
    private final UploadListener listener;
    private final String url;
    private final UploadType type;

    /**
     * Without a context the logs go to the temporary folder.
     */
    public UploadLogUtil(Context context, UploadListener listener, String url, UploadType type) {
        File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        this.logDir = new File(base, "logs");
        this.listener = listener;
        this.url = url;
        this.type = type;
    }

    /**
     * Uploads every saved log.
     */
    public void startZipUploadLogs(String feedback) {
        start(feedback, Integer.MAX_VALUE, false);
    }

    /**
     * Uploads the two newest logs; the zip is deleted afterwards when asked.
     */
    public void startZipLast2Logs(String feedback, boolean deleteAfterUpload) {
        start(feedback, 2, deleteAfterUpload);
    }

    private void start(final String feedback, final int count, final boolean deleteAfterUpload) {
        new Thread(() -> {
            boolean success = false;
            File zip = new File(logDir.getParentFile(), "logs.zip");
            try {
                try {
                    saveLog();
                } catch (IOException e) {
                    // without logcat (off the device) the logs saved so far still go
                    L.e(TAG, "log not saved", e);
                }
                zip(newest(count), zip);
                success = upload(feedback, zip);
            } catch (IOException | RuntimeException e) {
                L.e(TAG, "log upload failed", e);
            }
            if (deleteAfterUpload) {
                zip.delete();
            }
            if (listener != null) {
                listener.onUploadFinished(success);
            }
        }, TAG).start();
    }

    /**
     * The app's own log so far, as one new file.
     */
    private void saveLog() throws IOException {
        logDir.mkdirs();
        File file = new File(logDir, System.currentTimeMillis() + ".log");
        Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
        try (InputStream in = process.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
    }

    private File[] newest(int count) {
        File[] files = logDir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return Arrays.copyOf(files, Math.min(count, files.length));
    }

    private static void zip(File[] files, File zip) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }

    private boolean upload(String feedback, File zip) throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", type.name())
                .addFormDataPart("feedback", feedback)
                .addFormDataPart("file", zip.getName(), RequestBody.create(MediaType.parse("application/zip"), zip))
                .build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            L.i(TAG, "log upload answered " + response.code());
            return response.isSuccessful();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
