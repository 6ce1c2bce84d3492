/*
 * Streams a zip HTTP response body straight into files under a target directory, entry by entry,
 * as an RxJava mapping step: apply casts the value to ResponseBody and hands it to extractZip.
 * Directory entries become folders, file entries are copied in 1024-byte chunks, and entries that
 * would resolve outside the target are skipped. The result is true when the whole archive was read
 * and false when an IOException stopped it.
 */
package com.jalrovik.net.api;

import android.log.L;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

public class ContactZipExtractFunction implements Function {

    private static final String TAG = "SaveContactFileFunction";
    /**
     * Every entry name is resolved against this root; each instance writes into this one
     * directory.
     */
    private File targetDir;

    public ContactZipExtractFunction(File dir) {
       this.targetDir  = dir ;
    }

    @Override
    public Object apply(Object o) throws Exception {
        return extractZip((ResponseBody) o);
    }


    @SuppressWarnings("WeakerAccess")
    public Boolean extractZip(ResponseBody body) throws Exception {
        try {
            body.contentLength();
            ZipInputStream zipInputStream = new ZipInputStream(body.byteStream());
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String name = zipEntry.getName();
                L.i(TAG, "entry name is :" + name);
                // An entry named "../a.txt" resolves to a sibling of targetDir and is skipped
                // here, while "a/b.txt" passes.
                if (!isInsideTarget(new File(targetDir, name))) {
                    L.e(TAG, "skip entry outside target dir:" + name);
                    zipInputStream.closeEntry();
                    continue;
                }
                if(!zipEntry.isDirectory()) {
                    name = name.substring(0, name.length());
                    File file = new File(targetDir, name);
                    L.i(TAG, "file=" + file.toString());
                    if (!file.exists()) {
                        // an entry may come without one for its folder
                        file.getParentFile().mkdirs();
                        boolean result = file.createNewFile();
                        L.i(TAG, "create result:" + result);

                    }
                    // An existing file with the same name is overwritten from the start.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int readLength;
                    try {
                        // read returns -1 at the end of the current entry, so this loop copies one
                        // entry and stops.
                        while ((readLength = zipInputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, readLength);
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                } else  {
                    name = name.substring(0, name.length());
                    File file = new File(targetDir, name);
                    if (!file.exists()) {
                        file.mkdirs();
                        L.i(TAG, "dir:" + name);
                    }
                }
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
            return true;
        }catch (IOException e) {
            L.e(TAG, e.getMessage());
        } finally {
            body.close();
        }
        return false;
    }

    // entry paths such as "../x" must not resolve outside the target directory
    private boolean isInsideTarget(File file) throws IOException {
        String dirPath = targetDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
    }
}
