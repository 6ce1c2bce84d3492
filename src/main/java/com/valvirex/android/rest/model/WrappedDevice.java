package com.valvirex.android.rest.model;

/**
 * A device with its circle, as the service lists them for the call screen.
 */
public class WrappedDevice {
}
