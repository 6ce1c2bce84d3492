/*
 * Stand-in for the call engine's camera (a device and engine part that is not rebuilt here). No
 * camera is opened and no frame is captured: each request is only logged, so that the call and
 * screen-share code runs.
 */
package vulture.module.call.camera;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class CameraHelper {

    private static final String TAG = "CameraHelper";

    public CameraHelper(Context context, CameraOrientationChangeListener orientationChangeListener) {
    }

    public void requestCamera() {
        Log.i(TAG, "camera requested");
    }

    /**
     * The stream asked for: sourceId, width, height and framerate.
     */
    public void handleStreamRequested(Bundle bundle) {
        Log.i(TAG, "stream requested: " + bundle.getString("sourceId") + " " + bundle.getInt("width")
                + "x" + bundle.getInt("height") + "@" + bundle.getFloat("framerate"));
    }

    public void destroy() {
        Log.i(TAG, "camera released");
    }
}
