/*
 * Lets the call presenter open a camera through a single method.
 */
package com.valvirex.android.presenter.camera;

/**
 * A camera the call presenter may open in place of the engine's CameraHelper.
 */
public interface CameraController {

    void openCamera();
}
