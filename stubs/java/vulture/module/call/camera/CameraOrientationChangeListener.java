/*
 * Stand-in for the call engine's camera (a device and engine part that is not rebuilt here):
 * hears the camera's orientation in degrees.
 */
package vulture.module.call.camera;

public interface CameraOrientationChangeListener {
    void onChanged(int orientation);
}
