package android.utils;

import android.log.L;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Audio debugging: switches on the audio engine's debug configuration by writing the switch file
 * the engine looks for when a call starts.
 */
public final class AudioConfigUtil {

    public static final String CONFIG_FILE_NAME = "aeconfig";

    private AudioConfigUtil() {
    }

    public static void openAeConfig() {
        File file = new File(System.getProperty("java.io.tmpdir"), CONFIG_FILE_NAME);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("enable=1\n");
        } catch (IOException e) {
            L.e("AudioConfigUtil", "cannot write " + file, e);
        }
    }
}
